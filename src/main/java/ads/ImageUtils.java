package ads;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageUtils {

    /**
     * Clears the view and recycles the bitmap it showed; ImageLoader gives each view its own bitmap.
     */
    public static void releaseImage(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Cleared before recycling, so the view never draws a recycled bitmap.
        view.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
        }
    }
}
