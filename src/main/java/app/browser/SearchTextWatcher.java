/*
 * Turns each edit of the search field into a background search. Non-empty text shows the loading
 * view and enqueues a SearchFilesWorker with the text and the fragment's filter; an empty field
 * clears and hides the result list. Results come back through the broadcast that
 * FoundFilesReceiver handles.
 */
package app.browser;

import app.data.model.MediaFilter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.example.savefromNew.service.SearchFilesWorker;

import java.util.ArrayList;

public class SearchTextWatcher implements TextWatcher {
    public final SearchFragment searchFragment;

    public SearchTextWatcher(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (charSequence.length() >= 1) {
            searchFragment.loadingView.setVisibility(View.VISIBLE);
            String search = charSequence.toString();
            MediaFilter fileType = searchFragment.fileType;
            // Each edit enqueues its own one-time request, carrying the current text and the
            // filter's enum name.
            Data input = new Data.Builder()
                    .putString("search_combination", search)
                    .putString("file_name", fileType.name())
                    .build();
            OneTimeWorkRequest searchWorkRequest = new OneTimeWorkRequest.Builder(SearchFilesWorker.class)
                    .setInputData(input)
                    .build();

            WorkManager.getInstance().enqueue(searchWorkRequest);
            searchWorkRequest.getId();

        } else {
            // Replaces the adapter's items with a new empty list; foundFiles itself is left
            // unchanged.
            searchFragment.adapter.items = new ArrayList<>();
            searchFragment.adapter.notifyDataSetChanged();
            searchFragment.foundFilesList.setVisibility(View.GONE);
        }

        // The clear button is visible exactly when the field holds text.
        if (charSequence.length() > 0)
            searchFragment.clearButton.setVisibility(View.VISIBLE);
        else searchFragment.clearButton.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

}
