/*
 * Collects a refund reason for one charter order and submits it. onCreate reads the order id from
 * the launching intent and builds six fixed reason strings, a checkable reason list and a
 * free-text box, then wires the clicks. Tapping a reason row toggles its checked state and adds or
 * removes its text in selectedReasons, so that list keeps the order of taps. On submit, the
 * checked texts and the typed text are joined into one string and sent through BusApi. The
 * callback posts a Message to handler, which parses the reply and, on result code 1, returns
 * RESULT_REFUND_OK to the caller and closes.
 */
package com.galmetra.bus.consumer.ui.rentBus;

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
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.widget.LinearLayoutForListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包车退款申请页面
 */
public class RentOrderApplyRefundActivity extends BusgeBusBaseActivity implements View.OnClickListener{
    private Context context;
    private AQuery aQuery;
    /**
     * Result code handed to setResult once the server accepts the refund, so the calling screen
     * can tell a successful application from a plain back press.
     */
    public static final int RESULT_REFUND_OK=20;    //退款申请成功

    private LinearLayoutForListView reasonList;       //原因列表
    private RefundReasonAdapter reasonAdapter;      //原因列表的Adapter
    private String rentOrderId;                     //包车订单ID
    private String[] reasonItems;                   //原因列表
    private EditText applyReasonInput;              //退款原因
    /**
     * Texts of the checked reasons in the order they were tapped; the item click listener keeps it
     * in step with the adapter's checked states.
     */
    private List<String> selectedReasons = new ArrayList<String>();             //选中的退款原因
    /**
     * Latest typed text, capped at 140 characters by the text watcher; it stays null until the
     * user types, and onClick treats null as empty.
     */
    private String reasonText;                      //退款原因
    private SweetAlertDialog loadingDialog;
    private String fullReason="";                   //完整的退款理由
    /**
     * Scratch buffer for the joined checked reasons; onClick fills it and resets it to empty after
     * every submit tap, so repeated taps do not repeat the reasons.
     */
    private String selectedReasonText="";           //选定的退款理由

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_order_apply_refund);
        BusApplication.getInstance().registerActivity(this);
        context=this;
        aQuery=new AQuery(this);

        initData();
        initViews();
        bindListeners();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        loadingDialog=new SweetAlertDialog(context,SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText(getString(R.string.data_is_commiting));
        // Null if the caller put no "rentOrderId" extra; the value goes to submitRefund unchanged.
        rentOrderId = getIntent().getStringExtra("rentOrderId");
        // The array order must match the adapter rows, because click positions index straight into
        // this array.
        reasonItems=new String[]{context.getString(R.string.no_contact),
                context.getString(R.string.driver_attitude_bad),context.getString(R.string.find_more_fit_ent),
                context.getString(R.string.write_error),context.getString(R.string.plan_change),context.getString(R.string.buy_regret)};
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        aQuery.id(R.id.title).text(getString(R.string.apply_refund));
        aQuery.id(R.id.tv_left).visibility(View.VISIBLE);
        applyReasonInput=(EditText)findViewById(R.id.applyReason);
        reasonList=(LinearLayoutForListView)findViewById(R.id.reason_item);
        //列表
        reasonAdapter=new RefundReasonAdapter(context,reasonItems);
        reasonList.setAdapter(reasonAdapter);
    }

    /**
     * 各种监听
     */
    private void bindListeners() {
        aQuery.id(R.id.commit_refund).clicked(this);
        aQuery.id(R.id.back).clicked(this);
        //输入提醒
        applyReasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every change, including the setText below; after truncation the text is
                // exactly 140 long, so that second pass trims nothing. Example: pasting 150
                // characters shows the toast, keeps the first 140 and moves the cursor to the end.
                reasonText = charSequence.toString();
                if (reasonText.length() > 140) {
                    ToastUtils.showShort(context, context.getString(R.string.input_140characters_less));
                    reasonText = reasonText.substring(0, 140);
                    applyReasonInput.setText(reasonText);
                    applyReasonInput.setSelection(reasonText.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //选项
                reasonAdapter.getCheckedStates().put(position,
                        !reasonAdapter.getCheckedStates().get(position));
                // The row's checked state is flipped first and then read back, and that value
                // decides whether the text is added to or removed from selectedReasons.
                if(reasonAdapter.getCheckedStates().get(position)){
                    selectedReasons.add(reasonItems[position]);
                }else{
                    selectedReasons.remove(reasonItems[position]);
                }
                reasonAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.commit_refund:        //申请退款
                //完整的退款原因
                for(int j = 0; j<selectedReasons.size();j++){
                    // Each checked reason is followed by a semicolon. Checked "A" and "B" with
                    // typed "late" give fullReason "A;B;late"; with nothing typed it is "A;B;".
                    selectedReasonText+= selectedReasons.get(j)+";";
                }
                fullReason = selectedReasonText+(reasonText == null ? "" : reasonText);
                // Blocks the request only when no reason is checked and the typed text fails
                // AppHelper.isValidString; either one alone is enough to submit.
                if(selectedReasonText.length()==0 && !AppHelper.isValidString(reasonText)){
                    ToastUtils.showShort(context,"退款理由");
                }else{                      //提交退款申请
                   submitRefund(rentOrderId,fullReason);
                }
                // Reset outside the branch, so the next tap rebuilds the text from the current
                // selection whether or not this tap submitted.
                selectedReasonText="";
                break;
            case R.id.back:
                hideKeyboard();
                finish();
                break;
        }
    }

    /**
     * 申请退款接口
     * @param orderId
     */
    private void submitRefund(String orderId,String refundReason) {
        // The dialog stays up until handler receives the success or failure message.
        loadingDialog.show();
        BusApi.saveRentRefund(orderId,refundReason, new Callback() {

            @Override
            public void onFailure(IOException e) {
                Message msg=new Message();
                msg.what=-1;
                // Some IOExceptions carry no message, so toString is used in that case to still
                // have text to show.
                msg.obj=e.getMessage()!=null ? e.getMessage() : e.toString();
                handler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException e) {
                Message msg=new Message();
                msg.what=-1;
                msg.obj=e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String response) {
                Message msg=new Message();
                msg.what=0;
                msg.obj=response;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper. The API
     * callbacks only post Messages here, and all UI work happens in handleMessage: what 0 carries
     * the raw reply and -1 carries an error text.
     */
    Handler handler=new Handler(){

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadingDialog.dismiss();
                    String response=msg.obj.toString();
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        ApiResponse resp=new ApiResponse(jsonObject);

                        // Result code 1 is success: show the server message, return
                        // RESULT_REFUND_OK with rentOrderStatus set to "90", and close. Any other
                        // code goes to handleError with the server message.
                        if(resp.getResultCode()==1){
                            ToastUtils.showShort(context, resp.getMessage());
                            Intent intent = new Intent();
                            Bundle b = new Bundle();
                            b.putString("rentOrderStatus","90");
                            intent.putExtras(b);
                            RentOrderApplyRefundActivity.this.setResult(RESULT_REFUND_OK,intent);
                            finish();
                        }else{
                            handleError(resp.getMessage());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                // Both transport failures and API errors arrive here and are shown as an error
                // toast.
                case -1:
                    loadingDialog.dismiss();
                    ToastUtils.showErrorMessage(context,msg.obj.toString());
                    break;
            }
        }
    };

}
