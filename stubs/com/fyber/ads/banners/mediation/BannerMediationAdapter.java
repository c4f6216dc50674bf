// Stand-in for the Fyber mediation SDK's BannerMediationAdapter: an adapter's banner part.
package com.fyber.ads.banners.mediation;

public abstract class BannerMediationAdapter<V> {
}
