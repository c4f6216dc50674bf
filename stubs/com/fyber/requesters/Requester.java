// Part of the Fyber SDK stand-in: answers an ad request on the main thread as the service would.
// Before Fyber is started, or without a network, the request fails; otherwise the service fills
// it while Fyber has fills left for the format, then has no ad. An offer is an intent for the
// SDK's OfferActivity.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.ads.OfferActivity;

abstract class Requester {
	private final RequestCallback callback;
	private final AdFormat format;

	Requester(RequestCallback callback, AdFormat format) {
		this.callback = callback;
		this.format = format;
	}

	public void request(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo network = connectivity.getActiveNetworkInfo();
				if (!Fyber.isStarted()) {
					callback.onRequestError(RequestError.SDK_NOT_STARTED);
				} else if (network == null || !network.isConnected()) {
					callback.onRequestError(RequestError.CONNECTION_ERROR);
				} else if (!Fyber.fill(format)) {
					callback.onAdNotAvailable(format);
				} else {
					callback.onAdAvailable(new Intent(context, OfferActivity.class).putExtra(OfferActivity.FORMAT, format));
				}
			}
		});
	}
}
