/*
 * Abstract base for content-recommendation callbacks; every method is empty, so subclasses
 * override only the events they handle.
 */
package com.valvozo.android;

public abstract class ColorTvContentRecommendationListener {
  public void onLoaded(String placementId) {}

  public void onError(String placementId, ColorTvError error) {
  }

  public void onClosed(String placementId) {
  }

  public void onExpired(String placementId) {
  }

  public void onContentChosen(String placementId, String itemId) {}
}
