package com.fyber.mediation.mediabrix.rv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;
import com.fyber.ads.videos.mediation.TPNVideoValidationResult;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.mediabrix.MediaBrixMediationAdapter;
import com.fyber.utils.FyberLogger;
import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridges Fyber rewarded video to MediaBrix; loading is refused until onStarted has reported the
 * SDK as running.
 */
public class MediaBrixVideoMediationAdapter extends RewardedVideoMediationAdapter<MediaBrixMediationAdapter> implements IAdEventsListener {
    
    public static final String TAG = MediaBrixVideoMediationAdapter.class.getSimpleName();
    private String mZone;

    public static final String KEY_CONFIGS = "key_configs";
    
    private final HashMap<String, Object> configs;
	private boolean mWasVideoStarted;
	private boolean mWasMediabrixSdkStarted;
   
    public MediaBrixVideoMediationAdapter(MediaBrixMediationAdapter adapter, Map<String, Object> configs) {
        super(adapter);
        mWasVideoStarted = false;
        mWasMediabrixSdkStarted = false;
        // The cast requires callers to pass a HashMap; any other Map type throws
        // ClassCastException here.
        this.configs = (HashMap<String, Object>) configs;
        // set the zone from the configs
        mZone = MediationAdapter.getConfiguration(configs , MediaBrixMediationAdapter.RESCUE_ZONE , String.class) ;
    }

    @Override
    public void videosAvailable(Context activityContext) {
        FyberLogger.i(TAG, "Requesting video...");

        // Before onStarted has fired, a request fails at once with an Error validation rather than
        // waiting.
        if (mWasMediabrixSdkStarted ) {
	        FyberLogger.i(TAG, "Loading video...");
	        MediabrixAPI.getInstance().load(activityContext, this.mZone, mAdapter.getSettingsMap());
        }
        else
        {
        	FyberLogger.e(TAG, "Mediabrix service didn't start yet. Try requesting for a video again in a while.");
        	sendValidationEvent(TPNVideoValidationResult.Error);
        }
    }

    @Override
    public void startPrecaching() {
    }

    @Override
    public void startVideo(Activity parentActivity) {
        FyberLogger.i(TAG, "Start video");
        Intent intent = new Intent(parentActivity, MediaBrixVideoHelperActivity.class);
        // The configs travel in the Intent as a Serializable HashMap.
        intent.putExtra(KEY_CONFIGS, configs);
        parentActivity.startActivity(intent);
    }
    
    /**
     * Shows the ad at most once per load; the flag stays set until onAdReady clears it for the
     * next video.
     */
    void playVideo(Activity parentActivity)
    {
    	if (!isVideoStarted())
    	{
    	    FyberLogger.i(TAG, "Starting playing the video");
    	    MediabrixAPI.getInstance().show(parentActivity, this.mZone);
    	    // Fyber is notified of the start before the flag is set; the flag is what stops a
    	    // second show on the next resume.
    	    notifyVideoStarted();
    		mWasVideoStarted = true;
    	}
    }

	// IAdEventsListener methods
    /**
     * Called when an ad that was displayed in the placement with the specified zone id was closed.
     *
     * @param zoneId
     *        placement's zone id.
     */
    @Override
    public void onAdClosed(String zoneId) {
    	FyberLogger.i(TAG, "Video closed");
        notifyCloseEngagement();
    }

    /**
     * Called when an ad asset is ready to be played in a placement with the specified zone id.
     *
     * @param zoneId
     *        placement's zone id.
     */
    @Override
    public void onAdReady(String zoneId) {
    	FyberLogger.i(TAG, "Video loaded successfully");
        // A freshly loaded ad resets the started flag so the helper activity will play it.
        mWasVideoStarted = false;
        sendValidationEvent(TPNVideoValidationResult.Success);
    }


    /**
     * Called when a reward confirmation has been received for an ad in a placement with a specified zone id.
     *
     * @param zoneId
     *        placement's zone id.
     */
    @Override
    public void onAdRewardConfirmation(String zoneId) {
    	FyberLogger.i(TAG, "Reward confirmation");
        // The video counts as played only on reward confirmation, not on close or show.
        setVideoPlayed();
    }

    /**
     * Called each time an ad is shown.
     *
     * @param zoneId
     *        placement's zone id.
     */
    @Override
    public void onAdShown(String zoneId) {
        FyberLogger.i(TAG, "Ad shown");
    }

    /**
     * Called each time a placement is clicked.
     *
     * @param zoneId
     *        placement's zone id.
     */
    @Override
    public void onAdClicked(String zoneId) {
        FyberLogger.i(TAG, "Ad clicked");
    }

    /**
     * Called when no ad is available in the placement with the specified zone id.
     *
     * @param zoneId
     *        placement's zone id.
     */
    @Override
    public void onAdUnavailable(String zoneId) {
        FyberLogger.i(TAG, "No video available");
        sendValidationEvent(TPNVideoValidationResult.NoVideoAvailable);
    }
    
    /**
     * Called once the Mediabrix SDK has started; videos can only be loaded after this.
     * 
     * @param status successful launch status message
     */
    @Override
    public void onStarted(String status) {
    	// Only after this does videosAvailable issue a load.
    	mWasMediabrixSdkStarted = true;
        FyberLogger.i(TAG, "Mediabrix Started with message: " + status);
    }


    public String getZone() {
        return mZone;
    }


    public boolean isVideoStarted() {
        return mWasVideoStarted;
    }

}
