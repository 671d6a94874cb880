/*
 * Robolectric tests of the rider's bus tickets: the current and past lists, the ticket detail with
 * its station, share, buy-again and change-of-shift actions, refunds, boarding checks by QR code,
 * and today's tickets on the main screen. Each test opens screens through open, which records
 * their controllers so @After can tear them down. Each test then taps views and waits through
 * StubBackend.idleUntil for the server's replies. The server's JSON data is then checked to
 * confirm that the action reached it. Scanner and result flows that cross screens are carried by
 * hand: a started intent is fed to a newly built activity, and its result is passed back with
 * receiveResult. Row lookups go by ticket id through the fragments' TicketAdapter.
 */
package com.galmetra.bus.consumer.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.adapter.MonthTicketAdapter;
import com.galmetra.bus.consumer.adapter.TicketAdapter;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.server.NotificationClickReceiver;
import com.galmetra.bus.consumer.ui.line.CheckTicketActivity;
import com.galmetra.bus.consumer.ui.line.CommentAndShareNewActivity;
import com.galmetra.bus.consumer.ui.line.LineTicketActivity;
import com.galmetra.bus.consumer.ui.line.LineWatchInMapActivity;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.widget.FancyCoverFlow;
import com.galmetra.bus.consumer.widget.MyAdGallery;
import com.galmetra.bus.consumer.xch.scanzxing.zxing.android.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import device.camera.CameraStandIn;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.model.BookingOptions;
import com.galmetra.bus.consumer.model.RideDay;
import com.galmetra.bus.consumer.ui.enterpriseBus.ApplyRefundActivity;
import com.galmetra.bus.consumer.ui.enterpriseBus.RefundProcessActivity;
import com.galmetra.bus.consumer.ui.line.ActivityChangeReelectDialog;
import com.galmetra.bus.consumer.ui.line.LineDateAdapter;
import com.galmetra.bus.consumer.ui.line.LineDetailNewActivity;
import com.galmetra.bus.consumer.ui.line.TicketDetailForCustomerNewActivity;
import com.galmetra.bus.consumer.widget.ChangeLineDateView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.TakeBusTicketFragment;
import com.galmetra.bus.consumer.ui.mySheet.MyBusListFragment;
import com.galmetra.bus.consumer.ui.mySheet.SheetTicketFragment;
import com.galmetra.bus.consumer.ui.mySheet.UserSheetActivity;
import com.galmetra.bus.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

/** My trips and tickets through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    /**
     * Started once and shared by all tests in the class; one test swaps BusApi.BASE_URL away from
     * it and points it back here afterwards.
     */
    private static StubServer server;
    /**
     * Static, so it keeps counting across the tests of the class; detailFrom uses it to move the
     * looper clock further before each row tap.
     */
    private static int taps;

    @BeforeClass
    public static void server() {
        server = StubBackend.start();
    }

    /**
     * Every screen that open builds, in build order; the last entry is the most recent screen.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void signIn() {
        StubBackend.signInSeedUser(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            // Pausing, stopping and destroying each screen ends its timers and receivers before
            // the next test.
            screen.pause().stop().destroy();
        }
    }

    /** Current and past lists, paged with load-more, and deleting a past ticket. */
    @Test
    public void listsPageAndDeleteAPastTicket() throws Exception {
        UserSheetActivity sheet = open(new Intent(RuntimeEnvironment.getApplication(), UserSheetActivity.class));
        final SheetTicketFragment current = fragment(sheet, SheetTicketFragment.class);
        StubBackend.idleUntil(() -> current.getAdapter().getCount() > 0);
        // Type 1 is the current list; this count is taken from the server's data for user 1001.
        int total = count(1);
        // A page holds 5 tickets; for example, with 7 current tickets the first page shows 5 and
        // the load-more then shows min(10, 7) = 7.
        assertEquals(Math.min(5, total), current.getAdapter().getCount());
        footer(current.getTicketList()).performClick();
        StubBackend.idleUntil(() -> current.getAdapter().getCount() == Math.min(10, total));
        assertEquals("退票中", status(current, "700105"));
        assertEquals("已验票", status(current, "700104"));
        // A pull refresh drops the loaded pages and goes back to the first page of 5.
        pullDown(current.getTicketList());
        StubBackend.idleUntil(() -> current.getAdapter().getCount() == Math.min(5, total));

        sheet.findViewById(R.id.history).performClick();
        final MyBusListFragment past = fragment(sheet, MyBusListFragment.class);
        StubBackend.idleUntil(() -> past.getAdapter().getCount() > 0);
        assertEquals("已退票", status(past, "700110"));
        assertEquals("已评价", status(past, "700112"));
        // The row view is built from the adapter, and its delete button asks for confirmation in a
        // SweetAlertDialog.
        row(past, "700111").findViewById(R.id.delete_btn).performClick();
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_button).performClick();
        StubBackend.idleUntil(() -> index(past, "700111") < 0);
        // The server keeps the deleted ticket, flagged as deleted, and the list leaves it out.
        assertTrue(ticket("700111").getBoolean("deleted"));
    }

    /** The ticket detail; change the boarding station, share, buy again, change to another day or class. */
    @Test
    public void detailChangesStationAndShift() throws Exception {
        UserSheetActivity sheet = open(new Intent(RuntimeEnvironment.getApplication(), UserSheetActivity.class));
        TicketDetailForCustomerNewActivity detail = open(detailFrom(sheet, "700103"));
        assertEquals("仙林中心-新街口", text(detail, R.id.route_name));
        assertEquals("钟灵街", text(detail, R.id.tvStation));
        // The first 10 characters of SENDTIME are the yyyy-MM-dd date the detail shows.
        assertEquals(ticket("700103").getString("SENDTIME").substring(0, 10), text(detail, R.id.take_bus_time));
        assertEquals("8.0元", text(detail, R.id.ticket_price));

        // boarding station: the popup lists the route's stops; pick 马群 and confirm
        detail.findViewById(R.id.tvChangeStation).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView stops = (ListView) popup.findViewById(R.id.lvStation);
        // Stop index 1, the route's second stop, is the one picked; the server then stores its
        // LOCATIONID, 102.
        stops.getAdapter().getView(1, null, stops).performClick();
        popup.findViewById(R.id.tvConfirm).performClick();
        StubBackend.idleUntil(() -> "马群".equals(text(detail, R.id.tvStation)));
        assertEquals("102", ticket("700103").getString("LOCATIONID"));

        // share through the Umeng stand-in, and buy again opens the route
        detail.findViewById(R.id.no_use).performClick();
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the share board picks the first share target.
        board.getListView().performItemClick(null, 0, 0);
        UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
        // The share service records each share; the newest one must carry the route name.
        assertTrue(share.getShares().get(share.getShares().size() - 1).text.contains("仙林中心-新街口"));
        detail.findViewById(R.id.buy_again).performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(LineDetailNewActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(1, buy.getIntExtra("line_id", 0));

        // another day or class: pick the first free shift on the calendar and confirm
        detail.findViewById(R.id.change_reelect).performClick();
        // The change screen does not start on the click itself, so the test waits until the detail
        // has queued it.
        StubBackend.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent toChange = shadowOf(detail).getNextStartedActivity();
        ActivityChangeReelectDialog change = open(toChange);
        GridView days = (GridView) change.findViewById(R.id.line_date_gridView);
        LineDateAdapter calendar = (LineDateAdapter) days.getAdapter();
        int day = 0, shift;
        // Walks the calendar from the first day until changeable finds a shift on that day that
        // can still be taken, and keeps that shift's index.
        while ((shift = changeable(calendar.getTicketMap().get(calendar.getItem(day)))) < 0) {
            day++;
        }
        // The tap uses the day's own cell view, built by the calendar adapter.
        days.performItemClick(calendar.getView(day, null, days), day, day);
        AdapterView<?> classes = (AdapterView<?>) change.findViewById(R.id.change_class_grid_view);
        // The class grid is tapped only when its container is showing; otherwise the date view's
        // shift is taken as chosen.
        if (((View) change.findViewById(R.id.classes_list_back).getParent()).getVisibility() == View.VISIBLE) {
            classes.performItemClick(null, shift, shift);
        }
        // The shift id is read before paying, so it can be compared with the SHIFTID the server
        // stores.
        int shiftId = ((ChangeLineDateView) change.findViewById(R.id.change_booking_date_view)).getShiftId();
        change.findViewById(R.id.pay).performClick();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.confirm_button).performClick();
        StubBackend.idleUntil(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        JSONObject changed = ticket("700103");
        assertEquals(shiftId, changed.getInt("SHIFTID"));
        assertFalse(changed.getString("CHANGETIME").isEmpty());
        // Robolectric does not pass a result between separately built activities, so the change
        // screen's RESULT_OK is handed to the detail, which then finishes.
        shadowOf(detail).receiveResult(toChange, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());

        // A January calendar starts in December of the year before, one real day after another, and
        // a day without a class to choose does not say it has tickets.
        ((ChangeLineDateView) change.findViewById(R.id.change_booking_date_view)).setData(new ArrayList<RideDay>(), java.sql.Date.valueOf("2026-01-01"));
        // Each calendar cell is the day after the one before, and with no ride days given, no cell
        // has status text.
        for (int i = 1; i < calendar.getCount(); i++) {
            assertEquals(LocalDate.parse((String) calendar.getItem(i - 1)).plusDays(1), LocalDate.parse((String) calendar.getItem(i)));
            assertEquals("", text(calendar.getView(i, null, days), R.id.ticketStatus));
        }
    }

    /** Refund terms, the refund form, its progress, cancelling it; the current list follows each step. */
    @Test
    public void refundIsAppliedForThenCancelled() throws Exception {
        UserSheetActivity sheet = open(new Intent(RuntimeEnvironment.getApplication(), UserSheetActivity.class));
        // Made again, as on a rotation: the restored list still follows each step.
        sheet = (UserSheetActivity) opened.get(opened.size() - 1).recreate().get();
        SheetTicketFragment current = fragment(sheet, SheetTicketFragment.class);
        TicketDetailForCustomerNewActivity detail = open(detailFrom(sheet, "700109"));
        detail.findViewById(R.id.apply_refund).performClick();
        StubBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        SweetAlertDialog terms = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // The refund terms dialog names the fare to be returned.
        assertTrue(text(terms.findViewById(R.id.title_text)).contains("票款3.00元"));
        terms.findViewById(R.id.confirm_button).performClick();
        ApplyRefundActivity form = open(shadowOf(detail).getNextStartedActivity());

        ListView reasons = (ListView) form.findViewById(R.id.reason_item);
        // Reason item 4 is stored as the plan_change string, as the check on refundReason shows.
        reasons.performItemClick(null, 4, 4);
        // Four characters plus 150 give 154; the field cuts the text to 140.
        String words = "临时出差" + repeat('改', 150);
        ((EditText) form.findViewById(R.id.applyReason)).setText(words);
        assertEquals(140, ((EditText) form.findViewById(R.id.applyReason)).getText().length());
        form.findViewById(R.id.commit_refund).performClick();
        // The form starts the refund-progress screen only after the server accepts the request.
        StubBackend.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(1, ticket("700109").getInt("REFUNDSTATUS"));
        // The server stores the reason text and the typed words, joined by ";", with the words as
        // the field kept them.
        assertEquals(form.getString(R.string.plan_change) + ";" + words.substring(0, 140), ticket("700109").getString("refundReason"));
        // The current list, in another screen, updates the row without being reopened.
        StubBackend.idleUntil(() -> "退票中".equals(status(current, "700109")));

        RefundProcessActivity progress = open(shadowOf(form).getNextStartedActivity());
        progress.findViewById(R.id.cancel_refund).performClick();
        StubBackend.idleUntil(progress::isFinishing);
        // Cancelling sets REFUNDSTATUS back from 1 to 0.
        assertEquals(0, ticket("700109").getInt("REFUNDSTATUS"));
        StubBackend.idleUntil(() -> "待乘车".equals(status(current, "700109")));
    }

    /** Refunds the server refuses: a checked ticket's terms say no, and a changed ticket's form is turned down. */
    @Test
    public void refundRefusedWhenTheServerSaysSo() throws Exception {
        UserSheetActivity sheet = open(new Intent(RuntimeEnvironment.getApplication(), UserSheetActivity.class));
        TicketDetailForCustomerNewActivity detail = open(detailFrom(sheet, "700104"));
        detail.findViewById(R.id.apply_refund).performClick();
        StubBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        SweetAlertDialog no = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("车票已检票，不能退票", text(no.findViewById(R.id.title_text)));
        no.findViewById(R.id.confirm_button).performClick();
        assertFalse(no.isShowing());
        // Confirming the refusal closes it and starts no refund form.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // The form is opened straight from an intent naming a ticket that was changed, without
        // going through the detail.
        Intent changed = new Intent(RuntimeEnvironment.getApplication(), ApplyRefundActivity.class).putExtra("ticketId", "700106");
        ApplyRefundActivity form = open(changed);
        ((ListView) form.findViewById(R.id.reason_item)).performItemClick(null, 2, 2);
        form.findViewById(R.id.commit_refund).performClick();
        StubBackend.idleUntil(() -> "改签的票不能退款".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(form).getNextStartedActivity());
        // A refused request leaves REFUNDSTATUS at 0.
        assertEquals(0, ticket("700106").getInt("REFUNDSTATUS"));
    }

    /** A past ticket opens its detail with share and buy again; a refunded one opens the finished refund. */
    @Test
    public void pastTicketSharesAndBuysAgain() throws Exception {
        UserSheetActivity sheet = open(new Intent(RuntimeEnvironment.getApplication(), UserSheetActivity.class));
        sheet.findViewById(R.id.history).performClick();
        final MyBusListFragment past = fragment(sheet, MyBusListFragment.class);
        StubBackend.idleUntil(() -> index(past, "700110") >= 0 && index(past, "700113") >= 0);
        // Position is index + 1 because of the list's header row.
        past.getTicketList().performItemClick(null, index(past, "700110") + 1, 0);
        RefundProcessActivity refunded = open(shadowOf(sheet).getNextStartedActivity());
        // A finished refund opens the progress screen without the cancel button.
        assertEquals(View.GONE, refunded.findViewById(R.id.cancel_refund).getVisibility());

        past.getTicketList().performItemClick(null, index(past, "700113") + 1, 0);
        CommentAndShareNewActivity detail = open(shadowOf(sheet).getNextStartedActivity());
        assertEquals("江宁百家湖-鼓楼", text(detail, R.id.route_name));
        assertEquals("胜太路", text(detail, R.id.tvStation));
        // A past ticket's detail hides the refund button.
        assertEquals(View.GONE, detail.findViewById(R.id.apply_refund).getVisibility());
        detail.findViewById(R.id.no_use).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
        UMSocialService.Share last = share.getShares().get(share.getShares().size() - 1);
        assertTrue(last.text.contains("江宁百家湖-鼓楼"));
        detail.findViewById(R.id.buy_again).performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(LineDetailNewActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(2, buy.getIntExtra("line_id", 0));
    }

    /** Boarding check from a current ticket: the camera sees the bus's QR code, the server marks the ticket checked. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void boardingCheckScansTheBusCode() throws Exception {
        UserSheetActivity sheet = open(new Intent(RuntimeEnvironment.getApplication(), UserSheetActivity.class));
        final SheetTicketFragment current = fragment(sheet, SheetTicketFragment.class);
        // Pages the current list until ticket 700101 is loaded; the returned intent is not used.
        detailFrom(sheet, "700101");
        row(current, "700101").findViewById(R.id.check_ticket).performClick();
        CheckTicketActivity check = open(shadowOf(sheet).getNextStartedActivity());
        StubBackend.idleUntil(() -> "仙林中心-新街口".equals(text(check, R.id.route_name)));
        assertEquals("17:40", text(check, R.id.start_bus_time));
        assertFalse(text(check, R.id.number).isEmpty());

        check.findViewById(R.id.ivHasGetOn).performClick();
        Intent toScan = shadowOf(check).getNextStartedActivity();
        // CameraStandIn.IMAGE_PROPERTY names the PNG for the scanner's camera to read, so it is
        // set before the scanner is built.
        System.setProperty(CameraStandIn.IMAGE_PROPERTY, qrImage("B0103"));
        try {
            CaptureActivity scanner = open(toScan);
            StubBackend.idleUntil(scanner::isFinishing);
            // The scanner's result code and intent are handed back to the check screen by hand, as
            // Robolectric does not pass them between the two.
            shadowOf(check).receiveResult(toScan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        } finally {
            // Cleared in finally, so no later scanner reads this image.
            System.clearProperty(CameraStandIn.IMAGE_PROPERTY);
        }
        StubBackend.idleUntil(() -> "检票成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, ticket("700101").getInt("TICKETOUT"));

        check.findViewById(R.id.see_car_location).performClick();
        Intent map = shadowOf(check).getNextStartedActivity();
        assertEquals(LineWatchInMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("1", map.getStringExtra("routeId"));
        assertEquals(ticket("700101").getInt("SHIFTID"), map.getIntExtra("shiftId", 0));
    }

    /** A code that is not the ticket's bus: the server's message shows and the ticket stays unchecked. */
    @Test
    public void wrongQrCodeShowsTheServersMessage() throws Exception {
        // Threads that already exist are noted here, so only timers started by this screen are
        // counted below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckTicketActivity.class).putExtra("ticketId", "700102");
        CheckTicketActivity check = open(intent);
        StubBackend.idleUntil(() -> text(check, R.id.route_name).length() > 0);
        check.findViewById(R.id.ivHasGetOn).performClick();
        Intent toScan = shadowOf(check).getNextStartedActivity();
        // Instead of a scan, a result holding the code of another bus is handed straight to the
        // check screen.
        shadowOf(check).receiveResult(toScan, CaptureActivity.RESULT_SCANNED, new Intent().putExtra("code", "B0101"));
        StubBackend.idleUntil(() -> ShadowToast.showedToast("二维码与车票的班车不符，请核对车牌号"));
        assertEquals(0, ticket("700102").getInt("TICKETOUT"));

        // The plate blinks on the main thread, and its timer ends with the screen.
        TextView plate = (TextView) check.findViewById(R.id.plateNum);
        // The colour is read now, to compare against after real time has passed.
        int color = plate.getCurrentTextColor();
        Thread.sleep(500);
        // Half a second of real time changes nothing, because the timer's work is queued to the
        // paused main looper until the test runs it.
        assertEquals(color, plate.getCurrentTextColor());
        StubBackend.idleUntil(() -> plate.getCurrentTextColor() != color);
        List<Thread> timers = new ArrayList<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number.
            if (t.getName().startsWith("Timer-") && !before.contains(t)) {
                timers.add(t);
            }
        }
        assertEquals(1, timers.size());
        // Removed from opened before it is destroyed, so @After does not destroy it a second time.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        // Waits up to 2 seconds for the timer thread to end after the screen is gone.
        timers.get(0).join(2000);
        assertFalse(timers.get(0).isAlive());
    }

    /** A reply with no ticket in it leaves the check screen empty and open. */
    @Test
    public void emptyReplyLeavesTheCheckScreenEmpty() throws Exception {
        // Port 0 lets the second server take any free port; its single handler records that it was
        // called and replies ok with an empty array.
        StubServer empty = new StubServer().start(0);
        AtomicBoolean asked = new AtomicBoolean();
        empty.api("queryTicketOut", call -> {
            asked.set(true);
            return StubServer.ok(new JSONArray());
        });
        // BASE_URL is static, so it is pointed back at the shared server in finally, whatever
        // happens in between.
        BusApi.BASE_URL = empty.baseUrl();
        try {
            CheckTicketActivity check = open(new Intent(RuntimeEnvironment.getApplication(), CheckTicketActivity.class).putExtra("ticketId", "700102"));
            StubBackend.idleUntil(asked::get);
            // Real time for the reply to arrive; idling then runs whatever the reply queued on the
            // main thread.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", text(check, R.id.route_name));
            assertFalse(check.isFinishing());
        } finally {
            BusApi.BASE_URL = server.baseUrl();
            empty.stop();
        }
    }

    /** Today's tickets from the main screen's top-right button and from a pushed message: cover flow, logo, scan, bus. */
    @Test
    public void todaysTicketsFromTheMainScreen() throws Exception {
        ConsumerResideActivity home = mainScreen();
        home.findViewById(R.id.top_btn_right).performClick();
        StubBackend.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        LineTicketActivity today = open(shadowOf(home).getNextStartedActivity());
        FancyCoverFlow cards = (FancyCoverFlow) today.findViewById(R.id.fancyCoverFlow);
        MonthTicketAdapter adapter = (MonthTicketAdapter) cards.getAdapter();
        // Cards are found by ticket id, not by a fixed position.
        int company = card(adapter, "700102");
        int ride = card(adapter, "700117");
        assertEquals(View.VISIBLE, adapter.getView(ride, null, cards).findViewById(R.id.number_layout).getVisibility());

        // swiping the cover flow to a card (a Gallery's fling does not end under the test's clock)
        cards.getOnItemSelectedListener().onItemSelected(cards, null, company, company);
        // The company ticket's card shows the company logo; the ride ticket's card hides it.
        assertEquals(View.VISIBLE, today.findViewById(R.id.company_logo_layout).getVisibility());
        cards.getOnItemSelectedListener().onItemSelected(cards, null, ride, ride);
        assertEquals(View.GONE, today.findViewById(R.id.company_logo_layout).getVisibility());
        today.findViewById(R.id.ivHasGetOn).performClick();
        Intent toScan = shadowOf(today).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), toScan.getComponent().getClassName());
        // A scanned code for the ride ticket's bus is handed back as
        // CaptureActivity.RESULT_SCANNED.
        shadowOf(today).receiveResult(toScan, CaptureActivity.RESULT_SCANNED, new Intent().putExtra("code", "B0302"));
        StubBackend.idleUntil(() -> "上车成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, ticket("700117").getInt("TICKETOUT"));
        adapter.getView(ride, null, cards).findViewById(R.id.see_car_location).performClick();
        Intent map = shadowOf(today).getNextStartedActivity();
        assertEquals(LineWatchInMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("3", map.getStringExtra("routeId"));

        // a tapped push notification opens the same
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), NotificationClickReceiver.class));
        StubBackend.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LineTicketActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A rider without a ticket today is told when the check opens, and no ticket screen opens. */
    @Test
    public void noTicketTodayOpensNothing() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Signs in as user 1002 in both the shared preferences and the UserProfile, so the app
        // uses that rider.
        SharedPrefsUtils.put(app, "accessToken", "token-1002");
        SharedPrefsUtils.put(app, "uid", "1002");
        UserProfile.getInstance().setAccessToken("token-1002");
        UserProfile.getInstance().setUid("1002");
        ConsumerResideActivity home = mainScreen();
        home.findViewById(R.id.top_btn_right).performClick();
        // Only the message shows; the assertion below proves that no ticket screen was started.
        StubBackend.idleUntil(() -> "发车半小时前才可以检票哦".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    private static int card(MonthTicketAdapter adapter, String ticketId) {
        // Returns the card position of the ticket, or fails the test when no card has it.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (ticketId.equals(adapter.getTicket(i).getTicketId())) {
                return i;
            }
        }
        throw new AssertionError("no card for " + ticketId);
    }

    /** A PNG file of a QR code holding the text, as the camera would see it. */
    private static String qrImage(String text) throws Exception {
        // A 240 by 240 QR matrix, copied pixel by pixel: set modules black, the rest white.
        BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                image.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File png = File.createTempFile("bus-code", ".png");
        // Deleted when the JVM exits; the path is what the camera property takes.
        png.deleteOnExit();
        ImageIO.write(image, "png", png);
        return png.getPath();
    }

    /**
     * Builds a string of n copies of the character; n of 0 gives an empty string.
     */
    private static String repeat(char c, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(c);
        }
        return b.toString();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The first of a day's shifts with seats left that leaves more than the no-change minutes from now, with a minute more
     * for the test's own steps, or -1 (the rank of a shift is classesId * 100000 + the day's number).
     */
    private static int changeable(java.util.List<BookingOptions> options) throws Exception {
        // Earliest allowed departure: now plus the server's noRefundMinutes plus one minute.
        LocalDateTime earliest = LocalDateTime.now().plusMinutes(server.data().getJSONObject("bookingRules").getInt("noRefundMinutes") + 1);
        for (int i = 0; i < options.size(); i++) {
            BookingOptions o = options.get(i);
            if (o.getOptionalFlag() && o.getMaxCount() > 0
                    && LocalDateTime.parse(o.getLabel() + "T" + StubBackend.classOf(String.valueOf(o.getRank() / 100000)).getString("classesTime")).isAfter(earliest)) {
                return i;
            }
        }
        return -1;
    }

    /** Builds the screen the intent names; @After closes it, so it no longer hears broadcasts and events. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) throws Exception {
        // The activity class is taken from the intent's component, so every caller must pass an
        // intent that names one.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // Recorded before returning, so @After tears the screen down even if the test fails
        // afterwards.
        opened.add(screen);
        return screen.get();
    }

    private ConsumerResideActivity mainScreen() throws Exception {
        // the privacy notice was seen on an earlier start
        SharedPrefsUtils.putString(RuntimeEnvironment.getApplication(), "usr_privacy_msg", "1");
        ConsumerResideActivity home = open(new Intent(RuntimeEnvironment.getApplication(), ConsumerResideActivity.class));
        // The banner's autoplay (a real Timer) would start a Gallery fling that never ends under the
        // test's paused clock; leaving the screen stops it (BuyTicketFragment.onPause) in the app.
        ((MyAdGallery) home.findViewById(R.id.adgallery)).stopTimer();
        return home;
    }

    /** Taps the ticket's row in the current list (loading more pages until it shows) and returns the detail's intent. */
    private Intent detailFrom(UserSheetActivity sheet, String ticketId) throws Exception {
        final SheetTicketFragment current = fragment(sheet, SheetTicketFragment.class);
        StubBackend.idleUntil(() -> current.getAdapter().getCount() > 0);
        // Each pass taps load-more and waits until the list grows, so the loop goes on until the
        // ticket's row is loaded.
        while (index(current, ticketId) < 0) {
            final int shown = current.getAdapter().getCount();
            footer(current.getTicketList()).performClick();
            StubBackend.idleUntil(() -> current.getAdapter().getCount() > shown);
        }
        // the list drops a tap that comes within a moment of the last one (AppUtility.isFastClick); the
        // clock starts again with each test, so each tap of the class is put a little later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2 * ++taps));
        int i = index(current, ticketId);
        // Position and id are both index + 1, counting the list's header row.
        current.getTicketList().performItemClick(row(current, ticketId), i + 1, i + 1);
        return shadowOf(sheet).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the given type that the support manager holds.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void pullDown(ListView list) {
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y=0, a move to y=400 and up at y=400, all at one event time, sent straight to
        // onTouchEvent.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            list.onTouchEvent(MotionEvent.obtain(t, t, step[0], 100, step[1], 0));
        }
    }

    private static View footer(ListView list) {
        // The footer is the last view of the header adapter, the load-more row.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    private static int index(TakeBusTicketFragment f, String ticketId) {
        TicketAdapter adapter = f.getAdapter();
        // Returns the ticket's adapter index, or -1 when no loaded row has it.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (ticketId.equals(adapter.getTicket(i).getTicketId())) {
                return i;
            }
        }
        return -1;
    }

    private static View row(TakeBusTicketFragment f, String ticketId) {
        int i = index(f, ticketId);
        // Fails with a message naming the ticket when its row is not loaded.
        assertTrue(ticketId + " listed", i >= 0);
        return f.getAdapter().getView(i, null, f.getTicketList());
    }

    private static String status(TakeBusTicketFragment f, String ticketId) {
        return text(row(f, ticketId), R.id.ticket_status);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static JSONObject ticket(String ticketId) throws Exception {
        // Reads without a lock on the server, unlike count.
        JSONArray all = server.data().getJSONArray("tickets");
        for (int i = 0; i < all.length(); i++) {
            if (ticketId.equals(all.getJSONObject(i).getString("TICKETID"))) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no ticket " + ticketId);
    }

    /** How many tickets of user 1001 the server lists under the type. */
    private static int count(int type) throws Exception {
        // Reads under a lock on the server object, so the count does not interleave with other
        // code that takes the same lock.
        synchronized (server) {
            int n = 0;
            JSONArray all = server.data().getJSONArray("tickets");
            for (int i = 0; i < all.length(); i++) {
                JSONObject t = all.getJSONObject(i);
                // A ticket is past when REFUNDSTATUS is 2 or its date is before today; yyyy-MM-dd
                // strings sort the same way as dates, so compareTo works. A missing REFUNDSTATUS
                // reads as 0.
                boolean past = t.optInt("REFUNDSTATUS") == 2 || t.getString("SENDTIME").substring(0, 10).compareTo(today()) < 0;
                // Type 2 counts past tickets and any other type counts current ones, always for
                // user 1001 and leaving out deleted tickets; a missing deleted flag reads as
                // false.
                if ("1001".equals(t.getString("userId")) && !t.optBoolean("deleted") && past == (type == 2)) {
                    n++;
                }
            }
            return n;
        }
    }

    private static String today() {
        // Formats today in the JVM's default time zone, the same way as the SENDTIME date.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }
}
