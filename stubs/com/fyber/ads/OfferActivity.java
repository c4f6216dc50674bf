// Part of the Fyber SDK stand-in: the screen of an offer. The ad plays for two seconds and then
// closes with the result extras the SDK gives: for a rewarded video ENGAGEMENT_STATUS
// CLOSE_FINISHED, or CLOSE_ABORTED when the user backs out before the end; for an interstitial
// AD_STATUS ReasonUserClosedAd. An offer of no known format closes with ERROR / ReasonError.
package com.fyber.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fyber.ads.interstitials.InterstitialAdCloseReason;

public class OfferActivity extends Activity {
	public static final String FORMAT = "com.fyber.ads.FORMAT";
	private static final long AD_MILLIS = 2000;

	private final Handler handler = new Handler();
	private AdFormat format;
	private final Runnable adEnded = new Runnable() {
		@Override
		public void run() {
			close(format == AdFormat.REWARDED_VIDEO ? "CLOSE_FINISHED" : null, InterstitialAdCloseReason.ReasonUserClosedAd);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		format = (AdFormat) getIntent().getSerializableExtra(FORMAT);
		if (format == null) {
			close("ERROR", InterstitialAdCloseReason.ReasonError);
		} else {
			// Nothing is shown while the delay runs, whereas the SDK's own activity plays the ad
			// in this time.
			handler.postDelayed(adEnded, AD_MILLIS);
		}
	}

	@Override
	public void onBackPressed() {
		handler.removeCallbacks(adEnded);
		close(format == AdFormat.REWARDED_VIDEO ? "CLOSE_ABORTED" : null, InterstitialAdCloseReason.ReasonUserClosedAd);
	}

	private void close(String engagementStatus, InterstitialAdCloseReason closeReason) {
		Intent result = new Intent();
		if (format == AdFormat.REWARDED_VIDEO || engagementStatus != null) {
			result.putExtra("ENGAGEMENT_STATUS", engagementStatus);
		}
		if (format != AdFormat.REWARDED_VIDEO) {
			result.putExtra("AD_STATUS", closeReason);
			if (closeReason == InterstitialAdCloseReason.ReasonError) {
				result.putExtra("ERROR_MESSAGE", "The offer has no known format");
			}
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
