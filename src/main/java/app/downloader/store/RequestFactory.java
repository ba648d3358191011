package app.downloader.store;

import app.downloader.request.FileRequest;

import android.content.Context;
import android.content.SharedPreferences;

// The engine's record of each unfinished download (url, folder and name by id), so it can be resumed after a restart
public class RequestFactory {

    public SharedPreferences prefs;

    public RequestFactory(Context context) {
        prefs = context.getSharedPreferences("download_requests", Context.MODE_PRIVATE);
    }

    public RequestInfo createRequest(int id) {
        String record = prefs.getString(String.valueOf(id), null);
        if (record == null) return null;
        String[] parts = record.split("\n", 3);
        return new RequestInfo(id, parts[0], parts[1], parts[2]);
    }

    public void save(int id, FileRequest request) {
        prefs.edit().putString(String.valueOf(id), request.url + "\n" + request.dir + "\n" + request.name).apply();
    }

    public void remove(int id) {
        prefs.edit().remove(String.valueOf(id)).apply();
    }
}
