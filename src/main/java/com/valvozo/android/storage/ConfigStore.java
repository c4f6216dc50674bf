/*
 * Keeps the SDK's settings in one private SharedPreferences file, one typed enum per value kind.
 * Each getter and setter uses the constant's name() as the preference key, so renaming or deleting
 * an enum constant orphans any value already stored under the old name. Writes go through apply(),
 * which updates the in-memory map at once and writes to disk in the background, so a read right
 * after a put sees the new value.
 */
package com.valvozo.android.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ConfigStore {

    /**
     * Flags read through isEnabled or getBoolean and written through putBoolean.
     */
    public enum BooleanKey {
        DEBUG_MODE,
        REGISTERED_INSTALLATION,
        REGISTERED_REFERRER,
        IS_LIMIT_AD_TRACKING_ENABLED,
        RECORD_AUDIO_ENABLED
    }

    public enum StringKey {
        REFERRER,
        CURRENCY_NAME,
        APP_ID, 
        USER_AGENT,
        ADVERTISING_ID,
        LAST_EMAIL,
        LAST_PHONE_NUMBER,
        APP_VERSION,
        SESSION_ID,
        USER_ID
    }

    public enum LongKey {
        CURRENCY_ICON_RES,
        COINS_AMOUNT,
        DEVICE_TYPE,
        LAST_POLL_TIMESTAMP
    }

    /**
     * Opened once in the constructor and shared by every accessor.
     */
    private final SharedPreferences preferences;

    public ConfigStore(final Context context) {
        this.preferences = context.getSharedPreferences(
                "com.valvozo.android.storage.Config",
                Context.MODE_PRIVATE);
    }

    /**
     * Unset flags read as false; use getBoolean to choose another default.
     */
    public boolean isEnabled(@NonNull final BooleanKey key) {
        return preferences.getBoolean(key.name(), false);
    }

    public boolean getBoolean(@NonNull final BooleanKey key,
                              final boolean defaultValue) {
        return preferences.getBoolean(key.name(), defaultValue);
    }

    public void putBoolean(@NonNull final BooleanKey key,
                                 final boolean value) {
        preferences.edit().putBoolean(key.name(), value).apply();
    }

    /**
     * An unset key reads as 0, so a stored 0 and a missing value look the same to callers.
     */
    public long getLong(@NonNull final LongKey key) {
        return preferences.getLong(key.name(), 0);
    }

    public void putLong(@NonNull final LongKey key,
                         final long value) {
        preferences.edit().putLong(key.name(), value).apply();
    }

    /**
     * An unset key reads as the empty string, not null.
     */
    public String getString(@NonNull final StringKey key) {
        return preferences.getString(key.name(), "");
    }

    public void putString(@NonNull final StringKey key,
                          @Nullable final String value) {
        // Passing null to SharedPreferences.Editor.putString removes the key, so a later getString
        // returns "" again.
        preferences.edit().putString(key.name(), value).apply();
    }
}
