package ads;

import android.content.Context;

/**
 * Media files of VAST video ads.
 */
public class LongVideoCache extends VideoCache {

    /**
     * Its own cache folder, separate from the one ShortVideoCache uses.
     */
    public LongVideoCache(Context context, ThreadDispatcher dispatcher) {
        super(context, dispatcher, "color_tv_ad_videos");
    }
}
