/*
 * Connects the Fyber mediation framework to the MediaBrix SDK for rewarded video. startAdapter
 * registers the adapter in a shared singleton and checks three required config values. If all
 * three are present, it builds a map of MediaBrix variables from the configs, creates the video
 * adapter and initializes the SDK on the UI thread with itself as the event listener. Each SDK
 * event is then forwarded by zone to the video adapter, which is only set after a successful
 * start. getSettingsMap exposes the variable map built during start.
 */
package com.fyber.mediation.mediabrix;

import android.app.Activity;
import android.content.Context;

import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.annotations.AdapterDefinition;
import com.fyber.mediation.mediabrix.helper.MediaBrixAdapterModel;
import com.fyber.mediation.mediabrix.rv.MediaBrixVideoMediationAdapter;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Mediation adapter for MediaBrix SDK
 */
@AdapterDefinition(
		name = MediaBrixMediationAdapter.ADAPTER_NAME, 
		apiVersion = 5, 
		version = MediaBrixMediationAdapter.ADAPTER_VERSION,
		sdkFeatures = { "banners", "blended" } )
public class MediaBrixMediationAdapter extends MediationAdapter implements IAdEventsListener 
{
	//----------------------------------------
	// Constants
	//----------------------------------------
	/** This adapter's name. */
	public static final String ADAPTER_NAME = "Mediabrix";
	/** This adapter's version. */
	public static final String ADAPTER_VERSION = "1.8.0-r7";
	
	public static final String TAG = MediaBrixMediationAdapter.class.getSimpleName();

	/**
	 * Config keys for ad request customization.
	 */
	public static final String UID = "SPMediabrixUID";
	// Each of these keys is translated to a MediaBrix variable name through the two maps below.
	public final static String FACEBOOK_APP_ID = "SPMediabrixFacebookAppId"; 
	public final static String REWARD_TEXT = "SPMediabrixRewardText"; 
	public final static String REWARD_ICON_URL = "SPMediabrixRewardIconURL"; 
	public final static String OPT_IN_BUTTON_TEXT = "SPMediabrixOptInButtonText";
	public final static String OPT_IN_ENTICE_TEXT = "SPMediabrixEnticeText"; 
	public final static String OPT_IN_RESCUE_TITLE = "SPMediabrixRescueTitle"; 
	public final static String OPT_IN_RESCUE_TEXT = "SPMediabrixRescueText"; 
	public final static String OPT_IN_MESSAGE_ENABLED = "SPMediabrixOptInMessageEnabled";
	public final static String GEO_ENABLED = "SPMediabrixGeoEnabled"; 
	public final static String CALENDAR_ENABLED = "SPMediabrixCalendarEnabled";
	public final static String CAMERA_ENABLED = "SPMediabrixCameraEnabled"; 
	
	/**
	 * Config keys for Initialization SDK.
	 */
	public final static String BASE_URL = "SPMediabrixBaseURL";
	// These are the keys that must all be non-empty for startAdapter to succeed.
	public final static String APP_ID = "SPMediabrixAppId"; 
	public final static String RESCUE_ZONE = "SPMediabrixRescueZone";
	
	/**
	 * Key is the config key, value is the MediaBrix variable name
	 */
	public final static Map<String, String> AD_STRING_PARAMETERS_MAP = new HashMap<String, String>() {
		{
			// prepareCustomizingMap copies each non-empty string config value under the MediaBrix
			// name on the right.
			put(FACEBOOK_APP_ID, "facebookAppId");
			put(UID, "uid");
			put(REWARD_TEXT, "rewardText");
			put(REWARD_ICON_URL, "rewardIcon");
			put(OPT_IN_BUTTON_TEXT, "optinbuttonText");
			put(OPT_IN_ENTICE_TEXT, "enticeText");
			put(OPT_IN_RESCUE_TITLE, "rescueTitle");
			put(OPT_IN_RESCUE_TEXT, "rescueText");
			// The first loop may copy this entry as a string, but the boolean step that follows
			// always overwrites it with "true" or "false".
			put(OPT_IN_MESSAGE_ENABLED, "useMBbutton");
		}
	};
	// These flags become "YES" or "NO" and default to true when the key is absent.
	public final static Map<String, String> AD_BOOL_PARAMETERS_MAP = new HashMap<String, String>(){
		{
			put(GEO_ENABLED, "allowGeo");
			put(CALENDAR_ENABLED, "allowCalendar");
			put(CAMERA_ENABLED, "allowCamera");
		}
	};
	// Maps MediaBrix variable names to string values; it is rebuilt on each successful start and
	// stays null before one.
	private HashMap<String, String> mMbrixVars; 

	
	//----------------------------------------
	// Members
	//----------------------------------------
	
	private MediaBrixVideoMediationAdapter videoAdapter;
	// Kept because prepareCustomizingMap reads configs from this field rather than from a
	// parameter.
	private Map<String, Object> configs;
	
	//----------------------------------------
	// Public Methods
	//----------------------------------------
	
	@Override
	public boolean startAdapter(final Activity activity, Map<String, Object> configs) {
		// The field must be set before prepareCustomizingMap runs.
		this.configs = configs;
		boolean adapterStarted = false;
		FyberLogger.i(TAG, "Starting MediaBrix mediation adapter...");

		// Registration happens before validation, so the singleton holds this adapter even when
		// the start fails.
		MediaBrixAdapterModel.getInstance().setMediaBrixAdapter(MediaBrixMediationAdapter.this);
		
		final String tMediaBrixAppId = getConfiguration( configs, APP_ID, String.class );
		final String tMediaBrixBaseUrl = getConfiguration( configs, BASE_URL, String.class );
		final String tMediaBrixRescueZone = getConfiguration( configs, RESCUE_ZONE, String.class );

		// The checks run in order and only the first missing value is logged; if the app id and
		// base URL are both empty, only the app id warning appears.
		if (StringUtils.nullOrEmpty(tMediaBrixAppId)) 
		{
			FyberLogger.w(TAG, "'tMediaBrixAppId' is empty. Adapter won't start");
		}
		else if (StringUtils.nullOrEmpty(tMediaBrixBaseUrl)) 
		{
			FyberLogger.w(TAG, "'tMediaBrixBaseUrl' is empty. Adapter won't start");
		}
		else if (StringUtils.nullOrEmpty(tMediaBrixRescueZone)) 
		{
			FyberLogger.w(TAG, "'tMediaBrixRescueZone' is empty. Adapter won't start");
		}
		else
		{
			adapterStarted = true;
			// Runs on the caller's thread; called on the main thread, the advertising id lookup
			// throws IllegalStateException, which is caught and leaves uid unset.
			prepareCustomizingMap(activity);
			videoAdapter = new MediaBrixVideoMediationAdapter(this, configs);
			MediabrixAPI.getInstance().onResume(activity);
			
			// initialize is only posted here, so startAdapter returns true before the SDK is
			// ready; onStarted reports completion.
			activity.runOnUiThread(new Runnable()
			{
				public void run() 
				{
					// Passing this adapter as the listener routes every SDK event through the
					// forwarding methods below.
					MediabrixAPI.getInstance().initialize(activity, tMediaBrixBaseUrl, tMediaBrixAppId, MediaBrixMediationAdapter.this);
				}
			});
		}

		return adapterStarted;
	}

	@Override
	public String getName() 
	{
		return ADAPTER_NAME;
	}

	@Override
	public String getVersion() 
	{
		return ADAPTER_VERSION;
	}

	// Returns null until startAdapter succeeds.
	@Override
	public MediaBrixVideoMediationAdapter getVideoMediationAdapter() 
	{
		return this.videoAdapter;
	}

	// This adapter provides no interstitial or banner adapters, so callers receive null.
	@Override
	public InterstitialMediationAdapter<MediaBrixMediationAdapter> getInterstitialMediationAdapter() 
	{
		return null;
	}

	@Override
	public BannerMediationAdapter<MediaBrixMediationAdapter> getBannerMediationAdapter() 
	{
		return null;
	}

	@Override
	protected Set<Object> getListeners() 
	{
		return null;
	}

	// Each SDK callback is passed on unchanged to the video adapter and relies on a prior
	// successful start.
	@Override
	public void onAdClosed(String zone) 
	{
		this.getVideoMediationAdapter().onAdClosed(zone);
	}

	@Override
	public void onAdReady(String zone) 
	{
		this.getVideoMediationAdapter().onAdReady(zone);
	}

	@Override
	public void onAdRewardConfirmation(String zone) 
	{
		this.getVideoMediationAdapter().onAdRewardConfirmation(zone);
	}

	@Override
	public void onAdShown(String zone) 
	{
		this.getVideoMediationAdapter().onAdShown(zone);
	}

	@Override
	public void onAdClicked(String zone) 
	{
		this.getVideoMediationAdapter().onAdClicked(zone);
	}
	
	@Override
	public void onAdUnavailable(String zone) 
	{
		this.getVideoMediationAdapter().onAdUnavailable(zone);
	}
	
	@Override
	public void onStarted(String msg) 
	{
		this.getVideoMediationAdapter().onStarted(msg);
		FyberLogger.i(TAG, "MediaBrix SDK started.");
	}

	//----------------------------------------
	// Private Methods
	//----------------------------------------
	private void prepareCustomizingMap(Context context) {
		// A fresh map replaces any previous one, so values from an earlier start do not carry
		// over.
		mMbrixVars = new HashMap<String, String>();
		String value;
		for (Map.Entry<String, String> parameter : AD_STRING_PARAMETERS_MAP.entrySet()) {
			value = getConfiguration(configs, parameter.getKey() , String.class);
			if(StringUtils.notNullNorEmpty(value)) {
				mMbrixVars.put(parameter.getValue(), value);
			}
		}

		// With no config value, the default false yields useMBbutton = "false".
		mMbrixVars.put(AD_STRING_PARAMETERS_MAP.get(OPT_IN_MESSAGE_ENABLED),
				(getConfiguration(configs, OPT_IN_MESSAGE_ENABLED, false, Boolean.class)) ? "true" : "false");

		for (Map.Entry<String, String> parameter : AD_BOOL_PARAMETERS_MAP.entrySet()) {
			// For example, if GEO_ENABLED is absent, the default true gives allowGeo = "YES".
			mMbrixVars.put(parameter.getValue() , (getConfiguration(configs, parameter.getKey() , true, Boolean.class)) ? "YES" : "NO");
		}
		
		//try to define UID here if it hadn't been set up in the config file
		if (!mMbrixVars.containsKey(AD_STRING_PARAMETERS_MAP.get(UID))) {
			AdvertisingIdClient.Info adInfo;
			try {
				// This blocking lookup goes through Google Play Services; any of the caught
				// failures leaves the uid missing from the map.
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				mMbrixVars.put(AD_STRING_PARAMETERS_MAP.get(UID), adInfo.getId());
			} catch (IOException e) {
				FyberLogger.e(TAG, "Connection to Google Play Services failed:");
				e.printStackTrace();
			} catch (IllegalStateException e) {
				FyberLogger.e(TAG, "Method was called on the main thread:");
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				FyberLogger.e(TAG, "Google Play Services are not available at this moment. UID hasn't been set up.");
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
				FyberLogger.e(TAG, "Google Play Services are not available on this device. UID hasn't been set up.");
				e.printStackTrace();
			}
			
		}
		
	}
	
	// Returns null before a successful start, and the live map afterwards.
	public HashMap<String, String> getSettingsMap() {
		return this.mMbrixVars;
	}

	
}
