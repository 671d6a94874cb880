/*
 * A dialog that keeps its texts, type and listeners in fields and copies them into the layout
 * through updateViews. Setters may run before the dialog is created; until onCreate finds the
 * views and calls updateViews, they only store values. The type decides which frame shows:
 * WARNING_TYPE shows the icon, PROGRESS_TYPE shows the spinner and hides the confirm button, and
 * changeAlertType can switch the type while the dialog is open.
 */
package com.galmetra.bus.consumer.sweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;

/**
 * 提示对话框：标题、内容、确认/取消按钮，按类型显示警告图标或加载进度。
 * Texts and listeners may be set before or after show(); the views follow on every change.
 * A button without a listener simply dismisses the dialog.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    /** 警告：显示感叹号图标和按钮 */
    public static final int WARNING_TYPE = 3;
    /** 加载中：显示进度圈，隐藏确认按钮 */
    public static final int PROGRESS_TYPE = 5;

    /**
     * Any value other than WARNING_TYPE or PROGRESS_TYPE shows neither frame and keeps the confirm
     * button.
     */
    private int alertType;
    private String titleText;
    private String contentText;
    private String cancelText;
    private String confirmText;
    /**
     * Set by showCancelButton or by giving setCancelText a non-null text; while false, the cancel
     * button is hidden.
     */
    private boolean showCancel;
    private OnSweetClickListener cancelClickListener;
    private OnSweetClickListener confirmClickListener;

    private TextView titleView;
    private TextView contentView;
    private View warningFrame;
    private View progressFrame;
    private Button confirmButton;
    private Button cancelButton;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
        // The back key closes the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this before setContentView, which is why it comes right after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog);
        titleView = (TextView) findViewById(R.id.title_text);
        contentView = (TextView) findViewById(R.id.content_text);
        warningFrame = findViewById(R.id.warning_frame);
        progressFrame = findViewById(R.id.progress_dialog);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Applies whatever the setters stored before the views existed.
        updateViews();
    }

    /**
     * Copies the stored state into the views. Does nothing before onCreate has run.
     */
    private void updateViews() {
        if (titleView == null) {
            return;
        }
        titleView.setText(titleText);
        // A null title or content hides its view instead of leaving an empty gap.
        titleView.setVisibility(titleText == null ? View.GONE : View.VISIBLE);
        contentView.setText(contentText);
        contentView.setVisibility(contentText == null ? View.GONE : View.VISIBLE);
        // A null button text keeps the text the layout gives the button.
        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
        warningFrame.setVisibility(alertType == WARNING_TYPE ? View.VISIBLE : View.GONE);
        progressFrame.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        // While loading there is nothing to confirm; the cancel button still depends on showCancel
        // alone.
        confirmButton.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        updateViews();
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText = text;
        updateViews();
        return this;
    }

    /**
     * Giving the cancel button a text also shows it.
     */
    public SweetAlertDialog setCancelText(String text) {
        cancelText = text;
        // Null does not hide the button again; only showCancelButton(false) does.
        if (text != null) {
            showCancel = true;
        }
        updateViews();
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        updateViews();
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        showCancel = show;
        updateViews();
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        // Listeners need no view update because onClick reads them at the moment of the click.
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    /**
     * Switches the dialog in place, e.g. from a warning to PROGRESS_TYPE while a request runs.
     */
    public void changeAlertType(int alertType) {
        // For example, going from WARNING_TYPE (3) to PROGRESS_TYPE (5) hides the icon and the
        // confirm button and shows the spinner.
        this.alertType = alertType;
        updateViews();
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            if (cancelClickListener != null) {
                // A listener replaces the default dismiss, so it must close the dialog itself if
                // the dialog should go away.
                cancelClickListener.onClick(this);
            } else {
                dismiss();
            }
        } else if (v == confirmButton) {
            if (confirmClickListener != null) {
                confirmClickListener.onClick(this);
            } else {
                dismiss();
            }
        }
    }
}
