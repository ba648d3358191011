package app.files.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.example.savefromNew.R;

import java.util.ArrayList;
import java.util.List;

import app.data.model.DownloadItem;
import app.data.model.DownloadedLiveDataObject;
import unnamed.MenuItemClickListener;

/**
 * The running download (first row) and the queued ones, shown as a horizontal strip on top of the media tabs.
 */
public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.MenuViewHolder> {
    public final Context context;
    public final Activity activity;
    public final RequestManager requestManager;
    public List<DownloadedLiveDataObject> items = new ArrayList<>();
    public DownloadAdapterListener listener;
    /** The running download's row, refreshed alone on each progress update. */
    public MenuViewHolder menuViewHolder;

    public DownloadsAdapter(Context context, Activity activity, RequestManager requestManager) {
        this.context = context;
        this.activity = activity;
        this.requestManager = requestManager;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_download, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        if (position == 0) menuViewHolder = holder;
        else if (menuViewHolder == holder) menuViewHolder = null;
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface DownloadAdapterListener {
        void deleteDownload(DownloadItem item, boolean onlyItem);

        void cancelDownload(DownloadItem item);

        boolean belongsToTab(DownloadItem item);

        void resumeDownload(DownloadItem item, int position);
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        public final DownloadsAdapter adapter;

        MenuViewHolder(View view, DownloadsAdapter adapter) {
            super(view);
            this.adapter = adapter;
            view.findViewById(R.id.viewClickAreaMenu).setOnClickListener(this::showPopup);
        }

        /** Shows the current progress of the row's download. */
        public void refresh() {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && position < adapter.items.size()) bind(adapter.items.get(position));
        }

        void bind(DownloadedLiveDataObject download) {
            ((TextView) itemView.findViewById(R.id.text_view_name)).setText(download.getTitle());
            ((ProgressBar) itemView.findViewById(R.id.progress_bar_download)).setProgress(download.getProgress());
            ((TextView) itemView.findViewById(R.id.text_view_progress)).setText(download.getProgress() + "%");
            adapter.requestManager.load(download.currentDownloadObject.image).placeholder(R.drawable.video_default)
                    .into((ImageView) itemView.findViewById(R.id.imageViewIcon));
        }

        void showPopup(View anchor) {
            View view = LayoutInflater.from(anchor.getContext()).inflate(R.layout.popup_download_menu, null);
            PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            view.findViewById(R.id.cancelDownload).setOnClickListener(new MenuItemClickListener(0, this, popupWindow));
            view.findViewById(R.id.delete).setOnClickListener(new MenuItemClickListener(1, this, popupWindow));
            view.findViewById(R.id.resumeDownload).setOnClickListener(new MenuItemClickListener(2, this, popupWindow));
            popupWindow.showAsDropDown(anchor);
        }

        public static void dismissPopup(MenuViewHolder holder, PopupWindow popupWindow) {
            popupWindow.dismiss();
        }
    }
}
