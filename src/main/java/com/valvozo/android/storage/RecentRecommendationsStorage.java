/*
 * Caches recommendation responses by placement id, replacing an entry only when the content it was
 * made for changes. removeAndRemember and remove work as a pair: after removeAndRemember(p), the
 * next remove(p) leaves the store untouched, and every remove call clears the remembered
 * placement.
 */
package com.valvozo.android.storage;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONException;

import ads.RecommendationsResponse;

public class RecentRecommendationsStorage extends ManagedCache<RecommendationsResponse> {

    /**
     * Placement passed to the latest removeAndRemember, or "" when none is pending.
     */
    private String lastPlacement = "";

    public RecentRecommendationsStorage(@NonNull final Context context) {
        super(createStorage(context));
    }

    @NonNull
    private static JsonPrefsCache<RecommendationsResponse> createStorage(@NonNull final Context context) {
        return new JsonPrefsCache<RecommendationsResponse>(
                "com.valvozo.android.storage.RecentRecommendations", context) {

            @NonNull
            @Override
            protected RecommendationsResponse createItem(@NonNull final String jsonString) throws JSONException {
                return new RecommendationsResponse(jsonString);
            }
        };
    }

    @Override
    public void put(@NonNull final String placementId,
                    @NonNull final RecommendationsResponse response) {
        // Unlike the base put, a valid entry is replaced when its getRecommendationsFor() differs
        // from the new response's; for the same content it is kept.
        if (!containsWithValue(placementId, response.getRecommendationsFor()))
            store.put(placementId, response);
    }

    /**
     * Removes at once and marks the placement so the following remove call for it is skipped.
     */
    public void removeAndRemember(@NonNull final String placementId) {
        super.remove(placementId);
        lastPlacement = placementId;
    }

    public boolean containsWithValue(@NonNull final String placementId,
                                     @NonNull final String contentId) {
        // get cannot return null here, because a valid entry is always active.
        return super.contains(placementId) && get(placementId).getRecommendationsFor().equals(contentId);
    }

    @Override
    public void remove(@NonNull final String placementId) {
        // For example, after removeAndRemember("a"), remove("a") does nothing and resets the mark,
        // so a second remove("a") goes through; remove("b") in between also resets the mark, so a
        // later remove("a") removes again.
        if (!lastPlacement.equals(placementId)) super.remove(placementId);
        lastPlacement = "";
    }
}
