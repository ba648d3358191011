/*
 * Shows the device's audio files, newest first, in a GalleryAudioAdapter list, along with a
 * floating guide and an overlay. onViewCreated builds the adapter and layout manager, starts
 * loadMediaFiles and observeDownloads, and wires the buttons. Each load queries MimeTypeResolver
 * on a new thread and applies the result on the main thread through updateMediaList. Subscriptions
 * go into disposables, and the guide's shown flag lives in App rather than in the fragment.
 */
package app.files

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import app.analytics.MimeTypeResolver
import app.data.model.DownloadItem
import app.files.adapter.GalleryAudioAdapter
import com.example.savefromNew.App
import com.example.savefromNew.R
import com.example.savefromNew.fragment.videosAndAudios.AudioLinearLayoutManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_audios.*

class AudioFragment : FileListFragment() {

    override fun isVideoTab() = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_audios, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener?.onPlaybackStopped()
        // Adapter setup and the first load run only while an activity is attached;
        // observeDownloads and the click wiring run either way.
        activity?.let {
            audiosAdapter = GalleryAudioAdapter(it.applicationContext, it, this)
            recycler.adapter = audiosAdapter
            recycler.layoutManager =
                AudioLinearLayoutManager(requireContext(), this)
            audiosAdapter.listener = this
            loadMediaFiles()
        }
        observeDownloads()

        downloadAudio.setOnClickListener(AudioClickListener(0, this))

        // The no-op listener makes the overlay take taps instead of passing them to the views
        // below it.
        guideBg.setOnClickListener(NoOpClickListener)

        closeGuide.setOnClickListener(AudioClickListener(1, this))

        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Any scroll movement on either axis dismisses the guide; hideGuide does nothing
                // when the guide is already hidden.
                if (dy != 0 || dx != 0) {
                    hideGuide()
                }
            }
        })
    }

    // A download counts for this tab only when MimeTypeResolver maps it to exactly ".mp3".
    override fun belongsToTab(downloadObject: DownloadItem): Boolean =
        MimeTypeResolver().resolveExtension(downloadObject) == ".mp3"

    override fun hideGuideBg() {
        // Leaving the overlay also ends selection mode; unlike the video tab, no adapter refresh
        // follows.
        inSelectionMode = false
        guideBg?.visibility = View.GONE
    }

    override fun hideGuide(): Boolean {
        // Returns whether this call dismissed a visible guide; clearing the animation first stops
        // the floating motion.
        return if (guide.visibility == View.VISIBLE) {
            guide.animation = null
            guide.visibility = View.GONE
            true
        } else false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result sends collapse_player_action, passing on calling_tab_index with
        // 0 as the default.
        if (resultCode == Activity.RESULT_OK) {
            context?.sendBroadcast(Intent("collapse_player_action").apply {
                putExtra("calling_tab_index", data?.getIntExtra("calling_tab_index", 0))
            })
        }
    }

    override fun notifyListChanged() {
        // The empty-state view follows the adapter's items; the ?. skips it when emptyState is
        // null.
        if (audiosAdapter.items.isEmpty()) {
            emptyState?.visibility = View.VISIBLE
        } else {
            emptyState?.visibility = View.GONE
        }
    }

    override fun loadMediaFiles() {
        Observable.just(Unit)
            .subscribeOn(Schedulers.newThread())
            .map {
                // Runs on a new thread, and DescendingTimeComparator puts the latest date first.
                MimeTypeResolver().getAudios(context)
                    .sortedWith(DescendingTimeComparator())
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { data ->
                if (loading != null) {
                    // Reached only while the layout's views still exist, so results that arrive
                    // after the view is gone are dropped.
                    loading.visibility = View.GONE
                    recycler.visibility = View.VISIBLE
                    updateMediaList(data.toMutableList())
                    if (data.isNotEmpty()) {
                        // Example: show count 2, close count 1 and an unset flag show the guide; a
                        // third list show or a second close suppresses it.
                        if (App.appSettings.getMediaListShowCount() < 3 && App.appSettings.getGuideCloseCount() < 2 && !App.audiosGuideShown) {
                            App.audiosGuideShown = true
                            guide.visibility = View.VISIBLE
                            val animation = AnimationUtils.loadAnimation(context, R.anim.floating_animation_vertical)
                            guide.animation = animation
                        }
                        // The overlay is decided apart from the guide and, when shown, keeps
                        // selection mode on until hideGuideBg.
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
        // After a one-second delay, repeats the load without the guide or overlay logic.
        Handler().postDelayed({
            Observable.just(Unit)
                .subscribeOn(Schedulers.newThread())
                .map {
                    MimeTypeResolver().getAudios(context)
                        .sortedWith(DescendingTimeComparator())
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
        }, 1000)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
