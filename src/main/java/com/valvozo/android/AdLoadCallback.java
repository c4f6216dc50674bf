/*
 * Handles the server's answer to an ad fetch for one placement. It checks and filters the
 * response, then takes one of three paths: a featured-content fetch for DISCOVERY_CENTER, a VAST
 * fetch for video or markup ads, or direct storage. It then starts optional media preloads. Each
 * sub-load adds one to pendingCount before it starts, and AdImageCallback, AdResponseHandler,
 * DiscoveryResponseHandler and ImageLoadCallback call onPendingDone when their part ends. The
 * first time the count returns to zero, ColorTvManager.onAdLoaded reports the placement. The
 * failures caught here go to ColorTvManager.onAdError instead.
 */
package com.valvozo.android;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

import com.valvozo.android.ColorTvError.ErrorCode;

import ads.AdFilter;
import ads.AdResponse;
import ads.BaseResponse;
import ads.ErrorResponse;
import ads.HttpResponse;
import ads.ImageLoader;
import ads.ResponseListener;
import ads.ThreadDispatcher;

import static com.valvozo.android.ColorTvError.ErrorCode.INTERNAL_SDK_ERROR;
import static com.valvozo.android.ColorTvError.ErrorCode.INTERNAL_SERVER_ERROR;
import static com.valvozo.android.ColorTvError.ErrorCode.NETWORK_ERROR;
import static com.valvozo.android.ColorTvError.ErrorCode.NO_ADS;
import static com.valvozo.android.ColorTvManager.adCallbacks;
import static com.valvozo.android.ColorTvManager.appContext;
import static com.valvozo.android.ColorTvManager.instance;
import static com.valvozo.android.ColorTvSdk.isDebugMode;
import static com.valvozo.android.ItemType.DISCOVERY_CENTER;
import static com.valvozo.android.ItemType.INTERSTITIAL;
import static com.valvozo.android.ItemType.VIDEO;

final class AdLoadCallback extends ResponseListener {
    final String placement;
    /**
     * Number of sub-loads still running, plus the hold taken in onResponse. It is incremented
     * before each task is dispatched, so a fast task cannot drive it to zero while later ones are
     * still being started.
     */
    AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Set in onResponse before any sub-load starts. The background tasks and the VAST and featured
     * handlers read it afterwards.
     */
    AdResponse ad;
    /**
     * Keeps the loaded notice to one, even if the count later passes through zero again.
     */
    private boolean finished = false;
    /**
     * A single callback shared by every image load of this ad, including the featured background
     * started by DiscoveryBackgroundTask. Each completion releases exactly one slot.
     */
    ImageLoader.CompletionCallback imageCallback = new AdImageCallback(this);

    AdLoadCallback(String placement) {
        this.placement = placement;
    }

    /**
     * Synchronized so that the decrement, the check and the setting of finished act as one step
     * when several loader threads finish together.
     */
    final synchronized void onPendingDone() {
        if (pendingCount.decrementAndGet() == 0 && !finished) {
            finished = true;
            ColorTvManager.onAdLoaded(placement);
        }
    }

    @Override
    public void onResponse(HttpResponse response) {
        try {
            if (response.isSuccessful()) {
                // BaseResponse.create chooses the subtype from the JSON, and the branches below
                // handle the error, ad and other cases.
                BaseResponse baseAd = BaseResponse.create(response.getJson());
                if (baseAd instanceof ErrorResponse) {
                    ErrorResponse errorResponse = ((ErrorResponse) baseAd);
                    // Maps the server's numeric error code to an ErrorCode before reporting it.
                    ErrorCode code = ErrorCode.fromCode(errorResponse.getErrorCode());
                    ColorTvManager.onAdError(placement, code, errorResponse.getErrorMessage());
                } else if (baseAd instanceof AdResponse) {
                    ad = (AdResponse) baseAd;
                    final ItemType adType = ad.getItemType();
                    // A null type means the response named a type that ItemType does not know.
                    if (adType == null) {
                        String message = "Unknown ad type: " + ad.getTypeName();
                        ColorTvManager.onAdError(placement, INTERNAL_SERVER_ERROR, message);
                    } else {
                        // Installed apps are filtered out before the emptiness check, so a
                        // response whose items are all installed apps ends as NO_ADS.
                        if (adType.equals(DISCOVERY_CENTER) || adType.equals(INTERSTITIAL)) {
                            AdFilter.removeInstalledApps(appContext, instance.adService, ad);
                        }
                        if (ad.getItems().size() == 0) {
                            ColorTvManager.onAdError(placement, NO_ADS, "No ads avaliable");
                        } else if (!AdFilter.isEligible(ad)) {
                            ColorTvManager.onAdError(placement, INTERNAL_SERVER_ERROR, "Ad response isn't correct");
                        } else {
                            // Video ads and ads with a markup url go through the VAST request
                            boolean requiresVast = adType.equals(VIDEO) ||
                                    (!adType.equals(DISCOVERY_CENTER) && !TextUtils.isEmpty(ad.getAd().getMarkupUrl()));
                            // One slot is held while the sub-loads start, so none that completes
                            // early brings the count to zero before the others are counted.
                            pendingCount.incrementAndGet();
                            // DISCOVERY_CENTER is tested first. Its ad is stored later by
                            // DiscoveryResponseHandler, after the featured item has been attached
                            // or the fetch has failed.
                            if (adType == DISCOVERY_CENTER) {
                                loadFeaturedContent();
                            } else if (requiresVast) {
                                loadDiscoveryAd();
                            } else {
                                // On the direct path the ad is ready at once, so expiry is
                                // scheduled and the ad is stored here.
                                ColorTvManager.scheduleExpiry(placement, ad, instance.adStorage, adCallbacks);
                                instance.adStorage.put(placement, ad);
                            }
                            // Media preloads run on every path once the ad is accepted, and they
                            // add their own slots before the hold is released.
                            handleAdType(adType);
                            // Releases the hold from above. Example: a DISCOVERY_CENTER ad with
                            // autoShow goes 1, then 2 (featured), 3 (background), 4 (icon), and
                            // back to 3 here. It reports as loaded only after those three finish,
                            // and after any background slot that DiscoveryResponseHandler adds is
                            // also released.
                            onPendingDone();
                        }
                    }
                } else {
                    ColorTvManager.onAdError(placement, INTERNAL_SERVER_ERROR, "Recommendation Center loaded instead of Ad");
                }
            } else if (response.isClientError()) {
                ColorTvManager.onAdError(placement, NETWORK_ERROR, "Error while fetching ad, server response code " + response.getStatusCode());
            } else {
                ColorTvManager.onAdError(placement, INTERNAL_SERVER_ERROR, "Error while fetching ad, server response code " + response.getStatusCode());
            }
        } catch (IOException e) {
            ColorTvManager.onAdError(placement, INTERNAL_SERVER_ERROR, "Error while fetching ad because of server connection exception");
            if (isDebugMode()) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            ColorTvManager.onAdError(placement, INTERNAL_SDK_ERROR, "Error while fetching ad because couldn't parse JSON sent by the server");
            if (isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onException(Exception e) {
        ColorTvManager.onAdError(placement, NETWORK_ERROR, "Error while requesting server. " + e.getLocalizedMessage());
    }

    private void handleAdType(ItemType type) {
        if (ColorTvManager.autoShow) {
            loadBackgroundImage();
            if (type == INTERSTITIAL) {
                loadVideo();
            }
            if (type == DISCOVERY_CENTER) {
                loadIconImage();
            }
        } else {
            pendingCount.incrementAndGet();
            onPendingDone();
        }
    }

    /**
     * Preloads the ad's screenshot list through imageLoader.loadImages on a new thread. The slot
     * is released by imageCallback.
     */
    private void loadVideo() {
        pendingCount.incrementAndGet();
        instance.executor.execute(ThreadDispatcher.ThreadType.NEW, new Runnable() {
            @Override
            public void run() {
                instance.imageLoader.loadImages(ad.getPlacement(), ad.getAd().getScreenshots(), imageCallback);
            }
        });
    }

    /**
     * The field name tells loadItemImages which URL of each item to fetch. The slot is taken on
     * the caller's thread before dispatch.
     */
    private void loadImage(final String field) {
        pendingCount.incrementAndGet();
        instance.executor.execute(ThreadDispatcher.ThreadType.NEW, new Runnable() {
            @Override
            public void run() {
                instance.imageLoader.loadItemImages(ad, field, imageCallback);
            }
        });
    }

    private void loadIconImage() {
        loadImage("iconUrl");
    }

    private void loadBackgroundImage() {
        loadImage("backgroundUrl");
    }

    /**
     * The slot taken here is released by AdResponseHandler once the VAST response has been stored.
     */
    private void loadDiscoveryAd() {
        pendingCount.incrementAndGet();
        instance.adService.fetchVast(ad, new AdResponseHandler(this));
    }

    /**
     * Called by AdResponseHandler after the VAST ad is stored. The media preload in
     * InterstitialShowTask releases this slot through ImageLoadCallback, on success and on
     * failure.
     */
    final void loadAdAsync() {
        pendingCount.incrementAndGet();
        instance.executor.execute(ThreadDispatcher.ThreadType.NEW, new InterstitialShowTask(this));
    }

    /**
     * Fetches a FEATURED item for the same placement. DiscoveryResponseHandler releases this slot
     * in storeBaseAd on every outcome.
     */
    private void loadFeaturedContent() {
        pendingCount.incrementAndGet();
        instance.adService.fetchAd(placement, ItemType.FEATURED.toRemoteName(), new DiscoveryResponseHandler(this));
    }
}
