// Stand-in for the Fyber SDK's RewardedVideoRequester: requests a rewarded video offer.
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

public class RewardedVideoRequester extends Requester {
	private RewardedVideoRequester(RequestCallback callback) {
		super(callback, AdFormat.REWARDED_VIDEO);
	}

	public static RewardedVideoRequester create(RequestCallback callback) {
		return new RewardedVideoRequester(callback);
	}
}
