package com.valvozo.android;

import ads.Initializer;
import ads.ThreadDispatcher;

/**
 * Factory that hands out the ThreadDispatcher supplied by the module; every call asks the
 * module again, so nothing is cached here.
 */
public final class ExecutorProvider implements Initializer {
    private final AppModule module;

    @Override
	public Object get() {
		return provide();
	}

	public ExecutorProvider(AppModule module) {
		assert module != null;
		this.module = module;
	}

	public ThreadDispatcher provide() {
		final ThreadDispatcher result = module.provideThreadDispatcher();
		// A null from the module is turned into an immediate exception rather than passed on to
		// callers.
		if (result == null) {
			throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
		}
		return result;
	}

	/**
	 * Creates a new factory for {@link ThreadDispatcher}.
	 */
	public static Initializer<ThreadDispatcher> create(AppModule module) {
		return new ExecutorProvider(module);
	}
}
