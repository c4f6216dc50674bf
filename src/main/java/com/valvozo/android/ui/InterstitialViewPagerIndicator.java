/*
 * Row of circle images that marks the selected page of a ViewPager. setItemsCount rebuilds one
 * circle per item. setViewPager marks the pager's current page and then follows page selections:
 * it restores normal padding on the old circle and applies selected padding to the new one. Pager
 * positions are reduced modulo the item count, so a pager with more pages than circles maps back
 * onto them. setItemsCount must be called with a positive count before setViewPager.
 */
package com.valvozo.android.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvozo.android.R;

import java.util.ArrayList;
import java.util.List;

public class InterstitialViewPagerIndicator extends LinearLayout {

    private List<ImageView> indicatorViews = new ArrayList<>();
    /**
     * -1 means no page is marked yet, and onPageSelected then skips resetting an old circle.
     */
    private int selectedIndex = -1;
    private int itemsCount;

    public InterstitialViewPagerIndicator(Context context) {
        super(context);
    }

    public InterstitialViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItemsCount(int count) {
        this.removeAllViews();
        indicatorViews.clear();
        itemsCount = count;
        // Dimensions come back in pixels and are truncated to int.
        int size = (int) getResources().getDimension(R.dimen.color_tv_indicator_size);
        int circlePadding = (int) getResources().getDimension(R.dimen.color_tv_indicator_circle_padding_normal);
        for (int index = 0; index < count; index++) {
            ImageView indicatorView = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LayoutParams(size, size);
            indicatorView.setLayoutParams(params);
            indicatorView.setImageResource(R.drawable.color_tv_indicator_circle);
            // Each circle sits in a fixed size-by-size box. The normal and selected states differ
            // only in this padding, which sets how much of the box the circle fills.
            indicatorView.setPadding(circlePadding, circlePadding, circlePadding, circlePadding);
            indicatorViews.add(indicatorView);
            addView(indicatorView);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (selectedIndex != -1) {
                    int normalSize = (int) getResources().getDimension(R.dimen.color_tv_indicator_circle_padding_normal);
                    // Example: with 3 circles, leaving page 4 resets circle 1.
                    ImageView deselectedView = indicatorViews.get(wrapPosition(selectedIndex));
                    setItemPadding(deselectedView, normalSize);
                }
                selectedIndex = position;
                ImageView selectedView = indicatorViews.get(wrapPosition(selectedIndex));
                int selectedSize = (int) getResources().getDimension(R.dimen.color_tv_indicator_circle_padding_selected);
                setItemPadding(selectedView, selectedSize);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Marks the current page right away, because the listener only fires on later selections.
        selectedIndex = viewPager.getCurrentItem();
        int normalizedPosition = wrapPosition(viewPager.getCurrentItem());
        ImageView selectedView = indicatorViews.get(normalizedPosition);
        int selectedSize = (int) getResources().getDimension(R.dimen.color_tv_indicator_circle_padding_selected);
        setItemPadding(selectedView, selectedSize);
    }

    private int wrapPosition(int position) {
        // Example: with 3 items, position 7 maps to circle 1. itemsCount must be positive, since
        // it is the divisor.
        return position % itemsCount;
    }

    private void setItemPadding(View view, int selectedSize) {
        view.setPadding(selectedSize, selectedSize, selectedSize, selectedSize);
    }
}
