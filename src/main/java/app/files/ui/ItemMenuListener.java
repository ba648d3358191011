/*
 * Carries out the action chosen from a file row's popup menu. Each case first checks that the
 * captured position is still inside the adapter's item list. It then reads the FileItem there and
 * hands it to the hosting FileManagerFragment (move, copy), opens a dialog (rename, delete), opens
 * the file, or shares it. All cases except open-with log an analytics event through the fragment,
 * and every handled case returns true. The adapter's listener must be a FileManagerFragment, since
 * it is cast without a check.
 */
package app.files.ui;

import app.analytics.MimeTypeResolver;
import app.browser.DeleteConfirmDialog;
import app.browser.FileManagerFragment;
import app.browser.RenameFileDialog;
import app.data.model.FileItem;
import app.files.holder.FileViewHolder;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;

import com.example.savefromNew.R;

import java.io.File;

public class ItemMenuListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * Adapter whose items, context, fragment manager and listener the actions read.
     */
    public final FileListAdapter owner;
    /**
     * Row index captured when the menu was built; the list may have changed since, hence the
     * bounds check in each case.
     */
    public final int position;
    /**
     * Used by move and copy to persist that copy/move mode is active.
     */
    public final SharedPreferences.Editor editor;
    /**
     * The popup this listener serves; open-with reads its item title.
     */
    public final PopupMenu menu;
    public final FileViewHolder helper;

    public ItemMenuListener(FileListAdapter owner, int position, SharedPreferences.Editor editor, PopupMenu menu, FileViewHolder helper) {
        this.owner = owner;
        this.position = position;
        this.editor = editor;
        this.menu = menu;
        this.helper = helper;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Menu ids not handled here fall to default, which returns false so the click is not
        // consumed.
        switch (item.getItemId()) {
            case R.id.action_move_to: {
                // An empty list or a position past the end means the row is gone, and returning
                // true still consumes the click. For example, with 3 items, position 3 is
                // rejected.
                if (owner.items.isEmpty() || owner.items.size() <= position) return true;
                FileItem fileItem = owner.items.get(position);
                // The cast throws ClassCastException if the adapter's listener is not a
                // FileManagerFragment.
                FileManagerFragment fragment = (FileManagerFragment) owner.listener;
                FileManagerFragment.FileManagerCallback fragmentListener = fragment.listener;
                if (fragmentListener != null) {
                    // false marks a move; the copy case passes true with the same item and
                    // fragment.
                    fragmentListener.onItemSelected(false, fileItem, fragment);
                }
                ((FileManagerFragment) owner.listener).trackEvent("analytics_event_move_to",
                        owner.items.get(position).extension
                        );
                // After the selection, the persisted flag, the adapter's hideMenu and the
                // fragment's copyMoveMode are all set, and notifyDataSetChanged rebinds the rows
                // after hideMenu changes.
                editor.putBoolean("shared_prefs_current_mode_copy_move", true).apply();
                owner.hideMenu = true;
                owner.notifyDataSetChanged();
                ((FileManagerFragment) owner.listener).copyMoveMode = true;
                return true;
            }
            case R.id.action_copy_to: {
                if (owner.items.isEmpty() || owner.items.size() <= position) return true;
                FileItem fileItem = owner.items.get(position);
                FileManagerFragment fragment = (FileManagerFragment) owner.listener;
                FileManagerFragment.FileManagerCallback fragmentListener = fragment.listener;
                if (fragmentListener != null) {
                    // Same flow as move, except true marks a copy and a different event name is
                    // tracked.
                    fragmentListener.onItemSelected(true, fileItem, fragment);
                }
                ((FileManagerFragment) owner.listener).trackEvent("analytics_event_copy_to",
                        owner.items.get(position).extension
                );
                editor.putBoolean("shared_prefs_current_mode_copy_move", true).apply();
                owner.hideMenu = true;
                owner.notifyDataSetChanged();
                ((FileManagerFragment) owner.listener).copyMoveMode = true;
                return true;
            }
            case R.id.action_rename:
                if (owner.items.isEmpty() || owner.items.size() <= position) return true;
                String fileName = owner.items.get(position).name;
                // The dialog gets the current name, fragment manager, item and position, and is
                // kept on the adapter.
                owner.dialog = RenameFileDialog.newInstance(
                        fileName,
                        owner.fragmentManager,
                        owner.items.get(position),
                        position);
                // Setting the adapter as listener routes the dialog's callbacks back to it.
                owner.dialog.listener = owner;
                ((FileManagerFragment) owner.listener).trackEvent("analytic_event_rename",
                        owner.items.get(position).extension
                );
                return true;
            case R.id.action_open_with:
                if (owner.items.isEmpty() || owner.items.size() <= position) return true;
                // The extra "session_start_open" event is logged only when the menu title equals the
                // open_with string; openItem runs in either case.
                if (menu.getMenu().findItem(R.id.action_open_with).getTitle().equals(owner.context.getResources().getString(R.string.open_with))) {
                    owner.logEvent("system", "session_start_open", "");
                }
                owner.openItem(position);
                return true;
            case R.id.action_share:
                if (owner.items.isEmpty() || owner.items.size() <= position) return true;
                String mimeType = new MimeTypeResolver().getMimeType(owner.items.get(position));
                // Because the extension is tested first, a pdf takes code 4 whatever MIME type the
                // resolver gave it.
                if (owner.items.get(position).extension.equals("pdf")) {
                    FileListAdapter.showConfirmSharing(owner, 4, position);
                    ((FileManagerFragment) owner.listener).trackEvent("analytic_event_share",
                            owner.items.get(position).extension
                    );
                } else if (mimeType.equals("video/*")) {
                    FileListAdapter.showConfirmSharing(owner, 1, position);
                    ((FileManagerFragment) owner.listener).trackEvent("analytic_event_share",
                            owner.items.get(position).extension
                    );
                } else if (mimeType.equals("audio/*")) {
                    FileListAdapter.showConfirmSharing(owner, 2, position);
                    ((FileManagerFragment) owner.listener).trackEvent("analytic_event_share",
                            owner.items.get(position).extension
                    );
                } else if (new MimeTypeResolver().getMimeType(owner.items.get(position)).equals("image/*")) {
                    FileListAdapter.showConfirmSharing(owner, 3, position);
                    ((FileManagerFragment) owner.listener).trackEvent("analytic_event_share",
                            owner.items.get(position).extension
                    );
                } else {
                    // Other files go to a chooser. The file is wrapped in a FileProvider content
                    // URI under the given authority, and read permission is granted to the
                    // receiving app.
                    File imageFile = new File(owner.items.get(position).path);
                    Uri photoURI = FileProvider.getUriForFile(owner.context, "com.example.savefromNew.provider", imageFile);
                    Intent intent = new Intent(Intent.ACTION_SEND, photoURI);
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(owner.context, "com.example.savefromNew.provider", imageFile));
                    intent.putExtra(Intent.EXTRA_SUBJECT, FileProvider.getUriForFile(owner.context, "com.example.savefromNew.provider", imageFile));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The MIME type comes from a file: URI's extension, lowercased so that
                    // Notes.TXT looks up "txt". An extension MimeTypeMap does not know leaves the
                    // type null.
                    Uri uri = Uri.fromFile(imageFile);
                    Context context = owner.context;
                    String type = null;
                    if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                        type = context.getContentResolver().getType(uri);
                    } else {
                        String url = uri.toString();
                        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                    }
                    intent.setType(type);

                    ((FileManagerFragment) owner.listener).trackEvent("analytic_event_share",
                            owner.items.get(position).extension
                    );
                    // The chooser lets the user pick the receiving app and is titled with the
                    // share string.
                    owner.context.startActivity(Intent.createChooser(intent, owner.context.getResources().getString(R.string.share)));
                }
                return true;
            case R.id.action_delete:
                if (owner.items.isEmpty() || owner.items.size() <= position) return true;
                // The confirmation dialog gets the adapter, position, name, context, the tab_files
                // label and the extension. The delete event is tracked when the dialog opens,
                // before the user confirms.
                new DeleteConfirmDialog(
                        owner,
                        position,
                        owner.items.get(position).name,
                        owner.context,
                        "tab_files",
                        owner.items.get(position).extension
                ).show(owner.fragmentManager, "dialog_fragment_tag_confirm_delete");
                ((FileManagerFragment) owner.listener).trackEvent("analytic_event_delete",
                        owner.items.get(position).extension
                );
                return true;
            default:
                return false;
        }
    }
}
