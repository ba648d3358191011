/*
 * Declares single-url lookup, insert, delete and full listing of visited-page rows.
 */
package app.db;

import java.util.List;

import app.data.model.BrowserHistoryItem;

/**
 * Visited pages, oldest first.
 */
public interface BrowserHistoryDao {
    BrowserHistoryItem lastVisitedWebpage(String url);

    void addRecord(BrowserHistoryItem item);

    void deleteRecord(BrowserHistoryItem item);

    List<BrowserHistoryItem> getAll();
}
