/*
 * Remembers currency names with the time each was last added, in a private SharedPreferences file
 * whose keys are the names and whose values are timestamps. getCurrencies first drops every entry
 * older than 72 hours and then returns the remaining names. isEmpty and removeCurrency work on the
 * stored entries directly, without pruning first.
 */
package com.valvozo.android.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ads.SdkLog;

public class CurrencyCache {

    /**
     * 72 hours is 259,200,000 ms.
     */
    private static final long EXPIRY_MILLIS = TimeUnit.HOURS.toMillis(72);

    private SharedPreferences sharedPreferences;

    public CurrencyCache(@NonNull final Context context) {
        sharedPreferences = context.getSharedPreferences(
                "com.valvozo.android.storage.CurrencyCache",
                Context.MODE_PRIVATE);
    }

    /**
     * Adding a name that is already present resets its timestamp, so its 72-hour window starts
     * again.
     */
    public void addCache(@NonNull final String currencyName) {
        SdkLog.logDebug("Adding cache of: " + currencyName + " |");

        sharedPreferences.edit()
                .putLong(currencyName, System.currentTimeMillis())
                .apply();
    }

    @NonNull
    public Set<String> getCurrencies() {
        removeExpired();
        // apply() in removeExpired updates the in-memory map at once, so the expired names are
        // already gone from this set.
        return sharedPreferences.getAll().keySet();
    }

    /**
     * An entry written at t expires once t + 259,200,000 is less than the current time; for
     * example, one added 73 hours ago is removed and one added 71 hours ago stays.
     */
    private void removeExpired() {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            // The cast holds because addCache stores only long values in this file.
            final long timestamp = (Long) entry.getValue();
            final boolean hasExpired = timestamp + EXPIRY_MILLIS < System.currentTimeMillis();
            if (hasExpired) editor.remove(entry.getKey());
        }
        editor.apply();
    }

    public void removeCurrency(@NonNull final String currencyName) {
        sharedPreferences.edit().remove(currencyName).apply();
    }

    /**
     * Expired entries still count here because nothing is pruned first.
     */
    public boolean isEmpty() {
        return sharedPreferences.getAll().isEmpty();
    }
}
