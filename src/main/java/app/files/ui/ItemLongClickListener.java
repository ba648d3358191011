/*
 * Opens the same popup menu as a normal tap when a file row is long-pressed, passing the adapter,
 * the captured position, the pressed view and the holder.
 */
package app.files.ui;

import app.files.holder.FileViewHolder;

import android.view.View;

public class ItemLongClickListener implements View.OnLongClickListener {

    public final FileListAdapter owner;
    public final int position;
    public final FileViewHolder helper;

    public ItemLongClickListener(FileListAdapter owner, int position, FileViewHolder helper) {
        this.owner = owner;
        this.position = position;
        this.helper = helper;
    }

    @Override
    public boolean onLongClick(View v) {
        FileListAdapter.showPopupMenu(owner, position, v, helper);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
