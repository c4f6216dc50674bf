/*
 * Sends VAST tracking and impression requests for one parsed ad and chooses which of its media
 * files to play. Tracking URLs are read from the ad once, at construction. Each track call sends
 * every URL for the event from the network thread and reports each response to the listener. Media
 * choice walks the files once, keeping a running best.
 */
package ads;

import android.support.annotation.NonNull;

import com.valvozo.android.AppComponent;
import com.valvozo.android.ColorTvSdk;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class VastTracker {
    private VastAd vast;
    private Map<TrackingEvent, List<String>> trackingUrls;

    public VastTracker(VastAd vast) {
        this.vast = vast;
        trackingUrls = vast.getTrackingEvents();
    }

    /**
     * Each URL is requested in turn. An IOException on one is logged and the rest are still sent,
     * and the listener is called once for each URL that returns a response.
     */
    public void track(final TrackingEvent event, final ResponseListener listener) {
        AppComponent.ComponentHolder.getInstance().getThreadDispatcher().execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                List<String> urls = trackingUrls.get(event);

                if (urls != null) {
                    for (String url : urls) {
                        sendTrackingUrl(url);
                    }
                } else {
                    SdkLog.logWarning("No url for tracking event: " + event.name());
                }
            }

            private void sendTrackingUrl(String url) {
                try {
                    HttpResponse response = AppComponent.ComponentHolder.getInstance().getHttpRequester().execute(url, null, HttpRequester.HttpMethod.GET);
                    listener.onResponse(response);
                } catch (IOException e) {
                    SdkLog.logError("Error while sending tracking event: " + event.name());

                    if (ColorTvSdk.isDebugMode()) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Impression URLs are re-read from the ad on each call, and each is passed to the interaction
     * manager as a GET.
     */
    public void sendImpressions() {
        List<String> impressions = vast.getImpressions();
        for (final String impression : impressions) {
            AppComponent.ComponentHolder.getInstance().getAdInteractionManager().trackUrl(impression, HttpRequester.HttpMethod.GET);
        }
    }

    /**
     * Returns null when the ad has no media files; otherwise the first file is the starting best,
     * and later ones can replace it through chooseBetter.
     */
    public MediaFile pickBestMedia() {
        List<MediaFile> mediaFiles = vast.getMediaFiles();

        if (mediaFiles.isEmpty()) {
            return null;
        } else {
            MediaFile best = mediaFiles.get(0);
            for (int i = 1; i < mediaFiles.size(); i++) {
                MediaFile candidate = mediaFiles.get(i);
                best = chooseBetter(candidate, best);
            }
            return best;
        }
    }

    /**
     * Prefers a pixel count of exactly 1920 by 1080 over any other, even a larger one, then the
     * larger pixel count, then the higher bitrate on equal counts. For example, 1280x720, then
     * 1920x1080, then 3840x2160 ends on 1920x1080, because once the best has the preferred count
     * only another such file can replace it.
     */
    private MediaFile chooseBetter(MediaFile candidate, MediaFile best) {
        int candidateResolution = candidate.getHeight() * candidate.getWidth();
        int bestResolution = best.getHeight() * best.getWidth();

        MediaFile better;
        if (candidateResolution == 1080 * 1920 && bestResolution == 1080 * 1920) {
            better = pickHigherBitrate(candidate, best);
        } else if (candidateResolution == 1080 * 1920) {
            better = candidate;
        } else if (bestResolution == 1080 * 1920) {
            better = best;
        } else if (candidateResolution == bestResolution) {
            better = pickHigherBitrate(candidate, best);
        } else if (candidateResolution > bestResolution) {
            better = candidate;
        } else {
            better = best;
        }
        return better;
    }

    @NonNull
    private MediaFile pickHigherBitrate(MediaFile candidate, MediaFile best) {
        // Only a strictly higher bitrate wins, so on equal bitrates the file seen earlier stays.
        if (candidate.getBitrate() > best.getBitrate()) {
            return candidate;
        } else {
            return best;
        }
    }
}
