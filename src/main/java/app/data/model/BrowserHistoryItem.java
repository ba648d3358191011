package app.data.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A visited page: its title (name) and url, in visiting order (id).
 */
@Entity
public class BrowserHistoryItem {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String name;
    public String url;

    public BrowserHistoryItem(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
