/*
 * Shows the device's video files in a TabVideoAdapter list, with the same guide, overlay and
 * download wiring as the audio tab. onViewCreated sizes the items from the screen width, builds
 * the adapter, loads the files and starts observeDownloads. Each load queries MimeTypeResolver on
 * a new thread and applies the result on the main thread through updateMediaList. Delayed reloads
 * go through reloadHandler so that onDestroyView can cancel them.
 */
package app.files

import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import app.analytics.MimeTypeResolver
import app.data.model.DownloadItem
import app.files.adapter.TabVideoAdapter
import com.example.savefromNew.App
import com.example.savefromNew.R
import com.example.savefromNew.fragment.videosAndAudios.VideoLinearLayoutManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_videos.*

class VideoFragment : FileListFragment() {
    // Kept as a field so onDestroyView can remove a reload that reloadMediaFilesLater has left
    // pending.
    private val reloadHandler = Handler()

    override fun isVideoTab() = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_videos, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener?.onPlaybackStopped()
        activity?.let {
            val count = 2
            // If the activity or the display is null, getSize is skipped and the point stays at
            // 0,0.
            val size = with(activity?.windowManager?.defaultDisplay) {
                val point = Point()
                this?.getSize(point)
                point
            }
            // Two columns share the width left after the margins: a 1080 px screen with 40 px of
            // margins gives (1080 - 40) / 2 = 520, and 520 * 0.58 = 301.6 passes 301 to the
            // adapter.
            val itemWidth = (size.x - resources.getDimensionPixelOffset(R.dimen.gallery_item_horizontal_margins)) / count
            adapter = TabVideoAdapter(
                it.applicationContext,
                it, this,
                (itemWidth * 0.58).toInt()
            )
            recycler.adapter = adapter
            recycler.layoutManager =
                VideoLinearLayoutManager(requireContext(), this)
            adapter.videoListener = this
            loadMediaFiles()
        }
        observeDownloads()

        downloadVideo.setOnClickListener(VideoClickListener(0, this))

        closeGuide.setOnClickListener(VideoClickListener(1, this))

        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Any scroll movement dismisses the guide; hideGuide does nothing when the guide
                // is already hidden.
                if (dy != 0 || dx != 0) {
                    hideGuide()
                }
            }
        })
    }

    override fun belongsToTab(downloadObject: DownloadItem): Boolean {
        // Matches subname exactly and case-sensitively, so any other value, such as lower-case
        // mp4, is excluded.
        return downloadObject.subname == "MP4" || downloadObject.subname == "WEBM" || downloadObject.subname == "3GP"
    }

    override fun hideGuideBg() {
        inSelectionMode = false
        // The refresh redraws the rows once selection mode ends, before the overlay is hidden.
        adapter.notifyDataSetChanged()
        guideBg?.visibility = View.GONE
    }

    override fun hideGuide(): Boolean {
        // Returns true only when this call hid a visible guide; the animation is cleared first so
        // the guide stops moving.
        return if (guide.visibility == View.VISIBLE) {
            guide.animation = null
            guide.visibility = View.GONE
            true
        } else false
    }

    override fun notifyListChanged() {
        // The empty state follows whether the adapter's data holds anything.
        if (adapter.data.isEmpty()) {
            emptyState?.visibility = View.VISIBLE
        } else {
            emptyState?.visibility = View.GONE
        }
    }

    override fun loadMediaFiles() {
        Observable.just(Unit)
            .subscribeOn(Schedulers.newThread())
            .map {
                // DescendingOrderComparator puts the videos with the latest date first.
                MimeTypeResolver().getVideos(context)
                    .sortedWith(DescendingOrderComparator())
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { data ->
                if (loading != null) {
                    // The loading check drops results that arrive after the view's widgets are
                    // gone.
                    loading.visibility = View.GONE
                    recycler.visibility = View.VISIBLE
                    updateMediaList(data.toMutableList())
                    if (data.isNotEmpty()) {
                        // Same limits as the audio tab, but with its own App.videosGuideShown flag,
                        // so each tab can show its guide once per process.
                        if (App.appSettings.getMediaListShowCount() < 3 && App.appSettings.getGuideCloseCount() < 2 && !App.videosGuideShown) {
                            // The flag is set before the guide appears, so a second load in this
                            // process skips the guide even if the user never closed it.
                            App.videosGuideShown = true
                            guide.visibility = View.VISIBLE
                            val animation = AnimationUtils.loadAnimation(
                                context,
                                R.anim.floating_animation_horizontal
                            )
                            guide.animation = animation
                        }

                        // When shouldShowGuideOverlay is true, selection mode starts and the
                        // listener is told the items changed; hideGuideBg later clears the mode
                        // and hides the overlay.
                        if (App.appSettings.shouldShowGuideOverlay()) {
                            inSelectionMode = true
                            guideBg.visibility = View.VISIBLE
                            listener?.onItemsChanged()
                        }
                    }
                }
            }
            .addTo(disposables)
    }

    override fun reloadMediaFilesLater() {
        // Waits 1500 ms, then reloads using FileDateComparator and without any guide or overlay
        // handling.
        reloadHandler.postDelayed({
            Observable.just(Unit)
                .subscribeOn(Schedulers.newThread())
                .map {
                    MimeTypeResolver().getVideos(context)
                        .sortedWith(FileDateComparator())
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { data ->
                    if (loading != null) {
                        loading.visibility = View.GONE
                        recycler.visibility = View.VISIBLE
                        updateMediaList(data.toMutableList())
                    }
                }
                .addTo(disposables)
        }, 1500)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A null token removes every pending callback, which cancels a delayed reload for this
        // view.
        reloadHandler.removeCallbacksAndMessages(null)
    }
}
