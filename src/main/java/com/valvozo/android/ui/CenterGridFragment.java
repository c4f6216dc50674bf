/*
 * Shows the response's recommendations in a horizontally scrolling grid while a non-dismissible
 * loading overlay covers the screen. onViewCreated builds the adapter listeners first, then sets
 * the layout manager and creates the GridAdapter with those listeners. The adapter is started and
 * the overlay removed either at once, when isFull already reports true, or later from the load
 * listener's markFinished. Any key or touch event stops the adapter before the base class handles
 * it.
 */
package com.valvozo.android.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valvozo.android.R;

import ads.AdListAdapter;
import ads.BaseResponse;
import ads.GridAdapter;
import ads.OverlayManager;
import ads.RecommendationsResponse;
import ads.SdkUtils;

public class CenterGridFragment extends BaseGridFragment {

    private GridAdapter adapter;
    private AdListAdapter.AdLoadState adapterListener;
    private GridAdapter.SelectListener adapterCallback;

    public static BaseGridFragment newInstance(BaseResponse response) {
        BaseGridFragment fragment = new CenterGridFragment();
        return attachResponse(fragment, response);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.color_tv_layout_mobile_grid_units_center, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before parseResponse, because setupAdapter passes adapterListener and
        // adapterCallback into the GridAdapter constructor, and in the other order both would be
        // null.
        setupItemClickListener();

        parseResponse();
    }

    private void parseResponse() {
        OverlayManager.showOverlayNonDismissible(getActivity());

        showFavoriteImage();
    }

    private void showFavoriteImage() {
        hideFavoriteImage();

        setupAdapter();
    }

    private void hideFavoriteImage() {
        // With HORIZONTAL orientation the span count sets the number of rows, so a tablet gets two
        // rows that scroll sideways.
        int spanCount = createItemClickListener();
        GridLayoutManager layoutManager = new ScrollingListenableGridLayoutManager(getActivity(), spanCount);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        gridView.setLayoutManager(layoutManager);
    }

    // Two rows on tablets, one otherwise
    private int createItemClickListener() {
        return SdkUtils.isTablet(getActivity()) ? 2 : 1;
    }

    private void setupAdapter() {
        // adResponse and itemClickListener are inherited fields, and the two listeners come from
        // setupItemClickListener.
        adapter = new GridAdapter(adResponse, itemClickListener, adapterListener, adapterCallback, getActivity());
        gridView.setAdapter(adapter);

        // When the adapter is already full no load callback is waited for, so it starts and the
        // overlay goes here; otherwise markFinished in createAdapterListener does the same two
        // steps.
        if (adapter.isFull()) {
            this.adapter.start();
            OverlayManager.dismissOverlay(getActivity());
        }
    }

    @Override
    protected void setupItemClickListener() {
        super.setupItemClickListener();

        adapterListener = createAdapterListener();
        adapterCallback = createAdapterCallback();
    }

    private GridAdapter.SelectListener createAdapterCallback() {
        return new GridAdapter.SelectListener() {
            @Override
            public void onSelect(RecommendationsResponse.Recommendation recommendation) {
                // Forwards the selected recommendation to the inherited onItemClick handler.
                CenterGridFragment.this.onItemClick(recommendation);
            }
        };
    }

    private AdListAdapter.AdLoadState createAdapterListener() {
        return new AdListAdapter.AdLoadState() {
            @Override
            public void markFinished() {
                // The base bookkeeping runs first, then the adapter starts and the overlay is
                // dismissed.
                super.markFinished();

                CenterGridFragment.this.adapter.start();
                OverlayManager.dismissOverlay(getActivity());
            }
        };
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Any user input stops the adapter before the base class sees the event, and touch input
        // does the same below.
        adapter.stop();

        return super.handleKeyEvent(event);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        adapter.stop();

        return super.handleTouchEvent(event);
    }
}
