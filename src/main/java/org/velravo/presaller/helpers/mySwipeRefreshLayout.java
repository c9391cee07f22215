/*
 * Pull-to-refresh container that wraps a given view sized to fill its parent. Whether a pull may
 * start a refresh depends on whether the supplied ListView can still scroll toward its top, so on
 * a scrolled list a pull down scrolls the list instead.
 */
package org.velravo.presaller.helpers;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class mySwipeRefreshLayout extends SwipeRefreshLayout {
    ListView listView;

    public mySwipeRefreshLayout(Context context, ListView listView, View view) {
        super(context);
        this.listView = listView;
        setColorSchemeColors(Color.BLACK, Color.BLUE, Color.RED, Color.GREEN);

        _addView(view);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Only switching refreshing on measures the layout first; switching it off goes straight
        // to the superclass.
        if (refreshing) {
            measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        super.setRefreshing(refreshing);
    }

    @Override
    public boolean canChildScrollUp() {
        // A list that is not visible counts as unable to scroll, so a pull can always start a
        // refresh.
        if (listView.getVisibility() == VISIBLE) {
            return canListViewScrollUp(listView);
        } else {
            return false;
        }
    }

    private static boolean canListViewScrollUp(ListView listView) {
        // On API 14 and later, direction -1 asks whether the list can scroll toward its top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return ViewCompat.canScrollVertically(listView, -1);
        }
        // Otherwise the list can scroll up when its first visible item is not item 0 or its first
        // child sits above the top padding; an empty list gives false.
        return listView.getChildCount() > 0 && (listView.getFirstVisiblePosition() > 0
                || listView.getChildAt(0).getTop() < listView.getPaddingTop());
    }

    public void _addView(View view) {
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
