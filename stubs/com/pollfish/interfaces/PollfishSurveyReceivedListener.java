// Stand-in for Pollfish's PollfishSurveyReceivedListener: implemented by the activity given to PollFish.customInit.
package com.pollfish.interfaces;

public interface PollfishSurveyReceivedListener {
	void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice);
}
