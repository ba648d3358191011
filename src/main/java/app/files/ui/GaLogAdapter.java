/*
 * Lists stored GA log entries in a RecyclerView as multi-line text. It also declares the
 * single-TextView holder that the Firebase log adapter reuses.
 */
package app.files.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.savefromNew.R;

import java.util.ArrayList;

import app.data.model.GaLog;

/**
 * Rows of the stored GA hits: time, then category, action, label and the custom dimensions 2-5.
 */
public class GaLogAdapter extends RecyclerView.Adapter<GaLogAdapter.LogViewHolder> {
    public ArrayList<GaLog> items;

    public GaLogAdapter(ArrayList<GaLog> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast requires a TextView at the root of recycler_item_analytic_log, because the
        // holder keeps that view as its only field.
        return new LogViewHolder((TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_analytic_log, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
        GaLog log = items.get(position);
        // Builds three lines: the time, then category, action and label, then the four dimension
        // fields joined by " | ".
        holder.text.setText(log.mTime + "\n" + log.mGACategory + " | " + log.mGAAction + " | " + log.mGALabel
                + "\n" + log.mGACustomDimen2 + " | " + log.mGACustomDimen3 + " | " + log.mGACustomDimen4 + " | " + log.mGACustomDimen5);
    }

    /**
     * The holder is public and static so that FirebaseLogAdapter can declare it as its own holder
     * type.
     */
    public static class LogViewHolder extends RecyclerView.ViewHolder {
        /**
         * This is the whole row view, so it needs no findViewById lookup.
         */
        public final TextView text;

        public LogViewHolder(TextView view) {
            super(view);
            text = view;
        }
    }
}
