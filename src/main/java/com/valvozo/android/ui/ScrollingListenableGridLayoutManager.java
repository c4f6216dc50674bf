/*
 * Grid layout manager that forwards RecyclerView scroll state changes to one optional listener,
 * after the base class has handled them.
 */
package com.valvozo.android.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class ScrollingListenableGridLayoutManager extends GridLayoutManager {
    /**
     * Only one listener is held. Setting a new one replaces the old, and null stops the callbacks.
     */
    private ScrollStateListener scrollListener;

    public ScrollingListenableGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Passes every scroll state change to the listener and reports the idle state separately.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        if (scrollListener != null) {
            scrollListener.onScrollState(state);
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                // The idle state is reported twice: first through onScrollState, then through
                // onScrollIdle.
                scrollListener.onScrollIdle();
            }
        }

    }

    public void setScrollListener(ScrollStateListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollStateListener {

        void onScrollState(int state);

        void onScrollIdle();
    }
}
