package ads;

import android.support.annotation.NonNull;

import com.valvozo.android.AppComponent;
import com.valvozo.android.ColorTvSdk;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Sends the tracking and impression URLs of one VAST ad.
 */
public class VastTracker {
    private VastAd vast;
    private Map<TrackingEvent, List<String>> trackingUrls;

    public VastTracker(VastAd vast) {
        this.vast = vast;
        trackingUrls = vast.getTrackingEvents();
    }

    public void track(final TrackingEvent event, final ResponseListener listener) {
        // Requests run on the network thread, so the listener is called there, once per successful
        // URL.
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

    public void sendImpressions() {
        List<String> impressions = vast.getImpressions();
        for (final String impression : impressions) {
            AppComponent.ComponentHolder.getInstance().getAdInteractionManager().trackUrl(impression, HttpRequester.HttpMethod.GET);
        }
    }

    /**
     * Returns null when the ad has no media files.
     */
    public MediaFile pickBestMedia() {
        List<MediaFile> mediaFiles = vast.getMediaFiles();

        if (mediaFiles.isEmpty()) {
            return null;
        } else {
            MediaFile mediaFile = mediaFiles.get(0);
            for (int i = 1; i < mediaFiles.size(); i++) {
                MediaFile mediaFile2 = mediaFiles.get(i);
                mediaFile = chooseBetter(mediaFile2, mediaFile);
            }
            return mediaFile;
        }
    }

    private MediaFile chooseBetter(MediaFile mediaFile2, MediaFile mediaFile) {
        // Products of width and height; very large dimensions could overflow int.
        int resolution1 = mediaFile2.getHeight() * mediaFile2.getWidth();
        int resolution2 = mediaFile.getHeight() * mediaFile.getWidth();

        // 1080x1920 is preferred over any other size, larger or not; 1920x1080 gives the same
        // product. Ties fall back to bitrate.
        if (resolution1 == 1080 * 1920 && resolution2 == 1080 * 1920) {
            mediaFile2 = pickHigherBitrate(mediaFile2, mediaFile);
        } else if (resolution1 == 1080 * 1920) {
            mediaFile2 = mediaFile2;
        } else if (resolution2 == 1080 * 1920) {
            mediaFile2 = mediaFile;
        } else if (resolution1 == resolution2) {
            mediaFile2 = pickHigherBitrate(mediaFile2, mediaFile);
        } else if (resolution1 > resolution2) {
            mediaFile2 = mediaFile2;
        } else {
            mediaFile2 = mediaFile;
        }
        return mediaFile2;
    }

    @NonNull
    private MediaFile pickHigherBitrate(MediaFile mediaFile2, MediaFile mediaFile) {
        // Equal bitrates keep the second argument, the earlier winner.
        if (mediaFile2.getBitrate() > mediaFile.getBitrate()) {
            return mediaFile2;
        } else {
            return mediaFile;
        }
    }
}
