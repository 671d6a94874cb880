/*
 * Lets the user pick male, female or secret and submit that choice to the server. onCreate reads
 * the current value from the launching intent, marks the matching radio button and wires the row
 * taps, which update the sex field and the visible check mark. Tapping commit calls
 * BusApi.setUserSex, and the callback posts the outcome to the handler. On a result code of 1, the
 * handler stores the value in UserProfile and in shared preferences, broadcasts the change and
 * closes the screen; failures show a toast.
 */
package com.galmetra.bus.consumer.ui.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.util.ToastUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSexActivity extends BusgeBusBaseActivity implements View.OnClickListener{

    /**
     * Holds the value code the screen submits: 1 male, 2 female, 3 secret. It starts from the
     * intent extra, is changed by row taps, and is read again by the handler when the server
     * accepts the change.
     */
    private int sex;
    private SweetAlertDialog progressDialog;
    public static final int SEX_FEMALE=2;

    private String selectedSexName;
    private RadioGroup sexRadioGroup;
    private Context context;

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread; the network callbacks post messages here instead of touching views themselves. what
     * -1 carries error text and what 1 carries the raw JSON reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.showToast(context, msg.obj.toString());
                    break;

                // Only a reply that parses as JSON with result code 1 is applied locally. Any
                // other code goes to handleError, and a parse failure is only printed, so the
                // progress dialog closes but the screen stays open.
                case 1:
                    progressDialog.dismiss();
                    String reply = msg.obj.toString();
                    try {
                        JSONObject jsonObject=new JSONObject(reply);
                        ApiResponse response=new ApiResponse(jsonObject);
                        if(response.getResultCode()==1) {
                            // The same value goes to the in-memory profile and to the "user_sex"
                            // preference so that both stay in step with the server.
                            UserProfile.getInstance().setSex(sex);
                            SharedPrefsUtils.putInt(context, "user_sex", sex);
                            // Tells listeners of "modify_user_info" that user data changed; status
                            // 2 is the value this screen sends for a sex change.
                            Intent sexChangedIntent = new Intent("modify_user_info");
                            sexChangedIntent.putExtra("status", 2);
                            context.sendBroadcast(sexChangedIntent);
                            finish();
                        }else{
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
        setContentView(R.layout.activity_user_sexy);
        BusApplication.getInstance().registerActivity(this);
        context=this;
        // If the extra is missing, the value falls back to 3, so the secret option is preselected.
        sex= getIntent().getIntExtra("sexy",3);
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        initViews();
        initListeners();
    }

    private void initViews() {
        getQuery().id(R.id.title).text("我是");
        sexRadioGroup= (RadioGroup) findViewById(R.id.sex_rg);
        // Both 0 and 1 show as male, and 0 is rewritten to 1, so a commit without any tap sends 1.
        // A value outside 0 to 3 leaves every option unchecked and is sent unchanged.
        if(sex==0||sex==1){
            getQuery().id(R.id.male_rb).visibility(View.VISIBLE);
            sexRadioGroup.check(R.id.male_rb);
            sex=1;
        }else if(sex==2){
            getQuery().id(R.id.female_rb).visibility(View.VISIBLE);
            sexRadioGroup.check(R.id.female_rb);
        }else if(sex==3){
            getQuery().id(R.id.secret_rb).visibility(View.VISIBLE);
            sexRadioGroup.check(R.id.secret_rb);
        }
    }

    private void initListeners() {
        getQuery().id(R.id.back).clicked(this);
        getQuery().id(R.id.male_layout).clicked(this);
        getQuery().id(R.id.female_layout).clicked(this);
        getQuery().id(R.id.secret_layout).clicked(this);
        getQuery().id(R.id.commit).clicked(this);

    }

    @Override
    public void onClick(View v) {
        // Each row tap shows its own radio button, hides the other two and sets sex, so exactly
        // one option is visible after any tap.
        switch(v.getId()) {
            case R.id.male_layout:
                getQuery().id(R.id.male_rb).visibility(View.VISIBLE);
                sexRadioGroup.check(R.id.male_rb);
                getQuery().id(R.id.female_rb).visibility(View.INVISIBLE);
                getQuery().id(R.id.secret_rb).visibility(View.INVISIBLE);
                selectedSexName = "帅哥";
                sex = 1;
                break;
            case R.id.female_layout:
                getQuery().id(R.id.female_rb).visibility(View.VISIBLE);
                sexRadioGroup.check(R.id.female_rb);
                getQuery().id(R.id.male_rb).visibility(View.INVISIBLE);
                getQuery().id(R.id.secret_rb).visibility(View.INVISIBLE);
                selectedSexName = "美女";
                sex = 2;
                break;
            case R.id.secret_layout:
                getQuery().id(R.id.secret_rb).visibility(View.VISIBLE);
                sexRadioGroup.check(R.id.secret_rb);
                getQuery().id(R.id.female_rb).visibility(View.INVISIBLE);
                getQuery().id(R.id.male_rb).visibility(View.INVISIBLE);
                selectedSexName = "秘密";
                sex = 3;
                break;
            case R.id.back:
                finish();
                break;
            case R.id.commit:
                // Sends whatever sex holds at the moment of the tap; the user does not have to
                // pick a row first.
                commitSex(sex);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void commitSex(int sex){
        progressDialog.setTitleText("正在提交");
        progressDialog.show();
        // The dialog is shown before the request starts, and both handler branches dismiss it.
        BusApi.setUserSex(sex,new Callback(){
            @Override
            public void onFailure(IOException e) {
                Message msg=new Message();
                msg.what=-1;
                msg.obj=e.toString();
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
            public void onSuccess(String result) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

}
