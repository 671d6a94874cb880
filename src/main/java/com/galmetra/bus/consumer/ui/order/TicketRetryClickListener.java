package com.galmetra.bus.consumer.ui.order;

import android.view.View;

/** Tapping the error or the empty panel shows the loading panel and loads the e-tickets again. */
class TicketRetryClickListener implements View.OnClickListener {

    private final DigitalTicketActivity activity;

    TicketRetryClickListener(DigitalTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showLoading(true);
        activity.onRefresh();
    }
}
