/*
 * Wraps AppModule.provideRecentRecommendationsStorage as an Initializer; each get or provide call
 * creates a new RecentRecommendationsStorage on the module's application context, so callers that
 * need one shared store must keep the result.
 */
package com.valvozo.android;

import com.valvozo.android.storage.RecentRecommendationsStorage;

import ads.Initializer;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideRecentRecommendationsStorage()}
 */
public final class RecentRecommendationsStorageProvider implements Initializer {
  private final AppModule module;

  @Override
  public Object get() {
    return provide();
  }

  public RecentRecommendationsStorageProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  public RecentRecommendationsStorage provide() {
    RecentRecommendationsStorage result = module.provideRecentRecommendationsStorage();
    // A null from the module becomes a NullPointerException here, keeping provide's result
    // non-null.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<RecentRecommendationsStorage> create(AppModule module) {
    return new RecentRecommendationsStorageProvider(module);
  }
}
