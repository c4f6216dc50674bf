// Stand-in for the Fyber mediation SDK's MediationAdapter (not served): the base of an adapter
// that the mediation SDK starts with its configs, and the config look-ups adapters use.
package com.fyber.mediation;

import android.app.Activity;

import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;

import java.util.Map;
import java.util.Set;

public abstract class MediationAdapter {
	public abstract boolean startAdapter(Activity activity, Map<String, Object> configs);

	public abstract String getName();

	public abstract String getVersion();

	public abstract RewardedVideoMediationAdapter<? extends MediationAdapter> getVideoMediationAdapter();

	public abstract InterstitialMediationAdapter<? extends MediationAdapter> getInterstitialMediationAdapter();

	public abstract BannerMediationAdapter<? extends MediationAdapter> getBannerMediationAdapter();

	protected abstract Set<?> getListeners();

	/** The config value under the key when it has the type, else null. */
	public static <T> T getConfiguration(Map<String, Object> configs, String key, Class<T> type) {
		Object value = configs == null ? null : configs.get(key);
		return type.isInstance(value) ? type.cast(value) : null;
	}

	/** The config value under the key when it has the type, else the default. */
	public static <T> T getConfiguration(Map<String, Object> configs, String key, T defaultValue, Class<T> type) {
		T value = getConfiguration(configs, key, type);
		return value == null ? defaultValue : value;
	}
}
