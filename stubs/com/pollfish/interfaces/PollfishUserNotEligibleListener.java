// Stand-in for Pollfish's PollfishUserNotEligibleListener: implemented by the activity given to PollFish.customInit.
package com.pollfish.interfaces;

public interface PollfishUserNotEligibleListener {
	void onUserNotEligible();
}
