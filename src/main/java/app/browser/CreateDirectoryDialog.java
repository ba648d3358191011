/*
 * Collects a name for a new directory and hands it to a listener. onCreateView wires both buttons
 * to onClick. Cancel hides the keyboard and closes the dialog. OK passes non-empty text to
 * listener but leaves the dialog open, so closing it on success is up to the listener.
 * hideKeyboard reads directoryNameInput, so onCreateView must have run first.
 */
package app.browser;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.example.savefromNew.R;

public class CreateDirectoryDialog extends DialogFragment implements View.OnClickListener{

    public EditText directoryNameInput;
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.text_view_cancel:
                hideKeyboard();
                dismiss();
                break;

            case R.id.text_view_ok:
                // Only the exact empty string is rejected; a name made of spaces passes on to the
                // listener.
                if(!directoryNameInput.getText().toString().equals("")){
                    hideKeyboard();
                    // With no listener set, OK only hides the keyboard and the dialog stays open.
                    if(listener!=null){
                        listener.onDirectoryNameReceived(directoryNameInput.getText().toString());
                    }
                }
                else {
                    Toast.makeText(getActivity(), R.string.directory_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    public TextView okButton;
    public TextView cancelButton;


    public interface CreateDirectoryListener{
        void onDirectoryNameReceived(String directoryName);
    }
    /**
     * Set by the caller as a plain field, so it is not restored with the dialog; a recreated
     * dialog has a null listener.
     */
    public CreateDirectoryDialog.CreateDirectoryListener listener;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Touching outside closes the dialog without going through onClick or the listener.
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.fragment_dialog_create_direcory, null);
        directoryNameInput = view.findViewById(R.id.edit_text_directory_name);
        okButton = view.findViewById(R.id.text_view_ok);
        okButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.text_view_cancel);
        cancelButton.setOnClickListener(this);

        return view;
    }

    public final void hideKeyboard(){
        if(getActivity()!=null){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the name field's window token; flags 0 hides the keyboard whether it was shown
            // implicitly or explicitly.
            imm.hideSoftInputFromWindow(directoryNameInput.getWindowToken(),0);
        }
    }
}
