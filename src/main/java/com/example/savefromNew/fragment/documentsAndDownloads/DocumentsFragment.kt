/*
 * Shows the documents tab of the file manager, with a floating guide and a guide background drawn
 * over the list. Each onResume and each filesChangedLiveData emission starts a new thread that
 * calls FileItemActions.loadFiles with this fragment. updateList applies a given list on the UI
 * thread and stores its size in shared preferences. While guideVisible is true the list's layout
 * manager refuses vertical scrolling, and any real scroll hides the floating guide. guideListener
 * is told when the background guide appears and when the tab is left while it is shown.
 */
package com.example.savefromNew.fragment.documentsAndDownloads

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.downloads.files.FileManagerFragment
import app.downloads.files.adapter.FileAdapter
import app.analytics.FileItemActions
import app.data.model.DocumentModel
import app.data.model.FileItem
import com.example.savefromNew.App
import com.example.savefromNew.R
import kotlinx.android.synthetic.main.fragment_documents.*

class DocumentsFragment : FileManagerFragment() {
    interface GuideListener {
        fun onItemsChanged()
        fun onSelectionCleared()
    }

    // Host callbacks for when the guide background appears and for when the tab is left while it
    // is shown.
    var guideListener: GuideListener? = null
    // Set when guideBg is shown and cleared only by resetGuide; while true the recycler cannot
    // scroll vertically.
    var guideVisible = false
    fun resetGuide() {
        guideVisible = false
        // guideBg is reached with ?. so the call does nothing when the view is null.
        guideBg?.visibility = View.GONE
    }

    override fun isTabDownloads(): Boolean {
        return false
    }

    override fun saveToDownloads(fileName: String) {
    }

    override fun copyToDownloads(path: String, name: String) {
        super.copyToDownloads(path, name)
        App.appSettings.onDocumentsDownloaded()
    }

    override fun openFile(fileManagerItem: FileItem) {}
    override fun openImages(fileManagerItem: FileItem) {}
    override fun checkFileArgs(extension: String, filePath: String) {}
    override fun updateList(files: List<DocumentModel>) {
        // Loading runs on background threads, so view changes are posted to the UI thread;
        // activity?. drops them when no activity is attached.
        activity?.runOnUiThread {
            // A null loading view means the fragment's views are gone, so the whole update is
            // skipped.
            if (loading != null) {
                // Example: with 2 documents-guide shows and 1 downloads-guide show, a non-empty
                // list shows the guide; at 3 documents shows it does not.
                if (files.isNotEmpty() && App.appSettings.getDocumentsGuideShows() < 3 &&
                    App.appSettings.getDownloadsGuideShows() < 2
                ) {
                    // The floating guide is shown at most once per app run
                    if (!App.documentsGuideShown) {
                        App.documentsGuideShown = true
                        guide.visibility = View.VISIBLE
                        val animation =
                            AnimationUtils.loadAnimation(
                                context,
                                R.anim.floating_animation_vertical
                            )
                        guide.animation = animation
                    }
                }
                // This check is independent of the floating guide and can pass on every update,
                // each time notifying guideListener again.
                if (files.isNotEmpty() && App.appSettings.shouldShowGuideBackground()) {
                    guideVisible = true
                    guideBg.visibility = View.VISIBLE
                    guideListener?.onItemsChanged()
                }
                adapter.items = files
                adapter.notifyDataSetChanged()
                loading?.visibility = View.GONE
                // The check reads the adapter's items, which were just set to files.
                if (adapter.items.isEmpty()) {
                    recycler.visibility = View.GONE
                    emptyState.visibility = View.VISIBLE
                } else {
                    recycler?.visibility = View.VISIBLE
                    emptyState?.visibility = View.GONE
                }
            }
        }

        // Runs at once on the calling thread, before the posted UI block, and overwrites
        // tab_doc_files with the newest count.
        context?.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)?.edit()
            ?.putInt("tab_doc_files", files.size)
            ?.apply()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_documents, container, false)
    }

    override fun onResume() {
        super.onResume()
        val loader = FileItemActions()
        // Files reload on every resume and on each filesChangedLiveData emission, each time on a new
        // thread.
        Thread { loader.loadFiles(this) }.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        App.filesChangedLiveData.observe(viewLifecycleOwner, { status ->
            val loader = FileItemActions()
            Thread { loader.loadFiles(this) }.start()
        })
        context?.let {
            adapter = FileAdapter(it, false)
            adapter.itemListener = this
            recycler.adapter = adapter
        }
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only actual movement hides the guide; callbacks with both deltas at zero, such
                // as after a layout pass, leave it visible.
                if (dy != 0 || dx != 0) {
                    dismissGuide()
                }
            }
        })
        recycler.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                // Read at each scroll attempt, so changing guideVisible takes effect without
                // replacing the layout manager.
                return !guideVisible
            }
        }

        closeGuide.setOnClickListener {
            dismissGuide()
            // Only the close button reports the dismissal to settings; dismissals caused by
            // scrolling do not.
            App.appSettings.onGuideDismissed()
        }
    }

    // Returns true only when the guide was visible and has now been hidden, and false when there
    // was nothing to close.
    fun dismissGuide(): Boolean {
        if (guide.visibility == View.VISIBLE) {
            guide.animation = null
            guide.visibility = View.GONE
            return true
        }

        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun onTabLeft() {
        if (guideVisible) {
            // Does nothing unless the background guide was shown; if it was, the host is notified
            // and settings' onGuideShown is called.
            guideListener?.onSelectionCleared()
            App.appSettings.onGuideShown()
        }
    }
}
