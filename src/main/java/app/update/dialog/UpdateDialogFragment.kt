/*
 * Downloads the app update package while showing its progress, then launches the system package
 * installer on it. onViewCreated builds the request and queues it, keeping the returned id, and
 * onDestroyView cancels that id. The completion and error callbacks both dismiss the dialog.
 * Completion hands the file over as a FileProvider content Uri from Android N on, or as a file Uri
 * before it.
 */
package app.update.dialog

import com.example.savefromNew.R.id as ViewIds
import app.downloader.CompletionListener
import app.downloader.ProgressInfo
import app.downloader.queue.TaskRegistry
import app.downloader.request.Task
import app.downloader.request.FileRequest
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import com.example.savefromNew.App
import com.example.savefromNew.R
import java.io.File

class UpdateDialogFragment : DialogFragment() {
    val fileName = "downloadHelper.apk"
    /**
     * Id returned by enqueue, 0 until then; onDestroyView cancels the task through it.
     */
    private var requestId = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_fragment_update_app, container, false)

        return v
    }

    override fun onStart() {
        super.onStart()
        // A transparent window background and a fixed width with wrapped height let the inflated
        // layout set the dialog's look and size.
        dialog?.let {
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.window?.setLayout(resources.getDimensionPixelOffset(R.dimen.payment_dialog_width), WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val request = FileRequest(
            App.updateUrl,
            // The app's own storage, which no other app can replace the package in; only the installer
            // before Android N, which reads a file Uri, still takes it from shared storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) requireContext().filesDir.toString() + "/savefrom"
            else Environment.getExternalStorageDirectory().toString() + "/savefrom",
            fileName
        )

        val downloader = Task(request)

        downloader.progressListener = object : app.downloader.ProgressListener {
            override fun onProgress(progress: ProgressInfo) {
                // a closed or recreated dialog's download is cancelled, and what it had already posted is dropped
                if (!isAdded) return
                // Percent of the total, e.g. downloaded 512 of total 2048 gives 51200 / 2048 = 25;
                // multiplying before dividing keeps integer division from rounding down to 0.
                view.findViewById<ProgressBar>(ViewIds.downloadingProgress).progress = (progress.downloaded * 100 / progress.total).toInt()
                // The text reuses the value just written to the bar.
                view.findViewById<TextView>(ViewIds.progressText).text = getString(R.string.downloading_without_scopes, view.findViewById<ProgressBar>(ViewIds.downloadingProgress).progress)
            }
        }

        requestId = downloader.enqueue(object : CompletionListener {
            override fun onComplete() {
                if (!isAdded) return
                dismiss()

                // Rebuilt from the request's directory and the same file name, so it points at the
                // downloaded package.
                val file = File(request.dir + "/$fileName")

                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority must match a FileProvider declared for the app, or
                    // getUriForFile throws.
                    FileProvider.getUriForFile(
                        context!!,
                        "com.example.savefromNew.provider",
                        file
                    )
                } else {
                    Uri.fromFile(file)
                }

                val install = Intent(Intent.ACTION_VIEW, uri)
                install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                // Sets the package MIME type together with the data so the installer resolves the
                // intent; the constructor's Uri alone carries no type.
                install.setDataAndType(uri, "application/vnd.android.package-archive")
                // Assignment replaces all flags, so the read grant must be added after it; the
                // grant lets the installer read the content Uri.
                install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(install)
            }

            override fun onError(error: app.downloader.DownloadError) {
                if (!isAdded) return
                dismiss()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // a recreated dialog starts the download again
        TaskRegistry.cancel(requestId)
    }
}
