package com.raltador.pdialer.utils;

import android.widget.EditText;

public class Validation {

    /**
     * Returns whether the field holds text; otherwise shows the message as the field's error.
     */
    public static boolean isValidText(EditText editText, String message) {
        editText.setError(null);
        if (editText.getText().toString().trim().length() == 0) {
            editText.setError(message);
            return false;
        }
        return true;
    }
}
