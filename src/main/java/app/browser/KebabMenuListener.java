/*
 * Handles the kebab popup for the download shown in DownloadProgressFragment. Cancel is passed to
 * the fragment's cancelDownload. Delete is done here with the fragment's currentItem, analytics
 * logger and temp-file helper.
 */
package app.browser;

import app.downloader.queue.TaskRegistry;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.example.savefromNew.R;

import app.downloader.core.callback.DeleteCallbacks;

public class KebabMenuListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * The listener reads fragment.currentItem when an item is clicked, not when the menu is
     * opened.
     */
    public final DownloadProgressFragment fragment;

    public KebabMenuListener(DownloadProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem it) {
        // After cancel, the method falls through to return false; delete returns true, and any
        // other item returns false.
        switch (it.getItemId()) {
            case R.id.action_cancel:    {
                fragment.cancelDownload(fragment.getActivity());
                break;
            }

            case R.id.action_delete:    {
                // With nothing running, the click is consumed and nothing else happens, and no
                // event is logged.
                if (fragment.currentItem == null) return true;

                // Order: download id first, then the temp file, then the item is flagged deleted
                // and passed to the activity, which must implement DeleteCallbacks. The
                // analytics event fires even without an activity.
                TaskRegistry.cancel(fragment.currentItem.id);

                fragment.deleteTempFile();

                if (fragment.getActivity() != null) {
                    DeleteCallbacks listener = (DeleteCallbacks) fragment.getActivity();
                    // Checked again because currentItem is a public field that other code can
                    // clear.
                    if (fragment.currentItem != null) {
                        fragment.currentItem.isDeleted = true;
                        listener.deleteDownload(fragment.currentItem);
                    }
                }

                fragment.analytics.trackEvent("browser", "", "delete_download", "browser", "delete_download", "", null, 0);

                return true;
            }
        }

        return false;
    }
}
