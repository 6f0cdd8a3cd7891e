/*
 * Plays one playlist's channels full screen with ExoPlayer and lets the user step to neighbouring
 * channels, pick one from a side list, toggle favourites, lock the controls, set a sleep timer and
 * enter picture-in-picture. The current selection lives in the "myPrefs" shared preferences. Each
 * switch writes the new entry and name there, then calls startChannelsSelect, which re-reads the
 * playlist file into AllChannelsList and urlList and builds a new player. Favourites are flags
 * inside the playlist file. Each played channel moves to the front of a separate recent-channels
 * file.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all

import android.app.Dialog
import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.database.ContentObserver
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.util.Rational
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
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.material.bottomsheet.BottomSheetDialog

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.MyTimePicker
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.SleepTimer
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.applyEdgeToEdgeInsets

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

import org.json.JSONArray
import org.json.JSONObject

/**
 * Local-broadcast action that makes this screen finish and remove its task whenever it is
 * received, even in picture-in-picture.
 */
val FINISH_ACTION = "com.iptv.smart.player.channels"


/**
 * Local-broadcast action that closes this screen and its task, but is ignored while the activity
 * is in picture-in-picture.
 */
val FINISH_LISNII_ACTIVITY = "com.iptv.smart.player.lisnii"


/**
 * Local-broadcast action for the sleep timer: playback is paused and the screen finishes, but the
 * task is not removed.
 */
val FINISH_SLEEP_TIMER = "com.iptv.smart.player.sleeptimer"

/**
 * Reads these preference keys: FileNameSelectAllPlaylist (name of the playlist file in filesDir),
 * UrlPlaySelectAllPlaylist (key of the channel array inside that file), dopFileNameAllPlaylist
 * (second part of the recent-file name), and EntryPlaylistSelectAllPlaylist /
 * NamePlaylistSelectAllPlaylist (entry URL and name of the channel to play).
 */
class PlaylistActivityURLPlayAll : AppCompatActivity() {

    private lateinit var player: SimpleExoPlayer
    private lateinit var playerView: PlayerView
    private lateinit var imageFavoriteUrl:ImageView
    private lateinit var imageClose:ImageView
    private lateinit var textNameChannelURL: TextView
    private lateinit var imageVideoPlay: ImageView
    private lateinit var imageLock: ImageView
    private lateinit var linearLayoutTopMenu: LinearLayout
    private lateinit var linearLayoutCenterMenu: LinearLayout
    private lateinit var ProgressBar: ProgressBar
    private lateinit var imageScreenOrientation:ImageView
    private lateinit var imageResize:ImageView
    private lateinit var imageList:ImageView
    private lateinit var  seek_bar_brightness:SeekBar
    private lateinit var DialogInternetConection: Dialog
    private lateinit var  recyclerListPlayer:RecyclerView
    /**
     * Channel objects of the current playlist, replaced by each startChannels call. Object i has
     * urlList[i] as its "entry", so an index found in urlList also points into this array.
     */
    var  AllChannelsList: JSONArray? = null
    private lateinit var  seek_bar_sound:SeekBar
    private lateinit var  imageExoNext:ImageView
    private lateinit var  imageExoPrev:ImageView
    private lateinit var  CustomControllerLayout:ConstraintLayout
    private lateinit var  bottomSheetDialogVideo:Dialog
    private lateinit var  layoutBlocked:LinearLayout
    private lateinit var imageSound:ImageView
    private  var linearLayout6:LinearLayout? = null
    private lateinit var  ImageLum:ImageView
    private lateinit var imageSleepTimer:ImageView
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Entry URLs in playlist order. Next/previous navigation and the error dialog find the current
     * channel with indexOf, so with duplicate entries the first position is used.
     */
    var urlList: List<String>? = null
    var shouldMute = false
    /**
     * Direction of the last step: true after "next", false after "previous". showDialogVideoError
     * reads it to decide whether its button offers the next or the previous channel.
     */
    var NextButton = true
    /**
     * Kept so onDestroy can unregister the volume receiver.
     */
    private var volumeReceiver: BroadcastReceiver? = null
    /**
     * Kept so a later setUpSeekBarLum call and onDestroy can unregister the current brightness
     * observer.
     */
    private var lumObserver: ContentObserver? = null
    private fun setUpSeekBar(seek_bar_sound: SeekBar) {

        val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The seek bar uses the stream's own scale. If the music stream has a maximum of 15,
        // positions 0..15 map one-to-one to volume steps, with no scaling.
        seek_bar_sound.max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        seek_bar_sound.progress = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        seek_bar_sound.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user change the volume. When the receiver below sets progress,
                // fromUser is false, so that update is not written back to the audio stream.
                if (fromUser) {
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        val intentFilter = IntentFilter("android.media.VOLUME_CHANGED_ACTION")
        // Keeps the seek bar in step with volume changes made outside the app
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                seek_bar_sound.progress = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
            }
        }
        volumeReceiver = receiver
        // Registered on the activity context rather than through LocalBroadcastManager. onDestroy
        // unregisters the receiver held in volumeReceiver.
        this.registerReceiver(receiver, intentFilter)

    }
    /**
     * Called from both onCreate and onResume. Each call replaces the seek bar listener and
     * the content observer.
     */
    private fun setUpSeekBarLum(seek_bar_brightness: SeekBar) {

        val contentResolver = contentResolver
        val window = this.getWindow()

        // Получение значения яркости экрана в диапазоне от 0 до 255
        val brightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)
        // The range 0..255 matches the system brightness setting, so progress is written to the
        // setting without conversion.
        seek_bar_brightness.max = 255
        try {
            // If the setting cannot be read, the seek bar keeps whatever progress it already had.
            seek_bar_brightness.progress = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Settings.SettingNotFoundException) {
            Log.e("Error", "Cannot access system brightness")
            e.printStackTrace()
        }

        // Local to this call. Because onResume runs this method again, the flag starts as false
        // after each resume, and the permission screen can be requested once more.
        var settingsRequested = false
        seek_bar_brightness.setOnSeekBarChangeListener( object : SeekBar.OnSeekBarChangeListener {
            // Progress set by the observer also runs this. Without write-settings permission,
            // only the user's first change opens the system permission screen.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (Settings.System.canWrite(this@PlaylistActivityURLPlayAll.applicationContext)) {
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, progress)
                    val layoutParams = window.attributes
                    // Window brightness is a 0..1 fraction. Progress 128 gives 128 / 255 ≈ 0.50,
                    // so this window follows the slider at once, along with the system setting.
                    layoutParams.screenBrightness = progress / 255.0f
                    window.attributes = layoutParams
                } else if (fromUser && !settingsRequested) {
                    settingsRequested = true
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:${this@PlaylistActivityURLPlayAll.packageName}")
                    startActivity(intent)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        val handler = Handler()
        // Follows brightness changes made outside the app
        val brightnessObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                // Other changes under the watched URI are ignored. Setting progress here also
                // triggers onProgressChanged, which writes the same value back when write
                // permission is granted.
                if (uri == brightnessUri) {
                    seek_bar_brightness.progress = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0)
                }
            }
        }
        // The previous observer is removed first, so calls from onCreate and onResume leave only
        // one observer registered.
        lumObserver?.let { contentResolver.unregisterContentObserver(it) }
        lumObserver = brightnessObserver
        contentResolver.registerContentObserver(brightnessUri, true, brightnessObserver)

    }

    /**
     * Registered through LocalBroadcastManager in onCreate for all three actions defined above.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == FINISH_ACTION) {
                finish()
                finishAndRemoveTask()
            } else if (intent.action == FINISH_SLEEP_TIMER) {
                // The timer icon is reset only if the shared timer has already stopped. Playback
                // is paused before finish so no sound continues while the activity closes.
                val sleepTimer = SleepTimer.getInstance(context)
                val sleepTimerOn = sleepTimer.isRunning

                if (!sleepTimerOn) {
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sleep_timer))
                }

                player.pause()
                finish()

            } else if (intent.action == FINISH_LISNII_ACTIVITY && !isInPictureInPictureMode()) {
                finish()
                finishAndRemoveTask()
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        enableEdgeToEdge()
        val decorView = window.decorView
        // Hides the navigation bar. With the sticky immersive flag, a swipe shows it only briefly.
        decorView.systemUiVisibility = ( View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY )
        setContentView(R.layout.activity_playlist_urlplay_all)

        applyEdgeToEdgeInsets(R.id.root_container)


        // The screen is kept on from the start. onPlayerStateChanged later clears or sets this
        // flag as playback pauses or resumes.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        playerView = findViewById(R.id.player_view)
        imageClose = findViewById(R.id.imageClose)
        imageFavoriteUrl = findViewById(R.id.imageFavoriteUrl)
        textNameChannelURL = findViewById(R.id.textNameChannelURL)
        ProgressBar = findViewById(R.id.progressBar)
        imageScreenOrientation = findViewById(R.id.imageScreenOrientation)
        imageList = findViewById(R.id.imageList)
        imageExoNext = findViewById(R.id.imageExoNext)
        imageExoPrev = findViewById(R.id.imageExoPrev)
        imageLock = findViewById(R.id.imageLock)
        linearLayoutTopMenu = findViewById(R.id.linearLayoutTopMenu)
        linearLayoutCenterMenu = findViewById(R.id.linearLayoutCenterMenu)
        imageSleepTimer = findViewById(R.id.imageSleepTimer)
        seek_bar_brightness = findViewById(R.id.seek_bar_brightness)
        seek_bar_sound = findViewById(R.id.seek_bar_sound)
         ImageLum = findViewById(R.id.ImageLum)
        imageSound = findViewById(R.id.imageSound)
        recyclerListPlayer = findViewById(R.id.recyclerListPlayer)
        // Both seek bars are wired as soon as their views are found. The brightness bar is wired
        // again in onResume.
        setUpSeekBar(seek_bar_sound)
        setUpSeekBarLum(seek_bar_brightness)
        layoutBlocked = findViewById(R.id.layoutBlocked)
        imageVideoPlay = findViewById(R.id.imageVideoPlay)
        imageResize = findViewById(R.id.imageResize)
        CustomControllerLayout = findViewById(R.id.CustomControllerLayout)

        val  layoutClick: LinearLayout = findViewById(R.id.layoutClick)
        // Captured by the resize click handler and kept for the activity's lifetime. It starts at
        // 1, so the first tap takes the first branch.
        var currentMode = 1
        // The layout must place the PlayerView directly inside an AspectRatioFrameLayout.
        // Otherwise this cast throws when the screen opens.
        val aspectRatioLayout = playerView?.parent as AspectRatioFrameLayout



        imageResize.setOnClickListener {
            imageResize.alpha = 0.2f
            imageResize.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200L)
                .alpha(1f)
                .setStartDelay(200L)
                .start()
            var aspectRatio = 0f

            // Taps cycle the mode 1→2→3→4→5→1. The frame's ratio goes 0 (with resizeMode 3), then
            // 16/9 ≈ 1.78, 1.6, 4/3 ≈ 1.33, then 0 again (with resizeMode 0).
            // AspectRatioFrameLayout skips its ratio adjustment when the ratio is 0 or less.
            when (currentMode) {
                1 -> {
                    aspectRatio = 0f
                    playerView.resizeMode = 3
                    currentMode = 2
                }
                2 -> {

                    playerView.resizeMode = 0
                    aspectRatio = 16f / 9f
                    currentMode = 3
                }
                3 -> {

                    playerView.resizeMode = 0
                    aspectRatio = 1.6f
                    currentMode = 4
                }
                4 -> {

                    playerView.resizeMode = 0
                    aspectRatio = 4f / 3f
                    currentMode = 5
                }
                else -> {

                    playerView.resizeMode = 0
                    aspectRatio = 0f
                    currentMode = 1
                }
            }

            aspectRatioLayout.setAspectRatio(aspectRatio)
            // Re-attaches the current player after the layout change.
            playerView?.setPlayer(player)
        }
        // Shared by the layoutClick, imageLock and layoutBlocked handlers. It decides which
        // overlay a tap on the video toggles.
        var lockActive = false
        // Unlocked taps show or hide the controls. Locked taps show or hide only the lock overlay,
        // so the controls cannot reappear until layoutBlocked is tapped.
        layoutClick.setOnClickListener {
            if (lockActive) {
                if (layoutBlocked.visibility == View.VISIBLE)
                    layoutBlocked.visibility = View.INVISIBLE
                else
                    layoutBlocked.visibility = View.VISIBLE
            } else {
                if (CustomControllerLayout.visibility == View.VISIBLE)
                    CustomControllerLayout.visibility = View.INVISIBLE
                else
                    CustomControllerLayout.visibility = View.VISIBLE
            }
        }


        imageLock.setOnClickListener {
            imageLock.alpha = 0.2f
            imageLock.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200L)
                .alpha(1f)
                .setStartDelay(200L)
                .start()
            // Locking hides the controls and shows the overlay. Only a tap on layoutBlocked clears
            // lockActive again.
            CustomControllerLayout.visibility = View.INVISIBLE
            layoutBlocked.visibility = View.VISIBLE
            lockActive = true
        }

        layoutBlocked.setOnClickListener {
            layoutBlocked.alpha = 0.2f
            layoutBlocked.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200L)
                .alpha(1f)
                .setStartDelay(200L)
                .start()
            // Unlocking brings the controls back and resets the list icon to its unselected look,
            // whether or not the list is visible.
            lockActive = false
            CustomControllerLayout.visibility = View.VISIBLE
            layoutBlocked.visibility = View.INVISIBLE
            imageList.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_format_list_bulleted_blue_bg))
        }

        imageVideoPlay.setOnClickListener {
            // Only the playback state changes here. The play/pause icon is updated by the player
            // listener's onPlayerStateChanged.
            if (player.isPlaying) player.pause() else player.play()
        }


        // The same receiver is registered for all three actions. The single unregisterReceiver
        // call in onDestroy removes all three registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter(FINISH_ACTION))
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter(FINISH_SLEEP_TIMER))
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter(FINISH_LISNII_ACTIVITY))
        val sleepTimer = SleepTimer.getInstance(this)
        // One picker instance serves every tap. Its set and cancel callbacks are assigned again
        // each time before it is shown.
        val timePickerDialog = MyTimePicker(this)
        imageSleepTimer.setOnClickListener {
            imageSleepTimer.alpha = 0.2f
            imageSleepTimer.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200L)
                .alpha(1f)
                .setStartDelay(0L)
                .start()
            timePickerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialog)
            timePickerDialog.isCancelable = false

            timePickerDialog.setOnTimeSetOption("Set time") { hours, minutes, seconds ->
                if (hours == 0 && minutes == 0 && seconds == 0) {
                    sleepTimer.stopTimer()
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer))
                } else {
                    sleepTimer.setTime(hours, minutes, seconds)
                    sleepTimer.startTimer()
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer_play))
                }
            }

            // On cancel, the icon follows the running state that the picker passes in.
            timePickerDialog.setOnCancelOption { sleepTimerOn ->
                println("SleepTimerDRDD7 $sleepTimerOn")
                if (sleepTimerOn) {
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer_play))
                } else {
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer))
                }
            }

            timePickerDialog.show(supportFragmentManager, "bg_list_favorites")
        }




        // The channel keys stored here are also written by the list adapter. startChannelsSelect
        // reads EntryPlaylistSelectAllPlaylist to know what to play.
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

        imageExoNext.setOnClickListener {
            imageExoNext.alpha = 0.2f
            imageExoNext.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200L)
                .alpha(1f)
                .setStartDelay(0L)
                .start()
            if (!isNetworkAvailable(this)) {
                showDialog(this)
            } else {
                // Counts taps on "next" under "player_next". The error dialog's next button
                // increments the same counter.
                var clickCount = sharedPref.getInt("player_next", 0)
                clickCount++
                sharedPref.edit().putInt("player_next", clickCount).apply()

                // Despite its name, this variable holds the stored entry URL, which is looked up
                // in urlList.
                val NamePlaylistSelectAllPlaylist = sharedPref.getString("EntryPlaylistSelectAllPlaylist", "")
                if (NamePlaylistSelectAllPlaylist != null) {
                    val indexPrev = urlList!!.indexOf(NamePlaylistSelectAllPlaylist)
                    // With urlList [a, b, c] and b playing, index 1 gives next index 2, so c
                    // plays. With c playing, index 3 is not below the size 3, so nothing happens.
                    // An entry not found in the list also does nothing, and the current player
                    // keeps running.
                    if (indexPrev != -1) {
                        val nextIndex = indexPrev + 1
                        if (nextIndex < urlList!!.size) {
                            if ( this::player.isInitialized ) {
                                player.release()
                                }
                            // Records the direction, so a later error dialog offers "next".
                            NextButton=true
                            ProgressBar.visibility = View.VISIBLE
                            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
                            val nextEntry = urlList!![nextIndex]
                            for (i in 0 until AllChannelsList!!.length()) {
                                val item = AllChannelsList!!.getJSONObject(i)
                                val entry = item.getString("entry")
                                // Channels are matched by entry alone. If several objects share
                                // the entry, the first one wins.
                                if (nextEntry == entry) {
                                    textNameChannelURL.text = item.getString("name")
                                    // The preferences must change before startChannelsSelect,
                                    // because that method reads the entry to play from them.
                                    // apply() updates the in-memory values at once, so the read
                                    // that follows already sees the new entry.
                                    sharedPref.edit().putString("EntryPlaylistSelectAllPlaylist", item.getString("entry")).apply()
                                    sharedPref.edit().putString("NamePlaylistSelectAllPlaylist", item.getString("name")).apply()
                                    addPlaylist(
                                        item.getString("name"),
                                        item.getString("tvgName"),
                                        item.getString("tvgLogo"),
                                        item.getString("groupTitle"),
                                        item.getString("entry"),
                                        item.getBoolean("favorites")
                                    )
                                    if (isFavorite(item.getString("name"), item.getString("entry")))
                                        imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
                                    else
                                        imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))

                                    // Re-reads the playlist, releases the old player and starts
                                    // the chosen entry.
                                    startChannelsSelect()
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }

        imageExoPrev.setOnClickListener {
            imageExoPrev.alpha = 0.2f
            imageExoPrev.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200L)
                .alpha(1f)
                .setStartDelay(0L)
                .start()
            if (!isNetworkAvailable(this)) {
                showDialog(this)
            } else {
                val NamePlaylistSelectAllPlaylist = sharedPref.getString("EntryPlaylistSelectAllPlaylist", "")
                if (NamePlaylistSelectAllPlaylist != null) {
                    val indexPrev = urlList!!.indexOf(NamePlaylistSelectAllPlaylist)
                    // Requires index above 0. At the first channel (index 0), or when the entry is
                    // not found (-1), nothing happens. With [a, b, c] and b playing, a is chosen.
                    if (indexPrev > 0) {
                        if ( this::player.isInitialized ) {
                            player.release()
                        }
                        // Records the direction, so a later error dialog offers "previous".
                        NextButton=false
                        ProgressBar.visibility = View.VISIBLE
                        imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
                        val nextEntry = urlList!![indexPrev - 1]
                        for (i in 0 until AllChannelsList!!.length()) {
                            val item = AllChannelsList!!.getJSONObject(i)
                            val entry = item.getString("entry")
                            if (nextEntry == entry) {
                                textNameChannelURL.text = item.getString("name")
                                sharedPref.edit().putString("EntryPlaylistSelectAllPlaylist", item.getString("entry")).apply()
                                sharedPref.edit().putString("NamePlaylistSelectAllPlaylist", item.getString("name")).apply()
                                addPlaylist(
                                    item.getString("name"),
                                    item.getString("tvgName"),
                                    item.getString("tvgLogo"),
                                    item.getString("groupTitle"),
                                    item.getString("entry"),
                                    item.getBoolean("favorites")
                                )
                                if (isFavorite(item.getString("name"), item.getString("entry")))
                                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
                                else
                                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))

                                startChannelsSelect()
                                break
                            }
                        }
                    }
                }
            }
        }

        imageScreenOrientation.setOnClickListener {
            imageScreenOrientation.alpha = 0.2f
            imageScreenOrientation.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200L)
                .alpha(1f)
                .setStartDelay(200L)
                .start()
            // Despite its name, this button enters picture-in-picture with a 16:9 window.
            // onPictureInPictureModeChanged then hides the controls and list.
            val aspectRatio = Rational(16, 9)
            enterPictureInPictureMode(PictureInPictureParams.Builder().setAspectRatio(aspectRatio).build())
        }

        imageList.setOnClickListener {
            // Toggles the side channel list and switches the list icon between its selected and
            // unselected look.
            if (recyclerListPlayer.visibility != View.VISIBLE) {
                recyclerListPlayer.visibility = View.VISIBLE
                imageList.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_format_list_bulleted_blue_bg_select))
            } else {
                recyclerListPlayer.visibility = View.GONE
                imageList.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_format_list_bulleted_blue_bg))
            }
        }

        // Read before startChannelsSelect runs. These values set the initial favourite icon and
        // the list's scroll position below.
        val NamePlaylistSelectAllPlaylist = sharedPref.getString("NamePlaylistSelectAllPlaylist", "")
        val EntryPlaylistSelectAllPlaylist = sharedPref.getString("EntryPlaylistSelectAllPlaylist", "")


        // In onCreate the player is never initialized yet, so this always runs here. It also fills
        // AllChannelsList and urlList, which the adapter and scroll code below depend on.
        if(!this::player.isInitialized){
            println("Inintialiare")
            startChannelsSelect()
        }


        imageClose.setOnClickListener {
            finish()
        }




        if (NamePlaylistSelectAllPlaylist != null && EntryPlaylistSelectAllPlaylist != null)
        {
            // Sets the initial favourite icon from the flag stored in the playlist file.
            if (isFavorite(NamePlaylistSelectAllPlaylist, EntryPlaylistSelectAllPlaylist))
                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
            else
                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
        }


        imageFavoriteUrl.setOnClickListener {
            // The channel that is playing now
            val currentName = sharedPref.getString("NamePlaylistSelectAllPlaylist", "")
            val currentEntry = sharedPref.getString("EntryPlaylistSelectAllPlaylist", "")
            if (currentName != null&&currentEntry != null) {
                // Reads the flag from the playlist file, shows the opposite icon, then writes the
                // flipped flag back through updateFavorites.
                val isFavorite = isFavorite(currentName, currentEntry)
                if (isFavorite) {
                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
                    updateFavorites(currentName,currentEntry,false)

                } else {
                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
                    updateFavorites(currentName,currentEntry,true)
                }
            }
        }


        val FileNameSelectAllPlaylist = sharedPref.getString("FileNameSelectAllPlaylist", "")
        val dopFileNameAllPlaylist = sharedPref.getString("dopFileNameAllPlaylist", "")
        // The adapter receives the same JSONArray object as AllChannelsList. It builds the
        // recent-file name from the two preference values, in the same way addPlaylist does here.
        // startChannels always sets AllChannelsList to a non-null array, so the adapter exists.
        val adapter = AllChannelsList?.let { PlaylistUrlAllListDialogAdapter(it,this,FileNameSelectAllPlaylist!!,dopFileNameAllPlaylist!!) }
        adapter!!.setPlaylistActivityURLPlayAll(this)
        recyclerListPlayer.adapter = adapter
        val layoutManager = LinearLayoutManager(this)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        recyclerListPlayer.layoutManager = layoutManager
        val channelPosition = urlList!!.indexOf(EntryPlaylistSelectAllPlaylist)
        // Scrolls the list to the row of the stored entry, since the adapter's rows start in
        // urlList order.
        recyclerListPlayer.scrollToPosition(channelPosition)


    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // linearLayout6 exists only after the error dialog has been shown, so earlier rotations
        // change nothing. Widths match showDialogVideoError: 460 dp in landscape, full width in
        // portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val params = linearLayout6?.layoutParams
            params?.width = 460.dpToPx()
            linearLayout6?.layoutParams = params
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val params = linearLayout6?.layoutParams
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            linearLayout6?.layoutParams = params
        }
    }


    override fun onPause() {
        super.onPause()
        // In picture-in-picture the activity is paused but stays visible, so playback continues.
        if (!isInPictureInPictureMode()) {
            player.pause()
        }

    }



    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Entering picture-in-picture hides the controls and channel list and restores full player
        // volume. Leaving it shows the controls again and resets the list icon, but the list stays
        // hidden.
        if (isInPictureInPictureMode) {
            CustomControllerLayout.visibility = View.GONE
            recyclerListPlayer.visibility = View.GONE

            player.setVolume(1f)
        } else {

            CustomControllerLayout.visibility = View.VISIBLE
            imageList.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_format_list_bulleted_blue_bg))
        }
    }


    override fun onResume() {
        super.onResume()
        // Relies on onCreate having built the player. The brightness bar is wired again so it
        // starts from the current system value with a new observer.
        player.setVolume(1f)
        setUpSeekBarLum(seek_bar_brightness)
        val sleepTimer = SleepTimer.getInstance(this)
        val sleepTimerOn = sleepTimer.isRunning

        if (sleepTimerOn) {
            imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer_play))
        } else {
            imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer))
        }

    }


    override fun onStop() {
        super.onStop()
        // Stopping while in picture-in-picture, such as when the floating window is closed, ends
        // the screen and removes its task.
        if (isInPictureInPictureMode() ) {
            finishAndRemoveTask()
            println("VADIMMfinishAndRemoveTask")
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        if ( this::player.isInitialized ) {
        player.release()
        }

        // Removes this receiver from every LocalBroadcastManager filter it was registered with.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        volumeReceiver?.let { unregisterReceiver(it) }
        lumObserver?.let { contentResolver.unregisterContentObserver(it) }
    }


   /**
    * Parses the playlist file named by FileNameSelectAllPlaylist in filesDir. It returns null when
    * the file does not exist and throws if that preference holds null.
    */
   fun readPlaylistFile(context: Context):JSONObject?{

        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val FileNameSelectAllPlaylist = sharedPref.getString("FileNameSelectAllPlaylist", "")
            var file :File? = null
       FileNameSelectAllPlaylist?.let { fileName->
           file = File(context.filesDir, fileName)
        }

        return if (file!!.exists()) JSONObject(file!!.readText()) else null
        }

    /**
     * Sets the flag on the first object that matches both name and entry in the array under
     * UrlPlaySelectAllPlaylist, then rewrites the whole playlist file. If the file is missing,
     * nothing is written.
     */
    fun updateFavorites(itemName: String, entry: String, newFavoritesValue: Boolean) {
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val numberNamePlaylistURL = sharedPref.getString("UrlPlaySelectAllPlaylist", "")
        val FileNameSelectAllPlaylist = sharedPref.getString("FileNameSelectAllPlaylist", "")


        val json = readAllPlaylistsFile(this)
        // A missing key yields an empty array: no object changes, but an existing file is still
        // rewritten with the same content.
        val playlistArray = json?.optJSONArray(numberNamePlaylistURL) ?: JSONArray()
        println("JDKJFKFK itemName $itemName, entry $entry")
        for (i in 0 until playlistArray.length()) {
            val jsonObject = playlistArray.getJSONObject(i)
            if (jsonObject.getString("name") == itemName && jsonObject.getString("entry") == entry) {
                jsonObject.put("favorites", newFavoritesValue)
                break
            }
        }
        var file: File? = null
        FileNameSelectAllPlaylist?.let {fileName ->
            file = File(filesDir, fileName)
        }
        if (json != null) file?.writeText(json.toString())

    }
    /**
     * Reads the same file as readPlaylistFile, line by line. An IOException is printed, and the
     * text read so far is still parsed as JSON.
     */
    fun readAllPlaylistsFile(context: Context): JSONObject? {
        val sharedPref = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val fileName = sharedPref.getString("FileNameSelectAllPlaylist", "")
        var file: File? = null
        fileName?.let {
            file = File(context.filesDir, fileName)
        }
        return if (file != null && file!!.exists()) {
            val inputStream = file!!.inputStream()
            val reader = BufferedReader(InputStreamReader(inputStream))
            val sb = StringBuilder()

            try {
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    sb.append(line).append('\n')
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                inputStream.close()
            }

            JSONObject(sb.toString())
        } else {
            null
        }
    }
    /**
     * Replaces the whole content of the file playlistName in filesDir with the object's JSON text.
     */
    fun writeAllPlaylistsFile(context: Context, playlistName: String, jsonObject: JSONObject) {
        val file = File(context.filesDir, playlistName)
        file.writeText(jsonObject.toString())
    }

    /**
     * Records a played channel in the recent-channels file. With FileNameSelectAllPlaylist "p1"
     * and dopFileNameAllPlaylist "x", the file is "recentAllp1x". The adapter builds the same name
     * from its constructor arguments.
     */
    fun addPlaylist(
            name: String,
        tvgName: String,
        tvgLogo: String,
        groupTitle: String,
        entry: String,
        favorites: Boolean) {
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val FileNameSelectAllPlaylist = sharedPref.getString("FileNameSelectAllPlaylist", "")
        val dopFileNameAllPlaylist = sharedPref.getString("dopFileNameAllPlaylist", "")
        val FileNameRecentChannel = "recentAll" + FileNameSelectAllPlaylist + dopFileNameAllPlaylist

        println("2 FileNameRecentChannel $FileNameRecentChannel")

        val file = File(filesDir, FileNameRecentChannel)
        val json = if (file.exists()) JSONObject(file.readText()) else JSONObject()
        val playlistArray = json.optJSONArray("channels") ?: JSONArray()
        val newChannel = JSONObject()
        newChannel.put("name", name)
        newChannel.put("tvgName", tvgName)
        newChannel.put("tvgLogo", tvgLogo)
        newChannel.put("groupTitle", groupTitle)
        newChannel.put("entry", entry)
        newChannel.put("favorites", favorites)

        // The new channel goes to index 0, followed by older entries except those equal to it in
        // all five text fields. The favourites flag is not compared. Example: [X, Y] plus Y gives
        // [Y, X], and plus Z gives [Z, X, Y]. The list is never trimmed.
        val updatedArray = JSONArray()
        updatedArray.put(0, newChannel)

        for (i in 0 until playlistArray.length()) {
            val item = playlistArray.getJSONObject(i)
            if (!(item.getString("name") == name &&
                            item.getString("tvgName") == tvgName &&
                            item.getString("tvgLogo") == tvgLogo &&
                            item.getString("groupTitle") == groupTitle &&
                            item.getString("entry") == entry)) {
                updatedArray.put(item)
            }
        }

        json.put("channels", updatedArray)
        file.writeText(json.toString())
    }


    /**
     * Plays whatever the preferences currently select. It releases any old player, reloads the
     * lists, shows the stored name, then builds, attaches and starts a new player. Callers must
     * store the new entry and name before calling it.
     */
    fun startChannelsSelect(){
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        // The names are crossed: NamePlaylistSelectAllPlaylist holds the entry URL that is played,
        // and EntryPlaylistSelectAllPlaylist holds the display name shown below.
        val NamePlaylistSelectAllPlaylist = sharedPref.getString("EntryPlaylistSelectAllPlaylist", "")
        val EntryPlaylistSelectAllPlaylist = sharedPref.getString("NamePlaylistSelectAllPlaylist", "")
        if ( this::player.isInitialized ) {
        player.release()
        }
        bottomSheetDialog?.dismiss()

        ProgressBar.visibility = View.VISIBLE

        // Runs before the player is built, so the listener's lookup and later navigation use the
        // file's current content.
        startChannels()
        textNameChannelURL.text = EntryPlaylistSelectAllPlaylist



        if (NamePlaylistSelectAllPlaylist != null) {
            player = SimpleExoPlayer.Builder(this).build()
            val mediaItem = MediaItem.fromUri(NamePlaylistSelectAllPlaylist)

            player.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    // Each time the player becomes ready, including after rebuffering, the channel
                    // whose entry equals the playing URI updates the title, preferences, recent
                    // list and favourite icon. With no match, only the progress bar is hidden.
                    if (state == Player.STATE_READY) {
                        ProgressBar.visibility = View.GONE
                        val currentMediaItem = player.getCurrentMediaItem()
                        val videoUri: Uri? = currentMediaItem?.playbackProperties?.uri

                        for (i in 0 until AllChannelsList!!.length()) {
                            val item = AllChannelsList!!.getJSONObject(i)
                            val entry = item.getString("entry")
                            if (videoUri.toString() == entry) {
                                textNameChannelURL.text = item.getString("name")
                                sharedPref.edit().putString("EntryPlaylistSelectAllPlaylist", item.getString("entry")).apply()
                                sharedPref.edit().putString("NamePlaylistSelectAllPlaylist", item.getString("name")).apply()
                                addPlaylist(
                                        item.getString("name"),
                                        item.getString("tvgName"),
                                        item.getString("tvgLogo"),
                                        item.getString("groupTitle"),
                                        item.getString("entry"),
                                        item.getBoolean("favorites")
                                )
                                if (isFavorite(item.getString("name"), item.getString("entry")))
                                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayAll, R.drawable.ic_favorite_blue_plin))
                                else
                                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayAll, R.drawable.ic_favorite_blue_gol))
                                break
                            }
                        }
                    }
                        // When the stream ends, the same item is loaded again and playback
                        // restarts.
                        if (state == Player.STATE_ENDED) {
                            ProgressBar.visibility = View.VISIBLE
                            player.setMediaItem(mediaItem)
                            player.prepare()
                            player.playWhenReady = true
                        }
                    }





                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                    (error.cause as? HttpDataSource.InvalidResponseCodeException)?.let {
                        // On an HTTP 302, the item is rebuilt as a progressive source whose HTTP
                        // layer may follow redirects across protocols, for example from http to
                        // https. Other HTTP codes show the offline dialog or the video error
                        // dialog.
                        if (it.responseCode == 302) {
                            val httpDataSourceFactory = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
                            val dataSourceFactory = DefaultDataSourceFactory(this@PlaylistActivityURLPlayAll, null, httpDataSourceFactory)
                            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
                            player.setMediaSource(mediaSource)
                            player.prepare()
                            player.playWhenReady = true
                        } else {
                            if (!isNetworkAvailable(this@PlaylistActivityURLPlayAll)) {
                                showDialog(this@PlaylistActivityURLPlayAll)
                            } else {
                                showDialogVideoError(this@PlaylistActivityURLPlayAll)
                            }
                        }
                    } ?: run {
                        // Errors without an HTTP response cause take the same path: offline dialog
                        // if no network, otherwise the video error dialog.
                        if (!isNetworkAvailable(this@PlaylistActivityURLPlayAll)) {
                            showDialog(this@PlaylistActivityURLPlayAll)
                        } else {

                            showDialogVideoError(this@PlaylistActivityURLPlayAll)
                        }
                    }
                }

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

                    // Paused in the ready state shows the play icon and lets the screen sleep.
                    // Playing shows the pause icon and keeps the screen on.
                    if (!playWhenReady && playbackState == Player.STATE_READY) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        imageVideoPlay.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayAll, R.drawable.ic_play))
                    } else if (playWhenReady && playbackState == Player.STATE_READY) {
                        imageVideoPlay.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayAll, R.drawable.ic_pause))
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                }
            })
            playerView.player = player
            player.setMediaItem(mediaItem)
            player.prepare()
            player.playWhenReady = true
        }

    }
    /**
     * Converts dp to pixels with the display density. At density 2.0, 460 dp gives 920 px. Any
     * fraction is truncated.
     */
    fun Int.dpToPx(): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), resources.displayMetrics).toInt()
    }
        /**
         * Builds a new dialog on each call and stores it in DialogInternetConection. Its Cancel
         * button only dismisses it.
         */
        fun showDialog(context: Context) {

        DialogInternetConection = Dialog(context)
        DialogInternetConection .requestWindowFeature(Window.FEATURE_NO_TITLE)
        val decorView = DialogInternetConection .window?.decorView
        decorView?.systemUiVisibility = ( View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY )

        DialogInternetConection .setCancelable(true)
        DialogInternetConection .setContentView(R.layout.dialog_internet)

        val Cancel= DialogInternetConection .findViewById<LinearLayout>(R.id.Cancel)
        DialogInternetConection .window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        Cancel.setOnClickListener {
            Cancel.alpha = 0.2f
            Cancel.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200L)
                .alpha(1f)
                .setStartDelay(200L)
                .start()
            DialogInternetConection.dismiss()
        }

        DialogInternetConection .show()
    }

    /**
     * Shown when a channel fails to play. Cancel dismisses it and closes the player screen. Its
     * other button plays the next or previous channel, depending on NextButton.
     */
    fun showDialogVideoError(context: Context) {

        bottomSheetDialogVideo = Dialog(context)
        bottomSheetDialogVideo .requestWindowFeature(Window.FEATURE_NO_TITLE)
        val decorView = bottomSheetDialogVideo .window?.decorView
        decorView?.systemUiVisibility = ( View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY )

        bottomSheetDialogVideo .setCancelable(true)
        bottomSheetDialogVideo .setContentView(R.layout.dialog_bottom_video_error)

        val Cancel= bottomSheetDialogVideo .findViewById<LinearLayout>(R.id.Cancel)
        val next_video= bottomSheetDialogVideo .findViewById<LinearLayout>(R.id.next_video)
        val textNext= bottomSheetDialogVideo .findViewById<TextView>(R.id.textNext)
        val ImageNext= bottomSheetDialogVideo .findViewById<ImageView>(R.id.ImageNext)
        val ImagePrev= bottomSheetDialogVideo .findViewById<ImageView>(R.id.ImagePrev)

        linearLayout6 = bottomSheetDialogVideo .findViewById<LinearLayout>(R.id.linearLayout6)

        // Matches the widths set in onConfigurationChanged, so the dialog looks the same before
        // and after a rotation.
        when (resources.configuration.orientation) {

            Configuration.ORIENTATION_PORTRAIT -> {
                val params = linearLayout6!!.layoutParams
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                linearLayout6!!.layoutParams = params
            }
            Configuration.ORIENTATION_LANDSCAPE -> {

                val params = linearLayout6!!.layoutParams
                params.width = 460.dpToPx()
                linearLayout6!!.layoutParams = params
            }
        }


        bottomSheetDialogVideo .window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        bottomSheetDialogVideo .window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        Cancel.setOnClickListener {
            Cancel.alpha = 0.2f
            Cancel.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200L)
                .alpha(1f)
                .setStartDelay(200L)
                .start()
            bottomSheetDialogVideo.dismiss()
            finish()

        }

        // With a single channel there is no neighbour, so the button is hidden.
        if (urlList!!.size == 1) {
                next_video.visibility = View.INVISIBLE
        }

        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

        val NamePlaylistSelectAllPlaylist = sharedPref.getString("EntryPlaylistSelectAllPlaylist", "")
        if (NamePlaylistSelectAllPlaylist != null) {
            val indexPrev = urlList!!.indexOf(NamePlaylistSelectAllPlaylist)
            if (indexPrev != -1) {

                // At the last channel the button offers "previous". If the entry is not found, the
                // flag is also set false here.
                if ((indexPrev + 1) >= urlList!!.size) {
                    NextButton = false
                }
            } else {
                NextButton = false
            }

            // Index 0 or -1 forces "next", overriding the not-found case above. With [a, b, c]: c
            // gives "previous", a gives "next", and b keeps the last navigation direction.
            if (indexPrev<=0)
                NextButton = true
        }

        if (NextButton){
            textNext.text = context.getString(R.string.next_channel)
            ImageNext.visibility = View.VISIBLE
            ImagePrev.visibility = View.GONE
        }else{
            textNext.text = context.getString(R.string.prev_channel)
            ImageNext.visibility = View.GONE
            ImagePrev.visibility = View.VISIBLE
        }

        next_video.setOnClickListener {
            next_video.alpha = 0.2f
            next_video.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200L)
                .alpha(1f)
                .setStartDelay(200L)
                .start()
            bottomSheetDialogVideo.dismiss()

            // The two branches repeat the imageExoNext and imageExoPrev handlers, including the
            // network check and the order of writing preferences before startChannelsSelect.
            if (NextButton) {
                if (!isNetworkAvailable(this)) {
                    showDialog(this)
                } else {
                    var clickCount = sharedPref.getInt("player_next", 0)
                    clickCount++
                    sharedPref.edit().putInt("player_next", clickCount).apply()

                    val NamePlaylistSelectAllPlaylist = sharedPref.getString("EntryPlaylistSelectAllPlaylist", "")
                    if (NamePlaylistSelectAllPlaylist != null) {
                        val indexPrev = urlList!!.indexOf(NamePlaylistSelectAllPlaylist)
                        if (indexPrev != -1) {
                            val nextIndex = indexPrev + 1
                            if (nextIndex < urlList!!.size) {
                                if ( this::player.isInitialized ) {
                                player.release()
                                }
                                NextButton=true
                                ProgressBar.visibility = View.VISIBLE
                                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable( this, R.drawable.ic_favorite_blue_gol))
                                val nextEntry = urlList!![nextIndex]
                                for (i in 0 until AllChannelsList!!.length()) {
                                    val item = AllChannelsList!!.getJSONObject(i)
                                    val entry = item.getString("entry")
                                    if (nextEntry == entry) {
                                        textNameChannelURL.text = item.getString("name")
                                        sharedPref.edit().putString("EntryPlaylistSelectAllPlaylist", item.getString("entry")).apply()
                                        sharedPref.edit().putString("NamePlaylistSelectAllPlaylist", item.getString("name")).apply()
                                        addPlaylist(
                                            item.getString("name"),
                                            item.getString("tvgName"),
                                            item.getString("tvgLogo"),
                                            item.getString("groupTitle"),
                                            item.getString("entry"),
                                            item.getBoolean("favorites")
                                        )
                                        if (isFavorite(item.getString("name"), item.getString("entry")))
                                            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
                                        else
                                            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))

                                        startChannelsSelect()
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (!isNetworkAvailable(this)) {
                    showDialog(this)
                } else {

                    val NamePlaylistSelectAllPlaylist = sharedPref.getString("EntryPlaylistSelectAllPlaylist", "")
                    if (NamePlaylistSelectAllPlaylist != null) {
                        val indexPrev = urlList!!.indexOf(NamePlaylistSelectAllPlaylist)
                        if (indexPrev > 0) {
                            if ( this::player.isInitialized ) {
                            player.release()
                            }
                            NextButton=false
                            ProgressBar.visibility = View.VISIBLE
                            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable( this, R.drawable.ic_favorite_blue_gol))
                            val nextEntry = urlList!![indexPrev - 1]
                            for (i in 0 until AllChannelsList!!.length()) {
                                val item = AllChannelsList!!.getJSONObject(i)
                                val entry = item.getString("entry")
                                if (nextEntry == entry) {
                                    textNameChannelURL.text = item.getString("name")
                                    sharedPref.edit().putString("EntryPlaylistSelectAllPlaylist", item.getString("entry")).apply()
                                    sharedPref.edit().putString("NamePlaylistSelectAllPlaylist", item.getString("name")).apply()
                                    addPlaylist(
                                        item.getString("name"),
                                        item.getString("tvgName"),
                                        item.getString("tvgLogo"),
                                        item.getString("groupTitle"),
                                        item.getString("entry"),
                                        item.getBoolean("favorites")
                                    )
                                    if (isFavorite(item.getString("name"), item.getString("entry")))
                                        imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
                                    else
                                        imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))

                                    startChannelsSelect()
                                    break
                                }
                            }
                        }
                    }
                }
            }

        }

        bottomSheetDialogVideo .show()




    }

    /**
     * Returns the stored flag of the first object matching both name and entry. It returns false
     * when the file is missing, the key is absent or no object matches.
     */
    fun isFavorite(itemName: String,entry: String): Boolean {
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val numberNamePlaylistURL = sharedPref.getString("UrlPlaySelectAllPlaylist", "")


        val json = readAllPlaylistsFile(this)
        val playlistArray = json?.optJSONArray(numberNamePlaylistURL) ?: JSONArray()

        for (i in 0 until playlistArray.length()) {
            val jsonObject = playlistArray.getJSONObject(i)
            if (jsonObject.getString("name") == itemName && jsonObject.getString("entry") == entry) {
                return jsonObject.getBoolean("favorites")
            }
        }
        return false
    }

    /**
     * Rebuilds AllChannelsList and urlList from the playlist file. Each object must have "entry"
     * and "name" strings, or getString throws. A missing file or key yields empty lists.
     */
    fun startChannels(){

        val json = readPlaylistFile(this)
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val numberNamePlaylistURL = sharedPref.getString("UrlPlaySelectAllPlaylist", "")

        val playlistArray = json?.optJSONArray(numberNamePlaylistURL) ?: JSONArray()
        val urlList = mutableListOf<String>()

        for (i in 0 until playlistArray.length()) {
            val item = playlistArray.getJSONObject(i)
            val entry = item.getString("entry")
            val name = item.getString("name")

            urlList.add(entry)
        }
        AllChannelsList = playlistArray
        this.urlList = urlList


    }


    /**
     * True only when an active network exists and reports itself connected. It is checked before
     * each channel switch and when playback fails.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

}
