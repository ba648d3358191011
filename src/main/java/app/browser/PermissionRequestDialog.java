/*
 * Shows a transparent dialog with no title that explains a permission request. Tapping its apply
 * button reports the stored request code to the host and closes the dialog. The code comes from
 * the arguments, and the host must implement OnGotItClickListener, which is checked when the
 * dialog attaches.
 */
package app.browser;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.savefromNew.R;

public class PermissionRequestDialog extends DialogFragment implements View.OnClickListener {

    public TextView applyButton;
    public int requestCode;

    public OnGotItClickListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context itself must implement the callback; attaching to any other context
        // fails at once instead of failing later in onClick.
        if (context instanceof OnGotItClickListener) {
            listener = (OnGotItClickListener) context;
        } else throw new RuntimeException(context + " must implements OnGotItClickListener");

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.apply) {
            listener.onGotItClick(requestCode);
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dialog_request_permissions, null);
        applyButton = root.findViewById(R.id.apply);
        applyButton.setOnClickListener(this);

        // Without arguments requestCode stays 0, and that is the value the listener then receives.
        if (getArguments() != null) {
            requestCode = getArguments().getInt("permissions_request_code");
        }

        // Taps outside the dialog do not dismiss it.
        if (getDialog() != null)
            getDialog().setCanceledOnTouchOutside(false);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void show(@NonNull FragmentManager fragmentManager, @Nullable String tag) {
        // The commit allows state loss and any exception is swallowed, so showing the dialog after
        // the host saved its state does not throw, but the dialog is then not guaranteed to
        // appear.
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }


    public interface OnGotItClickListener {
        void onGotItClick(int requestCode);
    }
}
