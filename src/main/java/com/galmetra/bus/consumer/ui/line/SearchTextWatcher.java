package com.galmetra.bus.consumer.ui.line;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.galmetra.bus.consumer.model.BusRoute;

import java.util.ArrayList;

/**
 * Searches as the user types: text in the box hides the hot lines and searches for it (trimmed);
 * an empty box clears the results and shows the hot lines again.
 */
class SearchTextWatcher implements TextWatcher {

    private final LineSearchActivity activity;

    SearchTextWatcher(LineSearchActivity activity) {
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
        activity.keyword = s.toString().trim();
        if (activity.keyword.length() > 0) {
            activity.hotLayout.setVisibility(View.GONE);
            activity.searchLines(activity.keyword);
        } else {
            activity.searchResults = new ArrayList<BusRoute>();
            activity.searchAdapter.setRoutes(activity.searchResults);
            activity.searchAdapter.notifyDataSetChanged();
            activity.hotLayout.setVisibility(activity.hotLines.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
