/*
 * Robolectric tests that drive the tour screens against a shared StubServer: each test builds real
 * activities, taps their views, waits through StubBackend.idleUntil until the screen shows the
 * server's reply, and then checks both the visible text and the server's JSON data. The helpers
 * work on the order and route lists through the adapter that HeaderViewListAdapter wraps. That
 * gives them two ways to find rows: by order id, or by the footer view that loads more. Other
 * helpers make a pull-down gesture, read server records under a lock on the server, and fetch
 * served pages over plain HTTP.
 */
package com.galmetra.bus.consumer.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.common.WebViewActivity;
import com.galmetra.bus.consumer.model.TourismOrder;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;
import com.galmetra.bus.consumer.ui.tour.MyTouristListActivity;
import com.galmetra.bus.consumer.ui.tour.MyTourlistDetailActivity;
import com.galmetra.bus.consumer.ui.tour.TourCommentActivity;
import com.galmetra.bus.consumer.widget.pulltorefresh.RYListView;
import com.galmetra.bus.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** The routes tab, my tour orders, refunds and comments, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TourTest {

    /**
     * Started once for the class, so every test here talks to the same server and its data.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() {
        server = StubBackend.start();
    }

    @Before
    public void signIn() {
        // Runs before each test, so every screen opens as the signed-in seed user; the route URLs
        // below expect uuid=1001.
        StubBackend.signInSeedUser(RuntimeEnvironment.getApplication());
    }

    @Test
    public void routesTabPagesAndOpensRoutePage() throws Exception {
        ConsumerResideActivity main = Robolectric.buildActivity(ConsumerResideActivity.class).setup().get();
        main.findViewById(R.id.id_tab_bottom_tourist).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the tab's fragment goes in
        final RYListView list = (RYListView) main.findViewById(R.id.tour_list);
        // The first page holds 10 routes; the rows arrive from the server asynchronously, hence
        // the wait.
        waitForRows(list, 10);
        footer(list).performClick(); // load more: page 2 holds the last two routes
        waitForRows(list, 12);

        // List positions count the one header row, so position 11 is adapter index 10, the
        // eleventh route, which is the first of the two on page 2.
        list.performItemClick(null, 11, 10); // a route of page 2
        Intent page = shadowOf(main).getNextStartedActivity();
        String url = page.getStringExtra("web_url");
        assertEquals(server.baseUrl() + "/tour/route/311.html?tourismRouteId=311&uuid=1001", url);
        // Reads the page over HTTP to show that the server really serves the route the intent
        // points to.
        assertTrue(fetch(url).contains("老门东古街漫步"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The share button on the web screen uses the view id no_use.
        TextView share = (TextView) web.findViewById(R.id.no_use);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals("分享", share.getText().toString());

        pull(list); // pull to refresh: back to page 1 only
        waitForRows(list, 10);
    }

    @Test
    public void myTourOrdersOpenDetailWithPrices() throws Exception {
        ConsumerResideActivity main = Robolectric.buildActivity(ConsumerResideActivity.class).setup().get();
        main.findViewById(R.id.id_tab_bottom_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.my_tourist).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The order list is built from the intent the mine tab started, so it opens the way a user
        // would reach it.
        MyTourlistDetailActivity detail = openOrder(
                Robolectric.buildActivity(MyTouristListActivity.class, next).setup().get(), "8006");

        assertEquals("牛首山文化之旅", text(detail, R.id.tour_name));
        assertEquals("158元/成人  88元/儿童", text(detail, R.id.ticket_type));
        assertEquals("2", text(detail, R.id.adult_ticket));
        assertEquals("2", text(detail, R.id.children_ticket));
        assertEquals("已付款", text(detail, R.id.order_status));
        // Total is 2 adults at 158 plus 2 children at 88: 316 + 176 = 492; less the 30 discount,
        // 462 is paid.
        assertEquals("492元", text(detail, R.id.total_price));
        assertEquals("30元", text(detail, R.id.discount));
        assertEquals("462元", text(detail, R.id.pay));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.comment).getVisibility()); // commented already
        detail.findViewById(R.id.tour_introduce).performClick();
        Intent intro = shadowOf(detail).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/tour/route/307.html?tourismRouteId=307&uuid=1001", intro.getStringExtra("web_url"));
        // The share URL is the same route page without the uuid query parameter.
        assertEquals(server.baseUrl() + "/tour/route/307.html?tourismRouteId=307", intro.getStringExtra("shareUrl"));
    }

    @Test
    public void refundAskedTwiceChangesTheOrder() throws Exception {
        // The controller is kept, not just the activity, so the list can later be paused and
        // resumed.
        ActivityController<MyTouristListActivity> list = Robolectric.buildActivity(MyTouristListActivity.class).setup();
        final MyTourlistDetailActivity detail = openOrder(list.get(), "8002");
        detail.findViewById(R.id.apply_refund).performClick();
        // A progress dialog can show first, so the wait is for a dialog whose title carries the
        // refundable amount.
        StubBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && text(ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).contains("可退1196元"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        StubBackend.idleUntil(() -> "退款中".equals(text(detail, R.id.order_status)));
        assertEquals("退款申请已提交，1196元将原路退回", ShadowToast.getTextOfLatestToast());
        assertEquals("正在退款", text(detail, R.id.apply_refund));
        // The server's record moves to status "2" as well as the screen.
        assertEquals("2", order("8002").getString("status"));

        list.pause().resume(); // back from the detail: the list reloads
        final RYListView rows = (RYListView) list.get().findViewById(R.id.line_tourist_list);
        // The row is looked up again by order id and rebuilt through the adapter, because the
        // reload replaces the list's data.
        StubBackend.idleUntil(() -> "退款中".equals(text(
                adapter(rows).getView(indexOf(rows, "8002"), null, rows).findViewById(R.id.order_status))));
    }

    @Test
    public void commentOnFinishedTour() throws Exception {
        MyTourlistDetailActivity detail = openOrder(
                Robolectric.buildActivity(MyTouristListActivity.class).setup().get(), "8001");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.comment).getVisibility());
        detail.findViewById(R.id.comment).performClick();
        final TourCommentActivity comment = Robolectric.buildActivity(TourCommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) comment.findViewById(R.id.content)).setText("导游很专业，中山陵值得一去。");
        comment.findViewById(R.id.commit).performClick();
        // The comment screen finishes itself only after the server accepts the comment.
        StubBackend.idleUntil(() -> comment.isFinishing());
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The stored comment then appears on the served page of route 301, the route of order
        // 8001.
        assertTrue(fetch(server.baseUrl() + "/tour/route/301.html").contains("导游很专业，中山陵值得一去。"));

        // A freshly built list and detail read the server again; the comment button is now hidden.
        MyTourlistDetailActivity again = openOrder(
                Robolectric.buildActivity(MyTouristListActivity.class).setup().get(), "8001");
        assertEquals(View.INVISIBLE, again.findViewById(R.id.comment).getVisibility());
    }

    @Test
    public void refundRefusedByServerForDepartedTour() throws Exception {
        MyTourlistDetailActivity detail = openOrder(
                Robolectric.buildActivity(MyTouristListActivity.class).setup().get(), "8007");
        detail.findViewById(R.id.apply_refund).performClick();
        StubBackend.idleUntil(() -> "行程已出发，不能退款".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // only the progress dialog, closed: no terms asked
        // The refused order keeps status "1" on the server.
        assertEquals("1", order("8007").getString("status"));
    }

    @Test
    public void commentNotAllowed() throws Exception {
        // a tour still ahead: no comment button
        MyTourlistDetailActivity detail = openOrder(
                Robolectric.buildActivity(MyTouristListActivity.class).setup().get(), "8003");
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.comment).getVisibility());
        // an order commented already: the server refuses a second comment; the text is cut at 140
        final TourCommentActivity comment = Robolectric.buildActivity(TourCommentActivity.class,
                new Intent().putExtra("orderId", "8006")).setup().get();
        EditText content = (EditText) comment.findViewById(R.id.content);
        // 150 NUL chars, each replaced by the same character, give a 150-character text; the field
        // keeps only 140.
        content.setText(new String(new char[150]).replace('\0', '好'));
        assertEquals(140, content.getText().length());
        // With the 140-character cap reached, the counter reads "0".
        assertEquals("0", text(comment, R.id.count));
        comment.findViewById(R.id.commit).performClick();
        StubBackend.idleUntil(() -> "该订单已评论".equals(ShadowToast.getTextOfLatestToast()));
        // A refused comment leaves the screen open, and the server still holds just one comment
        // for the order.
        assertFalse(comment.isFinishing());
        assertEquals(1, commentsOf("8006"));
    }

    @Test
    public void lastPageOfOrdersStopsLoadMore() throws Exception {
        MyTouristListActivity activity = Robolectric.buildActivity(MyTouristListActivity.class).setup().get();
        final RYListView list = (RYListView) activity.findViewById(R.id.line_tourist_list);
        waitForRows(list, 10);
        // The footer stays enabled while orders remain: 10 are shown of the 11 on the server.
        assertTrue(footer(list).isEnabled()); // 10 of 11
        footer(list).performClick();
        waitForRows(list, 11);
        assertFalse(footer(list).isEnabled()); // last page reached
        footer(list).performClick();
        // Half a second of looper time gives a load started by the disabled footer a chance to
        // run; the count stays at 11.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(11, adapter(list).getCount());
    }

    // ---------------------------------------------------------------- helpers

    private static MyTourlistDetailActivity openOrder(Activity listScreen, String orderId) throws Exception {
        final RYListView list = (RYListView) listScreen.findViewById(R.id.line_tourist_list);
        // Rows load asynchronously, so this waits until the order shows up before reading its
        // index.
        StubBackend.idleUntil(() -> indexOf(list, orderId) >= 0);
        int index = indexOf(list, orderId);
        // Position is index + 1 because of the list's header row; the id passed is the adapter
        // index.
        list.performItemClick(null, index + 1, index);
        return Robolectric.buildActivity(MyTourlistDetailActivity.class,
                shadowOf(listScreen).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the adapter index of the order, or -1 when no loaded row has it; every item is read
     * as a TourismOrder.
     */
    private static int indexOf(RYListView list, String orderId) {
        ListAdapter rows = adapter(list);
        for (int i = 0; i < rows.getCount(); i++) {
            if (((TourismOrder) rows.getItem(i)).getOrderId().equals(orderId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unwraps the header and footer adapter, so counts and items cover data rows only.
     */
    private static ListAdapter adapter(RYListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * The last position of the outer adapter is the footer, the view that loads the next page.
     */
    private static View footer(RYListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static void waitForRows(final RYListView list, final int rows) throws Exception {
        StubBackend.idleUntil(() -> adapter(list).getCount() == rows);
    }

    /** A finger drags the list down from its top and lets go. */
    private static void pull(RYListView list) {
        // Event times are offset from one start time so that they keep increasing through the
        // gesture.
        long t = SystemClock.uptimeMillis();
        // Down at y=10, then moves to y=60, 110, … 410 (eight steps of 50), then up at 410: a
        // 400-pixel drag down from the top.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 410; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 410, 0));
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static JSONObject order(String orderId) throws Exception {
        // Reads under a lock on the server object, so it does not interleave with other code that
        // takes the same lock.
        synchronized (server) {
            JSONArray orders = server.data().getJSONArray("tourOrders");
            for (int i = 0; i < orders.length(); i++) {
                if (orders.getJSONObject(i).getString("orderId").equals(orderId)) {
                    return orders.getJSONObject(i);
                }
            }
        }
        // An unknown order id fails the test, with the id as the message.
        throw new AssertionError(orderId);
    }

    private static int commentsOf(String orderId) throws Exception {
        int n = 0;
        synchronized (server) {
            JSONArray comments = server.data().getJSONArray("tourComments");
            for (int i = 0; i < comments.length(); i++) {
                // Counts every stored comment whose orderId matches, duplicates included.
                n += comments.getJSONObject(i).getString("orderId").equals(orderId) ? 1 : 0;
            }
        }
        return n;
    }

    private static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            // The \A delimiter makes the whole stream a single token, so next() returns the full
            // body as UTF-8 text; an empty body makes next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            // Closed in finally, so the connection's stream is released even when reading fails.
            in.close();
        }
    }
}
