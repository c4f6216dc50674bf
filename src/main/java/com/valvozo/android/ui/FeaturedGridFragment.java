/*
 * Shows a two-row horizontal grid beside a featured item, with a close button that finishes the
 * activity. After onViewCreated finds the views, the listeners are built and parseResponse
 * installs the layout manager, shows the loading overlay and creates the FeaturedAdapter. Once the
 * adapter is full, at once or through markFinished, showFavoriteImage binds the featured item or,
 * lacking one, dismisses the overlay. Grid and close-button focus stay blocked until the featured
 * image loads or fails or the overlay detaches, and only then does the adapter start. Clicking the
 * featured item opens a SubscriptionFragment on the back stack, and the back key later restores
 * focus to the clicked view.
 */
package com.valvozo.android.ui;

import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvozo.android.R;
import com.valvozo.android.AppComponent;

import ads.AdListAdapter;
import ads.AdResponse;
import ads.BaseResponse;
import ads.ClickHandler;
import ads.FeaturedAdapter;
import ads.ImageLoader;
import ads.OverlayManager;
import ads.RecommendationsResponse;
import ads.SubscriptionFragment;

public class FeaturedGridFragment extends BaseGridFragment {

    /**
     * Set by the first key event, so the adapter is stopped only once.
     */
    private boolean adapterInitialized = false;
    private FixedFocusGridGridLayoutManager layoutManager;
    private FeaturedUnitLayout featuredLayout;
    private SubscriptionFragment subscriptionFragment;
    private AdListAdapter.AdLoadState adapterListener;
    private FeaturedAdapter adapter;
    private View.OnClickListener clickListener;
    private ImageView closeButton;
    /**
     * The view that opened the subscription screen; the back key returns focus to it.
     */
    private View pendingView;

    public static BaseGridFragment newInstance(BaseResponse response) {
        BaseGridFragment fragment = new FeaturedGridFragment();
        return attachResponse(fragment, response);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.color_tv_layout_tv_grid_units_center, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeButton = (ImageView) view.findViewById(R.id.ivGridCenterClose);
        featuredLayout = (FeaturedUnitLayout) view.findViewById(R.id.layoutFeaturedItem);

        // Builds the listeners before parseResponse passes adapterListener to the FeaturedAdapter
        // constructor; reversed, the adapter would get null.
        setupItemClickListener();

        parseResponse();
    }

    @Override
    protected void setupItemClickListener() {
        super.setupItemClickListener();

        // transitionListener is an inherited field that clickListener reads at click time, so it
        // has to be set here.
        transitionListener = createTransitionListener();
        clickListener = createClickListener();
        adapterListener = createAdapterListener();
    }


    @NonNull
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes transitionListener along; its onItemClick is what opens the subscription
                // screen.
                ClickHandler.handleClick(getActivity(), view, adResponse.getPlacement(),
                        adResponse.getFeaturedItem(), transitionListener);
            }
        };
    }

    @NonNull
    private ClickHandler.ItemClickListener createTransitionListener() {
        return new ClickHandler.ItemClickListener() {
            @Override
            public void onItemClick(View view, AdResponse.Ad ad) {
                // Blocks grid and featured focus while the subscription screen is on top, and
                // keeps the clicked view for scheduleRestoreFocus.
                hideFavoriteImage();
                pendingView = view;

                FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();

                subscriptionFragment = SubscriptionFragment.newInstance(ad);
                // Being on the back stack lets the back key remove the fragment, while
                // handleKeyEvent clears subscriptionFragment for the same key.
                transaction.addToBackStack(null);
                transaction.add(R.id.layoutSubscriptionFragment, subscriptionFragment);
                transaction.commit();
            }
        };
    }

    private AdListAdapter.AdLoadState createAdapterListener() {
        return new AdListAdapter.AdLoadState() {
            @Override
            public void markFinished() {
                super.markFinished();

                // Covers the case where the adapter was not yet full when it was created in
                // parseResponse.
                showFavoriteImage();
            }
        };
    }

    public void parseResponse() {
        setupLayoutManager();
        setupCloseButton();

        // show loading overlay
        OverlayManager.showOverlayNonDismissible(getActivity());

        adapter = new FeaturedAdapter(adResponse, itemClickListener, adapterListener);
        gridView.setAdapter(adapter);

        // When isFull is true the featured item is shown right away; otherwise
        // adapterListener.markFinished calls showFavoriteImage later.
        if (adapter.isFull()) {
            showFavoriteImage();
        }
    }

    private void setupLayoutManager() {
        // Span count 2 with HORIZONTAL orientation gives two rows; setHasFixedSize tells
        // RecyclerView that item changes do not alter the grid's own size.
        layoutManager = new FixedFocusGridGridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        gridView.setLayoutManager(layoutManager);
        gridView.setHasFixedSize(true);
    }

    private void setupCloseButton() {
        layoutManager.setRightFocusView(closeButton);

        // Focus grows the button from 1.0 to 1.2 over 300 ms, and losing focus shrinks it back.
        closeButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    animations.animateScale(view, 1.0f, 1.2f, 300);
                } else {
                    animations.animateScale(view, 1.2f, 1.0f, 300);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    public void showFavoriteImage() {
        BaseResponse.ResponseItem featuredItem = adResponse.getFeaturedItem();
        // Focus stays blocked until the image callback or the overlay detach enables it, and those
        // are also the points where the adapter is started.
        setGridFocusable(false);

        if (featuredItem != null) {
            bindFeaturedItem(featuredItem);

            // The item is tracked as soon as it is bound, before the image listener reports
            // success or failure.
            AppComponent.ComponentHolder.getInstance().getAdInteractionManager().trackEvent(featuredItem);
        } else {
            // Without a featured item only the grid is used: the overlay is dismissed, and the
            // grid starts and becomes focusable once the progress fragment has detached.
            showSubscriptionDialog();
        }
    }

    private void bindFeaturedItem(BaseResponse.ResponseItem featuredItem) {
        // The image listener from createFeaturedCallback starts the adapter and restores focus
        // when loading ends.
        featuredLayout.bind(featuredItem, createFeaturedCallback());
        featuredLayout.setOnFocusChangeListener(createFocusListener());
        featuredLayout.setOnClickListener(clickListener);
        featuredLayout.setVisibility(View.VISIBLE);
    }

    private void showSubscriptionDialog() {
        OverlayManager.dismissOverlayWithCallback(getActivity(), new ProgressFragment.DetachListener() {
            @Override
            public void onDetached() {
                adapter.start();
                setGridFocusable(true);
            }
        });
    }

    @NonNull
    private ImageLoader.ImageListener createFeaturedCallback() {
        return new ImageLoader.ImageListener() {
            @Override
            public void onLoaded() {
                restoreFocusToFeatured();
            }

            // On success the featured layout also becomes focusable and is set as the grid's left
            // focus view, beyond what onFailed does.
            private void restoreFocusToFeatured() {
                adapter.start();
                setGridFocusable(true);
                featuredLayout.setFocusable(true);
                layoutManager.setLeftFocusView(featuredLayout);
            }

            @Override
            public void onFailed() {
                adapter.start();
                setGridFocusable(true);
            }
        };
    }

    @NonNull
    private View.OnFocusChangeListener createFocusListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Z-Axis adjustment
                if (Build.VERSION.SDK_INT >= 21) {
                    // ViewPropertyAnimator.z needs API 21, so older devices only get the 1.0 to
                    // 1.06 scale over 500 ms; a z of 6 lifts the focused item above its
                    // neighbours.
                    float newZ = (hasFocus ? 6.0f : 0.0f);
                    view.animate().z(newZ).setDuration(500).start();
                }

                if (hasFocus) {
                    animations.animateScale(view, 1.0f, 1.06f, 500);
                } else {
                    animations.animateScale(view, 1.06f, 1.0f, 500);
                }
            }
        };
    }

    public void hideFavoriteImage() {
        // Blocks both the grid and the featured layout, and createItemClickListener below undoes
        // both.
        setGridFocusable(false);
        featuredLayout.setFocusable(false);
    }

    public void createItemClickListener() {
        setGridFocusable(true);
        featuredLayout.setFocusable(true);
    }

    public void setGridFocusable(boolean focusable) {
        gridView.setFocusable(focusable);

        if (focusable) {
            // FOCUS_BLOCK_DESCENDANTS in the else branch keeps D-pad focus out of every grid item,
            // not only the grid; the close button's focusability follows the grid's.
            gridView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            closeButton.setFocusable(true);
            closeButton.setClickable(true);
        } else {
            closeButton.setFocusable(false);
            gridView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Stop the adapter the first time the user interacts with it
        if (!adapterInitialized) {
            adapterInitialized = true;
            adapter.stop();
        }

        // The back check has no action filter, but the first event clears subscriptionFragment, so
        // a down and up pair restores focus only once. The base class still receives every key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && subscriptionFragment != null) {
            dismissSubscription();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && event.getAction() == KeyEvent.ACTION_DOWN) {
            BaseResponse.ResponseItem focusedItem = adapter.getFocusedItem();

            if (focusedItem instanceof RecommendationsResponse.Recommendation) {
                onItemClick((RecommendationsResponse.Recommendation) focusedItem);
            }
        }

        return super.handleKeyEvent(event);
    }

    private void dismissSubscription() {
        subscriptionFragment = null;

        scheduleRestoreFocus();
    }

    private void scheduleRestoreFocus() {
        // restore focus to the clicked view once the subscription fragment is gone
        new Handler().postDelayed(new Runnable() {
            public void run() {
                createItemClickListener();
                pendingView.requestFocus();
            }
        }, 150);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops references to views, adapter and listeners so the destroyed fragment no longer
        // holds them.
        adapterListener = null;
        clickListener = null;
        layoutManager = null;
        featuredLayout = null;
        adapter = null;
        pendingView = null;
        subscriptionFragment = null;
    }
}
