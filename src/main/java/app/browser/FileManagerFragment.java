/*
 * Shows one directory as a sorted file list with a breadcrumb bar and performs open, copy, move,
 * rename and create-folder actions on it. newInstance packs the listing and paths into arguments
 * and sets listener directly. onCreateView unpacks them, sends a one-time first-run event, builds
 * both lists and hands the adapter to the hosting activity. The adapter calls back into openItem
 * and trackEvent, CreateDirectoryDialog calls onDirectoryNameReceived, and copyOrMoveItem copies
 * on a worker thread before reporting the new path through listener. listener is not kept in
 * arguments, so it is null after recreation, and its uses check for that.
 */
package app.browser;

import app.analytics.DirectoryMapHelper;
import app.downloader.core.callback.AnalyticsListener;
import app.downloader.core.callback.FileManagerHost;
import app.downloader.core.callback.FileManagerMarker;
import app.downloader.core.callback.HostActivity;
import app.downloader.core.callback.NavigationHost;
import app.data.model.FileItem;
import app.data.model.PathElement;
import app.data.model.ScheduledNotification;
import app.db.DownloadRecordDao;
import app.files.ui.FileListAdapter;
import app.files.ui.PathAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.savefromNew.App;
import com.example.savefromNew.R;
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity;
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver;
import com.example.savefromNew.room.AppDatabase;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileManagerFragment extends BaseFragment implements View.OnClickListener, FileListAdapter.Listener, AnalyticsListener , CreateDirectoryDialog.CreateDirectoryListener, PathAdapter.PathClickListener, FileManagerMarker {

    public RecyclerView filesRecycler;
    public RecyclerView pathRecycler;
    public FileListAdapter filesAdapter;
    public LinearLayoutManager layoutManager;

    public TextView guideText;

    /**
     * Replaced by the list from arguments in onCreateView; the adapter is built over this same
     * list, and onDirectoryNameReceived checks names against it.
     */
    public ArrayList<FileItem> items = new ArrayList<>();
    public ArrayList<PathElement> pathElements = new ArrayList<>();

    /**
     * Relative to the external storage root: new folders are created at root + "/" + currentPath.
     * It is also the key into pathNames for the back arrow.
     */
    public String currentPath;
    /**
     * Absolute path under the external storage root; onDirectoryNameReceived strips the root plus
     * one slash from it, so it must start that way.
     */
    public String parentPath = "";
    public String targetFileName = "";
    public boolean hideMenu;

    /**
     * Filled from DirectoryMapHelper.loadPathNames and looked up with currentPath to get the
     * folder the back arrow opens.
     */
    public HashMap<String, String> pathNames = new HashMap<>();
    public ConstraintLayout rootLayout;

    /**
     * Must be set by whoever shows the dialog before a name arrives: the success path dismisses it
     * directly, and DirectoryExistsToast reads it.
     */
    public CreateDirectoryDialog createDirectoryDialog;
    public FileManagerCallback listener;
    public FileManagerHost callback;
    public SharedPreferences prefs;
    public boolean copyMoveMode;


    public static FileManagerFragment newInstance(ArrayList<FileItem> items, FileManagerCallback callback, String targetFolder, String remainingOpenChain,  String parentPath, String targetFileName, String currentPath, ArrayList<PathElement> pathElements, boolean hideMenu){
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("bundle_array_list_file_manager_items", items);
        arguments.putParcelableArrayList("bundle_array_list_directory_path_elements", pathElements);
        arguments.putString("current_folder", targetFolder);
        arguments.putString("file_name", targetFileName);
        arguments.putString("current_chain", remainingOpenChain);
        arguments.putString("current_parent_path", parentPath);
        arguments.putString("current_path", currentPath);
        arguments.putBoolean("hide_menu", hideMenu);

        FileManagerFragment newFragment = new FileManagerFragment();
        // Kept on the instance rather than in arguments, so a fragment rebuilt by the system has a
        // null listener.
        newFragment.listener = callback;
        newFragment.setArguments(arguments);
        return newFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_manager, container, false);

        // Without arguments the fields keep their defaults: an empty items list, an empty
        // parentPath and a null currentPath.
        if(getArguments()!=null){
            items = getArguments().getParcelableArrayList("bundle_array_list_file_manager_items");
            pathElements = getArguments().getParcelableArrayList("bundle_array_list_directory_path_elements");
            getArguments().getString("current_folder");
            getArguments().getString("current_chain");
            parentPath = getArguments().getString("current_parent_path");
            targetFileName = getArguments().getString("file_name");
            currentPath = getArguments().getString("current_path");
            hideMenu =  getArguments().getBoolean("hide_menu");
        }

        Context ctx = getActivity();
        FirebaseAnalytics.getInstance(ctx);
        Tracker tracker=((App)ctx.getApplicationContext()).getGlobalTracker();
        SharedPreferences mPreferences = ctx.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        // The flag defaults to false, so the first-run hit is sent once and the flag is then saved
        // as true; &ec, &ea and &el are the analytics category, action and label.
        boolean isFirstRun = mPreferences.getBoolean("shared_prefs_event_first_run", false);
        if (!isFirstRun) {
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            event.setCustomDimension(1, tracker.get("cid_adjust_events"));
            event.set("&ec", "system");
            event.set("&ea", "firstrun");
            event.set("&el", "true");

            tracker.send(event.build());
            mPreferences.edit().putBoolean("shared_prefs_event_first_run", true).apply();
        }

        if(getActivity()!=null){
            prefs = getActivity().getSharedPreferences("shared_prefs_events",Context.MODE_PRIVATE);
            // prefs is assigned only here; the path names, the adapter and the tutorial check
            // below all read it.
            prefs.edit().putString("shared_prefs_current_path", currentPath).apply();
        }

        guideText = view.findViewById(R.id.downloadedGuideText);

        rootLayout = view.findViewById(R.id.constraint_layout_file_manager);

        pathNames = DirectoryMapHelper.loadPathNames(prefs,getActivity());

        try {
            // The breadcrumb bar is set up and made visible only when there are path elements;
            // otherwise pathRecycler stays null.
            if(pathElements!=null && pathElements.size()!=0){
                pathRecycler = view.findViewById(R.id.recycler_view_directory_path_elements);
                LinearLayoutManager pathLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL, false);
                pathRecycler.setLayoutManager(pathLayoutManager);
                PathAdapter pathAdapter = new PathAdapter(pathElements,this);
                pathRecycler.setAdapter(pathAdapter);
                pathRecycler.setVisibility(View.VISIBLE);
            }

            filesRecycler = view.findViewById(R.id.recycler_view_files);
            // With no item animator, notifyDataSetChanged redraws rows without change animations.
            filesRecycler.setItemAnimator(null);

            layoutManager = new LinearLayoutManager(getActivity());
            filesRecycler.setLayoutManager(layoutManager);


            filesAdapter = new FileListAdapter(this.items, this, getActivity(), getFragmentManager(), prefs, hideMenu);
            // Sorted by the app-wide setting before the adapter is attached.
            filesAdapter.sortItems(App.appSettings.getSortOrder());
            filesAdapter.notifyDataSetChanged();
            filesRecycler.setAdapter(filesAdapter);

            if(targetFileName !=null && !targetFileName.isEmpty()){
                // Finds the index of the first item whose name equals targetFileName: for items a,
                // b, c and target b, pos is 1. With no match, the loop ends with pos equal to
                // items.size().
                int pos = 0;
                for(FileItem item:items){
                    if(item.name.equals(targetFileName)){
                        break;
                    }
                    pos+=1;
                }
                filesRecycler.smoothScrollToPosition(pos);
            }

            showTutorialGuideIfNeeded();

            // Throws ClassCastException if the activity is not a FileManagerHost. Like any failure
            // in this block, it is caught below and the view is returned with whatever was set up
            // so far.
            callback = (FileManagerHost) getActivity();
            if(callback!=null){
                // Gives the host parentPath and the adapter of this listing.
                callback.setCurrentFolder(parentPath,filesAdapter);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        NavigationHost callback;
        // Only the back arrow is handled; any other view id does nothing.
        switch (view.getId()){
            case R.id.image_view_arrow_previous:
                callback = ((NavigationHost)getActivity());
                if(callback!=null){
                    // pathNames.get yields null when currentPath has no entry, and that null is
                    // passed on as is.
                    callback.openFolder(pathNames.get(currentPath));
                }
                break;
        }
    }

    /**
     * Maps adapter event keys to logEvent(action, category, label) with category tab_files,
     * sending a null label as an empty string. The break inside each if leaves the switch, so one
     * event is logged per call. The tutorial key logs under browser; the default-directory key and
     * unknown keys log nothing.
     */
    public void trackEvent(String event, String label) {
        switch (event) {
            case "analytic_event_play":
                if (label != null) {
                    logEvent("play", "tab_files", label);
                    break;
                }
                logEvent("play", "tab_files", "");
                break;
            case "analytic_event_delete":
                if (label != null) {
                    logEvent("delete", "tab_files", label);
                    break;
                }
                logEvent("delete", "tab_files", "");
                break;
            case "analytic_event_rename":
                if (label != null) {
                    logEvent("rename", "tab_files", label);
                    break;
                }
                logEvent("rename", "tab_files", "");
                break;
            case "analytics_event_copy_to":
                if (label != null) {
                    logEvent("copy", "tab_files", label);
                    break;
                }
                logEvent("copy", "tab_files", "");
                break;
            case "analytics_event_move_to":
                if (label != null) {
                    logEvent("move", "tab_files", label);
                    break;
                }
                logEvent("move", "tab_files", "");
                break;
            case "analytic_event_share":
                if (label != null) {
                    logEvent("share", "tab_files", label);
                    break;
                }
                logEvent("share", "tab_files", "");
                break;
            case "analytic_event_tutorial_play":
                logEvent("tutorial_play", "browser", "");
                break;
            case "analytic_event_file_in_default_directory_play":
            default:
                break;
        }
    }

    @Override
    public void openItem(List<FileItem> items, int position) {
        String extension = items.get(position).extension;
        // A case-sensitive check against seven audio extensions. For example, mp4 or mp3 open in
        // the in-app player, while flac or midi go to an outside app; FLAC in capitals still goes
        // to the in-app player.
        boolean playsInApp = !extension.equals("flac") && !extension.equals("ape") && !extension.equals("wv") && !extension.equals("mid") && !extension.equals("tta") && !extension.equals("tak") && !extension.equals("midi");

        if(playsInApp){
            Intent videoPlayerIntent = new Intent(getActivity(), VideoPlayerActivity.class);
            videoPlayerIntent.putExtra("calling_tab_index", 6);
            // The whole list goes to the player along with the position; the raw cast needs items
            // to be an ArrayList at runtime.
            videoPlayerIntent.putParcelableArrayListExtra("files", (ArrayList) items);
            videoPlayerIntent.putExtra("videoPosition", position);
            videoPlayerIntent.putExtra("senderTab", "all_files");
            Context ctx =getActivity();
            // cancel the pending local notification for this file
            AppDatabase database = App.instance.database;
            String name = items.get(position).name;
            DownloadRecordDao dao = database.downloadRecordDao();
            // The record is found by file name. The PendingIntent is rebuilt with the stored
            // request code and the same receiver, so AlarmManager matches and cancels the
            // scheduled alarm; the record is then removed so it is not cancelled twice.
            ScheduledNotification notification = dao.findByName(name);
            if (notification != null) {
                int requestCode = notification.requestCode;
                ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE))
                        .cancel(PendingIntent.getBroadcast(ctx, requestCode,
                        new Intent(ctx, LocalNotificationBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
                dao.delete(notification);
            }
            App.isPlayerActive = false;
            startActivity(videoPlayerIntent);
            if(getActivity()!=null){
                // Applies the slide animation to the player activity just started.
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_to_top);
            }
        }
        else{
            FileItem fileItem = items.get(position);
            if(getActivity()!=null) {


                final File myFile = new File(fileItem.path);

                // The FileProvider content URI lets the viewer read the file through
                // FLAG_GRANT_READ_URI_PERMISSION; the authority must match a provider declared in
                // the manifest.
                Intent intent = new Intent(Intent.ACTION_VIEW,

                        FileProvider.getUriForFile(getActivity(), "com.example.savefromNew.provider", myFile));

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                intent.setDataAndType(FileProvider.getUriForFile(getActivity(), "com.example.savefromNew.provider", myFile), "audio/*");

                Context ctx = getActivity();
                // cancel the pending local notification for this file
                AppDatabase database = App.instance.database;
                // Here the lookup key is the last segment of item.path, whereas the in-app branch
                // uses item.name.
                String name = myFile.getName();
                DownloadRecordDao dao = database.downloadRecordDao();
                ScheduledNotification notification = dao.findByName(name);
                if (notification != null) {
                    int requestCode = notification.requestCode;
                    ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE))
                            .cancel(PendingIntent.getBroadcast(ctx, requestCode,
                            new Intent(ctx, LocalNotificationBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
                    dao.delete(notification);
                }
                startActivity(intent);

            }
        }

    }

    /**
     * Asks the media scanner to rescan one absolute path so the media store reflects an added or
     * removed file; does nothing when the fragment is detached.
     */
    public final void scanMediaFile(String path){
        if(getContext()!=null){
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.parse("file://" + path));
            getContext().sendBroadcast(intent);
        }
    }

    // we have new directory path and an old one
    // 1. check if file is a directory,  if not just copy file to new directory
    // 2. if file is an empty directory, create it under the resulting name
    // 3. otherwise call copyFiles again for each child
    public final String copyFiles(String oldFilePath, String newDir) {

        // Returns the name used in the destination. Any exception, here or in a child's copy, ends
        // the copy without being rethrown; the caller then gets null.
        String resultingName = "";
        try{
            File oldFile = new File(oldFilePath);

            // The name is chosen against the destination's contents, so copying clip.mp4 into a
            // folder that already has it gives clip(1).mp4. For a copied folder, the new directory
            // does not exist yet, so its children keep their names and copyFile's mkdirs creates
            // the folder when the first file lands.
            resultingName = buildUniqueName(newDir, oldFile);
            File newFile = new File(newDir, resultingName);
            if(oldFile.isDirectory()){
                // list() returns null when the folder cannot be read; the resulting exception is
                // caught below and the copy returns null.
                String[] files = oldFile.list();
                int fileCount = files.length;
                if(fileCount==0){
                    if(!newFile.exists()){
                        newFile.mkdirs();
                    }
                }
                else{
                    for (int i = 0; i < fileCount; i++) {
                        File aFile = new File(oldFile, files[i]);
                        // A failed child stops the loop and the null travels up, leaving the
                        // children already copied in place.
                        if (copyFiles(aFile.getPath(), newFile.getPath()) == null) return null;
                    }
                }
            }
            else{
                copyFile(oldFile, newFile);
            }
        }catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            // null marks failure; copyOrMoveItem deletes the original only when the result is not
            // null.
            resultingName = null;
        }
        return resultingName;
    }


    /**
     * Counts destination entries whose extensionless name contains this file's base name. With any
     * match it appends (n), starting at that count and rising until the name is free. Example: a
     * folder holding clip.mp4 and clip(1).mp4 gives count 2, so copying clip.mp4 yields
     * clip(2).mp4, or clip(3).mp4 if that exists. A missing destination gives count 0 and keeps
     * the name unchanged.
     */
    public static String buildUniqueName(String destinationFolder, File currentFile){
        String resultingName = "";
        // This is the name's extension, or an empty string when there is none; with an empty
        // extension, the compared base name is the name minus its last character.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(currentFile).toString());
        int similarNamesCount = 0;
        File folder = new File(destinationFolder);
        if(folder.list() != null)
        {
            File[] files = folder.listFiles();
            for (int i = 0; i < files.length; i++) {

                String fileNameWithoutExtension = stripExtension(files[i], fileExtension);
                // Uses contains, not equals, so myclip.mp4 also counts when copying clip.mp4; the
                // count only picks the first number tried.
                if(fileNameWithoutExtension.contains(currentFile.getName().substring(0, currentFile.getName().length() - (fileExtension.length() + 1)))){
                    similarNamesCount+=1;
                }

            }
        }
        if(similarNamesCount>0){
            // A counted name can be taken already (the unnumbered original gone, say), so the
            // counter goes on to the first free name.
            do {
                if(currentFile.isDirectory()){
                    // Folders get the whole name plus (n) plus the extension string, with no dot
                    // added.
                    resultingName = currentFile.getName() + "(" + similarNamesCount++ + ")" + fileExtension;
                }
                else{
                    String fileNameWithoutExtension = stripExtension(currentFile, fileExtension);
                    resultingName = fileNameWithoutExtension + "(" + similarNamesCount++ + ")" + "." + fileExtension;
                }
            } while (new File(folder, resultingName).exists());

        }
        else{
            resultingName = currentFile.getName();
        }

        return resultingName;
    }

    /**
     * Removes the extension and its dot only when the name is longer than the extension plus two:
     * with mp4, ab.mp4 becomes ab but a.mp4 is returned whole. It does not check that the name
     * ends with that extension, so video.mkv with mp4 also becomes video.
     */
    public static String stripExtension(File fileWithExtension, String fileExtension){
        String result = "";
        if(fileWithExtension.getName().length()>fileExtension.length()+2){
            result = fileWithExtension.getName().substring(0, fileWithExtension.getName().length() - (fileExtension.length() + 1));
        }
        else{
            result = fileWithExtension.getName();
        }
        return result;
    }

    /**
     * Creates any missing parent folders and the empty target first, then copies the bytes from
     * offset 0 in one channel transfer. The finally block closes both channels even when the
     * transfer throws.
     */
    public final void copyFile(File src, File dst) throws IOException {
        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();

        if (!dst.exists()) {
            dst.createNewFile();
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
        // Reached only after a copy without an exception, so the media store learns of the new
        // file.
        scanMediaFile(dst.getPath());
    }

    /**
     * Turns hideMenu off in both the adapter and the fragment and redraws every row.
     */
    public void resetAdapter(){
        filesAdapter.hideMenu = false;
        filesAdapter.notifyDataSetChanged();
        hideMenu = false;
    }

    @Override
    public void onDirectoryNameReceived(String directoryName) {
        boolean folderWithNewNameDoesntExist = true;
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).extension.equals("folder") && items.get(i).name.equals(directoryName)){
                folderWithNewNameDoesntExist = false;
                break;
            }
        }
        if(folderWithNewNameDoesntExist){
            // mkdir creates only the last segment, so root/currentPath must already exist; an
            // existing folder is left as is.
            File newFolder = new File(Environment.getExternalStorageDirectory()+"/"+currentPath+"/"+directoryName);
            if(!newFolder.exists()){
                newFolder.mkdir();
            }
            if(listener!=null){
                String rootPath = "" + Environment.getExternalStorageDirectory();
                // Reports parentPath relative to the root: with root /storage/emulated/0 and
                // parentPath /storage/emulated/0/Download, it sends Download.
                listener.onPathChanged(parentPath.substring(rootPath.length()+1), null);
            }

            // Built only for what its constructor does; the instance is not kept.
            new DirectoryMapHelper(getActivity());

            // Closed only on success; on a duplicate the dialog stays open so the name can be
            // edited.
            createDirectoryDialog.dismiss();
        }
        else{
            if(createDirectoryDialog!=null && createDirectoryDialog.getActivity()!=null){
                // Posted to the UI thread, and only while the dialog still has an activity, since
                // DirectoryExistsToast reads through it.
                createDirectoryDialog.getActivity().runOnUiThread(new DirectoryExistsToast(this));
            }
        }
    }

    // copies the item to targetPath; unless copyOnly, the original is deleted afterwards (move)
    public void copyOrMoveItem(final boolean copyOnly, final FileItem item, final String targetPath, final FileListAdapter adapter, final Fragment parentFragment){
        // setLoading(true) runs on the calling thread; the copy, any delete and setLoading(false)
        // run on the worker thread below.
        if(listener!=null){
            listener.setLoading(true);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String rootPath = "" + Environment.getExternalStorageDirectory();
                HostActivity callback = (HostActivity) getActivity();
                    if(copyOnly){
                        // The result is ignored when only copying; the path refresh below runs
                        // either way.
                        copyFiles(item.path, targetPath);
                    }
                    // A failed copy leaves the original in place.
                    else if(copyFiles(item.path, targetPath) != null){
                        File file = new File(item.path);
                        if(file.isDirectory()){
                            // Children are listed before anything is deleted; File.delete on the
                            // folder itself succeeds only once it is empty.
                            String[] children = file.list();
                            for (int i = 0; i < children.length; i++) {
                                File child = new File(file, children[i]);
                                // Each child is scanned before it is deleted, so the media store
                                // learns about the removal. A folder goes with all it holds, unless
                                // the copy was made inside the moved folder.
                                scanMediaFile(child.getPath());
                                if (targetPath.startsWith(item.path + "/")) child.delete();
                                else filesAdapter.deleteRecursively(child);
                            }
                            // When the copy sits inside the moved folder, children were deleted
                            // without recursion, so non-empty subfolders and the folder itself
                            // remain.
                            file.delete();
                        }
                        else{
                            scanMediaFile(item.path);
                            file.delete();
                            // If the plain delete failed, the canonical path is tried next. After
                            // that comes Context.deleteFile with the bare name, which removes only
                            // a file of that name in the app's private files directory.
                            if(file.exists()){
                                try {
                                    file.getCanonicalFile().delete();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if(file.exists()){
                                    if(parentFragment!=null){
                                        parentFragment.getActivity().getApplicationContext().deleteFile(file.getName());
                                    }
                                    else{
                                        getActivity().getApplicationContext().deleteFile(file.getName());
                                    }
                                }
                            }
                        }

                    }
                    // After a folder copy or move, a DirectoryMapHelper is constructed, as after
                    // creating a folder, and the instance is dropped.
                    if(item.extension.equals("folder")){
                        new DirectoryMapHelper(getActivity());
                    }

                // A detached fragment returns here, before the path refresh and before
                // setLoading(false).
                if(getActivity()==null){
                    return;
                }
                // targetPath is reported relative to the root, so /storage/emulated/0/Movies
                // becomes Movies. This runs later on the UI thread, while setLoading(false) below
                // runs at once on the worker, so loading may end before the path refresh.
                getActivity().runOnUiThread(() -> { if (listener != null) listener.onPathChanged(targetPath.substring(rootPath.length() + 1), null); });


                FileManagerCallback callback1 = listener;
                if(callback1!=null){
                    callback1.setLoading(false);
                }
            }
        }).start();
    }

    public void updateTitle(String title, android.app.Activity activity) {
        activity.setTitle(title);
    }

    public void renameItem(String newName, FileItem item, int position, List<String> oldFilesPaths){
        // The adapter renames first; each old path is then rescanned so the media store drops
        // entries for names that no longer exist.
        filesAdapter.renameFile(newName, item, position);
        for (String oldFilePath : oldFilesPaths) {
            filesAdapter.scanMediaFile(oldFilePath);
        }
    }

    public final void showTutorialGuideIfNeeded() {
        // One editor serves both flags, so the apply in each branch commits every put made before
        // it.
        SharedPreferences.Editor editor = prefs.edit();

        // Either flag shows the guide once and is then cleared; is_tutorial_guide also clears show
        // instruction.
        if(prefs.getBoolean("is_tutorial_guide", false)){
            updateGuideText();
            editor.putBoolean("is_tutorial_guide", false);
            editor.putBoolean("show instruction", false).apply();
        }
        else if( prefs.getBoolean("show instruction", false)){
            updateGuideText();
            editor.putBoolean("show instruction", false).apply();
        }
    }

    public final void updateGuideText() {
        CharSequence tutorialGuideText;
        // The text depends on whether a fixed download folder under the storage root has any
        // entries; listFiles gives null when the folder is missing, which counts as empty.
        File file = new File(Environment.getExternalStorageDirectory()+"/"+"VideoDownloaderPro");
        File[] downloadedFiles = file.listFiles();

        if(downloadedFiles!=null && downloadedFiles.length!=0) tutorialGuideText = getResources().getString(R.string.press_to_download_another_video);
        else tutorialGuideText = getResources().getString(R.string.press_to_download_video);

        guideText.setText(tutorialGuideText);
    }

    /**
     * setLoading may be called from a background thread; see copyOrMoveItem.
     */
    public interface FileManagerCallback {
        void onItemSelected(boolean readOnly, FileItem selectedItem, FileManagerFragment currentFragment);
        /**
         * newPath is relative to the external storage root; both calls here pass a null chain.
         */
        void onPathChanged(String newPath, String chain);
        void setLoading(boolean loading);
    }


}
