/*
 * Exposes AppModule.provideRecentAdsStorage as an Initializer; each get or provide call creates a
 * new RecentAdsStorage over the module's application context.
 */
package com.valvozo.android;

import com.valvozo.android.storage.RecentAdsStorage;

import ads.Initializer;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideRecentAdsStorage()}
 */
public final class RecentAdsStorageProvider implements Initializer {
  private final AppModule module;

  @Override
  public Object get() {
    return provide();
  }

  public RecentAdsStorageProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  public RecentAdsStorage provide() {
    RecentAdsStorage result = module.provideRecentAdsStorage();
    // A null from the module is rejected with a NullPointerException, so provide never returns
    // null to its caller.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<RecentAdsStorage> create(AppModule module) {
    return new RecentAdsStorageProvider(module);
  }
}
