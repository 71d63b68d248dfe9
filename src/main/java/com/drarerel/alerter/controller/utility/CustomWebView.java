/*
 * A WebView that takes focus when touched and reports itself as a text editor, so fields in loaded
 * pages can receive soft-keyboard input. The constructors chain down to the three-argument super
 * constructor.
 */
package com.drarerel.alerter.controller.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomWebView extends WebView {



    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();

        // Focus is requested on press and on release, only if the view is not already focused. The
        // event then goes on to normal WebView handling.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {

            if (!hasFocus()) {

                requestFocus();
            }

        }

        return super.onTouchEvent(event);
    }

    // Report as a text editor so the soft keyboard can be shown
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }



}
