/*
 * Shows a dialog-style screen explaining coupon use, with part of the text coloured red, and
 * closes it when the read button is pressed. If the intent extra "close" is 1, countdownRunnable
 * locks the button for about five seconds: it reschedules itself each second and sends tick
 * messages to the handler, which updates the seconds label. When the countdown reaches zero it
 * unlocks the button through canClose.
 */
package com.galmetra.bus.consumer.ui.line;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;

public class IntroduceCouponsUseDialogActivity extends BusgeBusBaseActivity implements View.OnClickListener{

    private Context context;

    private AQuery query;
    private int closeMode;
    /**
     * The countdown total in milliseconds; each tick message takes 1000 off it.
     */
    private long countdownMillis = 5000;
    /**
     * Starts true so the button works at once when no countdown runs; the runnable sets it false
     * while counting and true again at zero.
     */
    private boolean canClose = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_coupons_intr_dialog);
        BusApplication.getInstance().registerActivity(this);

        context = IntroduceCouponsUseDialogActivity.this;
        query = new AQuery(this);
        closeMode = getIntent().getIntExtra("close", 0);

        setupSuggestionText();
        bindEvents();

        // Any other value, including the default 0 when the extra is missing, skips the countdown.
        if (closeMode == 1)
            handler.post(countdownRunnable);
    }

    private void setupSuggestionText(){
        String content = context.getString(R.string.discoupons_suggestion);
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.coupons_red));
        // Start 79 and end 94 (end exclusive) are fixed character offsets into the
        // discoupons_suggestion string, so that text and these offsets must change together.
        builder.setSpan(redSpan, 79, 94, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        query.id(R.id.coupons_remind).text(builder);
    }

    private void bindEvents(){
        query.id(R.id.read_btn).clicked(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.read_btn:
                if (canClose)
                    finish();
                break;
            default:
                break;
        }
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // Tick trace: 5000 becomes 4000 and shows "4s"; the fifth tick reaches 0 and
                    // shows "0s"; the run after that finds 0 and sends message 2.
                    countdownMillis -= 1000;
                    int cnt = (int)countdownMillis / 1000;
                    // The button stays unchecked while locked and is checked again by message 2.
                    query.id(R.id.read_btn).checked(false);
                    query.id(R.id.up_time).visibility(View.VISIBLE);
                    query.id(R.id.up_time).text(String.valueOf(cnt)+"s");
                    break;
                case 2:
                    query.id(R.id.read_btn).checked(true);
                    query.id(R.id.up_time).visibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdownMillis > 0) {
                Message msg1 = new Message();
                msg1.what = 1;
                handler.sendMessage(msg1);
                // The decrement happens in handleMessage, not here; the queued tick is handled
                // before this delayed rerun, so the next check sees the reduced value.
                handler.postDelayed(countdownRunnable, 1000);
                canClose = false;
            }
            else {
                // The countdown ends here, with no further rescheduling.
                canClose = true;
                Message msg2 = new Message();
                msg2.what = 2;
                handler.sendMessage(msg2);
            }
        }
    };
}
