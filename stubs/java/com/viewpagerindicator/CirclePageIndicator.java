// Stands in for ViewPagerIndicator's CirclePageIndicator: one circle per page of an androidx ViewPager, the current one filled.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(0xFF808080);
        fillPaint.setColor(0xFFD32F2F);
    }

    /** Takes over the pager's page listener slot; events reach the listener set here through the indicator. */
    public void setViewPager(ViewPager viewPager) {
        // A pager without an adapter is accepted and then shows no circles; the library throws
        // IllegalStateException.
        this.viewPager = viewPager;
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * radius + 2 * strokePaint.getStrokeWidth());
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius + 2 * strokePaint.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        float step = 3 * radius;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count * step - radius)) / 2 + radius;
        float centreY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float centreX = left + i * step;
            if (i == currentPage) {
                canvas.drawCircle(centreX, centreY, radius, fillPaint);
            }
            canvas.drawCircle(centreX, centreY, radius, strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The filled circle moves only when a page is selected; the library, unless snap is set,
        // slides it along during onPageScrolled.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
