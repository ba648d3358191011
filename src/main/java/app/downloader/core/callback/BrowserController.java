/*
 * Single callback telling the implementer that the browser was closed.
 */
package app.downloader.core.callback;

public interface BrowserController {
    void onBrowserClosed();
}
