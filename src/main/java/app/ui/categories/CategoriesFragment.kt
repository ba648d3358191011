package app.ui.categories

import app.data.settings.AppSettings
import app.data.settings.PrefKeys
import app.downloader.core.callback.FileMover
import app.data.FileTransformer
import app.util.FileUtils
import app.analytics.AnalyticsLogger
import app.analytics.SortMenu
import app.analytics.SortMenuItemClickListener
import app.browser.CreateDirectoryDialog
import app.browser.FileManagerFragment
import app.browser.SearchFragment
import app.data.model.BadgeCount
import app.data.model.CategoriesBadges
import app.data.model.FileItem
import app.data.model.MediaFilter
import app.data.model.SortOrder
import app.downloads.files.DownloadsFragment
import app.files.FileListFragment
import app.gallery.images.ImagesFragment
import app.ui.allfiles.AllFilesFragment
import app.ui.categories.pager.CategoryPagerAdapter
import com.example.savefromNew.App
import com.example.savefromNew.R
import com.example.savefromNew.fragment.documentsAndDownloads.DocumentsFragment
import com.google.android.material.tabs.TabLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_categories.*

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Tabbed pager host whose tabs by index are video 0, audio 1, images 2, documents 3, downloads 4
 * and all files 5 (any other index). It relays callbacks from its child pages to the attached host
 * through listener, keeps per-tab badge counts computed on each start, and shows or hides a guide
 * overlay that also locks paging.
 */
class CategoriesFragment : Fragment(), FileListFragment.FileListListener,
    DownloadsFragment.EmptyStateListener, AllFilesFragment.Listener, ImagesFragment.ImagesCallback, FileMover, DocumentsFragment.GuideListener {

    /**
     * Written only by setEmpty. Nothing in this class reads it.
     */
    @JvmField var pagingEnabled = true
    /**
     * Set true when the guide overlay is shown in onItemsChanged and false again in
     * onSelectionCleared.
     */
    @JvmField var guideShown = false
    private val appSettings: AppSettings = App.appSettings
    /**
     * A new instance replaces this one in every onStart, and it is cleared in onDestroy so the
     * badge subscription stops calling refreshTabs.
     */
    private var disposables = CompositeDisposable()
    /**
     * Set by showFileList. While it is null, the new-folder button does nothing.
     */
    private var fileManager: FileManagerFragment? = null
    /**
     * Stays null until the first combined badge emission in onStart, so refreshTabs passes null
     * badges and shows none before then.
     */
    var tabsCounts: CategoriesBadges? = null
    /**
     * Assigned in onViewCreated only when a context is available. refreshTabs and onTabSearch read
     * it afterwards.
     */
    lateinit var adapter: CategoryPagerAdapter
    /**
     * The hosting context, set in onAttach and cleared in onDetach. Every forward uses ?. so calls
     * made after detach are dropped.
     */
    private var listener: CategoriesFragmentListener? = null


    /**
     * The attaching context must implement this, or onAttach throws. Most child-page callbacks
     * below reach the host only through these methods.
     */
    interface CategoriesFragmentListener {
        fun onFolderChosen(fragment: FileManagerFragment, path: String?)
        fun onFileAction(isActionAvailable: Boolean, file: FileItem?, fileManagerFragment: FileManagerFragment)
        fun onSearchOpened(searchFragment: SearchFragment)
        fun onLoadingChanged(isLoading: Boolean)
        fun onTutorialShown()
        fun onButtonGuideDismissed()
        fun onSelectionChanged()
        fun onFilesLoaded()
        fun onFilesRefreshed()
    }

    override fun setEmpty(isEmpty: Boolean) {
        pagingEnabled = isEmpty
    }

    /**
     * Forwarded to the host as onFilesLoaded.
     */
    override fun onDownloadRequested() {
        listener?.onFilesLoaded()
    }

    /**
     * Forwarded to the host as onFilesRefreshed.
     */
    override fun onPlaybackStopped() {
        listener?.onFilesRefreshed()
    }

    /**
     * Moves to the next tab. On the last tab, getTabAt returns null for the out-of-range index, so
     * nothing is selected.
     */
    override fun onListEmpty() {
        tabs.getTabAt(tabs.selectedTabPosition + 1)?.select()
    }


    /**
     * Forwarded to the host as onSelectionChanged.
     */
    override fun onTutorialCompleted() {
        listener?.onSelectionChanged()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast with a RuntimeException when the context is not a CategoriesFragmentListener,
        // so later forwards can rely on the host type.
        listener =
            if (context is CategoriesFragmentListener) {
                context
            } else {
                throw RuntimeException("$context must implement CategoriesPagerFragmentListener")
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_categories, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops a late badge emission from touching a fragment that is being
        // destroyed.
        disposables.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Writes FIRST_RUN as true every time the view is torn down, regardless of its previous
        // value.
        appSettings.preferences.edit().putBoolean(PrefKeys.FIRST_RUN.key, true).apply()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onStart() {
        super.onStart()
        // Each of the four pipelines scans files on the io scheduler, turns the list into a
        // BadgeCount for one category, and hands the result to the main thread.
        val videos = Observable.just(Unit)
            .subscribeOn(Schedulers.io())
            .map { FileUtils.getFiles(MediaFilter.VIDEO) }
            .map { files ->
                FileTransformer.makeBadgeCount(files, MediaFilter.VIDEO)
            }
            .observeOn(AndroidSchedulers.mainThread())

        val audios = Observable.just(Unit)
            .subscribeOn(Schedulers.io())
            .map { FileUtils.getFiles(MediaFilter.AUDIO) }
            .map { files ->
                FileTransformer.makeBadgeCount(files, MediaFilter.AUDIO)
            }
            .observeOn(AndroidSchedulers.mainThread())

        val images = Observable.just(Unit)
            .subscribeOn(Schedulers.io())
            .map { FileUtils.getFiles(MediaFilter.IMAGES) }
            .map { files ->
                FileTransformer.makeBadgeCount(files, MediaFilter.IMAGES)
            }
            .observeOn(AndroidSchedulers.mainThread())

        // Documents are counted from the ALL_FILES list, with the DOCUMENTS filter applied in
        // makeBadgeCount rather than in the file query.
        val docs = Observable.just(Unit)
            .subscribeOn(Schedulers.io())
            .map { FileUtils.getFiles(MediaFilter.ALL_FILES) }
            .map { files ->
                FileTransformer.makeBadgeCount(files, MediaFilter.DOCUMENTS)
            }
            .observeOn(AndroidSchedulers.mainThread())

        // A fresh container per start, so the subscription made below is the one cleared in
        // onDestroy.
        disposables = CompositeDisposable()
        // combineLatest waits until all four sources have emitted once. Each source is built from
        // a single just(Unit), so this normally yields one CategoriesBadges per start, with
        // arguments in the constructor's order: video, audio, images, docs.
        Observables.combineLatest(videos, audios, images, docs) { videoBadge, audiosBadge, imagesBadge, docsBadge ->
            CategoriesBadges(videoBadge, audiosBadge, imagesBadge, docsBadge)
        }.subscribe {
            tabsCounts = it
            refreshTabs()
        }.addTo(disposables)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        context?.let {
            // The adapter gets this fragment so its child pages can report back through the
            // listener interfaces implemented here.
            adapter = CategoryPagerAdapter(childFragmentManager, it, this)
            viewPager.adapter = adapter

            // setupWithViewPager creates the tabs from the adapter. refreshTabs then gives each
            // tab its custom view with title and icon.
            tabs.setupWithViewPager(viewPager)
            refreshTabs()

            // Chooses the initial tab. When the finished-files counter is 0 and either open flag
            // is set, the all-files tab (5) is selected. Otherwise the tab index stored under
            // downloaded_file_type is selected, defaulting to 0.
            val pref = activity?.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
            if (pref != null && pref.getInt("shared_prefs_finished_files_badges", 0) == 0) {
                if (pref.getBoolean("open_zip_file", false)) {
                    val tab = tabs.getTabAt(5)
                    if (tab != null) {
                        tab.select()
                    }
                } else if (pref.getBoolean("open_directory", false)) {
                    val tab2 = tabs.getTabAt(5)
                    if (tab2 != null) {
                        tab2.select()
                    }
                }
            } else {
                val type = pref?.getInt("downloaded_file_type", 0)
                tabs.getTabAt(type!!)?.select()
            }

            // Sorting is handled by OnSortClickListener, which reads the current tab back through
            // this fragment.
            sort.setOnClickListener(OnSortClickListener(it, this))

            tabs.run {
                // On each selection the tabs are recoloured, which also clears the selected tab's
                // badge. New-folder is shown only on tab 5, and a screenview event is logged with
                // the count stored for that tab (-1 when absent).
                addOnTabSelectedListener(object  : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        refreshTabs()
                        if (tab == tabs.getTabAt(5)) {
                            newFolder.visibility = View.VISIBLE
                        } else {
                            newFolder.visibility = View.GONE
                        }

                        val pref =
                            this@CategoriesFragment.context?.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
                        when (tab!!.position) {
                            0 -> logTabEvent("tab_video", pref?.getInt("tab_video_files",
                                -1).toString(), "screenview")
                            1 -> logTabEvent("tab_audio", pref?.getInt("tab_audio_files",
                                -1).toString(), "screenview")
                            2 -> logTabEvent("tab_images", pref?.getInt("tab_images_files",
                                -1).toString(), "screenview")
                            3 -> logTabEvent("tab_doc", pref?.getInt("tab_doc_files",
                                -1).toString(), "screenview")
                            4 -> logTabEvent("tab_downloads", pref?.getInt("tab_downloads_files",
                                -1).toString(), "screenview")
                            else -> logTabEvent("tab_files", 0.toString(), "screenview")
                        }
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {

                    }

                })

            }
        }
        // consumes clicks while the guide overlay is shown
        guideBg.setOnClickListener { }

        // Kind 0 opens the create-directory dialog and kind 1 opens search.
        newFolder.setOnClickListener(OnToolbarClickListener(0, this))
        search.setOnClickListener(OnToolbarClickListener(1, this))

    }

    /**
     * Ordinals n and n+3 map to the same key. For example, ordinal 4 gives sort_by_date, as does
     * ordinal 1. Any ordinal above 5 throws.
     */
    private fun sortKeyFor(sortType: SortOrder): String =
        when (sortType.ordinal) {
            0, 3 -> "sort_by_name"
            1, 4 -> "sort_by_date"
            2, 5 -> "sort_by_size"
            else -> throw NoWhenBranchMatchedException()
        }

    /**
     * Builds a new SortMenu and PopupMenu on every click, so the marked item always reflects the
     * current appSettings.sortOrder.
     */
    class OnSortClickListener(private val context: Context,
                              private val fragment: CategoriesFragment) : View.OnClickListener {

        override fun onClick(view: View) {
            val appSettings = App.appSettings

            val sortMenu = SortMenu(
                context,
                appSettings,
                object : SortMenu.SortListener {
                    override fun onSortSelected(sortType: SortOrder) {
                        // Observers of filesChangedLiveData are notified before the analytics
                        // event for the new sort key is logged under the selected tab.
                        App.filesChangedLiveData.postValue(Unit)
                        val type = fragment.sortKeyFor(sortType)

                        val pref = fragment.context?.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
                        when ( fragment.tabs.selectedTabPosition) {
                            0 -> fragment.logTabEvent("tab_video", pref?.getInt("tab_video_files", -1).toString(), type)
                            1 -> fragment.logTabEvent("tab_audio", pref?.getInt("tab_audio_files", -1).toString(), type)
                            2 -> fragment.logTabEvent("tab_images", pref?.getInt("tab_images_files", -1).toString(), type)
                            3 -> fragment.logTabEvent("tab_doc", pref?.getInt("tab_doc_files", -1).toString(), type)
                            4 -> fragment.logTabEvent("tab_downloads", pref?.getInt("tab_downloads_files", -1).toString(), type)
                            else -> fragment.logTabEvent("tab_files", 0.toString(), type)
                        }
                    }
                })
            sortMenu.apply {
                popupMenu = when {
                    // The five-argument PopupMenu constructor with gravity and style exists from
                    // API 22, so older devices use the plain constructor.
                    Build.VERSION.SDK_INT > 21 -> PopupMenu(context, view, Gravity.CENTER, 0, R.style.PopupMenuCenter)
                    else -> PopupMenu(context, view)
                }
                popupMenu.setOnMenuItemClickListener(SortMenuItemClickListener(this))
                val inflater = popupMenu.menuInflater
                inflater.inflate(R.menu.sort_menu, popupMenu.menu)
                // Reflects into the popup's private mPopup helper and calls setForceShowIcon(true)
                // so menu icons are drawn. Any failure is printed, and the menu still shows
                // without forced icons.
                try {
                    val fields = popupMenu.javaClass.declaredFields
                    for (field in fields) {
                        if ("mPopup" == field.name) {
                            field.isAccessible = true
                            val menuPopupHelper = field.get(popupMenu)
                            val classPopupHelper =
                                Class.forName(menuPopupHelper.javaClass.name)
                            val setForceIcons = classPopupHelper.getMethod(
                                "setForceShowIcon", Boolean::class.javaPrimitiveType!!)
                            setForceIcons.invoke(menuPopupHelper, true)
                            break
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                popupMenu.show()
                val menu = popupMenu.menu
                // Marks the current sort order on the menu after it is shown.
                markSelected(menu, appSettings.sortOrder)
            }
        }
    }

    /**
     * Safe to call before or after the view exists: tabs is a synthetic view reference and may be
     * null. On the first pass each tab gets an inflated custom view. Later passes only update
     * colour and badge, with tabs 0 to 3 mapped to their badges and tabs 4 and 5 getting none.
     */
    fun refreshTabs() {
        if (tabs == null) return
        for (i in 0 until tabs.tabCount) {
            val existingView = tabs.getTabAt(i)?.customView
            if (existingView != null) {
                updateTabView(existingView, tabs.getTabAt(i)?.isSelected ?: false,
                        when (i) {
                            0 -> tabsCounts?.videoBadge
                            1 -> tabsCounts?.audiosBadge
                            2 -> tabsCounts?.imagesBadge
                            3 -> tabsCounts?.docsBadge
                            else -> null
                        })
            } else {
                tabs.getTabAt(0)?.setIcon(R.drawable.ic_videos)
                val tab2 = tabs.getTabAt(i)
                if (tab2 != null) {
                    val isTabSelected = tabs.getTabAt(i)?.isSelected ?: false
                    // A null parent is used because the inflated view is attached through
                    // tab2.customView below.
                    val item = LayoutInflater.from(context).inflate(R.layout.custom_tab, null)
                    item.findViewById<TextView>(R.id.tabTitle).text =
                        adapter.getPageTitle(i)
                    item.findViewById<ImageView>(R.id.tabImage).setImageResource(
                        when (i) {
                            0 -> R.drawable.ic_videos
                            1 -> R.drawable.ic_auidios
                            2 -> R.drawable.ic_images
                            3 -> R.drawable.ic_documents
                            4 -> R.drawable.ic_downloads
                            else -> R.drawable.ic_all_files
                        }
                    )
                    // New views start without a badge. The badge appears on the next refresh once
                    // tabsCounts is set.
                    updateTabView(item, isTabSelected, null)
                    tab2.customView = item
                }
            }
        }
    }

    /**
     * Switches to the all-files tab and opens the path there. If that page has not been created
     * yet, getAllFilesFragment returns null and only the tab changes.
     */
    override fun onTabSearch(initialPath: String?, initialName: String?) {
        tabs.getTabAt(5)?.select()
        adapter.getAllFilesFragment()?.openPath(initialPath!!, initialName)
    }

    /**
     * Colours the icon and title by selection state and handles the badge. A badge on the selected
     * tab counts as seen: it is hidden, its count is set to 0 on the shared BadgeCount, and that
     * category's lastItemDate is saved. For example, with images selected and a count of 3, the
     * badge is hidden, the count becomes 0 and IMAGES_DATE is stored.
     */
    private fun updateTabView(view: View, isTabSelected: Boolean, badgeCount: BadgeCount?) {
        val tabTextColor =
            if (isTabSelected) ContextCompat.getColor(view.context, R.color.colorPrimary)
            else ContextCompat.getColor(view.context, R.color.custom_gray_1)

        // A null badge or a zero count both fall through to hiding the badge.
        if (badgeCount?.countOfNewFiles != 0 && badgeCount != null) {
            view.findViewById<TextView>(R.id.badge).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.badge).text = badgeCount.countOfNewFiles.toString()
            if (isTabSelected) {
                view.findViewById<TextView>(R.id.badge).visibility = View.GONE
                // Zeroing the object held in tabsCounts keeps the badge hidden on later refreshes
                // until onStart recomputes the counts.
                badgeCount.countOfNewFiles = 0
                // Keyed by the selected position rather than the view's own index. They match
                // because only the selected view reaches this branch.
                when (tabs.selectedTabPosition) {
                    0 -> appSettings.lastItemDate(PrefKeys.VIDEOS_DATE, badgeCount.lastItemDate)
                    1 -> appSettings.lastItemDate(PrefKeys.AUDIOS_DATE, badgeCount.lastItemDate)
                    2 -> appSettings.lastItemDate(PrefKeys.IMAGES_DATE, badgeCount.lastItemDate)
                    3 -> appSettings.lastItemDate(PrefKeys.DOCS_DATE, badgeCount.lastItemDate)
                }
            }
        } else {
            view.findViewById<TextView>(R.id.badge).visibility = View.GONE
        }

        view.findViewById<ImageView>(R.id.tabImage).setColorFilter(tabTextColor)
        view.findViewById<TextView>(R.id.tabTitle).setTextColor(tabTextColor)
    }

    /**
     * kind picks the action: 0 creates a directory in the current file manager, 1 opens search.
     * Other values do nothing.
     */
    class OnToolbarClickListener(private val kind: Int,
                                 private val fragment: CategoriesFragment) : View.OnClickListener {

        override fun onClick(v: View?) {
            when (kind) {
                0 -> {
                    val fileManager = fragment.fileManager

                    if (fileManager != null) {
                        val fragmentManager = fileManager.parentFragmentManager
                        val dialogFragment =
                                CreateDirectoryDialog()

                        // The dialog cannot be dismissed by back or outside taps. It is shown on
                        // the file manager's parent manager and wired to the file manager both as
                        // its stored dialog and as its listener.
                        dialogFragment.isCancelable = false
                        dialogFragment.show(fragmentManager, "dialog_fragment_tag_create_directory")
                        fileManager.createDirectoryDialog = dialogFragment
                        dialogFragment.listener = fileManager
                    }
                }
                1 -> {
                    val pref = fragment.context?.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
                    when (fragment.tabs.selectedTabPosition) {
                        0 -> fragment.logTabEvent("tab_video", pref?.getInt("tab_video_files", -1).toString(), "search")
                        1 -> fragment.logTabEvent("tab_audio", pref?.getInt("tab_audio_files", -1).toString(), "search")
                        2 -> fragment.logTabEvent("tab_images", pref?.getInt("tab_images_files", -1).toString(), "search")
                        3 -> fragment.logTabEvent("tab_doc", pref?.getInt("tab_doc_files", -1).toString(), "search")
                        4 -> fragment.logTabEvent("tab_downloads", pref?.getInt("tab_downloads_files", -1).toString(), "search")
                        else -> fragment.logTabEvent("tab_files", 0.toString(), "search")
                    }
                    // The search page is filtered by the selected tab and reports selections back
                    // to this fragment.
                    fragment.listener
                            ?.let {
                                it.onSearchOpened(
                                        SearchFragment.newInstance(
                                                when (fragment.tabs.selectedTabPosition) {
                                                    0 -> MediaFilter.VIDEO
                                                    1 -> MediaFilter.AUDIO
                                                    2 -> MediaFilter.IMAGES
                                                    3 -> MediaFilter.DOCUMENTS
                                                    4 -> MediaFilter.DOWNLOADS
                                                    else -> MediaFilter.ALL_FILES
                                                }
                                        ).apply {
                                            fileSelectionListener = fragment
                                        }
                                )
                            }
                }
            }
        }
    }

    /**
     * Dismisses the guide. Paging is unlocked and guideShown is reset even when the overlay is
     * already gone, and only then does the method return early.
     */
    override fun onSelectionCleared() {
        guideShown = false

        viewPager.disable = false

        if (guideBg.visibility == View.GONE) return

        logTabEvent("tab_video", "mp4", "shading_play")

        // Hides the guide overlay in every child page that exists. Pages not yet
        // created return null and are skipped.
        adapter.getDocumentsFragment()?.apply {
            // The guide is recorded as shown only when the documents page actually had it visible.
            if (guideVisible) App.appSettings.onGuideShown()
            guideVisible = false
            guideBg?.visibility = View.GONE
        }
        adapter.getVideosFragment()?.apply {
            hideGuideBg()
        }
        adapter.getAudiosFragment()?.apply {
            hideGuideBg()
        }
        adapter.getImagesFragment()?.apply {
            hideGuideBg()
        }

        // On API 21 and above the overlay fades out over 1000 ms and is set to GONE when the
        // animation ends, and the host is told the guide was dismissed.
        if (Build.VERSION.SDK_INT >= 21) {
            val animation: Animation = AlphaAnimation(1.0f, 0.0f).apply {
                duration = 1000
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        guideBg?.visibility = View.GONE
                    }

                    override fun onAnimationStart(animation: Animation) {}

                })
            }
            guideBg.startAnimation(animation)
            listener?.onButtonGuideDismissed()
        }
    }

    /**
     * Shows the guide: paging is locked and, on API 21 and above, the overlay is made visible
     * while fading in over 1000 ms, then the host is notified.
     */
    override fun onItemsChanged() {
        guideShown = true
        viewPager.disable = true

        if (Build.VERSION.SDK_INT >= 21) {
            val animation: Animation = AlphaAnimation(0.0f, 1.0f).apply {
                duration = 1000
            }
            guideBg.startAnimation(animation)

            guideBg.visibility = View.VISIBLE

            listener?.onTutorialShown()
        }
    }

    /**
     * The three values are passed twice to trackEvent in different orders, followed by null and 0.
     */
    fun logTabEvent(tabName: String, fileType: String, category: String) {
        AnalyticsLogger(activity).trackEvent(
            tabName, fileType, category, tabName, category, fileType, null, 0
        )
    }

    /**
     * Forwarded to the host unchanged.
     */
    override fun setLoading(isLoading: Boolean) {
        listener?.onLoadingChanged(isLoading)
    }

    /**
     * Forwarded to the host unchanged.
     */
    override fun onItemSelected(isActionAvailable: Boolean, file: FileItem?, fragment: FileManagerFragment) {
        listener?.onFileAction(isActionAvailable, file, fragment)
    }

    override fun showFileList(fileManagerFragment: FileManagerFragment, path: String?) {
        // Stored so the new-folder button can open its dialog against this file manager.
        fileManager = fileManagerFragment
        listener?.onFolderChosen(fileManagerFragment, path)
    }
}
