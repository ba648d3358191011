/*
 * Opens the shared popup menu for one file row on a normal tap, handing
 * FileListAdapter.showPopupMenu the adapter, the row position fixed at construction, the tapped
 * view and the holder.
 */
package app.files.ui;

import app.files.holder.FileViewHolder;

import android.view.View;

public class ItemClickListener implements View.OnClickListener {

    public final FileListAdapter owner;
    public final int position;
    public final FileViewHolder helper;

    public ItemClickListener(FileListAdapter owner, int position, FileViewHolder helper) {
        this.owner = owner;
        this.position = position;
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        FileListAdapter.showPopupMenu(owner, position, v, helper);
    }
}
