/*
 * A rename dialog whose text field is pre-filled with the current file name. On OK, an empty name
 * is refused with a toast. Otherwise the characters ! ' * ? # < > / ~ are stripped, and the result
 * is passed to the listener together with the file item and list position taken from the
 * arguments. Cancel hides the keyboard and dismisses the dialog.
 */
package app.browser;

import app.data.model.FileItem;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.example.savefromNew.R;

public class RenameFileDialog extends DialogFragment implements View.OnClickListener {
    public int position;
    public String fileName;
    public FileItem fileItem;
    public EditText nameField;
    public TextView okButton;
    public TextView cancelButton;
    /**
     * The caller must assign this after creation; while it is null, OK only hides the keyboard.
     */
    public RenameListener listener;

    //  Show a new RenameFileDialog with passed arguments and return it
    public static RenameFileDialog newInstance(String arg, FragmentManager fragmentManager, FileItem fileItem, int position) {
        // Builds the dialog, shows it and returns it, so the caller can set listener on the
        // returned instance.
        RenameFileDialog t = new RenameFileDialog();

        t.setCancelable(false);
        // show() commits its transaction asynchronously, so the arguments set just below are still
        // in place when onCreateView runs.
        t.show(fragmentManager, "dialog_fragment_tag_rename_file");
        Bundle b = new Bundle();

        b.putString("file_name", arg);
        b.putParcelable("bundle_file_manager_item", fileItem);
        b.putInt("bundle_file_manager_position", position);
        t.setArguments(b);

        return t;
    }

    //  Handle "OK" and "Cancel" button clicks
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_ok: {

                // The empty check runs before characters are stripped, so a name such as "??"
                // passes the check and reaches the listener as "".
                if (nameField.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), R.string.filename_cannot_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                hideKeyboard();
                // Example: "my?file#1" is passed on as "myfile1". This method doesn't dismiss the
                // dialog on OK.
                if (listener != null) {
                    listener.onRename(nameField.getText().toString()
                            .replace("!", "")
                            .replace("'", "")
                            .replace("*", "")
                            .replace("?", "")
                            .replace("#", "")
                            .replace("<", "")
                            .replace(">", "")
                            .replace("/", "")
                            .replace("~", ""),
                            fileItem, position);
                }
                break;
            }

            case R.id.text_view_cancel: {
                hideKeyboard();
                dismiss();
                break;
            }
        }
    }

    //  Inflate and init view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            fileName = getArguments().getString("file_name");
            fileItem = getArguments().getParcelable("bundle_file_manager_item");
            position = getArguments().getInt("bundle_file_manager_position");
        }

        // Lets a touch outside the dialog close it, which is separate from the OK and Cancel
        // paths.
        getDialog().setCanceledOnTouchOutside(true);
        // Inflated without a parent, so the layout's root layout parameters are not applied.
        View root = inflater.inflate(R.layout.fragment_dialog_rename_file, null);
        nameField = root.findViewById(R.id.edit_text_file_name);
        nameField.setText(fileName);
        okButton = root.findViewById(R.id.text_view_ok);
        okButton.setOnClickListener(this);
        cancelButton = root.findViewById(R.id.text_view_cancel);
        cancelButton.setOnClickListener(this);

        return root;
    }

    //  Hide software keyboard
    public final void hideKeyboard() {
        // Uses nameField's window token, so this method must run after onCreateView has set
        // nameField.
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
        }
    }

    //  Callback that receives the cleaned new file name
    public interface RenameListener {
        /**
         * newName is the stripped text, and fileItem and position are the values this dialog
         * received in its arguments.
         */
        void onRename(String newName, FileItem fileItem, int position);
    }
}
