/*
 * Creates ImageCache instances through AppModule.provideImageCache, passing the ThreadDispatcher
 * resolved from the stored Lazy holder. Every provide call resolves the dispatcher again and
 * builds a new cache.
 */
package com.valvozo.android;

import ads.ImageCache;
import ads.Initializer;
import ads.Lazy;
import ads.ThreadDispatcher;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideImageCache()}
 */
public final class ImageCacheProvider implements Initializer {
  private final AppModule module;

  private final Lazy<ThreadDispatcher> threadDispatcherProvider;

  @Override
  public Object get() {
    return provide();
  }

  public ImageCacheProvider(AppModule module, Lazy<ThreadDispatcher> threadDispatcherProvider) {
    assert module != null;
    this.module = module;
    // Checked only when assertions are enabled; otherwise a null holder fails on the first
    // provide.
    assert threadDispatcherProvider != null;
    this.threadDispatcherProvider = threadDispatcherProvider;
  }

  public ImageCache provide() {
    ImageCache result = module.provideImageCache(threadDispatcherProvider.get());
    // A null from the module turns into a NullPointerException instead of reaching callers.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<ImageCache> create(AppModule module, Lazy<ThreadDispatcher> threadDispatcherProvider) {
    return new ImageCacheProvider(module, threadDispatcherProvider);
  }
}
