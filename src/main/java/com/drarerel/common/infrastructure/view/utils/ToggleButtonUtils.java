/*
 * Maps a ToggleButton's state to "on" when checked, or "empty" otherwise.
 */
package com.drarerel.common.infrastructure.view.utils;

import android.widget.ToggleButton;

public class ToggleButtonUtils {

    public static String value(ToggleButton toggleButton){
        return toggleButton.isChecked() ? "on" : "empty";
    }

}
