package com.valvozo.android;

import android.content.Context;

import com.valvozo.android.storage.UserProfile;
import com.google.android.exoplayer2.ExoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Public interface to the ColorTV SDK. Used to initialize the SDK and register its listeners.
 */
public class ColorTvSdk {

  /**
   * Initializes the SDK.
   *
   * @param context context passed to the SDK
   * @param apiKey  key of your app
   */
  public static void init(Context context, String apiKey) {
    ColorTvManager.init(context, apiKey);
  }

  /**
   * Shared by the whole process. Duplicates are allowed, so a listener added twice is notified
   * twice and needs two removals.
   */
  private static List<OnCurrencyEarnedListener> onCurrencyEarnedListeners = new ArrayList<>();

  /**
   * Adds a listener that is notified when currency is earned.
   *
   * @param listener callback to notify the app
   */
  public static void addOnCurrencyEarnedListener(OnCurrencyEarnedListener listener) {
    onCurrencyEarnedListeners.add(listener);
  }

  /**
   * Removes a currency earned listener.
   *
   * @param listener with callback function
   */
  public static void removeOnCurrencyEarnedListener(OnCurrencyEarnedListener listener) {
    // List.remove drops only the first equal entry; removing a listener that was never added does
    // nothing.
    onCurrencyEarnedListeners.remove(listener);
  }

  /**
   * Clears the list of currency earned listeners.
   */
  public static void clearOnCurrencyEarnedListeners() {
    onCurrencyEarnedListeners.clear();
  }

  /**
   * Returns the registered currency earned listeners.
   */
  static List<OnCurrencyEarnedListener> getOnCurrencyEarnedListeners() {
    // Returns the live list, not a copy, so changes made by the caller affect who gets notified.
    return onCurrencyEarnedListeners;
  }

  /**
   * Registers the listener for ad callbacks.
   *
   * @param colorTvAdListener instance
   */
  public static void registerAdListener(ColorTvAdListener colorTvAdListener) {
    ColorTvManager.setAdListener(colorTvAdListener);
  }

  public static void registerContentRecommendationListener(
      ColorTvContentRecommendationListener crListener) {
    ColorTvManager.setContentRecommendationListener(crListener);
  }

  /**
   * Load Ad on the Placement into your Application.
   *
   * @param placement name
   */
  public static void loadAd(String placement) {
    // The first argument is a fixed empty string; only the placement name comes from the caller.
    ColorTvManager.loadAdForPlacement("", placement);
  }

  /**
   * Display Ad on the Placement into your Application.
   *
   * @param placement name
   */
  public static void showAd(String placement) {
    ColorTvManager.showAd(placement);
  }

  /**
   * Load the content recommendation with a placement and a filter tag.
   *
   * @param placement name where your recommendations will be shown
   * @param tags      filter to load specific recommendations
   */
  public static void loadContentRecommendation(String placement, String tags) {
    ColorTvManager.loadContentRecommendation(placement, tags);
  }

  /**
   * Load the content recommendation with a placement and no filter tag.
   *
   * @param placement name where your recommendations will be shown
   */
  public static void loadContentRecommendation(String placement) {
    // Same as the two-argument call with an empty tag string.
    ColorTvManager.loadContentRecommendation(placement, "");
  }

  /**
   * Display the content recommendation.
   *
   * @param placement name where your recommendations will be shown
   */
  public static void showContentRecommendation(String placement) {
    ColorTvManager.showContentRecommendation(placement);
  }

  /**
   * Reports a video tracking event.
   *
   * @param videoName your video which is getting played
   * @param eventName the event happening to your video
   * @param position  your video playing at
   */
  public static void reportVideoTrackingEvent(String videoName, String eventName, int position) {
    ColorTvManager.recordEvent(videoName, eventName, position);
  }

  /**
   * Sets the player whose video is tracked by the SDK.
   *
   * @param player Your app player which is playing video
   */
  public static void setExoPlayerToTrackVideo(ExoPlayer player) {
    ColorTvManager.trackPlayer(player);
  }

  /**
   * Set video id for the player tracking.
   *
   * @param videoId id of the tracked video
   */
  public static void setVideoIdForPlayerTracking(String videoId) {
    ColorTvManager.setCurrentVideoId(videoId);
  }

  /**
   * Only stored and read here; it is not passed on to ColorTvManager.
   */
  private static boolean debugMode = false;

  /**
   * Enables or disables debug mode.
   *
   * @param debugMode true to enable debug mode
   */
  public static void setDebugMode(boolean debugMode) {
    ColorTvSdk.debugMode = debugMode;
  }

  /**
   * Returns whether debug mode is enabled.
   */
  public static boolean isDebugMode() {
    return debugMode;
  }

  /**
   * Sets whether the SDK preloads its assets.
   *
   * @param preloadingAssets true to preload assets
   */
  public static void setPreloadingAssets(boolean preloadingAssets) {
    // Passed on as the manager's auto-show flag, so this setting and auto-show are the same
    // switch.
    ColorTvManager.setAutoShow(preloadingAssets);
  }

  /**
   * When you Create an activity in your code you can call this one.
   */
  public static void onCreate() {
    // Resumes the manager's session, so call it from each activity's onCreate.
    ColorTvManager.resumeSession();
  }

  /**
   * When you destroy an activity in your code you can call this one.
   */
  public static void onDestroy() {
    // Pauses the session; pair it with onCreate, or the session stays resumed.
    ColorTvManager.pauseSession();
  }

  /**
   * Registers the referrer of the app install.
   *
   * @param context  of the app
   * @param referrer the referrer
   */
  public static void registerReferrer(Context context, String referrer) {
    ColorTvManager.setReferrer(context, referrer);
  }

  /**
   * Sets the user id.
   *
   * @param userId to map a user.
   */
  public static void setUserId(String userId) {
    ColorTvManager.setUserId(userId);
  }

  /**
   * Enables or disables audio recording in the SDK.
   *
   * @param recordAudioEnabled true to enable audio recording
   */
  public static void setRecordAudioEnabled(boolean recordAudioEnabled) {
    ColorTvManager.setRecordAudioEnabled(recordAudioEnabled);
  }

  /**
   * return the user profile.
   *
   * @return the user profile for the current user.
   */
  public static UserProfile getUserProfile() {
    return ColorTvManager.getUserProfile();
  }
}
