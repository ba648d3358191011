/*
 * Background WorkManager job that searches files for a text query and broadcasts the matches.
 * doWork reads the query and a MediaFilter name from its input data. For every filter except
 * DOWNLOADS it runs a general search through FileItemActions and then narrows the results by
 * resolved MIME type or by document extension. DOWNLOADS instead searches the public Downloads
 * directory. The resulting list is sent as an extra on a broadcast intent, and the worker returns
 * success once that broadcast has been sent.
 */
package com.example.savefromNew.service

import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.analytics.FileItemActions
import app.analytics.MimeTypeResolver
import app.data.model.FileItem
import app.data.model.MediaFilter

class SearchFilesWorker(val context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {

    /**
     * Holds the unfiltered result of the general search; it stays an empty list on the DOWNLOADS
     * path.
     */
    var foundFiles = ArrayList<FileItem>()
    var fileType: MediaFilter? = null
    var searchCombination: String? = null

    override fun doWork(): Result {
        this.searchCombination = inputData.getString("search_combination")
        // The "file_name" key carries a MediaFilter constant name. A missing key becomes "" and,
        // like any unknown name, makes valueOf throw IllegalArgumentException before any search
        // runs.
        this.fileType = MediaFilter.valueOf(inputData.getString("file_name") ?: "")
        val fileItemActions = FileItemActions(this.searchCombination)
        var foundFiles2 = arrayListOf<FileItem>()
        if(this.fileType != MediaFilter.DOWNLOADS) {
            this.foundFiles = fileItemActions.startSearchFiles(this.searchCombination)
            // VIDEO, AUDIO and IMAGES keep only files whose resolved MIME string equals the
            // matching wildcard exactly; any other filter falls to the else branch and passes the
            // whole search result through.
            when(fileType){
                MediaFilter.VIDEO -> {
                    val filter = this.foundFiles.filter { MimeTypeResolver().getMimeType(it) == "video/*" }
                    for (video in filter)
                        foundFiles2.add(video)
                }
                MediaFilter.AUDIO -> {
                    val filter = this.foundFiles.filter { MimeTypeResolver().getMimeType(it) == "audio/*" }
                    for (audio in filter)
                        foundFiles2.add(audio)
                }
                MediaFilter.IMAGES -> {
                    val filter = this.foundFiles.filter { MimeTypeResolver().getMimeType(it) == "image/*" }
                    for (photo in filter)
                        foundFiles2.add(photo)
                }
                MediaFilter.DOCUMENTS -> {
                    // Documents are chosen by extension with exact, case-sensitive matching, so
                    // "pdf" passes but "PDF" does not.
                    val filter = this.foundFiles.filter { file ->
                        file.extension == "doc" ||
                            file.extension == "docx" ||
                            file.extension == "xls" ||
                            file.extension == "xlsx" ||
                            file.extension == "ppt" ||
                            file.extension == "pptx" ||
                            file.extension == "pot" ||
                            file.extension == "pps" ||
                            file.extension == "ppa" ||
                            file.extension == "txt" ||
                            file.extension == "pdf"
                    }
                    for (document in filter)
                        foundFiles2.add(document)
                }
                else -> foundFiles2 = this.foundFiles
            }
        } else {
            fileItemActions.startSearchFilesInDownloads(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                this.searchCombination
            )
            // The Downloads results are read from the action object's downloadFiles property after
            // the call, not from a return value.
            foundFiles2 = fileItemActions.downloadFiles
        }
        val intent = Intent("intent_filter_broadcast_founded_files")
        // Receivers registered for this action read the list back under the "founded_files" key.
        intent.putExtra("founded_files", foundFiles2)
        this.context.sendBroadcast(intent)
        return ListenableWorker.Result.success()
    }
}
