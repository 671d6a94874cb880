/*
 * Part of the stand-in backend (see StubServer), no part of the app: the line area: places, lines with stations, classes and prices, search, nearby, line detail, favourites, bus positions.
 * Its seed data is seed-line.json beside this class.
 *
 * Sections of data() it works on ("_schema" in seed-line.json gives their shapes):
 *   lines            the lines with their stations, classes (and each class's bus) and polyline; read only here
 *   places           named places with coordinates: searchNearbyPlaces answers from them, the route search resolves a
 *                    keyword without coordinates through them, and register hands them to the SuggestionSearch stand-in
 *   hotLocations     the hot search words
 *   lineCollections  userId -> [{routeId, classesId}], the favourites collectRoute writes
 *   tickets          (the booking and trips areas') read by queryRecentRoutes: the lines the user rode lately
 *
 * Search rules: a station is "near" a point within NEAR_METERS. Park shuttles (routeType 5) are served by the free-bus
 * screens and left out of the searches. A bus reports its position all day for today's shifts only: waiting at the first
 * station before departure, then moving between the stations by their arrival offsets, parked at the last one after.
 * A shift is one class on one day: shiftId = classesId * 100000 + the day's number since 1970-01-01 (as TicketApi).
 */
package com.galmetra.bus.stubserver;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class LineApi {

    /** Walking distance that counts as near a station. */
    static final double NEAR_METERS = 1500;
    /** Radius of "nearby lines" around the user. */
    static final double NEARBY_LINES_METERS = 1500;
    /** Radius of the places around a map centre. */
    static final double NEARBY_PLACES_METERS = 3000;
    private static final int MAX_PLACES = 10;
    private static final int MAX_RECENT = 4;
    private static final int PARK_SHUTTLE = 5;

    private LineApi() {
    }

    static void register(final StubServer server) {
        final JSONObject data = server.data();
        try {
            // The stations' photos (LocationMapActivity shows them).
            JSONArray lines = data.getJSONArray("lines");
            for (int i = 0; i < lines.length(); i++) {
                JSONArray stations = lines.getJSONObject(i).getJSONArray("stations");
                for (int j = 0; j < stations.length(); j++) {
                    String pic = stations.getJSONObject(j).optString("locationPositionPic");
                    if (!pic.isEmpty()) {
                        server.file("/" + pic, StubServer.png(320, 180, 0x5C8DB8 + j * 0x0A0A00));
                    }
                }
            }
            if (!data.has("lineCollections")) {
                data.put("lineCollections", new JSONObject());
            }
            // The suggestion search stand-in, in the same process, answers from these places.
            JSONArray places = data.getJSONArray("places");
            List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
            for (int i = 0; i < places.length(); i++) {
                JSONObject p = places.getJSONObject(i);
                suggestions.add(new SuggestionResult.SuggestionInfo(p.getString("name"), p.getString("city"),
                        p.getString("district"), new LatLng(p.getDouble("lat"), p.getDouble("lng"))));
            }
            SuggestionSearch.setPlaces(suggestions);
        } catch (Exception e) {
            throw new IllegalStateException("bad seed-line.json", e);
        }

        // Places around "lat,lng", nearest first; the reply has no envelope (the app reads "results").
        server.api("searchNearbyPlaces", call -> {
            double[] at = latLng(call.param("location"));
            JSONArray results = new JSONArray();
            if (at == null) {
                return new JSONObject().put("status", 2).put("message", "location参数错误").put("results", results);
            }
            List<JSONObject> near = new ArrayList<JSONObject>();
            JSONArray places = data.getJSONArray("places");
            for (int i = 0; i < places.length(); i++) {
                JSONObject p = places.getJSONObject(i);
                double d = meters(at[0], at[1], p.getDouble("lat"), p.getDouble("lng"));
                if (d <= NEARBY_PLACES_METERS) {
                    near.add(new JSONObject(p.toString()).put("_d", d));
                }
            }
            sortBy(near, "_d");
            for (JSONObject p : near.subList(0, Math.min(MAX_PLACES, near.size()))) {
                results.put(new JSONObject().put("name", p.getString("name")).put("address", p.optString("address"))
                        .put("city", p.optString("city")).put("district", p.optString("district"))
                        .put("location", new JSONObject().put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng"))));
            }
            return new JSONObject().put("status", 0).put("message", "ok").put("results", results);
        });

        // Lines that pass near the start and, later on, near the end. A side without coordinates is found by its keyword
        // (a place of that name, else the stations whose name holds it); a side with neither is left open.
        server.api("queryRouteMessagesByLocation", call -> {
            Side from = side(data, call.param("fromLongitude"), call.param("fromLatitude"), call.param("fromKeyWord"));
            Side to = side(data, call.param("toLongitude"), call.param("toLatitude"), call.param("toKeyWord"));
            if (from == null && to == null) {
                throw new StubServer.Refusal("请输入起点或者终点");
            }
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONArray lines = data.getJSONArray("lines");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                if (line.optInt("routeType") == PARK_SHUTTLE) {
                    continue;
                }
                JSONArray stations = line.getJSONArray("stations");
                int last = stations.length() - 1;
                // The best boarding station (nearest the start) that has a station near the end after it.
                int board = -1;
                double best = Double.MAX_VALUE;
                for (int b = 0; b < last; b++) {
                    double db = from == null ? 0 : from.distance(stations.getJSONObject(b));
                    if (db > NEAR_METERS || db >= best) {
                        continue;
                    }
                    boolean reaches = to == null;
                    for (int a = b + 1; a <= last && !reaches; a++) {
                        reaches = to.distance(stations.getJSONObject(a)) <= NEAR_METERS;
                    }
                    if (reaches) {
                        board = b;
                        best = db;
                    }
                }
                if (board >= 0) {
                    found.add(routeInfo(line, stations.getJSONObject(board), ",").put("_d", best));
                }
            }
            return routes(found);
        });

        // The lines around the user's position (latitude/longitude), each with its nearest station, nearest first.
        server.api("queryRouteMessages", call -> {
            double[] at = latLng(call.param("latitude") + "," + call.param("longitude"));
            if (at == null) {
                throw new StubServer.Refusal("暂未获取到您的位置，请稍后再试");
            }
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONArray lines = data.getJSONArray("lines");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                if (line.optInt("routeType") == PARK_SHUTTLE) {
                    continue;
                }
                JSONArray stations = line.getJSONArray("stations");
                JSONObject nearest = null;
                double best = Double.MAX_VALUE;
                for (int s = 0; s < stations.length() - 1; s++) {
                    JSONObject st = stations.getJSONObject(s);
                    double d = meters(at[0], at[1], st.getDouble("latitude"), st.getDouble("longitude"));
                    if (d < best) {
                        best = d;
                        nearest = st;
                    }
                }
                if (nearest != null && best <= NEARBY_LINES_METERS) {
                    found.add(routeInfo(line, nearest, ",").put("_d", best));
                }
            }
            return routes(found);
        });

        server.api("getHotLocations", call -> {
            JSONArray hot = data.optJSONArray("hotLocations");
            StringBuilder words = new StringBuilder();
            for (int i = 0; hot != null && i < hot.length(); i++) {
                words.append(i == 0 ? "" : ",").append(hot.getString(i));
            }
            return StubServer.ok(words.toString());
        });

        // Lines whose name or a station's name holds the keyword (ignoring case and spaces), or that stop near a place
        // whose name holds it.
        server.api("searchLocations", call -> {
            String key = normalize(call.param("keyword"));
            if (key.isEmpty()) {
                throw new StubServer.Refusal("请输入要搜索的地点或线路");
            }
            List<JSONObject> placesNamed = new ArrayList<JSONObject>();
            JSONArray places = data.getJSONArray("places");
            for (int i = 0; i < places.length(); i++) {
                if (normalize(places.getJSONObject(i).getString("name")).contains(key)) {
                    placesNamed.add(places.getJSONObject(i));
                }
            }
            JSONArray out = new JSONArray();
            JSONArray lines = data.getJSONArray("lines");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                if (line.optInt("routeType") == PARK_SHUTTLE) {
                    continue;
                }
                JSONArray stations = line.getJSONArray("stations");
                JSONObject hit = null;
                for (int s = 0; s < stations.length() && hit == null; s++) {
                    JSONObject st = stations.getJSONObject(s);
                    if (normalize(st.getString("locationName")).contains(key)) {
                        hit = st;
                    }
                    for (JSONObject p : placesNamed) {
                        if (hit == null && meters(p.getDouble("lat"), p.getDouble("lng"), st.getDouble("latitude"),
                                st.getDouble("longitude")) <= NEAR_METERS) {
                            hit = st;
                        }
                    }
                }
                if (hit != null || normalize(line.getString("routeName")).contains(key)) {
                    JSONObject route = routeInfo(line, hit, "/");
                    route.remove("locationName");
                    out.put(route);
                }
            }
            return StubServer.ok(out.length() == 0 ? null : out);
        });

        // The lines of the user's latest tickets, newest first, each once.
        server.api("queryRecentRoutes", call -> {
            String userId = call.requireUser().getString("userId");
            List<JSONObject> mine = new ArrayList<JSONObject>();
            JSONArray tickets = data.optJSONArray("tickets");
            for (int i = 0; tickets != null && i < tickets.length(); i++) {
                JSONObject t = tickets.getJSONObject(i);
                if (userId.equals(t.optString("userId"))) {
                    mine.add(t);
                }
            }
            Collections.sort(mine, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return (b.optString("CREATETIME") + b.optString("TICKETID"))
                            .compareTo(a.optString("CREATETIME") + a.optString("TICKETID"));
                }
            });
            JSONArray out = new JSONArray();
            List<String> seen = new ArrayList<String>();
            for (JSONObject t : mine) {
                JSONObject line = line(data, t.optString("ROUTEID"));
                if (line != null && !seen.contains(t.optString("ROUTEID")) && out.length() < MAX_RECENT) {
                    seen.add(t.optString("ROUTEID"));
                    out.put(routeInfo(line, null, ","));
                }
            }
            return StubServer.ok(out.length() == 0 ? null : out);
        });

        // The line with all its classes; each class carries its stations with their arrival times and whether the caller
        // has it among the favourites.
        server.api("queryRouteDetail", call -> {
            JSONObject line = requireLine(data, call.param("routeId"));
            JSONObject user = call.user();
            JSONObject detail = routeHeader(line);
            JSONArray classes = line.getJSONArray("classes");
            JSONArray list = new JSONArray();
            String nextMonth = LocalDate.now().plusMonths(1).toString().substring(0, 7);
            JSONObject sold = data.optJSONObject("monthTicketsSold");
            for (int i = 0; i < classes.length(); i++) {
                JSONObject k = classes.getJSONObject(i);
                int left = parseInt(k.optString("monthlyTicketCounts"))
                        - (sold == null ? 0 : sold.optInt(k.getString("classesId") + "@" + nextMonth));
                list.put(new JSONObject().put("classesId", k.getString("classesId"))
                        .put("classesTime", k.getString("classesTime"))
                        .put("monthlyTickets", k.optString("monthlyTickets", "0"))
                        .put("monthlyTicketCounts", String.valueOf(Math.max(0, left)))
                        .put("reminds", k.optString("reminds"))
                        .put("routeMassage", stops(line, k).toString())
                        .put("collectionStatus", user != null && collected(data, user, line, k.getString("classesId")) ? 1 : 0));
            }
            detail.put("classesList", list).put("changeRemind", line.optString("changeRemind"));
            return StubServer.ok(detail);
        });

        // Adds (1) or drops (0) a class of a line from the user's favourites.
        server.api("collectRoute", call -> {
            JSONObject user = call.requireUser();
            JSONObject line = requireLine(data, call.param("routeId"));
            String classesId = call.param("classesId");
            if (classOf(line, classesId) == null) {
                throw new StubServer.Refusal("该班次不存在");
            }
            int status = call.intParam("collectionStatus", -1);
            if (status != 0 && status != 1) {
                throw new StubServer.Refusal("参数错误");
            }
            JSONObject all = data.getJSONObject("lineCollections");
            JSONArray mine = all.optJSONArray(user.getString("userId"));
            JSONArray kept = new JSONArray();
            for (int i = 0; mine != null && i < mine.length(); i++) {
                JSONObject f = mine.getJSONObject(i);
                if (!(f.getInt("routeId") == line.getInt("routeId") && classesId.equals(f.getString("classesId")))) {
                    kept.put(f);
                }
            }
            if (status == 1) {
                kept.put(new JSONObject().put("routeId", line.getInt("routeId")).put("classesId", classesId));
            }
            all.put(user.getString("userId"), kept);
            return StubServer.ok("", status == 1 ? "收藏成功" : "已取消收藏");
        });

        // The lines the user collected, each with the times and ids of its collected classes (RouteDetail2 shape).
        server.api("queryCollectionRoutes", call -> {
            JSONObject user = call.requireUser();
            JSONArray mine = data.getJSONObject("lineCollections").optJSONArray(user.getString("userId"));
            JSONArray out = new JSONArray();
            JSONArray lines = data.getJSONArray("lines");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                StringBuilder times = new StringBuilder();
                StringBuilder ids = new StringBuilder();
                JSONArray classes = line.getJSONArray("classes");
                for (int k = 0; k < classes.length(); k++) {
                    String classesId = classes.getJSONObject(k).getString("classesId");
                    if (mine != null && collected(data, user, line, classesId)) {
                        times.append(times.length() == 0 ? "" : ",").append(classes.getJSONObject(k).getString("classesTime"));
                        ids.append(ids.length() == 0 ? "" : ",").append(classesId);
                    }
                }
                if (ids.length() > 0) {
                    out.put(routeHeader(line).put("classesTime", times.toString()).put("classesId", ids.toString())
                            .put("collectionStatus", 1));
                }
            }
            return StubServer.ok(out);
        });

        // Stops and polyline for the map.
        server.api("getRouteInfoInMap", call -> {
            JSONObject line = requireLine(data, call.param("routeId"));
            JSONArray locations = new JSONArray();
            JSONArray stations = line.getJSONArray("stations");
            for (int i = 0; i < stations.length(); i++) {
                JSONObject st = stations.getJSONObject(i);
                locations.put(new JSONObject().put("locationName", st.getString("locationName"))
                        .put("longitude", st.getDouble("longitude")).put("latitude", st.getDouble("latitude")));
            }
            return StubServer.ok(new JSONObject().put("routeName", line.getString("routeName"))
                    .put("bightPoint", line.optString("bightPoint")).put("locations", locations));
        });

        // Where the bus of a shift is now; [] when the shift is not today's (no bus runs it now).
        server.api("getBusLngLat", call -> {
            JSONObject line = requireLine(data, call.param("routeId"));
            int shiftId = call.intParam("shiftId", 0);
            JSONObject klass = classOf(line, String.valueOf(shiftId / 100000));
            if (klass == null) {
                throw new StubServer.Refusal("该班次不存在");
            }
            JSONArray out = new JSONArray();
            if (LocalDate.ofEpochDay(shiftId % 100000).equals(LocalDate.now())) {
                Date now = new Date();
                double[] at = busPosition(line, klass, now);
                JSONObject bus = klass.optJSONObject("bus");
                out.put(new JSONObject().put("busId", bus == null ? "" : bus.optString("busId"))
                        .put("dir", "0").put("classesTime", klass.getString("classesTime"))
                        .put("latitude", String.format(Locale.ROOT, "%.6f", at[0]))
                        .put("longitude", String.format(Locale.ROOT, "%.6f", at[1]))
                        .put("gpsType", bus == null ? "0" : bus.optString("gpsType", "0"))
                        .put("gpstime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)));
            }
            return StubServer.ok(out);
        });
    }

    // ---------------------------------------------------------------- rules

    /** {lat, lng} of a class's bus at the given time today (see the class comment). */
    public static double[] busPosition(JSONObject line, JSONObject klass, Date when) throws JSONException {
        Calendar c = Calendar.getInstance();
        c.setTime(when);
        double minutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND) / 60.0
                - minutesOf(klass.getString("classesTime"));
        JSONArray stations = line.getJSONArray("stations");
        JSONObject first = stations.getJSONObject(0);
        if (minutes <= 0) {
            return new double[]{first.getDouble("latitude"), first.getDouble("longitude")};
        }
        for (int i = 1; i < stations.length(); i++) {
            JSONObject a = stations.getJSONObject(i - 1);
            JSONObject b = stations.getJSONObject(i);
            int ta = a.getInt("arrival");
            int tb = b.getInt("arrival");
            if (minutes <= tb) {
                double f = tb == ta ? 1 : (minutes - ta) / (tb - ta);
                return new double[]{a.getDouble("latitude") + f * (b.getDouble("latitude") - a.getDouble("latitude")),
                        a.getDouble("longitude") + f * (b.getDouble("longitude") - a.getDouble("longitude"))};
            }
        }
        JSONObject last = stations.getJSONObject(stations.length() - 1);
        return new double[]{last.getDouble("latitude"), last.getDouble("longitude")};
    }

    /** One end of a route search: a point, or the stations a keyword names. */
    private static final class Side {
        double[] point;
        List<String> stationIds;

        double distance(JSONObject station) throws JSONException {
            if (point != null) {
                return meters(point[0], point[1], station.getDouble("latitude"), station.getDouble("longitude"));
            }
            return stationIds.contains(station.getString("locationId")) ? 0 : Double.MAX_VALUE;
        }
    }

    /** Null when the side has neither usable coordinates nor a keyword. */
    private static Side side(JSONObject data, String lng, String lat, String keyword) throws JSONException {
        Side s = new Side();
        s.point = latLng(lat + "," + lng);
        if (s.point != null) {
            return s;
        }
        String key = normalize(keyword);
        if (key.isEmpty()) {
            return null;
        }
        JSONArray places = data.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            if (normalize(p.getString("name")).equals(key)) {
                s.point = new double[]{p.getDouble("lat"), p.getDouble("lng")};
                return s;
            }
        }
        s.stationIds = new ArrayList<String>();
        JSONArray lines = data.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONArray stations = lines.getJSONObject(i).getJSONArray("stations");
            for (int j = 0; j < stations.length(); j++) {
                if (normalize(stations.getJSONObject(j).getString("locationName")).contains(key)) {
                    s.stationIds.add(stations.getJSONObject(j).getString("locationId"));
                }
            }
        }
        return s;
    }

    /** "lat,lng" as numbers; null when not two numbers inside the earth's ranges, or 0,0 (no position). */
    static double[] latLng(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180 || (lat == 0 && lng == 0)) {
                return null;
            }
            return new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------- shapes

    /** RouteInfo / BusRoute keys; station = the boarding station (null: none). classes joined by sep. */
    private static JSONObject routeInfo(JSONObject line, JSONObject station, String sep) throws JSONException {
        StringBuilder times = new StringBuilder();
        JSONArray classes = line.getJSONArray("classes");
        for (int i = 0; i < classes.length(); i++) {
            times.append(i == 0 ? "" : sep).append(classes.getJSONObject(i).getString("classesTime"));
        }
        StringBuilder names = new StringBuilder();
        JSONArray stations = line.getJSONArray("stations");
        for (int i = 0; i < stations.length(); i++) {
            names.append(i == 0 ? "" : ",").append(stations.getJSONObject(i).getString("locationName"));
        }
        return new JSONObject().put("routeId", line.getInt("routeId")).put("routeName", line.getString("routeName"))
                .put("routeType", line.optInt("routeType", 1)).put("ticketPrice", price(line.getDouble("ticketPrice")))
                .put("oldPrice", line.optString("oldPrice")).put("companyPrice", line.optString("companyPrice"))
                .put("isMonthlyTicket", line.optString("isMonthlyTicket", "0"))
                .put("isCompanyRoute", line.optInt("isCompanyRoute")).put("couponShow", line.optInt("couponShow"))
                .put("aboutTime", String.valueOf(line.optInt("aboutTime"))).put("aboutDistance", String.valueOf(line.optInt("aboutDistance")))
                .put("classesList", times.toString()).put("locations", names.toString())
                .put("locationId", station == null ? "" : station.getString("locationId"))
                .put("locationName", station == null ? "" : station.getString("locationName"));
    }

    /** The RouteDetail2 keys of a line (classes apart). */
    private static JSONObject routeHeader(JSONObject line) throws JSONException {
        StringBuilder names = new StringBuilder();
        JSONArray stations = line.getJSONArray("stations");
        for (int i = 0; i < stations.length(); i++) {
            names.append(i == 0 ? "" : ",").append(stations.getJSONObject(i).getString("locationName"));
        }
        JSONObject out = new JSONObject().put("routeId", line.getInt("routeId")).put("routeName", line.getString("routeName"))
                .put("routeType", line.optInt("routeType", 1)).put("ticketPrice", line.getDouble("ticketPrice"))
                .put("oldPrice", line.optString("oldPrice")).put("companyPrice", line.optString("companyPrice"))
                .put("isMonthlyTicket", line.optString("isMonthlyTicket", "0"))
                .put("isCompanyRoute", line.optInt("isCompanyRoute")).put("couponShow", line.optInt("couponShow"))
                .put("aboutTime", line.optInt("aboutTime")).put("aboutDistance", line.optInt("aboutDistance"))
                .put("routeMassage", names.toString()).put("feedbackList", new JSONArray());
        if (line.optInt("companyId") != 0) {
            out.put("companyId", line.getInt("companyId"));
        }
        return out;
    }

    /** The stations of a class with their arrival times (ClassTimeInfo keys). */
    private static JSONArray stops(JSONObject line, JSONObject klass) throws JSONException {
        int start = minutesOf(klass.getString("classesTime"));
        JSONArray out = new JSONArray();
        JSONArray stations = line.getJSONArray("stations");
        for (int i = 0; i < stations.length(); i++) {
            JSONObject st = stations.getJSONObject(i);
            int t = start + st.optInt("arrival");
            out.put(new JSONObject().put("locationId", st.getString("locationId"))
                    .put("locationName", st.getString("locationName"))
                    .put("arrivalTime", String.format(Locale.ROOT, "%02d:%02d", (t / 60) % 24, t % 60))
                    .put("longitude", st.opt("longitude")).put("latitude", st.opt("latitude"))
                    .put("locationDescription", st.optString("locationDescription"))
                    .put("locationPositionPic", st.optString("locationPositionPic"))
                    .put("gpsType", "0"));
        }
        return out;
    }

    /** Nearest first; none is a JSON null (the screens show their empty state). */
    private static JSONObject routes(List<JSONObject> found) throws JSONException {
        if (found.isEmpty()) {
            return StubServer.ok(null);
        }
        sortBy(found, "_d");
        JSONArray out = new JSONArray();
        for (JSONObject r : found) {
            r.remove("_d");
            out.put(r);
        }
        return StubServer.ok(out);
    }

    private static void sortBy(List<JSONObject> list, final String key) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(a.optDouble(key), b.optDouble(key));
            }
        });
    }

    // ---------------------------------------------------------------- look-ups

    static JSONObject line(JSONObject data, String routeId) throws JSONException {
        JSONArray lines = data.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            if (String.valueOf(lines.getJSONObject(i).getInt("routeId")).equals(routeId.trim())) {
                return lines.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject requireLine(JSONObject data, String routeId) throws JSONException {
        JSONObject line = line(data, routeId);
        if (line == null) {
            throw new StubServer.Refusal("该线路不存在");
        }
        return line;
    }

    private static JSONObject classOf(JSONObject line, String classesId) throws JSONException {
        JSONArray classes = line.getJSONArray("classes");
        for (int i = 0; i < classes.length(); i++) {
            if (classes.getJSONObject(i).getString("classesId").equals(classesId)) {
                return classes.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean collected(JSONObject data, JSONObject user, JSONObject line, String classesId) throws JSONException {
        JSONArray mine = data.getJSONObject("lineCollections").optJSONArray(user.getString("userId"));
        for (int i = 0; mine != null && i < mine.length(); i++) {
            JSONObject f = mine.getJSONObject(i);
            if (f.getInt("routeId") == line.getInt("routeId") && classesId.equals(f.getString("classesId"))) {
                return true;
            }
        }
        return false;
    }

    private static int minutesOf(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String normalize(String s) {
        return s == null ? "" : s.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
    }

    /** "8.0" style, as RouteInfo's ticketPrice text (parsed with Double.parseDouble). */
    private static String price(double p) {
        return String.valueOf(p);
    }
}
