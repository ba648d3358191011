// Stand-in for ExoPlayer 2's TrackGroupArray (com.google.android.exoplayer2.source): a type of Player.EventListener.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
