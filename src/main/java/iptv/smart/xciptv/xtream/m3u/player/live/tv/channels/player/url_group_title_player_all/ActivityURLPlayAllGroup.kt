/*
 * Plays one channel at a time from a single group of an M3U-style playlist that is stored as JSON
 * in app storage. It offers previous/next navigation, a favorite toggle, a recent-channels list, a
 * sleep timer, volume and brightness sliders, a control lock, aspect-ratio cycling and
 * picture-in-picture. The shared state is the "myPrefs" preferences file: the keys
 * EntryPlaylistAllGroup and NamePlaylistAllGroup name the current channel, and every navigation
 * path writes them and then calls startChannelsSelect. startChannelsSelect rebuilds the group
 * lists through startChannels and creates a fresh SimpleExoPlayer for the stored entry. Once
 * playback is ready, the player listener writes the same keys again and refreshes the title, the
 * recent list and the favorite icon. urlList and AllChannelsList are parallel arrays that must be
 * filled by startChannels before any navigation, adapter setup or index lookup that dereferences
 * them with !!.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_group_title_player_all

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
import android.provider.Settings.SettingNotFoundException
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

import androidx.appcompat.app.AppCompatActivity
import androidx.activity.enableEdgeToEdge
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
 * Most view fields are lateinit and bound in onCreate, so every lifecycle callback and handler
 * that touches them depends on onCreate having finished its findViewById block first.
 */
class ActivityURLPlayAllGroup : AppCompatActivity() {

    private lateinit var playerView: PlayerView
    /**
     * A new instance is built for each channel in startChannelsSelect and released before every
     * switch and in onDestroy; onPause, onResume, PiP changes and the play button dereference it
     * with !!, so they rely on startChannelsSelect having run in onCreate.
     */
    private var player: SimpleExoPlayer? = null
    private lateinit var textNameChannelURL: TextView
    private lateinit var imageClose: ImageView
    private lateinit var imageFavoriteUrl: ImageView
    private var bottomSheetDialog: BottomSheetDialog? = null

    var shouldMute = false

    private lateinit var ProgressBar: ProgressBar
    private lateinit var imageScreenOrientation: ImageView
    private lateinit var imageList: ImageView
    /**
     * Replaced by a fresh Dialog on each showDialog call; the Cancel button dismisses whichever
     * instance is stored here at that moment.
     */
    private var DialogInternetConection: Dialog? = null
    private var bottomSheetDialogVideo: Dialog? = null

    /**
     * Stays null until showDialogVideoError first runs, which is why onConfigurationChanged only
     * reaches it through safe calls; afterwards it keeps pointing at the last error dialog's view.
     */
    private var linearLayout6: LinearLayout? = null

    private lateinit var imageExoNext: ImageView
    private lateinit var imageExoPrev: ImageView

    private lateinit var imageLock: ImageView
    private lateinit var imageResize: ImageView

    private lateinit var linearLayoutCenterMenu: LinearLayout

    private lateinit var linearLayoutTopMenu: LinearLayout


    private lateinit var imageVideoPlay: ImageView

    private lateinit var imageSleepTimer: ImageView

    private lateinit var layoutBlocked: LinearLayout

    private lateinit var recyclerListPlayer: RecyclerView

    /**
     * Holds only the channels of the current group, in playlist-file order; startChannels replaces
     * it with a new array on every channel switch.
     */
    var AllChannelsList: JSONArray? = null

    private lateinit var seek_bar_brightness: SeekBar

    private lateinit var seek_bar_sound: SeekBar

    private lateinit var ImageLum: ImageView

    private lateinit var CustomControllerLayout: ConstraintLayout
    private lateinit var imageSound: ImageView

    /**
     * Holds the "entry" URLs at the same indexes as AllChannelsList, so indexOf on the current
     * entry gives the position used for next/previous moves and for the initial list scroll.
     */
    var urlList: List<String>? = null
    /**
     * Records the direction of the last move: true after next, false after previous.
     * showDialogVideoError reads it to decide whether the error dialog offers the next or the
     * previous channel.
     */
    var NextButton = true

    /**
     * Both registrations are kept in fields so that onDestroy can undo them.
     */
    private var volumeReceiver: BroadcastReceiver? = null
    private var brightnessObserver: ContentObserver? = null

    /**
     * The slider maps one-to-one onto the music stream's volume index. For example, with a maximum
     * of 15, dragging to 7 sets index 7. Programmatic progress changes from the receiver below
     * also pass through onProgressChanged and write the same value back.
     */
    private fun setUpSeekBar(seekbar: SeekBar) {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        seekbar.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        seekbar.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // A flags value of 0 changes the volume without showing the system volume panel
                // over the video.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // Keep the seekbar in sync with volume changes made outside the app
        volumeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                seekbar.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            }
        }
        // Only setUpSeekBar assigns volumeReceiver, and only onCreate calls it, so a single
        // registration exists for onDestroy to remove.
        registerReceiver(volumeReceiver, IntentFilter("android.media.VOLUME_CHANGED_ACTION"))
    }

    /**
     * Runs from onCreate and again from every onResume. Each run installs a new slider listener
     * and a new settings observer, so the method first drops any observer left from the previous
     * run.
     */
    private fun setUpSeekBarLum(seekbar: SeekBar) {
        val contentResolver = contentResolver

        // Get the Brightness setting URI
        val uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)

        // 255 matches the range of the system SCREEN_BRIGHTNESS value, so slider progress and the
        // setting are used without any scaling.
        seekbar.max = 255
        // Get Current Screen Brightness
        try {
            val brightnessLevel = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
            // Logs the raw level and its percentage; for example, a level of 128 gives 128 / 255 *
            // 100 = 50.19, printed as 50.
            println("FJFKsdcsdf $brightnessLevel ${(brightnessLevel.toFloat() / 255 * 100).toInt()}")

            seekbar.progress = brightnessLevel
        } catch (e: SettingNotFoundException) {
            Log.e("Error", "Cannot access system brightness")
            e.printStackTrace()
        }

        // Set the seekbar to increse or decrease the brightness
        var settingsRequested = false
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val contentResolver = contentResolver
                val window = this@ActivityURLPlayAllGroup.window

                // Without write-settings permission, the user's first change opens the system
                // permission screen instead of changing brightness.
                if (Settings.System.canWrite(applicationContext)) {
                    println("DFFJFGJ $progress")

                    Settings.System.putInt(
                        contentResolver, Settings.System.SCREEN_BRIGHTNESS, progress
                    )

                    val layoutParams = window.attributes

                    // Besides the system setting, the window's own brightness is set as a
                    // fraction; for example, progress 128 gives 128 / 255 ≈ 0.50.
                    layoutParams.screenBrightness = progress.toFloat() / 255
                    window.attributes = layoutParams
                } else if (fromUser && !settingsRequested) {
                    settingsRequested = true
                    val intent = Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS
                    )
                    intent.data = Uri.parse("package:" + packageName)
                    startActivity(intent)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // Observe the system brightness settings change
        val handler = Handler()
        // Without this step, each onResume would leave one more observer registered, and only the
        // last one would be removed in onDestroy.
        brightnessObserver?.let { contentResolver.unregisterContentObserver(it) }
        contentResolver.registerContentObserver(
            uri, true, object : ContentObserver(handler) {
                override fun onChange(selfChange: Boolean, changedUri: Uri?) {
                    // Setting progress here reaches onProgressChanged with fromUser false, so an
                    // outside brightness change never opens the permission screen.
                    if (changedUri == uri) {
                        seekbar.progress =
                            Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
                    }
                }
            }.also { brightnessObserver = it }
        )
    }

    /**
     * One receiver handles the three local actions and is registered once per action in onCreate;
     * onDestroy removes all three registrations with a single unregister call.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == FINISH_ACTION) {
                // Закрыть активити
                finish()
                // finish ends the activity, and finishAndRemoveTask also takes its task off the
                // recents screen.
                finishAndRemoveTask()
            } else if (intent.action == FINISH_SLEEP_TIMER) {
                // Закрыть активити
                val sleepTimer = SleepTimer.getInstance(context)

                // The icon goes back to the idle image only when the timer has stopped; the player
                // is then paused before the activity finishes.
                val sleepTimerOn = sleepTimer.isRunning
                if (!sleepTimerOn) {
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            context, R.drawable.icon_sleep_timer
                        )
                    )
                }
                player!!.pause()
                finish()
            } else if (intent.action == FINISH_LISNII_ACTIVITY) {
                // Закрыть активити
                if (!isInPictureInPictureMode) {
                    finish()
                    finishAndRemoveTask()
                }
            }
        }
    }


    /**
     * The steps run in a fixed order: views are bound, sliders and receivers are set up, and then
     * startChannelsSelect fills urlList and AllChannelsList. The adapter and the scroll near the
     * end read those lists with !!, so that call has to stay above them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Hides the navigation bar in sticky immersive mode, so a swipe shows it only for a
        // moment.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        setContentView(R.layout.activity_urlplay_all_group)

        applyEdgeToEdgeInsets(R.id.root_container)

        // Keeps the screen on from launch; the player listener later clears or restores the flag
        // as playback pauses and resumes.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Инициализация плеера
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
        imageResize = findViewById(R.id.imageResize)
        linearLayoutTopMenu = findViewById(R.id.linearLayoutTopMenu)
        linearLayoutCenterMenu = findViewById(R.id.linearLayoutCenterMenu)
        imageVideoPlay = findViewById(R.id.imageVideoPlay)
        imageSleepTimer = findViewById(R.id.imageSleepTimer)
        layoutBlocked = findViewById(R.id.layoutBlocked)
        recyclerListPlayer = findViewById(R.id.recyclerListPlayer)
        seek_bar_brightness = findViewById(R.id.seek_bar_brightness)
        seek_bar_sound = findViewById(R.id.seek_bar_sound)
        ImageLum = findViewById(R.id.ImageLum)
        imageSound = findViewById(R.id.imageSound)
        CustomControllerLayout = findViewById(R.id.CustomControllerLayout)

        val layoutClick = findViewById<LinearLayout>(R.id.layoutClick)


        // Both sliders must be set up after their views are bound and before onResume calls
        // setUpSeekBarLum again.
        setUpSeekBar(seek_bar_sound)
        setUpSeekBarLum(seek_bar_brightness)


        // Зарегистрировать BroadcastReceiver для получения команды на закрытие
        LocalBroadcastManager.getInstance(this).registerReceiver(
            receiver, IntentFilter(
                FINISH_ACTION
            )
        )

        LocalBroadcastManager.getInstance(this).registerReceiver(
            receiver, IntentFilter(
                FINISH_SLEEP_TIMER
            )
        )

        LocalBroadcastManager.getInstance(this).registerReceiver(
            receiver, IntentFilter(
                FINISH_LISNII_ACTIVITY
            )
        )

        // SleepTimer.getInstance is also called from the receiver and from onResume; all three
        // places check or change the timer through it.
        val sleepTimer = SleepTimer.getInstance(this)

        // A single picker instance is reused across clicks; each click sets its style and
        // callbacks again before showing it.
        val timePicker = MyTimePicker(this@ActivityURLPlayAllGroup)

        imageSleepTimer.setOnClickListener {
            imageSleepTimer.alpha = 0.2f
            imageSleepTimer.animate().setInterpolator(LinearInterpolator()).setDuration(200).alpha(1f)
                .setStartDelay(0).start()

            timePicker.setStyle(
                DialogFragment.STYLE_NORMAL,
                R.style.MyCustomDialog
            ) // передача стиля диалоговому окну

            timePicker.isCancelable = false

            // A time of 0:00:00 stops the timer and resets the icon. Any other time, for example
            // 0, 30, 0, goes to setTime and startTimer and shows the running icon.
            timePicker.setOnTimeSetOption("Set time") { hour, minute, second ->
                if (hour == 0 && minute == 0 && second == 0) {
                    sleepTimer.stopTimer()
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            this, R.drawable.icon_sleep_timer
                        )
                    )
                } else {
                    sleepTimer.setTime(hour, minute, second)
                    sleepTimer.startTimer()
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            this, R.drawable.icon_sleep_timer_play
                        )
                    )
                }


            }

            // The cancel callback gets a boolean that picks the running or the idle icon.
            timePicker.setOnCancelOption {
                println("SleepTimerDRDD7 $it")
                if (it) {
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

            timePicker.show(
                this@ActivityURLPlayAllGroup.supportFragmentManager, "bg_list_favorites"
            )
        }

        val saravedPreferensPlayer = getSharedPreferences("myPrefs", MODE_PRIVATE)

        // Moves to the next channel in urlList, but only when a network is available and the
        // current entry is found with a successor.
        imageExoNext.setOnClickListener {
            imageExoNext.alpha = 0.2f
            imageExoNext.animate().setInterpolator(LinearInterpolator()).setDuration(200).alpha(1f)
                .setStartDelay(0).start()

            val isNetworkAvail = isNetworkAvailable(this@ActivityURLPlayAllGroup)

            if (!isNetworkAvail) {
                showDialog(this)
            } else {


                // This counter rises by one on each networked next press here and in the error
                // dialog; nothing else in this class reads it.
                var getPlayerNext = saravedPreferensPlayer.getInt("player_next", 0)

                val plusNext = ++getPlayerNext

                saravedPreferensPlayer.edit().putInt("player_next", plusNext).apply()

                val entryPlaylist =
                    saravedPreferensPlayer.getString("EntryPlaylistAllGroup", "")

                // indexOf returns the first match, so if two channels in the group share one URL,
                // navigation always resolves to the first of them.
                entryPlaylist?.let { valueURL ->
                    val indexURL = urlList!!.indexOf(valueURL)

                    // If the entry is missing (-1) or already last, nothing changes; for example,
                    // with 5 URLs and index 4, 4 + 1 < 5 is false.
                    if (indexURL != -1) {
                        if (indexURL + 1 < urlList!!.size) {

                            // The old player is released here before startChannelsSelect builds a
                            // new one (which releases again).
                            player?.release()

                            NextButton = true

                            ProgressBar.visibility = View.VISIBLE

                            // The favorite icon is reset to the empty state first and only filled
                            // if the lookup below finds the channel marked as a favorite.
                            imageFavoriteUrl.setImageDrawable(
                                ContextCompat.getDrawable(
                                    this, R.drawable.ic_favorite_blue_gol
                                )
                            )

                            val nextURL: String = urlList!![(indexURL + 1)]
                            val startPlaylist = AllChannelsList

                            // Searches the channel objects for the one whose entry equals the
                            // target URL, to get its name and metadata for the title, preferences
                            // and recent list.
                            for (index in 0 until startPlaylist!!.length()) {
                                val jsonObjectCategory = startPlaylist.getJSONObject(index)

                                val getEntry = jsonObjectCategory.getString("entry")

                                if (nextURL == getEntry) {
                                    textNameChannelURL.text = jsonObjectCategory.getString("name")

                                    // startChannelsSelect plays whatever these two keys hold, so
                                    // they must be written before the call at the end of this
                                    // block.
                                    saravedPreferensPlayer.edit().putString(
                                        "EntryPlaylistAllGroup", jsonObjectCategory.getString("entry")
                                    ).apply()

                                    saravedPreferensPlayer.edit().putString(
                                        "NamePlaylistAllGroup", jsonObjectCategory.getString("name")
                                    ).apply()

                                    // Moves this channel to the top of the recent-channels file.
                                    addPlaylist(
                                        jsonObjectCategory.getString("name"),
                                        jsonObjectCategory.getString("tvgName"),
                                        jsonObjectCategory.getString("tvgLogo"),
                                        jsonObjectCategory.getString("groupTitle"),
                                        jsonObjectCategory.getString("entry"),
                                        jsonObjectCategory.getBoolean("favorites")
                                    )

                                    val isFavorite = getFavorites(
                                        jsonObjectCategory.getString("name"),
                                        jsonObjectCategory.getString("entry")
                                    )

                                    // getFavorites returns null when the channel is not in the
                                    // playlist file, so the comparison with true treats null as
                                    // not a favorite.
                                    if (isFavorite == true) {
                                        imageFavoriteUrl.setImageDrawable(
                                            ContextCompat.getDrawable(
                                                this, R.drawable.ic_favorite_blue_plin
                                            )
                                        )

                                    } else {
                                        imageFavoriteUrl.setImageDrawable(
                                            ContextCompat.getDrawable(
                                                this, R.drawable.ic_favorite_blue_gol
                                            )
                                        )
                                    }

                                    // Rebuilds the lists from the file and starts the new player
                                    // for the entry just saved.
                                    startChannelsSelect()
                                    // Leaves the click lambda after the first matching object, so
                                    // later duplicates are never used.
                                    return@setOnClickListener
                                }
                            }
                        }
                    }
                }
            }
        }

        imageExoPrev.setOnClickListener {
            imageExoPrev.alpha = 0.2f
            imageExoPrev.animate().setInterpolator(LinearInterpolator()).setDuration(200).alpha(1f)
                .setStartDelay(0).start()

            val isNetworkAvail = isNetworkAvailable(this@ActivityURLPlayAllGroup)

            if (!isNetworkAvail) {
                showDialog(this)
            } else {
                val entryPlaylist =
                    saravedPreferensPlayer.getString("EntryPlaylistAllGroup", "")

                entryPlaylist?.let { valueURL ->
                    val indexURL = urlList!!.indexOf(valueURL)

                    // Index 0 (the first channel) and -1 (entry not found) both fail this test, so
                    // previous does nothing in those cases.
                    if (indexURL > 0) {
                        player?.release()

                        // Marks the last move as backwards, so a later error dialog offers the
                        // previous channel.
                        NextButton = false

                        ProgressBar.visibility = View.VISIBLE

                        imageFavoriteUrl.setImageDrawable(
                            ContextCompat.getDrawable(
                                this, R.drawable.ic_favorite_blue_gol
                            )
                        )

                        // Shares the lookup and startChannelsSelect path with the next button;
                        // only the target index and the NextButton value differ.
                        val nextURL: String = urlList!![(indexURL - 1)]
                        val startPlaylist = AllChannelsList

                        for (index in 0 until startPlaylist!!.length()) {
                            val jsonObjectCategory = startPlaylist.getJSONObject(index)

                            val getEntry = jsonObjectCategory.getString("entry")

                            if (nextURL == getEntry) {
                                textNameChannelURL.text = jsonObjectCategory.getString("name")

                                saravedPreferensPlayer.edit().putString(
                                    "EntryPlaylistAllGroup", jsonObjectCategory.getString("entry")
                                ).apply()

                                saravedPreferensPlayer.edit().putString(
                                    "NamePlaylistAllGroup", jsonObjectCategory.getString("name")
                                ).apply()

                                addPlaylist(
                                    jsonObjectCategory.getString("name"),
                                    jsonObjectCategory.getString("tvgName"),
                                    jsonObjectCategory.getString("tvgLogo"),
                                    jsonObjectCategory.getString("groupTitle"),
                                    jsonObjectCategory.getString("entry"),
                                    jsonObjectCategory.getBoolean("favorites")
                                )

                                val isFavorite = getFavorites(
                                    jsonObjectCategory.getString("name"),
                                    jsonObjectCategory.getString("entry")
                                )

                                if (isFavorite == true) {
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this, R.drawable.ic_favorite_blue_plin
                                        )
                                    )

                                } else {
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this, R.drawable.ic_favorite_blue_gol
                                        )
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

        // This button enters picture-in-picture with default parameters;
        // onPictureInPictureModeChanged then hides the controls.
        imageScreenOrientation.setOnClickListener {
            imageScreenOrientation.alpha = 0.2f
            imageScreenOrientation.animate().setInterpolator(LinearInterpolator()).setDuration(200)
                .alpha(1f).setStartDelay(200).start()

            enterPictureInPictureMode()
        }


        // Only the playback state changes here; the play/pause icon is updated by the player
        // listener's onPlayerStateChanged when the state changes.
        imageVideoPlay.setOnClickListener {
            if (player!!.isPlaying) {
                player!!.pause()
            } else {
                player!!.play()
            }

        }

        // The click handler captures this local counter. It cycles 1 → fill, 2 → fit 16:9, 3 → fit
        // 16:10, 4 → fit 4:3, then the else branch → fit with no forced ratio and back to 1. The
        // first tap therefore gives fill.
        var resizeMode =
            1

        // The layout must place playerView directly inside an AspectRatioFrameLayout; otherwise
        // this cast throws while the activity is being created.
        val aspectRatioFrameLayout = playerView.parent as AspectRatioFrameLayout

        imageResize.setOnClickListener {
            imageResize.alpha = 0.2f

            imageResize.animate().setInterpolator(LinearInterpolator()).setDuration(200).alpha(1f)
                .setStartDelay(200).start()


            when (resizeMode) {
                1 -> {
                    // A ratio of 0 or less makes AspectRatioFrameLayout skip its ratio adjustment,
                    // so the frame keeps its measured size.
                    aspectRatioFrameLayout.setAspectRatio(0f)
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL

                    resizeMode++
                }

                2 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    aspectRatioFrameLayout.setAspectRatio(16f / 9)

                    resizeMode++
                }

                3 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    aspectRatioFrameLayout.setAspectRatio(16f / 10)

                    resizeMode++
                }

                4 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

                    aspectRatioFrameLayout.setAspectRatio(4f / 3)
                    resizeMode++
                }

                else -> {
                    aspectRatioFrameLayout.setAspectRatio(0.0f)
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    resizeMode = 1
                }
            }

            playerView.player = player

        }

        // Toggles the channel list and swaps the icon between the selected and unselected images.
        imageList.setOnClickListener {

            if (recyclerListPlayer.visibility != View.VISIBLE) {

                recyclerListPlayer.visibility = View.VISIBLE
                imageList.setImageDrawable(
                    ContextCompat.getDrawable(
                        this, R.drawable.ic_format_list_bulleted_blue_bg_select
                    )
                )
            } else {
                recyclerListPlayer.visibility = View.GONE
                imageList.setImageDrawable(
                    ContextCompat.getDrawable(
                        this, R.drawable.ic_format_list_bulleted_blue_bg
                    )
                )
            }
        }

        // The lock state lives only in this captured local, so it is not kept if the activity is
        // recreated.
        var isBlocked = false


        // While locked, taps only toggle the unlock overlay; otherwise they toggle the custom
        // controller.
        layoutClick.setOnClickListener {
            if (isBlocked) {

                if (layoutBlocked.visibility == View.VISIBLE) {
                    layoutBlocked.visibility =
                        View.INVISIBLE
                } else {
                    layoutBlocked.visibility =
                        View.VISIBLE
                }
            } else {
                if (CustomControllerLayout.visibility == View.VISIBLE) {
                    CustomControllerLayout.visibility =
                        View.INVISIBLE
                } else {
                    CustomControllerLayout.visibility =
                        View.VISIBLE
                }
            }

        }

        // Locking hides the controller and shows the overlay; layoutBlocked's own click handler is
        // the only way to unlock.
        imageLock.setOnClickListener {
            imageLock.alpha = 0.2f
            imageLock.animate().setInterpolator(LinearInterpolator()).setDuration(200).alpha(1f)
                .setStartDelay(200).start()

            CustomControllerLayout.visibility =
                View.INVISIBLE

            layoutBlocked.visibility = View.VISIBLE

            isBlocked = true
        }

        layoutBlocked.setOnClickListener {
            layoutBlocked.alpha = 0.2f
            layoutBlocked.animate().setInterpolator(LinearInterpolator()).setDuration(200).alpha(1f)
                .setStartDelay(200).start()

            isBlocked = false

            CustomControllerLayout.visibility =
                View.VISIBLE

            layoutBlocked.visibility =
                View.INVISIBLE

            imageList.setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.ic_format_list_bulleted_blue_bg
                )
            )
        }

        // Read once at creation; these values drive the initial favorite icon and the list scroll
        // position.
        val saravedPreferens = getSharedPreferences("myPrefs", MODE_PRIVATE)

        val NamePlaylistAllGroup =
            saravedPreferens.getString("NamePlaylistAllGroup", "")

        val EntryPlaylistAllGroup =
            saravedPreferens.getString("EntryPlaylistAllGroup", "")


        // The listener may rewrite the channel keys later, once playback is ready, but the values
        // read above come from before this call.
        startChannelsSelect()

        imageClose.setOnClickListener {
            finish()
        }

        val isFavoritesURL = getFavorites(NamePlaylistAllGroup!!, EntryPlaylistAllGroup!!)

        if (isFavoritesURL == true) {
            imageFavoriteUrl.setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.ic_favorite_blue_plin
                )
            )
        } else {
            imageFavoriteUrl.setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.ic_favorite_blue_gol
                )
            )
        }

        // The keys are read again on each click because navigation changes them after onCreate. A
        // favorite becomes unfavorited, and a non-favorite or a channel not found (null) becomes a
        // favorite. The icon changes before the file is written.
        imageFavoriteUrl.setOnClickListener {
            val EntryPlaylistGroup =
                saravedPreferens.getString("EntryPlaylistAllGroup", "")

            val NamePlaylistGroup =
                saravedPreferens.getString("NamePlaylistAllGroup", "")

            val isFavorites = getFavorites(NamePlaylistGroup!!, EntryPlaylistGroup!!)

            if (isFavorites == true) {
                imageFavoriteUrl.setImageDrawable(
                    ContextCompat.getDrawable(
                        this, R.drawable.ic_favorite_blue_gol
                    )
                )

                updateFavorites(
                    NamePlaylistGroup, EntryPlaylistGroup, false
                )


            } else {
                imageFavoriteUrl.setImageDrawable(
                    ContextCompat.getDrawable(
                        this, R.drawable.ic_favorite_blue_plin
                    )
                )

                updateFavorites(
                    NamePlaylistGroup, EntryPlaylistGroup, true
                )

            }
        }

        val fileNameAllGroup =
            saravedPreferens.getString("FileNameAllGroup", "")


        val dopFileNameAllGroup =
            saravedPreferens.getString("dopFileNameAllGroup", "")

        // The adapter receives the AllChannelsList that startChannelsSelect just built, plus the
        // two file-name preferences; the name values are forced with !!.
        val adapter = PlaylistUrlAllGroupListDialogAdapter(
            AllChannelsList!!, this@ActivityURLPlayAllGroup, true,
            fileNameAllGroup!!, dopFileNameAllGroup!!
        )

        adapter.setActivityURLPlayAllGroup(this@ActivityURLPlayAllGroup)
        recyclerListPlayer.adapter = adapter

        val layoutManager = LinearLayoutManager(this@ActivityURLPlayAllGroup)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerListPlayer.layoutManager = layoutManager

        // Because urlList and AllChannelsList share indexes, the URL's index is also the row of
        // that channel in the adapter's list.
        val indexURLChannel = urlList!!.indexOf(EntryPlaylistAllGroup)

        recyclerListPlayer.scrollToPosition(indexURLChannel)
    }

    /**
     * Releases the player and removes all three receivers and the settings observer so they do not
     * outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        player?.release()


        // Отменить регистрацию BroadcastReceiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        volumeReceiver?.let { unregisterReceiver(it) }
        brightnessObserver?.let { contentResolver.unregisterContentObserver(it) }
    }

    /**
     * In picture-in-picture the activity is paused but still visible, so playback continues;
     * otherwise it is paused.
     */
    override fun onPause() {
        super.onPause()

        if (!isInPictureInPictureMode) {
            player!!.pause()
        }
    }

    /**
     * Entering picture-in-picture hides the controller and the list and sets player volume to
     * full. Leaving it shows the controller again and resets the list icon, because the list was
     * hidden.
     */
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean, newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)

        if (isInPictureInPictureMode) {
            CustomControllerLayout.visibility = View.GONE

            recyclerListPlayer.visibility = View.GONE

            player!!.volume = 1f

            // Картинка в картинке включена, скрыть все элементы управления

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
     * Sets player volume to full, re-reads system brightness into the slider (for example after
     * returning from the write-settings screen), and matches the sleep timer icon to whether the
     * timer is running.
     */
    override fun onResume() {
        super.onResume()

        player!!.volume = 1f
        setUpSeekBarLum(seek_bar_brightness)
        val sleepTimer = SleepTimer.getInstance(this)

        val sleepTimerOn = sleepTimer.isRunning
        if (sleepTimerOn) {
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
     * Being stopped while in picture-in-picture, for example when the floating window is
     * dismissed, ends the activity and removes its task.
     */
    override fun onStop() {
        super.onStop()

        if (isInPictureInPictureMode) {
            // App is in Picture-in-Picture mode
            finishAndRemoveTask() // Close the activity
        }

    }


    /**
     * Builds a new no-title dialog with a transparent background on each call; it can be dismissed
     * by tapping outside or by its Cancel button.
     */
    fun showDialog(context: Context) {
        DialogInternetConection = Dialog(context)
        DialogInternetConection!!.apply {
            // Android requires window features to be requested before setContentView, so this call
            // stays first.
            requestWindowFeature(
                Window.FEATURE_NO_TITLE
            )
            window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

            setCancelable(true)
            setContentView(R.layout.dialog_internet)
            val Cancel = findViewById<LinearLayout>(R.id.Cancel)

            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            Cancel.setOnClickListener {
                Cancel.alpha = 0.2f
                Cancel.animate().setInterpolator(LinearInterpolator()).setDuration(200).alpha(1f)
                    .setStartDelay(200).start()

                DialogInternetConection!!.dismiss()
            }
            show()
        }
    }

    /**
     * Shown when playback fails with a network available. Cancel closes the whole activity, while
     * the other button repeats a next or previous move, chosen from NextButton and the current
     * position.
     */
    fun showDialogVideoError(context: Context) {
        bottomSheetDialogVideo = Dialog(context)
        bottomSheetDialogVideo!!.apply {
            requestWindowFeature(
                Window.FEATURE_NO_TITLE
            )
            window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

            setCancelable(true)
            setContentView(R.layout.dialog_bottom_video_error)
            val Cancel = findViewById<LinearLayout>(R.id.Cancel)
            val next_video = findViewById<LinearLayout>(R.id.next_video)
            val textNext = findViewById<TextView>(R.id.textNext)
            val ImageNext = findViewById<ImageView>(R.id.ImageNext)
            val ImagePrev = findViewById<ImageView>(R.id.ImagePrev)

            linearLayout6 = findViewById(R.id.linearLayout6)

            // The card fills the width in portrait and is 460dp wide in landscape;
            // onConfigurationChanged applies the same rule while the dialog is open.
            when (resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {

                    val layoutParams = linearLayout6!!.layoutParams
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    linearLayout6!!.layoutParams = layoutParams
                }

                Configuration.ORIENTATION_LANDSCAPE -> {
                    val layoutParams = linearLayout6!!.layoutParams
                    layoutParams.width = dpToPx(460) // здесь 460dp - ширина, которую вы хотите установить
                    linearLayout6!!.layoutParams = layoutParams
                }
            }


            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )


            // Dismissing the dialog also finishes the activity, so canceling a playback error
            // leaves the player screen.
            Cancel.setOnClickListener {
                Cancel.alpha = 0.2f
                Cancel.animate().setInterpolator(LinearInterpolator()).setDuration(200).alpha(1f)
                    .setStartDelay(200).start()

                bottomSheetDialogVideo!!.dismiss()
                finish()
            }

            // A group with one channel has nowhere to move, so the move button is hidden.
            if (urlList!!.size == 1) {
                next_video.visibility = View.INVISIBLE
            }

            val saveGroupt = getSharedPreferences("myPrefs", MODE_PRIVATE)
            val EntryPlaylistGroup =
                saveGroupt.getString("EntryPlaylistAllGroup", "")

            // Decides the offered direction. For 5 URLs: index 4 gives false (previous), index 0
            // gives true (next), and -1 gives false and then true (next). An index in the middle
            // keeps the last direction.
            EntryPlaylistGroup?.let { entry ->
                val indexURL = urlList!!.indexOf(entry)

                if (indexURL != -1) {
                    if (indexURL + 1 >= urlList!!.size) {
                        NextButton = false
                    }
                } else {
                    NextButton = false
                }

                if (indexURL <= 0) {
                    NextButton = true
                }


            }

            // The label and the arrow image follow the chosen direction.
            if (NextButton) {

                textNext.text = context.getString(R.string.next_channel)
                ImageNext.visibility = View.VISIBLE
                ImagePrev.visibility = View.GONE
            } else {
                textNext.text = context.getString(R.string.prev_channel)
                ImageNext.visibility = View.GONE
                ImagePrev.visibility = View.VISIBLE
            }


            // Dismisses the dialog, then repeats the toolbar's next or previous logic, including
            // its network check and its silent no-op at the list ends.
            next_video.setOnClickListener {
                next_video.alpha = 0.2f
                next_video.animate().setInterpolator(LinearInterpolator()).setDuration(200).alpha(1f)
                    .setStartDelay(200).start()

                bottomSheetDialogVideo!!.dismiss()
                if (NextButton) {
                    val isNetworkAvail = isNetworkAvailable(this@ActivityURLPlayAllGroup)

                    if (!isNetworkAvail) {
                        showDialog(this@ActivityURLPlayAllGroup)
                    } else {


                        // Adds one to the same player_next counter as the toolbar's next button.
                        var getPlayerNext = saveGroupt.getInt("player_next", 0)

                        val plusNext = ++getPlayerNext

                        saveGroupt.edit().putInt("player_next", plusNext).apply()

                        val entryPlaylist =
                            saveGroupt.getString("EntryPlaylistAllGroup", "")

                        entryPlaylist?.let { valueURL ->
                            val indexURL = urlList!!.indexOf(valueURL)

                            if (indexURL != -1) {
                                if (indexURL + 1 < urlList!!.size) {

                                    // Releases the failed player before the lookup and before
                                    // startChannelsSelect builds a replacement.
                                    player?.release()

                                    NextButton = true

                                    ProgressBar.visibility = View.VISIBLE

                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@ActivityURLPlayAllGroup, R.drawable.ic_favorite_blue_gol
                                        )
                                    )


                                    val nextURL: String = urlList!![(indexURL + 1)]
                                    val startPlaylist = AllChannelsList

                                    for (index in 0 until startPlaylist!!.length()) {
                                        val jsonObjectCategory = startPlaylist.getJSONObject(index)

                                        val getEntry = jsonObjectCategory.getString("entry")

                                        if (nextURL == getEntry) {
                                            textNameChannelURL.text = jsonObjectCategory.getString("name")

                                            // As in the toolbar handlers, the entry and name are
                                            // saved before startChannelsSelect, which reads them
                                            // to choose what to play.
                                            saveGroupt.edit().putString(
                                                "EntryPlaylistAllGroup", jsonObjectCategory.getString("entry")
                                            ).apply()

                                            saveGroupt.edit().putString(
                                                "NamePlaylistAllGroup", jsonObjectCategory.getString("name")
                                            ).apply()

                                            addPlaylist(
                                                jsonObjectCategory.getString("name"),
                                                jsonObjectCategory.getString("tvgName"),
                                                jsonObjectCategory.getString("tvgLogo"),
                                                jsonObjectCategory.getString("groupTitle"),
                                                jsonObjectCategory.getString("entry"),
                                                jsonObjectCategory.getBoolean("favorites")
                                            )

                                            val isFavorite = getFavorites(
                                                jsonObjectCategory.getString("name"),
                                                jsonObjectCategory.getString("entry")
                                            )

                                            if (isFavorite == true) {
                                                imageFavoriteUrl.setImageDrawable(
                                                    ContextCompat.getDrawable(
                                                        this@ActivityURLPlayAllGroup, R.drawable.ic_favorite_blue_plin
                                                    )
                                                )

                                            } else {
                                                imageFavoriteUrl.setImageDrawable(
                                                    ContextCompat.getDrawable(
                                                        this@ActivityURLPlayAllGroup, R.drawable.ic_favorite_blue_gol
                                                    )
                                                )
                                            }

                                            startChannelsSelect()

                                            // Returns from next_video's click lambda, not from
                                            // showDialogVideoError.
                                            return@setOnClickListener
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    val isNetworkAvail = isNetworkAvailable(this@ActivityURLPlayAllGroup)

                    if (!isNetworkAvail) {
                        showDialog(this@ActivityURLPlayAllGroup)
                    } else {


                        val entryPlaylist =
                            saveGroupt.getString("EntryPlaylistAllGroup", "")

                        entryPlaylist?.let { valueURL ->
                            val indexURL = urlList!!.indexOf(valueURL)

                            // Only moves back when a previous channel exists; index 0 and -1 leave
                            // playback as it is.
                            if (indexURL > 0) {
                                player?.release()

                                NextButton = false

                                ProgressBar.visibility = View.VISIBLE

                                imageFavoriteUrl.setImageDrawable(
                                    ContextCompat.getDrawable(
                                        this@ActivityURLPlayAllGroup, R.drawable.ic_favorite_blue_gol
                                    )
                                )

                                val nextURL: String = urlList!![(indexURL - 1)]
                                val startPlaylist = AllChannelsList

                                for (index in 0 until startPlaylist!!.length()) {
                                    val jsonObjectCategory = startPlaylist.getJSONObject(index)

                                    val getEntry = jsonObjectCategory.getString("entry")

                                    if (nextURL == getEntry) {
                                        textNameChannelURL.text = jsonObjectCategory.getString("name")

                                        saveGroupt.edit().putString(
                                            "EntryPlaylistAllGroup", jsonObjectCategory.getString("entry")
                                        ).apply()

                                        saveGroupt.edit().putString(
                                            "NamePlaylistAllGroup", jsonObjectCategory.getString("name")
                                        ).apply()

                                        addPlaylist(
                                            jsonObjectCategory.getString("name"),
                                            jsonObjectCategory.getString("tvgName"),
                                            jsonObjectCategory.getString("tvgLogo"),
                                            jsonObjectCategory.getString("groupTitle"),
                                            jsonObjectCategory.getString("entry"),
                                            jsonObjectCategory.getBoolean("favorites")
                                        )

                                        val isFavorite = getFavorites(
                                            jsonObjectCategory.getString("name"),
                                            jsonObjectCategory.getString("entry")
                                        )

                                        if (isFavorite == true) {
                                            imageFavoriteUrl.setImageDrawable(
                                                ContextCompat.getDrawable(
                                                    this@ActivityURLPlayAllGroup, R.drawable.ic_favorite_blue_plin
                                                )
                                            )

                                        } else {
                                            imageFavoriteUrl.setImageDrawable(
                                                ContextCompat.getDrawable(
                                                    this@ActivityURLPlayAllGroup, R.drawable.ic_favorite_blue_gol
                                                )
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
            }



            // show() is the last step, so every view, size and listener is ready before the dialog
            // appears.
            show()
        }
    }

    /**
     * Loads the playlist file named by FileNameAllGroup, takes the array stored under the
     * UrlPlayAllGroup key, and keeps the channels of the stored group. A missing file or key
     * yields two empty lists; an item without groupTitle or entry makes getString throw.
     */
    fun startChannels() {

        val playerSaved = getSharedPreferences("myPrefs", MODE_PRIVATE)
        val currentURL = playerSaved.getString("UrlPlayAllGroup", "")

        val NamePlaylistGroup =
            playerSaved.getString("GroupTitlePlaylistAllGroup", "")

        // Читаем из файла плейлиста
        val jsonPlaylist = readPlaylistFile(this@ActivityURLPlayAllGroup)
        // optJSONArray returns null when the key is absent or not an array, and the elvis operator
        // turns that into an empty array.
        val startPlaylist = jsonPlaylist?.optJSONArray(currentURL) ?: JSONArray()

        val urlList2 = ArrayList<String>()

        val startList2 = JSONArray()

        for (index in 0 until startPlaylist.length()) {
            val jsonObjectCategory = startPlaylist.getJSONObject(index)

            // For example, a stored group "Sports;HD" and an item group "Sports;SD" both reduce to
            // "Sports", so the item is kept.
            val groupTitle = jsonObjectCategory.getString("groupTitle")

            // Only channels whose groupTitle has the stored group's part before the first ';' are
            // kept, in file order. urlList and AllChannelsList are filled in the same step, so
            // index i of one always matches index i of the other.
            if (groupTitle.split(";")[0] == NamePlaylistGroup!!.split(";")[0]) {
                val entry = jsonObjectCategory.getString("entry")

                urlList2.add(entry)
                startList2.put(jsonObjectCategory)

            }
        }

        // Both fields receive new objects, so code still holding the previous arrays does not see
        // the rebuilt lists.
        AllChannelsList = startList2

        urlList = urlList2
    }


    /**
     * Plays the channel saved in preferences. It releases any old player, shows the progress bar,
     * refreshes the group lists, sets the title and starts a new player. The navigation handlers
     * and onCreate all end here.
     */
    fun startChannelsSelect() {
        val sharedPref = getSharedPreferences("myPrefs", MODE_PRIVATE)

        player?.release()

        bottomSheetDialog?.dismiss()

        ProgressBar.visibility = View.VISIBLE


        val selectEntry =
            sharedPref.getString("EntryPlaylistAllGroup", "")

        val selectName =
            sharedPref.getString("NamePlaylistAllGroup", "")


        // Runs before the player exists, so the listener's STATE_READY lookup searches lists that
        // already match the new channel.
        startChannels()

        textNameChannelURL.text = selectName


        selectEntry?.let { // Создание экземпляра плеера
            // Each call builds a new player with its own listener, which captures this call's
            // mediaItem for restart and redirect handling.
            player = SimpleExoPlayer.Builder(this).build()

            // URL потока
            val mediaItem = MediaItem.fromUri(selectEntry)
            player!!.apply {
                addListener(object : Player.Listener {
                    // Only the ready state acts here. Ready while playing shows the pause icon and
                    // keeps the screen on; ready while paused shows the play icon and lets the
                    // screen turn off.
                    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                        when (playbackState) {
                            Player.STATE_READY -> {
                                if (playWhenReady && playbackState == Player.STATE_READY) {
                                    imageVideoPlay.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@ActivityURLPlayAllGroup, R.drawable.ic_pause
                                        )
                                    )
                                    // Воспроизведение началось
                                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                                } else {
                                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                                    imageVideoPlay.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@ActivityURLPlayAllGroup, R.drawable.ic_play
                                        )
                                    )
                                }
                            }

                            Player.STATE_IDLE -> {
                                // Плеер не начинал воспроизведение
                            }

                            Player.STATE_BUFFERING -> {
                                // Буферизация
                            }

                            Player.STATE_ENDED -> {
                                // Воспроизведение завершено
                            }

                            else -> {
                                // Другое состояние
                            }
                        }
                    }

                    // The end of a stream restarts the same item, so a finished live or file
                    // source loops. Reaching ready hides the progress bar and resyncs everything
                    // from the URI actually playing.
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        when (playbackState) {

                            Player.STATE_ENDED -> {

                                ProgressBar.visibility = View.VISIBLE

                                player?.apply {
                                    // Reuses the mediaItem captured when this player was created,
                                    // not the current preference value.
                                    setMediaItem(mediaItem)
                                    prepare()
                                    playWhenReady = true
                                }
                            }

                            Player.STATE_READY -> {
                                ProgressBar.visibility = View.GONE


                                // The URI of the loaded item is compared with each entry string,
                                // so the match depends on the stored entries matching the form the
                                // URI takes when converted back to a string.
                                val uri = player?.currentMediaItem?.playbackProperties?.uri

                                val startPlaylist = AllChannelsList

                                for (index in 0 until startPlaylist!!.length()) {
                                    val jsonObjectCategory: JSONObject = startPlaylist.getJSONObject(index)

                                    val getEntry = jsonObjectCategory.getString("entry")

                                    if (uri.toString() == getEntry) {
                                        textNameChannelURL.text = jsonObjectCategory.getString("name")

                                        sharedPref.edit().putString(
                                            "EntryPlaylistAllGroup",
                                            jsonObjectCategory.getString("entry")
                                        ).apply()

                                        sharedPref.edit().putString(
                                            "NamePlaylistAllGroup",
                                            jsonObjectCategory.getString("name")
                                        ).apply()

                                        // Ready can be reached more than once, for example after
                                        // rebuffering. Each time the channel moves to the top of
                                        // the recent file again, which leaves one copy because
                                        // addPlaylist removes the older one.
                                        addPlaylist(
                                            jsonObjectCategory.getString("name"),
                                            jsonObjectCategory.getString("tvgName"),
                                            jsonObjectCategory.getString("tvgLogo"),
                                            jsonObjectCategory.getString("groupTitle"),
                                            jsonObjectCategory.getString("entry"),
                                            jsonObjectCategory.getBoolean("favorites")
                                        )

                                        val isFavorite = getFavorites(
                                            jsonObjectCategory.getString("name"),
                                            jsonObjectCategory.getString("entry")
                                        )

                                        if (isFavorite == true) {
                                            imageFavoriteUrl.setImageDrawable(
                                                ContextCompat.getDrawable(
                                                    this@ActivityURLPlayAllGroup, R.drawable.ic_favorite_blue_plin
                                                )
                                            )

                                        } else {
                                            imageFavoriteUrl.setImageDrawable(
                                                ContextCompat.getDrawable(
                                                    this@ActivityURLPlayAllGroup, R.drawable.ic_favorite_blue_gol
                                                )
                                            )
                                        }
                                        // Returns from onPlaybackStateChanged once the playing
                                        // channel is found.
                                        return
                                    }
                                }
                            }
                        }
                    }

                    // Only an HTTP 302 response is retried, through a source that follows
                    // redirects between http and https. Every other failure shows the no-network
                    // dialog or the video-error dialog; for example, a 404 with a connection up
                    // opens the error dialog.
                    override fun onPlayerError(error: PlaybackException) {
                        super.onPlayerError(error)

                        // Обработка ошибки
                        val cause = error.cause

                        if (cause is HttpDataSource.InvalidResponseCodeException) {
                            // Проверка кода состояния HTTP
                            val responseCode = cause.responseCode
                            if (responseCode == 302) {
                                val httpDataSourceFactory =
                                    DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)

                                // The null argument means no transfer listener is attached; the
                                // HTTP factory handles network URIs.
                                val dataSourceFactory = DefaultDataSourceFactory(
                                    this@ActivityURLPlayAllGroup, null, httpDataSourceFactory
                                )

                                // The retry wraps the item in a progressive media source, so it is
                                // loaded as a single media file rather than a segmented stream.
                                val mediaSource =
                                    ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)

                                player?.apply {
                                    setMediaSource(mediaSource)
                                    prepare()
                                    playWhenReady = true
                                }
                            } else {
                                val isNetworkAvail = isNetworkAvailable(this@ActivityURLPlayAllGroup)

                                if (!isNetworkAvail) {
                                    showDialog(this@ActivityURLPlayAllGroup)
                                } else {
                                    showDialogVideoError(this@ActivityURLPlayAllGroup)
                                }
                            }
                        } else {
                            val isNetworkAvail = isNetworkAvailable(this@ActivityURLPlayAllGroup)

                            if (!isNetworkAvail) {
                                showDialog(this@ActivityURLPlayAllGroup)
                            } else {
                                showDialogVideoError(this@ActivityURLPlayAllGroup)
                            }
                        }

                    }
                })
            }

            // playWhenReady set to true starts playback as soon as enough data is buffered; the
            // progress bar stays visible until the listener sees ready.
            playerView.player = player
            player!!.setMediaItem(mediaItem)
            player!!.prepare()
            player!!.playWhenReady = true
        }


    }

    /**
     * Reloads the playlist file and sets the favorites flag of the first item whose name and entry
     * both match, under the UrlPlayAllGroup key. It then writes the whole object back to the file
     * named by FileNameAllGroup. With no match the file is rewritten unchanged, and when the file
     * is missing nothing is written.
     */
    fun updateFavorites(itemName: String, entry: String, newFavoritesValue: Boolean) {
        // Создание объекта JSONObject из файла плейлиста
        val jsonObject: JSONObject? = readPlaylistFile(this@ActivityURLPlayAllGroup)
        val saveGroupt = getSharedPreferences("myPrefs", MODE_PRIVATE)

        val UrlPlayAllGroup =
            saveGroupt.getString("UrlPlayAllGroup", "")

        val fileNameAllGroup =
            saveGroupt.getString("FileNameAllGroup", "")

        val startPlaylist = jsonObject?.optJSONArray(UrlPlayAllGroup) ?: JSONArray()

        // Проходимся по каждому элементу массива
        for (index in 0 until startPlaylist.length()) {
            val jsonObjectCategory = startPlaylist.getJSONObject(index)

            val getName = jsonObjectCategory.getString("name")
            val getEntry = jsonObjectCategory.getString("entry")

            // Если найден искомый элемент
            if (getName == itemName && getEntry == entry) {
                // Изменяем значение favorites на новое значение
                jsonObjectCategory.put("favorites", newFavoritesValue)
                // Only the first matching item is updated; later duplicates keep their old flag.
                break
            }
        }

        // Записываем обратно изменённый объект JSONObject в файл плейлиста

        // Get the file path
        val filePath = fileNameAllGroup?.let { File(this.filesDir, it) }

        // The write replaces the entire file contents, so all other groups in the object are saved
        // along with the change.
        if (jsonObject != null) filePath?.writeText(jsonObject.toString())

    }


    /**
     * The file name comes from FileNameAllGroup in this activity's preferences, and the context
     * argument only supplies the files directory. A missing file gives null, while unreadable JSON
     * makes the JSONObject constructor throw.
     */
    fun readPlaylistFile(context: Context): JSONObject? {
        val saved = getSharedPreferences("myPrefs", MODE_PRIVATE)

        val FileNameAllGroup =
            saved.getString("FileNameAllGroup", "")

        // Get the file path
        val filePath = FileNameAllGroup?.let { File(context.filesDir, it) }!!
        if (filePath.exists()) {
            val jsonString = filePath.readText()
            return JSONObject(jsonString)
        }
        return null
    }

    /**
     * Overwrites the named file in the app's files directory with the compact JSON text; writeText
     * uses UTF-8 by default.
     */
    fun writeAllPlaylistsFile(
        context: Context, playlistName: String, jsonObject: JSONObject
    ) {
        val file = File(context.filesDir, playlistName)
        val jsonString = jsonObject.toString()

        file.writeText(jsonString)
    }


    /**
     * activeNetworkInfo is null when there is no default network, which counts as offline here.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected

    }

    /**
     * For example, 460dp at density 2.625 is 1207.5 pixels, and toInt truncates it to 1207.
     */
    fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics
        ).toInt()
    }

    /**
     * Applies the error dialog's width rule on rotation: 460dp in landscape, full width in
     * portrait. Before the first error dialog, linearLayout6 is null and the safe calls skip all
     * of it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            val layoutParams = linearLayout6?.layoutParams
            layoutParams?.width =
                dpToPx(460) // здесь 460dp - ширина, которую вы хотите установить
            linearLayout6?.layoutParams = layoutParams


        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val layoutParams = linearLayout6?.layoutParams
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            linearLayout6?.layoutParams = layoutParams
        }
    }

    /**
     * Returns the favorites flag of the first item matching both name and entry in the current
     * group's source array. Returns null when the file is missing, the UrlPlayAllGroup key is
     * absent or no item matches.
     */
    fun getFavorites(name: String, entry: String): Boolean? {
        // Создание объекта JSONObject из файла плейлиста
        val jsonObject: JSONObject? = readPlaylistFile(this@ActivityURLPlayAllGroup)
        val saveGroupt = getSharedPreferences("myPrefs", MODE_PRIVATE)

        val UrlPlayAllGroup =
            saveGroupt.getString("UrlPlayAllGroup", "")

        val startPlaylist = jsonObject?.optJSONArray(UrlPlayAllGroup) ?: JSONArray()

        // Проходимся по каждому элементу массива
        for (index in 0 until startPlaylist.length()) {
            val jsonObjectCategory = startPlaylist.getJSONObject(index)

            val getName = jsonObjectCategory.getString("name")
            val getEntry = jsonObjectCategory.getString("entry")

            // Если найден искомый элемент
            if (getName == name && getEntry == entry) {
                // Возвращаем соответствующее значение favorites
                return jsonObjectCategory.getBoolean("favorites")
            }
        }

        // Если элемент не найден или нет значения favorites, возвращаем null
        return null
    }

    /**
     * Keeps a most-recent-first list under "channels" in a file whose name joins "recentAll" with
     * the two file-name preferences. The new channel goes to index 0, followed by every earlier
     * item except an identical one, so adding B to [A, B, C] gives [B, A, C].
     */
    fun addPlaylist(
        name: String,
        tvgName: String,
        tvgLogo: String,
        groupTitle: String,
        entry: String,
        favorites: Boolean
    ) {
        val playerSaved = getSharedPreferences("myPrefs", MODE_PRIVATE)
        // Concatenating both preferences gives each playlist its own recent file, separate from
        // the playlist file itself.
        val playlistFilename = "recentAll" + playerSaved!!.getString("FileNameAllGroup", "") +
            playerSaved!!.getString("dopFileNameAllGroup", "")

        println("10 FileNameRecentChannel $playlistFilename")

        // Получаем текущий каталог приложения
        val file = File(
            this!!.filesDir, playlistFilename
        )

        // Читаем существующий файл или создаем новый полный JSON объект
        val existingJson = if (file.exists()) {
            // Parsing the existing object keeps any other top-level keys, because only "channels"
            // is replaced below.
            JSONObject(file.readText())
        } else {
            JSONObject()
        }

        // Получаем существующий массив "channels" или создаем новый массив, если его нет
        val channelsArray = existingJson.optJSONArray("channels") ?: JSONArray()

        // Создаем новый JSONObject для добавления
        val newPlaylist = JSONObject()
        newPlaylist.put("name", name)
        newPlaylist.put("tvgName", tvgName)
        newPlaylist.put("tvgLogo", tvgLogo)
        newPlaylist.put("groupTitle", groupTitle)
        newPlaylist.put("entry", entry)
        newPlaylist.put("favorites", favorites)

        // Создаем новый JSONArray
        val newArray = JSONArray()

        // Добавляем новый плейлист
        newArray.put(0, newPlaylist)

        for (index in 0 until channelsArray.length()) {
            val jsonObjectCategory = channelsArray.getJSONObject(index)

            val getName = jsonObjectCategory.getString("name")
            val getTVG_Name = jsonObjectCategory.getString("tvgName")
            val getLogo = jsonObjectCategory.getString("tvgLogo")
            val getGroup = jsonObjectCategory.getString("groupTitle")
            val getURL = jsonObjectCategory.getString("entry")

            // An old item is dropped only when all five text fields match; the favorites flag is
            // not compared, so an item that differs only in that flag is still replaced.
            if (getName != name || getTVG_Name != tvgName || getLogo != tvgLogo || getGroup != groupTitle || getURL != entry) {
                newArray.put(jsonObjectCategory)
            }
        }

        // Обновляем массив "channels" в существующем JSON объекте
        existingJson.put("channels", newArray)

        // Записываем обновленный JSON объект в файл
        val newJson = existingJson.toString()
        // Rewrites the whole recent file on each call; nothing in this method limits how many
        // items it holds.
        file.writeText(newJson)
    }
}
