/*
 * Prunes ad items out of an AdResponse in place and reports whether enough remain to show.
 * removeInstalledApps drops app-store ads whose bundle is already installed on the device.
 * isEligible dispatches on the response's item type to the text and action filters and answers
 * true when at least one item survives. Each removal loop walks the list from getItems and steps
 * its index back after removeItem, so it relies on that list being the one removeItem shrinks.
 */
package ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.valvozo.android.ColorTvApiClient;
import com.valvozo.android.ui.ActionType;

import java.util.List;

public class AdFilter {

    public static void removeInstalledApps(Context context, ColorTvApiClient apiClient, AdResponse response) {
        List<BaseResponse.ResponseItem> ads = response.getItems();
        if (ads == null || ads.size() == 0) {
            return;
        }

        // Example: with items [A, B, C] and A installed, A is removed at i = 0 and i drops to -1.
        // The loop increments it back to 0, so B, now at index 0, is checked next.
        for (int i = 0; i < ads.size(); i++) {
            AdResponse.Ad ad = (AdResponse.Ad) ads.get(i);
            if (removeIfInstalled(context, apiClient, ad)) {
                response.removeItem(ad);
                // The next item has shifted into this index
                i--;
            }
        }
    }

    public static boolean removeIfInstalled(Context context, ColorTvApiClient apiClient, AdResponse.Ad ad) {
        // The installed-package list is fetched anew on each call, so removeInstalledApps queries
        // the package manager once per ad.
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        // Only ads with the APPSTORE action are matched against installed packages; any other
        // action type returns false and keeps the ad.
        if (ActionType.APPSTORE == ad.getActionType()) {
            for (int i = 0; i < installedPackages.size(); i++) {
                if (installedPackages.get(i).packageName.equals(ad.getBundleId())) {
                    apiClient.postAdInfo(ad, 4);
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isEligible(AdResponse response) {
        boolean eligible = true;
        // Item types without a case here keep eligible as true and are not filtered at all.
        switch (response.getItemType()) {
            case INTERSTITIAL:
                eligible = isInterstitialEligible(response);
                break;
            case ENGAGEMENT:
                eligible = isEngagementEligible(response);
                break;
            case DISCOVERY_CENTER:
                eligible = isDiscoveryEligible(response);
                break;
        }
        return eligible;
    }

    private static boolean isDiscoveryEligible(AdResponse response) {
        removeAdsWithoutAction(response);
        removeAdsWithoutText(response);
        return response.getItems().size() != 0;
    }

    private static void removeAdsWithoutAction(AdResponse response) {
        List<BaseResponse.ResponseItem> ads = response.getItems();
        for (int i = 0; i < ads.size(); i++) {
            AdResponse.Ad ad = (AdResponse.Ad) ads.get(i);
            if (ad.getActionType() == null) {
                response.removeItem(ad);
                i--;
            }
        }
    }

    private static void removeAdsWithoutText(AdResponse response) {
        List<BaseResponse.ResponseItem> ads = response.getItems();
        for (int i = 0; i < ads.size(); i++) {
            AdResponse.Ad ad = (AdResponse.Ad) ads.get(i);
            // An ad is dropped only when click URL, title and click fallback are all null or
            // empty; any one of them being present keeps it.
            if (TextUtils.isEmpty(ad.getClickUrl())
                    && TextUtils.isEmpty(ad.getTitle())
                    && TextUtils.isEmpty(ad.getClickFallback())) {
                response.removeItem(ad);
                i--;
            }
        }
    }

    private static boolean isEngagementEligible(AdResponse response) {
        removeAdsWithoutText(response);
        return response.getItems().size() > 0;
    }

    private static boolean isInterstitialEligible(AdResponse response) {
        removeAdsWithoutText(response);
        return response.getItems().size() > 0;
    }

}
