/*
 * Books and pays for tickets through the app's screens under Robolectric, against one StubServer
 * shared by the whole class, whose JSON data the tests read to check orders, tickets, seats and
 * coupons. Tests that change that data (seats, rules, class times, line prices) put the old values
 * back in finally blocks, because later tests see the same data. The payment SDK classes are
 * switched paid or unpaid by each test, and @After switches them all back to unpaid. Activity
 * starts are drained from the application into one buffer, so looking for one kind of screen never
 * loses an intent another lookup needs later. The calendar helpers work on the 42 cells of the
 * booking grid, each a BookingOptions with a day label, an on-sale flag and a seat count.
 */
package com.galmetra.bus.consumer.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.adapter.TicketAdapter;
import com.galmetra.bus.consumer.model.BookingOptions;
import com.galmetra.bus.consumer.model.Coupon;
import com.galmetra.bus.consumer.model.RideDay;
import com.galmetra.bus.consumer.model.SelectionState;
import com.galmetra.bus.consumer.ui.line.BuyTicketMessageActivity;
import com.galmetra.bus.consumer.ui.line.DiscountCouponsActivity;
import com.galmetra.bus.consumer.ui.line.ExchangeConponsCodeDialogActivity;
import com.galmetra.bus.consumer.ui.line.IntroduceCouponsUseDialogActivity;
import com.galmetra.bus.consumer.ui.line.LineBookingNewActivity;
import com.galmetra.bus.consumer.ui.line.LineBookingPayActivity;
import com.galmetra.bus.consumer.ui.line.LinePayWayActivity;
import com.galmetra.bus.consumer.ui.line.MonthTicketActivity;
import com.galmetra.bus.consumer.ui.line.MonthTicketBookingPayActivity;
import com.galmetra.bus.consumer.ui.mySheet.SheetTicketFragment;
import com.galmetra.bus.consumer.ui.mySheet.UserSheetActivity;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.widget.ClearContentEditText;
import com.galmetra.bus.consumer.widget.LineDateView;
import com.galmetra.bus.consumer.wxapi.WXPayEntryActivity;
import com.galmetra.bus.stubserver.StubServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Booking and paying for tickets, coupons, month tickets, through the app's screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    private static StubServer server;
    /**
     * Holds intents taken from the application's started-activity queue that no lookup has claimed
     * yet. started() removes an intent when it returns it.
     */
    private static final List<Intent> STARTED = new ArrayList<Intent>();

    @BeforeClass
    public static void server() {
        server = StubBackend.start();
    }

    @Before
    public void signIn() {
        // Intents left over from an earlier test must not satisfy this test's lookups.
        STARTED.clear();
        // Every test starts signed in as the seed user, whose id 1001 appears in the server
        // records checked below.
        StubBackend.signInSeedUser(RuntimeEnvironment.getApplication());
    }

    @After
    public void unpaid() {
        // Reset after each test, so a test that switched a payment SDK to paid cannot make a later
        // test's payment succeed.
        PayTask.setPaid(false);
        UPPayAssistEx.setPaid(false);
        WXAPIFactory.setPaid(false);
    }

    /** The calendar with seats left, a sold-out day, picking days and all, more classes, the departure check. */
    @Test
    public void chooseDaysApplyForClassesAndCheckDeparture() throws Exception {
        // This first screen gives two days on sale before any seats are edited, and it is reused
        // at the end for the month-boundary checks.
        LineBookingNewActivity first = open(booking(1, "11", "0", "102"));
        List<Integer> open = bookableCells(first);
        assertTrue("at least two days on sale", open.size() >= 2);
        // The first day will get 3 seats and the second none, to show the tight and sold-out
        // states.
        String tight = cell(first, open.get(0)).getLabel(), soldOut = cell(first, open.get(1)).getLabel();
        // Seat counts are keyed by class id, "@" and the day label. Without a key a day falls back
        // to the class's default seats, as seatsLeft shows.
        JSONObject seats = server.data().getJSONObject("seats");
        // The finally block removes the edited keys even when an assertion fails, so later tests
        // see default seats again.
        try {
            seats.put("11@" + tight, 3);
            seats.put("11@" + soldOut, 0);
            // A fresh screen reloads the calendar, so it shows the edited counts.
            LineBookingNewActivity screen = open(booking(1, "11", "0", "102"));
            // The result is ignored. The call is there because it presses the next-month arrow
            // when the shown month has no bookable day, which moves this screen to the month that
            // holds the two days.
            bookableCells(screen);
            int tightCell = find(screen, tight), soldCell = find(screen, soldOut);
            assertEquals("紧张", status(screen, tightCell));
            assertEquals("售罄", status(screen, soldCell));
            tap(screen, soldCell);
            // Tapping the sold-out day selects nothing, so the count stays at 0.
            assertEquals("0", text(screen, R.id.ticketNum));
            tap(screen, tightCell);
            assertEquals("1张", text(screen, R.id.ticketNum));
            assertEquals("8.0元", text(screen, R.id.line_booking_total));

            screen.findViewById(R.id.select_all).performClick();
            int onSale = openCells(screen).size();
            assertEquals("全不选", text(screen, R.id.select_all));
            assertEquals(onSale + "张", text(screen, R.id.ticketNum));
            // Select-all picks every cell on sale, and the total is cells × 8.0: for example 20
            // cells give 160.0.
            assertEquals(String.format("%.1f元", onSale * 8.0), text(screen, R.id.line_booking_total));
            List<Integer> bookable = bookableCells(screen);
            // Cells on sale but not bookable, meaning today's class inside the stop-sales window,
            // are tapped again to deselect them, so the pay intent counts only bookable days.
            for (int i : openCells(screen)) {
                if (!bookable.contains(i)) {
                    tap(screen, i); // today's class leaves too soon to be sold: taken out before paying
                }
            }

            assertEquals("卖完了？申请添加班次", text(screen, R.id.apply_add_class));
            screen.findViewById(R.id.apply_add_class).performClick();
            // The wait lasts until the label, refreshed from the server, begins with 已有2人. The
            // server's request list for class 11 must then hold user 1001.
            StubBackend.idleUntil(() -> text(screen, R.id.apply_add_class).startsWith("已有2人"));
            assertTrue(server.data().getJSONObject("addClassRequests").getJSONArray("11").toString().contains("1001"));

            Intent pay = goToPay(screen);
            // The pay sheet's intent carries the ticket count and the price as a one-decimal
            // string, both worked out from the bookable days at 8.0 each.
            assertEquals(bookable.size(), pay.getIntExtra("tickketNum", 0));
            assertEquals(String.format("%.1f", bookable.size() * 8.0), pay.getStringExtra("bookPrice"));
        } finally {
            // Removing the keys puts both days back to the class default.
            seats.remove("11@" + tight);
            seats.remove("11@" + soldOut);
        }

        // A December calendar runs on into January of the next year, and a January one starts in
        // December of the year before, one real day after another.
        for (String shown : new String[] {"2026-12-01", "2026-01-01"}) {
            ((LineDateView) first.findViewById(R.id.line_booking_date_view)).setDate(new ArrayList<RideDay>(), java.sql.Date.valueOf(shown));
            // The grid has 42 cells, six rows of seven. Each label must be exactly one day after
            // the one before, including across the turn of the year on both sides.
            for (int i = 1; i < 42; i++) {
                assertEquals(LocalDate.parse(cell(first, i - 1).getLabel()).plusDays(1), LocalDate.parse(cell(first, i).getLabel()));
            }
        }
    }

    /** The departure check: closer than 5 minutes is refused, closer than 30 asks first (a weekend counts too here). */
    @Test
    public void departureTooCloseIsRefusedAndNearOneAsksFirst() throws Exception {
        // The service weekdays and the class time are kept so the finally block can restore them
        // for later tests.
        JSONObject rules = server.data().getJSONObject("bookingRules");
        JSONObject klass = StubBackend.classOf("13");
        JSONArray weekdays = rules.getJSONArray("serviceWeekdays");
        String time = klass.getString("classesTime");
        try {
            // All seven weekdays make class 13 run whatever day the test runs on.
            rules.put("serviceWeekdays", new JSONArray("[1,2,3,4,5,6,7]"));
            // The class time is set 3 minutes ahead, which is inside the 5-minute stop.
            klass.put("classesTime", inMinutes(3));
            LineBookingNewActivity screen = open(booking(1, "13", "0", "102"));
            // openCells without a margin still includes today's class 3 minutes out, which
            // bookableCells would leave out.
            tap(screen, openCells(screen).get(0));
            screen.findViewById(R.id.go_to_pay).performClick();
            // The first dialog after go_to_pay is the change reminder, and it is confirmed before
            // the departure check runs.
            confirm();
            StubBackend.idleUntil(() -> "发车前5分钟停止售票，请选择其他班次".equals(ShadowToast.getTextOfLatestToast()));
            // Refused: no pay sheet may have been started.
            assertNull(started(LineBookingPayActivity.class));

            // 20 minutes ahead falls between 5 and 30, so the app asks before going on.
            klass.put("classesTime", inMinutes(20));
            LineBookingNewActivity near = open(booking(1, "13", "0", "102"));
            tap(near, openCells(near).get(0));
            near.findViewById(R.id.go_to_pay).performClick();
            confirm();
            // The second dialog's content text is the near-departure warning. Confirming it is
            // what starts the pay sheet.
            StubBackend.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                    && "距发车已不足30分钟，购票后不能退票".equals(text(ShadowDialog.getLatestDialog(), R.id.content_text)));
            confirm();
            assertNotNull(started(LineBookingPayActivity.class));
        } finally {
            rules.put("serviceWeekdays", weekdays);
            klass.put("classesTime", time);
        }
    }

    /**
     * Paying with a chosen coupon: UnionPay set paid by this test, a coupon the line allows (one limited to another line is
     * refused), the tickets issued and My trips opened.
     */
    @Test
    public void paidOrderWithCouponIssuesTicketsForMyTrips() throws Exception {
        UPPayAssistEx.setPaid(true);
        // One bookable day on route 1, class 12, boarding at station 103.
        LineBookingPayActivity sheet = paySheet(booking(1, "12", "0", "103"));
        assertEquals("1张", text(sheet, R.id.ticket_num));
        assertEquals("8.0元", text(sheet, R.id.line_booking_last_price));
        // The pay way is chosen in LinePayWayActivity, whose result is passed back to the sheet.
        choosePayWay(sheet, R.id.line_booking_uppay_layout);
        assertEquals("银联支付", text(sheet, R.id.pay_way_name));

        sheet.findViewById(R.id.user_discount_coupons).performClick();
        Intent toCoupons = started(DiscountCouponsActivity.class);
        DiscountCouponsActivity coupons = coupons(toCoupons);
        // Coupon 2003 is limited to another line. The app refuses it with a toast and keeps the
        // list open.
        tapCoupon(coupons, "2003");
        assertEquals("此劵限江宁百家湖-鼓楼路线使用", ShadowToast.getTextOfLatestToast());
        assertFalse(coupons.isFinishing());
        // Coupon 2001 is accepted: the list finishes with a result for the sheet.
        tapCoupon(coupons, "2001");
        assertTrue(coupons.isFinishing());
        shadowOf(sheet).receiveResult(toCoupons, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("优惠3.0元", text(sheet, R.id.discount_number));
        // The 3.0 discount off the 8.0 fare leaves 5.0 to pay.
        assertEquals("￥5.0", text(sheet, R.id.line_booking_last_price));

        sheet.findViewById(R.id.pay).performClick();
        // Paying starts UnionPay's PayActivity. With UnionPay switched to paid, building it
        // produces a paid result, which goes back to the sheet.
        Intent toUnionPay = awaitStart(PayActivity.class);
        PayActivity unionPay = Robolectric.buildActivity(PayActivity.class, toUnionPay).setup().get();
        shadowOf(sheet).receiveResult(toUnionPay, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        assertTrue(sheet.isFinishing());
        // A paid result makes the sheet finish with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());

        JSONObject order = lastOrder();
        assertEquals("paid", order.getString("status"));
        JSONObject ticket = ticket(order.getJSONArray("ticketIds").getString(0));
        assertEquals("1001", ticket.getString("userId"));
        assertEquals("仙林中心-新街口", ticket.getString("ROUTENAME"));
        assertEquals("钟灵街", ticket.getString("LOCATIONNAME"));
        // The ticket records the 5.00 paid and coupon use type 1, and coupon 2001 is marked used
        // on the server.
        assertEquals("5.00", ticket.getString("paidPrice"));
        assertEquals(1, ticket.getInt("COUPONSUSETYPE"));
        assertTrue(coupon("2001").getBoolean("used"));
        // The app opens My trips after paying. listed pages through it until the new ticket shows.
        UserSheetActivity myTrips = Robolectric.buildActivity(UserSheetActivity.class, started(UserSheetActivity.class)).setup().get();
        assertTrue(listed(myTrips, ticket.getString("TICKETID")));
    }

    /** Alipay and WeChat answer unpaid: the screen says so, the order is cancelled and its seat goes back. */
    @Test
    public void unpaidOrdersAreCancelledAndSeatsGoBack() throws Exception {
        LineBookingPayActivity alipay = paySheet(booking(1, "12", "0", "102"));
        // The booked shift is read from the sheet's own intent, so seats can be counted for
        // exactly that shift and day.
        int shift = selectedShift(alipay);
        int before = seatsLeft(shift);
        alipay.findViewById(R.id.pay).performClick();
        // With Alipay unpaid (reset in @After), the order is cancelled on the server.
        StubBackend.idleUntil(() -> "cancelled".equals(lastOrder().getString("status")));
        assertEquals("用户中途取消", ShadowToast.getTextOfLatestToast());
        // Cancelling returns the seat: the count is back to its value before the order.
        assertEquals(before, seatsLeft(shift));
        assertFalse(alipay.isFinishing());

        LineBookingPayActivity wechat = paySheet(booking(1, "12", "0", "102"));
        choosePayWay(wechat, R.id.line_booking_weixin_layout);
        wechat.findViewById(R.id.pay).performClick();
        Intent toAnswer = awaitStart(WXPayEntryActivity.class);
        // While WeChat's answer is pending, the order holds the seat: one fewer than before.
        assertEquals(before - 1, seatsLeft(shift));
        // Building WXPayEntryActivity from the started intent plays WeChat's unpaid answer. The
        // screen shows the cancel message, and the order is then cancelled and its seat returned.
        WXPayEntryActivity answer = Robolectric.buildActivity(WXPayEntryActivity.class, toAnswer).setup().get();
        assertEquals(answer.getString(R.string.user_cancel_payment), text(answer, R.id.message));
        StubBackend.idleUntil(() -> "cancelled".equals(lastOrder().getString("status")));
        assertEquals(before, seatsLeft(shift));
        assertFalse(wechat.isFinishing());
    }

    /** The no-payment paths: a company subsidy covering the fare (saveCouponOrder), and company pay (saveEnterpriseOrder). */
    @Test
    public void subsidyAndCompanyPayIssueTicketsWithoutPayment() throws Exception {
        // Route 4 has a company subsidy. With companyPrice 4 it covers the whole 4.0 fare: 4.0 − 4
        // gives 0.0.
        LineBookingPayActivity covered = paySheet(booking(4, "41", "0", "401"));
        assertEquals(View.VISIBLE, covered.findViewById(R.id.enterprise_sub).getVisibility());
        assertEquals("补贴4.0元", text(covered, R.id.enterprise_sub_price));
        assertEquals("0.0元", text(covered, R.id.line_booking_last_price));
        // With nothing left to pay, the sheet finishes without any payment SDK. The ticket's
        // COUPONSTYPE "2" marks the subsidy.
        covered.findViewById(R.id.pay).performClick();
        StubBackend.idleUntil(covered::isFinishing);
        JSONObject order = lastOrder();
        assertEquals("paid", order.getString("status"));
        assertEquals("2", ticket(order.getJSONArray("ticketIds").getString(0)).getString("COUPONSTYPE"));

        JSONObject line = lineOf(4);
        try {
            // companyPrice is dropped to 1, so the shown price becomes 4.0 − 1 = 3.0.
            line.put("companyPrice", "1");
            // The stored pay way 5 makes the sheet open on company pay, and the server records
            // payMode 5 and COUPONSTYPE "5".
            SharedPrefsUtils.putInt(RuntimeEnvironment.getApplication(), "pay_way", 5);
            LineBookingPayActivity company = paySheet(booking(4, "42", "0", "402"));
            assertEquals("企业支付", text(company, R.id.pay_way_name));
            assertEquals("3.0元", text(company, R.id.line_booking_last_price));
            company.findViewById(R.id.pay).performClick();
            StubBackend.idleUntil(company::isFinishing);
            order = lastOrder();
            assertEquals(5, order.getInt("payMode"));
            assertEquals("5", ticket(order.getJSONArray("ticketIds").getString(0)).getString("COUPONSTYPE"));
        } finally {
            // Puts back the companyPrice of 4 that the subsidy case above relied on.
            line.put("companyPrice", "4");
        }
    }

    /** My coupons from the personal centre, exchanging codes (unknown, used, good), the rules. */
    @Test
    public void couponsListExchangeAndRules() throws Exception {
        // Opened as from the personal centre, with select_coupons 0, and not as a picker from a
        // pay sheet.
        DiscountCouponsActivity screen = coupons(new Intent(RuntimeEnvironment.getApplication(), DiscountCouponsActivity.class)
                .putExtra("select_coupons", 0));
        List<String> ids = couponIds(screen);
        assertTrue(ids.contains("2004") && ids.contains("2005"));
        // Coupons 2004 and 2005 are listed. 2006, 2007 and 2008 must not be.
        assertFalse("used, expired and other users' coupons are not listed",
                ids.contains("2006") || ids.contains("2007") || ids.contains("2008"));

        // An unknown code and an already used code each end in their own toast.
        exchange(screen, "NOSUCHCODE");
        StubBackend.idleUntil(() -> "兑换码不存在".equals(ShadowToast.getTextOfLatestToast()));
        exchange(screen, "SPRING2024");
        StubBackend.idleUntil(() -> "该兑换码已被使用".equals(ShadowToast.getTextOfLatestToast()));
        // A good code opens ExchangeConponsCodeDialogActivity, which shows the 5 value of the new
        // coupon.
        exchange(screen, "BUS5YUAN");
        ExchangeConponsCodeDialogActivity dialog = Robolectric.buildActivity(ExchangeConponsCodeDialogActivity.class,
                awaitStart(ExchangeConponsCodeDialogActivity.class)).setup().get();
        assertEquals(dialog.getString(R.string.conpons_price, "5"), text(dialog, R.id.coupons_price));
        dialog.findViewById(R.id.save).performClick();
        assertTrue(dialog.isFinishing());
        // A fresh list must hold exactly one coupon more than before the exchange.
        DiscountCouponsActivity again = coupons(new Intent(RuntimeEnvironment.getApplication(), DiscountCouponsActivity.class));
        assertEquals(ids.size() + 1, couponIds(again).size());

        // The rules button opens IntroduceCouponsUseDialogActivity.
        again.findViewById(R.id.read_btn).performClick();
        assertNotNull(started(IntroduceCouponsUseDialogActivity.class));
    }

    /** Next month's month ticket from the booking screen, paid through Alipay set paid by this test. */
    @Test
    public void monthTicketOfferAndPaidOrder() throws Exception {
        // monthTicket "1" makes the booking screen show the month-ticket offer with its discount
        // label.
        LineBookingNewActivity booking = open(booking(1, "11", "1", "101"));
        assertEquals(View.VISIBLE, booking.findViewById(R.id.month_layout).getVisibility());
        assertEquals("9折", text(booking, R.id.discount));
        // no_use starts MonthTicketActivity with next month's offer.
        booking.findViewById(R.id.no_use).performClick();
        MonthTicketActivity offer = Robolectric.buildActivity(MonthTicketActivity.class,
                awaitStart(MonthTicketActivity.class)).setup().get();
        // The offer's prices load from the server. A total ending in 元 marks them as filled in.
        StubBackend.idleUntil(() -> text(offer, R.id.total_price).endsWith("元"));
        // The day count is the ticket label without its 张 suffix.
        int days = Integer.parseInt(text(offer, R.id.ticketNum).replace("张", ""));
        assertTrue(days >= 19);
        assertEquals(String.format("%.1f元", days * 8.0), text(offer, R.id.total_price));
        // The discounted total is days × 8.0 × 0.9 rounded to one decimal: for example 21 days
        // give round(168.0 × 9) / 10 = 151.2.
        assertEquals(String.format("%.1f元(9折)", Math.round(days * 8.0 * 9) / 10.0), text(offer, R.id.line_booking_total));

        offer.findViewById(R.id.go_to_pay).performClick();
        MonthTicketBookingPayActivity pay = Robolectric.buildActivity(MonthTicketBookingPayActivity.class,
                started(MonthTicketBookingPayActivity.class)).setup().get();
        // Alipay is switched to paid only now, just before paying this order.
        PayTask.setPaid(true);
        pay.findViewById(R.id.pay).performClick();
        StubBackend.idleUntil(pay::isFinishing);
        JSONObject order = lastOrder();
        assertEquals("month", order.getString("kind"));
        assertEquals("paid", order.getString("status"));
        // A month order issues one ticket per day, each of TICKETTYPE "1", and counts one month
        // ticket sold for class 11 in that month.
        assertEquals(days, order.getJSONArray("ticketIds").length());
        assertEquals("1", ticket(order.getJSONArray("ticketIds").getString(0)).getString("TICKETTYPE"));
        assertEquals(1, server.data().getJSONObject("monthTicketsSold").getInt("11@" + order.getString("month")));
        assertNotNull(started(UserSheetActivity.class));
    }

    /** The ticket notice opens on the first booking only, and holds its close button for 5 seconds. */
    @Test
    public void ticketNoticeShowsOnFirstBookingOnly() throws Exception {
        // The first booking screen of this test starts the ticket notice with close set to 1.
        open(booking(1, "11", "0", "101"));
        Intent notice = started(BuyTicketMessageActivity.class);
        assertNotNull(notice);
        assertEquals(1, notice.getIntExtra("close", 0));
        BuyTicketMessageActivity screen = Robolectric.buildActivity(BuyTicketMessageActivity.class, notice).setup().get();
        screen.findViewById(R.id.read_btn).performClick();
        assertFalse("closes only after the countdown", screen.isFinishing());
        // Before the clock moves, the close button does nothing. Idling 6 seconds runs past the
        // 5-second countdown, after which the same click closes.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        screen.findViewById(R.id.read_btn).performClick();
        assertTrue(screen.isFinishing());

        // Opening a second booking screen starts no notice.
        open(booking(1, "11", "0", "101"));
        assertNull(started(BuyTicketMessageActivity.class));
    }

    // ---------------------------------------------------------------- the screens

    /** The extras LineDetailNewActivity sends for a class of a line (route, fare and class from the server's data). */
    private static Intent booking(int routeId, String classesId, String monthTicket, String station) throws Exception {
        // Builds the extras from the server's own line and class records, so fare, time and counts
        // match what the server will check.
        JSONObject line = lineOf(routeId);
        JSONObject klass = StubBackend.classOf(classesId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineBookingNewActivity.class);
        intent.putExtra("line_id", routeId);
        intent.putExtra("line_price", line.getDouble("ticketPrice"));
        intent.putExtra("line_shift_time", klass.getString("classesTime"));
        intent.putExtra("line_shift_id", classesId);
        intent.putExtra("monthTicket", monthTicket);
        intent.putExtra("monthTicketCounts", klass.getString("monthlyTicketCounts"));
        intent.putExtra("changeRemind", line.getString("changeRemind"));
        intent.putExtra("remind", klass.getString("reminds"));
        intent.putExtra("routeType", line.getInt("routeType"));
        intent.putExtra("isSheet", 0);
        intent.putExtra("locationId", station);
        // companyId is only added for a line with a nonzero company, as for route 4.
        if (line.getInt("companyId") != 0) {
            intent.putExtra("companyId", line.getInt("companyId"));
        }
        return intent;
    }

    private static LineBookingNewActivity open(Intent intent) throws Exception {
        LineBookingNewActivity screen = Robolectric.buildActivity(LineBookingNewActivity.class, intent).setup().get();
        // A filled apply_add_class label is the signal that the screen's data has arrived from the
        // server.
        StubBackend.idleUntil(() -> text(screen, R.id.apply_add_class).length() > 0);
        return screen;
    }

    /** Books the first day that can still be sold (the next month's when this one has none left) and opens the pay sheet. */
    private static LineBookingPayActivity paySheet(Intent intent) throws Exception {
        LineBookingNewActivity screen = open(intent);
        // Books the first bookable day. bookableCells may first move the calendar to next month.
        tap(screen, bookableCells(screen).get(0));
        return Robolectric.buildActivity(LineBookingPayActivity.class, goToPay(screen)).setup().get();
    }

    /** go_to_pay, the change reminder and, near departure, the confirmation: the pay sheet's intent. */
    private static Intent goToPay(LineBookingNewActivity screen) throws Exception {
        screen.findViewById(R.id.go_to_pay).performClick();
        // The first dialog after go_to_pay is confirmed before waiting.
        confirm();
        final Intent[] pay = new Intent[1];
        // The wait ends when either the pay sheet was started, its intent kept here because
        // started() removes it from the buffer, or the final payment dialog titled 确认支付吗？ is
        // showing.
        StubBackend.idleUntil(() -> (pay[0] = started(LineBookingPayActivity.class)) != null
                || ShadowDialog.getLatestDialog().isShowing() && "确认支付吗？".equals(text(ShadowDialog.getLatestDialog(), R.id.title_text)));
        if (pay[0] == null) {
            // In the dialog case, confirming it is what starts the pay sheet.
            confirm();
            pay[0] = started(LineBookingPayActivity.class);
        }
        return pay[0];
    }

    private static void confirm() {
        // Clicks confirm on whatever dialog Robolectric last created. Callers rely on the right
        // dialog being the latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    private static void choosePayWay(LineBookingPayActivity sheet, int row) {
        sheet.findViewById(R.id.pay_way).performClick();
        Intent toWays = started(LinePayWayActivity.class);
        LinePayWayActivity ways = Robolectric.buildActivity(LinePayWayActivity.class, toWays).setup().get();
        ways.findViewById(row).performClick();
        // The pay-way screen's result is passed back on the request that opened it, as Android
        // would.
        shadowOf(sheet).receiveResult(toWays, shadowOf(ways).getResultCode(), shadowOf(ways).getResultIntent());
    }

    /** The shift booked on the pay sheet (its first). */
    private static int selectedShift(LineBookingPayActivity sheet) {
        SelectionState state = (SelectionState) sheet.getIntent().getSerializableExtra("ticketInfo");
        // The selection map is keyed by shift id. The first key is the booked shift when only one
        // day was booked.
        return state.getSelectionMap().keySet().iterator().next();
    }

    private static DiscountCouponsActivity coupons(Intent intent) throws Exception {
        DiscountCouponsActivity screen = Robolectric.buildActivity(DiscountCouponsActivity.class, intent).setup().get();
        // The wait lasts until the coupon grid has at least one item, so the ids read next come
        // from the server's reply.
        StubBackend.idleUntil(() -> grid(screen, R.id.coupons_gridview).getAdapter().getCount() > 0);
        return screen;
    }

    private static List<String> couponIds(DiscountCouponsActivity screen) {
        GridView grid = grid(screen, R.id.coupons_gridview);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The ids are kept in grid order, so an index in this list is the grid position
            // tapCoupon clicks.
            ids.add(((Coupon) grid.getAdapter().getItem(i)).getUserCouponsId());
        }
        return ids;
    }

    private static void tapCoupon(DiscountCouponsActivity screen, String id) {
        GridView grid = grid(screen, R.id.coupons_gridview);
        int i = couponIds(screen).indexOf(id);
        // The view for the click is built fresh from the adapter, since Robolectric lays out no
        // grid children to click.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

    private static void exchange(DiscountCouponsActivity screen, String code) {
        ((ClearContentEditText) screen.findViewById(R.id.exchange_code_et)).getEditText().setText(code);
        screen.findViewById(R.id.exchange_btn).performClick();
    }

    // ---------------------------------------------------------------- the calendar

    private static GridView grid(Activity screen, int id) {
        return (GridView) screen.findViewById(id);
    }

    private static BookingOptions cell(Activity screen, int i) {
        // Cells are read through the adapter, so the index is the grid position: 0 to 41.
        return (BookingOptions) grid(screen, R.id.line_date_gridView).getAdapter().getItem(i);
    }

    /** The cells of days on sale (the next month's when this month has none left). */
    private static List<Integer> openCells(LineBookingNewActivity screen) {
        // The margin of zero counts any day whose class is still after now, including today's
        // class a few minutes out.
        return openCells(screen, 0);
    }

    /**
     * The cells of days on sale that leave more than the stop-sales minutes from now, with a minute more for the test's
     * own steps: today's class may be on the calendar but too close to sell.
     */
    private static List<Integer> bookableCells(LineBookingNewActivity screen) throws Exception {
        // The stop-sales minutes come from the server's rules, with one minute more for the test's
        // own steps: with a 5-minute stop, only classes more than 6 minutes out count.
        return openCells(screen, server.data().getJSONObject("bookingRules").getInt("stopSalesMinutes") + 1);
    }

    private static List<Integer> openCells(LineBookingNewActivity screen, int minutesAhead) {
        // A cell counts when it is on sale, has seats, and its day plus the class time is after
        // now plus the margin.
        LocalDateTime earliest = LocalDateTime.now().plusMinutes(minutesAhead);
        String time = screen.getIntent().getStringExtra("line_shift_time");
        List<Integer> open = new ArrayList<Integer>();
        // The second pass runs only when the first found nothing. It presses the right arrow, and
        // the screen stays on next month afterwards.
        for (int pass = 0; pass < 2 && open.isEmpty(); pass++) {
            if (pass == 1) {
                screen.findViewById(R.id.right).performClick();
            }
            for (int i = 0; i < 42; i++) {
                if (cell(screen, i).getOptionalFlag() && cell(screen, i).getMaxCount() > 0
                        && LocalDateTime.parse(cell(screen, i).getLabel() + "T" + time).isAfter(earliest)) {
                    open.add(i);
                }
            }
        }
        return open;
    }

    private static int find(Activity screen, String day) {
        // The first cell with that label is returned. A day not in the 42 cells fails the test.
        for (int i = 0; i < 42; i++) {
            if (day.equals(cell(screen, i).getLabel())) {
                return i;
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    private static String status(Activity screen, int i) {
        GridView grid = grid(screen, R.id.line_date_gridView);
        // The status text is read from a freshly built view for that cell.
        return text(grid.getAdapter().getView(i, null, grid), R.id.ticketStatus);
    }

    private static void tap(Activity screen, int i) {
        GridView grid = grid(screen, R.id.line_date_gridView);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

    // ---------------------------------------------------------------- the server's data

    private static JSONObject lineOf(int routeId) throws Exception {
        // Returns the live JSON object, so a put on it changes the server's data until restored.
        JSONArray lines = server.data().getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            if (lines.getJSONObject(i).getInt("routeId") == routeId) {
                return lines.getJSONObject(i);
            }
        }
        throw new AssertionError("no line " + routeId);
    }

    /** Seats left on a shift (shiftId = class * 100000 + day number). */
    private static int seatsLeft(int shiftId) throws Exception {
        // A shift id packs the class and the epoch day: class 12 on epoch day 20000 is 12 × 100000
        // + 20000 = 1220000, which splits back into 12 and 20000.
        String classesId = String.valueOf(shiftId / 100000);
        String day = LocalDate.ofEpochDay(shiftId % 100000).toString();
        // A day with no seat key has the class's full default seats.
        return server.data().getJSONObject("seats").optInt(classesId + "@" + day, StubBackend.classOf(classesId).getInt("seats"));
    }

    private static JSONObject lastOrder() throws Exception {
        JSONArray orders = server.data().getJSONArray("orders");
        // Orders are read as appended, so the last one is the order this test just placed.
        return orders.getJSONObject(orders.length() - 1);
    }

    private static JSONObject ticket(String id) throws Exception {
        JSONArray tickets = server.data().getJSONArray("tickets");
        for (int i = 0; i < tickets.length(); i++) {
            // Tickets are matched on the server's TICKETID field. An unknown id fails the test.
            if (id.equals(tickets.getJSONObject(i).getString("TICKETID"))) {
                return tickets.getJSONObject(i);
            }
        }
        throw new AssertionError("no ticket " + id);
    }

    private static JSONObject coupon(String id) throws Exception {
        JSONArray coupons = server.data().getJSONArray("userCoupons");
        for (int i = 0; i < coupons.length(); i++) {
            // Coupons are matched on userCouponsId across all users' coupons.
            if (id.equals(coupons.getJSONObject(i).getString("userCouponsId"))) {
                return coupons.getJSONObject(i);
            }
        }
        throw new AssertionError("no coupon " + id);
    }

    // ---------------------------------------------------------------- helpers

    private static String inMinutes(int minutes) {
        // The time is local, formatted as HH:mm, the form classesTime uses. The multiplication is
        // done in long.
        return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /** The first activity of that class started since the last look (others stay for later looks), or null. */
    private static Intent started(Class<?> of) {
        Intent next;
        // Every start queued since the last call is moved into the buffer first, so none is lost
        // when the match is for another class.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            STARTED.add(next);
        }
        for (Intent i : STARTED) {
            // Intents without a component, such as implicit ones, are skipped.
            if (i.getComponent() != null && of.getName().equals(i.getComponent().getClassName())) {
                // Removing during the loop is followed straight away by the return, so iteration
                // never goes on after the change.
                STARTED.remove(i);
                return i;
            }
        }
        return null;
    }

    /** Lets the app and the server work until an activity of that class is started. */
    private static Intent awaitStart(Class<?> of) throws Exception {
        final Intent[] found = new Intent[1];
        // started() runs on every round of the wait, and its result is kept in the array for after
        // the wait.
        StubBackend.idleUntil(() -> (found[0] = started(of)) != null);
        return found[0];
    }

    /** Whether My trips' current list shows the ticket, loading its further pages as the user would. */
    private static boolean listed(UserSheetActivity myTrips, String ticketId) throws Exception {
        SheetTicketFragment current = null;
        // The last SheetTicketFragment among the manager's fragments is the one used as the
        // current list.
        for (Fragment f : myTrips.getSupportFragmentManager().getFragments()) {
            current = f instanceof SheetTicketFragment ? (SheetTicketFragment) f : current;
        }
        final TicketAdapter adapter = current.getAdapter();
        // The first page must have loaded before scanning begins.
        StubBackend.idleUntil(() -> adapter.getCount() > 0);
        for (int shown = 0; shown < adapter.getCount(); ) {
            // Only tickets added since the last scan are checked.
            for (int i = shown; i < adapter.getCount(); i++) {
                if (ticketId.equals(adapter.getTicket(i).getTicketId())) {
                    return true;
                }
            }
            shown = adapter.getCount();
            ListView list = current.getTicketList();
            // Clicking the list's last row asks for the next page.
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
            final int before = shown;
            try {
                // idleUntil fails with an AssertionError when no more tickets arrive, which is
                // read here as the last page.
                StubBackend.idleUntil(() -> adapter.getCount() > before);
            } catch (AssertionError lastPage) {
                return false;
            }
        }
        return false;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        // A null dialog reads as an empty string, so a check made before any dialog exists fails
        // its comparison instead of throwing.
        return dialog == null ? "" : ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
