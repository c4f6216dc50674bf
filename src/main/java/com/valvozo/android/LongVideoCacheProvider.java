/*
 * Creates LongVideoCache instances via AppModule.provideLongVideoCache, passing the
 * ThreadDispatcher taken from the stored Lazy holder. The holder is read again on every provide
 * call, and each call builds a new cache on the application context.
 */
package com.valvozo.android;

import ads.Initializer;
import ads.Lazy;
import ads.LongVideoCache;
import ads.ThreadDispatcher;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideLongVideoCache()}
 */
public final class LongVideoCacheProvider implements Initializer {
  private final AppModule module;

  private final Lazy<ThreadDispatcher> threadDispatcherProvider;

  @Override
  public Object get() {
    return provide();
  }

  public LongVideoCacheProvider(AppModule module, Lazy<ThreadDispatcher> threadDispatcherProvider) {
    assert module != null;
    this.module = module;
    // Checked only with assertions enabled; a null holder otherwise fails on the first provide.
    assert threadDispatcherProvider != null;
    this.threadDispatcherProvider = threadDispatcherProvider;
  }

  public LongVideoCache provide() {
    LongVideoCache result = module.provideLongVideoCache(threadDispatcherProvider.get());
    // A null from the module is turned into a NullPointerException rather than returned.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<LongVideoCache> create(AppModule module, Lazy<ThreadDispatcher> threadDispatcherProvider) {
    return new LongVideoCacheProvider(module, threadDispatcherProvider);
  }
}
