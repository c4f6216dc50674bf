package com.valvozo.android;

import com.valvozo.android.storage.StatsStorage;

import ads.Initializer;

/**
 * Part of dependency injection support
 */
public final class StorageFactory implements Initializer<StatsStorage> {
    @Override
    public StatsStorage get() {
        // A null from the module is turned into an immediate exception so failures surface at
        // injection time, not later at use.
        StatsStorage object = component.provideStatsStorage();
        if (object == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return object;
    }

    private final AppModule component;

    public StorageFactory(AppModule component) {
        // Assertions are usually disabled on Android, so a null module may only fail later when
        // get runs.
        assert component != null;
        this.component = component;
    }

    public static Initializer<StatsStorage> create(AppModule component) {
        return new StorageFactory(component);
    }
}
