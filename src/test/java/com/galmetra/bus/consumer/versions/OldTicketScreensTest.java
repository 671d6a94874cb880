/*
 * Runs the older ticket activities under Robolectric: the e-ticket list and its QR viewer, the
 * two-tab trips screen and the comment screen. Each runs against StubBackend's server with the
 * seed user signed in before every test. This class keeps the StubServer returned by
 * StubBackend.start, so ticket can read the server's own ticket records and check what a screen
 * changed. The comment helper builds UserCommentActivity from route and ticket id extras, and
 * fragment finds an attached fragment by type.
 */
package com.galmetra.bus.consumer.versions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.model.TicketInfo;
import com.galmetra.bus.consumer.ui.mySheet.MyBusListFragment;
import com.galmetra.bus.consumer.ui.mySheet.SheetTicketFragment;
import com.galmetra.bus.consumer.ui.order.DigitalTicketActivity;
import com.galmetra.bus.consumer.ui.order.QrCodeImageActivity;
import com.galmetra.bus.consumer.ui.order.TakeBusActivity;
import com.galmetra.bus.consumer.ui.order.UserCommentActivity;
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
import org.robolectric.shadows.ShadowToast;

/** The older ticket screens of ui/order, opened as the host opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldTicketScreensTest {

    /**
     * Set once in server() and shared by all tests; ticket locks on it while walking its data.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() {
        server = StubBackend.start();
    }

    @Before
    public void signIn() {
        StubBackend.signInSeedUser(RuntimeEnvironment.getApplication());
    }

    /** E-tickets: the current tickets are listed; a tapped one shows its QR code full screen, fitted to the width. */
    @Test
    public void digitalTicketShowsItsCodeFullScreen() throws Exception {
        DigitalTicketActivity list = Robolectric.buildActivity(DigitalTicketActivity.class, new Intent()).setup().get();
        final ListView tickets = (ListView) list.findViewById(R.id.ticket);
        // The adapter carries a header at position 0, so a count above one means at least one
        // ticket has loaded.
        StubBackend.idleUntil(() -> tickets.getAdapter().getCount() > 1);
        assertTrue(list.findViewById(R.id.content_layout).isShown());
        TicketInfo first = (TicketInfo) ((HeaderViewListAdapter) tickets.getAdapter()).getItem(1);
        // The server's record for the first listed ticket must belong to user 1001, the seed user.
        assertEquals("1001", ticket(first.getTicketId()).getString("userId"));

        // Position 1 is the first ticket row after the header.
        tickets.performItemClick(null, 1, 0);
        Intent shown = shadowOf(list).getNextStartedActivity();
        assertEquals(QrCodeImageActivity.class.getName(), shown.getComponent().getClassName());
        // The captured intent is reused to build the viewer, so the viewer gets exactly the extras
        // the list put in.
        QrCodeImageActivity viewer = Robolectric.buildActivity(QrCodeImageActivity.class, shown).setup().get();
        ImageView image = (ImageView) viewer.findViewById(R.id.chat_photo_view_image);
        // The QR bitmap is 609 pixels wide, and the image matrix must scale it to the screen
        // width; on a 320-pixel-wide display that is 320 / 609 ≈ 0.525.
        assertEquals(609, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        int width = viewer.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width / 609f, m[Matrix.MSCALE_X], 0.001f);
    }

    /** My trips, older screen: tab 0 lists the current tickets, the history tab the past ones, swiping moves the tab. */
    @Test
    public void takeBusTabsShowCurrentAndPastTrips() throws Exception {
        TakeBusActivity trips = Robolectric.buildActivity(TakeBusActivity.class, new Intent()).setup().get();
        assertEquals(trips.getString(R.string.my_take_bus_route), ((TextView) trips.findViewById(R.id.tv_title)).getText().toString());
        final SheetTicketFragment current = fragment(trips, SheetTicketFragment.class);
        // The current-tickets fragment loads asynchronously, and its first ticket must have a
        // non-empty id.
        StubBackend.idleUntil(() -> current.getAdapter().getCount() > 0);
        assertFalse(current.getAdapter().getTicket(0).getTicketId().isEmpty());

        // Clicking the history radio button must move the pager to page 1.
        trips.findViewById(R.id.history).performClick();
        ViewPager pager = (ViewPager) trips.findViewById("VP".hashCode()); // the id TakeBusActivity gives it
        assertEquals(1, pager.getCurrentItem());
        final MyBusListFragment past = fragment(trips, MyBusListFragment.class);
        StubBackend.idleUntil(() -> past.getAdapter().getCount() > 0);
        // The first ten characters of sendTime are compared as strings, which orders days only for
        // a fixed-width year-month-day prefix; the past trip's day must come before the current
        // one's.
        String pastDay = past.getAdapter().getTicket(0).getSendTime().substring(0, 10);
        assertTrue(pastDay.compareTo(current.getAdapter().getTicket(0).getSendTime().substring(0, 10)) < 0);

        // Moving the pager back must check take_bus again, so pager and tabs stay in step both
        // ways.
        pager.setCurrentItem(0);
        assertEquals(R.id.take_bus, ((RadioGroup) trips.findViewById(R.id.my_route)).getCheckedRadioButtonId());
    }

    /** Comment on a ridden ticket: the counter counts down, the server keeps the comment, the screen closes OK. */
    @Test
    public void commentOnARiddenTicket() throws Exception {
        // Ticket 700116 on route 1 is expected to be ridden and not yet commented in the server
        // data.
        UserCommentActivity screen = comment("1", "700116");
        ((EditText) screen.findViewById(R.id.content)).setText("司机很准时");
        // After five characters the counter shows 135, that is, 140 minus the text length.
        assertEquals("135", ((TextView) screen.findViewById(R.id.count)).getText().toString());
        screen.findViewById(R.id.commit).performClick();
        // The screen finishes only after the server answers, so the test waits for that before
        // checking the result code and toast.
        StubBackend.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // The server record now has COMMENTSTATUS 1 and a comment object holding the sent text.
        assertEquals(1, ticket("700116").getInt("COMMENTSTATUS"));
        assertEquals("司机很准时", ticket("700116").getJSONObject("comment").getString("content"));
    }

    /** Refused comments: empty text is not sent; a commented, a refunded or a not yet ridden ticket is refused and the screen stays. */
    @Test
    public void commentRefusals() throws Exception {
        UserCommentActivity screen = comment("1", "700112");
        // With no text, the input_comment_info toast must show at once, without any idling.
        screen.findViewById(R.id.commit).performClick();
        assertEquals(screen.getString(R.string.input_comment_info), ShadowToast.getTextOfLatestToast());
        // Each case gives a route id, a ticket id and the exact refusal toast; the first three
        // follow the refusals named above, and the last puts ridden ticket 700116 under route 2.
        String[][] cases = {{"1", "700112", "该车票已评价"}, {"3", "700110", "已退票的车票不能评价"},
                {"1", "700101", "乘车后才能评价"}, {"2", "700116", "车票不属于该线路"}};
        for (String[] c : cases) {
            final UserCommentActivity refused = comment(c[0], c[1]);
            ((EditText) refused.findViewById(R.id.content)).setText("很好");
            refused.findViewById(R.id.commit).performClick();
            // Waits for the server's refusal toast; the screen must still be open afterwards.
            StubBackend.idleUntil(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(refused.isFinishing());
        }
    }

    private static UserCommentActivity comment(String routeId, String ticketId) {
        // An explicit component intent carries routeId and ticketId as string extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCommentActivity.class);
        intent.putExtra("routeId", routeId);
        intent.putExtra("ticketId", ticketId);
        return Robolectric.buildActivity(UserCommentActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the given type in the support manager's list, and throws
        // if none is attached yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static JSONObject ticket(String ticketId) throws Exception {
        // Locks on the server object while walking the tickets array, matching ticketId against
        // each record's TICKETID.
        synchronized (server) {
            JSONArray all = server.data().getJSONArray("tickets");
            for (int i = 0; i < all.length(); i++) {
                if (ticketId.equals(all.getJSONObject(i).getString("TICKETID"))) {
                    return all.getJSONObject(i);
                }
            }
        }
        throw new AssertionError("no ticket " + ticketId);
    }
}
