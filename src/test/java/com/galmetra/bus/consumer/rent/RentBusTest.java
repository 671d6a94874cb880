/*
 * Robolectric tests for renting a bus: they sign in the seed user before each test, then drive the
 * rental tab's three steps, my rentals, the detail, payment, refund, invoice and notice screens.
 * Each test checks both the labels on screen and the JSON rows stored in the class's StubServer.
 * Screens are chained by hand: started() drains the application's started-activity queue for the
 * wanted class, the test builds that activity from the intent, and for-result answers go back
 * through receiveResult. labels() and detail() both rebuild my rentals, whose list is kept in
 * lastList for the row click. row() returns the server's own JSON objects, so assertions see later
 * changes and a test can undo one.
 */
package com.galmetra.bus.consumer.rent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.adapter.CouponAdapter;
import com.galmetra.bus.consumer.adapter.RentOrderAdapter;
import com.galmetra.bus.consumer.timePickerDialog.WheelView;
import com.galmetra.bus.consumer.ui.line.DiscountCouponsActivity;
import com.galmetra.bus.consumer.ui.line.LineMapSearchActivity;
import com.galmetra.bus.consumer.ui.line.LinePayWayActivity;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;
import com.galmetra.bus.consumer.ui.mainMenu.SecondRentBusActivity;
import com.galmetra.bus.consumer.ui.mainMenu.ThirdRentBusActivity;
import com.galmetra.bus.consumer.ui.mySheet.UserRentBusNewActivity;
import com.galmetra.bus.consumer.ui.rentBus.BusOrdersInvoiceDetailActivity;
import com.galmetra.bus.consumer.ui.rentBus.RentBusBookingActivity;
import com.galmetra.bus.consumer.ui.rentBus.RentBusDetailActivity;
import com.galmetra.bus.consumer.ui.rentBus.RentBusText;
import com.galmetra.bus.consumer.ui.rentBus.RentOrderApplyRefundActivity;
import com.galmetra.bus.consumer.widget.ClearContentEditText;
import com.galmetra.bus.consumer.widget.MyAdGallery;
import com.galmetra.bus.stubserver.RentApi;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** Renting a bus through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RentBusTest {

    /**
     * Shared by every test in the class; row() reads it, and RentApi.quote changes an order in it.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() {
        server = StubBackend.start();
    }

    /**
     * Runs before each test, so the requests a test makes are saved for this user and my rentals
     * lists them.
     */
    @Before
    public void signIn() {
        StubBackend.signInSeedUser(RuntimeEnvironment.getApplication());
    }

    /** The three-step request → addRentBus → the new order's detail, and the rental tab's form is reset. */
    @Test
    public void requestInThreeStepsShowsTheNewOrderAndResetsTheForm() throws Exception {
        ConsumerResideActivity home = rentalTab();
        // pickPlace takes longitude before latitude, in the same order place() writes the extras.
        pickPlace(home, R.id.start_layout, "南京南站", "118.7981", "31.9684");
        pickPlace(home, R.id.end_layout, "中山陵", "118.8481", "32.0640");
        // double_line selects a round trip, which is why an end time is picked and the detail
        // later shows the return time.
        home.findViewById(R.id.double_line).performClick();
        // Three days ahead keeps both times in the future, and the end falls after the start on
        // the same day, so neither time check refuses them.
        Calendar start = daysAhead(3, 9, 30), end = daysAhead(3, 18, 0);
        pickTime(home, R.id.startTime, start);
        pickTime(home, R.id.endTime, end);
        // These fields are ClearContentEditText wrappers, and type() writes into the EditText they
        // contain.
        type(home, R.id.total_num, "45");
        type(home, R.id.bus_number, "1");
        home.findViewById(R.id.rent_commit).performClick();

        Intent toSecond = started(SecondRentBusActivity.class);
        SecondRentBusActivity second = Robolectric.buildActivity(SecondRentBusActivity.class, toSecond).setup().get();
        second.findViewById(R.id.add_layout).performClick();
        // The pass-through place picker's answer goes back with the same result code that
        // pickPlace sends.
        shadowOf(second).receiveResult(started(LineMapSearchActivity.class), 65, place("钟山风景区", "118.8396", "32.0617"));
        ((EditText) second.findViewById(R.id.remark)).setText("车上需要麦克风");
        second.findViewById(R.id.rent_commit).performClick();

        Intent toThird = started(ThirdRentBusActivity.class);
        final ThirdRentBusActivity third = Robolectric.buildActivity(ThirdRentBusActivity.class, toThird).setup().get();
        type(third, R.id.contact_people, "王先生");
        type(third, R.id.contact_telephone, "13800000001");
        // definitive picks the invoice choice that is saved as receiptStatus "1", which needs the
        // head, tax number, mailing address, addressee and phone typed below.
        third.findViewById(R.id.definitive).performClick();
        type(third, R.id.invoice_head_et, "南京示例科技有限公司");
        type(third, R.id.pay_taxes_et, "91320100MA1EXAMPLE");
        type(third, R.id.email_address_et, "南京市玄武区示例路1号");
        type(third, R.id.addressee_et, "赵会计");
        type(third, R.id.addressee_number_et, "13700000003");
        third.findViewById(R.id.rent_commit).performClick();
        // The third step finishes once addRentBus has answered, so waiting on isFinishing tells
        // the test that the request is stored.
        StubBackend.idleUntil(() -> third.isFinishing());

        // The third step then starts the detail of the new order, whose intent is taken from the
        // queue.
        RentBusDetailActivity detail = Robolectric.buildActivity(RentBusDetailActivity.class,
                started(RentBusDetailActivity.class)).setup().get();
        assertEquals("请等待商家报价", text(detail, R.id.order_price));
        assertEquals("南京南站", text(detail, R.id.start_place));
        assertEquals("往返", text(detail, R.id.rent_way));
        // The screen shows times to the minute, while the server stores startTime with ":00"
        // seconds added, as the row check below shows.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(end.getTime()), text(detail, R.id.back_time));
        assertEquals("1.钟山风景区\n", text(detail, R.id.pass_location));
        // The order number shown on the detail is the key used to find the stored request.
        JSONObject saved = row("rentBuses", "rentBusNumber", text(detail, R.id.rent_order_number));
        assertEquals("1001", saved.getString("userId"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(start.getTime()), saved.getString("startTime"));
        assertEquals(45, saved.getInt("peopleCount"));
        assertEquals("1", saved.getString("receiptStatus"));
        assertEquals("车上需要麦克风", saved.getString("remarks"));
        // Pass-through places are stored as name@longitude,latitude.
        assertEquals("钟山风景区@118.8396,32.0617", saved.getString("pathwayLongLat"));

        // The third step's OK closes the second with 25, which resets the rental tab's form.
        shadowOf(second).receiveResult(toThird, shadowOf(third).getResultCode(), null);
        shadowOf(home).receiveResult(toSecond, shadowOf(second).getResultCode(), null);
        assertEquals("", text(home, R.id.start_place_rent));
        assertEquals("", ((ClearContentEditText) home.findViewById(R.id.total_num)).getEditText().getText().toString());
        // The reset puts the way back to one-way.
        assertTrue(((RadioButton) home.findViewById(R.id.single_line)).isChecked());

        // The operator quotes it (by its price rule, at this test's call): it is then waiting for payment.
        double price = RentApi.quote(server, saved.getString("rentBusId"));
        assertEquals("待付款 ￥" + price, labels().get(saved.getString("rentBusId")));
    }

    /** My rentals list each of the user's requests with its state; the detail offers the action that state allows. */
    @Test
    public void myRentalsShowEachStateAndTheActionItAllows() throws Exception {
        Map<String, String> labels = labels();
        // A request that has not been quoted has an empty price label, which leaves the trailing
        // space after the status.
        assertEquals("已提交 ", labels.get("5002"));
        assertEquals("待付款 ￥1800.0", labels.get("5001"));
        assertEquals("已付款 ￥1000.0", labels.get("5006"));
        assertEquals("已退款 ￥950.0", labels.get("5005"));
        assertFalse("cancelled requests and other users' are not listed", labels.containsKey("5008") || labels.containsKey("5009"));

        // Each detail() call rebuilds my rentals and taps the request's row, so every detail
        // screen starts from the server's current state.
        RentBusDetailActivity awaiting = detail("5002");
        assertEquals("请等待商家报价", text(awaiting, R.id.order_price));
        assertEquals("取消订单", text(awaiting, R.id.cancel_order));
        assertEquals(View.GONE, awaiting.findViewById(R.id.pay_layout).getVisibility());
        RentBusDetailActivity quoted = detail("5001");
        assertEquals("1800.0元", text(quoted, R.id.order_price));
        assertEquals(View.VISIBLE, quoted.findViewById(R.id.pay_layout).getVisibility());
        assertEquals("取消订单", text(quoted, R.id.cancel_order));
        assertEquals("申请退款", text(detail("5006"), R.id.cancel_order));
        RentBusDetailActivity refunded = detail("5005");
        assertEquals("退款成功", text(refunded, R.id.order_status));
        assertEquals(View.GONE, refunded.findViewById(R.id.cancel_order).getVisibility());
    }

    /** Cancelling an order that is not paid yet (cancelRentBus) removes it from my rentals. */
    @Test
    public void cancelAnUnpaidOrder() throws Exception {
        RentBusDetailActivity detail = detail("5003");
        detail.findViewById(R.id.cancel_order).performClick();
        // Confirming finishes the detail at once, before the server has answered, and the success
        // shows later only as a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(detail.isFinishing());
        StubBackend.idleUntil(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
        // The request stays in rentBuses, marked cancelled; my rentals just leaves it out.
        assertTrue(row("rentBuses", "rentBusId", "5003").getBoolean("cancelled"));
        assertFalse(labels().containsKey("5003"));
    }

    /** Alipay answers unpaid and the order stays unpaid; set paid by the test, the server hears of it and it is paid. */
    @Test
    public void payByAlipayStaysUnpaidUntilThePaymentGoesThrough() throws Exception {
        RentBusDetailActivity detail = detail("5001");
        detail.findViewById(R.id.go_to_pay).performClick();
        final RentBusBookingActivity pay = Robolectric.buildActivity(RentBusBookingActivity.class,
                started(RentBusBookingActivity.class)).setup().get();
        assertEquals("1800.0元", text(pay, R.id.line_booking_last_price));
        // PayTask has not been set to paid, so the payment comes back unpaid with the toast, the
        // booking screen stays open and the order keeps status "0".
        pay.findViewById(R.id.pay).performClick();
        StubBackend.idleUntil(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals("0", row("rentOrders", "rentBusId", "5001").getString("rentOrderStatus"));

        // The paid switch is static, so it is reset in finally; otherwise a failed wait would
        // leave later payments paid.
        PayTask.setPaid(true);
        try {
            pay.findViewById(R.id.pay).performClick();
            StubBackend.idleUntil(() -> pay.isFinishing());
        } finally {
            PayTask.setPaid(false);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        JSONObject order = row("rentOrders", "rentBusId", "5001");
        // A paid order has status "99", and the amount is stored with two decimals.
        assertEquals("99", order.getString("rentOrderStatus"));
        assertEquals("1800.00", order.getString("paidAmount"));
        // A freshly built detail sees the paid state and offers a refund.
        assertEquals("申请退款", text(detail("5001"), R.id.cancel_order));
    }

    /** The other way to pay: a rental coupon from the coupon screen (rental mode) and UnionPay; once paid the coupon is used up. */
    @Test
    public void payByUnionPayWithARentalCoupon() throws Exception {
        RentBusDetailActivity detail = detail("5007");
        detail.findViewById(R.id.go_to_pay).performClick();
        final RentBusBookingActivity pay = Robolectric.buildActivity(RentBusBookingActivity.class,
                started(RentBusBookingActivity.class)).setup().get();
        pay.findViewById(R.id.select_coupons_layout).performClick();
        Intent toCoupons = started(DiscountCouponsActivity.class);
        DiscountCouponsActivity coupons = Robolectric.buildActivity(DiscountCouponsActivity.class, toCoupons).setup().get();
        final GridView grid = (GridView) coupons.findViewById(R.id.coupons_gridview);
        StubBackend.idleUntil(() -> grid.getAdapter().getCount() > 0);
        CouponAdapter list = (CouponAdapter) grid.getAdapter();
        // The coupon is chosen by its id; if 2004 were not listed nothing would be tapped, and the
        // price assertion below would fail.
        for (int i = 0; i < list.getCount(); i++) {
            if ("2004".equals(list.getCoupon(i).getUserCouponsId())) {
                grid.performItemClick(null, i, i);
            }
        }
        shadowOf(pay).receiveResult(toCoupons, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // The booking screen takes the price after the coupon from the coupons screen's result
        // intent.
        assertEquals("￥1180.00", text(pay, R.id.line_booking_last_price));

        pay.findViewById(R.id.pay_way).performClick();
        Intent toPayWay = started(LinePayWayActivity.class);
        Activity payWay = Robolectric.buildActivity(LinePayWayActivity.class, toPayWay).setup().get();
        payWay.findViewById(R.id.line_booking_uppay_layout).performClick();
        shadowOf(pay).receiveResult(toPayWay, shadowOf(payWay).getResultCode(), shadowOf(payWay).getResultIntent());
        assertEquals("银联支付", text(pay, R.id.pay_way_name));

        // The UnionPay PayActivity is built inside the try so that its result is produced while
        // the paid switch is on; the switch is reset in finally.
        UPPayAssistEx.setPaid(true);
        Activity unionPay;
        Intent toUnionPay;
        try {
            pay.findViewById(R.id.pay).performClick();
            toUnionPay = started(PayActivity.class);
            unionPay = Robolectric.buildActivity(PayActivity.class, toUnionPay).setup().get();
        } finally {
            UPPayAssistEx.setPaid(false);
        }
        // The booking screen finishes only after the UnionPay result is handed back to it.
        shadowOf(pay).receiveResult(toUnionPay, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        assertTrue(pay.isFinishing());
        JSONObject order = row("rentOrders", "rentBusId", "5007");
        assertEquals("99", order.getString("rentOrderStatus"));
        assertEquals("1180.00", order.getString("paidAmount"));
        JSONObject coupon = row("userCoupons", "userCouponsId", "2004");
        assertTrue(coupon.getBoolean("used"));
        coupon.put("used", false); // the booking area's seed coupon, shared with its tests
    }

    /** Refund a paid order with reasons and text (saveRentRefund), then take the refund back (cancelRentRefund). */
    @Test
    public void refundAPaidOrderAndCancelTheRefund() throws Exception {
        // On a paid order cancel_order opens the refund screen instead of a cancel dialog.
        RentBusDetailActivity detail = detail("5004");
        detail.findViewById(R.id.cancel_order).performClick();
        Intent toRefund = started(RentOrderApplyRefundActivity.class);
        final RentOrderApplyRefundActivity refund = Robolectric.buildActivity(RentOrderApplyRefundActivity.class, toRefund).setup().get();
        ((ListView) refund.findViewById(R.id.reason_item)).performItemClick(null, 4, 4);
        ((EditText) refund.findViewById(R.id.applyReason)).setText("改天再去");
        refund.findViewById(R.id.commit_refund).performClick();
        StubBackend.idleUntil(() -> refund.isFinishing());
        JSONObject order = row("rentOrders", "rentBusId", "5004");
        // A requested refund has status "90".
        assertEquals("90", order.getString("rentOrderStatus"));
        assertEquals(refund.getString(R.string.plan_change) + ";改天再去", order.getString("refundReason"));

        shadowOf(detail).receiveResult(toRefund, shadowOf(refund).getResultCode(), shadowOf(refund).getResultIntent());
        assertEquals("取消退款", text(detail, R.id.cancel_order));
        detail.findViewById(R.id.cancel_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        StubBackend.idleUntil(() -> "取消退款成功".equals(ShadowToast.getTextOfLatestToast()));
        // order is the server's own JSONObject, so it shows the cancelled refund's status "99"
        // without being read again.
        assertEquals("99", order.getString("rentOrderStatus"));
    }

    /** The invoice details (专票 shows the company rows, 普票 hides them) and the rental notice. */
    @Test
    public void invoiceDetailsAndTheRentalNotice() throws Exception {
        RentBusDetailActivity detail = detail("5004");
        detail.findViewById(R.id.invoice).performClick();
        Activity invoice = Robolectric.buildActivity(BusOrdersInvoiceDetailActivity.class,
                started(BusOrdersInvoiceDetailActivity.class)).setup().get();
        // Request 5004 carries the invoice type that shows the company and bank rows, while 5006
        // below hides the bank row.
        assertEquals("专票", text(invoice, R.id.invoice_type));
        assertEquals("南京示例科技有限公司", text(invoice, R.id.invoice_head_text_right));
        assertEquals("6222000000000000001", text(invoice, R.id.invoice_bank_text_right));
        assertEquals("赵会计", text(invoice, R.id.invoice_email_text_right));

        RentBusDetailActivity plain = detail("5006");
        plain.findViewById(R.id.invoice).performClick();
        invoice = Robolectric.buildActivity(BusOrdersInvoiceDetailActivity.class,
                started(BusOrdersInvoiceDetailActivity.class)).setup().get();
        assertEquals("普票", text(invoice, R.id.invoice_type));
        assertEquals(View.GONE, invoice.findViewById(R.id.invoice_bank_text_view).getVisibility());
        assertEquals("南京市建邺区示例街2号", text(invoice, R.id.invoice_address_text_right));

        // no_use opens the rental notice, and its read button closes it.
        plain.findViewById(R.id.no_use).performClick();
        Activity notice = Robolectric.buildActivity(RentBusText.class, started(RentBusText.class)).setup().get();
        assertEquals(notice.getString(R.string.discoupons_suggestion), text(notice, R.id.coupons_remind));
        notice.findViewById(R.id.read_btn).performClick();
        assertTrue(notice.isFinishing());
    }

    /** First step: places are required and each has its own delete button; a past time or an end before the start is refused. */
    @Test
    public void firstStepRefusesMissingPlacesAndWrongTimes() throws Exception {
        ConsumerResideActivity home = rentalTab();
        type(home, R.id.total_num, "45");
        type(home, R.id.bus_number, "1");
        // With both places empty the first check refuses the start place.
        home.findViewById(R.id.rent_commit).performClick();
        assertEquals("出发地不能为空", ShadowToast.getTextOfLatestToast());
        pickPlace(home, R.id.start_layout, "南京南站", "118.7981", "31.9684");
        // The lookup is made inside start_layout because the home screen has another start_delete,
        // on the ticket tab.
        View delete = home.findViewById(R.id.start_layout).findViewById(R.id.start_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals("", text(home, R.id.start_place_rent));
        home.findViewById(R.id.rent_commit).performClick();
        assertEquals("出发地不能为空", ShadowToast.getTextOfLatestToast());

        pickPlace(home, R.id.start_layout, "南京南站", "118.7981", "31.9684");
        pickPlace(home, R.id.end_layout, "中山陵", "118.8481", "32.0640");
        home.findViewById(R.id.double_line).performClick();
        // The start time shown before the refused pick is kept, so the test can check that a
        // refused pick leaves the label as it was.
        String shown = text(home, R.id.startTime);
        pickTime(home, R.id.startTime, daysAhead(-1, 9, 0));
        assertEquals("时间过时", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, text(home, R.id.startTime));
        pickTime(home, R.id.startTime, daysAhead(3, 9, 0));
        // A return before the start is refused, and the end label is cleared.
        pickTime(home, R.id.endTime, daysAhead(3, 8, 0));
        assertEquals("返程时间有误", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(home, R.id.endTime));
        pickTime(home, R.id.endTime, daysAhead(3, 18, 0));
        // The start moved past the return, then a refused pick: the form still compares what it shows.
        pickTime(home, R.id.startTime, daysAhead(5, 9, 0));
        pickTime(home, R.id.startTime, daysAhead(-1, 9, 0));
        home.findViewById(R.id.rent_commit).performClick();
        assertEquals("返程时间不能早于出发时间", ShadowToast.getTextOfLatestToast());
        // startedNow does not wait: it drains the queue, and null means the second step never
        // started.
        assertNull(startedNow(SecondRentBusActivity.class));
    }

    /** Third step: the contact phone is checked, and each invoice choice needs its own fields before addRentBus. */
    @Test
    public void thirdStepChecksTheContactAndTheFieldsTheInvoiceNeeds() throws Exception {
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(daysAhead(4, 8, 0).getTime());
        // The intent is built by hand with the extras the second step sends, so the test starts
        // directly at the third step with no pass-through places and a one-way trip.
        Intent fromSecond = new Intent(RuntimeEnvironment.getApplication(), ThirdRentBusActivity.class)
                .putExtra("locationStr", "").putExtra("remarkStr", "").putExtra("startPlace", "新街口").putExtra("endPlace", "中山陵")
                .putExtra("startLonLat", "118.7844,32.0416").putExtra("endLonLat", "118.8481,32.0640").putExtra("startTime", start)
                .putExtra("endTime", "").putExtra("rentWayStr", "0").putExtra("totalNum", "30").putExtra("busNum", "1");
        final ThirdRentBusActivity third = Robolectric.buildActivity(ThirdRentBusActivity.class, fromSecond).setup().get();
        type(third, R.id.contact_people, "王先生");
        // Ten digits are refused by the length check, and eleven pass.
        type(third, R.id.contact_telephone, "1380000000");
        third.findViewById(R.id.rent_commit).performClick();
        assertEquals("联系电话长度不正确", ShadowToast.getTextOfLatestToast());
        type(third, R.id.contact_telephone, "13800000001");
        third.findViewById(R.id.need).performClick();
        assertEquals("专票", text(third, R.id.need)); // option 3: -1, with the bank rows
        type(third, R.id.invoice_head_et, "南京示例科技有限公司");
        type(third, R.id.pay_taxes_et, "91320100MA1EXAMPLE");
        type(third, R.id.addressee_et, "赵会计");
        type(third, R.id.addressee_number_et, "13700000003");
        // The checks run in order: the mailing address is refused before the registered address,
        // so the two are typed one after the other.
        third.findViewById(R.id.rent_commit).performClick();
        assertEquals("请输入邮寄地址", ShadowToast.getTextOfLatestToast());
        type(third, R.id.email_address_et, "南京市玄武区示例路1号");
        third.findViewById(R.id.rent_commit).performClick();
        assertEquals("注册地址不能为空", ShadowToast.getTextOfLatestToast());
        type(third, R.id.invoice_address_et, "南京市玄武区示例路1号");
        type(third, R.id.bank_account_et, "6222000000000000001");
        type(third, R.id.account_bank_et, "示例银行南京分行");
        type(third, R.id.company_phone_et, "025-84000000");
        third.findViewById(R.id.rent_commit).performClick();
        StubBackend.idleUntil(() -> third.isFinishing());
        // The new request's id comes from the rentBusId extra of the detail intent started by the
        // third step.
        JSONObject saved = row("rentBuses", "rentBusId", started(RentBusDetailActivity.class).getStringExtra("rentBusId"));
        assertEquals("-1", saved.getString("receiptStatus"));
        assertEquals("示例银行南京分行", saved.getString("accountOpeningBank"));
        assertEquals("6222000000000000001", saved.getString("bankAccount"));
    }

    // ---------------------------------------------------------------- helpers

    /** The home screen, logged in, on the rental tab's first page. */
    static ConsumerResideActivity rentalTab() throws Exception {
        ConsumerResideActivity home = Robolectric.buildActivity(ConsumerResideActivity.class).setup().get();
        // The Buy Ticket tab's banner autoplay scrolls without end under the paused looper (its scroll
        // never settles while the clock stands), so it is stopped once the banners have come.
        final MyAdGallery banners = (MyAdGallery) home.findViewById(R.id.adgallery);
        StubBackend.idleUntil(() -> banners.getAdapter() != null);
        banners.stopTimer();
        // Switching to the rental tab posts work on the main looper, which idling runs before the
        // form is used.
        home.findViewById(R.id.rent_bus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Taps a place row and answers for the place screen (LineMapSearchActivity) as a pick does. */
    static void pickPlace(Activity screen, int row, String name, String lon, String lat) throws Exception {
        screen.findViewById(row).performClick();
        // The place picker's intent is taken from the queue so that the answer matches its
        // request.
        shadowOf(screen).receiveResult(started(LineMapSearchActivity.class), 65, place(name, lon, lat));
    }

    /** The intent that started this screen, waiting for it; screens started meanwhile (notices, intros) are passed over. */
    static Intent started(final Class<? extends Activity> screen) throws Exception {
        // A one-element array lets the lambda store the intent it finds.
        final Intent[] found = new Intent[1];
        // Each poll drains the queue, so the wait stops on the first poll that sees the wanted
        // class.
        StubBackend.idleUntil(() -> (found[0] = startedNow(screen)) != null);
        return found[0];
    }

    /**
     * Empties the application's whole started-activity queue, keeping the first intent for the
     * class and dropping the rest, so a later call cannot find any of the dropped ones. Returns
     * null when none matched, and the application shadow sees starts made by any activity.
     */
    static Intent startedNow(Class<? extends Activity> screen) {
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (found == null && i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    /**
     * The place, longitude and latitude go as strings, with an empty keyword, in the form the
     * screens read from a place pick.
     */
    static Intent place(String name, String lon, String lat) {
        return new Intent().putExtra("placeName", name).putExtra("longitude", lon).putExtra("latitude", lat).putExtra("keyword", "");
    }

    /**
     * Returns today moved by the given number of days, with the hour and minute set and the
     * seconds left as now. For example, daysAhead(-1, 9, 0) is yesterday at 09:00, and add() rolls
     * over into the next or previous month.
     */
    static Calendar daysAhead(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    /** Taps a time field, turns the picker's wheels to the time and confirms. */
    static void pickTime(Activity screen, int field, Calendar at) {
        screen.findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.year)).setCurrentValue(at.get(Calendar.YEAR));
        ((WheelView) dialog.findViewById(R.id.month)).setCurrentValue(at.get(Calendar.MONTH) + 1);
        ((WheelView) dialog.findViewById(R.id.day)).setCurrentValue(at.get(Calendar.DAY_OF_MONTH));
        ((WheelView) dialog.findViewById(R.id.hour)).setCurrentValue(at.get(Calendar.HOUR_OF_DAY));
        ((WheelView) dialog.findViewById(R.id.min)).setCurrentValue(at.get(Calendar.MINUTE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity screen, int field, String value) {
        ((ClearContentEditText) screen.findViewById(field)).getEditText().setText(value);
    }

    /**
     * Set by myRentals() and used by detail() to tap a row; it always holds the list built last.
     */
    private static ListView lastList;

    /** Personal centre → my rentals (UserRentBusNewActivity, first page), once the list has come. */
    static RentOrderAdapter myRentals() throws Exception {
        // An empty intent opens the first page, and the wait ends once at least one request is
        // listed.
        Activity list = Robolectric.buildActivity(UserRentBusNewActivity.class, new Intent()).setup().get();
        final ListView view = (ListView) list.findViewById(R.id.rent_line);
        StubBackend.idleUntil(() -> adapterOf(view).getCount() > 0);
        lastList = view;
        return adapterOf(view);
    }

    /**
     * The ListView wraps its adapter in a HeaderViewListAdapter because of its header, so the
     * wrapped RentOrderAdapter is taken out.
     */
    private static RentOrderAdapter adapterOf(ListView view) {
        return (RentOrderAdapter) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
    }

    /** rentBusId -> "status price" as my rentals show them. */
    static Map<String, String> labels() throws Exception {
        // Each row view is built afresh through getView with no old view or parent, and its status
        // and price labels are read.
        Map<String, String> labels = new HashMap<String, String>();
        RentOrderAdapter adapter = myRentals();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            labels.put(adapter.getOrderAt(i).getRentBusId(), text(row, R.id.order_status) + " " + text(row, R.id.rent_price_see));
        }
        return labels;
    }

    /** Taps the request's row in my rentals and opens the detail screen it starts. */
    static RentBusDetailActivity detail(String rentBusId) throws Exception {
        RentOrderAdapter adapter = myRentals();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getOrderAt(i).getRentBusId().equals(rentBusId)) {
                // The header takes ListView position 0, so adapter index i is clicked at position
                // i + 1.
                lastList.performItemClick(null, i + 1, i);
                return Robolectric.buildActivity(RentBusDetailActivity.class, started(RentBusDetailActivity.class)).setup().get();
            }
        }
        // Fails the test when the request is not in my rentals, for example after it has been
        // cancelled.
        throw new AssertionError("not listed: " + rentBusId);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searches a section of the server's data for the first row whose key, as a string, equals
     * value, and returns the live object or null. optString gives "" for a missing key, so such
     * rows never match a non-empty value.
     */
    static JSONObject row(String section, String key, String value) throws Exception {
        JSONArray all = server.data().getJSONArray(section);
        for (int i = 0; i < all.length(); i++) {
            if (value.equals(all.getJSONObject(i).optString(key))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }
}
