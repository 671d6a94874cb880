/*
 * Part of the stand-in backend (see StubServer), no part of the app: the rental area: rental requests, quotes, rental orders, payment, refunds.
 * Its seed data is seed-rent.json beside this class:
 *   "rentBuses"     the rental requests (route, times, people and buses, contact, invoice details), each with its quote
 *                   "price" (0 = awaiting a quote) and "cancelled";
 *   "rentOrders"    the pay orders of quoted requests: rentOrderStatus "0" unpaid, "99" paid, "90" refunding, "1" refunded,
 *                   with the trades issued to the pay providers;
 *   "rentQuoteRule" the operator's price rule and how long the operator takes to quote.
 *
 * Quotes are the operator's side: a request still awaiting a quote gets one by the rule once quoteAfterMinutes have
 * passed since it was made (requests for more than maxBuses buses wait for the operator's own quote), or at once through
 * quote(server, rentBusId[, price]) (a test's own call). A refund is paid back refundDays after it was asked for.
 *
 * Payment: the app never tells the server that it paid; it only shows the pay SDK's answer. As with the real providers,
 * the server learns of a payment from the provider's own notice: the Alipay order string names notify_url and the UnionPay
 * trade number carries the back address (";" + url); the pay stand-ins post their notice there when they answer paid, and
 * rentPayNotify marks the order paid (and the coupon used) when the notice matches a trade it issued. An order whose pay SDK
 * answered unpaid stays unpaid.
 */
package com.galmetra.bus.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class RentApi {

    private static final String AWAITING = null, UNPAID = "0", PAID = "99", REFUNDING = "90", REFUNDED = "1";
    private static final String[] VIEW_FIELDS = {"rentBusId", "rentBusNumber", "createTime", "startAddress", "endAddress",
            "startTime", "endTime", "rentBusType", "peopleCount", "rentBusCount", "contacts", "phoneNumber", "remarks",
            "receiptStatus", "receiptTitle", "receiptAddress", "payTaxes", "companyPhone", "accountOpeningBank", "bankAccount",
            "mailingAddress", "addressee", "addresseeNumber", "pathwayLongLat", "price"};

    private RentApi() {
    }

    /** A test's own call: the operator quotes this request now, by the rule. Returns the price. */
    public static double quote(StubServer server, String rentBusId) throws JSONException {
        synchronized (server) {
            JSONObject bus = find(server.data().optJSONArray("rentBuses"), "rentBusId", rentBusId);
            setPrice(bus, ruleQuote(server.data(), bus));
            return bus.getDouble("price");
        }
    }

    /** A test's own call: the operator quotes this request now at the given price. */
    public static void quote(StubServer server, String rentBusId, double price) throws JSONException {
        synchronized (server) {
            setPrice(find(server.data().optJSONArray("rentBuses"), "rentBusId", rentBusId), price);
        }
    }

    static void register(final StubServer server) {
        final JSONObject data = server.data();

        server.api("addRentBus", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject user = call.requireUser();
                JSONObject bus = newRequest(call);
                bus.put("rentBusId", String.valueOf(nextId(data.getJSONArray("rentBuses"), "rentBusId", 5001)));
                bus.put("userId", user.getString("userId"));
                Date now = new Date();
                bus.put("rentBusNumber", new SimpleDateFormat("'BC'yyyyMMddHHmmss").format(now)
                        + bus.getString("rentBusId").substring(bus.getString("rentBusId").length() - 2));
                bus.put("createTime", stamp(now));
                bus.put("price", 0);
                bus.put("cancelled", false);
                data.getJSONArray("rentBuses").put(bus);
                return StubServer.ok(view(data, bus), "提交成功");
            }
        });

        server.api("queryMyRentBus", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                String userId = call.requireUser().getString("userId");
                List<JSONObject> mine = new ArrayList<JSONObject>();
                JSONArray all = data.getJSONArray("rentBuses");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject bus = all.getJSONObject(i);
                    if (userId.equals(bus.optString("userId")) && !bus.optBoolean("cancelled")) {
                        mine.add(bus);
                    }
                }
                Collections.sort(mine, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return b.optString("createTime").compareTo(a.optString("createTime"));
                    }
                });
                JSONArray out = new JSONArray();
                for (JSONObject bus : mine) {
                    out.put(view(data, bus));
                }
                return StubServer.ok(out);
            }
        });

        server.api("cancelRentBus", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject bus = ownBus(data, call);
                String status = status(data, bus);
                if (!(status == AWAITING || UNPAID.equals(status))) {
                    throw new StubServer.Refusal("订单已支付，不能取消，请申请退款");
                }
                bus.put("cancelled", true);
                JSONObject order = orderOf(data, bus);
                if (order != null) {
                    order.put("rentOrderStatus", "cancelled");
                }
                return StubServer.ok("", "取消订单成功");
            }
        });

        server.api("saveRentOrder", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject bus = ownBus(data, call);
                String status = status(data, bus);
                if (bus.getDouble("price") <= 0) {
                    throw new StubServer.Refusal("请等待商家报价");
                }
                if (status != AWAITING && !UNPAID.equals(status)) {
                    throw new StubServer.Refusal("该订单已支付");
                }
                int payWay = call.intParam("payWay", -1);
                if (payWay != 0 && payWay != 1) {
                    throw new StubServer.Refusal("请选择支付方式");
                }
                double amount = bus.getDouble("price");
                String couponId = call.param("couponId");
                if (!couponId.isEmpty()) {
                    amount -= couponDiscount(data, call.requireUser().getString("userId"), couponId, amount);
                }
                JSONObject order = orderOf(data, bus);
                if (order == null) {
                    order = new JSONObject().put("rentOrderId", String.valueOf(nextId(data.getJSONArray("rentOrders"), "rentOrderId", 7001)))
                            .put("rentBusId", bus.getString("rentBusId")).put("userId", bus.getString("userId"))
                            .put("rentOrderStatus", UNPAID).put("createTime", stamp(new Date())).put("trades", new JSONArray());
                    data.getJSONArray("rentOrders").put(order);
                }
                String total = new DecimalFormat("0.00").format(amount);
                String tradeNo = "RT" + order.getString("rentOrderId") + "-" + (order.getJSONArray("trades").length() + 1);
                order.getJSONArray("trades").put(new JSONObject().put("tradeNo", tradeNo).put("payWay", payWay)
                        .put("amount", total).put("couponId", couponId));
                String notifyUrl = call.base() + "/api/rentPayNotify";
                if (payWay == 0) {
                    // The order string names sign_type RSA but carries no sign field. The Alipay
                    // mobile SDK's order string also carries a sign computed with the merchant's
                    // RSA key.
                    return StubServer.ok("partner=\"2088000000000000\"&seller_id=\"rent@transit.example\"&out_trade_no=\"" + tradeNo
                            + "\"&subject=\"包车费用\"&body=\"" + bus.getString("rentBusNumber") + "\"&total_fee=\"" + total
                            + "\"&notify_url=\"" + notifyUrl + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
                            + "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"&sign_type=\"RSA\"");
                }
                return StubServer.ok(tradeNo + ";" + notifyUrl);
            }
        });

        // The pay provider's notice (Alipay: out_trade_no, trade_status, total_fee; UnionPay: orderId, respCode).
        server.api("rentPayNotify", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                boolean alipay = !call.param("out_trade_no").isEmpty();
                String tradeNo = alipay ? call.param("out_trade_no") : call.param("orderId");
                boolean success = alipay ? "TRADE_SUCCESS".equals(call.param("trade_status")) : "00".equals(call.param("respCode"));
                JSONArray orders = data.getJSONArray("rentOrders");
                for (int i = 0; i < orders.length(); i++) {
                    JSONArray trades = orders.getJSONObject(i).optJSONArray("trades");
                    JSONObject trade = find(trades, "tradeNo", tradeNo);
                    if (trade == null) {
                        continue;
                    }
                    JSONObject order = orders.getJSONObject(i);
                    // The notice is matched on trade number, status and (for Alipay) amount alone.
                    // No signature field is read here, though Alipay's and UnionPay's own notices
                    // carry a signature for the receiving merchant to verify.
                    if (!success || (alipay && Math.abs(Double.parseDouble(call.param("total_fee")) - trade.getDouble("amount")) > 0.001)) {
                        throw new StubServer.Refusal("fail");
                    }
                    if (UNPAID.equals(order.getString("rentOrderStatus"))) {
                        order.put("rentOrderStatus", PAID).put("payWay", trade.getInt("payWay")).put("paidAmount", trade.getString("amount"))
                                .put("couponId", trade.getString("couponId")).put("payTime", stamp(new Date()));
                        JSONObject coupon = findCoupon(data, trade.getString("couponId"));
                        if (coupon != null) {
                            coupon.put("used", true);
                        }
                    }
                    return StubServer.ok("", "success");
                }
                throw new StubServer.Refusal("fail");
            }
        });

        server.api("saveRentRefund", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject order = ownOrder(data, call, call.param("orderId"));
                if (!PAID.equals(order.getString("rentOrderStatus"))) {
                    throw new StubServer.Refusal("该订单不能申请退款");
                }
                JSONObject bus = find(data.getJSONArray("rentBuses"), "rentBusId", order.getString("rentBusId"));
                if (!parse(bus.getString("startTime")).after(new Date())) {
                    throw new StubServer.Refusal("行程已开始，不能退款");
                }
                String reason = call.param("refundReason").trim();
                if (reason.isEmpty()) {
                    throw new StubServer.Refusal("请填写退款理由");
                }
                order.put("rentOrderStatus", REFUNDING).put("refundReason", reason).put("refundTime", stamp(new Date()));
                return StubServer.ok("", "退款申请已提交");
            }
        });

        server.api("cancelRentRefund", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject order = ownOrder(data, call, call.param("rentOrderId"));
                refundDone(data, order);
                if (!REFUNDING.equals(order.getString("rentOrderStatus"))) {
                    throw new StubServer.Refusal("该订单没有进行中的退款");
                }
                order.put("rentOrderStatus", PAID).remove("refundTime");
                return StubServer.ok("", "取消退款成功");
            }
        });
    }

    // ---------------------------------------------------------------- the request

    /** A new request from addRentBus's params, checked as the form checks them (and a little more). */
    private static JSONObject newRequest(StubServer.Call call) throws JSONException {
        String startPlace = required(call, "startPlace", "出发地不能为空");
        String endPlace = required(call, "endPlace", "目的地不能为空");
        Date start = time(required(call, "startTime", "出发时间不能为空"));
        if (!start.after(new Date())) {
            throw new StubServer.Refusal("出发时间已过，请重新选择");
        }
        int type = call.intParam("carType", -1);
        if (type < 0 || type > 2) {
            throw new StubServer.Refusal("包车类型有误");
        }
        String endTime = "";
        if (type != 0) {
            Date end = time(required(call, "endTime", "返程时间不能为空"));
            if (!end.after(start)) {
                throw new StubServer.Refusal("返程时间不能早于出发时间");
            }
            endTime = stamp(end);
        }
        int people = count(call, "peopleNumber", "总人数");
        int buses = count(call, "carNumber", "车辆数");
        String contact = required(call, "linkMan", "请输入联系人姓名");
        String phone = mobile(call, "linkPhone");
        String remark = call.param("remark");
        if (remark.length() > 140) {
            throw new StubServer.Refusal("备注不能超过140字");
        }
        JSONObject bus = new JSONObject().put("startAddress", startPlace).put("endAddress", endPlace)
                .put("startLonLat", call.param("startLatitude")).put("endLonLat", call.param("endLatitude"))
                .put("startTime", stamp(start)).put("endTime", endTime).put("rentBusType", type)
                .put("peopleCount", people).put("rentBusCount", buses).put("contacts", contact).put("phoneNumber", phone)
                .put("remarks", remark).put("pathwayLongLat", call.param("rentBusPath"));
        int invoice = call.intParam("invoiceStatus", 0);
        if (invoice != 0 && invoice != 1 && invoice != -1) {
            throw new StubServer.Refusal("发票类型有误");
        }
        bus.put("receiptStatus", String.valueOf(invoice));
        String[][] fields = {{"receiptTitle", "invoiceTitle", "发票抬头不能为空"}, {"payTaxes", "tax", "纳税号不能为空"},
                {"addressee", "consignee", "请输入收件人姓名"}, {"mailingAddress", "address", "请输入邮寄地址"},
                {"receiptAddress", "invoiceAddress", "注册地址不能为空"}, {"companyPhone", "telephoneNumber", "公司电话不能为空"},
                {"accountOpeningBank", "bank", "开户银行不能为空"}, {"bankAccount", "account", "银行账户不能为空"}};
        for (int i = 0; i < fields.length; i++) {
            // 普票 needs the first four and the recipient's phone, 专票 all of them; without an invoice none is kept.
            boolean needed = invoice == -1 || (invoice == 1 && i < 4);
            bus.put(fields[i][0], needed ? required(call, fields[i][1], fields[i][2]) : "");
        }
        bus.put("addresseeNumber", invoice == 0 ? "" : mobile(call, "consigneeTelephone"));
        return bus;
    }

    private static String required(StubServer.Call call, String name, String refusal) {
        String v = call.param(name).trim();
        if (v.isEmpty()) {
            throw new StubServer.Refusal(refusal);
        }
        return v;
    }

    private static int count(StubServer.Call call, String name, String label) {
        int n = call.intParam(name, 0);
        if (n <= 0) {
            throw new StubServer.Refusal(call.param(name).isEmpty() ? label + "不能为空" : label + "有误");
        }
        return n;
    }

    private static String mobile(StubServer.Call call, String name) {
        String phone = required(call, name, "请输入联系电话");
        if (!phone.matches("1\\d{10}")) {
            throw new StubServer.Refusal("联系电话格式不正确");
        }
        return phone;
    }

    private static Date time(String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            f.setLenient(false);
            return f.parse(text);
        } catch (ParseException e) {
            throw new StubServer.Refusal("时间格式有误");
        }
    }

    private static String stamp(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    private static Date parse(String stamp) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(stamp);
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- states

    /** The request as the app reads it: its fields, price and rentOrder ({rentOrderStatus, rentOrderId} or null). */
    private static JSONObject view(JSONObject data, JSONObject bus) throws JSONException {
        autoQuote(data, bus);
        JSONObject out = new JSONObject();
        for (String f : VIEW_FIELDS) {
            out.put(f, bus.opt(f));
        }
        JSONObject order = orderOf(data, bus);
        out.put("rentOrder", order == null ? JSONObject.NULL
                : new JSONObject().put("rentOrderStatus", order.getString("rentOrderStatus")).put("rentOrderId", order.getString("rentOrderId")));
        return out;
    }

    /** null (no order yet), or the order's status. */
    private static String status(JSONObject data, JSONObject bus) throws JSONException {
        autoQuote(data, bus);
        JSONObject order = orderOf(data, bus);
        return order == null ? AWAITING : order.getString("rentOrderStatus");
    }

    private static JSONObject orderOf(JSONObject data, JSONObject bus) throws JSONException {
        JSONObject order = find(data.getJSONArray("rentOrders"), "rentBusId", bus.getString("rentBusId"));
        if (order != null) {
            refundDone(data, order);
        }
        return order;
    }

    /** The operator pays a refund back refundDays after it was asked for. */
    private static void refundDone(JSONObject data, JSONObject order) throws JSONException {
        if (REFUNDING.equals(order.getString("rentOrderStatus"))) {
            long days = data.getJSONObject("rentQuoteRule").getLong("refundDays");
            if (parse(order.getString("refundTime")).getTime() + days * 86400000L <= System.currentTimeMillis()) {
                order.put("rentOrderStatus", REFUNDED);
            }
        }
    }

    private static JSONObject ownBus(JSONObject data, StubServer.Call call) throws JSONException {
        String userId = call.requireUser().getString("userId");
        JSONObject bus = find(data.getJSONArray("rentBuses"), "rentBusId", call.param("rentBusId"));
        if (bus == null || !userId.equals(bus.getString("userId")) || bus.optBoolean("cancelled")) {
            throw new StubServer.Refusal("订单不存在");
        }
        return bus;
    }

    private static JSONObject ownOrder(JSONObject data, StubServer.Call call, String id) throws JSONException {
        String userId = call.requireUser().getString("userId");
        JSONObject order = find(data.getJSONArray("rentOrders"), "rentOrderId", id);
        if (order == null || !userId.equals(order.getString("userId"))) {
            throw new StubServer.Refusal("订单不存在");
        }
        return order;
    }

    // ---------------------------------------------------------------- quotes

    private static void autoQuote(JSONObject data, JSONObject bus) throws JSONException {
        JSONObject rule = data.getJSONObject("rentQuoteRule");
        // Large jobs (more buses than maxBuses) wait for the operator's own quote.
        if (bus.getDouble("price") <= 0 && !bus.optBoolean("cancelled") && bus.getInt("rentBusCount") <= rule.getInt("maxBuses")
                && parse(bus.getString("createTime")).getTime() + rule.getLong("quoteAfterMinutes") * 60000L <= System.currentTimeMillis()) {
            setPrice(bus, ruleQuote(data, bus));
        }
    }

    /** buses × (day rate of the type + km rate × route km, twice for a round trip), in whole yuan. */
    private static double ruleQuote(JSONObject data, JSONObject bus) throws JSONException {
        JSONObject rule = data.getJSONObject("rentQuoteRule");
        int type = bus.getInt("rentBusType");
        double km = 0;
        String from = bus.optString("startLonLat");
        String[] stops = bus.optString("pathwayLongLat").isEmpty() ? new String[0] : bus.getString("pathwayLongLat").split("\\|");
        for (String stop : stops) {
            String at = stop.substring(stop.lastIndexOf('@') + 1);
            km += km(from, at);
            from = at;
        }
        km += km(from, bus.optString("endLonLat"));
        double perBus = rule.getJSONArray("baseByType").getDouble(type) + rule.getDouble("perKm") * km * (type == 1 ? 2 : 1);
        return Math.round(bus.getInt("rentBusCount") * perBus);
    }

    /** Great-circle km between two "lon,lat" texts; 0 when either is missing. */
    private static double km(String a, String b) {
        String[] p = a.split(","), q = b.split(",");
        try {
            double lon1 = Math.toRadians(Double.parseDouble(p[0])), lat1 = Math.toRadians(Double.parseDouble(p[1]));
            double lon2 = Math.toRadians(Double.parseDouble(q[0])), lat2 = Math.toRadians(Double.parseDouble(q[1]));
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static void setPrice(JSONObject bus, double price) throws JSONException {
        if (bus == null || bus.optBoolean("cancelled")) {
            throw new IllegalArgumentException("no open rental request");
        }
        if (price == Math.rint(price)) {
            bus.put("price", (long) price);
        } else {
            bus.put("price", price);
        }
    }

    // ---------------------------------------------------------------- coupons

    /** The discount of the user's unused, unexpired rental coupon (type 3), if the rental reaches its minimum. */
    private static double couponDiscount(JSONObject data, String userId, String couponId, double amount) throws JSONException {
        JSONObject coupon = findCoupon(data, couponId);
        if (coupon == null || !userId.equals(coupon.optString("userId")) || coupon.optBoolean("used")) {
            throw new StubServer.Refusal("优惠券不可用");
        }
        if (coupon.optInt("couponsTypeStatus") != 3) {
            throw new StubServer.Refusal("包车不能使用普通优惠券哦");
        }
        String end = coupon.optString("endTime"), now = stamp(new Date());
        if (!end.isEmpty() && end.compareTo(now.substring(0, Math.min(end.length(), now.length()))) < 0) {
            throw new StubServer.Refusal("优惠券已过期");
        }
        double price = coupon.optDouble("price", 0);
        if (amount < coupon.optDouble("lessPrice", 0)) {
            throw new StubServer.Refusal("包车金额小于抵用金额");
        }
        if (amount - price <= 0) {
            throw new StubServer.Refusal("不能零元包车哦");
        }
        return price;
    }

    /** The user coupon with this id, from the booking area's userCoupons (read; "used" is set when a rental is paid with it). */
    private static JSONObject findCoupon(JSONObject data, String couponId) throws JSONException {
        return couponId.isEmpty() ? null : find(data.optJSONArray(COUPONS), "userCouponsId", couponId);
    }

    private static final String COUPONS = "userCoupons";

    // ---------------------------------------------------------------- helpers

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.getJSONObject(i).optString(key))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static long nextId(JSONArray array, String key, long first) throws JSONException {
        long max = first - 1;
        for (int i = 0; i < array.length(); i++) {
            max = Math.max(max, Long.parseLong(array.getJSONObject(i).getString(key)));
        }
        return max + 1;
    }
}
