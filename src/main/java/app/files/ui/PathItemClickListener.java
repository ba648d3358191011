/*
 * Handles a tap on a file's path: it asks the hosting FileManagerFragment's callback to move to
 * the folder holding the item, then sets the fragment's title to the item's name. Both steps are
 * skipped while the fragment has no activity, and navigation also needs a callback.
 */
package app.files.ui;

import app.browser.FileManagerFragment;

import android.view.View;

public class PathItemClickListener implements View.OnClickListener {

    public final FileListAdapter owner;
    public final int position;

    public PathItemClickListener(FileListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        FileListAdapter.Listener listener = owner.listener;
        String path = owner.items.get(position).parentPath;
        FileManagerFragment fragment = (FileManagerFragment) listener;
        if (fragment.listener != null && fragment.getActivity() != null) {
            fragment.listener.onPathChanged(path, null);
        }
        String title = owner.items.get(position).name;
        FileManagerFragment titleFragment = (FileManagerFragment) owner.listener;
        if (titleFragment.getActivity() != null) {
            titleFragment.updateTitle(title, titleFragment.getActivity());
        }
    }
}
