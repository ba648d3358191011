package app.update.dialog

import com.example.savefromNew.R.id as ViewIds
import app.downloader.CompletionListener
import app.downloader.ProgressInfo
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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_fragment_update_app, container, false)

        return v
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.window?.setLayout(resources.getDimensionPixelOffset(R.dimen.payment_dialog_width), WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val request = FileRequest(
            App.cachedPath,
            Environment.getExternalStorageDirectory().toString() + "/savefrom",
            fileName
        )

        val downloader = Task(request)

        downloader.progressListener = object : app.downloader.ProgressListener {
            override fun onProgress(progress: ProgressInfo) {
                view.findViewById<ProgressBar>(ViewIds.downloadingProgress).progress = (progress.downloaded * 100 / progress.total).toInt()
                view.findViewById<TextView>(ViewIds.progressText).text = getString(R.string.downloading_without_scopes, view.findViewById<ProgressBar>(ViewIds.downloadingProgress).progress)
            }
        }

        downloader.enqueue(object : CompletionListener {
            override fun onComplete() {
                dismiss()

                val file = File(Environment.getExternalStorageDirectory().toString() + "/savefrom/$fileName")

                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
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
                install.setDataAndType(uri, "application/vnd.android.package-archive")
                install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(install)
            }

            override fun onError(error: app.downloader.DownloadError) {
                dismiss()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
