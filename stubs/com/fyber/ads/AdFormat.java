// Stand-in for the Fyber SDK's AdFormat (an ad service; not served): the kinds of ad.
package com.fyber.ads;

public enum AdFormat {
	INTERSTITIAL, REWARDED_VIDEO
}
