/*
 * Plays the favorite channels of one selected playlist full screen with ExoPlayer and lets the
 * user step between them, lock the controls, change volume, brightness and aspect ratio, set a
 * sleep timer and enter picture-in-picture. The "myPrefs" SharedPreferences hold the shared state:
 * the selected entry and name keys say what to play. startChannelsSelect reads those keys, calls
 * startChannels to rebuild AllChannelsList and urlList from the playlist file filtered to
 * favorites, then builds a fresh player. The next, previous and error-dialog handlers find the
 * neighbouring entry in urlList, write it back to preferences, record it with addPlaylist and call
 * startChannelsSelect again. Favorite flags are read from one playlist file and written through
 * every file listed in the dop file, and local broadcasts can close the screen.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_favorite

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ContentResolver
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
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_ACTION
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_LISNII_ACTIVITY
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_SLEEP_TIMER

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds one SimpleExoPlayer at a time and replaces it on every channel change. AllChannelsList and
 * urlList describe the same favorites in the same order: the first holds the JSON objects, the
 * second their entry strings. An index found in urlList is therefore valid in AllChannelsList
 * until startChannels rebuilds both.
 */
class PlaylistActivityURLPlayAllFavorites : AppCompatActivity() {

    private lateinit var player: SimpleExoPlayer

    /**
     * Favorite channel objects of the selected playlist. Null until the first startChannels call,
     * which onCreate triggers through startChannelsSelect before anything reads this.
     */
    var AllChannelsList: JSONArray? = null

    private lateinit var playerView: PlayerView

    private lateinit var imageClose: ImageView

    private lateinit var imageSound: ImageView

    private lateinit var ImageLum: ImageView

    private lateinit var imageFavoriteUrl: ImageView

    private lateinit var textNameChannelURL: TextView

    private lateinit var ProgressBar: ProgressBar

    private lateinit var imageScreenOrientation: ImageView

    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * The playback error dialog built by showDialogVideoError. Each call creates a new one and
     * overwrites this reference.
     */
    private var bottomSheetDialogVideo: Dialog? = null

    /**
     * The no-network dialog. Each showDialog call creates a new one and overwrites this reference,
     * so an older dialog that is still open is no longer reachable from here.
     */
    private var DialogInternetConection: Dialog? = null

    private lateinit var imageList: ImageView

    private lateinit var imageExoNext: ImageView

    private lateinit var imageExoPrev: ImageView

    private lateinit var imageLock: ImageView

    private lateinit var linearLayoutTopMenu: LinearLayout

    private lateinit var linearLayoutCenterMenu: LinearLayout

    private lateinit var imageSleepTimer: ImageView

    private lateinit var seek_bar_brightness: SeekBar

    private lateinit var seek_bar_sound: SeekBar

    private lateinit var recyclerListPlayer: RecyclerView

    /**
     * Entry strings of AllChannelsList in the same order. indexOf on this list locates the current
     * channel for next, previous and the initial scroll. With duplicate entries, indexOf returns
     * the first match, so stepping from a duplicate starts at its first position.
     */
    var urlList: List<String>? = null

    private lateinit var CustomControllerLayout: ConstraintLayout

    var shouldMute: Boolean = false

    private lateinit var layoutBlocked: LinearLayout

    private lateinit var imageVideoPlay: ImageView

    private lateinit var imageResize: ImageView

    /**
     * Direction of the last channel step: true after next, false after previous.
     * showDialogVideoError reads it to choose whether its button moves forward or back, and
     * overrides it at either end of the list.
     */
    var NextButton: Boolean = true

    /**
     * Content panel of the error dialog, kept as a field so onConfigurationChanged can resize it
     * when the device rotates. Stays null until showDialogVideoError first runs.
     */
    private var linearLayout6: LinearLayout? = null

    /**
     * Kept so onDestroy can unregister it. setUpSeekBar runs only from onCreate, so at most one is
     * registered.
     */
    private var volumeReceiver: BroadcastReceiver? = null

    /**
     * Replaced on every setUpSeekBarLum call, which unregisters the previous observer first, and
     * unregistered in onDestroy.
     */
    private var brightnessObserver: ContentObserver? = null

    // Broadcast Receiver
    @SuppressLint("ServiceCast")
    private val receiver = object : BroadcastReceiver() {
        // One receiver serves three local broadcast actions registered in onCreate. FINISH_ACTION
        // always closes the activity and its task. FINISH_SLEEP_TIMER pauses and finishes.
        // FINISH_LISNII_ACTIVITY closes only when not in picture-in-picture, so a floating window
        // survives it.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == FINISH_ACTION) {
                finish()
                finishAndRemoveTask()
            }
            else if (intent.action == FINISH_SLEEP_TIMER){
                // The icon goes back to the idle drawable only when the timer reports that it is
                // no longer running.
                val sleepTimerOn = SleepTimer.getInstance(context).isRunning
                if (!sleepTimerOn) {
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sleep_timer))
                }
                // Pauses here so audio stops even in picture-in-picture, where onPause leaves the
                // player running.
                player.pause()
                finish()
            }
            else if (intent.action == FINISH_LISNII_ACTIVITY){
                if (!isInPictureInPictureMode){
                    finish()
                    finishAndRemoveTask()
                }
            }
        }
    }

    // Volume Set
    private fun setUpSeekBar(seekBar: SeekBar) {
        // Binds the slider directly to the STREAM_MUSIC volume. Its range is 0 to the stream
        // maximum; a maximum of 15, for example, gives 16 positions, one per volume step.
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        seekBar.max = maxVolume
        seekBar.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs for programmatic changes too, because fromUser is not checked. When the
                // receiver below copies the current volume into the slider, the same value is
                // written back. Flag 0 shows no system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })


        // Keeps the slider in step with volume changes made elsewhere, such as the hardware keys,
        // by listening for the "android.media.VOLUME_CHANGED_ACTION" action as written.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                seekBar.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            }
        }

        volumeReceiver = receiver
        registerReceiver(receiver, IntentFilter("android.media.VOLUME_CHANGED_ACTION"))
    }

    // Brightness Set
    @SuppressLint("Range")
    private fun setUpSeekBarLum(seekBar: SeekBar) {
        // Maps the slider one to one onto the system SCREEN_BRIGHTNESS setting and also applies
        // the value to this window. onResume calls it again, so every call must replace the
        // earlier listener and observer rather than add to them.
        val cResolver: ContentResolver = contentResolver
        val window: Window = window
        val uri: Uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)
        // 255 is the top of the SCREEN_BRIGHTNESS range, so progress is stored without scaling.
        seekBar.max = 255


        try {
            // Throws SettingNotFoundException when the setting is absent. The slider then keeps
            // whatever progress it already had.
            val currentBrightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS)
            val currentBrightnessPercentage = (currentBrightness / 255.0f * 100).toInt()
            println("FJFKsdcsdf $currentBrightness $currentBrightnessPercentage")
            seekBar.progress = currentBrightness
        } catch (e: Settings.SettingNotFoundException) {
            Log.e("Error", "Cannot access system brightness")
            e.printStackTrace()
        }


        // Local to this call. Because onResume runs the setup again, returning from the settings
        // page without granting permission lets one more slider move open it again.
        var settingsRequested = false
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                // Writing system brightness needs the WRITE_SETTINGS grant. Without it, the first
                // slider move by the user opens the settings page for this package instead of
                // changing anything.
                if (Settings.System.canWrite(applicationContext)) {

                    println("DFFJFGJ $progress")
                    // Writes the system value and also overrides this window's brightness as a
                    // fraction. For example, progress 128 becomes 128 / 255 ≈ 0.502, so the change
                    // shows at once on this screen.
                    Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, progress)
                    val layoutpars: WindowManager.LayoutParams = window.attributes
                    layoutpars.screenBrightness = progress / 255.0f
                    window.attributes = layoutpars

                } else if (fromUser && !settingsRequested) {
                    settingsRequested = true
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.setData(Uri.parse("package:" + packageName))
                    startActivity(intent)
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // Handler() binds to the calling thread's looper. Both callers are lifecycle methods on
        // the main thread, so onChange can update the SeekBar directly.
        val handler = Handler()
        // Removes the observer from a previous call so that repeated onResume calls leave only one
        // registered.
        brightnessObserver?.let { cResolver.unregisterContentObserver(it) }
        val observer = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                try {
                    // Setting progress here fires onProgressChanged, which writes the same value
                    // back when the write permission is held.
                    seekBar.progress = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS)
                } catch (e: Settings.SettingNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
        brightnessObserver = observer
        // notifyForDescendants is true, so changes under the brightness URI also reach the
        // observer.
        cResolver.registerContentObserver(uri, true, observer)
    }

    // Recently Viewed URL Channel Save
    @SuppressLint("UseKtx")
    fun addPlaylist(name: String, tvgName: String, tvgLogo: String, groupTitle: String, entry: String, favorites: Boolean) {
        // Keeps a recently viewed list in a file named "recentAll" followed by the two preference
        // values joined together. The new channel always goes first. Any stored object equal to it
        // in all five string fields is dropped; the favorites flag is not compared. For example, a
        // stored list [B, A, C] plus A gives [A, B, C], so replaying a channel moves it to the
        // front instead of adding a duplicate.
        val sharedPref = getSharedPreferences("myPrefs", MODE_PRIVATE)
        val filePlaylist = sharedPref.getString("FileNameSelectAllFavoritesPlaylist", "")
        val FileNameRecentChannel = "recentAll" + filePlaylist + sharedPref!!.getString("dopFileNameSelectAllFavoritesPlaylist", "")
        println("4 FileNameRecentChannel $FileNameRecentChannel")
        val file = File(filesDir, FileNameRecentChannel)

        val jsonObject = if (file.exists()) {
            // A file that exists but does not hold a JSON object makes the JSONObject constructor
            // throw JSONException, and the exception reaches the caller.
            JSONObject(file.readText())
        } else {
            JSONObject()
        }

        val jsonArray = jsonObject.optJSONArray("channels") ?: JSONArray()

        val newPlaylistObject = JSONObject().apply {
            put("name", name)
            put("tvgName", tvgName)
            put("tvgLogo", tvgLogo)
            put("groupTitle", groupTitle)
            put("entry", entry)
            put("favorites", favorites)
        }

        val removeFavorites = JSONArray()
        // On the empty array, index 0 is the first slot, which puts the new channel ahead of every
        // copied entry.
        removeFavorites.put(0, newPlaylistObject)
        for (i in 0 until jsonArray.length()) {
            val playlistObject = jsonArray.getJSONObject(i)
            // getString throws if a stored object lacks any of these keys, which aborts the whole
            // save.
            val savedName = playlistObject.getString("name")
            val savedTvgName = playlistObject.getString("tvgName")
            val savedTvgLogo = playlistObject.getString("tvgLogo")
            val savedGroupTitle = playlistObject.getString("groupTitle")
            val savedEntry = playlistObject.getString("entry")

            if (savedName == name && savedTvgName == tvgName && savedTvgLogo == tvgLogo && savedGroupTitle == groupTitle && savedEntry == entry) {
                continue
            }

            removeFavorites.put(playlistObject)

        }
        jsonObject.put("channels", removeFavorites)

        val jsonString = jsonObject.toString()

        // Rewrites the whole file with the rebuilt object; other top-level keys read from the file
        // are kept.
        file.writeText(jsonString)
    }

    /**
     * Converts dp to pixels with the display density and truncates the result. For example, 460 dp
     * at density 2.0 gives 920 px.
     */
    fun Int.dpToPx(): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), resources.displayMetrics).toInt()
    }

    @SuppressLint("ServiceCast")
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        // Uses the deprecated activeNetworkInfo and reports only that a network is connected, not
        // that a server can be reached.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Keeps the error dialog panel 460 dp wide in landscape and full width in portrait when the
     * configuration changes while the activity stays alive. Before the dialog has been shown,
     * linearLayout6 is null and the safe calls do nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val pars: ViewGroup.LayoutParams?
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pars = linearLayout6?.layoutParams
            pars?.width = 460.dpToPx()
            linearLayout6?.layoutParams = pars
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            pars = linearLayout6?.layoutParams
            pars?.width = ViewGroup.LayoutParams.MATCH_PARENT
            linearLayout6?.layoutParams = pars
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters here: the window flags come first, setContentView must run before any
        // findViewById, and each SeekBar is set up only after its view is bound.
        enableEdgeToEdge()
        // Hides the navigation bar in sticky immersive mode, so a swipe shows it only for a
        // moment.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        setContentView(R.layout.activity_playlist_urlplay_all_favorites)
        applyEdgeToEdgeInsets(R.id.root_container)
        // Starts with the screen kept on. The player listener later clears this flag while paused
        // and sets it again while playing.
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
        setUpSeekBar(seek_bar_sound)
        setUpSeekBarLum(seek_bar_brightness)
        layoutBlocked = findViewById(R.id.layoutBlocked)
        imageVideoPlay = findViewById(R.id.imageVideoPlay)
        imageResize = findViewById(R.id.imageResize)
        CustomControllerLayout = findViewById(R.id.CustomControllerLayout)
        val layoutClick: LinearLayout = findViewById(R.id.layoutClick)

        // Step in the resize cycle. Because it starts at 1, the first tap gives FILL. Then come
        // 16:9 (1.7777778), 16:10 (1.6) and 4:3 (1.3333334), and the fifth tap returns to FIT with
        // no forced ratio and resets to 1.
        var count = 1
        // 1 = controls locked, 2 = controls unlocked
        var count1 = 2
        // Requires the parent of player_view in the layout to be an AspectRatioFrameLayout; any
        // other parent throws ClassCastException at startup.
        val aspectRatioFrameLayout = playerView.parent as AspectRatioFrameLayout
        imageResize.setOnClickListener {
            it.alpha = 0.2f
            it.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200)
                .start()
            when(count){
                1 -> {
                    // A ratio of 0 puts no fixed proportion on the frame, so FILL stretches the
                    // video to the whole view.
                    aspectRatioFrameLayout.setAspectRatio(0f)
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                    count++
                }

                2 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    aspectRatioFrameLayout.setAspectRatio(1.7777778f)
                    count++
                }

                3 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    aspectRatioFrameLayout.setAspectRatio(1.6f)
                    count++
                }

                4 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    aspectRatioFrameLayout.setAspectRatio(1.3333334f)
                    count++
                }

                else ->  {
                    aspectRatioFrameLayout.setAspectRatio(0f)
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    count = 1
                }
            }
            // Attaches the current player to the view again after the layout change. This needs a
            // player already built, which the startChannelsSelect call made later in onCreate
            // provides before any tap can arrive.
            playerView.setPlayer(player)
        }

        // With the controls locked (count1 == 1), a tap toggles only the unlock overlay. Otherwise
        // it toggles the controller. A locked screen therefore never shows the controls on a tap.
        layoutClick.setOnClickListener {
            if (count1 == 1) {
               if (layoutBlocked.visibility == View.VISIBLE){
                    layoutBlocked.visibility = View.INVISIBLE
                } else {
                    layoutBlocked.visibility = View.VISIBLE
                }
            } else {
               if (CustomControllerLayout.visibility == View.VISIBLE){
                    CustomControllerLayout.visibility = View.INVISIBLE
                } else {
                    CustomControllerLayout.visibility = View.VISIBLE
                }
            }
        }

        // Locks the screen: the controller is hidden, the unlock overlay shown, and later taps are
        // routed to the overlay.
        imageLock.setOnClickListener {
            it.alpha = 0.2f
            it.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200)
                .start()
            CustomControllerLayout.visibility = View.INVISIBLE
            layoutBlocked.visibility = View.VISIBLE
            count1 = 1
        }

        // Unlocks the screen, shows the controller again and resets imageList to its unselected
        // drawable.
        layoutBlocked.setOnClickListener {
            it.alpha = 0.2f
            it.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200)
                .start()

            count1 = 2
            CustomControllerLayout.visibility = View.VISIBLE
            layoutBlocked.visibility = View.INVISIBLE
            imageList.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.ic_format_list_bulleted_blue_bg))
        }

        // Only toggles playback. The play and pause icons change in onPlayerStateChanged once the
        // player reaches the ready state.
        imageVideoPlay.setOnClickListener {
            if (player.isPlaying) {
                player.pause()
            } else {
                player.play()
            }
        }

        // Broadcast Receiver
        val intentFilter = IntentFilter(FINISH_ACTION)
        // The same receiver object is registered under three filters. The single
        // unregisterReceiver call in onDestroy removes it from all of them.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter)

        // Broadcast Receiver
        val intentFilterSleepTimer = IntentFilter(FINISH_SLEEP_TIMER)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilterSleepTimer)

        // Broadcast Receiver
        val intentFilterLisniiActivity = IntentFilter(FINISH_LISNII_ACTIVITY)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilterLisniiActivity)

        // Sleep timer
        val sleepTimer = SleepTimer.getInstance(this)
        // The picker and timer are created once and reused on every tap. The callbacks are set
        // again before each show.
        val timePicker = MyTimePicker(this)
        imageSleepTimer.setOnClickListener {
            it.alpha = 0.2f
            it.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(0)
                .start()

            timePicker.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialog)
            timePicker.isCancelable = false
            // A duration of 0:0:0 stops the timer and shows the idle icon. Any other value sets
            // and starts the timer and shows the running icon.
            timePicker.setOnTimeSetOption("Set time") { hours, minutes, seconds ->
                if (hours == 0 && minutes ==0 && seconds == 0) {
                    sleepTimer.stopTimer()
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this,
                        R.drawable.icon_sleep_timer))
                } else {
                    sleepTimer.setTime(hours, minutes, seconds)
                    sleepTimer.startTimer()
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this,
                        R.drawable.icon_sleep_timer_play))
                }
            }

            // When the dialog is dismissed without a time, the callback's running flag decides
            // which icon stays.
            timePicker.setOnCancelOption { sleepTimerOn ->
                println("SleepTimerDRDD7 $sleepTimerOn")
                if (sleepTimerOn) {
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this,
                        R.drawable.icon_sleep_timer_play))
                } else {
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this,
                        R.drawable.icon_sleep_timer))
                }
            }

            timePicker.show(supportFragmentManager, "bg_list_favorites")
        }

        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

        // Steps to the next favorite. When no network is connected, only the dialog appears and
        // neither the preferences nor the player change.
        imageExoNext.setOnClickListener {
            it.alpha = 0.2f
            it.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(0)
                .start()

            val activatySel :Context = this
            if (!isNetworkAvailable(activatySel)) {

                showDialog(activatySel)
            }
            else {

                // Incremented on every tap that passes the network check, even at the last channel
                // where nothing else happens.
                val playerNext = sharedPref.getInt("player_next",0)
                sharedPref!!.edit().putInt("player_next",playerNext + 1).apply()

                val entrySelect = sharedPref.getString("EntryPlaylistSelectAllFavoritesPlaylist", "")

                if (entrySelect != null) {
                    // indexOf gives -1 when the current entry is no longer among the favorites.
                    // The tap then does nothing, as it does at the end: with 3 channels and index
                    // 2, 2 + 1 < 3 is false.
                    val currentIndex = urlList!!.indexOf(entrySelect)
                    if (currentIndex != -1 && currentIndex + 1 < urlList!!.size) {

                        if (::player.isInitialized) {
                            player.release()
                        }

                        NextButton = true
                        ProgressBar.visibility = View.VISIBLE

                        // Placeholder icon until the lookup below sets the real favorite state.
                        imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(activatySel,
                            R.drawable.ic_favorite_blue_gol))

                        val nextChannelUrl = urlList!![currentIndex + 1]

                        // Linear search for the object whose entry equals the next URL. The first
                        // match wins, and the return below ends the handler.
                        for (i in 0 until AllChannelsList!!.length()) {
                            val channel = AllChannelsList!!.getJSONObject(i)
                            if (nextChannelUrl == channel.getString("entry")) {
                                textNameChannelURL.text = channel.getString("name")

                                // Must come before startChannelsSelect, which reads the entry and
                                // name from preferences. apply updates the in-memory values at
                                // once, so the following read sees them.
                                sharedPref!!.edit().putString("EntryPlaylistSelectAllFavoritesPlaylist", channel.getString("entry")).apply()
                                sharedPref!!.edit().putString("NamePlaylistSelectAllFavoritesPlaylist", channel.getString("name")).apply()

                                // Moves this channel to the front of the recently viewed file.
                                addPlaylist(channel.getString("name"), channel.getString("tvgName"), channel.getString("tvgLogo"), channel.getString("groupTitle"), channel.getString("entry"), channel.getBoolean("favorites"))

                                if (isFavorite(channel.getString("name"), channel.getString("entry"))) {
                                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(activatySel,
                                        R.drawable.ic_favorite_blue_plin))
                                } else {
                                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(activatySel,
                                        R.drawable.ic_favorite_blue_gol))
                                }

                                // Rebuilds the favorites lists and replaces the player with one
                                // for the newly stored entry.
                                startChannelsSelect()
                                return@setOnClickListener

                            }
                        }
                    }
                }
            }

        }

        // Mirrors the next handler in the opposite direction but does not touch the player_next
        // counter. The currentIndex > 0 check covers both the first channel and an entry not in
        // the list.
        imageExoPrev.setOnClickListener {
            it.alpha = 0.2f
            it.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(0)
                .start()

            val activatySel :Context = this
            if (!isNetworkAvailable(activatySel)) {

                showDialog(activatySel)
            }
            else {

                val entrySelect = sharedPref.getString("EntryPlaylistSelectAllFavoritesPlaylist", "")

                if (entrySelect != null) {
                    val currentIndex = urlList!!.indexOf(entrySelect)
                    if (currentIndex > 0) {

                        if (::player.isInitialized) {
                            player.release()
                        }

                        NextButton = false
                        ProgressBar.visibility = View.VISIBLE

                        imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(activatySel,
                            R.drawable.ic_favorite_blue_gol))

                        val prevChannelUrl = urlList!![currentIndex - 1]

                        for (i in 0 until AllChannelsList!!.length()) {
                            val channel = AllChannelsList!!.getJSONObject(i)

                            if (prevChannelUrl == channel.getString("entry")) {
                                textNameChannelURL.text = channel.getString("name")

                                sharedPref!!.edit().putString("EntryPlaylistSelectAllFavoritesPlaylist", channel.getString("entry")).apply()
                                sharedPref!!.edit().putString("NamePlaylistSelectAllFavoritesPlaylist", channel.getString("name")).apply()

                                addPlaylist(channel.getString("name"), channel.getString("tvgName"), channel.getString("tvgLogo"), channel.getString("groupTitle"), channel.getString("entry"), channel.getBoolean("favorites"))

                                if (isFavorite(channel.getString("name"), channel.getString("entry"))) {
                                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(activatySel,
                                        R.drawable.ic_favorite_blue_plin))
                                } else {
                                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(activatySel,
                                        R.drawable.ic_favorite_blue_gol))
                                }

                                startChannelsSelect()
                                return@setOnClickListener
                            }
                        }
                    }
                }
            }
        }

        // Enters picture-in-picture. onPictureInPictureModeChanged then hides the controller and
        // the channel list.
        imageScreenOrientation.setOnClickListener {
            it.alpha = 0.2f
            it.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200)
                .start()

            enterPictureInPictureMode()
        }

        // Toggles the channel list and swaps between the selected and unselected list icons.
        imageList.setOnClickListener {
            if (recyclerListPlayer.visibility != View.VISIBLE) {
                recyclerListPlayer.visibility = View.VISIBLE
                imageList.setImageDrawable(ContextCompat.getDrawable(this,
                    R.drawable.ic_format_list_bulleted_blue_bg_select))
            } else {
                recyclerListPlayer.visibility = View.GONE
                imageList.setImageDrawable(ContextCompat.getDrawable(this,
                    R.drawable.ic_format_list_bulleted_blue_bg))
            }
        }

        // Selected channel
        val nameSelect = sharedPref.getString("NamePlaylistSelectAllFavoritesPlaylist", "")
        // Read once for the initial favorite icon and scroll position. The player listener may
        // rewrite these keys later, after onCreate has finished.
        val entrySelect = sharedPref.getString("EntryPlaylistSelectAllFavoritesPlaylist", "")

        // Launch
        startChannelsSelect()

        // Close Button
        imageClose.setOnClickListener {
            finish()
        }

        // Favorites Update
        if (isFavorite(nameSelect!!, entrySelect!!)) {
            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
        } else {
            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
        }

        // Reads the selection from preferences at tap time, because next, previous and the player
        // listener change it after onCreate. The icon flips before updateFavorites writes the
        // files. AllChannelsList is not rebuilt here, so an unfavorited channel stays in the lists
        // until the next startChannelsSelect.
        imageFavoriteUrl.setOnClickListener {
            val entrySelect = sharedPref.getString("EntryPlaylistSelectAllFavoritesPlaylist", "")
            val nameSelect = sharedPref.getString("NamePlaylistSelectAllFavoritesPlaylist", "")
            val favorite = isFavorite(nameSelect!!, entrySelect!!)
            if (favorite) {
                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
                updateFavorites(nameSelect, entrySelect, false)
            } else {
                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
                updateFavorites(nameSelect, entrySelect, true)
            }
        }

        // Playlist List
        val fileNameJSON = sharedPref.getString("FileNameSelectAllFavoritesPlaylist", "")
        val dopFileNameJSON = sharedPref.getString("dopFileNameSelectAllFavoritesPlaylist", "")
        // startChannels has already set AllChannelsList, so the adapter is built with the same
        // filtered array that urlList mirrors, along with both file names read above.
        val adapter = AllChannelsList?.let { PlaylistUrlAllFavoritesListDialogAdapter(it, this, true, fileNameJSON!!, dopFileNameJSON!!) }

        adapter!!.setPlaylistActivityURLPlayAllFavorites(this)
        recyclerListPlayer.adapter = adapter
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerListPlayer.layoutManager = layoutManager

        // The adapter and urlList come from the same filtered array, so this index is the current
        // channel's row in the list.
        val currentIndex = urlList!!.indexOf(entrySelect)
        recyclerListPlayer.scrollToPosition(currentIndex)

    }

    /**
     * Releases the current player, removes the local receiver from all three actions, and
     * unregisters the volume receiver and brightness observer registered during setup.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::player.isInitialized) {
            player.release()
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        volumeReceiver?.let { unregisterReceiver(it) }
        brightnessObserver?.let { contentResolver.unregisterContentObserver(it) }
    }

    /**
     * An activity in picture-in-picture is paused while its window stays visible, so playback is
     * paused only outside that mode.
     */
    override fun onPause() {
        super.onPause()
        if (!isInPictureInPictureMode) {
            player.pause()
        }
    }

    @SuppressLint("UseSupportActionBar")
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)

        if (isInPictureInPictureMode) {
            CustomControllerLayout.visibility = View.GONE
            recyclerListPlayer.visibility = View.GONE
            player.volume = 1.0f
        } else {
            CustomControllerLayout.visibility = View.VISIBLE

            imageList.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.ic_format_list_bulleted_blue_bg))

        }
    }

    //  SingeTon TimerStop
    @SuppressLint("UseKtx")
    override fun onResume() {
        // Also brings the sleep timer icon in line with the timer's state, which may have changed
        // while the activity was in the background.
        super.onResume()
        // Runs again on resume to pick up brightness changed while away. It replaces the slider
        // listener and the observer.
        setUpSeekBarLum(seek_bar_brightness)

        val activatySel :Context = this
        val sleepTimerOn = SleepTimer.getInstance(this).isRunning
        if (sleepTimerOn) {
            imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(activatySel,
                R.drawable.icon_sleep_timer_play))
        } else {
            imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(activatySel,
                R.drawable.icon_sleep_timer))
        }
    }

    //  Popup State Finish
    override fun onStop() {
        // An onStop while still in picture-in-picture is handled as the window being closed.
        // Finishing and removing the task then ends playback and clears the task from recents.
        super.onStop()
        if (isInPictureInPictureMode) {
            finishAndRemoveTask()
        }
    }

    // Favorites List
    fun readAllPlaylistsFile(context: Context): JSONObject? {
        // Opens the playlist file named by FileNameSelectAllFavoritesPlaylist. Returns null when
        // the file is missing, and throws JSONException when its content is not a JSON object.
        // Preferences come from this activity; the context only supplies filesDir.
        val sharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val fileNameJSON = sharedPreferences.getString("FileNameSelectAllFavoritesPlaylist", "")
        val file: File? = if (fileNameJSON!= null) File(context.filesDir, fileNameJSON) else null
        return if (file != null && file.exists()) {
            val content = file.readText()
            JSONObject(content)
        } else {
            null
        }
    }

    // To Open Each Favorites
    fun readAllPlaylistsFileFavorit(context: Context, nameFile: String): JSONObject? {
        // Opens a playlist file by the given name. Returns null when it is missing; malformed
        // content throws JSONException.
        println("JDHFHFH $nameFile")
        val file = File(context.filesDir, nameFile)
        return if (file.exists()) {
            val content = file.readText()
            JSONObject(content)
        } else {
            null
        }
    }

    // Favorites Path
    fun readPlaylistFileFavorit(context: Context): JSONObject? {
        // Opens the file named by dopFileNameSelectAllFavoritesPlaylist, whose "playlists" array
        // updateFavorites walks. Returns null when the file is missing.
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val dopFileName = sharedPref.getString("dopFileNameSelectAllFavoritesPlaylist", "")
        val file: File? = if (dopFileName != null) File(context.filesDir, dopFileName) else null

        return if (file!!.exists()) {
            val content = file.readText()
            JSONObject(content)
        } else {
            null
        }
    }

    // Update existing Favorites
    fun updateFavorites(name: String, entry: String, newValue: Boolean) {
        // Sets the favorites flag through every playlist listed in the dop file. Each listed
        // object's "name" is a file name and its "url" is the key of that file's channel array.
        // For example, {name: P1, url: U1} edits the array under U1 in file P1. Only the first
        // channel matching both name and entry is changed per file, and only changed files are
        // rewritten. A missing file gives an empty array and is skipped.
        val context: Context = this
        val rootPlaylistFile = readPlaylistFileFavorit(context)
        val playlistsArray = rootPlaylistFile?.optJSONArray("playlists")
        if (playlistsArray != null) {
            for (i in 0 until playlistsArray.length()) {
                val playlistObject = playlistsArray.getJSONObject(i)
                val playlistName = playlistObject.getString("name")

                println("JDHFHFH $playlistName")

                val playlistUrl = playlistObject.getString("url")
                val rootAllPlaylists = readAllPlaylistsFileFavorit(context, playlistName)
                val channelsArray = rootAllPlaylists?.optJSONArray(playlistUrl) ?: JSONArray()
                for (j in 0 until channelsArray.length()) {
                    val channelObject = channelsArray.getJSONObject(j)
                    if (channelObject.getString("name") == name && channelObject.getString("entry") == entry) {
                        channelObject.put("favorites", newValue)
                        if (rootAllPlaylists != null) {
                            writeAllPlaylistsFile(context, playlistName, rootAllPlaylists)
                        }
                        break
                    }
                }
            }
        }
    }

    // Rewrite Favorites
    fun writeAllPlaylistsFile(context: Context, playlistName: String, jsonObject: JSONObject) {
        // Replaces the named file's whole content with the serialized object.
        val tempFile = File(context.getFilesDir(), playlistName)
        val jsonString = jsonObject.toString()
        tempFile.writeText(jsonString)
    }

    // Favorites Search
    fun isFavorite(itemName: String, entry: String): Boolean {
        // Reads the playlist file again on each call and searches the array stored under the
        // UrlPlaySelectAllFavoritesPlaylist key. Returns the favorites flag of the first object
        // matching both name and entry. Returns false when the file, the array or a match is
        // missing.
        val rootAllPlaylists = readAllPlaylistsFile(this)
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val urlPlaySelect = sharedPref.getString("UrlPlaySelectAllFavoritesPlaylist", "")
        val channelsArray = rootAllPlaylists?.optJSONArray(urlPlaySelect) ?: JSONArray()
        for (j in 0 until channelsArray.length()) {
            val channelObject = channelsArray.getJSONObject(j)
            if (channelObject.getString("name") == itemName && channelObject.getString("entry") == entry) {
                return channelObject.getBoolean("favorites")
            }
        }
        return false
    }

    @SuppressLint("ResourceAsColor")
    fun showDialog(context: Context) {
        // Each call builds a fresh cancelable dialog. Its Cancel button only dismisses it, leaving
        // the player and the selection as they were.
        DialogInternetConection = Dialog(context)
        DialogInternetConection!!.requestWindowFeature( Window.FEATURE_NO_TITLE)
        DialogInternetConection!!.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        DialogInternetConection!!.setCancelable(true)
        DialogInternetConection!!.setContentView(R.layout.dialog_internet)

        val cancel : LinearLayout = DialogInternetConection!!.findViewById(R.id.Cancel)

        // Transparent window background, so only the dialog layout's own drawing shows.
        DialogInternetConection!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        cancel.setOnClickListener {
            it.alpha = 0.2f
            it.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200)
                .start()
            DialogInternetConection!!.dismiss()
        }

        DialogInternetConection!!.show()
    }

    @SuppressLint("ResourceAsColor")
    fun showDialogVideoError(context: Context) {
        // Builds the playback error dialog. Cancel closes the activity, and the second button
        // steps to the next or previous favorite depending on NextButton after the end checks
        // below.
        bottomSheetDialogVideo = Dialog(context)
        bottomSheetDialogVideo!!.requestWindowFeature( Window.FEATURE_NO_TITLE)
        bottomSheetDialogVideo!!.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        bottomSheetDialogVideo!!.setCancelable(true)
        bottomSheetDialogVideo!!.setContentView(R.layout.dialog_bottom_video_error)

        val cancel : LinearLayout = bottomSheetDialogVideo!!.findViewById(R.id.Cancel)
        val next_video : LinearLayout = bottomSheetDialogVideo!!.findViewById(R.id.next_video)
        val textNext : TextView = bottomSheetDialogVideo!!.findViewById(R.id.textNext)
        val ImageNext : ImageView = bottomSheetDialogVideo!!.findViewById(R.id.ImageNext)
        val ImagePrev : ImageView = bottomSheetDialogVideo!!.findViewById(R.id.ImagePrev)
        linearLayout6 = bottomSheetDialogVideo!!.findViewById(R.id.linearLayout6)

        // Same widths as onConfigurationChanged, applied when the dialog opens. Any other
        // orientation value leaves the width from the layout.
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                val pars = linearLayout6!!.layoutParams
                pars.width = 460.dpToPx()
                linearLayout6!!.layoutParams = pars
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                val pars = linearLayout6!!.layoutParams
                pars.width = ViewGroup.LayoutParams.MATCH_PARENT
                linearLayout6!!.layoutParams = pars
            }
        }

        bottomSheetDialogVideo!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The window spans the full width and wraps its content's height.
        bottomSheetDialogVideo!!.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        cancel.setOnClickListener {
            it.alpha = 0.2f
            it.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200)
                .start()
            // Cancel dismisses the dialog and also finishes the activity.
            bottomSheetDialogVideo!!.dismiss()
            finish()
        }

        // With one favorite there is nothing to step to, so the button is hidden but keeps its
        // space.
        if (urlList!!.size == 1) {
            next_video.visibility = View.INVISIBLE
        }

        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val entrySelect = sharedPref.getString("EntryPlaylistSelectAllFavoritesPlaylist", "")
        // Forces a direction that can actually move. At the last index, or at -1, the first check
        // sets false (previous). At index 0, or at -1, the second check sets true (next). With 3
        // channels: index 2 gives previous, index 0 gives next, index 1 keeps the last direction,
        // and -1 ends as next.
        entrySelect?.let {
            val currentIndex = urlList!!.indexOf(it)
            if (currentIndex != -1 && currentIndex + 1 < urlList!!.size) {
            } else {
                NextButton = false
            }

            if (currentIndex > 0) {
            } else {
                NextButton = true
            }
        }

        // The label and arrow show the direction the button will take.
        if (NextButton) {
            textNext.text = context.getString(R.string.next_channel)
            ImageNext.visibility = View.VISIBLE
            ImagePrev.visibility = View.GONE
        } else {
            textNext.text = context.getString(R.string.prev_channel)
            ImageNext.visibility = View.GONE
            ImagePrev.visibility = View.VISIBLE
        }

        // Dismisses the dialog first, then repeats the next or previous logic of the arrow
        // buttons. If no network is connected, only the no-network dialog appears.
        next_video.setOnClickListener {
            it.alpha = 0.2f
            it.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200)
                .start()

            bottomSheetDialogVideo!!.dismiss()

            if (NextButton) {
                val activatySel :Context = this
                if (!isNetworkAvailable(activatySel)) {

                    showDialog(activatySel)
                } else {

                    // Same player_next counter that the next arrow increments.
                    val playerNext = sharedPref.getInt("player_next",0)
                    sharedPref!!.edit().putInt("player_next",playerNext + 1).apply()

                    val entrySelect = sharedPref.getString("EntryPlaylistSelectAllFavoritesPlaylist", "")

                    if (entrySelect != null) {
                        val currentIndex = urlList!!.indexOf(entrySelect)
                        // The same end check as the next arrow. If it fails, the dialog has closed
                        // and nothing else happens.
                        if (currentIndex != -1 && currentIndex + 1 < urlList!!.size) {

                            if (::player.isInitialized) {
                                player.release()
                            }

                            NextButton = true
                            ProgressBar.visibility = View.VISIBLE

                            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(activatySel,
                                R.drawable.ic_favorite_blue_gol))

                            val nextChannelUrl = urlList!![currentIndex + 1]

                            for (i in 0 until AllChannelsList!!.length()) {
                                val channel = AllChannelsList!!.getJSONObject(i)
                                // First object whose entry equals the next URL. The return ends
                                // the handler after the new player is started.
                                if (nextChannelUrl == channel.getString("entry")) {
                                    textNameChannelURL.text = channel.getString("name")

                                    sharedPref!!.edit().putString("EntryPlaylistSelectAllFavoritesPlaylist", channel.getString("entry")).apply()
                                    sharedPref!!.edit().putString("NamePlaylistSelectAllFavoritesPlaylist", channel.getString("name")).apply()

                                    addPlaylist(channel.getString("name"), channel.getString("tvgName"), channel.getString("tvgLogo"), channel.getString("groupTitle"), channel.getString("entry"), channel.getBoolean("favorites"))

                                    if (isFavorite(channel.getString("name"), channel.getString("entry"))) {
                                        imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(activatySel,
                                            R.drawable.ic_favorite_blue_plin))
                                    } else {
                                        imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(activatySel,
                                            R.drawable.ic_favorite_blue_gol))
                                    }

                                    startChannelsSelect()
                                    return@setOnClickListener

                                }
                            }
                        }
                    }
                }

            } else {

                val activatySel :Context = this
                if (!isNetworkAvailable(activatySel)) {

                    showDialog(activatySel)
                }
                else {

                    val entrySelect = sharedPref.getString("EntryPlaylistSelectAllFavoritesPlaylist", "")

                    if (entrySelect != null) {
                        val currentIndex = urlList!!.indexOf(entrySelect)
                        // Index 0 or -1 means there is no previous channel. The dialog has already
                        // closed, so nothing else happens.
                        if (currentIndex > 0) {

                            if (::player.isInitialized) {
                                player.release()
                            }

                            NextButton = false
                            ProgressBar.visibility = View.VISIBLE

                            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(activatySel,
                                R.drawable.ic_favorite_blue_gol))

                            val prevChannelUrl = urlList!![currentIndex - 1]

                            for (i in 0 until AllChannelsList!!.length()) {
                                val channel = AllChannelsList!!.getJSONObject(i)

                                // First object whose entry equals the previous URL. It gets the
                                // same preference, recent-list and favorite-icon updates as the
                                // forward step.
                                if (prevChannelUrl == channel.getString("entry")) {
                                    textNameChannelURL.text = channel.getString("name")

                                    sharedPref!!.edit().putString("EntryPlaylistSelectAllFavoritesPlaylist", channel.getString("entry")).apply()
                                    sharedPref!!.edit().putString("NamePlaylistSelectAllFavoritesPlaylist", channel.getString("name")).apply()

                                    addPlaylist(channel.getString("name"), channel.getString("tvgName"), channel.getString("tvgLogo"), channel.getString("groupTitle"), channel.getString("entry"), channel.getBoolean("favorites"))

                                    if (isFavorite(channel.getString("name"), channel.getString("entry"))) {
                                        imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(activatySel,
                                            R.drawable.ic_favorite_blue_plin))
                                    } else {
                                        imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(activatySel,
                                            R.drawable.ic_favorite_blue_gol))
                                    }

                                    startChannelsSelect()
                                    return@setOnClickListener
                                }
                            }
                        }
                    }
                }
            }

        }

        bottomSheetDialogVideo!!.show()
    }

    // Play selected channel
    fun startChannelsSelect(){
        // Order matters: release the old player, show the progress bar, read the selection,
        // rebuild the favorites lists, then build and start a new player. The lists must be
        // rebuilt before the new player's listener searches AllChannelsList.
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        if (::player.isInitialized) {
            player.release()
        }

        bottomSheetDialog?.dismiss()

        // Stays visible until the new player reports STATE_READY.
        ProgressBar.visibility = View.VISIBLE

        val entrySelect = sharedPref.getString("EntryPlaylistSelectAllFavoritesPlaylist", "")

        val nameSelect = sharedPref.getString("NamePlaylistSelectAllFavoritesPlaylist", "")

        startChannels()
        textNameChannelURL.text = nameSelect
        // The stored entry string is used as the media URI as it is. The player is built only when
        // the preference read returns a non-null value.
        entrySelect?.let { urlstring ->

            player = SimpleExoPlayer.Builder(this).build()
            // Kept by the listener below, which reloads this same item when playback ends and
            // reuses it for the redirect retry.
            val mediaItem = MediaItem.fromUri(urlstring)

            player.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    // STATE_READY recurs after every rebuffer, not only at first start. Each time,
                    // the channel matching the current URI is stored again, moved to the front of
                    // the recent file and its favorite icon refreshed.
                    if (state == Player.STATE_READY) {
                        ProgressBar.visibility = View.GONE
                        val currentMediaItem = player.currentMediaItem
                        val url:Uri? = currentMediaItem?.playbackProperties?.uri
                        for (i in 0 until AllChannelsList!!.length()) {

                            val channel = AllChannelsList!!.getJSONObject(i)

                            // Matches by exact string equality between the current item's URI and
                            // a stored entry. With no match, none of the updates below happen.
                            if ("$url" == channel.getString("entry")) {
                                textNameChannelURL.text = channel.getString("name")
                                sharedPref!!.edit().putString("EntryPlaylistSelectAllFavoritesPlaylist", channel.getString("entry") ).apply()
                                sharedPref!!.edit().putString("NamePlaylistSelectAllFavoritesPlaylist", channel.getString("name")).apply()
                                addPlaylist(channel.getString("name"), channel.getString("tvgName"), channel.getString("tvgLogo"), channel.getString("groupTitle"), channel.getString("entry"), channel.getBoolean("favorites"))
                                if (isFavorite(channel.getString("name"), channel.getString("entry")))
                                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayAllFavorites,
                                        R.drawable.ic_favorite_blue_plin))
                                else
                                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayAllFavorites,
                                        R.drawable.ic_favorite_blue_gol))

                                break
                            }
                        }
                    } else if (state == Player.STATE_ENDED) {
                        // A stream that ends is loaded again from the same item and resumed,
                        // instead of stopping.
                        ProgressBar.visibility = View.VISIBLE
                        player.setMediaItem(mediaItem)
                        player.prepare()
                        player.playWhenReady = true
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)

                    // An HTTP 302 response is retried once through a data source that follows
                    // redirects between http and https. Any other HTTP status or other cause shows
                    // the no-network dialog when offline and the error dialog otherwise.
                    when (error.cause) {
                        is HttpDataSource.InvalidResponseCodeException -> {
                            if ((error.cause as HttpDataSource.InvalidResponseCodeException).responseCode == 302) {
                                val httpDataSourceFactory = DefaultHttpDataSource.Factory()
                                    .setAllowCrossProtocolRedirects(true)
                                // The default data source factory wraps the HTTP factory, so
                                // non-HTTP URIs can still be opened. The null argument means no
                                // transfer listener is attached.
                                val dataSourceFactory = DefaultDataSourceFactory(this@PlaylistActivityURLPlayAllFavorites, null, httpDataSourceFactory)
                                val newMediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                                    .createMediaSource(mediaItem)

                                // Replaces the media item with the rebuilt progressive source on
                                // the same player and starts it again.
                                player.setMediaSource(newMediaSource)
                                player.prepare()
                                player.playWhenReady = true
                            }
                            else {

                                if (!isNetworkAvailable(this@PlaylistActivityURLPlayAllFavorites)) {

                                    showDialog(this@PlaylistActivityURLPlayAllFavorites)
                                }
                                else {
                                    showDialogVideoError(this@PlaylistActivityURLPlayAllFavorites)
                                }
                            }
                        }

                        else -> {

                            if (!isNetworkAvailable(this@PlaylistActivityURLPlayAllFavorites)) {

                                showDialog(this@PlaylistActivityURLPlayAllFavorites)
                            }
                            else {
                                showDialogVideoError(this@PlaylistActivityURLPlayAllFavorites)
                            }
                        }
                    }
                }

                // Only the ready state counts here. Paused while ready clears the keep-screen-on
                // flag and shows the play icon; playing while ready shows the pause icon and keeps
                // the screen on. Buffering and other states leave both as they were.
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    if (!playWhenReady && playbackState == Player.STATE_READY) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        imageVideoPlay.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayAllFavorites, R.drawable.ic_play))
                    }
                    else if (playWhenReady && playbackState == Player.STATE_READY) {
                        imageVideoPlay.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayAllFavorites, R.drawable.ic_pause))
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                }
            })
            // The view is attached before prepare, so the first frame renders into it.
            playerView.setPlayer(player)
            player.setMediaItem(mediaItem)
            player.prepare()
            player.playWhenReady = true

        }
    }

    // Load favorite channels of the selected playlist
    fun startChannels(){
        // Rebuilds the favorites view of the selected playlist. From the array stored under the
        // UrlPlaySelectAllFavoritesPlaylist key, it keeps the objects whose favorites flag is
        // true. For example, [A true, B false, C true] gives AllChannelsList [A, C] and urlList
        // [A.entry, C.entry]. A missing file gives two empty lists, and an object without a
        // favorites key makes getBoolean throw.
        val rootAllPlaylists = readAllPlaylistsFile(this)
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val urlPlaySelect = sharedPref.getString("UrlPlaySelectAllFavoritesPlaylist", "")
        val channelsArray = rootAllPlaylists?.optJSONArray(urlPlaySelect) ?: JSONArray()
        val filteredArray = JSONArray()
        // A local list that shadows the field. It is published through this.urlList only after the
        // loop finishes.
        val urlList = mutableListOf<String>()
        for (j in 0 until channelsArray.length()) {
            val channelObject = channelsArray.getJSONObject(j)
            if (channelObject.getBoolean("favorites")) {
                val entry = channelObject.getString("entry")
                filteredArray.put(channelObject)
                urlList.add(entry)
            }
        }
        // Both fields are replaced together, never merged, so they always keep the same length and
        // order.
        AllChannelsList = filteredArray
        this.urlList = urlList
    }

}
