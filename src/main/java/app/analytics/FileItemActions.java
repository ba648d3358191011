package app.analytics;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import app.data.model.FileItem;
import app.data.model.PathElement;

import com.example.savefromNew.App;
import com.example.savefromNew.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Lists, searches and scans files on external storage and extracts archives. Paths named "relative"
 * are relative to the storage root, with no leading slash; "" is the root.
 */
public class FileItemActions {

    public static final List<String> DOCUMENTS = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pot", "pps", "ppa", "txt", "pdf");

    public String searchQuery;
    public ArrayList<FileItem> dataFiles = new ArrayList<>();
    public ArrayList<FileItem> downloadFiles = new ArrayList<>();

    public FileItemActions() {
    }

    public FileItemActions(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    /**
     * Lists the directory at the relative path on a background thread and hands the result to the
     * callback on the main thread: parentPath is the absolute path ending with "/", the flags come
     * back as given, selectedName is the entry to scroll to.
     */
    public FileItemActions(String path, final Callback callback, final boolean isRoot, final boolean showHidden, final boolean fromSearch, final String selectedName) {
        final String relative = trim(path == null ? "" : path);
        new Thread(() -> {
            final File dir = new File(root(), relative);
            final ArrayList<FileItem> items = listFiles(dir);
            final ArrayList<PathElement> pathElements = new ArrayList<>();
            pathElements.add(new PathElement(App.instance.getString(R.string.internal_storage), ""));
            String chain = "";
            for (String segment : relative.isEmpty() ? new String[0] : relative.split("/")) {
                chain = chain.isEmpty() ? segment : chain + "/" + segment;
                pathElements.add(new PathElement(segment, chain));
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onFilesLoaded(items, isRoot, relative, dir.getName(),
                    dir.getPath() + "/", showHidden, fromSearch, selectedName, relative, pathElements));
        }).start();
    }

    public static File root() {
        return Environment.getExternalStorageDirectory();
    }

    static String trim(String path) {
        while (path.startsWith("/")) path = path.substring(1);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        return path;
    }

    public static String extensionOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * A folder's type and extension are "folder" and its parentPath is its own relative path (the
     * level it opens); a file's are its extension and the relative path of its folder.
     */
    public static FileItem toFileItem(File file) {
        String rootPath = root().getPath() + "/";
        String relative = file.getPath().startsWith(rootPath) ? file.getPath().substring(rootPath.length()) : file.getPath();
        boolean isFolder = file.isDirectory();
        String extension = isFolder ? "folder" : extensionOf(file.getName());
        FileItem item = new FileItem(file.getName(), file.lastModified(), file.getPath(), relative, extension,
                isFolder ? 0 : file.length(), 0, null);
        item.extension = extension;
        item.parentPath = isFolder ? relative : trim(relative.substring(0, relative.length() - file.getName().length()));
        String type = isFolder ? "" : new MimeTypeResolver().getMimeType(item);
        if (type.equals("video/*") || type.equals("audio/*")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getPath());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration != null) item.duration = Long.parseLong(duration);
                item.resolution = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            } catch (RuntimeException ignored) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return item;
    }

    /** The entries of dir, hidden ones left out; empty if dir can't be read. */
    public static ArrayList<FileItem> listFiles(File dir) {
        ArrayList<FileItem> items = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.getName().startsWith(".")) items.add(toFileItem(file));
            }
        }
        return items;
    }

    /** Adds to found every entry under dir (folders too) whose name contains query, ignoring case. */
    static void search(File dir, String query, ArrayList<FileItem> found) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.getName().startsWith(".")) continue;
            if (file.getName().toLowerCase().contains(query)) found.add(toFileItem(file));
            if (file.isDirectory()) search(file, query, found);
        }
    }

    public ArrayList<FileItem> startSearchFiles(String query) {
        ArrayList<FileItem> found = new ArrayList<>();
        if (query != null && !query.isEmpty()) search(root(), query.toLowerCase(), found);
        return found;
    }

    public void startSearchFilesInDownloads(File downloads, String query) {
        downloadFiles = new ArrayList<>();
        if (query != null && !query.isEmpty()) search(downloads, query.toLowerCase(), downloadFiles);
    }

    /**
     * The downloads tab gets the files the app downloaded (VideoDownloaderPro), the documents tab
     * every document on the storage. Runs on the calling thread.
     */
    public void loadFiles(ItemActionListener listener) {
        listener.onLoadStarted();
        ArrayList<FileItem> files = new ArrayList<>();
        if (listener.isTabDownloads()) {
            for (FileItem item : listFiles(new File(root(), "VideoDownloaderPro"))) {
                if (!item.type.equals("folder")) files.add(item);
            }
        } else {
            collectDocuments(root(), files);
        }
        listener.onItemsLoaded(files);
        listener.onLoadFinished();
    }

    static void collectDocuments(File dir, ArrayList<FileItem> found) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.getName().startsWith(".")) continue;
            if (file.isDirectory()) collectDocuments(file, found);
            else if (DOCUMENTS.contains(extensionOf(file.getName()))) found.add(toFileItem(file));
        }
    }

    /** Fills dataFiles with the images under dir last modified on this calendar day one year before now. */
    public void scanFiles(File dir, Long now) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        day.add(Calendar.YEAR, -1);
        scanDay(dir, day, new Calendar[]{Calendar.getInstance()});
    }

    void scanDay(File dir, Calendar day, Calendar[] modified) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.getName().startsWith(".")) continue;
            if (file.isDirectory()) {
                scanDay(file, day, modified);
                continue;
            }
            modified[0].setTimeInMillis(file.lastModified());
            if (modified[0].get(Calendar.YEAR) == day.get(Calendar.YEAR) && modified[0].get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
                    && MimeTypeResolver.IMAGE.contains(extensionOf(file.getName()))) {
                dataFiles.add(toFileItem(file));
            }
        }
    }

    /**
     * Collects, on a background thread, the paths of everything inside the directory at path (the
     * paths the media store must forget once it is renamed), then reports them to the listener.
     */
    public void scanChildren(final List<String> children, final String path, final String newName, final FileItem item, final int position, final FileMoverListener listener) {
        new Thread(() -> {
            collectPaths(new File(path), children);
            listener.onChildrenScanned(children, newName, item, position);
        }).start();
    }

    static void collectPaths(File dir, List<String> paths) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            paths.add(file.getPath());
            if (file.isDirectory()) collectPaths(file, paths);
        }
    }

    /** Asks the media scanner to read every file under the directory at path. */
    public void rescanDirectory(Context context, String path) {
        List<String> paths = new ArrayList<>();
        collectPaths(new File(path), paths);
        for (String child : paths) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + child)));
        }
    }

    /**
     * Extracts the zip archive into a new folder of destination named after it ("a.zip" gives "a",
     * "a(1)" when taken) and returns that folder's name.
     */
    public String extractArchive(File archive, File destination, Context context) throws IOException {
        String baseName = archive.getName().contains(".") ? archive.getName().substring(0, archive.getName().lastIndexOf('.')) : archive.getName();
        String name = baseName;
        for (int i = 1; new File(destination, name).exists(); i++) name = baseName + "(" + i + ")";
        File folder = new File(destination, name);
        String folderPath = folder.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                if (!target.getCanonicalPath().startsWith(folderPath)) throw new IOException("Entry outside the folder: " + entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    for (int n; (n = zip.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            }
        }
        folder.mkdirs();
        return name;
    }

    /** Receives a directory listing: the 10 values FileManagerFragment.newInstance is built from. */
    public interface Callback {
        void onFilesLoaded(ArrayList<FileItem> items, boolean isRoot, String path, String name, String parentPath,
                           boolean showHidden, boolean fromSearch, String selectedName, String selectedPath,
                           ArrayList<PathElement> pathElements);
    }

    /** The downloads and documents tabs, loaded by loadFiles. */
    public interface ItemActionListener {
        void onLoadStarted();

        void onItemsLoaded(ArrayList<FileItem> items);

        void onLoadFinished();

        boolean isTabDownloads();
    }

    public interface FileMoverListener {
        void onChildrenScanned(List<String> children, String newName, FileItem item, int position);
    }
}
