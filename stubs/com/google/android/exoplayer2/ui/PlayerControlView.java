// Stand-in for ExoPlayer 2's PlayerControlView (com.google.android.exoplayer2.ui): its visibility listener type.
package com.google.android.exoplayer2.ui;

public final class PlayerControlView {
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
