/*
 * Runs a bottom-sheet payment screen for booked bus-line tickets: it reads the ticket count,
 * prices, route flags and company subsidy from the launching Intent, shows the amount due after
 * subsidy and an optional coupon, and lets the user change the coupon or payment way through child
 * activities whose replies come back in onActivityResult. Pressing pay recomputes the amount; zero
 * goes to a coupon order, anything else to an order for the chosen way through BusApi. Every
 * BusApi callback posts a Message to the shared handler, which parses the JSON reply on the main
 * thread, starts the Alipay, UnionPay or WeChat SDK, and then finishes, reports or cancels the
 * order. tradeNo, orderId, payWay and the three coupon fields carry state between these steps.
 */
package com.galmetra.bus.consumer.ui.line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.api.PayResult;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.DeviceInfo;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.SelectionState;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.ui.mySheet.UserSheetActivity;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the coupon row, the pay-way row and the pay button; the tap
 * area outside the sheet gets a separate anonymous listener.
 */
public class LineBookingPayActivity extends BusgeBusBaseActivity implements OnClickListener {
    /**
     * Message what-codes used by the handler; each request method posts its reply under one of
     * them, and -1 is used for every network or API failure.
     */
    private static final int MSG_UNIONPAY_ORDER = 4;
    private static final int MSG_ALIPAY_ORDER = 3;
    private static final int MSG_WECHAT_ORDER = 7;// 微信下单
    private static final int MSG_BALANCE_ORDER = 6;
    private static final int MSG_CONFIRM_PAY = 9;
    private static final int MSG_PAY_RESULT = 5;
    /**
     * Pay-way codes compared with the int stored under the "pay_way" preference and returned in
     * the "pay_way" extra from LinePayWayActivity; the Alipay, UnionPay, WeChat and enterprise
     * request methods also send them as the order's pay mode.
     */
    private static final int PAY_WAY_ALIPAY = 0;
    private static final int PAY_WAY_UNIONPAY = 1;
    private static final int PAY_WAY_WECHAT = 3;
    private static final int PAY_WAY_ENTERPRISE = 5;
    private static final int MSG_CANCEL_ORDER = 8;
    /**
     * Read only when companyRoute is 1, where 0 hides the coupon row.
     */
    private int couponsShow;// 是否可使用优惠券，0否
    private int ticketNum;
    private String changeRemind;
    private String orderId;
    private SweetAlertDialog loadingDialog;
    private AQuery aQuery;

    private DisplayMetrics metrics;
    private LinearLayout buyLayout, outsideLayout;
    private float marginTop;
    private int lineId;
    private double linePrice;
    private String tradeNo;
    private String bookPrice;
    private int routeType;

    private Context context;
    private int companyRoute;// 线路是否与企业关联 1是，0 否
    private String companyPrice;// 车票的最大补贴金额
    private int companyId;

    /**
     * Set in onCreate and not reset in onDestroy, so getInstance returns the most recently created
     * screen.
     */
    private static LineBookingPayActivity sInstance;
    private int sheetMode;

    private static final int PAY_MODE_WECHAT_APP = 3;
    private static final int PAY_MODE_UNIONPAY_SDK = 4;
    private final String payMode = "00";

    /**
     * Starts as Alipay, is replaced in initViews by the saved preference, then by the pay-way
     * picker result, and is written back to preferences only after a successful payment.
     */
    private int payWay = PAY_WAY_ALIPAY;
    /**
     * Replaced in readIntentExtras by the "locationId" extra, so it is null when the Intent lacks
     * it.
     */
    private String locationId = "";

    /**
     * Returns the screen last stored by onCreate, so code outside the activity can call
     * getOrderId, getSheetMode or finishWithResult on it.
     */
    public static LineBookingPayActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_line_booking_dialog);
        BusApplication.getInstance().registerActivity(this);

        // context and sInstance must be set before initViews, which reads preferences through
        // context.
        context = this;
        sInstance = this;

        aQuery = new AQuery(this);

        payReq = new PayReq();

        // metrics and marginTop have to be ready before initViews, which uses them to size the
        // outside tap area; readIntentExtras must run first because initViews parses bookPrice and
        // companyPrice, and bindClickListeners needs the outsideLayout found in initViews.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Resources r = getResources();
        marginTop = r.getDimension(R.dimen.common_margin_top);

        readIntentExtras();
        initViews();
        bindClickListeners();

        // Keeps "is_common_buy" at 1 while this screen exists; onDestroy sets it to 2.
        SharedPrefsUtils.putInt(context, "is_common_buy", 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPrefsUtils.putInt(context, "is_common_buy", 2);
    }


    @Override
    public void finish() {
        super.finish();
        // Applies the dialog exit animation on every close, including the outside tap, the success
        // path and finishWithResult.
        overridePendingTransition(R.anim.dialog_anim_enter, R.anim.dialog_anim_exit);
    }

    /*
     * 获取Intent extras
     */
    private void readIntentExtras() {
        // Missing int and double extras default to 0, but missing string extras stay null;
        // initViews and calculatePayAmount parse bookPrice and companyPrice, so both must arrive
        // as numeric strings.
        ticketNum = this.getIntent().getIntExtra("tickketNum", 0);
        routeType = this.getIntent().getIntExtra("routeType", 0);
        changeRemind = this.getIntent().getStringExtra("changeRemind");
        lineId = this.getIntent().getIntExtra("line_id", 0);
        linePrice = this.getIntent().getDoubleExtra("line_price", 0);
        // 0 makes a successful payment open UserSheetActivity; 1 makes a WeChat order set the
        // "is_in_sheet" preference.
        sheetMode = this.getIntent().getIntExtra("isSheet", 0);
        bookPrice = this.getIntent().getStringExtra("bookPrice");
        companyRoute = this.getIntent().getIntExtra("companyRoute", 0);
        couponsShow = this.getIntent().getIntExtra("couponsshow", 0);
        companyPrice = getIntent().getStringExtra("companyPrice");// 车票的最大补贴金额
        locationId = getIntent().getStringExtra("locationId");
        companyId = this.getIntent().getIntExtra("companyId", 0);
    }


    private int routeFlag;

    private void initViews() {
        aQuery.id(R.id.ticket_num).text(ticketNum + "张");
        aQuery.id(R.id.ticket_price).text(bookPrice + "元");
        buyLayout = (LinearLayout) findViewById(R.id.buy_layout);
        outsideLayout = (LinearLayout) findViewById(R.id.outside);

        // Restores the last successful pay way; a stored value outside the four known codes leaves
        // the layout's label text unchanged but still becomes payWay.
        int pWay = SharedPrefsUtils.getInt(context, "pay_way", 0);
        double bPrice = Double.valueOf(bookPrice);
        double cPrice = Double.parseDouble(companyPrice);
        payWay = pWay;
        if (pWay == PAY_WAY_ALIPAY) {
            getQuery().id(R.id.pay_way_name).text("支付宝");
        } else if (pWay == PAY_WAY_UNIONPAY) {
            getQuery().id(R.id.pay_way_name).text("银联支付");
        } else if (pWay == PAY_WAY_WECHAT) {
            getQuery().id(R.id.pay_way_name).text("微信支付");
        } else if (pWay == PAY_WAY_ENTERPRISE) {
            getQuery().id(R.id.pay_way_name).text("企业支付");
        }
        // With a subsidy, the total is reduced by the per-ticket subsidy times ticketNum:
        // bookPrice "30", companyPrice "5" and 2 tickets give a subsidy of 10.0 and a shown price
        // of "20.0元"; with bookPrice "8" the difference is negative and "0元" is shown instead.
        if (cPrice > 0) {     // 企业补贴
            aQuery.id(R.id.enterprise_sub).visibility(View.VISIBLE);
            double cTotal = cPrice * ticketNum;// 补贴总金额
            BigDecimal tprice = new BigDecimal(bPrice - cTotal);//减去企业补贴后的值
            // new BigDecimal(double) keeps the double's binary value, and setScale(1,
            // ROUND_HALF_UP) rounds it to one decimal place for display.
            String toChange = tprice.setScale(1, BigDecimal.ROUND_HALF_UP) + "";
            if ((bPrice - cTotal) < BigDecimal.ZERO.doubleValue()) {
                aQuery.id(R.id.line_booking_last_price).text("0" + "元");
            } else {
                aQuery.id(R.id.line_booking_last_price).text((toChange) + "元");
            }

            // The subsidy total is printed as a raw double, for example "补贴10.0元", without the
            // rounding used for the price.
            aQuery.id(R.id.enterprise_sub_price).text("补贴" + cTotal + "元");
        } else {
            aQuery.id(R.id.enterprise_sub).visibility(View.GONE);
            aQuery.id(R.id.line_booking_last_price).text(bPrice + "元");
        }
        // The coupon row is hidden only for a company route with couponsShow 0; every other route
        // shows it, although onClick may still refuse coupons.
        if (companyRoute == 1) {   // 班车是否与企业关联   0 否  1是
            if (couponsShow == 0) {  // 线路优惠券是否可以使用
                aQuery.id(R.id.select_coupons_layout).visibility(View.GONE);

            } else {
                aQuery.id(R.id.select_coupons_layout).visibility(View.VISIBLE);
            }
        } else {
            aQuery.id(R.id.select_coupons_layout).visibility(View.VISIBLE);
        }
        // Measures the sheet with UNSPECIFIED specs to get its natural height before layout; the
        // outside area then gets the rest of the screen, e.g. 1920 px height minus 800 px sheet
        // minus a 48 px margin leaves 1072 px.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        buyLayout.measure(w, h);
        int height = buyLayout.getMeasuredHeight();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) (metrics.heightPixels - height - marginTop);
        layoutParams.width = metrics.widthPixels;
        outsideLayout.setLayoutParams(layoutParams);
    }

    /*
     * 绑定按钮点击监听器
     */
    private void bindClickListeners() {
        aQuery.id(R.id.user_discount_coupons).clicked(this);
        aQuery.id(R.id.pay_way).clicked(this);
        aQuery.id(R.id.pay).clicked(this);
        // Tapping the dimmed area above the sheet closes it without setting a result.
        outsideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Creates a new dialog on each call and overwrites the field, so only the latest dialog can be
     * dismissed through it; every request method calls this before its network call.
     */
    private void showLoading() {
        loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText(getString(R.string.data_loading_progress));
        loadingDialog.show();
    }

    /**
     * Null- and state-checked, unlike the handler's direct dismiss calls, which rely on
     * showLoading having run before each request.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Computes the amount still to pay: total minus subsidy times ticket count minus the coupon
     * value. Example: bookPrice "30", companyPrice "5", 2 tickets and a 3.0 coupon give 30 - 10 -
     * 3 = 17.0. A result of zero or below returns 0, which startPay treats as a coupon-only order.
     */
    private double calculatePayAmount() {
        double result = 0;
        double currentPrice;
        currentPrice = Double.parseDouble(bookPrice);// 总金额
        double cPrice = Double.parseDouble(companyPrice);
        if (cPrice > 0) {
            currentPrice = currentPrice - cPrice * ticketNum;
        }
        currentPrice = currentPrice - discountAmount;// 使用优惠券，减去优惠券金额
        if (currentPrice > 0) {
            result = currentPrice;
        }
        return result;
    }

    /**
     * Filled by startWechat for each WeChat order; created in onCreate.
     */
    PayReq payReq;
    private final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);

    /**
     * Shows the computed amount rounded to one decimal, then checks the coupon threshold against
     * the amount before the coupon (payAmount + discountAmount).
     */
    private void updateLastPrice(double payAmount) {
        if (payAmount <= 0) {
            aQuery.id(R.id.line_booking_last_price).text("0" + "元");
        } else {
            BigDecimal bigDecimal = new BigDecimal(payAmount > 0 ? payAmount : 0).setScale(1, BigDecimal.ROUND_HALF_UP);
            aQuery.id(R.id.line_booking_last_price).text(getString(R.string.price, bigDecimal));
        }
        double mPrice;
        mPrice = payAmount + discountAmount;
        // The condition is payAmount + discountAmount < discountThreshold. Example: threshold 20,
        // coupon 5, payAmount 12 gives 12 < 15, so the coupon is dropped, the label shows the
        // pre-coupon 17.0, and the user is told the purchase is below the coupon's minimum. mPrice
        // is computed before the reset, so it still includes the old discount.
        if (payAmount < (discountThreshold - discountAmount)) {
            aQuery.id(R.id.line_booking_last_price).text(getString(R.string.price, mPrice));
            discountAmount = 0D;
            discountCouponsId = "";
            discountThreshold = 0D;
            getQuery().id(R.id.discount_number).text("不使用");
            ToastUtils.showShort(context, "购买金额小于抵用金额");
        }
        // Clears a coupon without a message when nothing is left to pay and no tickets are
        // counted.
        if (payAmount == 0 && discountAmount != 0 && ticketNum == 0) {
            getQuery().id(R.id.discount_number).text("不使用");
            discountCouponsId = "";
            discountAmount = 0D;
            discountThreshold = 0D;
        }
    }

    private double discountAmount;  //优惠券金额
    private double discountThreshold;   //优惠券使用门槛
    private String discountCouponsId;// 优惠券id

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes RESULT_OK up and closes for request 1004; because 1004 is neither 3 nor 4, the
        // same call then reaches the final else branch too.
        if (resultCode == Activity.RESULT_OK && requestCode == 1004) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        // Request 3 is the coupon picker started from onClick; only a RESULT_SELECTED reply
        // changes the coupon fields.
        if (requestCode == 3) {
            if (resultCode == DiscountCouponsActivity.RESULT_SELECTED) {
                Bundle extras = data.getExtras();
                discountCouponsId = extras.getString("discountCouponsId");
                // "price" is parsed here outside the try, so a non-numeric value throws before the
                // guarded block; discountCouponsId is already stored by then.
                double price = Double.parseDouble(extras.getString("price"));
                try {
                    discountAmount = Double.valueOf(extras.getString("price"));
                    // "lessPrice" is the coupon's minimum purchase amount, checked later in
                    // updateLastPrice.
                    discountThreshold = Double.valueOf(extras.getString("lessPrice"));
                    if (discountAmount > 0) {
                        aQuery.id(R.id.discount_number).text("优惠" + price + "元");
                    } else {
                        aQuery.id(R.id.discount_number).text("不使用");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Recomputes the amount with the new coupon so updateLastPrice can apply or drop
                // it.
                double payAmount = calculatePayAmount();
                updateLastPrice(payAmount);
            }
        } else if (requestCode == 4) {
            // Request 4 is the pay-way picker; only the RESULT_PAY_WAY reply changes payWay and
            // its label.
            if (resultCode == LinePayWayActivity.RESULT_PAY_WAY) {
                Bundle extras = data.getExtras();
                payWay = extras.getInt("pay_way");
                refreshPayWayName();
            }
        } else {
            // Any other request code is treated as a payment SDK reply carrying a "pay_result"
            // string; it is ignored for Alipay, whose outcome comes through MSG_PAY_RESULT, and
            // for WeChat.
            if (payWay != PAY_WAY_ALIPAY && data != null && PAY_WAY_WECHAT != payWay) {// data可能为null
                String str = data.getExtras().getString("pay_result");
                if (str.equalsIgnoreCase("success")) {// 支付成功
                    onPayFinished(true, "");
                } else if (str.equalsIgnoreCase("fail")) {// 支付失败
                    // Fail and cancel both report the outcome and cancel the order using the
                    // tradeNo stored in MSG_UNIONPAY_ORDER; other strings are ignored.
                    onPayFinished(false, getString(R.string.fail_payment));
                    cancelPay(tradeNo);
                } else if (str.equalsIgnoreCase("cancel")) {// 订单取消
                    onPayFinished(false, getString(R.string.user_cancel_payment));
                    cancelPay(tradeNo);
                }
            }
        }
    }

    /**
     * Uses the same code-to-label mapping as initViews; an unknown code leaves the current label.
     */
    private void refreshPayWayName() {
        if (payWay == PAY_WAY_ALIPAY) {
            getQuery().id(R.id.pay_way_name).text("支付宝");
        } else if (payWay == PAY_WAY_UNIONPAY) {
            getQuery().id(R.id.pay_way_name).text("银联支付");
        } else if (payWay == PAY_WAY_WECHAT) {
            getQuery().id(R.id.pay_way_name).text("微信支付");
        } else if (payWay == PAY_WAY_ENTERPRISE) {
            getQuery().id(R.id.pay_way_name).text("企业支付");
        }
    }

    @Override
    public void onClick(View v) {

        // The coupon checks run in order and the first match shows its toast, so a ticket below 1
        // yuan on a travel route reports only the price rule.
        switch (v.getId()) {
            case R.id.user_discount_coupons:
                if (linePrice < 1) {
                    ToastUtils.showShort(context, "票价低于1元不能使用优惠券哦");
                } else if (routeType == 2) {
                    ToastUtils.showShort(context, "旅游线路不能使用优惠券哦");
                } else if (routeType == 3) {
                    ToastUtils.showShort(context, "活动线路不能使用优惠券哦");
                } else if (payWay == PAY_WAY_ENTERPRISE) {
                    ToastUtils.showShort(context, "企业支付不能使用优惠券");
                } else {
                    Intent intent = new Intent(context, DiscountCouponsActivity.class);
                    // A company route takes precedence over routeType 5 when choosing the coupon
                    // list mode, and the same mode is sent under both extra keys.
                    if (companyRoute == 1) {   // 企业路线
                        intent.putExtra("discount_coupons_mode", DiscountCouponsActivity.MODE_ENTERPRISE);
                        intent.putExtra("select_coupons", DiscountCouponsActivity.MODE_ENTERPRISE);
                    } else if (routeType == 5) {
                        intent.putExtra("discount_coupons_mode", DiscountCouponsActivity.MODE_PARK);
                        intent.putExtra("select_coupons", DiscountCouponsActivity.MODE_PARK);
                    } else {
                        intent.putExtra("discount_coupons_mode", DiscountCouponsActivity.MODE_ROUTE);
                        intent.putExtra("select_coupons", DiscountCouponsActivity.MODE_ROUTE);
                    }
                    // companyId and route_id are sent only when non-zero, that is when the Intent
                    // supplied them.
                    if (companyId != 0) {
                        intent.putExtra("companyId", companyId);
                    }
                    if (lineId != 0) {
                        intent.putExtra("route_id", lineId);
                    }
                    intent.putExtra("bookPrice", bookPrice);
                    startActivityForResult(intent, 3);
                }
                break;
            case R.id.pay_way:
                Intent intent = new Intent(context, LinePayWayActivity.class);
                // Always sends 0 for "isCompanyPay" and "1" for "isWeixin"; the current payWay
                // goes along as "mPayType".
                intent.putExtra("isCompanyPay", 0);   // 是否是企业支付 1是，0否
                intent.putExtra("mPayType", payWay);
                intent.putExtra("isWeixin", "1");
                startActivityForResult(intent, 4);
                break;
            case R.id.pay:
                // logout is called when the user is not logged in.
                if (UserProfile.getInstance().isLogin()) {
                    startPay();
                } else {
                    logout();
                }
                break;
        }

    }


    /**
     * The confirm button starts payment before dismissing; cancel only dismisses and leaves all
     * state unchanged.
     */
    public void showConfirmPayDialog(Context context, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("确认支付吗？")
                .setContentText(message)
                .setCancelText(context.getString(R.string.refund_cancel))
                .setConfirmText(context.getString(R.string.ok))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                startPay();
                sweetAlertDialog.dismiss();
            }
        }).show();
    }

    /**
     * A zero amount always goes to the coupon order whatever pay way is selected; otherwise the
     * selected way picks the request, and an unknown payWay sends nothing.
     */
    private void startPay() {
        double payAmount = calculatePayAmount();

        if (payAmount <= 0) {
            payWithBalance();
        } else {
            if (payWay == PAY_WAY_ALIPAY) {
                payWithAlipay();
            } else if (payWay == PAY_WAY_UNIONPAY) {
                payWithUnionPay();
            } else if (payWay == PAY_WAY_WECHAT) {
                payWithWeChat();
            } else if (payWay == PAY_WAY_ENTERPRISE) {
                payWithEnterprise();
            }
        }
    }

    /**
     * Copies the server-signed values into the shared PayReq, with a fixed package value,
     * registers the app with the WeChat API and sends the request; the payment outcome does not
     * come back through this class's handler.
     */
    private void startWechat(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
        payReq.appId = appId;
        payReq.partnerId = partnerId;
        payReq.prepayId = prepayId;
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = nonceStr;
        payReq.timeStamp = timeStamp;
        payReq.sign = sign;
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        wxApi.sendReq(payReq);
    }

    /**
     * Holds the order id from the last WeChat order reply, and null until one arrives.
     */
    public String getOrderId() {
        return orderId;
    }

    public int getSheetMode() {
        return sheetMode;
    }

    /**
     * On success the pay way is saved so initViews preselects it next time, RESULT_OK is set,
     * UserSheetActivity is opened when sheetMode is 0, and the screen closes; the message argument
     * is unused on this path. On failure the screen stays open and a toast is shown only for a
     * non-blank message.
     */
    private void onPayFinished(Boolean succeeded, String msgOfFailure) {
        if (succeeded) {
            ToastUtils.showShort(context, getString(R.string.success_payment));
            SharedPrefsUtils.putInt(context, "pay_way", payWay);
            setResult(Activity.RESULT_OK);
            if (sheetMode == 0) {
                Intent intent = new Intent(this, UserSheetActivity.class);
                intent.putExtra("back", "1");
                startActivity(intent);
            }

            finish();
        } else {
            if (msgOfFailure != null && !DateUtils.isBlankString(msgOfFailure, true)) {
                ToastUtils.showShort(context, msgOfFailure);
            }
        }
    }

    /**
     * Enterprise payment sends no coupon, version code or location, only the line, tickets, count
     * and pay mode.
     */
    private void payWithEnterprise() {
        String tickets = buildTicketJson();
        if (!DateUtils.isBlankString(tickets, true)) {
            requestEnterpriseOrder(tickets, PAY_WAY_ENTERPRISE);
        }
    }

    /**
     * Lets outside code close this screen with RESULT_OK, with the same exit animation as finish.
     */
    public void finishWithResult() {
        this.setResult(Activity.RESULT_OK);
        finish();
    }

    /*
      * 组装购票信息
      */
    private String buildTicketJson() {
        Bundle bundle = this.getIntent().getExtras();
        // Requires the "ticketInfo" extra; without extras or that key, the cast or getSelectionMap
        // call fails.
        SelectionState state = (SelectionState) bundle.get("ticketInfo");
        Map<Integer, Boolean> selectionMap = state.getSelectionMap();
        String result = "";

        if (selectionMap != null && selectionMap.size() >= 0) {
            JSONArray arry = new JSONArray();
            for (Map.Entry<Integer, Boolean> entry : selectionMap.entrySet()) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("shiftId", entry.getKey());
                    obj.put("count", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                arry.put(obj);
            }

            result = arry.toString();
        }
        return result;
    }

    private void payWithAlipay() {
        String tickets = buildTicketJson();
        if (!DateUtils.isBlankString(tickets, true)) {
            requestAlipayOrder(tickets, PAY_WAY_ALIPAY);
        }
    }

    private void payWithUnionPay() {
        String tickets = buildTicketJson();
        if (!DateUtils.isBlankString(tickets, true)) {
            requestUnionPayOrder(tickets, PAY_WAY_UNIONPAY);
        }
    }

    private void payWithWeChat() {
        String tickets = buildTicketJson();
        if (!DateUtils.isBlankString(tickets, true)) {
            requestWeChatOrder(tickets, PAY_WAY_WECHAT);
        }
    }


    /**
     * Sends the order under the Alipay code, but through saveCouponOrder, whose reply is handled
     * as MSG_BALANCE_ORDER.
     */
    private void payWithBalance() {
        String tickets = buildTicketJson();
        if (!DateUtils.isBlankString(tickets, true)) {
            requestBalanceOrder(tickets, PAY_WAY_ALIPAY);
        }
    }

    /**
     * Created on the main thread, so every BusApi callback and the Alipay worker thread reach the
     * UI only through this handler, and its cases run one at a time in arrival order.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_ALIPAY_ORDER: {
                    loadingDialog.dismiss();
                    // A reply with resultCode 1 carries the signed order string in "obj".
                    if (msg.obj != null) {
                        String result = msg.obj.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            ApiResponse response = new ApiResponse(jsonObject);
                            if (response.getResultCode() == 1) {
                                final String orderInfo = jsonObject.optString("obj");
                                // PayTask.pay blocks while the Alipay flow runs, so it is called
                                // on a new thread and its result string is posted back as
                                // MSG_PAY_RESULT.
                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        PayTask task = new PayTask(
                                                LineBookingPayActivity.this);
                                        String result = task.pay(orderInfo,
                                                true);
                                        Message msg = new Message();
                                        msg.what = MSG_PAY_RESULT;
                                        msg.obj = result;
                                        handler.sendMessage(msg);
                                    }
                                };

                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                                // Only the first "&"-separated field is read: its characters from
                                // index 10 up to but not including its last become tradeNo. This
                                // runs before MSG_PAY_RESULT can be handled, because the handler
                                // finishes this case first, so cancelPay has the value if payment
                                // fails.
                                String[] spl = orderInfo.split("&");
                                for (int i = 0; i < spl.length; i++) {
                                    if (i > 0) {
                                        break;
                                    }
                                    tradeNo = spl[0].substring(10, spl[0].length() - 1);
                                }
                            } else {
                                handleError(response.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShort(context, "Failure calling remote service");
                        }
                    }
                    break;
                }

                case MSG_WECHAT_ORDER: {
                    loadingDialog.dismiss();
                    if (msg.obj != null) {
                        String result = msg.obj.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            ApiResponse response = new ApiResponse(jsonObject);
                            if (response.getResultCode() == 1) {
                                // The data payload must hold every WeChat field plus orderId; a
                                // missing one throws JSONException, which is only logged, and no
                                // payment is started.
                                String s = response.getData();
                                JSONObject object = new JSONObject(s);
                                String appId = object.getString("appId");
                                String partnerId = object.getString("partnerId");
                                String prepayId = object.getString("prepayId");
                                String nonceStr = object.getString("nonceStr");
                                String timeStamp = object.getString("timeStamp");
                                String sign = object.getString("paySign");
                                orderId = object.getString("orderId");
                                startWechat(appId, partnerId, prepayId, nonceStr, timeStamp, sign);
                                if (sheetMode == 1) {              //从票单支付购票转过来标志为1
                                    SharedPrefsUtils.putInt(context, "is_in_sheet", 1);
                                }
                            } else {
                                handleError(response.getMessage());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

                case MSG_UNIONPAY_ORDER:
                    loadingDialog.dismiss();
                    if (msg.obj != null) {
                        String result = msg.obj.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            ApiResponse response = new ApiResponse(jsonObject);
                            if (response.getResultCode() == 1) {
                                // "obj" is split at its first "|": the part before goes to the
                                // UnionPay SDK as the transaction number, the part after becomes
                                // tradeNo for a later cancelPay.
                                String s = new JSONObject(result).optString("obj");
                                String str = s.substring(0, s.indexOf("|"));
                                tradeNo = s.substring(s.indexOf("|") + 1, s.length());
                                // The SDK reply arrives in onActivityResult's final branch with a
                                // "pay_result" extra.
                                UPPayAssistEx.startPayByJAR(LineBookingPayActivity.this,
                                        PayActivity.class, null, null, str, "00");
                            } else {
                                // 发生错误时，恢复支付方式按钮可点击。
                                getQuery().id(R.id.pay_way).clickable(true);
                                handleError(response.getMessage());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case MSG_BALANCE_ORDER:
                    loadingDialog.dismiss();
                    // Unlike the SDK cases, msg.obj is read without a null check.
                    String result = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        ApiResponse response = new ApiResponse(jsonObject);
                        if (response.getResultCode() == 1) {
                            // The coupon order needs no SDK step, so resultCode 1 completes the
                            // purchase directly.
                            onPayFinished(true, response.getData());
                        } else {
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Reply of the enterprise order, handled the same way as the coupon order.
                case MSG_CONFIRM_PAY: {
                    loadingDialog.dismiss();
                    String confirmReply = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(confirmReply);
                        ApiResponse response = new ApiResponse(jsonObject);
                        if (response.getResultCode() == 1) {
                            onPayFinished(true, response.getData());
                        } else {
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case MSG_PAY_RESULT: {
                    loadingDialog.dismiss();
                    if (msg.obj != null) {
                        PayResult payResult = new PayResult(msg.obj.toString());

                        String resultStatus = payResult.getResultStatus();

                        // Only status "9000" counts as success; every other status reports its
                        // message and cancels the order with tradeNo.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            onPayFinished(true, payResult.getStatusMessage(resultStatus));
                        } else {
                            onPayFinished(false, payResult.getStatusMessage(resultStatus));
                            cancelPay(tradeNo);
                        }
                    } else {
                        // A null result counts as failure; onPayFinished skips the toast because
                        // the message is null.
                        onPayFinished(false, null);
                    }
                    break;
                }
                case MSG_CANCEL_ORDER:
                    loadingDialog.dismiss();
                    String cancelReply = msg.obj.toString();
                    try {
                        JSONObject jobject = new JSONObject(cancelReply);
                        ApiResponse response = new ApiResponse(jobject);
                        // Only resultCode -1 is shown to the user; a successful cancel is silent.
                        if (response.getResultCode() == -1) {
                            ToastUtils.showShort(context, response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Uses the null-safe dismissLoading, then shows the failure text posted by a
                // callback.
                case -1:
                    dismissLoading();
                    ToastUtils.showErrorMessage(context, msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Shows loading and asks the server to cancel the order identified by tradeNo; the reply is
     * handled under MSG_CANCEL_ORDER and failures under -1.
     */
    private void cancelPay(String tradeNo) {
        showLoading();
        BusApi.cancelPay(tradeNo, new Callback() {
            @Override
            public void onFailure(IOException e) {
                handler.sendMessage(handler.obtainMessage(-1, "Failure calling remote service"));
            }

            @Override
            public void onError(ApiException exception) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = exception.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String result) {
                Message msg = new Message();
                msg.what = MSG_CANCEL_ORDER;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    /*
     * Request alipay order
     */
    private void requestAlipayOrder(String tickets, int payMode) {
        // The app's version code is sent with the order; DeviceInfo must load build info before it
        // can be read.
        DeviceInfo info = new DeviceInfo(context);
        info.loadBuildInfo();
        String versionCode = info.getVersionCode();
        showLoading();
        // discountCouponsId is null if no coupon was ever picked and empty after updateLastPrice
        // drops one; both are passed through as they are.
        BusApi.saveOrder(lineId + "", tickets, ticketNum, payMode, discountCouponsId, versionCode, locationId, new Callback() {

            @Override
            public void onFailure(IOException e) {
                handler.sendMessage(handler.obtainMessage(-1, "Failure calling remote service"));
            }

            @Override
            public void onError(ApiException exception) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = exception.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String result) {
                Message msg = new Message();
                msg.what = MSG_ALIPAY_ORDER;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Request unionpay order
     */
    private void requestUnionPayOrder(String tickets, int payMode) {
        // Same saveOrder call as the Alipay request; only the pay mode and the MSG_UNIONPAY_ORDER
        // reply code differ.
        DeviceInfo info = new DeviceInfo(context);
        info.loadBuildInfo();
        String versionCode = info.getVersionCode();
        showLoading();
        BusApi.saveOrder(lineId + "", tickets, ticketNum, payMode, discountCouponsId, versionCode, locationId, new Callback() {

            @Override
            public void onFailure(IOException e) {
                handler.sendMessage(handler.obtainMessage(-1, "Failure calling remote service"));
            }

            @Override
            public void onError(ApiException exception) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = exception.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String result) {
                Message msg = new Message();
                msg.what = MSG_UNIONPAY_ORDER;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Request wechat order
     */

    private void requestWeChatOrder(String tickets, int payMode) {
        // Same saveOrder call again, with the WeChat pay mode and its reply posted as
        // MSG_WECHAT_ORDER.
        DeviceInfo info = new DeviceInfo(context);
        info.loadBuildInfo();
        String versionCode = info.getVersionCode();
        showLoading();
        BusApi.saveOrder(lineId + "", tickets, ticketNum, payMode, discountCouponsId, versionCode, locationId, new Callback() {

            @Override
            public void onFailure(IOException e) {
                handler.sendMessage(handler.obtainMessage(-1, "Failure calling remote service"));
            }

            @Override
            public void onError(ApiException exception) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = exception.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String result) {
                Message msg = new Message();
                msg.what = MSG_WECHAT_ORDER;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 余额支付,
     */
    private void requestBalanceOrder(String tickets, int payMode) {
        // Used when nothing is left to pay; calls saveCouponOrder, which takes no version code,
        // and posts its reply as MSG_BALANCE_ORDER.
        showLoading();
        BusApi.saveCouponOrder(lineId + "", tickets, ticketNum, payMode, discountCouponsId, locationId,
                new Callback() {
                    @Override
                    public void onFailure(IOException e) {
                        handler.sendMessage(handler.obtainMessage(-1, "Failure calling remote service"));
                    }

                    @Override
                    public void onError(ApiException exception) {
                        Message msg = new Message();
                        msg.what = -1;
                        msg.obj = exception.getMessage();
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(String result) {
                        Message msg = new Message();
                        msg.what = MSG_BALANCE_ORDER;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * 企业支付
     */
    private void requestEnterpriseOrder(String tickets, int payMode) {
        // Calls saveEnterpriseOrder and posts its reply as MSG_CONFIRM_PAY, which completes the
        // purchase directly without an SDK step.
        showLoading();
        BusApi.saveEnterpriseOrder(lineId + "", tickets, ticketNum, payMode,
                new Callback() {
                    @Override
                    public void onFailure(IOException e) {
                        handler.sendMessage(handler.obtainMessage(-1, "Failure calling remote service"));
                    }

                    @Override
                    public void onError(ApiException exception) {
                        Message msg = new Message();
                        msg.what = -1;
                        msg.obj = exception.getMessage();
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(String result) {
                        Message msg = new Message();
                        msg.what = MSG_CONFIRM_PAY;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                });
    }
}
