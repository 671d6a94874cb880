/*
 * Collects a company bus-charter request (company address, start and finish times, contact name,
 * head count, phone), checks it and sends it through BusApi. Lifecycle order matters: onAttach
 * stores the activity, onCreate builds the loading dialog, onCreateView binds the inputs and
 * default times, and onActivityCreated wires the clicks. A commit tap first checks login, then
 * runs validateInput, then calls submitRequest. Every API outcome is posted as a Message to
 * handler, which closes the loading dialog and then either opens the rent list and clears the
 * form, or shows the error.
 */
package com.galmetra.bus.consumer.ui.mainMenu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.timePickerDialog.TimePickerBuilder;
import com.galmetra.bus.consumer.timePickerDialog.TimePickerDialog;
import com.galmetra.bus.consumer.timePickerDialog.dialog.AlertDialogBuilder;
import com.galmetra.bus.consumer.ui.login.LoginActivity;
import com.galmetra.bus.consumer.ui.mySheet.UserRentBusNewActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.widget.ClearContentEditText;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业包车Fragment
 */
public class EnterpriseBusFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and used as the Context for every dialog, toast and Intent here, so onCreate
     * depends on onAttach having run first.
     */
    private Activity activity;

    private ClearContentEditText companyAddressEdit;
    private EditText companyAddressInput;

    /**
     * The text in these views is what gets submitted, and it is also parsed again to preset the
     * picker each time it opens.
     */
    private TextView workTimeView;
    private TextView offWorkTimeView;

    private ClearContentEditText contactNameEdit;
    private EditText contactNameInput;

    private ClearContentEditText peopleNumEdit;
    private EditText peopleNumInput;

    private ClearContentEditText phoneEdit;
    private EditText phoneInput;

    private SweetAlertDialog loadingDialog;
    private AQuery aQuery;
    /**
     * A new instance is made on each showTimePicker call; the positive-button listener reads the
     * latest one.
     */
    private TimePickerDialog timePicker;

    /**
     * Hold the last parsed time; submission reads the TextView text, not these Dates.
     */
    private Date workTime;
    private Date offWorkTime;

    /**
     * Read only by refreshTimeTexts, which shows "7:30" and "17:30". The pickers never change them
     * because they write to locals of the same name.
     */
    private int workHour = 7;
    private int offWorkHour = 17;
    private int defaultMinute = 30;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown by submitRequest and closed by handler when any API outcome arrives.
        loadingDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText(getString(R.string.data_is_commiting));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_enterprise_bus, container, false);

        // 公司地址
        companyAddressEdit = (ClearContentEditText) v.findViewById(R.id.company_address);
        companyAddressEdit.bindFocusListener();

        companyAddressInput = companyAddressEdit.getEditText();
        ClearContentEditText.styleEditText(activity, companyAddressInput, "请输入公司地址", 1);

        // 上下班时间
        workTimeView = (TextView) v.findViewById(R.id.work_time);
        offWorkTimeView = (TextView) v.findViewById(R.id.off_work_time);

        // 联系人
        contactNameEdit = (ClearContentEditText) v.findViewById(R.id.contact_people);
        contactNameEdit.bindFocusListener();

        contactNameInput = contactNameEdit.getEditText();
        ClearContentEditText.styleEditText(activity, contactNameInput, "请输入联系人姓名", 1);

        // 人数
        peopleNumEdit = (ClearContentEditText) v.findViewById(R.id.people_num);
        peopleNumEdit.bindFocusListener();

        peopleNumInput = peopleNumEdit.getEditText();
        ClearContentEditText.styleEditText(activity, peopleNumInput, "请输入拼车人数", 2);

        // 联系电话
        phoneEdit = (ClearContentEditText) v.findViewById(R.id.phone);
        phoneEdit.bindFocusListener();

        phoneInput = phoneEdit.getEditText();
        ClearContentEditText.styleEditText(activity, phoneInput, "请输入联系人电话", 2);

        // Must follow the findViewById calls above, because it writes into the two time views.
        refreshTimeTexts();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // AQuery has to exist before bindClickListeners, which looks up the commit and left-layout
        // views through it.
        aQuery = new AQuery(activity);
        bindClickListeners();
    }

    public void showMessage(String msg) {
        // Only this exact text logs the user out; any other message is just shown as a toast.
        if (msg.equals("token失效，请重新登录！")) {
            // Clears the stored profile before opening login, so the next commit tap sees a
            // logged-out user.
            UserProfile.getInstance().reset(activity);
            startActivity(new Intent(activity, LoginActivity.class)); // 跳转到登录页

            ToastUtils.show(activity, msg);
        } else {
            ToastUtils.show(activity, msg);
        }
    }

    private void refreshTimeTexts() {
        // Minutes are not padded here; the default of 30 already has two digits.
        this.workTimeView.setText(workHour + ":" + defaultMinute);
        this.offWorkTimeView.setText(offWorkHour + ":" + defaultMinute);
    }

    /**
     * 提交成功时重置表单
     */
    private void resetForm() {
        // Clears the four text inputs; the times go back to 7:30 and 17:30, not to the last times
        // picked.
        companyAddressInput.setText("");
        peopleNumInput.setText("");
        contactNameInput.setText("");
        phoneInput.setText("");

        refreshTimeTexts();
    }

    /**
     * 绑定控件的点击事件
     */
    private void bindClickListeners() {
        // All four views route to onClick, which picks its branch from the view id.
        aQuery.id(R.id.commit).clicked(this);
        aQuery.id(R.id.layout_left).clicked(this);
        workTimeView.setOnClickListener(this);
        offWorkTimeView.setOnClickListener(this);
    }

    private boolean validateInput(String companyAddress, String workTime, String offWorkTime, String memberCount, String contactName, String phone) {
        // Checks run in a fixed order (address, start, finish, contact, phone, head count). The
        // first failure shows its toast and returns false, so each tap shows one message.
        if (!AppHelper.isNotEmpty(companyAddress)) {
            ToastUtils.show(activity, "请输入公司地址");
            return false;
        }
        if (!AppHelper.isNotEmpty(workTime)) {
            ToastUtils.show(activity, "请输入上班时间");
            return false;
        }
        if (!AppHelper.isNotEmpty(offWorkTime)) {
            ToastUtils.show(activity, "请输入下班时间");
            return false;
        }
        if (!AppHelper.isNotEmpty(contactName)) {
            ToastUtils.show(activity, "请输入联系人姓名");
            return false;
        }
        if (!AppHelper.isNotEmpty(phone)) {
            ToastUtils.show(activity, "请输入联系人电话");
            return false;
        }
        if (!AppHelper.isNotEmpty(memberCount)) {
            ToastUtils.show(activity, "请输入拼车人数");
            return false;
        }

        // Phone needs 11 characters and must start with "1". For example, "13812345678" passes,
        // while "23812345678" fails the second check.
        if (phone.length() != 11) {
            ToastUtils.show(activity, "联系电话长度不正确");
            return false;
        } else if (!"1".equals(phone.substring(0, 1))) {
            ToastUtils.show(activity, "您输入的手机号码有误，请重新输入");
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit:
                // When isFastClick returns true, the tap is dropped, which blocks double submits.
                if (!AppUtility.isFastClick()) {
                    // A logged-out user is sent to login before any validation, and the form keeps
                    // its contents.
                    if (!UserProfile.getInstance().isLoggedIn()) {
                        startActivity(new Intent(getActivity(), LoginActivity.class)); // 跳转到登录页
                    } else {
                        String companyAddress = companyAddressInput.getText().toString();
                        // The times are sent exactly as shown, such as "7:30" or "8:05".
                        String workTime = workTimeView.getText().toString();
                        String offWorkTime = offWorkTimeView.getText().toString();
                        String memberCount = peopleNumInput.getText().toString();
                        String contactName = contactNameInput.getText().toString();
                        String phone = phoneInput.getText().toString();

                        if (validateInput(companyAddress, workTime, offWorkTime, memberCount, contactName, phone)) {
                            submitRequest(companyAddress, workTime, offWorkTime, memberCount, contactName, phone);
                        }
                    }
                }
                break;

            case R.id.work_time:
                showTimePicker(R.id.work_time);
                break;

            case R.id.off_work_time:
                showTimePicker(R.id.off_work_time);
                break;
        }
    }

    private void showTimePicker(int id) {
        // Final so the positive-button listeners can reuse it. It is set from the current text
        // first, then from the picked time.
        final Calendar calendar = Calendar.getInstance();
        // Inflated fresh for each dialog and shared by the TimePickerDialog and the alert dialog,
        // so the picker's wheels show inside the alert.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.view_time_select_dialog, null);

        TimePickerBuilder builder = new TimePickerBuilder(activity);
        timePicker = new TimePickerDialog(dialogView, true);
        timePicker.screenHeight = builder.getScreenHeight();

        switch (id) {
            case R.id.work_time:
                // Parses the displayed text so the picker opens on the current value. For example,
                // "7:30" presets hour 7 and minute 30.
                workTime = DateUtils.parseTime(workTimeView.getText().toString());
                calendar.setTime(workTime);

                int workHour = calendar.getTime().getHours();
                int workMinute = calendar.getTime().getMinutes();

                timePicker.setTime(workHour, workMinute);

                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
                alertDialogBuilder.setTitle("选择时间");
                alertDialogBuilder.setView(dialogView);

                alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read only on confirm; cancelling leaves the view text and workTime
                        // unchanged.
                        String date = timePicker.getTime();
                        // 将string格式转换成Date
                        workTime = DateUtils.parseTime(date);
                        calendar.setTime(workTime);

                        int minute = calendar.getTime().getMinutes();

                        String minuteText = formatMinute(minute);

                        // The hour is not padded but the minute is, so a pick of 8 h 5 min shows
                        // "8:05".
                        final String time = calendar.getTime().getHours() + ":" + minuteText;

                        workTimeView.setText(time);

                        dialog.dismiss();
                    }
                });

                alertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

                break;

            case R.id.off_work_time:
                // Same flow as the start time, but it reads and writes the finish-time view and
                // offWorkTime.
                offWorkTime = DateUtils.parseTime(offWorkTimeView.getText().toString());
                calendar.setTime(offWorkTime);

                int offWorkHour = calendar.getTime().getHours();
                int offWorkMinute = calendar.getTime().getMinutes();

                timePicker.setTime(offWorkHour, offWorkMinute);

                AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(activity);
                alertDialogBuilder2.setTitle("选择时间");
                alertDialogBuilder2.setView(dialogView);

                alertDialogBuilder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String date = timePicker.getTime();
                        // 将string格式转换成Date
                        offWorkTime = DateUtils.parseTime(date);
                        calendar.setTime(offWorkTime);

                        int minute = calendar.getTime().getMinutes();

                        String minuteText = formatMinute(minute);

                        // For example, a pick of 17 h 0 min shows "17:00".
                        final String time = calendar.getTime().getHours() + ":" + minuteText;

                        offWorkTimeView.setText(time);

                        dialog.dismiss();
                    }
                });

                alertDialogBuilder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                break;
        }
    }

    private String formatMinute(int minute) {
        // Pads single-digit minutes: 5 gives "05", and 30 stays "30".
        return minute < 10 ? "0" + minute : minute + "";
    }

    // 提交企业包车请求
    private void submitRequest(String companyAddress, String workTime, String offWorkTime, String memberCount, String contactName, String phone) {
        // Shown before the request starts; each callback path leads to a handler branch that
        // dismisses it.
        this.loadingDialog.show();

        // Each outcome becomes a Message: what 0 carries the raw response body, and what -1
        // carries text to show. UI work therefore runs in handler rather than in the callback.
        BusApi.submitEnterpriseBus(companyAddress, workTime, offWorkTime, memberCount, contactName, phone, new Callback() {
            @Override
            public void onSuccess(String result) {
                Message message = new Message();
                message.what = 0;
                message.obj = result;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(IOException e) {
                Message message = new Message();
                message.what = -1;
                // A network IOException is reduced to this fixed text; the exception's own details
                // are not shown.
                message.obj = "网络请求失败，请稍后重试";
                handler.sendMessage(message);
            }

            @Override
            public void onError(ApiException e) {
                Message message = new Message();
                message.what = -1;
                // The ApiException message is shown to the user as-is.
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    // 接收数据后的动作
    Handler handler = new Handler() {
        // A Handler built with no arguments uses the Looper of the thread that created this
        // fragment, so this code runs on that thread.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    // The failure path checks that the dialog is showing before dismissing it.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.show(activity, msg.obj.toString());
                    break;

                case 0:
                    // The success path dismisses without a check, before the body is parsed.
                    loadingDialog.dismiss();

                    String resultStr = msg.obj.toString();
                    try {
                        JSONObject jo = new JSONObject(resultStr);
                        ApiResponse result = new ApiResponse(jo);
                        // Only status 1 counts as success; any other status is passed to
                        // showMessage, which may log the user out.
                        if (result.getStatus() == 1) {
                            ToastUtils.show(activity, result.getMessage());

                            Intent it = new Intent(activity, UserRentBusNewActivity.class);
                            // Passes the string "1" under the key "page" to the rent-list screen.
                            it.putExtra("page", "1");
                            startActivity(it);
                            // Runs after startActivity, so the form is empty if the user comes
                            // back.
                            resetForm();
                        } else {
                            showMessage(result.getMessage());
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON only prints a stack trace: the dialog is
                        // already closed and no toast appears.
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };
}
