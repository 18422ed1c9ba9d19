package com.calmetix.market.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Opens and closes the soft keyboard.
 */
public class KeyBoardUtils {

    /**
     * show the soft keyboard for the input box
     */
    public static void openKeybord(EditText editText, Context context) {
        // Focus first, since the input method attaches to the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * hide the soft keyboard of the input box
     */
    public static void closeKeybord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs only the view's window token, so it works even when this field is not the focused
        // one.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
