// Replacement for ExoPlayer 2's TrackGroupArray: the media's tracks (not looked into by the SDK).
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
