/*
 * Part of the stand-in backend (see StubServer), no part of the app: the tourism area: tour routes and their pages, tour orders, refunds, comments.
 * Its seed data is seed-tour.json beside this class:
 *   "tourRoutes"      the routes on sale (status 1 on sale, 0 sold out), with their adult and child prices
 *                     (childChoice "0" = adults only), length in days and start time; each route's page is served at
 *                     /tour/route/<id>.html (webLink), its picture at /file/tour/route_<id>.png;
 *   "tourOrders"      the users' orders, booked on the route pages outside the app: ticket counts, discount and
 *                     status "1" paid, "2" refunding, "3" refunded. Their dates are kept relative to the day the
 *                     server starts (bookedDaysAgo + bookedAt, departInDays + the route's startTime) and become
 *                     createTime / sendTime when it starts;
 *   "tourComments"    the comments on finished tours (shown on the route's page);
 *   "tourRefundRule"  full refund up to fullRefundDays before departure, partRefundRate of it up to partRefundDays,
 *                     none later.
 * A paid order may be commented once its tour is over (commentStatus 1; 2 once commented, 0 otherwise).
 */
package com.galmetra.bus.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

final class TourApi {

    private static final String PAID = "1", REFUNDING = "2";
    private static final int PAGE_SIZE = 10;
    private static final long DAY = 24L * 3600 * 1000;

    private TourApi() {
    }

    static void register(final StubServer server) {
        final JSONObject data = server.data();
        try {
            JSONArray routes = data.getJSONArray("tourRoutes");
            for (int i = 0; i < routes.length(); i++) {
                JSONObject route = routes.getJSONObject(i);
                server.file(picPath(route), StubServer.png(240, 160,
                        Integer.parseInt(route.getString("color").substring(1), 16)));
            }
            JSONArray orders = data.getJSONArray("tourOrders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                if (o.has("departInDays")) {
                    JSONObject route = route(data, o.getString("tourismRouteId"));
                    o.put("createTime", day(-o.getInt("bookedDaysAgo")) + " " + o.getString("bookedAt"));
                    o.put("sendTime", day(o.getInt("departInDays")) + " " + route.getString("startTime"));
                    o.remove("bookedDaysAgo");
                    o.remove("bookedAt");
                    o.remove("departInDays");
                }
            }
            JSONArray comments = data.getJSONArray("tourComments");
            for (int i = 0; i < comments.length(); i++) {
                JSONObject c = comments.getJSONObject(i);
                if (c.has("createdDaysAgo")) {
                    c.put("createTime", day(-c.getInt("createdDaysAgo")) + " 20:00:00");
                    c.remove("createdDaysAgo");
                }
            }
            for (int i = 0; i < routes.length(); i++) {
                publishPage(server, routes.getJSONObject(i));
            }
        } catch (JSONException | java.io.IOException e) {
            throw new IllegalStateException("bad tour seed", e);
        }

        server.api("queryTourismRoutesPage", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONArray routes = data.getJSONArray("tourRoutes");
                int page = Math.max(1, call.intParam("page", 1));
                JSONArray result = new JSONArray();
                for (int i = (page - 1) * PAGE_SIZE; i < routes.length() && i < page * PAGE_SIZE; i++) {
                    result.put(routeView(routes.getJSONObject(i), call.base()));
                }
                return StubServer.ok(new JSONObject().put("tourismRoutePage", new JSONObject()
                        .put("count", routes.length()).put("cur", page).put("result", result)));
            }
        });

        // 更多线路: the routes of one type (1 周边游, 2 市内游, 3 假日游), paged, under that type's list key.
        server.api("queryTourismRoutesByType", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                int type = call.intParam("type", 0);
                if (type < 1 || type > 3) {
                    throw new StubServer.Refusal("线路类型错误");
                }
                JSONArray routes = data.getJSONArray("tourRoutes");
                List<JSONObject> ofType = new ArrayList<JSONObject>();
                for (int i = 0; i < routes.length(); i++) {
                    if (routes.getJSONObject(i).getInt("type") == type) {
                        ofType.add(routes.getJSONObject(i));
                    }
                }
                int page = Math.max(1, call.intParam("page", 1));
                JSONArray result = new JSONArray();
                for (int i = (page - 1) * PAGE_SIZE; i < ofType.size() && i < page * PAGE_SIZE; i++) {
                    result.put(routeView(ofType.get(i), call.base()));
                }
                String key = new String[]{"nearRouteList", "cityRouteList", "holidayRouteList"}[type - 1];
                return StubServer.ok(new JSONObject().put("count", ofType.size()).put(key, result));
            }
        });

        server.api("queryTourismPageList", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                String userId = call.requireUser().getString("userId");
                List<JSONObject> mine = new ArrayList<JSONObject>();
                JSONArray orders = data.getJSONArray("tourOrders");
                for (int i = 0; i < orders.length(); i++) {
                    if (userId.equals(orders.getJSONObject(i).getString("userId"))) {
                        mine.add(orders.getJSONObject(i));
                    }
                }
                Collections.sort(mine, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject x, JSONObject y) {
                        return y.optString("createTime").compareTo(x.optString("createTime"));
                    }
                });
                int page = Math.max(1, call.intParam("page", 1));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * PAGE_SIZE; i < mine.size() && i < page * PAGE_SIZE; i++) {
                    list.put(orderView(data, mine.get(i), call.base()));
                }
                return StubServer.ok(new JSONObject().put("count", mine.size()).put("cur", page).put("mapList", list));
            }
        });

        server.api("applyTourismRefund", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject order = usersOrder(data, call, "tourismId", call.param("tourismId"));
                if (REFUNDING.equals(order.getString("status"))) {
                    throw new StubServer.Refusal("该订单正在退款");
                }
                if (!PAID.equals(order.getString("status"))) {
                    throw new StubServer.Refusal("该订单已退款");
                }
                JSONObject rule = data.getJSONObject("tourRefundRule");
                long left = time(order.getString("sendTime")) - System.currentTimeMillis();
                if (left <= 0) {
                    throw new StubServer.Refusal("行程已出发，不能退款");
                }
                if (left < rule.getInt("partRefundDays") * DAY) {
                    throw new StubServer.Refusal("出发前" + rule.getInt("partRefundDays") * 24 + "小时内不能退款");
                }
                double paid = prices(data, order)[1];
                double rate = left >= rule.getInt("fullRefundDays") * DAY ? 1 : rule.getDouble("partRefundRate");
                double back = Math.round(paid * rate * 100) / 100.0;
                if (call.intParam("type", 0) != 1) {
                    return StubServer.ok("", "出发前" + rule.getInt("fullRefundDays") + "天以上全额退款，出发前"
                            + rule.getInt("partRefundDays") + "至" + rule.getInt("fullRefundDays") + "天退"
                            + Math.round(rule.getDouble("partRefundRate") * 100) + "%。本单实付" + money(paid)
                            + "元，现在申请可退" + money(back) + "元，确定申请退款吗？");
                }
                order.put("status", REFUNDING).put("refundAmount", back)
                        .put("refundApplyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                return StubServer.ok("", "退款申请已提交，" + money(back) + "元将原路退回");
            }
        });

        server.api("commentTourismOrder", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject order = usersOrder(data, call, "orderId", call.param("orderId"));
                String content = call.param("content").trim();
                if (content.isEmpty() || content.length() > 140) {
                    throw new StubServer.Refusal("评论内容为1至140个字");
                }
                int status = commentStatus(data, order);
                if (status == 2) {
                    throw new StubServer.Refusal("该订单已评论");
                }
                if (status != 1) {
                    throw new StubServer.Refusal("行程结束后才能评论");
                }
                JSONArray comments = data.getJSONArray("tourComments");
                long id = 9001;
                for (int i = 0; i < comments.length(); i++) {
                    id = Math.max(id, comments.getJSONObject(i).getLong("commentId") + 1);
                }
                comments.put(new JSONObject().put("commentId", String.valueOf(id))
                        .put("orderId", order.getString("orderId")).put("userId", order.getString("userId"))
                        .put("tourismRouteId", order.getString("tourismRouteId")).put("content", content)
                        .put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                publishPage(server, route(data, order.getString("tourismRouteId")));
                return StubServer.ok("", "评论成功");
            }
        });
    }

    /** The caller's order whose key has this value, or a refusal. */
    private static JSONObject usersOrder(JSONObject data, StubServer.Call call, String key, String value)
            throws JSONException {
        String userId = call.requireUser().getString("userId");
        JSONArray orders = data.getJSONArray("tourOrders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getString(key).equals(value) && o.getString("userId").equals(userId)) {
                return o;
            }
        }
        throw new StubServer.Refusal("订单不存在");
    }

    /** 2 commented, 1 paid and the tour is over, 0 otherwise. */
    private static int commentStatus(JSONObject data, JSONObject order) throws JSONException {
        JSONArray comments = data.getJSONArray("tourComments");
        for (int i = 0; i < comments.length(); i++) {
            if (comments.getJSONObject(i).getString("orderId").equals(order.getString("orderId"))) {
                return 2;
            }
        }
        long end = time(order.getString("sendTime"))
                + route(data, order.getString("tourismRouteId")).getInt("days") * DAY;
        return PAID.equals(order.getString("status")) && end <= System.currentTimeMillis() ? 1 : 0;
    }

    /** {total, to pay} of an order by its route's prices. */
    private static double[] prices(JSONObject data, JSONObject order) throws JSONException {
        JSONObject route = route(data, order.getString("tourismRouteId"));
        double total = order.getInt("adultNum") * route.getDouble("adultPrice")
                + order.getInt("childrenNum") * route.getDouble("childPrice");
        return new double[]{total, Math.max(0, total - order.getDouble("discountPrice"))};
    }

    private static JSONObject orderView(JSONObject data, JSONObject o, String base) throws JSONException {
        JSONObject route = route(data, o.getString("tourismRouteId"));
        double[] prices = prices(data, o);
        return new JSONObject().put("orderId", o.getString("orderId")).put("tourismId", o.getString("tourismId"))
                .put("orderNumber", o.getString("orderNumber")).put("createTime", o.getString("createTime"))
                .put("sendTime", o.getString("sendTime")).put("status", o.getString("status"))
                .put("commentStatus", commentStatus(data, o))
                .put("tourismRouteId", route.getString("tourismRouteId")).put("tourismRouteName", route.getString("title"))
                .put("tourismMiniPic", picPath(route).substring(1)).put("webLink", base + pagePath(route))
                .put("type", route.getInt("type")).put("childChoice", route.getString("childChoice"))
                .put("adultPrice", money(route.getDouble("adultPrice"))).put("childPrice", money(route.getDouble("childPrice")))
                .put("adultNum", o.getInt("adultNum")).put("childrenNum", o.getInt("childrenNum"))
                .put("totalPrice", money(prices[0])).put("totalprice", money(prices[0]))
                .put("discountPrice", money(o.getDouble("discountPrice"))).put("orderPrice", money(prices[1]));
    }

    /** A route as the route lists show it. */
    private static JSONObject routeView(JSONObject r, String base) throws JSONException {
        return new JSONObject().put("tourismRouteId", r.getString("tourismRouteId"))
                .put("title", r.getString("title")).put("remarks", r.getString("remarks"))
                .put("regionName", r.getString("regionName")).put("max", r.getInt("max"))
                .put("status", r.getInt("status")).put("price", money(r.getDouble("adultPrice")))
                .put("picName", picPath(r).substring(1)).put("webLink", base + pagePath(r));
    }

    private static JSONObject route(JSONObject data, String id) throws JSONException {
        JSONArray routes = data.getJSONArray("tourRoutes");
        for (int i = 0; i < routes.length(); i++) {
            if (routes.getJSONObject(i).getString("tourismRouteId").equals(id)) {
                return routes.getJSONObject(i);
            }
        }
        throw new StubServer.Refusal("线路不存在");
    }

    private static String pagePath(JSONObject route) throws JSONException {
        return "/tour/route/" + route.getString("tourismRouteId") + ".html";
    }

    private static String picPath(JSONObject route) throws JSONException {
        return "/file/tour/route_" + route.getString("tourismRouteId") + ".png";
    }

    /** (Re)serves a route's page: its description, prices and comments. */
    private static void publishPage(StubServer server, JSONObject route) throws JSONException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(route.getString("title"))).append("</title></head><body><h1>")
                .append(escape(route.getString("title"))).append("</h1><img src=\"").append(picPath(route))
                .append("\"><p>").append(escape(route.getString("regionName"))).append(" · ")
                .append(route.getInt("days")).append("天 · ").append(route.getString("startTime").substring(0, 5))
                .append("出发</p><p>").append(escape(route.getString("remarks"))).append("</p><p>成人")
                .append(money(route.getDouble("adultPrice"))).append("元");
        if ("1".equals(route.getString("childChoice"))) {
            html.append("，儿童").append(money(route.getDouble("childPrice"))).append("元");
        }
        html.append(route.getInt("status") == 1 ? "</p>" : "（已售罄）</p>").append("<h2>游客评论</h2><ul>");
        JSONArray comments = server.data().getJSONArray("tourComments");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject c = comments.getJSONObject(i);
            if (c.getString("tourismRouteId").equals(route.getString("tourismRouteId"))) {
                html.append("<li>").append(escape(c.getString("content"))).append("</li>");
            }
        }
        server.file(pagePath(route), html.append("</ul></body></html>").toString().getBytes(Charset.forName("UTF-8")));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String money(double v) {
        return new DecimalFormat("0.##").format(v);
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static long time(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
