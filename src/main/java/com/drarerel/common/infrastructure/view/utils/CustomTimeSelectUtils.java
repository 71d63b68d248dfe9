/*
 * Turns a Button into a 24-hour time picker whose own label holds the value. The label is either
 * the placeholder "Select" or "HH:MM". init attaches a click handler that parses the current label
 * to seed a TimePickerDialog, and the picked time is written back to the label. toggle, value and
 * isSelected read or reset that same label, so the button text is the only state.
 */
package com.drarerel.common.infrastructure.view.utils;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.ToggleButton;

public class CustomTimeSelectUtils {
    public static final String DEFAULT_TIME_SELECT_TITLE = "Select";

    /**
     * Unchecking resets the label to the placeholder and disables the button. Checking only
     * enables it and keeps any earlier time.
     */
    public static void toggle(Button timeButton, boolean isChecked){
        if (!isChecked) timeButton.setText(DEFAULT_TIME_SELECT_TITLE);
        timeButton.setEnabled(isChecked);
    }

    public static void init(final Button timeButton){
        timeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String buttonText = timeButton.getText().toString();
                int hour;
                int minute;
                // Any label other than the placeholder is taken as "H:M" in the form marshalTime
                // writes, e.g. "07:45" splits to hour 7 and minute 45. With the placeholder, the
                // dialog opens at 12:00.
                if(!buttonText.equals(DEFAULT_TIME_SELECT_TITLE)) {
                    String[] times = buttonText.split(":");
                    hour = Integer.parseInt(times[0]);
                    minute = Integer.parseInt(times[1]);
                } else {
                    hour = 12;
                    minute = 0;
                }
                TimePickerDialog mTimePicker = new TimePickerDialog(v.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        timeButton.setText(marshalTime(selectedHour,selectedMinute));
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Set Time");
                mTimePicker.show();
             }
        });
    }

    /**
     * When the toggle is checked, returns the button's label, which may still be the placeholder.
     * Otherwise returns the literal "empty".
     */
    public static String value(ToggleButton toggleButton, Button timeButton){
        return toggleButton.isChecked() ? timeButton.getText().toString() : "empty";
    }

    public static boolean isSelected(Button timeButton){
        return !timeButton.getText().toString().equals(DEFAULT_TIME_SELECT_TITLE);
    }

    private static String marshalTime(int hour, int minute){
        return String.format("%s:%s", marshalTimeComponent(hour), marshalTimeComponent(minute));
    }

    /**
     * Zero-pads single digits: 7 gives "07" and 12 gives "12", so 9:05 becomes "09:05".
     */
    private static String marshalTimeComponent(int component){
        return component < 10 ? "0" + component : String.valueOf(component);
    }
}
