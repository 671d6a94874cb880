/*
 * Shows a fixed reminder text with one stretch, characters 79 through 93, colored red, and closes
 * when the read button is tapped.
 */
package com.galmetra.bus.consumer.ui.rentBus;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;

public class RentBusText extends BusgeBusBaseActivity implements View.OnClickListener {

    private AQuery query;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rent_bus_text);
        BusApplication.getInstance().registerActivity(this);
        context = this;
        query = new AQuery(this);
        showCouponsRemind();
        bindReadButton();
    }

    private void showCouponsRemind() {
        String couponsRemind = context.getString(R.string.discoupons_suggestion);
        SpannableStringBuilder style = new SpannableStringBuilder(couponsRemind);
        // The span end is exclusive, so characters 79 to 93 are colored; the string resource must
        // be at least 94 characters long or setSpan throws.
        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.coupons_red)),
                79, 94, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        query.id(R.id.coupons_remind).text(style);
    }

    private void bindReadButton() {
        // The only registered click target; tapping it just finishes the screen and returns to the
        // caller.
        query.id(R.id.read_btn).clicked(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.read_btn:
                finish();
                break;
        }
    }
}
