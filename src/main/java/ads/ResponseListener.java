package ads;

/**
 * Callbacks of a backend request; each does nothing unless overridden.
 */
public abstract class ResponseListener {

    public void onResponse(HttpResponse response) {
    }

    /**
     * After onResponse, when the request succeeded.
     */
    public void onRequestSent(HttpResponse response) {
    }

    public void onResponseFailed(HttpResponse response) {
    }

    public void onException(Exception e) {
    }

    /**
     * This callback gets the parsed response; the others get the raw HttpResponse.
     */
    public void onAdsLoaded(BaseResponse response) {
    }
}
