/*
 * Receives the current folder path together with a FileListAdapter reference.
 */
package app.downloader.core.callback;

public interface FileManagerHost {
    void setCurrentFolder(String currentPath, app.files.ui.FileListAdapter folderRef);
}
