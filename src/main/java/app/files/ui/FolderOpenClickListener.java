/*
 * Handles a click on a folder row by passing the folder's parent path and its own name to the
 * search fragment's returnSelectedFile, using the row position captured at bind time.
 */
package app.files.ui;

import app.browser.SearchFragment;

import android.view.View;

import java.io.File;

public class FolderOpenClickListener implements View.OnClickListener {
    public final SearchResultsAdapter adapter;
    public final int position;

    public FolderOpenClickListener(SearchResultsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        File file = new File(adapter.items.get(position).path);
        ((SearchFragment) adapter.navigator).returnSelectedFile(file.getParent(), file.getName());
    }
}
