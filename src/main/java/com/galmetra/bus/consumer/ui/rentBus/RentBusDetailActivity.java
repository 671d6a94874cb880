/*
 * Shows the details of one bus-rental order built entirely from the launching intent's extras, and
 * lets the user pay, cancel the order, request a refund or cancel a refund. onCreate reads the
 * extras into fields first, then fills the views from them, and finally wires click handlers;
 * updateOrderStatusView picks the status banner and which action button label to show, and onClick
 * later dispatches on that same label. Cancel and cancel-refund requests go through BusApi
 * asynchronously and report back as Messages to messageHandler, which shows the outcome and
 * re-enables the action button.
 */
package com.galmetra.bus.consumer.ui.rentBus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.ToastUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most order data lives in string fields filled once by readIntentExtras; only rentOrderStatus
 * changes later, when the refund screen returns a new status.
 */
public class RentBusDetailActivity extends BusgeBusBaseActivity implements View.OnClickListener {
    private AQuery query;
    /**
     * Static, so every instance shares the two colors; they are resolved in onCreate before any
     * view code that uses them runs.
     */
    private static int priceOrangeColor, blackTextColor;
    private RadioGroup radioGroup;
    private String rentBusId, typeStatus, orderNumber, rentPrice, createTime, startPlace, rentWay = "",
            endPlace, startTime, endTime, rentOrderStatus, remark, contactPeople, contactPhone, rentOrderId, unusedH = "", unusedI = "", receiptAddress, pathwayLongLat,
            receiptStatus, receiptTitle, cancelType;
    /**
     * Request code for RentOrderApplyRefundActivity, matched in onActivityResult together with its
     * RESULT_REFUND_OK result code.
     */
    private static final int REFUND_REQUEST_CODE = 3;
    private int rentType, peopleNum, busNum;
    private SweetAlertDialog cancelDialog;
    private Context context;
    private final String defaultStatus = "00";
    private String unusedK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_bus_detail2);
        BusApplication.getInstance().registerActivity(this);
        context = this;
        query = new AQuery(this);
        blackTextColor = getResources().getColor(R.color.common_black_text);
        priceOrangeColor = getResources().getColor(R.color.rent_price_orange);
        // Must run before fillOrderInfo, which reads every field set here; it also touches views,
        // so it must follow setContentView.
        readIntentExtras();
        fillOrderInfo();
        bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the buttons that onClick or the error path may have left unclickable, so
        // returning from another screen always allows a new tap.
        getQuery().id(R.id.pay_way).clickable(true);
        getQuery().id(R.id.cancel_order).clickable(true);
    }

    /**
     * Splits the pathway on a literal '|' (the character class avoids regex alternation) and cuts
     * each entry at its last '@', numbering from 1; for example "A@x|B@y" becomes "1.A\n2.B\n".
     */
    private void showPassLocations(String pathwayLongLat) {
        String str = "";
        List<String> strNew = Arrays.asList(pathwayLongLat.split("[|]"));//String转数组
        for (int i = 0; i < strNew.size(); i++) {
            str = str + (i + 1) + "." + strNew.get(i).substring(0, strNew.get(i).lastIndexOf("@")) + "\n";
        }
        getQuery().id(R.id.pass_location_layout).visibility(View.VISIBLE);
        getQuery().id(R.id.pass_location).text(str);
    }

    /**
     * Fills the static order fields, shows the invoice and remark rows, then delegates the
     * status-dependent part to updateOrderStatusView.
     */
    private void fillOrderInfo() {
        getQuery().id(R.id.title).text(R.string.rent_bus_detail);
        getQuery().id(R.id.back).visibility(View.VISIBLE);
        getQuery().id(R.id.has_selected).visibility(View.GONE);
        getQuery().id(R.id.ticketNum).visibility(View.GONE);
        getQuery().id(R.id.rent_order_number).text(orderNumber);
        // Drops everything from the last ':' on, so a time such as "12:30:45" is shown as "12:30".
        String s = createTime.substring(0, createTime.lastIndexOf(":"));
        getQuery().id(R.id.order_time).text(s);

        getQuery().id(R.id.order_price).text(rentPrice + "");

        getQuery().id(R.id.start_place).text(startPlace);
        getQuery().id(R.id.end_place).text(endPlace);
        getQuery().id(R.id.contact_people).text(contactPeople);
        getQuery().id(R.id.contact_number).text(contactPhone);
        getQuery().id(R.id.bus_num).text(busNum + "");
        getQuery().id(R.id.total_num).text(peopleNum + "");

        // Any rentType other than 0 (one-way) or 1 (round trip) is shown as day hire, including
        // the default 0 used when the extra is missing.
        if (rentType == 0) {
            rentWay = "单程";
        } else if (rentType == 1) {
            rentWay = "往返";
        } else {
            rentWay = "包天";
        }
        getQuery().id(R.id.rent_way).text(rentWay);

        String st = startTime.substring(0, startTime.lastIndexOf(":"));
        getQuery().id(R.id.start_time).text(st);

        // The return-time row is hidden when endTime is not a valid string, which covers one-way
        // orders without a return leg.
        if (!AppHelper.isValidString(endTime)) {
            getQuery().id(R.id.back_time).visibility(View.GONE);
            getQuery().id(R.id.back_layout).visibility(View.GONE);
        } else {
            getQuery().id(R.id.back_time).visibility(View.VISIBLE);
            getQuery().id(R.id.back_layout).visibility(View.VISIBLE);
            String et = endTime.substring(0, endTime.lastIndexOf(":"));
            getQuery().id(R.id.back_time).text(et);
        }

        // An invoice is treated as requested only when receiptStatus is valid and not "0";
        // otherwise the row reads "not needed".
        if (AppHelper.isValidString(receiptStatus) && !("0".equals(receiptStatus))) {
            getQuery().id(R.id.invoice_layout).visibility(View.VISIBLE);
            TextView textView = (TextView) findViewById(R.id.invoice);
            class InvoiceSpan extends ClickableSpan {
                private Context context;

                public InvoiceSpan(Context context) {
                    this.context = context;
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context,
                            BusOrdersInvoiceDetailActivity.class);
                    startActivityForResult(intent, 5);
                }
            }
            InvoiceSpan invoiceSpan = new InvoiceSpan(context);
            SpannableString sp = new SpannableString("需要（详情）");
            // Colors characters 3 to 4 of "需要（详情）", the two characters meaning "details", inside
            // the full-width parentheses.
            sp.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#0099EE")),
                    3, 5,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The whole text view opens the invoice detail screen; receipt fields come from this
            // activity's fields, while the bank, tax and mailing details are passed straight
            // through from this activity's own intent.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, BusOrdersInvoiceDetailActivity.class);
                    intent.putExtra("receiptStatus", receiptStatus);//状态
                    intent.putExtra("receiptTitle", receiptTitle);//抬头
                    intent.putExtra("receiptAddress", receiptAddress);//地址
                    intent.putExtra("pathwayLongLat", getIntent().getStringExtra("pathwayLongLat"));
                    intent.putExtra("accountOpeningBank", getIntent().getStringExtra("accountOpeningBank"));
                    intent.putExtra("bankAccount", getIntent().getStringExtra("bankAccount"));
                    intent.putExtra("companyPhone", getIntent().getStringExtra("companyPhone"));
                    intent.putExtra("payTaxes", getIntent().getStringExtra("payTaxes"));
                    // 收件人
                    intent.putExtra("addressee", getIntent().getStringExtra("addressee"));
                    intent.putExtra("addresseeNumber", getIntent().getStringExtra("addresseeNumber"));
                    intent.putExtra("mailingAddress", getIntent().getStringExtra("mailingAddress"));
                    startActivity(intent);
                }
            });
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(sp);
        } else {
            getQuery().id(R.id.invoice).text("不需要");
        }

        // An empty or missing remark is shown as "none" rather than leaving the row blank.
        if (!AppHelper.isValidString(remark)) {
            getQuery().id(R.id.remark).text("无");
        } else {
            getQuery().id(R.id.remark).text(remark);
        }
        updateOrderStatusView();
    }

    private void bindClickListeners() {
        getQuery().id(R.id.back).clicked(this);
        getQuery().id(R.id.cancel_order).clicked(this);
        query.id(R.id.no_use).clicked(this);
        getQuery().id(R.id.go_to_pay).clicked(this);
    }

    /**
     * Every value comes from the launching intent; the integer counts default to 0 when absent.
     */
    private void readIntentExtras() {
        createTime = getIntent().getStringExtra("createTime");
        startPlace = getIntent().getStringExtra("startPlace");
        endPlace = getIntent().getStringExtra("endPlace");
        contactPeople = getIntent().getStringExtra("people");
        contactPhone = getIntent().getStringExtra("phone");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        rentType = getIntent().getIntExtra("rentType", 0);
        peopleNum = getIntent().getIntExtra("peopleNum", 0);
        busNum = getIntent().getIntExtra("busNum", 0);
        orderNumber = getIntent().getStringExtra("orderNumber");
        rentPrice = getIntent().getStringExtra("rentPrice");
        remark = getIntent().getStringExtra("remark");
        rentBusId = getIntent().getStringExtra("rentBusId");
        typeStatus = getIntent().getStringExtra("typeStatus");
        receiptAddress = getIntent().getStringExtra("receiptAddress");
        receiptTitle = getIntent().getStringExtra("receiptTitle");
        receiptStatus= getIntent().getStringExtra("receiptStatus");
        pathwayLongLat = getIntent().getStringExtra("pathwayLongLat");

        // The literal string "null" means no order record yet and becomes the status as-is;
        // anything else must be a JSON object with rentOrderStatus and rentOrderId, and on a parse
        // error both stay null so no status branch matches.
        if ("null".equals(typeStatus)) {
            rentOrderStatus = typeStatus;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(typeStatus);
                rentOrderStatus = jsonObject.getString("rentOrderStatus");
                rentOrderId = jsonObject.getString("rentOrderId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (AppHelper.isValidString(pathwayLongLat)) {
            showPassLocations(pathwayLongLat);
        }
    }

    /**
     * Chooses one of five views from the status and price strings; any other status leaves the
     * layout as it was. rentPrice must parse as a number, because it is converted before any
     * branch is tested.
     */
    private void updateOrderStatusView() {
        Double price = Double.parseDouble(rentPrice);
        // Price is compared as the exact string "0", so with status "null" a price of "0.00" falls
        // into the quoted-price branch, not this awaiting-quote one.
        if ("null".equals(rentOrderStatus) && "0".equals(rentPrice)) {

            getQuery().id(R.id.order_logo).visibility(View.VISIBLE);
            getQuery().id(R.id.rent_price).visibility(View.GONE);
            getQuery().id(R.id.order_logo).image(R.drawable.icon_rent_submit);
            getQuery().id(R.id.order_price).text("请等待商家报价");
            getQuery().id(R.id.order_price).textColor(blackTextColor);
            getQuery().id(R.id.cancel_order).text("取消订单");

            getQuery().id(R.id.pay_layout).visibility(View.GONE);

        } else if (("null".equals(rentOrderStatus) && !"0".equals(rentPrice)) || ("0".equals(rentOrderStatus) && !"0".equals(rentPrice))) {
            getQuery().id(R.id.order_logo).visibility(View.GONE);
            getQuery().id(R.id.rent_price).visibility(View.VISIBLE);
            getQuery().id(R.id.rent_price).text(getString(R.string.rent_price, price));
            getQuery().id(R.id.order_status).text("商家报价");
            getQuery().id(R.id.cancel_order).text("取消订单");
            getQuery().id(R.id.order_price).textColor(priceOrangeColor);

            getQuery().id(R.id.pay_layout).visibility(View.VISIBLE);
            getQuery().id(R.id.line_booking_total).text(price + "元");
            getQuery().id(R.id.line_booking_last_price).text(getString(R.string.rent_price, price));
            getQuery().id(R.id.order_price).text(price + "元");
        } else if ("90".equals(rentOrderStatus)) {

            getQuery().id(R.id.order_logo).visibility(View.VISIBLE);
            getQuery().id(R.id.rent_price).visibility(View.GONE);
            getQuery().id(R.id.order_status).text("退款将在3-7个工作日内退回..");
            getQuery().id(R.id.order_logo).image(R.drawable.icon_rent_refund);
            getQuery().id(R.id.rent_price).text(getString(R.string.rent_price, price));
            getQuery().id(R.id.cancel_order).visibility(View.VISIBLE);
            getQuery().id(R.id.cancel_order).text("取消退款");

            getQuery().id(R.id.order_price).text(price + "元");
            getQuery().id(R.id.order_price).textColor(priceOrangeColor);

            getQuery().id(R.id.pay_layout).visibility(View.GONE);

        } else if ("1".equals(rentOrderStatus)) {
            getQuery().id(R.id.order_logo).visibility(View.VISIBLE);
            getQuery().id(R.id.rent_price).visibility(View.GONE);
            getQuery().id(R.id.order_logo).image(R.drawable.icon_refund_already);
            getQuery().id(R.id.order_status).text("退款成功");

            getQuery().id(R.id.order_price).text(price + "元");
            getQuery().id(R.id.order_price).textColor(priceOrangeColor);
            getQuery().id(R.id.cancel_order).visibility(View.GONE);

            getQuery().id(R.id.pay_layout).visibility(View.GONE);

        } else if ("99".equals(rentOrderStatus)) {

            getQuery().id(R.id.order_logo).visibility(View.VISIBLE);
            getQuery().id(R.id.rent_price).visibility(View.GONE);
            getQuery().id(R.id.order_logo).image(R.drawable.icon_pay);
            getQuery().id(R.id.order_status).text("支付成功，等待商家联系..");

            getQuery().id(R.id.order_price).text(price + "元");
            getQuery().id(R.id.order_price).textColor(priceOrangeColor);
            getQuery().id(R.id.cancel_order).text("申请退款");

            getQuery().id(R.id.pay_layout).visibility(View.GONE);

        }
    }

    /**
     * Handles the back, pay, action and notice buttons registered in bindClickListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_to_pay:
                Intent rentIntent = new Intent(context, RentBusBookingActivity.class);
                rentIntent.putExtra("rentPrice", rentPrice);
                rentIntent.putExtra("rentBusId", rentBusId);
                // Request code 1004 is matched in onActivityResult, where a successful booking
                // closes this screen.
                startActivityForResult(rentIntent, 1004);
                break;
            case R.id.cancel_order:
                // The action is chosen by the button's current label, so labels here must stay
                // identical to those set in updateOrderStatusView.
                String reason = getQuery().id(R.id.cancel_order).getText().toString();
                if ("取消订单".equals(reason)) {
                    cancelType = "1";
                    showCancelConfirmDialog();
                } else if ("申请退款".equals(reason)) {
                    Intent intent = new Intent(context, RentOrderApplyRefundActivity.class);
                    intent.putExtra("rentOrderId", rentOrderId);
                    startActivityForResult(intent, REFUND_REQUEST_CODE);
                } else if ("取消退款".equals(reason)) {
                    cancelType = "2";
                    showCancelConfirmDialog();
                }
                // The button is disabled after any tap to block repeats; it is re-enabled by the
                // dialog's cancel button, by messageHandler after a result, or by onResume.
                getQuery().id(R.id.cancel_order).clickable(false);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.no_use:
                Intent intent = new Intent(context, RentBusText.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks run independently; a refund result reads the new status from the returned
        // extras and redraws only the status part of the screen.
        if (resultCode == RESULT_OK && requestCode == 1004) {
            finish();
        }
        if (resultCode == RentOrderApplyRefundActivity.RESULT_REFUND_OK && requestCode == REFUND_REQUEST_CODE) {
            rentOrderStatus = data.getExtras().getString("rentOrderStatus");
            updateOrderStatusView();
        }
    }

    /**
     * cancelType must be set before this is shown, because the confirm handler reads it to choose
     * between cancelling the order and cancelling the refund.
     */
    private void showCancelConfirmDialog() {
        cancelDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        cancelDialog.setTitleText("确认取消吗");
        cancelDialog.setCancelText("取消");
        cancelDialog.setConfirmText("确认");
        cancelDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                getQuery().id(R.id.cancel_order).clickable(true);
            }
        });
        cancelDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // The request runs asynchronously; the dialog is dismissed and the screen finishes
                // without waiting, and the result arrives later through messageHandler.
                if ("1".equals(cancelType)) {//取消订单
                    cancelOrder(rentBusId);
                } else if ("2".equals(cancelType)) {//取消退款
                    cancelRefund(rentOrderId);
                }
                sweetAlertDialog.dismiss();
                finish();
            }
        });
        cancelDialog.show();
    }

    /**
     * Each callback outcome becomes a Message: what=1 carries the raw response, what=-1 carries a
     * text to show.
     */
    private void cancelOrder(String rentBusId) {
        BusApi.cancelRentBus(rentBusId, new Callback() {
            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "网络连接失败，取消订单未成功";
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException error) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = error.getMessage();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String responseString) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = responseString;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Same pattern as cancelOrder, but success uses what=2 so the handler shows the
     * refund-specific toast.
     */
    private void cancelRefund(String rentOrderId) {
        BusApi.cancelRentRefund(rentOrderId, new Callback() {
            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "网络连接失败，取消退款未成功";
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException error) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = error.getMessage();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String responseString) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = responseString;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Created with no Looper argument during construction, so it runs on the main thread and lets
     * API callbacks update views from there.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://取消订单
                    // A response with resultCode 1 is success; any other code goes to the
                    // inherited handleError, and malformed JSON only prints a stack trace.
                    String responseString = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        ApiResponse response = new ApiResponse(jsonObject);
                        if (response.getResultCode() == 1) {
                            ToastUtils.showShort(context, "取消订单成功");
                        } else {
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getQuery().id(R.id.cancel_order).clickable(true);
                    break;
                case 2://取消退款
                    String responseString1 = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(responseString1);
                        ApiResponse response = new ApiResponse(jsonObject);
                        if (response.getResultCode() == 1) {
                            ToastUtils.showShort(context, "取消退款成功");
                        } else {
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getQuery().id(R.id.cancel_order).clickable(true);
                    break;
                // Network failures and API errors both end here and show the carried message.
                case -1:
                    getQuery().id(R.id.pay_way).clickable(true);
                    ToastUtils.showErrorMessage(context, msg.obj.toString());
                    break;
            }
        }

    };
}
