/*
 * Shows an app-promotion interstitial, built in onViewCreated from the ad held by the base class.
 * It has a screenshot pager with a page indicator, the title, star rating, review count, price,
 * description and icon, an install button and a close button. Focus changes on the pager and
 * buttons drive scale and elevation animations through the shared scale animator. While the
 * fragment is resumed, a runnable on the fragment's handler shakes the install button every 5
 * seconds unless the button has focus. pauseAd and onPause cancel that runnable, resumeAd and
 * onResume post it again, and onDestroyView drops all view references.
 */
package ads;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.android.R;
import com.valvozo.android.AppComponent.ComponentHolder;
import com.valvozo.android.ui.CountdownTimerLayout;
import com.valvozo.android.ui.InterstitialViewPager;
import com.valvozo.android.ui.InterstitialViewPagerIndicator;
import com.valvozo.android.ui.widgets.ActionButtonView;

import java.util.List;
import java.util.Map;

public class NativeInterstitialFragment extends BaseNativeFragment {
    private InterstitialViewPager screenshotPager;
    private InterstitialViewPagerIndicator pagerIndicator;
    private ScreenshotPagerAdapter screenshotAdapter;
    private ImageView appIcon;
    private TextView titleView;
    private TextView starsView;
    private TextView reviewsView;
    private TextView priceView;
    private TextView descriptionView;
    private ActionButtonView installButton;
    private TextView logoView;
    private View closeButton;
    /**
     * The handler is shared by the initial focus request and the repeating shake runnable, so
     * removeCallbacks on hideRunnable stops the shake cycle.
     */
    private Handler handler = new Handler();
    private Runnable hideRunnable;
    /**
     * Stays true until the pager first gains focus, so on that first gain the current page is
     * scaled up but the neighbouring pages are not pushed apart.
     */
    private boolean firstLoad = true;

    public static NativeInterstitialFragment create(AdResponse response) {
        NativeInterstitialFragment fragment = new NativeInterstitialFragment();
        fragment.loadAdData(response);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.color_tv_layout_native_interstitial, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without an ad, for example after a restore that failed to parse, nothing is bound and
        // the activity ends.
        if (ad == null) {
            getActivity().finish();
            return;
        }
        screenshotPager = (InterstitialViewPager) view.findViewById(R.id.vpScreenshots);
        pagerIndicator = (InterstitialViewPagerIndicator) view.findViewById(R.id.vpIndicator);
        appIcon = (ImageView) view.findViewById(R.id.ivAppIcon);
        titleView = (TextView) view.findViewById(R.id.tvAppTitle);
        starsView = (TextView) view.findViewById(R.id.tvAppStars);
        reviewsView = (TextView) view.findViewById(R.id.tvAppReviews);
        priceView = (TextView) view.findViewById(R.id.tvAppPrice);
        descriptionView = (TextView) view.findViewById(R.id.tvAppDescription);
        installButton = (ActionButtonView) view.findViewById(R.id.btnInstallNow);
        logoView = (TextView) view.findViewById(R.id.tvLogo);
        closeButton = view.findViewById(R.id.ivCloseButton);
        setTimerLayout((CountdownTimerLayout) view.findViewById(R.id.autoCloseTimer));

        Typeface tf = Typeface.createFromAsset(view.getContext().getAssets(), "color_tv_logotype.ttf");
        logoView.setTypeface(tf);
        Typeface tfStars = Typeface.createFromAsset(view.getContext().getAssets(), "color_tv_stars.ttf");
        starsView.setTypeface(tfStars);

        bindScreenshots(ad);
        bindDetails(ad);
        bindButton(ad);
        bindCloseButton(view);

        // This is called after all binding, so a pending show pauses a fully built view; otherwise
        // the auto-close timer starts right away.
        super.startAutoClose();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
            }
        }, 100);
    }

    private void bindScreenshots(AdResponse.Ad ad) {
        List<String> screenshots = ad.getScreenshots();
        if (!screenshots.isEmpty()) {
            screenshotAdapter = new ScreenshotPagerAdapter(getActivity(), screenshots);
            screenshotPager.setAdapter(screenshotAdapter);
            // The pager starts deep into the adapter at size*50 + size/2, e.g. with 4 screenshots
            // it starts at item 202, which is 50 full rounds plus half a list.
            screenshotPager.setCurrentItem(screenshots.size() * 50 + screenshots.size() / 2);
            // Up to 5 pages on each side of the current page are kept alive.
            screenshotPager.setOffscreenPageLimit(5);
            screenshotPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    SdkLog.logDebug("onPageSelected " + position);
                    // The newly current screenshot grows to 1.17 scale and elevation 10, and the
                    // previous one goes back to scale 1 and elevation 5. Elevation is only
                    // animated on Lollipop and later.
                    if (screenshotAdapter.getCurrentView() != null) {
                        View view = screenshotAdapter.getCurrentView().findViewById(R.id.ivScreenshot);
                        scaleAnimator.animateScale(view, 1f, 1.17f, 300);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            view.animate().z(10).setDuration(300).start();
                        }
                    }
                    if (screenshotAdapter.getPreviousView() != null) {
                        View view = screenshotAdapter.getPreviousView().findViewById(R.id.ivScreenshot);
                        scaleAnimator.animateScale(view, 1.17f, 1f, 300);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            view.animate().z(5).setDuration(300).start();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            screenshotPager.setScrollDurationFactor(3);

            pagerIndicator.setItemsCount(screenshots.size());
            pagerIndicator.setViewPager(screenshotPager);
            screenshotPager.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View view, final boolean hasFocus) {

                    // The adapter is null once onDestroyView has run, which can happen before a
                    // delayed refocus fires.
                    if (screenshotAdapter == null) {
                        return;
                    }
                    View currentPage = screenshotAdapter.getCurrentView();
                    if (currentPage != null) {
                        View currentView = currentPage.findViewById(R.id.ivScreenshot);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            currentView.animate().z(hasFocus ? 10 : 5).setDuration(300).start();
                        }
                        if (hasFocus) {
                            scaleAnimator.animateScale(currentView, 1f, 1.17f, 300);
                            // On focus, the neighbour views stored under keys 0 and 1 slide 100 px
                            // outward to make room for the enlarged page, and losing focus slides
                            // them back by the same amount.
                            Map<Integer, View> neighborsViews = screenshotPager.getNeighborViews();
                            View leftView = neighborsViews.get(0);
                            View rightView = neighborsViews.get(1);
                            if (!firstLoad) {
                                leftView.animate().xBy(-100).setDuration(300).start();
                                rightView.animate().xBy(100).setDuration(300).start();
                            }
                            firstLoad = false;
                        } else {
                            scaleAnimator.animateScale(currentView, 1.17f, 1f, 300);
                            Map<Integer, View> neighborsViews = screenshotPager.getNeighborViews();
                            View leftView = neighborsViews.get(0);
                            View rightView = neighborsViews.get(1);
                            leftView.animate().xBy(100).setDuration(300).start();
                            rightView.animate().xBy(-100).setDuration(300).start();
                        }
                    } else {
                        // When the current page has no view yet, the same focus change is retried
                        // every 100 ms until one exists.
                        refocus(view, hasFocus);
                    }
                }

                private void refocus(final View target, final boolean focused) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onFocusChange(target, focused);
                        }
                    }, 100);
                }
            });
        } else {
            // With no screenshots, the pager cannot take focus, so focus navigation skips it.
            pagerIndicator.setItemsCount(0);
            screenshotPager.setFocusable(false);
        }
    }

    private void bindDetails(AdResponse.Ad ad) {
        titleView.setText(ellipsize(titleView, ad.getTitle()));
        // The rating becomes one "1" per whole point plus one "2" if there is any fraction, drawn
        // with the stars typeface. For example, 3.5 gives "1112" and 4.0 gives "1111".
        int rating = (int) ad.getRating();
        String stars = "";
        for (int i = 0; i < rating; i++) {
            stars = stars.concat("1");
        }
        if (ad.getRating() != rating) {
            stars = stars.concat("2");
        }
        starsView.setText(stars);
        // For example, 120 reviews gives "120 Ratings".
        reviewsView.setText(String.format("%s%s", ad.getReviews(), " Ratings"));
        priceView.setText(ad.getPrice());
        descriptionView.setText(ad.getDescription());

        installButton.setActionButtonWithoutMoving(ad.getActionButton());

        // Set image:
        ImageLoader imageLoader = ComponentHolder.getInstance().getImageLoader();
        // The icon is loaded from the ad's background URL, without a load callback.
        imageLoader.displayWithoutCallback(ad.getBackgroundUrl(), appIcon);

        ComponentHolder.getInstance().getAdInteractionManager().trackEvent(ad);
    }

    /**
     * A title wider than 800 px in the view's paint is cut at a word boundary. Words are added
     * while the text so far plus the next word measures under 800, then "..." is appended. If the
     * first word alone is too wide, the result is just "...".
     */
    private String ellipsize(TextView titleView, String text) {
        String result = text;
        if (titleView.getPaint().measureText(result) > 800) {
            String newText = "";
            String[] words = text.split(" ");
            for (int i = 0; i < words.length && titleView.getPaint().measureText(newText + words[i]) < 800; i++) {
                newText += words[i] + " ";
            }
            result = newText.trim() + "...";
        }
        return result;
    }

    private void bindButton(AdResponse.Ad ad) {
        // This uses the listener set before the view was created; this class does not override
        // setClickListener, so a later call does not reach this button.
        installButton.setOnClickListener(clickListener);
        installButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    v.animate().z(hasFocus ? 4 : 1).setDuration(300).start();
                }
                if (hasFocus) {
                    scaleAnimator.animateScale(v, 1f, 1.2f, 300);
                } else {
                    scaleAnimator.animateScale(v, 1.2f, 1f, 300);
                }
            }
        });

        // The activity is captured once here and reused by every later run of the runnable.
        final Activity activity = getActivity();
        // Each run shakes the button and posts itself again, which gives a shake every 5 seconds
        // until cancelAutoClose removes it.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                shakeButton(activity);
                scheduleAutoClose();
            }
        };
    }

    private void bindCloseButton(View view) {
        closeButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scaleAnimator.animateScale(v, 1, 1.2f, 300);
                } else {
                    scaleAnimator.animateScale(v, 1.2f, 1, 300);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shake cycle restarts each time the fragment returns to the foreground, and onPause
        // stops it.
        scheduleAutoClose();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelAutoClose();
    }

    private void scheduleAutoClose() {
        handler.postDelayed(hideRunnable, 5000);
    }

    private void cancelAutoClose() {
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // screenshotPager is only set when an ad was bound, so this one null check covers every
        // view field.
        if (screenshotPager != null) {
            screenshotPager.setOnFocusChangeListener(null);

            screenshotPager = null;
            pagerIndicator = null;
            // With the adapter null, any refocus still posted on a handler returns early instead
            // of touching released views.
            screenshotAdapter = null;
            appIcon = null;
            titleView = null;
            starsView = null;
            reviewsView = null;
            priceView = null;
            descriptionView = null;
            installButton = null;
            logoView = null;
            closeButton = null;
        }
    }

    private void shakeButton(Activity activity) {
        // Hasn't been removed yet and doesn't show focus:
        if (installButton != null && !installButton.hasFocus()) {
            Animation shake = AnimationUtils.loadAnimation(activity, R.anim.color_tv_shake);
            installButton.startAnimation(shake);
        }
    }

    @Override
    public void pauseAd() {
        cancelAutoClose();
        disableFocus();
    }

    /**
     * Pausing takes all three controls out of focus navigation, and enableFocus restores them and
     * gives focus back to the install button.
     */
    private void disableFocus() {
        screenshotPager.setFocusable(false);
        closeButton.setFocusable(false);
        installButton.setFocusable(false);
    }

    @Override
    public void resumeAd() {
        enableFocus();
        scheduleAutoClose();
    }

    private void enableFocus() {
        screenshotPager.setFocusable(true);
        closeButton.setFocusable(true);
        installButton.setFocusable(true);
        installButton.requestFocus();
    }

}
