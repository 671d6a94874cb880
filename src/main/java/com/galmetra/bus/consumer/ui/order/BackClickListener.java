package com.galmetra.bus.consumer.ui.order;

import android.app.Activity;
import android.view.View;

/** The back button of the title bar: closes the screen. */
class BackClickListener implements View.OnClickListener {

    private final Activity activity;

    BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
