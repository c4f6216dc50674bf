/*
 * VAST tracking event names; VastAd matches XML event attributes against these constant names
 * exactly.
 */
package ads;

public enum TrackingEvent {
    start,
    firstQuartile,
    midpoint,
    thirdQuartile,
    complete,
    resume,
    close,
}
