// Stands in for the com.lany picker's NumberPicker: the platform picker with a settable selection divider.
package com.lany.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

    private Drawable selectionDivider;

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Replaces the platform's divider lines above and below the selected row. */
    public void setSelectionDivider(Drawable selectionDivider) {
        this.selectionDivider = selectionDivider;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setSelectionDividerHeight(0);
        }
        setWillNotDraw(false);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selectionDivider == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int thickness = Math.round(2 * density);
        int top = (getHeight() - Math.round(48 * density)) / 2;
        int bottom = top + Math.round(48 * density);
        selectionDivider.setBounds(0, top - thickness, getWidth(), top);
        selectionDivider.draw(canvas);
        selectionDivider.setBounds(0, bottom, getWidth(), bottom + thickness);
        selectionDivider.draw(canvas);
    }
}
