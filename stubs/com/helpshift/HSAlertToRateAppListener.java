// Stand-in for Helpshift's HSAlertToRateAppListener (a support service; not served): the user's
// answer to the rate-app alert.
package com.helpshift;

public interface HSAlertToRateAppListener {
	void onAction(Helpshift.HS_RATE_ALERT action);
}
