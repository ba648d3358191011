/*
 * Asks the user to confirm deleting one item whose name it shows. All state comes through the
 * six-argument constructor as plain fields, not through arguments, so a dialog recreated through
 * the empty constructor has none and closes itself in onCreateView. On Delete, onClick calls
 * listener.onDelete with the stored position, logs a confirmation event with both paths, then
 * dismisses. Cancel only dismisses.
 */
package app.browser;

import app.analytics.AnalyticsLogger;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.example.savefromNew.R;

public class DeleteConfirmDialog extends DialogFragment implements View.OnClickListener{

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_view_delete:
                // The position is whatever index the caller passed; it is handed back unchanged so
                // the caller can find the item again.
                listener.onDelete(position);
                // Logged only after onDelete returns, so an exception in the listener skips both
                // the event and the dismiss.
                new AnalyticsLogger(context).trackEvent(parentPath, currentPath, "delete_confirmed", parentPath, "delete_confirmed", currentPath, null, 0);
                dismiss();
                break;

            case R.id.text_view_cancel:
                // Last case, so no break is needed.
                dismiss();
        }
    }

    public TextView cancelButton;
    public TextView deleteButton;
    public TextView fileNameView;

    public DeleteListener listener;
    public int position;
    public String fileName;


    /**
     * Kept only to build the analytics logger on Delete.
     */
    public Context context;

    public String parentPath, currentPath;

    // The system recreates a shown dialog through this constructor (configuration change, restore).
    public DeleteConfirmDialog() {
    }

    public DeleteConfirmDialog(DeleteListener deleteListener, int position, String fileName, Context context, String parentPath, String currentPath){
        this.listener = deleteListener;
        this.position = position;
        this.fileName = fileName;
        this.context = context;
        this.parentPath = parentPath;
        this.currentPath = currentPath;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A recreated dialog has no listener or file to delete, so it closes.
        if (listener == null) dismiss();

        // onCreateView goes on after dismiss, so a recreated dialog still inflates the layout,
        // with a null file name.
        View view = inflater.inflate(R.layout.fragment_dialog_confirm_delete, null);

        cancelButton = view.findViewById(R.id.text_view_cancel);
        cancelButton.setOnClickListener(this);

        deleteButton = view.findViewById(R.id.text_view_delete);
        deleteButton.setOnClickListener(this);

        fileNameView = view.findViewById(R.id.text_view_file_name);
        fileNameView.setText(fileName);

        return view;
    }

    public interface DeleteListener{
        void onDelete(int position);
    }
}
