/*
 * Shows the download queue as rows of title, format, size in megabytes and one action icon. A
 * row's click looks up the row's current position and picks a callback by the item's isCanceled
 * flag. The item that is cancelled or resumed goes out through the listeners given to the
 * constructor.
 */
package app.files.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.savefromNew.R;

import java.util.ArrayList;

import app.data.model.DownloadItem;
import app.downloader.core.callback.CancelListener;
import app.downloader.core.callback.QueueItemListener;
import app.downloader.core.callback.ResumeListener;

/**
 * The waiting downloads. A stopped (cancelled) row offers resume, any other row offers cancel.
 */
public class DownloadQueueAdapter extends RecyclerView.Adapter<DownloadQueueAdapter.QueueViewHolder> {
    /**
     * May be null; getItemCount then reports zero rows, but a bind call needs a non-null list.
     */
    public ArrayList<DownloadItem> items;
    public final QueueItemListener owner;
    public final CancelListener cancelListener;
    public final ResumeListener resumeListener;

    public DownloadQueueAdapter(ArrayList<DownloadItem> items, QueueItemListener owner, CancelListener cancelListener,
                                ResumeListener resumeListener) {
        this.items = items;
        this.owner = owner;
        this.cancelListener = cancelListener;
        this.resumeListener = resumeListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public QueueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new QueueViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_download_queue, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull QueueViewHolder holder, int position) {
        DownloadItem item = items.get(position);
        holder.title.setText(item.title);
        holder.format.setText(item.subname);
        // Divides bytes by 1,000,000 and keeps one decimal: 1,234,567 bytes gives 12.34567 after
        // the times ten, which rounds to 12 and then shows as 1.2.
        holder.size.setText(String.valueOf(Math.round((item.fileSize / 1000000d) * 10) / 10d));
        holder.action.setImageResource(item.isCanceled ? R.drawable.ic_resume_download : R.drawable.ic_cancel_download);
        // The lambda captures the item bound here, but it reads the position again on each click,
        // because rows may have moved since the bind.
        holder.action.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // After the row is removed or the data changes before layout, there is no valid
            // position, so the click is dropped.
            if (pos == RecyclerView.NO_POSITION) return;
            // Resume gets both the item and its position; cancel gets only the item.
            if (item.isCanceled) resumeListener.resumeDownload(item, pos);
            else cancelListener.onDownloadCancelled(item);
        });
    }

    public static class QueueViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView format;
        public final TextView size;
        public final ImageView action;

        public QueueViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text_view_queue_title);
            format = view.findViewById(R.id.text_view_queue_format);
            size = view.findViewById(R.id.text_view_queue_size);
            action = view.findViewById(R.id.image_view_queue_action);
        }
    }
}
