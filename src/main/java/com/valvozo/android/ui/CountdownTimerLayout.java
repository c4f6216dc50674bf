/*
 * Custom view showing a countdown as a progress bar with a seconds label and a close button that
 * replaces the label when the count ends. Every constructor inflates the same layout and, when XML
 * attributes are given, reads the "small" flag to switch to smaller drawables and text. Callers
 * first set the total with setTotalMillis, then report remaining time through setProgress, and
 * finally call showCloseButton; hideControls and showControls toggle the close button, bar and
 * background together.
 */
package com.valvozo.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvozo.android.R;

import java.util.Locale;

public class CountdownTimerLayout extends FrameLayout {

    private ProgressBar progressBar;
    private TextView timerText;
    private ImageView closeButton;
    private View progressBackground;
    /**
     * Full length in milliseconds; it is both the bar's maximum and the upper bound of the seconds
     * shown.
     */
    private int totalMillis;

    public CountdownTimerLayout(@NonNull final Context context) {
        super(context);
        init(context, null);
    }

    public CountdownTimerLayout(@NonNull final Context context,
                                @Nullable final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CountdownTimerLayout(@NonNull final Context context,
                                @Nullable final AttributeSet attrs,
                                final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CountdownTimerLayout(@NonNull final Context context,
                                @Nullable final AttributeSet attrs,
                                final int defStyleAttr,
                                final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Inflating with attachToRoot true adds the layout's views as children of this view, so
     * findViewById below can find them.
     */
    private void init(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.color_tv_countdown_timer, this, true);
        progressBar = (ProgressBar) findViewById(R.id.pbTimer);
        timerText = (TextView) findViewById(R.id.tvTimer);
        closeButton = (ImageView) findViewById(R.id.ivClose);
        progressBackground = findViewById(R.id.progressBackground);

        applyAttributes(context, attrs);
    }

    private void applyAttributes(@NonNull final Context context,
                                 @Nullable final AttributeSet attributeSet) {
        // Null when the view is built in code, in which case the default sizes from the layout
        // stay.
        if (null != attributeSet) {
            readStyledAttributes(context, attributeSet);
        }
    }

    private void readStyledAttributes(@NonNull final Context context,
                                      @NonNull final AttributeSet attrs) {

        final TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.CountdownTimerLayout);

        try {
            boolean small = typedArray.getBoolean(R.styleable.CountdownTimerLayout_small, false);

            if (small) {

                final Drawable progressDrawable;
                final Drawable progressBackgroundDrawable;
                // Context.getDrawable exists from API 21; older devices use Resources.getDrawable
                // and setBackgroundDrawable instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    progressDrawable =
                            context.getDrawable(R.drawable.color_tv_small_counter);
                    progressBackgroundDrawable =
                            context.getDrawable(R.drawable.color_tv_small_counter_background);
                    progressBar.setBackground(progressBackgroundDrawable);
                } else {
                    progressDrawable =
                            context.getResources().getDrawable(R.drawable.color_tv_small_counter);
                    progressBackgroundDrawable = context.getResources()
                            .getDrawable(R.drawable.color_tv_small_counter_background);
                    progressBar.setBackgroundDrawable(progressBackgroundDrawable);
                }

                progressBar.setProgressDrawable(progressDrawable);
                // The size is applied in pixels because getDimensionPixelSize has already
                // converted the dimension.
                timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources()
                                .getDimensionPixelSize(R.dimen.color_tv_small_countdown_timer_text_size));
            }
        } finally {
            // The TypedArray is recycled even when reading throws.
            typedArray.recycle();
        }
    }

    /**
     * For 15000 the label reads "15" and the bar starts full at 15000/15000; integer division
     * drops the remainder, so 15500 also reads "15".
     */
    public void setTotalMillis(final int totalMillis) {
        this.totalMillis = totalMillis;
        timerText.setText(String.format(Locale.US, "%d", totalMillis / 1000));
        progressBar.setMax(this.totalMillis);
        progressBar.setProgress(this.totalMillis);
    }

    public int getTotalMillis() {
        return totalMillis;
    }

    /**
     * The value is the time left, used directly as bar progress with totalMillis as the maximum.
     */
    public void setProgress(final int currentMillis) {
        progressBar.setProgress(currentMillis);
        // Adding 1 to the whole seconds makes the label count down to 1, never 0: 14500 ms and
        // 14001 ms both show 15, and 999 ms shows 1.
        final int currentSeconds = currentMillis / 1000 + 1;
        final int totalSeconds = totalMillis / 1000;
        // Caps the label at the total: with 15000 total, 15000 ms left gives 16, which is shown as
        // 15.
        final int currentApproximatedSeconds = currentSeconds <= totalSeconds
                ? currentSeconds : totalSeconds;
        timerText.setText(String.valueOf(currentApproximatedSeconds));
    }

    public void showCloseButton() {
        // The label is hidden for good here; showControls does not make it visible again.
        timerText.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        // Empties the bar so it matches the finished countdown.
        progressBar.setProgress(0);
    }

    public void hideControls() {
        // The seconds label keeps its visibility, so only the close button, bar and background
        // disappear.
        closeButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBackground.setVisibility(View.GONE);
    }

    public void showControls() {
        // Shows the close button too, even if the countdown has not finished.
        closeButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBackground.setVisibility(View.VISIBLE);
    }
}
