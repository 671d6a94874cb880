/*
 * Shows the ticket purchase and refund rules in a dialog with a read button. When the "close"
 * extra equals 1, a Runnable and a Handler count down five seconds on a label next to the button,
 * and the button closes the screen only once the count has ended. With any other value the button
 * closes the screen at once.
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

public class BuyTicketMessageActivity extends BusgeBusBaseActivity implements View.OnClickListener {

    private Context activityContext;
    private AQuery aQuery;
    /**
     * Countdown length in milliseconds; each tick handled by the handler takes off 1000.
     */
    private long remainingMillis = 5000;
    /**
     * Starts true, so without the countdown the read button closes the screen straight away.
     */
    private boolean canFinish = true;
    private int closeFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        setContentView(R.layout.activity_coupons_intr_dialog);
        BusApplication.getInstance().registerActivity(this);
        activityContext = this;
        aQuery = new AQuery(this);
        closeFlag = getIntent().getIntExtra("close", 0);
        initRuleText();
        bindReadButton();
        if (closeFlag == 1) {
            handler.post(countdownTask);
        }

    }

    private void initRuleText() {
        //规则内容
        SpannableStringBuilder text = new SpannableStringBuilder("购票规则\n" +
                "      1.定制巴士不分段售票，在车辆发车前5分钟之前均可购票\n" +
                "      2.月票购买，要提前一个月购票（例:7月买8月的月票)\n" +
                "退改规则\n" +
                "      1.发车前30分钟之后停止退票\n" +
                "      2.发车前15分钟之前可以改签\n" +
                "      3.月票每月前3次退票不收取任何费用，第4-11次每张票退还单张实付金额的80%，第12次及以后每张票退还单张实付金额的50%,月票不支持改签。\n" +
                "      针对特殊路线购票和退改时间根据企业园区要求有调整的，以调整的时间为准");
        // The span indexes count characters in the rule text above, so editing that text shifts
        // which characters are colored red.
        text.setSpan(new ForegroundColorSpan(activityContext.getResources().getColor(R.color.coupons_red)), 200, 241, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        aQuery.id(R.id.coupons_remind).text(text);
    }

    private void bindReadButton() {
        aQuery.id(R.id.read_btn).clicked(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.read_btn:
                if (canFinish) {
                    finish();
                }
                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Each tick unchecks the read button and shows the seconds left; starting from
                // 5000 the label reads 4s, 3s, 2s, 1s and finally 0s.
                case 1:
                    remainingMillis = remainingMillis - 1000;
                    int timeCount = (int) remainingMillis / 1000;
                    aQuery.id(R.id.read_btn).checked(false);
                    aQuery.id(R.id.up_time).visibility(View.VISIBLE);
                    aQuery.id(R.id.up_time).text(String.valueOf(timeCount) + "s");
                    break;
                // The end of the countdown checks the read button again and hides the seconds
                // label.
                case 2:
                    aQuery.id(R.id.read_btn).checked(true);
                    aQuery.id(R.id.up_time).visibility(View.GONE);
                default:
                    break;
            }
        }
    };

    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Runs at start and then once a second. The check sees the value left by the previous
            // tick, so five runs show the ticks and the sixth, about five seconds in, finds 0,
            // allows closing and stops rescheduling.
            if (remainingMillis > 0) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
                handler.postDelayed(countdownTask, 1000);
                canFinish = false;
            } else {
                canFinish = true;
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
    };
}
