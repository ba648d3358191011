// Stand-in for ExoPlayer 2's PlayerView (com.google.android.exoplayer2.ui): draws no video; holds the player and
// the controller state (shown on showController or a touch, hidden after the timeout or on a touch), reported to
// the visibility listener.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private Player player;
    private int controllerShowTimeoutMs = 5000;
    private boolean controllerHideOnTouch = true;
    private boolean controllerVisible;
    private PlayerControlView.VisibilityListener visibilityListener;
    private final Runnable hideController = () -> setControllerVisible(false);

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * This is ignored because the stub draws nothing, whereas PlayerView shows embedded artwork
     * for audio.
     */
    public void setUseArtwork(boolean useArtwork) {
    }

    public int getControllerShowTimeoutMs() {
        return controllerShowTimeoutMs;
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
        if (controllerVisible) showController();
    }

    public boolean getControllerHideOnTouch() {
        return controllerHideOnTouch;
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        this.controllerHideOnTouch = controllerHideOnTouch;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void showController() {
        setControllerVisible(true);
        removeCallbacks(hideController);
        // The controller hides after the timeout whatever the player state; PlayerView keeps it
        // shown while the player is idle, ended or paused.
        if (controllerShowTimeoutMs > 0) postDelayed(hideController, controllerShowTimeoutMs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (player == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
        if (!controllerVisible) showController();
        else if (controllerHideOnTouch) setControllerVisible(false);
        return true;
    }

    private void setControllerVisible(boolean visible) {
        if (!visible) removeCallbacks(hideController);
        if (controllerVisible == visible) return;
        controllerVisible = visible;
        if (visibilityListener != null) visibilityListener.onVisibilityChange(visible ? VISIBLE : GONE);
    }
}
