/*
 * Backs the search results list. Each FileItem becomes a row showing its name, an icon or
 * thumbnail, the modified date, media quality and size, with a click listener chosen by its type
 * plus an overflow menu listener. Those listeners carry the row position and call back into this
 * adapter, which opens and shares files. As listener for the rename and delete dialogs and the
 * children scan, it also changes files on disk before updating items and the list. Scheduled
 * notifications are cancelled through the app database and AlarmManager.
 */
package app.files.ui;

import app.db.DownloadRecordDao;
import app.files.holder.FileViewHolder;

import app.util.FileUtils;

import app.analytics.DirectoryMapHelper;
import app.analytics.FileItemActions;
import app.analytics.MimeTypeResolver;
import app.browser.DeleteConfirmDialog;
import app.browser.RenameFileDialog;
import app.browser.SearchFragment;
import app.browser.SharingConfirmationDialog;
import app.data.model.DateFormats;
import app.data.model.FileItem;
import app.data.model.ScheduledNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.savefromNew.App;
import com.example.savefromNew.R;
import com.example.savefromNew.activity.ImagesActivity;
import com.example.savefromNew.activity.PdfViewerActivity;
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver;
import com.example.savefromNew.room.AppDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SearchResultsAdapter extends RecyclerView.Adapter implements RenameFileDialog.RenameListener, DeleteConfirmDialog.DeleteListener, FileItemActions.FileMoverListener {
    /**
     * The rows shown; the positions held by listeners index into this list, and rename and delete
     * change it in place.
     */
    public ArrayList<FileItem> items = new ArrayList<>();
    public Context context;
    public FolderNavigator navigator;
    public FragmentManager fragmentManager;
    public SearchCallback callback;
    /**
     * Set by the overflow menu's rename action; onRename and renameItem read it to show feedback
     * and dismiss it.
     */
    public RenameFileDialog renameDialog;

    public SearchResultsAdapter(ArrayList<FileItem> items, Context context, FolderNavigator navigator, FragmentManager fragmentManager, SearchCallback callback) {
        this.items = items;
        this.context = context;
        this.navigator = navigator;
        this.fragmentManager = fragmentManager;
        this.callback = callback;
    }

    /**
     * whatToShare is the type code picked by the overflow menu (1 video, 2 audio, 3 image, 4 PDF).
     * The context must be a FragmentActivity, since the dialog is shown on its fragment manager.
     */
    public final void showShareDialog(int whatToShare, int position) {
        SharingConfirmationDialog dialog = SharingConfirmationDialog.newInstance(whatToShare, context,
                new File(items.get(position).path), items.get(position), "tab_search"
        );
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "dialog_fragment_tag_confirm_sharing");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * openItem in this class casts the callback to SearchFragment and calls it with a list
     * filtered to one media kind and an index into that list.
     */
    public interface SearchCallback {
        void openItem(List<FileItem> items, int position);
    }

    /**
     * Has no methods; wherever the navigator is used it is cast to SearchFragment.
     */
    public interface FolderNavigator {
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        FileViewHolder holder = (FileViewHolder) viewHolder;
        holder.txtTitle.setText(items.get(position).name);
        holder.imgThumb.setImageResource(new MimeTypeResolver().iconFor(items.get(position).type));

        new MimeTypeResolver().bindThumbnail(holder.imgThumb, this.items, position, holder.vwPlay, holder.thumbOverlay, context);

        String modifiedString = context.getString(R.string.modified_old);
        long modifiedDate = items.get(position).date;
        // The item's date is a millisecond timestamp, formatted with DateFormats.DATE_FORMAT and
        // appended after the modified label.
        Calendar mCalendar = Calendar.getInstance(Locale.ENGLISH);
        mCalendar.setTimeInMillis(modifiedDate);
        modifiedString += " " + DateFormat.format(DateFormats.DATE_FORMAT, mCalendar).toString();
        holder.txtDate.setText(modifiedString);

        String resolved = new MimeTypeResolver().getMimeType(items.get(position));
        if (resolved.equals("video/*")) {
            TextView resolutionView = holder.resolution;
            if (items.get(position).resolution != null) {
                // The stored resolution is shown with a p suffix, so 720 shows as 720p.
                resolutionView.setText(items.get(position).resolution + "p");
                resolutionView.setVisibility(View.VISIBLE);
            } else {
                resolutionView.setVisibility(View.GONE);
            }
        } else if (resolved.equals("audio/*")) {
            TextView qualityView = holder.resolution;
            long size = items.get(position).size;
            long duration = items.get(position).duration;
            // A zero size or zero duration hides the label, since either would give an infinite or
            // NaN rate.
            if (duration == 0 || size == 0) {
                qualityView.setVisibility(View.GONE);
            } else {
                // Bitrate from size and duration: 4,800,000 bytes over 300,000 ms gives 4687.5 KB
                // over 300 s, which is 15.625, cut to 15, times 8 is 120 kbps. The cut happens
                // before the multiply, so the result is always a multiple of 8.
                float kilobytes = size / 1024f;
                float duration_sec = duration / 1000f;
                int kilobit = (int) (kilobytes / duration_sec);
                kilobit = kilobit * 8;
                qualityView.setText(kilobit + "kbps");
                qualityView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.resolution.setVisibility(View.GONE);
        }

        // Only a non-zero size sets the size label; bytes become megabytes by dividing by 1024
        // twice.
        if (items.get(position).size != 0L) {
            TextView sizeView = holder.txtSize;
            double size = items.get(position).size;
            size = size / 1024d;
            size = size / 1024d;
            // The plain decimal string is cut one digit after the point, truncating rather than
            // rounding: 1,572,864 bytes gives 1.5, and 2,000,000 bytes gives 1.9073... and so 1.9.
            String strVal = java.math.BigDecimal.valueOf(size).toPlainString();
            int pos = strVal.indexOf(".");
            strVal = strVal.substring(0, pos + 2);
            // Sizes under 0.1 MB would read 0.0, so they are shown as 0.1; 50,000 bytes is about
            // 0.047 MB.
            if (strVal.equals("0.0")) {
                strVal = "0.1";
            }
            sizeView.setText(strVal + " Mb \u2022");
            sizeView.setVisibility(View.VISIBLE);
        }

        String fileType = items.get(position).type;
        // A row click opens a folder, extracts an archive, or opens any other file. Every row gets
        // the kebab menu.
        boolean isCompressed = (fileType.equals("rar") || fileType.equals("tar") || fileType.equals("zip"));
        if (items.get(position).type.equals("folder")) {
            // Each listener captures the position at bind time, so a row must be rebound when
            // positions shift.
            holder.clickableArea.setOnClickListener(new FolderOpenClickListener(this, position));
        } else if (isCompressed) {
            holder.clickableArea.setOnClickListener(new ArchiveExtractClickListener(this, position));
        } else {
            holder.clickableArea.setOnClickListener(new ReminderCancelClickListener(this, position));
        }
        holder.overflowButton.setOnClickListener(new KebabMenuClickListener(this, position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item_file, viewGroup, false);
        return new FileViewHolder(rowView);
    }

    /**
     * Opens the item according to its resolved MIME type. Video and audio go to the fragment's
     * openItem with a list of only that kind. Images and PDFs start the app's own viewer
     * activities, and anything else goes to an external app through ACTION_VIEW.
     */
    static public void openItem(SearchResultsAdapter adapter, int position) {
        MimeTypeResolver mimeTypeResolver = new MimeTypeResolver();
        String typeForIntent = mimeTypeResolver.getMimeType(adapter.items.get(position));

        if (typeForIntent.equals("video/*")) {
            // The clicked item's index is looked up again in the filtered list: for items a.mp4,
            // b.jpg, c.mp4 and position 2, onlyVideos is a.mp4, c.mp4 and the index passed is 1.
            ArrayList<FileItem> onlyVideos = new ArrayList<>();
            for (FileItem v : adapter.items) {
                if (FileUtils.matchesType(v, "video/*")) {
                    onlyVideos.add(v);
                }
            }
            ((SearchFragment) adapter.callback).openItem(onlyVideos, onlyVideos.indexOf(adapter.items.get(position)));
        } else if (typeForIntent.equals("audio/*")) {
            ArrayList<FileItem> onlyAudios = new ArrayList<>();
            for (FileItem v : adapter.items) {
                if (FileUtils.matchesType(v, "audio/*")) {
                    onlyAudios.add(v);
                }
            }
            ((SearchFragment) adapter.callback).openItem(onlyAudios, onlyAudios.indexOf(adapter.items.get(position)));
        } else if (typeForIntent.equals("image/*")) {
            String path = adapter.items.get(position).path;
            Fragment fragment = (SearchFragment) adapter.callback;
            try {
                // The viewer receives a single URI at index 0; when the fragment has no activity,
                // the entry stays a raw path and nothing is started.
                String[] uris = {path};
                Intent intent = new Intent(fragment.getActivity(), ImagesActivity.class);
                if (fragment.getActivity() != null) {
                    for (int i = 0; i < uris.length; i++) {
                        uris[i] = FileProvider.getUriForFile(fragment.getActivity(), "com.example.savefromNew.provider",
                                new File(uris[i])).toString();
                    }
                }
                intent.putExtra("list_uris", uris);
                intent.putExtra("position", 0);
                intent.putExtra("senderTab", "search");
                if (fragment.getActivity() != null) {
                    fragment.getActivity().startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
            }
        } else if (typeForIntent.equals("application/pdf")) {
            String path = adapter.items.get(position).path;
            String name = adapter.items.get(position).name;
            Fragment fragment = (SearchFragment) adapter.callback;
            Intent intent = new Intent(fragment.getActivity(), PdfViewerActivity.class);
            intent.putExtra("fileKey", path);
            intent.putExtra("fileName", name);
            intent.putExtra("senderTab", "search");
            if (fragment.getActivity() != null) {
                fragment.getActivity().startActivity(intent);
            }
        } else {
            java.io.File f = new File(adapter.items.get(position).path);
            // The content URI is read under a temporary grant, and setDataAndType pairs it with
            // the resolved type so that apps are offered by type.
            Intent share = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(adapter.context, "com.example.savefromNew.provider", f));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setDataAndType(FileProvider.getUriForFile(adapter.context, "com.example.savefromNew.provider", f), typeForIntent);
            adapter.cancelNotification(f.getName());  // cancels and deletes the scheduled notification
            try {
                adapter.context.startActivity(share);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(adapter.context, R.string.no_application, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRename(String fileName, FileItem item, final int position) {
        String newName = fileName;
        // Uniqueness is checked against names in the current result list and against the folder on
        // disk, where renaming onto another file would replace it (a change of case alone keeps the file).
        boolean nameIsUnique = newName.equalsIgnoreCase(item.name) || !new File(new File(item.path).getParent(), newName).exists();
        // The list check is exact and includes the item itself, so a new name equal to the current
        // one is reported as taken. Photo.jpg to photo.jpg passes when no other row holds
        // photo.jpg.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).name.equals(newName)) {
                nameIsUnique = false;
            }
        }

        if (nameIsUnique) {
            File file = new File(item.path);
            if (file.isDirectory()) {
                new FileItemActions().scanChildren(new ArrayList<String>(), file.getPath(), newName, item, position, this);
            } else {
                renameItem(newName, item, position);
            }
        } else {
            // The toast is posted to the UI thread through the dialog's activity, and is skipped
            // when the dialog is gone or detached.
            if (this.renameDialog != null && this.renameDialog.getActivity() != null)
                this.renameDialog.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Resources res = renameDialog.getActivity().getResources();
                        String strTxt = res.getString(R.string.such_file_name_already_exists);
                        Toast.makeText(context, strTxt, Toast.LENGTH_SHORT).show();
                    }
                });
        }
    }

    @Override
    public void onChildrenScanned(List<String> children, String newName, FileItem item, int position) {
        SearchFragment fragment = (SearchFragment) this.navigator;
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(() -> fragment.renameItem(newName, item, position, children));
        }
    }

    public void renameItem(String newName, FileItem item, int position) {
        String path = item.path;
        File from = new File(path);
        // The target keeps the folder by cutting the old name off the end of the path:
        // /sd/Music/a.mp3 named a.mp3, renamed to b.mp3, gives /sd/Music/b.mp3. This needs the
        // path to end with the item's name.
        File to = new File((item.path).substring(0, (item.path).length() - item.name.length()) + newName);
        boolean renamed = from.renameTo(to);
        // renameDialog must be set before this runs. A failed rename leaves the row as it is.
        this.renameDialog.dismiss();
        if (!renamed) {
            return;
        }
        if (to.isDirectory()) {
            DirectoryMapHelper directoryMapHelper = new DirectoryMapHelper(context);
            new FileItemActions().rescanDirectory(this.context, to.getPath());
        }
        String toString = to.getPath();
        // Both the new and the old path are scanned, so the media scanner sees the new file and
        // the old one being gone.
        scanMediaFile(toString);
        String oldNameString = path;
        scanMediaFile(oldNameString);
        // The item is updated in place and only its row is redrawn, since its position is
        // unchanged.
        items.get(position).path = toString;
        items.get(position).name = newName;
        this.notifyItemChanged(position);
    }

    public final void scanMediaFile(String name) {
        // Asks the media scanner, through a broadcast, to scan one path, given as a file URI built
        // from the raw path.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        final Uri contentUri = Uri.parse("file://" + name);
        intent.setData(contentUri);
        context.sendBroadcast(intent);
    }

    /**
     * Looks up the scheduled notification stored under this file name; when one exists, its alarm
     * is cancelled and its record deleted.
     */
    void cancelNotification(String find) {
        AppDatabase db = App.instance.database;
        DownloadRecordDao dr = db.downloadRecordDao();
        ScheduledNotification notificationItem = dr.findByName(find);
        if (notificationItem != null) {
            cancelNotification(notificationItem, context);
            dr.delete(notificationItem);
        }
    }

    static void cancelNotification(ScheduledNotification item, Context context) {
        // AlarmManager cancels alarms whose PendingIntent matches this one in request code and
        // target receiver, so the record's id is used as the request code.
        int reqId = item.id;
        Intent intent = new Intent(context, LocalNotificationBroadcastReceiver.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, reqId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(alarmIntent);
    }

    @Override
    public void onDelete(int position) {
        cancelNotification(new File(items.get(position).path).getName()); // cancels and deletes the scheduled notification
        File file = new File(items.get(position).path);
        // Each child is deleted with everything under it, each path scanned before its delete, so
        // the directory is empty for its own delete.
        if (file.isDirectory()) {
            File directory = file;
            String[] children = directory.list();
            for (int i = 0; children != null && i < children.length; i++) {
                File tmp = new File(directory, children[i]);
                scanMediaFile(tmp.getPath());
                new FileItemActions().rescanDirectory(context, tmp.getPath());
                kotlin.io.FilesKt.deleteRecursively(tmp);
            }
            file.delete();
        } else {
            // A file is scanned, then deleted; if it is still there, its canonical path is tried,
            // and last its name is deleted from the app's private files.
            scanMediaFile(items.get(position).path);
            file.delete();
            if (file.exists()) {
                try {
                    file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file.exists()) {
                    context.getApplicationContext().deleteFile(file.getName());
                }
            }
        }
        // The change signal is posted from a background thread after a 200 ms pause, so observers
        // hear of it shortly after this call returns.
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            App.filesChangedLiveData.postValue(kotlin.Unit.INSTANCE);
        }).start();
        items.remove(position);
        // The whole list is rebound, not just the removed row, so every listener picks up its
        // shifted position.
        notifyDataSetChanged();
    }
}
