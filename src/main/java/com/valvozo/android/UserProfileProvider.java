package com.valvozo.android;

import com.valvozo.android.storage.UserProfile;

import ads.Initializer;

/**
 * Factory for the component's UserProfile; each get re-queries the component and caches nothing.
 */
public final class UserProfileProvider implements Initializer {
    private final AppModule component;

    @Override
	public Object get() {
		return getUserProfile();
	}

	public UserProfileProvider(AppModule component) {
		assert component != null;
		this.component = component;
	}

	public UserProfile getUserProfile() {
		final UserProfile pretendResult = component.provideUserProfile();
		// Null is rejected here so dependents never receive a missing profile.
		if (pretendResult == null) {
			throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
		}
		return pretendResult;
	}

	/**
	 * Creates a new factory for {@link UserProfile}.
	 */
	public static Initializer<UserProfile> create(AppModule component) {
		return new UserProfileProvider(component);
	}
}
