/*
 * Plays one channel from a favorites group with ExoPlayer and lets the user step to the
 * neighbouring favorite channels of that group. The current channel lives in SharedPreferences
 * "myPrefs" as EntryPlaylistFavoritesGroup and NamePlaylistFavoritesGroup. startChannelsSelect
 * reads those keys and rebuilds AllChannelsList and urlList through startChannels from the
 * playlist file. It then builds a fresh player, and on READY writes the matched channel back,
 * records it with addPlaylist and refreshes the favorite icon. The next/previous buttons and the
 * error dialog write the neighbouring channel into the same keys before calling
 * startChannelsSelect, so the order of writing and then calling matters. The volume and brightness
 * seek bars mirror system settings through a receiver and an observer that onDestroy unregisters,
 * and local broadcasts can close the activity.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_group_title_player_favorites

import android.app.Dialog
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
import com.google.android.exoplayer2.source.MediaSource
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

class ActivityURLPlayFavoritesGroup : AppCompatActivity() {

    /**
     * Created only inside startChannelsSelect, and only when the stored entry is non-null; each
     * channel switch releases the old instance and assigns a new one. onResume, onPause and
     * onPictureInPictureModeChanged touch it without the isInitialized check used elsewhere, so
     * they depend on the startChannelsSelect call in onCreate having built it.
     */
    private lateinit var player: SimpleExoPlayer

    private  var recyclerListPlayer: RecyclerView? = null
    private  var DialogInternetConection: Dialog? = null
    private  var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Filtered favorite channels of the current group, rebuilt on every startChannels call; it
     * stays null until that first call, so the !! uses below require onCreate to have reached
     * startChannelsSelect.
     */
    var AllChannelsList: JSONArray? = null
    /**
     * Entry strings in the same order as AllChannelsList, so an index found here with indexOf also
     * addresses the matching JSON object and the matching adapter row.
     */
    var urlList: List<String>? = null
    private  var bottomSheetDialogVideo: Dialog? = null
    /**
     * Direction of the last step: true after moving forward, false after moving back.
     * showDialogVideoError recomputes it and uses it to offer either the next or the previous
     * channel when playback fails.
     */
    var NextButton = true
    private lateinit var textNameChannelURL: TextView
    private lateinit var ProgressBar: ProgressBar
    private lateinit var layoutBlocked: LinearLayout
    private lateinit var linearLayoutTopMenu: LinearLayout
    private lateinit var linearLayoutCenterMenu: LinearLayout
    private lateinit var CustomControllerLayout: ConstraintLayout
    private lateinit var imageScreenOrientation: ImageView
    private lateinit var imageList: ImageView
    private lateinit var imageExoNext: ImageView
    private lateinit var imageExoPrev: ImageView
    private lateinit var imageSleepTimer: ImageView
    private lateinit var imageVideoPlay: ImageView
    private lateinit var imageResize: ImageView
    private lateinit var imageClose: ImageView
    private lateinit var imageLock: ImageView
    private lateinit var imageFavoriteUrl: ImageView
    private lateinit var playerView: PlayerView
    /**
     * Panel inside the video error dialog; it is null until showDialogVideoError inflates it, so
     * onConfigurationChanged uses safe calls and does nothing before the first error dialog.
     */
    private var linearLayout6: LinearLayout? = null
    private lateinit var seek_bar_brightness: SeekBar
    private lateinit var seek_bar_sound: SeekBar
    private lateinit var ImageLum: ImageView
    private lateinit var imageSound: ImageView
    /**
     * Kept so onDestroy can unregister the volume receiver that setUpSeekBar registers once from
     * onCreate.
     */
    private var volumeReceiver: BroadcastReceiver? = null
    /**
     * Kept so a later setUpSeekBarLum call can drop the previous observer before registering a new
     * one, and so onDestroy can remove the last one.
     */
    private var brightnessObserver: ContentObserver? = null

    /**
     * Binds the sound seek bar to the STREAM_MUSIC volume in both directions: dragging sets the
     * stream volume, and the registered receiver moves the thumb when the volume changes
     * elsewhere.
     */
    private fun setUpSeekBar(seekBar: SeekBar) {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        // The bar uses the stream's own step scale, so progress maps one to one onto volume steps;
        // with a maximum of 15, dragging to 7 sets volume step 7.
        seekBar.max = maxVolume
        seekBar.progress = currentVolume
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Flags 0 means no system volume panel appears. fromUser is not checked, so the
                // receiver setting progress also calls this, writing back the volume it just read.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // Keep the seek bar in sync with volume changes made outside the app
        val volumeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                seekBar.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            }
        }

        // Action string of the system broadcast sent when a stream volume changes; the receiver
        // re-reads the level instead of parsing the intent extras.
        val intentFilter = IntentFilter("android.media.VOLUME_CHANGED_ACTION")
        // Registered once per activity instance because only onCreate calls setUpSeekBar;
        // onDestroy pairs this with unregisterReceiver.
        registerReceiver(volumeReceiver, intentFilter)
        this.volumeReceiver = volumeReceiver
    }

    /**
     * This is called from onCreate and again from each onResume, and each call replaces the
     * listener target and observer.
     */
    private fun setUpSeekBarLum(seekBar: SeekBar) {
        val contentResolver = contentResolver
        val window = window
        val brightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)
        seekBar.max = 255 // Android brightness range is 0..255

        try {
            val currentBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
            // calcLum is a percentage that is only printed; for brightness 128 it is (128 / 255) *
            // 100 = 50.19, truncated to 50. The bar itself keeps the raw 0..255 value.
            val calcLum: Int = ((currentBrightness / 255f) * 100).toInt()
            println("FJFKsdcsdf $currentBrightness $calcLum")
            seekBar.progress = currentBrightness
        } catch (e: Settings.SettingNotFoundException) {
            Log.e("Error", "Cannot access system brightness")
            e.printStackTrace()
        }

        // Local to this call, so each onResume that reinstalls the listener resets it and the
        // write-settings screen can be opened once again after returning.
        var settingsRequested = false
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Writing the system brightness needs the user's write-settings grant. Without it,
                // the first change by the user opens the system screen where the user can allow
                // it for this package.
                if (Settings.System.canWrite(applicationContext)) {
                    println("DFFJFGJ $progress")
                    // Both the system setting and this window's own brightness override are set;
                    // the window value is a 0..1 fraction, so progress 204 gives 204 / 255 = 0.8.
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, progress)
                    val layoutParams = window.attributes
                    layoutParams.screenBrightness = progress / 255f
                    window.attributes = layoutParams
                } else if (fromUser && !settingsRequested) {
                    settingsRequested = true
                    // Запросить разрешение
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:$packageName")
                    startActivity(intent)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Необязательно: Действия при начале перемещения SeekBar
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Необязательно: Действия при окончании перемещения SeekBar
            }
        })

        // The no-argument Handler binds to the looper of the calling thread; onCreate and onResume
        // run on the main thread, so onChange can touch the seek bar directly.
        val handler = Handler()
        // Keep the seek bar in sync with brightness changes made outside the app
        val brightnessObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                // Only changes to the SCREEN_BRIGHTNESS setting move the thumb; other settings
                // URIs reaching this observer are ignored.
                if (brightnessUri == uri) {
                    seekBar.progress = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
                }
            }
        }
        // Removing the previous observer first keeps exactly one registered even though onResume
        // calls this method repeatedly.
        this.brightnessObserver?.let { contentResolver.unregisterContentObserver(it) }
        // notifyForDescendants is true, so changes to URIs below the brightness URI are delivered
        // too; the equality check above filters them out.
        contentResolver.registerContentObserver(brightnessUri, true, brightnessObserver)
        this.brightnessObserver = brightnessObserver
    }

    /**
     * Puts a channel at the front of the recent list stored in filesDir under "recentAll" +
     * FileNameFavoritesGroup + dopFileNameFavoritesGroup and drops any older copy of it. For
     * example, a file holding [A, B, C] becomes [B, A, C] when B is added again. Channel switches
     * and every READY state call this, so replaying a channel moves it to the front again instead
     * of adding a second copy.
     */
    fun addPlaylist(
        name: String,
        tvgName: String,
        tvgLogo: String,
        groupTitle: String,
        entry: String,
        favorites: Boolean
    ) {

        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val dopFileNameFavoritesGroup = sharedPref.getString("dopFileNameFavoritesGroup", "")
        val FileNameFavoritesGroup = sharedPref.getString("FileNameFavoritesGroup", "")

        // Both prefs default to empty strings, so the name always starts with "recentAll" followed
        // by whatever the two keys hold.
        val filePlaylistName = "recentAll"+ FileNameFavoritesGroup+ dopFileNameFavoritesGroup

        println("13 FileNameRecentChannel "+filePlaylistName)
        val file = File(filesDir, filePlaylistName)
        val jsonPlaylist = file?.let {
            if (it.exists()) {
                JSONObject(it.readText())
            } else {
                JSONObject() // Возвращаем пустой JSONObject, если файл не существует
            }
        } ?: JSONObject() // Возвращаем пустой JSONObject, если file равен null

        // A file without a "channels" array is treated as an empty list, and the new channel
        // becomes its only element.
        val jsonArray = jsonPlaylist.optJSONArray("channels") ?: JSONArray()

        val newChannel = JSONObject().apply {
            put("name", name)
            put("tvgName", tvgName)
            put("tvgLogo", tvgLogo)
            put("groupTitle", groupTitle)
            put("entry", entry)
            put("favorites", favorites)
        }

        // Create a new JSON array with the new channel at the beginning
        val updatedJsonArray = JSONArray()
        // The new object is written at index 0 before the old ones are copied, so the newest
        // channel always comes first.
        updatedJsonArray.put(0, newChannel) // Add the new channel at the beginning

        // Add existing channels after the new channel
        for (i in 0 until jsonArray.length()) {
            val channel = jsonArray.getJSONObject(i)
            // Duplicates are matched on all five string fields; the favorites flag is not
            // compared, so the new object's flag replaces the old one. getString throws
            // JSONException if a stored channel lacks any of these keys.
            if (!(channel.getString("name") == name && channel.getString("tvgName") == tvgName && channel.getString("tvgLogo") == tvgLogo && channel.getString("groupTitle") == groupTitle && channel.getString("entry") == entry)) {
                updatedJsonArray.put(channel)
            }
        }

        jsonPlaylist.put("channels", updatedJsonArray)

        // Запись обновленного JSON-файла
        val updatedPlaylistString = jsonPlaylist.toString()
        // The whole JSON object is rewritten each time, and the list grows without a length limit.
        file.writeText(updatedPlaylistString)
    }

    /**
     * Converts density-independent pixels to pixels and truncates; at a density of 2.0, 460 dp
     * becomes 920 px.
     */
    fun dpToPx(dp: Int): Int {
        val displayMetrics = resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), displayMetrics).toInt()
    }

    /**
     * Looks up the favorite flag in the playlist file that readPlaylistFile opens, inside the
     * array keyed by the UrlPlayFavoritesGroup pref. It returns the flag of the first channel
     * whose name and entry both match. It returns null when the file or array is missing or
     * nothing matches, and every caller here treats null like false.
     */
    fun getFavorites(name: String, entry: String): Boolean? {



        // Прочитать содержимое файла
        val jsonPlaylist = readPlaylistFile(this)

        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        // Defaults to an empty key; optJSONArray then finds nothing and the lookup falls through
        // to null.
        val getPlaylistName = sharedPref.getString("UrlPlayFavoritesGroup", "")

        // Извлечение старого массива каналов
        val oldChannelsArray = jsonPlaylist?.optJSONArray(getPlaylistName) ?: JSONArray()


        // Найти канал с заданным именем и entry
        for (i in 0 until oldChannelsArray.length()) {
            val channel = oldChannelsArray.getJSONObject(i)
            if (channel.getString("name") == name && channel.getString("entry") == entry) {
                // getBoolean throws JSONException if the matching channel has no "favorites"
                // value.
                return channel.getBoolean("favorites")
            }
        }

        // Если канал не найден, вернуть null
        return null
    }

    /**
     * True only when the system reports an active network that is connected; it says nothing about
     * whether the stream host can be reached.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Applies the same widths showDialogVideoError sets when it builds the error panel, so the
     * panel follows a rotation while it is showing: 460 dp wide in landscape and full width in
     * portrait. Other orientation values leave it unchanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val params = linearLayout6?.layoutParams
            params?.width = dpToPx(460)
            linearLayout6?.layoutParams =  params
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val params = linearLayout6?.layoutParams
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            linearLayout6?.layoutParams =  params
        }
    }

    /**
     * One receiver handles three local broadcast actions, so the single unregisterReceiver call in
     * onDestroy removes all three registrations.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == FINISH_ACTION) {
                // Code to finish the activity when the action is received.
                finish()
                // finishAndRemoveTask also drops the task from the recents list, which finish
                // alone would leave.
                finishAndRemoveTask()
            } else if (intent.action == FINISH_SLEEP_TIMER) {
                val sleepTimer = SleepTimer.getInstance(context)
                val sleepTimerOn = sleepTimer.isRunning
                // The idle icon is restored unless isRunning() is true, the same mapping that
                // onResume uses.
                if (!sleepTimerOn){
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sleep_timer))
                }
                // Pausing first stops sound at once; releasing the player is left to onDestroy.
                player.pause()
                finish()
            } else if (intent.action == FINISH_LISNII_ACTIVITY) {
                // While in picture-in-picture this broadcast is ignored, so a floating window
                // keeps playing.
                if (!isInPictureInPictureMode) {
                    // Код, который будет выполнен, когда фунция isInPictureInPictureMode определит что приложение свернуто и вернул false
                    finish()
                    finishAndRemoveTask()
                }
            }
        }
    }


    var shouldMute = false
    /**
     * Wires every control before the first channel starts. The seek bars are set up once here, and
     * the lock and resize state live in captured locals. The receiver is registered before
     * playback starts, and the adapter is built only after startChannelsSelect has filled
     * AllChannelsList and urlList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        enableEdgeToEdge()


        val decorView = window.decorView

        // Hides the navigation bar; the sticky immersive flag lets a swipe reveal it briefly
        // before it hides again.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        setContentView(R.layout.activity_urlplay_favorites_group)
        applyEdgeToEdgeInsets(R.id.root_container)



        // Устанавливаем флаг FLAG_KEEP_SCREEN_ON, чтобы предотвратить автоматическое затемнение экрана
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)


        playerView = findViewById(R.id.player_view)

        imageClose = findViewById(R.id.imageClose)

        imageFavoriteUrl  = findViewById(R.id.imageFavoriteUrl)

        textNameChannelURL = findViewById(R.id.textNameChannelURL)

        ProgressBar = findViewById(R.id.progressBar)
        imageScreenOrientation = findViewById(R.id.imageScreenOrientation)
        imageList = findViewById(R.id.imageList)
        imageExoNext = findViewById(R.id.imageExoNext)
        imageExoPrev  = findViewById(R.id.imageExoPrev)
        imageLock = findViewById(R.id.imageLock)
        linearLayoutTopMenu = findViewById(R.id.linearLayoutTopMenu)
        linearLayoutCenterMenu = findViewById(R.id.linearLayoutCenterMenu)
        seek_bar_brightness = findViewById(R.id.seek_bar_brightness)
        seek_bar_sound = findViewById(R.id.seek_bar_sound)
        ImageLum= findViewById(R.id.ImageLum)
        imageSound = findViewById(R.id.imageSound)
        recyclerListPlayer = findViewById(R.id.recyclerListPlayer)



        // The volume receiver is registered only here; onResume re-runs only the brightness setup.
        setUpSeekBar(seek_bar_sound)
        setUpSeekBarLum(seek_bar_brightness)


        imageSleepTimer = findViewById(R.id.imageSleepTimer)
        layoutBlocked = findViewById(R.id.layoutBlocked)
        imageVideoPlay = findViewById(R.id.imageVideoPlay)
        imageResize = findViewById(R.id.imageResize)
        CustomControllerLayout = findViewById(R.id.CustomControllerLayout)


        val layoutClick: LinearLayout = findViewById(R.id.layoutClick)
        // These locals are captured by the click lambdas below, so lock state and resize step last
        // only for this activity instance and reset when it is recreated.
        var isBlocked = false
        var resizeMode = 1



        // The cast requires player_view's parent in this layout to be an AspectRatioFrameLayout,
        // or onCreate throws ClassCastException.
        val exoArWrapper = playerView.parent as AspectRatioFrameLayout

        imageResize.setOnClickListener{

            imageResize.alpha = 0.2f

            imageResize.animate().apply {
                interpolator = LinearInterpolator()
                duration = 200L
                alpha(1f)
                startDelay = 200L
            }.start()

            // Each tap advances one step: 1 fills with no fixed ratio, 2 fits at 16:9, 3 at 1.6, 4
            // at 4:3, and the next tap fits with ratio 0 (no fixed ratio) and resets to 1. The
            // fifth tap therefore returns to a plain fit, and the sixth starts the cycle again.
            when (resizeMode) {
                1 -> {
                    exoArWrapper.setAspectRatio(0f)
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                    resizeMode += 1
                }
                2 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    exoArWrapper.setAspectRatio(16f / 9f)
                    resizeMode += 1
                }
                3 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    exoArWrapper.setAspectRatio(1.6f)
                    resizeMode += 1
                }
                4 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    exoArWrapper.setAspectRatio(4 / 3f)
                    resizeMode += 1
                }
                else -> {
                    exoArWrapper.setAspectRatio(0f)
                    resizeMode = 1
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                }
            }
            // Reattaches the current player to the view after the layout change.
            playerView.player = player

        }


        // Set a click listener for closing lock mode
        layoutClick.setOnClickListener {
            // Taps on the video area toggle only the layer that is active: the lock overlay when
            // locked, the controller otherwise.
            if (isBlocked) {
                // If in lock mode, toggle visibility of lock layout
                if (layoutBlocked.visibility == View.VISIBLE) {
                    layoutBlocked.visibility = View.INVISIBLE
                } else {
                    layoutBlocked.visibility = View.VISIBLE
                }
            } else {
                // If not in lock mode, toggle visibility of controller layout
                if (CustomControllerLayout.visibility == View.VISIBLE) {
                    CustomControllerLayout.visibility = View.INVISIBLE
                } else {
                    CustomControllerLayout.visibility = View.VISIBLE
                }
            }
        }

        // Set click listeners for starting and stopping lock mode
        imageLock.setOnClickListener {

            imageLock.alpha = 0.2f

            imageLock.animate().apply {
                interpolator = LinearInterpolator()
                duration = 200L
                alpha(1f)
                startDelay = 200L
            }.start()


            // Locking hides the controller and shows the overlay; from then on taps on the video
            // area only toggle the overlay until it is clicked.
            CustomControllerLayout.visibility = View.INVISIBLE
            layoutBlocked.visibility = View.VISIBLE
            isBlocked = true
        }

        // Clicking the overlay leaves lock mode and restores the controller and the unselected
        // list icon; the list's own visibility is not changed.
        layoutBlocked.setOnClickListener {
            layoutBlocked.alpha = 0.2f

            layoutBlocked.animate().apply {
                interpolator = LinearInterpolator()
                duration = 200L
                alpha(1f)
                startDelay = 200L
            }.start()

            isBlocked = false
            CustomControllerLayout.visibility = View.VISIBLE
            layoutBlocked.visibility = View.INVISIBLE
            // Restore the original background of the imageList
            imageList.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_format_list_bulleted_blue_bg))
        }

        // Only toggles playback; the play or pause icon is updated by onPlayerStateChanged once
        // the player reports the new state.
        imageVideoPlay.setOnClickListener {
            if (player.isPlaying) {
                player.pause()
            } else {
                player.play()
            }

        }

        // The same receiver is registered once per action; LocalBroadcastManager delivers only
        // intents whose action matches one of these filters.
        val filter = IntentFilter(FINISH_ACTION)

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
        val filterSleepTimer = IntentFilter(FINISH_SLEEP_TIMER)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filterSleepTimer)
        val filterFinish = IntentFilter(FINISH_LISNII_ACTIVITY)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filterFinish)

        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val sleepTimer = SleepTimer.getInstance(this)

        // One picker instance is reused for every tap; its callbacks are set again before each
        // show.
        val myTimePicker = MyTimePicker(this)

        imageSleepTimer.setOnClickListener {

            imageSleepTimer.alpha = 0.2f

            imageSleepTimer.animate().apply {
                interpolator = LinearInterpolator()
                duration = 200L
                alpha(1f)
                startDelay = 0L
            }.start()


            myTimePicker.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialog)
            myTimePicker.isCancelable = false

            // Hour, minute and second all being 0 counts as turning the timer off; any other value
            // restarts it with the new duration.
            myTimePicker.setOnTimeSetOption("Set time") { hour, minute, second ->
                if (hour == 0 && minute == 0 && second == 0) {
                    // All values are 0
                    sleepTimer.stopTimer()
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer))
                } else {
                    // At least one value is not 0
                    sleepTimer.setTime(hour, minute, second)
                    sleepTimer.startTimer()
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer_play))
                }
            }

            // The boolean passed in decides which icon shows when the picker is dismissed without
            // setting a time.
            myTimePicker.setOnCancelOption { sleepTimerOn ->
                println("SleepTimerDRDD7 "+sleepTimerOn)
                if (sleepTimerOn){

                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer_play))
                }else{
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer))
                }
            }

            // Shown through the fragment manager under the tag "bg_list_favorites".
            myTimePicker.show(supportFragmentManager,"bg_list_favorites")
        }

        // Moves to the channel after the current one in urlList; without a network it only shows
        // the connection dialog.
        imageExoNext.setOnClickListener {

            imageExoNext.alpha = 0.2f

            imageExoNext.animate().apply {
                interpolator = LinearInterpolator()
                duration = 200L
                alpha(1f)
                startDelay = 0L
            }.start()


            if (!isNetworkAvailable(this)){
                showDialog(this)
            }else {
                // The player_next counter goes up on every online tap, even when the current
                // channel is the last one and nothing changes.
                val next_player = sharedPref.getInt("player_next", 0)
                sharedPref.edit().putInt("player_next", next_player+1).apply()
                // Get data from SharedPreferences
                val entry = sharedPref.getString("EntryPlaylistFavoritesGroup", "")

                if (entry != null) {
                    // Find the index of the current URL in the list
                    val currentIndex = urlList!!.indexOf(entry)

                    // indexOf gives -1 when the stored entry is not in the filtered list, and the
                    // last index has no successor; in both cases the tap does nothing. With three
                    // channels and the current one at index 2, nothing happens.
                    if (currentIndex != -1 && currentIndex + 1 < urlList!!.size) {
                        // Get the next URL from the list
                        if (this::player.isInitialized) {
                            player.release()
                        }
                        NextButton = true
                        ProgressBar.visibility = View.VISIBLE
                        // The icon is reset to the unfilled one first, so it stays that way if no
                        // object matches the new entry.
                        imageFavoriteUrl
                            .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
                        // Because urlList and AllChannelsList are built in the same order, the
                        // loop below normally stops at index currentIndex + 1; if two channels
                        // share an entry, the first one wins.
                        val newItem = urlList!![currentIndex + 1]
                        for (i in 0 until (AllChannelsList!!.length())) {
                            val currentObject = AllChannelsList!!.getJSONObject(i)
                            if (newItem == currentObject.getString("entry")) {
                                textNameChannelURL.text = currentObject.getString("name")
                                // The new entry and name must be stored before
                                // startChannelsSelect, which reads them from prefs to decide what
                                // to play.
                                sharedPref.edit().putString("EntryPlaylistFavoritesGroup", currentObject.getString("entry")).apply()
                                sharedPref.edit().putString("NamePlaylistFavoritesGroup", currentObject.getString("name")).apply()

                                // Records the channel as recent right away; the READY handler
                                // records it again, which moves it to the front without adding a
                                // copy.
                                addPlaylist(
                                    currentObject.getString("name"),
                                    currentObject.getString("tvgName"),
                                    currentObject.getString("tvgLogo"),
                                    currentObject.getString("groupTitle"),
                                    currentObject.getString("entry"),
                                    currentObject.getBoolean("favorites")
                                )

                                val favorite = getFavorites(currentObject.getString("name"), currentObject.getString("entry"))
                                if (favorite == true) {
                                    imageFavoriteUrl
                                        .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
                                } else {
                                    imageFavoriteUrl
                                        .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
                                }
                                // Rebuilds the lists from the file, releases the old player and
                                // plays the stored entry.
                                startChannelsSelect()
                                break
                            }
                        }
                    }
                }
            }
        }


        // Mirror of the next button: steps to the entry before the current one and sets NextButton
        // false.
        imageExoPrev.setOnClickListener{
            imageExoPrev.alpha = 0.2f

            imageExoPrev.animate().apply {
                interpolator = LinearInterpolator()
                duration = 200L
                alpha(1f)
                startDelay = 0L
            }.start()


            if (!isNetworkAvailable(this)){
                showDialog(this)
            }else {
                // Get data from SharedPreferences
                val entry = sharedPref.getString("EntryPlaylistFavoritesGroup", "")

                if (entry != null) {
                    // Find the index of the current URL in the list
                    val currentIndex = urlList!!.indexOf(entry)

                    // Index 0 has no predecessor and -1 means the entry was not found, so both
                    // leave playback unchanged.
                    if (currentIndex > 0) {
                        // Get the previous URL from the list
                        if (this::player.isInitialized) {
                            player.release()
                        }
                        NextButton = false
                        ProgressBar.visibility = View.VISIBLE
                        imageFavoriteUrl
                            .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
                        val newItem = urlList!![currentIndex - 1]
                        for (i in 0 until (AllChannelsList!!.length())) {
                            val currentObject = AllChannelsList!!.getJSONObject(i)
                            if (newItem == currentObject.getString("entry")) {
                                textNameChannelURL.text = currentObject.getString("name")
                                sharedPref.edit().putString("EntryPlaylistFavoritesGroup", currentObject.getString("entry")).apply()
                                sharedPref.edit().putString("NamePlaylistFavoritesGroup", currentObject.getString("name")).apply()

                                addPlaylist(
                                    currentObject.getString("name"),
                                    currentObject.getString("tvgName"),
                                    currentObject.getString("tvgLogo"),
                                    currentObject.getString("groupTitle"),
                                    currentObject.getString("entry"),
                                    currentObject.getBoolean("favorites")
                                )

                                val favorite = getFavorites(currentObject.getString("name"), currentObject.getString("entry"))
                                if (favorite == true) {
                                    imageFavoriteUrl
                                        .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
                                } else {
                                    imageFavoriteUrl
                                        .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
                                }
                                startChannelsSelect()
                                break
                            }
                        }
                    }
                }
            }
        }



        // Despite its id, this control puts the activity into picture-in-picture mode;
        // onPictureInPictureModeChanged hides the controls.
        imageScreenOrientation.setOnClickListener{

            imageScreenOrientation.alpha = 0.2f

            imageScreenOrientation.animate().apply {
                interpolator = LinearInterpolator()
                duration = 200L
                alpha(1f)
                startDelay = 200L
            }.start()


            enterPictureInPictureMode()
        }

        // Toggles the channel list and swaps the list icon to match; picture-in-picture and
        // unlocking also reset the icon.
        imageList.setOnClickListener {

            if (recyclerListPlayer?.visibility != View.VISIBLE) {
                recyclerListPlayer?.visibility = RecyclerView.VISIBLE
                imageList.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_format_list_bulleted_blue_bg_select))
            } else {
                recyclerListPlayer?.visibility = RecyclerView.GONE
                imageList.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_format_list_bulleted_blue_bg))
            }

        }

        // Read before startChannelsSelect. That call only writes prefs later, from the READY
        // callback, so these values still describe the channel being started.
        val nameChannels = sharedPref.getString("NamePlaylistFavoritesGroup", "")
        val entry = sharedPref.getString("EntryPlaylistFavoritesGroup", "")

        startChannelsSelect()
        imageClose.setOnClickListener {
            finish()
        }

        // The !! holds because both prefs default to an empty string when the key is absent.
        val favorite = getFavorites(nameChannels!!, entry!!)
        if (favorite == true){
            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
        }else{
            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
        }

        // Reads the current channel from prefs at tap time, so it acts on whatever channel is
        // playing now, not the one from onCreate.
        imageFavoriteUrl.setOnClickListener{

            val entry = sharedPref.getString("EntryPlaylistFavoritesGroup", "")
            val name = sharedPref.getString("NamePlaylistFavoritesGroup", "")

            // A null result counts as not favorite, so the tap marks it favorite. updateFavorites
            // only changes a channel already present in the file, so the icon can show filled
            // while nothing was stored.
            val favorite = getFavorites(name!!, entry!!)
            if (favorite == true){

                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
                updateFavorites(name, entry,false)

            }else{

                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
                updateFavorites(name, entry,true)
            }

        }

        val dopFileNameAllPlaylists = sharedPref.getString("FileNameFavoritesGroup", "")
        val dopFileNameSharedPref = sharedPref.getString("dopFileNameFavoritesGroup", "")

        // The adapter gets the filtered list, so its rows line up with urlList indices; the !! on
        // the next line requires AllChannelsList to have been filled by startChannelsSelect.
        val adapter = AllChannelsList?.let { PlaylistFavoritesGroupListDialogAdapter(it, this, true,
            dopFileNameAllPlaylists!!, dopFileNameSharedPref!!) }
        adapter!!.setActivityURLPlayFavoritesGroup(this)

        recyclerListPlayer?.adapter = adapter

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerListPlayer?.layoutManager = layoutManager

        // Scrolls the list to the current channel's row, using the index it shares with urlList.
        val position = urlList!!.indexOf(entry)
        recyclerListPlayer?.scrollToPosition(position)
    }

    /**
     * Releases the last player and removes the local receiver, the volume receiver and the
     * brightness observer that the setup methods registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (this::player.isInitialized) {
            player.release()
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        volumeReceiver?.let { unregisterReceiver(it) }
        brightnessObserver?.let { contentResolver.unregisterContentObserver(it) }
    }

    /**
     * Playback keeps running while in picture-in-picture and pauses only when the activity really
     * leaves the screen.
     */
    override fun onPause() {
        super.onPause()
        if (!isInPictureInPictureMode) {
            player.pause()
        }
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)

        // Entering picture-in-picture hides the controller and list and sets the player's own
        // volume to full; system volume is not touched.
        if (isInPictureInPictureMode) {
            // PiP mode entered
            // Hide UI elements if needed
            CustomControllerLayout.visibility = ConstraintLayout.GONE
            recyclerListPlayer?.visibility = RecyclerView.GONE
            player.volume = 1f
        } else {
            // PiP mode exited
            // Show UI elements if needed
            CustomControllerLayout.visibility = ConstraintLayout.VISIBLE
            // On exit the list stays hidden, so the icon is reset to the unselected one to match.
            imageList.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_format_list_bulleted_blue_bg))
        }
    }

    /**
     * Runs on first start and again after returning from other screens, such as the write-settings
     * screen that the brightness bar can open.
     */
    override fun onResume() {
        super.onResume()
        // Sets the player's own gain to full; the system stream volume is left as it is.
        player.volume = 1f

        // Re-reading brightness here picks up the permission the user may have just granted and
        // any brightness change made while away.
        setUpSeekBarLum(seek_bar_brightness)

        val sleepTimer = SleepTimer.getInstance(this)
        val sleepTimerOn = sleepTimer.isRunning
        if (sleepTimerOn){
            // When isRunning() is true the running-timer icon is shown, otherwise the idle one.
            imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer_play))
        }else{
            imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer))
        }
    }

    /**
     * When the picture-in-picture window is closed, the activity is stopped while still in that
     * mode; finishing and removing the task keeps a hidden player from lingering.
     */
    override fun onStop() {
        super.onStop()
        if (isInPictureInPictureMode) {
            finishAndRemoveTask()
        }
    }

    /**
     * Opens the playlist file named by the FileNameFavoritesGroup pref under filesDir. It returns
     * null when the file does not exist, and throws JSONException if its text is not a JSON
     * object.
     */
    fun readPlaylistFile(context: Context): JSONObject? {
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val playlistFileName = sharedPref.getString("FileNameFavoritesGroup", "")
        val file = File(context.filesDir, playlistFileName!!)
        // A missing file gives null; callers then fall back to an empty array, so nothing is found
        // or changed.
        return if (file.exists()) { JSONObject(file.readText()) } else {
            null
        }

    }


    /**
     * Shows the no-connection dialog; its only action is dismissing it.
     */
    fun showDialog(context: Context) {
        // Each call builds a new dialog and overwrites the field without dismissing an earlier
        // one.
        DialogInternetConection = Dialog(context)
        DialogInternetConection?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DialogInternetConection?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        DialogInternetConection?.setCancelable(true)
        DialogInternetConection?.setContentView(R.layout.dialog_internet)

        val Cancel = DialogInternetConection!!.findViewById<View>(R.id.Cancel) as LinearLayout
        DialogInternetConection?.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        Cancel.setOnClickListener {

            Cancel.alpha = 0.2f

            Cancel.animate().apply {
                interpolator = LinearInterpolator()
                duration = 200L
                alpha(1f)
                startDelay = 200L
            }.start()

            DialogInternetConection!!.dismiss()
        }


        DialogInternetConection!!.show()

    }

    /**
     * Shows the playback-error dialog, which offers to close the activity or move one channel
     * forward or back. The NextButton value computed here decides the direction. The step it
     * performs matches the next and previous buttons: store the neighbour's entry and name, record
     * it, then call startChannelsSelect.
     */
    fun showDialogVideoError(context: Context) {
        bottomSheetDialogVideo = Dialog(context)
        bottomSheetDialogVideo?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        bottomSheetDialogVideo?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        bottomSheetDialogVideo!!.setCancelable(true)
        bottomSheetDialogVideo!!.setContentView(R.layout.dialog_bottom_video_error)


        val Cancel = bottomSheetDialogVideo!!.findViewById<View>(R.id.Cancel) as LinearLayout
        val next_video = bottomSheetDialogVideo!!.findViewById<View>(R.id.next_video) as LinearLayout
        val textNext = bottomSheetDialogVideo!!.findViewById<View>(R.id.textNext) as TextView
        val ImageNext = bottomSheetDialogVideo!!.findViewById<View>(R.id.ImageNext) as ImageView
        val ImagePrev = bottomSheetDialogVideo!!.findViewById<View>(R.id.ImagePrev) as ImageView

        // The panel reference is stored in a field so onConfigurationChanged can resize it while
        // the dialog is open.
        linearLayout6 = bottomSheetDialogVideo!!.findViewById<View>(R.id.linearLayout6) as LinearLayout
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val params = linearLayout6!!.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            linearLayout6!!.layoutParams =  params
        } else if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val params = linearLayout6!!.layoutParams
            params.width = dpToPx(460)
            linearLayout6!!.layoutParams =  params
        }
        bottomSheetDialogVideo?.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        bottomSheetDialogVideo?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Cancel closes the dialog and the whole activity, not just the dialog.
        Cancel.setOnClickListener {

            Cancel.alpha = 0.2f

            Cancel.animate().apply {
                interpolator = LinearInterpolator()
                duration = 200L
                alpha(1f)
                startDelay = 200L
            }.start()

            bottomSheetDialogVideo!!.dismiss()
            finish()
        }


        // A single-channel list has nowhere to go, so the move option is hidden but still takes
        // space because INVISIBLE is used.
        if (urlList!!.size == 1){
            next_video.visibility = LinearLayout.INVISIBLE
        }

        // Get data from SharedPreferences
        val SharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        // The default keeps entry non-null when the key is absent, so the block below runs in
        // practice.
        val entry = SharedPreferences.getString("EntryPlaylistFavoritesGroup", "")
        if (entry != null) {


            // Find the index of the current URL in the list
            val currentIndex = urlList!!.indexOf(entry)
            // At the last index the only possible move is back, so NextButton becomes false; an
            // entry not found also sets false before the next check.
            if (currentIndex != -1) {
                if ((currentIndex + 1) >= urlList!!.size){
                    NextButton = false
                }
            }else{
                NextButton = false
            }

            // Index 0 and -1 both end up as true. With five channels, index 4 gives false
            // (previous), index 0 gives true (next), and index 2 keeps whatever direction the last
            // step used.
            if (currentIndex <= 0){
                NextButton = true
            }
        }

        // The label and arrow follow NextButton, so the dialog shows only one direction at a time.
        if (NextButton){
            textNext.text = context.getString(R.string.next_channel)
            ImageNext.visibility = ImageView.VISIBLE
            ImagePrev.visibility = ImageView.GONE
        }else{
            textNext.text = context.getString(R.string.prev_channel)
            ImageNext.visibility = ImageView.GONE
            ImagePrev.visibility = ImageView.VISIBLE
        }


        // The dialog is dismissed first, and then the same step as the next or previous button
        // runs with this dialog's NextButton choice.
        next_video.setOnClickListener {

            next_video.alpha = 0.2f

            next_video.animate().apply {
                interpolator = LinearInterpolator()
                duration = 200L
                alpha(1f)
                startDelay = 200L
            }.start()

            bottomSheetDialogVideo!!.dismiss()

            // When the entry was not found, the forward branch fails its index check, so the tap
            // only closes the dialog.
            if (NextButton){
                if (!isNetworkAvailable(this)){
                    showDialog(this)
                }else {
                    val next_player = SharedPreferences.getInt("player_next", 0)
                    SharedPreferences.edit().putInt("player_next", next_player+1).apply()
                    // Get data from SharedPreferences
                    val entry = SharedPreferences.getString("EntryPlaylistFavoritesGroup", "")

                    if (entry != null) {
                        // Find the index of the current URL in the list
                        val currentIndex = urlList!!.indexOf(entry)

                        if (currentIndex != -1 && currentIndex + 1 < urlList!!.size) {
                            // Get the next URL from the list
                            if (this::player.isInitialized) {
                                player.release()
                            }
                            NextButton = true
                            ProgressBar.visibility = View.VISIBLE
                            imageFavoriteUrl
                                .setImageDrawable(
                                    ContextCompat.getDrawable(
                                        this,
                                        R.drawable.ic_favorite_blue_gol
                                    )
                                )
                            val newItem = urlList!![currentIndex + 1]
                            for (i in 0 until (AllChannelsList!!.length())) {
                                val currentObject = AllChannelsList!!.getJSONObject(i)
                                if (newItem == currentObject.getString("entry")) {
                                    textNameChannelURL.text = currentObject.getString("name")
                                    SharedPreferences
                                        .edit()
                                        .putString(
                                            "EntryPlaylistFavoritesGroup",
                                            currentObject.getString("entry")
                                        ).apply()
                                    SharedPreferences
                                        .edit()
                                        .putString(
                                            "NamePlaylistFavoritesGroup",
                                            currentObject.getString("name")
                                        ).apply()

                                    addPlaylist(
                                        currentObject.getString("name"),
                                        currentObject.getString("tvgName"),
                                        currentObject.getString("tvgLogo"),
                                        currentObject.getString("groupTitle"),
                                        currentObject.getString("entry"),
                                        currentObject.getBoolean("favorites")
                                    )

                                    val favorite = getFavorites(
                                        currentObject.getString("name"),
                                        currentObject.getString("entry")
                                    )
                                    if (favorite == true) {
                                        imageFavoriteUrl
                                            .setImageDrawable(
                                                ContextCompat.getDrawable(
                                                    this,
                                                    R.drawable.ic_favorite_blue_plin
                                                )
                                            )
                                    } else {
                                        imageFavoriteUrl
                                            .setImageDrawable(
                                                ContextCompat.getDrawable(
                                                    this,
                                                    R.drawable.ic_favorite_blue_gol
                                                )
                                            )
                                    }
                                    startChannelsSelect()
                                    break
                                }
                            }
                        }
                    }
                }
            }else{

                // Backward branch: same guards as the previous button, so index 0 or -1 leaves
                // playback as it is.
                if (!isNetworkAvailable(this)){
                    showDialog(this)
                }else {
                    // Get data from SharedPreferences
                    val entry = SharedPreferences.getString("EntryPlaylistFavoritesGroup", "")

                    if (entry != null) {
                        // Find the index of the current URL in the list
                        val currentIndex = urlList!!.indexOf(entry)

                        if (currentIndex > 0) {
                            // Get the previous URL from the list
                            if (this::player.isInitialized) {
                                player.release()
                            }
                            NextButton = false
                            ProgressBar.visibility = View.VISIBLE
                            imageFavoriteUrl
                                .setImageDrawable(
                                    ContextCompat.getDrawable(
                                        this,
                                        R.drawable.ic_favorite_blue_gol
                                    )
                                )
                            val newItem = urlList!![currentIndex - 1]
                            for (i in 0 until (AllChannelsList!!.length())) {
                                val currentObject = AllChannelsList!!.getJSONObject(i)
                                if (newItem == currentObject.getString("entry")) {
                                    textNameChannelURL.text = currentObject.getString("name")
                                    SharedPreferences
                                        .edit()
                                        .putString(
                                            "EntryPlaylistFavoritesGroup",
                                            currentObject.getString("entry")
                                        ).apply()
                                    SharedPreferences
                                        .edit()
                                        .putString(
                                            "NamePlaylistFavoritesGroup",
                                            currentObject.getString("name")
                                        ).apply()

                                    addPlaylist(
                                        currentObject.getString("name"),
                                        currentObject.getString("tvgName"),
                                        currentObject.getString("tvgLogo"),
                                        currentObject.getString("groupTitle"),
                                        currentObject.getString("entry"),
                                        currentObject.getBoolean("favorites")
                                    )

                                    val favorite = getFavorites(
                                        currentObject.getString("name"),
                                        currentObject.getString("entry")
                                    )
                                    if (favorite == true) {
                                        imageFavoriteUrl
                                            .setImageDrawable(
                                                ContextCompat.getDrawable(
                                                    this,
                                                    R.drawable.ic_favorite_blue_plin
                                                )
                                            )
                                    } else {
                                        imageFavoriteUrl
                                            .setImageDrawable(
                                                ContextCompat.getDrawable(
                                                    this,
                                                    R.drawable.ic_favorite_blue_gol
                                                )
                                            )
                                    }
                                    startChannelsSelect()
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }

        bottomSheetDialogVideo!!.show()

    }

    /**
     * Refills AllChannelsList and urlList from the array keyed by UrlPlayFavoritesGroup in the
     * playlist file, keeping only channels that are favorites of the stored group. A missing file
     * or key leaves both lists empty.
     */
    fun startChannels() {
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        // Group title to match, compared only with the part of each channel's groupTitle before
        // the first semicolon; "News;Sports" matches "News".
        val getPlaylistName = sharedPref.getString("UrlPlayFavoritesGroup", "")
        val getGroupTitle = sharedPref.getString("GroupTitlePlaylistFavoritesGroup", "")

        // Прочитать содержимое файла
        val jsonPlaylist = readPlaylistFile(this)

        // Извлечение старого массива каналов
        val oldChannelsArray = jsonPlaylist?.optJSONArray(getPlaylistName) ?: JSONArray()

        // Создание нового массива для каналов
        val newChannelsArray = JSONArray()

        // The list holds only entry strings; the matching objects go into newChannelsArray in the
        // same step.
        val updatedList: MutableList<String> = mutableListOf()


        // Перебор старого массива и создание нового массива только с каналами, соответствующими условию
        for (i in 0 until oldChannelsArray.length()) {
            val channel = oldChannelsArray.getJSONObject(i)
            val isFavorites: Boolean = channel.getBoolean("favorites")

            // Only channels marked favorite whose groupTitle, up to the first ';', is the stored
            // group are kept. Both lists are appended in the same step, so urlList[i] is always
            // AllChannelsList[i].entry. For example, five channels where two match give two items
            // in each, in file order.
            if (isFavorites && channel.getString("groupTitle").split(";")[0] == getGroupTitle) {
                updatedList.add(channel.getString("entry"))
                newChannelsArray.put(channel)
            }
        }

        // Both lists are replaced on every channel start, so a channel unmarked through
        // updateFavorites drops out at the next switch. indexOf then returns -1 for it, and the
        // next and previous buttons stop moving until another channel is chosen.
        AllChannelsList = newChannelsArray
        urlList = updatedList
    }

    /**
     * Starts the channel stored in prefs: it releases the old player, refreshes the filtered lists
     * and builds a new player with its listener. The prefs must already hold the wanted entry and
     * name, which is why every caller writes them first.
     */
    fun startChannelsSelect() {

        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

        // Releasing before reassignment frees the decoder and network resources of the previous
        // stream.
        if (this::player.isInitialized) {
            player.release()
        }

        // bottomSheetDialog is dismissed if one is held.
        bottomSheetDialog?.dismiss()

        // The spinner stays until the player reports READY.
        ProgressBar.visibility = View.VISIBLE

        val entry = sharedPref.getString("EntryPlaylistFavoritesGroup", "")
        val name = sharedPref.getString("NamePlaylistFavoritesGroup", "")

        // The lists are rebuilt before the player starts, so the READY handler searches the
        // current filtered list.
        startChannels()

        textNameChannelURL.text = name


        if (entry != null) {
            // A new player per channel means the listener below only ever sees this one media
            // item.
            player = SimpleExoPlayer.Builder(this).build()

            val mediaItem = MediaItem.fromUri(entry)

            // The listener captures mediaItem, so ended-stream restarts and redirect retries
            // replay the same entry.
            player.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {

                    // READY fires after the first load and again after every rebuffer, so the
                    // prefs, the recent file and the icon are refreshed each time.
                    if (playbackState == Player.STATE_READY) {

                        ProgressBar.visibility = View.GONE

                        // The playing URI's text is compared with the stored entry strings; a
                        // channel is matched only when the parsed URI prints back the same text.
                        val getMediaItems =
                            player.currentMediaItem?.playbackProperties?.uri
                        for (i in 0 until (AllChannelsList!!.length())) {
                            val currentObject = AllChannelsList!!.getJSONObject(i)
                            // The first matching channel becomes the current one in prefs and in
                            // the title view.
                            if (getMediaItems.toString() == currentObject.getString("entry")) {
                                textNameChannelURL.text = currentObject.getString("name")
                                sharedPref
                                    .edit()
                                    .putString(
                                        "EntryPlaylistFavoritesGroup",
                                        currentObject.getString("entry")
                                    ).apply()
                                sharedPref
                                    .edit()
                                    .putString(
                                        "NamePlaylistFavoritesGroup",
                                        currentObject.getString("name")
                                    ).apply()

                                // Moves the channel to the front of the recent file; repeated
                                // READY states keep it there without duplicates.
                                addPlaylist(
                                    currentObject.getString("name"),
                                    currentObject.getString("tvgName"),
                                    currentObject.getString("tvgLogo"),
                                    currentObject.getString("groupTitle"),
                                    currentObject.getString("entry"),
                                    currentObject.getBoolean("favorites")
                                )

                                val favorite = getFavorites(
                                    currentObject.getString("name"),
                                    currentObject.getString("entry")
                                )
                                if (favorite == true) {
                                    imageFavoriteUrl
                                        .setImageDrawable(
                                            ContextCompat.getDrawable(
                                                this@ActivityURLPlayFavoritesGroup,
                                                R.drawable.ic_favorite_blue_plin
                                            )
                                        )
                                } else {
                                    imageFavoriteUrl
                                        .setImageDrawable(
                                            ContextCompat.getDrawable(
                                                this@ActivityURLPlayFavoritesGroup,
                                                R.drawable.ic_favorite_blue_gol
                                            )
                                        )
                                }
                                break
                            }
                        }

                    } else if (playbackState == Player.STATE_ENDED) {

                        // Reaching the end reloads the same item and plays it again, so a stream
                        // that closes is reopened instead of stopping.
                        ProgressBar.visibility = View.VISIBLE
                        player.setMediaItem(mediaItem)
                        player.prepare()
                        player.playWhenReady = true

                    }
                }

                // HTTP 302 responses are retried once with a source that follows redirects across
                // http and https. Every other failure shows the no-connection dialog when offline,
                // or the channel error dialog otherwise.
                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                    val cause = error.cause
                    if (cause is HttpDataSource.InvalidResponseCodeException) {
                        // ошибка HTTP запроса
                        val errorCode = cause.responseCode

                        // 302 is the HTTP Found status; DefaultHttpDataSource does not follow
                        // redirects between http and https unless told to, which is what the
                        // factory below enables.
                        if (errorCode == 302) {
                            // The retry builds a progressive source for the same item on the
                            // current player instance.
                            val httpDataSourceFactory = DefaultHttpDataSource.Factory()
                                .setAllowCrossProtocolRedirects(true)
                            val defaultHttpDataSourceFactory = DefaultDataSourceFactory(
                                this@ActivityURLPlayFavoritesGroup, null,
                                httpDataSourceFactory
                            )
                            val mediaSource: MediaSource =
                                ProgressiveMediaSource.Factory(defaultHttpDataSourceFactory).createMediaSource(
                                    mediaItem)
                            player.setMediaSource(mediaSource)
                            player.prepare()
                            player.playWhenReady = true
                        } else {
                            // A non-302 HTTP code still checks connectivity first, so losing the
                            // network shows the connection dialog instead of the channel error
                            // dialog.
                            if (!isNetworkAvailable(this@ActivityURLPlayFavoritesGroup)) {
                                showDialog(this@ActivityURLPlayFavoritesGroup)
                            } else {
                                showDialogVideoError(this@ActivityURLPlayFavoritesGroup)
                            }
                        }
                    } else {
                        // другая ошибка

                        if (!isNetworkAvailable(this@ActivityURLPlayFavoritesGroup)) {
                            showDialog(this@ActivityURLPlayFavoritesGroup)
                        }else {
                            showDialogVideoError(this@ActivityURLPlayFavoritesGroup)
                        }

                    }
                }

                // Keeps the screen awake only while playing: a paused READY player clears the
                // keep-screen-on flag and shows the play icon, and a playing one shows pause and
                // sets the flag again.
                override fun onPlayerStateChanged(
                    playWhenReady: Boolean,
                    playbackState: Int
                ) {
                    // Only READY is handled, so buffering and idle states leave the icon and
                    // screen flag as they were.
                    if (!playWhenReady && playbackState == Player.STATE_READY) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        imageVideoPlay.setImageDrawable(ContextCompat.getDrawable(this@ActivityURLPlayFavoritesGroup, R.drawable.ic_play))
                    } else if (playWhenReady && playbackState == Player.STATE_READY) {
                        imageVideoPlay.setImageDrawable(ContextCompat.getDrawable(this@ActivityURLPlayFavoritesGroup, R.drawable.ic_pause))
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                }
            })
            // The view is attached before prepare so the first frame renders into it;
            // playWhenReady starts playback once enough data is buffered.
            playerView.player = player
            player.setMediaItem(mediaItem)
            player.prepare()
            player.playWhenReady = true
        }
    }

    /**
     * Sets the favorite flag of the first channel matching name and entry in the array keyed by
     * UrlPlayFavoritesGroup, then writes the whole playlist object back. When nothing matches, the
     * file is rewritten unchanged.
     */
    fun updateFavorites(itemName: String, entry: String, newFavoritesValue: Boolean) {
        // Прочитать содержимое файла
        val jsonPlaylist = readPlaylistFile(this)

        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        // The variable named dopFileNameFavoritesGroup holds the FileNameFavoritesGroup pref, the
        // same name readPlaylistFile opens, so the write goes back to the file that was read.
        val getPlaylistName = sharedPref.getString("UrlPlayFavoritesGroup", "")
        val dopFileNameFavoritesGroup = sharedPref.getString("FileNameFavoritesGroup", "")

        // Извлечение старого массива каналов
        val oldChannelsArray = jsonPlaylist?.optJSONArray(getPlaylistName) ?: JSONArray()

        // Перебор старого массива и обновление значения "favorites" для канала
        for (i in 0 until oldChannelsArray.length()) {
            // Changing the JSONObject here changes jsonPlaylist too, because the array holds that
            // same object; no copy is made.
            val channel = oldChannelsArray.getJSONObject(i)
            if (channel.getString("name") == itemName && channel.getString("entry") == entry) {
                channel.put("favorites", newFavoritesValue)
                break
            }
        }

        // Stays null only if the pref returned null; with the empty default a File is always
        // built.
        var getDopFileNameFavoritesGroup: File? = null

        if (dopFileNameFavoritesGroup != null) {
            getDopFileNameFavoritesGroup = File(filesDir, dopFileNameFavoritesGroup)
        }

        // Запись обновленного JSON-файла
        if (getDopFileNameFavoritesGroup != null && jsonPlaylist != null) {
            // Skipped when readPlaylistFile returned null, so a missing playlist file is never
            // created here.
            getDopFileNameFavoritesGroup.writeText(jsonPlaylist.toString())
        }

    }

    /**
     * Overwrites the file named playlistName under the given context's filesDir with the object's
     * JSON text, creating it if needed.
     */
    fun writeAllPlaylistsFile(context: Context, playlistName: String, jsonObject: JSONObject) {
        // Create a File object for the specified playlist
        val file = File(context.filesDir, playlistName)

        // Write the JSON object to the file
        file.writeText(jsonObject.toString())
    }
}
