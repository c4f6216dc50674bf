// Stand-in for Pollfish's PollfishSurveyCompletedListener: implemented by the activity given to PollFish.customInit.
package com.pollfish.interfaces;

public interface PollfishSurveyCompletedListener {
	void onPollfishSurveyCompleted(boolean playfulSurvey, int surveyPrice);
}
