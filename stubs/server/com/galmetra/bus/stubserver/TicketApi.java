/*
 * Part of the stand-in backend (see StubServer), no part of the app: the booking area: seats left per class and day, orders and their payment, issuing tickets, coupons, month tickets.
 * Its seed data is seed-ticket.json beside this class.
 *
 * Sections of data() it works on (the lines, stations and classes are the line area's "lines", read only):
 *   bookingRules      serviceWeekdays (ISO 1 = Monday), stopSalesMinutes (no sale closer to departure), noRefundMinutes
 *                     (a sale closer than this asks the buyer to confirm: such a ticket can't be refunded), unpaidMinutes
 *                     (an unpaid order is dropped after this, its seats go back)
 *   seats             "classesId@yyyy-MM-dd" -> seats left on that day (absent: the class's "seats")
 *   addClassRequests  classesId -> [userId] who asked for more classes (applyAddClasses)
 *   monthTicketPlans  classesId -> {discount: "9"} (tenths, 9 = 10% off) or {fixedPrice: "60"}; month tickets left are the
 *                     class's monthlyTicketCounts minus monthTicketsSold["classesId@yyyy-MM"]
 *   userCoupons       the users' coupons, as queryUserCoupons shows them, plus userId and used
 *   couponCodes       exchange codes {code, price, lessPrice, couponsType, couponsTypeStatus, typeContent, routeId, routeName,
 *                     companyId, companyName, validDays, usedBy ("" = not used yet)}
 *   orders            {orderId, userId, kind "ticket"|"month", routeId, classesId, locationId, shifts [shiftId], month,
 *                     ticketNum, payMode, couponId, amount, status "unpaid"|"paid"|"cancelled"|"expired", trades [tradeNo],
 *                     createTime, payTime, ticketIds}
 *   tickets           (shared with the trips area, which lists, refunds and changes them) the issued tickets, in the keys
 *                     model/TicketInfo reads (TICKETID, SHIFTID, SENDTIME, ... routeMassage) plus userId, orderId and
 *                     paidPrice (what the buyer paid for this ticket; TICKETPRICE is the fare). TICKETTYPE "1" = a month
 *                     ticket's day, "0" a single ticket; COUPONSTYPE "1" paid through a pay provider, "2" nothing to pay
 *                     (coupon and/or subsidy), "5" paid by the company; COUPONSUSETYPE 1 when a coupon was used.
 *
 * A shift is one class on one day: shiftId = classesId * 100000 + the day's number since 1970-01-01 (see shiftId()).
 * The static helpers below (shiftId, classOf, dayOf, seatsLeft, takeSeats, releaseSeats, rideDays, issueTicket) are for the
 * trips area too (refunds give the seat back, a change takes one on the new shift).
 *
 * Payment: the app never tells the server that it paid. The Alipay order string names notify_url, the UnionPay trade
 * number and the WeChat prepay id carry the back address (";" + url); the pay stand-ins post their notice there when they
 * answer paid, and ticketPayNotify marks the order paid, uses the coupon and issues the tickets. An order whose payment
 * was not made is cancelled by the app (cancelPay) or dropped after unpaidMinutes; either way its seats go back.
 */
package com.galmetra.bus.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class TicketApi {

    static final String UNPAID = "unpaid", PAID = "paid", CANCELLED = "cancelled", EXPIRED = "expired";
    private static final int PAY_ALIPAY = 0, PAY_UNIONPAY = 1, PAY_WECHAT = 3, PAY_COMPANY = 5;

    private TicketApi() {
    }

    static void register(final StubServer server) {
        final JSONObject data = server.data();

        // The calendar: every shift of the class from now to the end of next month, with its seats left.
        server.api("querySurplusTicket", call -> {
            JSONObject line = lineOfClass(data, call.param("shiftId"));
            JSONObject klass = classById(line, call.param("shiftId"));
            expireUnpaid(data);
            LocalDate today = LocalDate.now();
            JSONArray days = rideDays(data, line, klass, today, today.plusMonths(1).withDayOfMonth(today.plusMonths(1).lengthOfMonth()));
            JSONArray asked = data.getJSONObject("addClassRequests").optJSONArray(klass.getString("classesId"));
            JSONObject user = call.user();
            boolean applied = user != null && contains(asked, user.getString("userId"));
            JSONObject out = new JSONObject().put("mapList", days).put("now", today.toString())
                    .put("isApplyAddClasses", applied ? 1 : 0).put("ApplyAddClassesNum", asked == null ? 0 : asked.length())
                    .put("isCompanyRoute", line.optInt("isCompanyRoute")).put("couponShow", line.optInt("couponShow"))
                    .put("companyPrice", line.optString("companyPrice", "0"));
            JSONObject offer = monthOffer(data, line, klass);
            out.put("discount", offer == null ? "10" : offer.getString("discount"));
            return StubServer.ok(out);
        });

        // Before paying: the earliest chosen departure. 2 = go ahead, 1 = ask first (no refund then), else refused.
        server.api("checkSendTime", call -> {
            Date departure = parseStamp(call.param("sendTime"));
            if (departure == null) {
                throw new StubServer.Refusal("发车时间有误");
            }
            JSONObject rules = data.getJSONObject("bookingRules");
            long left = departure.getTime() - System.currentTimeMillis();
            if (left < rules.getInt("stopSalesMinutes") * 60000L) {
                throw new StubServer.Refusal("发车前" + rules.getInt("stopSalesMinutes") + "分钟停止售票，请选择其他班次");
            }
            if (left < rules.getInt("noRefundMinutes") * 60000L) {
                return new JSONObject().put("result", 1).put("obj", "")
                        .put("msg", "距发车已不足" + rules.getInt("noRefundMinutes") + "分钟，购票后不能退票");
            }
            return new JSONObject().put("result", 2).put("obj", "").put("msg", "可以购票");
        });

        server.api("applyAddClasses", call -> {
            String userId = call.requireUser().getString("userId");
            JSONObject klass = classById(lineOfClass(data, call.param("shiftId")), call.param("shiftId"));
            JSONObject requests = data.getJSONObject("addClassRequests");
            JSONArray asked = requests.optJSONArray(klass.getString("classesId"));
            if (asked == null) {
                asked = new JSONArray();
                requests.put(klass.getString("classesId"), asked);
            }
            if (contains(asked, userId)) {
                throw new StubServer.Refusal("您已经申请过了");
            }
            asked.put(userId);
            return StubServer.ok(asked.length(), "申请成功，我们会尽快安排");
        });

        // Next month's month ticket of the class; obj null when the class sells none or none is left.
        server.api("queryNextMonthTicket", call -> {
            JSONObject line = lineOfClass(data, call.param("shiftId"));
            JSONObject klass = classById(line, call.param("shiftId"));
            expireUnpaid(data);
            JSONObject offer = monthOffer(data, line, klass);
            if (offer == null || offer.getInt("count") == 0
                    || monthTicketsLeft(data, klass, offer.getString("now").substring(0, 7)) <= 0) {
                return StubServer.ok(null);
            }
            JSONObject plan = data.getJSONObject("monthTicketPlans").getJSONObject(klass.getString("classesId"));
            boolean fixed = plan.has("fixedPrice");
            return StubServer.ok(new JSONObject().put("isFixedPrice", fixed ? 1 : 0)
                    .put("fixedPrice", fixed ? plan.getString("fixedPrice") : "0")
                    .put("monTicket", new JSONArray().put(offer)));
        });

        server.api("queryUserCoupons", call -> {
            String userId = call.requireUser().getString("userId");
            JSONArray out = new JSONArray();
            JSONArray all = data.getJSONArray("userCoupons");
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i);
                if (userId.equals(c.optString("userId")) && !c.optBoolean("used") && !expired(c)) {
                    JSONObject shown = new JSONObject(c.toString());
                    shown.remove("userId");
                    shown.remove("used");
                    out.put(shown);
                }
            }
            return StubServer.ok(out);
        });

        server.api("exchangeCoupon", call -> {
            String userId = call.requireUser().getString("userId");
            String code = call.param("couponCode").trim();
            JSONObject entry = find(data.getJSONArray("couponCodes"), "code", code);
            if (entry == null) {
                throw new StubServer.Refusal("兑换码不存在");
            }
            if (!entry.optString("usedBy").isEmpty()) {
                throw new StubServer.Refusal("该兑换码已被使用");
            }
            entry.put("usedBy", userId);
            JSONArray coupons = data.getJSONArray("userCoupons");
            JSONObject coupon = new JSONObject().put("userCouponsId", String.valueOf(nextId(coupons, "userCouponsId", 3001)))
                    .put("userId", userId).put("used", false);
            for (String key : new String[]{"couponsType", "couponsTypeStatus", "companyId"}) {
                coupon.put(key, entry.optInt(key));
            }
            for (String key : new String[]{"typeContent", "price", "lessPrice", "routeId", "routeName", "companyName"}) {
                coupon.put(key, entry.optString(key));
            }
            coupon.put("endTime", LocalDate.now().plusDays(entry.getInt("validDays")) + " 23:59:59");
            coupons.put(coupon);
            return StubServer.ok(new JSONObject().put("price", coupon.getString("price")), "兑换成功");
        });

        // Tickets to pay through a provider: the order holds the seats until it is paid, cancelled or dropped.
        server.api("saveOrder", call -> {
            JSONObject user = call.requireUser();
            int payMode = call.intParam("payMode", -1);
            if (payMode != PAY_ALIPAY && payMode != PAY_UNIONPAY && payMode != PAY_WECHAT) {
                throw new StubServer.Refusal("请选择支付方式");
            }
            JSONObject order = ticketOrder(data, call, user, payMode, call.param("couponId"));
            if (order.getDouble("amount") <= 0) {
                throw new StubServer.Refusal("该订单无需支付");
            }
            data.getJSONArray("orders").put(order);
            return StubServer.ok(payRequest(call, line(data, order.getString("routeId")), order), "下单成功");
        });

        // Tickets the coupon and/or the company subsidy cover in full: issued at once.
        server.api("saveCouponOrder", call -> {
            JSONObject user = call.requireUser();
            JSONObject order = ticketOrder(data, call, user, call.intParam("payMode", 0), call.param("couponId"));
            if (order.getDouble("amount") > 0) {
                releaseOrder(data, order);
                throw new StubServer.Refusal("订单金额不为0，请选择支付方式");
            }
            data.getJSONArray("orders").put(order);
            paid(data, order, "2");
            return StubServer.ok("", "购票成功");
        });

        // Tickets the company pays for (pay mode 5), on its own lines only: issued at once.
        server.api("saveEnterpriseOrder", call -> {
            JSONObject user = call.requireUser();
            if (call.intParam("payMode", -1) != PAY_COMPANY) {
                throw new StubServer.Refusal("请选择支付方式");
            }
            JSONObject line = line(data, call.param("lineId"));
            if (line == null || line.optInt("isCompanyRoute") != 1) {
                throw new StubServer.Refusal("该线路不支持企业支付");
            }
            JSONObject order = ticketOrder(data, call, user, PAY_COMPANY, "");
            data.getJSONArray("orders").put(order);
            paid(data, order, "5");
            return StubServer.ok("", "购票成功");
        });

        // Next month's month ticket: a ticket for each service day of that month that has a seat.
        server.api("saveMonthTicketOrder", call -> {
            JSONObject user = call.requireUser();
            int payMode = call.intParam("payWay", -1);
            if (payMode != PAY_ALIPAY && payMode != PAY_UNIONPAY && payMode != PAY_WECHAT) {
                throw new StubServer.Refusal("请选择支付方式");
            }
            JSONObject line = lineOfClass(data, call.param("shiftId"));
            JSONObject klass = classById(line, call.param("shiftId"));
            if (line.getInt("routeId") != call.intParam("routeId", -1)) {
                throw new StubServer.Refusal("班次不存在");
            }
            expireUnpaid(data);
            JSONObject offer = monthOffer(data, line, klass);
            String month = offer == null ? "" : offer.getString("now").substring(0, 7);
            if (offer == null || call.intParam("month", -1) != Integer.parseInt(month.substring(5))) {
                throw new StubServer.Refusal("该月月票暂未开售");
            }
            if (monthTicketsLeft(data, klass, month) <= 0) {
                throw new StubServer.Refusal("月票售罄");
            }
            if (call.intParam("ticketNum", -1) != offer.getInt("count")) {
                throw new StubServer.Refusal("月票信息已变化，请刷新后重试");
            }
            JSONArray shifts = new JSONArray();
            JSONArray days = offer.getJSONArray("mapList");
            for (int i = 0; i < days.length(); i++) {
                if (days.getJSONObject(i).getInt("lastCount") > 0) {
                    takeSeats(data, days.getJSONObject(i).getInt("shiftId"), 1);
                    shifts.put(days.getJSONObject(i).getInt("shiftId"));
                }
            }
            JSONObject sold = data.getJSONObject("monthTicketsSold");
            String key = klass.getString("classesId") + "@" + month;
            sold.put(key, sold.optInt(key) + 1);
            JSONObject order = newOrder(data, user, "month", line, klass, station(line, call.param("locationId")), shifts,
                    payMode, "", Double.parseDouble(offer.getString("discountPrice")));
            order.put("month", month);
            data.getJSONArray("orders").put(order);
            return StubServer.ok(payRequest(call, line, order), "下单成功");
        });

        // The buyer gave up paying: the order is cancelled and its seats (and month ticket) go back.
        server.api("cancelPay", call -> {
            String userId = call.requireUser().getString("userId");
            JSONObject order = orderByTrade(data, call.param("tradeNo"));
            if (order == null || !userId.equals(order.getString("userId"))) {
                throw new StubServer.Refusal("订单不存在");
            }
            if (PAID.equals(order.getString("status"))) {
                throw new StubServer.Refusal("订单已支付，不能取消");
            }
            if (UNPAID.equals(order.getString("status"))) {
                releaseOrder(data, order);
                order.put("status", CANCELLED);
            }
            return StubServer.ok("", "订单已取消");
        });

        // The pay provider's notice: Alipay (out_trade_no, total_fee, trade_status), WeChat (out_trade_no, result_code),
        // UnionPay (orderId, respCode).
        server.api("ticketPayNotify", call -> {
            boolean unionPay = call.param("out_trade_no").isEmpty();
            String tradeNo = unionPay ? call.param("orderId") : call.param("out_trade_no");
            boolean success = unionPay ? "00".equals(call.param("respCode"))
                    : "TRADE_SUCCESS".equals(call.param("trade_status")) || "SUCCESS".equals(call.param("result_code"));
            JSONObject order = orderByTrade(data, tradeNo);
            if (order == null || !success || (!call.param("total_fee").isEmpty()
                    && Math.abs(Double.parseDouble(call.param("total_fee")) - order.getDouble("amount")) > 0.001)) {
                throw new StubServer.Refusal("fail");
            }
            expireUnpaid(data);
            if (UNPAID.equals(order.getString("status"))) {
                paid(data, order, "1");
            } else if (!PAID.equals(order.getString("status"))) {
                throw new StubServer.Refusal("fail");
            }
            return StubServer.ok("", "success");
        });
    }

    // ---------------------------------------------------------------- shifts and seats

    /** The shift of a class on a day ("yyyy-MM-dd"). */
    static int shiftId(String classesId, String day) {
        return Integer.parseInt(classesId) * 100000 + (int) LocalDate.parse(day).toEpochDay();
    }

    /** The class id of a shift. */
    static String classOf(int shiftId) {
        return String.valueOf(shiftId / 100000);
    }

    /** The day ("yyyy-MM-dd") of a shift. */
    static String dayOf(int shiftId) {
        return LocalDate.ofEpochDay(shiftId % 100000).toString();
    }

    /** Seats left on a shift: the data's count, or the class's seats while none was sold. */
    static int seatsLeft(JSONObject data, int shiftId) throws JSONException {
        String key = classOf(shiftId) + "@" + dayOf(shiftId);
        JSONObject seats = data.getJSONObject("seats");
        if (seats.has(key)) {
            return seats.getInt(key);
        }
        JSONObject klass = classById(lineOfClass(data, classOf(shiftId)), classOf(shiftId));
        return klass.getInt("seats");
    }

    /** Takes n seats on a shift, or refuses when fewer are left. */
    static void takeSeats(JSONObject data, int shiftId, int n) throws JSONException {
        int left = seatsLeft(data, shiftId);
        if (left < n) {
            throw new StubServer.Refusal(dayOf(shiftId) + " 的车票已售罄");
        }
        data.getJSONObject("seats").put(classOf(shiftId) + "@" + dayOf(shiftId), left - n);
    }

    /** Gives n seats back to a shift (a cancelled order, a refund, a ticket changed to another shift). */
    static void releaseSeats(JSONObject data, int shiftId, int n) throws JSONException {
        data.getJSONObject("seats").put(classOf(shiftId) + "@" + dayOf(shiftId), seatsLeft(data, shiftId) + n);
    }

    /**
     * The class's shifts from one day to another (both included) that run (service weekdays) and have not left yet, as
     * the app's RideDay reads them: {sendTime "yyyy-MM-dd HH:mm:ss", lastCount, shiftId, classesTime}.
     */
    static JSONArray rideDays(JSONObject data, JSONObject line, JSONObject klass, LocalDate from, LocalDate to)
            throws JSONException {
        JSONArray weekdays = data.getJSONObject("bookingRules").getJSONArray("serviceWeekdays");
        JSONArray out = new JSONArray();
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            String sendTime = day + " " + klass.getString("classesTime") + ":00";
            if (!contains(weekdays, String.valueOf(day.getDayOfWeek().getValue()))
                    || !parseStamp(sendTime).after(new Date())) {
                continue;
            }
            int shiftId = shiftId(klass.getString("classesId"), day.toString());
            out.put(new JSONObject().put("sendTime", sendTime).put("lastCount", seatsLeft(data, shiftId))
                    .put("shiftId", shiftId).put("classesTime", klass.getString("classesTime")));
        }
        return out;
    }

    /**
     * Issues one ticket on a shift for a user, boarding at the station, into the data's "tickets", and returns it.
     * monthTicket marks a month ticket's day; couponsType "1" paid through a provider, "2" nothing to pay, "5" company.
     */
    static JSONObject issueTicket(JSONObject data, int shiftId, String locationId, String userId, String orderId,
                                  double paidPrice, boolean monthTicket, String couponsType, boolean couponUsed)
            throws JSONException {
        JSONObject line = lineOfClass(data, classOf(shiftId));
        JSONObject klass = classById(line, classOf(shiftId));
        JSONObject station = station(line, locationId);
        JSONArray tickets = data.optJSONArray("tickets");
        if (tickets == null) {
            tickets = new JSONArray();
            data.put("tickets", tickets);
        }
        long id = nextId(tickets, "TICKETID", 800001);
        DecimalFormat money = new DecimalFormat("0.00");
        JSONObject t = new JSONObject().put("TICKETID", String.valueOf(id))
                .put("TICKETNUMBER", String.format("%06d", (id * 7919) % 1000000))
                .put("ROUTEID", String.valueOf(line.getInt("routeId"))).put("ROUTENAME", line.getString("routeName"))
                .put("ROUTETYPE", line.optInt("routeType")).put("SHIFTID", shiftId)
                .put("CLASSESTIME", klass.getString("classesTime"))
                .put("SENDTIME", dayOf(shiftId) + " " + klass.getString("classesTime") + ":00")
                .put("TICKETPRICE", money.format(line.getDouble("ticketPrice"))).put("paidPrice", money.format(paidPrice))
                .put("BUSPLATE", klass.getJSONObject("bus").getString("busPlate"))
                .put("REFUNDSTATUS", 0).put("COMMENTSTATUS", 0).put("TICKETOUT", 0).put("CHANGETIME", "")
                .put("COUPONSTYPE", couponsType).put("COUPONSUSETYPE", couponUsed ? 1 : 0)
                .put("TICKETTYPE", monthTicket ? "1" : "0").put("ISMONTHLYTICKET", monthTicket ? 1 : 0)
                .put("CREATETIME", stamp(new Date()))
                .put("ABOUTTIME", String.valueOf(line.opt("aboutTime"))).put("ABOUTDISTANCE", String.valueOf(line.opt("aboutDistance")))
                .put("LOCATIONID", station.getString("locationId")).put("LOCATIONNAME", station.getString("locationName"))
                .put("routeMassage", stops(line, klass)).put("userId", userId).put("orderId", orderId);
        tickets.put(t);
        return t;
    }

    /** The stations with the class's time at each, as ClassTimeInfo reads them. */
    private static JSONArray stops(JSONObject line, JSONObject klass) throws JSONException {
        String[] hm = klass.getString("classesTime").split(":");
        int start = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
        JSONArray out = new JSONArray();
        JSONArray stations = line.getJSONArray("stations");
        for (int i = 0; i < stations.length(); i++) {
            JSONObject s = stations.getJSONObject(i);
            int at = (start + s.optInt("arrival")) % (24 * 60);
            out.put(new JSONObject().put("arrivalTime", String.format("%02d:%02d", at / 60, at % 60))
                    .put("locationName", s.getString("locationName")).put("longitude", String.valueOf(s.get("longitude")))
                    .put("latitude", String.valueOf(s.get("latitude"))).put("locationDescription", s.optString("locationDescription"))
                    .put("locationPositionPic", s.optString("locationPositionPic")).put("locationId", s.getString("locationId"))
                    .put("gpsType", klass.getJSONObject("bus").optString("gpsType", "0")));
        }
        return out;
    }

    // ---------------------------------------------------------------- month tickets

    /**
     * Next month's offer for the class, as MonthTicketActivity reads one monTicket entry, or null when the class sells no
     * month tickets: every service day of the month with its seats, count = the days that still have one.
     */
    private static JSONObject monthOffer(JSONObject data, JSONObject line, JSONObject klass) throws JSONException {
        JSONObject plan = data.getJSONObject("monthTicketPlans").optJSONObject(klass.getString("classesId"));
        if (plan == null || !"1".equals(line.optString("isMonthlyTicket")) || !"1".equals(klass.optString("monthlyTickets"))) {
            return null;
        }
        LocalDate first = LocalDate.now().plusMonths(1).withDayOfMonth(1);
        JSONArray days = rideDays(data, line, klass, first, first.withDayOfMonth(first.lengthOfMonth()));
        int count = 0;
        for (int i = 0; i < days.length(); i++) {
            if (days.getJSONObject(i).getInt("lastCount") > 0) {
                count++;
            }
        }
        double price = line.getDouble("ticketPrice");
        double sum = price * count;
        double pay;
        String discount;
        if (plan.has("fixedPrice")) {
            pay = Double.parseDouble(plan.getString("fixedPrice"));
            discount = sum <= 0 ? "10" : new DecimalFormat("0.#").format(Math.min(10, pay * 10 / sum));
        } else {
            discount = plan.getString("discount");
            pay = Math.round(sum * Double.parseDouble(discount)) / 10.0;
        }
        DecimalFormat money = new DecimalFormat("0.0");
        return new JSONObject().put("price", (int) Math.round(price)).put("count", count).put("sumPrice", money.format(sum))
                .put("discountPrice", money.format(pay)).put("discount", discount).put("now", first.toString())
                .put("mapList", days);
    }

    private static int monthTicketsLeft(JSONObject data, JSONObject klass, String month) throws JSONException {
        int counts;
        try {
            counts = Integer.parseInt(klass.optString("monthlyTicketCounts", "0").trim());
        } catch (NumberFormatException e) {
            counts = 0;
        }
        return counts - data.getJSONObject("monthTicketsSold").optInt(klass.getString("classesId") + "@" + month);
    }

    // ---------------------------------------------------------------- orders

    /**
     * Checks a ticket order as the pay sheet made it (lineId, tickets [{shiftId, count}], ticketNum, locationId, coupon)
     * and returns it unpaid with its amount: fare minus the company subsidy per ticket, minus the coupon, at least 0.
     * Its seats are taken.
     */
    private static JSONObject ticketOrder(JSONObject data, StubServer.Call call, JSONObject user, int payMode,
                                          String couponId) throws JSONException {
        expireUnpaid(data);
        JSONObject line = line(data, call.param("lineId"));
        if (line == null) {
            throw new StubServer.Refusal("线路不存在");
        }
        JSONArray wanted;
        try {
            wanted = new JSONArray(call.param("tickets"));
        } catch (JSONException e) {
            throw new StubServer.Refusal("请选择乘车日期");
        }
        JSONObject rules = data.getJSONObject("bookingRules");
        JSONArray shifts = new JSONArray();
        String classesId = null;
        for (int i = 0; i < wanted.length(); i++) {
            int shiftId = wanted.getJSONObject(i).getInt("shiftId");
            int count = wanted.getJSONObject(i).optInt("count", 1);
            JSONObject klass = findClass(line, classOf(shiftId));
            if (klass == null || (classesId != null && !classesId.equals(klass.getString("classesId"))) || count < 1) {
                throw new StubServer.Refusal("班次不存在");
            }
            classesId = klass.getString("classesId");
            LocalDate day = LocalDate.parse(dayOf(shiftId));
            Date departure = parseStamp(day + " " + klass.getString("classesTime") + ":00");
            LocalDate lastDay = LocalDate.now().plusMonths(1);
            if (!contains(rules.getJSONArray("serviceWeekdays"), String.valueOf(day.getDayOfWeek().getValue()))
                    || day.isAfter(lastDay.withDayOfMonth(lastDay.lengthOfMonth()))) {
                throw new StubServer.Refusal(day + " 没有该班次");
            }
            if (departure.getTime() - System.currentTimeMillis() < rules.getInt("stopSalesMinutes") * 60000L) {
                throw new StubServer.Refusal(day + " 的班次已停止售票");
            }
            for (int k = 0; k < count; k++) {
                shifts.put(shiftId);
            }
        }
        if (shifts.length() == 0 || shifts.length() != call.intParam("ticketNum", -1)) {
            throw new StubServer.Refusal("请选择乘车日期");
        }
        JSONObject station = station(line, call.param("locationId"));
        int n = shifts.length();
        double amount = n * line.getDouble("ticketPrice");
        double subsidy = parse(line.optString("companyPrice", "0"));
        if (subsidy > 0) {
            amount = Math.max(0, amount - subsidy * n);
        }
        if (!couponId.isEmpty()) {
            amount = Math.max(0, amount - couponDiscount(data, user.getString("userId"), couponId, line, amount));
        }
        // Seats last: a refusal above leaves none taken.
        List<Integer> taken = new ArrayList<Integer>();
        try {
            for (int i = 0; i < n; i++) {
                takeSeats(data, shifts.getInt(i), 1);
                taken.add(shifts.getInt(i));
            }
        } catch (StubServer.Refusal r) {
            for (int shiftId : taken) {
                releaseSeats(data, shiftId, 1);
            }
            throw r;
        }
        return newOrder(data, user, "ticket", line, findClass(line, classesId), station, shifts, payMode, couponId,
                Math.round(amount * 100) / 100.0);
    }

    private static JSONObject newOrder(JSONObject data, JSONObject user, String kind, JSONObject line, JSONObject klass,
                                       JSONObject station, JSONArray shifts, int payMode, String couponId, double amount)
            throws JSONException {
        JSONArray orders = data.getJSONArray("orders");
        return new JSONObject().put("orderId", String.valueOf(nextId(orders, "orderId", 60001)))
                .put("userId", user.getString("userId")).put("kind", kind)
                .put("routeId", String.valueOf(line.getInt("routeId"))).put("classesId", klass.getString("classesId"))
                .put("locationId", station.getString("locationId")).put("shifts", shifts).put("ticketNum", shifts.length())
                .put("payMode", payMode).put("couponId", couponId).put("amount", amount).put("status", UNPAID)
                .put("trades", new JSONArray()).put("createTime", stamp(new Date())).put("ticketIds", new JSONArray());
    }

    /** What the app hands to the pay provider for the order (a new trade number each time). */
    private static Object payRequest(StubServer.Call call, JSONObject line, JSONObject order) throws JSONException {
        String tradeNo = "TK" + order.getString("orderId") + "-" + (order.getJSONArray("trades").length() + 1);
        order.getJSONArray("trades").put(tradeNo);
        String notifyUrl = call.base() + "/api/ticketPayNotify";
        String total = new DecimalFormat("0.00").format(order.getDouble("amount"));
        switch (order.getInt("payMode")) {
            case PAY_ALIPAY:
                return "trade_no=\"" + tradeNo + "\"&partner=\"2088000000000000\"&seller_id=\"ticket@transit.example\""
                        + "&out_trade_no=\"" + tradeNo + "\"&subject=\"" + ("month".equals(order.getString("kind")) ? "月票" : "车票")
                        + "\"&body=\"" + line.getString("routeName") + " " + order.getInt("ticketNum") + "张\"&total_fee=\"" + total
                        + "\"&notify_url=\"" + notifyUrl + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
                        + "&_input_charset=\"utf-8\"&it_b_pay=\"15m\"&sign_type=\"RSA\"";
            case PAY_UNIONPAY:
                return tradeNo + ";" + notifyUrl + "|" + tradeNo;
            default:
                String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
                return new JSONObject().put("appId", "wx5e1f0c2d3b4a6978").put("partnerId", "1900000109")
                        .put("prepayId", tradeNo + ";" + notifyUrl).put("nonceStr", nonce)
                        .put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("paySign", Integer.toHexString((tradeNo + nonce + total).hashCode()).toUpperCase())
                        .put("orderId", order.getString("orderId"));
        }
    }

    /** The order is paid: its coupon is used up and its tickets are issued. */
    private static void paid(JSONObject data, JSONObject order, String couponsType) throws JSONException {
        order.put("status", PAID).put("payTime", stamp(new Date()));
        String couponId = order.optString("couponId");
        JSONObject coupon = couponId.isEmpty() ? null : find(data.getJSONArray("userCoupons"), "userCouponsId", couponId);
        if (coupon != null) {
            coupon.put("used", true);
        }
        JSONArray shifts = order.getJSONArray("shifts");
        double each = order.getDouble("amount") / shifts.length();
        for (int i = 0; i < shifts.length(); i++) {
            JSONObject t = issueTicket(data, shifts.getInt(i), order.getString("locationId"), order.getString("userId"),
                    order.getString("orderId"), each, "month".equals(order.getString("kind")), couponsType, coupon != null);
            order.getJSONArray("ticketIds").put(t.getString("TICKETID"));
        }
    }

    /** Gives back what an unpaid order holds: its seats and, for a month ticket, the month ticket. */
    private static void releaseOrder(JSONObject data, JSONObject order) throws JSONException {
        JSONArray shifts = order.getJSONArray("shifts");
        for (int i = 0; i < shifts.length(); i++) {
            releaseSeats(data, shifts.getInt(i), 1);
        }
        if ("month".equals(order.optString("kind")) && order.has("month")) {
            JSONObject sold = data.getJSONObject("monthTicketsSold");
            String key = order.getString("classesId") + "@" + order.getString("month");
            sold.put(key, Math.max(0, sold.optInt(key) - 1));
        }
    }

    /** Drops the orders left unpaid longer than the rules allow. */
    private static void expireUnpaid(JSONObject data) throws JSONException {
        long limit = data.getJSONObject("bookingRules").getInt("unpaidMinutes") * 60000L;
        JSONArray orders = data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (UNPAID.equals(o.getString("status")) && parseStamp(o.getString("createTime")).getTime() + limit < System.currentTimeMillis()) {
                releaseOrder(data, o);
                o.put("status", EXPIRED);
            }
        }
    }

    private static JSONObject orderByTrade(JSONObject data, String tradeNo) throws JSONException {
        JSONArray orders = data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getString("orderId").equals(tradeNo) || contains(o.getJSONArray("trades"), tradeNo)) {
                return o;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- coupons

    /**
     * The discount of the user's coupon on a ticket order of this line, refused where its rules don't allow it: the
     * line takes coupons, the coupon's kind fits the line (1/2 commuter lines, 5 company lines, 6/7 park lines), its
     * company and route limits, and the amount reaches its minimum (lessPrice).
     */
    private static double couponDiscount(JSONObject data, String userId, String couponId, JSONObject line, double amount)
            throws JSONException {
        JSONObject c = find(data.getJSONArray("userCoupons"), "userCouponsId", couponId);
        if (c == null || !userId.equals(c.optString("userId")) || c.optBoolean("used") || expired(c)) {
            throw new StubServer.Refusal("优惠券不可用");
        }
        int type = c.optInt("couponsTypeStatus");
        int routeType = line.optInt("routeType");
        if (line.getDouble("ticketPrice") < 1 || routeType == 2 || routeType == 3
                || (line.optInt("isCompanyRoute") == 1 && line.optInt("couponShow") == 0)) {
            throw new StubServer.Refusal("该线路不能使用优惠券");
        }
        if (line.optInt("isCompanyRoute") == 1) {
            if (type != 5) {
                throw new StubServer.Refusal("企业路线不能使用其他优惠券哦");
            }
        } else if (routeType == 5) {
            if (type != 6 && type != 7) {
                throw new StubServer.Refusal("园区路线不能使用其他优惠券哦");
            }
        } else if (type != 1 && type != 2) {
            throw new StubServer.Refusal("该优惠券不能用于班车购票");
        }
        if (c.optInt("companyId") != 0 && c.optInt("companyId") != line.optInt("companyId")) {
            throw new StubServer.Refusal("此劵限" + c.optString("companyName") + "使用");
        }
        String routes = c.optString("routeId");
        if (!routes.isEmpty() && !"null".equals(routes)
                && !contains(new JSONArray(routes.split(",")), String.valueOf(line.getInt("routeId")))) {
            throw new StubServer.Refusal("此劵限" + c.optString("routeName") + "路线使用");
        }
        if (amount < parse(c.optString("lessPrice", "0"))) {
            throw new StubServer.Refusal("购买金额小于抵用金额");
        }
        return parse(c.optString("price", "0"));
    }

    private static boolean expired(JSONObject coupon) {
        String end = coupon.optString("endTime");
        return !end.isEmpty() && end.compareTo(stamp(new Date())) < 0;
    }

    // ---------------------------------------------------------------- lines (the line area's data)

    static JSONObject line(JSONObject data, String routeId) throws JSONException {
        JSONArray lines = data.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            if (String.valueOf(lines.getJSONObject(i).getInt("routeId")).equals(routeId.trim())) {
                return lines.getJSONObject(i);
            }
        }
        return null;
    }

    /** The line that runs the class, or a refusal. */
    static JSONObject lineOfClass(JSONObject data, String classesId) throws JSONException {
        JSONArray lines = data.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            if (findClass(lines.getJSONObject(i), classesId) != null) {
                return lines.getJSONObject(i);
            }
        }
        throw new StubServer.Refusal("班次不存在");
    }

    private static JSONObject classById(JSONObject line, String classesId) throws JSONException {
        JSONObject klass = findClass(line, classesId);
        if (klass == null) {
            throw new StubServer.Refusal("班次不存在");
        }
        return klass;
    }

    private static JSONObject findClass(JSONObject line, String classesId) throws JSONException {
        return find(line.getJSONArray("classes"), "classesId", classesId.trim());
    }

    /** The boarding station on the line (the first when none is named: company orders send none), or a refusal. */
    private static JSONObject station(JSONObject line, String locationId) throws JSONException {
        if (locationId.trim().isEmpty()) {
            return line.getJSONArray("stations").getJSONObject(0);
        }
        JSONObject s = find(line.getJSONArray("stations"), "locationId", locationId.trim());
        if (s == null) {
            throw new StubServer.Refusal("请选择上车站点");
        }
        return s;
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.getJSONObject(i).optString(key))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.get(i).toString())) {
                return true;
            }
        }
        return false;
    }

    private static long nextId(JSONArray array, String key, long first) throws JSONException {
        long max = first - 1;
        for (int i = 0; i < array.length(); i++) {
            try {
                max = Math.max(max, Long.parseLong(array.getJSONObject(i).optString(key)));
            } catch (NumberFormatException e) {
                // ids of another form don't count
            }
        }
        return max + 1;
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String stamp(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    private static Date parseStamp(String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setLenient(false);
            return f.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
