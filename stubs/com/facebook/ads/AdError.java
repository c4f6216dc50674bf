// Stand-in for Facebook Audience Network's AdError: why a request gave no ad.
package com.facebook.ads;

public class AdError {
	private final String message;

	AdError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
