/*
 * Lists stored Firebase log entries in a RecyclerView, one multi-line TextView per entry. It
 * borrows GaLogAdapter's view holder and row layout, so both log pages share one row design.
 */
package app.files.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.savefromNew.R;

import java.util.ArrayList;

import app.data.model.FirebaseLog;

/**
 * Rows of the stored Firebase events: time, then category, parameter and value.
 */
public class FirebaseLogAdapter extends RecyclerView.Adapter<GaLogAdapter.LogViewHolder> {
    public ArrayList<FirebaseLog> items;

    public FirebaseLogAdapter(ArrayList<FirebaseLog> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // The list must not be null, unlike the download queue adapter, which reports zero rows
        // for a null list.
        return items.size();
    }

    @NonNull
    @Override
    public GaLogAdapter.LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout's root must itself be a TextView; any other root makes this cast throw.
        return new GaLogAdapter.LogViewHolder((TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_analytic_log, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GaLogAdapter.LogViewHolder holder, int position) {
        FirebaseLog log = items.get(position);
        // Produces two lines, for example "12:00" and then "category | parameter | value"; null
        // fields print as "null".
        holder.text.setText(log.mTime + "\n" + log.mFirebaseCategory + " | " + log.mFirebaseParameter + " | " + log.mFirebaseValue);
    }
}
