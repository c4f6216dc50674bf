// Replacement for ExoPlayer 2's Timeline: the media's structure (not looked into by the SDK).
package com.google.android.exoplayer2;

public class Timeline {
}
