/*
 * Base fragment for the downloads and documents tabs. It lists files and carries out share, open,
 * rename, delete and copy actions on them. Loaded items are sorted by the saved sort order,
 * wrapped in DocumentModel rows with a group header and passed to the subclass through updateList.
 * Rename and delete go through confirmation dialogs whose callbacks return here. They then change
 * both the file on disk and the adapter's documents list. Analytics events name the tab according
 * to isTabDownloads.
 */
package app.downloads.files

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import app.analytics.FileItemActions
import app.analytics.MimeTypeResolver
import app.browser.BaseFragment
import app.browser.DeleteConfirmDialog
import app.browser.RenameFileDialog
import app.browser.SharingConfirmationDialog
import app.data.model.DocumentModel
import app.data.model.FileItem
import app.downloads.files.adapter.FileAdapter
import com.example.savefromNew.App
import com.example.savefromNew.R
import com.example.savefromNew.activity.PdfViewerActivity
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver
import com.example.savefromNew.room.AppDatabase
import com.google.android.gms.analytics.HitBuilders
import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class FileManagerFragment : BaseFragment(), FileItemActions.ItemActionListener, FileAdapter.Listener, RenameFileDialog.RenameListener, DeleteConfirmDialog.DeleteListener {

    /**
     * The subclass must set this before onDelete or onRename run, since both index its documents
     * by adapter position.
     */
    lateinit var adapter: FileAdapter

    /**
     * Created in onCreate and disposed in onDetach.
     */
    lateinit var disposable: CompositeDisposable

    /**
     * Set in onRenameRequested and read by onRename and NameExistsToastRunnable, so a rename must
     * be requested before onRename is called.
     */
    lateinit var renameFileDialog: RenameFileDialog

    override fun onRenameRequested(item: FileItem, position: Int) {
        // The dialog is kept so onRename can dismiss it, and this fragment becomes its listener so
        // the entered name comes back to onRename.
        val renameDialog = RenameFileDialog.newInstance(item.name, this.childFragmentManager, item, position)
        this.renameFileDialog = renameDialog
        renameDialog.listener = this
        if (this.isTabDownloads()) {
            this.logEvent("rename", "tab_downloads", item.extension)
        } else {
            this.logEvent("rename", "tab_doc", item.extension)
        }
    }

    override fun onLoadStarted() {}

    override fun onItemsLoaded(items: ArrayList<FileItem>?) {
        // Nothing is built while the fragment has no context.
        if (getContext() != null) {
            val sortOrder = App.appSettings.getSortOrder()
            // Ordinals map to comparator types: 0 is name descending, 1 newest first, 2 largest
            // first, 3 name ascending, 4 oldest first and 5 smallest first. Lists of zero or one
            // item are left unsorted.
            when (sortOrder.ordinal) {
                0 -> {
                    if (items != null && items.size > 1) {
                        items.sortWith(SortComparator(5))
                    }
                }
                1 -> {
                    if (items != null && items.size > 1) {
                        items.sortWith(SortComparator(3))
                    }
                }
                2 -> {
                    if (items != null && items.size > 1) {
                        items.sortWith(SortComparator(4))
                    }
                }
                3 -> {
                    if (items != null && items.size > 1) {
                        items.sortWith(SortComparator(2))
                    }
                }
                4 -> {
                    if (items != null && items.size > 1) {
                        items.sortWith(SortComparator(0))
                    }
                }
                5 -> {
                    if (items != null && items.size > 1) {
                        items.sortWith(SortComparator(1))
                    }
                }
            }
            val documents: MutableList<DocumentModel> = ArrayList()
            val locale = Locale.getDefault()
            // Made once per load with the default locale, so date headers follow the device
            // language.
            val simpleDateFormat = SimpleDateFormat("dd, MMM yyyy", locale)
            items?.forEach { item ->
                val sortOrder = App.appSettings.getSortOrder()
                val group: String
                // Name orders (0, 3) get an empty header. Date orders (1, 4) group by the
                // formatted day, so items from the same day, sorted next to each other, share a
                // header. Size orders use getSizeLabel.
                when (sortOrder.ordinal) {
                    0, 3 -> group = ""
                    1, 4 -> {
                        val formattedDate = simpleDateFormat.format(Date(item.date))
                        group = formattedDate
                    }
                    else -> {
                        val sizeLabel = this.getSizeLabel(item)
                        group = sizeLabel
                    }
                }
                documents.add(DocumentModel(group, item))
            }
            // A null items list still reaches updateList, as an empty list.
            updateList(documents)
        }
    }

    /**
     * Pdf, image, video and audio files go to SharingConfirmationDialog with types 4, 3, 1 and 2.
     * They are checked in that order, so a pdf wins over its MIME type, and each needs a
     * fragmentManager. Other files, or any file without one, are shared directly through a
     * chooser.
     */
    override fun onShare(item: FileItem) {
        val type = MimeTypeResolver().getMimeType(item)
        val file: File = File(item.path)
        if ((this.fragmentManager != null) && (item.extension == "pdf")) {
            showShareDialog(4, item)
        } else if ((this.fragmentManager != null) && (type == "image/*")) {
            showShareDialog(3, item)
        } else if ((this.fragmentManager != null) && (type == "video/*")) {
            showShareDialog(1, item)
        } else if ((this.fragmentManager != null) && (type == "audio/*")) {
            showShareDialog(2, item)
        } else {
            val context = getContext()
            if (context != null) {
                // The FileProvider content URI is used both as the intent data and as the STREAM
                // extra.
                val shareContentUri = FileProvider.getUriForFile(context, "com.example.savefromNew.provider", file)
                val fileUri = FileProvider.getUriForFile(context, "com.example.savefromNew.provider", file)
                val intent = Intent("android.intent.action.SEND", shareContentUri).apply {
                    putExtra("android.intent.extra.STREAM", fileUri)
                    putExtra("android.intent.extra.SUBJECT", fileUri)
                    // The receiving app needs the read grant for the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // For this file URI the MIME type comes from MimeTypeMap using the lowercased
                // extension. An unknown extension leaves the type null.
                val uri = Uri.fromFile(file)
                val type = if (uri.scheme == "content") {
                    val contentResolver = context.contentResolver
                    val type = contentResolver.getType(uri)
                    type
                } else {
                    val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                    val singleton = MimeTypeMap.getSingleton()
                    val mimeType = singleton.getMimeTypeFromExtension(fileExtension?.lowercase())
                    mimeType
                }
                intent.type = type
                context.startActivity(Intent.createChooser(intent, context.resources.getString(R.string.share)))
            }
        }
    }

    override fun onOpenPdf(key: String, name: String) {
        // cancelNotification gets the file name before PdfViewerActivity opens, and senderTab
        // tells the viewer which tab sent it.
        val activity = getActivity()
        if (activity != null) {
            cancelNotification(name, activity)
        }
        val senderTab = if (this.isTabDownloads()) "downloads" else "documents"
        val intent = Intent(activity, PdfViewerActivity::class.java)
            .putExtra("fileKey", key)
            .putExtra("fileName", name)
            .putExtra("senderTab", senderTab)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.disposable = CompositeDisposable()
        val activity = requireActivity()
        FirebaseAnalytics.getInstance(activity)
        val tracker = (activity.applicationContext as App).getGlobalTracker()
        val sharedPreferences = activity.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
        // The first-run event is sent only while the flag is unset, and the flag is written after
        // sending.
        if (!sharedPreferences.getBoolean("shared_prefs_event_first_run", false)) {
            val eventBuilder = HitBuilders.EventBuilder()
            eventBuilder.setCustomDimension(1, tracker.get("cid_adjust_events"))
            eventBuilder.set("&ec", "system")
            eventBuilder.set("&ea", "firstrun")
            eventBuilder.set("&el", "true")
            tracker.send(eventBuilder.build())
            sharedPreferences.edit().putBoolean("shared_prefs_event_first_run", true).apply()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Once disposed the composite stays disposed, and a new one exists only after the next
        // onCreate.
        this.disposable.dispose()
    }

    fun scanMediaFile(path: String) {
        val mScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val contentUri = Uri.parse("file://$path")
        mScanIntent.setData(contentUri)
        val activity = getActivity()
        activity?.sendBroadcast(mScanIntent)
    }

    fun showShareDialog(type: Int, item: FileItem) {
        // The same tab name, "tab_downloads" or "tab_doc", goes both to the dialog and to the
        // share event.
        val dialog = SharingConfirmationDialog.newInstance(type, getContext(), File(item.path), item, if (this.isTabDownloads()) "tab_downloads" else "tab_doc")
        dialog.show(fragmentManager!!, "dialog_fragment_tag_confirm_sharing")
        if (this.isTabDownloads()) {
            this.logEvent("share", "tab_downloads", item.extension)
        } else {
            this.logEvent("share", "tab_doc", item.extension)
        }
    }

    override fun onSelectionChanged() {}

    override fun onLoadFinished() {}

    override fun onDeleteRequested(item: FileItem, position: Int) {
        // The dialog reports back through onDelete with this position.
        val deleteDialog = DeleteConfirmDialog(this, position, item.name, getContext(), if (this.isTabDownloads()) "tab_downloads" else "tab_doc", item.extension)
        deleteDialog.show(childFragmentManager, "dialog_fragment_tag_confirm_delete")
        if (this.isTabDownloads()) {
            this.logEvent("delete", "tab_downloads", item.extension)
        } else {
            this.logEvent("delete", "tab_doc", item.extension)
        }
    }

    override fun onDelete(adapterPosition: Int) {
        // A null path becomes an empty string here.
        val currentPath = this.adapter.documents.get(adapterPosition).document.path ?: ""
        val file: File = File(currentPath)
        val activity: Context? = getActivity()
        val appDatabase: AppDatabase = App.instance.database
        val fileName = file.name
        val downloadRecordDao = appDatabase.downloadRecordDao()
        // Download records are matched by bare file name, not by full path.
        val record = downloadRecordDao.findByName(fileName)
        if (record != null) {
            val notificationId = record.id
            val alarmManager = activity!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(activity, LocalNotificationBroadcastReceiver::class.java)
            // Rebuilding the PendingIntent with the record id as request code and the same
            // receiver intent makes it match an alarm set that way, so cancel removes that alarm.
            // A matching record needs the fragment attached to an activity.
            val pendingIntent = PendingIntent.getBroadcast(activity, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            alarmManager.cancel(pendingIntent)
            downloadRecordDao.delete(record)
        }
        // Deletion falls back in steps: first the path, then its canonical form, then a file of
        // that name in the app's private files folder. The row is removed whatever the outcome.
        file.delete()
        if (file.exists()) {
            try {
                file.canonicalFile.delete()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (file.exists()) {
                getContext()?.applicationContext?.deleteFile(file.name)
            }
        }
        // The path is read again before removeAt, because the row is gone afterwards.
        val scanPath = this.adapter.documents.get(adapterPosition).document.path
        scanMediaFile(scanPath)
        this.adapter.documents.removeAt(adapterPosition)
        this.adapter.notifyItemRemoved(adapterPosition)
    }

    abstract override fun isTabDownloads(): Boolean

    abstract fun updateList(documents: List<DocumentModel>)

    override fun onRename(newName: String, item: FileItem, position: Int) {
        // New names are checked against entries in the adapter and against the file's folder on
        // disk, where renaming onto another file would replace it (a change of case alone keeps the file).
        val existingDoc: DocumentModel? = this.adapter.documents.firstOrNull(
            predicate = {
                it.document.name == newName
            }
        )
        // Examples: renaming "a.mp4" to "b.mp4" is refused if any row is named exactly "b.mp4" or
        // the folder already holds that file. Submitting "a.mp4" unchanged matches its own row and
        // shows the name-exists toast.
        if (existingDoc == null && (newName.equals(item.name, true) || !File(File(item.path).parent, newName).exists())) {
            val oldPath = item.path
            val oldFile: File = File(oldPath)
            // The parent is cut off by string length, so item.path must end with item.name. For
            // example, "/x/Download/a.mp4" minus "a.mp4" gives "/x/Download/", and "b.mp4" then
            // makes "/x/Download/b.mp4".
            val parentPath = item.path.substring(0, item.path.length - item.name.length)
            val newPath = parentPath + newName
            val newFile: File = File(newPath)
            // A failed rename closes the dialog and leaves the row as it is.
            if (!oldFile.renameTo(newFile)) {
                this.renameFileDialog.dismiss()
                return
            }
            val scanNew = newFile.path
            scanMediaFile(scanNew)
            // Both paths are scanned, so the media store sees the new file and the old one gone.
            scanMediaFile(oldPath)
            // The same FileItem is updated in place and stored back into the row at position.
            item.name = newName
            item.path = newFile.path
            this.adapter.documents.get(position).document = item
            this.adapter.notifyItemChanged(position)
            this.renameFileDialog.dismiss()
        } else {
            // The dialog stays open. The toast is posted to its activity's UI thread only while
            // the dialog is attached.
            if (renameFileDialog.getActivity() != null) {
                renameFileDialog.getActivity()!!.runOnUiThread(
                    NameExistsToastRunnable(this)
                )
            }
        }
    }

    /** Copies the file into the public Download folder, then hands its name on */
    override fun copyToDownloads(path: String, name: String) {
        Thread {
            // Runs off the main thread. An existing file with the same name in Download is
            // overwritten, and a failed copy ends silently. saveToDownloads runs on the UI thread
            // only if the fragment still has an activity.
            val target = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name)
            if (runCatching { File(path).copyTo(target, true) }.isSuccess) {
                scanMediaFile(target.path)
                activity?.runOnUiThread { saveToDownloads(name) }
            }
        }.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }

    /**
     * Compares FileItems: types 0, 1 and 2 sort ascending by date, size and name. Types 3, 4 and 5
     * swap the operands to sort the same fields descending. Names use String order, so "B" sorts
     * before "a". Any other type throws.
     */
    class SortComparator<T>(private val sortType: Int) : Comparator<T> {

        override fun compare(o1: T, o2: T): Int {
            return when (sortType) {
                0 -> compareValues((o1 as FileItem).date, (o2 as FileItem).date)
                1 -> compareValues((o1 as FileItem).size, (o2 as FileItem).size)
                2 -> compareValues((o1 as FileItem).name, (o2 as FileItem).name)
                3 -> compareValues((o2 as FileItem).date, (o1 as FileItem).date)
                4 -> compareValues((o2 as FileItem).size, (o1 as FileItem).size)
                5 -> compareValues((o2 as FileItem).name, (o1 as FileItem).name)
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * onRename posts this when the name is taken. It reads the message through the rename dialog's
     * activity, so that dialog must still be attached when it runs.
     */
    class NameExistsToastRunnable(private val fragmentRef: FileManagerFragment) : Runnable {
        override fun run() {
            val message = fragmentRef.renameFileDialog.getActivity()!!.resources.getString(R.string.such_file_name_already_exists)
            Toast.makeText(fragmentRef.getContext(), message, Toast.LENGTH_SHORT).show()
        }
    }
}
