/*
 * Video card with a title, a description, a favourite heart and a play button over a black mask.
 * bindVideo binds the preview and the text and then applies a theme whose text tint and card
 * background bindItem may have replaced, so bindItem must run first for its colors to show. Focus
 * hides the mask, and losing focus stops the preview and shows the mask. pulsePlayButton makes the
 * play button grow and shrink briefly, and countdowns go to a controller that each
 * prepareCountdown replaces.
 */
package ads;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.android.R;

public class VideoViewHolder<T extends BaseResponse.ResponseItem> extends BaseViewHolder<T>
        implements AutoPlayable {
    private final ImageView thumbnailView;
    private final ImageView playButton;
    private final ImageView blackMask;
    private final TextView titleLabel;
    private final TextView descriptionView;
    private final VideoPreviewHelper videoPreview;
    private final ImageView favoriteIcon;

    private Drawable heartIcon;

    private int textTint;
    private int backgroundColor;

    private CountdownController autoPlayTimer;

    public VideoViewHolder(View itemView) {
        super(itemView);
        thumbnailView = (ImageView) itemView.findViewById(R.id.ivVideoThumbnail);
        playButton = (ImageView) itemView.findViewById(R.id.ivPlayButton);
        blackMask = (ImageView) itemView.findViewById(R.id.ivBlackMask);
        // Looks up the same tvTitle id as the parent's titleView, so both fields refer to one
        // view.
        titleLabel = (TextView) itemView.findViewById(R.id.tvTitle);
        descriptionView = (TextView) itemView.findViewById(R.id.tvDescription);
        favoriteIcon = (ImageView) itemView.findViewById(R.id.ivFavoriteIcon);
        videoPreview = new VideoPreviewHelper(itemView, itemView);
        // Defaults that bindItem may overwrite before bindVideo applies them.
        loadColors();
    }

    private void loadColors() {
        textTint = resources.getColor(R.color.color_tv_mobile_units_center_text_primary);
        backgroundColor = resources.getColor(R.color.color_tv_dark_mobile_item);
        heartIcon = resources.getDrawable(R.drawable.color_tv_icon_heart);
    }

    @Override
    public void setTitle(CharSequence text) {
        titleLabel.setText(text);
    }

    public void setDescription(String text) {
        descriptionView.setText(text);
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        // The whole card is the click target, and it is also the view the countdown clicks when it
        // finishes.
        itemView.setOnClickListener(clickListener);
    }

    public void setOnFavoriteClickListener(View.OnClickListener clickListener) {
        favoriteIcon.setOnClickListener(clickListener);
    }

    @Override
    public void prepareCountdown(int countdownValue) {
        // A new controller is created on each call; the old one is cancelled first.
        if (autoPlayTimer != null) {
            autoPlayTimer.cancelCountdown();
        }
        autoPlayTimer = new CountdownController(itemView);
        autoPlayTimer.prepareCountdown(countdownValue);
    }

    @Override
    public void startCountdown() {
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

    public void pulsePlayButton() {
        // Fades the mask out over 400 ms only if it is still visible, so a pulse after hideOverlay
        // skips the fade.
        if (blackMask.getVisibility() == View.VISIBLE) {
            animations.fadeImage(1, 0, blackMask, 400);
        }

        // Shows the play button only if it was GONE; an INVISIBLE button stays hidden but still
        // animates.
        if (playButton.getVisibility() == View.GONE) {
            playButton.setVisibility(View.VISIBLE);
        }

        // Grows to 1.2x in 100 ms, then onAnimationEnd shrinks it back to 1x in another 100 ms,
        // 200 ms in all.
        animations.animateScale(playButton, 1, 1.2f, 100, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                animations.animateScale(playButton, 1.2f, 1, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
    }

    @Override
    public void clear() {
        // Blanks the thumbnail to white and empties both texts; BaseViewHolder.clear is empty, so
        // not calling super loses nothing.
        thumbnailView.setImageResource(R.color.color_tv_white);
        titleLabel.setText("");
        descriptionView.setText("");
    }

    @Override
    public void hideOverlay() {
        blackMask.setVisibility(View.GONE);
    }

    @Override
    public void showOverlay() {
        // Stops the preview first, so the mask covers the thumbnail rather than a running video.
        videoPreview.stopPlayback();
        blackMask.setVisibility(View.VISIBLE);
    }

    public void bindVideo(RecommendationsResponse.Recommendation item) {
        videoPreview.bind(context, item.getPreviewUrl(), item.getThumbnailUrl(), item.getLogoUrl());
        setTitle(item.getTitle());
        setDescription(item.getDescription());
        applyTheme();
    }

    private void applyTheme() {
        titleLabel.setTextColor(textTint);
        descriptionView.setTextColor(textTint);
        itemView.findViewById(R.id.card).setBackgroundColor(backgroundColor);
        heartIcon.mutate().setColorFilter(textTint, PorterDuff.Mode.MULTIPLY);
        favoriteIcon.setImageDrawable(heartIcon);
    }

    @Override
    public void bindItem(BaseResponse format) {
        // Only a RecommendationsResponse changes colors, and only through normal colors; the
        // parent's bindItem is not called, so primaryColor and secondaryColor keep their
        // initColors values.
        if (format instanceof RecommendationsResponse) {
            applyColors(format.getTextColor());
            // The response's background color pair sets the card background.
            applySecondaryColor(format.getBackgroundColor());
        }
    }

    private void applyColors(BaseResponse.ColorPair colors) {
        if (colors != null && colors.getNormalColor() != null) {
            textTint = colors.getNormalColor();
        }
    }

    private void applySecondaryColor(BaseResponse.ColorPair colors) {
        if (colors != null && colors.getNormalColor() != null) {
            backgroundColor = colors.getNormalColor();
        }
    }

    @Override
    public void onAttach() {
        // Playback starts only if the card is already focused and has a playable preview.
        videoPreview.schedulePlayback();
    }
}
