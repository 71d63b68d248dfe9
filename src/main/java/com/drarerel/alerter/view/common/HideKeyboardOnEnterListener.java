/*
 * Key listener that, on Enter, hides the soft keyboard for the view's window and runs an optional
 * callback once per press, while other keys go on to normal handling.
 */
package com.drarerel.alerter.view.common;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class HideKeyboardOnEnterListener implements View.OnKeyListener {
    public interface Action {
        void onEnter();
    }

    private final Action action;

    public HideKeyboardOnEnterListener(Action action) {
        this.action = action;
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Both events of one Enter press are consumed, but only the key-down runs the action.
        if(keyCode == KeyEvent.KEYCODE_ENTER) {
            //hide the keyboard
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // If no input method service is returned, hiding is skipped but the action still runs.
            if(imm != null)
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            if (action != null && event.getAction() == KeyEvent.ACTION_DOWN)
                action.onEnter();
            return true;
        }
        return false;
    }
}
