/*
 * Looks up colors and drawables for a context, calling the platform method on newer APIs and the
 * support-library compat method on older ones.
 */
package ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class ResourceHelper {
    private final Context context;
    private final Resources resources;

    public ResourceHelper(Context context) {
        this.context = context;
        resources = context.getResources();
    }

    @SuppressWarnings("deprecation")
    public int getColor(int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 a color is resolved with no theme, since null is passed.
            return resources.getColor(resId, null);
        } else {
            return ContextCompat.getColor(context, resId);
        }
    }

    @SuppressWarnings("deprecation")
    public Drawable getDrawable(int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the context resolves the drawable itself. Older versions go through
            // ContextCompat.
            return context.getDrawable(resId);
        } else {
            return ContextCompat.getDrawable(context, resId);
        }
    }
}
