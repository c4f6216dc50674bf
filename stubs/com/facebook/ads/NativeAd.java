// Stand-in for Facebook Audience Network's NativeAd (an ad service; not served). A load answers
// the listener on the main thread as the service would: an ad whose fields come from the
// placement asked for when the placement id has the service's form (digits_digits), and "No fill"
// for any other placement. An ad's id is its placement id, which the SDK's impression and click
// broadcasts carry.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {
	public static class Image {
		private final String url;
		private final int width;
		private final int height;

		Image(String url, int width, int height) {
			this.url = url;
			this.width = width;
			this.height = height;
		}

		public String getUrl() {
			return url;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	private final String placementId;
	private AdListener listener;
	private boolean loaded;
	private boolean destroyed;

	public NativeAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		// The answer rests on the placement id alone, with no network request, unlike the real
		// SDK, which asks the service for an ad.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (destroyed || listener == null) {
					return;
				}
				if (placementId != null && placementId.matches("\\d+_\\d+")) {
					loaded = true;
					listener.onAdLoaded(NativeAd.this);
				} else {
					listener.onError(NativeAd.this, new AdError("No fill"));
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
		loaded = false;
	}

	public String getId() {
		return placementId;
	}

	public String getAdTitle() {
		return loaded ? "Ad " + placementId : null;
	}

	public String getAdBody() {
		return loaded ? "An ad for placement " + placementId : null;
	}

	public String getAdCallToAction() {
		return loaded ? "Install Now" : null;
	}

	public Image getAdCoverImage() {
		return loaded ? new Image("https://ads.invalid/" + placementId + "/cover.png", 1200, 628) : null;
	}

	public Image getAdChoicesIcon() {
		return loaded ? new Image("https://ads.invalid/adchoices.png", 40, 40) : null;
	}

	public String getAdChoicesLinkUrl() {
		return loaded ? "https://ads.invalid/adchoices" : null;
	}
}
