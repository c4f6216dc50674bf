/*
 * Builds ImageLoader instances by resolving an ImageCache and a ThreadDispatcher from Lazy holders
 * and passing them to AppModule.provideImageLoader. Both holders are read on each provide call, so
 * each call gives a new loader whose cache is whatever the cache holder returns at that moment.
 */
package com.valvozo.android;

import ads.ImageCache;
import ads.ImageLoader;
import ads.Initializer;
import ads.Lazy;
import ads.ThreadDispatcher;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideImageLoader()}
 */
public final class ImageLoaderProvider implements Initializer {
  private final AppModule module;

  private final Lazy<ImageCache> imageCacheProvider;

  private final Lazy<ThreadDispatcher> threadDispatcherProvider;

  @Override
  public Object get() {
    return provide();
  }

  public ImageLoaderProvider(
      AppModule module,
      Lazy<ImageCache> imageCacheProvider,
      Lazy<ThreadDispatcher> threadDispatcherProvider) {
    // Asserts apply only with assertions enabled.
    assert module != null;
    this.module = module;
    assert imageCacheProvider != null;
    this.imageCacheProvider = imageCacheProvider;
    assert threadDispatcherProvider != null;
    this.threadDispatcherProvider = threadDispatcherProvider;
  }

  public ImageLoader provide() {
    // The cache is resolved before the dispatcher; both are passed in the module's parameter
    // order.
    ImageLoader result = module.provideImageLoader(
        imageCacheProvider.get(), 
        threadDispatcherProvider.get());
    // Null from the module is rejected with a NullPointerException.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<ImageLoader> create(
      AppModule module,
      Lazy<ImageCache> imageCacheProvider,
      Lazy<ThreadDispatcher> threadDispatcherProvider) {
    return new ImageLoaderProvider(module, imageCacheProvider, threadDispatcherProvider);
  }
}
