/*
 * Caches responses as JSON strings in a named SharedPreferences file, one entry per id, and
 * rebuilds them through the subclass's createItem. Whether an entry is usable depends on the
 * expiry date the parsed response reports: isValid needs a date in the future, while isActive and
 * get also accept an entry that has no date. Each check parses the stored string again, so an
 * entry that no longer parses counts as missing but stays stored until remove or clear. Subclasses
 * supply only the parsing; storage, expiry and removal live here.
 */
package com.valvozo.android.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.valvozo.android.ColorTvSdk;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

import ads.BaseResponse;
import ads.DateParser;

public abstract class JsonPrefsCache<T extends BaseResponse> {

    private SharedPreferences preferences;

    public JsonPrefsCache(@NonNull final String fileName,
                          @NonNull final Context context) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Overwrites any entry with the same id, stored as the response's toString(), which createItem
     * must be able to read back.
     */
    public void put(@NonNull final String id, @NonNull final T response) {
        preferences.edit().putString(id, response.toString()).apply();
    }

    /**
     * An entry with no expiry date is not valid here, although isActive treats it as active.
     */
    public boolean isValid(@NonNull final String id) {
        return preferences.contains(id) && checkValidity(id, false);
    }

    // An item without an expiry date is treated as defaultValidity
    private boolean checkValidity(@NonNull final String id,
                                  final boolean defaultValidity) {
        boolean valid = false;
        // Reparses the stored JSON on every check; null means the text was empty or did not parse,
        // and the result stays false.
        final T storedValue = readItem(id);
        if (null != storedValue) {
            final String validUntil = storedValue.getValidUntil();
            if (!TextUtils.isEmpty(validUntil)) {
                final Date validUntilDate = DateParser.parseDefaultDate(validUntil);
                // Strictly later than now: an entry whose date equals the current millisecond has
                // already expired.
                valid = validUntilDate.getTime() > Calendar.getInstance().getTimeInMillis();
            } else {
                valid = defaultValidity;
            }
        }
        return valid;
    }

    @NonNull
    protected abstract T createItem(@NonNull final String jsonString) throws JSONException;

    /**
     * Returns null when the id is missing, expired or unparsable; on success the string is parsed
     * twice, once for the check and once for the returned object.
     */
    public T get(@NonNull final String id) {
        T item = null;
        if (isActive(id)) item = readItem(id);

        return item;
    }

    /**
     * Same as isValid except that an entry without an expiry date counts as active.
     */
    public boolean isActive(@NonNull final String id) {
        return preferences.contains(id) && checkValidity(id, true);
    }

    private T readItem(@NonNull final String id) {
        // A missing key falls back to "", which parseItem maps to null.
        return parseItem(preferences.getString(id, ""));
    }

    @Nullable
    private T parseItem(@NonNull final String stringToParse) {
        T response;
        try {
            // Empty text returns null without calling createItem.
            if (stringToParse.isEmpty()) {
                response = null;
            } else {
                response = createItem(stringToParse);
            }
        } catch (final JSONException e) {
            response = null;
            if (ColorTvSdk.isDebugMode()) e.printStackTrace();
        }
        return response;
    }

    public void remove(@NonNull final String id) {
        removeKey(preferences, id);
    }

    private void removeKey(final SharedPreferences sharedPreferences, @NonNull final String id) {
        sharedPreferences.edit().remove(id).apply();
    }

    /**
     * Removes every entry in this preference file, not only those with expired dates.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }
}
