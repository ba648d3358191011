/*
 * Handles taps on the popup menu of a downloads row, where the action value picks cancel, delete
 * or resume. Each branch looks up the row's DownloadItem in the holder's adapter by the current
 * adapter position and hands it to the adapter's optional listener. It then dismisses the popup
 * through MenuViewHolder.dismissPopup.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import app.data.model.DownloadItem;
import app.files.adapter.DownloadsAdapter;

/**
 * Handles one of three popup menu actions for a downloads row.
 */
public final class MenuItemClickListener implements View.OnClickListener {
    /**
     * Supplies the adapter position and, through its adapter, the item list and listener that
     * every branch uses.
     */
    public final DownloadsAdapter.MenuViewHolder holder;
    public final PopupWindow popupWindow;


    public MenuItemClickListener(int action, DownloadsAdapter.MenuViewHolder holder, PopupWindow popupWindow) {
        this.action = action;
        this.holder = holder;
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View view) {
        switch(action) {
            case 0:
                // NO_POSITION means the holder no longer has an adapter position. The click is then ignored
                // and the popup stays open.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    DownloadsAdapter.DownloadAdapterListener listener = holder.adapter.listener;
                    if (listener != null)
                        listener.cancelDownload(holder.adapter.items.get(holder.getAdapterPosition()).currentDownloadObject);

                    DownloadsAdapter.MenuViewHolder.dismissPopup(holder, popupWindow);
                }
                break;
            case 1:
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    DownloadsAdapter.DownloadAdapterListener listener = holder.adapter.listener;
                    if (listener != null) {
                        DownloadItem download = holder.adapter.items.get(holder.getAdapterPosition()).currentDownloadObject;
                        // The second argument is true only when this row is the sole item in the
                        // list.
                        listener.deleteDownload(download, holder.adapter.items.size() == 1);
                    }

                    // The popup is dismissed even when no listener is set, as in the other two
                    // branches.
                    DownloadsAdapter.MenuViewHolder.dismissPopup(holder, popupWindow);
                }
                break;
            case 2:
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    DownloadsAdapter.DownloadAdapterListener listener = holder.adapter.listener;
                    // The position passed is one less than the row's, clamped at zero: row 3 gives
                    // 2, and rows 0 and 1 both give 0.
                    if (listener != null)
                        listener.resumeDownload(holder.adapter.items.get(holder.getAdapterPosition()).currentDownloadObject, holder.getAdapterPosition() != 0 ? holder.getAdapterPosition() - 1 : 0);

                    DownloadsAdapter.MenuViewHolder.dismissPopup(holder, popupWindow);
                }
                break;
            default:
                throw null;
        }

    }

    /**
     * 0 cancels, 1 deletes, 2 resumes; any other value makes onClick throw NullPointerException.
     */
    public final int action;
}
