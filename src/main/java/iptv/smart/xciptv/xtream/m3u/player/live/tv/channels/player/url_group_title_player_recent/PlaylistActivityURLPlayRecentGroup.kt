/*
 * Plays one channel at a time from a recently watched list, narrowed to one group, in a
 * full-screen ExoPlayer screen with its own controls for volume, brightness, resize, lock, sleep
 * timer, favorites and picture-in-picture. Input comes through the "myPrefs" SharedPreferences:
 * stored file names and a group pick the JSON file and the filter, and a stored entry and name
 * pick the channel to play. startChannelsSelect is the one path that starts playback: it releases
 * the old player, reloads urlList and AllChannelsList through startChannels, then builds a new
 * player for the stored entry. The next and previous buttons and the error dialog write the new
 * entry and name to those keys before calling it, and the ready callback writes them again, so the
 * stored entry tracks the channel on screen. Favorite flags are read from one playlist file and
 * written into the files listed in a playlist index.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_group_title_player_recent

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
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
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

class PlaylistActivityURLPlayRecentGroup : AppCompatActivity() {
    private lateinit var linearLayoutTopMenu: LinearLayout
    private lateinit var linearLayoutCenterMenu: LinearLayout
    private lateinit var layoutBlocked: LinearLayout
    private lateinit var textNameChannelURL: TextView
    private lateinit var playerView: PlayerView
    private lateinit var imageClose: ImageView
    private lateinit var imageFavoriteUrl: ImageView
    private lateinit var ProgressBar: ProgressBar
    private lateinit var imageScreenOrientation: ImageView
    private lateinit var imageList: ImageView
    private lateinit var imageExoNext: ImageView
    private lateinit var imageExoPrev: ImageView
    private lateinit var recyclerListPlayer: RecyclerView
    private lateinit var imageLock: ImageView
    private lateinit var imageSleepTimer: ImageView
    private lateinit var seek_bar_brightness: SeekBar
    private lateinit var seek_bar_sound: SeekBar
    private lateinit var ImageLum: ImageView
    private lateinit var imageSound: ImageView
    private lateinit var imageVideoPlay: ImageView
    private lateinit var imageResize: ImageView
    private lateinit var CustomControllerLayout: ConstraintLayout
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Built anew by every startChannelsSelect call. Click handlers, onPause and onResume use it
     * without a check, so they rely on the startChannelsSelect call in onCreate having built it
     * first.
     */
    private lateinit var player: SimpleExoPlayer
    /**
     * Holds the volume receiver that setUpSeekBar registers, so onDestroy can unregister it; it is
     * set back to null once unregistered.
     */
    private var registeredVolumeReceiver: BroadcastReceiver? = null
    /**
     * The brightness observer that is registered now. setUpSeekBarLum swaps it on each call so at
     * most one is active, and onDestroy removes it.
     */
    private var brightnessObserver: ContentObserver? = null


    /**
     * Binds the bar to the music stream, with a range of 0 to the stream maximum the device
     * reports. Every progress change, by the user or by code, is written to the stream with flags
     * 0, so no system volume panel appears.
     */
    private fun setUpSeekBar(seekBar: SeekBar) {
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        seekBar.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        seekBar.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        val seekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener)

        // Следим за изменением громкости кнопками устройства
        val volumeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Setting progress here also fires onProgressChanged above, which writes the
                // volume just read back to the stream. This keeps the bar in step with the
                // hardware volume keys.
                seekBar.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            }
        }
        val volumeFilter = IntentFilter("android.media.VOLUME_CHANGED_ACTION")
        // The receiver is registered on the activity and must be unregistered in onDestroy.
        // setUpSeekBar is called only from onCreate, so each activity instance holds one such
        // receiver.
        registerReceiver(volumeReceiver, volumeFilter)
        registeredVolumeReceiver = volumeReceiver
    }

    /**
     * Binds the bar to the system SCREEN_BRIGHTNESS setting, which runs from 0 to 255. onCreate
     * and every onResume call this, and each call replaces the listener and the observer and
     * starts a new settingsRequested flag. As a result, the grant screen can open at most once per
     * call.
     */
    private fun setUpSeekBarLum(seekBar: SeekBar) {
        val cResolver: ContentResolver = contentResolver
        val window: Window = window
        val BRIGHTNESS_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)
        seekBar.max = 255
        try {
            val screenBrightnessValue: Int =
                Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS)
            // The percentage is only printed and the bar uses the raw value. For example, 128
            // gives 128 / 255 * 100 ≈ 50.2, which is printed as 50.
            val brightnessPercent: Float = (screenBrightnessValue / 255.0f) * 100.0f
            val screeBrightnessPercent = brightnessPercent.toInt()
            println("FJFKsdcsdf $screenBrightnessValue $screeBrightnessPercent")
            seekBar.progress = screenBrightnessValue
        } catch (e: Settings.SettingNotFoundException) {
            Log.e("Error", "Cannot access system brightness")
            e.printStackTrace()
        }

        // Local to this call and captured by the listener. It stops repeated drags from opening
        // the grant screen again and again.
        var settingsRequested = false
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Writing system settings needs the write-settings grant. Without it, the user's
                // first change sends the user to this app's grant screen instead.
                if (Settings.System.canWrite(applicationContext)) {
                    println("DFFJFGJ $progress")
                    Settings.System.putInt(
                        cResolver,
                        Settings.System.SCREEN_BRIGHTNESS,
                        progress
                    )
                    // The system setting changes brightness for the whole device. The window value
                    // applies at once to this window as a fraction from 0 to 1. For example,
                    // progress 128 gives 128 / 255 ≈ 0.50.
                    val layoutpars: WindowManager.LayoutParams = window.attributes
                    layoutpars.screenBrightness = (progress / 255f)
                    window.attributes = layoutpars
                } else if (fromUser && !settingsRequested) {
                    settingsRequested = true
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:" + getPackageName())
                    startActivity(intent)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Handler() with no argument binds to the looper of the calling thread. This method runs
        // on the main thread, so onChange runs there too and may touch the seek bar.
        val handler = Handler()
        // Следим за изменением системной яркости
        val settingsContentObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                // The observer is registered with notifyForDescendants set to true, so this URI
                // check narrows it to brightness. If the value can't be read, the current progress
                // is the fallback and the bar stays put.
                if (BRIGHTNESS_URI == uri) {
                    seekBar.progress = Settings.System.getInt(
                        cResolver,
                        Settings.System.SCREEN_BRIGHTNESS,
                        seekBar.progress
                    )
                }
            }
        }
        // The previous call's observer is removed first, so repeated onResume calls don't stack
        // observers that all write to the bar.
        brightnessObserver?.let { cResolver.unregisterContentObserver(it) }
        cResolver.registerContentObserver(
            BRIGHTNESS_URI, true,
            settingsContentObserver
        )
        brightnessObserver = settingsContentObserver
    }

    /**
     * Puts a channel at the head of the recent list in the file "recentAll" + file name + dop
     * name. For example, the values "c" and "a" give "recentAllca". A matching older copy is
     * dropped, so [A, B] plus B becomes [B, A].
     */
    fun addPlaylist(
        name: String,
        tvgName: String,
        tvgLogo: String,
        groupTitle: String,
        entry: String,
        favorites: Boolean
    ) {
        // Both parts of the file name come from preferences set outside this class.
        // readPlaylistFile builds the same name, so startChannels sees what is written here.
        val sharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE)
        val FileNameRecentChannel = sharedPreferences.getString("FileNameSelectAllRecentGroupPlaylist", "")
        val recentFileName = "recentAll$FileNameRecentChannel${sharedPreferences.getString("dopFileNameSelectAllRecentGroupPlaylist", "")}"
        println("16 FileNameRecentChannel $recentFileName")
        val file = File(filesDir, recentFileName)

        // A missing file starts from an empty object. A file that isn't valid JSON makes the
        // JSONObject constructor throw.
        val jsonObject = if (file.exists()) JSONObject(file.readText()) else JSONObject()
        val channelsArray = jsonObject.optJSONArray("channels") ?: JSONArray()

        val newChannel = JSONObject()
        newChannel.put("name", name)
        newChannel.put("tvgName", tvgName)
        newChannel.put("tvgLogo", tvgLogo)
        newChannel.put("groupTitle", groupTitle)
        newChannel.put("entry", entry)
        newChannel.put("favorites", favorites)

        // Новый канал первым, без повторов
        val newChannelsArray = JSONArray()
        // Index 0 of the empty array gets the new channel. The plain put calls below append after
        // it, which keeps the older order behind it.
        newChannelsArray.put(0, newChannel)
        for (i in 0 until channelsArray.length()) {
            val channelObj = channelsArray.getJSONObject(i)
            // A duplicate is matched on these five string fields, not on favorites, so an old copy
            // with a different flag is still dropped. The new copy carries the flag passed in.
            // getString throws if an older entry lacks any of these fields.
            if (!(channelObj.getString("name") == name &&
                        channelObj.getString("tvgName") == tvgName &&
                        channelObj.getString("tvgLogo") == tvgLogo &&
                        channelObj.getString("groupTitle") == groupTitle &&
                        channelObj.getString("entry") == entry)
            ) {
                newChannelsArray.put(channelObj)
            }
        }
        jsonObject.put("channels", newChannelsArray)
        // Replaces the whole file. The list has no length limit, so every distinct channel played
        // stays in it.
        file.writeText(jsonObject.toString())
    }

    /**
     * Converts dp to pixels with the display density, cutting off the fraction. For example, 460
     * at density 2.0 gives 920 and at 1.5 gives 690.
     */
    fun Int.dpToPx(): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), resources.displayMetrics).toInt()

    /**
     * Reads the file named by FileNameSelectAllRecentGroupPlaylist and uses the array stored under
     * the value of UrlPlaySelectAllRecentGroupPlaylist. The first channel with the same name and
     * entry decides the result. A missing file, a missing array or no match gives false.
     * getBoolean throws if the matching channel has no favorites field.
     */
    fun isFavorite(itemName: String, entry: String): Boolean {
        val allPlaylistsJson = readAllPlaylistsFile(this)
        val UrlPlay = getSharedPreferences("myPrefs", MODE_PRIVATE)
            .getString("UrlPlaySelectAllRecentGroupPlaylist", "")
        val channelsArray = allPlaylistsJson?.optJSONArray(UrlPlay) ?: JSONArray()
        for (i in 0 until channelsArray.length()) {
            val channelObj = channelsArray.getJSONObject(i)
            if (channelObj.getString("name") == itemName && channelObj.getString("entry") == entry) {
                return channelObj.getBoolean("favorites")
            }
        }
        return false
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network, for example in airplane mode, gives false. A true result only
        // means a connected network exists, not that the stream host answers.
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Does a two-level lookup. The index file named by the dop preference holds "playlists", and
     * each item gives a name, which is that playlist's own file, and a url, which is the key of
     * its channel array. In each playlist only the first matching channel is changed and that file
     * is rewritten. The loop then goes on, so a channel that appears in several playlists is
     * updated in each. A missing index or playlists array changes nothing.
     */
    fun updateFavorites(name: String, entry: String, newValue: Boolean) {
        val context = this
        val allPlaylistsJson = readPlaylistFileFavorit(context)
        val playlistsArray = allPlaylistsJson?.optJSONArray("playlists")
        playlistsArray?.let {
            for (i in 0 until it.length()) {
                val playlistObj = it.getJSONObject(i)
                val playlistName = playlistObj.getString("name")
                val fileName = playlistObj.getString("url")

                val playlistFileJson = readAllPlaylistsFileFavorit(context, playlistName)
                // A missing playlist file or array turns into an empty array, so the inner loop is
                // skipped for that playlist.
                val channelsArray = playlistFileJson?.optJSONArray(fileName) ?: JSONArray()

                for (j in 0 until channelsArray.length()) {
                    val channelObj = channelsArray.getJSONObject(j)
                    if (channelObj.getString("name") == name && channelObj.getString("entry") == entry) {
                        channelObj.put("favorites", newValue)
                        // Сохраняем данные
                        if (playlistFileJson != null) {
                            writeAllPlaylistsFile(this, playlistName, playlistFileJson)
                        }
                        // Leaves only the inner loop, so later duplicates in the same playlist
                        // keep their old flag.
                        break
                    }
                }
            }
        }
    }

    /**
     * Replaces the named file under filesDir with the given object's JSON text.
     */
    fun writeAllPlaylistsFile(context: Context, playlistName: String, jsonObject: JSONObject) {
        val file = File(context.filesDir, playlistName)
        file.writeText(jsonObject.toString())
    }


//для плейлиста
    var AllChannelsList: JSONArray? = null
    /**
     * Entries of the current group in file order, at the same positions as AllChannelsList. It is
     * null until startChannels first runs and is replaced on every call. Next, previous and the
     * list scroll find the current position with indexOf on it.
     */
    var urlList: List<String>? = null
    /**
     * The direction of the last move: true after next and false after previous.
     * showDialogVideoError reads it, and may reset it, to choose which move the error dialog
     * offers.
     */
    var NextButton = true

//Конец для плейлиста

//Для громкости
    var shouldMute = false
//Конец для громкости

//для  sleepTimer

private val receiver = object : BroadcastReceiver() {
    // One receiver serves three local broadcasts registered in onCreate. FINISH_ACTION closes the
    // screen and removes its task. FINISH_SLEEP_TIMER resets the timer icon if no timer is
    // running, pauses and finishes but keeps the task. FINISH_LISNII_ACTIVITY closes the screen
    // unless it is in picture-in-picture, so a floating window keeps playing.
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            FINISH_ACTION -> {
                finish()
                finishAndRemoveTask()
            }
            FINISH_SLEEP_TIMER -> {
                val sleepTimerOn = SleepTimer.getInstance(context).isRunning
                if (!sleepTimerOn)
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.icon_sleep_timer
                        )
                    )

                // Pausing first stops the sound at once. The player itself is released later in
                // onDestroy.
                player.pause()
                finish()
            }
            FINISH_LISNII_ACTIVITY -> {  //по входа на другой  урл
                if(!isInPictureInPictureMode) {
                    finish()
                    finishAndRemoveTask()
                }
            }
        }
    }
}
    //конец для  sleepTimer

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onConfigurationChanged(newConfig: Configuration) {
        // linearLayout6 is the panel of the video error dialog. It stays null until
        // showDialogVideoError runs, and then the ?. calls do nothing. Landscape gets a fixed 460
        // dp width and portrait gets the full width, which are the same rules used when the dialog
        // is built. Other orientation values leave the panel as it is.
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            var params = linearLayout6?.layoutParams
            params?.width = 460.dpToPx()
            linearLayout6?.layoutParams = params
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            var params = linearLayout6?.layoutParams
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            linearLayout6?.layoutParams = params
        }
    }
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The decor flags hide the navigation bar in sticky immersive mode, so a swipe shows it
        // only for a while. Keep-screen-on is set here and later cleared or set again by
        // onPlayerStateChanged on pause and resume.
        enableEdgeToEdge()
        val decorView: View = getWindow().getDecorView()
        val uiOptions: Int = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.setSystemUiVisibility(uiOptions)
        setContentView(R.layout.activity_playlist_urlplay_recent_group)
        applyEdgeToEdgeInsets(R.id.root_container)
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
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
        recyclerListPlayer = findViewById(R.id.recyclerListPlayer)
        layoutBlocked = findViewById(R.id.layoutBlocked)
        imageSleepTimer = findViewById(R.id.imageSleepTimer)

        seek_bar_brightness = findViewById(R.id.seek_bar_brightness)
        seek_bar_sound = findViewById(R.id.seek_bar_sound)
        ImageLum = findViewById(R.id.ImageLum)
        imageSound = findViewById(R.id.imageSound)
        // Volume and brightness are bound before any player exists, because neither depends on it.
        setUpSeekBar(seek_bar_sound)
        setUpSeekBarLum(seek_bar_brightness)

        imageVideoPlay = findViewById(R.id.imageVideoPlay)
        imageResize = findViewById(R.id.imageResize)
        CustomControllerLayout = findViewById(R.id.CustomControllerLayout)

        // The resize state lives only in this closure, so it starts again at 1 whenever the
        // activity is created.
        var countPosResize = 1
        // The cast needs the layout to put PlayerView directly inside an AspectRatioFrameLayout.
        // Any other parent throws ClassCastException here.
        var aspectRatioFrameLayout: AspectRatioFrameLayout = playerView.parent as AspectRatioFrameLayout

        // Each tap moves the cycle on by one step. Step 1 is fill with ratio 0, step 2 is fit at
        // 16:9 (about 1.78), step 3 is fit at 1.6, and step 4 is fit at 4:3. The fifth tap sets
        // fit with ratio 0 and the counter goes back to 1. The tap feedback, alpha 0.2 and then
        // back to 1 over 200 ms after a delay, is shared by most buttons here.
        imageResize.setOnClickListener {
            imageResize.setAlpha(0.2f)
            val animation = imageResize.animate()
            animation.interpolator = LinearInterpolator()
            animation.duration = 200
            animation.alpha(1.0f)
            animation.setStartDelay(200)
            animation.start()

            when (countPosResize) {
                1 -> {
                    aspectRatioFrameLayout.setAspectRatio(0.0f);
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                    countPosResize++
                }
                2 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    aspectRatioFrameLayout.setAspectRatio(16f / 9f);
                    countPosResize++
                }
                3 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    aspectRatioFrameLayout.setAspectRatio(1.6f);
                    countPosResize++
                }
                4 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    aspectRatioFrameLayout.setAspectRatio(4f / 3f);
                    countPosResize++
                }
                else -> {
                    aspectRatioFrameLayout.setAspectRatio(0.0f);
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    countPosResize = 1
                }
            }
            // After the mode change, the current player is attached to the view again.
            playerView.setPlayer(player)
        }

        // While true, taps on the video area toggle the unlock overlay instead of the controls.
        var blocked = false

        val layoutClick = findViewById<LinearLayout>(R.id.layoutClick)
        // The tap area shows or hides either the unlock overlay or the controls, depending on the
        // lock state.
        layoutClick.setOnClickListener {
            if (blocked) {
                if (layoutBlocked.visibility == VISIBLE) {
                    layoutBlocked.visibility = INVISIBLE
                } else {
                    layoutBlocked.visibility = VISIBLE
                }
            } else {
                if (CustomControllerLayout.visibility == VISIBLE) {
                    CustomControllerLayout.visibility = INVISIBLE
                } else {
                    CustomControllerLayout.visibility = VISIBLE
                }
            }
        }

        imageLock.setOnClickListener {
            imageLock.setAlpha(0.2f)
            val animation = imageLock.animate()
            animation.interpolator = LinearInterpolator()
            animation.duration = 200
            animation.alpha(1.0f)
            animation.setStartDelay(200)
            animation.start()

            // Locking hides the controls, shows the unlock overlay and sets blocked.
            CustomControllerLayout.visibility =
                INVISIBLE;layoutBlocked.visibility = VISIBLE; blocked = true
        }

        layoutBlocked.setOnClickListener {
            layoutBlocked.setAlpha(0.2f)
            val animation = layoutBlocked.animate()
            animation.interpolator = LinearInterpolator()
            animation.duration = 200
            animation.alpha(1.0f)
            animation.setStartDelay(200)
            animation.start()

            // Unlocking shows the controls again and resets the list icon to its unselected image.
            // The list's own visibility is left as it is.
            blocked = false;CustomControllerLayout.visibility =
                VISIBLE; layoutBlocked.visibility = INVISIBLE
            imageList.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_format_list_bulleted_blue_bg
                )
            )
        }

        imageVideoPlay.setOnClickListener {
            // Only toggles playback. The play and pause icon is updated by onPlayerStateChanged
            // when the state reaches ready.
            if (player.isPlaying) {
                player.pause()
            } else {
                player.play()
            }
        }
        val sharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE)

        val filter = IntentFilter(FINISH_ACTION)
        // The same receiver is registered here for all three filters. The single
        // unregisterReceiver call in onDestroy removes all three registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)

//для  sleepTimer
        val filterSleepTimer = IntentFilter(FINISH_SLEEP_TIMER)
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(receiver, filterSleepTimer)
//Конец для  sleepTimer

//для входа на другой  урл
        val filterFinish = IntentFilter(FINISH_LISNII_ACTIVITY)
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(receiver, filterFinish)
//Конец для входа на другой  урл


        val sleepTimer =
            SleepTimer.getInstance(this)

        // One picker is reused across taps. Its callbacks are set again on each tap before show.
        val timePicker =
            MyTimePicker(
                this
            )

        imageSleepTimer.setOnClickListener(View.OnClickListener {
            imageSleepTimer.setAlpha(0.2f)
            val animation = imageSleepTimer.animate()
            animation.interpolator = LinearInterpolator()
            animation.duration = 200
            animation.alpha(1.0f)
            animation.setStartDelay(0)
            animation.start()

            timePicker.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialog)
            timePicker.isCancelable = false
            timePicker.setOnTimeSetOption("Set time") { hour, minute, second ->
                if (hour == 0 && minute == 0 && second == 0) {
                    sleepTimer.stopTimer()
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.icon_sleep_timer
                        )
                    )
                } else {
                    // Any other time restarts the shared timer with that length and shows the
                    // running icon.
                    sleepTimer.setTime(hour, minute, second)
                    sleepTimer.startTimer()
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.icon_sleep_timer_play
                        )
                    )
                }
            }
            // The cancel callback receives whether a timer is running, and the icon follows it.
            timePicker.setOnCancelOption { sleepTimerOn ->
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
            timePicker.show(supportFragmentManager, "bg_list_favorites")
        })

        // Moves to the next entry in urlList. The network check comes first, so when offline only
        // the dialog appears and nothing else changes.
        imageExoNext.setOnClickListener {
            imageExoNext.setAlpha(0.2f)
            val animation = imageExoNext.animate()
            animation.interpolator = LinearInterpolator()
            animation.duration = 200
            animation.alpha(1.0f)
            animation.setStartDelay(0)
            animation.start()
            if (!isNetworkAvailable(this)) {
                showDialog(this)
                return@setOnClickListener
            }
            // The counter rises on every tap that passes the network check, even at the end of the
            // list or when the current entry isn't found.
            var countConect = (sharedPreferences.getInt("player_next", 0));
            countConect = countConect + 1
            sharedPreferences.edit().putInt("player_next", countConect).apply()

            val UrlSelay = sharedPreferences.getString("EntryPlaylistSelectAllRecentGroupPlaylist", "")
            UrlSelay?.let {
                // The position comes from indexOf on the stored entry, so with duplicate entries
                // the first copy is used. For example, with [a, b, c] and the current entry b, the
                // index is 1 and c plays. At c, 2 + 1 < 3 fails and nothing happens. A missing
                // entry gives -1, which also does nothing.
                val currentIndex = urlList!!.indexOf(it)
                if (currentIndex != -1 && currentIndex + 1 < urlList!!.size) {
                    if (::player.isInitialized) {
                        player.release()
                    }
                    NextButton = true
                    ProgressBar.visibility = VISIBLE
                    // While the next channel loads, the icon shows the not-favorite image. The
                    // loop below sets the real state.
                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))

                    val nextEntry = urlList!![currentIndex + 1]
                    for (i in 0 until AllChannelsList!!.length()) {
                        val channelObject = AllChannelsList!!.getJSONObject(i)
                        if (nextEntry == channelObject.getString("entry")) {
                            textNameChannelURL.text = channelObject.getString("name")
                            // The preferences are written before startChannelsSelect, because it
                            // reads them to pick the stream. Only the first channel with that
                            // entry is used.
                            sharedPreferences.edit().putString("EntryPlaylistSelectAllRecentGroupPlaylist", channelObject.getString("entry")).apply()
                            sharedPreferences.edit().putString("NamePlaylistSelectAllRecentGroupPlaylist", channelObject.getString("name")).apply()

                            val isFavorite= isFavorite(channelObject.getString("name"),channelObject.getString("entry"))
                            if(isFavorite){
                                imageFavoriteUrl.setImageDrawable(
                                    ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin)
                                )
                            }else{
                                imageFavoriteUrl.setImageDrawable(
                                    ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol)
                                )
                            }

                            startChannelsSelect()
                            break
                        }
                    }
                }
            }
        }


        // Mirrors the next button but steps back and doesn't touch the counter. It needs an index
        // above 0, so the first entry (0) or a missing one (-1) does nothing. For example, with
        // [a, b, c] at b, a plays.
        imageExoPrev.setOnClickListener {
            imageExoPrev.setAlpha(0.2f)
            val animation = imageExoPrev.animate()
            animation.interpolator = LinearInterpolator()
            animation.duration = 200
            animation.alpha(1.0f)
            animation.setStartDelay(0)
            animation.start()
            if (!isNetworkAvailable(this)) {
                showDialog(this)
                return@setOnClickListener
            }
            val UrlSelay = sharedPreferences.getString("EntryPlaylistSelectAllRecentGroupPlaylist", "")
            UrlSelay?.let {
                val currentIndex = urlList!!.indexOf(it)
                if (currentIndex > 0) {
                    if (::player.isInitialized) {
                        player.release()
                    }
                    NextButton = false
                    ProgressBar.visibility = VISIBLE
                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))

                    val prevEntry = urlList!![currentIndex - 1]
                    for (i in 0 until AllChannelsList!!.length()) {
                        val channelObject = AllChannelsList!!.getJSONObject(i)
                        if (prevEntry == channelObject.getString("entry")) {
                            textNameChannelURL.text = channelObject.getString("name")
                            sharedPreferences.edit().putString("EntryPlaylistSelectAllRecentGroupPlaylist", channelObject.getString("entry")).apply()
                            sharedPreferences.edit().putString("NamePlaylistSelectAllRecentGroupPlaylist", channelObject.getString("name")).apply()

                            val isFavorite= isFavorite(channelObject.getString("name"),channelObject.getString("entry"))
                            if(isFavorite){
                                imageFavoriteUrl.setImageDrawable(
                                    ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin)
                                )
                            }else{
                                imageFavoriteUrl.setImageDrawable(
                                    ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol)
                                )
                            }

                            startChannelsSelect()
                            break
                        }
                    }
                }
            }
        }

        imageScreenOrientation.setOnClickListener {
            imageScreenOrientation.setAlpha(0.2f)
            val animation = imageScreenOrientation.animate()
            animation.interpolator = LinearInterpolator()
            animation.duration = 200
            animation.alpha(1.0f)
            animation.setStartDelay(200)
            animation.start()
            // Enters picture-in-picture with the no-argument call, which uses default parameters.
            // onPictureInPictureModeChanged then hides the controls.
            enterPictureInPictureMode()
        }

        imageList.setOnClickListener {
            // Shows or hides the channel list and swaps the icon between its selected and
            // unselected images.
            if (recyclerListPlayer.visibility == VISIBLE) {
                recyclerListPlayer.visibility = GONE
                imageList.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_format_list_bulleted_blue_bg
                    )
                )
            } else {
                recyclerListPlayer.visibility = VISIBLE
                imageList.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_format_list_bulleted_blue_bg_select 
                    )
                )
            }
        }

        // Read before startChannelsSelect. Until the player reaches ready, nothing changes these
        // keys, so they still name the channel that is starting.
        val nameChannel =
            sharedPreferences.getString("NamePlaylistSelectAllRecentGroupPlaylist", "")
        val UrlSelect = sharedPreferences.getString("EntryPlaylistSelectAllRecentGroupPlaylist", "")

        // This must run before the adapter and scroll code below. It fills AllChannelsList and
        // urlList and creates the player that the handlers and onResume use.
        startChannelsSelect()

        imageClose.setOnClickListener {
            finish()
        }
//Положить Url в  listFavorite
        if (isFavorite(nameChannel!!, UrlSelect!!)) {
            imageFavoriteUrl.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_favorite_blue_plin
                )
            )
        } else {
            imageFavoriteUrl.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_favorite_blue_gol
                )
            )
        }

        imageFavoriteUrl.setOnClickListener {
            // Re-reads the keys on every tap, because navigation and the ready callback change
            // them. The icon flips first, and then updateFavorites saves the new flag.
            val UrlSelay = sharedPreferences.getString("EntryPlaylistSelectAllRecentGroupPlaylist", "")
            val nameChannel = sharedPreferences.getString("NamePlaylistSelectAllRecentGroupPlaylist", "")
            val isCurrentlyFavorite = isFavorite(nameChannel!!, UrlSelay!!)
            if (isCurrentlyFavorite) {
                imageFavoriteUrl.setImageDrawable(
                    ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol)
                )
                updateFavorites(nameChannel, UrlSelay, false)
            } else {
                imageFavoriteUrl.setImageDrawable(
                    ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin)
                )
                updateFavorites(nameChannel, UrlSelay, true)
            }
        }

//Конец Положить Url в  listFavorite

//Для адаптера плейлиста

        val FileNameRecentChannel = sharedPreferences.getString("FileNameSelectAllRecentGroupPlaylist", "")
        // AllChannelsList is the filtered array that startChannels built just above. The !! on the
        // next line relies on it being non-null, which holds only when the recent file and its
        // channels array exist.
        val adapterDialogURLPlayFavoritAsset =
            AllChannelsList?.let { PlaylistUrlGroupRecentListDialogAdapter(it, this,true,FileNameRecentChannel!!) }
        adapterDialogURLPlayFavoritAsset!!.setPlaylistActivityURLPlayRecentGroup(this) //добавление ссылки
        recyclerListPlayer.adapter = adapterDialogURLPlayFavoritAsset

        recyclerListPlayer.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        // The adapter and urlList come from the same filtered array, so the index of the current
        // entry is also its row in the list.
        val currentIndex = urlList!!.indexOf(UrlSelect)
        recyclerListPlayer.scrollToPosition(currentIndex)

//Конец Для адаптера плейлиста

    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released and every registration made in onCreate and setUpSeekBarLum is
        // removed. Setting the fields to null keeps a second pass from unregistering twice.
        if (::player.isInitialized) {
            player.release()
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        registeredVolumeReceiver?.let { unregisterReceiver(it) }
        registeredVolumeReceiver = null
        brightnessObserver?.let { contentResolver.unregisterContentObserver(it) }
        brightnessObserver = null
    }

    override fun onPause() {
        super.onPause()
        // Outside picture-in-picture, leaving the screen pauses playback. Inside it, the small
        // window keeps playing.
        if (!isInPictureInPictureMode) {
            player.pause()
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)

        // Entering picture-in-picture hides the controls and the list and sets full player volume.
        // Leaving shows the controls again and resets the list icon to unselected, which matches
        // the list still being gone.
        if (isInPictureInPictureMode) {
            // Скрыть лишние UI-элементы
            CustomControllerLayout.visibility = View.GONE
            recyclerListPlayer.visibility = View.GONE

            player.volume = 1.0f
        } else {
            // Вернуть элементы при выходе из режима PiP
            CustomControllerLayout.visibility = View.VISIBLE
            imageList.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_format_list_bulleted_blue_bg
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // This also runs right after onCreate. Binding brightness again picks up a grant made on
        // the settings screen and the current system value. The sleep icon is synced with the
        // shared timer.
        player.volume = 1.0f
        setUpSeekBarLum(seek_bar_brightness)

        val sleepTimerOn = SleepTimer.getInstance(this).isRunning
        if(sleepTimerOn){
            imageSleepTimer.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.icon_sleep_timer_play
                )
            )
        }else{
            imageSleepTimer.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.icon_sleep_timer
                )
            )
        }

    }

    override fun onStop() {
        super.onStop()
        // A stop while in picture-in-picture, for example when the user closes the floating
        // window, ends the activity and removes its task.
        if (isInPictureInPictureMode) {
            finishAndRemoveTask()
        }
    }

    //для списка плейлистов
    fun readAllPlaylistsFile(context: Context): JSONObject? {
        val FileNameRecentChannel = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            .getString("FileNameSelectAllRecentGroupPlaylist", "")

        val file = FileNameRecentChannel?.let { File(context.filesDir, it) }

        if (file != null && file.exists()) {
            val jsonString = file.readText()
            return JSONObject(jsonString)
        }

        return null
    }

    /**
     * Reads any file under filesDir by name. A missing file gives null. updateFavorites uses it
     * for each playlist listed in the index.
     */
    fun readAllPlaylistsFileFavorit(context: Context, nameFile: String): JSONObject? {
        val file = File(context.filesDir, nameFile)

        if (file.exists()) {
            val jsonString = file.readText()
            return JSONObject(jsonString)
        }

        return null
    }

    fun readPlaylistFile(context: Context): JSONObject? {
        //Инофрмация из FavoriteActivityPlaylist
        val FileNameRecentChannel = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            .getString("FileNameSelectAllRecentGroupPlaylist", "")

        val dopFileNameSelectAllRecentGroupPlaylistUsers = getSharedPreferences("myPrefs", MODE_PRIVATE)
            .getString("dopFileNameSelectAllRecentGroupPlaylist", "")
        //Конец Инофрмация из FavoriteActivityPlaylist

        // The recent list the grid writes: "recentAll", file name, dop name. For example, "a" and
        // "c" give "recentAllac". startChannels keeps the channels of the group.
        val recentFileName = "recentAll${FileNameRecentChannel}${dopFileNameSelectAllRecentGroupPlaylistUsers}"
        val file = File(context.filesDir, recentFileName)

        // Returns null when the recent file hasn't been written yet, and startChannels then leaves
        // AllChannelsList null.
        if (file.exists()) {
            val jsonString = file.readText()
            return JSONObject(jsonString)
        }

        return null
    }

    /**
     * Reads the playlist index whose file name is stored under
     * dopFileNameSelectAllRecentGroupPlaylist, and updateFavorites takes its "playlists" array.
     * The file is non-null because getString falls back to "".
     */
    fun readPlaylistFileFavorit(context: Context): JSONObject? {
        val FileNameRecentChannel = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            .getString("dopFileNameSelectAllRecentGroupPlaylist", "")

        val file = FileNameRecentChannel?.let { File(context.filesDir, it) }

        if (file!!.exists()) {
            val jsonString = file.readText()
            return JSONObject(jsonString)
        }

        return null
    }

    /**
     * Holds the latest no-connection dialog. Each showDialog call builds a new one and overwrites
     * this reference.
     */
    private var DialogInternetConection: Dialog? = null
    /**
     * Shows a no-connection dialog without a title and with a clear background. It can be
     * cancelled, and its Cancel button dismisses it after the tap animation starts.
     */
    fun showDialog(context: Context) {
        DialogInternetConection = Dialog(context)
        DialogInternetConection!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DialogInternetConection!!.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        DialogInternetConection!!.setCancelable(true)
        DialogInternetConection!!.setContentView(R.layout.dialog_internet)

        val Cancel: LinearLayout = DialogInternetConection!!.findViewById(R.id.Cancel) as LinearLayout
        DialogInternetConection!!.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


       Cancel.setOnClickListener {
           Cancel.setAlpha(0.2f)
           val animation = Cancel. animate()
           animation.interpolator = LinearInterpolator()
           animation.duration = 200
           animation.alpha(1.0f)
           animation.setStartDelay(200)
           animation.start()
           DialogInternetConection!!.dismiss()
       }
        DialogInternetConection!!.show()
    }

    /**
     * Holds the latest video error dialog. linearLayout6 is its panel, kept so
     * onConfigurationChanged can resize it while it is open.
     */
    private var bottomSheetDialogVideo: Dialog? = null
    private var linearLayout6: LinearLayout? = null

    /**
     * Builds the playback error dialog. Cancel closes the whole screen, and the other button moves
     * one entry forward or back, as chosen from NextButton and the current position. It is shown
     * from onPlayerError when the device is online.
     */
    fun showDialogVideoError(context: Context) {
        bottomSheetDialogVideo = Dialog(context)
        bottomSheetDialogVideo?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        bottomSheetDialogVideo?.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        bottomSheetDialogVideo?.setCancelable(true)
        bottomSheetDialogVideo?.setContentView(R.layout.dialog_bottom_video_error)

        val Cancel: LinearLayout = bottomSheetDialogVideo?.findViewById(R.id.Cancel) as LinearLayout
        val next_video: LinearLayout = bottomSheetDialogVideo?.findViewById(R.id.next_video) as LinearLayout
        val textNext: TextView = bottomSheetDialogVideo?.findViewById(R.id.textNext) as TextView
        val ImageNext: ImageView = bottomSheetDialogVideo?.findViewById(R.id.ImageNext) as ImageView
        val ImagePrev: ImageView = bottomSheetDialogVideo?.findViewById(R.id.ImagePrev) as ImageView

        // The panel width follows the current orientation: full width in portrait and 460 dp in
        // landscape. onConfigurationChanged applies the same rules after a rotation.
        linearLayout6 = bottomSheetDialogVideo?.findViewById(R.id.linearLayout6) as LinearLayout
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                val params = linearLayout6!!.layoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                linearLayout6!!.layoutParams = params
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                val params = linearLayout6!!.layoutParams
                params.width = 460.dpToPx()
                linearLayout6!!.layoutParams = params
            }
        }


        bottomSheetDialogVideo?.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog window spans the screen width and is as tall as its content.
        bottomSheetDialogVideo?.getWindow()?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        Cancel.setOnClickListener {
            Cancel.setAlpha(0.2f)
            val animation = Cancel.animate()
            animation.interpolator = LinearInterpolator()
            animation.duration = 200
            animation.alpha(1.0f)
            animation.setStartDelay(200)
            animation.start()
            bottomSheetDialogVideo!!.dismiss()
            finish()
        }

        //Скрываем или показываем кнопку на незаконченноом или на законченноом списке плейлиста
        if(urlList!!.size==1){
            next_video.visibility = INVISIBLE
        }
        //конец Скрываем или показываем на незаконченноом или на законченноом списке плейлиста

        val sharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE)

//        Сами решаем куда переходить на слудущий плейлист или предыдущий
        val UrlSelect = sharedPreferences.getString("EntryPlaylistSelectAllRecentGroupPlaylist", "")
        // Picks the direction. For [a, b, c]: at c (2), 3 >= 3 sets previous; at a (0), next is
        // forced; at b, the last move's direction stays. A missing entry first sets false, then -1
        // <= 0 forces next. The order matters, because the last check overrides the ones before
        // it.
        if (UrlSelect != null) {
            val currentIndex = urlList!!.indexOf(UrlSelect)
            if (currentIndex != -1) {
                if (currentIndex + 1 >= urlList!!.size) {
                    NextButton = false
                }
            } else {
                NextButton = false
            }

            if(currentIndex <=0){
                NextButton = true
            }
        }


        if (NextButton) {
            textNext.text = context.getString(R.string.next_channel)
            ImageNext.visibility = VISIBLE
            ImagePrev.visibility = GONE
        } else {
            textNext.text = context.getString(R.string.prev_channel)
            ImageNext.visibility = GONE
            ImagePrev.visibility = VISIBLE
        }



        // Dismisses first, then runs the same steps as the next or previous button. Returning
        // after the first matching channel ends the handler. Only the next branch raises the
        // player_next counter.
        next_video.setOnClickListener {
            next_video.setAlpha(0.2f)
            val animation = next_video.animate()
            animation.interpolator = LinearInterpolator()
            animation.duration = 200
            animation.alpha(1.0f)
            animation.setStartDelay(200)
            animation.start()
            bottomSheetDialogVideo!!.dismiss()
            if (NextButton) {  //Следующий Url
                if (!isNetworkAvailable(this)) {
                    showDialog(this)
                    return@setOnClickListener
                }
                var countConect = (sharedPreferences.getInt("player_next", 0));
                countConect = countConect + 1
                sharedPreferences.edit().putInt("player_next", countConect).apply()

                val UrlSelay = sharedPreferences.getString("EntryPlaylistSelectAllRecentGroupPlaylist", "")
                UrlSelay?.let {
                    val currentIndex = urlList!!.indexOf(it);
                    // For example, with [a, b, c] at b, c plays. At the last entry or with a
                    // missing entry, nothing plays and the dialog is already gone.
                    if (currentIndex != -1 && currentIndex + 1 < urlList!!.size) {
                        if (::player.isInitialized) {
                            player.release()
                        }
                        NextButton = true
                        ProgressBar.visibility = VISIBLE
                        imageFavoriteUrl.setImageDrawable(
                            ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol)
                        )
                        val nextEntry = urlList!![currentIndex + 1]
                        for (i in 0 until AllChannelsList!!.length()) {
                            val channelObject = AllChannelsList!!.getJSONObject(i);
                            if (nextEntry == channelObject.getString("entry")) {
                                textNameChannelURL.text = channelObject.getString("name")
                                sharedPreferences.edit().putString("EntryPlaylistSelectAllRecentGroupPlaylist", channelObject.getString("entry")).apply()
                                sharedPreferences.edit().putString("NamePlaylistSelectAllRecentGroupPlaylist", channelObject.getString("name")).apply()

                                val isFavorite= isFavorite(channelObject.getString("name"),channelObject.getString("entry"))
                                if(isFavorite){
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin)
                                    )
                                }else{
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol)
                                    )
                                }

                                startChannelsSelect()
                                return@setOnClickListener
                            }
                        }
                    }
                }
            } else {  //Предыдущий Url
                if (!isNetworkAvailable(this)) {
                    showDialog(this)
                    return@setOnClickListener
                }
                val UrlSelay = sharedPreferences.getString("EntryPlaylistSelectAllRecentGroupPlaylist", "")
                UrlSelay?.let {
                    val currentIndex = urlList!!.indexOf(it)
                    // Index 0 or -1 does nothing. Otherwise the entry one position earlier plays.
                    if (currentIndex > 0) {
                        if (::player.isInitialized) {
                            player.release()
                        }
                        NextButton = false
                        ProgressBar.visibility = VISIBLE
                        imageFavoriteUrl.setImageDrawable(
                            ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol)
                        )
                        val previousEntry = urlList!![currentIndex - 1]
                        for (i in 0 until AllChannelsList!!.length()) {
                            val channelObject = AllChannelsList!!.getJSONObject(i)
                            if (previousEntry == channelObject.getString("entry")) {
                                textNameChannelURL.text = channelObject.getString("name")
                                sharedPreferences.edit().putString("EntryPlaylistSelectAllRecentGroupPlaylist", channelObject.getString("entry")).apply()
                                sharedPreferences.edit().putString("NamePlaylistSelectAllRecentGroupPlaylist", channelObject.getString("name")).apply()

                                val isFavorite= isFavorite(channelObject.getString("name"),channelObject.getString("entry"))
                                if(isFavorite){
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin)
                                    )
                                }else{
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol)
                                    )
                                }

                                startChannelsSelect()
                                return@setOnClickListener
                            }
                        }
                    }
                }
            }
        }
        bottomSheetDialogVideo!!.show()
    }

    /**
     * Rebuilds urlList and AllChannelsList from the recent file, keeping the channels whose
     * groupTitle, up to the first ';', is the stored group. Entry order follows the file, which
     * sets the next and previous order. If the file is missing, urlList becomes empty and
     * AllChannelsList becomes null.
     */
    fun startChannels(){
        //Информация в List
        val LinkEntry = mutableListOf<String>()
        val jsonObject = readPlaylistFile(this);
        val AllChannelsListAdapter  = jsonObject?.optJSONArray("channels")
        val NameFile = getSharedPreferences("myPrefs", MODE_PRIVATE)
            .getString("GroupTitlePlaylistRecentGroup", "")
        val groupChannels = JSONArray()
        AllChannelsListAdapter?.let {
            for (i in 0 until it.length()) {
                val channelObject = it.getJSONObject(i);
                // Only the part before the first ';' is compared, exactly and with case. For
                // example, "Sports;HD" matches the stored group "Sports", and a title without ';'
                // is compared whole. getString throws if a channel has no groupTitle or entry.
                if (channelObject.getString("groupTitle").split(";")[0] != NameFile) continue
                val entry = channelObject.getString("entry");
                LinkEntry.add(entry)
                groupChannels.put(channelObject)
            }
        }
        // This is null only when the file or its channels array is missing. Otherwise it is the
        // filtered array, which may be empty.
        AllChannelsList = AllChannelsListAdapter?.let { groupChannels }
        urlList = LinkEntry
    }

    /**
     * Steps run in this order: release the old player, close the sheet, show the spinner, read the
     * stored entry and name, reload the lists, then build and start a new player with its
     * listener. Callers write the entry they want to the preferences before calling.
     */
    fun startChannelsSelect(){
        val sharedPref= getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

        if (::player.isInitialized) {
            player.release()
        }
        bottomSheetDialog?.dismiss()

        ProgressBar.visibility = VISIBLE   //Включть загрузку
        val UrlSelay = sharedPref.getString("EntryPlaylistSelectAllRecentGroupPlaylist", "")
        val nameChannel= sharedPref.getString("NamePlaylistSelectAllRecentGroupPlaylist", "")

        // The lists are rebuilt on each call, so navigation sees the file's latest contents.
        startChannels()

        textNameChannelURL.text = nameChannel


        UrlSelay?.let {
            // Each call builds a fresh player. The listener below refers to the field, so it
            // always acts on the latest player.
            player = SimpleExoPlayer.Builder(this).build()
            val mediaItem =
                MediaItem.fromUri(it)


            player.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    // On ready, the spinner is hidden and the playing URI is matched, as a string,
                    // against the channel entries. A match writes its entry and name back to the
                    // preferences and updates the title and favorite icon. With no match, they
                    // stay as they were.
                    if (state == Player.STATE_READY) {
                        ProgressBar.visibility = GONE
                        val mediaItems = player.currentMediaItem
                        val uri: Uri? = mediaItems?.playbackProperties?.uri;
                        for (i in 0 until AllChannelsList!!.length()) {
                            val ChannelObject = AllChannelsList!!.getJSONObject(i)
                            if ("$uri" == ChannelObject.getString("entry")) {
                                val UrlPlayChannelArreyObjekt = ChannelObject

                                textNameChannelURL.text = UrlPlayChannelArreyObjekt.getString("name")
                                sharedPref.edit().putString("EntryPlaylistSelectAllRecentGroupPlaylist", UrlPlayChannelArreyObjekt.getString("entry")).apply()
                                sharedPref.edit().putString("NamePlaylistSelectAllRecentGroupPlaylist", UrlPlayChannelArreyObjekt.getString("name")).apply()

                                if(isFavorite(UrlPlayChannelArreyObjekt.getString("name"),UrlPlayChannelArreyObjekt.getString("entry"))){
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(this@PlaylistActivityURLPlayRecentGroup, R.drawable.ic_favorite_blue_plin)
                                    )
                                }else{
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(this@PlaylistActivityURLPlayRecentGroup, R.drawable.ic_favorite_blue_gol)
                                    )
                                }
                                break;
                            }
                        }
                    } else if (state == Player.STATE_ENDED) {
                        ProgressBar.visibility = VISIBLE
                        player.setMediaItem(mediaItem)
                        player.prepare()
                        player.playWhenReady = true
                    }
                }

                //обработка ошибок с более подробным описанием
                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                    val cause = error.cause
                    if (cause is HttpDataSource.InvalidResponseCodeException) {
                        if (cause.responseCode == 302) {
                            val httpDataSourceFactory = DefaultHttpDataSource.Factory()
                                .setAllowCrossProtocolRedirects(true)
                            val dataSourceFactory =
                                DefaultDataSourceFactory(this@PlaylistActivityURLPlayRecentGroup, null, httpDataSourceFactory)
                            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(mediaItem)
                            player.setMediaSource(mediaSource)
                            player.prepare()
                            player.playWhenReady = true
                        } else {
                            if (!isNetworkAvailable(this@PlaylistActivityURLPlayRecentGroup)) {
                                showDialog(this@PlaylistActivityURLPlayRecentGroup)
                                return
                            }
                            showDialogVideoError(this@PlaylistActivityURLPlayRecentGroup)
                        }
                    } else {
                        if (!isNetworkAvailable(this@PlaylistActivityURLPlayRecentGroup)) {
                            showDialog(this@PlaylistActivityURLPlayRecentGroup)
                            return
                        }
                        showDialogVideoError(this@PlaylistActivityURLPlayRecentGroup)
                    }
                }

                // Paused while ready shows the play icon and lets the screen turn off. Playing
                // while ready shows the pause icon and keeps the screen on. Buffering and other
                // states change neither.
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    if (!playWhenReady && playbackState == Player.STATE_READY) {
                        //поле паузы
                        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        imageVideoPlay.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@PlaylistActivityURLPlayRecentGroup,
                                R.drawable.ic_play
                            )
                        )
                    } else if (playWhenReady && playbackState == Player.STATE_READY) {
                        //после паузы
                        imageVideoPlay.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@PlaylistActivityURLPlayRecentGroup,
                                R.drawable.ic_pause
                            )
                        )
                        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                }
            })

            // The player is attached to the view before the item is set and prepared.
            // playWhenReady starts playback as soon as enough is buffered.
            playerView.player = player
            player.setMediaItem(mediaItem)
            player.prepare()
            player.playWhenReady = true
        }

    }


}
