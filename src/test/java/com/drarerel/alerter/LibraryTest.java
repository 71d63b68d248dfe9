/*
 * Exercises shared UI pieces outside any app screen: the text and picker prompt dialogs, a
 * three-step wizard with a test-built first step, spinner error messages and the list listener
 * that controls swipe-to-refresh. Listener callbacks are recorded as strings in got, and each test
 * compares the whole sequence at its end. Dialogs are shown through framework DialogFragments and
 * read back through Robolectric's latest-dialog record. The wizard test puts its host activity in
 * MainPage.context and tearDown clears it.
 */
package com.drarerel.alerter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.drarerel.alerter.defibrillator.view.AvailabilityStep;
import com.drarerel.alerter.defibrillator.view.UploadStep;
import com.drarerel.alerter.model.Defib;
import com.drarerel.common.infrastructure.view.dialog.PromptDialog;
import com.drarerel.common.infrastructure.view.dialog.PromptWithPickerDialog;
import com.drarerel.common.infrastructure.view.utils.SpinnerUtils;
import com.drarerel.common.infrastructure.view.wizard.ListViewSwipeLayoutListener;
import com.drarerel.common.infrastructure.view.wizard.StepsView;
import com.drarerel.common.infrastructure.view.wizard.WizardControl;
import com.drarerel.common.infrastructure.view.wizard.WizardStep;
import com.lany.picker.NumberPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AlerterTestRunner.class)
public class LibraryTest {
    /**
     * JUnit makes a new instance for each test method, so the list starts empty in every test.
     */
    private final List<String> got = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Idling after show lets the fragment create its dialog, which is then read back as the latest
     * one shown.
     */
    private AlertDialog shown(Activity activity, android.app.DialogFragment prompt) {
        prompt.show(activity.getFragmentManager(), "prompt");
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void promptDialogShowsWhatIsSetAndReturnsTrimmedText() {
        // The first dialog sets every text and sends on the positive button; the second sets
        // nothing and cancels, so both buttons and the default labels are covered.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromptDialog.DialogListener listener = new PromptDialog.DialogListener() {
            public void onPositiveButtonClick(String text) { got.add("yes:" + text); }
            public void onNegativeButtonClick(String text) { got.add("no:" + text); }
        };
        AlertDialog dialog = shown(activity, new PromptDialog().withTitle(R.string.enterEmailWithColon).withMessage(R.string.enterEmail)
                .withPlaceholder(R.string.email_hint).withPositiveButtonTitle(R.string.send)
                .withNegativeButtonTitle(R.string.goBack).withListener(listener));
        // The root view of the edit field holds the title and message views, so they can be looked
        // up from it.
        View view = dialog.findViewById(R.id.view_dialog_prompt_dialog_prompt).getRootView();
        assertEquals("Enter your email:", text(view, R.id.view_dialog_prompt_dialog_title));
        assertEquals("Please enter your email address.", text(view, R.id.view_dialog_prompt_dialog_message));
        EditText prompt = view.findViewById(R.id.view_dialog_prompt_dialog_prompt);
        assertEquals("Email", prompt.getHint().toString());
        assertEquals("Send", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Go back", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The spaces around the address must be trimmed before the listener gets it.
        prompt.setText("  anna.byrne@example.com  ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        dialog = shown(activity, new PromptDialog().withListener(listener));
        view = dialog.findViewById(R.id.view_dialog_prompt_dialog_prompt).getRootView();
        // When no title or message is set, those views are hidden, not left empty.
        assertEquals(View.GONE, view.findViewById(R.id.view_dialog_prompt_dialog_title).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.view_dialog_prompt_dialog_message).getVisibility());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        ((EditText) view.findViewById(R.id.view_dialog_prompt_dialog_prompt)).setText(" x ");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("yes:anna.byrne@example.com", "no:x"), got);
    }

    @Test
    public void pickerDialogPreselectsTheMatchingValueAndReturnsThePick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] countries = {"Ireland", "United Kingdom", "France"};
        PromptWithPickerDialog.TextAndPickerDialogListener listener = new PromptWithPickerDialog.TextAndPickerDialogListener() {
            public void onPositiveButtonClick(String text, String value) { got.add("yes:" + text + "/" + value); }
            public void onNegativeButtonClick(String text, String value) { got.add("no:" + text + "/" + value); }
        };
        // The preset value "United Kingdom" is at index 1 of the values, so the picker must open
        // there, and the preset text is trimmed when it is returned.
        AlertDialog dialog = shown(activity, new PromptWithPickerDialog().withTitle(R.string.country).withMessage(R.string.enter_mobile_number)
                .withPlaceholder(R.string.mobile_number).withPickerValues(countries).withPickerCurrentValue("United Kingdom")
                .withValue(" 087 123 4567 ").withPositiveButtonTitle(R.string.send).withNegativeButtonTitle(R.string.goBack).withListener(listener));
        View view = dialog.findViewById(R.id.picker).getRootView();
        assertEquals("Country", text(view, R.id.view_dialog_prompt_dialog_title));
        assertEquals("Please enter your mobile number.", text(view, R.id.view_dialog_prompt_dialog_message));
        assertEquals("Mobile number", ((EditText) view.findViewById(R.id.view_dialog_prompt_dialog_prompt)).getHint().toString());
        NumberPicker picker = view.findViewById(R.id.picker);
        assertEquals(1, picker.getValue());
        assertEquals("Go back", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // A current value not among the values, such as "Spain", leaves the picker at index 0, and
        // with no text set the field is empty.
        dialog = shown(activity, new PromptWithPickerDialog().withPickerValues(countries).withPickerCurrentValue("Spain").withListener(listener));
        view = dialog.findViewById(R.id.picker).getRootView();
        picker = view.findViewById(R.id.picker);
        assertEquals(0, picker.getValue());
        assertEquals("", text(view, R.id.view_dialog_prompt_dialog_prompt));
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Moving the picker to index 2 makes the negative button report "France".
        picker.setValue(2);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("yes:087 123 4567/United Kingdom", "no:/France"), got);
    }

    /**
     * The step's view sits two levels below the page that holds its back and next buttons.
     */
    private static View page(WizardStep<?> step) {
        return (View) step.getView().getParent().getParent();
    }

    private static void click(WizardStep<?> step, int button) {
        page(step).findViewById(button).performClick();
        idle();
    }

    /**
     * Opens the time dialog from the button, records the time it opened with as hour:minute
     * without padding (for example "12:0"), then sets and confirms the new time. The opening time
     * is returned so callers can check what the button passes in.
     */
    private static String pickTime(Button time, int hour, int minute) {
        time.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        ShadowTimePickerDialog shadow = shadowOf(picker);
        String opened = shadow.getHourOfDay() + ":" + shadow.getMinute();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return opened;
    }

    /** A first step of the test host, whose validity and Next button the test sets. */
    public static class Intro extends WizardStep<Defib> {
        /**
         * The test sets valid to decide whether Next passes and canGoNext to decide whether the
         * Next button is shown.
         */
        boolean valid, canGoNext = true;

        public Intro() {
            // A platform list-item layout gives the step a minimal view of its own.
            super(android.R.layout.simple_list_item_1);
        }

        public String name() { return "Intro"; }
        public boolean isValid() { return valid; }
        public String onError() { return "Read the intro first."; }
        public boolean canGoNext() { return canGoNext; }
        /**
         * onChanged makes the wizard read canGoNext again and show or hide Next.
         */
        void nextShown(boolean shown) { canGoNext = shown; onChanged(); }
    }

    @Test
    public void wizardValidatesMovesCancelsAndCompletes() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        // Sets the host as MainPage.context for the steps; tearDown clears it so later tests do
        // not keep this activity.
        MainPage.context.set(host);
        WizardControl<Defib> wizard = new WizardControl<>();
        // commitNow creates the wizard's view at once, so build and the view lookups below find
        // it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, wizard).commitNow();
        Intro intro = new Intro();
        AvailabilityStep availability = new AvailabilityStep();
        UploadStep upload = new UploadStep();
        List<Defib> completed = new ArrayList<>();
        wizard.withSteps(Arrays.asList(intro, availability, upload)).withCompletedListener(completed::add)
                .withCanceledListener(() -> got.add("canceled")).withContext(new Defib()).build();
        idle();
        ViewGroup labels = wizard.getView().findViewById(R.id.labels_container);
        assertEquals(3, labels.getChildCount());
        assertEquals("Availability", ((TextView) labels.getChildAt(1)).getText().toString());
        ViewPager pager = wizard.getView().findViewById(R.id.stepsViewPager);
        StepsView steps = wizard.getView().findViewById(R.id.stepsView);

        // Back on the first step cancels the whole wizard.
        click(intro, R.id.back);
        assertEquals(Arrays.asList("canceled"), got);
        // An invalid step stays put and shows its onError text as a centred toast.
        click(intro, R.id.next);
        assertEquals("Read the intro first.", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        intro.valid = true;
        intro.nextShown(false);
        Button next = page(intro).findViewById(R.id.next);
        assertEquals(View.GONE, next.getVisibility());
        // With Next hidden, a click on the button does not move the pager.
        click(intro, R.id.next);
        assertEquals(0, pager.getCurrentItem());
        intro.nextShown(true);
        assertEquals(View.VISIBLE, next.getVisibility());
        // A valid step with Next shown moves to page 1 and marks one step done; the next button
        // there names the following step.
        click(intro, R.id.next);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, steps.getCompletedPosition());
        assertEquals("Location", ((Button) page(availability).findViewById(R.id.next)).getText().toString());

        View step = availability.getView();
        ToggleButton weekdays = step.findViewById(R.id.defibrillator_custom_weekdays);
        Button open = step.findViewById(R.id.defibrillator_weekday_open);
        Button close = step.findViewById(R.id.defibrillator_weekday_close);
        // Turning custom weekdays on enables the time buttons; the first dialog opens at 12:0.
        weekdays.performClick();
        assertTrue(open.isEnabled());
        assertEquals("12:0", pickTime(open, 9, 5));
        // Next is refused while the closing time is missing.
        click(availability, R.id.next);
        assertEquals("Please select opening and closing times for weekdays.", ShadowToast.getTextOfLatestToast());
        pickTime(close, 17, 30);
        // Picked times show with two digits, and reopening the dialog starts from the picked time.
        assertEquals("09:05", open.getText().toString());
        assertEquals("17:30", close.getText().toString());
        assertEquals("9:5", pickTime(open, 9, 5));

        // Going back and forward again keeps the times already chosen, so the step passes straight
        // to the last page.
        click(availability, R.id.back);
        assertEquals(0, pager.getCurrentItem());
        click(intro, R.id.next);
        click(availability, R.id.next);
        assertEquals(2, pager.getCurrentItem());
        ((EditText) upload.getView().findViewById(R.id.defibrillator_location_description)).setText("  by the front door ");
        // Next on the last step completes the wizard and hands the filled Defib to the listener
        // once.
        click(upload, R.id.next);

        assertEquals(1, completed.size());
        Defib defib = completed.get(0);
        // Unset days read "empty", the note is trimmed, and the wizard returns to its first page
        // without calling cancel again.
        assertEquals("on", defib.getWeekdays());
        assertEquals("09:05", defib.getWeekdaysStart());
        assertEquals("17:30", defib.getWeekdaysEnd());
        assertEquals("empty", defib.getSaturdays());
        assertEquals("empty", defib.getSaturdaysStart());
        assertEquals("empty", defib.getAllDays());
        assertEquals("by the front door", defib.getAdditionalNote());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, steps.getCompletedPosition());
        assertEquals(Arrays.asList("canceled"), got);

        // Turning weekdays off resets the button label to "Select" and disables it.
        weekdays.performClick();
        assertEquals("Select", open.getText().toString());
        assertFalse(open.isEnabled());
    }

    @After
    public void tearDown() {
        // Clears the static context so no later test sees this test's host.
        MainPage.context.set(null);
    }

    @Test
    public void spinnerMessagesFollowTheSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Spinner spinner = new Spinner(activity);
        // Items come from a platform array; position 0 counts as no choice, so a new spinner
        // reports nothing selected.
        SpinnerUtils.setItems(spinner, android.R.array.emailAddressTypes);
        int count = spinner.getCount();
        assertTrue(count > 2);
        assertFalse(SpinnerUtils.isSelected(spinner));
        assertFalse(SpinnerUtils.isOtherSelected(spinner));
        // The choose-message is never null: it asks for a choice when none is made and asks for
        // details once one is.
        assertEquals("Please choose the status of the defibrillator.", SpinnerUtils.pleaseChooseErrorMessageIfNotSelected(spinner, "the defibrillator"));
        assertEquals("Please select the country.", SpinnerUtils.pleaseSelectErrorMessageIfNotSelected(spinner, "country"));
        spinner.setSelection(1);
        assertTrue(SpinnerUtils.isSelected(spinner));
        assertEquals(spinner.getAdapter().getItem(1).toString(), SpinnerUtils.selectedItem(spinner));
        assertEquals("Please provide the information for the defibrillator.", SpinnerUtils.pleaseChooseErrorMessageIfNotSelected(spinner, "the defibrillator"));
        // The select-message is null once an item is chosen.
        assertNull(SpinnerUtils.pleaseSelectErrorMessageIfNotSelected(spinner, "country"));
        // The last item counts as the other option.
        spinner.setSelection(count - 1);
        assertTrue(SpinnerUtils.isOtherSelected(spinner));
    }

    @Test
    public void swipeRefreshIsEnabledOnlyAtTheTopOfTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        SwipeRefreshLayout swipe = new SwipeRefreshLayout(activity);
        ListView list = new ListView(activity);
        // Sixty rows make the list tall enough to scroll.
        String[] rows = new String[60];
        Arrays.fill(rows, "row");
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        swipe.addView(list);
        activity.setContentView(swipe);
        list.setOnScrollListener(new ListViewSwipeLayoutListener(list, swipe));
        idle();
        assertTrue(swipe.isEnabled());
        // Scrolling by just 10 pixels disables refresh, even though the first row is still partly
        // visible.
        list.scrollListBy(10);
        idle();
        assertFalse(swipe.isEnabled());
        list.setSelection(20);
        idle();
        assertFalse(swipe.isEnabled());
        // Selecting row 0 brings the list to its top and turns refresh back on.
        list.setSelection(0);
        idle();
        assertTrue(swipe.isEnabled());
    }
}
