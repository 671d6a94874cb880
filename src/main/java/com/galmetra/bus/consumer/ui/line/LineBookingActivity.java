/*
 * Books tickets on a line shift and pays for them. onCreate reads the line's details from the
 * intent extras, fills the views and asks the server for shift info through ShiftInfoCallback. It
 * then links LineDateView to the count control, and LineDateView reports ticket-count changes back
 * through onTotalNumChange. The price shown and the pay check both come from ticketCount times
 * ticketPrice minus the coupon amount disAmount. Paying builds a JSON array of shiftId and count
 * entries, mapping each chosen day's key to a shift through the shifts list, and then creates an
 * order with the chosen pay channel. UnionPay results arrive in onActivityResult, and a success
 * finishes the screen with RESULT_OK.
 */
package com.galmetra.bus.consumer.ui.line;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galmetra.bus.common.model.DayItem;
import com.galmetra.bus.common.model.TicketInfo;
import com.galmetra.bus.common.util.DateUtils;
import com.galmetra.bus.common.util.ToastUtils;
import com.galmetra.bus.common.widget.AddAndSubView;
import com.galmetra.bus.common.widget.LineDateView;
import com.galmetra.bus.common.widget.OnTotalNumChangeListener;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.api.ConsumerApi;
import com.galmetra.bus.consumer.data.user.UserSession;
import com.galmetra.bus.consumer.ui.BaseActivity;
import com.galmetra.bus.consumer.ui.login.LoginActivity;
import com.galmetra.bus.consumer.ui.order.DiscountCouponsActivity;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线路预约页面
 * 注意： 显示的时候票列表，数据为活动票，后台返回的为购买票，
 * 发送到后台的为购买票，需要进行映射转化。
 *
 */
public class LineBookingActivity extends BaseActivity implements View.OnClickListener, OnTotalNumChangeListener {
    private int lineId;
    private String lineName;
    private String shiftId;
    private String shiftTime;
    /**
     * The 3.6 default does not survive: onCreate overwrites it with the "line_price" extra, which
     * becomes 0 when that extra is missing.
     */
    private double ticketPrice = 3.6;      // 线路价格
    private int ticketCount = 0;        // 选票的数量
    private RadioGroup payGroup;
    Context context;
    private TextView totalView;
    private TextView lastPriceView;
    private int distance;
    private int travelTime;
    private final String defaultPayCode = "00";
    private AddAndSubView numberView;
    LineDateView dateView;
    private ProgressDialog progressDialog;
    /**
     * These channel values, 0 and 1, are sent to createOrder. onClick assigns the same literals to
     * payType, so the two must stay equal.
     */
    private final int ALIPAY_CHANNEL = 0;
    private final int UPPAY_CHANNEL = 1;
    private String discountCouponsId;

    /** 默认为支付宝支付 */
    private int payType = ALIPAY_CHANNEL;

    private long startTime;

    /** 优惠券优惠的金额 */
    private double disAmount = 0;

    private void initViews() {
        viewHelper().find(R.id.tv_left).setText(R.string.back).setVisibility(View.VISIBLE);
        viewHelper().find(R.id.tv_title).setText(R.string.line_booking_titile);
        viewHelper().find(R.id.line_time_tv).setText(shiftTime);
        viewHelper().find(R.id.line_detail_name).setText(lineName);
        viewHelper().find(R.id.line_detail_price).setText(ticketPrice + "");
        viewHelper().find(R.id.line_booking_distance_time).setText(DateUtils.formatDistanceTime(this, distance + "", travelTime + ""));
        dateView = (LineDateView) findViewById(R.id.line_booking_date_view);
        dateView.setVisibility(View.VISIBLE);
        numberView = (AddAndSubView) findViewById(R.id.line_booking_num_view);
        totalView = (TextView) findViewById(R.id.line_booking_total);
        payGroup = (RadioGroup) findViewById(R.id.line_booking_pay_rg);
        // 初始化总价
        lastPriceView = (TextView) findViewById(R.id.line_booking_last_price);
        // At this point ticketCount and disAmount are both 0, so the first amount shown is 0.0.
        lastPriceView.setText(getString(R.string.price, calculatePayable()));
        // 默认支付宝支付
        payGroup.check(R.id.line_booking_alipay_rb);
        dateView.setAddAndSubView(numberView);
    }

    /** 显示当前支付总金额(实际支付的钱) */
    private void showTotalPrice(double total) {
        BigDecimal bigDecimal = null;
        double showPrice = 0;
        // A coupon worth more than the tickets would give a negative total, which is shown as 0.
        // For example, 2 × 3.6 = 7.2 with a coupon of 10 gives -2.8, which displays as 0.0.
        if (total > 0) {
            showPrice = total;
        }
        // The double is rounded half-up to one decimal place, so 7.25 displays as 7.3.
        bigDecimal = new BigDecimal(showPrice);
        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        lastPriceView.setText(getString(R.string.price, bigDecimal));
    }

    /**
     * Created when the field is initialized, with a reference to this activity.
     */
    Handler handler = new BookingHandler(this);

    /** 处理支付结果 */
    private void handlePayResult(Boolean isSuccess, String errorMessage) {
        // Success shows a toast, sets RESULT_OK and closes the screen. A failure shows a toast
        // only when the message is non-null and DateUtils.isEmpty reports it as not empty.
        if (isSuccess) {
            ToastUtils.show(context, getString(R.string.success_payment));
            setResult(RESULT_OK);
            finish();
        } else if (errorMessage != null && !DateUtils.isEmpty(errorMessage, true)) {
            ToastUtils.show(context, errorMessage);
        }
    }

    private void requestShiftInfo(String shiftId) {
        // The shift id is the string taken from the "line_shift_id" extra. findShiftId reads
        // shifts, which is not assigned anywhere in this class.
        ConsumerApi.getShiftInfo(shiftId, new ShiftInfoCallback(this));
    }

    /** 请求支付宝订单 */
    private void requestAlipayOrder(String summary, int payChannel) {
        // The dialog is kept in a field so dismissProgress can close it; each new request replaces
        // the reference.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.data_is_requesting));
        // discountCouponsId stays null until a coupon result arrives, and ticketCount is the total
        // across all selected days.
        ConsumerApi.createOrder(lineId + "", summary, ticketCount, payChannel, discountCouponsId, new BookingCallback(this));
    }

    private void initData() {
        showTicketTotal(0);
        requestShiftInfo(shiftId);
    }

    List shifts;

    private void showTicketTotal(int ticketCount) {
        String numByPrice = ticketCount + "";
        // For example, 3 tickets at 3.6 give 10.8, so totalPrice is "10.8".
        String totalPrice = "" + new BigDecimal(ticketCount * ticketPrice).setScale(1, BigDecimal.ROUND_HALF_UP);
        String text = getString(R.string.line_booking_total, numByPrice, totalPrice);

        // Only the first occurrence of the count digits in the formatted text is coloured.
        final int numStart = text.indexOf(numByPrice);
        final int numEnd = numStart + numByPrice.length();
        SpannableString styleText = new SpannableString(text);
        styleText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_orange)), numStart, numEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final int priceEnd = text.length();
        // This span assumes the template ends with the price. It colours the price plus the one
        // character just before it. For a text ending in "X10.8", the span starts 5 characters
        // from the end.
        final int priceStart = priceEnd - totalPrice.length() - 1;
        styleText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_orange)), priceStart, priceEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        totalView.setText(styleText);
    }

    /** 获取银联订单 */
    private void requestUnionpayOrder(String summary, int payChannel) {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.data_is_requesting));
        ConsumerApi.createOrder(lineId + "", summary, ticketCount, payChannel, discountCouponsId, new UnionpayCallback(this));
    }

    private int findShiftId(int ticketKey) {
        // This is a linear search by ticket key. When nothing matches it returns 0, and that 0
        // goes into the order JSON as the shiftId.
        for (TicketInfo ticket : (List<TicketInfo>) shifts) {
            if (ticketKey == ticket.getKey()) {
                return ticket.getShiftId();
            }
        }
        return 0;
    }

    private void bindListeners() {
        viewHelper().find(R.id.layout_left).setOnClickListener(this);
        viewHelper().find(R.id.line_booking_alipay_layout).setOnClickListener(this);
        viewHelper().find(R.id.line_booking_uppay_layout).setOnClickListener(this);
        viewHelper().find(R.id.line_booking_pay).setOnClickListener(this);
        viewHelper().find(R.id.user_discount_coupons).setOnClickListener(this);

        // Changes in the date view's ticket count reach onTotalNumChange.
        dateView.setOnTotalNumChangeListener(this);
    }

    // 判断是否能够支付
    private boolean canPay() {
        final double payable = calculatePayable();
        // Payment is silently refused when nothing is owed, for example with no tickets selected
        // or when the coupon covers the whole cost.
        if (payable <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /** 计算还需支付的钱(实际支付的钱) */
    private double calculatePayable() {
        return this.ticketCount * this.ticketPrice - this.disAmount;
    }

    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private String buildOrderJson() {
        final List<DayItem> items = dateView.getBuyTicketList();
        // With no selected days this returns an empty string, and both pay methods treat that as
        // "send nothing".
        if (items != null && items.size() > 0) {
            final JSONArray jsonArray = new JSONArray();
            for (DayItem item : items) {
                JSONObject json = new JSONObject();
                try {
                    // Each day becomes one object. For example, a day with key 5 that matches a
                    // ticket whose shiftId is 12, with count 2, gives {"shiftId":12,"count":2}.
                    json.put("shiftId", findShiftId(item.getKey()));
                    json.put("count", item.getCount());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(json);
            }
            return jsonArray.toString();
        } else {
            return "";
        }
    }

    private void payByAlipay() {
        String summary = buildOrderJson();
        // The order request goes out only when buildOrderJson produced a non-empty summary.
        if (!DateUtils.isEmpty(summary, true)) {
            requestAlipayOrder(summary, ALIPAY_CHANNEL);
        }
    }

    private void payByUnionpay() {
        String summary = buildOrderJson();
        if (!DateUtils.isEmpty(summary, true)) {
            requestUnionpayOrder(summary, UPPAY_CHANNEL);
        }
    }

    @Override
    public void onTotalNumChange(int totalNum) {
        // 选票的数量改变
        this.ticketCount = totalNum; // 票的数量
        // The count is stored first, because both showTicketTotal's argument and calculatePayable
        // use it.
        showTicketTotal(this.ticketCount); // 显示总数， 即要支付的总额
        // 支付金额改变，重新计算应支付的金额
        showTotalPrice(calculatePayable());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Request code 3 matches the coupon screen started in onClick, and that screen answers
        // with result code 25.
        if (requestCode == 3) { // 获取优惠券信息
            if (resultCode == 25) {
                Bundle bundle = result.getExtras();
                discountCouponsId = bundle.getString("discountCouponsId");
                String disPrice = bundle.getString("price");
                try {
                    // A missing or unparseable price throws and is caught, so disAmount keeps its
                    // previous value while discountCouponsId is still replaced.
                    disAmount = Double.valueOf(bundle.getString("price"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 重置实际需要支付的费用
                showTotalPrice(calculatePayable());
                if (disAmount > 0) {
                    // The label shows the price string exactly as the coupon screen returned it.
                    viewHelper().find(R.id.discount_number).setText(getString(R.string.line_book_discount, disPrice));
                } else {
                    viewHelper().find(R.id.discount_number).setText(getString(R.string.coupons_not_used));
                }
            }
        } else {
            // Any request code other than 3 is treated as a UnionPay result. It is ignored while
            // payType is Alipay or when no data came back.
            if (payType == ALIPAY_CHANNEL || result == null) {
                return;
            }
            // 获取银联支付的结果
            String payResult = result.getExtras().getString("pay_result");
            // The result strings are compared case-insensitively; any value other than success,
            // fail or cancel is ignored.
            if (payResult.equalsIgnoreCase("success")) {
                this.handlePayResult(true, "");
            } else if (payResult.equalsIgnoreCase("fail")) {
                String message = getString(R.string.fail_payment);
                this.handlePayResult(false, message);
            } else if (payResult.equalsIgnoreCase("cancel")) {
                String message = getString(R.string.user_cancel_payment);
                this.handlePayResult(false, message);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        // 优惠券
            case R.id.user_discount_coupons:
                intent = new Intent(context, DiscountCouponsActivity.class);
                // Mode 1 is passed to the coupon screen, and its reply comes back through
                // onActivityResult with request code 3.
                intent.putExtra("discount_coupons_mode", 1);
                startActivityForResult(intent, 3);
                break;
            // 支付选项 - 支付宝
            case R.id.line_booking_alipay_layout:
                payGroup.check(R.id.line_booking_alipay_rb);
                payType = 0;
                break;
            case R.id.line_booking_uppay_layout: // 支付选项 - 银联
                payGroup.check(R.id.line_booking_uppay_rb);
                payType = 1;
                break;
            case R.id.line_booking_pay: // 确定支付按钮
                if (UserSession.getInstance().isLogin()) { // 已登录
                    // Login is checked before anything else. LoginActivity is started without a
                    // result, so after logging in the user has to tap pay again.
                    if (canPay()) {
                        if (payType == ALIPAY_CHANNEL) { // 支付宝
                            payByAlipay();
                        } else if (payType == UPPAY_CHANNEL) { // 银联
                            payByUnionpay();
                        }
                    }
                } else { // 未登录，先登录
                    intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.layout_left:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_line_booking);
        // Missing extras fall back to 0 for numbers and null for strings.
        lineId = getIntent().getIntExtra("line_id", 0);
        lineName = getIntent().getStringExtra("line_name");
        ticketPrice = getIntent().getDoubleExtra("line_price", 0);
        shiftTime = getIntent().getStringExtra("line_shift_time");
        shiftId = getIntent().getStringExtra("line_shift_id");
        distance = getIntent().getIntExtra("line_distance", 0);
        travelTime = getIntent().getIntExtra("line_time", 0);
        // initViews must run first, because initData writes to totalView and bindListeners uses
        // dateView, both of which it assigns.
        initViews();
        initData();
        bindListeners();
    }
}
