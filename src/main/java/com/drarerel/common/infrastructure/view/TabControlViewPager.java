package com.drarerel.common.infrastructure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager that ignores swipes: only its owner moves it, e.g. a wizard's Next and Back buttons.
 */
public class TabControlViewPager extends ViewPager {

    public TabControlViewPager(Context context) {
        super(context);
    }

    public TabControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
