/*
 * Counts SDK events such as requests, impressions and clicks, persisting each total in a private
 * preference file. The constructor loads every counter into memory, and increment adds one in
 * memory and writes the new total back.
 */
package com.valvozo.android.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class StatsStorage {

    public enum StatsKey {
        REQUESTS_COUNT,
        IMPRESSIONS_COUNT, 
        CLICKS_COUNT,
        FAILS_COUNT,
        SESSIONS_COUNT
    }

    /**
     * Holds an entry for each StatsKey from construction on, so counters.get never returns null.
     */
    private final Map<StatsKey, AtomicLong> counters;

    private final SharedPreferences preferences;

    public StatsStorage(final Context context) {
        preferences = context.getSharedPreferences(
                "com.valvozo.android.storage.ColorTvStats",
                Context.MODE_PRIVATE);
        counters = new ConcurrentHashMap<>();
        for (final StatsKey key : StatsKey.values())
            counters.put(key, new AtomicLong(preferences.getLong(key.name(), 0)));
    }

    /**
     * Returns the value after counting, so a total of 4 read at startup yields 5 on the first
     * call.
     */
    public synchronized long increment(@NonNull final StatsKey key) {
        final long newValue = counters.get(key).incrementAndGet();
        // Increments are serialized, so the values are applied in the order they were counted and
        // the last write holds the largest.
        preferences.edit().putLong(key.name(), newValue).apply();
        return newValue;
    }
}
