/*
 * Feeds a RecyclerView for the video tab. An optional first row hosts a horizontal list of active
 * downloads through a shared DownloadsAdapter. Each further row shows up to two media files from a
 * GalleryItem pair, with a thumbnail, title, menu and an optional date header. setData replaces
 * the MediaAdapterModel and redraws the list, and every position after the header maps back to a
 * mediaFiles index through VideoViewHolder.itemPosition. Clicks, long clicks and popup actions
 * resolve to the row's first or second FileItem and go to the optional VideoActionListener. Guide
 * overlays and a one-shot fade highlight for the name given to setSelectedName are driven by state
 * read during binding.
 */
package app.files.adapter

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.example.savefromNew.R.id as ViewIds
import app.analytics.AnalyticsLogger
import app.analytics.MimeTypeResolver
import app.data.model.ContentTab
import app.data.model.FileItem
import app.data.model.GalleryItem
import app.data.model.MediaAdapterModel
import app.files.adapter.DownloadsAdapter.DownloadAdapterListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import com.example.savefromNew.App
import com.example.savefromNew.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Файл: TabVideoAdapter.kt
 * Назначение: Адаптер для вкладки Video
 */
class TabVideoAdapter(
    private val context: Context,
    private val activity: Activity,
    private val downloadAdapterListener: DownloadAdapterListener,
    private val imageHeight: Int
) :
    Adapter<ViewHolder>() {
    /**
     * Receives item clicks, popup actions and guide checks. While it is null, popup actions do
     * nothing.
     */
    var videoListener: VideoActionListener? = null
    /**
     * Today's and yesterday's dates in the same "dd, MMM yyyy" default-locale form, computed once
     * at construction. Row dates equal to them get the Today or Yesterday label, so the labels
     * stay tied to the construction day.
     */
    private val todayDate: String
    private val yesterdayDate: String
    /**
     * One instance, reused by the downloads header row on every bind.
     */
    val downloadsAdapter: DownloadsAdapter
    /**
     * Pairs of media files per row plus the list of active downloads; it is replaced only through
     * setData.
     */
    var data: MediaAdapterModel = MediaAdapterModel(emptyList(), ArrayList())
        private set
    /**
     * Name of a file to highlight once; it is cleared on the first bind that matches it.
     */
    private var selectedName = ""

    init {
        val simpleDateFormat = SimpleDateFormat("dd, MMM yyyy", Locale.getDefault())
        todayDate = simpleDateFormat.format(Date())
        // Subtracts 86,400,000 ms, one day, from now.
        yesterdayDate = simpleDateFormat.format(Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24))

        downloadsAdapter = DownloadsAdapter(context, activity, Glide.with(context))
    }

    /**
     * Redraws the whole list, so the presence of the header and all row indices are recomputed.
     */
    fun setData(data: MediaAdapterModel) {
        this.data = data
        notifyDataSetChanged()
    }

    /**
     * Takes effect at the next bind of the row holding that name; no redraw is requested here.
     */
    fun setSelectedName(name: String) {
        selectedName = name
    }

    override fun getItemCount(): Int {
        // A non-empty download list adds one header row at position 0. For example, 5 media rows
        // and 2 downloads give 6 items.
        return if (data.downloads.isEmpty()) data.mediaFiles.size else data.mediaFiles.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Type 0 is only position 0 while downloads exist; every other position is a media row of
        // type 1.
        return when (if (data.downloads.isEmpty() || position != 0) ContentTab.MEDIA else ContentTab.DOWNLOADS) {
            ContentTab.DOWNLOADS -> 0
            ContentTab.MEDIA -> 1
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                val downloadingViewHolder = holder as DownloadingViewHolder
                // The listener, items and horizontal layout are applied again to the shared
                // adapter on each bind of the header.
                downloadsAdapter.listener = downloadAdapterListener
                downloadsAdapter.items = data.downloads
                downloadsAdapter.notifyDataSetChanged()
                downloadingViewHolder.view.findViewById<RecyclerView>(ViewIds.downloadsRecycler)
                    .layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                downloadingViewHolder.view.findViewById<RecyclerView>(ViewIds.downloadsRecycler)
                    .adapter = downloadsAdapter
            }
            else -> {
                val videoViewHolder = holder as VideoViewHolder
                // While the guide is active, both background overlays show, except the left one on
                // media row 0.
                if (App.isGuideActive()) {
                    videoViewHolder.view.findViewById<View>(ViewIds.rightBg).visibility = View.VISIBLE
                    if (videoViewHolder.itemPosition != 0) {
                        videoViewHolder.view.findViewById<View>(ViewIds.leftBg).visibility = View.VISIBLE
                    } else videoViewHolder.view.findViewById<View>(ViewIds.leftBg).visibility = View.GONE
                } else {
                    videoViewHolder.view.findViewById<View>(ViewIds.leftBg).visibility = View.GONE
                    videoViewHolder.view.findViewById<View>(ViewIds.rightBg).visibility = View.GONE
                }
                // The row index comes from the holder's adapter position minus the header, not
                // from the position argument.
                val item: GalleryItem = data.mediaFiles[videoViewHolder.itemPosition]

                // Stores the file count across all rows, counting one per single-file row and two
                // per pair. For example, rows (a,b) and (c,null) store 3. It is written on every
                // media bind.
                context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE).edit()
                    .putInt("tab_video_files", data.mediaFiles.sumOf { (if (it.second == null) 1 else 2).toInt() })
                    .apply()

                // Both highlight layers are reset first, so a recycled holder shows none unless
                // one of its files matches selectedName below.
                videoViewHolder.view.findViewById<View>(ViewIds.rightDownloadedBg).visibility =
                    View.GONE
                videoViewHolder.view.findViewById<View>(ViewIds.leftDownloadedBg).visibility = View.GONE
                // Only the first matching column fades. Clearing selectedName keeps the highlight
                // from playing again when the row is bound later.
                if (item.first.name == selectedName) {
                    selectedName = ""
                    videoViewHolder.fadeOutView(videoViewHolder.view.findViewById(ViewIds.leftDownloadedBg))
                } else if (item.second?.name == selectedName) {
                    selectedName = ""
                    videoViewHolder.fadeOutView(videoViewHolder.view.findViewById(ViewIds.rightDownloadedBg))
                }
                videoViewHolder.loadThumbnail(
                    videoViewHolder.view.findViewById(ViewIds.firstImage),
                    videoViewHolder.view.findViewById(ViewIds.firstTitle), item.first
                )
                // Guide callouts start hidden on every bind; closing them is handled by
                // VideoItemClickListener sides 4 and 5.
                videoViewHolder.view.findViewById<RelativeLayout>(ViewIds.watchVideoGuideRight).visibility = View.GONE
                videoViewHolder.view.findViewById<RelativeLayout>(ViewIds.watchVideoGuideLeft).visibility = View.GONE
                // A row with no second file hides the second column's menu, image and title.
                if (item.second != null) {
                    videoViewHolder.setSecondItemVisibility(View.VISIBLE)
                    videoViewHolder.loadThumbnail(
                        videoViewHolder.view.findViewById(ViewIds.secondImage),
                        videoViewHolder.view.findViewById(ViewIds.secondTitle),
                        item.second!!
                    )
                } else {
                    videoViewHolder.setSecondItemVisibility(View.GONE)
                }
                // The date header shows only on the first row of a run of equal dates. For
                // example, dates [A, A, B] show a header on rows 0 and 2.
                if (videoViewHolder.itemPosition == 0 || data.mediaFiles[videoViewHolder.itemPosition - 1].date != item.date) {
                    if (item.date.isNotEmpty()) {
                        videoViewHolder.view.findViewById<TextView>(ViewIds.date).visibility = View.VISIBLE
                        when (item.date) {
                            todayDate -> {
                                videoViewHolder.view.findViewById<TextView>(ViewIds.date).text =
                                    context.getString(R.string.today)
                            }
                            yesterdayDate -> {
                                videoViewHolder.view.findViewById<TextView>(ViewIds.date).text =
                                    context.getString(R.string.yesterday)
                            }
                            else -> {
                                videoViewHolder.view.findViewById<TextView>(ViewIds.date).text =
                                    item.date
                            }
                        }
                    } else {
                        // An empty date keeps a visible, empty header on row 0 only; other rows
                        // show no header.
                        if (videoViewHolder.itemPosition == 0) {
                            videoViewHolder.view.findViewById<TextView>(ViewIds.date).visibility =
                                View.VISIBLE
                            videoViewHolder.view.findViewById<TextView>(ViewIds.date).text =
                                ""
                        } else {
                            videoViewHolder.view.findViewById<TextView>(ViewIds.date).visibility =
                                View.GONE
                        }
                    }
                } else {
                    videoViewHolder.view.findViewById<TextView>(ViewIds.date).visibility =
                        View.GONE
                }

                // Both images get the height passed in at construction, even when the second
                // column is hidden.
                videoViewHolder.view.findViewById<ImageView>(ViewIds.firstImage).layoutParams.height =
                    imageHeight
                videoViewHolder.view.findViewById<ImageView>(ViewIds.secondImage).layoutParams.height =
                    imageHeight

                // Menu and long-click listeners are set on each bind. They pass the tapped view,
                // which decides whether the first or second file is used.
                videoViewHolder.view.findViewById<ImageView>(ViewIds.firstMenu)
                    .setOnClickListener { v -> videoViewHolder.showPopupMenu(v) }
                videoViewHolder.view.findViewById<ImageView>(ViewIds.secondMenu)
                    .setOnClickListener { v -> videoViewHolder.showPopupMenu(v) }

                videoViewHolder.view.findViewById<ImageView>(ViewIds.firstImage)
                    .setOnLongClickListener { v -> videoViewHolder.onItemLongClick(v) }
                videoViewHolder.view.findViewById<TextView>(ViewIds.firstTitle)
                    .setOnLongClickListener { v -> videoViewHolder.onItemLongClick(v) }
                videoViewHolder.view.findViewById<ImageView>(ViewIds.secondImage)
                    .setOnLongClickListener { v -> videoViewHolder.onItemLongClick(v) }
                videoViewHolder.view.findViewById<TextView>(ViewIds.secondTitle)
                    .setOnLongClickListener { v -> videoViewHolder.onItemLongClick(v) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The layout choice mirrors getItemViewType: type 0 inflates the downloads row, and any
        // other type inflates the two-column video row.
        return when (if (viewType == 0) ContentTab.DOWNLOADS else ContentTab.MEDIA) {
            ContentTab.DOWNLOADS -> {
                val v: View = LayoutInflater.from(parent.context).inflate(
                    R.layout.recycler_item_downloading,
                    parent, false
                )
                DownloadingViewHolder(v)
            }
            ContentTab.MEDIA -> {
                val v: View = LayoutInflater.from(parent.context).inflate(
                    R.layout.recycler_item_gallery_videos,
                    parent, false
                )
                VideoViewHolder(v)
            }
        }
    }

    /**
     * Keeps the inflated row so that binding can find its inner RecyclerView.
     */
    private inner class DownloadingViewHolder(v: View) : ViewHolder(v) {
        val view: View

        init {
            view = v
        }
    }

    /**
     * Callbacks for row actions. This adapter always passes true for isVideo.
     */
    interface VideoActionListener {
        fun onShare(item: FileItem, isVideo: Boolean)
        fun onDeleteRequested(item: FileItem)
        fun onRenameRequested(item: FileItem, isVideo: Boolean)
        fun onItemClick(item: FileItem)
        fun hideGuide(): Boolean
    }

    /**
     * Click listeners are set once per holder in init and read the row through itemPosition at
     * click time, so they still point at the right row after recycling.
     */
    private inner class VideoViewHolder(val view: View) : ViewHolder(view) {
        init {
            view.findViewById<View>(ViewIds.leftBg).setOnClickListener(NoOpClickListener.NOOP_LEFT)
            view.findViewById<View>(ViewIds.rightBg).setOnClickListener(NoOpClickListener.NOOP_RIGHT)
            // Sides 0 and 1 open the first file, 2 and 3 the second file, and 4 and 5 close the
            // left or right guide.
            view.findViewById<View>(ViewIds.firstImage)
                .setOnClickListener(VideoItemClickListener(0))
            view.findViewById<View>(ViewIds.firstTitle)
                .setOnClickListener(VideoItemClickListener(1))
            view.findViewById<View>(ViewIds.secondImage)
                .setOnClickListener(VideoItemClickListener(2))
            view.findViewById<View>(ViewIds.secondTitle)
                .setOnClickListener(VideoItemClickListener(3))
            view.findViewById<View>(ViewIds.closeLeftGuide)
                .setOnClickListener(VideoItemClickListener(4))
            view.findViewById<View>(ViewIds.closeRightGuide)
                .setOnClickListener(VideoItemClickListener(5))
        }

        /**
         * Media index for this holder. With a header row, adapter position 3 maps to
         * mediaFiles[2].
         */
        val itemPosition: Int
            get() = if (data.downloads.isEmpty()) adapterPosition else adapterPosition - 1

        /**
         * Builds a focusable popup below the anchor, with share, delete and edit entries tied to
         * the same row.
         */
        fun showPopupMenu(anchor: View) {
            val item: GalleryItem = data.mediaFiles[itemPosition]
            val inflater: LayoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popupView: View = inflater.inflate(R.layout.popup_gallery, null)
            val height: Int =
                context.resources.getDimensionPixelOffset(R.dimen.gallery_popup_height)
            val popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, height)
            popupWindow.isFocusable = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popupWindow.elevation = 10.0f
            }
            // Any anchor other than the first column's menu, image or title picks the second file,
            // which must then be present.
            val file: FileItem =
                if (anchor !== view.findViewById<View>(ViewIds.firstMenu)
                    && anchor !== view.findViewById<View>(ViewIds.firstImage)
                    && anchor !== view.findViewById<View>(
                        ViewIds.firstTitle
                    )
                ) {
                    item.second!!
                } else {
                    item.first
                }
            // The extension is read only for the analytics event below.
            val ext = file.extension
            popupWindow.showAsDropDown(anchor)
            popupView.findViewById<TextView>(ViewIds.share)
                .setOnClickListener(
                    PopupItemClickListener(
                        0,
                        anchor,
                        item,
                        popupWindow
                    )
                )
            popupView.findViewById<TextView>(ViewIds.delete)
                .setOnClickListener(
                    PopupItemClickListener(
                        1,
                        anchor,
                        item,
                        popupWindow
                    )
                )
            popupView.findViewById<TextView>(ViewIds.edit)
                .setOnClickListener(
                    PopupItemClickListener(
                        2,
                        anchor,
                        item,
                        popupWindow
                    )
                )
            // Logs one context-menu event per popup shown, tagged with the chosen file's
            // extension.
            AnalyticsLogger(context).trackEvent(
                "tab_video",
                ext,
                "context",
                "tab_video",
                "context",
                ext,
                null,
                0
            )
        }

        /**
         * Shows the view at full opacity, waits 3 s, fades it out over 1 s, and then the listener
         * sets it GONE.
         */
        fun fadeOutView(v: View) {
            v.visibility = View.VISIBLE
            val fadeOut = AlphaAnimation(1f, 0f)
            fadeOut.startOffset = 3000
            fadeOut.duration = 1000
            fadeOut.setAnimationListener(FadeOutAnimationListener(v))
            v.startAnimation(fadeOut)
        }

        private fun dispatchItemClick(item: FileItem) {
            videoListener?.let {
                // A click that hides a shown guide passes on only from media row 0. With no listener,
                // nothing is called.
                if (!it.hideGuide() || itemPosition == 0) {
                    it.onItemClick(item)
                }
            } ?: videoListener?.onItemClick(item)
        }

        fun onItemLongClick(v: View): Boolean {
            // A long click that hides a shown guide opens no popup; with no listener it opens. Returning
            // true consumes the long click.
            videoListener?.let {
                if (!it.hideGuide()) {
                    showPopupMenu(v)
                }
            } ?: showPopupMenu(v)
            return true
        }

        fun setSecondItemVisibility(visibility: Int) {
            view.findViewById<ImageView>(ViewIds.secondMenu).visibility = visibility
            view.findViewById<ImageView>(ViewIds.secondImage).visibility = visibility
            view.findViewById<TextView>(ViewIds.secondTitle).visibility = visibility
        }

        /**
         * Picks the image source by MIME type. Audio files try their MediaStore album art;
         * everything else loads from the file path with a video placeholder. Both paths apply a
         * center crop with rounded corners of the gallery_corner size.
         */
        fun loadThumbnail(imageView: ImageView?, textView: TextView, item: FileItem) {
            val transformation = MultiTransformation(
                CenterCrop(),
                RoundedCornersTransformation(
                    context.resources.getDimensionPixelOffset(
                        R.dimen.gallery_corner
                    ),
                    0
                )
            )
            textView.text = item.name
            if ("audio/*" == MimeTypeResolver().getMimeType(item)) {
                var uri: Uri = Uri.EMPTY
                val song = File(item.path)
                val albumArtUri = Uri.parse("content://media/external/audio/albumart")
                try {
                    val selection: String =
                        MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.DATA + " = ?"
                    // Looks up the album id of the music entry whose DATA column equals the file's
                    // absolute path.
                    val cursor: Cursor? = context.contentResolver.query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        arrayOf(MediaStore.Audio.Media.ALBUM_ID),
                        selection,
                        arrayOf(song.absolutePath),
                        null
                    )
                    // Only the first match is used. No rows, or a SQLiteException, leave uri as
                    // Uri.EMPTY.
                    if (cursor != null && cursor.count > 0) {
                        cursor.moveToFirst()
                        val albumId: Long =
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))
                        uri = ContentUris.withAppendedId(albumArtUri, albumId)
                    }
                    cursor?.close()
                } catch (exception: SQLiteException) {
                }
                // The identity check works because uri is either the original Uri.EMPTY object or
                // a newly built album-art Uri.
                if (uri !== Uri.EMPTY) {
                    Glide.with(context).asBitmap().load(uri)
                        .placeholder(R.drawable.audi_default)
                        .apply(RequestOptions.bitmapTransform(transformation))
                        .into(imageView!!)
                }
                // Falls back to the default audio image when no album art was found or the view
                // has no drawable yet.
                if (imageView!!.drawable == null || uri === Uri.EMPTY) {
                    Glide.with(context).load(R.drawable.audi_default as Int?)
                        .apply(RequestOptions.bitmapTransform(transformation))
                        .into(imageView)
                }
            } else {
                Glide.with(context)
                    .load(item.path)
                    .placeholder(R.drawable.video_default)
                    .apply(RequestOptions.bitmapTransform(transformation))
                    .into(imageView!!)
            }
        }

        /**
         * Action 0 shares, 1 asks to delete and 2 asks to rename; each one then closes the popup.
         */
        private inner class PopupItemClickListener(
            private val action: Int,
            private val anchor: View,
            private val item: GalleryItem,
            private val popup: PopupWindow
        ) :
            OnClickListener {
            override fun onClick(v: View) {
                when (action) {
                    0 -> {
                        videoListener?.onShare(select(), true)
                    }
                    1 -> {
                        videoListener?.onDeleteRequested(select())
                    }
                    2 -> {
                        videoListener?.onRenameRequested(select(), true)
                    }
                    else -> throw NullPointerException()
                }
                popup.dismiss()
            }

            /**
             * Uses the same anchor rule as showPopupMenu, so the action reaches the file the popup
             * was opened for.
             */
            private fun select(): FileItem {
                return if (anchor !== view.findViewById<View>(ViewIds.firstMenu)
                    && anchor !== view.findViewById<View>(ViewIds.firstImage)
                    && anchor !== view.findViewById<View>(ViewIds.firstTitle)
                ) {
                    item.second!!
                } else {
                    item.first
                }
            }
        }

        private inner class VideoItemClickListener(private val side: Int) :
            OnClickListener {
            /**
             * Sides 2 and 3 use the second file; its views are GONE on single-file rows, so they
             * get no clicks there. Closing either guide marks it shown through App, stops its
             * animation and hides it.
             */
            override fun onClick(v: View?) {
                when (side) {
                    0, 1 -> dispatchItemClick(data.mediaFiles[itemPosition].first)
                    2, 3 -> dispatchItemClick(data.mediaFiles[itemPosition].second!!)
                    4 -> {
                        App.markGuideShown()
                        view.findViewById<RelativeLayout>(ViewIds.watchVideoGuideLeft)
                            .animation = null
                        view.findViewById<RelativeLayout>(ViewIds.watchVideoGuideLeft).visibility =
                            View.GONE
                    }
                    5 -> {
                        App.markGuideShown()
                        view.findViewById<RelativeLayout>(ViewIds.watchVideoGuideRight)
                            .animation = null
                        view.findViewById<RelativeLayout>(ViewIds.watchVideoGuideRight).visibility =
                            View.GONE
                    }
                    else -> throw NullPointerException()
                }
            }
        }

        /**
         * Ends the highlight by setting the view GONE when the fade finishes.
         */
        private inner class FadeOutAnimationListener(private val view: View) : AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                view.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        }
    }

    // Перехватывает нажатия на подложки, ничего не делая
    private class NoOpClickListener private constructor(private val type: Int) :
        OnClickListener {
        /**
         * Types 0 and 1 come from the two companion instances, so the click is taken and nothing
         * else happens.
         */
        override fun onClick(v: View) {
            if (type != 0 && type != 1) {
                throw NullPointerException()
            }
        }

        companion object {
            val NOOP_LEFT = NoOpClickListener(0)
            val NOOP_RIGHT = NoOpClickListener(1)
        }
    }
}
