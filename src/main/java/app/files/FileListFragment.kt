/*
 * Base fragment for a tab that lists saved media files together with active downloads; subclasses
 * decide whether it is the video or the audio tab and supply the loading hooks. Media files are
 * sorted and grouped into GalleryItem rows by updateMediaList and handed to either the video
 * adapter or the audio adapter, which also hold the download progress rows shown with them.
 * Download progress arrives through a LiveData observer that either updates the first download row
 * in place or, for a new title, emits into two subjects that are zipped with the queue and
 * delivered 200 ms later. Adapter and dialog callbacks for play, share, rename and delete land
 * here, and the host activity must implement the download interfaces these methods cast it to.
 * onViewCreated must run before observeDownloads or any tracking call, since it creates the
 * disposables and analytics logger they use.
 */
package app.files

import app.browser.BaseFragment
import app.browser.DeleteConfirmDialog
import app.browser.RenameFileDialog as RenameFileDialogFragment
import app.browser.SharingConfirmationDialog
import app.files.adapter.DownloadsAdapter
import app.files.adapter.GalleryAudioAdapter
import app.files.adapter.TabVideoAdapter
import app.analytics.AnalyticsLogger
import app.data.model.DownloadItem as DownloadObject
import app.data.model.DownloadedLiveDataObject
import app.data.model.FileItem
import app.data.model.GalleryItem
import app.data.model.MediaAdapterModel
import app.data.settings.PrefKeys
import app.downloader.core.callback.CancelListener
import app.downloader.core.callback.DeleteCallbacks
import app.downloader.core.callback.ResumeListener
import app.downloader.queue.TaskRegistry
import com.example.savefromNew.App
import com.example.savefromNew.R
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Comparator
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Implements the adapter and dialog listener interfaces, so adapters and dialogs call back into
 * it; isVideoTab() decides whether adapter or audiosAdapter is read and written throughout the
 * shared code.
 */
abstract class FileListFragment :
    BaseFragment(),
    TabVideoAdapter.VideoActionListener,
    GalleryAudioAdapter.AudioItemListener,
    DownloadsAdapter.DownloadAdapterListener,
    RenameFileDialogFragment.RenameListener,
    DeleteConfirmDialog.DeleteListener {

    /**
     * Neither adapter is assigned in this class, so the one matching isVideoTab() must be set
     * before list updates or download events reach these methods.
     */
    lateinit var adapter: TabVideoAdapter
    lateinit var audiosAdapter: GalleryAudioAdapter
    lateinit var analyticHelper: AnalyticsLogger
    /**
     * Created in onRenameRequested and read in onRename, so a rename result is only handled after
     * a rename request has built the dialog.
     */
    lateinit var renameFileDialogFragment: RenameFileDialogFragment
    /**
     * When true, the next item click clears the selection through the listener before playing.
     */
    var inSelectionMode = false
    var listener: FileListListener? = null

    /**
     * Both subjects are fed together from the progress observer, and zip pairs their nth
     * emissions, so emitting to both in the same order keeps each new download matched with its
     * queue snapshot.
     */
    var downloadedSubject: PublishSubject<DownloadedLiveDataObject> = PublishSubject.create()
    var queueSubject: PublishSubject<ArrayList<DownloadObject>> = PublishSubject.create()
    /**
     * Title of the download whose progress rewrites the first download row; it stays empty until a
     * first unfinished progress event arrives.
     */
    var currentTitle = ""
    /**
     * Backing list for positions passed back by the rename and delete dialogs, which index
     * straight into it.
     */
    var mediaFiles: MutableList<FileItem> = ArrayList()
    /**
     * Replaced in onViewCreated and disposed in onDetach, which ends the zip subscription made in
     * observeDownloads.
     */
    var disposables = CompositeDisposable()

    /**
     * Callbacks to the host; this class calls onSelectionCleared, onListEmpty and
     * onTutorialCompleted, and the reference is dropped in onDetach.
     */
    interface FileListListener {
        fun onItemsChanged()
        fun onSelectionCleared()
        fun onDownloadRequested()
        fun onPlaybackStopped()
        fun onListEmpty()
        fun onTutorialCompleted()
    }

    /**
     * Modes 0, 1 and 2 sort ascending by date, size and name; modes 3, 4 and 5 sort the same keys
     * descending by swapping the operands. compareValues places null keys first, and any other
     * mode throws NullPointerException.
     */
    class MediaSortComparator(private val mode: Int) : Comparator<FileItem> {
        override fun compare(o1: FileItem, o2: FileItem): Int = when (mode) {
            0 -> compareValues(o1.date, o2.date)
            1 -> compareValues(o1.size, o2.size)
            2 -> compareValues(o1.name, o2.name)
            3 -> compareValues(o2.date, o1.date)
            4 -> compareValues(o2.size, o1.size)
            5 -> compareValues(o2.name, o1.name)
            else -> throw NullPointerException()
        }
    }

    /**
     * Inserts the newest progress at index 0 of the mapped queue and returns that same list, so d
     * with a queue of [q1, q2] becomes [d, q1, q2]; this puts the tracked download first, where
     * the observer later overwrites it.
     */
    class QueueZipper : BiFunction<DownloadedLiveDataObject, ArrayList<DownloadedLiveDataObject>, ArrayList<DownloadedLiveDataObject>> {
        override fun apply(d: DownloadedLiveDataObject, downloadProgresses: ArrayList<DownloadedLiveDataObject>): ArrayList<DownloadedLiveDataObject> {
            downloadProgresses.add(0, d)
            return downloadProgresses
        }
    }

    /**
     * Maps queued download objects to progress entries with zero progress
     */
    object QueueMapper : Function<ArrayList<DownloadObject>, ArrayList<DownloadedLiveDataObject>> {
        /**
         * The output keeps the queue order with one entry per queued object, each entry holding
         * that object, and an empty queue maps to an empty list.
         */
        override fun apply(fileDownloadRepositories: ArrayList<DownloadObject>): ArrayList<DownloadedLiveDataObject> {
            val progresses = ArrayList<DownloadedLiveDataObject>()
            for (rep in fileDownloadRepositories) {
                progresses.add(DownloadedLiveDataObject(0, rep.title, 0L, 0L, rep))
            }
            return progresses
        }
    }

    /**
     * Hooks supplied by each tab: which adapter to use, immediate or deferred reloading, and
     * list-change and guide handling.
     */
    abstract fun isVideoTab(): Boolean
    abstract fun reloadMediaFilesLater()
    abstract fun loadMediaFiles()
    abstract fun notifyListChanged()
    abstract fun hideGuideBg()

    /**
     * This method called when user deletes selected downloading item
     * from downloads list and file should be deleted from external storage
     */
    override fun deleteDownload(downloadObject: DownloadObject, onlyItem: Boolean) {
        // Stops the task in the registry by its id before its temp file and list row are removed.
        TaskRegistry.cancel(downloadObject.id)

        // Builds <external files dir>/VideoDownloaderPro/<App.tempName>, the one temp path deleted
        // here whatever the download's own title.
        val url = StringBuilder().append(context?.getExternalFilesDir(null)?.absolutePath.toString())
            .append("/VideoDownloaderPro").append("/")
            .append(App.tempName).toString()
        val file = File(url)
        if (file.exists() == true)
            file.delete()

        // The row is found by equality of its currentDownloadObject with the deleted object, in
        // the current tab's downloads list.
        val downloads = if (isVideoTab()) adapter.data.downloads else audiosAdapter.items.downloads
        val index = downloads.indexOfFirst { downloadItem ->
            downloadItem.currentDownloadObject == downloadObject
        }
        downloads.removeAt(index)
        if (isVideoTab()) adapter.notifyDataSetChanged() else audiosAdapter.notifyDataSetChanged()
        notifyListChanged()
        // The host activity must implement DeleteCallbacks, or the cast throws ClassCastException.
        // Setting isDeleted makes observeDownloads ignore later progress events for this object,
        // and it is set only while attached.
        if (activity != null) {
            (activity as DeleteCallbacks).deleteDownload(downloadObject)
            downloadObject.isDeleted = true
        }
        trackEvent("download_manager", "delete_download")
    }

    override fun onDetach() {
        super.onDetach()
        // Disposing here ends the delayed zip pipeline, so no list update is posted to a detached
        // fragment.
        disposables.dispose()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view lifecycle, so the observer is removed with the view; every
        // files-changed event reloads the list.
        App.filesChangedLiveData.observe(viewLifecycleOwner, Observer<Any?> {
            loadMediaFiles()
        })
        // A fresh composite is needed because a disposed CompositeDisposable immediately disposes
        // anything added to it later.
        disposables = CompositeDisposable()
        // trackEvent before this point would throw UninitializedPropertyAccessException, since
        // analyticHelper is lateinit.
        analyticHelper = AnalyticsLogger(activity)
    }

    /**
     * Cancels the given download and passes it to the hosting activity
     */
    override fun cancelDownload(downloadObject: DownloadObject) {
        // Cancels in the registry even when detached; the host callback and tracking only happen
        // while an activity is attached.
        TaskRegistry.cancel(downloadObject.id)
        if (activity != null) {
            (activity as CancelListener).apply {
                downloadObject.isCanceled = true
                onDownloadCancelled(downloadObject)
                trackEvent("download_manager", "cancel_download")
            }
        }
    }

    abstract override fun belongsToTab(downloadObject: DownloadObject): Boolean

    /**
     * Observes download progress and zips each new download with the queued downloads
    Publishers : downloadedSubject, queueSubject
    Subscriber: disposables
     */
    fun observeDownloads() {
        // Reading viewLifecycleOwner requires a created view, so this must be called after
        // onCreateView. Example: with currentTitle empty, a 40% event for a.mp4 takes the else
        // branch and starts tracking it; a later 60% event for a.mp4 overwrites the first row, and
        // a 100% event for it finishes it.
        App.downloadProgressLiveData.observe(viewLifecycleOwner, Observer<DownloadedLiveDataObject> { progress ->

            //if video tab opened...
            if (isVideoTab()) {
                // skip deleted downloads, and finished ones until a title is tracked
                if (!progress.currentDownloadObject.isDeleted && (progress.progress != 100 || currentTitle.isNotEmpty())) {
                    // progress of the tracked download replaces the first entry
                    if (progress.title == currentTitle && adapter.data.downloads.isNotEmpty()) {
                        // Overwriting index 0 relies on QueueZipper having put the tracked
                        // download first in the list.
                        adapter.data.downloads[0] = progress

                        //if downloading file's completed
                        if (progress.progress == 100) {
                            // clear the downloads section when nothing else is queued
                            if (App.itemsLiveData.value.isNullOrEmpty()) {
                                // With nothing left in the queue (null or empty), the downloads
                                // section is replaced by an empty list while the media rows are
                                // kept.
                                adapter.setData(MediaAdapterModel(adapter.data.mediaFiles, ArrayList()))
                                notifyListChanged()
                            }

                            if (isVideoTab()) {
                                // Marks the finished file by name in the video adapter, then
                                // schedules a media reload so the new file appears in the list.
                                adapter.setSelectedName(currentTitle)
                            } else {
                                audiosAdapter.newFileName = currentTitle
                            }
                            reloadMediaFilesLater()
                        }

                        // notify the adapter listener while downloads are shown
                        if (adapter.data.downloads.isNotEmpty() == true) {
                            // Calls the adapter's video listener to hide the guide whenever
                            // download rows are showing.
                            adapter.videoListener?.hideGuide()
                        }

                        //notify adapter info about current download progress
                        val downloadsAdapter = adapter.downloadsAdapter
                        // When a menu view holder is present only that holder is refreshed;
                        // otherwise the whole downloads list is rebound.
                        val menuViewHolder = downloadsAdapter.menuViewHolder
                        if (menuViewHolder != null) {
                            menuViewHolder.refresh()
                        } else {
                            downloadsAdapter.notifyDataSetChanged()
                        }

                    }
                        // a new download started: track its title and emit the queue
                    else {
                        // Reached for a new title, or for the tracked title when the downloads
                        // list is empty; the title is tracked and the progress plus the current
                        // queue are emitted for zipping.
                        currentTitle = progress.title
                        downloadedSubject.onNext(progress)
                        queueSubject.onNext((App.itemsLiveData.value ?: ArrayList()))
                    }
                }
            }
                //if audio tab opened
            else {
                // skip deleted downloads, and finished ones until a title is tracked
                if (!progress.currentDownloadObject.isDeleted && (progress.progress != 100 || currentTitle.isNotEmpty())) {
                    if (progress.title == currentTitle && audiosAdapter.items.downloads.isNotEmpty()) {
                        audiosAdapter.items.downloads[0] = progress

                        //if downloading file's completed
                        if (progress.progress == 100) {
                            // Unlike the video tab, the audio tab reloads media immediately when a
                            // download finishes, before clearing the downloads section.
                            loadMediaFiles()

                            // clear the downloads section when nothing else is queued
                            if (App.itemsLiveData.value.isNullOrEmpty()) {
                                audiosAdapter.setItems(MediaAdapterModel(audiosAdapter.items.mediaFiles, ArrayList()))
                                notifyListChanged()
                            }
                        }

                        // notify the adapter listener while downloads are shown
                        if (audiosAdapter.items.downloads.isNotEmpty() == true) {
                            // Same guide hiding as the video branch, through the audio adapter's
                            // listener.
                            audiosAdapter.listener?.hideGuide()
                        }

                        //notify adapter info about current download progress
                        val downloadsAdapter = audiosAdapter.downloadsAdapter
                        val menuViewHolder = downloadsAdapter.menuViewHolder
                        if (menuViewHolder != null) {
                            // Same refresh choice as the video branch: one holder if a menu holder
                            // exists, otherwise the full list.
                            menuViewHolder.refresh()
                        } else {
                            downloadsAdapter.notifyDataSetChanged()
                        }

                    }
                    else {
                        // Starts tracking this title and emits the progress and a queue snapshot,
                        // just as the video branch does.
                        currentTitle = progress.title
                        downloadedSubject.onNext(progress)

                        queueSubject.onNext(App.itemsLiveData.value ?: ArrayList())
                    }
                }
            }
        })

        // Notify adapter with new meta data
        // Delay this operation during 200 milliseconds
        disposables.add(
            Observable.zip(
                downloadedSubject,
                queueSubject.subscribeOn(Schedulers.io()).map(QueueMapper),
                QueueZipper()
            ).delay(200, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { downloadProgresses ->
                    activity?.runOnUiThread(FilterUniqueTask(this, downloadProgresses))
                    // Runs on the main thread after the 200 ms delay: the queue side was mapped by
                    // QueueMapper, the combined list [newest, queued...] is posted as
                    // FilterUniqueTask, and then the tab is notified.
                    notifyListChanged()
                })
    }

    /** Resumes the given download through the hosting activity **/
    override fun resumeDownload(downloadObject: DownloadObject, position: Int) {
        // The host activity must implement ResumeListener; the event is tracked even when no
        // activity is attached.
        if (activity != null) {

            (activity as ResumeListener).resumeDownload(downloadObject, position)
        }
        trackEvent("download_manager", "resume_download")
    }

    /**
     * Called by the rename dialog with the new name and the position recorded in
     * onRenameRequested.
     */
    override fun onRename(fileName: String, fileManagerItem: FileItem, position: Int) {
        var isNewFileNameExists: FileItem? = null
        for (f in mediaFiles) {
            if (f.name == fileName) {
                isNewFileNameExists = f
                break
            }
        }
        // Proceeds when no listed file has the new name, or when the matching file has size zero.
        // Example: renaming to b.mp4 while a 5 MB b.mp4 is listed shows the toast instead.
        if ((isNewFileNameExists?.size?.toInt() ?: 0) == 0) {
            val oldPath = fileManagerItem.path
            val fileFrom = File(oldPath)
            val oldName = mediaFiles[position].name

            // Rename current file
            mediaFiles[position].name = fileName // Set new file name to media file object
            // String replace swaps every occurrence of the old name inside the stored path, not
            // only the last segment.
            mediaFiles[position].path = mediaFiles[position].path.replace(oldName, fileName)
            // Cuts the old name off the end of the path and appends the new one: /x/Movies/a.mp4
            // with name a.mp4 and new name b.mp4 gives /x/Movies/b.mp4.
            var newName = fileManagerItem.path.substring(0, (fileManagerItem.path.length - fileManagerItem.name.length))
            newName += fileName
            val fileTo = File(newName)
            // The list entry is updated before the file on disk is renamed, and updateMediaList
            // then re-sorts and rebinds the tab.
            fileFrom.renameTo(fileTo)

            // update saved media content
            updateMediaList(mediaFiles)

            // Rescan the new and the old path
            scanFile(newName)
            // The old path is scanned too, so the media store can drop the old entry as well as
            // index the new one.
            scanFile(oldPath)
            renameFileDialogFragment.dismiss()
        } else {
            // On a name clash the dialog stays open and a toast is shown on the dialog's activity
            // thread, but only while the dialog is attached.
            if (renameFileDialogFragment.activity != null) {
                renameFileDialogFragment.activity!!.runOnUiThread { Toast.makeText(this.context, renameFileDialogFragment.activity!!.resources.getString(R.string.such_file_name_already_exists), Toast.LENGTH_SHORT).show() }
            }
        }
    }

    fun scanFile(path: String) {
        val mScannerIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        mScannerIntent.data = Uri.parse("file://$path")
        val context = activity
        if (context != null) {
            context.sendBroadcast(mScannerIntent)
        }
    }

    fun trackEvent(category: String, action: String) {
        // Forwards category and action to the analytics logger, filling the remaining arguments
        // with empty strings, null and zero.
        analyticHelper.trackEvent(category, "", action, category, action, "", null, 0)
    }

    override fun onShare(fileManagerItem: FileItem, isVideo: Boolean) {
        // The dialog type is 1 for video and 2 for audio and follows the isVideo argument; it is
        // shown only when a fragment manager exists.
        if (fragmentManager != null) {
            if (isVideo) {
                val shareDialog = SharingConfirmationDialog.newInstance(1, context, File(fileManagerItem.path), fileManagerItem, "tab_video")
                shareDialog.show(fragmentManager!!, "dialog_fragment_tag_confirm_sharing")
            } else {
                val shareDialog = SharingConfirmationDialog.newInstance(2, context, File(fileManagerItem.path), fileManagerItem, "tab_audio")
                shareDialog.show(fragmentManager!!, "dialog_fragment_tag_confirm_sharing")
            }
        }
        // Logging follows the current tab, not the isVideo argument, and happens even when no
        // dialog was shown.
        if (isVideoTab()) {
            logEvent("share", "tab_video", fileManagerItem.extension)
        } else {
            logEvent("share", "tab_audio", fileManagerItem.extension)
        }
    }

    override fun onRenameRequested(fileManagerItem: FileItem, isVideo: Boolean) {
        // The position passed to the dialog is the item's index in mediaFiles, which onRename
        // later uses to update that entry; setting the listener routes the result back to
        // onRename.
        renameFileDialogFragment = RenameFileDialogFragment.newInstance(fileManagerItem.name, childFragmentManager, fileManagerItem, mediaFiles.indexOf(fileManagerItem))
        renameFileDialogFragment.listener = this
        if (isVideoTab()) {
            logEvent("rename", "tab_video", fileManagerItem.extension)
        } else {
            logEvent("rename", "tab_audio", fileManagerItem.extension)
        }
    }

    /** Sorts the given media files by the saved sort order and updates the current tab's adapter **/
    fun updateMediaList(
        videos: MutableList<FileItem>
    ) {
        // Runs only while attached. Sort order ordinals map to comparator modes as follows: 0 to
        // name descending, 1 to date descending, 2 to size descending, 3 to name ascending, 4 to
        // date ascending and 5 to size ascending; lists of one or no items are left unsorted.
        context?.run {
            when (App.appSettings.sortOrder.ordinal) {
                0 -> if (videos.size > 1) videos.sortWith(
                    MediaSortComparator(5)
                )

                1 -> if (videos.size > 1) videos.sortWith(
                    MediaSortComparator(3)
                )

                2 -> if (videos.size > 1) videos.sortWith(
                    MediaSortComparator(4)
                )

                3 -> if (videos.size > 1) videos.sortWith(
                    MediaSortComparator(2)
                )

                4 -> if (videos.size > 1) videos.sortWith(
                    MediaSortComparator(0)
                )

                5 -> if (videos.size > 1) videos.sortWith(
                    MediaSortComparator(1)
                )
            }
            // List equality compares elements; when videos is mediaFiles itself, as in onRename
            // and onDelete, it is equal, which skips the clear that would otherwise also empty
            // videos.
            if (mediaFiles != videos) {
                mediaFiles.clear()
                mediaFiles.addAll(videos)
            }

            if (videos.isNotEmpty()) {
                // Video rows: name orders pair files two per row, date orders pair files within a
                // day, and size orders (or any other ordinal) pair files within a folder. Audio
                // rows: name orders give one file per row without a header, and the rest group by
                // date or folder one per row.
                val items = if (isVideoTab()) {
                    when (App.appSettings.sortOrder.ordinal) {
                        0 -> pairItems(videos)
                        1 -> groupByDate(videos)
                        3 -> pairItems(videos)
                        4 -> groupByDate(videos)
                        else -> groupByFolder(videos, true)
                    }
                } else {
                    when (App.appSettings.sortOrder.ordinal) {
                        0, 3 -> videos.map { GalleryItem("", it) }
                        1 -> groupByDate(videos)
                        4 -> groupByDate(videos)
                        else -> groupByFolder(videos, false)
                    }
                }

                if (isVideoTab()) {
                    adapter.setData(MediaAdapterModel(items, adapter.data.downloads))
                } else {
                    audiosAdapter.setItems(MediaAdapterModel(items, audiosAdapter.items.downloads))
                }
                App.appSettings.onMediaListShown()
            } else {
                // While the FIRST_RUN preference is unset or false the host is told the list is
                // empty; otherwise an empty media list is shown and the current download rows are
                // kept.
                if (!App.appSettings.preferences.getBoolean(PrefKeys.FIRST_RUN.key, false)) {
                    listener?.onListEmpty()
                } else {
                    if (isVideoTab()) {
                        val data = MediaAdapterModel(ArrayList(), adapter.data.downloads)
                        adapter.setData(data)
                    } else {
                        val data = MediaAdapterModel(ArrayList(), audiosAdapter.items.downloads)
                        audiosAdapter.setItems(data)
                    }
                }
            }
            notifyListChanged()
        }
    }

    /** Pairs consecutive files into rows without a header **/
    fun pairItems(filesPerFolder: List<FileItem>): List<GalleryItem> {
        val galleryItems = arrayListOf<GalleryItem>()
        // Walks every second index and attaches the next file when one exists, so five files give
        // rows (f0,f1), (f2,f3), (f4) with empty headers.
        for (i in filesPerFolder.indices step 2) {
            val item = GalleryItem("", filesPerFolder[i])
            if (filesPerFolder.size > i + 1) {
                item.second = filesPerFolder[i + 1]
            }
            galleryItems.add(item)
        }
        return galleryItems
    }

    fun groupByDate(files: List<FileItem>): List<GalleryItem> {
        // File dates are read as epoch milliseconds and formatted per day in the default locale,
        // so that files from the same day share a header string.
        val targetFormat = SimpleDateFormat("dd, MMM yyyy", Locale.getDefault())
        val items = arrayListOf<GalleryItem>()
        if (isVideoTab()) {
            var i = 0
            while (i < files.size) {
                var item = GalleryItem(targetFormat.format(Date(files[i].date)), files[i])
                // A file joins the previous row only when it falls on the same formatted day;
                // dates of day1, day1, day1 and day2 give rows (1,2), (3) and (4).
                if (++i < files.size && (targetFormat.format(Date(files[i].date)) == item.date)) {
                    item.second = files[i]
                    i++
                }
                items.add(item)
            }
        } else {
            for (i in files.indices) {
                items.add(GalleryItem(targetFormat.format(Date(files[i].date)), files[i]))
            }
        }
        return items
    }

    /** The name of the file's folder: the group header of the size orders **/
    fun folderName(file: FileItem): String = File(file.path).parentFile?.name ?: ""

    /**
     * Uses the same pairing walk as groupByDate, but the header stored in the item's date field is
     * the parent folder name.
     */
    fun groupByFolder(
        files: List<FileItem>,
        isVideo: Boolean
    ): List<GalleryItem> {
        return if (isVideo) {
            val items = ArrayList<GalleryItem>()
            var i = 0
            while (i < files.size) {
                val item = GalleryItem(folderName(files[i]), files[i])
                // Folders are compared by name only, so two different folders with the same name
                // count as one group for pairing.
                if (++i < files.size && (folderName(files[i]) == item.date)) {
                    item.second = files[i]
                    i++
                }
                items.add(item)
            }
            items
        } else {
            val items = java.util.ArrayList<GalleryItem>()
            for (i in files.indices) {
                items.add(GalleryItem(folderName(files[i]), files[i]))
            }
            items
        }
    }

    /**
     * This method called when user clicks on one of media items on the list.
    It leaves selection mode, then plays the file in the built-in player
    or opens flac, ape, wv, mid, tta, tak and midi files in an external app
     */
    override fun onItemClick(fileManagerItem: FileItem) {
        // Clicking while in selection mode ends it and hides the guide background and overlay
        // before playback starts.
        if (inSelectionMode) {
            listener?.onSelectionCleared()
            hideGuideBg()
            App.appSettings.hideGuideOverlay()
        }

        // Runs only while attached, keyed by the file name.
        activity?.let { cancelNotification(fileManagerItem.name, it) }
        App.appSettings.onMediaPlayed()
        val intent = Intent(activity, VideoPlayerActivity::class.java)
        intent.putExtra("calling_tab_index", if (isVideoTab()) 1 else 2)
        intent.putExtra("senderTab", if (isVideoTab()) "videos" else "audios")
        val files = ArrayList<FileItem>()

        // Playlist: files of the same folder, without the formats opened externally
        val typeFilteredFiles = ArrayList<FileItem>()
        // The playlist holds files from the clicked file's folder, in mediaFiles order, minus the
        // formats that are opened externally.
        for (file in mediaFiles) {
            if (file.parentPath == fileManagerItem.parentPath)
                typeFilteredFiles.add(file)
        }
        val filteredFiles = ArrayList<FileItem>()
        for (file in typeFilteredFiles) {
            val fileSimpleInfo = file.extension
            if (!(fileSimpleInfo == "flac"
                        || fileSimpleInfo == "ape"
                        || fileSimpleInfo == "wv"
                        || fileSimpleInfo == "mid"
                        || fileSimpleInfo == "tta"
                        || fileSimpleInfo == "tak"
                        || fileSimpleInfo == "midi")
            )
                filteredFiles.add(file)
        }
        for (f in filteredFiles)
            files.add(f)

        // The fixed sample file name marks a tutorial play, which is tracked; any other file
        // reports the tutorial as completed.
        if (fileManagerItem.name?.contains("VDP - Private Office Documents Pro File Manager HD - Sample video to download") == true) {
            trackEvent("browser", "tutorial_play")
        } else {
            listener?.onTutorialCompleted()
        }
        intent.putParcelableArrayListExtra("files", files)
        // The start position is the clicked file's index in the filtered playlist.
        intent.putExtra("videoPosition", files.indexOf(fileManagerItem))

        // Cancel the scheduled notification for this file
        val hostContext: Context? = activity
        // Rebuilds a PendingIntent with the saved request code and the same receiver class, so
        // AlarmManager.cancel matches the scheduled alarm; the saved record is then deleted.
        val requestCodeDao = App.instance.database.downloadRecordDao()
        val savedRequestCode = requestCodeDao.findByName(fileManagerItem.name)
        if (savedRequestCode != null) {
            val notificationId = savedRequestCode.requestCode
            val alarmManager = hostContext!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intentNew = Intent(hostContext, LocalNotificationBroadcastReceiver::class.java)
            val notifyIntent = PendingIntent.getBroadcast(hostContext, notificationId, intentNew, PendingIntent.FLAG_UPDATE_CURRENT)
            alarmManager.cancel(notifyIntent)
            requestCodeDao.delete(savedRequestCode)
        }

        val fileInfo = fileManagerItem.extension
        // The play event is labelled by extension (mp4, webm or 3gp count as video), not by the
        // current tab.
        if (fileInfo == "mp4"
            || fileInfo == "webm"
            || fileInfo == "3gp"
        ) {
            logEvent("play", "tab_video", fileManagerItem.extension)
        } else
            logEvent("play", "tab_audio", fileManagerItem.extension)

        val fileInfo1 = fileManagerItem.extension
        // Formats outside the external list go to the built-in player; the seven listed formats
        // are opened in another app through a content URI.
        if (!(fileInfo1 == "flac"
                    || fileInfo1 == "ape"
                    || fileInfo1 == "wv"
                    || fileInfo1 == "mid"
                    || fileInfo1 == "tta"
                    || fileInfo1 == "tak"
                    || fileInfo1 == "midi")
        ) {
            // Clears the player-active flag before starting the player, whose result returns to
            // this fragment.
            App.isPlayerActive = false
            startActivityForResult(intent, 7848)
            activity?.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_to_top)
        } else {
            val file = File(fileManagerItem.path)
            // The authority string must match a FileProvider declared in the manifest, or
            // getUriForFile throws IllegalArgumentException; the read grant lets the receiving app
            // open the URI.
            val uri = FileProvider.getUriForFile(activity!!, "com.example.savefromNew.provider", file)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(
                FileProvider.getUriForFile(activity!!, "com.example.savefromNew.provider", file),
                "audio/*"
            )
            val audioContext: Context = activity!!
            val audioRequestCodeDao = App.instance.database.downloadRecordDao()
            // Looks the notification record up again, this time by the on-disk file name from the
            // path.
            val audioRequestCode = audioRequestCodeDao.findByName(file.name)
            if (audioRequestCode != null) {
                val notificationId = audioRequestCode.requestCode
                val alarmManager = audioContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

                val intentNew = Intent(audioContext, LocalNotificationBroadcastReceiver::class.java)
                val notifyIntent = PendingIntent.getBroadcast(audioContext, notificationId, intentNew, PendingIntent.FLAG_UPDATE_CURRENT)
                alarmManager.cancel(notifyIntent)
                audioRequestCodeDao.delete(audioRequestCode)
            }
            startActivity(intent)
        }
    }

    /** Shows the delete confirmation dialog for the given media item **/
    override fun onDeleteRequested(fileManagerItem: FileItem) {
        // Passes this fragment as listener, with the item's index in mediaFiles, so a confirmation
        // calls onDelete with that position.
        val dialog = DeleteConfirmDialog(this, mediaFiles.indexOf(fileManagerItem), fileManagerItem.name, context,
            if (isVideoTab()) "tab_video" else "tab_audio", fileManagerItem.extension
        )
        dialog.show(childFragmentManager, "dialog_fragment_tag_confirm_delete")

        if (isVideoTab())
            logEvent("delete", "tab_video", fileManagerItem.extension)
        else
            logEvent("delete", "tab_audio", fileManagerItem.extension)


    }

    /** Deletes selected media file from media folder and updates file list content
    and scans changes to result in mount **/
    override fun onDelete(position: Int) {
        // Before deleting, cancels any scheduled notification saved under the file's name, in the
        // same way as onItemClick.
        val file = File(mediaFiles[position].path)
        val hostContext: Context? = activity
        val requestCodeDao = App.instance.database.downloadRecordDao()
        val savedRequestCode = requestCodeDao.findByName(file.name)
        if (savedRequestCode != null) {
            val notificationId = savedRequestCode.requestCode
            val alarmManager = hostContext!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(hostContext, LocalNotificationBroadcastReceiver::class.java)
            val notifyIntent = PendingIntent.getBroadcast(hostContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            alarmManager.cancel(notifyIntent)
            requestCodeDao.delete(savedRequestCode)
        }

        // If the plain delete leaves the file behind, the canonical path is tried, and then
        // Context.deleteFile, which removes a file of that name from the app's private files
        // directory.
        file.delete()
        if (file.exists()) {
            try {
                file.canonicalFile.delete()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (file.exists()) {
                context?.applicationContext?.deleteFile(file.name)
            }
        }
        // The path is scanned before the entry is removed, because scanning reads it from
        // mediaFiles at the same position.
        scanFile(mediaFiles[position].path)
        mediaFiles.removeAt(position)
        updateMediaList(mediaFiles)
    }
    /**
     * releaseResources runs when the view is torn down, while the disposables stay alive until
     * onDetach.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }
}
