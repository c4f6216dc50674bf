// Stand-in for Pollfish's PollfishOpenedListener: implemented by the activity given to PollFish.customInit.
package com.pollfish.interfaces;

public interface PollfishOpenedListener {
	void onPollfishOpened();
}
