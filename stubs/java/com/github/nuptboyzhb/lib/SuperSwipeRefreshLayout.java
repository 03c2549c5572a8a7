/*
 * Stand-in for SuperSwipeRefreshLayout of the nuptboyzhb UI kit (com.github.nuptboyzhb.lib), which is not
 * served to this build. Not the vendor's code: written from the app's calls, with only the members the app
 * uses, on top of AndroidX SwipeRefreshLayout, which does the pulling and the spinner.
 */
package com.github.nuptboyzhb.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh layout. The pull itself is AndroidX SwipeRefreshLayout's, with its own spinner: the header
 * view is kept but not shown, pull distances are not reported, and loading more at the bottom is not offered.
 */
public class SuperSwipeRefreshLayout extends SwipeRefreshLayout {

    private View headerView;

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setLoadMore(boolean loadMore) {
    }

    public void setOnPullRefreshListener(final OnPullRefreshListener listener) {
        setOnRefreshListener(listener == null ? null : new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    /**
     * What a pull does: onRefresh when the user lets go past the threshold.
     */
    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }
}
