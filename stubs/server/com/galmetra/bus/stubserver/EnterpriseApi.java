/*
 * Part of the stand-in backend (see StubServer), no part of the app: the enterprise area: companies and their lines, commute requests, designed lines and votes, parks and free shuttles.
 * Its seed data is seed-enterprise.json beside this class:
 *   "companies"        {companyId, companyName, picName, miniPicName (logo paths served under BASE_URL/)};
 *   "companyMembers"   {userId: companyId}, used when the user's own companyName (section "users") is empty;
 *   "commuteShares"    enterprise commute requests {shareId, userId, companyAddress, workTime, homeTime, peopleNumber,
 *                      contacts, phoneNumber, createTime};
 *   "madeRoutes"       designed lines {madeRouteId, userId, userName, cityName, startAddress, endAddress, startLocation,
 *                      endLocation ("lng,lat" or ""), sendTime "H:mm", createTime, voters:[userId]};
 *   "parks"            parks with free shuttles {companyId (a string, as the app keeps it), companyName, pic, ticketTitle};
 *   "freeTickets"      free-ride tickets issued by freeTicketOut {ticketId, userId, routeId, date, createTime};
 *   "enterpriseImages" the logo and park pictures to serve ({path, width, height, color}).
 * The lines themselves are the line area's section "lines": a company's lines are those with routeType 4 and its
 * companyId, a park's shuttles those with routeType 5 and its parkId.
 */
package com.galmetra.bus.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Registers the enterprise endpoints on the given server, after first serving each seeded image as
 * a generated PNG; a malformed image entry stops registration with an IllegalStateException. Every
 * endpoint then reads and writes the one shared seed object: submitted requests, designed lines,
 * votes and tickets are added to its arrays in memory, so later calls see them. List answers are
 * built as new objects and cut into pages of PAGE_SIZE by page().
 */
final class EnterpriseApi {

    /** Rows per page of every paged list here. */
    static final int PAGE_SIZE = 10;
    private static final int COMPANY_ROUTE = 4, PARK_SHUTTLE = 5;
    private static final String TIME = "([01]?\\d|2[0-3]):[0-5]\\d";
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private EnterpriseApi() {
    }

    static void register(final StubServer server) {
        final JSONObject data = server.data();
        try {
            JSONArray images = data.optJSONArray("enterpriseImages");
            for (int i = 0; images != null && i < images.length(); i++) {
                JSONObject img = images.getJSONObject(i);
                server.file("/" + img.getString("path"), StubServer.png(img.getInt("width"), img.getInt("height"),
                        Integer.parseInt(img.getString("color").substring(1), 16)));
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad enterprise seed", e);
        }

        // ---------------------------------------------------------------- company lines

        server.api("queryCompanyRoutesByLocation", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject user = call.requireUser();
                JSONObject company = companyOf(data, user);
                List<JSONObject> routes = new ArrayList<JSONObject>();
                if (company != null) {
                    for (JSONObject line : lines(data)) {
                        if (line.optInt("routeType") == COMPANY_ROUTE && line.optInt("companyId") == company.getInt("companyId")) {
                            routes.add(routeDetail(line));
                        }
                    }
                }
                JSONObject page = page(routes, call.intParam("page", 1), "list");
                page.put("companyId", company == null ? 0 : company.getInt("companyId"));
                page.put("companyName", company == null ? "" : company.getString("companyName"));
                page.put("picName", company == null ? "" : company.optString("picName"));
                page.put("miniPicName", company == null ? "" : company.optString("miniPicName"));
                return StubServer.ok(page);
            }
        });

        // ---------------------------------------------------------------- commute requests

        server.api("submitEnterpriseBus", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject user = call.requireUser();
                String address = required(call, "companyAddress", "请输入公司地址");
                String workTime = required(call, "workTime", "请输入上班时间");
                String offWorkTime = required(call, "offWorkTime", "请输入下班时间");
                String contact = required(call, "contactName", "请输入联系人姓名");
                String phone = required(call, "phone", "请输入联系人电话");
                String count = required(call, "memberCount", "请输入拼车人数");
                if (!workTime.matches(TIME) || !offWorkTime.matches(TIME)) {
                    throw new StubServer.Refusal("上下班时间格式不正确");
                }
                if (!phone.matches("1\\d{10}")) {
                    throw new StubServer.Refusal("您输入的手机号码有误，请重新输入");
                }
                if (!count.matches("\\d{1,4}") || Integer.parseInt(count) < 1) {
                    throw new StubServer.Refusal("拼车人数不正确");
                }
                JSONArray shares = section(data, "commuteShares");
                JSONObject share = new JSONObject().put("shareId", String.valueOf(nextId(shares, "shareId", 301)))
                        .put("userId", user.getString("userId")).put("companyAddress", address)
                        .put("workTime", workTime).put("homeTime", offWorkTime).put("peopleNumber", String.valueOf(Integer.parseInt(count)))
                        .put("contacts", contact).put("phoneNumber", phone)
                        .put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                shares.put(share);
                return StubServer.ok(share.getString("shareId"), "提交成功，我们会尽快与您联系");
            }
        });

        server.api("queryCompanyShareBusList", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                String uid = call.requireUser().getString("userId");
                JSONArray mine = new JSONArray();
                JSONArray shares = section(data, "commuteShares");
                // Kept in the order they were made: newest first.
                for (int i = shares.length() - 1; i >= 0; i--) {
                    if (uid.equals(shares.getJSONObject(i).optString("userId"))) {
                        JSONObject view = new JSONObject(shares.getJSONObject(i).toString());
                        view.remove("userId");
                        mine.put(view);
                    }
                }
                return StubServer.ok(mine);
            }
        });

        server.api("deleteCompanyShareBus", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                String uid = call.requireUser().getString("userId");
                JSONArray shares = section(data, "commuteShares");
                for (int i = 0; i < shares.length(); i++) {
                    JSONObject s = shares.getJSONObject(i);
                    if (s.optString("shareId").equals(call.param("shareId")) && uid.equals(s.optString("userId"))) {
                        shares.remove(i);
                        return StubServer.ok("", "删除成功");
                    }
                }
                throw new StubServer.Refusal("该企业拼车不存在或已删除");
            }
        });

        // ---------------------------------------------------------------- designed lines and votes

        server.api("saveMadeRoute", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject user = call.requireUser();
                String start = required(call, "startPlace", "起点不能为空");
                String end = required(call, "endPlace", "终点不能为空");
                String time = required(call, "startTime", "发车时间不能为空");
                if (!time.matches(TIME)) {
                    throw new StubServer.Refusal("发车时间格式不正确");
                }
                if (start.equals(end)) {
                    throw new StubServer.Refusal("起点和终点不能相同");
                }
                String uid = user.getString("userId");
                JSONArray routes = section(data, "madeRoutes");
                for (int i = 0; i < routes.length(); i++) {
                    JSONObject r = routes.getJSONObject(i);
                    if (uid.equals(r.optString("userId")) && start.equals(r.optString("startAddress"))
                            && end.equals(r.optString("endAddress")) && time.equals(r.optString("sendTime"))) {
                        throw new StubServer.Refusal("您已定制过该线路");
                    }
                }
                JSONObject route = new JSONObject().put("madeRouteId", nextId(routes, "madeRouteId", 101))
                        .put("userId", uid).put("userName", user.optString("userName"))
                        .put("cityName", user.optString("regionName")).put("startAddress", start).put("endAddress", end)
                        .put("startLocation", location(call.param("startLocation")))
                        .put("endLocation", location(call.param("endLocation"))).put("sendTime", time)
                        .put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                        .put("voters", new JSONArray());
                routes.put(route);
                return StubServer.ok(route.getLong("madeRouteId"), "定制成功");
            }
        });

        server.api("queryMyMadeRoutes", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                String uid = call.requireUser().getString("userId");
                List<JSONObject> mine = new ArrayList<JSONObject>();
                JSONArray routes = section(data, "madeRoutes");
                for (int i = 0; i < routes.length(); i++) {
                    if (uid.equals(routes.getJSONObject(i).optString("userId"))) {
                        mine.add(routeShare(routes.getJSONObject(i), uid));
                    }
                }
                Collections.sort(mine, newestFirst("madeRouteId"));
                return StubServer.ok(page(mine, call.intParam("page", 1), "result"));
            }
        });

        server.api("queryCityMadeRoutes", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                return StubServer.ok(page(cityRoutes(data, call.user(), null), call.intParam("page", 1), "result"));
            }
        });

        server.api("searchMadeRoute", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                String keyword = required(call, "keyword", "需要有搜索内容");
                return StubServer.ok(page(cityRoutes(data, call.user(), keyword), call.intParam("page", 1), "result"));
            }
        });

        server.api("agreeMadeRoute", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                String uid = call.requireUser().getString("userId");
                int id = call.intParam("madeRouteId", -1);
                JSONArray routes = section(data, "madeRoutes");
                for (int i = 0; i < routes.length(); i++) {
                    JSONObject r = routes.getJSONObject(i);
                    if (r.optInt("madeRouteId") == id) {
                        if (uid.equals(r.optString("userId"))) {
                            throw new StubServer.Refusal("不能为自己定制的线路投票");
                        }
                        JSONArray voters = r.optJSONArray("voters");
                        if (voters == null) {
                            r.put("voters", voters = new JSONArray());
                        }
                        if (contains(voters, uid)) {
                            throw new StubServer.Refusal("您已经投过票了");
                        }
                        voters.put(uid);
                        return StubServer.ok(id, "投票成功");
                    }
                }
                throw new StubServer.Refusal("该定制线路不存在");
            }
        });

        // ---------------------------------------------------------------- parks and free shuttles

        server.api("searchParkList", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONArray out = new JSONArray();
                JSONArray parks = section(data, "parks");
                for (int i = 0; i < parks.length(); i++) {
                    JSONObject p = parks.getJSONObject(i);
                    // The app drops the first three characters of picName (a "../" relative to the API path).
                    out.put(new JSONObject().put("companyId", p.getString("companyId"))
                            .put("companyName", p.getString("companyName")).put("picName", "../" + p.getString("pic")));
                }
                return StubServer.ok(out);
            }
        });

        server.api("queryFreeRouteListByLocation", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                String parkId = call.param("companyId").trim();
                if (!parkId.isEmpty() && park(data, parkId) == null) {
                    throw new StubServer.Refusal("该园区不存在");
                }
                final double[] at = point(call.param("longitude"), call.param("latitude"));
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject line : lines(data)) {
                    JSONObject p = park(data, line.optString("parkId"));
                    if (line.optInt("routeType") == PARK_SHUTTLE && p != null
                            && (parkId.isEmpty() || parkId.equals(p.getString("companyId")))) {
                        rows.add(routeStation(line, p, at));
                    }
                }
                if (at != null) {
                    // Nearest boarding station first.
                    Collections.sort(rows, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject x, JSONObject y) {
                            return Double.compare(x.optDouble("distance"), y.optDouble("distance"));
                        }
                    });
                }
                for (JSONObject row : rows) {
                    row.remove("distance");
                }
                return StubServer.ok(page(rows, call.intParam("page", 1), "list"));
            }
        });

        server.api("freeTicketOut", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                String uid = call.requireUser().getString("userId");
                int routeId = call.intParam("routeId", 0);
                JSONObject line = null;
                for (JSONObject l : lines(data)) {
                    if (l.optInt("routeId") == routeId && l.optInt("routeType") == PARK_SHUTTLE) {
                        line = l;
                    }
                }
                JSONObject park = line == null ? null : park(data, line.optString("parkId"));
                if (park == null) {
                    throw new StubServer.Refusal("该线路不是园区免费班车");
                }
                Calendar now = Calendar.getInstance();
                String today = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
                // One ticket a user, line and day: asking again shows the same ticket.
                JSONArray tickets = section(data, "freeTickets");
                JSONObject ticket = null;
                for (int i = 0; i < tickets.length(); i++) {
                    JSONObject t = tickets.getJSONObject(i);
                    if (uid.equals(t.optString("userId")) && t.optInt("routeId") == routeId && today.equals(t.optString("date"))) {
                        ticket = t;
                    }
                }
                if (ticket == null) {
                    ticket = new JSONObject().put("ticketId", String.valueOf(nextId(tickets, "ticketId", 9001)))
                            .put("userId", uid).put("routeId", routeId).put("date", today)
                            .put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now.getTime()));
                    tickets.put(ticket);
                }
                return StubServer.ok(new JSONObject().put("dd", new SimpleDateFormat("yyyy.MM.dd").format(now.getTime()))
                        .put("week", WEEK[now.get(Calendar.DAY_OF_WEEK) - 1]).put("title", park.optString("ticketTitle"))
                        .put("routeName", line.getString("routeName")).put("backpic", park.getString("pic")));
            }
        });
    }

    // ---------------------------------------------------------------- companies and parks

    /** The user's company: by the user's own companyName, else by companyMembers; null if none. */
    private static JSONObject companyOf(JSONObject data, JSONObject user) throws JSONException {
        JSONArray companies = section(data, "companies");
        String name = user.optString("companyName");
        JSONObject members = data.optJSONObject("companyMembers");
        int id = members == null ? 0 : members.optInt(user.getString("userId"));
        for (int i = 0; i < companies.length(); i++) {
            JSONObject c = companies.getJSONObject(i);
            if (name.isEmpty() ? c.getInt("companyId") == id : name.equals(c.getString("companyName"))) {
                return c;
            }
        }
        return null;
    }

    private static JSONObject park(JSONObject data, String id) throws JSONException {
        JSONArray parks = section(data, "parks");
        for (int i = 0; i < parks.length(); i++) {
            if (parks.getJSONObject(i).getString("companyId").equals(id)) {
                return parks.getJSONObject(i);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- lines as the app reads them

    private static List<JSONObject> lines(JSONObject data) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray lines = data.optJSONArray("lines");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            list.add(lines.getJSONObject(i));
        }
        return list;
    }

    /** model/RouteDetail: the line's fields, its stations as "locations" and its departures as "classesList". */
    private static JSONObject routeDetail(JSONObject line) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"routeId", "routeName", "routeType", "ticketPrice", "oldPrice", "companyPrice",
                "aboutTime", "aboutDistance", "isMonthlyTicket", "isCompanyRoute", "couponShow"}) {
            out.put(key, line.opt(key));
        }
        JSONArray stations = line.optJSONArray("stations");
        JSONObject first = stations == null || stations.length() == 0 ? null : stations.getJSONObject(0);
        out.put("locationId", first == null ? 0 : first.optInt("locationId"));
        out.put("locationName", first == null ? "" : first.optString("locationName"));
        out.put("locations", stationNames(line));
        out.put("classesList", departures(line));
        return out;
    }

    /** model/RouteStation: with the station nearest to at (lng, lat) as the boarding one; "distance" is removed later. */
    private static JSONObject routeStation(JSONObject line, JSONObject park, double[] at) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"routeId", "routeName", "ticketPrice", "oldPrice", "aboutTime", "aboutDistance"}) {
            out.put(key, line.opt(key));
        }
        out.put("locations", stationNames(line));
        out.put("classesList", departures(line));
        out.put("backPic", park.getString("pic"));
        out.put("locationId", 0).put("locationName", "").put("distance", 0);
        JSONArray stations = line.optJSONArray("stations");
        double best = Double.MAX_VALUE;
        for (int i = 0; at != null && stations != null && i < stations.length(); i++) {
            JSONObject s = stations.getJSONObject(i);
            double dx = (s.optDouble("longitude") - at[0]) * Math.cos(Math.toRadians(at[1])), dy = s.optDouble("latitude") - at[1];
            double d = dx * dx + dy * dy;
            if (d < best) {
                best = d;
                out.put("locationId", s.optInt("locationId")).put("locationName", s.optString("locationName")).put("distance", d);
            }
        }
        return out;
    }

    private static String stationNames(JSONObject line) throws JSONException {
        StringBuilder names = new StringBuilder();
        JSONArray stations = line.optJSONArray("stations");
        for (int i = 0; stations != null && i < stations.length(); i++) {
            names.append(i == 0 ? "" : ",").append(stations.getJSONObject(i).optString("locationName"));
        }
        return names.toString();
    }

    private static String departures(JSONObject line) throws JSONException {
        List<String> times = new ArrayList<String>();
        JSONArray classes = line.optJSONArray("classes");
        for (int i = 0; classes != null && i < classes.length(); i++) {
            times.add(classes.getJSONObject(i).optString("classesTime"));
        }
        Collections.sort(times);
        StringBuilder out = new StringBuilder();
        for (String t : times) {
            out.append(out.length() == 0 ? "" : ",").append(t);
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- designed lines

    /** Designs of others in the caller's city (all, without a caller), newest first, optionally by keyword. */
    private static List<JSONObject> cityRoutes(JSONObject data, JSONObject user, String keyword) throws JSONException {
        String uid = user == null ? "" : user.getString("userId");
        String city = user == null ? "" : user.optString("regionName");
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray routes = section(data, "madeRoutes");
        for (int i = 0; i < routes.length(); i++) {
            JSONObject r = routes.getJSONObject(i);
            if (uid.equals(r.optString("userId")) || (!city.isEmpty() && !city.equals(r.optString("cityName")))) {
                continue;
            }
            if (keyword == null || r.optString("startAddress").contains(keyword) || r.optString("endAddress").contains(keyword)) {
                out.add(routeShare(r, uid));
            }
        }
        Collections.sort(out, newestFirst("madeRouteId"));
        return out;
    }

    /** model/RouteShare as seen by uid. */
    private static JSONObject routeShare(JSONObject r, String uid) throws JSONException {
        JSONArray voters = r.optJSONArray("voters");
        return new JSONObject().put("madeRouteId", r.getInt("madeRouteId")).put("userName", r.optString("userName"))
                .put("sendTime", r.optString("sendTime")).put("startAddress", r.optString("startAddress"))
                .put("endAddress", r.optString("endAddress")).put("voteCount", voters == null ? 0 : voters.length())
                .put("isAppreciate", voters != null && contains(voters, uid) ? 1 : 0);
    }

    // ---------------------------------------------------------------- helpers

    /** {count: all rows, cur: the page, <key>: that page's rows}; pages start at 1. */
    private static JSONObject page(List<JSONObject> rows, int page, String key) throws JSONException {
        int cur = Math.max(1, page);
        int from = Math.min(rows.size(), (cur - 1) * PAGE_SIZE);
        int to = Math.min(rows.size(), from + PAGE_SIZE);
        return new JSONObject().put("count", rows.size()).put("cur", cur).put(key, new JSONArray(rows.subList(from, to)));
    }

    private static String required(StubServer.Call call, String name, String message) {
        String value = call.param(name).trim();
        if (value.isEmpty() || "null".equals(value)) {
            throw new StubServer.Refusal(message);
        }
        return value;
    }

    /** "lng,lat" if the text holds two numbers, else "". */
    private static String location(String text) {
        double[] p = text.contains(",") ? point(text.substring(0, text.indexOf(',')), text.substring(text.indexOf(',') + 1)) : null;
        return p == null ? "" : p[0] + "," + p[1];
    }

    /** {lng, lat}, or null unless both are numbers other than 0. */
    private static double[] point(String lng, String lat) {
        try {
            double x = Double.parseDouble(lng.trim()), y = Double.parseDouble(lat.trim());
            return x == 0 || y == 0 ? null : new double[]{x, y};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JSONArray section(JSONObject data, String name) throws JSONException {
        JSONArray a = data.optJSONArray(name);
        if (a == null) {
            data.put(name, a = new JSONArray());
        }
        return a;
    }

    private static boolean contains(JSONArray values, String value) {
        for (int i = 0; i < values.length(); i++) {
            if (value.equals(values.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static Comparator<JSONObject> newestFirst(final String key) {
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return Long.compare(y.optLong(key), x.optLong(key));
            }
        };
    }

    private static long nextId(JSONArray array, String key, long first) throws JSONException {
        long max = first - 1;
        for (int i = 0; i < array.length(); i++) {
            max = Math.max(max, Long.parseLong(String.valueOf(array.getJSONObject(i).get(key))));
        }
        return max + 1;
    }
}
