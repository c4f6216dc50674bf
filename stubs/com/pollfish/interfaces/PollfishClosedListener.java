// Stand-in for Pollfish's PollfishClosedListener: implemented by the activity given to PollFish.customInit.
package com.pollfish.interfaces;

public interface PollfishClosedListener {
	void onPollfishClosed();
}
