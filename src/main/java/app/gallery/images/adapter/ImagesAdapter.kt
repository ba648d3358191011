/*
 * Binds a three-column image grid where null entries pad out rows. Each cell reads its row's first
 * item to decide whether to show the date header. A click opens ImagesActivity with every non-null
 * image path and the index of the clicked one.
 */
package app.gallery.images.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsLogger
import app.data.model.DocumentModel
import com.bumptech.glide.Glide
import com.example.savefromNew.R
import com.example.savefromNew.activity.ImagesActivity
import java.io.File

/**
 * The images tab's grid, three cells a row. Items are grouped by their date label; a null pads a group's last row, so
 * every group starts a row and shows its label above that row.
 */
class ImagesAdapter(private val context: Context, analytics: AnalyticsLogger, private val columnWidth: Int,
                    private val listener: ImagesAdapterListener) : RecyclerView.Adapter<ImagesAdapter.ImageViewHolder>() {

    interface ImagesAdapterListener {
        fun openImage(extension: String, fileName: String)
        fun hideGuide(): Boolean
    }

    /**
     * Assigning a list also stores its count of real images, with padding nulls excluded, in the
     * "shared_prefs_events" file.
     */
    var items: List<DocumentModel?> = emptyList()
        set(value) {
            field = value
            context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE).edit()
                .putInt("tab_images_files", value.count { it != null }).apply()
        }

    class ImageViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false))

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // Finds the first cell of this cell's row; position 7 gives 7 - 1 = 6.
        val rowStart = position - position % 3
        val label = items[rowStart]?.date ?: ""
        // The whole row keeps the label's height; only its first cell shows the text.
        holder.view.findViewById<TextView>(R.id.date).apply {
            text = label
            visibility = when {
                // Hides the label when the previous row ends with the same date. For a group at 0
                // to 4 padded at 5, the row starting at 3 sees items[2] with the same date and
                // shows nothing.
                label.isEmpty() || rowStart > 0 && items[rowStart - 1]?.date == label -> View.GONE
                // Only the first cell of a row shows the text; the other cells stay INVISIBLE so
                // that every cell in the row keeps the same height.
                position == rowStart -> View.VISIBLE
                else -> View.INVISIBLE
            }
        }
        val image = holder.view.findViewById<ImageView>(R.id.image)
        // Sets the cell height to the column width so that cells come out square.
        image.layoutParams.height = columnWidth
        val item = items[position]
        if (item == null) {
            image.visibility = View.INVISIBLE
            // Removes any listener left on a recycled holder, so padding cells do nothing when
            // clicked.
            holder.view.setOnClickListener(null)
            return
        }
        image.visibility = View.VISIBLE
        Glide.with(context).load(File(item.document.path)).into(image)
        holder.view.setOnClickListener {
            listener.hideGuide()
            listener.openImage(item.document.extension ?: "", item.document.name)
            // Builds the list without padding, so the position sent is the index among real
            // images; indexOf returns the first equal document.
            val images = items.filterNotNull().map { it.document }
            val intent = Intent(context, ImagesActivity::class.java)
            intent.putExtra("calling_tab_index", 3)
            intent.putExtra("senderTab", "images")
            intent.putExtra("list_uris", images.map { it.path }.toTypedArray())
            intent.putExtra("position", images.indexOf(item.document))
            context.startActivity(intent)
        }
    }
}
