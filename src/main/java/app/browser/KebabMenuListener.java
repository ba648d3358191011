package app.browser;

import a.b.a.w_2;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.example.savefromNew.R;

import app.media.downloader.listener.DeleteDownloadHandler;

/**
 * Handles the kebab menu actions for the fragment's current download.
 */
public class KebabMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final DownloadProgressFragment fragment;

    public KebabMenuListener(DownloadProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem it) {
        switch (it.getItemId()) {
            case R.id.action_cancel:    {
                fragment.cancelDownload(fragment.getActivity());
                break;
            }

            case R.id.action_delete:    {
                // With no current item, delete reports the click as handled and does nothing else.
                if (fragment.currentItem == null) return true;

                // Order: download id first, then the temp file, then the item is flagged deleted
                // and passed to the activity, which must implement DeleteDownloadHandler. The
                // analytics event fires even without an activity.
                w_2.a(fragment.currentItem.downloadId);

                fragment.deleteTempFile();

                if (fragment.getActivity() != null) {
                    DeleteDownloadHandler listener = (DeleteDownloadHandler) fragment.getActivity();
                    if (fragment.currentItem != null) {
                        fragment.currentItem.deleted = true;
                        listener.removeDownload(fragment.currentItem);
                    }
                }

                fragment.analytics.trackEvent("browser", "", "delete_download", "browser", "delete_download", "", null, 0);

                return true;
            }
        }

        return false;
    }
}
