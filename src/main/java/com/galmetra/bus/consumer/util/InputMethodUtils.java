/*
 * Shows or hides the soft keyboard for an EditText through the InputMethodManager obtained from
 * the given Context.
 */
package com.galmetra.bus.consumer.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodUtils {
	public static void showKeyboard(EditText editText, Context context) {

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(2, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public static void hideKeyboard(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding uses the EditText's window token, so the view must be attached to a window.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
