/*
 * Binds a list of FileItem rows into a RecyclerView and carries out the row actions: opening,
 * renaming, deleting and the per-row popup menu. The Listener passed in is cast to
 * FileManagerFragment in most actions, so it has to be that fragment. A rename starts in the
 * dialog's call to onRename, which checks the name. Files then go straight to renameFile, while
 * directories go through FileItemActions.scanChildren, which calls back onChildrenScanned, and
 * that hands the rename to the fragment on the UI thread. The item list is shared with the caller
 * and is sorted, edited and shrunk in place before the view is notified, and changed paths are
 * reported to the media scanner by broadcast.
 */
package app.files.ui;

import app.analytics.AnalyticsLogger;
import app.analytics.DirectoryMapHelper;
import app.analytics.FileItemActions;
import app.analytics.MimeTypeResolver;
import app.browser.DeleteConfirmDialog;
import app.browser.FileManagerFragment;
import app.browser.RenameFileDialog;
import app.browser.SharingConfirmationDialog;
import app.data.model.DateFormats;
import app.data.model.FileItem;
import app.data.model.ScheduledNotification;
import app.data.model.SortOrder;
import app.downloader.core.callback.HostActivity;
import app.db.DownloadRecordDao;
import app.files.holder.FileViewHolder;
import app.util.FileUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.PopupMenu;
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
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FileListAdapter extends RecyclerView.Adapter
    implements RenameFileDialog.RenameListener, DeleteConfirmDialog.DeleteListener, FileItemActions.FileMoverListener {

  public Context context;
  /**
   * Replaced by the constructor argument, so the caller and this adapter hold one list, and every
   * sort, rename or removal here changes the caller's list too.
   */
  public ArrayList<FileItem> items = new ArrayList<>();
  public FragmentManager fragmentManager;
  public Listener listener;

  /**
   * When true, rows show no overflow button and lose their row click listener.
   */
  public boolean hideMenu;
  /**
   * Rename dialog that is currently open. onRename uses its activity for the duplicate-name toast
   * and renameFile dismisses it, so it has to be assigned before either runs.
   */
  public RenameFileDialog dialog;

  /**
   * Read by showPopupMenu for the copy/move mode flag, which blocks the menu while set.
   */
  public SharedPreferences prefs;

  public FileListAdapter(ArrayList<FileItem> items, Listener listener, Context context,
      FragmentManager fragmentManager,
      SharedPreferences prefs, boolean hideMenu) {
    this.items = items;
    this.listener = listener;
    this.fragmentManager = fragmentManager;
    this.context = context;
    this.prefs = prefs;
    this.hideMenu = hideMenu;
    // Sorts the shared list in place before the first bind, so the caller sees the new order too.
    sortItems(SortOrder.DATE);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only ever creates FileViewHolder.
    final FileViewHolder fileViewHolder = ((FileViewHolder) holder);
    fileViewHolder.txtTitle.setText(items.get(position).name);
    // The type icon is set on every bind before bindThumbnail runs, so a reused holder does not
    // keep the image of the row it showed before.
    fileViewHolder.imgThumb.setImageResource(new MimeTypeResolver().iconFor(items.get(position).type));
    new MimeTypeResolver().bindThumbnail(fileViewHolder.imgThumb, items, position, fileViewHolder.vwPlay, fileViewHolder.thumbOverlay,context);
    // Holders are reused, so with hideMenu the row click listener is cleared rather than left over
    // from an earlier bind.
    if (hideMenu) {
      fileViewHolder.overflowButton.setVisibility(View.GONE);
      fileViewHolder.constraintLayout.setOnClickListener(null);
    } else {
      fileViewHolder.overflowButton.setVisibility(View.VISIBLE);
      fileViewHolder.constraintLayout.setOnClickListener(new ItemClickListener(this,position,fileViewHolder));
      fileViewHolder.clickableArea.setOnLongClickListener(new ItemLongClickListener(this,position,fileViewHolder));
    }

    String modifiedText = context.getString(R.string.modified_old);
    long modified = items.get(position).date;
    // date is epoch milliseconds. It is formatted with the DateFormats.DATE_FORMAT pattern through
    // android.text.format.DateFormat and prefixed with the "modified" label.
    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
    cal.setTimeInMillis(modified);
    String modifiedDate = DateFormat.format(DateFormats.DATE_FORMAT ,cal).toString();
    fileViewHolder.txtDate.setText(modifiedText + " " + modifiedDate);

    // Folders route clicks to PathItemClickListener and hide both the size and resolution views.
    // Every other type gets openItem below.
    if (items.get(position).type.equals("folder")) {
      fileViewHolder.clickableArea.setOnClickListener(new PathItemClickListener(this,position));
      fileViewHolder.resolution.setVisibility(View.GONE);
      fileViewHolder.txtSize.setVisibility(View.GONE);
    } else {
      String compareMimeTypes = new MimeTypeResolver().getMimeType(items.get(position));

      if (compareMimeTypes.equals("video/*")) {
        TextView textView = fileViewHolder.resolution;
        if (items.get(position).resolution != null) {
          textView.setText(items.get(position).resolution + "p");
          textView.setVisibility(View.VISIBLE);
        } else {
          textView.setVisibility(View.GONE);
        }
      } else if (compareMimeTypes.equals("audio/*")) {
        TextView textView = fileViewHolder.resolution;
        long bytes = items.get(position).size;
        long audioDuration = items.get(position).duration;
        if (audioDuration != 0 && bytes != 0) {
          // Truncation happens before the multiply by 8. Example: 3,145,728 bytes and 180,000 ms
          // give 3072 KB / 180.0 s = 17.07, cast to 17, times 8 = 136 kbps.
          int rate = (int) ((float) (bytes / 1024) / ((float) audioDuration / 1000)) * 8; //audio bitrate(kbps)
          textView.setText(rate + "kbps");
          textView.setVisibility(View.VISIBLE);
        } else {
          textView.setVisibility(View.GONE);
        }
      } else {
        fileViewHolder.resolution.setVisibility(View.GONE);
      }

      // Size is shown in MiB, truncated (not rounded) to one decimal by cutting the plain string
      // one character after the dot. Example: 1,500,000 bytes is 1.4305…, shown as "1.4". 50,000
      // bytes is 0.0476…, cut to "0.0" and shown as "0.1", so a non-empty file never reads as
      // zero.
      if (items.get(position).size != 0) {
        TextView textView = fileViewHolder.txtSize;
        String intPart = BigDecimal
            .valueOf((double) items.get(position).size / (double) 1048576).toPlainString()
            .substring(0, BigDecimal.valueOf(
                (double) items.get(position).size / (double) 1048576).toPlainString().indexOf(".") + 2);
        String fileSize;
        if (intPart.equals("0.0")) {
          fileSize = "0.1";
        } else {
          fileSize = intPart;
        }

        textView.setText(fileSize + " Mb \u2022");
        textView.setVisibility(View.VISIBLE);
      }
      // The lambda captures the position passed to this bind, so it stays valid only until the
      // list changes and is rebound.
      fileViewHolder.clickableArea.setOnClickListener(v -> openItem(position));
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(
      @NonNull ViewGroup parent,
      int viewType) {

    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.recycler_item_file, parent, false);

    return new FileViewHolder(itemView);
  }

  public interface Listener {
    void openItem(List<FileItem> items, int position);
  }

  @Override
  public void onRename(String newName, FileItem item, int pos) {
    // Duplicates are checked against names in the current listing, with an exact, case-sensitive
    // match, and against the folder on disk, where renaming onto another file would replace it (a
    // change of case alone keeps the file).
    int count = 0;
    ArrayList<FileItem> files = items;
    for (int i = 0; i < files.size(); i++) {
      if (files.get(i).name.equals(newName)) {
        count++;
      }
    }

    // Example: renaming "a.mp4" to "A.mp4" passes as long as no row is named exactly "A.mp4", even
    // if the disk check would find the old file under the new case.
    boolean nameIsAvailable = count == 0 && (newName.equalsIgnoreCase(item.name) || !new File(new File(item.path).getParent(), newName).exists());
    if (nameIsAvailable) {
      String oldFilePath = item.path;
      File oldFileName = new File(oldFilePath);
      // Directories do not rename here. scanChildren is given this adapter and reports back
      // through onChildrenScanned.
      if (oldFileName.isDirectory()) {
        String path = oldFileName.getPath();
        List<String> linkedSources = new ArrayList<>();
        new FileItemActions().scanChildren(linkedSources, path, newName, item, pos, this);
      } else {
        renameFile(newName, item, pos);
      }

    } else {
      // The toast is posted through runOnUiThread, so it is shown on the UI thread whichever
      // thread called onRename. Nothing is shown if the dialog has no activity.
      if (dialog != null && dialog.getActivity() != null) {
        dialog.getActivity().runOnUiThread(() -> {
          String message = dialog.getActivity().getResources().getString(R.string.such_file_name_already_exists);
          Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        });
      }
    }
  }

  public void renameFile(String newName, FileItem item, int pos) {
    String oldFilePath = item.path;
    File oldFile = new File(oldFilePath);
    // The new path swaps the name at the end of the path. Example: path "/x/Dl/a.mp4" with name
    // "a.mp4" (5 chars) becomes "/x/Dl/" + newName. This relies on the path ending with the item's
    // name.
    File newFile = new File(
        item.path.substring(0, item.path.length() - item.name.length()) + newName);
    boolean renamed = oldFile.renameTo(newFile);

    // dialog must be set before this runs, because it is dismissed unconditionally. A failed
    // rename leaves the row as it is.
    dialog.dismiss();
    if (!renamed) {
      return;
    }
    // A renamed directory has its new path rescanned. The DirectoryMapHelper is constructed only
    // for what its constructor does, since no reference is kept.
    if (newFile.isDirectory()) {
      new DirectoryMapHelper(context);
      String newFilePath = newFile.getPath();
      new FileItemActions().rescanDirectory(context, newFilePath);
    }

    // The host activity is told which name was selected in the fragment's current path.
    FileManagerFragment fileManagerFragment = ((FileManagerFragment) listener);
    HostActivity activity = (HostActivity) fileManagerFragment.getActivity();
    if (activity != null) {
      activity.onFileSelected(fileManagerFragment.currentPath, newName);
    }
    // path and uri both get the same suffix swap as newFile, so the uri also has to end with the
    // old name.
    items.get(pos).path = items.get(pos).path.substring(0,
        items.get(pos).path.length() - items.get(pos).name.length()) + newName;
    items.get(pos).uri = items.get(pos).uri.substring(0,
        items.get(pos).uri.length() - items.get(pos).name.length()) + newName;
    // Both the new and the old path are scanned, so the media index picks up the new file and
    // drops the old entry.
    scanMediaFile(newFile.getPath());
    scanMediaFile(oldFilePath);
    // The name is updated only after path and uri, because their trimming uses the old name's
    // length.
    items.get(pos).name = newName;
    this.notifyItemChanged(pos);
  }

  public final void sortItems(SortOrder order) {
    // cases follow the declaration order of SortOrder
    switch (order.ordinal()) {
      // Case 3 is name A–Z and case 0 is name Z–A, both case-insensitive. Case 4 is oldest first,
      // 1 newest first, 5 smallest first and 2 largest first. Ties keep their previous order
      // because Collections.sort is stable. Any other ordinal leaves the list unchanged.
      case 3:
        Collections.sort(items,
            (file1, file2) -> file1.name.toLowerCase().compareTo(file2.name.toLowerCase()));
        break;
      case 0:
        Collections.sort(items,
            (file1, file2) -> file2.name.toLowerCase().compareTo(file1.name.toLowerCase()));
        break;
      case 4:
        Collections.sort(items, (file1, file2) -> Long.compare(file1.date, file2.date));
        break;
      case 1:
        Collections.sort(items, (file1, file2) -> Long.compare(file2.date, file1.date));
        break;
      case 5:
        Collections.sort(items, (file1, file2) -> Long.compare(file1.size, file2.size));
        break;
      case 2:
        Collections.sort(items, (file1, file2) -> Long.compare(file2.size, file1.size));
    }
  }


  public final void openItem(int position) {
    Listener listener = FileListAdapter.this.listener;
    String fileName = items.get(position).name;
    FileManagerFragment fmFragment = ((FileManagerFragment) listener);
    if (fmFragment.getActivity() != null) {
      // Any notification for this file name is cancelled before the file is opened.
      fmFragment.cancelNotification(fileName, fmFragment.getActivity());
    }

    String mimeType = new MimeTypeResolver().getMimeType(items.get(position));

    // PDFs are chosen by the item's type field rather than its MIME type, and open in the in-app
    // viewer with path, name and sending tab as extras.
    if (items.get(position).type.equals("pdf")) {
      Fragment fmFragment1 = (FileManagerFragment) FileListAdapter.this.listener;
      String filePath = items.get(position).path;
      String fileName1 = items.get(position).name;
      FileManagerFragment fmFragment2 = (FileManagerFragment) fmFragment1;
      if (fmFragment2 == null) {
        throw null;
      }
      Intent intent = new Intent(fmFragment2.getActivity(), PdfViewerActivity.class);
      fmFragment2.startActivity(intent.putExtra("fileKey", filePath)
          .putExtra("fileName", fileName1)
          .putExtra("senderTab", "all_files"));
      return;
    } else if (mimeType.equals("video/*")) {
      // The file still downloading (App.currentFileName) is not opened.
      if (App.currentFileName.equals(items.get(position).name)) {
        Toast.makeText(context ,R.string.please_wait, Toast.LENGTH_SHORT).show();
        return;
      }

      // Builds a playlist of every video in the current list order and passes the tapped item's
      // index, found with FileItem.equals, so the player can move between them.
      ArrayList<FileItem> videoList = new ArrayList<>();
      for (FileItem item : items) {
        if (FileUtils.matchesType(item, "video/*")) {
          videoList.add(item);
        }
      }
      Listener listener1 = FileListAdapter.this.listener;
      int indexOfListener = videoList.indexOf(items.get(position));
      FileManagerFragment targetFragment = ((FileManagerFragment) listener1);
      targetFragment.openItem(videoList, indexOfListener);
      // logPlay runs here and the method returns, so the logPlay call at the end of the method is
      // not reached a second time.
      logPlay(position);
      return;
    } else if (mimeType.equals("audio/*")) {
      // Same playlist step as for video, built from audio items.
      ArrayList<FileItem> videoList = new ArrayList<>();
      for (FileItem item : items) {
        if (FileUtils.matchesType(item, "audio/*")) {
          videoList.add(item);
        }
      }
      Listener listener12 = FileListAdapter.this.listener;
      int indexOfListener = videoList.indexOf(items.get(position));
      FileManagerFragment targetFragment = ((FileManagerFragment) listener12);
      targetFragment.openItem(videoList, indexOfListener);
      logPlay(position);
      return;
    } else {
      File file = new File(items.get(position).path);
      String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());

      // The extension comes from the file URI, and the match is case-sensitive, so only lowercase
      // rar, tar and zip are extracted.
      if (ext.equals("rar") || ext.equals("tar") || ext.equals("zip")) {
        String lastFolder = null;
        try {
          // The archive is unpacked next to itself. The returned folder name is then sent to the
          // media scanner. An IOException ends the method without logging a play.
          lastFolder = new FileItemActions().extractArchive(file, file.getParentFile(), context);
          new DirectoryMapHelper(context);
        } catch (IOException e) {
          e.printStackTrace();
          return;
        }
        scanMediaFile(file.getParent() + "/" + lastFolder);

        String fileRoot = Environment.getExternalStorageDirectory() + "/";
        Listener listener12 = FileListAdapter.this.listener;
        // The parent is made relative to external storage while keeping the leading slash.
        // Example: root "/storage/emulated/0/" and parent "/storage/emulated/0/Download/x" give
        // "/Download/x".
        String path = file.getParent().substring(fileRoot.length() - 1);
        FileManagerFragment targetFragment = ((FileManagerFragment) listener12);
        if (targetFragment.listener != null && targetFragment.getActivity() != null) {
          targetFragment.listener.onPathChanged(path, null);
        }
      } else {
        String fileType = new MimeTypeResolver().getMimeType(items.get(position));
        if (fileType.equals("image/*")) {
          List<FileItem> fileList = items;
          // Collects the paths of every image in list order and converts them to FileProvider
          // content URIs for the gallery screen.
          ArrayList<String> imageList = new ArrayList<>();
          for (int i = 0; i < fileList.size(); i++) {
            if (new MimeTypeResolver().getMimeType(fileList.get(i)).equals("image/*")) {
              imageList.add(fileList.get(i).path);
            }
          }
          String[] imageUris = imageList.toArray(new String[0]);
          Intent intent = new Intent(context, ImagesActivity.class);
          intent.putExtra("calling_tab_index", 6);
          for (int i = 0; i < imageUris.length; i++) {
            Uri uri = FileProvider.getUriForFile(
                context, "com.example.savefromNew.provider",
                new File(imageUris[i]));
            imageUris[i] = uri.toString();
          }

          intent.putExtra("list_uris", imageUris);
          intent.putExtra("senderTab", "all_files");

          String filePath = items.get(position).path;
          int imagePosition = 0;
          // The position is the index of the tapped path among the images. It stays 0 if no path
          // matches, and the last match wins.
          for (int i1 = 0; i1 < imageList.size(); i1++) {
            if (imageList.get(i1).equals(filePath)) {
              imagePosition = i1;
            }
          }
          intent.putExtra("position", imagePosition);
          context.startActivity(intent);
        } else {
          Intent intent = new Intent(Intent.ACTION_VIEW,
              FileProvider.getUriForFile(context, "com.example.savefromNew.provider", file));
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          // setDataAndType sets the same content URI again with the resolved MIME type. The read
          // grant lets the receiving app open it.
          intent.setDataAndType(
              FileProvider.getUriForFile(context, "com.example.savefromNew.provider", file),
              mimeType);

          Context context1 = context;
          AppDatabase database = App.instance.database;
          String fileName1 = file.getName();
          DownloadRecordDao scheduledNotificationDao = database.downloadRecordDao();
          // A scheduled notification for this file name is cancelled. The PendingIntent is rebuilt
          // with the same request code and receiver class so it matches the alarm that was set.
          // Then the record is deleted. The database is queried on the calling thread.
          ScheduledNotification downloadRecord = scheduledNotificationDao
              .findByName(fileName1);
          if (downloadRecord != null) {
            int reqCode = downloadRecord.requestCode;
            Class<LocalNotificationBroadcastReceiver> broadcastReceiverClass = LocalNotificationBroadcastReceiver.class;
            AlarmManager alarmManager = (AlarmManager) context1
                .getSystemService(Context.ALARM_SERVICE);
            Intent myIntent = new Intent(context1, broadcastReceiverClass);
            PendingIntent pendingIntent = PendingIntent
                .getBroadcast(context1, reqCode, myIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
            scheduledNotificationDao.delete(downloadRecord);
          }

          try {
            // When no installed app handles the type, a toast is shown instead of a crash.
            context.startActivity(intent);
          } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_application, Toast.LENGTH_SHORT)
                .show();
          }

        }
      }
    }
    logPlay(position);
  }


  /**
   * Static, so it needs the adapter passed in. It reads its prefs, context and items.
   */
  public static void showPopupMenu(final FileListAdapter fl, int pos, View view,
      FileViewHolder holder) {
    boolean mode = fl.prefs.getBoolean("shared_prefs_current_mode_copy_move", false);
    if (mode) {
      Toast.makeText(fl.context ,R.string.menu_not_available, Toast.LENGTH_SHORT).show();
      return;
    }

    final int position = pos;
    // The item still being downloaded (App.currentFileName) gets no menu.
    if (App.currentFileName.equals(fl.items.get(pos).name)) {
      Toast.makeText(fl.context ,R.string.please_wait, Toast.LENGTH_SHORT).show();
      return;
    }

    // The editor is handed to ItemMenuListener uncommitted, and nothing here commits it.
    SharedPreferences.Editor editor = fl.prefs.edit();
    PopupMenu popup = new PopupMenu(fl.context, view);
    popup.setOnMenuItemClickListener(new ItemMenuListener(fl,position,editor,popup,holder));
    MenuInflater inflater = popup.getMenuInflater();

    if (fl.items.get(position).type.equals("folder")) {
      inflater.inflate(R.menu.file_manager_directory_kebab_menu, popup.getMenu());
    } else if (new MimeTypeResolver().isOpenable(fl.items.get(position))) {
      inflater.inflate(R.menu.file_manager_item_kebab_menu, popup.getMenu());
      MenuItem openScreen = popup.getMenu().findItem(R.id.action_open_with);
      String open = fl.context.getResources().getString(R.string.open);
      openScreen.setTitle(open);
    } else {
      inflater.inflate(R.menu.file_manager_item_kebab_menu, popup.getMenu());
    }
    // Force icons to show
    Object menuHelper;
    Class[] argTypes;
    // Reaches PopupMenu's private mPopup field and calls its setForceShowIcon(true). Any exception
    // is ignored and the menu shows without icons.
    try {
      Field fMenuHelper = PopupMenu.class.getDeclaredField("mPopup");
      fMenuHelper.setAccessible(true);
      menuHelper = fMenuHelper.get(popup);
      argTypes = new Class[] {boolean.class};
      menuHelper.getClass().getMethod("setForceShowIcon", argTypes).invoke(menuHelper, true);
    } catch (Exception ignored) {
    }
    popup.show();
    // Logged only when the menu is actually shown, after both early returns.
    fl.logEvent("tab_files", "context", fl.items.get(pos).type);
  }

  public final void logEvent(String objectName, String contentType, String itemId) {
    AnalyticsLogger logger = new AnalyticsLogger(context);
    // objectName, itemId and contentType are each passed twice, in the order trackEvent takes
    // them.
    logger.trackEvent(objectName, itemId, contentType, objectName, contentType, itemId, null, 0);
  }

  public static void showConfirmSharing(FileListAdapter fl, int icon, int position) {
    //display confirm sharing dialog.
    SharingConfirmationDialog dialog = SharingConfirmationDialog
        .newInstance(icon, fl.context, new File(fl.items.get(position).path), fl.items.get(position), "tab_files");
    // Casts the adapter's context to FragmentActivity, so the adapter has to be built with an
    // activity context for sharing to work.
    dialog.show(((FragmentActivity) fl.context).getSupportFragmentManager(),
        "dialog_fragment_tag_confirm_sharing");
  }

  public final void logPlay(int position) {
    File file = new File(items.get(position).path);
    // Items whose name contains the fixed sample title log a general play event plus the tutorial
    // event.
    if (items.get(position).name.contains("VDP - Private Office Documents Pro File Manager HD - Sample video to download")) {
      Listener listener1 = FileListAdapter.this.listener;
      String fileType1 = items.get(position).type;
      FileManagerFragment fmFragment1 = ((FileManagerFragment) listener1);
      fmFragment1.trackEvent("analytic_event_play", fileType1);
      //log if this is a tutorial video
      ((FileManagerFragment) listener).trackEvent("analytic_event_tutorial_play", null);
    } else {
      Listener listener = FileListAdapter.this.listener;
      String fileType2 = items.get(position).type;
      FileManagerFragment fmFragment = ((FileManagerFragment) listener);
      fmFragment.trackEvent("analytic_event_play", fileType2);
      // Outside the sample, a play of a non-media file (not video, audio or image) in the fixed
      // default directory also logs a separate event.
      if (file.getParent().equals("/storage/emulated/0/VideoDownloaderPro")) {
        if (!new MimeTypeResolver().getMimeType(items.get(position)).equals("video/*") && !new MimeTypeResolver().getMimeType(items.get(position)).equals("audio/*") && !new MimeTypeResolver().getMimeType(items.get(position)).equals("image/*")) {
          //log file in default directory play
          ((FileManagerFragment) listener).trackEvent("analytic_event_file_in_default_directory_play", null);
        }
      }
    }
  }

  /**
   * Depth-first: children go before their directory, because File.delete does not remove a
   * non-empty directory. Each file is scanned before deletion, and delete results are not checked.
   */
  public final void deleteRecursively(File dir) {
    if (!dir.exists()) {
      return;
    }
    if (dir.isDirectory()) {
      File[] children = dir.listFiles();
      // listFiles can return null, for example on an I/O error, and the loop then does nothing.
      for (int i = 0; children != null && i < children.length; i++) {
        if (children[i].isDirectory()) {
          deleteRecursively(children[i]);
        } else {
          scanMediaFile(children[i].getPath());
          children[i].delete();
        }
      }
    }
    dir.delete();
  }

  public final void scanMediaFile(String filePath) {
    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    Uri contentUri = Uri.parse("file://" + filePath);
    mediaScanIntent.setData(contentUri);
    context.sendBroadcast(mediaScanIntent);
  }

  @Override
  public void onChildrenScanned(List<String> linkedSources,String newName,FileItem item, int pos) {
    FileManagerFragment fmFragment  = ((FileManagerFragment) listener);
    if(fmFragment.getActivity() != null){
      fmFragment.getActivity().runOnUiThread(() -> fmFragment.renameItem(newName, item, pos, linkedSources));
    }

  }

  @Override
  public void onDelete(int position) {
    Context context0 = context;
    AppDatabase database = App.instance.database;
    File file = new File(items.get(position).path);
    String fileName = file.getName();
    DownloadRecordDao scheduledNotificationDao = database.downloadRecordDao();
    ScheduledNotification downloadRecord = scheduledNotificationDao.findByName(fileName);
    // Same cancellation as in openItem: the alarm is matched by request code and receiver class,
    // then the record is removed.
    if (downloadRecord != null) {
      int reqCode = downloadRecord.requestCode;
      Class<LocalNotificationBroadcastReceiver> broadcastReceiverClass = LocalNotificationBroadcastReceiver.class;
      AlarmManager alarmManager = (AlarmManager) context0.getSystemService(Context.ALARM_SERVICE);
      Intent myIntent = new Intent(context0, broadcastReceiverClass);
      PendingIntent pendingIntent = PendingIntent
          .getBroadcast(context0, reqCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      alarmManager.cancel(pendingIntent);
      scheduledNotificationDao.delete(downloadRecord);
    }

    File file1 = new File(items.get(position).path);
    // Directory contents are removed as in deleteRecursively, then the now-empty directory itself.
    if (file1.isDirectory()) {
      File[] children = file1.listFiles();
      for (int i = 0; children != null && i < children.length; i++) {
        if (children[i].isDirectory()) {
          deleteRecursively(children[i]);
        } else {
          scanMediaFile(children[i].getPath());
          children[i].delete();
        }
      }
      file1.delete();
    } else {
      // The path is scanned before deletion, so the broadcast goes out while the file is still
      // there.
      scanMediaFile(items.get(position).path);
      file1.delete();
      // If the plain delete left the file, the canonical path is tried next, then
      // Context.deleteFile with the bare name, which only acts inside the app's private files
      // directory.
      if (file1.exists()) {
        try {
          file1.getCanonicalFile().delete();
        } catch (IOException e) {
          e.printStackTrace();
        }
        if (file1.exists()) {
          context.getApplicationContext().deleteFile(file1.getName());
        }
      }
    }
    // postValue lets observers learn that files changed, whatever thread this runs on.
    App.filesChangedLiveData.postValue(kotlin.Unit.INSTANCE);
    items.remove(position);
    // A full rebind refreshes every row's captured position after the removal shifts later rows up
    // by one.
    this.notifyDataSetChanged();
  }
}
