/*
 * Overlay-style recommendation card with a thumbnail or video preview, a duration badge, genre
 * chips and an unfocused overlay frame. Losing focus stops the preview and brings back the overlay
 * and the genres, and gaining focus hides them only if itemView really has focus. Its genre chips
 * are larger and use a simplified background, and primaryColor defaults to white. Countdown calls
 * go through a CountdownController that each prepareCountdown creates anew.
 */
package ads;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.R;

public class OverlayViewHolder extends GenresViewHolder<RecommendationsResponse.Recommendation>
        implements AutoPlayable {

    private final FrameLayout unfocusedOverlay;
    private final LinearLayout durationContainer;
    private final TextView durationLabel;
    private final VideoPreviewHelper videoPreview;
    private CountdownController autoPlayTimer;

    public OverlayViewHolder(View itemView) {
        // By the time super() returns, initColors has set primaryColor to white, before any genre
        // chip exists.
        super(itemView);

        unfocusedOverlay = (FrameLayout) itemView.findViewById(R.id.flUnfocusedOverlay);
        durationContainer = (LinearLayout) itemView.findViewById(R.id.llDuration);
        durationLabel = (TextView) itemView.findViewById(R.id.tvDuration);

        videoPreview = new VideoPreviewHelper(itemView, itemView);
    }

    @Override
    protected void initColors() {
        super.initColors();
        // Replaces the parent's default after it runs; bindItem can still replace it with a
        // response's normal text color.
        primaryColor = resources.getColor(android.R.color.white);
    }

    public void setDuration(int millis) {
        // Zero or less hides the whole badge container, not just the label.
        if (millis > 0) {
            String formatted = TimeFormatter.formatDuration(millis);
            durationLabel.setText(formatted);
            durationContainer.setVisibility(View.VISIBLE);
        } else {
            hideDuration();
        }
    }

    private void hideDuration() {
        durationContainer.setVisibility(View.GONE);
    }

    @Override
    public void bind(RecommendationsResponse.Recommendation item) {
        super.bind(item);
        videoPreview.bind(context, item.getPreviewUrl(), item.getThumbnailUrl(), item.getLogoUrl());
        setDuration(item.getDurationSeconds());
    }

    @Override
    public void hideOverlay() {
        // Checks focus itself, so a call while unfocused leaves the overlay and genres showing.
        if (itemView.isFocused()) {
            unfocusedOverlay.setVisibility(View.GONE);
            genresContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach() {
        videoPreview.schedulePlayback();
    }

    @Override
    public void showOverlay() {
        // The preview stops before the overlay covers the card again.
        videoPreview.stopPlayback();
        genresContainer.setVisibility(View.VISIBLE);
        unfocusedOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void clear() {
        // The parent clear removes the genre chips, and resetPreview then frees the thumbnail
        // image and releases the video view.
        super.clear();
        videoPreview.resetPreview();
    }

    @Override
    public void prepareCountdown(int countdownValue) {
        // Each call builds a new controller on itemView, which must contain the countdown timer
        // layout; start and cancel are ignored until the first call.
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

    @SuppressWarnings("deprecation")
    @Override
    protected TextView createGenreView(String genre) {
        // Larger variant of the parent's chip: it wraps its height and uses 10 sp text with wider
        // pixel margins and padding.
        TextView genreTextView = new TextView(genresContainer.getContext());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp.setMargins(10, 0, 10, 0);
        genreTextView.setLayoutParams(lp);

        genreTextView.setText(genre.toUpperCase());
        genreTextView.setTextSize(10);
        genreTextView.setPadding(12, 4, 12, 4);
        genreTextView.setEllipsize(TextUtils.TruncateAt.END);
        genreTextView.setSingleLine();
        genreTextView.setTextColor(primaryColor);

        Drawable unfocusedGenreDrawable = resources
                .getDrawable(R.drawable.color_tv_button_content_genre_simplified);
        unfocusedGenreDrawable.mutate().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        setGenreBackground(genreTextView, unfocusedGenreDrawable);

        return genreTextView;
    }
}
