// Stand-in for Pollfish's PollfishSurveyNotAvailableListener: implemented by the activity given to PollFish.customInit.
package com.pollfish.interfaces;

public interface PollfishSurveyNotAvailableListener {
	void onPollfishSurveyNotAvailable();
}
