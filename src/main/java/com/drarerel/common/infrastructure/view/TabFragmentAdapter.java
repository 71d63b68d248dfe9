/*
 * Adapts a fixed array of Tab records to a FragmentPagerAdapter, so pager position i gives the
 * fragment, title and icon of tabs[i]; TabPageIndicator reads the same positions to draw its row
 * of tabs.
 */
package com.drarerel.common.infrastructure.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager adapter over fixed tabs, each a fragment with a title and an icon for the tab indicator.
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {
    private final Tab[] tabs;

    public TabFragmentAdapter(FragmentManager fm, Tab... tabs) {
        super(fm);
        // The varargs array is kept as given, not copied, and its order is the page order; a call
        // with no tabs gives a pager with no pages.
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same fragment instance every time, built by the caller before the adapter; a
        // position outside 0 to count minus 1 throws ArrayIndexOutOfBoundsException.
        return tabs[position].fragment;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position].title;
    }

    /**
     * The icon is a drawable resource id, which TabPageIndicator resolves with ContextCompat.
     */
    public int getIcon(int position) {
        return tabs[position].icon;
    }

    public static class Tab {
        final Fragment fragment;
        final String title;
        final int icon;

        private Tab(Fragment fragment, String title, int icon) {
            this.fragment = fragment;
            this.title = title;
            this.icon = icon;
        }

        public static Tab from(Fragment fragment, String title, int icon) {
            return new Tab(fragment, title, icon);
        }
    }
}
