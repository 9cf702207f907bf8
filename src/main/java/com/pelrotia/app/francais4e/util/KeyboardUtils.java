/*
 * Hides the soft keyboard for the windows of the given text fields.
 */
package com.pelrotia.app.francais4e.util;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
	public static void hideKeyboard(Activity activity, EditText ...editTexts) {
		// Does nothing unless the focused view is an EditText; if it is, each given field's window
		// token is passed to the input method manager.
		if (activity.getCurrentFocus() != null && activity.getCurrentFocus() instanceof EditText) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			for(EditText editText: editTexts) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}
	}
}
