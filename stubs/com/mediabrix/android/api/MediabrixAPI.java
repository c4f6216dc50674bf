// Stand-in for MediaBrix's MediabrixAPI (an ad service; not served). It answers the listener given
// to initialize on the main thread, as the service would: onStarted after initialize; after a
// load, onAdReady, or onAdUnavailable once the zone has shown its cap of videos for this session
//; after show of a loaded zone, onAdShown, onAdRewardConfirmation and
// onAdClosed (the video watched to its end).
package com.mediabrix.android.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MediabrixAPI {
	private static final int VIDEOS_PER_ZONE = 3;
	private static final MediabrixAPI instance = new MediabrixAPI();

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, Integer> shownVideos = new HashMap<>();
	private final Set<String> loadedZones = new HashSet<>();
	private IAdEventsListener listener;

	public static MediabrixAPI getInstance() {
		return instance;
	}

	public void onResume(Context context) {
	}

	public void initialize(Context context, String baseUrl, final String appId, IAdEventsListener eventsListener) {
		listener = eventsListener;
		shownVideos.clear();
		loadedZones.clear();
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onStarted("MediaBrix started for " + appId);
			}
		});
	}

	public void load(Context context, final String zone, HashMap<String, String> vars) {
		main.post(new Runnable() {
			@Override
			public void run() {
				Integer shown = shownVideos.get(zone);
				if (listener == null) {
					return;
				}
				if (shown != null && shown >= VIDEOS_PER_ZONE) {
					listener.onAdUnavailable(zone);
				} else {
					loadedZones.add(zone);
					listener.onAdReady(zone);
				}
			}
		});
	}

	public void show(Activity activity, final String zone) {
		if (listener == null || !loadedZones.remove(zone)) {
			return;
		}
		Integer shown = shownVideos.get(zone);
		shownVideos.put(zone, shown == null ? 1 : shown + 1);
		// No video plays in this stub: shown, reward and closed follow at once, whereas the SDK
		// reports them as the user watches.
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onAdShown(zone);
				listener.onAdRewardConfirmation(zone);
				listener.onAdClosed(zone);
			}
		});
	}
}
