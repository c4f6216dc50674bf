/*
 * Creates ShortVideoCache instances via AppModule.provideShortVideoCache, passing the
 * ThreadDispatcher resolved from the stored Lazy holder. Each provide call reads the holder again
 * and the module builds a new cache on the application context.
 */
package com.valvozo.android;

import ads.Initializer;
import ads.Lazy;
import ads.ShortVideoCache;
import ads.ThreadDispatcher;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideShortVideoCache()}
 */
public final class ShortVideoCacheProvider implements Initializer {
  private final AppModule module;

  private final Lazy<ThreadDispatcher> threadDispatcherProvider;

  @Override
  public Object get() {
    return provide();
  }

  public ShortVideoCacheProvider(AppModule module, Lazy<ThreadDispatcher> threadDispatcherProvider) {
    assert module != null;
    this.module = module;
    // Checked only with assertions enabled; a null holder otherwise fails on the first provide.
    assert threadDispatcherProvider != null;
    this.threadDispatcherProvider = threadDispatcherProvider;
  }

  public ShortVideoCache provide() {
    ShortVideoCache result = module.provideShortVideoCache(threadDispatcherProvider.get());
    // A null from the module is turned into a NullPointerException instead of being returned.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<ShortVideoCache> create(AppModule module, Lazy<ThreadDispatcher> threadDispatcherProvider) {
    return new ShortVideoCacheProvider(module, threadDispatcherProvider);
  }
}
