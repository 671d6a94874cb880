package com.galmetra.bus.consumer.ui.line;

import android.view.View;
import android.widget.AdapterView;

/** A tapped hot word goes into the search box, which searches for it. */
class HotLineClickListener implements AdapterView.OnItemClickListener {

    private final LineSearchActivity activity;

    HotLineClickListener(LineSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.searchKey.setText(String.valueOf(activity.hotLines.get(position)));
        activity.searchKey.setSelection(activity.searchKey.getText().length());
    }
}
