/*
 * Lets the user pick a new shift for an existing ticket and submits the change. The JSON list of
 * available shifts from the intent is parsed into RideDay entries and split into those in the
 * current calendar month and all others. setupDateView feeds one of these lists to the
 * ChangeLineDateView, and the view's left and right buttons switch between them. The pay button
 * needs a shift chosen in the date view, asks for confirmation, then calls
 * BusApi.changeTicketInfo. Its callbacks post messages to a Handler, so results are handled on the
 * thread that created it, and a success result finishes the screen with RESULT_OK.
 */
package com.galmetra.bus.consumer.ui.line;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.RideDay;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.adapter.ChangeClassesAdapter;
import com.galmetra.bus.consumer.widget.ChangeLineDateView;
import com.galmetra.bus.consumer.widget.HorizontalListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChangeReelectDialog extends BusgeBusBaseActivity implements ChangeLineDateView.OnTotalNumChangeListener {

    /**
     * Raw JSON from the "changelist" extra; loadChangeDates expects it to hold a "mapList" array.
     */
    private String changeList;
    private Calendar nowCalendar, shiftCalendar;
    private Context activityContext;
    private AQuery aQuery;
    private float dateMarginTop;
    private List<RideDay> lineList;
    private DisplayMetrics displayMetrics;
    private ChangeLineDateView dateView;
    private LinearLayout outsideLayout, timeLayout;
    private Date nowDate;
    /**
     * currentMonth is 1-based (January = 1) to match the month comparison in loadChangeDates;
     * selectedShiftId is read from the date view only when the user confirms.
     */
    private int currentMonth, selectedShiftId;
    /**
     * These lists are filled once by loadChangeDates, except filteredList, which is cleared and
     * rebuilt on every right-button tap.
     */
    private List<RideDay> currentMonthList = new ArrayList<>();
    private List<RideDay> otherMonthList = new ArrayList<>();
    private List<RideDay> filteredList = new ArrayList<>();
    private ChangeClassesAdapter adapter;
    private HorizontalListView listView;
    private int bespeakLineId;
    private String nowTime;
    private TextView payButton;
    private SweetAlertDialog sweetDialog;
    private String  ticketId;
    private RelativeLayout classesListBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_reelect_dialog);
        BusApplication.getInstance().registerActivity(this);
        activityContext = this;
        aQuery = new AQuery(this);
        nowCalendar = Calendar.getInstance();
        shiftCalendar = Calendar.getInstance();

        changeList = getIntent().getStringExtra("changelist");
        ticketId = getIntent().getStringExtra("ticketId");
        nowTime = getIntent().getStringExtra("nowStr");
        displayMetrics = new DisplayMetrics();
        // The screen size is kept so initViews can size the outside layout to the space not used
        // by the date area.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        dateMarginTop = getResources().getDimension(R.dimen.date_margin_top);

        // initViews must run before loadChangeDates, which needs dateView and currentMonth to be
        // set.
        initViews();
        loadChangeDates(changeList);
        bindListeners();
    }

    private void initViews() {
        dateView = (ChangeLineDateView) findViewById(R.id.change_booking_date_view);
        classesListBack = (RelativeLayout) findViewById(R.id.classes_list_back);
        dateView.setClassesListBack(classesListBack);

        sweetDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        payButton = (TextView) findViewById(R.id.pay);
        outsideLayout = (LinearLayout) findViewById(R.id.outside);
        timeLayout = (LinearLayout) findViewById(R.id.time_layout);
        nowDate = new Date(System.currentTimeMillis());
        nowCalendar.setTime(nowDate);
        currentMonth = nowCalendar.get(Calendar.MONTH) + 1;
        // UNSPECIFIED specs let timeLayout report its natural height here in onCreate, before any
        // layout pass has given it a real size.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        timeLayout.measure(w, h);
        int timeLayoutHeight = timeLayout.getMeasuredHeight();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Example: with a 1920 px tall screen, a 600 px time layout and a 100 px top margin, the
        // outside layout is 1220 px tall and fills the area that a tap uses to close the screen.
        layoutParams.height = (int) (displayMetrics.heightPixels - timeLayoutHeight - dateMarginTop);
        layoutParams.width = displayMetrics.widthPixels;
        outsideLayout.setLayoutParams(layoutParams);
        dateView.setNowTime(nowTime);
        dateView.setLeftButtonStatus(2);
        listView = (HorizontalListView) findViewById(R.id.change_class_grid_view);
        adapter = new ChangeClassesAdapter(context);
        listView.setAdapter(adapter);

        // The date view gets the adapter and list view itself; this activity never fills the
        // adapter directly.
        dateView.setChangeClassAdapter(adapter);
        dateView.setChangeClassListView(listView);

    }

    private void bindListeners() {
        dateView.setOnTotalNumChangeListener(this);
        outsideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityChangeReelectDialog.this.finish();
            }
        });
        dateView.setOnLeftBtnChangeListener(new ChangeLineDateView.OnLeftButtonChangeListener() {
            @Override
            public void onLeftButtonClick() {
                // Going back to the current month reuses currentMonthList; setupDateView reads its
                // first and last entries, so it needs at least one.
                setupDateView(currentMonthList);
                dateView.setLeftButtonStatus(2);
                dateView.setRightButtonStatus(1);
            }
        });
        dateView.setOnRightBtnChangeListener(new ChangeLineDateView.OnRightButtonChangeListener() {
            @Override
            public void onRightButtonClick() {
                // With no entries outside the current month, only a toast is shown and the buttons
                // keep their states.
                if (otherMonthList.size() == 0) {
                    ToastUtils.showShort(activityContext, "下个月还没有排班哦");
                    return;
                } else {
                    // sendTime follows "yyyy-MM-dd...", so characters 5-6 are the month. Only the
                    // month of the first entry is shown, and entries from later months are left
                    // out. The list is rebuilt on every tap.
                    String otherMonth = otherMonthList.get(0).getSendTime().substring(5, 7);
                    filteredList.clear();
                    for (RideDay l : otherMonthList) {
                        if (l.getSendTime().substring(5, 7).equals(otherMonth)) {
                            filteredList.add(l);
                        }
                    }
                    setupDateView(filteredList);
                    dateView.setRightButtonStatus(2);
                    dateView.setLeftButtonStatus(1);
                    return;
                }
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A shift id of 0 means nothing is selected in the date view, so no confirmation
                // is shown.
                if(dateView.getShiftId()==0){
                    ToastUtils.showShort(activityContext, "请选择改签班次");
                    return;
                }
                confirmChange();
            }
        });
    }

    /**
     * Sorts every parsed entry by the month number of its sendTime alone: an entry lands in
     * currentMonthList whenever that month equals currentMonth, and in otherMonthList otherwise.
     */
    private void loadChangeDates(String changeList) {
        Date nowDate = new Date();
        Calendar nc = Calendar.getInstance();
        try {
            JSONObject json = new JSONObject(changeList);
            JSONArray jsonArray = json.getJSONArray("mapList");
            lineList = RideDay.parseList(jsonArray);

            for (RideDay l : lineList) {
                nc.setTime(DateUtils.parseDateTime(l.getSendTime()));
                if ((nc.get(Calendar.MONTH) + 1) == currentMonth) {
                    currentMonthList.add(l);
                } else {
                    otherMonthList.add(l);
                }
            }

            // The right button gets status 1 when the current month has entries and status 2 when
            // it does not.
            if (currentMonthList.size() != 0) {
                dateView.setRightButtonStatus(1);
            } else {
                dateView.setRightButtonStatus(2);
            }

            // The current month is shown when it has entries, otherwise the other months; when
            // both are empty the date view is given no data.
            if (currentMonthList.size() != 0) {
                setupDateView(currentMonthList);
            } else if (currentMonthList.size() == 0 && otherMonthList.size() != 0) {
                setupDateView(otherMonthList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works out how many week rows the date view needs to cover the list, then passes it the list
     * and its first date; the list must be non-empty and in date order, since its first and last
     * entries set the range.
     */
    private void setupDateView(List<RideDay> list) {
        String startDate = list.get(0).getSendTime();
        String endDate = list.get(list.size() - 1).getSendTime();
        Date st = DateUtils.parseDate(startDate);
        Date en = DateUtils.parseDate(endDate);
        Long start = st.getTime();
        Long end = en.getTime();
        // Whole days between the first and last dates; for example, entries on the 3rd and the
        // 15th give num = 12.
        int num = (int) ((end - start) / (24 * 60 * 60 * 1000));
        shiftCalendar.setTime(st);
        int dayOfWeek = shiftCalendar.get(Calendar.DAY_OF_WEEK);
        int n = 0;
        // This rounds (num + dayOfWeek) / 7 up, with DAY_OF_WEEK running from Sunday = 1 to
        // Saturday = 7. Example: num = 12 starting on a Wednesday (4) gives 16, which is 2 with
        // remainder 2, so n = 3; num = 10 from a Wednesday gives 14, so n = 2.
        if ((num + dayOfWeek) % 7 > 0) {
            n = (num + dayOfWeek) / 7 + 1;
        } else {
            n = (num + dayOfWeek) / 7;
        }
        dateView.setDayNumber(n);

        // The first 10 characters are the "yyyy-MM-dd" date part, so the start date passed to the
        // view has no time of day.
        dateView.setData(list, DateUtils.parseDate(startDate.substring(0, 10)));
    }


    @Override
    public void onTotalNumChange(int totalNum) {
    }

    /**
     * Builds a new warning dialog in place of the progress dialog held in sweetDialog; the shift
     * id is read from the date view only when the user confirms, not when pay is tapped.
     */
    private void confirmChange() {
        sweetDialog = new SweetAlertDialog(activityContext, SweetAlertDialog.WARNING_TYPE);
        sweetDialog.setTitleText("确认改签吗？");
        sweetDialog.setCancelText("取消");
        sweetDialog.setConfirmText("确认");
        sweetDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });
        sweetDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                selectedShiftId = dateView.getShiftId();
                submitChange(ticketId, selectedShiftId);
                sweetAlertDialog.dismiss();
            }
        });
        sweetDialog.show();
    }


    /**
     * Built while the activity is constructed, so the API callbacks' messages are handled on that
     * thread, where views can be touched. what = 0 carries the response body and what = -1 an
     * error text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The body is read as an ApiResponse; result code 1 counts as success and shows
                // the server message, sets RESULT_OK and closes the screen, while any other code
                // goes to handleError.
                case 0:

                    String txt = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(txt);
                        ApiResponse response = new ApiResponse(json);
                        if (response.getResultCode() == 1) {
                            ToastUtils.showShort(activityContext, response.getMessage());
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // On network or API failure, the dialog is dismissed if it is showing and the
                // error text is shown.
                case -1:
                    if (sweetDialog != null && sweetDialog.isShowing()) {
                        sweetDialog.dismiss();
                    }
                    ToastUtils.showErrorMessage(activityContext, msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Shows sweetDialog, then sends the ticket and shift ids. Each callback wraps its outcome in a
     * Message: a fixed network-failure text, the ApiException's message, or the raw response body
     * on success.
     */
    private void submitChange(String ticketId, int selectedShiftId) {
        sweetDialog.show();
        BusApi.changeTicketInfo(ticketId, selectedShiftId, new Callback() {

            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "网络连接失败，请稍后重试";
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
            public void onSuccess(String value) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = value;
                handler.sendMessage(msg);

            }

        });
    }
}
