/*
 * Shows a PDF with page tracking and back and edit buttons, and logs analytics by the launching
 * tab. onCreate picks the source: a Uri from another app when the intent has a MIME type,
 * otherwise a file path extra. The resulting title then keys a database lookup. When the document
 * is neither a known download nor already recorded, a record is stored and a local notification is
 * scheduled. ActionClickListener sends both toolbar buttons back into the activity by index, so
 * analytics and sender must be set before any click.
 */
package com.example.savefromNew.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.OpenableColumns
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toFile
import app.analytics.AnalyticsLogger
import app.downloader.core.util.LocalNotificationScheduler
import app.data.model.ScheduledNotification
import app.ui.viewer.PdfBuyClickListener
import com.example.savefromNew.R.id as ViewIds
import common.text.applyTemplate
import com.example.savefromNew.App
import com.example.savefromNew.R
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import java.io.File
import java.util.Random

class PdfViewerActivity : AppCompatActivity() {

    lateinit var analytics: AnalyticsLogger
    lateinit var sender: String
    /**
     * Stays empty for Uri launches, so the VideoDownloaderPro checks below can only match
     * file-path launches.
     */
    var filePath: String = ""
    private fun trackEvent(sender: String, action: String) {
        // Builds a fresh logger on each call and passes sender and action twice, in the same order
        // as the edit event in ActionClickListener.
        AnalyticsLogger(this).trackEvent(sender, "pdf", action, sender, action, "pdf", null, 0)
    }

    /**
     * owner is typed Any and cast on each click, so it must be a PdfViewerActivity; index 0 goes
     * back, 1 logs an edit event and opens the edit dialog with a buy button, and any other index
     * throws when clicked.
     */
    private class ActionClickListener(private val index: Int, private val owner: Any) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (index) {
                0 -> {
                    (owner as PdfViewerActivity).onBackPressed()
                }
                1 -> {
                    (owner as PdfViewerActivity).apply {
                        analytics.trackEvent(sender, "pdf", "edit", sender, "edit", "pdf", null, 0)

                        AlertDialog.Builder(this)
                            .setTitle(R.string.pdf_edit_title)
                            .setPositiveButton(R.string.buy, PdfBuyClickListener(this))
                            .setNegativeButton(R.string.cancel, null)
                            .setMessage(getString(R.string.pdf_edit_desc).applyTemplate(this))
                            .create()
                            .show()
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        analytics = AnalyticsLogger(this)

        // Get sender
        sender = intent.getStringExtra("senderTab") ?: "other_app"



        val title = findViewById<TextView>(ViewIds.pdfTitle)
        val pdfView = findViewById<PDFView>(ViewIds.pdfView)

        val docConfig: PDFView.Configurator
        when {
            // A launch with a MIME type reads the incoming Uri, again when recreated; otherwise the
            // "fileKey" extra is required.
            intent.type != null -> {            // Other application
                // Read the document's display name
                @SuppressLint("Recycle")
                fun queryDocumentTitle(uri: Uri): String? {
                    // Content Uris are queried for DISPLAY_NAME, and a null cursor gives a null
                    // title; any other scheme goes through toFile, which accepts only file Uris.
                    if (uri.scheme == "content") {
                        val cursor = contentResolver.query(uri, null, null, null, null)
                        cursor?.moveToFirst()
                        val title = cursor?.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                        cursor?.close()
                        return title
                    } else return uri.toFile().name
                }

                val uri = when {
                    // ACTION_SEND carries the document in EXTRA_STREAM and ACTION_VIEW in data;
                    // any other action gives a null Uri, an empty title and fromUri(null).
                    intent.action == Intent.ACTION_SEND -> intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as Uri
                    intent.action == Intent.ACTION_VIEW -> intent.data as Uri
                    else -> null
                }
                title.text = if (uri != null) queryDocumentTitle(uri) else ""

                // Config
                docConfig = pdfView.fromUri(uri)
            }
            else -> {
                filePath = intent.getStringExtra("fileKey")!!
                title.text = intent.getStringExtra("fileName")
                val file =  (File(filePath))
                docConfig = pdfView.fromFile(file)
            }
        }





        // The visible title, not the path, keys both database lookups, so two documents with the
        // same name share one record.
        val pdfTitleName=title.text.toString()





        val app = App.getInstance()
        val db =app.database
        // Only a title with no download entry and no stored record gets a new record and a
        // scheduled notification; because the record is inserted first, later opens of the same
        // title skip this.
        val downloadCache = db.downloadDao().findByName(pdfTitleName)
        if (downloadCache==null){
            val scheduledNotificationCache = db.downloadRecordDao().findByName(pdfTitleName)
            if(scheduledNotificationCache==null){
                // Any Int, including negative; passed to both the stored notification and the
                // scheduler.
                val requestCode = Random().nextInt()
                val scheduledNotification = ScheduledNotification(
                    pdfTitleName,
                    673722,
                    requestCode,
                    1
                )
                db.downloadRecordDao().insert(scheduledNotification)


                val scheduler = LocalNotificationScheduler(this, requestCode)
                scheduler.schedule(scheduler.context,true,673722, pdfTitleName, 1)


            }

        }



        // Set up document view
        docConfig.onPageChange(OnPageChangeListener { page, _ ->
            val pageString = findViewById<TextView>(ViewIds.page)
            // The listener reports pages starting from 0 and the number is shown as is; the page
            // count argument is ignored, and load() starts rendering only after the listener is
            // attached.
            pageString.text = page.toString()
        }).load()

        findViewById<ImageView>(ViewIds.arrowBack).setOnClickListener(ActionClickListener(0, this))


        // A launch without a senderTab extra defaults to other_app and logs an extra event under
        // undefined_tab.
        if(sender == "other_app") {
            AnalyticsLogger(this).trackEvent("undefined_tab", "pdf", "oa_play", "undefined_tab", "oa_play", "pdf", null, 0)
        }

        findViewById<ImageView>(ViewIds.edit).setOnClickListener(ActionClickListener(1, this))
        // Each of the three known tabs logs play, and a file path containing VideoDownloaderPro
        // also logs browser_play; other senders log nothing here.
        when (sender) {
            "downloads" -> {
                trackEvent("tab_downloads", "play")
                if (filePath.contains("VideoDownloaderPro")){
                    trackEvent("tab_downloads", "browser_play")
                }
            }
            "all_files" -> {
                trackEvent("tab_files", "play")
                if (filePath.contains("VideoDownloaderPro")){
                    trackEvent("tab_files", "browser_play")
                }
            }
            "documents" -> {
                trackEvent("tab_doc", "play")
                if (filePath.contains("VideoDownloaderPro")){
                    trackEvent("tab_doc", "browser_play")
                }

            }
        }

    }

}
