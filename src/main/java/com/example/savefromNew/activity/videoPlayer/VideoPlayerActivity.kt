/*
 * Plays local video or audio files, or one URI handed over by another app, in a shared ExoPlayer
 * held by App.fileStore. onCreate picks the source from the intent action and saved state, playUri
 * builds progressive media sources for that player, and setupItems stores the list in the
 * PlayerViewModel and picks video or audio mode. The App flags isPlayerActive, isPlayerRetained
 * and isPlaybackPaused decide whether the player is reused, kept or released across activity
 * lifecycles. Callbacks from the file store, plus a one-second timer, drive the "next" guide
 * tooltip and analytics events. In audio mode a PlayerNotificationManager shows the current item's
 * title and album art.
 */
package com.example.savefromNew.activity.videoPlayer

import app.analytics.AnalyticsLogger
import app.analytics.MimeTypeResolver
import app.data.model.FileItem
import app.player.viewmodel.AlarmScheduleObserver
import app.player.viewmodel.PlayerUiRunnable
import app.player.viewmodel.PlayerViewModel
import app.player.viewmodel.TitleChangeObserver
import app.player.viewmodel.store.FileStoreImpl
import app.data.settings.PrefKeys
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.example.savefromNew.App
import com.example.savefromNew.R

import kotlinx.android.synthetic.main.activity_video_player.*

import java.io.File
import java.io.FileNotFoundException
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import kotlin.math.max

import unnamed.VideoPlayerClickListener

/**
 * The same id is used to post the audio notification and to cancel it in onCreate and
 * cleanupPlayer, so both cancel calls remove that notification.
 */
private const val NOTIFICATION_ID = 1

class VideoPlayerActivity : AppCompatActivity(), FileStoreImpl.Listener, View.OnTouchListener {
    /**
     * Handed to the file store through setTitles. The observer added in setupPlayer updates the
     * title and artwork, and onBackPressed adds further observers to the same LiveData.
     */
    private lateinit var titles: MutableLiveData<String>
    private lateinit var viewModel: PlayerViewModel
    /**
     * Taken from the "senderTab" extra. The default "other_app" is the only value that logs the
     * "oa_play" event in onCreate.
     */
    private lateinit var sender: String
    lateinit var analyticHelper: AnalyticsLogger
    private var notificationHelper: PlayerNotificationManager? = null
    private var timer: Timer? = null
    /**
     * Set only by onBackPressed, so onStop releases the player only after a back press and not
     * when the screen is just hidden.
     */
    private var backPressed = false
    /**
     * Y coordinate of the last ACTION_DOWN, compared with the ACTION_UP position in onTouch.
     */
    private var touchStartY = 0f

    /**
     * Read from the "calling_tab_index" extra. tabName maps it for analytics, and closeWithResult
     * sends it back in the result.
     */
    var callingTabIndex = 1

    /**
     * A null receiver plays the "files" list from the intent. A non-null receiver plays that
     * single URI. The existing shared player is reused when App.isPlayerActive is set.
     */
    fun Uri?.playUri() {
        // Runs first so the controller listener and the titles observer exist before any title or
        // item list is published.
        setupPlayer()
        if (App.isPlayerActive) {
            // A running session keeps its player and playlist, so the null-receiver path below
            // does not prepare new sources for it.
            videoView.player = App.fileStore.player
        } else {
            // The store gets this activity as its context before initPlayer. The `!!` expects
            // initPlayer to leave a non-null player.
            videoView.player = App.fileStore.apply {
                context = this@VideoPlayerActivity
                initPlayer()
            }.player!!
        }

        if (this != null) {
            // The title is a display name only. For content URIs it comes from
            // OpenableColumns.DISPLAY_NAME, and a null cursor or name gives an empty title.
            val path = if (this.scheme == "content") {
                val cursor = contentResolver.query(this, null, null, null, null)
                if (cursor != null) cursor.moveToFirst()
                val name = cursor?.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                cursor?.close()
                name ?: ""
            } else {
                this.toFile().name
            }

            videoTitle.text = path
            image_view_collapse_player.visibility = GONE
            // This one-item list holds only the display name, so the name's extension is what
            // setupItems uses to choose video or audio mode.
            setupItems(arrayListOf(FileItem(path)))
            App.fileStore.apply store@{
                val userAgent = Util.getUserAgent(context, context.getString(R.string.app_name))
                val dataSourceFactory = DefaultDataSourceFactory(context, userAgent)
                // The source is built from the original URI, not from the display name, so
                // playback does not depend on the name lookup.
                val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory()).createMediaSource(this@playUri)

                player?.apply {
                    addListener(this@store)
                    // prepare with resetPosition and resetState both true drops any earlier
                    // playlist and position, so only this URI plays.
                    prepare(videoSource, true, true)
                    setPlayWhenReady(true)
                }
                // Gives the store the same one-item list that setupItems just stored, so window
                // index 0 lines up with it.
                files = viewModel.mediaItems
                setTitles(titles)
            }
            // The return keeps a single URI from also loading the "files" list below.
            return
        }
        // The list path expects a "files" extra of FileItems and a "videoPosition" index into it.
        val items = intent.getParcelableArrayListExtra<FileItem>("files")
        if (items != null) {
            val vPosition = intent.getIntExtra("videoPosition", 0)
            setupItems(items)
            //previus and next button visual and media items
            if (!App.isPlayerActive) {
                App.fileStore.apply store@{
                    this.files = items
                    val currentPosition: Int = intent.getIntExtra("videoPosition", 0)
                    val userAgent = Util.getUserAgent(context, context.getString(R.string.app_name))
                    val mediaSource = ConcatenatingMediaSource()

                    // One progressive source per item, each from a file URI of its path, added in
                    // list order so window i plays items[i].
                    for (i in items) {
                        val dataSourceFactory = DefaultDataSourceFactory(context, userAgent)
                        val videoSource =
                            ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory()).createMediaSource(Uri.fromFile(File(i.path)))
                        mediaSource.addMediaSource(videoSource)
                    }
                    player?.apply {
                        currentWindowIndex
                        prepare(mediaSource, false, false)
                        addListener(this@store)
                        // Seeks to the window given by videoPosition at that window's default
                        // start. For example, videoPosition 2 starts the third file.
                        seekTo(currentPosition, C.TIME_UNSET)
                        setPlayWhenReady(true)
                    }
                }
                // Later launches and recreations see this flag and reuse the prepared player
                // instead of rebuilding it.
                App.isPlayerActive = true
            }

            // vPosition must be a valid index into items, or this lookup throws.
            val item = items[vPosition]
            val itemFile = item.name
            println(itemFile)
            val videoPosition = intent.getIntExtra("videoPosition", 0)
            println(videoPosition)
        }
    }

    /**
     * The slide animation applies to every finish, including the one from closeWithResult.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_to_bottom)
    }

    /**
     * Listener callback from App.fileStore, which onResume registers. It hides the guide and
     * clears the paused flag that onPlaybackStopped sets.
     */
    override fun onPlaybackStarted() {
        hideGuide()
        App.isPlaybackPaused = false
    }

    /**
     * After super finishes, the activity detaches from the store and clears both flags. That lets
     * cleanupPlayer in onStop release the player, and makes the next launch build a fresh one.
     */
    override fun onBackPressed() {
        backPressed = true
        super.onBackPressed()
        App.fileStore.listener = null
        App.isPlayerRetained = false
        App.isPlayerActive = false

        if (!isChangingConfigurations) {
            // Only video mode is paused here. Audio keeps playing until cleanupPlayer runs.
            if (viewModel.isVideoMode) {
                App.fileStore.apply {
                    player?.setPlayWhenReady(false)
                    player?.playbackState
                }
            }
        }
        // With no playback queue both values are 0. Since 0 < 0 is false, neither observer below
        // is attached.
        val position = App.fileStore.playbackQueue()?.currentPosition ?: 0L
        val duration = App.fileStore.playbackQueue()?.duration ?: 0L

        // The first branch runs when position is less than duration but above 97% of it. With
        // duration 100000 it covers positions from 97001 to 99999. Positions of 97000 or below use
        // AlarmScheduleObserver. A position equal to or above duration attaches no observer.
        if (position > duration.toDouble() * 0.97 && position < duration) {
            titles.observe(this, TitleChangeObserver(this))
        } else if (position < duration) {
            // The observer receives the position captured at the moment back was pressed.
            titles.observe(this, AlarmScheduleObserver(this, position))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        // Created before playback starts, because playUri calls setupPlayer, and setupPlayer calls
        // trackBrowserPlay, which uses analyticHelper.
        analyticHelper = AnalyticsLogger(this)

        sender = intent.getStringExtra("senderTab") ?: "other_app"

        // This runs only on a fresh start with no shared session. It drops any leftover timer,
        // notification and player before a new one is built. Setting isPlayerRetained stops
        // cleanupPlayer from releasing the player until onBackPressed clears the flag.
        if (!App.isPlayerActive) {
            if (savedInstanceState == null) {
                App.isPlayerRetained = true
                timer?.cancel()
                NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID)
                App.fileStore.releasePlayer()
                notificationHelper?.setPlayer(null)
            }
        }
        //keep screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // titles and viewModel are lateinit and must be set before the when block below, since
        // playUri and setupPlayer read both.
        titles = MutableLiveData()
        viewModel = ViewModelProviders.of(this).get(PlayerViewModel::class.java)

        // Each control gets a VideoPlayerClickListener built from its own index and this activity.
        closeGuide.setOnClickListener(VideoPlayerClickListener(0, this))

        volume.setOnClickListener(VideoPlayerClickListener(1, this))

        close.setOnClickListener(VideoPlayerClickListener(2, this))

        exo_prev.setOnClickListener(VideoPlayerClickListener(3, this))

        exo_next.setOnClickListener(VideoPlayerClickListener(4, this))

        image_view_collapse_player.setOnClickListener(VideoPlayerClickListener(5, this))

        edit.setOnClickListener(VideoPlayerClickListener(6, this))

        if (intent != null) {
            callingTabIndex = intent.getIntExtra("calling_tab_index", 1)
        }

        when {
            // A share with no EXTRA_STREAM passes null to playUri, which then falls back to the
            // "files" list.
            Intent.ACTION_SEND == intent.action && intent.type != null && savedInstanceState == null -> {
                val streamUri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                streamUri.playUri()
            }
            Intent.ACTION_VIEW == intent.action && intent.type != null && savedInstanceState == null -> {
                intent.data.playUri()
            }

            // A plain first launch plays the "files" list from the intent.
            savedInstanceState == null -> {
                null.playUri()
            }
            else -> {
                // On recreation the playlist is not rebuilt. The view is bound to the store's
                // existing player, or to a newly initialised player when none exists, and the view
                // model keeps its items.
                setupPlayer()
                videoView.player = App.fileStore.let {
                    it.player ?: run {
                        it.context = this
                        it.initPlayer()
                        it.player!!
                    }
                }
            }
        }
        // Artwork in the player view is disabled. Audio art is shown in audioImage by the titles
        // observer in setupPlayer.
        videoView.setUseArtwork(false)
        trackBrowserPlay()

        // Only launches from another app log an event here, and it uses the first item's
        // extension.
        analyticHelper.let {
            when (sender) {
                "other_app" ->
                    it.trackEvent(
                        "undefined_tab",
                        viewModel.mediaItems?.get(0)?.extension,
                        "oa_play",
                        "undefined_tab",
                        "oa_play",
                        viewModel.mediaItems?.get(0)?.extension,
                        null,
                        0
                    )

                else -> {

                }
            }

        }

        // Fires after 1 s and then every second until cleanupPlayer cancels it. runOnUiThread is
        // needed because the task touches views from the timer thread.
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    // Example: with 60000 and 45000 both tests pass, because 60000 > 20000 and the
                    // difference 15000 < 20000. The guide then shows unless VIDEO_GUIDE is set or
                    // viewModel.guideClosed.
                    if (videoView.player.duration > 20000 && videoView.player.duration - videoView.player.contentPosition < 20000)
                        if (!App.appSettings.preferences.getBoolean(PrefKeys.VIDEO_GUIDE.key, false)) {
                            if (!viewModel.guideClosed) {
                                videoView.showController()
                                showGuide()
                            }
                        }
                }
            }
        }, 1000, 1000)

        // With a single item there is nothing to go back to, so the previous button shows a
        // shadowed icon.
        if (viewModel.mediaItems?.size == 1) {
            Glide.with(this)
                .load(resources.getDrawable(R.drawable.ic_previus_shadow))
                .into(exo_prev)
        }
        App.isPlaybackPaused = false

        // Swipe-to-close is wired only in audio mode.
        if (!viewModel.isVideoMode) {
            videoView.setOnTouchListener(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy. cleanupPlayer still keeps the player during configuration
        // changes and while isPlayerRetained is set.
        cleanupPlayer()
    }

    override fun onResume() {
        super.onResume()
        // Re-registers on every resume, because onBackPressed and closeWithResult set the listener
        // to null.
        App.fileStore.listener = this
        // A startTime of 0 means no seek. It is taken once, so a later resume keeps the progress.
        val startTime = intent.getLongExtra("startTime", 0)
        if (startTime != 0L) {
            App.fileStore.player?.seekTo(startTime)
            intent.removeExtra("startTime")
        }

        // Every resume restarts playback, even if the user had paused it before leaving.
        App.fileStore.apply {
            player?.apply {
                setPlayWhenReady(true)
            }
            player?.playbackState
        }

        val runnable = PlayerUiRunnable(this@VideoPlayerActivity)
        val handler = Handler()
        // PlayerUiRunnable is posted to this thread's looper 150 ms after resume.
        handler.postDelayed(runnable, 150)

        // Audio mode locks portrait and keeps the controller visible: a timeout of 0 and no
        // hide-on-touch stop it from auto-hiding.
        if (!viewModel.isVideoMode) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            videoTopBar.visibility = GONE
            audioContainer.visibility = VISIBLE
            videoView.controllerShowTimeoutMs = 0
            videoView.controllerHideOnTouch = false
            videoTopBar.visibility = VISIBLE
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving by home or task switch keeps the player alive. Only a back press leads to a
        // release here.
        if (backPressed) cleanupPlayer()
    }
    /**
     * Returning false on ACTION_DOWN lets the player view handle the touch as well. ACTION_UP
     * closes only when the finger ends more than 150 px below the start. For example, down at 300
     * and up at 460 closes (450 < 460), while up at 440 does not.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        var touchY: Float? = null
        touchY = event?.y
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                touchY?.also {
                touchStartY = it
                return false
                }
            }

            MotionEvent.ACTION_UP -> {
                touchY?.also {
                if (touchStartY + 150 < it) {
                    closeWithResult()
                    return true
                }
                }
            }
        }
        return false
    }

    /**
     * Index 1, also the default callingTabIndex, maps to "tab_video". Any index outside 1 to 5
     * falls back to "tab_files".
     */
    fun tabName(i: Int): String {
        return when (i) {
            1 -> "tab_video"
            2 -> "tab_audio"
            3 -> "tab_images"
            4 -> "tab_doc"
            5 -> "tab_downloads"
            else -> "tab_files"
        }
    }

    fun closeWithResult() {
        // The current item is matched by audioTitle, so an unmatched title logs an empty
        // extension.
        val item = viewModel.mediaItems?.firstOrNull {  it.name  ==  audioTitle.text.toString()}
        val extension =   item?.extension ?: ""
        analyticHelper.trackEvent("tab", "hide", extension, "tab", extension, "hide", null, 0)
        // as on back, the closed screen hears the player no more; the mini player goes on with it
        App.fileStore.listener = null
        // Returns the calling tab index so the launching screen can tell which tab started
        // playback.
        setResult(RESULT_OK, Intent().putExtra("calling_tab_index", callingTabIndex))
        finish()
    }

    /**
     * The timer is always cancelled. The player and notification are kept across configuration
     * changes and while isPlayerRetained is set.
     */
    fun cleanupPlayer() {
        timer?.cancel()
        if (!isChangingConfigurations && !App.isPlayerRetained) {
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID)
            App.fileStore.releasePlayer()
            // Detaches the notification manager from the released player.
            notificationHelper?.setPlayer(null)
        }
    }
    fun currentExtension(): String? {
        // Returns null when the store has no playback queue. The window index matches mediaItems
        // because sources were added in list order.
        val i = App.fileStore.playbackQueue()?.currentWindowIndex ?: return null
        val item = viewModel.mediaItems?.get(i)
        val extension = item?.extension
        return extension
    }

    fun hideGuide(){
        // Restores the 10-second controller timeout that showGuide set to 0, and removes the
        // highlight from the next button.
        videoView.controllerShowTimeoutMs = 10000
        guide.animation = null
        guide.visibility = GONE
        exo_next.background = null
    }
    fun trackBrowserPlay(){
        val index = App.fileStore.playbackQueue()?.currentWindowIndex
        // true only when the current item's path contains "VideoDownloaderPro". Any null along the
        // chain leaves it null, and then no event is sent.
        val isDownloaded = index?.let { viewModel.mediaItems?.get(it)?.path?.contains("VideoDownloaderPro") }
        val currentIndex = App.fileStore.playbackQueue()?.currentWindowIndex
        val extension = currentIndex?.let { viewModel.mediaItems?.get(it)?.extension }
        val name = tabName(callingTabIndex)
        if (isDownloaded != null && isDownloaded == true) {
            analyticHelper.apply {
                trackEvent(name, extension, "browser_play", name, "browser_play", extension, null, 0)
            }
        }

    }

    companion object {
        /**
         * Exposes the private viewModel to code outside this class.
         */
        @JvmStatic
        fun getViewModel(activity: VideoPlayerActivity) = activity.viewModel

        /**
         * Logs a "play" event for the current tab and extension, then the conditional browser_play
         * event.
         */
        fun trackPlayEventOf(activity: VideoPlayerActivity) {
            activity.analyticHelper.trackEvent(
                activity.tabName(activity.callingTabIndex),
                activity.currentExtension(),
                "play",
                activity.tabName(activity.callingTabIndex),
                "play",
                activity.currentExtension(),
                null,
                0
            )
          activity.trackBrowserPlay()
        }
        fun hideSystemUiOf(activity: VideoPlayerActivity) {
            // Hides the status and navigation bars in sticky immersive mode, while the layout
            // still extends under them.
            activity.window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                    )
        }
        /**
         * A null context throws. Otherwise MediaStore is searched for a music row whose DATA
         * column equals the file's absolute path. The first match's ALBUM_ID is appended to the
         * albumart content URI. A null file, no match or an SQLiteException returns Uri.EMPTY,
         * which callers test for.
         */
        fun getAlbumArtUri(context: VideoPlayerActivity?, file: File?): Uri {
           return when {
                context == null -> {
                    throw NullPointerException()
                }
               file != null -> {
                   try {
                       val cursor = context.contentResolver.query(
                               MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                               arrayOf(MediaStore.Audio.AudioColumns.ALBUM_ID),
                               MediaStore.Audio.AudioColumns.IS_MUSIC + "=1 AND " + MediaStore.MediaColumns.DATA + " = ?",
                               arrayOf(file.absolutePath),
                               null
                       )
                       if (cursor != null && cursor.count > 0) {
                           cursor.moveToFirst()
                           val albumId =
                               cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID))
                           val sArtworkUri = Uri.parse("content://media/external/audio/albumart")
                           val albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId)
                           cursor.close()
                           albumArtUri
                       } else {
                           cursor?.close()
                           Uri.EMPTY
                       }
                   } catch (e: SQLiteException) {
                       Uri.EMPTY
                   }
               }
               else -> {
                   Uri.EMPTY
               }
            }
        }

        /**
         * Reads the title from the view that the current mode shows and returns the extension of
         * the first item with that name, or "" when none matches.
         */
        fun findExtensionByTitle(context: VideoPlayerActivity) :String {
            val name: String
            name= if (context.viewModel.isVideoMode){
             context.videoTitle.text.toString()
            }else{
               context.audioTitle.text.toString()
                }
        val list = context.viewModel.mediaItems
         return list?.find { it.name == name }?.extension ?: ""

            }


    }

    fun setupPlayer() {
        App.fileStore.apply{
            // The top bar shows and hides together with the player controller.
            videoView.setControllerVisibilityListener { visibility: Int ->
                videoTopBar.visibility = visibility
            }
            titles.observe(this@VideoPlayerActivity, object : Observer<String> {
            override fun onChanged(it: String?) {
               // isVideoMode is read when each title arrives, not when the observer is added, so
               // the mode that setupItems sets afterwards still applies.
               if(viewModel.isVideoMode){
                   videoTitle.text = it
                   image_view_collapse_player.visibility = GONE

               }else {
                  // Album art is looked up through the item whose name equals the new title. No
                  // match gives Uri.EMPTY.
                  val uri = viewModel.mediaItems?.find { x->x.name==it }?.path?.let { getAlbumArtUri(this@VideoPlayerActivity, File(it)) }
                        ?: Uri.EMPTY
                   if (uri != Uri.EMPTY) {
                       audioImage.setImageURI(uri)
                   }
                   // Falls back to the default icon when there is no art URI or when setImageURI
                   // left no drawable.
                   if((audioImage.drawable == null) || (uri == Uri.EMPTY)){
                       audioImage.setImageResource(R.drawable.ic_audio_player)
                   }
                   audioTitle.text = it
               }
            }
        })
            setTitles(titles)
            // Every setup writes false to "collapsed_players_timer_is_running" in the
            // "shared_prefs_events" preferences.
            this@VideoPlayerActivity.getSharedPreferences("shared_prefs_events", MODE_PRIVATE).edit().putBoolean("collapsed_players_timer_is_running", false).apply()
            trackBrowserPlay()
        }
        }

    fun showGuide() {
        // Shows only when the guide is hidden and there is more than one item, so a next item
        // exists.
        if (guide.visibility != VISIBLE && (viewModel.mediaItems?.size ?: 0) > 1) {
            tooltipText.text = if (viewModel.isVideoMode) getString(R.string.tap_to_play_next_video) else getString(R.string.tap_to_play_next_audio)
            // A timeout of 0 keeps the controller visible for as long as the guide is shown.
            // hideGuide restores it.
            videoView.controllerShowTimeoutMs = 0
            guide.visibility = VISIBLE
            exo_next.setBackgroundResource(R.drawable.next_button_bg)
            val anim = AnimationUtils.loadAnimation(this@VideoPlayerActivity, R.anim.floating_animation_vertical)
            guide.animation = anim

        }
    }

    override fun onAutoNext() {
        // Logs automatic advances to the next item for the current tab and extension.
        analyticHelper.trackEvent(tabName(callingTabIndex), currentExtension(), "auto_next_play", tabName(callingTabIndex), "auto_next_play", currentExtension(), null, 0)
    }

    override fun onPlaybackStopped() {
        // Same guide checks as the timer: the VIDEO_GUIDE preference must be unset and the guide
        // not closed in this view model.
        if (!App.appSettings.preferences.getBoolean(PrefKeys.VIDEO_GUIDE.key, false)) {
            if (!viewModel.guideClosed) {
                showGuide()
            }
        }
        // onPlaybackStarted resets this to false.
        App.isPlaybackPaused = true
        analyticHelper.trackEvent(tabName(callingTabIndex), currentExtension(), "stop_playing", tabName(callingTabIndex), "stop_playing", currentExtension(), null, 0)
    }

    fun setupItems(items: ArrayList<FileItem>) {
        videoTopBar.visibility = VISIBLE
        viewModel.mediaItems = items
        // The mode comes only from the first item's extension: the Videos tab's formats mean video,
        // and anything else means audio with a playback notification. items must not be empty.
        viewModel.isVideoMode = MimeTypeResolver().getMimeType(items[0]) == "video/*"
        if (!viewModel.isVideoMode) {

            // The channel id and the channel's visible name come from the same string resource.
            val channelId = getString(R.string.channel_name)
            val notificationListener =
                PlaybackNotificationListener(items)

            // Channels exist only from Android O, and notifications there need a channel.
            // IMPORTANCE_LOW avoids sound for the playback notification.
            if (Util.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager: NotificationManager=
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channel = NotificationChannel(channelId, getString(R.string.channel_name),
                    NotificationManager.IMPORTANCE_LOW )
                channel.description = getString(R.string.channel_description)
                notificationManager.createNotificationChannel(channel)
            }

            // Bound to videoView.player, so callers must set the player before calling setupItems,
            // as playUri does.
            notificationHelper = PlayerNotificationManager(
                this@VideoPlayerActivity,
                channelId,NOTIFICATION_ID,
                notificationListener
            )
            notificationHelper?.setSmallIcon(R.drawable.ic_audio_player)
            notificationHelper?.setPlayer(videoView.player)
        }
    }

    /**
     * Supplies notification content from its own copy of the item list, indexed by the player's
     * current window.
     */
    inner class PlaybackNotificationListener(private val items: ArrayList<FileItem>) : PlayerNotificationManager.MediaDescriptionAdapter {
        override fun createCurrentContentIntent(player: Player): PendingIntent {
            // Tapping the notification reopens this activity with its current intent.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent.
            return PendingIntent.getActivity(this@VideoPlayerActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        override fun getCurrentContentTitle(player: Player): String {
            return items[player.currentWindowIndex].let { it.name ?: "" }
        }

        override fun getCurrentContentText(player: Player): String? {
            // The notification has no second text line.
            return null
        }

        /**
         * Returns a bitmap right away, so the callback for later loading is not used. Album art is
         * loaded from MediaStore when available, and a missing art file falls back to the default
         * icon.
         */
        override fun getCurrentLargeIcon(player: Player?, callback: PlayerNotificationManager.BitmapCallback?): Bitmap? {
            var uri = Uri.EMPTY
            if (player != null) {
                uri = getAlbumArtUri(this@VideoPlayerActivity, viewModel.mediaItems?.get(player.currentWindowIndex)?.path?.let { File(it) })
            }
            if (uri != Uri.EMPTY) {
                try {
                    return MediaStore.Images.Media.getBitmap(this@VideoPlayerActivity.contentResolver, uri)
                } catch (e: FileNotFoundException) {
                    // falls back to the default icon below
                }
            }
            return ContextCompat.getDrawable(this@VideoPlayerActivity, R.drawable.ic_audio_player)!!
                .let {
                    if (it is BitmapDrawable) {
                        return it.bitmap
                    } else {
                        // Drawables without a fixed size report an intrinsic size of -1, and
                        // createBitmap rejects sizes below 1. max(..., 1) turns -1 into a 1 px
                        // bitmap.
                        val bitmap = Bitmap.createBitmap(max(it.intrinsicWidth, 1), max(it.intrinsicHeight, 1), Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        it.setBounds(0, 0, canvas.width, canvas.height)
                        it.draw(canvas)
                        return bitmap
                    }
                }
        }
    }
}
