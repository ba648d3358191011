/*
 * Declares single-row lookups of stored downloads by title or by name.
 */
package app.db;

import app.data.model.DownloadItem;

/**
 * Stopped downloads (table downloadObject).
 */
public interface DownloadDao {
    DownloadItem getByTitle(String title);

    DownloadItem findByName(String name);
}
