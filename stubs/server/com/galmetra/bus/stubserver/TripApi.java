/*
 * Part of the stand-in backend (see StubServer), no part of the app: the trips area: the user's tickets and their states, boarding check, refunds, changes, comments (addComment).
 * Its seed data is seed-trip.json beside this class.
 *
 * Tickets live in data() section "tickets": one record a ticket, with the upper-case keys of the
 * app's TicketInfo (TICKETID, ROUTEID, ROUTENAME, SHIFTID, CLASSESTIME, SENDTIME "yyyy-MM-dd HH:mm:ss",
 * BUSPLATE, TICKETPRICE, TICKETNUMBER, COUPONSTYPE ("1" = general coupon), COUPONSUSETYPE, TICKETTYPE
 * ("1" = month ticket), ISMONTHLYTICKET, ROUTETYPE (4 = enterprise), ABOUTTIME, ABOUTDISTANCE, LOCATIONID,
 * LOCATIONNAME, CREATETIME, CHANGETIME ("" until changed), TICKETOUT (1 = checked), COMMENTSTATUS,
 * REFUNDSTATUS, routeMassage [stations]) plus "userId" and "orderId". REFUNDSTATUS is stored as
 * 0 none, 1 refund applied, 2 refunded (the app is sent 1 for both); "deleted" hides a ticket.
 * Missing route fields (name, stations, times, bus) are filled from the "lines" section when a
 * ticket is sent, so a record needs no more than TICKETID, userId, ROUTEID, SHIFTID and SENDTIME.
 * Seed records give "classesId" and "day" (days from today) instead of SHIFTID/SENDTIME; they are
 * filled in when the server starts, as are the seed's creation times ("boughtDaysBefore").
 *
 * A ticket is current (list type 1) from its purchase until the end of its day unless refunded,
 * and past (type 2) after its day or once refunded. The bus QR code that boarding scans holds the
 * bus's busId (lines.classes.bus.busId).
 */
package com.galmetra.bus.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.time.LocalDate;

final class TripApi {

    /** Tickets per page of queryTicketOrders. */
    static final int PAGE_SIZE = 5;

    static final int REFUND_NONE = 0;
    static final int REFUND_APPLIED = 1;
    static final int REFUND_DONE = 2;

    private TripApi() {
    }

    static void register(final StubServer server) {
        fillSeed(server);

        server.api("queryTicketOrders", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject user = call.requireUser();
                final boolean past = call.intParam("ticketType", 1) == 2;
                int page = Math.max(1, call.intParam("page", 1));
                List<JSONObject> mine = new ArrayList<JSONObject>();
                for (JSONObject t : tickets(server)) {
                    if (owns(user, t) && !t.optBoolean("deleted") && isPast(t) == past) {
                        mine.add(t);
                    }
                }
                Collections.sort(mine, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        int c = a.optString("SENDTIME").compareTo(b.optString("SENDTIME"));
                        if (c == 0) {
                            c = a.optString("TICKETID").compareTo(b.optString("TICKETID"));
                        }
                        return past ? -c : c;
                    }
                });
                JSONArray rows = new JSONArray();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) {
                    rows.put(listView(server, mine.get(i)));
                }
                return StubServer.ok(new JSONObject().put("result", rows).put("count", mine.size()).put("cur", page));
            }
        });
        server.api("deleteTicket", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject t = ticketOf(server, call);
                if (!isPast(t)) {
                    throw new StubServer.Refusal("行程尚未结束，不能删除");
                }
                t.put("deleted", true);
                return StubServer.ok("", "删除成功");
            }
        });
        server.api("queryTicketOut", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                return StubServer.ok(new JSONArray().put(ticketView(server, ticketOf(server, call))));
            }
        });
        server.api("queryTicketInfos", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                // Today's tickets of the user that still ride: the ones boarding shows.
                JSONObject user = call.requireUser();
                List<JSONObject> today = new ArrayList<JSONObject>();
                for (JSONObject t : tickets(server)) {
                    if (owns(user, t) && !t.optBoolean("deleted") && refund(t) == REFUND_NONE
                            && day(t).equals(StubServer.today())) {
                        today.add(t);
                    }
                }
                Collections.sort(today, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return a.optString("SENDTIME").compareTo(b.optString("SENDTIME"));
                    }
                });
                JSONArray out = new JSONArray();
                for (JSONObject t : today) {
                    out.put(ticketView(server, t));
                }
                return StubServer.ok(out);
            }
        });
        server.api("scanTicketQrCode", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject t = ticketOf(server, call);
                if (refund(t) != REFUND_NONE) {
                    throw new StubServer.Refusal(refund(t) == REFUND_DONE ? "车票已退款，不能检票" : "车票退票中，不能检票");
                }
                int c = day(t).compareTo(StubServer.today());
                if (c < 0) {
                    throw new StubServer.Refusal("车票已过期");
                }
                if (c > 0) {
                    throw new StubServer.Refusal("只能在乘车当天检票");
                }
                if (t.optInt("TICKETOUT") == 1) {
                    throw new StubServer.Refusal("车票已检票，请勿重复检票");
                }
                String code = call.param("code").trim();
                if (code.isEmpty()) {
                    throw new StubServer.Refusal("请扫描车内的二维码");
                }
                JSONObject bus = busOf(server, t);
                if (bus == null || !code.equals(bus.optString("busId"))) {
                    throw new StubServer.Refusal("二维码与车票的班车不符，请核对车牌号");
                }
                t.put("TICKETOUT", 1);
                t.put("checkTime", now());
                return StubServer.ok("", "检票成功");
            }
        });
        server.api("getRefundInfo", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject t = ticketOf(server, call);
                String refused = refundRefusal(server, t);
                if (refused != null) {
                    return StubServer.ok(new JSONObject().put("flag", 0).put("dialog", refused));
                }
                return StubServer.ok(new JSONObject().put("flag", 1).put("dialog",
                        "退票成功后，票款" + t.optString("paidPrice", t.optString("TICKETPRICE")) + "元将在3-7个工作日内原路退回，确定要退票吗？"));
            }
        });
        server.api("saveRefund", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject t = ticketOf(server, call);
                String refused = refundRefusal(server, t);
                if (refused != null) {
                    throw new StubServer.Refusal(refused);
                }
                // "reason1;reason2;free text": the preset reasons, then the rider's own words.
                String reason = call.param("reason");
                String text = reason.substring(reason.lastIndexOf(';') + 1);
                if (reason.replace(";", "").trim().isEmpty()) {
                    throw new StubServer.Refusal("请填写退票理由");
                }
                if (text.codePointCount(0, text.length()) > 140) {
                    throw new StubServer.Refusal("退票理由不能超过140个字");
                }
                // The seat goes back on sale; a withdrawn refund takes it again.
                TicketApi.releaseSeats(server.data(), t.optInt("SHIFTID"), 1);
                t.put("REFUNDSTATUS", REFUND_APPLIED);
                t.put("refundReason", reason);
                t.put("refundTime", now());
                return StubServer.ok("", "退票申请已提交，票款将在审核后原路退回");
            }
        });
        server.api("cancelRefund", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject t = ticketOf(server, call);
                if (refund(t) == REFUND_DONE) {
                    throw new StubServer.Refusal("退款已完成，不能取消");
                }
                if (refund(t) != REFUND_APPLIED) {
                    throw new StubServer.Refusal("该车票没有退票申请");
                }
                if (TicketApi.seatsLeft(server.data(), t.optInt("SHIFTID")) < 1) {
                    throw new StubServer.Refusal("该班次座位已售出，不能取消退票");
                }
                TicketApi.takeSeats(server.data(), t.optInt("SHIFTID"), 1);
                t.put("REFUNDSTATUS", REFUND_NONE);
                t.remove("refundReason");
                t.remove("refundTime");
                return StubServer.ok("", "已取消退票申请");
            }
        });
        server.api("checkChangeTicketRoute", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject t = ticketOf(server, call);
                checkChangeable(server, t);
                // The route's other shifts that the booking calendar sells (to the end of next month)
                // and that leave late enough to change to, with their seats left.
                JSONObject line = lineOf(server, t.optString("ROUTEID"));
                LocalDate today = LocalDate.now();
                LocalDate end = today.plusMonths(1).withDayOfMonth(today.plusMonths(1).lengthOfMonth());
                JSONArray shifts = new JSONArray();
                JSONArray classes = line.optJSONArray("classes");
                for (int i = 0; classes != null && i < classes.length(); i++) {
                    JSONArray days = TicketApi.rideDays(server.data(), line, classes.getJSONObject(i), today, end);
                    for (int d = 0; d < days.length(); d++) {
                        JSONObject shift = days.getJSONObject(d);
                        if (shift.getInt("shiftId") != t.optInt("SHIFTID") && open(server, shift.getString("sendTime"))) {
                            shifts.put(shift);
                        }
                    }
                }
                sortBy(shifts, "sendTime");
                return StubServer.ok(new JSONObject().put("mapList", shifts));
            }
        });
        server.api("changeTicketInfo", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject t = ticketOf(server, call);
                checkChangeable(server, t);
                int shiftId = call.intParam("shiftId", 0);
                JSONObject[] target = shift(server, shiftId);
                if (target == null || !t.optString("ROUTEID").equals(target[0].optString("routeId"))) {
                    throw new StubServer.Refusal("只能改签到本线路的班次");
                }
                if (shiftId == t.optInt("SHIFTID")) {
                    throw new StubServer.Refusal("请选择其他班次");
                }
                String sendTime = TicketApi.dayOf(shiftId) + " " + target[1].optString("classesTime") + ":00";
                if (!open(server, sendTime)) {
                    throw new StubServer.Refusal("该班次即将发车，不能改签");
                }
                TicketApi.takeSeats(server.data(), shiftId, 1);
                TicketApi.releaseSeats(server.data(), t.optInt("SHIFTID"), 1);
                t.put("changedFrom", t.optInt("SHIFTID"));
                t.put("SHIFTID", shiftId);
                t.put("SENDTIME", sendTime);
                t.put("CLASSESTIME", target[1].optString("classesTime"));
                t.put("BUSPLATE", target[1].optJSONObject("bus").optString("busPlate"));
                t.put("CHANGETIME", now());
                return StubServer.ok("", "改签成功");
            }
        });
        server.api("changeLocationForTicket", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject t = ticketOf(server, call);
                if (refund(t) != REFUND_NONE) {
                    throw new StubServer.Refusal("退票中的车票不能修改上车站点");
                }
                if (t.optInt("TICKETOUT") == 1) {
                    throw new StubServer.Refusal("车票已检票，不能修改上车站点");
                }
                if (isPast(t)) {
                    throw new StubServer.Refusal("车票已过期");
                }
                String locationId = call.param("locationId");
                JSONArray stations = lineOf(server, t.optString("ROUTEID")).optJSONArray("stations");
                for (int i = 0; stations != null && i < stations.length(); i++) {
                    JSONObject s = stations.getJSONObject(i);
                    if (s.optString("locationId").equals(locationId)) {
                        t.put("LOCATIONID", locationId);
                        t.put("LOCATIONNAME", s.optString("locationName"));
                        return StubServer.ok("", "上车站点已修改");
                    }
                }
                throw new StubServer.Refusal("该站点不在本线路上");
            }
        });
        // A comment (1-140 characters) on a ridden ticket of the route, once; kept on the ticket.
        server.api("addComment", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject t = ticketOf(server, call);
                String content = call.param("content").trim();
                if (content.isEmpty() || content.codePointCount(0, content.length()) > 140) {
                    throw new StubServer.Refusal("请输入140字以内的评价内容");
                }
                if (!t.optString("ROUTEID").equals(call.param("routeId"))) {
                    throw new StubServer.Refusal("车票不属于该线路");
                }
                if (refund(t) != REFUND_NONE) {
                    throw new StubServer.Refusal("已退票的车票不能评价");
                }
                if (!isPast(t)) {
                    throw new StubServer.Refusal("乘车后才能评价");
                }
                if (t.optInt("COMMENTSTATUS") == 1) {
                    throw new StubServer.Refusal("该车票已评价");
                }
                t.put("COMMENTSTATUS", 1);
                t.put("comment", new JSONObject().put("content", content).put("type", call.intParam("type", 2))
                        .put("time", now()));
                return StubServer.ok("", "评价成功");
            }
        });
    }

    // ---------------------------------------------------------------- rules

    /** Why the ticket can't be refunded now, or null when it can. */
    static String refundRefusal(StubServer server, JSONObject t) {
        if (refund(t) == REFUND_APPLIED) {
            return "已申请退票，请勿重复申请";
        }
        if (refund(t) == REFUND_DONE) {
            return "车票已退款";
        }
        if (t.optInt("TICKETOUT") == 1) {
            return "车票已检票，不能退票";
        }
        if (t.optString("CHANGETIME").length() > 0) {
            return "改签的票不能退款";
        }
        if ("2".equals(t.optString("COUPONSTYPE"))) {
            return "对不起，使用优惠券购买的票不支持退款";
        }
        if (!open(server, t.optString("SENDTIME"))) {
            return "发车前" + closeMinutes(server) + "分钟开始不可以申请退票";
        }
        return null;
    }

    private static void checkChangeable(StubServer server, JSONObject t) {
        if (refund(t) != REFUND_NONE) {
            throw new StubServer.Refusal("退票中或已退款的车票不能改签");
        }
        if (t.optInt("TICKETOUT") == 1) {
            throw new StubServer.Refusal("车票已检票，不能改签");
        }
        if ("1".equals(t.optString("TICKETTYPE"))) {
            throw new StubServer.Refusal("此票为月票，不支持改签");
        }
        if (t.optString("CHANGETIME").length() > 0) {
            throw new StubServer.Refusal("此票已改签过一次，不能再次改签");
        }
        JSONObject line = lineOf(server, t.optString("ROUTEID"));
        if (line.optInt("routeType") == 4) {
            throw new StubServer.Refusal(line.optString("changeRemind", "企业班车不支持改签"));
        }
        if (!open(server, t.optString("SENDTIME"))) {
            throw new StubServer.Refusal("发车前" + closeMinutes(server) + "分钟内不能改签");
        }
    }

    /**
     * True while a departure is far enough away to refund, change or move the boarding station:
     * more than the booking rules' noRefundMinutes.
     */
    private static boolean open(StubServer server, String sendTime) {
        Date when = parse(sendTime);
        return when != null && when.getTime() - System.currentTimeMillis() > closeMinutes(server) * 60000L;
    }

    private static int closeMinutes(StubServer server) {
        JSONObject rules = server.data().optJSONObject("bookingRules");
        return rules == null ? 30 : rules.optInt("noRefundMinutes", 30);
    }

    static int refund(JSONObject t) {
        return t.optInt("REFUNDSTATUS");
    }

    /** Past: its day is over, or its money went back. */
    static boolean isPast(JSONObject t) {
        return refund(t) == REFUND_DONE || day(t).compareTo(StubServer.today()) < 0;
    }

    private static String day(JSONObject t) {
        String s = t.optString("SENDTIME");
        return s.length() >= 10 ? s.substring(0, 10) : s;
    }

    private static boolean owns(JSONObject user, JSONObject t) {
        return user.optString("userId").equals(t.optString("userId"));
    }

    /** The caller's ticket named by the ticketId param. */
    private static JSONObject ticketOf(StubServer server, StubServer.Call call) throws Exception {
        JSONObject user = call.requireUser();
        String id = call.param("ticketId");
        for (JSONObject t : tickets(server)) {
            if (t.optString("TICKETID").equals(id) && owns(user, t) && !t.optBoolean("deleted")) {
                return t;
            }
        }
        throw new StubServer.Refusal("车票不存在");
    }

    static List<JSONObject> tickets(StubServer server) throws Exception {
        JSONArray all = server.data().optJSONArray("tickets");
        if (all == null) {
            all = new JSONArray();
            server.data().put("tickets", all);
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            out.add(all.getJSONObject(i));
        }
        return out;
    }

    // ---------------------------------------------------------------- lines and shifts

    static JSONObject lineOf(StubServer server, String routeId) {
        JSONArray lines = server.data().optJSONArray("lines");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONObject l = lines.optJSONObject(i);
            if (l.optString("routeId").equals(routeId)) {
                return l;
            }
        }
        return new JSONObject();
    }

    /** The class of the route that leaves at the ticket's time. */
    private static JSONObject classOf(StubServer server, JSONObject t) {
        JSONObject[] s = shift(server, t.optInt("SHIFTID"));
        if (s != null) {
            return s[1];
        }
        String time = t.optString("CLASSESTIME");
        if (time.isEmpty() && t.optString("SENDTIME").length() >= 16) {
            time = t.optString("SENDTIME").substring(11, 16);
        }
        JSONArray classes = lineOf(server, t.optString("ROUTEID")).optJSONArray("classes");
        for (int i = 0; classes != null && i < classes.length(); i++) {
            if (classes.optJSONObject(i).optString("classesTime").equals(time)) {
                return classes.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject busOf(StubServer server, JSONObject t) {
        JSONObject cls = classOf(server, t);
        return cls == null ? null : cls.optJSONObject("bus");
    }

    /** {line, class} of a shift id, or null. */
    static JSONObject[] shift(StubServer server, int shiftId) {
        String classesId = TicketApi.classOf(shiftId);
        JSONArray lines = server.data().optJSONArray("lines");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONArray classes = lines.optJSONObject(i).optJSONArray("classes");
            for (int j = 0; classes != null && j < classes.length(); j++) {
                if (classes.optJSONObject(j).optString("classesId").equals(classesId)) {
                    return new JSONObject[]{lines.optJSONObject(i), classes.optJSONObject(j)};
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- views

    /** The record as the lists read it (model/TicketInfo), route fields filled from the line. */
    static JSONObject listView(StubServer server, JSONObject t) throws Exception {
        JSONObject line = lineOf(server, t.optString("ROUTEID"));
        JSONObject v = new JSONObject();
        for (String key : new String[]{"TICKETID", "ROUTEID", "ROUTENAME", "CLASSESTIME", "TICKETPRICE", "BUSPLATE",
                "SENDTIME", "TICKETNUMBER", "COUPONSTYPE", "TICKETTYPE", "CREATETIME", "ABOUTTIME", "ABOUTDISTANCE",
                "CHANGETIME", "LOCATIONID", "LOCATIONNAME", "notUseMonTs"}) {
            v.put(key, t.optString(key));
        }
        for (String key : new String[]{"SHIFTID", "COMMENTSTATUS", "COUPONSUSETYPE", "ROUTETYPE", "TICKETOUT",
                "ISMONTHLYTICKET"}) {
            v.put(key, t.optInt(key));
        }
        v.put("REFUNDSTATUS", refund(t) == REFUND_NONE ? 0 : 1);
        fill(v, "ROUTENAME", line.optString("routeName"));
        fill(v, "ABOUTTIME", line.optString("aboutTime"));
        fill(v, "ABOUTDISTANCE", line.optString("aboutDistance"));
        fill(v, "TICKETNUMBER", String.format("%06d", (Math.abs(v.optString("TICKETID").hashCode()) * 7919L) % 1000000));
        if (!t.has("ROUTETYPE")) {
            v.put("ROUTETYPE", line.optInt("routeType"));
        }
        if (!t.has("ISMONTHLYTICKET")) {
            v.put("ISMONTHLYTICKET", line.optInt("isMonthlyTicket"));
        }
        JSONObject cls = classOf(server, t);
        if (cls != null) {
            fill(v, "CLASSESTIME", cls.optString("classesTime"));
            fill(v, "BUSPLATE", cls.optJSONObject("bus") == null ? "" : cls.optJSONObject("bus").optString("busPlate"));
        }
        JSONArray stations = stations(line, v.optString("CLASSESTIME"));
        v.put("routeMassage", t.optJSONArray("routeMassage") != null ? t.getJSONArray("routeMassage") : stations);
        for (int i = 0; i < stations.length() && v.optString("LOCATIONNAME").isEmpty(); i++) {
            if (stations.getJSONObject(i).optString("locationId").equals(v.optString("LOCATIONID"))) {
                v.put("LOCATIONNAME", stations.getJSONObject(i).optString("locationName"));
            }
        }
        return v;
    }

    /** The record as boarding reads it (model/Ticket). */
    static JSONObject ticketView(StubServer server, JSONObject t) throws Exception {
        JSONObject v = listView(server, t);
        JSONObject out = new JSONObject()
                .put("ticketId", v.getString("TICKETID"))
                .put("routeId", v.getString("ROUTEID"))
                .put("routeName", v.getString("ROUTENAME"))
                .put("shiftId", v.getInt("SHIFTID"))
                .put("sendTime", v.getString("SENDTIME"))
                .put("classesTime", v.getString("CLASSESTIME"))
                .put("busPlate", v.getString("BUSPLATE"))
                .put("ticketPrice", v.getString("TICKETPRICE"))
                .put("createTime", v.getString("CREATETIME"))
                .put("couponsType", v.getString("COUPONSTYPE"))
                .put("couponsUseType", v.getInt("COUPONSUSETYPE"))
                .put("ticketType", v.getString("TICKETTYPE"))
                .put("refundStatus", v.getInt("REFUNDSTATUS"))
                .put("aboutTime", v.getString("ABOUTTIME"))
                .put("aboutDistance", v.getString("ABOUTDISTANCE"))
                .put("checkType", v.getInt("TICKETOUT") == 1 ? "1" : "0")
                .put("isCompanyRoute", v.getInt("ROUTETYPE") == 4 ? 1 : 0)
                .put("isMonthlyTicket", v.getInt("ISMONTHLYTICKET"))
                .put("locationId", v.getString("LOCATIONID"))
                .put("routeMassage", v.getJSONArray("routeMassage"))
                .put("serialNumber", serialNumber(server, t));
        // A month ticket is one of the rides of its order.
        int rides = 0;
        int used = 0;
        if ("1".equals(v.getString("TICKETTYPE"))) {
            for (JSONObject o : tickets(server)) {
                if (o.optString("orderId").equals(t.optString("orderId")) && refund(o) != REFUND_DONE) {
                    rides++;
                    if (o.optInt("TICKETOUT") == 1 || isPast(o)) {
                        used++;
                    }
                }
            }
        }
        return out.put("monthTicketCount", String.valueOf(rides)).put("usedTicketCount", String.valueOf(used));
    }

    /**
     * On its day a ticket shows its place among the shift's tickets (the order they were bought
     * in), three digits; before that day it has none.
     */
    private static String serialNumber(StubServer server, JSONObject t) throws Exception {
        if (!day(t).equals(StubServer.today())) {
            return "";
        }
        int before = 0;
        for (JSONObject o : tickets(server)) {
            if (o.optInt("SHIFTID") == t.optInt("SHIFTID") && refund(o) != REFUND_DONE
                    && (o.optString("CREATETIME") + o.optString("TICKETID"))
                    .compareTo(t.optString("CREATETIME") + t.optString("TICKETID")) < 0) {
                before++;
            }
        }
        return String.format("%03d", before + 1);
    }

    /** The route's stations with their arrival times for a class leaving at classesTime. */
    static JSONArray stations(JSONObject line, String classesTime) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray stations = line.optJSONArray("stations");
        Date start = parse("2000-01-01 " + (classesTime.isEmpty() ? "00:00" : classesTime) + ":00");
        for (int i = 0; stations != null && i < stations.length(); i++) {
            JSONObject s = stations.getJSONObject(i);
            String arrival = start == null ? "" : new SimpleDateFormat("HH:mm")
                    .format(new Date(start.getTime() + s.optInt("arrival") * 60000L));
            out.put(new JSONObject().put("locationId", s.optString("locationId"))
                    .put("locationName", s.optString("locationName"))
                    .put("longitude", s.optString("longitude"))
                    .put("latitude", s.optString("latitude"))
                    .put("locationDescription", s.optString("locationDescription"))
                    .put("locationPositionPic", s.optString("locationPositionPic"))
                    .put("gpsType", "0")
                    .put("arrivalTime", arrival));
        }
        return out;
    }

    private static void fill(JSONObject v, String key, String value) throws Exception {
        if (v.optString(key).isEmpty()) {
            v.put(key, value);
        }
    }

    // ---------------------------------------------------------------- seed

    /** Turns the seed's relative days into dates and shift ids. */
    private static void fillSeed(StubServer server) {
        try {
            for (JSONObject t : tickets(server)) {
                if (!t.has("day")) {
                    continue;
                }
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, t.getInt("day"));
                String date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
                String classesId = t.getString("classesId");
                int shiftId = TicketApi.shiftId(classesId, date);
                JSONObject[] s = shift(server, shiftId);
                t.put("SHIFTID", shiftId);
                t.put("SENDTIME", date + " " + s[1].getString("classesTime") + ":00");
                c.add(Calendar.DAY_OF_MONTH, -t.optInt("boughtDaysBefore", 1));
                t.put("CREATETIME", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 20:15:00");
                if (t.optBoolean("changed")) {
                    t.put("CHANGETIME", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 21:30:00");
                }
                if (refund(t) == REFUND_NONE) {
                    TicketApi.takeSeats(server.data(), shiftId, 1);
                }
                t.remove("day");
                t.remove("classesId");
                t.remove("boughtDaysBefore");
                t.remove("changed");
                // The records keep every TicketInfo key, as the booking area issues them.
                JSONObject full = listView(server, t);
                for (java.util.Iterator<String> k = full.keys(); k.hasNext(); ) {
                    String key = k.next();
                    if (!t.has(key) && !key.equals("routeMassage")) {
                        t.put(key, full.get(key));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad trip seed", e);
        }
    }

    private static void sortBy(JSONArray array, final String key) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optString(key).compareTo(b.optString(key));
            }
        });
        for (int i = 0; i < list.size(); i++) {
            array.put(i, list.get(i));
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static Date parse(String time) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                return new SimpleDateFormat(pattern).parse(time);
            } catch (ParseException e) {
                // try the next
            }
        }
        return null;
    }
}
