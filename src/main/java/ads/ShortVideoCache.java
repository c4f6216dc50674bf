/*
 * Keeps recommendation preview clips in their own cache folder, separate from the ad videos.
 */
package ads;

import android.content.Context;

/**
 * Preview clips of recommendations.
 */
public class ShortVideoCache extends VideoCache {

    public ShortVideoCache(Context context, ThreadDispatcher dispatcher) {
        super(context, dispatcher, "color_tv_previews");
    }
}
