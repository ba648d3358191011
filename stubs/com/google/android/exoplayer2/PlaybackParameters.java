// Stand-in for ExoPlayer 2's PlaybackParameters (com.google.android.exoplayer2): a type of Player.EventListener.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
