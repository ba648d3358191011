/*
 * Looks up each child view a file row may have once, when the holder is made, so binding reads
 * fields instead of searching the view tree again; the fields are public for the adapter to fill
 * and wire.
 */
package app.files.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.savefromNew.R;

/**
 * Row of recycler_item_file (file lists and search results) and of
 * recycler_item_directory_path_element (textView); views a layout lacks stay null.
 */
public class FileViewHolder extends RecyclerView.ViewHolder {
    public TextView txtTitle;
    public ImageView imgThumb;
    public View vwPlay;
    public View thumbOverlay;
    public View overflowButton;
    public View constraintLayout;
    public View clickableArea;
    public TextView txtDate;
    public TextView resolution;
    public TextView txtSize;
    public TextView textView;

    public FileViewHolder(View itemView) {
        super(itemView);
        txtTitle = itemView.findViewById(R.id.text_view_title);
        imgThumb = itemView.findViewById(R.id.image_view_thumbnail);
        vwPlay = itemView.findViewById(R.id.image_view_play);
        // Held as a plain View although its id names the duration text, so code that sets the
        // duration must cast it to TextView.
        thumbOverlay = itemView.findViewById(R.id.text_view_duration);
        overflowButton = itemView.findViewById(R.id.image_view_kebab);
        constraintLayout = itemView.findViewById(R.id.constraint_layout_kebab);
        clickableArea = itemView.findViewById(R.id.view_clickable_area);
        txtDate = itemView.findViewById(R.id.text_view_date);
        resolution = itemView.findViewById(R.id.text_view_resolution);
        txtSize = itemView.findViewById(R.id.text_view_size);
        textView = itemView.findViewById(R.id.text_view_path_element);
    }
}
