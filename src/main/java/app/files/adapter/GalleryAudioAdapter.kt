/*
 * Shows a list of audio files in a RecyclerView, optionally preceded by a single row that hosts a
 * horizontal strip of active downloads. The items model holds both lists. While its downloads list
 * is non-empty, adapter position 0 is the strip and every media row sits one position lower, which
 * AudioViewHolder.itemPosition undoes. Each audio row loads album art looked up through
 * MediaStore, shows a date header only where the date changes, formats the duration and can flash
 * a highlight over a newly added file. Clicks, menu taps and long presses go to an
 * AudioItemListener, and its hideGuide result decides whether the popup menu opens.
 */
package app.files.adapter

import app.analytics.AnalyticsLogger
import app.analytics.MimeTypeResolver
import app.data.model.ContentTab
import app.data.model.FileItem
import app.data.model.MediaAdapterModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import com.example.savefromNew.R

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class GalleryAudioAdapter(
    val context: Context,
    private val activity: Activity,
    private val downloadListener: DownloadsAdapter.DownloadAdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Nested adapter for the downloads strip; this one instance is reused and refilled each time
     * the strip row is bound.
     */
    val downloadsAdapter: DownloadsAdapter = DownloadsAdapter(context, activity, Glide.with(context))
    var listener: AudioItemListener? = null
    /**
     * Starts empty and is replaced only through setItems, which refreshes the whole list.
     */
    var items = MediaAdapterModel(emptyList(), arrayListOf())
        private set
    /**
     * Both labels are formatted once, when the adapter is built, and compared as plain strings
     * against each item's date, so they only match dates written in this same pattern; 86400000 ms
     * is one day, which gives yesterday's date.
     */
    private val todayDate = SimpleDateFormat("dd, MMM yyyy", Locale.getDefault()).format(Date())
    private val yesterdayDate =
        SimpleDateFormat("dd, MMM yyyy", Locale.getDefault()).format(Date(System.currentTimeMillis() - 86400000))
    /**
     * Name of a file to highlight once; the first bound row whose name matches clears it, so later
     * rebinds show no highlight.
     */
    var newFileName = ""

    override fun getItemCount(): Int {
        // One extra row for the downloads strip when downloads exist: 3 files and 2 downloads give
        // 4 rows.
        return if (items.downloads.isNullOrEmpty()) items.mediaFiles.size else items.mediaFiles.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 can be the strip, and only while downloads are present; every other
        // position is a media row.
        return if (items.downloads.isNullOrEmpty() || position != 0) ContentTab.MEDIA.ordinal else ContentTab.DOWNLOADS.ordinal
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (getItemViewType(position) == ContentTab.DOWNLOADS.ordinal) {
            val downloadingHolder = holder as DownloadingViewHolder
            // The nested adapter gets the current downloads and a full refresh, and the inner list
            // is given a horizontal layout manager on every bind of this row.
            downloadsAdapter.listener = downloadListener
            downloadsAdapter.items = items.downloads
            downloadsAdapter.notifyDataSetChanged()
            downloadingHolder.itemView.findViewById<RecyclerView>(R.id.downloadsRecycler).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            downloadingHolder.itemView.findViewById<RecyclerView>(R.id.downloadsRecycler).adapter = downloadsAdapter
        } else {
            val audioHolder = holder as AudioViewHolder
            // The media index comes from itemPosition, which subtracts the strip row, not from the
            // raw adapter position.
            val gi = items.mediaFiles[audioHolder.itemPosition]
            // Stores the current audio count in preferences on every row bind.
            context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE).edit()
                .putInt("tab_audio_files", items.mediaFiles.size).apply()
            // The highlight stays fully visible for 3 s and then fades over 1 s, after which the
            // listener sets the layer to GONE; rows that don't match hide the layer so recycled
            // views don't keep it.
            if (gi.first.name == newFileName) {
                newFileName = ""
                val viewLayer = holder.itemView.findViewById<View>(R.id.newFileLayer)
                viewLayer.visibility = View.VISIBLE
                val alpha = AlphaAnimation(1f, 0f)
                alpha.startOffset = 3000
                alpha.duration = 1000
                alpha.setAnimationListener(HideViewAnimationListener(viewLayer))
                viewLayer.startAnimation(alpha)
            } else holder.itemView.findViewById<View>(R.id.newFileLayer).visibility = View.GONE
            val thumbView = holder.itemView.findViewById<ImageView>(R.id.imageViewIcon)
            val nameView = holder.itemView.findViewById<TextView>(R.id.text_view_name)
            val fileItem = gi.first
            val cornerTransformation = MultiTransformation<Bitmap>(
                CenterCrop(), RoundedCornersTransformation(
                    context.resources.getDimensionPixelOffset(
                        R.dimen.gallery_corner
                    ), 0
                )
            )
            nameView.text = fileItem.name
            // For audio, look up the file's album among MediaStore music entries by its absolute
            // path and build an album-art content URI from the album id; with no match, a null
            // cursor or an SQLiteException the URI stays EMPTY.
            if (MimeTypeResolver().getMimeType(fileItem) == "audio/*") {
                var artworkUri = Uri.EMPTY
                val file = File(fileItem.path)
                try {
                    val audioQuery = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

                    val projection = arrayOf(MediaStore.Audio.Media.ALBUM_ID)
                    val selection = (MediaStore.Audio.AudioColumns.IS_MUSIC + "=1 AND " +
                            MediaStore.Audio.AudioColumns.DATA + " = ?")
                    val songCursor = context.contentResolver.query(
                        audioQuery, projection, selection, arrayOf(file.absolutePath), null
                    )
                    if (songCursor != null) {
                        if (songCursor.count > 0) {
                            songCursor.moveToFirst()
                            val albumIdColumn = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)
                            val albumId = songCursor.getLong(albumIdColumn)
                            artworkUri = ContentUris.withAppendedId(
                                Uri.parse("content://media/external/audio/albumart"),
                                albumId
                            )
                        }
                        songCursor.close()
                    }
                } catch (ignored: SQLiteException) {
                }

                if (artworkUri != Uri.EMPTY) {
                    Glide.with(context).asBitmap()
                        .load(artworkUri)
                        .placeholder(R.drawable.ic_audio)
                        .apply(RequestOptions.bitmapTransform(cornerTransformation))
                        .into(thumbView)
                }
                // Loads the plain audio icon when no album-art URI was found or the view has no
                // drawable at this point.
                if (thumbView.drawable == null || artworkUri == Uri.EMPTY) {
                    Glide.with(context).load(R.drawable.ic_audio)
                        .apply(RequestOptions.bitmapTransform(cornerTransformation))
                        .into(thumbView)
                }
            } else {
                // Other MIME types load the file path directly, with the audio icon as
                // placeholder.
                Glide.with(context)
                    .load(fileItem.path)
                    .placeholder(R.drawable.ic_audio)
                    .apply(RequestOptions.bitmapTransform(cornerTransformation))
                    .into(thumbView)
            }

            val dateStr = gi.date

            // The header is hidden when this row has the same date as the previous one or has no
            // date, but the first row keeps a visible, empty header. Otherwise the date is shown,
            // replaced by Today or Yesterday when it equals those strings.
            if (!(audioHolder.itemPosition == 0) && items.mediaFiles[audioHolder.itemPosition - 1].date == dateStr
                || dateStr.isEmpty()
            ) {
                if (audioHolder.itemPosition == 0) {
                    holder.itemView.findViewById<TextView>(R.id.date).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.date).text = ""
                } else holder.itemView.findViewById<TextView>(R.id.date).visibility = View.GONE
            } else {
                holder.itemView.findViewById<TextView>(R.id.date).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.date).text =
                    if (dateStr == todayDate) context.getString(R.string.today)
                    else if (dateStr == yesterdayDate) context.getString(R.string.yesterday)
                    else dateStr
            }

            val durationView = holder.itemView.findViewById<TextView>(R.id.text_view_duration)
            val duration = items.mediaFiles[audioHolder.itemPosition].first.duration
            // Minutes plus leftover seconds: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds,
            // shown as 2:05.
            durationView.text = java.lang.String.format(
                "%d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
            )

            // The menu tap and the long press both open the popup only when hideGuide does not
            // report that a guide was hidden.
            holder.itemView.findViewById<View>(R.id.viewClickAreaMenu).setOnClickListener(MenuClickListener(holder))
            holder.itemView.findViewById<View>(R.id.viewClickAreaItem)
                .setOnLongClickListener(ItemLongClickListener(holder))
        }
    }

    /**
     * The view type from getItemViewType picks the strip layout or the audio row layout; audio
     * holders keep a reference to this adapter for positions, items and the listener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        if (viewType == ContentTab.DOWNLOADS.ordinal) DownloadingViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_downloading, parent, false)
        ) else AudioViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_gallery_audios, parent, false),
            this
        )

    internal inner class DownloadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    internal class AudioViewHolder(itemView: View, val adapter: GalleryAudioAdapter) :
        RecyclerView.ViewHolder(itemView) {
        init {
            // A plain click hides the guide and then reports the item, whatever hideGuide returns.
            itemView.findViewById<View>(R.id.viewClickAreaItem).setOnClickListener {
                // the guide is hidden, but whether it was shown does not gate the click
                adapter.listener?.hideGuide()
                adapter.listener?.onItemClick(adapter.items.mediaFiles[itemPosition].first)
            }
        }

        // Row 0 is the downloads strip while downloads are shown, so media rows sit one position lower.
        val itemPosition: Int
            get() = if (adapter.items.downloads.isEmpty()) adapterPosition else adapterPosition - 1

        // Each menu entry gets a PopupMenuClickListener with its own code (0 share, 1 delete, 2
        // edit), the row's item and the window; opening the menu is logged with the file
        // extension.
        fun showPopupMenu(holder: AudioViewHolder, view: View) {
            val mPosition = holder.itemPosition
            val gi = holder.adapter.items.mediaFiles[mPosition]
            val li = holder.adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popupView = li.inflate(R.layout.popup_gallery, null)
            val pw = PopupWindow(
                popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                holder.adapter.context.resources.getDimensionPixelOffset(R.dimen.gallery_popup_height)
            )
            pw.isFocusable = true
            // The elevation setter exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pw.elevation = 10f
            }
            pw.showAsDropDown(view)
            popupView.findViewById<TextView>(R.id.share).setOnClickListener(PopupMenuClickListener(0, holder, gi, pw))
            popupView.findViewById<TextView>(R.id.delete).setOnClickListener(PopupMenuClickListener(1, holder, gi, pw))
            popupView.findViewById<TextView>(R.id.edit).setOnClickListener(PopupMenuClickListener(2, holder, gi, pw))
            AnalyticsLogger(holder.adapter.context).trackEvent(
                "tab_audio", gi.first.extension, "context", "tab_audio",
                "context",
                gi.first.extension,
                null,
                0
            )
        }
    }

    /**
     * Replaces both lists at once and redraws everything, since row offsets depend on whether
     * downloads exist.
     */
    fun setItems(items: MediaAdapterModel) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * hideGuide returns whether a guide was hidden; the menu and long-press listeners open no
     * popup when it returns true.
     */
    interface AudioItemListener {
        fun hideGuide(): Boolean
        fun onItemClick(item: FileItem)
        fun onShare(item: FileItem, isVideo: Boolean)
        fun onDeleteRequested(item: FileItem)
        fun onRenameRequested(fileItem: FileItem, isVideo: Boolean)
    }

}
