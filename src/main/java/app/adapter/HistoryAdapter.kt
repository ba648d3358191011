/*
 * Binds each BrowserHistoryItem of the given list to an item_browser_history row showing its name
 * and URL, and passes row taps to the Listener. The adapter reads the list it was given directly,
 * so the list's size and contents at bind time decide what is shown.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.model.BrowserHistoryItem
import com.example.savefromNew.R

/**
 * Visited pages on the browser home; a tap on a row with a URL opens it (the blank trailing row is a spacer).
 */
class HistoryAdapter(val items: ArrayList<BrowserHistoryItem>, val listener: Listener) :
        RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_browser_history, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        holder.url.text = item.url
        // Rows whose URL is null or empty get a null listener. This also removes a listener that a
        // recycled holder kept from an earlier row.
        holder.itemView.setOnClickListener(if (item.url.isNullOrEmpty()) null else View.OnClickListener { listener.onHistoryItemClick(item) })
    }

    override fun getItemCount() = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.text_view_history_name)
        val url: TextView = view.findViewById(R.id.text_view_history_url)
    }

    interface Listener {
        fun onHistoryItemClick(browserHistoryModel: BrowserHistoryItem?)
    }
}
