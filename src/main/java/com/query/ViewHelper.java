package com.query;

import android.app.Activity;
import android.view.View;

/**
 * The old screens' view helper: android-query's AQuery (on the class path) under the names those
 * screens call. find(id) selects a view of the activity; the other calls act on it and return this
 * helper, so they chain.
 */
public class ViewHelper extends com.androidquery.AbstractAQuery<ViewHelper> {

    public ViewHelper(Activity activity) {
        super(activity);
    }

    /** Selects the view with this id (AQuery's id). */
    public ViewHelper find(int id) {
        return id(id);
    }

    /** Text from a string resource (AQuery's text(int)). */
    public ViewHelper textRes(int resId) {
        return text(resId);
    }

    public ViewHelper setText(int resId) {
        return text(resId);
    }

    public ViewHelper setText(CharSequence text) {
        return text(text);
    }

    public ViewHelper setVisibility(int visibility) {
        return visibility(visibility);
    }

    public ViewHelper setOnClickListener(View.OnClickListener listener) {
        return clicked(listener);
    }
}
