/*
 * Shows a shift's monthly-ticket offer and passes the chosen month to the payment screen. onCreate
 * reads shift, route, location and isSheet from the Intent, sets up the views and calls
 * loadMonthTickets. That method shows a progress dialog and turns each BusApi callback into a
 * Message for handler. On success the handler parses the fixed-price flags and the monTicket list,
 * sorts the list and shows its first month. The arrows bound in bindListeners then move
 * ticketIndex through that list, each step rerunning showTicketInfo to refresh the price fields
 * that onClick packs into the payment Intent.
 */
package com.galmetra.bus.consumer.ui.line;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.MonthComparator;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.PriceSummary;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.widget.MonthLineDateView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthTicketActivity extends BusgeBusBaseActivity implements View.OnClickListener {

    private Context activityContext;

    private SweetAlertDialog loadingDialog;

    private MonthLineDateView dateView;

    private TextView lastPriceView;
    /**
     * Sent as ticketNum. It is first set from the day list size, then overwritten by
     * PriceSummary.getCount in showTicketInfo.
     */
    private int ticketCount = 0;
    /**
     * Updated only in the non-fixed-price branch of showTicketInfo. onClick sends fixedPrice
     * instead when isFixedPrice is 1.
     */
    private Double discountPrice = 0.0;
    private String shiftId;
    private int routeId;
    /**
     * Read from the Intent and passed unchanged to the payment screen.
     */
    private int isSheet;
    private double discountRate;
    /**
     * Taken from the response. A value of 1 selects fixed-price display and payment; any other
     * value uses the per-month discount prices.
     */
    private int isFixedPrice;
    private String fixedPrice;
    private String locationId;

    private String monthText = "";

    /**
     * month is parsed from the shown ticket's getNow string and sent with the payment Intent. It
     * stays -1 until a response arrives.
     */
    private int year = -1, month = -1;
    /**
     * Index of the displayed entry in tickets. It starts at 0, the first entry after sorting, and
     * only the arrow listeners change it.
     */
    private int ticketIndex = 0;
    List<PriceSummary> tickets;
    private String extraText;

    /**
     * Built with the no-argument Handler constructor, so messages are handled on the thread that
     * created the activity, and API callbacks reach the views only through it. what 0 carries the
     * raw response body; -1 carries an error text.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {


                case 0: {
                    loadingDialog.dismiss();
                    String response = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        ApiResponse apiResponse = new ApiResponse(jsonObject);
                        // Result code 1 is treated as success. Any other code goes to handleError
                        // with the server message.
                        if (apiResponse.getResultCode() == 1) {
                            String data = apiResponse.getData();
                            JSONObject dataJson = new JSONObject(data);
                            isFixedPrice = dataJson.getInt("isFixedPrice");
                            fixedPrice = dataJson.getString("fixedPrice");
                            JSONArray ticketArray = dataJson.getJSONArray("monTicket");
                            tickets = PriceSummary.parseList(ticketArray);
                            Collections.sort(tickets, new MonthComparator());
                            // Expects monTicket to hold at least one month. An empty array leaves
                            // the screen without ticket data.
                            if (tickets.isEmpty()) {
                                return;
                            }
                            PriceSummary ticket = tickets.get(0);
                            // The first sorted entry is shown first, which matches ticketIndex
                            // starting at 0.
                            dateView.setDate(ticket.getDayItems(), DateUtils.parseDate(ticket.getNow()));
                            // The value set here is replaced by ticket.getCount() inside
                            // showTicketInfo on the next line.
                            ticketCount = tickets.get(0).getDayItems().size();
                            showTicketInfo(ticket);

                            // Characters 5 and 6 of getNow are read as the month. For text shaped
                            // like YYYY-MM-DD, a middle part of 07 yields 7.
                            month = Integer.parseInt(ticket.getNow().substring(5, 7));
                        } else {
                            handleError(apiResponse.getMessage());
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged. The dialog is already dismissed, so the
                        // screen stays without ticket data.
                        e.printStackTrace();
                    }
                }
                break;
                case -1:
                    // dismissLoading checks that the dialog exists and is showing before
                    // dismissing it.
                    dismissLoading();
                    ToastUtils.showErrorMessage(activityContext, msg.obj.toString());

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_ticket);
        BusApplication.getInstance().registerActivity(this);
        activityContext = this;

        // Missing int extras default to 0, and missing string extras to null.
        shiftId = getIntent().getStringExtra("line_shift_id");
        locationId = getIntent().getStringExtra("locationId");
        routeId = getIntent().getIntExtra("line_id", 0);
        isSheet = getIntent().getIntExtra("isSheet", 0);
        initViews();
        // Loading starts only here, so data is fetched once per activity instance.
        loadMonthTickets(shiftId);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. AQuery's clicked sets the view's click listener, so each rebinding
        // replaces the previous one on the back and pay views.
        bindListeners();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1004 is the request code used to open MonthTicketBookingPayActivity. A successful
        // payment sends RESULT_OK back to this screen's caller and closes this screen.
        if (resultCode == RESULT_OK && requestCode == 1004) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void initViews() {
        getQuery().id(R.id.title).text("购买月票");
        dateView = (MonthLineDateView) findViewById(R.id.line_booking_date_view);
        dateView.setVisibility(View.VISIBLE);
        lastPriceView = (TextView) findViewById(R.id.line_booking_last_price);

        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12. Single-digit months get a
        // leading zero; for example, index 2 becomes "03".
        if (cal.get(Calendar.MONTH) + 1 < 10 || cal.get(Calendar.MONTH) + 1 > 12) {
            monthText = "0" + (cal.get(Calendar.MONTH) + 1);
        }
        year = cal.get(Calendar.YEAR);
    }

    private void showTicketInfo(PriceSummary ticket) {
        // This fixed-price branch leaves discountPrice and discountRate at their earlier values.
        if (isFixedPrice == 1) {
            getQuery().id(R.id.ticket_remind).text("温馨提示：该月票以固定金额出售，一旦售出不支持退款");
            getQuery().id(R.id.line_booking_total).text(fixedPrice + "元");
            getQuery().id(R.id.total_price).text(fixedPrice + "元");
        } else {
            getQuery().id(R.id.ticket_remind).text("温馨提示：月票每月前3次退票不收取任何费用，第4-11次每张票退还单张实付金额的80%，第12次及以后每张票退还单张实付金额的50%。月票不支持改签");
            getQuery().id(R.id.line_booking_total).text(ticket.getDiscountPrice() + "元(" + ticket.getDiscount() + "折)");
            getQuery().id(R.id.total_price).text(ticket.getSumPrice() + "元");
            // These strings are parsed into the numbers later sent to payment. A non-numeric value
            // throws NumberFormatException here.
            discountPrice = Double.valueOf(ticket.getDiscountPrice());
            discountRate = Double.parseDouble(ticket.getDiscount());
        }
        String num = ticket.getCount() + "张";
        ticketCount = ticket.getCount();
        getQuery().id(R.id.ticketNum).text(num);
    }

    private void bindListeners() {
        getQuery().id(R.id.back).clicked(this);
        getQuery().id(R.id.go_to_pay).clicked(this);

        dateView.setOnclickLeftOrRightLisenter(new MonthLineDateView.OnMonthLeftRightListener() {

            @Override
            public void onLeftClick() {
                // Index 0 is the first sorted entry, so there is no earlier month to show.
                if (ticketIndex == 0) {
                    ToastUtils.showSingle(context, "上个月还没有排班哦");
                } else {
                    ticketIndex = ticketIndex - 1;
                    PriceSummary ticket = tickets.get(ticketIndex);
                    if (ticket != null) {
                        dateView.setDate(ticket.getDayItems(), DateUtils.parseDate(ticket.getNow()));
                        showTicketInfo(ticket);
                        month = Integer.parseInt(ticket.getNow().substring(5, 7));
                    }
                }
            }

            @Override
            public void onRightClick() {
                // The null check covers a tap before the response arrives. size() - 1 is the last
                // index; with 3 months, for example, the arrow stops at index 2.
                if (tickets == null || ticketIndex >= tickets.size() - 1) {
                    ToastUtils.showSingle(context, "下个月还没有排班哦");
                } else {
                    ticketIndex = ticketIndex + 1;
                    PriceSummary ticket = tickets.get(ticketIndex);
                    if (ticket != null) {
                        dateView.setDate(ticket.getDayItems(), DateUtils.parseDate(ticket.getNow()));
                        showTicketInfo(ticket);
                        month = Integer.parseInt(ticket.getNow().substring(5, 7));
                    }
                }
            }
        });
    }

    private void bindTicket(PriceSummary ticket) {

    }

    private void showLoading() {
        loadingDialog = new SweetAlertDialog(activityContext, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText(getString(R.string.data_loading_progress));
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_to_pay:
                Intent intent = new Intent(activityContext, MonthTicketBookingPayActivity.class);
                intent.putExtra("ticketNum", ticketCount);
                intent.putExtra("shiftId", shiftId);
                intent.putExtra("routeId", routeId);
                // Fixed-price tickets send fixedPrice, parsed to a double, as discountPrice.
                // discount is still sent with whatever discountRate currently holds.
                if (isFixedPrice == 1) {
                    intent.putExtra("discountPrice", Double.parseDouble(fixedPrice));
                } else {
                    intent.putExtra("discountPrice", discountPrice);
                }
                intent.putExtra("discount", discountRate);
                intent.putExtra("month", month);
                intent.putExtra("isSheet", isSheet);
                intent.putExtra("isFixedPrice", isFixedPrice);
                intent.putExtra("locationId", locationId);
                startActivityForResult(intent, 1004);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Both buttons only dismiss the warning dialog; no title or content text is set here.
     */
    public void showRefundDialog(Context context) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setCancelText(context.getString(R.string.refund_cancel));
        sweetAlertDialog.setConfirmText(context.getString(R.string.ok))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
            }
        }).show();
    }

    /**
     * 获取班次的月票信息
     */
    private void loadMonthTickets(String shiftId) {
        // The handler dismisses this dialog on both the success and the error path.
        showLoading();
        BusApi.queryNextMonthTicket(shiftId, new Callback() {
            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -1;
                // Falls back to toString when the exception has no message, so the handler's
                // msg.obj.toString() always has an object to call.
                msg.obj = e.getMessage() != null ? e.getMessage() : e.toString();
                handler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String response) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = response;
                handler.sendMessage(msg);
            }
        });
    }

}
