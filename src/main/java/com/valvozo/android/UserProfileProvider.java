package com.valvozo.android;

import com.valvozo.android.storage.UserProfile;

import ads.Initializer;

/**
 * Factory for the module's UserProfile; each get re-queries the module and caches nothing.
 */
public final class UserProfileProvider implements Initializer {
    private final AppModule module;

    @Override
	public Object get() {
		return provide();
	}

	public UserProfileProvider(AppModule module) {
		assert module != null;
		this.module = module;
	}

	public UserProfile provide() {
		final UserProfile result = module.provideUserProfile();
		// Null is rejected here so dependents never receive a missing profile.
		if (result == null) {
			throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
		}
		return result;
	}

	/**
	 * Creates a new factory for {@link UserProfile}.
	 */
	public static Initializer<UserProfile> create(AppModule module) {
		return new UserProfileProvider(module);
	}
}
