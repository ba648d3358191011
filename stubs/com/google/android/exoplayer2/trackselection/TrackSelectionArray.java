// Stand-in for ExoPlayer 2's TrackSelectionArray (com.google.android.exoplayer2.trackselection): a type of Player.EventListener.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
