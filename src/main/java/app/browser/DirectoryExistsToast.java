/*
 * Posted to the UI thread by FileManagerFragment when a new folder's name is taken. It reads the
 * text through createDirectoryDialog, which must still have an activity, and shows the toast with
 * the root layout's context.
 */
package app.browser;

import android.widget.Toast;

import com.example.savefromNew.R;

// Tells the user that a directory with the entered name already exists.
public class DirectoryExistsToast implements Runnable {

    public final FileManagerFragment fileManager;

    public DirectoryExistsToast(FileManagerFragment fileManager) {
        this.fileManager = fileManager;
    }

    @Override
    public void run() {
        String emptyNameMessage = fileManager.createDirectoryDialog.getActivity().getResources().getString(R.string.such_directory_name_already_exists);
        Toast.makeText(fileManager.rootLayout.getContext(), emptyNameMessage, Toast.LENGTH_SHORT).show();
    }
}
