/*
 * Each static method names one server endpoint and forwards its arguments to send as alternating
 * name/value pairs, and send is the one place that builds a request. send fills a fresh
 * RequestParams, adds the session fields from UserProfile when the call has not named them, and
 * hands the form to NetRequest.execute. The methods share only the mutable BASE_URL and the
 * UserProfile and AppSettings singletons. All three are read at send time, so a changed base
 * address or a new login applies to the next request. No method returns a value; the outcome comes
 * back only through the Callback.
 */
package com.galmetra.bus.consumer.api;

import com.galmetra.bus.consumer.cache.UserProfile;

/**
 * 服务器接口
 * <p>
 * Every call posts a form to BASE_URL + "/api/" + its method name, with the arguments under the names
 * below plus "token" (the accessToken, kept in the profile's phone slot) and "uid". The reply body
 * reaches the Callback on the main thread. BASE_URL defaults to the official server; the system
 * property "bus.api.base" overrides it at start, and ChangeApiActivity may set it at run time.
 */
public class BusApi {

    /**
     * The key is read once, when the class is first loaded, to seed BASE_URL; setting the property
     * after that does not change BASE_URL.
     */
    public static final String BASE_URL_PROPERTY = "bus.api.base";

    public static String BASE_URL = System.getProperty(BASE_URL_PROPERTY, "http://www.transit.example");

    /**
     * Every endpoint in this class is sent with this one method; none is sent as GET from here.
     */
    private static final String METHOD = "POST";

    /**
     * kv holds name/value pairs; values may be String, Integer or Double (RequestParams turns null,
     * "null" and 0.0 into ""). token and uid are added unless the call already names them.
     */
    private static void send(String name, Callback cb, Object... kv) {
        // A new params object is made for each call, so no pair carries over from an earlier
        // request.
        RequestParams params = new RequestParams();
        // Walks the pairs two at a time. The test i + 1 < kv.length drops a trailing key that has
        // no value, and an empty kv (isPushOn, getBanners) yields a form of only token and uid.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            // Keys must be Strings; any other type in an even slot fails here with a
            // ClassCastException.
            String key = (String) kv[i];
            Object value = kv[i + 1];
            // The int parameters of the public methods arrive boxed as Integer and take
            // RequestParams' Integer overload rather than toString.
            if (value instanceof Integer) {
                params.put(key, (Integer) value);
            } else if (value instanceof Double) {
                // Boxed Doubles take their own overload; a null Double does not pass instanceof
                // and falls to the else branch.
                params.put(key, (Double) value);
            } else {
                // Everything else, Strings included, is passed as text; null stays null instead of
                // becoming "null" through toString, and any other type is sent as its toString
                // form.
                params.put(key, value == null ? null : value.toString());
            }
        }
        // The profile is read when the request is built, so token and uid belong to whoever is
        // logged in at that moment, not when the screen opened.
        UserProfile profile = UserProfile.getInstance();
        // Checked after the call's own pairs, so a token named by the call, as in logOutRemote,
        // keeps precedence as long as getValue returns it as non-null.
        if (params.getValue("token") == null) {
            params.put("token", profile.getAccessToken());
        }
        // Same rule for uid; no method in this class passes uid itself, so its value comes from
        // the profile.
        if (params.getValue("uid") == null) {
            params.put("uid", profile.getUid());
        }
        // send returns nothing and does no error handling of its own; whatever happens to the
        // request is reported to cb through NetRequest.
        NetRequest.execute(BASE_URL + "/api/" + name, params, METHOD, cb);
    }

    // ---------- 用户 ----------

    public static void login(String imei, String loginName, String password, String device, String versionCode, Callback cb) {
        // Sent before a session exists, yet token and uid are still added from whatever the
        // profile holds at that moment.
        send("login", cb, "imei", imei, "loginName", loginName, "password", password, "device", device, "versionCode", versionCode);
    }

    public static void register(String imei, String versionCode, String phone, String password, String confirmPassword, String code, Callback cb) {
        // password and confirmPassword are both forwarded as given; this method does not compare
        // them.
        send("register", cb, "imei", imei, "versionCode", versionCode, "phone", phone, "password", password,
                "confirmPassword", confirmPassword, "code", code);
    }

    /** @param type 0 注册，1 找回密码 */
    public static void getVerificationCode(String phone, int type, Callback cb) {
        // type is boxed to Integer and posted through the Integer overload.
        send("getVerificationCode", cb, "phone", phone, "type", type);
    }

    public static void findPassword(String phone, String password, String code, Callback cb) {
        send("findPassword", cb, "phone", phone, "password", password, "code", code);
    }

    public static void changePassword(String oldPassword, String password, Callback cb) {
        send("changePassword", cb, "oldPassword", oldPassword, "password", password);
    }

    public static void logOutRemote(String token, Callback cb) {
        // The explicit token pair is put before the profile default is checked, so the server gets
        // this token instead of the session's own.
        send("logOutRemote", cb, "token", token);
    }

    public static void editUserName(String userName, Callback cb) {
        send("editUserName", cb, "userName", userName);
    }

    public static void setUserSex(int sex, Callback cb) {
        // sex is an int and goes through the Integer overload, like every other int parameter
        // here.
        send("setUserSex", cb, "sex", sex);
    }

    public static void setBirthday(String birthday, Callback cb) {
        send("setBirthday", cb, "birthday", birthday);
    }

    /** 上传头像：the file at headFile is sent as a multipart part (see RequestBuilder) */
    public static void updateAvatar(String headFile, Callback cb) {
        // The path is stored under FILE_KEY like any text pair; RequestBuilder.multipart leaves
        // that key out of the text parts and sends the file's bytes as the "headFile" part
        // instead.
        send("updateAvatar", cb, RequestBuilder.FILE_KEY, headFile);
    }

    public static void saveHomeWorkAddress(String homeAddress, String homeLocation, String companyAddress, String companyLocation, Callback cb) {
        send("saveHomeWorkAddress", cb, "homeAddress", homeAddress, "homeLocation", homeLocation,
                "companyAddress", companyAddress, "companyLocation", companyLocation);
    }

    public static void isPushOn(Callback cb) {
        // No pairs of its own: the form carries only token and uid.
        send("isPushOn", cb);
    }

    public static void setPushEnabled(int on, Callback cb) {
        // on is forwarded as given; no range is checked here.
        send("setPushEnabled", cb, "on", on);
    }

    public static void addFeedback(String content, int type, String lineName, String stationName, Callback cb) {
        send("addFeedback", cb, "content", content, "type", type, "lineName", lineName, "stationName", stationName);
    }

    // ---------- 应用 ----------

    public static void checkAppUpdate(int type, Callback cb) {
        // type is an int flag passed straight to the server.
        send("checkAppUpdate", cb, "type", type);
    }

    public static void reportError(String clientType, String platform, String appVersion, String date, int screenWidth,
                                   int screenHeight, String osVersion, String crashLog, Callback cb) {
        // screenWidth and screenHeight are the only int fields; the rest, crashLog included, go as
        // text of any length.
        send("reportError", cb, "clientType", clientType, "platform", platform, "appVersion", appVersion, "date", date,
                "screenWidth", screenWidth, "screenHeight", screenHeight, "osVersion", osVersion, "crashLog", crashLog);
    }

    public static void getBanners(Callback cb) {
        send("getBanners", cb);
    }

    public static void getStartupPage(Callback cb) {
        send("getStartupPage", cb);
    }

    public static void getShopLink(Callback cb) {
        send("getShopLink", cb);
    }

    public static void queryPagePushMessages(int page, Callback cb) {
        // page is forwarded as given; this class sets no start value or upper bound.
        send("queryPagePushMessages", cb, "page", page);
    }

    public static void deletePushMessage(String messageId, Callback cb) {
        send("deletePushMessage", cb, "messageId", messageId);
    }

    // ---------- 查询 ----------

    public static void getHotLocations(Callback cb) {
        send("getHotLocations", cb);
    }

    public static void searchLocations(String keyword, String versionCode, Callback cb) {
        send("searchLocations", cb, "keyword", keyword, "versionCode", versionCode);
    }

    /** @param location "纬度,经度" */
    public static void searchNearbyPlaces(String location, Callback cb) {
        // The location goes as one text field; the latitude and longitude are not split or checked
        // here.
        send("searchNearbyPlaces", cb, "location", location);
    }

    /** 附近线路：around the last located position (AppSettings) */
    public static void queryRouteMessages(Callback cb) {
        // The coordinates are read at call time, so the request uses whatever AppSettings last
        // stored. send picks the overload from their runtime type.
        com.galmetra.bus.consumer.cache.settings.AppSettings settings = com.galmetra.bus.consumer.cache.settings.AppSettings.getInstance();
        send("queryRouteMessages", cb, "latitude", settings.getLatitude(), "longitude", settings.getLongitude());
    }

    public static void queryRouteMessagesByLocation(String fromLongitude, String fromLatitude, String toLongitude,
                                                    String toLatitude, String fromKeyWord, String toKeyWord, Callback cb) {
        // The parameters run longitude before latitude, and each value is sent under its own name.
        // A call site that swaps the two arguments would send swapped coordinates with no error.
        send("queryRouteMessagesByLocation", cb, "fromLongitude", fromLongitude, "fromLatitude", fromLatitude,
                "toLongitude", toLongitude, "toLatitude", toLatitude, "fromKeyWord", fromKeyWord, "toKeyWord", toKeyWord);
    }

    /** obj = RouteDetail2 keys plus classesList:[ClassSchedule] and changeRemind */
    public static void queryRouteDetail(int routeId, Callback cb) {
        // routeId is an int here and takes the Integer overload.
        send("queryRouteDetail", cb, "routeId", routeId);
    }

    /** @param collectionStatus 1 收藏，0 取消收藏 */
    public static void collectRoute(int routeId, String classesId, int collectionStatus, Callback cb) {
        // routeId and collectionStatus are ints, while classesId is text; the mixed types only
        // decide which RequestParams overload send uses.
        send("collectRoute", cb, "routeId", routeId, "classesId", classesId, "collectionStatus", collectionStatus);
    }

    /** 我的收藏：the routes the user has collected (collectionStatus 1) */
    public static void queryCollectionRoutes(Callback cb) {
        send("queryCollectionRoutes", cb);
    }

    public static void getRouteInfoInMap(String routeId, Callback cb) {
        // routeId is a String here but an int in queryRouteDetail; send chooses the RequestParams
        // overload from the runtime type.
        send("getRouteInfoInMap", cb, "routeId", routeId);
    }

    public static void getBusLngLat(String routeId, int shiftId, Callback cb) {
        // shiftId is an int here, while querySurplusTicket and its neighbours take it as a String.
        send("getBusLngLat", cb, "routeId", routeId, "shiftId", shiftId);
    }

    public static void queryFreeRouteListByLocation(String companyId, int page, Double latitude, Double longitude, Callback cb) {
        // latitude and longitude are boxed Doubles and may be null; a null skips the Double
        // overload and is put as text null.
        send("queryFreeRouteListByLocation", cb, "companyId", companyId, "page", page, "latitude", latitude, "longitude", longitude);
    }

    public static void freeTicketOut(int routeId, Callback cb) {
        // A single int field; the session fields identify the user.
        send("freeTicketOut", cb, "routeId", routeId);
    }

    public static void searchParkList(Callback cb) {
        send("searchParkList", cb);
    }

    public static void queryCompanyRoutesByLocation(int page, Callback cb) {
        send("queryCompanyRoutesByLocation", cb, "page", page);
    }

    // ---------- 购票 ----------

    public static void querySurplusTicket(String shiftId, Callback cb) {
        // shiftId is sent as text exactly as the caller passes it.
        send("querySurplusTicket", cb, "shiftId", shiftId);
    }

    /** @param sendTime "yyyy-MM-dd HH:mm:ss" */
    public static void checkSendTime(String sendTime, Callback cb) {
        // The time string is sent unparsed, so a wrong format reaches the server unchanged.
        send("checkSendTime", cb, "sendTime", sendTime);
    }

    public static void applyAddClasses(String shiftId, Callback cb) {
        send("applyAddClasses", cb, "shiftId", shiftId);
    }

    public static void queryNextMonthTicket(String shiftId, Callback cb) {
        send("queryNextMonthTicket", cb, "shiftId", shiftId);
    }

    public static void queryUserCoupons(String versionCode, Callback cb) {
        // versionCode is the only field besides the session pair.
        send("queryUserCoupons", cb, "versionCode", versionCode);
    }

    public static void exchangeCoupon(String couponCode, Callback cb) {
        send("exchangeCoupon", cb, "couponCode", couponCode);
    }

    /** @param tickets JSON array of {"shiftId":n,"count":1} */
    public static void saveOrder(String lineId, String tickets, int ticketNum, int payMode, String couponId,
                                 String versionCode, String locationId, Callback cb) {
        // tickets is sent as the JSON text the caller built; send neither parses it nor checks it
        // against ticketNum, which goes as a separate field.
        send("saveOrder", cb, "lineId", lineId, "tickets", tickets, "ticketNum", ticketNum, "payMode", payMode,
                "couponId", couponId, "versionCode", versionCode, "locationId", locationId);
    }

    public static void saveCouponOrder(String lineId, String tickets, int ticketNum, int payMode, String couponId,
                                       String locationId, Callback cb) {
        // Sends the same fields as saveOrder without versionCode.
        send("saveCouponOrder", cb, "lineId", lineId, "tickets", tickets, "ticketNum", ticketNum, "payMode", payMode,
                "couponId", couponId, "locationId", locationId);
    }

    public static void saveEnterpriseOrder(String lineId, String tickets, int ticketNum, int payMode, Callback cb) {
        // Sends only the line, tickets, count and pay mode; there is no coupon, version or
        // location field.
        send("saveEnterpriseOrder", cb, "lineId", lineId, "tickets", tickets, "ticketNum", ticketNum, "payMode", payMode);
    }

    public static void saveMonthTicketOrder(int month, String shiftId, int routeId, int ticketNum, int payWay,
                                            String versionCode, String locationId, Callback cb) {
        // month, routeId, ticketNum and payWay go as ints; shiftId, versionCode and locationId go
        // as text.
        send("saveMonthTicketOrder", cb, "month", month, "shiftId", shiftId, "routeId", routeId, "ticketNum", ticketNum,
                "payWay", payWay, "versionCode", versionCode, "locationId", locationId);
    }

    public static void cancelPay(String tradeNo, Callback cb) {
        send("cancelPay", cb, "tradeNo", tradeNo);
    }

    // ---------- 车票 ----------

    public static void queryTicketInfos(Callback cb) {
        send("queryTicketInfos", cb);
    }

    /** @param ticketType 1 或 2；page 从 1 开始 */
    public static void queryTicketOrders(int ticketType, int page, Callback cb) {
        // Both ints are forwarded unchecked, so a page of 0 or a type outside 1 and 2 still
        // reaches the server.
        send("queryTicketOrders", cb, "ticketType", ticketType, "page", page);
    }

    public static void deleteTicket(String ticketId, Callback cb) {
        send("deleteTicket", cb, "ticketId", ticketId);
    }

    public static void queryTicketOut(String ticketId, Callback cb) {
        send("queryTicketOut", cb, "ticketId", ticketId);
    }

    public static void scanTicketQrCode(String ticketId, String code, Callback cb) {
        send("scanTicketQrCode", cb, "ticketId", ticketId, "code", code);
    }

    public static void getRefundInfo(String ticketId, Callback cb) {
        send("getRefundInfo", cb, "ticketId", ticketId);
    }

    public static void saveRefund(String reason, String ticketId, Callback cb) {
        send("saveRefund", cb, "reason", reason, "ticketId", ticketId);
    }

    public static void cancelRefund(String ticketId, Callback cb) {
        send("cancelRefund", cb, "ticketId", ticketId);
    }

    public static void checkChangeTicketRoute(String ticketId, Callback cb) {
        send("checkChangeTicketRoute", cb, "ticketId", ticketId);
    }

    public static void changeTicketInfo(String ticketId, int shiftId, Callback cb) {
        // ticketId is text while shiftId is an int, following the parameter types.
        send("changeTicketInfo", cb, "ticketId", ticketId, "shiftId", shiftId);
    }

    public static void changeLocationForTicket(String locationId, String ticketId, Callback cb) {
        send("changeLocationForTicket", cb, "locationId", locationId, "ticketId", ticketId);
    }

    // ---------- 包车 ----------

    public static void addRentBus(String startPlace, String endPlace, String startTime, String endTime, String carType,
                                  String peopleNumber, String carNumber, String linkMan, String linkPhone,
                                  String invoiceTitle, String invoiceAddress, int invoiceStatus, String remark,
                                  String startLatitude, String endLatitude, String rentBusPath, String tax,
                                  String telephoneNumber, String bank, String account, String address,
                                  String consignee, String consigneeTelephone, Callback cb) {
        // The 23 pairs follow the parameter order. Only invoiceStatus is an int; the rest are sent
        // as text, and null arguments reach RequestParams as null.
        send("addRentBus", cb, "startPlace", startPlace, "endPlace", endPlace, "startTime", startTime, "endTime", endTime,
                "carType", carType, "peopleNumber", peopleNumber, "carNumber", carNumber, "linkMan", linkMan,
                "linkPhone", linkPhone, "invoiceTitle", invoiceTitle, "invoiceAddress", invoiceAddress,
                "invoiceStatus", invoiceStatus, "remark", remark, "startLatitude", startLatitude,
                "endLatitude", endLatitude, "rentBusPath", rentBusPath, "tax", tax, "telephoneNumber", telephoneNumber,
                "bank", bank, "account", account, "address", address, "consignee", consignee,
                "consigneeTelephone", consigneeTelephone);
    }

    /** @param payWay 0 支付宝，1 银联 */
    public static void saveRentOrder(String rentBusId, int payWay, String couponId, Callback cb) {
        // couponId may be null; it then goes to RequestParams as null.
        send("saveRentOrder", cb, "rentBusId", rentBusId, "payWay", payWay, "couponId", couponId);
    }

    public static void queryMyRentBus(Callback cb) {
        send("queryMyRentBus", cb);
    }

    public static void cancelRentBus(String rentBusId, Callback cb) {
        send("cancelRentBus", cb, "rentBusId", rentBusId);
    }

    public static void cancelRentRefund(String rentOrderId, Callback cb) {
        send("cancelRentRefund", cb, "rentOrderId", rentOrderId);
    }

    public static void saveRentRefund(String orderId, String refundReason, Callback cb) {
        send("saveRentRefund", cb, "orderId", orderId, "refundReason", refundReason);
    }

    // ---------- 企业班车 ----------

    public static void submitEnterpriseBus(String companyAddress, String workTime, String offWorkTime, String memberCount,
                                           String contactName, String phone, Callback cb) {
        // memberCount and the work times are text, not numbers, and are sent unchecked.
        send("submitEnterpriseBus", cb, "companyAddress", companyAddress, "workTime", workTime, "offWorkTime", offWorkTime,
                "memberCount", memberCount, "contactName", contactName, "phone", phone);
    }

    public static void queryCompanyShareBusList(Callback cb) {
        send("queryCompanyShareBusList", cb);
    }

    public static void deleteCompanyShareBus(String shareId, Callback cb) {
        send("deleteCompanyShareBus", cb, "shareId", shareId);
    }

    public static void saveMadeRoute(String startPlace, String endPlace, String startLocation, String endLocation,
                                     String startTime, Callback cb) {
        send("saveMadeRoute", cb, "startPlace", startPlace, "endPlace", endPlace, "startLocation", startLocation,
                "endLocation", endLocation, "startTime", startTime);
    }

    /** 我的定制：the user's own designs, paged like queryCityMadeRoutes */
    public static void queryMyMadeRoutes(int page, Callback cb) {
        // page is forwarded as given.
        send("queryMyMadeRoutes", cb, "page", page);
    }

    public static void queryCityMadeRoutes(int page, Callback cb) {
        send("queryCityMadeRoutes", cb, "page", page);
    }

    public static void searchMadeRoute(String keyword, int page, Callback cb) {
        send("searchMadeRoute", cb, "keyword", keyword, "page", page);
    }

    public static void agreeMadeRoute(int madeRouteId, Callback cb) {
        // madeRouteId is an int and takes the Integer overload.
        send("agreeMadeRoute", cb, "madeRouteId", madeRouteId);
    }

    // ---------- 旅游 ----------

    public static void queryTourismRoutes(Callback cb) {
        send("queryTourismRoutes", cb);
    }

    public static void queryTourismRoutesPage(int page, Callback cb) {
        send("queryTourismRoutesPage", cb, "page", page);
    }

    public static void queryTourismPageList(int page, Callback cb) {
        send("queryTourismPageList", cb, "page", page);
    }

    /** @param type 0 查询退款，1 提交退款 */
    public static void applyTourismRefund(int type, String tourismId, Callback cb) {
        // type picks query or submit on the server; both use the same endpoint and fields.
        send("applyTourismRefund", cb, "type", type, "tourismId", tourismId);
    }

    public static void commentTourismOrder(String content, String orderId, Callback cb) {
        send("commentTourismOrder", cb, "content", content, "orderId", orderId);
    }

    /** 最近乘坐的线路：obj = RouteInfo array of the lines of the user's latest tickets, or null */
    public static void queryRecentRoutes(Callback cb) {
        // No pairs of its own; the session fields identify whose tickets are used.
        send("queryRecentRoutes", cb);
    }

    /** 评价乘坐过的车票 (ConsumerApi.addComment) */
    public static void addComment(String content, int type, String routeId, String ticketId, Callback cb) {
        // ConsumerApi.addComment forwards here unchanged, so both screen generations post the same
        // form.
        send("addComment", cb, "content", content, "type", type, "routeId", routeId, "ticketId", ticketId);
    }

    /** 更多线路：one type's routes (1 周边游, 2 市内游, 3 假日游), paged; obj = {count, nearRouteList|cityRouteList|holidayRouteList} */
    public static void queryTourismRoutesByType(int type, int page, Callback cb) {
        // type and page are forwarded unchecked; a type outside 1 to 3 still reaches the server.
        send("queryTourismRoutesByType", cb, "type", type, "page", page);
    }
}
