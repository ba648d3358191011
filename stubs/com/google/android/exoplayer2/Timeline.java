// Stand-in for ExoPlayer 2's Timeline (com.google.android.exoplayer2): a type of Player.EventListener.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
