/*
 * Shows the downloads tab's file list and opens the chosen file. On resume, and each time the
 * app-wide files-changed signal fires, a new background thread loads the files and passes them
 * back through updateList. updateList swaps the adapter contents on the UI thread, switches
 * between the list and the empty state, and saves the item count in shared preferences. Videos and
 * most other files open in the in-app player. A fixed set of audio extensions opens in an outside
 * app instead, after any scheduled local notification for that download is cancelled.
 */
package app.downloads.files

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.example.savefromNew.R.id as ViewIds
import app.analytics.FileItemActions
import app.data.model.DocumentModel
import app.data.model.FileItem as FileManagerItem
import app.downloads.files.adapter.FileAdapter
import app.downloader.core.callback.FileMover
import com.example.savefromNew.App
import com.example.savefromNew.R
import com.example.savefromNew.activity.ImagesActivity
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver
import java.io.File

class DownloadsFragment : FileManagerFragment() {

    interface EmptyStateListener {
        fun onDownloadRequested()
    }


    override fun isTabDownloads() = true

    var emptyStateListener: EmptyStateListener? = null


    var fileMover: FileMover? = null

    /**
     * Can be called from a loader thread, so view work is posted to the UI thread. The preference
     * write below runs on the calling thread, even when the view is gone.
     */
    override fun updateList(files: List<DocumentModel>) {
        activity?.runOnUiThread {
            // The view is null before it is inflated and after it is destroyed. Returning here
            // keeps the requireView calls below from throwing.
            if (view?.findViewById<View>(ViewIds.loading) == null) return@runOnUiThread
            adapter.items = files
            adapter.notifyDataSetChanged()
            requireView().findViewById<View>(ViewIds.loading).visibility = View.GONE
            if (adapter.items.isEmpty()) {
                requireView().findViewById<View>(ViewIds.recycler).visibility = View.GONE
                requireView().findViewById<View>(ViewIds.emptyState).visibility = View.VISIBLE
            } else {
                requireView().findViewById<View>(ViewIds.recycler).visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.emptyState).visibility = View.GONE
            }
        }

        // Save count to SharedPrefs
        context?.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
            ?.edit()
            ?.putInt("tab_downloads_files", files.size)
            ?.apply()
    }

    override fun checkFileArgs(extension: String, filePath: String) {

    }

    override fun releaseResources() {
    }

    override fun saveToDownloads(fileName: String) {
        // Empty names are ignored. Nothing happens if no fileMover has been set.
        if (fileName != "") fileMover?.onTabSearch("Download", fileName)
    }


    override fun openFile(fileManagerItem: FileManagerItem) {
        val intent = Intent(activity, VideoPlayerActivity::class.java)
        intent.putExtra("calling_tab_index", 5)
        val list = ArrayList<FileManagerItem>()
        list.add(fileManagerItem)
        intent.putParcelableArrayListExtra("files", list)
        // The list holds only this one item, so the position is always 0.
        intent.putExtra("videoPosition", list.indexOf(fileManagerItem))
        intent.putExtra("senderTab", "downloads")
        val file = File(fileManagerItem.path)
        val audioFormats = setOf("flac", "ape", "wv", "mid", "tta", "tak", "midi")
        val fileExtension = fileManagerItem.extension

        // The match is exact and case-sensitive. For example, "FLAC" is not in the set, so that
        // file goes to the in-app player.
        if (!audioFormats.contains(fileExtension)) {
            App.isPlayerActive = false
            startActivity(intent)
            activity?.overridePendingTransition(
                R.anim.slide_in_bottom,
                R.anim.slide_to_top
            )
        } else {

            val uri = FileProvider.getUriForFile(
                activity!!,
                "com.example.savefromNew.provider",
                file
            )
            val audioIntent = Intent(Intent.ACTION_VIEW, uri).apply {
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // setDataAndType sets the same content URI again and adds the audio MIME type. The
                // read-grant flag lets the receiving app open that URI.
                setDataAndType(FileProvider.getUriForFile(
                    activity!!,
                    "com.example.savefromNew.provider",
                    file
                ), "audio/*")
            }

            val context = activity!!
            // The record is found by file name alone. Its id is the request code that identifies
            // the notification alarm.
            val taskToChange = App.instance.database.downloadRecordDao().findByName(file.name)
            if (taskToChange != null) {
                val notificationId = taskToChange.id
                val alarmManager =
                    context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val intent =
                    Intent(context, LocalNotificationBroadcastReceiver::class.java)
                // FLAG_UPDATE_CURRENT returns a PendingIntent matching one built with the same
                // request code and receiver, so cancel can clear that alarm.
                val pendingIntent = PendingIntent.getBroadcast(
                    context, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
                alarmManager.cancel(pendingIntent)
                // Deleting the record means the next open of this file skips the cancel step.
                App.instance.database.downloadRecordDao().delete(taskToChange)
            }
            startActivity(audioIntent)
        }
    }


    override fun openImages(fileManagerItem: FileManagerItem) {
        val array = arrayOf(fileManagerItem.path)
        val intent = Intent(context, ImagesActivity::class.java)
        intent.putExtra("calling_tab_index", 5)
        intent.putExtra("list_uris", array)
        intent.putExtra("position", 0)
        context?.startActivity(intent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    )= inflater.inflate(R.layout.fragment_downloads, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This button belongs to the empty state. It does nothing if no emptyStateListener is set.
        view.findViewById<Button>(ViewIds.downloadSomething).setOnClickListener {
            emptyStateListener?.onDownloadRequested()
        }

        App.filesChangedLiveData.observe(viewLifecycleOwner) {
            // Each emission starts its own thread, so loads can overlap and results arrive in any
            // order.
            Thread { FileItemActions().loadFiles(this) }.start()
        }
        // The adapter is only created and attached when a context is available.
        context?.let {
            adapter =
                FileAdapter(it, true)
            adapter.listener = this
            requireView().findViewById<RecyclerView>(ViewIds.recycler).adapter = adapter
        }
    }

    override fun onDestroyView() = super.onDestroyView()

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so files added while the screen was away appear.
        Thread { FileItemActions().loadFiles(this) }.start()

    }
}
