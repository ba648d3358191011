package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import app.data.model.DownloadItem;
import app.files.adapter.DownloadsAdapter;

/**
 * Handles one of three popup menu actions for a downloads row. holder must be a
 * DownloadsAdapter.MenuViewHolder and popupWindow a PopupWindow.
 */
public final class MenuItemClickListener implements View.OnClickListener {
    public final Object holder;
    public final Object popupWindow;


    public MenuItemClickListener(int action, Object holder, Object popupWindow) {
        this.action = action;
        this.holder = holder;
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View view) {
        switch(action) {
            case 0:
                // -1 means the holder no longer has an adapter position. The click is then ignored
                // and the popup stays open.
                if (((DownloadsAdapter.MenuViewHolder) holder).getAdapterPosition() != -1) {
                    DownloadsAdapter.DownloadAdapterListener listener = ((DownloadsAdapter.MenuViewHolder) holder).adapter.listener;
                    if (listener != null)
                        listener.cancelDownload(((DownloadsAdapter.MenuViewHolder) holder).adapter.items.get(((DownloadsAdapter.MenuViewHolder) holder).getAdapterPosition()).currentDownloadObject);

                    // The popup is dismissed even when no listener is set.
                    DownloadsAdapter.MenuViewHolder.dismissPopup((DownloadsAdapter.MenuViewHolder) holder, ((PopupWindow) popupWindow));
                }
                break;
            case 1:
                if (((DownloadsAdapter.MenuViewHolder) holder).getAdapterPosition() != -1) {
                    DownloadsAdapter.DownloadAdapterListener listener = ((DownloadsAdapter.MenuViewHolder) holder).adapter.listener;
                    if (listener != null) {
                        DownloadItem download = ((DownloadsAdapter.MenuViewHolder) holder).adapter.items.get(((DownloadsAdapter.MenuViewHolder) holder).getAdapterPosition()).currentDownloadObject;
                        boolean onlyItem;
                        // onlyItem is true only when the list holds exactly one item.
                        if (((DownloadsAdapter.MenuViewHolder) holder).adapter.items.size() != 1) {
                            onlyItem = false;
                        } else {
                            onlyItem = true;
                        }

                        listener.deleteDownload(download, onlyItem);
                    }

                    DownloadsAdapter.MenuViewHolder.dismissPopup((DownloadsAdapter.MenuViewHolder) holder, ((PopupWindow) popupWindow));
                }
                break;
            case 2:
                if (((DownloadsAdapter.MenuViewHolder) holder).getAdapterPosition() != -1) {
                    DownloadsAdapter.DownloadAdapterListener listener = ((DownloadsAdapter.MenuViewHolder) holder).adapter.listener;
                    if (listener != null)
                        listener.resumeDownload(((DownloadsAdapter.MenuViewHolder) holder).adapter.items.get(((DownloadsAdapter.MenuViewHolder) holder).getAdapterPosition()).currentDownloadObject, ((DownloadsAdapter.MenuViewHolder) holder).getAdapterPosition() != 0 ? ((DownloadsAdapter.MenuViewHolder) holder).getAdapterPosition() - 1 : 0);

                    DownloadsAdapter.MenuViewHolder.dismissPopup((DownloadsAdapter.MenuViewHolder) holder, ((PopupWindow) popupWindow));
                }
                break;
            default:
                // Any action outside 0 to 2 throws a NullPointerException.
                throw null;
        }

    }

    public final int action;
}
