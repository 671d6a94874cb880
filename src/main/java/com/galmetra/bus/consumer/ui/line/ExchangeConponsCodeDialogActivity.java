/*
 * Shows the value of a coupon just redeemed by exchange code. The caller passes the amount as the
 * couponPrice extra, initViews formats it into the conpons_price string, and tapping the save view
 * closes the screen.
 */
package com.galmetra.bus.consumer.ui.line;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;

public class ExchangeConponsCodeDialogActivity extends BusgeBusBaseActivity implements View.OnClickListener{

    private String couponPrice;
    private TextView priceTextView;
    private TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exchange_code_dialog);
        BusApplication.getInstance().registerActivity(this);
        // readIntentData must come first, since initViews formats the couponPrice it fills in.
        readIntentData();
        initViews();
    }

    private void readIntentData() {
        couponPrice = getIntent().getStringExtra("couponPrice");
    }

    private void initViews() {
        priceTextView = (TextView) findViewById(R.id.coupons_price);
        saveButton = (TextView) findViewById(R.id.save);
        priceTextView.setText(getString(R.string.conpons_price, couponPrice));
        saveButton.setOnClickListener(ExchangeConponsCodeDialogActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.save:
                finish();
                break;
            default:
                break;
        }
    }
}
