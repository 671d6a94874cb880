/*
 * Builds and checks a bus charter request form, then hands it to SecondRentBusActivity for
 * confirmation. Place rows open LineMapSearchActivity through the topmost ancestor fragment. The
 * picked name and coordinates come back through onActivityResult into the name and lon,lat fields.
 * Time rows open a date-time dialog that writes startTime or endTime and the matching text view,
 * and the rent-way radio group sets rentWay and whether a return time is needed. The commit button
 * sends a logged-out user to LoginActivity; otherwise it validates the fields and forwards them as
 * string extras, and a done result for that request clears the form.
 */
package com.galmetra.bus.consumer.ui.mainMenu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.timePickerDialog.TimePickerBuilder;
import com.galmetra.bus.consumer.timePickerDialog.TimePickerView;
import com.galmetra.bus.consumer.timePickerDialog.dialog.AlertDialogBuilder;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.line.LineMapSearchActivity;
import com.galmetra.bus.consumer.ui.login.LoginActivity;
import com.galmetra.bus.consumer.widget.ClearContentEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RentBusFragment extends Fragment implements View.OnClickListener{
    private AQuery aq;
    /**
     * Request code for the confirmation screen; onActivityResult resets the form only when a done
     * result arrives with this code.
     */
    private static final int REQUEST_RENT_BUS = 28;
    private Activity activity;
    private TextView startTimeView, endTimeView;
    private RadioGroup rentWayGroup;
    private Date startTime, endTime;
    private EditText totalNumEdit, busNumberEdit;
    private ClearContentEditText totalNumInput, busNumberInput, contactInput, remarkInput;
    private EditText contactEdit, remarkEdit;
    private SweetAlertDialog progressDialog;
    /**
     * Place names plus their coordinates as longitude,latitude text, set from the place picker
     * result and cleared to empty by the delete buttons and resetForm.
     */
    private String startPlaceName, startLonLat;
    private String endPlaceName, endLonLat;
    /**
     * One day is 1000*60*60*24 = 86,400,000 ms, which fits in an int; adding it moves the default
     * start to the same clock time tomorrow.
     */
    private final static int ONE_DAY_MILLIS = 1000 * 60 * 60 * 24, MAX_INPUT_LENGTH = 40;
    private Date defaultStartDate;
    /**
     * The radio listener assigns only 0, 1 or 2; rentWay starts at 0 (single) before any radio
     * change.
     */
    private static final int RENT_WAY_SINGLE = 0, RENT_WAY_DOUBLE = 1, RENT_WAY_ONE_DAY = 2, RENT_WAY_SPECIAL = 3, RENT_WAY_OTHER = 4;
    /**
     * selectedColor is white and unselectedColor is orange, both read in onCreateView and applied
     * to the rent-way labels.
     */
    private int rentWay, rentStatus, selectedColor, unselectedColor;
    private TimePickerView timePicker;
    /**
     * Request codes for the two place pickers; the code of the returned result decides whether the
     * start fields or the end fields are filled.
     */
    private static final int REQUEST_START_PLACE = 2, REQUEST_END_PLACE = 3;
    private boolean needEndTime = false;    //是否需要返程时间
    private LinearLayout endTimeLayout, rootLayout;
    private int baseHeight = 140;
    private int maxHeight = baseHeight;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // aq is rebuilt three times over the lifecycle: on the activity in onCreate, on the
        // inflated view in onCreateView, and here on getView(), so lookups by id from now on
        // search this fragment's own view.
        aq = new AQuery(getView());

        progressDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText(getString(R.string.data_is_commiting));

        // Must run after onCreateView, because it uses rentWayGroup, startTimeView and endTimeView
        // found there.
        bindListeners();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host activity as the context for toasts, dialogs, colors and intents used
        // throughout.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aq = new AQuery(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rent_bus, container, false);
        aq = new AQuery(v);

        busNumberInput = (ClearContentEditText) v.findViewById(R.id.bus_number);
        busNumberInput.bindFocusListener();
        busNumberEdit = busNumberInput.getEditText();
        ClearContentEditText.styleEditText(activity, busNumberEdit, "请输入所需车辆数", 2);
        totalNumInput = (ClearContentEditText) v.findViewById(R.id.total_num);
        totalNumInput.bindFocusListener();
        totalNumEdit = totalNumInput.getEditText();
        ClearContentEditText.styleEditText(activity, totalNumEdit, "请输入包车的总人数", 2);
        startTimeView = (TextView) v.findViewById(R.id.startTime);
        endTimeView = (TextView) v.findViewById(R.id.endTime);
        endTimeLayout = (LinearLayout) v.findViewById(R.id.end_time_layout);
        rentWayGroup = (RadioGroup) v.findViewById(R.id.rg_rent_way);
        selectedColor = activity.getResources().getColor(R.color.white);
        unselectedColor = activity.getResources().getColor(R.color.common_orange);

        // Needs startTimeView and endTimeLayout already found above, so it stays after the
        // lookups.
        initDefaultTime();
        updateDeleteButtons();
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only two result codes are handled; any other result, such as a cancel, changes nothing
        // except the delete-button refresh below.
        if (resultCode == SecondRentBusActivity.RESULT_CODE_DONE) {
            // 确认页返回后重置表单
            if (requestCode == REQUEST_RENT_BUS) {
                resetForm();
            }
        } else if (resultCode == LineMapSearchActivity.RESULT_PICK_PLACE) {
            // 地点选择返回
            if (requestCode == REQUEST_START_PLACE) {
                // A pick-place result must carry extras with placeName, longitude and latitude;
                // with null data the getExtras call throws.
                Bundle bundle = data.getExtras();
                startPlaceName = bundle.getString("placeName");
                // Joins the two strings with a comma, e.g. longitude 120.1 and latitude 30.2 give
                // 120.1,30.2.
                startLonLat = bundle.getString("longitude") + "," + bundle.getString("latitude");
                aq.id(R.id.start_place_rent).text(startPlaceName);
            } else if (requestCode == REQUEST_END_PLACE) {
                Bundle bundle = data.getExtras();
                endPlaceName = bundle.getString("placeName");
                endLonLat = bundle.getString("longitude") + "," + bundle.getString("latitude");
                aq.id(R.id.end_place_rent).text(endPlaceName);
            }
        }
        // Runs after every result so the clear buttons match the place text.
        updateDeleteButtons();
    }


    private void initDefaultTime() {
        // The default start is now plus 24 hours.
        defaultStartDate = new Date(System.currentTimeMillis()+ONE_DAY_MILLIS);
        String defaultTime = DateUtils.formatDateTime(defaultStartDate);
        // Keeps the first 11 characters of the formatted date-time and appends the start_Hour
        // string, so the default start shows tomorrow's date with a fixed hour. startTime is
        // parsed from that same text, so the field and the view agree.
        startTime = DateUtils.parseDateTime(defaultTime.substring(0, 11) + getString(R.string.start_Hour));
        startTimeView.setText(defaultTime.substring(0, 11) + getString(R.string.start_Hour));
        // Single trip is the default way, so the return-time row and its divider start hidden.
        endTimeLayout.setVisibility(View.GONE);
        aq.id(R.id.line).visibility(View.GONE);
    }

    /**
     * Shows each clear button only while its place text passes AppHelper.isValidString, and hides
     * it otherwise.
     */
    private void updateDeleteButtons() {
        String startPlaceString = aq.id(R.id.start_place_rent).getText().toString();
        String endPlaceString = aq.id(R.id.end_place_rent).getText().toString();

        if (AppHelper.isValidString(startPlaceString)) {
            aq.id(R.id.start_delete).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.start_delete).visibility(View.GONE);
        }
        if (AppHelper.isValidString(endPlaceString)) {
            aq.id(R.id.end_delete).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.end_delete).visibility(View.GONE);
        }
    }

    private void resetForm() {
        // The start time goes back to now plus one day, while the view shows only the date
        // followed by start_Hour, as in initDefaultTime.
        startTime = new Date(System.currentTimeMillis()+ONE_DAY_MILLIS);
        String startTimeString = DateUtils.formatDateTime(startTime);
        startTimeView.setText(startTimeString.substring(0, 11) + getString(R.string.start_Hour));
        endTimeView.setText("");
        // Checking single_line fires the rent-way listener when another way was chosen, which
        // hides the return row and clears needEndTime.
        rentWayGroup.check(R.id.single_line);
        totalNumEdit.setText("");
        busNumberEdit.setText("");
        aq.id(R.id.start_place_rent).text("");
        startPlaceName = "";
        startLonLat = "";
        aq.id(R.id.end_place_rent).text("");
        endPlaceName = "";
        endLonLat = "";
    }

    private void bindListeners() {
        // Commit, both clear buttons and both place rows all go to this fragment's onClick.
        aq.id(R.id.rent_commit).clicked(this);
        aq.id(R.id.start_delete).clicked(this);
        aq.id(R.id.end_delete).clicked(this);
        aq.id(R.id.start_layout).clicked(this);
        aq.id(R.id.end_layout).clicked(this);
        rentWayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case sets rentWay and needEndTime together and paints the chosen label
                // white and the other two orange. The return-time row and its divider are shown
                // only for round trip and one-day rent.
                switch (checkedId) {
                    case R.id.single_line:
                        rentWay = RENT_WAY_SINGLE;
                        needEndTime = false;
                        aq.id(R.id.single_line).textColor(selectedColor);
                        aq.id(R.id.double_line).textColor(unselectedColor);
                        aq.id(R.id.one_day_line).textColor(unselectedColor);
                        endTimeLayout.setVisibility(View.GONE);
                        aq.id(R.id.line).visibility(View.GONE);
                        break;
                    case R.id.double_line:
                        rentWay = RENT_WAY_DOUBLE;
                        needEndTime = true;
                        aq.id(R.id.single_line).textColor(unselectedColor);
                        aq.id(R.id.double_line).textColor(selectedColor);
                        aq.id(R.id.one_day_line).textColor(unselectedColor);
                        endTimeLayout.setVisibility(View.VISIBLE);
                        aq.id(R.id.line).visibility(View.VISIBLE);
                        break;
                    case R.id.one_day_line:
                        rentWay = RENT_WAY_ONE_DAY;
                        needEndTime = true;
                        aq.id(R.id.single_line).textColor(unselectedColor);
                        aq.id(R.id.double_line).textColor(unselectedColor);
                        aq.id(R.id.one_day_line).textColor(selectedColor);
                        endTimeLayout.setVisibility(View.VISIBLE);
                        aq.id(R.id.line).visibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });

        // Both time views call showTimePicker with their own id, which picks the start branch or
        // the end branch.
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(v.getId());
            }
        });

        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(v.getId());
            }
        });
    }

    /**
     * 表单验证
     */
    private boolean validateForm(String startPlace, String endPlace, String rentWay, String totalNum, String busNum) {
        // Checks run in this fixed order and stop at the first failure, so the user sees one toast
        // for the earliest missing field, and true means all six checks passed.
        if (!AppHelper.isValidString(startPlace)) {
            ToastUtils.showShort(activity, "出发地不能为空");
            return false;
        } else if (!AppHelper.isValidString(endPlace)) {
            ToastUtils.showShort(activity, "目的地不能为空");
            return false;
        } else if (startTime == null) {
            ToastUtils.showShort(activity, "出发时间不能为空");
            return false;
        } else if (!AppHelper.isValidString(rentWay)) {
            ToastUtils.showShort(activity, "选择包车类型为空");
            return false;
        } else if (!AppHelper.isValidString(totalNum)) {
            ToastUtils.showShort(activity, "总人数不能为空");
            return false;
        } else if (!AppHelper.isValidString(busNum)) {
            ToastUtils.showShort(activity, "车辆数不能为空");
            return false;
        }

        return true;
    }

    /**
     * Walks up getParentFragment to the topmost ancestor fragment and returns it; the picker and
     * confirmation activities are started from that ancestor. It needs at least one parent
     * fragment: with none, tempNode is null and the loop condition throws.
     */
    private Fragment getRootFragment(){
        Fragment tempNode = this.getParentFragment();
        while(tempNode.getParentFragment() != null){
            tempNode = tempNode.getParentFragment();
        }
        return tempNode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rent_commit:
                // A logged-out user is sent to login and the form is not submitted, so commit must
                // be pressed again afterwards. FLAG_ACTIVITY_REORDER_TO_FRONT brings an already
                // running LoginActivity forward instead of stacking a new one.
                if (!UserProfile.getInstance().isLogin()) {
                    Intent intent2Login = new Intent(getActivity(), LoginActivity.class);
                    intent2Login.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent2Login);
                } else {
                    String startTimeStr = startTimeView.getText().toString();
                    String endTimeStr = "";
                    // The return time is read only for ways that need it, so for a single trip any
                    // leftover end text is sent as empty.
                    if (needEndTime) {
                        endTimeStr = endTimeView.getText().toString();
                    }
                    // rentWay goes out as decimal text, e.g. round trip 1 becomes "1".
                    String rentWayStr = rentWay + "";
                    String totalNum = totalNumEdit.getText().toString();
                    String busNum = busNumberEdit.getText().toString();

                    if (validateForm(startPlaceName, endPlaceName, rentWayStr, totalNum, busNum)) {
                        // Return-time checks apply only when needEndTime is set; a compareDates
                        // result of 1 is treated as the return being earlier than departure, as
                        // the toast says.
                        if (needEndTime && !AppHelper.isValidString(endTimeStr)) {
                            ToastUtils.showShort(activity, "返程时间不能为空");
                        } else if (needEndTime && AppHelper.isValidString(endTimeStr)
                                && DateUtils.compareDates(startTime, endTime) == 1) {
                            ToastUtils.showShort(activity, "返程时间不能早于出发时间");
                        } else {
                            //第二步确认信息页面
                            Intent intentCommit = new Intent(activity, com.galmetra.bus.consumer.ui.mainMenu.SecondRentBusActivity.class);
                            // All extras are strings; the start and end times sent are the texts
                            // shown in the views, not the Date fields.
                            intentCommit.putExtra("startPlace", startPlaceName);
                            intentCommit.putExtra("endPlace", endPlaceName);
                            intentCommit.putExtra("startLonLat", startLonLat);
                            intentCommit.putExtra("endLonLat", endLonLat);
                            intentCommit.putExtra("startTime", startTimeStr);
                            intentCommit.putExtra("endTime", endTimeStr);
                            intentCommit.putExtra("rentWayStr", rentWayStr);
                            intentCommit.putExtra("totalNum", totalNum);
                            intentCommit.putExtra("busNum", busNum);
                            // Started from the root fragment with REQUEST_RENT_BUS; a
                            // RESULT_CODE_DONE reply with that code clears the form in
                            // onActivityResult.
                            getRootFragment().startActivityForResult(intentCommit, REQUEST_RENT_BUS);
                        }
                    }
                }
                break;
            case R.id.start_delete:
               // Clearing a place empties the shown text, the name and the coordinates together,
               // then hides its own clear button.
               aq.id(R.id.start_place_rent).text("");
                startPlaceName = "";
                startLonLat = "";
               aq.id(R.id.start_delete).visibility(View.GONE);
                break;
            case R.id.end_delete:
               aq.id(R.id.end_place_rent).text("");
                endPlaceName = "";
                endLonLat = "";
               aq.id(R.id.end_delete).visibility(View.GONE);
                break;
            case R.id.start_layout:
                // Opens the place search; the chosen place comes back with REQUEST_START_PLACE and
                // fills the start fields.
                Intent startPlaceIntent = new Intent(activity, LineMapSearchActivity.class);
                getRootFragment().startActivityForResult(startPlaceIntent, REQUEST_START_PLACE);
                break;
            case R.id.end_layout:
                Intent endPlaceIntent = new Intent(activity, LineMapSearchActivity.class);
                getRootFragment().startActivityForResult(endPlaceIntent, REQUEST_END_PLACE);
                break;
            default:
                break;
        }
    }

    private void showTimePicker(int viewId) {
        // One Calendar is shared by the seeding code and the confirm callback, which is why it is
        // final.
        final Calendar c = Calendar.getInstance();
        // A new dialog view and a new TimePickerView are built on every call, replacing the
        // timePicker field that the confirm callback later reads.
        View timePickerView = LayoutInflater.from(activity).inflate(R.layout.view_time_dialog, null);
        TimePickerBuilder tpBuilder = new TimePickerBuilder(activity);
        timePicker = new TimePickerView(timePickerView, true);
        timePicker.screenHeight = tpBuilder.getScreenHeight();

        switch (viewId) {
            case R.id.startTime:
                // Seeds the picker from the shown text rather than the field; text that fails the
                // yyyy-MM-dd HH:mm pattern gives the epoch, Date(0).
                startTime = parseDateTime(startTimeView.getText().toString());
                c.setTime(startTime);
                int year = c.get(Calendar.YEAR);
                // Calendar months are zero-based and are passed to the picker as they are.
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                int hour = c.getTime().getHours();
                int minute = c.getTime().getMinutes();

                timePicker.setTime(year, month, day, hour, minute);

                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                builder.setTitle("选择时间和日期");
                builder.setView(timePickerView);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String dateTimeString = timePicker.getTime();
                        // The picked text is parsed, then rebuilt as year-month-day hour:minute
                        // with the month made one-based and the minute zero-padded, and parsed
                        // again. For example, 9 hours 5 minutes becomes 9:05, and the rebuilt text
                        // carries no seconds.
                        startTime = DateUtils.parseDateTime(dateTimeString);
                        c.setTime(startTime);
                        int sMinute = c.getTime().getMinutes();
                        String tempMinute = padZero(sMinute);
                        String formatStartTimeString = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE) + " " + c.getTime().getHours()
                                + ":" + tempMinute;
                        startTime = DateUtils.parseDateTime(formatStartTimeString);
                        // A past time is rejected with a toast and startTime is restored from the
                        // view text, so this dialog never writes a past time into the view.
                        if (DateUtils.isBeforeNow(startTime)) {
                            ToastUtils.showShort(activity, "时间过时");
                            startTime = parseDateTime(startTimeView.getText().toString());
                        } else {
                            startTimeView.setText(DateUtils.formatDateTime(startTime));
                        }

                        dialog.dismiss();

                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).create().show();
                break;
            case R.id.endTime:
                // With no return time shown yet, the picker starts at the current time, which is
                // formatted by DateUtils and reparsed with the yyyy-MM-dd HH:mm pattern.
                if (!AppHelper.isValidString(endTimeView.getText().toString())) {
                    endTime = new Date(System.currentTimeMillis());
                    endTime = parseDateTime(DateUtils.formatDateTime(endTime));
                } else {
                    endTime = parseDateTime(endTimeView.getText().toString());
                }

                c.setTime(endTime);
                int year1 = c.get(Calendar.YEAR);
                int month1 = c.get(Calendar.MONTH);
                int day1 = c.get(Calendar.DAY_OF_MONTH);
                int hour1 = c.getTime().getHours();
                int minute1 = c.getTime().getMinutes();

                timePicker.setTime(year1, month1, day1, hour1, minute1);


                AlertDialogBuilder builder1 = new AlertDialogBuilder(activity);
                builder1.setTitle("选择时间和日期");
                builder1.setView(timePickerView);
                builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String dateTimeString = timePicker.getTime();
                        endTime = DateUtils.parseDateTime(dateTimeString);
                        c.setTime(endTime);
                        int eMinute = c.getTime().getMinutes();
                        String tempMinute = padZero(eMinute);
                        String formatEndTimeString = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE) + " " + c.getTime().getHours()
                                + ":" + tempMinute;
                        endTime = DateUtils.parseDateTime(formatEndTimeString);

                        // A rejected return time sets endTime to null and leaves the view text
                        // unchanged. The return must not be in the past and must be later than
                        // startTime, since a compareDates result of 0 or more is refused.
                        if (DateUtils.isBeforeNow(endTime)) {
                            ToastUtils.showShort(activity, "时间过时");
                            endTime = null;
                        } else if (DateUtils.compareDates(startTime, endTime) >= 0) {
                            ToastUtils.showShort(activity, "返程时间有误");
                            endTime = null;
                        } else {
                            endTimeView.setText(DateUtils.formatDateTime(endTime));
                        }

                        dialog.dismiss();

                    }
                });
                builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).create().show();
                break;
            default:
                break;
        }
    }

    /*
    * 作用：拼接时间，例如13:4 -> 13:04
    * 参数：int minute
    * 返回：String minuteString
    * */
    private String padZero(int minute) {
        // Only values below 10 gain a leading zero: 0 gives "00", and 59 stays "59".
        String minuteString = "";
        if (minute < 10) {
            minuteString = "0" + minute;
        } else {
            minuteString = "" + minute;
        }
        return minuteString;
    }

    /*
    * 作用：将时间转换成日期格式，精确到分钟
    * 参数：String dateTime 时间
    * 返回：Date date 日期
    * */
    private static Date parseDateTime(String dateTime) {
        Date date;
        // Null, empty or "0" input and any text that fails the pattern all give the epoch,
        // Date(0), so callers never receive null.
        if (dateTime == null || dateTime.equals("") || dateTime.equals("0")) {
            date = new Date(0);
        } else {
            // A new SimpleDateFormat is made on each call; it uses the device's default locale and
            // time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                date = format.parse(dateTime);
            } catch (Exception ex) {
                ex.printStackTrace();
                date = new Date(0);
            }
        }

        return date;
    }

}
