/*
 * Shows a dialog with an optional title, an optional message and one text field, and reports the
 * trimmed text to a listener when either button is pressed. Callers set it up through the
 * chainable with... methods before it is shown. onCreateDialog reads those fields once, while it
 * builds the view, so later changes only show when the dialog is built again. Both buttons pass
 * the same text, so the listener tells them apart only by which method is called.
 */
package com.drarerel.common.infrastructure.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarerel.common.R;

public class PromptDialog extends DialogFragment {

    private int titleResId;
    private int messageResId;
    private int placeholderResId;
    /**
     * These default labels are used unless withPositiveButtonTitle or withNegativeButtonTitle
     * replace them.
     */
    private int positiveButtonResId = R.string.view_dialog_prompt_dialog_positive_button;
    private int negativeButtonResId = R.string.view_dialog_prompt_dialog_negative_button;

    /**
     * Title and placeholder are marked as set with flags, while the message treats a resource id
     * of zero as not set.
     */
    private boolean setTitle;
    private boolean setPlaceholder;

    /**
     * Set through withListener; both click handlers call it directly, so it must be in place
     * before a button is pressed.
     */
    private DialogListener callbacks;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept across configuration changes, since the with... settings and the listener live only
        // in fields.
        setRetainInstance(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated without a parent because the AlertDialog supplies its own container through
        // setView.
        View view = inflater.inflate(R.layout.view_dialog_prompt_dialog, null);

        TextView title = view.findViewById(R.id.view_dialog_prompt_dialog_title);
        if (setTitle) {
            title.setText(titleResId);
        } else {
            title.setVisibility(View.GONE);
        }

        TextView message = view.findViewById(R.id.view_dialog_prompt_dialog_message);
        // Zero is the default when withMessage was never called, and it hides the message view.
        if (messageResId == 0) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(messageResId);
        }

        EditText prompt = view.findViewById(R.id.view_dialog_prompt_dialog_prompt);
        // Without withPlaceholder the field has no hint.
        if (setPlaceholder) {
            prompt.setHint(placeholderResId);
        }

        builder.setView(view)
                .setPositiveButton(positiveButtonResId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Trimming turns "  abc " into "abc", and input made only of spaces into
                        // an empty string.
                        callbacks.onPositiveButtonClick(prompt.getText().toString().trim());
                    }
                })
                .setNegativeButton(negativeButtonResId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The negative button also passes the typed text, so the caller can still
                        // see what was entered before cancelling.
                        callbacks.onNegativeButtonClick(prompt.getText().toString().trim());
                    }
                });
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
     * Sets the flag as well, because without it onCreateDialog hides the title view.
     */
    public PromptDialog withTitle(int titleResId) {
        this.titleResId = titleResId;
        setTitle = true;
        return this;
    }

    public PromptDialog withMessage(int messageResId) {
        this.messageResId = messageResId;
        return this;
    }

    public PromptDialog withPlaceholder(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        setPlaceholder = true;
        return this;
    }

    public PromptDialog withPositiveButtonTitle(int positiveButtonResId) {
        this.positiveButtonResId = positiveButtonResId;
        return this;
    }

    public PromptDialog withNegativeButtonTitle(int negativeButtonResId) {
        this.negativeButtonResId = negativeButtonResId;
        return this;
    }

    public PromptDialog withListener(DialogListener callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    /**
     * Both methods get the trimmed contents of the text field.
     */
    public interface DialogListener {

        void onPositiveButtonClick(String text);

        void onNegativeButtonClick(String text);
    }
}
