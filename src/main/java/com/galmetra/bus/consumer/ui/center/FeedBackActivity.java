/*
 * Collects free-text feedback of up to 140 characters and submits it to the server. A TextWatcher
 * keeps the input within the limit and updates a remaining-character counter. The commit click
 * checks the trimmed text, shows a progress dialog and calls BusApi.addFeedback. The API callbacks
 * package each outcome as a Message for mHandler, which dismisses the dialog and then reports the
 * error, shows the server's message, or closes the screen after a successful submission.
 */
package com.galmetra.bus.consumer.ui.center;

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
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.ToastUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈页
 */
public class FeedBackActivity extends BusgeBusBaseActivity implements View.OnClickListener {

    private Context mContext;

    private AQuery mQuery;

    private EditText mContentEdit;

    private TextView mCountText;

    private SweetAlertDialog mLoadingDialog;

    /**
     * Character limit shown in the counter; the watcher and the commit check compare against the
     * literal 140, which equals this value.
     */
    private int maxLength = 140;
    /**
     * Written by the watcher on each text change and displayed by afterTextChanged; starts at the
     * full limit because the input starts empty.
     */
    private int remainingCount = maxLength;

    private String logTag = FeedBackActivity.class.getSimpleName();

    /**
     * Feedback category sent with every submission from this screen; line and station names go out
     * as empty strings alongside it.
     */
    private static final int DEFAULT_TYPE = 1; //默认反馈栏目

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        BusApplication.getInstance().registerActivity(this);
        mContext = this;
        mQuery = new AQuery(this);
        // Created once here and reused for every submission: submitFeedback shows it and mHandler
        // dismisses it.
        mLoadingDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        mLoadingDialog.setTitleText(getString(R.string.data_is_commiting));
        initViews();
        bindListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mQuery.id(R.id.title).text(R.string.feedback);

        mQuery.id(R.id.back).visibility(View.VISIBLE);
        mContentEdit = (EditText) findViewById(R.id.content);
        mCountText = (TextView) findViewById(R.id.count);
        // The box starts empty, so the counter starts at the full 140.
        mCountText.setText(""+maxLength);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        mQuery.id(R.id.back).clicked(this);
        mQuery.id(R.id.commit).clicked(this);

        mContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String editable = s.toString();
                // Over-long text, e.g. a paste that makes 150 characters, is cut to its first 140
                // and the cursor is moved to the end. setText fires this watcher again, and that
                // nested pass sees exactly 140 characters and skips the cut.
                if (editable.length() > 140) {
                    ToastUtils.showShort(mContext, mContext.getString(R.string.input_140characters_less));
                    String str = editable.substring(0, 140);
                    mContentEdit.setText(str);
                    mContentEdit.setSelection(str.length());
                }
                // The remaining count is recomputed from the box after any truncation: 30
                // characters leave 110, and 140 leave 0.
                if (mContentEdit.getText().length() <= maxLength)
                    remainingCount = maxLength - mContentEdit.getText().length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter text is refreshed here rather than in onTextChanged, using the value
                // computed there.
                mCountText.setText(""+remainingCount);
            }
        });

    }

    /**
     * 实现点击事件
     * @param v view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit:
                String feedbackContent = mContentEdit.getText().toString().trim();
                // Trimmed text must pass AppHelper.isValidString and be at most 140 characters;
                // otherwise a hint toast is shown and nothing is sent.
                if (!AppHelper.isValidString(feedbackContent) || feedbackContent.length() > 140) {
                    ToastUtils.showShort(mContext, mContext.getString(R.string.input_feedback_info));
                } else {
                    submitFeedback(feedbackContent, DEFAULT_TYPE, "", "");
                }
                // The keyboard is hidden after either branch, whether or not a request went out.
                hideKeyboard();
                break;

            case R.id.back:
                hideKeyboard();
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 提交反馈请求
     * @param content 内容
     * @param type 反馈栏目
     * @param lineName 线路名称
     * @param stationName 站点名称
     */
    private void submitFeedback(String content, int type, String lineName, String stationName) {
        // The progress dialog appears before the request starts and stays up until mHandler
        // receives a -1 or 0 message.
        mLoadingDialog.show();
        BusApi.addFeedback(content, type, lineName, stationName, new Callback() {
            @Override
            public void onFailure(IOException e) {
                // Callbacks do not touch views; they post a message to mHandler, whose
                // handleMessage runs on the looper of the thread that constructed this activity.
                Message message = new Message();
                message.what = -1;
                // An IOException can carry no message, so its toString is used as the text to show
                // instead.
                message.obj = e.getMessage() != null ? e.getMessage() : e.toString();
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(ApiException error) {
                Message message = new Message();
                message.what = -1;
                message.obj = error.getMessage();
                mHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(String str) {
                Message message = new Message();
                message.what = 0;
                message.obj = str;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Message codes: -1 carries error text for a failed request, and 0 carries the raw JSON
     * response body.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    ToastUtils.showErrorMessage(mContext, msg.obj.toString());
                    break;

                case 0:
                    mLoadingDialog.dismiss();
                    String str = msg.obj.toString();
                    Logger.error(logTag, "str " + str);

                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        ApiResponse resultItem = new ApiResponse(jsonObject);
                        // Result code 1 means the server accepted the feedback: a toast confirms
                        // it and the screen closes. Any other code shows the server's message and
                        // keeps the typed text for another attempt.
                        if (resultItem.getResultCode() == 1) {
                            Logger.error("jdoe", "resultItem.getResult()= " + resultItem.getResultCode());
                            ToastUtils.showShort(mContext, mContext.getString(R.string.feedback_ok));
                            finish();
                        } else {
                            ToastUtils.showErrorMessage(mContext, resultItem.getMessage());
                        }
                    } catch (JSONException e) {
                        // A response that is not valid JSON is only printed; the dialog is already
                        // dismissed, so the screen stays editable with no toast.
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;

            }
        }
    };
}
