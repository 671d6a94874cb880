/*
 * Shows the remaining tickets of one bus line shift as a calendar, lets the rider pick days in
 * this month or the next, and passes the choice on to payment or to a month-ticket screen.
 * onCreate reads the line data from the intent, builds the views, then asks BusApi for the shift's
 * tickets. Each BusApi call posts its outcome as a Message to handler, and the message's what code
 * (1, 5, 10, 11, or -1 for errors) selects the branch that updates the UI on the main thread.
 * LineDateView reports selection changes through onTotalNumChange, which keeps the ticket count,
 * the select-all label and the total price in step. Payment and month-ticket screens are both
 * started with request 1004, and an OK result from either also closes this screen with RESULT_OK.
 */
package com.galmetra.bus.consumer.ui.line;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.RideDay;
import com.galmetra.bus.consumer.model.SelectionState;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.widget.LineDateView;
import com.galmetra.bus.consumer.widget.popup.PopupHelper;
import com.galmetra.bus.consumer.widget.guideview.GuideView;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车票列表页
 */
public class LineBookingNewActivity extends BusgeBusBaseActivity implements View.OnClickListener, LineDateView.OnTotalNumChangeListener {

    private static final int DEFAULT_FLAG = 1;
    private static final int MAX_COUNT = 10;

    /**
     * Set in onCreate to the most recently created instance and returned by getInstance.
     */
    private static LineBookingNewActivity instance;

    private TextView applyAddClassView;
    private TextView buyTicketMessageView;

    /**
     * Intent extra; only the exact string "1" lets the month-ticket area appear, and then
     * monthTicketCounts must parse as an integer.
     */
    private String monthTicket;
    private String monthTicketCounts;
    private String changeRemind;
    private String remind;
    private int routeType;
    private int applyAddClassesNum;
    private String discount;
    private int isSheet;
    private int isCompanyRoute;
    private String companyPrice;
    private String selectAllText = "全选";
    /**
     * Threshold that onTotalNumChange and the right-button handler compare ticketNum against in
     * next-month mode; the select-all click resets it to the number of selected dates, and both
     * next-month paths add nextMonthShifts.size() to it on every call.
     */
    private int pendingTicketCount;

    private GuideView guideHelper;
    private String guideKey = "LineBookingNewActivity";

    private int lineId;
    private String locationId;

    private int couponShow;
    private AQuery query;

    private Context activityContext;

    private LineDateView dateView;

    private SweetAlertDialog loadingDialog;

    private Calendar calendar;
    private Date today;
    private int currentMonth;

    /**
     * Shifts from the loaded list whose send month equals currentMonth; the calendar shows these
     * in selectMode 1.
     */
    List<RideDay> monthShifts = new ArrayList<>();
    /**
     * Shifts from any month other than currentMonth; their presence decides whether the
     * month-ticket area and the next-month view are offered.
     */
    List<RideDay> nextMonthShifts = new ArrayList<>();
    /**
     * The subset of nextMonthShifts that falls in the same month as its first entry, rebuilt on
     * each right-button click.
     */
    List<RideDay> nextMonthDayShifts = new ArrayList<>();
    List<RideDay> lineShifts;
    private String nowDate;
    private int isApplyAddClasses = 0;
    private int companyId;

    private String bookPrice;
    /**
     * Replaced in onCreate by the "line_price" extra, which falls back to 0 when absent.
     */
    private double linePrice = 3.6;
    private String lineShiftTime;
    private String lineShiftId;
    private int ticketNum = 0;
    /**
     * 1 while the calendar shows the current month, 2 while it shows the next month;
     * onTotalNumChange uses it to choose how the select-all label is recomputed.
     */
    private int selectMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run before loadInitialData: it sets currentMonth, which the load response
        // uses to split shifts by month, and it assigns dateView, which that response fills.
        // bindListeners comes last because it registers on dateView.
        BusApplication.getInstance().registerActivity(this);
        activityContext = this;
        query = new AQuery(this);
        instance = this;
        calendar = Calendar.getInstance();
        setContentView(R.layout.activity_line_booking_new);

        lineId = getIntent().getIntExtra("line_id", 0);
        linePrice = getIntent().getDoubleExtra("line_price", 0);
        lineShiftTime = getIntent().getStringExtra("line_shift_time");
        lineShiftId = getIntent().getStringExtra("line_shift_id");
        monthTicket = getIntent().getStringExtra("monthTicket");
        monthTicketCounts = getIntent().getStringExtra("monthTicketCounts");
        changeRemind = getIntent().getStringExtra("changeRemind");
        remind = getIntent().getStringExtra("remind");
        routeType = getIntent().getIntExtra("routeType", 0);
        isSheet = getIntent().getIntExtra("isSheet", 0);
        locationId = getIntent().getStringExtra("locationId");

        // companyId stays 0 unless the extra is present; the pay intents add it as a separate
        // extra only when it is non-zero.
        if (getIntent().hasExtra("companyId")) {
            companyId = getIntent().getIntExtra("companyId", 0);
        }

        initViews();
        loadInitialData();
        bindListeners();
    }

    /**
     * Created with no Looper argument while the activity is constructed, so it handles messages on
     * the main thread; the BusApi callbacks reach the UI only through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Shared error path for every request: closes the progress dialog, re-enables the
                // pay control and shows the message text.
                case -1:
                    dismissLoadingDialog();

                    getQuery().id(R.id.pay_way).clickable(true);
                    ToastUtils.showErrorMessage(activityContext, message.obj.toString());
                    break;
                // Response to loadLineShifts. Each shift's send time is parsed and sorted into
                // monthShifts or nextMonthShifts by comparing its 1-based month with currentMonth.
                case 1:
                    dismissLoadingDialog();

                    String content = message.obj.toString();
                    try {
                        JSONObject object = new JSONObject(content);
                        ApiResponse response = new ApiResponse(object);
                        if (response.getResultCode() == 1) {
                            String data = response.getData();
                            new Date();
                            Calendar calendar = Calendar.getInstance();
                            JSONObject mapData = new JSONObject(data);
                            JSONArray list = mapData.getJSONArray("mapList");
                            lineShifts = RideDay.parseList(list);
                            for (RideDay lineShift : lineShifts) {
                                calendar.setTime(DateUtils.parseDateTime(lineShift.getSendTime()));
                                if ((calendar.get(Calendar.MONTH) + 1) == currentMonth) {
                                    monthShifts.add(lineShift);
                                } else {
                                    nextMonthShifts.add(lineShift);
                                }
                            }
                            // The month-ticket area shows only when next-month shifts exist and
                            // monthTicket is "1"; a count of zero or less turns the button into a
                            // non-clickable sold-out label ("月票售罄").
                            if (nextMonthShifts.size() == 0) {
                                query.id(R.id.month_layout).visibility(View.GONE);
                            } else {
                                if ("1".equals(monthTicket)) {
                                    discount = mapData.getString("discount");
                                    query.id(R.id.month_layout).visibility(View.VISIBLE);
                                    if (Integer.parseInt(monthTicketCounts) <= 0) {
                                        query.id(R.id.no_use).text("月票售罄");
                                        query.id(R.id.discount).visibility(View.GONE);
                                        query.id(R.id.no_use).clickable(false);
                                    } else {
                                        query.id(R.id.no_use).text("月票");
                                        query.id(R.id.discount).visibility(View.VISIBLE);
                                        query.id(R.id.discount).text(discount + "折");
                                        query.id(R.id.no_use).clickable(true);
                                    }
                                }
                            }
                            // The server's "now" date sets the month the calendar opens on:
                            // everything before its last '-' plus "-01", so a year-month-day value
                            // becomes that month's first day.
                            nowDate = mapData.getString("now");
                            String nowString = nowDate;
                            int lastIndex = nowString.lastIndexOf("-");
                            String firstDayDate = nowString.substring(0, lastIndex) + "-01";
                            dateView.setDate(monthShifts, DateUtils.parseDate(firstDayDate));

                                isApplyAddClasses = mapData.getInt("isApplyAddClasses");
                                isCompanyRoute = mapData.getInt("isCompanyRoute");
                                couponShow = mapData.getInt("couponShow");
                                companyPrice = mapData.getString("companyPrice");
                            // The applicant count is only read when the server says the user
                            // already applied; otherwise it is 0 and the link shows the apply
                            // text.
                            if(isApplyAddClasses == 0) {
                                applyAddClassesNum = 0;
                            } else {
                                applyAddClassesNum = mapData.getInt("ApplyAddClassesNum");
                            }
                            refreshApplyAddClassView();
                        } else {
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Response to createOrder. Code 1 asks for confirmation with the server's message
                // before paying; code 2 goes straight to LineBookingPayActivity with the same
                // extras the confirmation dialog would pass.
                case 5:
                    loadingDialog.dismiss();
                    content = message.obj.toString();
                    try {
                        JSONObject object = new JSONObject(content);
                        ApiResponse response = new ApiResponse(object);
                        if (response.getResultCode() == 1) {
                            showConfirmPayDialog(activityContext, response.getMessage());
                        } else if (response.getResultCode() == 2) {
                            Intent intent = new Intent(activityContext, LineBookingPayActivity.class);
                            Bundle bundle = new Bundle();
                            Map<Integer, Boolean> map = dateView.getIsBuy();
                            SelectionState selectionState = new SelectionState();
                            selectionState.setSelectionMap(map);
                            bundle.putSerializable("ticketInfo", selectionState);
                            // Overwritten below by the second "line_price" put, so the pay screen
                            // receives linePrice rather than 0.00.
                            bundle.putDouble("line_price", 0.00);
                            bundle.putInt("tickketNum", ticketNum);
                            bundle.putInt("companyRoute", isCompanyRoute);
                            bundle.putString("companyPrice", companyPrice);
                            bundle.putInt("couponsshow", couponShow);
                            bundle.putInt("routeType", routeType);
                            bundle.putString("locationId", locationId);
                            bundle.putInt("companyId", companyId);
                            intent.putExtra("bookPrice", bookPrice);
                            bundle.putInt("line_id", lineId);
                            bundle.putDouble("line_price", linePrice);
                            bundle.putInt("isSheet", isSheet);
                            intent.putExtras(bundle);
                            if (companyId != 0) {
                                intent.putExtra("companyId", companyId);
                            }
                            // Request 1004 is handled in onActivityResult, which closes this
                            // screen when payment returns OK.
                            startActivityForResult(intent, 1004);
                        } else {
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Response to applyAddClass: on success the link switches to its applied state,
                // with the new applicant count taken from the response data.
                case 10:
                    loadingDialog.dismiss();
                    content = message.obj.toString();
                    try {
                        JSONObject object = new JSONObject(content);
                        ApiResponse response = new ApiResponse(object);
                        if (response.getResultCode() == 1) {
                            ToastUtils.showShort(activityContext, response.getMessage());
                            isApplyAddClasses = 1;
                            applyAddClassesNum = Integer.parseInt(response.getData());
                            refreshApplyAddClassView();
                        } else {
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Response to buyMonthTicket: data equal to the literal string "null" marks the
                // month ticket as sold out and disables its button; any other data opens
                // MonthTicketActivity for this shift.
                case 11:
                    loadingDialog.dismiss();
                    content = message.obj.toString();
                    try {
                        JSONObject object = new JSONObject(content);
                        ApiResponse response = new ApiResponse(object);
                        if (response.getResultCode() == 1) {
                            if ("null".equals(response.getData())) {
                                ToastUtils.showShort(activityContext, "月票售罄");
                                query.id(R.id.no_use).text("月票售罄");
                                query.id(R.id.no_use).clickable(false);
                            } else {
                                Intent intent = new Intent(activityContext, MonthTicketActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("line_shift_id", lineShiftId);
                                bundle.putString("locationId", locationId);
                                bundle.putInt("line_id", lineId);
                                bundle.putInt("isSheet", isSheet);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1004);
                            }
                        } else {
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens BuyTicketMessageActivity once per install: the "buy_ticekt_open" preference is empty
     * until the first visit, after which it is set to "1" and the screen is not opened again.
     */
    private void showBuyTicketGuide() {
        String falg = SharedPrefsUtils.getString2(activityContext, "buy_ticekt_open", "");
        if (!AppHelper.isValidString(falg)) {
            Intent intent = new Intent(activityContext, BuyTicketMessageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("close",1);
            startActivity(intent);
            SharedPrefsUtils.putString(activityContext, "buy_ticekt_open", "1");
        }
    }

    /**
     * Re-enables controls that error handling or earlier taps may have left non-clickable when the
     * user returns from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        query.id(R.id.pay_way).clickable(true);
        query.id(R.id.cancel_order).clickable(true);
        query.id(R.id.right_layout).clickable(true);
        query.id(R.id.user_discount_coupons).clickable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets up static texts and the calendar view, records currentMonth from the device clock
     * (Calendar.MONTH plus 1, so 1 to 12), and triggers the one-time guides.
     */
    private void initViews() {
        query.id(R.id.title).text("当前班次    " + lineShiftTime);
        if (ticketNum == 0) {
            query.id(R.id.ticketNum).text("0");
        }

        applyAddClassView = (TextView) findViewById(R.id.apply_add_class);
        buyTicketMessageView = (TextView) findViewById(R.id.buy_ticket_message);
        buyTicketMessageView.setTextColor(activityContext.getResources().getColor(R.color.number_blue));

        today = new Date(System.currentTimeMillis());
        calendar.setTime(today);
        currentMonth = calendar.get(Calendar.MONTH) + 1;

        query.id(R.id.right).visibility(View.VISIBLE);
        query.id(R.id.left).visibility(View.GONE);

        if (AppHelper.isValidString(remind)) {
            query.id(R.id.remind).visibility(View.VISIBLE);
            query.id(R.id.remind).text(remind);
        } else {
            query.id(R.id.remind).visibility(View.INVISIBLE);
        }

       query.id(R.id.select_all).text(selectAllText);
        dateView = (LineDateView) findViewById(R.id.line_booking_date_view);
        dateView.setVisibility(View.VISIBLE);

        // The booking guide is posted to dateView so it runs after the view is laid out and can be
        // anchored to it.
        if (!isGuideShown(activityContext, guideKey)) {
            dateView.post(new Runnable() {
                @Override
                public void run() {
                    showBookingGuide();
                }
            });
        }

        showBuyTicketGuide();
    }

    /**
     * Value 0 shows a clickable underlined invitation to apply for more shifts; value 1 shows a
     * grey, non-clickable line with the applicant count. Any other value leaves the text as it
     * was.
     */
    private void refreshApplyAddClassView() {
        if (isApplyAddClasses == 0) {
            applyAddClassView.setClickable(true);
            applyAddClassView.setText("卖完了？申请添加班次");
            applyAddClassView.setTextColor(activityContext.getResources().getColor(R.color.number_blue));
            applyAddClassView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else if (isApplyAddClasses == 1) {
            applyAddClassView.setClickable(false);
            applyAddClassView.setTextColor(activityContext.getResources().getColor(R.color.common_light_gray));
            applyAddClassView.setText("已有" + applyAddClassesNum + "人申请更多班次");
            applyAddClassView.getPaint().setUnderlineText(false);
        }
        applyAddClassView.getPaint().setAntiAlias(true);
    }
    /**
     * Keeps the field and the on-screen label together; onClick decides between select-all and
     * deselect-all by reading the label text back.
     */
    private void updateSelectAllText(String selectAllText) {
        this.selectAllText = selectAllText;
        query.id(R.id.select_all).text(this.selectAllText);
    }

    /**
     * Shows a zero total first, then starts the ticket request whose answer arrives as message 1.
     */
    private void loadInitialData() {
        refreshTotalPrice(0);
        loadLineShifts(lineShiftId);
    }

    /**
     * Each call creates a new dialog and stores it in loadingDialog, so the handler dismisses the
     * one from the latest request.
     */
    private void showLoadingDialog() {
        loadingDialog = new SweetAlertDialog(activityContext, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText(getString(R.string.data_loading_progress));
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    public void showBookingGuide() {
        PopupHelper.getInstance(activityContext).showGuide(dateView, View.inflate(activityContext, R.layout.popup_guide2, null), 2, guideKey);
    }

    private void bindListeners() {
       query.id(R.id.back).clicked(this);
       query.id(R.id.right_layout).clicked(this);
       query.id(R.id.no_use).clicked(this);
       query.id(R.id.apply_add_class).clicked(this);
       query.id(R.id.buy_ticket_message).clicked(this);
       query.id(R.id.go_to_pay).clicked(this);
       query.id(R.id.select_all).clicked(this);

        dateView.setOnTotalNumChangeListener(this);
        // Left button returns to the current month: the label reads "全选" (select all) while some
        // current-month shift with tickets left is not in the selected map, otherwise "全不选"
        // (deselect all). The selection is then cleared and the calendar redrawn from the server
        // date's month.
        dateView.setOnLeftBtnChangeListener(new LineDateView.OnLeftBtnChangeListener() {
            @Override
            public void onLeftClick() {
                int count = 0;
                Map map = dateView.getIsBuy();
                for (int i = 0; i < monthShifts.size(); i++) {
                    if (!map.containsKey(monthShifts.get(i).getShiftId()) && monthShifts.get(i).getLastCount() > 0) {
                        count++;
                    }
                }
                if(count > 0){
                    updateSelectAllText("全选");
                } else {
                    updateSelectAllText("全不选");
                }

                selectMode = 1;
                dateView.clearSelect();
                String nowString = nowDate;
                int lastIndex = nowString.lastIndexOf("-");
                String firstDayDate = nowString.substring(0, lastIndex) + "-01";
                dateView.setDate(monthShifts, DateUtils.parseDate(firstDayDate));
                dateView.setLeftButtonStatus(2);
                dateView.setRightButtonStatus(1);
            }
        });

        // Right button moves to the next month, unless no next-month shift exists, in which case
        // only a toast is shown.
        dateView.setOnRightBtnChangeListener(new LineDateView.OnRightBtnChangeListener() {
            @Override
            public void onRightClick() {
                if (nextMonthShifts.size() == 0) {
                    ToastUtils.showShort(activityContext, "下个月还没有排班哦");
                } else {
                    int count = 0;
                    pendingTicketCount = pendingTicketCount + nextMonthShifts.size();
                    if(ticketNum < pendingTicketCount ) {
                        Map map = dateView.getIsBuy();
                        for (int i = 0; i < nextMonthShifts.size(); i++) {
                            if (!map.containsKey(nextMonthShifts.get(i).getShiftId())) {
                                count++;
                            }
                        }
                        if(count > 0){
                            updateSelectAllText("全选");
                        } else {
                            updateSelectAllText("全不选");
                        }
                    }

                    selectMode = 2;
                    dateView.clearSelect();
                    // Characters 5 and 6 of the send time are the month in a yyyy-MM-dd layout;
                    // only shifts sharing the first entry's month are shown, so later months in
                    // the list are left out.
                    String sendTime = nextMonthShifts.get(0).getSendTime();
                    String month = sendTime.substring(5, 7);
                    if (nextMonthDayShifts.size() > 0 && nextMonthDayShifts != null) {
                        nextMonthDayShifts.clear();
                    }
                    for (RideDay ride : nextMonthShifts) {
                        if (ride.getSendTime().substring(5, 7).equals(month)) {
                            nextMonthDayShifts.add(ride);
                        }
                    }
                    // The first next-month shift's date, cut at its last '-' and ending in "-01",
                    // gives the first day of that month for the calendar.
                    String nowString = sendTime;
                    int lastIndex = nowString.lastIndexOf("-");
                    String firstDayDate = nowString.substring(0, lastIndex) + "-01";
                    dateView.setDate(nextMonthDayShifts, DateUtils.parseDate(firstDayDate));
                    dateView.setRightButtonStatus(2);
                    dateView.setLeftButtonStatus(1);
                }
            }
        });
    }

    /**
     * Called by LineDateView whenever the number of selected tickets changes; updates ticketNum,
     * the select-all label for the current mode, the count text and the total price.
     */
    @Override
    public void onTotalNumChange(int num) {
        ticketNum = num;
        // Current month: the label reads "全选" while any shift with tickets left is still
        // unselected. For example, with three shifts of which one is selected and one has no
        // tickets left, count is 1 and the label stays "全选".
        if(selectMode == 1){
            int count = 0;
            Map map = dateView.getIsBuy();
            for (int i = 0; i < monthShifts.size(); i++) {
                if (!map.containsKey(monthShifts.get(i).getShiftId()) && monthShifts.get(i).getLastCount() > 0) {
                    count++;
                }
            }
            if(count > 0){
                updateSelectAllText("全选");
            } else {
                updateSelectAllText("全不选");
            }
        } else if(selectMode == 2){
            int count = 0;
            pendingTicketCount = pendingTicketCount + nextMonthShifts.size();
            if(ticketNum < pendingTicketCount ) {
                Map map = dateView.getIsBuy();
                for (int i = 0; i < nextMonthShifts.size(); i++) {
                    if (!map.containsKey(nextMonthShifts.get(i).getShiftId())) {
                        count++;
                    }
                }
                if (count > 0) {
                    updateSelectAllText("全选");
                } else {
                    updateSelectAllText("全不选");
                }
            }
        }

        // Zero is shown as a bare "0"; other counts get the ticket unit, e.g. 3 becomes "3张".
        if (ticketNum == 0) {
            query.id(R.id.ticketNum).text("" + 0);
        } else {
            query.id(R.id.ticketNum).text(ticketNum + "张");
        }
        refreshTotalPrice(ticketNum);
    }

    /**
     * Total is ticket times linePrice rounded half-up to one decimal, e.g. 3 × 3.6 gives "10.8".
     * bookPrice is only updated for a non-zero count and is what the pay screen receives.
     */
    private void refreshTotalPrice(int ticket) {
        if (ticket == 0) {
            query.id(R.id.line_booking_total).text("" + 0 + "元");
        } else {
            BigDecimal bigDecimalNum = new BigDecimal(ticket * linePrice);
            bookPrice = bigDecimalNum.setScale(1, BigDecimal.ROUND_HALF_UP) + "";
            query.id(R.id.line_booking_total).text(bookPrice + "元");
        }
    }

    /**
     * Guide keys are stored in one preference string separated by '|' and matched ignoring case.
     * markGuideShown appends "|key", so from an empty value the string becomes "|key", which
     * splits into "" and "key"; the empty entry never matches because empty keys are rejected
     * here.
     */
    public static boolean isGuideShown(Context context, String key) {
        if (context == null || key == null || "".equalsIgnoreCase(key))
            return false;

        String guides = SharedPrefsUtils.getString2(context, "new_user_guide", "");
        String[] guideArr = guides.split("\\|");
        for (String item : guideArr) {
            if (key.equalsIgnoreCase(item))
                return true;
        }

        return false;
    }

    /**
     * Appends without checking for an existing entry, so marking the same key twice stores it
     * twice; isGuideShown still finds it.
     */
    public static void markGuideShown(Context context, String key) {
        if (context == null || key == null || "".equalsIgnoreCase(key))
            return;

        String guides = SharedPrefsUtils.getString2(context, "new_user_guide", "");
        StringBuilder sb = new StringBuilder(guides).append("|").append(key);
        SharedPrefsUtils.putString(context, "new_user_guide", sb.toString());
    }

    /**
     * Only sets the result; the activity stays open until something else finishes it.
     */
    public void finishWithResult() {
        setResult(RESULT_OK);
    }

    /**
     * Both the pay screen and the month-ticket screen use request 1004, so an OK from either
     * closes this screen and passes RESULT_OK on to its caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1004:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.no_use:
                // Month-ticket button; the sold-out label set by the handler stops the query from
                // being sent.
                if(query.id(R.id.no_use).getText() != "月票售罄") {
                    buyMonthTicket(lineShiftId);
                }
                break;
            case R.id.apply_add_class:
                applyAddClass(lineShiftId);
                break;
            case R.id.buy_ticket_message:
                Intent intent = new Intent(activityContext, BuyTicketMessageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.select_all:
                // The label text decides the action, so it must always be exactly "全选" or "全不选",
                // as updateSelectAllText keeps it.
                if("全选".equals(query.id(R.id.select_all).getText()))  {
                    dateView.setAllChoose(true);
                    pendingTicketCount = dateView.getIsTime().size();
                    updateSelectAllText("全不选");
                } else if("全不选".equals(query.id(R.id.select_all).getText())) {
                    dateView.setAllChoose(false);
                    updateSelectAllText("全选");
                }
                break;
            // Requires at least one ticket; when a change reminder exists, the order check runs
            // from that dialog's confirm button instead of here.
            case R.id.go_to_pay:
                if (ticketNum == 0) {
                    ToastUtils.showShort(activityContext, "请先选择票的张数");
                } else {
                    if (AppHelper.isValidString(changeRemind)) {
                        showChangeRemindDialog(activityContext, changeRemind);
                    } else {
                        // Keys of getIsTime are the selected dates. With one date the departure is
                        // that date, a space, lineShiftTime and ":00". With several, the array is
                        // bubble sorted, swapping a pair whenever compareDates returns 1, and the
                        // first entry plus ":00" is sent.
                        Map map = dateView.getIsTime();
                        List<String> keyList = new ArrayList<String>(map.keySet());
                        String[] keyDate = keyList.toArray(new String[keyList.size()]);
                        // 将时间拼接一起
                        for (int i = 0; i < keyDate.length; i++) {
                            keyDate[i] += " " + lineShiftTime;
                        }
                        String date;
                        // 只选了一天用户
                        if(keyList.size() == 1) {
                            date = keyList.get(0);
                            date += " " + lineShiftTime + ":00";
                        } else {
                            // 选了多天的用户
                            for (int i = 1; i < keyDate.length; i++) {
                                for (int j = 0; j < keyDate.length - i; j++) {
                                    // 比较时间大小
                                    int result = DateUtils.compareDates(DateUtils.parseDateTime(keyDate[j] + " " + lineShiftTime), DateUtils.parseDateTime(keyDate[j + 1] + " " + lineShiftTime));
                                    if (result == 1) {
                                        String temp = keyDate[j];
                                        keyDate[j] = keyDate[j + 1];
                                        keyDate[j + 1] = temp;
                                    }
                                }
                            }
                            date = keyDate[0];
                            date += ":00";
                        }
                        createOrder(date);
                    }
                }
                break;
        }
    }

    /**
     * Asks whether a next-month ticket is available; the answer arrives as message 11 and failures
     * as -1, with a fixed network-failure text when the exception has no message.
     */
    private void buyMonthTicket(String id) {
        showLoadingDialog();
        BusApi.queryNextMonthTicket(id, new Callback() {
            @Override
            public void onError(ApiException ex) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = ex.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String body) {
                Message msg = new Message();
                msg.what = 11;
                msg.obj = body;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(IOException ex) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = ex.getMessage() != null ? ex.getMessage() : "网络连接失败";
                handler.sendMessage(msg);
            }

        });
    }
    /**
     * Registers the user's request for extra shifts; success arrives as message 10 and failures as
     * -1.
     */
    private void applyAddClass(String id) {
        showLoadingDialog();
        BusApi.applyAddClasses(id, new Callback() {
            @Override
            public void onError(ApiException ex) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = ex.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String body) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = body;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(IOException ex) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = ex.getMessage() != null ? ex.getMessage() : "网络连接失败";
                handler.sendMessage(msg);
            }

        });
    }
    /**
     * Loads the shift's remaining tickets for both months; success arrives as message 1, which
     * fills the calendar.
     */
    private void loadLineShifts(String id) {
        showLoadingDialog();
        BusApi.querySurplusTicket(id, new Callback() {
            @Override
            public void onError(ApiException ex) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = ex.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String body) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = body;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(IOException ex) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = ex.getMessage() != null ? ex.getMessage() : "网络连接失败";
                handler.sendMessage(msg);
            }

        });
    }
    /**
     * Sends the earliest chosen departure for a check; the result arrives as message 5, which
     * either asks for confirmation or opens payment.
     */
    private void createOrder(String date) {
        showLoadingDialog();
        BusApi.checkSendTime(date, new Callback() {
            @Override
            public void onError(ApiException ex) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = ex.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String body) {
                Message msg = new Message();
                msg.what = 5;
                msg.obj = body;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(IOException ex) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = ex.getMessage() != null ? ex.getMessage() : "网络连接失败";
                handler.sendMessage(msg);
            }

        });
    }


    /**
     * The content comes from the changeRemind field, not from the remind parameter. Confirming
     * builds the same earliest departure time as the direct pay path and then calls createOrder.
     */
    private void showChangeRemindDialog(Context context, String remind) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog
                .setTitleText("支付提示")
                .setContentText(changeRemind)
                .setCancelText(context.getString(R.string.refund_cancel))
                .setConfirmText(context.getString(R.string.ok))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        Map map = dateView.getIsTime();
                        List<String> keyList = new ArrayList<String>(map.keySet());
                        String[] keyDate = keyList.toArray(new String[keyList.size()]);
                        // 将时间拼接一起
                        for (int i = 0; i < keyDate.length; i++) {
                            keyDate[i] += " " + lineShiftTime;
                        }
                        String date;
                        // 只选了一天用户
                        if(keyList.size() == 1) {
                            date = keyList.get(0);
                            date += " " + lineShiftTime + ":00";
                        } else {
                            // 选了多天的用户
                            for (int i = 1; i < keyDate.length; i++) {
                                for (int j = 0; j < keyDate.length - i; j++) {
                                    // 比较时间大小
                                    int result = DateUtils.compareDates(DateUtils.parseDateTime(keyDate[j] + " " + lineShiftTime), DateUtils.parseDateTime(keyDate[j + 1] + " " + lineShiftTime));
                                    if (result == 1) {
                                        String temp = keyDate[j];
                                        keyDate[j] = keyDate[j + 1];
                                        keyDate[j + 1] = temp;
                                    }
                                }
                            }
                            date = keyDate[0];
                            date += ":00";
                        }
                        createOrder(date);
                        sDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shown when the order check returns code 1; confirming opens LineBookingPayActivity with the
     * current selection map, ticket count, prices and route data under request 1004.
     */
    public void showConfirmPayDialog(Context context, String remind) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog
                .setTitleText("确认支付吗？")
                .setContentText(remind)
                .setCancelText(context.getString(R.string.refund_cancel))
                .setConfirmText(context.getString(R.string.ok))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        Intent intent = new Intent(activityContext, LineBookingPayActivity.class);
                        Bundle bundle = new Bundle();
                        Map<Integer, Boolean> map = dateView.getIsBuy();
                        SelectionState selectionState = new SelectionState();
                        selectionState.setSelectionMap(map);
                        bundle.putSerializable("ticketInfo", selectionState);
                        bundle.putDouble("line_price", 0.00);
                        bundle.putInt("tickketNum", ticketNum);
                        bundle.putInt("companyRoute", isCompanyRoute);
                        bundle.putString("companyPrice", companyPrice);
                        bundle.putInt("couponsshow", couponShow);
                        bundle.putInt("routeType", routeType);
                        bundle.putString("locationId", locationId);
                        intent.putExtra("bookPrice", bookPrice);
                        intent.putExtra("bookPrice", bookPrice);
                        bundle.putInt("companyId", companyId);
                        bundle.putInt("line_id", lineId);
                        // Replaces the 0.00 put under the same key above, so linePrice is what
                        // reaches the pay screen.
                        bundle.putDouble("line_price", linePrice);
                        bundle.putInt("isSheet", isSheet);
                        intent.putExtras(bundle);
                        if (companyId != 0) {
                            intent.putExtra("companyId", companyId);
                        }
                        startActivityForResult(intent, 1004);
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
    }

    public static LineBookingNewActivity getInstance() {
        return instance;
    }

}
