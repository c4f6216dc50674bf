/*
 * Drives a VideoView through parsing, loading, preparing and finishing for one ad. start parses
 * each VAST response into a tracker, attaches the view listeners and takes media from the last
 * tracker. On the network thread it resolves a cached file or the remote URL and probes it, then
 * sets it on the view from the main thread. Once prepared, a progress timer polls playback every
 * 50 ms to send quartile events, and a per-event flag map makes each event go once to every
 * tracker. A streaming error can fall back to downloading the file and preparing again.
 */
package ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.valvozo.android.AppComponent;
import com.valvozo.android.ItemType;
import com.valvozo.android.ui.widgets.ActionButtonView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Plays the video of a VAST ad and sends its tracking events.
 */
public class VideoAdPlayer {
    private final AdResponse.Ad adData;
    
    /**
     * One flag per TrackingEvent, all false after attachPlayerListeners; trackEvent sends an event
     * only while its flag is false.
     */
    private Map<TrackingEvent, Boolean> firedEvents;
    private VideoFragment.VideoCallback actionListener;
    private ActionButtonView actionButton;
    private View flickerMask;
    private VideoView videoView;
    private VideoFragment controller;

    private Activity activity;
    /**
     * Set only by the download fallback; once present, a further playback error deletes it and
     * ends the activity instead of downloading again.
     */
    private File tempVideoFile;
    /**
     * One tracker per VAST response that parsed, in response order; every tracking event and
     * impression goes to all of them.
     */
    private List<VastTracker> adTrackers;
    private AppComponent sdk;
    private ProgressTimer progressTimer;
    /**
     * Given a data source only for engagements; captureFrame reads frames from it.
     */
    private MediaMetadataRetriever metadataRetriever;
    private final boolean isEngagement;

    private MediaFile currentMedia;
    private Countdown countdown;
    /**
     * Becomes true after the first prepare, which keeps impressions from being sent a second time.
     */
    private boolean started = false;

    /**
     * Views, callback and ad data are read from the controller once; setActionListener can replace
     * the callback later.
     */
    public VideoAdPlayer(Activity activity, VideoFragment controller) {
        this.controller = controller;
        this.activity = activity;
        this.videoView = controller.getVideoView();
        this.actionButton = controller.getActionButton();
        this.flickerMask = controller.getFlickerMask();
        this.actionListener = controller.getCallback();
        this.adData = controller.getAdPlacement().getAd();
        this.isEngagement = controller.getAdPlacement().getItemType().equals(ItemType.ENGAGEMENT);
        this.metadataRetriever = new MediaMetadataRetriever();
        this.adTrackers = new ArrayList<>();
        this.sdk = AppComponent.ComponentHolder.getInstance();
    }

    /**
     * Entry point. startTimer, stopTimer and resumeTimer use the progress timer directly, so they
     * need the video to have been prepared after this call.
     */
    public void start() {
        List<String> vastResponses = adData.getVastResponses();
        parseAds(vastResponses);
    }

    /**
     * Only the first Ad element of each response is used.
     */
    private void parseAds(List<String> vastResponses) {
        for (String vastResponse : vastResponses) {
            VastAd vastAd = null;

            try {
                vastAd = VastParser.parseFirstAd(vastResponse);
            } catch (ParserConfigurationException | SAXException | IOException e) {
                SdkLog.logWarning("Error while parsing VAST response");
            }

            // A response that fails to parse adds no tracker.
            if (vastAd != null) {
                adTrackers.add(new VastTracker(vastAd));
            }
        }

        // Listeners go on the view before any URI is set, so the prepare and error callbacks are
        // in place when loading begins.
        attachPlayerListeners();
        chooseMedia();
    }

    private void chooseMedia() {
        // Media comes from the last VAST response; earlier ones add only tracking and impressions.
        // Without a parsed response or a media file, the video finishes as unplayable media do.
        currentMedia = adTrackers.isEmpty() ? null : adTrackers.get(adTrackers.size() - 1).pickBestMedia();
        if (currentMedia == null) {
            controller.onVideoFinished();
            return;
        }
        loadVideo();
    }

    /**
     * The cache lookup and the playability probe, which prepares a MediaPlayer synchronously, run
     * on the network thread; the view is touched only on the main thread.
     */
    private void loadVideo() {
        sdk.getThreadDispatcher().execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                File cachedVideo = sdk.getLongVideoCache().getCachedFile(currentMedia.getUrl());
                final Uri videoUri = MediaUtils.resolveUri(currentMedia.getUrl(), cachedVideo);

                if (MediaUtils.isPlayable(activity, videoUri)) {
                    // If the engagement opens with video we set the video metadata retriever source
                    // so captureFrame can properly work
                    if (isEngagement) {
                        if (cachedVideo != null && cachedVideo.exists()) {
                            metadataRetriever.setDataSource(activity, Uri.fromFile(cachedVideo));
                        } else {
                            // Without a cached file, the retriever reads the remote URL with no
                            // extra headers.
                            metadataRetriever.setDataSource(currentMedia.getUrl(), new HashMap<String, String>());
                        }
                    }

                    showVideo(videoUri);
                } else {
                    // Unplayable media skip straight to the finished state, on the main thread.
                    sdk.getThreadDispatcher().execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                        @Override
                        public void run() {
                            controller.onVideoFinished();
                        }
                    });
                }
            }

            private void showVideo(final Uri videoUri) {
                sdk.getThreadDispatcher().execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                    @Override
                    public void run() {
                        videoView.setVideoURI(videoUri);
                    }
                });
            }
        });
    }

    private void attachPlayerListeners() {
        firedEvents = new ConcurrentHashMap<>();
        for (TrackingEvent supportedEvent : TrackingEvent.values()) {
            firedEvents.put(supportedEvent, false);
        }

        // Marks the controller finished, then sends complete; the responses to that event's
        // tracking requests also report a click for the ad.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                controller.markFinished();
                trackEvent(TrackingEvent.complete);
            }
        });

        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener. An error after the fallback file exists ends the activity. An
        // unknown error while no fallback file exists triggers the download. Any other error ends
        // the activity.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (tempVideoFile != null) {
                    tempVideoFile.delete();
                } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    SdkLog.logWarning("Problems with streaming video. Trying to download and then play the video.");
                    return fallbackToDownload();
                }

                SdkLog.logError("Error while showing VAST ad");
                activity.finish();
                return true;
            }

            // The file goes into the app cache directory under a fixed name; if the download
            // throws, the file stays null and the video counts as finished.
            private boolean fallbackToDownload() {
                final File cacheDir = activity.getCacheDir();
                // Downloads on the network thread; the video view is touched on the main thread.
                sdk.getThreadDispatcher().execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tempVideoFile = FileUtils.downloadFile(cacheDir, currentMedia.getUrl(), "ColorTVTempVideoFile");
                        } catch (Exception e) {
                            SdkLog.logError("Downloading video failed. Cannot play video ad. Go to engagement");
                        }
                        sdk.getThreadDispatcher().execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                            @Override
                            public void run() {
                                if (tempVideoFile != null) {
                                    videoView.setVideoURI(Uri.fromFile(tempVideoFile));
                                } else {
                                    controller.onVideoFinished();
                                }
                            }
                        });
                    }
                });

                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // The timer must exist before onVideoStarted, which starts it.
                createProgressTimer();
                OverlayManager.dismissOverlay(activity);
                videoView.start();
                onVideoStarted();
                attachClickListener();

                player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        // The flicker mask is hidden on the first rendered frame; other info codes
                        // are reported as not handled.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            flickerMask.setVisibility(View.GONE);
                            return true;
                        }

                        return false;
                    }
                });
            }
        });
    }

    private void createProgressTimer() {
        // A second prepare, after the download fallback, replaces the timer; the old one stops.
        if (progressTimer != null) {
            progressTimer.stop();
        }
        progressTimer = new ProgressTimer(videoView, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                int position = videoView.getCurrentPosition();
                int durationMs = videoView.getDuration();

                // progress in percentage
                int progress = (position * 100 / durationMs);

                if (progress >= 25) {
                    trackEvent(TrackingEvent.firstQuartile);
                }
                if (progress >= 50) {
                    trackEvent(TrackingEvent.midpoint);
                }
                if (progress >= 75) {
                    trackEvent(TrackingEvent.thirdQuartile);
                }
                // Remaining time from the progress timer, narrowed to int for the controller.
                controller.setProgress((int) millisUntilFinished);
            }

            @Override
            public void onFinish() {
                controller.onVideoFinished();
                SdkLog.logDebug("Video timer GONG");
            }
        };
    }

    private void onVideoStarted() {
        // The countdown is started on every prepare, including a second one after the download
        // fallback.
        if (countdown != null) {
            countdown.start();
        }

        // Impressions are sent once for every VAST response, wrappers included, not again after
        // the download fallback prepares the video a second time.
        if (!started) {
            for (VastTracker tracker : adTrackers) {
                tracker.sendImpressions();
            }
        }
        // The start flag keeps this from being resent on a second prepare.
        trackEvent(TrackingEvent.start);
        progressTimer.start();
        showActionButton();
        // The duration is known only once the player is prepared.
        controller.setTotalMillis(videoView.getDuration());
        started = true;
        controller.resumeFromBlur();
    }

    private void attachClickListener() {
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the video is reported as a pause to the current callback.
                if (actionListener != null) {
                    actionListener.onPaused();
                }
            }
        });
    }

    /**
     * Only buttons with an action are shown or hidden; others keep their visibility.
     */
    public void showActionButton() {
        if (actionButton.hasAction()) {
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideActionButton() {
        if (actionButton.hasAction()) {
            actionButton.setVisibility(View.GONE);
        }
    }

    public void setActionListener(VideoFragment.VideoCallback callback) {
        this.actionListener = callback;
    }

    /**
     * The first midpoint call sends the event to every tracker and sets its flag, so later ticks
     * do nothing. An event missing from the map is ignored. The flag is set after the requests are
     * dispatched, not after they finish.
     */
    public void trackEvent(TrackingEvent event) {
        Boolean alreadyFired = firedEvents.get(event);
        if ((alreadyFired != null) && !alreadyFired) {
            SdkLog.logDebug("Vast Event: " + event);
            for (VastTracker tracker : adTrackers) {
                tracker.track(event, createTrackingCallback(event));
            }
            firedEvents.put(event, true);
        }
    }

    /**
     * The click report runs on each response to a complete URL, across all trackers; other events
     * get only the base handling.
     */
    private ResponseListener createTrackingCallback(final TrackingEvent event) {
        return new ResponseListener() {
            @Override
            public void onResponse(HttpResponse response) {
                super.onResponse(response);

                if (event.equals(TrackingEvent.complete)) {
                    sdk.getAdInteractionManager().reportClick(adData);
                }
            }
        };
    }

    public void dismiss() {
        // A NullPointerException in any step, such as from a timer never created because the video
        // was never prepared, is swallowed and skips the steps after it.
        try {
            trackEvent(TrackingEvent.close);
            progressTimer.stop();
            hideActionButton();
        } catch (NullPointerException ignore) { }
    }

    /**
     * Deletes the download fallback file, stops the timer, releases the frame retriever and drops
     * the activity reference.
     */
    public void release() {
        if (tempVideoFile != null) {
            tempVideoFile.delete();
        }

        // The timer is null if the video was never prepared.
        if (progressTimer != null) {
            progressTimer.stop();
        }
        try {
            metadataRetriever.release();
        } catch (IOException ignored) {
        }
        activity = null;
    }

    public Bitmap captureFrame() {
        // Converts milliseconds to microseconds, so 2500 ms becomes 2500000; OPTION_CLOSEST picks
        // the frame nearest that time, not only key frames.
        long micros = videoView.getCurrentPosition() * 1000;
        return metadataRetriever.getFrameAtTime(micros, MediaMetadataRetriever.OPTION_CLOSEST);
    }

    public void pauseTimer() {
        // The timer is null if the video was never prepared, as for unplayable media.
        if (progressTimer != null) {
            progressTimer.pause();
        }
    }

    public void startTimer() {
        progressTimer.start();
    }

    public void stopTimer() {
        progressTimer.stop();
    }

    public void resumeTimer() {
        progressTimer.resume();
    }

    /**
     * The countdown is started on the next prepare, not here.
     */
    public void setCountdown(Countdown countdown) {
        this.countdown = countdown;
    }

    public boolean isStarted() {
        return started;
    }
}
