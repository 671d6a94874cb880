/*
 * Lets the user write a comment of at most 140 characters for the order whose id arrives in the
 * "orderId" extra, then submits it to the server. A TextWatcher cuts overlong input and keeps a
 * remaining-character counter. The commit button validates the text and calls submitComment, whose
 * network callbacks post Messages to handler. A success reply closes the screen; errors are shown
 * as toasts and the screen stays open.
 */
package com.galmetra.bus.consumer.ui.tour;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.galmetra.bus.consumer.ui.center.FeedBackActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.ToastUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** 订单评论*/
public class TourCommentActivity extends BusgeBusBaseActivity implements View.OnClickListener {
	private Context context;
	private AQuery aq;
    private EditText contentEdit;
    private TextView countText;
    private int maxLength =140;
    /**
     * Starts at maxLength and is recomputed by the watcher on every change. afterTextChanged
     * copies it into countText.
     */
    private int remainingCount = maxLength;
    private SweetAlertDialog progressDialog;
    private String TAG = FeedBackActivity.class.getSimpleName(),orderId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		BusApplication.getInstance().registerActivity(this);
		context=this;
		aq=new AQuery(this);
		// One progress dialog is built here and reused for every submission, so handler always
		// dismisses the same instance.
		progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
		progressDialog.setTitleText(getString(R.string.data_is_commiting));
		initViews();
        bindListeners();
        // Read after the listeners are bound. Until then orderId keeps its "" default.
        orderId = getIntent().getStringExtra("orderId");
	}
	private void initViews() {
		aq.id(R.id.title).text("评论");
		aq.id(R.id.back).visibility(View.VISIBLE);
		contentEdit = (EditText) findViewById(R.id.content);
		countText = (TextView) findViewById(R.id.count);
		countText.setText("" + maxLength);

	}
	
	private void bindListeners() {
		aq.id(R.id.back).clicked(this);
		aq.id(R.id.commit).clicked(this);
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editable = s.toString();
				// Typing or pasting past 140 characters cuts the text back to the first 140 and
				// moves the cursor to the end. setText fires this watcher again with the shorter
				// text. For example, pasting 150 characters leaves 140 and a count of 0.
				if (editable.length() > 140) {
					ToastUtils.showShort(context, context.getString(R.string.input_140characters_less));
					String str = editable.substring(0, 140);
					contentEdit.setText(str);
					contentEdit.setSelection(str.length());
				}

				// Reads the EditText rather than s, so it measures the text after any cut above.
				if (contentEdit.getText().length() <= maxLength) {
					remainingCount = maxLength - contentEdit.getText().length();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				countText.setText("" + remainingCount);
			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://后退
			hideKeyboard();
			finish();
			break;
		case R.id.commit://提交
			 // The trimmed content must pass AppHelper.isValidString and be at most 140
			 // characters. Otherwise a prompt toast is shown. The keyboard is hidden in both
			 // cases.
			 String content = contentEdit.getText().toString().trim();
             if (AppHelper.isValidString(content) && content.length() <= 140) {
            	 submitComment(content,orderId);
             } else {
                 ToastUtils.showShort(context, "请输入评论内容");
             }
             hideKeyboard();
			break;
		default:
			break;
		}
	}
	private void submitComment(String content,String orderId){
		progressDialog.show();
		BusApi.commentTourismOrder(content, orderId, new Callback()  {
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
				Message msg=new Message();
				msg.what=0;
				msg.obj=result;
				handler.sendMessage(msg);
			}    	
		});
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// On result code 1 the activity shows a toast and finishes. Any other code shows
				// the server message and keeps the text, so the user can try again.
				progressDialog.dismiss();
				String dataStr = msg.obj.toString();
				Logger.error(TAG, "str "+dataStr);
				try {
					JSONObject jsonObject = new JSONObject(dataStr);
					ApiResponse resultItem = new ApiResponse(jsonObject);
					if(resultItem.getResultCode() == 1){ // 评论成功
						Logger.error("devtag","resultItem.getResult()= "+ resultItem.getResultCode());
						ToastUtils.showShort(context,"评论成功");
						finish();
					}else{ //失败
						ToastUtils.showErrorMessage(context, resultItem.getMessage());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -1:
				// The isShowing check means only a dialog that is on screen gets dismissed.
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				ToastUtils.showErrorMessage(context, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

}
