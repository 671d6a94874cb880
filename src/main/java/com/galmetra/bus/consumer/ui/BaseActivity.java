package com.galmetra.bus.consumer.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.query.ViewHelper;

/**
 * Base of the old screens (the live ones use BusgeBusBaseActivity): a view helper over this
 * activity's views, made on first use (after setContentView), and hiding the soft keyboard.
 */
public class BaseActivity extends Activity {

    private ViewHelper viewHelper;

    public ViewHelper getViewHelper() {
        if (viewHelper == null) {
            viewHelper = new ViewHelper(this);
        }
        return viewHelper;
    }

    /** The same helper as getViewHelper(). */
    public ViewHelper viewHelper() {
        return getViewHelper();
    }

    /** Hides the soft keyboard of the view that has the focus, if any. */
    public void hideSoftInput() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
