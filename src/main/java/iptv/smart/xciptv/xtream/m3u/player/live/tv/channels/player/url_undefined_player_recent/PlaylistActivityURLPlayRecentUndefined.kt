/*
 * Plays one stream with ExoPlayer, chosen from a recent-channels file filtered down to channels
 * whose group is empty or "Undefined", and lets the user step through, search and favorite those
 * channels. The current choice lives in the "myPrefs" SharedPreferences under the
 * EntryPlaylistSelectUndefinedRecentPlaylist and NamePlaylistSelectUndefinedRecentPlaylist keys.
 * Next, Prev and the error dialog's button write those keys first and then call
 * startChannelsSelect, which rebuilds the channel lists, releases the old player and starts a new
 * one. urlList and AllChannelsList are refilled together by startChannels and must stay
 * index-aligned. Local broadcasts, a sleep timer and picture-in-picture can end the activity.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_undefined_player_recent

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.database.ContentObserver
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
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
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.MyTimePicker
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.SleepTimer
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.applyEdgeToEdgeInsets
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_ACTION
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_LISNII_ACTIVITY
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_SLEEP_TIMER

import java.io.File
import java.io.IOException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PlaylistActivityURLPlayRecentUndefined : AppCompatActivity() {
    private lateinit var player: SimpleExoPlayer
    private lateinit var imageClose: ImageView
    private lateinit var imageFavoriteUrl: ImageView
    private lateinit var playerView: PlayerView
    private lateinit var recyclerListPlayer: RecyclerView
    private lateinit var imageResize: ImageView
    /**
     * Rebuilt on every showRightSheet call. startChannelsSelect dismisses whichever sheet is
     * stored here, so any path that starts a new channel also closes it.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Holds the latest playback-error dialog. Its Cancel and switch buttons dismiss it through
     * this field.
     */
    private var bottomSheetDialogVideo: Dialog? = null
    /**
     * Holds the latest no-network dialog. Each showDialog call replaces it with a new instance,
     * and the dialog's Cancel button dismisses it through this field.
     */
    private var DialogInternetConection: Dialog? = null
    private lateinit var textNameChannelURL: TextView
    private lateinit var imageScreenOrientation: ImageView
    private lateinit var imageList: ImageView
    /**
     * Entry URLs of the filtered channels, in the same order as AllChannelsList. startChannels
     * replaces the list. Position lookups call indexOf on the stored entry, so a URL that appears
     * twice always resolves to its first index.
     */
    var urlList: List<String>? = null
    private lateinit var imageExoNext: ImageView
    private lateinit var imageExoPrev: ImageView
    private lateinit var ImageLum: ImageView
    /**
     * Direction of the last step: true after Next and false after Prev. showDialogVideoError reads
     * it to choose whether its button offers the next or the previous channel when the current one
     * sits in the middle of the list.
     */
    var NextButton = true
    /**
     * Filtered channel objects, each read for "name", "entry" and "groupTitle". Stays null until
     * startChannels finds a "channels" array.
     */
    var AllChannelsList: JSONArray? = null
    private lateinit var layoutBlocked: LinearLayout
    private lateinit var linearLayoutTopMenu: LinearLayout
    private lateinit var linearLayoutCenterMenu: LinearLayout
    private lateinit var imageLock: ImageView
    private lateinit var CustomControllerLayout: ConstraintLayout
    private lateinit var ProgressBar: ProgressBar
    private lateinit var imageSleepTimer: ImageView
    private lateinit var imageSound: ImageView
    private lateinit var imageVideoPlay: ImageView
    private lateinit var seek_bar_sound: SeekBar
    private lateinit var seek_bar_brightness: SeekBar
    var shouldMute = false
    /**
     * Set only by showDialogVideoError. It stays null until that dialog first opens, so the safe
     * calls in onConfigurationChanged do nothing before then.
     */
    private var linearLayout6: LinearLayout? = null
    /**
     * Registered once in setUpSeekBar and unregistered in onDestroy.
     */
    private var volumeReceiver: BroadcastReceiver? = null
    /**
     * Replaced on each setUpSeekBarLum call and unregistered in onDestroy.
     */
    private var brightnessObserver: ContentObserver? = null


    /**
     * Binds the volume bar to the music stream in both directions: moving the bar sets the stream
     * volume, and a system volume change moves the bar. The range is the device's own step count,
     * so with a maximum of 15, a bar at 7 is volume step 7 and no scaling is done. Called once,
     * from onCreate.
     */
    private fun setUpSeekBar(seekBar: SeekBar) {
        val audioManager =
            getSystemService(AUDIO_SERVICE) as AudioManager
        seekBar.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        seekBar.progress = audioManager
            .getStreamVolume(AudioManager.STREAM_MUSIC)

        seekBar
            .setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar,
                        progress: Int, fromUser: Boolean
                    ) {
                        // Runs for changes made in code as well as for user drags. A flags value
                        // of 0 changes the volume without showing the system volume panel.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}
                    override fun onStopTrackingTouch(seekBar: SeekBar) {}
                })

        volumeReceiver = object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent
            ) {
                // Volume-change broadcasts arrive for every stream. Only music-stream changes move
                // this bar, and the bar takes the actual current volume from AudioManager rather
                // than a value carried in the intent.
                val streamType =
                    intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 0)
                if (streamType == AudioManager.STREAM_MUSIC)
                    seekBar.progress = audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC)
            }
        }
        // This is a regular registration, not a local one, because the system sends this action.
        // The matching unregister is in onDestroy.
        registerReceiver(volumeReceiver, IntentFilter("android.media.VOLUME_CHANGED_ACTION"))
    }

    /**
     * Binds the brightness bar to the system SCREEN_BRIGHTNESS setting, which this code treats as
     * 0 to 255. It is called from onCreate and again from every onResume, so the first start runs
     * it twice. Each run installs a fresh change listener and a fresh settingsRequested flag.
     */
    private fun setUpSeekBarLum(seekBar: SeekBar) {
        val contentResolver = contentResolver
        val window = window
        val lightnessUri =
            Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)
        seekBar.max = 255
        // Local to this call, so the permission screen opens at most once per run of
        // setUpSeekBarLum. The next onResume run allows it again.
        var settingsRequested = false
        // If the setting cannot be read, the bar keeps its previous progress and only the error is
        // logged.
        try {
            val currentLightness = Settings.System.getInt(
                contentResolver,
                Settings.System.SCREEN_BRIGHTNESS
            )
            // Debug print of the raw value and its percentage. A value of 128 prints 50, because
            // 128 / 255 * 100 is 50.19 and toInt drops the fraction.
            println("FJFKsdcsdf " + currentLightness + " " + (currentLightness /255.0f *100).toInt())
            seekBar.progress = currentLightness
        } catch (e: Settings.SettingNotFoundException) {
            Log.e("Error", "Cannot access system brightness")
            e.printStackTrace()
        }
        seekBar
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Writing the system setting needs WRITE_SETTINGS. Without it the first user
                    // change opens the settings screen for this package instead.
                    if (Settings.System.canWrite(applicationContext)) {
                        println("DFFJFGJ $progress")
                        Settings.System
                            .putInt(
                                contentResolver,
                                Settings.System.SCREEN_BRIGHTNESS, progress
                            )
                        // Besides the system setting, the window's own brightness is set as a
                        // fraction. Progress 128 gives 128 / 255, about 0.502, for this activity's
                        // window.
                        val layoutParams = window.attributes
                        layoutParams.screenBrightness = progress.toFloat() / 255.0f
                        window.attributes = layoutParams
                    } else if (fromUser && !settingsRequested) {
                        settingsRequested = true
                        val intent =
                            Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        intent.data =
                            Uri.parse("package:" + packageName)
                        startActivity(intent)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        // Handler() binds to the looper of the calling thread. This method runs on the main thread
        // from onCreate and onResume, so onChange updates the bar on the UI thread.
        val handler = Handler()
        // Keeps the bar in step when brightness changes elsewhere. Each call to this method
        // replaces the observer registered by the previous one.
        brightnessObserver?.let { contentResolver.unregisterContentObserver(it) }
        brightnessObserver = object : ContentObserver(handler) {
                    override fun onChange(selfChange: Boolean) {
                        try {
                            val currentLightness = Settings.System.getInt(
                                contentResolver,
                                Settings.System.SCREEN_BRIGHTNESS
                            )
                            seekBar.progress = currentLightness
                        } catch (e: Settings.SettingNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                }
        // notifyForDescendants is true. The bar is refreshed from the current setting on every
        // reported change, including changes this bar itself wrote.
        contentResolver.registerContentObserver(lightnessUri, true, brightnessObserver!!)
    }


    /**
     * Handles the three local actions registered in onCreate. FINISH_ACTION always ends the
     * activity and removes its task. FINISH_LISNII_ACTIVITY does the same, but only outside
     * picture-in-picture. FINISH_SLEEP_TIMER pauses and finishes without removing the task.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == FINISH_ACTION) {
                // Finish the current activity
                finish()
                finishAndRemoveTask()
            } else if (intent.action == FINISH_SLEEP_TIMER) {
                // The icon is reset only when the SleepTimer instance reports that it is no longer
                // running. Playback is paused before finish so no audio continues while the
                // activity closes.
                val sleepTimerOn = SleepTimer.getInstance(context).isRunning
                if (!sleepTimerOn) imageSleepTimer.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.icon_sleep_timer
                    )
                )
                player.pause()
                finish()
            } else if (intent.action == FINISH_LISNII_ACTIVITY && !isInPictureInPictureMode) {
                finish()
                finishAndRemoveTask()
            }
        }
    }

    /**
     * Opens a new channel sheet on every call, filled from a fresh read of the recent file. The
     * stored entry, name and file name are read once, when the sheet opens, and the close and
     * cancel handlers use those captured values to refresh the favorite icon. Typing in the search
     * field swaps in a new adapter over the matching channels.
     */
    private fun showRightSheet(context: Context) {
        bottomSheetDialog = BottomSheetDialog(context)
        bottomSheetDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        bottomSheetDialog!!.setContentView(R.layout.dialog_layout_right)
        bottomSheetDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        bottomSheetDialog!!.getWindow()?.getDecorView()
            ?.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        val bottomSheet: View = bottomSheetDialog!!.findViewById<View>(R.id.design_bottom_sheet)!!
        val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet)
        val displayMetrics = Resources.getSystem().displayMetrics
        // Peek height equals the full screen height in pixels, so the collapsed state already
        // shows as much of the sheet as fits on screen.
        behavior.peekHeight = displayMetrics.heightPixels
        val recyclerViewListChannels =
            bottomSheetDialog!!.findViewById<RecyclerView>(R.id.recyclerViewListChannels)

        val imageClose = bottomSheetDialog!!.findViewById<ImageView>(R.id.imageClose)

        val textTitle = bottomSheetDialog!!.findViewById<TextView>(R.id.textTitle)
        val SearchText = bottomSheetDialog!!.findViewById<EditText>(R.id.SearchText)
        textTitle!!.setText(getString(R.string.channels))
        SearchText!!.setHint(getString(R.string.search_channel_hint))
        // Rereads the recent file so AllChannelsList and urlList are current before the adapter
        // and the scroll position are computed from them.
        startChannels()
        val sharedPreferences =
            getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val EntryPlaylistSelect = sharedPreferences.getString(
            "EntryPlaylistSelectUndefinedRecentPlaylist",
            ""
        )
        val NamePlaylistSelect = sharedPreferences.getString(
            "NamePlaylistSelectUndefinedRecentPlaylist",
            ""
        )
        val FileNamePlaylistAllSelect = sharedPreferences.getString(
            "FileNameSelectUndefinedAllPlaylist",
            ""
        )

        var listkAdapter: PlaylistUrlRecentUndefinedListDialogAdapter? = null
        if (AllChannelsList!= null){
            listkAdapter =
                PlaylistUrlRecentUndefinedListDialogAdapter(
                    AllChannelsList!!,
                    this,
                    true,
                    FileNamePlaylistAllSelect!!
                )

         }
        // listkAdapter is assigned only when AllChannelsList is non-null, so this line depends on
        // startChannels above having found a "channels" array.
        listkAdapter!!.setPlaylistActivityURLPlayRecentUndefined(this)
        recyclerViewListChannels?.adapter = listkAdapter
        var ListLayoutManager = LinearLayoutManager(this)
        ListLayoutManager.orientation = RecyclerView.VERTICAL
        recyclerViewListChannels?.layoutManager = ListLayoutManager
        // Index of the playing entry in urlList, which lines up with the adapter's rows. indexOf
        // gives -1 when the stored entry is not among the filtered channels.
        val startPosition = urlList!!.indexOf(EntryPlaylistSelect)
        recyclerViewListChannels?.scrollToPosition(startPosition)
        // Both closing paths, this button and the cancel listener below, reread the favorite flag
        // from disk using the name and entry captured when the sheet opened. The player's heart
        // icon therefore matches the file once the sheet is gone.
        imageClose?.setOnClickListener {
            bottomSheetDialog?.dismiss()
            val isFavorite = isFavorite(NamePlaylistSelect!!, EntryPlaylistSelect!!)
            if (isFavorite) {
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
        }
        bottomSheetDialog!!.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface?) {
                bottomSheetDialog?.dismiss()
                val isFavorite = isFavorite(NamePlaylistSelect!!, EntryPlaylistSelect!!)
                if (isFavorite) {
                    imageFavoriteUrl.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@PlaylistActivityURLPlayRecentUndefined,
                            R.drawable.ic_favorite_blue_plin
                        )
                    )
                } else {
                    imageFavoriteUrl.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@PlaylistActivityURLPlayRecentUndefined,
                            R.drawable.ic_favorite_blue_gol
                        )
                    )
                }

            }
        })
        // The lambda returns the Boolean from hideSoftInputFromWindow as its handled flag, which
        // is true when the keyboard was actually hidden.
        SearchText.setOnEditorActionListener(TextView.OnEditorActionListener { _, _, _ ->
            SearchText.clearFocus()
            val inputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                SearchText.windowToken,
                0
            )
        })

        SearchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Filters on every edit with a case-insensitive substring match on "name". An empty
            // query matches every channel, so clearing the field restores the full list. For
            // example, typing "news" keeps "World News" and "NEWS 24". The new adapter's rows
            // follow the filtered array, so they no longer line up with urlList indexes.
            override fun afterTextChanged(s: Editable?) {
                if (AllChannelsList != null) {
                    val items = JSONArray()
                    for (i in 0 until AllChannelsList!!.length()) {
                        val item = AllChannelsList!!.getJSONObject(i)
                        val title = item.getString("name")
                        if (title.contains(s.toString(), ignoreCase = true)) {
                            items.put(item)
                        }
                    }
                    listkAdapter =
                        PlaylistUrlRecentUndefinedListDialogAdapter(
                            items,
                            this@PlaylistActivityURLPlayRecentUndefined,
                            true,
                            FileNamePlaylistAllSelect!!
                        )
                    listkAdapter!!.setPlaylistActivityURLPlayRecentUndefined(this@PlaylistActivityURLPlayRecentUndefined)
                    recyclerViewListChannels?.adapter = listkAdapter
                    // A fresh layout manager is attached together with the new adapter, so the
                    // filtered list starts again from its first row.
                    ListLayoutManager = LinearLayoutManager(
                        this@PlaylistActivityURLPlayRecentUndefined
                    )
                    ListLayoutManager.orientation = RecyclerView.VERTICAL
                    recyclerViewListChannels?.layoutManager = ListLayoutManager

                }


            }

        })
        bottomSheetDialog!!.show()

    }

    /**
     * Converts a dp count to pixels using the current display density and truncates the result.
     * For example, 460 at density 2.75 gives 1265 px.
     */
    fun Int.dpToPx(): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            this.toFloat(),
            resources.displayMetrics
        ).toInt()
    }

    /**
     * Looks in the file named by FileNameSelectUndefinedAllPlaylist for the array stored under the
     * key held in UrlPlaySelectUndefinedRecentPlaylist. It returns the "favorites" flag of the
     * first item whose name and entry both match. A missing file, a missing array or no match all
     * give false. The file is read from disk on every call.
     */
    fun isFavorite(itemName: String, entry: String): Boolean {
        val itemsJson = readAllPlaylistsFile(this)
        val FileNamePlaylistSelect = getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getString(
            "UrlPlaySelectUndefinedRecentPlaylist",
            ""
        )
        val items = itemsJson?.optJSONArray(FileNamePlaylistSelect) ?: JSONArray()

        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            if (item.getString("name") == itemName && item.getString("entry") == entry) {
                return item.getBoolean("favorites")
            }
        }
        return false
    }

    /**
     * Reports only whether an active network exists and says it is connected. It does not test
     * whether the stream's server can be reached. No active network gives false.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * Keeps the error dialog's linearLayout6 at 460 dp wide in landscape and at full width in
     * portrait, the same rule showDialogVideoError applies when it opens. Any other orientation
     * value leaves the width unchanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Горизонтальная ориентация: изменяем ширину LinearLayout
            val layoutParams = linearLayout6?.layoutParams
            layoutParams?.width = 460.dpToPx() // Ширина в пикселях
            linearLayout6?.layoutParams = layoutParams
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Вертикальная ориентация
            val layoutParams = linearLayout6?.layoutParams
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT // Возвращаем на полную ширину
            linearLayout6?.layoutParams = layoutParams
        }
    }

    /**
     * Order matters here. Views are looked up first. Then startChannelsSelect fills
     * AllChannelsList and urlList and creates the player. Only after that are the inline list's
     * adapter and scroll position built from those lists. The favorite, Next and Prev handlers
     * read the selection from SharedPreferences at click time, not from values read here, because
     * other paths change it afterwards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        setContentView(R.layout.activity_playlist_urlplay_recent_undefined)
        applyEdgeToEdgeInsets(R.id.root_container)

        // Keeps the screen on from the start. The player listener later clears this flag on pause
        // and sets it again on play.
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
        layoutBlocked = findViewById(R.id.layoutBlocked)
        imageSleepTimer = findViewById(R.id.imageSleepTimer)
        seek_bar_brightness = findViewById(R.id.seek_bar_brightness)
        seek_bar_sound = findViewById(R.id.seek_bar_sound)
        recyclerListPlayer = findViewById(R.id.recyclerListPlayer)
        ImageLum = findViewById(R.id.ImageLum)
        imageSound = findViewById(R.id.imageSound)
        // Both bars are wired as soon as their views exist. onResume reruns only the brightness
        // setup.
        setUpSeekBar(seek_bar_sound)
        setUpSeekBarLum(seek_bar_brightness)
        imageVideoPlay = findViewById<ImageView>(R.id.imageVideoPlay)
        imageResize = findViewById<ImageView>(R.id.imageResize)
        CustomControllerLayout = findViewById(R.id.CustomControllerLayout)
        val layoutClick = findViewById<LinearLayout>(R.id.layoutClick)
        // Resize is captured by the click lambda. It keeps its value between taps but not across
        // activity recreation.
        var Resize = 1
        // The layout must place player_view directly inside an AspectRatioFrameLayout, and this
        // cast relies on that.
        val contentFrame = playerView!!.parent as AspectRatioFrameLayout
        imageResize.setOnClickListener {
            imageResize.setAlpha(0.2f)
            imageResize.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200).start()
            // Each tap moves one step through five states and then wraps. State 1 fills with no
            // fixed ratio, 2 fits 16:9, 3 fits 8:5, 4 fits 4:3, and 5 fits with the ratio cleared.
            // After five taps Resize is back at 1, so the sixth tap fills again.
            when (Resize) {
                1 -> {
                    // A ratio of 0 removes the frame's aspect constraint, because
                    // AspectRatioFrameLayout skips its ratio measuring for values of 0 or less.
                    contentFrame.setAspectRatio(0f)
                    playerView!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                    Resize++
                }
                2 -> {
                    playerView!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    contentFrame.setAspectRatio(16f / 9)
                    Resize++
                }
                3 -> {
                    playerView!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    contentFrame.setAspectRatio(8f / 5)
                    Resize++
                }
                4 -> {
                    playerView!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    contentFrame.setAspectRatio(4f / 3)
                    Resize++
                }
                else -> {
                    contentFrame.setAspectRatio(0f)
                    playerView!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    Resize = 1
                }
            }
            playerView!!.player = player
        }
        // LockButton, shared by the three handlers below, records whether the controls are locked.
        // While they are locked, taps on layoutClick only show or hide the unlock overlay, and the
        // controller stays hidden.
        var LockButton = false;
        layoutClick.setOnClickListener {
            if (LockButton)
                if (layoutBlocked.getVisibility() == View.VISIBLE) layoutBlocked.setVisibility(View.INVISIBLE) else layoutBlocked.setVisibility(
                    View.VISIBLE
                )
            else
                if (CustomControllerLayout.getVisibility() == View.VISIBLE) CustomControllerLayout.setVisibility(
                    View.INVISIBLE
                ) else CustomControllerLayout.setVisibility(View.VISIBLE)
        }

        imageLock.setOnClickListener {
            imageLock.setAlpha(0.2f)
            imageLock.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200).start()
            CustomControllerLayout.setVisibility(View.INVISIBLE)
            layoutBlocked.setVisibility(View.VISIBLE)
            LockButton = true
        }
        layoutBlocked.setOnClickListener {
            layoutBlocked.setAlpha(0.2f)
            layoutBlocked.animate()
                .alpha(1f)
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .setStartDelay(200).start()
            LockButton = false
            CustomControllerLayout.setVisibility(View.VISIBLE)
            layoutBlocked.setVisibility(View.INVISIBLE)
            // Unlocking resets the list icon to its unselected drawable. The inline list's
            // visibility is not changed here.
            imageList.setImageDrawable(
                ContextCompat.getDrawable(
                    this@PlaylistActivityURLPlayRecentUndefined,
                    R.drawable.ic_format_list_bulleted_blue_bg
                )
            )
        }
        imageVideoPlay.setOnClickListener {
            if (player.isPlaying) player.pause() else player.play()
        }

        val sharedPreferences =
            getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        // The same receiver is registered three times, once per action. The single
        // unregisterReceiver call in onDestroy removes all three registrations.
        val filter = IntentFilter(FINISH_ACTION)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
        val filter1 = IntentFilter(FINISH_SLEEP_TIMER)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter1)
        val filter2 = IntentFilter(FINISH_LISNII_ACTIVITY)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter2)

        val context = this
        val sleepTimer = SleepTimer.getInstance(context)
        // One picker instance is created here and reused for every tap on the sleep-timer button.
        // Its callbacks are set again on each tap.
        val timePicker = MyTimePicker(context)
        imageSleepTimer.setOnClickListener {
            imageSleepTimer.setAlpha(0.2f)
            imageSleepTimer.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(0).start()
            timePicker.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialog)
            timePicker.setCancelable(false)
            timePicker.setOnTimeSetOption(
                "Set time",

                { hour: Int, minute: Int, second: Int ->
                    if (hour == 0 && minute == 0 && second == 0) {
                        sleepTimer.stopTimer()
                        imageSleepTimer.setImageDrawable(
                            ContextCompat.getDrawable(
                                this,
                                R.drawable.icon_sleep_timer
                            )
                        )
                    } else {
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
            )

            // A true sleepTimerOn shows the play drawable and false shows the plain one, the same
            // mapping onResume uses.
            timePicker.setOnCancelOption { sleepTimerOn: Boolean ->
                println("SleepTimerDRDD7 $sleepTimerOn")
                if (sleepTimerOn) {
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.icon_sleep_timer_play
                        )
                    )
                } else
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.icon_sleep_timer
                        )
                    )

            }

            timePicker.show(supportFragmentManager, "bg_list_favorites")

        }


        // Next needs a network and then steps to urlList[currentIndex + 1]. Nothing switches when
        // the current entry is not in urlList or is already last: with five channels at index 4,
        // the click only bumps the counter. The new entry and name are written to prefs before
        // startChannelsSelect runs, because that method reads the selection from prefs rather than
        // from parameters.
        imageExoNext.setOnClickListener {
            imageExoNext.setAlpha(0.2f)
            imageExoNext.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(0).start()
            if (!isNetworkAvailable(this))
                showDialog(this)
            else {
                // player_next counts Next presses in prefs. Nothing in this class reads it.
                var sizeCurrent = sharedPreferences.getInt("player_next", 0)
                sizeCurrent += 1
                sharedPreferences.edit().putInt("player_next", sizeCurrent).apply()
                val EntryPlaylistSelect = sharedPreferences.getString(
                    "EntryPlaylistSelectUndefinedRecentPlaylist",
                    ""
                )

                if (EntryPlaylistSelect != null) {
                    val currentIndex = urlList!!.indexOf(EntryPlaylistSelect)
                    if (currentIndex != -1 && currentIndex + 1 < urlList!!.size) {
                        // Releases the playing stream at once. startChannelsSelect checks
                        // isInitialized and releases again before it builds the new player.
                        if (this::player.isInitialized) {
                            player.release()
                        }
                        NextButton = true
                        ProgressBar.visibility = View.VISIBLE
                        // The outline heart is shown while switching. It is replaced below once
                        // the new channel's flag has been read.
                        imageFavoriteUrl.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_favorite_blue_gol
                            )
                        )
                        val nextUrl = urlList!![currentIndex + 1]
                        // Looks the URL up again in AllChannelsList instead of using the index
                        // directly. With duplicate URLs, the name of the first matching object is
                        // used.
                        for (i in 0 until AllChannelsList!!.length()) {
                            val item = AllChannelsList!!.getJSONObject(i)
                            val imageUrl = item.getString("entry")
                            if (nextUrl == imageUrl) {
                                textNameChannelURL.text = item.getString("name")
                                sharedPreferences.edit()
                                    .putString(
                                        "EntryPlaylistSelectUndefinedRecentPlaylist",
                                        item.getString("entry")
                                    ).apply()
                                sharedPreferences.edit()
                                    .putString(
                                        "NamePlaylistSelectUndefinedRecentPlaylist",
                                        item.getString("name")
                                    ).apply()
                                val NamePlaylistSelect = item.getString("name")
                                val EntryPlaylistSelect = item.getString("entry")
                                val isFavorite = isFavorite(NamePlaylistSelect, EntryPlaylistSelect)
                                if (isFavorite) {
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            context,
                                            R.drawable.ic_favorite_blue_plin
                                        )
                                    )
                                } else {
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            context,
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
        // Prev mirrors Next with index - 1. It needs currentIndex > 0, so it does nothing on the
        // first channel or when the entry is not found (-1). It sets NextButton to false and
        // leaves the player_next counter alone.
        imageExoPrev.setOnClickListener {
            imageExoPrev.setAlpha(0.2f)
            imageExoPrev.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(0).start()
            if (!isNetworkAvailable(this))
                showDialog(this)
            else {
                val EntryPlaylistSelect = sharedPreferences.getString(
                    "EntryPlaylistSelectUndefinedRecentPlaylist",
                    ""
                )
                if (EntryPlaylistSelect != null) {
                    val currentIndex = urlList!!.indexOf(EntryPlaylistSelect)
                    if (currentIndex > 0) {
                        if (this::player.isInitialized) {
                            player.release()
                        }
                        NextButton = false
                        ProgressBar.visibility = View.VISIBLE
                        imageFavoriteUrl.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_favorite_blue_gol
                            )
                        )
                        val nextUrl = urlList!![currentIndex - 1]
                        for (i in 0 until AllChannelsList!!.length()) {
                            val item = AllChannelsList!!.getJSONObject(i)
                            val imageUrl = item.getString("entry")
                            if (nextUrl == imageUrl) {
                                textNameChannelURL.text = item.getString("name")
                                sharedPreferences.edit()
                                    .putString(
                                        "EntryPlaylistSelectUndefinedRecentPlaylist",
                                        item.getString("entry")
                                    ).apply()
                                sharedPreferences.edit()
                                    .putString(
                                        "NamePlaylistSelectUndefinedRecentPlaylist",
                                        item.getString("name")
                                    ).apply()
                                val NamePlaylistSelect = item.getString("name")
                                val EntryPlaylistSelect = item.getString("entry")
                                val isFavorite = isFavorite(NamePlaylistSelect, EntryPlaylistSelect)
                                if (isFavorite) {
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            context,
                                            R.drawable.ic_favorite_blue_plin
                                        )
                                    )
                                } else {
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            context,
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

        // This button enters picture-in-picture. onPictureInPictureModeChanged then hides the
        // controls and the inline list.
        imageScreenOrientation.setOnClickListener {
            imageScreenOrientation.setAlpha(0.2f)
            imageScreenOrientation.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200).start()
            enterPictureInPictureMode()
        }
        // Toggles the inline channel list and its icon, and on every tap also opens the channel
        // sheet.
        imageList.setOnClickListener {
            if (recyclerListPlayer.getVisibility() != View.VISIBLE) {
                recyclerListPlayer.setVisibility(View.VISIBLE)
                imageList.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@PlaylistActivityURLPlayRecentUndefined,
                        R.drawable.ic_format_list_bulleted_blue_bg_select
                    )
                )
            } else {
                recyclerListPlayer.setVisibility(View.GONE)
                imageList.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@PlaylistActivityURLPlayRecentUndefined,
                        R.drawable.ic_format_list_bulleted_blue_bg
                    )
                )
            }
            showRightSheet(this)
        }

        val NamePlaylistSelect = sharedPreferences.getString(
            "NamePlaylistSelectUndefinedRecentPlaylist",
            ""
        )
        val EntryPlaylistSelect = sharedPreferences.getString(
            "EntryPlaylistSelectUndefinedRecentPlaylist",
            ""
        )
        // Starts playback of the stored entry and fills AllChannelsList and urlList, which the
        // favorite check and the inline list below rely on.
        startChannelsSelect()
        imageClose.setOnClickListener {
            finish()
        }
        // Sets the heart from the stored selection. The READY callback sets it again once the
        // stream is playing.
        val isFavorite = isFavorite(NamePlaylistSelect!!, EntryPlaylistSelect!!)
        if (isFavorite) {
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
        // Reads the selection at click time, because Next, Prev and the sheet change it after
        // onCreate. The icon flips first, and then updateFavorites writes the inverted flag.
        // isFavorite reads one playlist file, while updateFavorites writes every playlist file
        // listed in the dop file.
        imageFavoriteUrl.setOnClickListener {
            val EntryPlaylistSelect = sharedPreferences.getString(
                "EntryPlaylistSelectUndefinedRecentPlaylist",
                ""
            )
            val NamePlaylistSelect = sharedPreferences.getString(
                "NamePlaylistSelectUndefinedRecentPlaylist",
                ""
            )
            val isFavorite = isFavorite(NamePlaylistSelect!!, EntryPlaylistSelect!!)
            if (isFavorite) {
                imageFavoriteUrl.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_favorite_blue_gol
                    )
                )
                updateFavorites(
                    NamePlaylistSelect,
                    EntryPlaylistSelect,
                    false
                )
            } else {
                imageFavoriteUrl.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_favorite_blue_plin
                    )
                )
                updateFavorites(
                    NamePlaylistSelect,
                    EntryPlaylistSelect,
                    true
                )
            }

        }

        val FileNameAll = sharedPreferences.getString(
            "FileNameSelectUndefinedAllPlaylist",
            ""
        )

        // Same adapter setup as in showRightSheet, but for the inline list, using FileNameAll from
        // prefs.
        var listkAdapter: PlaylistUrlRecentUndefinedListDialogAdapter? = null

        if (AllChannelsList!= null){
            listkAdapter =
                PlaylistUrlRecentUndefinedListDialogAdapter(
                    AllChannelsList!!,
                    context,
                    true,
                    FileNameAll!!
                )
        }
        listkAdapter!!.setPlaylistActivityURLPlayRecentUndefined(this)

        recyclerListPlayer.adapter = listkAdapter
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerListPlayer.layoutManager = layoutManager
        // Scrolls the inline list to the playing channel. This works only because urlList and
        // AllChannelsList are kept in the same order.
        val startPosition = urlList!!.indexOf(EntryPlaylistSelect)
        recyclerListPlayer.scrollToPosition(startPosition)

    }

    /**
     * Releases the player and undoes all three registrations: the local receiver, volumeReceiver
     * and brightnessObserver.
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
     * Pausing is skipped in picture-in-picture so the video keeps playing in the small window.
     * This method expects onCreate to have created the player.
     */
    override fun onPause() {
        super.onPause()
        if (!isInPictureInPictureMode) {
            player.pause()
        }

    }

    /**
     * Entering picture-in-picture hides the controls and the inline list and restores full player
     * volume. Leaving it shows the controls and resets the list icon to unselected, which matches
     * the list having been hidden on entry.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if (isInPictureInPictureMode) {
            CustomControllerLayout.setVisibility(View.GONE)
            recyclerListPlayer.setVisibility(View.GONE)
            player!!.volume = 1f
        } else {
            CustomControllerLayout.setVisibility(View.VISIBLE)
            imageList.setImageDrawable(
                ContextCompat.getDrawable(
                    this@PlaylistActivityURLPlayRecentUndefined,
                    R.drawable.ic_format_list_bulleted_blue_bg
                )
            )
        }
    }

    /**
     * Every resume restores full player volume and reruns the brightness setup, which rereads the
     * setting and allows the permission screen again. It also syncs the sleep icon with the shared
     * timer, which may have changed while the activity was in the background.
     */
    override fun onResume() {
        super.onResume()
        player.volume = 1F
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

    /**
     * A stop while still in picture-in-picture ends the activity and removes its task, instead of
     * leaving it in the background.
     */
    override fun onStop() {
        super.onStop()
        if (isInPictureInPictureMode) {
            finishAndRemoveTask()
        }
    }


    /**
     * Reads the file in filesDir named by FileNameSelectUndefinedAllPlaylist and parses its whole
     * text as one JSON object. It returns null when the file does not exist, and unreadable or
     * malformed content throws. isFavorite is its only caller here.
     */
    @Throws(IOException::class, JSONException::class)
    fun readAllPlaylistsFile(context: Context): JSONObject? {
        val sharedPreferences =
            getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

        val FileNamePlaylistSelect =
            sharedPreferences.getString("FileNameSelectUndefinedAllPlaylist", "")
        var file: File? = null
        if (FileNamePlaylistSelect != null) file = File(context.filesDir, FileNamePlaylistSelect)
        return if (file != null && file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }

    /**
     * Works like readAllPlaylistsFile but takes the file name directly. updateFavorites passes
     * each playlist's "name" here.
     */
    @Throws(IOException::class, JSONException::class)
    fun readAllPlaylistsFileFavorit(context: Context, nameFile: String): JSONObject? {
        val file = File(context.filesDir, nameFile)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }

    /**
     * Returns the recent-channels object whose "channels" array startChannels filters, or null
     * when the file does not exist.
     */
    @Throws(IOException::class, JSONException::class)
    fun readPlaylistFile(context: Context): JSONObject? {
        val sharedPreferences =
            getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

        // The recent list's file name is three parts joined with no separator. The prefix
        // "recentAll" comes first, then the selected playlist file name, then the extra
        // suffix. Prefs holding "list1" and "x" give "recentAlllist1x".
        val FileNameSelect = "recentAll" + sharedPreferences.getString(
            "FileNameSelectUndefinedAllPlaylist",
            ""
        ) + sharedPreferences.getString("dopFileNameSelectUndefinedAllPlaylist", "")
        val file = File(context.filesDir, FileNameSelect)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }

    /**
     * Reads the file named by dopFileNameSelectUndefinedAllPlaylist. updateFavorites takes its
     * "playlists" array, in which each object's "name" is a file in filesDir and its "url" is the
     * key of that file's channel array. Returns null when the file does not exist.
     */
    @Throws(IOException::class, JSONException::class)
    fun readPlaylistFileFavorit(context: Context): JSONObject? {
        val sharedPreferences =
            getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

        val FileNamePlaylistSelect =
            sharedPreferences.getString("dopFileNameSelectUndefinedAllPlaylist", "")
        var file: File? = null
        if (FileNamePlaylistSelect != null) file = File(context.filesDir, FileNamePlaylistSelect)
        return if (file!!.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }

    /**
     * Builds a new cancelable no-network dialog on each call and stores it in
     * DialogInternetConection. The Cancel button starts a short fade and dismisses the dialog
     * through that field.
     */
    fun showDialog(context: Context) {

        DialogInternetConection = Dialog(context)
        DialogInternetConection!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Hides the navigation bar inside the dialog as well, matching the immersive activity
        // window.
        DialogInternetConection!!.getWindow()?.getDecorView()
            ?.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        DialogInternetConection!!.setCancelable(true)
        DialogInternetConection!!.setContentView(R.layout.dialog_internet)
        val Cancel = DialogInternetConection!!.findViewById<View>(R.id.Cancel) as LinearLayout

        DialogInternetConection!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        Cancel.setOnClickListener {
            Cancel.setAlpha(0.2f)
            Cancel.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200).start()
            DialogInternetConection!!.dismiss()
        }

        DialogInternetConection!!.show()
    }


    /**
     * Shown after a playback error while the network is up. Cancel closes the dialog and finishes
     * the activity. The other button switches to the next or previous channel, chosen from
     * NextButton and the current position. This method also stores linearLayout6 so that
     * onConfigurationChanged can resize it after rotation.
     */
    fun showDialogVideoError(context: Context) {

        bottomSheetDialogVideo = Dialog(context)
        bottomSheetDialogVideo!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        bottomSheetDialogVideo!!.getWindow()?.getDecorView()
            ?.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        bottomSheetDialogVideo!!.setCancelable(true)
        bottomSheetDialogVideo!!.setContentView(R.layout.dialog_bottom_video_error)
        val Cancel = bottomSheetDialogVideo!!.findViewById<View>(R.id.Cancel) as LinearLayout
        val next_video = bottomSheetDialogVideo!!.findViewById<View>(R.id.next_video) as LinearLayout
        val textNext = bottomSheetDialogVideo!!.findViewById<View>(R.id.textNext) as TextView
        val ImageNext = bottomSheetDialogVideo!!.findViewById<View>(R.id.ImageNext) as ImageView
        val ImagePrev = bottomSheetDialogVideo!!.findViewById<View>(R.id.ImagePrev) as ImageView
        linearLayout6 = bottomSheetDialogVideo!!.findViewById<View>(R.id.linearLayout6) as LinearLayout
        if(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT){

            // Меняем ширину LinearLayout, если вертикальная ориентация
            val layoutParams = linearLayout6!!.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            linearLayout6!!.layoutParams = layoutParams
        }
        else if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            // Меняем ширину LinearLayout, если горизонтальная ориентация
            val layoutParams = linearLayout6!!.layoutParams
            layoutParams.width = 460.dpToPx()
            linearLayout6!!.layoutParams = layoutParams
        }

        bottomSheetDialogVideo!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog window takes the full screen width and only as much height as its content
        // needs.
        bottomSheetDialogVideo!!.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        Cancel.setOnClickListener {
            Cancel.setAlpha(0.2f)
            Cancel.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200).start()
            bottomSheetDialogVideo!!.dismiss()
            // Giving up on the error closes the whole player screen, not just the dialog.
            finish()
        }
        // With a single channel there is nothing to switch to, so the button is hidden but still
        // takes its space in the layout.
        if (urlList!!.size == 1)
            next_video.setVisibility(View.INVISIBLE)

        val sharedPreferences =
            getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val EntryPlaylistSelect = sharedPreferences.getString(
            "EntryPlaylistSelectUndefinedRecentPlaylist",
            ""
        )

        // Chooses the button's direction. A found entry that is not last keeps the direction of
        // the last step. The last entry or a missing one sets false, and then index 0 or -1 forces
        // true. With five channels, index 0 gives Next, index 4 gives Prev, index 2 keeps
        // NextButton, and an unknown entry gives Next.
        if (EntryPlaylistSelect != null) {
            val currentIndex = urlList!!.indexOf(EntryPlaylistSelect)
            if (currentIndex != -1) {
                if (currentIndex + 1 < urlList!!.size) {
                } else {
                    NextButton = false
                }
            } else {
                NextButton = false
            }
            if (currentIndex <= 0) {
                NextButton = true
            }
        }

        if (NextButton) {
            textNext.text = context.getString(R.string.next_channel)
            ImageNext.setVisibility(View.VISIBLE)
            ImagePrev.setVisibility(View.GONE)
        } else {
            textNext.text = context.getString(R.string.prev_channel)
            ImageNext.setVisibility(View.GONE)
            ImagePrev.setVisibility(View.VISIBLE)
        }
        next_video.setOnClickListener {

            next_video.setAlpha(0.2f)
            next_video.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200).start()
            // The dialog closes before the network check, so tapping while offline replaces it
            // with the no-network dialog.
            bottomSheetDialogVideo!!.dismiss()

            // Repeats the logic of the Next or Prev click, including the network check, the bounds
            // checks and the prefs writes before startChannelsSelect. Only the Next path bumps
            // player_next.
            if (NextButton) {
                if (!isNetworkAvailable(this))
                    showDialog(this)
                else {
                    var sizeCurrent = sharedPreferences.getInt("player_next", 0)
                    sizeCurrent += 1
                    sharedPreferences.edit().putInt("player_next", sizeCurrent).apply()
                    val EntryPlaylistSelect = sharedPreferences.getString(
                        "EntryPlaylistSelectUndefinedRecentPlaylist",
                        ""
                    )

                    if (EntryPlaylistSelect != null) {
                        val currentIndex = urlList!!.indexOf(EntryPlaylistSelect)
                        if (currentIndex != -1 && currentIndex + 1 < urlList!!.size) {
                            if (this::player.isInitialized) {
                                player.release()
                            }
                            NextButton = true
                            ProgressBar.visibility = View.VISIBLE
                            imageFavoriteUrl.setImageDrawable(
                                ContextCompat.getDrawable(
                                    this,
                                    R.drawable.ic_favorite_blue_gol
                                )
                            )
                            val nextUrl = urlList!![currentIndex + 1]
                            for (i in 0 until AllChannelsList!!.length()) {
                                val item = AllChannelsList!!.getJSONObject(i)
                                val imageUrl = item.getString("entry")
                                if (nextUrl == imageUrl) {
                                    textNameChannelURL.text = item.getString("name")
                                    sharedPreferences.edit()
                                        .putString(
                                            "EntryPlaylistSelectUndefinedRecentPlaylist",
                                            item.getString("entry")
                                        ).apply()
                                    sharedPreferences.edit()
                                        .putString(
                                            "NamePlaylistSelectUndefinedRecentPlaylist",
                                            item.getString("name")
                                        ).apply()
                                    val NamePlaylistSelect = item.getString("name")
                                    val EntryPlaylistSelect = item.getString("entry")
                                    val isFavorite = isFavorite(NamePlaylistSelect, EntryPlaylistSelect)
                                    if (isFavorite) {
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

                                    startChannelsSelect()
                                    break
                                }
                            }
                        }
                    }
                }
            } else {
                if (!isNetworkAvailable(this))
                    showDialog(this)
                else {
                    val EntryPlaylistSelect = sharedPreferences.getString(
                        "EntryPlaylistSelectUndefinedRecentPlaylist",
                        ""
                    )
                    if (EntryPlaylistSelect != null) {
                        val currentIndex = urlList!!.indexOf(EntryPlaylistSelect)
                        if (currentIndex > 0) {
                            if (this::player.isInitialized) {
                                player.release()
                            }
                            NextButton = false
                            ProgressBar.visibility = View.VISIBLE
                            imageFavoriteUrl.setImageDrawable(
                                ContextCompat.getDrawable(
                                    this,
                                    R.drawable.ic_favorite_blue_gol
                                )
                            )
                            val nextUrl = urlList!![currentIndex - 1]
                            for (i in 0 until AllChannelsList!!.length()) {
                                val item = AllChannelsList!!.getJSONObject(i)
                                val imageUrl = item.getString("entry")
                                if (nextUrl == imageUrl) {
                                    textNameChannelURL.text = item.getString("name")
                                    sharedPreferences.edit()
                                        .putString(
                                            "EntryPlaylistSelectUndefinedRecentPlaylist",
                                            item.getString("entry")
                                        ).apply()
                                    sharedPreferences.edit()
                                        .putString(
                                            "NamePlaylistSelectUndefinedRecentPlaylist",
                                            item.getString("name")
                                        ).apply()
                                    val NamePlaylistSelect = item.getString("name")
                                    val EntryPlaylistSelect = item.getString("entry")
                                    val isFavorite = isFavorite(NamePlaylistSelect, EntryPlaylistSelect)
                                    if (isFavorite) {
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
     * Keeps the recent channels whose groupTitle, up to the first ';', is empty or "Undefined".
     * Rebuilds urlList in the same order as AllChannelsList, so index i in urlList is the "entry"
     * of object i. Next, Prev and the list scroll rely on that alignment. A missing file leaves
     * AllChannelsList null and urlList empty. An item without "entry" or "name" throws
     * JSONException.
     */
    fun startChannels() {
        val itemsJson = readPlaylistFile(this)
        var playlistsArray: JSONArray? = null
        if (itemsJson != null) playlistsArray = itemsJson.optJSONArray("channels")
        // Проверка на null и извлечение ENTRY
        val urlList = mutableListOf<String>()
        val undefinedArray = JSONArray()
        playlistsArray?.let { array ->
            for (i in 0 until array.length()) {
                val playlistObject = array.getJSONObject(i)
                // Only the part before the first ';' counts. "Undefined;Sports" and ";Music" are
                // kept, while "Sports;Undefined" is skipped. A title without ';' is compared
                // whole.
                val groupTitle = playlistObject.getString("groupTitle").split(";")[0]
                if (groupTitle.isNotEmpty() && groupTitle != "Undefined") continue
                undefinedArray.put(playlistObject)
                val playlist = playlistObject.getString("entry")
                println(
                    "DJJFJFJ " + playlistObject.getString("name") + " " +
                            playlist
                )
                urlList.add(playlist)
            }
        }
        // The same null result comes from a file that has no "channels" array. An array that
        // exists but has no matches gives an empty JSONArray instead.
        this.AllChannelsList = playlistsArray?.let { undefinedArray }
        this.urlList = urlList
    }


    /**
     * Restarts playback from prefs. It releases any current player, closes the channel sheet,
     * shows the spinner and refreshes the channel lists, then plays the entry stored in prefs on a
     * new SimpleExoPlayer with its own listener. Callers change the channel by writing prefs
     * first. The stored name is shown at once and corrected on READY.
     */
    fun startChannelsSelect() {
        val sharedPreferences =
            getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        if (this::player.isInitialized) {
            player.release()
        }
        bottomSheetDialog?.dismiss()
        ProgressBar.visibility = View.VISIBLE
        val EntryPlaylistSelect = sharedPreferences.getString(
            "EntryPlaylistSelectUndefinedRecentPlaylist",
            ""
        )
        val NamePlaylistSelect = sharedPreferences.getString(
            "NamePlaylistSelectUndefinedRecentPlaylist",
            ""
        )
        startChannels()
        textNameChannelURL.text = NamePlaylistSelect
        if (EntryPlaylistSelect != null) {
            // A new player is built for each channel. The listener below captures this mediaItem,
            // so the ENDED and 302 paths replay the entry chosen here.
            player = SimpleExoPlayer.Builder(this).build()
            val mediaItem = MediaItem.fromUri(EntryPlaylistSelect)
            player.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    // On READY the spinner hides and the playing URI is matched back to its
                    // channel. The entry and name are stored again and the title and heart are
                    // updated, so prefs follow what actually plays.
                    if (playbackState == Player.STATE_READY) {
                        // Видео готово к воспроизведению
                        ProgressBar.visibility = View.GONE
                        val mediaItem = player.getCurrentMediaItem()
                        val uri = mediaItem?.playbackProperties?.uri
                        for (i in 0 until AllChannelsList!!.length()) {
                            val item = AllChannelsList!!.getJSONObject(i)
                            val imageUrl = item.getString("entry")
                            if (uri.toString() == imageUrl) {
                                textNameChannelURL.text = item.getString("name")
                                sharedPreferences.edit()
                                    .putString(
                                        "EntryPlaylistSelectUndefinedRecentPlaylist",
                                        item.getString("entry")
                                    ).apply()
                                sharedPreferences.edit()
                                    .putString(
                                        "NamePlaylistSelectUndefinedRecentPlaylist",
                                        item.getString("name")
                                    ).apply()
                                val NamePlaylistSelect = item.getString("name")
                                val EntryPlaylistSelect = item.getString("entry")
                                val isFavorite = isFavorite(NamePlaylistSelect, EntryPlaylistSelect)
                                if (isFavorite) {
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@PlaylistActivityURLPlayRecentUndefined,
                                            R.drawable.ic_favorite_blue_plin
                                        )
                                    )
                                } else {
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@PlaylistActivityURLPlayRecentUndefined,
                                            R.drawable.ic_favorite_blue_gol
                                        )
                                    )
                                }

                                break
                            }
                        }

                    } else if (playbackState == Player.STATE_ENDED) {
                        // When a stream ends, the same item is loaded again from the start with
                        // the spinner shown.
                        ProgressBar.visibility = View.VISIBLE
                        player.setMediaItem(mediaItem)
                        player.prepare()
                        player.setPlayWhenReady(true)
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                    val cause = error.cause
                    // An HTTP 302 is retried with cross-protocol redirects allowed, for example
                    // http to https. DefaultHttpDataSource refuses those by default. The retry
                    // builds a source of the matching type for the same item on the existing player, and
                    // the listener stays attached.
                    if (cause is HttpDataSource.InvalidResponseCodeException) {
                        // Если код 302, пробуем повторно с разрешёнными редиректами между протоколами
                        if (cause.responseCode == 302) {
                            val dataSourceFactory =
                                DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
                            val mediaSourceFactory =
                                DefaultDataSourceFactory(
                                    this@PlaylistActivityURLPlayRecentUndefined,
                                    null,
                                    dataSourceFactory
                                )
                            val mediaSource =
                                DefaultMediaSourceFactory(
                                    mediaSourceFactory
                                ).createMediaSource(
                                    mediaItem
                                )

                            // Переподключение с новыми параметрами
                            player.setMediaSource(mediaSource)
                            player.prepare()
                            player.setPlayWhenReady(true)
                        } else {
                            // Другие ошибки
                            if (!isNetworkAvailable(this@PlaylistActivityURLPlayRecentUndefined))
                                showDialog(this@PlaylistActivityURLPlayRecentUndefined)
                            else {
                                showDialogVideoError(this@PlaylistActivityURLPlayRecentUndefined)
                            }
                        }
                    } else {
                        // Every other failure, including HTTP codes other than 302, shows the
                        // no-network dialog when offline and the error dialog otherwise. The
                        // player itself is left as it is.
                        if (!isNetworkAvailable(this@PlaylistActivityURLPlayRecentUndefined))
                            showDialog(this@PlaylistActivityURLPlayRecentUndefined)
                        else {
                            showDialogVideoError(this@PlaylistActivityURLPlayRecentUndefined)
                        }
                    }
                }

                // Keeps the play/pause icon and the keep-screen-on flag in step with the player,
                // but only in STATE_READY. Buffering, idle and ended states change neither.
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    if (!playWhenReady && playbackState == Player.STATE_READY) {
                        // Если видео поставили на паузу
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        imageVideoPlay.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@PlaylistActivityURLPlayRecentUndefined,
                                R.drawable.ic_play
                            )
                        )
                    } else if (playWhenReady && playbackState == Player.STATE_READY) {
                        // Если видео воспроизводится
                        imageVideoPlay.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@PlaylistActivityURLPlayRecentUndefined,
                                R.drawable.ic_pause
                            )
                        )
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                }
            })
            // The view is attached first, then the stored entry is set, prepared and started. The
            // spinner stays visible until the READY callback hides it.
            playerView.player = player
            player.setMediaItem(mediaItem)
            player.prepare()
            player.setPlayWhenReady(true)

        }

    }

    /**
     * Sets the "favorites" flag of one channel in every playlist file listed in the dop file. For
     * each object it opens the file named by "name", takes the array under "url", updates the
     * first item whose name and entry both match, and rewrites that whole file. A channel found in
     * two playlists rewrites both files. A playlist whose file is missing, or which has no match,
     * is left untouched.
     */
    fun updateFavorites(name: String, entry: String, newValue: Boolean) {
        val context = this
        val itemsJson = readPlaylistFileFavorit(context);
        val playlistsArray: JSONArray? = itemsJson?.optJSONArray("playlists");
        playlistsArray?.let { array ->
            for (i in 0 until array.length()) {
                val playlistObject = array.getJSONObject(i)
                val playlistName = playlistObject.getString("name")
                val playlistURL = playlistObject.getString("url")

                val itemsJson = readAllPlaylistsFileFavorit(context, playlistName)
                val items = itemsJson?.optJSONArray(playlistURL) ?: JSONArray()

                // This inner i shadows the outer loop index. The break below leaves only this
                // inner loop, so later playlists are still checked.
                for (i in 0 until items.length()) {
                    val item = items.getJSONObject(i)
                    if (item.getString("name") == name && item.getString("entry") == entry) {
                        item.put("favorites", newValue)
                        // item was changed in place inside the array that itemsJson holds, so
                        // writing itemsJson saves the new flag.
                        if (itemsJson != null) {
                            writeAllPlaylistsFile(context, playlistName, itemsJson)
                        }
                        break
                    }

                }
            }
        }
    }

    /**
     * Overwrites the whole file in filesDir with compact JSON text, creating the file if it does
     * not exist.
     */
    @Throws(IOException::class)
    fun writeAllPlaylistsFile(
        context: Context,
        playlistName: String,
        jsonObject: JSONObject
    ) {
        val file = File(context.filesDir, playlistName)
        file.writeText(jsonObject.toString())
    }


}
