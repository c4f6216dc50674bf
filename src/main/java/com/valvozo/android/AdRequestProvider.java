/*
 * Supplies a MediaPreloader that the AppModule builds from the short-video and long-video caches,
 * resolving both lazy caches on each provide call. get, required by Initializer, delegates to
 * provide, and create builds the factory from the same three dependencies.
 */
package com.valvozo.android;

import ads.Initializer;
import ads.Lazy;
import ads.LongVideoCache;
import ads.MediaPreloader;
import ads.ShortVideoCache;

public final class AdRequestProvider implements Initializer {
    private final AppModule module;
    private final Lazy<ShortVideoCache> shortVideoCacheProvider;
    private final Lazy<LongVideoCache> longVideoCacheProvider;

    @Override
	public Object get() {
		return provide();
	}

	public AdRequestProvider(
        AppModule module,
        Lazy<ShortVideoCache> shortVideoCacheProvider,
        Lazy<LongVideoCache> longVideoCacheProvider) {
		// These asserts check arguments only when assertions are enabled at runtime; otherwise
		// null dependencies are stored unchecked.
		assert module != null;
		this.module = module;
		assert shortVideoCacheProvider != null;
		this.shortVideoCacheProvider = shortVideoCacheProvider;
		assert longVideoCacheProvider != null;
		this.longVideoCacheProvider = longVideoCacheProvider;
	}

	public MediaPreloader provide() {
		// Both caches are fetched on every call, short one first, and passed in that order to the
		// module.
		final MediaPreloader result = module.provideMediaPreloader(
        shortVideoCacheProvider.get(), 
        longVideoCacheProvider.get());
		// A null preloader from the module fails at once with a NullPointerException instead of
		// reaching callers.
		if (result == null) {
			throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
		}
		return result;
	}

	/**
	 * Creates a new factory for {@link MediaPreloader}.
	 */
	public static Initializer<MediaPreloader> create(
        AppModule module,
        Lazy<ShortVideoCache> shortVideoCacheProvider,
        Lazy<LongVideoCache> longVideoCacheProvider) {
		return new AdRequestProvider(module, shortVideoCacheProvider, longVideoCacheProvider);
	}
}
