/*
 * Plays one stream URL, passed in the launching intent, in a full-screen ExoPlayer with a custom
 * overlay of controls. onCreate hides the system bars and binds the views. It ties the volume and
 * brightness seek bars to the system music stream and the brightness setting, and registers the
 * local finish broadcasts. It builds the player only when the "EntryPlaylist" extra is present and
 * otherwise finishes the activity. Player callbacks drive the spinner, the play/pause icon and the
 * keep-screen-on flag, loop the stream when it ends and retry HTTP 302 responses with
 * cross-protocol redirects allowed; other errors show a no-connection or a video-error dialog.
 * onDestroy releases the player, the receivers and the brightness observer, and stopping while in
 * picture-in-picture finishes the task.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.database.ContentObserver
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toDrawable
import androidx.fragment.app.DialogFragment.STYLE_NORMAL
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_ACTION
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_LISNII_ACTIVITY
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_SLEEP_TIMER

/**
 * Deprecated platform and ExoPlayer APIs are used throughout this class, including system UI
 * flags, NetworkInfo, SimpleExoPlayer, DefaultDataSourceFactory and the no-argument Handler, so
 * deprecation warnings are suppressed for the whole class.
 */
@Suppress("DEPRECATION")
class ActivityURLPlay : AppCompatActivity() {

    /**
     * Holds the "FileName" extra of the launching intent, or null when it is absent; it is set
     * once in onCreate.
     */
    var FileName: String? = null
    private lateinit var playerView: PlayerView
    private lateinit var imageClose: ImageView
    private lateinit var imageFavoriteUrl: ImageView
    private lateinit var textNameChannelURL: TextView
    /**
     * Loading spinner: it is visible from creation, hidden when the player first reaches
     * STATE_READY, and shown again only while an ended stream is being reloaded.
     */
    private lateinit var ProgressBar: ProgressBar
    private lateinit var imageScreenOrientation: ImageView
    private lateinit var imageList: ImageView
    private lateinit var imageLock: ImageView
    private lateinit var linearLayoutTopMenu: LinearLayout
    private lateinit var linearLayoutCenterMenu: LinearLayout
    /**
     * Lock overlay: it is shown after imageLock is pressed, and tapping it unlocks the screen and
     * brings the controls back.
     */
    private lateinit var layoutBlocked: LinearLayout
    private lateinit var imageSleepTimer: ImageView
    private lateinit var seek_bar_brightness: SeekBar
    private lateinit var seek_bar_sound: SeekBar
    private lateinit var imageSound: ImageView
    private lateinit var ImageLum: ImageView
    private lateinit var imageResize: ImageView
    private lateinit var imageVideoPlay: ImageView
    /**
     * Container of the custom controls. Taps on layoutClick toggle it while unlocked; it is hidden
     * while locked and while in picture-in-picture.
     */
    private lateinit var CustomControllerLayout: ConstraintLayout
    /**
     * Panel inside the video-error dialog. It stays null until showDialogVideoError has run, which
     * is why onConfigurationChanged reaches it only through null-checked calls.
     */
    private var linearLayout6: LinearLayout? = null

    /**
     * A new Dialog is assigned here on every call to showDialogVideoError; it stays unset until
     * the first playback error that is not an HTTP 302.
     */
    private lateinit var bottomSheetDialogVideo: Dialog
    /**
     * A new Dialog is assigned here on every call to showDialog; it stays unset until a playback
     * error happens while no network is connected.
     */
    private lateinit var DialogInternetConection: Dialog
    /**
     * Built in onCreate only when the stream URL extra exists; onDestroy checks
     * ::player.isInitialized before releasing it.
     */
    private lateinit var player: SimpleExoPlayer
    var shouldMute = false
    /**
     * Keeps the volume receiver created in setUpSeekBar so onDestroy can unregister it.
     */
    private var volumeChangeReceiver: BroadcastReceiver? = null
    /**
     * The current brightness observer. setUpSeekBarLum replaces it on every call, from onCreate
     * and from each onResume, and unregisters the previous one first; onDestroy unregisters the
     * last one.
     */
    private var brightnessObserver: ContentObserver? = null

    @Suppress("DEPRECATION")
    @SuppressLint("Lifecycle")
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // finish closes the activity, and finishAndRemoveTask also removes its task from the
            // recent-apps list.
            if (intent.action == FINISH_ACTION) {
                finish()
                finishAndRemoveTask()
            }

            else if (intent.action == FINISH_SLEEP_TIMER) {
                // The icon goes back to idle only if the timer no longer reports running. Playback
                // is then paused and the activity finishes, but unlike the other branches it does
                // not remove the task.
                val instance = SleepTimer.getInstance(context)
                val sleepTimerOn = instance.isRunning
                if (!sleepTimerOn) {
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.icon_sleep_timer
                        )
                    )
                }
                player.pause()

                finish()
            }

            else if (intent.action == FINISH_LISNII_ACTIVITY) {
                // While in picture-in-picture this broadcast is ignored, so the floating window
                // keeps playing.
                if (!isInPictureInPictureMode) {
                    finish()
                    finishAndRemoveTask()
                }
            }

        }
    }

    /**
     * Binds the seek bar one-to-one to the music stream's volume index. max is the stream maximum,
     * so a maximum of 15 gives positions 0 to 15, and every progress change is written back with
     * flags 0, so the system volume panel is not shown.
     */
    private fun setUpSeekBar(seekBar: SeekBar) {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        seekBar.max = maxVolume
        seekBar.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar, progress: Int, p2: Boolean) {
                // This also runs on programmatic progress changes, so when the sync receiver below
                // sets progress, the value it just read is written back.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
            }

            override fun onStartTrackingTouch(p0: SeekBar) {
            }

            override fun onStopTrackingTouch(p0: SeekBar) {
            }
        })

        // Keeps the seek bar in sync when the volume is changed elsewhere
        val volumeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                seekBar.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            }
        }
        // Registered with the platform volume-change action; the reference is stored in
        // volumeChangeReceiver for unregistering in onDestroy.
        registerReceiver(
            volumeReceiver,
            IntentFilter("android.media.VOLUME_CHANGED_ACTION")
        )
        volumeChangeReceiver = volumeReceiver
    }

    @SuppressLint("Range")
    private fun setUpSeekBarLum(seekBar: SeekBar) {
        val cResolver = contentResolver
        val window = window

        val BRIGHTNESS_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)
        val MAX_BRIGHTNESS = 255
        seekBar.max = MAX_BRIGHTNESS

        // If the setting cannot be read, the bar keeps its previous progress and only the error is
        // logged.
        try {
            val currentBrightness = Settings.System.getInt(
                cResolver,
                Settings.System.SCREEN_BRIGHTNESS
            )
            val brightnessPercentage =
                (currentBrightness.toFloat() / MAX_BRIGHTNESS.toFloat() * 100).toInt()
            println("FJFKsdcsdf $currentBrightness $brightnessPercentage")
            seekBar.progress = currentBrightness
        } catch (e: Settings.SettingNotFoundException) {
            Log.e("Error", "Cannot access system brightness")
            e.printStackTrace()
        }

        // Local to this call, so the permission screen opens at most once per setup. Because
        // onResume calls this method again, the prompt can appear again after the user returns.
        var settingsRequested = false
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar, progress: Int, fromUser: Boolean) {
                // Writing system brightness needs the write-settings permission. Without it, the
                // user's first change opens the permission screen for this package instead.
                if (Settings.System.canWrite(applicationContext)) {
                    println("DFFJFGJ $progress")
                    Settings.System.putInt(
                        cResolver,
                        Settings.System.SCREEN_BRIGHTNESS, progress
                    )
                    // Apply brightness change to current window
                    val layoutParams = window.attributes
                    // Window brightness takes a fraction from 0 to 1: progress 128 gives 128 /
                    // 255, about 0.50, and progress 255 gives 1.0.
                    layoutParams.screenBrightness = progress / MAX_BRIGHTNESS.toFloat()
                    window.attributes = layoutParams
                } else if (fromUser && !settingsRequested) {
                    settingsRequested = true
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:$packageName")
                    startActivity(intent)
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar) {
            }

            override fun onStopTrackingTouch(p0: SeekBar) {
            }
        })

        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // in onCreate and onResume, so onChange runs where the seek bar may be updated.
        val handler = Handler()
        // Keeps the seek bar in sync with the system brightness setting
        val settingsObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                // The observer is registered with notifyForDescendants true, so only the exact
                // brightness URI is acted on. If the read fails, the current progress is kept as
                // the default.
                if (uri == BRIGHTNESS_URI) {
                    seekBar.progress = Settings.System.getInt(
                        cResolver,
                        Settings.System.SCREEN_BRIGHTNESS,
                        seekBar.progress
                    )
                }
            }
        }
        // Unregistering the previous observer before registering the new one keeps only one
        // observer alive across repeated calls from onResume.
        brightnessObserver?.let { cResolver.unregisterContentObserver(it) }
        cResolver.registerContentObserver(BRIGHTNESS_URI, true, settingsObserver)
        brightnessObserver = settingsObserver
    }

    /**
     * Converts density-independent pixels using the current display density and truncates the
     * result: 460dp at density 2.625 is 1207.5, which is returned as 1207.
     */
    fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        ).toInt()
    }

    /**
     * Returns true only when an active network exists and reports connected. With no active
     * network, the null-safe comparison yields false.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        return activeNetwork?.isConnected == true
    }

    /**
     * Applies the same width rule as showDialogVideoError to the error panel when the orientation
     * changes: 460dp in landscape and full width in portrait. Before any error dialog has been
     * built, linearLayout6 is null and nothing changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val layoutParams = linearLayout6?.layoutParams

            layoutParams?.width = dpToPx(460)
            linearLayout6?.layoutParams = layoutParams

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val layoutParams = linearLayout6?.layoutParams
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            linearLayout6?.layoutParams = layoutParams
        }
    }

    /**
     * Order of setup: immersive display, view binding, seek bars, click handlers, local
     * broadcasts, and then the player, which is built only if the stream URL extra exists. The
     * click handlers read player only when pressed, after this method has run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        @Suppress("DEPRECATION")
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        @Suppress("DEPRECATION") val decorView = window.decorView
        // Hides the navigation bar; with IMMERSIVE_STICKY, a swipe shows it only briefly before it
        // hides again.
        @Suppress("DEPRECATION")
        val uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        @Suppress("DEPRECATION")
        decorView.systemUiVisibility = uiOptions
        setContentView(R.layout.activity_urlplay)
        applyEdgeToEdgeInsets(R.id.root_container)

        playerView = findViewById(R.id.player_view)
        imageClose = findViewById(R.id.imageClose)
        imageFavoriteUrl = findViewById(R.id.imageFavoriteUrl)
        textNameChannelURL = findViewById(R.id.textNameChannelURL)
        ProgressBar = findViewById(R.id.progressBar)
        imageScreenOrientation = findViewById(R.id.imageScreenOrientation)
        imageList = findViewById(R.id.imageList)
        // The favorite and list buttons are INVISIBLE, not GONE, so they stay hidden but keep
        // their space in the layout.
        ProgressBar.visibility = View.VISIBLE
        imageFavoriteUrl.visibility = View.INVISIBLE
        imageList.visibility = View.INVISIBLE
        imageLock = findViewById(R.id.imageLock)
        linearLayoutTopMenu = findViewById(R.id.linearLayoutTopMenu)
        linearLayoutCenterMenu = findViewById(R.id.linearLayoutCenterMenu)
        layoutBlocked = findViewById(R.id.layoutBlocked)
        imageSleepTimer = findViewById(R.id.imageSleepTimer)
        seek_bar_brightness = findViewById(R.id.seek_bar_brightness)
        seek_bar_sound = findViewById(R.id.seek_bar_sound)
        ImageLum = findViewById(R.id.ImageLum)
        imageSound = findViewById(R.id.imageSound)
        // Must run after both seek bars have been found, since the setup methods read and bind
        // them at once.
        setUpSeekBar(seek_bar_sound)
        setUpSeekBarLum(seek_bar_brightness)
        imageVideoPlay = findViewById(R.id.imageVideoPlay)
        imageResize = findViewById(R.id.imageResize)
        CustomControllerLayout = findViewById(R.id.CustomControllerLayout)
        val layoutClick: LinearLayout = findViewById(R.id.layoutClick)
        // i is the next resize step, from 1 to 4, and flag is true while the controls are locked.
        // Both are captured by the click lambdas below, so their state persists between presses.
        var i = 1
        var flag = false
        // The cast requires player_view to sit directly inside an AspectRatioFrameLayout in the
        // layout; any other parent throws here.
        val aspectRatioFrameLayout = playerView.parent as AspectRatioFrameLayout
        // Cycles through the resize modes and aspect ratios
        imageResize.setOnClickListener {

            // This pressed effect is used throughout: the view drops to 20% opacity, then fades
            // back to full over 200 ms after a 200 ms delay.
            imageResize.alpha = 0.2f
            val animation = imageResize.animate()
            animation.interpolator = LinearInterpolator()
            animation.setDuration(200)
            animation.alpha(1.0f)
            animation.setStartDelay(200);
            animation.start()

            // Press sequence: step 1 fills the screen (ratio 0 removes any fixed ratio), steps 2
            // to 4 fit 16:9, 8:5 and 4:3, and the fifth press returns to plain fit and resets i to
            // 1. For example, three presses leave the frame at 8:5 with i at 4.
            when (i) {
                1 -> {
                    aspectRatioFrameLayout.setAspectRatio(0f)
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
                    i++
                }

                2 -> {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                    aspectRatioFrameLayout.setAspectRatio(16f / 9f)
                    i++
                }

                3 -> {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                    aspectRatioFrameLayout.setAspectRatio(8f / 5f)
                    i++

                }

                4 -> {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                    aspectRatioFrameLayout.setAspectRatio(4f / 3f)
                    i++

                }

                else -> {
                    aspectRatioFrameLayout.setAspectRatio(0f)
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                    i = 1
                }
            }

            playerView.player = player
        }

        // layout can be clicked
        layoutClick.setOnClickListener {
            // While locked, taps only toggle the lock overlay; while unlocked, they toggle the
            // control container.
            if (flag) {
                if (layoutBlocked.visibility == View.VISIBLE) {
                    layoutBlocked.visibility = View.INVISIBLE
                } else {
                    layoutBlocked.visibility = View.VISIBLE
                }
            } else {
                if (CustomControllerLayout.visibility == View.VISIBLE) {
                    CustomControllerLayout.visibility = View.INVISIBLE
                } else {
                    CustomControllerLayout.visibility = View.VISIBLE
                }
            }

        }

        // layout can't be clicked
        imageLock.setOnClickListener {

            imageLock.alpha = 0.2f
            val animation = imageLock.animate()
            animation.interpolator = LinearInterpolator()
            animation.setDuration(200)
            animation.alpha(1.0f)
            animation.setStartDelay(200);
            animation.start()

            // Locking hides the controls and shows the overlay. Until layoutBlocked is tapped,
            // taps on layoutClick only toggle that overlay.
            CustomControllerLayout.visibility = View.INVISIBLE
            layoutBlocked.visibility = View.VISIBLE
            flag = true

        }
        // layout can't be clicked to layout can be clicked
        layoutBlocked.setOnClickListener {
            layoutBlocked.alpha = 0.2f
            val animation = layoutBlocked.animate()
            animation.interpolator = LinearInterpolator()
            animation.setDuration(200)
            animation.alpha(1.0f)
            animation.setStartDelay(200);
            animation.start()

            // Clearing the flag makes the next tap on layoutClick toggle the controls again.
            flag = false
            CustomControllerLayout.visibility = View.VISIBLE
            layoutBlocked.visibility = View.INVISIBLE
            imageList.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_format_list_bulleted_blue_bg
                )
            )
        }

        imageVideoPlay.setOnClickListener {
            // This only changes the play state. The icon and the keep-screen-on flag follow later,
            // when onPlayerStateChanged reports STATE_READY.
            if (player.isPlaying) {
                player.pause()
            } else {
                player.play()
            }
        }

        val intent = intent
        // EntryPlaylist carries the stream URL and NamePlaylist the title for the top bar; either
        // may be null.
        val stringEntry = intent?.getStringExtra("EntryPlaylist")
        val playListName = intent?.getStringExtra("NamePlaylist")

        FileName = intent.getStringExtra("FileName")
        imageFavoriteUrl.visibility = View.INVISIBLE
        imageList.visibility = View.INVISIBLE
        val filter = IntentFilter(FINISH_ACTION)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
        val filter1 = IntentFilter(FINISH_SLEEP_TIMER)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter1)
        val filter2 = IntentFilter(FINISH_LISNII_ACTIVITY)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter2)


        val sleepTimer = SleepTimer.getInstance(this)

        // One picker instance is created here and reused for every press; its style and both
        // callbacks are set again on each press before it is shown.
        val myTimePicker = MyTimePicker(this)
        imageSleepTimer.setOnClickListener {
            imageSleepTimer.alpha = 0.2f
            val animation = imageSleepTimer.animate()
            animation.interpolator = LinearInterpolator()
            animation.setDuration(200)
            animation.alpha(1.0f)
            animation.setStartDelay(0);
            animation.start()

            myTimePicker.setStyle(STYLE_NORMAL, R.style.MyCustomDialog)
            myTimePicker.isCancelable = false
            // Choosing 0:00:00 stops the timer and restores the idle icon. Any other duration, for
            // example 0:30:00, is set and started and shows the running icon.
            myTimePicker.setOnTimeSetOption(
                "Set time"
            ) { hours: Int, minutes: Int, seconds: Int ->
                if (hours == 0 && minutes == 0 && seconds == 0) {
                    sleepTimer.stopTimer()
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.icon_sleep_timer
                        )
                    )
                } else {
                    sleepTimer.setTime(hours, minutes, seconds)
                    sleepTimer.startTimer()
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.icon_sleep_timer_play
                        )
                    )
                }
            }
            // Cancelling reports whether a timer is still running, and the icon follows that
            // value.
            myTimePicker.setOnCancelOption { sleepTimerOn: Boolean ->
                println("SleepTimerDRDD7 $sleepTimerOn")
                if (sleepTimerOn) {
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.icon_sleep_timer_play
                        )
                    )
                } else {
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.icon_sleep_timer
                        )
                    )
                }
            }

            myTimePicker.show(supportFragmentManager, "bg_list_favorites")
        }
        // A null NamePlaylist leaves the title empty.
        textNameChannelURL.text = playListName
        imageScreenOrientation.setOnClickListener {

            imageScreenOrientation.alpha = 0.2f
            val animation = imageScreenOrientation.animate()
            animation.interpolator = LinearInterpolator()
            animation.setDuration(200)
            animation.alpha(1.0f)
            animation.setStartDelay(200);
            animation.start()

            // This button enters picture-in-picture with default parameters rather than rotating
            // the screen.
            enterPictureInPictureMode()

        }

        // Without a stream URL, the player is never built and the activity finishes.
        if (stringEntry != null) {
            try {
                player = SimpleExoPlayer.Builder(this).build()
                val mediaItem = MediaItem.fromUri(stringEntry)
                player.addListener(object : Player.Listener {

                    override fun onPlaybackStateChanged(state: Int) {
                        when (state) {
                            // Only the first STATE_READY matters for the spinner. Later buffering
                            // does not show it again, because only STATE_ENDED makes it visible.
                            Player.STATE_READY -> {
                                ProgressBar.visibility = View.GONE
                            }

                            // A finished stream is reloaded from the same item and played again,
                            // so playback loops; the spinner covers the reload until the player is
                            // ready.
                            Player.STATE_ENDED -> {
                                ProgressBar.visibility = View.VISIBLE
                                player.setMediaItem(mediaItem)
                                player.prepare()
                                player.playWhenReady = true
                            }
                        }
                    }

                    // Chooses one of three outcomes. An HTTP 302 rebuilds the source with
                    // cross-protocol redirects allowed and retries. Any other HTTP code, and any
                    // non-HTTP cause, shows the no-network dialog when offline and the video-error
                    // dialog otherwise.
                    override fun onPlayerError(error: PlaybackException) {
                        super.onPlayerError(error)

                        val cause = error.cause
                        if (cause is HttpDataSource.InvalidResponseCodeException) {

                            val responseCode = cause.responseCode
                            if (responseCode == 302) {
                                // The default HTTP source refuses redirects that change protocol,
                                // for example from http to https; this factory allows them. The
                                // retry uses a progressive source, so the item is treated as a
                                // single non-adaptive stream.
                                val httpDataSourceFactory =
                                    DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(
                                        true
                                    )
                                // The null argument means no transfer listener; network reads go
                                // through the redirect-enabled HTTP factory.
                                val mediaSourceFactory = DefaultDataSourceFactory(
                                    this@ActivityURLPlay,
                                    null,
                                    httpDataSourceFactory
                                )
                                val mediaSource: MediaSource =
                                    ProgressiveMediaSource.Factory(mediaSourceFactory)
                                        .createMediaSource(
                                            mediaItem
                                        )
                                // Replaces the current source and restarts playback. If the retry
                                // fails, this same listener handles the new error.
                                player.setMediaSource(mediaSource)
                                player.prepare()
                                player.playWhenReady = true
                            } else {
                                if (!isNetworkAvailable(this@ActivityURLPlay)) {
                                    showDialog(this@ActivityURLPlay)
                                } else {
                                    showDialogVideoError(this@ActivityURLPlay)
                                }
                            }
                        } else {
                            if (!isNetworkAvailable(this@ActivityURLPlay)) {
                                showDialog(this@ActivityURLPlay)
                            } else {
                                showDialogVideoError(this@ActivityURLPlay)
                            }
                        }
                    }

                    // Deprecated callback that is still delivered. When ready and paused, it shows
                    // the play icon and lets the screen sleep; when ready and playing, it shows
                    // the pause icon and keeps the screen on. Other states leave both unchanged.
                    override fun onPlayerStateChanged(
                        playWhenReady: Boolean,
                        playbackState: Int
                    ) {
                        if (!playWhenReady && playbackState == Player.STATE_READY) {
                            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                            imageVideoPlay.setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@ActivityURLPlay,
                                    R.drawable.ic_play
                                )
                            )
                        } else if (playWhenReady && playbackState == Player.STATE_READY) {
                            imageVideoPlay.setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@ActivityURLPlay,
                                    R.drawable.ic_pause
                                )
                            )
                            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        }
                    }

                })

                // The listener is attached before the item is set and prepared, so it receives the
                // first state changes.
                playerView.player = player
                player.setMediaItem(mediaItem)
                player.prepare()
                player.playWhenReady = true
            } catch (e: NullPointerException) {
                Log.e("Error", "Cannot access system brightness")
                e.printStackTrace()
                finish()
            }

        } else {
            finish()
        }

        imageClose.setOnClickListener {
            finish()
        }
        imageFavoriteUrl.setOnClickListener {

            val currentMediaUri = player.currentMediaItem?.playbackProperties?.uri
            println("currentMediaUri $currentMediaUri")
        }
    }

    /**
     * Releases the player only if it was built, then removes the local receiver for all three
     * filters, the volume receiver and the brightness observer.
     */
    @Suppress("DEPRECATION")
    @SuppressLint("Lifecycle")
    override fun onDestroy() {
        super.onDestroy()
        if (::player.isInitialized) {
            player.release()
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        volumeChangeReceiver?.let { unregisterReceiver(it) }
        brightnessObserver?.let { contentResolver.unregisterContentObserver(it) }
    }

    @Suppress("DEPRECATION")
    @SuppressLint("Lifecycle")
    override fun onPause() {
        super.onPause()

        if (!isInPictureInPictureMode) {
            player.pause()
        }
    }

    /**
     * Entering picture-in-picture hides the overlay controls and sets the player's own gain to 1.
     * Leaving it restores the controls and resets the list icon drawable.
     */
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if (isInPictureInPictureMode) {
            CustomControllerLayout.visibility = View.GONE
            player.volume = 1f
        } else {
            CustomControllerLayout.visibility = View.VISIBLE
            imageList.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_format_list_bulleted_blue_bg
                )
            )
        }
    }

    /**
     * Restores full player gain, runs setUpSeekBarLum again so the bar re-reads the system
     * brightness and the one-time permission prompt is re-armed, and matches the sleep-timer icon
     * to the timer's running state.
     */
    override fun onResume() {
        super.onResume()

        player.volume = 1f
        setUpSeekBarLum(seek_bar_brightness)
        if (SleepTimer.getInstance(this).isRunning) {
            imageSleepTimer.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.icon_sleep_timer_play
                )
            )
        } else {
            imageSleepTimer.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.icon_sleep_timer
                )
            )
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    @SuppressLint("Lifecycle")
    override fun onStop() {
        super.onStop()
        if (this@ActivityURLPlay.isInPictureInPictureMode) {
            finishAndRemoveTask()
        }
    }

    /**
     * Builds a new no-connection dialog on each call, immersive and with a transparent background.
     * Its cancel button only dismisses the dialog and leaves the activity open.
     */
    fun showDialog(context: Context) {
        DialogInternetConection = Dialog(context)
        DialogInternetConection.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val window = DialogInternetConection.window
        window?.decorView?.apply {
            // The dialog has its own window, so the immersive flags are set again here.
            systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        DialogInternetConection.setCancelable(true)
        DialogInternetConection.setContentView(R.layout.dialog_internet)

        val Cancel = DialogInternetConection.findViewById<LinearLayout>(R.id.Cancel)


        // A transparent window background lets the layout's own background shape show.
        DialogInternetConection.window?.setBackgroundDrawable(android.graphics.Color.TRANSPARENT.toDrawable())

        Cancel.setOnClickListener {
            Cancel.alpha = 0.2f
            val animation = Cancel.animate()
            animation.interpolator = LinearInterpolator()
            animation.setDuration(200)
            animation.alpha(1.0f)
            animation.setStartDelay(200);
            animation.start()

            DialogInternetConection.dismiss()
        }

        DialogInternetConection.show()
    }

    /**
     * Builds a new error dialog, sizes its panel for the current orientation, pauses the player
     * and shows the dialog with the next-video option hidden. Its cancel button closes both the
     * dialog and the activity.
     */
    fun showDialogVideoError(context: Context) {
        bottomSheetDialogVideo = Dialog(context)
        bottomSheetDialogVideo.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val window = bottomSheetDialogVideo.window
        window?.decorView?.apply {
            systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        bottomSheetDialogVideo.setCancelable(true)
        bottomSheetDialogVideo.setContentView(R.layout.dialog_bottom_video_error)

        val Cancel = bottomSheetDialogVideo.findViewById<LinearLayout>(R.id.Cancel)
        val next_video = bottomSheetDialogVideo.findViewById<LinearLayout>(R.id.next_video)
        val textNext = bottomSheetDialogVideo.findViewById<TextView>(R.id.textNext)
        // Stored in the field so onConfigurationChanged can resize the panel while the dialog is
        // open.
        linearLayout6 = bottomSheetDialogVideo.findViewById<LinearLayout>(R.id.linearLayout6)


        // Portrait gives full width, and landscape gives 460dp, which is 1207 px at density 2.625.
        // Other orientation values leave the width as the layout defines it.
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                val layoutParams = linearLayout6?.layoutParams
                layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                linearLayout6?.layoutParams = layoutParams
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                val layoutParams = linearLayout6?.layoutParams
                layoutParams?.width = dpToPx(460)
                linearLayout6?.layoutParams = layoutParams
            }
        }

        bottomSheetDialogVideo.window?.setBackgroundDrawable(android.graphics.Color.TRANSPARENT.toDrawable())

        // The dialog window spans the full width and wraps its height, while the panel width set
        // above decides how wide the visible card is.
        bottomSheetDialogVideo.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        Cancel.setOnClickListener {
            Cancel.alpha = 0.2f
            val animation = Cancel.animate()
            animation.interpolator = LinearInterpolator()
            animation.setDuration(200)
            animation.alpha(1.0f)
            animation.setStartDelay(200);
            animation.start()

            bottomSheetDialogVideo.dismiss()
            finish()
        }

        player.pause()

        next_video.visibility = View.INVISIBLE
        bottomSheetDialogVideo.show()
    }
}
