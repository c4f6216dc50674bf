/*
 * Base holder for grid cards. It adds a description, a one-decimal rating with a star, and two
 * separators to the genre views it inherits. Its color scheme has four parts: initColors sets
 * white defaults, bindItem may replace primaryTextColor and accentColor from the response, and
 * refreshStyle paints the resting state. applyFocusedColors and applyUnfocusedColors animate the
 * card background between primaryTextColor and accentColor, and the text, tints and separators
 * between primaryColor and secondaryColor.
 */
package ads;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.android.R;

import java.util.Locale;

public abstract class ContentViewHolder<T extends BaseResponse.ResponseItem> extends GenresViewHolder<T> {

    protected final TextView descriptionView;
    protected final TextView ratingView;
    protected final ImageView ratingStar;

    /**
     * The separators are shown and hidden together with the rating, and in AdViewHolder also with
     * the price and reviews.
     */
    protected final View separator1;
    protected final View separator2;

    /**
     * Set by loadRatingIcon, which initDrawables calls.
     */
    private Drawable ratingIcon;

    /**
     * primaryTextColor is the card background, not only a text color. applyViewColors paints
     * R.id.card with it, and focus moves the card from this color to accentColor.
     */
    protected int primaryTextColor;
    protected int accentColor;

    public ContentViewHolder(View itemView) {
        super(itemView);
        descriptionView = (TextView) itemView.findViewById(R.id.tvDescription);
        ratingView = (TextView) itemView.findViewById(R.id.tvRating);
        ratingStar = (ImageView) itemView.findViewById(R.id.ivRatingStar);
        separator1 = itemView.findViewById(R.id.vContentSeparator1);
        separator2 = itemView.findViewById(R.id.vContentSeparator2);
    }

    @Override
    protected void initDrawables() {
        super.initDrawables();
        // loadRatingIcon is a hook. AdViewHolder overrides it to load its own drawables at the
        // same point.
        loadRatingIcon();
    }

    @Override
    protected void initColors() {
        super.initColors();
        secondaryColor = resources.getColor(android.R.color.white);
        primaryTextColor = resources.getColor(android.R.color.white);
    }

    protected void loadRatingIcon() {
        ratingIcon = resources.getDrawable(R.drawable.color_tv_icon_ratings_white);
    }

    @Override
    public void bindItem(BaseResponse response) {
        super.bindItem(response);
        // The colors are only stored here, after super.bindItem. They take effect at the next
        // refreshStyle or focus change.
        applyColors(response.getBackgroundColor());
    }

    private void applyColors(BaseResponse.ColorPair colorPair) {
        // A missing pair or color keeps the defaults from initColors.
        if (colorPair != null) {
            if (colorPair.getSelectedColor() != null) {
                // These getters return boxed values, and each null check keeps the default from
                // initColors. The selected color is the focused card background; the normal color
                // is the unfocused one.
                accentColor = colorPair.getSelectedColor();
            }
            if (colorPair.getNormalColor() != null) {
                primaryTextColor = colorPair.getNormalColor();
            }
        }
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public void setRating(Double rating) {
        // NaN hides the rating, star and separator1. Otherwise Locale.US with %.1f gives a '.'
        // decimal point, so 4.26 shows as "4.3".
        if (!rating.isNaN()) {
            ratingView.setText(String.format(Locale.US, "%.1f", rating));
            ratingView.setVisibility(View.VISIBLE);
            ratingStar.setVisibility(View.VISIBLE);
            separator1.setVisibility(View.VISIBLE);
        } else {
            hideRating();
        }
    }

    private void hideRating() {
        ratingView.setVisibility(View.GONE);
        ratingStar.setVisibility(View.GONE);
        separator1.setVisibility(View.GONE);
    }

    /**
     * Paints the resting state directly, with no animation.
     */
    public void refreshStyle() {
        applyTextColors();
        applyViewColors();
    }

    protected void applyTextColors() {
        descriptionView.setTextColor(primaryColor);
        ratingView.setTextColor(primaryColor);
        titleView.setTextColor(primaryColor);
    }

    protected void applyViewColors() {
        ratingIcon.mutate().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        ratingStar.setImageDrawable(ratingIcon);
        // This matches the unfocused end of the focus animations.
        itemView.findViewById(R.id.card).setBackgroundColor(primaryTextColor);
        separator1.setBackgroundColor(primaryColor);
        separator2.setBackgroundColor(primaryColor);
    }

    @Override
    public void applyFocusedColors() {
        super.applyFocusedColors();
        View view = itemView.findViewById(R.id.card);
        animations.animateBackgroundColor(primaryTextColor, accentColor, view);
        animations.animateTextColor(primaryColor, secondaryColor, titleView);
        animations.animateTextColor(primaryColor, secondaryColor, descriptionView);
        animations.animateTextColor(primaryColor, secondaryColor, ratingView);
        animations.animateImageTint(primaryColor, secondaryColor, ratingStar, ratingIcon);
        animations.animateBackgroundColor(primaryColor, secondaryColor, separator1);
        animations.animateBackgroundColor(primaryColor, secondaryColor, separator2);
        // Every child of genresContainer is cast to TextView, and its background is tinted, so
        // genre chips must be TextViews with a background.
        for (int i = 0; i < genresContainer.getChildCount(); i++) {
            TextView genre = (TextView) genresContainer.getChildAt(i);
            animations.animateTextColor(primaryColor, secondaryColor, genre);
            animations.animateBackgroundTint(primaryColor, secondaryColor, genre, genre.getBackground());
        }
    }

    @Override
    public void applyUnfocusedColors() {
        super.applyUnfocusedColors();
        View view = itemView.findViewById(R.id.card);
        animations.animateBackgroundColor(accentColor, primaryTextColor, view);
        animations.animateTextColor(secondaryColor, primaryColor, titleView);
        animations.animateTextColor(secondaryColor, primaryColor, descriptionView);
        animations.animateTextColor(secondaryColor, primaryColor, ratingView);
        animations.animateImageTint(secondaryColor, primaryColor, ratingStar, ratingIcon);
        animations.animateBackgroundColor(secondaryColor, primaryColor, separator1);
        animations.animateBackgroundColor(secondaryColor, primaryColor, separator2);
        for (int i = 0; i < genresContainer.getChildCount(); i++) {
            TextView genre = (TextView) genresContainer.getChildAt(i);
            animations.animateTextColor(secondaryColor, primaryColor, genre);
            animations.animateBackgroundTint(secondaryColor, primaryColor, genre, genre.getBackground());
        }
    }

    @Override
    public void bind(T item) {
        super.bind(item);
        // NaN, not null, is the rating value that hides the rating views.
        setRating(item.getRating());
        setDescription(item.getDescription());
    }
}
