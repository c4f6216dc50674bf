/*
 * Produces CrashReporter instances by resolving the crash storage and ColorTvApiClient holders and
 * passing both to AppModule.provideCrashReporter. Both holders are read on every provide call, so
 * each call yields a new reporter.
 */
package com.valvozo.android;

import com.valvozo.android.storage.CrashStorage;

import ads.CrashReporter;
import ads.Initializer;
import ads.Lazy;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideCrashReporter()}
 */
public final class CrashReporterProvider implements Initializer {
  /**
   * Builds CrashReporter from the crash storage and the API client.
   */
  private final AppModule module;

  private final Lazy<CrashStorage> crashStorageProvider;

  private final Lazy<ColorTvApiClient> colorTvApiClientProvider;

  @Override
  public Object get() {
    return provide();
  }

  public CrashReporterProvider(
      AppModule module,
      Lazy<CrashStorage> crashStorageProvider,
      Lazy<ColorTvApiClient> colorTvApiClientProvider) {
    // Holders are asserted non-null only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert crashStorageProvider != null;
    this.crashStorageProvider = crashStorageProvider;
    assert colorTvApiClientProvider != null;
    this.colorTvApiClientProvider = colorTvApiClientProvider;
  }

  public CrashReporter provide() {
    // Crash storage is resolved before the API client, matching the module's parameter order.
    CrashReporter result = module.provideCrashReporter(
        crashStorageProvider.get(), 
        colorTvApiClientProvider.get());
    // Rejects a null from the module with a NullPointerException so provide's result can be used
    // without a check.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<CrashReporter> create(
      AppModule module,
      Lazy<CrashStorage> crashStorageProvider,
      Lazy<ColorTvApiClient> colorTvApiClientProvider) {
    return new CrashReporterProvider(module, crashStorageProvider, colorTvApiClientProvider);
  }
}
