/*
 * Counts down a per-placement budget held in a concurrent map of atomic counters and notifies the
 * listener when a count reaches zero. preloadAssets seeds the counter, then each item either
 * starts a preview download on the primary cache or is counted at once. The download callback
 * counts the item on success or failure alike. preloadMedia is separate: it downloads the chosen
 * media of the last VAST response through the secondary cache and reports through the caller's
 * video callback.
 */
package ads;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Preloads the preview videos of a recommendations response and calls the listener once when a
 * budget of up to eight assets has been counted down, plus a single VAST ad video.
 */
public class MediaPreloader {
    private VideoCache primaryCache;
    private VideoCache secondaryCache;
    private ConcurrentHashMap<String, AtomicInteger> pendingCounts;

    public MediaPreloader(VideoCache primaryCache, VideoCache secondaryCache) {
        this.primaryCache = primaryCache;
        this.secondaryCache = secondaryCache;
        pendingCounts = new ConcurrentHashMap<>();
    }

    public void preloadMedia(AdResponse.Ad ad, VideoCache.VideoCallback callback) {
        List<VastTracker> trackers = ImageSelector.parseAll(ad.getVastResponses());
        // Only the last parsed VAST response supplies the media here; earlier ones are not
        // consulted.
        VastTracker vastTracker = trackers.get(trackers.size() - 1);

        MediaFile media = vastTracker.pickBestMedia();
        secondaryCache.downloadVideo(media.getUrl(), callback);
    }

    /**
     * Five items give a budget of five, and the listener fires when the fifth is counted. Twelve
     * items give a budget of eight, and items at index 8 and above are downloaded but never
     * counted. With no items the budget is zero and nothing decrements it, so the listener is not
     * called.
     */
    public void preloadAssets(BaseResponse response, PreloadListener listener) {
        final String key = response.getPlacement();
        // The budget is eight items, or all of them when there are fewer; putting the key again
        // resets any earlier count for the same placement.
        pendingCounts.put(response.getPlacement(), new AtomicInteger(Math.min(8, response.getItems().size())));

        for (int i = 0; i < response.getItems().size(); i++) {
            BaseResponse.ResponseItem item = response.getItems().get(i);
            if (item instanceof RecommendationsResponse.Recommendation) {
                preloadAsset(key, i, (RecommendationsResponse.Recommendation) item, listener);
            } else {
                countAsset(listener, key, i);
            }
        }
    }

    /**
     * Only the first eight indices decrement the budget, matching the cap set in preloadAssets.
     */
    private void countAsset(PreloadListener listener, String key, int i) {
        if (i < 8) {
            decrementAndNotify(key, listener);
        }
    }

    /**
     * Notifies only when a decrement lands exactly on zero; without a counter for the key, every
     * call notifies.
     */
    private void decrementAndNotify(String key, PreloadListener listener) {
        AtomicInteger count = pendingCounts.get(key);

        if (count != null) {
            int newCount = count.decrementAndGet();
            if (newCount == 0 && listener != null) {
                listener.onComplete();
            }
        } else {
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    private void preloadAsset(String placement, final int index, RecommendationsResponse.Recommendation item, final PreloadListener preloadListener) {
        String url = item.getPreviewUrl();

        // A recommendation without a preview URL is counted immediately instead of downloaded.
        if (!TextUtils.isEmpty(url)) {
            primaryCache.downloadVideo(url, new PreloadCallback(index, placement, preloadListener));
        } else {
            countAsset(preloadListener, placement, index);
        }
    }

    public interface PreloadListener {
        void onComplete();
    }

    /**
     * Binds the placement and index so the asynchronous result counts against the right budget;
     * success and failure count alike, so a failed download still moves the count toward zero.
     */
    private class PreloadCallback implements VideoCache.VideoCallback {
        private final int index;
        private final String key;
        private final PreloadListener listener;

        public PreloadCallback(int index, String key, PreloadListener listener) {
            this.index = index;
            this.key = key;
            this.listener = listener;
        }

        @Override
        public void onDownloaded(String url) {
            countAsset(listener, key, index);
        }

        @Override
        public void onFailed(String url) {
            countAsset(listener, key, index);
        }
    }
}
