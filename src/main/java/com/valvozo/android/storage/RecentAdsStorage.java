/*
 * Caches ad responses by id in their own preference file. The base cache's rules apply unchanged;
 * only the parsing is specific to ads.
 */
package com.valvozo.android.storage;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONException;

import ads.AdResponse;

public class RecentAdsStorage extends ManagedCache<AdResponse> {

    public RecentAdsStorage(@NonNull final Context context) {
        super(createStorage(context));
    }

    @NonNull
    private static JsonPrefsCache<AdResponse> createStorage(@NonNull final Context context) {
        // Anonymous subclass whose only job is to rebuild an AdResponse from the stored JSON; the
        // first argument names the preference file.
        return new JsonPrefsCache<AdResponse>(
                "com.replay.android.storage.RecentAds", context) {

            @NonNull
            @Override
            protected AdResponse createItem(@NonNull final String jsonString) throws JSONException {
                return new AdResponse(jsonString);
            }
        };
    }
}
