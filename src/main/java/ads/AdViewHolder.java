/*
 * Binds one ad into a grid card. It loads a background image and an app icon, then shows the
 * price, the review count, and an action label with an optional icon. It builds on
 * ContentViewHolder and overrides its color, drawable and focus hooks, so the ad-only views follow
 * the same primaryColor, primaryTextColor and accentColor scheme. bind runs the base bind first,
 * then fills the ad fields, and ends with refreshStyle so the tints use the colors in force at
 * that moment. Focus changes then animate each of these views between its unfocused and focused
 * colors.
 */
package ads;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.AppComponent;
import com.valvozo.android.R;

import java.util.Locale;

public class AdViewHolder extends ContentViewHolder<AdResponse.Ad> {

    private final ImageView backgroundImage;
    private final ImageView appIcon;

    private final ImageView reviewIcon;
    private final ImageView actionIcon;
    private final LinearLayout actionButton;

    private final TextView priceView;
    private final TextView reviewView;
    private final TextView actionTextView;

    /**
     * Each of these drawables is tinted in place, and mutate() keeps a color filter on this
     * instance only. iconDrawable stays null when the action has no icon, and the focus animations
     * skip it in that case.
     */
    private Drawable reviewIconDrawable;
    private Drawable backgroundDrawable;
    private Drawable buttonDrawable;
    private Drawable iconDrawable;

    /**
     * Only the ad-specific views are looked up here; the base constructors fill the inherited ones
     * such as separator1, separator2, ratingStar and descriptionView.
     */
    public AdViewHolder(View itemView) {
        super(itemView);
        backgroundImage = (ImageView) itemView.findViewById(R.id.ivBackground);
        appIcon = (ImageView) itemView.findViewById(R.id.ivAppIcon);
        reviewIcon = (ImageView) itemView.findViewById(R.id.ivReviewIcon);
        actionIcon = (ImageView) itemView.findViewById(R.id.ivActionIcon);
        actionButton = (LinearLayout) itemView.findViewById(R.id.llActionButton);
        priceView = (TextView) itemView.findViewById(R.id.tvAppPrice);
        reviewView = (TextView) itemView.findViewById(R.id.tvReview);
        actionTextView = (TextView) itemView.findViewById(R.id.tvActionText);
    }

    @Override
    public void initColors() {
        super.initColors();
        // Ads default to a green accent. A color from the response replaces it in bindItem.
        accentColor = resources.getColor(R.color.color_tv_btn_green);
    }

    @Override
    public void loadRatingIcon() {
        super.loadRatingIcon();
        // Loaded here because initDrawables calls loadRatingIcon. applyViewColors and the focus
        // animations need these drawables to be non-null.
        reviewIconDrawable = resources.getDrawable(R.drawable.color_tv_icon_review_white);
        // There are two getDrawable calls on the same resource. backgroundDrawable is tinted by
        // applyViewColors and set on the button, while buttonDrawable is the instance handed to
        // the focus animations.
        backgroundDrawable = resources.getDrawable(R.drawable.color_tv_rounded_button);
        buttonDrawable = resources.getDrawable(R.drawable.color_tv_rounded_button);
    }

    public void loadBackground(String url) {
        Resources resources = context.getResources();
        // The item width dimension is scaled by SdkUtils.scaleForScreen and passed to
        // displayScaled as the target width.
        int width = SdkUtils.scaleForScreen(resources.getDimensionPixelSize(R.dimen.color_tv_ad_item_width));
        AppComponent.ComponentHolder.getInstance().getImageLoader().displayScaled(url, backgroundImage, null, width);
    }

    public void loadAppIcon(String url) {
        // The store icon goes in first, so the view shows it instead of the previous ad's icon
        // until the loader sets the downloaded image.
        setStoreIcon();
        Resources resources = context.getResources();
        int width = SdkUtils.scaleForScreen(resources.getDimensionPixelSize(R.dimen.color_tv_app_icon_width));
        AppComponent.ComponentHolder.getInstance().getImageLoader().displayScaled(url, appIcon, null, width);
    }

    private void setStoreIcon() {
        if (SdkUtils.isFireTv()) {
            appIcon.setImageResource(R.drawable.color_tv_icon_amazon);
        } else {
            appIcon.setImageResource(R.drawable.color_tv_icon_google_play);
        }
    }

    public void setPrice(CharSequence price) {
        // A null or empty price hides the price and the first separator, which setRating shows
        // again on each bind.
        if (!TextUtils.isEmpty(price)) {
            priceView.setText(price);
            priceView.setVisibility(View.VISIBLE);
        } else {
            hidePrice();
        }
    }

    /**
     * Inside bind, setRating runs within super.bind before setPrice. So an empty price hides
     * separator1 even when a rating is shown.
     */
    private void hidePrice() {
        priceView.setVisibility(View.GONE);
        separator1.setVisibility(View.GONE);
    }

    /**
     * Zero still shows "0", and only a negative count hides the reviews. Locale.US keeps ASCII
     * digits on any device locale.
     */
    public void setReviewCount(int count) {
        if (count >= 0) {
            reviewView.setText(String.format(Locale.US, "%d", count));
            reviewView.setVisibility(View.VISIBLE);
            separator2.setVisibility(View.VISIBLE);
        } else {
            hideReviews();
        }
    }

    /**
     * This also hides ratingStar, which setRating made visible earlier in bind. The visible branch
     * of setReviewCount does not restore it; only setRating on the next bind does.
     */
    private void hideReviews() {
        reviewView.setVisibility(View.GONE);
        ratingStar.setVisibility(View.GONE);
        separator2.setVisibility(View.GONE);
    }

    public void setActionText(String actionText) {
        actionTextView.setText(actionText);
    }

    public void setActionIcon(ActionButton config) {
        // Only email, SMS and call actions get an icon. Other actions hide the icon view. The
        // padding and height that SMS and call change are reset first.
        actionIcon.setPadding(0, 0, 0, 0);
        // LayoutParams height is in pixels: 28 is the default and the call action uses 24.
        actionIcon.getLayoutParams().height = 28;
        if (config.isClickToEmail()) {
            iconDrawable = resources.getDrawable(R.drawable.color_tv_icon_mail);
        } else if (config.isClickToSms()) {
            iconDrawable = resources.getDrawable(R.drawable.color_tv_icon_sms);
            actionIcon.setPadding(0, 2, 0, 0);
        } else if (config.isClickToCall()) {
            iconDrawable = resources.getDrawable(R.drawable.color_tv_icon_phone);
            actionIcon.getLayoutParams().height = 24;
        } else {
            // Clearing iconDrawable makes applyFocusedColors and applyUnfocusedColors skip
            // actionIcon.
            iconDrawable = null;
            actionIcon.setVisibility(View.GONE);
            return;
        }
        actionIcon.setImageDrawable(iconDrawable);
        actionIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTextColors() {
        super.applyTextColors();
        priceView.setTextColor(primaryColor);
        reviewView.setTextColor(primaryColor);
        actionTextView.setTextColor(primaryTextColor);
    }

    @Override
    protected void applyViewColors() {
        super.applyViewColors();
        // MULTIPLY scales each pixel of the icon by the color.
        reviewIconDrawable.mutate().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        backgroundDrawable.mutate().setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
        reviewIcon.setImageDrawable(reviewIconDrawable);
        setGenreBackground(actionButton, backgroundDrawable);
    }

    /**
     * Resets the images to white and empties the title, description and genre chips, so a recycled
     * holder shows nothing from its last item. FeaturedAdapter calls this from onViewRecycled.
     */
    @Override
    public void clear() {
        super.clear();
        backgroundImage.setImageResource(R.color.color_tv_white);
        appIcon.setImageResource(R.color.color_tv_white);
        genresContainer.removeAllViews();
        titleView.setText("");
        descriptionView.setText("");
    }

    /**
     * On focus the colors swap roles. The button background moves from accentColor to
     * primaryTextColor, and the action label and icon move the other way. Price, reviews and the
     * review icon move from primaryColor to primaryTextColor.
     */
    @Override
    public void applyFocusedColors() {
        super.applyFocusedColors();
        animations.animateBackgroundTint(accentColor, primaryTextColor, actionButton, buttonDrawable);
        animations.animateTextColor(primaryColor, primaryTextColor, priceView);
        animations.animateTextColor(primaryColor, primaryTextColor, reviewView);
        animations.animateTextColor(primaryTextColor, accentColor, actionTextView);
        animations.animateImageTint(primaryColor, primaryTextColor, reviewIcon, reviewIconDrawable);
        if (iconDrawable != null) {
            animations.animateImageTint(primaryTextColor, accentColor, actionIcon, iconDrawable);
        }
    }

    @Override
    public void applyUnfocusedColors() {
        // Each animation here is the reverse of one in applyFocusedColors, so keep the two lists
        // matched when adding a view.
        super.applyUnfocusedColors();
        animations.animateBackgroundTint(primaryTextColor, accentColor, actionButton, buttonDrawable);
        animations.animateTextColor(primaryTextColor, primaryColor, priceView);
        animations.animateTextColor(primaryTextColor, primaryColor, reviewView);
        animations.animateTextColor(accentColor, primaryTextColor, actionTextView);
        animations.animateImageTint(primaryTextColor, primaryColor, reviewIcon, reviewIconDrawable);
        if (iconDrawable != null) {
            animations.animateImageTint(accentColor, primaryTextColor, actionIcon, iconDrawable);
        }
    }

    @Override
    public void bind(AdResponse.Ad item) {
        super.bind(item);
        String actionText = SdkUtils.buildActionLabel(item);
        loadBackground(item.getBackgroundUrl());
        setPrice(item.getPrice());
        setReviewCount(item.getReviews());
        setActionText(actionText);
        setActionIcon(item.getActionButton());
        loadAppIcon(item.getIconUrl());
        // This runs last so the tints are reapplied after every field of this possibly recycled
        // holder is filled.
        refreshStyle();
    }
}
