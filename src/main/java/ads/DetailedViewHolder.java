/*
 * Detailed recommendation card that shows a thumbnail or video preview, an app logo, the duration,
 * a views count, and watch-now and favourite buttons. initColors sets default colors, bindItem may
 * replace them per response, and applyTextColors and applyViewColors push them onto labels and
 * tinted drawables. Focus changes animate each element between its unfocused and focused color in
 * hideOverlay and showOverlay, and showOverlay also stops the preview. Auto-play countdowns are
 * handed to a CountdownController that is created on demand.
 */
package ads;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.AppComponent;
import com.valvozo.android.R;

import java.util.Locale;

public class DetailedViewHolder extends ContentViewHolder<RecommendationsResponse.Recommendation>
        implements AutoPlayable {

    private final ImageView thumbnailView;
    private final ImageView appLogoView;
    private final TextView durationLabel;
    private final TextView viewsCountLabel;
    private final LinearLayout watchNowContainer;
    private final TextView watchNowLabel;
    private final ImageView watchNowIconView;
    private final LinearLayout favouriteContainer;
    private final ImageView favouriteIconView;
    private final TextView favouriteLabel;
    private final ImageView clockView;
    private final ImageView viewsEyeView;
    /**
     * Uses itemView as both the container and the focus anchor, so playback runs only while the
     * whole card has focus.
     */
    private final VideoPreviewHelper videoPreview;

    /**
     * Favourite label and icon colors: primary when unfocused, secondary when focused.
     */
    protected int labelPrimaryColor;
    protected int labelSecondaryColor;
    /**
     * Favourite button background: primary when unfocused, secondary when focused.
     */
    protected int buttonPrimaryColor;
    protected int buttonSecondaryColor;

    /**
     * Cached icons and backgrounds that are tinted in applyViewColors; mutate() there keeps the
     * tint from reaching other users of the same resource.
     */
    private Drawable watchNowIcon;
    private Drawable clockIcon;
    private Drawable favouriteIcon;
    private Drawable viewsIcon;
    private Drawable roundedButtonBg;
    private Drawable favouriteButtonBg;

    private int buttonColor;

    /**
     * Null until prepareCountdown runs, and replaced on every call.
     */
    private CountdownController autoPlayTimer;

    public DetailedViewHolder(View itemView) {
        // super(itemView) has already run initColors and initDrawables, so those overrides must
        // not touch the views found below, which are still null at that point.
        super(itemView);

        thumbnailView = (ImageView) itemView.findViewById(R.id.ivVideoThumbnail);
        appLogoView = (ImageView) itemView.findViewById(R.id.ivAppLogo);
        clockView = (ImageView) itemView.findViewById(R.id.ivClock);
        viewsEyeView = (ImageView) itemView.findViewById(R.id.ivViewsEye);
        watchNowContainer = (LinearLayout) itemView.findViewById(R.id.llWatchNowContainer);
        watchNowIconView = (ImageView) itemView.findViewById(R.id.ivWatchNowIcon);
        watchNowLabel = (TextView) itemView.findViewById(R.id.tvWatchNowLabel);
        favouriteContainer = (LinearLayout) itemView.findViewById(R.id.llFavouriteContainer);
        favouriteIconView = (ImageView) itemView.findViewById(R.id.ivFavouriteIcon);
        favouriteLabel = (TextView) itemView.findViewById(R.id.tvFavouriteLabel);
        durationLabel = (TextView) itemView.findViewById(R.id.tvDuration);
        viewsCountLabel = (TextView) itemView.findViewById(R.id.tvViewsCount);
        videoPreview = new VideoPreviewHelper(itemView, itemView);
    }

    @Override
    protected void initColors() {
        // The parent runs first so primaryColor is set; the button and label colors below are
        // defaults that bindItem may replace.
        super.initColors();

        // buttonColor is the watch-now button tint.
        buttonColor = resources.getColor(R.color.color_tv_btn_red);
        buttonSecondaryColor = resources.getColor(R.color.color_tv_btn_dark_red);
        buttonPrimaryColor = resources.getColor(android.R.color.white);
        labelPrimaryColor = resources.getColor(R.color.color_tv_units_center_text_primary);
        labelSecondaryColor = resources.getColor(android.R.color.white);
    }

    @Override
    protected void initDrawables() {
        super.initDrawables();

        // Loaded here but tinted later in applyViewColors, so colors from bindItem can still take
        // effect.
        watchNowIcon = resources.getDrawable(R.drawable.color_tv_icon_watch_now);
        clockIcon = resources.getDrawable(R.drawable.color_tv_icon_clock_white);
        favouriteIcon = resources.getDrawable(R.drawable.color_tv_icon_favourite_white);
        viewsIcon = resources.getDrawable(R.drawable.color_tv_icon_views_white);
        roundedButtonBg = resources.getDrawable(R.drawable.color_tv_rounded_button);
        favouriteButtonBg = resources.getDrawable(R.drawable.color_tv_button_content_favourite_normal);
    }

    public void setAppLogo(String appUrl) {
        // The logo width is the dimension resource scaled for the current screen and is passed to
        // displayScaled as the target width.
        int appIconWidth = SdkUtils.scaleForScreen(context.getResources()
                .getDimensionPixelSize(R.dimen.color_tv_app_icon_width));

        AppComponent.ComponentHolder.getInstance().getImageLoader()
                .displayScaled(appUrl, appLogoView, null, appIconWidth);
    }

    public void setDuration(int millis) {
        // Zero or a negative value hides both the text and the clock icon instead of showing an
        // empty duration.
        if (millis > 0) {
            String formatted = TimeFormatter.formatDuration(millis);
            durationLabel.setText(formatted);
            durationLabel.setVisibility(View.VISIBLE);
            clockView.setVisibility(View.VISIBLE);
        } else {
            hideDuration();
        }
    }

    public void hideDuration() {
        // GONE rather than INVISIBLE, so the row gives up the space.
        durationLabel.setVisibility(View.GONE);
        clockView.setVisibility(View.GONE);
    }

    public void setViewsCount(int viewsCount) {
        // Zero is shown as 0, and only negative counts hide the label and eye icon. Locale.US
        // keeps the digits ASCII and adds no grouping, so 1234 is shown as 1234.
        if (viewsCount >= 0) {
            viewsCountLabel.setText(String.format(Locale.US, "%d", viewsCount));
            viewsCountLabel.setVisibility(View.VISIBLE);
            viewsEyeView.setVisibility(View.VISIBLE);
        } else {
            hideViewsCount();
        }
    }

    private void hideViewsCount() {
        viewsCountLabel.setVisibility(View.GONE);
        viewsEyeView.setVisibility(View.GONE);
    }

    @Override
    public void clear() {
        // Blanks the thumbnail to the white color resource and empties the text views, so a
        // recycled row shows no old content.
        super.clear();
        thumbnailView.setImageResource(R.color.color_tv_white);
        titleView.setText("");
        descriptionView.setText("");
    }

    @Override
    public void bindItem(BaseResponse format) {
        // The parent applies the text colors first. Only a RecommendationsResponse carries
        // favourite button and favourite text colors, so other formats keep the defaults.
        super.bindItem(format);

        if (format instanceof RecommendationsResponse) {
            RecommendationsResponse recommendationsResponse = (RecommendationsResponse) format;
            applyButtonColors(recommendationsResponse.getFavoriteBackgroundColor());
            applyIconColors(recommendationsResponse.getFavoriteTextColor());
        }
    }

    /**
     * Same rule as for text colors: a null pair or member keeps the current value.
     */
    private void applyButtonColors(BaseResponse.ColorPair colors) {
        if (colors != null) {
            if (colors.getSelectedColor() != null) {
                buttonSecondaryColor = colors.getSelectedColor();
            }
            if (colors.getNormalColor() != null) {
                buttonPrimaryColor = colors.getNormalColor();
            }
        }
    }

    /**
     * The favourite text colors set both the favourite label and its icon tint.
     */
    private void applyIconColors(BaseResponse.ColorPair colors) {
        if (colors != null) {
            if (colors.getSelectedColor() != null) {
                labelSecondaryColor = colors.getSelectedColor();
            }
            if (colors.getNormalColor() != null) {
                labelPrimaryColor = colors.getNormalColor();
            }
        }
    }

    @Override
    protected void applyTextColors() {
        super.applyTextColors();
        durationLabel.setTextColor(primaryColor);
        favouriteLabel.setTextColor(labelPrimaryColor);
        viewsCountLabel.setTextColor(primaryColor);
        watchNowLabel.setTextColor(primaryColor);
    }

    @Override
    protected void applyViewColors() {
        super.applyViewColors();
        // MULTIPLY multiplies each pixel by the color, so a white icon takes the color exactly and
        // darker pixels stay darker.
        watchNowIcon.mutate().setColorFilter(primaryColor,
                PorterDuff.Mode.MULTIPLY);
        clockIcon.mutate().setColorFilter(primaryColor,
                PorterDuff.Mode.MULTIPLY);
        favouriteIcon.mutate().setColorFilter(labelPrimaryColor,
                PorterDuff.Mode.MULTIPLY);
        viewsIcon.mutate().setColorFilter(primaryColor,
                PorterDuff.Mode.MULTIPLY);
        roundedButtonBg.mutate().setColorFilter(buttonColor,
                PorterDuff.Mode.MULTIPLY);
        favouriteButtonBg.mutate().setColorFilter(buttonPrimaryColor,
                PorterDuff.Mode.MULTIPLY);


        watchNowIconView.setImageDrawable(watchNowIcon);
        clockView.setImageDrawable(clockIcon);
        favouriteIconView.setImageDrawable(favouriteIcon);
        viewsEyeView.setImageDrawable(viewsIcon);

        setGenreBackground(watchNowContainer, roundedButtonBg);
        setGenreBackground(favouriteContainer, favouriteButtonBg);
    }

    @Override
    public void hideOverlay() {
        super.hideOverlay();

        // Watch-now inverts on focus: the background goes to primaryColor and the label goes to
        // buttonColor.
        animations.animateBackgroundTint(buttonColor, primaryColor, watchNowContainer,
                resources.getDrawable(R.drawable.color_tv_rounded_button));
        // Each call animates from the unfocused color to the focused one, using drawables loaded
        // fresh from resources rather than the cached fields.
        animations.animateBackgroundTint(buttonPrimaryColor, buttonSecondaryColor, favouriteContainer,
                resources.getDrawable(R.drawable.color_tv_button_content_favourite_normal));
        animations.animateTextColor(primaryColor, buttonColor, watchNowLabel);
        animations.animateTextColor(primaryColor, secondaryColor, durationLabel);
        animations.animateTextColor(primaryColor, secondaryColor, viewsCountLabel);
        animations.animateTextColor(labelPrimaryColor, labelSecondaryColor, favouriteLabel);
        animations.animateImageTint(primaryColor, buttonColor, watchNowIconView,
                resources.getDrawable(R.drawable.color_tv_icon_watch_now));
        animations.animateImageTint(primaryColor, secondaryColor, clockView,
                resources.getDrawable(R.drawable.color_tv_icon_clock_white));
        animations.animateImageTint(primaryColor, secondaryColor, viewsEyeView,
                resources.getDrawable(R.drawable.color_tv_icon_views_white));
        animations.animateImageTint(labelPrimaryColor, labelSecondaryColor, favouriteIconView,
                resources.getDrawable(R.drawable.color_tv_icon_favourite_white));
    }

    @Override
    public void onAttach() {
        // schedulePlayback checks focus and video availability itself, so attaching an unfocused
        // card starts nothing.
        videoPreview.schedulePlayback();
    }

    @Override
    public void showOverlay() {
        super.showOverlay();
        // Stops the preview first, so the thumbnail is back before the colors fade to the
        // unfocused state.
        videoPreview.stopPlayback();

        // Mirror of hideOverlay: every from/to pair is swapped to return to the unfocused colors.
        animations.animateBackgroundTint(primaryColor, buttonColor, watchNowContainer,
                resources.getDrawable(R.drawable.color_tv_rounded_button));
        animations.animateBackgroundTint(buttonSecondaryColor, buttonPrimaryColor, favouriteContainer,
                resources.getDrawable(R.drawable.color_tv_button_content_favourite_normal));
        animations.animateTextColor(buttonColor, primaryColor, watchNowLabel);
        animations.animateTextColor(secondaryColor, primaryColor, durationLabel);
        animations.animateTextColor(secondaryColor, primaryColor, viewsCountLabel);
        animations.animateTextColor(labelSecondaryColor, labelPrimaryColor, favouriteLabel);
        animations.animateImageTint(buttonColor, primaryColor, watchNowIconView,
                resources.getDrawable(R.drawable.color_tv_icon_watch_now));
        animations.animateImageTint(secondaryColor, primaryColor, clockView,
                resources.getDrawable(R.drawable.color_tv_icon_clock_white));
        animations.animateImageTint(secondaryColor, primaryColor, viewsEyeView,
                resources.getDrawable(R.drawable.color_tv_icon_views_white));
        animations.animateImageTint(labelSecondaryColor, labelPrimaryColor, favouriteIconView,
                resources.getDrawable(R.drawable.color_tv_icon_favourite_white));
    }

    @Override
    public void bind(RecommendationsResponse.Recommendation item) {
        // Order matters: the parent binds first, then the preview, logo, duration and views, and
        // refreshStyle runs last so its colors land on the freshly bound views.
        super.bind(item);
        videoPreview.bind(context, item.getPreviewUrl(), item.getThumbnailUrl(), item.getLogoUrl());
        setAppLogo(item.getLogoUrl());
        setDuration(item.getDurationSeconds());
        setViewsCount(item.getViews());
        refreshStyle();
    }

    @Override
    public void prepareCountdown(int countdownValue) {
        // itemView must contain the countdown timer layout, which CountdownController looks up by
        // id.
        autoPlayTimer = new CountdownController(itemView);
        autoPlayTimer.prepareCountdown(countdownValue);
    }

    @Override
    public void startCountdown() {
        // Before prepareCountdown the controller is null and the call is ignored.
        if (autoPlayTimer != null) {
            autoPlayTimer.startCountdown();
        }
    }

    @Override
    public void cancelCountdown() {
        if (autoPlayTimer != null) {
            autoPlayTimer.cancelCountdown();
        }
    }

}
