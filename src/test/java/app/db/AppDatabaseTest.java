/*
 * Exercises the app's Room database through App's shared instance. One test finds reminder rows by
 * file name and deletes them; the other writes a download row and reads every column back with a
 * raw query, checking where each field lands.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.example.savefromNew.App;
import com.example.savefromNew.room.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.model.DownloadItem;
import app.data.model.ScheduledNotification;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private final AppDatabase database = App.instance.database;

    @Test
    public void reminderIsFoundByFileNameAndDeleted() {
        DownloadRecordDao dao = database.downloadRecordDao();
        // Arguments are file name, state, request code and a long; reading state and request code
        // back separately shows they are not swapped.
        dao.insert(new ScheduledNotification("clip.mp4", 67322, 4242, 1L));
        ScheduledNotification found = dao.findByName("clip.mp4");
        assertEquals(4242, found.requestCode);
        assertEquals(67322, found.state);
        // An unknown name returns null rather than throwing.
        assertNull(dao.findByName("other.mp4"));
        dao.delete(found);
        assertNull(dao.findByName("clip.mp4"));
    }

    @Test
    public void stoppedDownloadKeepsTheColumnsTheQueueReadsBack() {
        // The cast to the implementation class reaches its insertion and deletion adapters and its
        // db directly.
        DownloadDaoImpl dao = (DownloadDaoImpl) database.downloadDao();
        // The constructor's two true flags are expected as 1 in noAudio and in isCanceled.
        DownloadItem item = new DownloadItem("http://host/v.mp4", "http://host", "v.mp4", "MP4", true, "Video",
                "http://host/v.jpg", 2048L, "1:05", true);
        item.isDeleted = true;
        item.id = 7;
        // Inserting through the adapter writes the preset id 7 and the isDeleted flag exactly as
        // given.
        dao.insertionAdapter.insert(item);
        assertEquals("v.mp4", dao.getByTitle("Video").name);
        // The database starts empty in each Robolectric test, so the first row is this item.
        Cursor cursor = dao.db.query("SELECT * FROM downloadObject", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("http://host", cursor.getString(cursor.getColumnIndexOrThrow("parentUrl")));
        assertEquals("MP4", cursor.getString(cursor.getColumnIndexOrThrow("subname")));
        assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("noAudio")));
        assertEquals(2048L, cursor.getLong(cursor.getColumnIndexOrThrow("filesize")));
        assertEquals("1:05", cursor.getString(cursor.getColumnIndexOrThrow("duration")));
        assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("isCanceled")));
        assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("isDeleted")));
        assertEquals(7, cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        cursor.close();
        // After the deletion adapter removes the entity, findByName must return null.
        dao.deletionAdapter.handle(item);
        assertNull(dao.findByName("v.mp4"));
    }
}
