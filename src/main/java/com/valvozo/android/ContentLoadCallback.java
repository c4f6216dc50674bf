/*
 * Handles the server's answer to a content-recommendation fetch for one placement. A non-empty
 * response is stored and given an expiry at once. With autoShow it then starts thumbnail, video,
 * logo and featured-item preloads, each counted in pendingCount. VideoLoadCallback and
 * ContentImageCallback release those slots through onPendingDone. When the count first reaches
 * zero, notifyContentLoaded reports the placement. The failures caught here go to
 * notifyContentError.
 */
package com.valvozo.android;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

import ads.AdResponse;
import ads.BaseResponse;
import ads.ErrorResponse;
import ads.HttpResponse;
import ads.ImageLoader;
import ads.MediaPreloader;
import ads.RecommendationsResponse;
import ads.ResponseListener;
import ads.ThreadDispatcher;

import static com.valvozo.android.ColorTvError.ErrorCode.INTERNAL_SERVER_ERROR;
import static com.valvozo.android.ColorTvError.ErrorCode.NETWORK_ERROR;
import static com.valvozo.android.ColorTvError.ErrorCode.NO_ADS;
import static com.valvozo.android.ColorTvManager.autoShow;
import static com.valvozo.android.ColorTvManager.contentCallbacks;
import static com.valvozo.android.ColorTvManager.instance;
import static com.valvozo.android.ColorTvManager.isTvDevice;
import static com.valvozo.android.ColorTvManager.notifyContentError;
import static com.valvozo.android.ColorTvManager.notifyContentLoaded;
import static com.valvozo.android.ColorTvManager.scheduleExpiry;
import static com.valvozo.android.ColorTvSdk.isDebugMode;

final class ContentLoadCallback extends ResponseListener {

    final String placement;
    /**
     * Outstanding preloads, plus the hold taken in onResponse. It must not reach zero until every
     * preload has been counted.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Keeps the loaded notice to a single call.
     */
    private boolean finished = false;
    /**
     * Set before any preload is dispatched, and read by the preload runnables.
     */
    private RecommendationsResponse content;
    private final MediaPreloader.PreloadListener videoCallback = new VideoLoadCallback(this);
    private final ImageLoader.CompletionCallback imageCallback = new ContentImageCallback(this);

    ContentLoadCallback(String placement) {
        this.placement = placement;
    }

    /**
     * Synchronized so that concurrent completions cannot both see zero and report twice.
     */
    final synchronized void onPendingDone() {
        if (pendingCount.decrementAndGet() == 0 && !finished) {
            finished = true;
            notifyContentLoaded(placement);
        }
    }

    @Override
    public void onResponse(HttpResponse response) {
        try {
            if (response.isSuccessful()) {
                BaseResponse baseAd = BaseResponse.create(response.getJson());
                if (baseAd instanceof ErrorResponse) {
                    ErrorResponse errorResponse = ((ErrorResponse) baseAd);
                    ColorTvManager.onContentErrorCode(placement, errorResponse.getErrorCode(), errorResponse.getErrorMessage());
                } else if (baseAd instanceof RecommendationsResponse) {
                    // Builds its own RecommendationsResponse from the same JSON rather than
                    // casting baseAd.
                    content = new RecommendationsResponse(response.getJson());
                    // An empty list is reported as NO_ADS, and nothing is stored or scheduled.
                    if (content.getItems().size() == 0) {
                        notifyContentError(placement, NO_ADS, "No content avaliable");
                    } else {
                        // Stored before the preloads, so the content is already in storage when
                        // the loaded notice arrives.
                        scheduleExpiry(placement, content, instance.contentStorage, contentCallbacks);
                        instance.contentStorage.put(placement, content);
                        if (autoShow) {
                            // One slot is held while the preloads start, so none that completes
                            // early brings the count to zero before the others are counted.
                            pendingCount.incrementAndGet();
                            // Example: on a TV with NORMAL format and a featured item, the count
                            // goes from 1 to 5, returns to 4 on the next line, and reaches 0 after
                            // four preloads finish.
                            handleContent(content);
                            onPendingDone();
                        } else {
                            // Without autoShow the count goes from 0 to 1 and back to 0, so the
                            // loaded notice fires at once.
                            pendingCount.incrementAndGet();
                            onPendingDone();
                        }
                    }
                } else {
                    notifyContentError(placement, INTERNAL_SERVER_ERROR, "Ad loaded instead of Recommendation Center");
                }
            } else if (response.isClientError()) {
                notifyContentError(placement, NETWORK_ERROR, "Error while fetching content recommendation, server response code " + response.getStatusCode());
            } else {
                notifyContentError(placement, INTERNAL_SERVER_ERROR, "Error while fetching content recommendation, server response code " + response.getStatusCode());
            }
        } catch (IOException e) {
            notifyContentError(placement, INTERNAL_SERVER_ERROR, "Error while fetching content recommendation because of server connection exception");
            if (isDebugMode()) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            notifyContentError(placement, INTERNAL_SERVER_ERROR, "Error while fetching content recommendation because couldn't parse JSON sent by the server");
            if (isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    private void handleContent(RecommendationsResponse content) {
        loadThumbnail();
        loadVideo();
        // The logo is loaded only when the device's stored mode type is television and the format
        // is NORMAL.
        if (isTvDevice() && content.getFormat() == RecommendationsResponse.RecommendationFormat.NORMAL) {
            loadLogo();
        }
        if (content.getFeaturedItem() != null) {
            loadContentVideo(content.getFeaturedItem());
        }
    }

    /**
     * Loads a single image for the featured item: the thumbnail for a Recommendation, or the
     * background for an Ad.
     */
    private void loadContentVideo(final BaseResponse.ResponseItem item) {
        pendingCount.incrementAndGet();
        instance.executor.execute(ThreadDispatcher.ThreadType.NEW, new Runnable() {
            @Override
            public void run() {
                String url;
                if (item instanceof RecommendationsResponse.Recommendation) {
                    url = ((RecommendationsResponse.Recommendation) item).getThumbnailUrl();
                } else {
                    // Any item that is not a Recommendation is assumed to be an Ad. Another
                    // type would throw ClassCastException.
                    url = ((AdResponse.Ad) item).getBackgroundUrl();
                }
                // The image is keyed by the content's placement, and its completion releases the
                // slot through imageCallback.
                instance.imageLoader.loadImages(content.getPlacement(), Collections.singletonList(url), imageCallback);
            }
        });
    }

    /**
     * Fetches the named URL field of each content item. The slot is taken before dispatch.
     */
    private void loadImage(final String field) {
        pendingCount.incrementAndGet();
        instance.executor.execute(ThreadDispatcher.ThreadType.NEW, new Runnable() {
            @Override
            public void run() {
                instance.imageLoader.loadItemImages(content, field, imageCallback);
            }
        });
    }

    private void loadThumbnail() {
        loadImage("thumbnailUrl");
    }

    private void loadLogo() {
        loadImage("logoUrl");
    }

    private void loadVideo() {
        pendingCount.incrementAndGet();
        instance.executor.execute(ThreadDispatcher.ThreadType.NEW, new Runnable() {
            @Override
            public void run() {
                // The slot taken above is released when VideoLoadCallback's onComplete fires.
                instance.videoLoader.preloadAssets(content, videoCallback);
            }
        });
    }

    @Override
    public void onException(Exception e) {
        // A transport failure before any response arrives, so no slot has been taken.
        notifyContentError(placement, NETWORK_ERROR, "Error while requesting server. " + e.getLocalizedMessage());
    }
}
