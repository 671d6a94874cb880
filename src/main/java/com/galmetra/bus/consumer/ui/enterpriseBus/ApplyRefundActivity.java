/*
 * Collects refund reasons for a ticket and submits them with BusApi.saveRefund. onCreate calls
 * initData, initView and initListeners, in that order, because initView builds the reason list
 * from the strings and intent extras read in initData. If refunds are not allowed for the ticket's
 * purchase type, the form is hidden and a notice is shown instead. Checked reasons are gathered in
 * selectedReasons, and free text is limited to 140 characters. On commit, the reasons and the text
 * are joined into one string and sent. On success, the activity broadcasts the new status, opens
 * RefundProcessActivity and, when that screen returns OK, passes refundStatus 1 back to its own
 * caller and finishes.
 */
package com.galmetra.bus.consumer.ui.enterpriseBus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.RefundReasonAdapter;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.widget.LinearLayoutForListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyRefundActivity extends BusgeBusBaseActivity implements View.OnClickListener {
    
    private AQuery query;
    private Context context;
    
    private SweetAlertDialog progressDialog;
    
    private EditText reasonEdit;
    private LinearLayoutForListView reasonListView;
    private RefundReasonAdapter reasonAdapter;
    
    private String[] reasonItems;
    /**
     * Reasons in the order the user checked them; toggling the same row off removes it, so a
     * reason appears at most once.
     */
    private List<String> selectedReasons = new ArrayList<String>();
    
    private String ticketId;
    private String buyType;
    
    /**
     * Request code used to tell the refund progress screen's result apart in onActivityResult.
     */
    private static final int REQUEST_REFUND_PROCESS = 3;
    
    private String reasonText;
    /**
     * Built fresh on each commit from the checked reasons plus the free text.
     */
    private String submitReason = "";    //提交的申请理由
    
    /**
     * Used to join the checked reasons during one commit; it is reset afterwards so the next tap
     * does not append to the previous text.
     */
    private String selectedReasonText = "";
    /**
     * A value of 5 from the intent blocks refunds and selects the enterprise coupon notice; the
     * default is 0.
     */
    private int isCommon;
    
    /**
     * Receives callback results on the main thread: -1 carries error text for a toast, and 0
     * carries the raw JSON reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.showToast(context, msg.obj.toString());
                    break;
                case 0:
                    progressDialog.dismiss();
                    String reply = msg.obj.toString();
                    Logger.error(reply);
                    try {
                        JSONObject jsonObject = new JSONObject(reply);
                        ApiResponse response = new ApiResponse(jsonObject);
                        // The broadcast and the navigation happen only for result code 1; any
                        // other code goes to handleError, and unparsable JSON is only printed.
                        if (response.getResultCode() == 1) {
                            ToastUtils.showToast(context, response.getMessage());
                            // Listeners of "change_refund_status" receive status 1 together with
                            // the ticket id.
                            Intent intentRefund = new Intent("change_refund_status");
                            intentRefund.putExtra("status", 1);
                            intentRefund.putExtra("ticketId", ticketId);
                            context.sendBroadcast(intentRefund);
                            // Opened for a result so that this screen can report back once the
                            // progress screen returns OK.
                            Intent it = new Intent(context, RefundProcessActivity.class);
                            it.putExtra("ticketId", ticketId);
                            startActivityForResult(it, REQUEST_REFUND_PROCESS);
                        } else {
                            handleError(response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_refund);
        BusApplication.getInstance().registerActivity(this);
        
        context = this;
        query = new AQuery(this);
        initData();
        initView();
        initListeners();
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful return from the progress screen is passed up as refundStatus 1 with
        // RESULT_OK, and then this screen closes.
        if (resultCode == RESULT_OK && requestCode == REQUEST_REFUND_PROCESS) {
            Intent intent=new Intent();//创建Intent对象
            Bundle bundle=new Bundle();
            bundle.putInt("refundStatus",1);
            intent.putExtras(bundle);//将Bundle添加到intent中
            setResult(RESULT_OK,intent);
            finish();
        }
    }
    
    private void initView() {
        query.id(R.id.title).text("申请退票");
        query.id(R.id.back).visibility(View.VISIBLE);
        reasonEdit = (EditText) findViewById(R.id.applyReason);
        reasonListView = (LinearLayoutForListView) findViewById(R.id.reason_item);
        // reasonItems has to be filled before this point, which is why initData runs first.
        reasonAdapter = new RefundReasonAdapter(context, reasonItems);
        reasonListView.setAdapter(reasonAdapter);
        
        // The form appears only when buyType is not "1" and isCommon is not 5. For example,
        // buyType "2" with isCommon 0 shows the form, and buyType "1" shows the general coupon
        // notice.
        if ((!"1".equals(buyType)) && isCommon != 5) {
            query.id(R.id.can_not_refund).visibility(View.GONE);
            query.id(R.id.scroll_layout).visibility(View.VISIBLE);
        } else {
            Logger.error("njbhbbn nb", "isCommomCoupons = " + isCommon);
            // When both conditions hold, isCommon 5 decides the notice, so the enterprise coupon
            // text wins.
            if (isCommon == 5) {
                query.id(R.id.info).text("对不起，企业路线使用优惠券购买的票不支持退款");
            } else {
                query.id(R.id.info).text("对不起，使用通用券购买的票不支持退款");
            }
            query.id(R.id.can_not_refund).visibility(View.VISIBLE);
            query.id(R.id.scroll_layout).visibility(View.GONE);
        }
        
    }
    
    private void initData() {
        progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText(getString(R.string.data_is_commiting));
        ticketId = getIntent().getStringExtra("ticketId");
        buyType = getIntent().getStringExtra("buyType");
        // getString returns null when buyType is missing, and null never equals "1", so the refund
        // form stays available.
        isCommon = getIntent().getIntExtra("isCommon", 0);

        // The index of each string here matches the adapter position used in the item click
        // listener.
        reasonItems = new String[]{
                context.getString(R.string.contact_driver_fail),
                context.getString(R.string.driver_attitude_bad),
                context.getString(R.string.buy_more),
                context.getString(R.string.buy_error),
                context.getString(R.string.plan_change),
                context.getString(R.string.buy_regret)};
    }
    
    private void initListeners() {
        query.id(R.id.commit_refund).clicked(this);
        query.id(R.id.back).clicked(this);
        reasonEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                reasonText = s.toString();
                // With 145 characters typed, the text is cut to 140 and set back. That set
                // triggers this callback again with 140 characters, which passes the check, so the
                // loop stops.
                if (reasonText.length() > 140) {
                    ToastUtils.showToast(context, context.getString(R.string.input_140characters_less));
                    reasonText = reasonText.substring(0, 140);
                    reasonEdit.setText(reasonText);
                    // Moves the cursor to the end, because replacing the text would otherwise
                    // reset its position.
                    reasonEdit.setSelection(reasonText.length());
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        reasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the adapter's checked flag for the row; the new flag then decides whether
                // the reason is added or removed.
                reasonAdapter.getCheckedMap().put(position,
                        !(Boolean) reasonAdapter.getCheckedMap().get(position));
                if ((Boolean) reasonAdapter.getCheckedMap().get(position)) {
                    selectedReasons.add(reasonItems[position]);
                } else {
                    selectedReasons.remove(reasonItems[position]);
                }
                reasonAdapter.notifyDataSetChanged();
            }
        });
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_refund:
                // Each reason ends with ";". For example, checking "plan change" and then "bought
                // by mistake" gives "plan change;bought by mistake;", and the free text is
                // appended directly after that.
                for (int i = 0; i < selectedReasons.size(); i++) {
                    selectedReasonText += selectedReasons.get(i) + ";";
                }
                submitReason = selectedReasonText + (reasonText == null ? "" : reasonText);
                // The request is blocked only when no reason is checked and the free text is not a
                // valid string; either one alone is enough to submit.
                if (selectedReasonText.length() == 0 && !AppHelper.isValidString(reasonText)) {
                    ToastUtils.showToast(context, "退款理由");
                } else {
                    submitRefund(submitReason, ticketId);
                }
                // Clears the accumulator whether or not the request was sent.
                selectedReasonText = "";
                break;
            case R.id.back:
                hideKeyboard();
                finish();
                break;
        }
    }
    
    private void submitRefund(String reason, String ticketId){
        progressDialog.show();
        BusApi.saveRefund(reason, ticketId, new Callback() {
            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -1;
                // Falls back to toString when the exception has no message, so the handler always
                // gets text to show.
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
            public void onSuccess(String result) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }
    
}
