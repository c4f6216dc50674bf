// Replacement for ExoPlayer 2's TrackSelectionArray: the selected tracks (not looked into by the SDK).
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
