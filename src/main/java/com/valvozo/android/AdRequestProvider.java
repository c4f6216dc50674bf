package com.valvozo.android;

import ads.Initializer;
import ads.Lazy;
import ads.LongVideoCache;
import ads.MediaPreloader;
import ads.ShortVideoCache;

/**
 * Factory for MediaPreloader built from both video caches; the Lazy wrappers are resolved only
 * when a preloader is actually requested.
 */
public final class AdRequestProvider implements Initializer {
    private final AppModule component;
    private final Lazy<ShortVideoCache> inputProvider;
    private final Lazy<LongVideoCache> secondInputProvider;

    @Override
	public Object get() {
		return getAdRequest();
	}

	public AdRequestProvider(
        AppModule component,
        Lazy<ShortVideoCache> inputProvider,
        Lazy<LongVideoCache> secondInputProvider) {
		assert component != null;
		this.component = component;
		assert inputProvider != null;
		this.inputProvider = inputProvider;
		assert secondInputProvider != null;
		this.secondInputProvider = secondInputProvider;
	}

	public MediaPreloader getAdRequest() {
		// Both caches are fetched on every call, short one first, and passed in that order to the
		// component.
		final MediaPreloader pretendResult = component.provideMediaPreloader(
        inputProvider.get(), 
        secondInputProvider.get());
		// A null preloader fails fast instead of reaching dependents.
		if (pretendResult == null) {
			throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
		}
		return pretendResult;
	}

	/**
	 * Creates a new factory for {@link MediaPreloader}.
	 */
	public static Initializer<MediaPreloader> create(
        AppModule component,
        Lazy<ShortVideoCache> inputProvider,
        Lazy<LongVideoCache> secondInputProvider) {
		return new AdRequestProvider(component, inputProvider, secondInputProvider);
	}
}
