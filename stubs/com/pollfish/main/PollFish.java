// Stand-in for Pollfish (a survey service; not served). It calls the listener interfaces that the
// activity given to customInit implements, on the main thread, as the service does: a survey is
// received after each customInit; show() opens the panel with the survey, which the user
// completes, or, for every second survey shown in the activity, is screened out of (not
// eligible), and the panel closes. Without a survey show() does nothing.
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;

public class PollFish {
	private static final int SURVEY_PRICE = 100;
	private static final Handler main = new Handler(Looper.getMainLooper());
	private static Activity activity;
	private static boolean surveyReady;
	private static int surveysShown;

	/**
	 * Position, padding and parent are ignored; Pollfish places its panel with them.
	 */
	public static void customInit(final Activity hostActivity, String apiKey, Position position, int padding, ViewGroup parent) {
		if (activity != hostActivity) {
			surveysShown = 0;
		}
		activity = hostActivity;
		surveyReady = apiKey != null && !apiKey.isEmpty();
		main.post(new Runnable() {
			@Override
			public void run() {
				if (surveyReady && activity instanceof PollfishSurveyReceivedListener) {
					((PollfishSurveyReceivedListener) activity).onPollfishSurveyReceived(false, SURVEY_PRICE);
				}
			}
		});
	}

	public static void show() {
		if (!surveyReady) {
			return;
		}
		surveyReady = false;
		final boolean eligible = surveysShown++ % 2 == 0;
		final Activity host = activity;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (host instanceof PollfishOpenedListener) {
					((PollfishOpenedListener) host).onPollfishOpened();
				}
				if (eligible && host instanceof PollfishSurveyCompletedListener) {
					((PollfishSurveyCompletedListener) host).onPollfishSurveyCompleted(false, SURVEY_PRICE);
				} else if (!eligible && host instanceof PollfishUserNotEligibleListener) {
					((PollfishUserNotEligibleListener) host).onUserNotEligible();
				}
				if (host instanceof PollfishClosedListener) {
					((PollfishClosedListener) host).onPollfishClosed();
				}
			}
		});
	}

	/**
	 * Does nothing here; in Pollfish, hide() hides the survey panel.
	 */
	public static void hide() {
	}
}
