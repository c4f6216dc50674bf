/*
 * One large tile for a recommendation or an ad, showing its image and then its action button. bind
 * loads the image URL chosen by item type; on success the overlay is dismissed, the tile's width
 * is animated, and only when the animation ends is the action button filled in and the caller's
 * listener told onLoaded. With no URL, or a failed load, the progress overlay is dismissed and the
 * caller's listener gets onFailed only after it detaches. The context must be an Activity, since
 * both paths cast it to one.
 */
package com.valvozo.android.ui;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvozo.android.AppComponent;
import com.valvozo.android.R;
import com.valvozo.android.ui.widgets.ActionButtonView;

import ads.ActionButton;
import ads.AdResponse;
import ads.BaseResponse;
import ads.ImageLoader;
import ads.OverlayManager;
import ads.RecommendationsResponse;
import ads.SdkUtils;

public class FeaturedUnitLayout extends RelativeLayout {

    private ImageView imageView;
    private ActionButtonView actionButton;

    /**
     * Caller's listener from the latest bind, used when the load or the animation completes.
     */
    private ImageLoader.ImageListener listener;

    public FeaturedUnitLayout(@NonNull final Context context) {
        super(context);
        init(context);
    }

    public FeaturedUnitLayout(@NonNull final Context context,
                              @Nullable final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FeaturedUnitLayout(@NonNull final Context context,
                              @Nullable final AttributeSet attrs,
                              final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FeaturedUnitLayout(@NonNull final Context context,
                              @Nullable final AttributeSet attrs,
                              final int defStyleAttr,
                              final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(@NonNull final Context context) {
        // getContext() is the same context passed to the constructor, so the context parameter
        // goes unused.
        LayoutInflater.from(getContext()).inflate(R.layout.color_tv_layout_featured_ad, this, true);
        imageView = (ImageView) findViewById(R.id.ivFeaturedAd);
        actionButton = (ActionButtonView) findViewById(R.id.btnAction);
    }

    public void bind(@NonNull final BaseResponse.ResponseItem responseItem,
                     @NonNull final ImageLoader.ImageListener imageListener) {

        // Stored before the load starts because the callbacks below report to this field.
        listener = imageListener;

        final String url = resolveUrl(responseItem);
        if (!TextUtils.isEmpty(url)) {
            AppComponent.ComponentHolder.getInstance().getImageLoader()
                    .display(url, imageView, createListener(this, responseItem));
        } else {
            // No image to load, so failure is reported the same way as a failed load.
            dismissProgress();
        }
    }

    /**
     * Recommendations use their thumbnail and ads their background image; any other item type
     * gives null, which bind treats as failure.
     */
    private String resolveUrl(@NonNull final BaseResponse.ResponseItem responseItem) {
        String url = null;

        if (responseItem instanceof RecommendationsResponse.Recommendation) {
            final RecommendationsResponse.Recommendation recommendation =
                    (RecommendationsResponse.Recommendation) responseItem;
            url = recommendation.getThumbnailUrl();
        } else if (responseItem instanceof AdResponse.Ad) {
            final AdResponse.Ad ad = (AdResponse.Ad) responseItem;
            url = ad.getBackgroundUrl();
        }

        return url;
    }

    @NonNull
    private ImageLoader.ImageListener createListener(@NonNull final FeaturedUnitLayout layout,
                                                     @NonNull final BaseResponse.ResponseItem item) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onLoaded() {
                // The overlay is dismissed before the animation starts, while the failure path
                // waits for it to detach.
                OverlayManager.dismissOverlay((Activity) FeaturedUnitLayout.this.getContext());
                // The duration argument is 800 and the target width is 400 scaled for the screen.
                AppComponent.ComponentHolder.getInstance().getAnimationHelper().animateWidth(layout,
                        SdkUtils.scaleForScreen(400),
                        800,
                        new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(final Animation animation) {
                                //Not needed
                            }

                            @Override
                            public void onAnimationEnd(final Animation animation) {
                                // Button setup waits for the width animation to end, and the
                                // caller hears onLoaded only after that.
                                setUpActionButton(item);
                                listener.onLoaded();
                            }

                            @Override
                            public void onAnimationRepeat(final Animation animation) {
                                //Not needed
                            }
                        });
            }

            @Override
            public void onFailed() {
                dismissProgress();
            }
        };
    }

    private void dismissProgress() {

        // onFailed is delivered only after the progress fragment has detached from the activity.
        OverlayManager.dismissOverlayWithCallback(
                (Activity) getContext(),
                new ProgressFragment.DetachListener() {

                    @Override
                    public void onDetached() {
                        listener.onFailed();
                    }
                }
        );
    }

    private void setUpActionButton(@NonNull final BaseResponse.ResponseItem item) {
        final ActionButton adButton = item.getActionButton();

        // With no action button the view is left as the layout defines it.
        if (null != adButton) {
            actionButton.bindAt(adButton, false);

            if (item instanceof AdResponse.Ad) {
                final AdResponse.Ad ad = (AdResponse.Ad) item;
                // Ads get a label built from the ad itself, set after bindAt.
                final String text = SdkUtils.buildActionLabel(ad);
                actionButton.setText(text);
            }

            // Made visible only after it is bound, so an empty button is never shown.
            actionButton.setVisibility(View.VISIBLE);
        }
    }
}
