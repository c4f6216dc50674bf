/*
 * Adds a row of genre chips to a card. bind appends one TextView per genre to the genres
 * container, and clear empties it so a recycled row does not stack old chips. Each chip is
 * upper-cased, single-line, ellipsized and given a background tinted with primaryColor.
 */
package ads;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.R;

import java.util.List;

public abstract class GenresViewHolder<T extends BaseResponse.ResponseItem> extends BaseViewHolder<T> {

    protected final LinearLayout genresContainer;

    public GenresViewHolder(View itemView) {
        super(itemView);
        genresContainer = (LinearLayout) itemView.findViewById(R.id.llGenres);
        init();
    }

    public void addGenres(List<String> genres) {
        TextView genreTextView;

        // The list must be non-null; an empty list adds no chips.
        for (String genre: genres) {
            genreTextView = createGenreView(genre);
            genresContainer.addView(genreTextView);
        }
    }

    @SuppressWarnings("deprecation")
    protected TextView createGenreView(String genre) {
        TextView genreTextView = new TextView(genresContainer.getContext());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Margins and padding are raw pixels, not dp, and setTextSize(5) is read as sp.
        lp.setMargins(5, 0, 5, 0);
        genreTextView.setLayoutParams(lp);

        genreTextView.setText(genre.toUpperCase());
        genreTextView.setTextSize(5);
        genreTextView.setPadding(8, 4, 8, 0);
        genreTextView.setEllipsize(TextUtils.TruncateAt.END);
        genreTextView.setSingleLine();
        genreTextView.setTextColor(primaryColor);

        Drawable unfocusedGenreDrawable = resources.getDrawable(R.drawable.color_tv_button_content_genre_normal);
        // mutate() gives this chip its own drawable state, so tinting it leaves other uses of the
        // resource alone.
        unfocusedGenreDrawable.mutate().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        setGenreBackground(genreTextView, unfocusedGenreDrawable);

        return genreTextView;
    }

    protected void setGenreBackground(View view, Drawable genreBackground) {
        // setBackground exists from Jelly Bean on; older versions use the deprecated
        // setBackgroundDrawable, which is why the warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(genreBackground);
        } else {
            view.setBackgroundDrawable(genreBackground);
        }
    }

    @Override
    public void bind(T item) {
        super.bind(item);
        addGenres(item.getGenres());
    }

    @Override
    public void clear() {
        super.clear();
        genresContainer.removeAllViews();
    }
}
