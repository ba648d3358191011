// Stand-in for ExoPlayer 2's ExoPlaybackException (com.google.android.exoplayer2): the error type of Player.EventListener.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
