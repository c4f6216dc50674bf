package com.valvozo.android.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.valvozo.android.ColorTvSdk;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager with an adjustable scroll duration that consumes repeated left/right key presses
 * and gives access to the pages next to the current one.
 */
public class InterstitialViewPager extends ViewPager {

    /**
     * This custom scroller scales the scrolling speed for tapping and swiping.
     */
    private ScrollSpeedScroller speedScroller = null;

    public InterstitialViewPager(Context context) {
        super(context);
        installScroller();
    }

    public InterstitialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller();
    }

    private void installScroller() {
        try {
            // This reaches private ViewPager fields by their names, so the pager's own
            // interpolator keeps shaping the motion and only the duration changes.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            speedScroller =
                    new ScrollSpeedScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, speedScroller);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            if (ColorTvSdk.isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Only auto-repeat events are consumed. The first left or right press still turns the
        // page, but holding the key does not race through pages.
        if (event.getRepeatCount() > 0) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // consume repeated left/right keys
                    result = true;
                    break;
                default:
                    result = super.onKeyDown(keyCode, event);
                    break;
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Ignored when the custom scroller could not be installed.
     */
    public void setScrollDurationFactor(double scrollDurationFactor) {
        if (speedScroller != null) {
            speedScroller.setDurationFactor(scrollDurationFactor);
        }
    }

    /**
     * Supported neighbours are 0 for left and 1 for right.
     */
    public Map<Integer, View> getNeighborViews() {
        Map<Integer, View> neighbors = new HashMap<>();
        int current = getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int itemPosition = (Integer) child.getTag();
            if (current - itemPosition == 1) {
                neighbors.put(0, child);
            }
            if (current - itemPosition == -1) {
                neighbors.put(1, child);
            }
        }

        return neighbors;
    }

    /**
     * This custom scroller scales the scrolling speed for tapping and swiping.
     */
    static class ScrollSpeedScroller extends Scroller {

        /**
         * Factor applied to the duration of each scroll.
         */
        private double durationFactor = 1.0;

        public ScrollSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * Set the factor by which the duration of scrolling should be changed.
         * These must be set before actual scrolling occurs.
         * Setting on the fly does not have an effect on the current scroll.
         *
         * @param scrollFactor the factor to change the duration by
         */
        public void setDurationFactor(double scrollFactor) {
            durationFactor = scrollFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // A factor of 2.0 turns a 250 ms scroll into 500 ms. The result is truncated to an
            // int.
            super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
        }
    }
}
