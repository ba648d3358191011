package app.player.viewmodel;

/**
 * The shared playback session kept across the player screen and the mini player (App.fileStore).
 */
public interface FileStore {
}
