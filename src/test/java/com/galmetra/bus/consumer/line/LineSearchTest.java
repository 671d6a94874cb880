/*
 * Robolectric tests that drive the line-search screens against the StubServer that
 * StubBackend.start() brings up once for the class. Each test builds an activity, takes the intent
 * it starts from the shadow's started-activity queue, and builds the next screen from that intent.
 * Answers to for-result calls reach the caller only when the test hands them over with
 * receiveResult, so a label is read only after that call. Because the main looper is paused, every
 * wait goes through StubBackend.idleUntil on the view or toast being checked. mainScreen stops the
 * banner timer so idling can return, openPicker waits for a picker's three nearby-place answers
 * before anything is typed, and indexOf and text read rows and labels.
 */
package com.galmetra.bus.consumer.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.model.PoiInfo;
import com.galmetra.bus.consumer.model.RouteInfo;
import com.galmetra.bus.consumer.cache.settings.AppSettings;
import com.galmetra.bus.consumer.model.BusRoute;
import com.galmetra.bus.consumer.ui.line.GetNearbyStationActivity;
import com.galmetra.bus.consumer.ui.line.LineDetailNewActivity;
import com.galmetra.bus.consumer.ui.line.LineDirectSearchActivity;
import com.galmetra.bus.consumer.ui.line.LineDirectSearchListActivity;
import com.galmetra.bus.consumer.ui.line.LineMapSearchActivity;
import com.galmetra.bus.consumer.ui.line.LinePoiSearchActivity;
import com.galmetra.bus.consumer.ui.line.LineSearchResultActivity;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;
import com.galmetra.bus.consumer.ui.mySheet.DesignLineActivity;
import com.galmetra.bus.consumer.widget.MyAdGallery;
import com.galmetra.bus.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding a line from the buy-ticket tab: places, the route search between them, keywords, nearby lines. */
@RunWith(RobolectricTestRunner.class)
public class LineSearchTest {

    /**
     * Kept for the whole class so a test can compare the screens with the server's own data, as
     * the hot-word count does through server.data().
     */
    private static StubServer server;

    /**
     * Runs once before the first test, so every test in this class works against the same server
     * and its data.
     */
    @BeforeClass
    public static void server() throws Exception {
        server = StubBackend.start();
    }

    /** Pick start (suggestion) and end (nearby place), search, open a line; swapped, nothing is found. */
    @Test
    public void pickPlacesAndSearchLines() throws Exception {
        final ConsumerResideActivity main = mainScreen();
        ShadowActivity shadowMain = shadowOf(main);

        // The start row opens the picker for a result, and the intent returned here must be handed
        // back to receiveResult so the main screen matches the request.
        main.findViewById(R.id.start_place).performClick();
        Intent pick = shadowMain.getNextStartedActivityForResult().intent;
        // The picker goes through openPicker rather than setup(): if typing came before the three
        // nearby lookups had answered, a late answer would replace the suggestions.
        final LineMapSearchActivity start = openPicker(LineMapSearchActivity.class, pick);
        final ListView list = (ListView) start.findViewById(R.id.nearby_location);
        ((EditText) start.findViewById(R.id.search_result)).setText("仙林");
        // the suggestions replace the nearby places shown before
        StubBackend.idleUntil(() -> list.getAdapter().getCount() > 1
                && "仙林".equals(((PoiInfo) list.getAdapter().getItem(0)).getName()));
        // The row is found by name rather than by a fixed position because the order of the
        // suggestions comes from the server.
        int row = indexOf(list, "仙林中心");
        list.performItemClick(null, row, row);
        // The picker sets its own result code, and checking it first shows that what is handed
        // back next is a place pick.
        assertEquals(LineMapSearchActivity.RESULT_PICK_PLACE, shadowOf(start).getResultCode());
        // Robolectric does not deliver a result from one activity to another by itself, so the
        // main screen's start label changes only after this call.
        shadowMain.receiveResult(pick, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
        assertEquals("仙林中心", text(main, R.id.start_place_view));

        main.findViewById(R.id.end_place).performClick();
        pick = shadowMain.getNextStartedActivityForResult().intent;
        // Plain setup() is enough for the end picker: nothing is typed, so the test only waits
        // until the wanted nearby place shows, whichever lookup brings it.
        LineMapSearchActivity end = Robolectric.buildActivity(LineMapSearchActivity.class, pick).setup().get();
        final ListView nearby = (ListView) end.findViewById(R.id.nearby_location);
        // The places around the located position (新街口, 32.048147,118.790578).
        StubBackend.idleUntil(() -> indexOf(nearby, "总统府") >= 0);
        row = indexOf(nearby, "总统府");
        nearby.performItemClick(null, row, row);
        shadowMain.receiveResult(pick, shadowOf(end).getResultCode(), shadowOf(end).getResultIntent());
        assertEquals("总统府", text(main, R.id.end_place_view));

        // The search button starts the result screen with a plain start rather than for a result,
        // so the result screen's intent is taken with getNextStartedActivity.
        main.findViewById(R.id.search).performClick();
        Intent search = shadowMain.getNextStartedActivity();
        final LineSearchResultActivity result = Robolectric.buildActivity(LineSearchResultActivity.class, search).setup().get();
        final ListView lines = (ListView) result.findViewById(R.id.line_search_listview);
        // The wait only needs any row, and the exact count is asserted after it, so an extra row
        // fails the assertion rather than the wait.
        StubBackend.idleUntil(() -> lines.getAdapter().getCount() > 0);
        // 仙林中心 -> 大行宫 (near 总统府): line 1 only, boarding at 仙林中心.
        assertEquals(1, lines.getAdapter().getCount());
        RouteInfo line = (RouteInfo) lines.getAdapter().getItem(0);
        assertEquals("仙林中心-新街口", line.getRouteName());
        assertEquals("仙林中心", line.getLocationName());
        lines.performItemClick(null, 0, 0);
        // A tapped line opens its detail for a result, and the line_id extra carries the route id;
        // the default of 0 would show that the extra is missing.
        Intent detail = shadowOf(result).getNextStartedActivityForResult().intent;
        assertEquals(LineDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("line_id", 0));

        // Swapped, the bus would run the wrong way: no line, the "design a line" prompt.
        main.findViewById(R.id.exchange).performClick();
        assertEquals("总统府", text(main, R.id.start_place_view));
        assertEquals("仙林中心", text(main, R.id.end_place_view));
        main.findViewById(R.id.search).performClick();
        final LineSearchResultActivity none = Robolectric.buildActivity(LineSearchResultActivity.class,
                shadowMain.getNextStartedActivity()).setup().get();
        // With no line the adapter stays empty, so the wait is on the design prompt instead, and
        // the result list's scroll view is then hidden.
        StubBackend.idleUntil(() -> none.findViewById(R.id.view_go_to_design).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.scroll).getVisibility());

        // The delete button clears the start label and then hides itself.
        main.findViewById(R.id.start_delete).performClick();
        assertEquals("", text(main, R.id.start_place_view));
        assertEquals(View.GONE, main.findViewById(R.id.start_delete).getVisibility());
    }

    /** From the design screen, the server's places come back as suggestions with their coordinates. */
    @Test
    public void pickPlaceForLineDesign() throws Exception {
        DesignLineActivity design = Robolectric.buildActivity(DesignLineActivity.class).setup().get();
        design.findViewById(R.id.start_place_layout).performClick();
        Intent pick = shadowOf(design).getNextStartedActivityForResult().intent;
        // LinePoiSearchActivity has the same nearby_location list, so openPicker waits for its
        // three nearby answers in the same way.
        LinePoiSearchActivity poi = openPicker(LinePoiSearchActivity.class, pick);
        final ListView list = (ListView) poi.findViewById(R.id.nearby_location);
        ((EditText) poi.findViewById(R.id.search_key)).setText("麒麟");
        StubBackend.idleUntil(() -> indexOf(list, "麒麟科技园") >= 0);
        // There is exactly one suggestion, so position 0 is the tapped place.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent picked = shadowOf(poi).getResultIntent();
        // The coordinates come back as double extras with a default of 0, and the tolerance of
        // 1e-9 means they must equal the server's values.
        assertEquals(32.03, picked.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(118.91, picked.getDoubleExtra("longitude", 0), 1e-9);
        shadowOf(design).receiveResult(pick, shadowOf(poi).getResultCode(), picked);
        assertEquals("麒麟科技园", text(design, R.id.start_place));
    }

    /** A side without coordinates is found by its keyword; with neither side the server refuses. */
    @Test
    public void placeWithoutCoordinatesIsFoundByKeyword() throws Exception {
        // The intent is built by hand: both coordinates are strings, the from side carries 0.0 and
        // the to side carries none, so the outcome rests on the two keywords.
        Intent intent = new Intent().putExtra("fromLongitude", "0.0").putExtra("fromLatitude", "0.0")
                .putExtra("fromKeyWord", "仙林").putExtra("toKeyWord", "鼓楼");
        final LineSearchResultActivity found = Robolectric.buildActivity(LineSearchResultActivity.class, intent).setup().get();
        final ListView lines = (ListView) found.findViewById(R.id.line_search_listview);
        // The wait accepts either outcome, a line or the design prompt, so the assertion below
        // decides which one it was.
        StubBackend.idleUntil(() -> lines.getAdapter().getCount() > 0
                || found.findViewById(R.id.view_go_to_design).getVisibility() == View.VISIBLE);
        // 仙林中心 (line 1) does not reach 鼓楼; 江宁百家湖-鼓楼 does not pass 仙林.
        assertEquals(View.VISIBLE, found.findViewById(R.id.view_go_to_design).getVisibility());

        // The same Intent object is changed and reused, so the second screen differs from the
        // first only by its destination keyword.
        intent.putExtra("toKeyWord", "新街口");
        final LineSearchResultActivity line1 = Robolectric.buildActivity(LineSearchResultActivity.class, intent).setup().get();
        final ListView rows = (ListView) line1.findViewById(R.id.line_search_listview);
        StubBackend.idleUntil(() -> rows.getAdapter().getCount() > 0);
        assertEquals(1, ((RouteInfo) rows.getAdapter().getItem(0)).getRouteId());

        // An empty intent carries neither side, and the refusal shows only as a toast, so the wait
        // polls the latest toast text.
        Robolectric.buildActivity(LineSearchResultActivity.class, new Intent()).setup();
        StubBackend.idleUntil(() -> "请输入起点或者终点".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Keyword search from the place picker; hot words; an empty keyword is not sent. */
    @Test
    public void searchLinesByKeywordAndHotWords() throws Exception {
        LineMapSearchActivity picker = Robolectric.buildActivity(LineMapSearchActivity.class).setup().get();
        ((EditText) picker.findViewById(R.id.search_result)).setText("鼓楼");
        // The search button hands the typed keyword to LineDirectSearchListActivity, whose intent
        // is then taken from the queue.
        picker.findViewById(R.id.search_btn).performClick();
        final LineDirectSearchListActivity found = Robolectric.buildActivity(LineDirectSearchListActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        final ListView rows = (ListView) found.findViewById(R.id.line_search_listview);
        StubBackend.idleUntil(() -> rows.getAdapter().getCount() > 0);
        // 鼓楼 (line 2) and 鼓楼北 (line 3).
        assertEquals("共查询到2条相关线路", text(found, R.id.search_count));
        assertEquals(2, ((BusRoute) rows.getAdapter().getItem(0)).getRouteId());
        assertEquals(3, ((BusRoute) rows.getAdapter().getItem(1)).getRouteId());
        // The list has no header here, so position 1 is the second route, and its detail intent
        // carries line_id 3.
        rows.performItemClick(null, 1, 1);
        assertEquals(3, shadowOf(found).getNextStartedActivityForResult().intent.getIntExtra("line_id", 0));

        final LineDirectSearchActivity direct = Robolectric.buildActivity(LineDirectSearchActivity.class).setup().get();
        final ListView hot = (ListView) direct.findViewById(R.id.line_hot_listview);
        StubBackend.idleUntil(() -> hot.getAdapter().getCount() > 0);
        // The number of hot words is read from the server's hotLocations array instead of being
        // fixed in the test.
        assertEquals(server.data().getJSONArray("hotLocations").length(), hot.getAdapter().getCount());
        // With the keyword box empty the refusal toast is already there without idling, so no
        // search request is waited for.
        direct.findViewById(R.id.search_btn).performClick();
        assertEquals("您还没有输入内容哦", ShadowToast.getTextOfLatestToast());
        // "仙林": the station 仙林中心 of line 1.
        hot.performItemClick(null, 1, 1);
        final ListView results = (ListView) direct.findViewById(R.id.line_search_listview);
        StubBackend.idleUntil(() -> results.getAdapter().getCount() > 0);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("仙林中心-新街口", ((BusRoute) results.getAdapter().getItem(0)).getRouteName());
    }

    /** The lines around the located position, nearest first; far from every line, the design prompt. */
    @Test
    public void nearbyLines() throws Exception {
        ConsumerResideActivity main = mainScreen();
        // Idling the looper once runs the main screen's pending startup work before the
        // nearby-line row is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.watch_nearby_line_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        final GetNearbyStationActivity nearby = Robolectric.buildActivity(GetNearbyStationActivity.class, intent).setup().get();
        final ListView rows = (ListView) nearby.findViewById(R.id.line_nearby_listview);
        StubBackend.idleUntil(() -> rows.getAdapter().getCount() > 0);
        // Within 1.5 km of 32.048147,118.790578: 新街口东 (line 4), 大行宫 (line 1), 新街口南 (line 2).
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("新街口东", ((RouteInfo) rows.getAdapter().getItem(0)).getLocationName());
        assertEquals("大行宫", ((RouteInfo) rows.getAdapter().getItem(1)).getLocationName());
        assertEquals(2, ((RouteInfo) rows.getAdapter().getItem(2)).getRouteId());
        rows.performItemClick(null, 1, 1);
        Intent detail = shadowOf(nearby).getNextStartedActivityForResult().intent;
        assertEquals(1, detail.getIntExtra("line_id", 0));
        assertEquals("大行宫", detail.getStringExtra("station"));

        // The screen reads the located position from AppSettings, so moving it far from every line
        // must bring up the design prompt.
        AppSettings.getInstance().setLatitude(39.9042);
        AppSettings.getInstance().setLongitude(116.4074);
        // The same intent is reused, so only the position in AppSettings differs from the first
        // screen.
        final GetNearbyStationActivity far = Robolectric.buildActivity(GetNearbyStationActivity.class, intent).setup().get();
        StubBackend.idleUntil(() -> far.findViewById(R.id.view_go_to_design).getVisibility() == View.VISIBLE);

        // Not located yet: the server says so and the loading dialog closes.
        AppSettings.getInstance().setLatitude(null);
        AppSettings.getInstance().setLongitude(null);
        // The activity is not kept: the refusal is checked through the toast and through the
        // latest dialog.
        Robolectric.buildActivity(GetNearbyStationActivity.class, intent).setup();
        StubBackend.idleUntil(() -> "暂未获取到您的位置，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The main screen, its banner autoplay stopped: under the paused looper the clock stands still, so a
     * gallery fling started by the autoplay timer would never end and idling would not return.
     */
    static ConsumerResideActivity mainScreen() {
        ConsumerResideActivity main = Robolectric.buildActivity(ConsumerResideActivity.class).setup().get();
        ((MyAdGallery) main.findViewById(R.id.adgallery)).stopTimer();
        return main;
    }

    /**
     * Opens a place picker and waits for the nearby places of each lookup that opening it sets off: for
     * the map's first centre, for the location fix and for the map's move to the fix. The answers come
     * back in any order and each replaces the list, so one that came after typing would overtake the
     * suggestions.
     */
    static <T extends Activity> T openPicker(Class<T> picker, Intent intent) throws Exception {
        // Only create() runs at first. The looper is paused, so no answer can be delivered before
        // the observer below is attached.
        ActivityController<T> controller = Robolectric.buildActivity(picker, intent).create();
        // A one-element array serves as the counter because the anonymous observer can only
        // capture effectively final locals.
        final int[] answers = {0};
        ((ListView) controller.get().findViewById(R.id.nearby_location)).getAdapter()
                .registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        // Every replacement of the list notifies the adapter once, and each one
                        // counts as an answer.
                        answers[0]++;
                    }
                });
        // These steps finish the lifecycle the way setup() would after create().
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        // The wait ends when exactly three changes have been counted, one for each lookup listed
        // above.
        StubBackend.idleUntil(() -> answers[0] == 3);
        return controller.get();
    }

    /**
     * Scans for the first PoiInfo row with this name and returns its position, or -1. A missing
     * adapter or rows of another type count as no match, so it also works as a wait condition.
     */
    static int indexOf(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof PoiInfo && name.equals(((PoiInfo) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the text of the view with this id as a String; the id must name a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
