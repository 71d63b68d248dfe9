/*
 * Builds one equal-width TextView per adapter page in a horizontal row and keeps the row and the
 * pager in step both ways: a tap calls setCurrentItem, and the pager's page-change listener calls
 * select. setTabIconLocation has to be called before setViewPager, because the tabs read that
 * location only while they are built. The pager must already hold a TabFragmentAdapter, since
 * setViewPager casts its adapter to that type.
 */
package com.drarerel.common.infrastructure.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.drarerel.common.R;
import com.drarerel.common.infrastructure.view.TabFragmentAdapter;

/**
 * A row of tabs, one per page of a pager over a TabFragmentAdapter, each showing the page's title
 * and icon. Tapping a tab shows its page, and the tab of the page shown is highlighted.
 */
public class TabPageIndicator extends LinearLayout {
    /**
     * Where the icon sits beside the title: 0 left, 1 above, 2 right, 3 below.
     */
    private int tabIconLocation;
    private ViewPager viewPager;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabIconLocation(int tabIconLocation) {
        this.tabIconLocation = tabIconLocation;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        TabFragmentAdapter adapter = (TabFragmentAdapter) viewPager.getAdapter();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // The four slots are left, top, right and bottom, the order
            // setCompoundDrawablesWithIntrinsicBounds takes; filling only slot tabIconLocation,
            // e.g. 1, puts the icon above the title and leaves the other three null, while a value
            // outside 0 to 3 throws.
            Drawable[] icons = new Drawable[4];
            icons[tabIconLocation] = ContextCompat.getDrawable(getContext(), adapter.getIcon(i));
            tab.setCompoundDrawablesWithIntrinsicBounds(icons[0], icons[1], icons[2], icons[3]);
            // position is a final copy of i, so each listener keeps the index of its own tab.
            tab.setOnClickListener(v -> setCurrentItem(position));
            // Width 0 with weight 1 splits the row evenly among the tabs, however long their
            // titles are.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Keeps the highlight right when the page is changed from code, such as a wizard's
        // buttons, and not only by taps; each call to setViewPager adds one more listener.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Highlights the pager's current page straight away, since no page-change event fires for
        // the page already shown.
        select(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        // select is called here as well as from the listener, so the highlight is set even when
        // the pager is already on that item.
        select(item);
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            // Only the tab at position gets the selected state and the red colour; a position with
            // no tab leaves every tab unselected.
            tab.setTextColor(ContextCompat.getColor(getContext(), i == position ? R.color.redColour : R.color.textColour));
        }
    }
}
