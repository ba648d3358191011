/*
 * Drives a breadcrumb row for the current directory path, placing each PathElement at an even
 * position with an arrow separator between neighbours. Tapping an element asks the hosting
 * FileManagerFragment's callback to change to that element's path; tapping an arrow does nothing.
 * The listener passed in must be a FileManagerFragment, as it is cast on every tap.
 */
package app.files.ui;

import app.browser.FileManagerFragment;
import app.data.model.PathElement;
import app.files.holder.FileViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.savefromNew.R;

import java.util.ArrayList;

public class PathAdapter extends RecyclerView.Adapter {

    public interface PathClickListener {
    }


    public ArrayList<PathElement> items;

    public PathClickListener listener;

    public PathAdapter(ArrayList<PathElement> items, PathClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    // Path elements are interleaved with arrow separators at odd positions.
    @Override
    public int getItemCount() {
        if (items.size() == 1) return 1;
        // n elements need n-1 separators, so 3 elements give 5 rows: elements at 0, 2 and 4,
        // arrows at 1 and 3.
        return items.size() * 2 - 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // One layout serves both elements and arrows; viewType is ignored and the row kind is
        // chosen at bind time.
        View view = layoutInflater.inflate(R.layout.recycler_item_directory_path_element, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FileViewHolder viewHolder = (FileViewHolder) holder;
        if (position % 2 == 0) {
            if (position == 0) {
                bindPathElement(viewHolder.textView, items.get(0).name);
            } else {
                // Even row p shows element p/2, so row 4 shows element 2.
                bindPathElement(viewHolder.textView, items.get(position / 2).name);
            }
        } else {
            viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_right, 0, 0, 0);
            viewHolder.textView.setText(" ");
        }
        // The lambda captures this bind's position; a later rebind replaces the listener.
        viewHolder.textView.setOnClickListener(v -> {
            if (position % 2 != 0) return;
            if (position == 0) {
                PathElement element = items.get(position);
                FileManagerFragment.FileManagerCallback fragmentListener = ((FileManagerFragment) listener).listener;
                if (fragmentListener != null) {
                    fragmentListener.onPathChanged(element.path, null);
                }
            } else {
                PathElement element = items.get(position / 2);
                FileManagerFragment.FileManagerCallback fragmentListener = ((FileManagerFragment) listener).listener;
                if (fragmentListener != null) {
                    fragmentListener.onPathChanged(element.path, null);
                }
            }
        });
    }

    public final void bindPathElement(TextView item, String title) {
        // Clearing the drawable matters because a recycled holder may have shown an arrow.
        item.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        item.setText(title + " ");
    }
}
