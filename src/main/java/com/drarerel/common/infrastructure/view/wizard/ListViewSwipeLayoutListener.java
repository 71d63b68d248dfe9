/*
 * Enables a SwipeRefreshLayout's pull-to-refresh only while the attached ListView is scrolled
 * fully to the top. A downward pull in the middle of the list then scrolls the list instead of
 * starting a refresh.
 */
package com.drarerel.common.infrastructure.view.wizard;

import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ListViewSwipeLayoutListener implements AbsListView.OnScrollListener {
    ListView listView;
    SwipeRefreshLayout swipeRefreshLayout;

    public ListViewSwipeLayoutListener(ListView listView, SwipeRefreshLayout swipeRefreshLayout){
        this.listView = listView;this.swipeRefreshLayout=swipeRefreshLayout;}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The first child's top goes negative once the top row is partly scrolled off. With no
        // list or no children, 0 is used, so an empty list still allows refreshing.
        int topRowVerticalPosition =
                (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
        swipeRefreshLayout.setEnabled((firstVisibleItem == 0) && (topRowVerticalPosition >= 0));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
};
