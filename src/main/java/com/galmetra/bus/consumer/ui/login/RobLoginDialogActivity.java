/*
 * Shows a dialog-styled screen with no title bar, which touching outside does not close. Its only
 * control, done, opens LoginActivity and then finishes this screen. handler turns reply messages
 * into toasts: code 0 shows the server message when the result code is not 1, and -1 shows the
 * text carried in the message.
 */
package com.galmetra.bus.consumer.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RobLoginDialogActivity extends Activity implements View.OnClickListener {
    public static final String SHOW_BE_ROB_LOGIN = "show_be_rob_login";

    private Context context;
    private RelativeLayout doneLayout;

    private SweetAlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature is called before setContentView, which is the order the platform
        // requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rob_login_dialog);
        context = this;

        doneLayout = (RelativeLayout) findViewById(R.id.done);
        doneLayout.setOnClickListener(this);

        // Keeps the screen open when the user touches outside it, so done is the way forward.
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done:
                // Starts the login screen first, then finishes, so this dialog does not remain on
                // the back stack behind it.
                startActivity(new Intent(context, LoginActivity.class));
                finish();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    Handler handler =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
           super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    loadingDialog.dismiss();
                    String result = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        ApiResponse response = new ApiResponse(jsonObject);
                        if(response.getResultCode() != 1){
                            ToastUtils.showErrorMessage(context,response.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showErrorMessage(context,msg.obj.toString());
                    break;
            }
        }
    };
}
