/*
 * Reads an EditText's current text with leading and trailing whitespace trimmed.
 */
package com.drarerel.common.infrastructure.view.utils;

import android.widget.EditText;

public class EditTextUtils {
    public static String valueOf(EditText editText){
        return editText.getText().toString().trim();
    }
}
