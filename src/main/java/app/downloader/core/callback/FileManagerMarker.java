/*
 * Marker interface that extends FileModeController and adds no methods.
 */
package app.downloader.core.callback;

public interface FileManagerMarker extends FileModeController {
}
