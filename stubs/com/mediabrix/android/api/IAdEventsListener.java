// Stand-in for MediaBrix's IAdEventsListener (an ad service; not served): the SDK's answers.
package com.mediabrix.android.api;

public interface IAdEventsListener {
	void onAdClosed(String zone);

	void onAdReady(String zone);

	void onAdRewardConfirmation(String zone);

	void onAdShown(String zone);

	void onAdClicked(String zone);

	void onAdUnavailable(String zone);

	void onStarted(String status);
}
