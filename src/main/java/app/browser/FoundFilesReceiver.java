/*
 * Takes the search-results broadcast and pushes it into the owning SearchFragment. It stores the
 * list, refreshes the adapter, shows the list for queries of two or more characters and always
 * hides the loading view.
 */
package app.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class FoundFilesReceiver extends BroadcastReceiver {

    public final SearchFragment searchFragment;

    public FoundFilesReceiver(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        searchFragment.foundFiles = intent.getParcelableArrayListExtra("founded_files");
        // A broadcast without the extra leaves foundFiles null, and the adapter keeps its previous
        // items.
        if (searchFragment.foundFiles != null) {
            searchFragment.adapter.items = searchFragment.foundFiles;
            searchFragment.adapter.notifyDataSetChanged();
        }
        if (!searchFragment.searchEdit.getText().toString().equals("") &&
                searchFragment.searchEdit.getText().toString().length() > 1)
            searchFragment.foundFilesList.setVisibility(View.VISIBLE);

        searchFragment.loadingView.setVisibility(View.GONE);
    }

}
