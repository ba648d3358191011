package app.downloader.core.callback;

/**
 * Marks the file manager level that copy/move mode works on.
 */
public interface FileModeController {
}
