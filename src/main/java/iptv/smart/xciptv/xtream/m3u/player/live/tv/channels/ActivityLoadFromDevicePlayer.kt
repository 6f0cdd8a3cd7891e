/*
 * Plays one local video, whose URI is read from shared preferences, full screen with a custom
 * overlay for resizing, locking, volume, brightness, a sleep timer, picture-in-picture and
 * closing. onCreate binds the views and wires their click listeners, then registers one local
 * broadcast receiver for the finish and sleep-timer actions. It then builds the ExoPlayer, whose
 * listener drives the loading spinner, the play/pause icon and the keep-screen-on flag. The volume
 * and brightness seek bars follow system changes through a broadcast receiver and a content
 * observer; both are kept in fields so onDestroy can unregister them. The lifecycle callbacks hide
 * the overlay on pause, show it again on resume, keep playing while in picture-in-picture, and end
 * the task when it is stopped in picture-in-picture.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.database.ContentObserver
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_ACTION
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_LISNII_ACTIVITY
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_SLEEP_TIMER

import java.io.File

class ActivityLoadFromDevicePlayer : AppCompatActivity() {
    private lateinit var player: SimpleExoPlayer
    private lateinit var linearLayoutTopMenu: LinearLayout
    private lateinit var linearLayoutCenterMenu: LinearLayout
    private lateinit var imageList: ImageView
    private lateinit var layoutBlocked: LinearLayout
    private lateinit var imageScreenOrientation: ImageView
    private lateinit var imageSleepTimer: ImageView
    private lateinit var imageLock: ImageView
    private lateinit var seek_bar_brightness: SeekBar
    private lateinit var seek_bar_sound: SeekBar
    private lateinit var ImageLum: ImageView
    private lateinit var imageSound: ImageView
    private lateinit var imageVideoPlay: ImageView
    private lateinit var imageFavoriteUrl: ImageView
    private lateinit var imageClose: ImageView
    private lateinit var imageResize: ImageView
    private lateinit var ProgressBar: ProgressBar
    private lateinit var imageExoNext: ImageView
    private lateinit var imageExoPrev: ImageView
    private lateinit var playerView: PlayerView
    private lateinit var CustomControllerLayout: ConstraintLayout
    private lateinit var textNameChannelURL: TextView
    var shouldMute = false
    /**
     * Holds the VOLUME_CHANGED receiver registered in setUpSeekBar, so that onDestroy can
     * unregister it.
     */
    private var volumeReceiver: BroadcastReceiver? = null
    /**
     * Holds the brightness observer that is currently registered. setUpSeekBarLum runs from
     * onCreate and again on every onResume, and it swaps this observer each time, so only one
     * stays registered.
     */
    private var lumObserver: ContentObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val window = window
        // Immersive sticky hides the navigation bar. A swipe shows it for a moment, and then it
        // hides again without any code here.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        setContentView(R.layout.activity_load_from_divice_player)
        applyEdgeToEdgeInsets(R.id.root_container)

        // Pre-nạp App Open Ad ở màn Player khi chưa mua bản quyền
        if (!Application.isPurchased()) {
            (application as Application).appOpenAdManager.loadAd(this)
        }
        playerView = findViewById(R.id.player_view)

        imageClose = findViewById(R.id.imageClose)
        imageFavoriteUrl = findViewById(R.id.imageFavoriteUrl)
        imageList = findViewById(R.id.imageList)
        textNameChannelURL = findViewById(R.id.textNameChannelURL)
        ProgressBar = findViewById(R.id.progressBar)
        imageScreenOrientation = findViewById(R.id.imageScreenOrientation)
        imageExoNext = findViewById(R.id.imageExoNext)
        imageExoPrev = findViewById(R.id.imageExoPrev)
        // The spinner stays up until the player listener sees STATE_READY. Next, previous,
        // favorite and list are hidden because this screen plays only one file.
        ProgressBar.visibility = View.VISIBLE
        imageExoNext.visibility = View.INVISIBLE
        imageExoPrev.visibility = View.INVISIBLE
        imageFavoriteUrl.visibility = View.INVISIBLE
        imageList.visibility = View.GONE
        linearLayoutTopMenu = findViewById(R.id.linearLayoutTopMenu)
        linearLayoutCenterMenu = findViewById(R.id.linearLayoutCenterMenu)
        imageSleepTimer = findViewById(R.id.imageSleepTimer)
        layoutBlocked = findViewById(R.id.layoutBlocked)
        imageFavoriteUrl.visibility = View.INVISIBLE
        imageLock = findViewById(R.id.imageLock)
        seek_bar_brightness = findViewById(R.id.seek_bar_brightness)
        seek_bar_sound = findViewById(R.id.seek_bar_sound)
        ImageLum = findViewById(R.id.ImageLum)
        imageSound = findViewById(R.id.imageSound)
        // The seek bars are set up before the player exists. They only touch system audio and
        // brightness, so they do not depend on it.
        setUpSeekBar(seek_bar_sound)
        setUpSeekBarLum(seek_bar_brightness)
        imageVideoPlay = findViewById(R.id.imageVideoPlay)
        imageResize = findViewById(R.id.imageResize)
        CustomControllerLayout = findViewById(R.id.CustomControllerLayout)
        val layoutClick = findViewById<LinearLayout>(R.id.layoutClick)

        // A local counter that the resize lambda captures. It keeps its step across taps for as
        // long as the activity lives, but it is not saved when the activity is recreated.
        var resizeModeTest = 1

        val rootView = playerView.getParent()
        // The layout must make the PlayerView's parent an AspectRatioFrameLayout. If it does not,
        // this cast throws ClassCastException in onCreate.
        val aspectRatioFrameLayout = rootView as AspectRatioFrameLayout

        imageResize.setOnClickListener {
            imageResize.alpha = 0.2f
            imageResize.animate().setInterpolator(LinearInterpolator()).setDuration(200).alpha(1.0f)
                .setStartDelay(200).start()
            // Each tap cycles fill, 16:9, 1.6, 4:3 and then fit with no forced ratio. For example,
            // the first tap runs with step 1, applies FILL and moves to 2. The fifth tap finds
            // step 5, falls to else and resets to 1.
            when (resizeModeTest) {
                1 -> {
                    // Clears any fixed ratio left by the earlier steps before switching to fill.
                    aspectRatioFrameLayout.setAspectRatio(0f)
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
                    resizeModeTest++
                }

                2 -> {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                    aspectRatioFrameLayout.setAspectRatio(16f / 9f)
                    resizeModeTest++
                }

                3 -> {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                    aspectRatioFrameLayout.setAspectRatio(1.6f)
                    resizeModeTest++
                }

                4 -> {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                    aspectRatioFrameLayout.setAspectRatio(4f / 3f)
                    resizeModeTest++
                }
                else -> {
                    aspectRatioFrameLayout.setAspectRatio(0f)
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                    resizeModeTest = 1
                }
            }
            playerView.player = player
        }

        // Shared by the three listeners below. While it is true, taps on the video area toggle the
        // lock layer instead of the controls.
        var lock = false

        // With no lock, a tap toggles the controls. With the lock on, a tap only shows or hides
        // the unlock layer, so the controls stay unreachable.
        layoutClick.setOnClickListener {
            if (lock) {
                if (layoutBlocked.visibility == View.VISIBLE) {
                    layoutBlocked.visibility = View.INVISIBLE
                } else
                    layoutBlocked.visibility = View.VISIBLE
            } else {
                if (CustomControllerLayout.visibility == View.VISIBLE) {
                    CustomControllerLayout.visibility = View.INVISIBLE
                } else
                    CustomControllerLayout.visibility = View.VISIBLE
            }
        }
        // Locking hides the controls and shows the blocking layer. The flag then reroutes later
        // taps in the layoutClick listener.
        imageLock.setOnClickListener {
            imageLock.alpha = 0.2f
            imageLock.animate().setInterpolator(LinearInterpolator()).setDuration(200).alpha(1.0f)
                .setStartDelay(200).start()
            CustomControllerLayout.visibility = View.INVISIBLE
            layoutBlocked.visibility = View.VISIBLE
            lock = true
        }

        // Tapping the blocking layer unlocks, shows the controls again and resets the list icon.
        layoutBlocked.setOnClickListener {
            layoutBlocked.alpha = 0.2f
            layoutBlocked.animate().setInterpolator(LinearInterpolator()).setDuration(200).alpha(1.0f)
                .setStartDelay(200).start()
            lock = false
            CustomControllerLayout.visibility = View.VISIBLE
            layoutBlocked.visibility = View.INVISIBLE
            imageList.setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.ic_format_list_bulleted_blue_bg
                )
            )

        }

        // Only toggles playback. The icon changes later in onPlayerStateChanged, once the player
        // reports READY with the new playWhenReady.
        imageVideoPlay.setOnClickListener {
            if (player.isPlaying) {
                player.pause() // Dừng nếu đang phát
            } else {
                player.play() // Phát nếu đang dừng
            }
        }

        // One receiver object is registered for three actions. onReceive tells them apart by
        // intent.action, and the single unregisterReceiver in onDestroy removes all three filters.
        val intentFilter = IntentFilter(FINISH_ACTION)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter)

        val intentFilterSleep = IntentFilter(FINISH_SLEEP_TIMER)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilterSleep)

        val intentFilterFinish = IntentFilter(FINISH_LISNII_ACTIVITY)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilterFinish)

        // The time picker is created once and reused on every tap, and its callbacks are reset
        // before each show. The sleep-timer instance comes from the same getInstance used in the
        // receiver and in onResume.
        val mySleepTimer = SleepTimer.getInstance(this)
        val myTimePicker = MyTimePicker(this)

        imageSleepTimer.setOnClickListener {
            imageSleepTimer.alpha = 0.2f
            imageSleepTimer.animate().setInterpolator(LinearInterpolator()).setDuration(200).alpha(1.0f)
                .setStartDelay(0).start()

            myTimePicker.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialog)
            myTimePicker.isCancelable = false
            // An all-zero time stops the timer. Any other value sets it and starts it: for
            // example, 0 h 30 min 0 s calls setTime(0, 30, 0) and then startTimer, and the icon
            // switches to the running version.
            myTimePicker.setOnTimeSetOption("Set time") { hours, minutes, seconds ->
                if (hours == 0 && minutes == 0 && seconds == 0) {
                    mySleepTimer.stopTimer()
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            this, R.drawable.icon_sleep_timer
                        )
                    )
                } else {
                    mySleepTimer.setTime(hours, minutes, seconds)
                    mySleepTimer.startTimer()
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            this, R.drawable.icon_sleep_timer_play
                        )
                    )
                }
            }
            myTimePicker.setOnCancelOption { sleepTimerOn ->
                println("SleepTimerDRDD7 $sleepTimerOn")
                // A true sleepTimerOn flag shows the "play" timer icon, and false shows the plain one.
                // onResume uses the same mapping from isRunning().
                if (sleepTimerOn) {
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            this, R.drawable.icon_sleep_timer_play
                        )
                    )
                } else imageSleepTimer.setImageDrawable(
                    ContextCompat.getDrawable(
                        this, R.drawable.icon_sleep_timer
                    )
                )
            }
            myTimePicker.show(supportFragmentManager, "bg_list_favorites")
        }

        imageClose.setOnClickListener {
            imageClose.alpha = 0.2f
            imageClose.animate().setInterpolator(LinearInterpolator()).setDuration(200).alpha(1.0f)
                .setStartDelay(200)
            finish()
        }
        imageScreenOrientation.setOnClickListener {
            imageScreenOrientation.alpha = 0.2f
            imageScreenOrientation.animate().setInterpolator(LinearInterpolator()).setDuration(200)
                .alpha(1.0f).setStartDelay(200).start()
            // Entering picture-in-picture fires onPictureInPictureModeChanged, which hides the
            // controls. onPause then keeps the player running because the activity is in PiP.
            enterPictureInPictureMode()
        }
        val sharedPreferences = this.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        // The video location is read from the "UriLoadFromDevice" key in the "myPrefs" file. The
        // player is built only if this returns a non-null string.
        val uriLoaded: String? = sharedPreferences.getString("UriLoadFromDevice", "")

        // The same string is used twice: once parsed as a URI for playback, and once as a File
        // path only to get a display name.
        uriLoaded?.let { it ->
            val videoUri = it.toUri()

            val file = File(it)
            val fileName = file.getName()
            // Only the last dot is cut. For example, "Movies/clip.final.mp4" gives the name
            // "clip.final.mp4" and the title "clip.final". A name with no dot is shown unchanged.
            val fileNameWithoutExtension = fileName.substringBeforeLast(".")
            textNameChannelURL.text = fileNameWithoutExtension

            // The player is created only inside this block. onDestroy checks isInitialized before
            // it releases the player.
            player = SimpleExoPlayer.Builder(this).build()

            playerView.player = player

            val mediaItem = MediaItem.fromUri(videoUri)
            // A progressive source plays a single container file. The default data source factory
            // reads file and content URIs through this activity's context.
            player.setMediaSource(
                ProgressiveMediaSource.Factory(DefaultDataSourceFactory(this))
                    .createMediaSource(mediaItem)
            )
            player.prepare()
            // Playback starts on its own once the source is buffered. STATE_READY then hides the
            // spinner.
            player.playWhenReady = true

            // Handle playback state changes
            player.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_READY -> {
                            ProgressBar.visibility = View.GONE
                        }

                        // At the end, the same item is loaded and prepared again, then paused, so
                        // the video waits at the start. The spinner shows until READY. Because
                        // playWhenReady ends up false, READY then switches the icon to play.
                        Player.STATE_ENDED -> {
                            ProgressBar.visibility = View.VISIBLE
                            player.setMediaItem(mediaItem)
                            player.prepare()
                            player.playWhenReady = true
                            player.pause()
                        }
                    }
                }

                // Any playback error shows a long toast and closes the activity. onDestroy then
                // releases the player.
                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                    Toast.makeText(
                        this@ActivityLoadFromDevicePlayer, getString(R.string.video_error), Toast.LENGTH_LONG
                    ).show()
                    finish()
                }

                // Acts only in READY. Paused means the play icon is shown and the screen is
                // allowed to sleep. Playing means the pause icon is shown and the screen is kept
                // on. Buffering, idle and ended leave both the icon and the flag as they were.
                override fun onPlayerStateChanged(
                    playWhenReady: Boolean, playbackState: Int
                ) {
                    if (!playWhenReady && playbackState == Player.STATE_READY) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        imageVideoPlay.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@ActivityLoadFromDevicePlayer, R.drawable.ic_play
                            )
                        )
                    } else if (playWhenReady && playbackState == Player.STATE_READY) {
                        imageVideoPlay.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@ActivityLoadFromDevicePlayer, R.drawable.ic_pause
                            )
                        )
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                }
            })
        }
    }

    /**
     * The bar works in STREAM_MUSIC volume steps, not percent. If the stream's maximum is 15, the
     * bar runs from 0 to 15 and starts at the current step.
     */
    private fun setUpSeekBar(seekBar: SeekBar) {
        // Initialize AudioManager
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Set up the SeekBar max value and initial progress
        seekBar.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        seekBar.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        // Set up SeekBar change listener
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // The volume is written only for user drags. Flags 0 means no system volume
                    // panel is shown.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Register the volume change receiver
        val intentFilter = IntentFilter("android.media.VOLUME_CHANGED_ACTION")
        // Hardware keys or other apps change the volume, and this receiver moves the bar to match.
        // Setting progress from code reports fromUser as false, so it never writes the volume
        // back.
        val volumeChangeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                seekBar.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            }
        }
        // The receiver is registered on the activity's own context and kept in volumeReceiver, so
        // onDestroy can unregister it.
        registerReceiver(volumeChangeReceiver, intentFilter)
        volumeReceiver = volumeChangeReceiver
    }

    /**
     * Runs in onCreate and on every onResume. The re-run reads the system value again, for example
     * after the user comes back from the write-settings screen.
     */
    private fun setUpSeekBarLum(seekBar: SeekBar) {
        val contentResolver: ContentResolver = contentResolver
        val window: Window = window
        val uriScreenBrightness = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)

        // Set up the SeekBar max value
        seekBar.max = 255

        // Get current brightness level and update SeekBar
        try {
            val currentBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
            // The percentage is only logged. For example, a system brightness of 128 gives 128 /
            // 255 * 100 = 50.19, which becomes 50.
            val percentage = (currentBrightness / 255.0f * 100).toInt()
            println("FJFKsdcsdf $currentBrightness $percentage")
            // The bar uses the same 0–255 scale as the system setting, so the raw value is used
            // directly.
            seekBar.progress = currentBrightness
        } catch (e: Settings.SettingNotFoundException) {
            Log.e("Error", "Cannot access system brightness")
            e.printStackTrace()
        }

        // Set up SeekBar change listener
        var settingsRequested = false
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress set in code, by the brightness observer or by the re-run from onResume,
            // also writes the system setting. Only the user's first change opens the permission
            // screen when WRITE_SETTINGS is not granted.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Without write permission, nothing is applied, not even the window brightness.
                if (Settings.System.canWrite(applicationContext)) {
                    println("DFFJFGJ $progress")
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, progress)
                    val layoutParams: WindowManager.LayoutParams = window.attributes
                    // The window brightness takes a 0–1 fraction. For example, progress 204 gives
                    // 0.8.
                    layoutParams.screenBrightness = progress / 255.0f
                    window.attributes = layoutParams
                } else if (fromUser && !settingsRequested) {
                    // The flag is set before the settings screen opens, so later drags in the same
                    // setup do not open it again. The flag is a local, so the next onResume resets
                    // it.
                    settingsRequested = true
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    // The package URI opens this app's own entry on the write-settings screen.
                    intent.data = Uri.parse("package:$packageName")
                    startActivity(intent)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Register ContentObserver to listen for changes in brightness
        val handler = Handler()
        // The observer runs on a Handler bound to the current thread's looper, which is the main
        // thread, because both callers are lifecycle methods. That lets it touch the seek bar
        // directly.
        val brightnessObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                // If the setting cannot be read, the bar keeps its current progress as the
                // fallback.
                if (uri == uriScreenBrightness) {
                    seekBar.progress = Settings.System.getInt(
                        contentResolver, Settings.System.SCREEN_BRIGHTNESS, seekBar.progress
                    )
                }
            }
        }
        // Unregistering the observer from an earlier call first stops each onResume from piling up
        // another observer.
        lumObserver?.let { contentResolver.unregisterContentObserver(it) }
        contentResolver.registerContentObserver(
            uriScreenBrightness, true, brightnessObserver
        )
        lumObserver = brightnessObserver
    }

    /**
     * A single receiver for all three local actions, registered in onCreate.
     */
    private val receiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The finish action closes the activity and removes its task from recents.
                if (intent.action == FINISH_ACTION) {
                    this@ActivityLoadFromDevicePlayer.finish()
                    finishAndRemoveTask()
                } else if (intent.action == FINISH_SLEEP_TIMER) {
                    // When the sleep timer fires and is no longer running, the icon goes back to
                    // idle. The player is then paused before the activity finishes.
                    val sleepTimerOn = SleepTimer.getInstance(context).isRunning
                    if (!sleepTimerOn) {
                        imageSleepTimer.setImageDrawable(
                            ContextCompat.getDrawable(
                                context, R.drawable.icon_sleep_timer
                            )
                        )
                    }
                    player.pause()
                    finish()
                } else if (intent.action == FINISH_LISNII_ACTIVITY) {
                    // Chỉ tự đóng Activity nếu KHÔNG ở PiP mode
                    if (!isInPictureInPictureMode) {
                        this@ActivityLoadFromDevicePlayer.finish()
                        finishAndRemoveTask()
                    }
                }
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        // The player exists only if the URI string was non-null in onCreate. Without this check,
        // release would throw UninitializedPropertyAccessException.
        if (::player.isInitialized) {
            player.release()
        }
        // One call removes the receiver from all three action filters.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        volumeReceiver?.let { unregisterReceiver(it) }
        lumObserver?.let { contentResolver.unregisterContentObserver(it) }
    }

    // KHÔNG pause player khi đang ở PiP mode
    override fun onPause() {
        // Hiding the menus, seek bars and icons leaves only the video, for example in the
        // picture-in-picture window. onResume shows them again.
        super.onPause()
        linearLayoutTopMenu.visibility = View.GONE
        linearLayoutCenterMenu.visibility = View.GONE
        imageLock.visibility = View.GONE
        imageScreenOrientation.visibility = View.GONE
        imageSleepTimer.visibility = View.GONE
        seek_bar_brightness.visibility = View.GONE
        seek_bar_sound.visibility = View.GONE
        ImageLum.visibility = View.GONE
        imageSound.visibility = View.GONE
        if (!isInPictureInPictureMode) {
            player.pause()
        }
    }

    /**
     * Controls are hidden in the small PiP window. On leaving PiP they come back, and the list
     * icon is reset as it is on unlock.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if (isInPictureInPictureMode) {
            CustomControllerLayout.visibility = View.GONE
            // This sets the player's own volume to full (1f). The system stream volume stays as it
            // was.
            player.volume = 1f // Đảm bảo âm thanh bật khi vào PiP
        } else {
            CustomControllerLayout.visibility = View.VISIBLE
            imageList.setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.ic_format_list_bulleted_blue_bg
                )
            )
        }
    }

    /**
     * The visibility list here mirrors the one onPause hides, and it restores the full player
     * volume.
     */
    override fun onResume() {
        super.onResume()
        linearLayoutTopMenu.visibility = View.VISIBLE
        linearLayoutCenterMenu.visibility = View.VISIBLE
        imageLock.visibility = View.VISIBLE
        imageScreenOrientation.visibility = View.VISIBLE
        imageSleepTimer.visibility = View.VISIBLE
        seek_bar_brightness.visibility = View.VISIBLE
        seek_bar_sound.visibility = View.VISIBLE
        ImageLum.visibility = View.VISIBLE
        imageSound.visibility = View.VISIBLE
        player.volume = 1f

        // Gọi lại setUpSeekBarLum() khi vào lại Activity
        setUpSeekBarLum(seek_bar_brightness) // Cập nhật lại SeekBar

        if (SleepTimer.getInstance(this).isRunning) {
            imageSleepTimer.setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.icon_sleep_timer_play
                )
            )
        } else {
            imageSleepTimer.setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.icon_sleep_timer
                )
            )
        }

    }

    /**
     * Being stopped while still in picture-in-picture ends the whole task instead of leaving a
     * hidden activity behind.
     */
    override fun onStop() {
        super.onStop()
        if (isInPictureInPictureMode) {
            finishAndRemoveTask()
        }
    }
}
