/*
 * Handles a click on an archive row in the search results: extracts the archive into the folder
 * that holds it, then hands that folder and the extraction result to the search fragment's
 * returnSelectedFile. The file is found through the adapter's item list and the row position
 * captured when the row was bound, and the adapter's navigator must be a SearchFragment.
 */
package app.files.ui;

import app.analytics.DirectoryMapHelper;
import app.analytics.FileItemActions;
import app.browser.SearchFragment;

import app.util.FileUtils;

import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.IOException;

public class ArchiveExtractClickListener implements View.OnClickListener {
    public final SearchResultsAdapter adapter;
    public final int position;

    public ArchiveExtractClickListener(SearchResultsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        File file = new File(adapter.items.get(position).path);
        String directoryPath = FileUtils.builder("").append(Environment.getExternalStorageDirectory()).append(java.io.File.separator).toString();
        // Strips the external storage root from the parent path; for a root of /storage/emulated/0
        // and a file /storage/emulated/0/Download/a.zip, this leaves "Download".
        boolean isDownloadFolder = file.getParent().replace(directoryPath, "").equals("Download");
        if (isDownloadFolder) {
            try {
                String newPath = new FileItemActions().extractArchive(file, (file.getParentFile()), adapter.context);
                ((SearchFragment) adapter.navigator).returnSelectedFile(file.getParent(), newPath);
            } catch (IOException e) {
                // An extraction failure is only logged, and nothing is handed to the fragment.
                e.printStackTrace();
            }
        } else {
            try {
                File destinationDir = new File(file.getParent());
                String newPath = new FileItemActions().extractArchive(file, destinationDir, adapter.context);
                ((SearchFragment) adapter.navigator).returnSelectedFile(file.getParent(), newPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        DirectoryMapHelper directoryMapHelper = new DirectoryMapHelper(adapter.context);
    }
}
