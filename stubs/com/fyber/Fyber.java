// Stand-in for the Fyber SDK's Fyber (an ad service; not served): starts the SDK for an app id.
// A started SDK fills up to three ad requests per format.
package com.fyber;

import android.app.Activity;

import com.fyber.ads.AdFormat;

import java.util.EnumMap;
import java.util.Map;

public class Fyber {
	private static final int FILLS_PER_FORMAT = 3;
	private static final Map<AdFormat, Integer> fills = new EnumMap<>(AdFormat.class);
	private static boolean started;
	private final String appId;

	private Fyber(String appId) {
		this.appId = appId;
	}

	/** Throws IllegalArgumentException for a missing app id, as the SDK does. */
	public static Fyber with(String appId, Activity activity) {
		if (appId == null || appId.trim().isEmpty() || activity == null) {
			throw new IllegalArgumentException("App id and activity are required");
		}
		return new Fyber(appId);
	}

	public Fyber withSecurityToken(String securityToken) {
		// The token is ignored in this stub, whereas the SDK keeps it for its requests.
		return this;
	}

	public Settings start() {
		started = true;
		fills.clear();
		return new Settings();
	}

	public static boolean isStarted() {
		return started;
	}

	/** Whether the service fills one more request of the format; counts it when it does. */
	public static boolean fill(AdFormat format) {
		Integer filled = fills.get(format);
		if (filled != null && filled >= FILLS_PER_FORMAT) {
			return false;
		}
		fills.put(format, filled == null ? 1 : filled + 1);
		return true;
	}

	public static class Settings {
		private boolean notifyOnCompletion;
		private boolean notifyOnReward;

		public Settings notifyUserOnCompletion(boolean notify) {
			notifyOnCompletion = notify;
			return this;
		}

		public Settings notifyUserOnReward(boolean notify) {
			notifyOnReward = notify;
			return this;
		}
	}
}
