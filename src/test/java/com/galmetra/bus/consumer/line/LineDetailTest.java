/*
 * Covers line screens under Robolectric against the shared StubBackend server: the recent lines on
 * the main tab, a line's detail with favourite and booking, the line and its bus on the map, and
 * the city picker in the top bar. Expected values are mostly read from the server's own data
 * through server.data(), via the helpers at the bottom, rather than hard-coded. Favourites are
 * checked both on screen and in the server data. The map test also compares the bus marker with
 * LineApi.busPosition computed for the same moment.
 */
package com.galmetra.bus.consumer.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.cache.settings.AppSettings;
import com.galmetra.bus.consumer.common.SelectCityActivity;
import com.galmetra.bus.consumer.model.ClassSchedule;
import com.galmetra.bus.consumer.ui.line.LineBookingNewActivity;
import com.galmetra.bus.consumer.ui.line.LineDetailNewActivity;
import com.galmetra.bus.consumer.ui.line.LineWatchInMapActivity;
import com.galmetra.bus.consumer.ui.line.LocationMapActivity;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;
import com.galmetra.bus.consumer.widget.MyAdGallery;
import com.galmetra.bus.stubserver.LineApi;
import com.galmetra.bus.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/** A line's detail, its map and bus, the recent lines on the tab, and the city in the top bar. */
@RunWith(RobolectricTestRunner.class)
public class LineDetailTest {

    /**
     * Kept so the helpers can read the server's data when working out expected values.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() {
        server = StubBackend.start();
    }

    /** The tab shows the lines of the user's latest tickets (not the start-up ads), newest first; one opens its detail. */
    @Test
    public void recentLinesOpenTheirDetail() throws Exception {
        StubBackend.signInSeedUser(RuntimeEnvironment.getApplication());
        final ConsumerResideActivity main = LineSearchTest.mainScreen();
        // The recent-tickets area becomes visible only once the user's tickets have loaded.
        StubBackend.idleUntil(() -> main.findViewById(R.id.recent_buy).getVisibility() == View.VISIBLE);

        JSONObject newest = null;
        Set<String> routes = new HashSet<String>();
        JSONArray tickets = server.data().getJSONArray("tickets");
        // Collects the distinct route ids of user 1001's tickets and picks the newest ticket by
        // CREATETIME, with TICKETID breaking ties.
        for (int i = 0; i < tickets.length(); i++) {
            JSONObject t = tickets.getJSONObject(i);
            if ("1001".equals(t.optString("userId"))) {
                routes.add(t.getString("ROUTEID"));
                // Comparing CREATETIME+TICKETID as one string orders by time first; with equal
                // times, TICKETID "9" beats "7" because only the last character differs.
                if (newest == null || (t.getString("CREATETIME") + t.getString("TICKETID"))
                        .compareTo(newest.getString("CREATETIME") + newest.getString("TICKETID")) > 0) {
                    newest = t;
                }
            }
        }
        JSONObject line = line(Integer.parseInt(newest.getString("ROUTEID")));
        assertEquals(line.getString("routeName"), text(main, R.id.first_ticket_tv));
        // The visible slots match the count of distinct routes, up to four; with three routes the
        // first three are VISIBLE and the fourth GONE.
        int[] slots = {R.id.first_ticket, R.id.second_ticket, R.id.three_ticket, R.id.four_ticket};
        for (int i = 0; i < slots.length; i++) {
            assertEquals(i < routes.size() ? View.VISIBLE : View.GONE, main.findViewById(slots[i]).getVisibility());
        }
        main.findViewById(R.id.first_ticket).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(LineDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(line.getInt("routeId"), detail.getIntExtra("line_id", 0));
    }

    /** Stations and classes from the server, favourite saved by the server, station photo, booking. */
    @Test
    public void lineDetail() throws Exception {
        StubBackend.signInSeedUser(RuntimeEnvironment.getApplication());
        // The station extra names the caller's station, which the booking below must carry as
        // locationId 104.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineDetailNewActivity.class)
                .putExtra("line_id", 1).putExtra("station", "大行宫").putExtra("companyRoute", 0);
        final LineDetailNewActivity detail = Robolectric.buildActivity(LineDetailNewActivity.class, intent).setup().get();
        final GridView classes = (GridView) detail.findViewById(R.id.class_time_gridView);
        StubBackend.idleUntil(() -> classes.getAdapter().getCount() > 0);
        assertEquals("仙林中心-新街口", text(detail, R.id.route_name));
        assertEquals(3, classes.getAdapter().getCount());
        assertEquals("07:20", ((ClassSchedule) classes.getAdapter().getItem(0)).getClassesTime());
        ListView stations = (ListView) detail.findViewById(R.id.station_list);
        // The station count is checked only after moreInfo_layout is clicked.
        detail.findViewById(R.id.moreInfo_layout).performClick();
        assertEquals(5, stations.getAdapter().getCount());

        // Favourite on: saved by the server, so a new detail screen shows it; then off again.
        detail.findViewById(R.id.fave).performClick();
        // The label changes only after the server answers, so this waits rather than asserting at
        // once.
        StubBackend.idleUntil(() -> "已收藏".equals(text(detail, R.id.fave)));
        // faved reads the server's data, proving the favourite of class "11" was stored there and
        // not only shown.
        assertTrue(faved(1, "11"));
        // A fresh screen from the same intent must load the favourite state back from the server.
        final LineDetailNewActivity again = Robolectric.buildActivity(LineDetailNewActivity.class, intent).setup().get();
        StubBackend.idleUntil(() -> "已收藏".equals(text(again, R.id.fave)));
        again.findViewById(R.id.fave).performClick();
        StubBackend.idleUntil(() -> "收藏".equals(text(again, R.id.fave)));
        assertTrue(!faved(1, "11"));

        // A station opens its photo and description.
        stations.performItemClick(null, 3, 3);
        Intent place = shadowOf(detail).getNextStartedActivity();
        assertEquals("118.798", place.getStringExtra("longitude"));
        LocationMapActivity map = Robolectric.buildActivity(LocationMapActivity.class, place).setup().get();
        assertEquals("大行宫", text(map, R.id.title));
        assertEquals("大行宫地铁站4号口中山东路北侧", text(map, R.id.location_description));

        // Booking the 07:20 class from 大行宫 (the caller's station).
        detail.findViewById(R.id.buy_ticket).performClick();
        // Booking is started for a result, so it is read with getNextStartedActivityForResult.
        Intent booking = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(LineBookingNewActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("11", booking.getStringExtra("line_shift_id"));
        assertEquals("104", booking.getStringExtra("locationId"));
        assertEquals(8.0, booking.getDoubleExtra("line_price", 0), 1e-9);
    }

    /** Stops and polyline from the server, and the bus of today's shift where the server puts it now. */
    @Test
    public void lineAndBusOnMap() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineWatchInMapActivity.class)
                .putExtra("routeId", "1").putExtra("shiftId", 11 * 100000 + (int) LocalDate.now().toEpochDay())
                .putExtra("title", "查看车辆位置");
        ActivityController<LineWatchInMapActivity> controller = Robolectric.buildActivity(LineWatchInMapActivity.class, intent).setup();
        final LineWatchInMapActivity watch = controller.get();
        final BaiduMap map = ((MapView) watch.findViewById(R.id.mapView)).getMap();
        // The bus marker is the one with z-index 50, see busMarker; waiting for it means the
        // position request came back.
        StubBackend.idleUntil(() -> busMarker(map) != null);
        // Five stops give five text labels and five polyline points, the first at latitude 32.102.
        assertEquals(5, map.getTexts().size());
        assertEquals(5, map.getPolylines().get(0).getPoints().size());
        assertEquals(32.102, map.getPolylines().get(0).getPoints().get(0).latitude, 1e-9);
        JSONObject line = line(1);
        // The expected position is computed for the line's first class at the current time; the
        // 0.003 tolerance absorbs the time that passes between the two reads.
        double[] now = LineApi.busPosition(line, line.getJSONArray("classes").getJSONObject(0), new Date());
        assertEquals(now[0], busMarker(map).getPosition().latitude, 0.003);
        assertEquals(now[1], busMarker(map).getPosition().longitude, 0.003);
        assertTrue(text(watch, R.id.gps_time).startsWith("位置最后更新时间"));
        // Tearing the activity down stops its map and any pending requests before the next screen
        // is built.
        controller.pause().stop().destroy();

        // No bus runs tomorrow's shift now.
        intent.putExtra("shiftId", 11 * 100000 + (int) LocalDate.now().plusDays(1).toEpochDay());
        ActivityController<LineWatchInMapActivity> tomorrow = Robolectric.buildActivity(LineWatchInMapActivity.class, intent).setup();
        // No bus runs tomorrow's shift yet, so the screen shows a toast and places no bus marker.
        StubBackend.idleUntil(() -> "获取不到车辆位置".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, busMarker(((MapView) tomorrow.get().findViewById(R.id.mapView)).getMap()));
        tomorrow.pause().stop().destroy();
    }

    /** The located city and position in the top bar; a city chosen by its spelling replaces it. */
    @Test
    public void cityAndLocation() throws Exception {
        // No sign-in here; the activity is built directly and its banner timer stopped by hand.
        ActivityController<ConsumerResideActivity> controller = Robolectric.buildActivity(ConsumerResideActivity.class).setup();
        final ConsumerResideActivity main = controller.get();
        ((MyAdGallery) main.findViewById(R.id.adgallery)).stopTimer();
        // The latitude is set only once a location fix arrives, which also decides the city name.
        StubBackend.idleUntil(() -> AppSettings.getInstance().getLatitude() != null);
        assertEquals("南京", text(main, R.id.city_name));
        assertEquals(32.048147, AppSettings.getInstance().getLatitude(), 1e-9);
        assertEquals(118.790578, AppSettings.getInstance().getLongitude(), 1e-9);

        main.findViewById(R.id.layout_location).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
        final ListView cities = (ListView) select.findViewById(R.id.city_listview);
        ((EditText) select.findViewById(R.id.select_city)).setText("hz");
        StubBackend.idleUntil(() -> cities.getAdapter().getCount() == 1);
        View row = cities.getAdapter().getView(0, null, cities);
        assertEquals("杭州市", text(row, R.id.cityName));
        row.findViewById(R.id.cityName).performClick();
        // The picker is a separately built activity, so its result is handed to main by hand
        // between pause and resume.
        controller.pause();
        shadowOf(main).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        controller.resume();
        ((MyAdGallery) main.findViewById(R.id.adgallery)).stopTimer();
        assertEquals("杭州", text(main, R.id.city_name));
        controller.pause().stop().destroy();
    }

    /**
     * Returns the first marker with z-index 50, or null when the map has none.
     */
    private static Marker busMarker(BaiduMap map) {
        for (Marker m : map.getMarkers()) {
            if (m.getZIndex() == 50) {
                return m;
            }
        }
        return null;
    }

    /**
     * Finds the line by routeId in the server's data, throwing an AssertionError if absent.
     */
    private static JSONObject line(int routeId) throws Exception {
        JSONArray lines = server.data().getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            if (lines.getJSONObject(i).getInt("routeId") == routeId) {
                return lines.getJSONObject(i);
            }
        }
        throw new AssertionError("no line " + routeId);
    }

    private static String text(Activity activity, int id) {
        return LineSearchTest.text(activity, id);
    }

    private static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Looks up user 1001's favourites by route and class; optJSONArray gives null when the user
     * has none, and the loop condition then returns false.
     */
    private static boolean faved(int routeId, String classesId) throws Exception {
        JSONArray mine = server.data().getJSONObject("lineCollections").optJSONArray("1001");
        for (int i = 0; mine != null && i < mine.length(); i++) {
            if (mine.getJSONObject(i).getInt("routeId") == routeId && classesId.equals(mine.getJSONObject(i).getString("classesId"))) {
                return true;
            }
        }
        return false;
    }
}
