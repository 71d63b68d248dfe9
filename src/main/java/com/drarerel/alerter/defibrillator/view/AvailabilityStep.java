/*
 * A wizard step that records when a defibrillator is available, either as one of four preset
 * schedules or as custom open and close times for weekdays, Saturdays and Sundays. onReady
 * attaches a listener to each of the seven toggles and prepares the six time buttons. isValid and
 * onError apply the same rules, and onNext copies the toggle and time values into the wizard's
 * Defib. The listener keeps choices consistent: presets exclude each other and the custom days,
 * while several custom days can be on together.
 */
package com.drarerel.alerter.defibrillator.view;

import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.drarerel.alerter.MainPage;
import com.drarerel.alerter.R;
import com.drarerel.alerter.model.Defib;
import com.drarerel.common.infrastructure.view.utils.CustomTimeSelectUtils;
import com.drarerel.common.infrastructure.view.utils.ToggleButtonUtils;
import com.drarerel.common.infrastructure.view.wizard.WizardStep;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AvailabilityStep extends WizardStep<Defib> {

    private static final String WHOLE_WEEK = "wholeWeek";
    private static final String TRANSPORT_TIMES = "transportTimes";
    private static final String OFFICE_TIMES = "officeTimes";
    private static final String SHOPPING_TIMES = "shoppingTimes";
    private static final String WEEKDAYS = "weekdays";
    private static final String SATURDAYS = "saturdays";
    private static final String SUNDAYS = "sundays";
    /**
     * Names of the four preset toggles; only these clear the custom days and time buttons when
     * checked.
     */
    private static final Set<String> predefinedTimes = new HashSet<>(Arrays.asList(WHOLE_WEEK, TRANSPORT_TIMES, OFFICE_TIMES, SHOPPING_TIMES));

    /**
     * Set by the step's view binder and nulled again when it unbinds.
     */
    ToggleButton wholeWeek;

    ToggleButton transportTimes;

    ToggleButton officeTimes;

    ToggleButton shoppingTimes;

    ToggleButton weekdays;

    Button weekdaysOpen;

    Button weekdaysClose;

    ToggleButton saturdays;

    Button saturdaysOpen;

    Button saturdaysClose;

    ToggleButton sundays;

    Button sundaysOpen;

    Button sundaysClose;


    public AvailabilityStep() {
        super(R.layout.wizard_defibrillator_availability);
    }

    @Override
    public String name() {
        // Labels are read from the app's current context, which must exist when the wizard asks
        // for them.
        return MainPage.context.get().getString(R.string.availability);
    }


    @Override
    public String nextLabel() {
        return MainPage.context.get().getString(R.string.location);
    }

    @Override
    public String backLabel() {
        return MainPage.context.get().getString(R.string.image);
    }

    @Override
    public void onReady() {
        initToggleButton(wholeWeek, WHOLE_WEEK);
        initToggleButton(transportTimes, TRANSPORT_TIMES);
        initToggleButton(officeTimes, OFFICE_TIMES);
        initToggleButton(shoppingTimes, SHOPPING_TIMES);

        initToggleButton(weekdays, WEEKDAYS);
        CustomTimeSelectUtils.init(weekdaysOpen);
        CustomTimeSelectUtils.init(weekdaysClose);
        initToggleButton(saturdays, SATURDAYS);
        CustomTimeSelectUtils.init(saturdaysOpen);
        CustomTimeSelectUtils.init(saturdaysClose);
        initToggleButton(sundays, SUNDAYS);
        CustomTimeSelectUtils.init(sundaysOpen);
        CustomTimeSelectUtils.init(sundaysClose);
    }

    @Override
    public boolean isValid() {
        // Loops over all seven toggles, and once one is checked anyChecked stays true. With only
        // saturdays checked this part is true, and the result then depends on both Saturday times
        // being selected.
        boolean anyChecked = false;
        List<ToggleButton> buttons = Arrays.asList(wholeWeek, transportTimes, officeTimes, shoppingTimes, weekdays, saturdays, sundays);
        for (ToggleButton button : buttons) {
            if (anyChecked || button.isChecked()) {
                anyChecked = true;
            }
        }
        return anyChecked && isValidCustomTimeSelections();
    }

    private boolean isValidCustomTimeSelections() {
        return isValidCustomTimeSelection(weekdays, weekdaysOpen, weekdaysClose) &&
                isValidCustomTimeSelection(saturdays, saturdaysOpen, saturdaysClose) &&
                isValidCustomTimeSelection(sundays, sundaysOpen, sundaysClose);
    }

    private boolean isValidCustomTimeSelection(ToggleButton toggle, Button open, Button close) {
        // An unchecked day passes; a checked day needs both its open and close time selected,
        // since && binds tighter than ||.
        return !toggle.isChecked() || CustomTimeSelectUtils.isSelected(open) && CustomTimeSelectUtils.isSelected(close);
    }

    @Override
    public String onError() {
        // Days are checked in the same order as in isValid, so the first day missing a time is
        // reported; if every day passes, the failure can only be that nothing is selected.
        if (!isValidCustomTimeSelection(weekdays, weekdaysOpen, weekdaysClose)) {
            return MainPage.context.get().getString(R.string.weekdaystime);

        } else if (!isValidCustomTimeSelection(saturdays, saturdaysOpen, saturdaysClose)) {
            return MainPage.context.get().getString(R.string.saturdaystime);

        } else if (!isValidCustomTimeSelection(sundays, sundaysOpen, sundaysClose)) {
            return MainPage.context.get().getString(R.string.sundaystime);

        } else {
            return MainPage.context.get().getString(R.string.selectdefibavailability);
        }
    }

    @Override
    public void onNext() {
        // All thirteen values are written on every call, overwriting those from an earlier pass;
        // each time value is taken with its day toggle as well as the time button.
        Defib defib = context();
        defib.setAllDays(ToggleButtonUtils.value(wholeWeek));
        defib.setTransportTimes(ToggleButtonUtils.value(transportTimes));
        defib.setOfficeHours(ToggleButtonUtils.value(officeTimes));
        defib.setShoppingHours(ToggleButtonUtils.value(shoppingTimes));

        defib.setWeekdays(ToggleButtonUtils.value(weekdays));
        defib.setWeekdaysStart(CustomTimeSelectUtils.value(weekdays, weekdaysOpen));
        defib.setWeekdaysEnd(CustomTimeSelectUtils.value(weekdays, weekdaysClose));

        defib.setSaturdays(ToggleButtonUtils.value(saturdays));
        defib.setSaturdaysStart(CustomTimeSelectUtils.value(saturdays, saturdaysOpen));
        defib.setSaturdaysEnd(CustomTimeSelectUtils.value(saturdays, saturdaysClose));

        defib.setSundays(ToggleButtonUtils.value(sundays));
        defib.setSundaysStart(CustomTimeSelectUtils.value(sundays, sundaysOpen));
        defib.setSundaysEnd(CustomTimeSelectUtils.value(sundays, sundaysClose));
    }

    /**
     * One listener body serves all seven toggles; name tells updateToggles which toggle and time
     * buttons to restore.
     */
    private void initToggleButton(ToggleButton button, String name) {
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // All presets are cleared first, including this toggle, and updateToggles below
                // sets it back. For example, checking officeTimes while wholeWeek is on clears
                // wholeWeek, clears the custom days, turns off the time buttons and then re-checks
                // officeTimes.
                resetTemplateToggles();
                if (predefinedTimes.contains(name) && isChecked) {
                    resetCustomToggles();
                    disableCustomTimeToggles();
                }
                updateToggles(name, isChecked);
            }
        });
    }

    private void resetTemplateToggles() {
        wholeWeek.setChecked(false);
        transportTimes.setChecked(false);
        officeTimes.setChecked(false);
        shoppingTimes.setChecked(false);
    }

    private void resetCustomToggles() {
        weekdays.setChecked(false);
        saturdays.setChecked(false);
        sundays.setChecked(false);
    }

    /**
     * Maps a name to its toggle; custom days also pass their open and close buttons so they are
     * switched with the toggle.
     */
    private void updateToggles(String name, boolean checked) {
        switch (name) {
            case WHOLE_WEEK: updateToggleButton(checked, wholeWeek); break;
            case TRANSPORT_TIMES: updateToggleButton(checked, transportTimes); break;
            case OFFICE_TIMES: updateToggleButton(checked, officeTimes); break;
            case SHOPPING_TIMES: updateToggleButton(checked, shoppingTimes); break;
            case WEEKDAYS: updateToggleButton(checked, weekdays, weekdaysOpen, weekdaysClose); break;
            case SATURDAYS: updateToggleButton(checked, saturdays, saturdaysOpen, saturdaysClose); break;
            // The last case needs no break, and an unknown name changes nothing.
            case SUNDAYS: updateToggleButton(checked, sundays, sundaysOpen, sundaysClose);
        }
    }

    /**
     * Each time button is switched with the toggle's new state; preset toggles pass no time
     * buttons.
     */
    private void updateToggleButton(boolean checked, ToggleButton button, Button... times) {
        button.setChecked(checked);
        for (Button time : times) {
            CustomTimeSelectUtils.toggle(time, checked);
        }
    }

    /**
     * Turns all six time buttons off whichever days stay checked, which is why it runs only after
     * the custom days are cleared.
     */
    private void disableCustomTimeToggles() {
        for (Button button : Arrays.asList(weekdaysOpen, weekdaysClose, saturdaysOpen, saturdaysClose, sundaysOpen, sundaysClose)) {
            CustomTimeSelectUtils.toggle(button, false);
        }
    }

    @Override
    protected void resetContext() {
        resetCustomToggles();
        resetTemplateToggles();
        disableCustomTimeToggles();
    }
}
