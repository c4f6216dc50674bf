// Stand-in for the Fyber SDK's InterstitialAdCloseReason: why an interstitial closed.
package com.fyber.ads.interstitials;

public enum InterstitialAdCloseReason {
	ReasonUserClickedOnAd, ReasonUserClosedAd, ReasonError, ReasonUnknown
}
