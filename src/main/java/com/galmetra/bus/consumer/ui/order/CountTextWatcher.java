package com.galmetra.bus.consumer.ui.order;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps the counter at the number of characters still allowed (maxLength minus the text's length). */
class CountTextWatcher implements TextWatcher {

    private final UserCommentActivity activity;

    CountTextWatcher(UserCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.countView.setText(String.valueOf(activity.maxLength - s.length()));
    }
}
