/*
 * Wraps a JsonPrefsCache and adds the rule that put keeps an entry that is still valid instead of
 * replacing it. Reads, removal and clearing pass straight through to the wrapped store.
 */
package com.valvozo.android.storage;

import android.support.annotation.NonNull;

import ads.BaseResponse;

public class ManagedCache<T extends BaseResponse> {

    /**
     * Protected so subclasses can write to the store without the put rule above.
     */
    protected JsonPrefsCache<T> store;

    public ManagedCache(@NonNull final JsonPrefsCache<T> jsonPrefsCache) {
        store = jsonPrefsCache;
    }

    public void put(@NonNull final String id, @NonNull final T response) {
        // Replaces only when no valid entry exists, so an expired entry, an undated one or an
        // unparsable one is overwritten, while one with a future expiry date is kept.
        if (!contains(id)) store.put(id, response);
    }

    public T get(@NonNull final String id) {
        return store.get(id);
    }

    public boolean contains(@NonNull final String id) {
        return store.isValid(id);
    }

    public void remove(@NonNull final String id) {
        store.remove(id);
    }

    public void clear() {
        store.clear();
    }
}
