package ads;

import com.valvozo.android.ColorTvError;

/**
 * Completion of an ad's VAST loading: the ad is accepted, or fails with an error code.
 */
public interface AdLoadListener {
    /**
     * Receives the response of the ad that was accepted.
     */
    void onAdLoaded(AdResponse response);

    void onError(ColorTvError.ErrorCode code, String message);
}
