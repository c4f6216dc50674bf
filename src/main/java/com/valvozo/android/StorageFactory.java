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
        StatsStorage result = module.provideStatsStorage();
        if (result == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }

    private final AppModule module;

    public StorageFactory(AppModule module) {
        // Assertions are usually disabled on Android, so a null module may only fail later when
        // get runs.
        assert module != null;
        this.module = module;
    }

    public static Initializer<StatsStorage> create(AppModule module) {
        return new StorageFactory(module);
    }
}
