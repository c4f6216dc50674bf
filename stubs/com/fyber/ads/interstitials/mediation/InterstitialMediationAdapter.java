// Stand-in for the Fyber mediation SDK's InterstitialMediationAdapter: an adapter's interstitial part.
package com.fyber.ads.interstitials.mediation;

public abstract class InterstitialMediationAdapter<V> {
}
