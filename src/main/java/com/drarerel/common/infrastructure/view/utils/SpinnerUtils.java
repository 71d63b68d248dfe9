/*
 * Fills spinners from an array resource and reads their selection. Position 0 is treated as a
 * "nothing chosen" prompt and the last entry as an "other" choice, and the matching validation
 * messages are built from that.
 */
package com.drarerel.common.infrastructure.view.utils;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class SpinnerUtils {
    public static void setItems(Spinner spinner, int spinnerItems){
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(spinner.getContext(), spinnerItems, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
    }

    public static String selectedItem(Spinner spinner){
        return spinner.getSelectedItem().toString();
    }

    /**
     * Position 0 counts as unselected, so the resource's first item is expected to be the prompt.
     */
    public static boolean isSelected(Spinner spinner){
        return spinner.getSelectedItemPosition() != 0;
    }

    public static boolean isOtherSelected(Spinner spinner){
        // True when the last item is chosen, e.g. position 3 of a four-item spinner.
        return spinner.getCount() - 1 == spinner.getSelectedItemPosition();
    }

    /**
     * Always returns a message: "choose" wording when nothing is picked, otherwise "provide the
     * information" wording.
     */
    public static String pleaseChooseErrorMessageIfNotSelected(Spinner spinner, String name) {
        if(!isSelected(spinner))
            return String.format("Please choose the status of %s.", name);
        return String.format("Please provide the information for %s.", name);
    }

    public static String pleaseSelectErrorMessageIfNotSelected(Spinner spinner, String name) {
        if(!isSelected(spinner))
            return String.format("Please select the %s.", name);
        // A null result means an item is picked and there is no error to show.
        return null;
    }
}
