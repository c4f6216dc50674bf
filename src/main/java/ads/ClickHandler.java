/*
 * Routes a click on a shown item to the matching action. Recommendations update the SDK's
 * recent-recommendation and current-video state, can open a non-web URL, and close the hosting
 * activity. Ads with store or content actions go to the shared interaction manager, and other ads
 * go to the caller's listener.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.valvozo.android.ColorTvManager;
import com.valvozo.android.AppComponent.ComponentHolder;
import com.valvozo.android.ui.ActionType;

public class ClickHandler {
    /**
     * Recommendations go to content handling; Ad items with APPSTORE or CONTENT actions open the
     * ad, any other action falls back to the listener.
     */
    public static void handleClick(Activity activity, View view, String adUnitId, BaseResponse.ResponseItem item, ItemClickListener listener) {
        ActionType actionType = item.getActionType();

        // Items that are neither a recommendation nor an ad are ignored. An ad with any other
        // action and a null listener also does nothing.
        if (item instanceof RecommendationsResponse.Recommendation) {
            handleContentClick(activity, adUnitId, (RecommendationsResponse.Recommendation) item);
        } else if (item instanceof AdResponse.Ad) {
            if (actionType == ActionType.APPSTORE || actionType == ActionType.CONTENT) {
                handleAppClick(activity, (AdResponse.Ad) item);
            } else if (listener != null) {
                listener.onItemClick(view, (AdResponse.Ad) item);
            }
        }
    }

    private static void handleContentClick(Activity activity, String adUnitId, RecommendationsResponse.Recommendation item) {
        SdkLog.logDebug("Content with video id: " + item.getPartnerVideoId() + " has been clicked");

        // The recommendation state for this ad unit is updated before the chosen video is recorded
        // and announced.
        ComponentHolder.getInstance().getRecentRecommendationsStorage().removeAndRemember(adUnitId);
        ColorTvManager.setCurrentVideoId(item.getPartnerVideoId());
        ColorTvManager.onContentChosen(item);

        // Any URL starting with "http", which includes "https", is not opened here. Only non-empty
        // URLs with another scheme are handed to the interaction manager.
        if (!TextUtils.isEmpty(item.getUrl()) && !item.getUrl().startsWith("http")) {
            ComponentHolder.getInstance().getAdInteractionManager().openUrl(item.getUrl(), activity);
        }

        // The activity closes even when no URL was opened, and a null activity is tolerated.
        if (activity != null) {
            activity.finish();
        }
    }

    private static void handleAppClick(Activity activity, AdResponse.Ad item) {
        ComponentHolder.getInstance().getAdInteractionManager().handleClick(activity, item);
    }

    public interface ItemClickListener {
        void onItemClick(View view, AdResponse.Ad item);
    }
}
