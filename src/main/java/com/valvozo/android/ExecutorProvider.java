package com.valvozo.android;

import ads.Initializer;
import ads.ThreadDispatcher;

/**
 * Factory that hands out the ThreadDispatcher supplied by the component; every call asks the
 * component again, so nothing is cached here.
 */
public final class ExecutorProvider implements Initializer {
    private final AppModule component;

    @Override
	public Object get() {
		return getExecutor();
	}

	public ExecutorProvider(AppModule component) {
		assert component != null;
		this.component = component;
	}

	public ThreadDispatcher getExecutor() {
		final ThreadDispatcher pretendResult = component.provideThreadDispatcher();
		// A null from the component is turned into an immediate exception rather than passed on to
		// callers.
		if (pretendResult == null) {
			throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
		}
		return pretendResult;
	}

	/**
	 * Creates a new factory for {@link ThreadDispatcher}.
	 */
	public static Initializer<ThreadDispatcher> create(AppModule component) {
		return new ExecutorProvider(component);
	}
}
