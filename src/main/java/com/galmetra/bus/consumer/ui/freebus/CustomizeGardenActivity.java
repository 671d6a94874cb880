/*
 * Shows a fixed page whose only behaviour is setting a title and closing itself when the back
 * control is tapped.
 */
package com.galmetra.bus.consumer.ui.freebus;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.ViewFinder;

public class CustomizeGardenActivity extends BusgeBusBaseActivity {
    private TextView backView;
    private TextView titleView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_garden);
        // setContentView has to run before these lookups so that the back and title ids exist in
        // the view tree; both views are found through the activity reference from
        // BusgeBusBaseActivity.
        backView = (TextView)ViewFinder.findActivityView(activity,R.id.back);
        titleView = (TextView)ViewFinder.findActivityView(activity,R.id.title);
        titleView.setText("定制园区出行");
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
