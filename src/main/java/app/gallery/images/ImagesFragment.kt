/*
 * Shows the device's images in a three-column grid, sorted and grouped by the tab type in app
 * settings, and drives a floating guide animation and a guide background over that grid. A load
 * starts on every resume and whenever App.filesChangedLiveData fires. Each load runs on the IO
 * scheduler, sorts the images, and inserts null cells so each group begins on a new row. It then
 * replaces the adapter items on the main thread and switches between the list and the empty state.
 * ImagesCallback reports a cleared selection, a shown guide background and an empty list.
 */
package app.gallery.images

import app.analytics.AnalyticsLogger
import app.analytics.MimeTypeResolver
import app.data.model.DocumentModel
import app.browser.BaseFragment
import app.gallery.images.adapter.ImagesAdapter
import app.data.settings.PrefKeys
import app.ui.listeners.GridSpacingDecoration
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.example.savefromNew.App
import com.example.savefromNew.R
import com.example.savefromNew.fragment.images.ImagesGridLayoutManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_images.*
import unnamed.ImagesSorter

/**
 * Acts as the adapter's listener, so image taps from ImagesAdapter arrive in openImage.
 */
class ImagesFragment : BaseFragment(), ImagesAdapter.ImagesAdapterListener {

    private lateinit var adapter: ImagesAdapter
    /**
     * True while the guide background is showing; set when a load finds items and
     * shouldShowGuideBg allows it, cleared by hideGuideBg.
     */
    var guideBgVisible: Boolean = false
    /**
     * Optional receiver of list events; each call site checks it for null first, so an unset
     * callback just skips the notification.
     */
    var callback: ImagesCallback? = null
    /**
     * Holds each load subscription so that onDetach can stop any load still running.
     */
    private var disposables = CompositeDisposable()

    interface ImagesCallback{
        fun onItemsChanged()
        fun onSelectionCleared()
        fun onListEmpty()
    }

    /**
     * Runs when the adapter opens an image. It hides the guide background and tells the callback
     * the selection is cleared. It then records the play in app settings and logs a play event
     * with the extension under the images tab. Last, it cancels the notification tied to fileName
     * if the fragment still has an activity.
     */
    override fun openImage(extension: String, fileName: String)
    {
        hideGuideBg()
        if (callback != null)
            callback!!.onSelectionCleared()


        App.appSettings.onImagePlayed()
        App.appSettings.onPlayStarted()

        logEvent("play", "tab_images", extension)
        activity?.let { cancelNotification(fileName, it) }
    }

    /**
     * Returns true only if the floating guide was visible and is now hidden, so callers can tell
     * whether this call consumed the action; clearing the animation stops it before the view is
     * removed.
     */
    override fun hideGuide(): Boolean
    {
        if (guide.visibility == View.VISIBLE)
        {
            guide.animation = null
            guide.visibility = View.GONE
            return true
        }
        return false
    }

    /**
     * guideBg is read with a safe call, so this works even when the view is gone; the flag is
     * cleared in every case.
     */
    fun hideGuideBg()
    {
        this.guideBgVisible = false
        guideBg?.visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.fragment_images, container, false)

    }

    /**
     * Stops any load still in progress so its result never reaches the views of a detached
     * fragment.
     */
    override fun onDetach() {
        super.onDetach()
        disposables.dispose()
    }

    /**
     * Reloads on each resume so images added while the fragment was hidden appear.
     */
    override fun onResume() {
        super.onResume()
        loadImages()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        // Bound to the view lifecycle, so the observer is removed when the view is destroyed and a
        // re-created view registers a single new one.
        App.filesChangedLiveData.observe(viewLifecycleOwner, Observer { loadImages() })
        guideBgItem.setOnClickListener(GuideClickListener.firstGuideClick)
        guideBgItemSecond.setOnClickListener(GuideClickListener.secondGuideClick)

        // A fresh container is needed because onDetach disposed the previous one, and RxJava
        // disposes at once anything added to a disposed CompositeDisposable.
        disposables = CompositeDisposable()

        val activity = activity

        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener()
        {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)
            {
                super.onScrolled(recyclerView, dx, dy)
                // Any scroll in either direction hides the floating guide; the zero-delta calls
                // RecyclerView makes after layout leave it in place.
                if (dy != 0 || dx != 0)
                {
                    hideGuide()
                }
            }
        })

        context?.let { context ->

            val appAnalytics = AnalyticsLogger(activity)
            // Read once here because the getter queries the display on every access.
            val columnWidth = columnWidth

            adapter = ImagesAdapter(context, appAnalytics, columnWidth, this)

            // Spacing and layout manager both use COLUMNS_COUNT so cells and gaps line up.
            recycler.addItemDecoration(GridSpacingDecoration(COLUMNS_COUNT,
                resources.getDimensionPixelSize(R.dimen.images_horizontal_margin)))
            recycler.layoutManager = ImagesGridLayoutManager(context, context, COLUMNS_COUNT, this)
            recycler.adapter = adapter
        }

        (guide.layoutParams as FrameLayout.LayoutParams).apply {
            // Shifts the guide past the first column plus the outer margin, so it starts over the
            // second column.
            marginStart = columnWidth + resources.getDimensionPixelOffset(R.dimen.images_horizontal_margin)
        }

        (guideBgItem.layoutParams as LinearLayout.LayoutParams).apply {
            // Sized to one row: a column width plus an item margin plus half the outer margin, and
            // offset like the guide plus that same half margin.
            height = columnWidth + resources.getDimensionPixelOffset(R.dimen.image_item_margin) + resources.getDimensionPixelOffset(R.dimen.images_horizontal_margin) / 2
            marginStart = columnWidth + resources.getDimensionPixelOffset(R.dimen.images_horizontal_margin) + resources.getDimensionPixelOffset(R.dimen.images_horizontal_margin) / 2
        }

    }

    /**
     * Every call adds a new subscription to disposables and does not cancel earlier ones; the last
     * load to finish sets the adapter's items.
     */
    private fun loadImages()
    {
        val disposable = Observable.just(Unit)
            .subscribeOn(Schedulers.io())
            .map {
                // A list of size 0 or 1 skips sorting in every branch below; the ImagesSorter
                // argument picks the ordering for each tab type.
                val images = MimeTypeResolver().getImages(context)
                when (App.appSettings.tabType())
                {
                    TabType.TIME ->
                    {
                        if (images.size > 1)
                            Collections.sort(images, ImagesSorter(3))
                    }
                    TabType.POPULARITY ->
                    {
                        if (images.size > 1)
                        {
                            Collections.sort(images, ImagesSorter(5))
                        }
                    }
                    TabType.SPEED ->
                    {
                        if (images.size > 1)
                            Collections.sort(images, ImagesSorter(4))
                    }
                    TabType.SIZE ->
                    {
                        if (images.size > 1)
                            Collections.sort(images, ImagesSorter(1))
                    }
                    TabType.ALPHABET ->
                    {
                        if (images.size > 1)
                            Collections.sort(images, ImagesSorter(2))
                    }
                    TabType.ALPHABET_REVERSED ->
                    {
                        if (images.size > 1)
                            Collections.sort(images, ImagesSorter(0))
                    }
                }

                images
            }
            .map { images ->
                when (App.appSettings.tabType())
                {
                    // These tabs show no group headers: each image gets an empty group label and
                    // no null padding is inserted.
                    TabType.POPULARITY, TabType.ALPHABET ->
                    {
                        val docs = ArrayList<DocumentModel?>()
                        images
                            .forEach { file -> docs.add(DocumentModel("", file)) }
                        return@map docs
                    }
                    TabType.TIME, TabType.ALPHABET_REVERSED ->
                    {
                        val docs = ArrayList<DocumentModel?>()
                        // Groups by day: the label is the formatted file date, so images from the
                        // same calendar day in the default locale share a group.
                        val dateFormat = SimpleDateFormat("dd, MMM yyyy", Locale.getDefault())
                        images
                            .forEach { file ->
                                val date = dateFormat.format(Date(file.date))
                                val doc = DocumentModel(date, file)

                                // fill the rest of the row with empty cells before a new group
                                val mod = docs.size % 3
                                // Example: with 4 cells so far, mod is 1; if the new label differs
                                // from the last cell's, 3 - 1 = 2 nulls are added, so the new
                                // group starts at index 6, the first cell of the third row. With
                                // mod 0 the row is already full and nothing is added.
                                if (docs.isNotEmpty() && docs.last() != null)
                                {
                                    val currentDate = docs.last()!!.date
                                    if (currentDate != doc.date && mod != 0)
                                    {
                                        for (it in 1..(3 - mod))
                                        {
                                            docs.add(null)
                                        }
                                    }
                                }

                                docs.add(doc)
                            }

                        return@map docs
                    }
                    // Groups by the size label instead of the date; the date field of
                    // DocumentModel holds that label here, and padding works as in the date
                    // branch.
                    TabType.SPEED ->
                    {
                        val docs = ArrayList<DocumentModel?>()

                        images.forEach { image ->
                            val doc = DocumentModel(this.getSizeLabel(image), image)
                            // fill the rest of the row with empty cells before a new group
                            val mod = docs.size % 3
                            if (docs.isNotEmpty() && docs.last() != null)
                            {
                                val currentDate = docs.last()!!.date
                                if (currentDate != doc.date && mod != 0)
                                {
                                    for (it in 1..(3 - mod))
                                    {
                                        docs.add(null)
                                    }

                                }
                            }

                            docs.add(doc)
                        }

                        return@map docs
                    }
                    else -> {}
                }

                // Reached for SIZE and any tab type not handled above, with the same size-label
                // grouping and padding as SPEED.
                val docs = ArrayList<DocumentModel?>()

                images.forEach { image ->
                    val doc = DocumentModel(this.getSizeLabel(image), image)
                    // fill the rest of the row with empty cells before a new group
                    val mod = docs.size % 3
                    if (docs.isNotEmpty() && docs.last() != null)
                    {
                        val currentDate = docs.last()!!.date
                        if (currentDate != doc.date && mod != 0)
                        {
                            for (it in 1..(3 - mod))
                            {
                                docs.add(null)
                            }

                        }
                    }

                    docs.add(doc)
                }

                return@map docs
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                // loading comes from the synthetic view lookup, which yields null once the
                // fragment has no view, so a result arriving after the view is gone is dropped.
                if (loading == null)
                {
                    return@subscribe
                }

                adapter.items = it
                adapter.notifyDataSetChanged()

                // An empty list reports onListEmpty only while the FIRST_RUN preference is false
                // or unset.
                if (it.isEmpty())
                {
                    if (!App.appSettings.preferences.getBoolean(PrefKeys.FIRST_RUN.key, false))
                    {
                        if (callback != null){
                            callback!!.onListEmpty()
                        }
                    }
                }else{
                    val visitCount = App.appSettings.imageVisitCount()
                    if (visitCount < 3)
                    {
                        // The guide animation needs fewer than 3 visits, fewer than 2 earlier
                        // showings, and App.imagesGuideShown unset. Setting the flag keeps later
                        // loads from starting it again.
                        if (App.appSettings.guideShownCount() < 2 && !App.imagesGuideShown)
                        {
                            App.imagesGuideShown = true
                            guide.visibility = View.VISIBLE
                            guide.animation = AnimationUtils.loadAnimation(context, R.anim.floating_animation_horizontal)
                        }
                    }

                    // Independent of the guide animation: the background and onItemsChanged depend
                    // only on shouldShowGuideBg.
                    if (App.appSettings.shouldShowGuideBg())
                    {
                        guideBgVisible = true
                        guideBg.visibility = View.VISIBLE

                        if (callback!=null){
                            callback!!.onItemsChanged()
                        }
                    }
                }

                if (loading == null) return@subscribe
                // Counted only when the views still exist and the new list has been applied.
                App.appSettings.onListShown()
                loading.visibility = View.GONE

                // Reads adapter.items, which at this point is the same list just assigned from the
                // result.
                if (adapter.items.isEmpty())
                {
                    recycler.visibility = View.GONE
                    emptyState.visibility = View.VISIBLE
                }
                else
                {
                    recycler.visibility = View.VISIBLE
                    emptyState.visibility = View.GONE
                }
            }, Throwable::printStackTrace)

        disposables.add(disposable)
    }

    /**
     * Example: a 1080 px wide display with an all-around margin of 48 px gives (1080 - 48) / 3 =
     * 344 px per column, with integer division dropping any remainder. Without an activity the
     * size stays 0 by 0.
     */
    private val columnWidth: Int
        get() {
            val activity = activity
            val display = activity?.windowManager?.defaultDisplay

            val size = Point()
            display?.getSize(size)

            return (size.x - resources.getDimensionPixelOffset(R.dimen.images_horizontal_margin_all)) / COLUMNS_COUNT
        }

    /**
     * index selects the branch in onClick; the companion provides the two shared instances
     * attached to guideBgItem and guideBgItemSecond in onViewCreated.
     */
    class GuideClickListener(private val index: Int) : View.OnClickListener {
        companion object{
            val firstGuideClick = GuideClickListener(0)
            val secondGuideClick = GuideClickListener(1)
        }
        override fun onClick(v: View?) {
            when (index){
                0->
                {
                }
                1->
                {

                }
            }
        }
    }

    companion object {
        /**
         * Used for the grid, the spacing decoration and the column width; the row padding in
         * loadImages writes the same 3 directly.
         */
        private const val COLUMNS_COUNT = 3
    }
}
