/*
 * Opens the overflow popup for one search result row and routes each choice back into the adapter.
 * Folders get the directory menu and files get the item menu, whose open entry is retitled when
 * the resolver says the file can be opened. Rename and delete open dialogs that call the adapter
 * back. Share shows the adapter's sharing dialog for media and PDFs, or a system chooser for
 * anything else. Open uses the adapter's openItem, and go-to-folder hands the file's location to
 * the search fragment.
 */
package app.files.ui;

import app.analytics.MimeTypeResolver;
import app.browser.DeleteConfirmDialog;
import app.browser.RenameFileDialog;
import app.browser.SearchFragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;

import com.example.savefromNew.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class KebabMenuClickListener implements View.OnClickListener {
    public final SearchResultsAdapter adapter;
    public final int position;

    public KebabMenuClickListener(SearchResultsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(this.adapter.context, v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every branch returns true, so the click counts as handled even when nothing ran.
                // The size checks skip an action when the list has shrunk past this row since
                // binding.
                switch (item.getItemId()) {
                    case R.id.action_rename:
                        if (adapter.items.size() > position) {
                            String fileName = adapter.items.get(position).name;
                            // The dialog is stored on the adapter so onRename and renameItem can
                            // reach and dismiss it later; making the adapter its listener routes
                            // the chosen name to onRename.
                            adapter.renameDialog = RenameFileDialog.newInstance(fileName, adapter.fragmentManager, adapter.items.get(position), position);
                            adapter.renameDialog.listener = adapter;
                        }
                        return true;
                    case R.id.action_delete:
                        if (adapter.items.size() > position) {
                            // The adapter, passed as the callback receiver, implements
                            // DeleteListener, and its onDelete removes the file and the row for
                            // this position.
                            new DeleteConfirmDialog(
                                    adapter, // callback receiver.
                                    position, // position of item
                                    adapter.items.get(position).name, // file name
                                    adapter.context, "tab_search", adapter.items.get(position).type).show(adapter.fragmentManager, "dialog_fragment_tag_confirm_delete");
                        }
                        return true;
                    case R.id.action_share:
                        if (adapter.items.size() > position) {
                            String mimeType = new MimeTypeResolver().getMimeType(adapter.items.get(position));
                            // Media and PDF files go through the adapter's sharing dialog with
                            // codes 1 to 4 for video, audio, image and PDF; every other type falls
                            // through to a plain send chooser.
                            if (mimeType.equals("video/*")) {
                                adapter.showShareDialog(1, position);
                            } else if (mimeType.equals("audio/*")) {
                                adapter.showShareDialog(2, position);
                            } else if (mimeType.equals("image/*")) {
                                adapter.showShareDialog(3, position);
                            } else if (mimeType.equals("application/pdf")) {
                                adapter.showShareDialog(4, position);
                            } else {
                                java.io.File f = new File(adapter.items.get(position).path);
                                // The file is exposed as a content URI through the app's
                                // FileProvider, and the read grant flag lets the receiving app
                                // open it.
                                Intent share = new Intent(Intent.ACTION_SEND,
                                        FileProvider.getUriForFile(adapter.context, "com.example.savefromNew.provider", f));
                                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(adapter.context, "com.example.savefromNew.provider", f));
                                share.putExtra(Intent.EXTRA_SUBJECT, FileProvider.getUriForFile(adapter.context, "com.example.savefromNew.provider", f));
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // Uri.fromFile yields a file: URI, so the type is taken from the
                                // extension lookup; for example clip.MP4 gives mp4 after
                                // lowercasing.
                                Uri path = Uri.fromFile(f);
                                String type;
                                if (path.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                                    ContentResolver cR = adapter.context.getContentResolver();
                                    type = cR.getType(path);
                                } else {
                                    String extension = MimeTypeMap.getFileExtensionFromUrl(path.toString());
                                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                                }
                                share.setType(type);
                                adapter.context.startActivity(Intent.createChooser(share, adapter.context.getResources().getString(R.string.share)));
                            }
                        }
                        return true;
                    case R.id.action_open_with:
                        if (adapter.items.size() > position) {
                            // Uses the adapter's open logic, so media and PDFs open in the app's
                            // own viewers and other files in an external app.
                            SearchResultsAdapter.openItem(adapter, position);
                        }
                        return true;
                    case R.id.action_go_to_folder:
                        if (adapter.items.size() > position) {
                            // Same hand-off as a folder row click: the parent path plus the file's
                            // own name.
                            File file = new File(adapter.items.get(position).path);
                            ((SearchFragment) adapter.navigator).returnSelectedFile(file.getParent(), file.getName());
                        }
                        return true;
                    default:
                        return true;
                }
            }
        });

        MenuInflater inflater = popup.getMenuInflater();
        // Both file branches inflate the same menu; only an openable file has its open_with entry
        // retitled to Open.
        if (adapter.items.get(position).type.equals("folder")) {
            inflater.inflate(R.menu.search_manager_directory_kebab_menu, popup.getMenu());
        } else {
            MimeTypeResolver mimeTypeResolver = new MimeTypeResolver();
            if (mimeTypeResolver.isOpenable(adapter.items.get(position))) {
                inflater.inflate(R.menu.search_manager_item_kebab_menu, popup.getMenu());
                popup.getMenu().findItem(R.id.action_open_with).setTitle("Open");
            } else {
                inflater.inflate(R.menu.search_manager_item_kebab_menu, popup.getMenu());
            }
        }

        try {
            // PopupMenu keeps its helper in a private field named mPopup, and calling that
            // helper's setForceShowIcon(true) through reflection makes the menu draw the icons of
            // its items.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    // Class.forName on the helper's own class name resolves to the helper's class,
                    // on which the public setForceShowIcon method is then looked up.
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            // Menu icons are optional; reflection failures are ignored.
        }
        popup.show();
    }
}
