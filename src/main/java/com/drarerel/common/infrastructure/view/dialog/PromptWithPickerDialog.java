/*
 * Shows a dialog with an optional title and message, a text field and a number picker over a list
 * of strings given by the caller. It reports the trimmed text and the selected string to a
 * listener when either button is pressed. Settings come from chainable with... calls made before
 * the dialog is built, and onCreateDialog reads them once. The picker works on indexes from 0 to
 * length minus 1 and shows the strings as labels. Each click maps the picked index back to its
 * string. withPickerValues must be called before creation, because the picker range is taken from
 * that array's length.
 */
package com.drarerel.common.infrastructure.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarerel.common.R;
import com.google.common.base.Strings;
import com.lany.picker.NumberPicker;

public class PromptWithPickerDialog extends DialogFragment {

    private int titleResId;
    private int messageResId;
    private int placeholderResId;
    private int positiveButtonResId = R.string.view_dialog_prompt_dialog_positive_button;
    private int negativeButtonResId = R.string.view_dialog_prompt_dialog_negative_button;

    /**
     * Title and placeholder are marked as set with flags, while the message treats a resource id
     * of zero as not set.
     */
    private boolean setTitle;
    private boolean setPlaceholder;

    /**
     * The string to preselect in the picker, matched against pickerValues by equals.
     */
    private String pickersCurrentValue;
    /**
     * The initial text placed in the field.
     */
    private String currentValue;
    private String[] pickerValues;

    /**
     * Both click handlers call this directly, so withListener must come before any button press.
     */
    private TextAndPickerDialogListener callbacks;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept across configuration changes, since the with... settings and the listener live only
        // in fields.
        setRetainInstance(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.view_dialog_prompt_with_text_and_picker, null);

        TextView title = view.findViewById(R.id.view_dialog_prompt_dialog_title);
        if (setTitle) {
            title.setText(titleResId);
        } else {
            title.setVisibility(View.GONE);
        }

        TextView message = view.findViewById(R.id.view_dialog_prompt_dialog_message);
        if (messageResId == 0) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(messageResId);
        }

        EditText prompt = view.findViewById(R.id.view_dialog_prompt_dialog_prompt);
        if (setPlaceholder) {
            prompt.setHint(placeholderResId);
        }

        // A null or empty value leaves the field empty, so the placeholder hint stays visible.
        if (!Strings.isNullOrEmpty(currentValue)) {
            prompt.setText(currentValue);
        }

        NumberPicker picker = view.findViewById(R.id.picker);
        // For values {"kg", "lb"} the picker covers indexes 0 to 1 and shows "kg" and "lb" as
        // their labels.
        picker.setMinValue(0);
        picker.setMaxValue(pickerValues.length - 1);
        // With wrapping off, scrolling stops at the first and last entries instead of cycling
        // round.
        picker.setWrapSelectorWheel(false);
        picker.setDisplayedValues(pickerValues);
        picker.setSelectionDivider(new ColorDrawable(getResources().getColor(R.color.redDarkColour)));

        // Linear search for the index to select. With duplicates the first match wins. If nothing
        // matches, or the wanted value is null, setValue is not called here.
        for (int i = 0; i < pickerValues.length; i++) {
            if (pickerValues[i].equals(pickersCurrentValue)) {
                picker.setValue(i);
                break;
            }
        }

        // The picker's index is turned back into its string. With {"kg", "lb"} and index 1
        // selected, the listener receives "lb" along with the trimmed text.
        builder.setView(view)
                .setPositiveButton(positiveButtonResId, (dialog, id) -> callbacks.onPositiveButtonClick(
                        prompt.getText().toString().trim(), pickerValues[picker.getValue()]))
                .setNegativeButton(negativeButtonResId, (dialog, id) ->  callbacks.onNegativeButtonClick(
                        prompt.getText().toString().trim(), pickerValues[picker.getValue()]));

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Without this the retained dialog would be dismissed, and so removed, while the screen
        // is made again.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Only used to choose the starting selection; it is not read again after onCreateDialog.
     */
    public PromptWithPickerDialog withPickerCurrentValue(String value) {
        pickersCurrentValue = value;
        return this;
    }

    public PromptWithPickerDialog withTitle(int titleResId) {
        this.titleResId = titleResId;
        setTitle = true;
        return this;
    }

    public PromptWithPickerDialog withMessage(int messageResId) {
        this.messageResId = messageResId;
        return this;
    }

    /**
     * The array is indexed both to build the picker and on each click, so it must contain the
     * value passed to withPickerCurrentValue for that value to be preselected.
     */
    public PromptWithPickerDialog withPickerValues(String[] values) {
        this.pickerValues = values;
        return this;
    }

    public PromptWithPickerDialog withPlaceholder(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        setPlaceholder = true;
        return this;
    }

    public PromptWithPickerDialog withPositiveButtonTitle(int positiveButtonResId) {
        this.positiveButtonResId = positiveButtonResId;
        return this;
    }

    public PromptWithPickerDialog withNegativeButtonTitle(int negativeButtonResId) {
        this.negativeButtonResId = negativeButtonResId;
        return this;
    }

    /**
     * Prefills the text field; it is different from the picker's current value.
     */
    public PromptWithPickerDialog withValue(String value) {
        this.currentValue = value;
        return this;
    }

    public PromptWithPickerDialog withListener(TextAndPickerDialogListener callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    /**
     * text is the trimmed field contents and value is the string at the picker's selected index.
     */
    public interface TextAndPickerDialogListener {

        void onPositiveButtonClick(String text, String value);

        void onNegativeButtonClick(String text, String value);
    }
}
