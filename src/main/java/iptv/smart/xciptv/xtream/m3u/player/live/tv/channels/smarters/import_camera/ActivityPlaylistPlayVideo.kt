/*
 * Plays entries from a locally stored video playlist full screen with ExoPlayer and lets the user
 * step through the rest of that playlist. The current entry is kept in the "myPrefs" shared
 * preferences as a videoUri and a name. Every switch writes those two keys first and then calls
 * startChannelsSelect. That comes from the next and previous buttons, the error dialog or a ready
 * player. startChannelsSelect reloads the playlist into urlList and AllChannelsList, releases the
 * old player and builds a new one from the stored URI. Overlay controls handle locking, resizing,
 * picture-in-picture, favorites, a sleep timer, and seek bars that drive system volume and screen
 * brightness.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera

import android.annotation.SuppressLint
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
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.MyTimePicker
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.SleepTimer
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.applyEdgeToEdgeInsets
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_ACTION
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_LISNII_ACTIVITY
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_SLEEP_TIMER
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Screen that owns the ExoPlayer used for playlist playback. The player, both lists and the
 * overlay views are fields so that the listeners wired in onCreate, the player listener and the
 * lifecycle callbacks all act on the same objects.
 */
@Suppress("UNREACHABLE_CODE")
class ActivityPlaylistPlayVideo : AppCompatActivity() {
    private lateinit var playerView: PlayerView
    /**
     * Replaced on every channel switch: startChannelsSelect releases the previous instance and
     * assigns a fresh one, so listeners read this field at call time rather than keeping their own
     * reference.
     */
    private lateinit var player: SimpleExoPlayer
    private lateinit var imageClose: ImageView
    private lateinit var textNameChannelURL: TextView
    private lateinit var imageFavoriteUrl: ImageView
    /**
     * Loading indicator; made visible whenever a switch starts and hidden when the player reaches
     * STATE_READY.
     */
    private lateinit var ProgressBar: ProgressBar
    private lateinit var imageList: ImageView
    private lateinit var imageExoNext: ImageView
    private lateinit var imageExoPrev: ImageView
    private lateinit var linearLayoutTopMenu: LinearLayout
     private lateinit var linearLayoutCenterMenu: LinearLayout
    private lateinit var imageScreenOrientation: ImageView
    private lateinit var imageLock: ImageView
    private lateinit var imageSleepTimer: ImageView
    private lateinit var seek_bar_brightness: SeekBar
    private lateinit var seek_bar_sound: SeekBar
    /**
     * Container inside the error dialog; stays null until showDialogVideoError has run, so the ?.
     * calls in onConfigurationChanged do nothing before then.
     */
    private var linearLayout6: LinearLayout? = null
    /**
     * Most recently built error dialog; each call to showDialogVideoError replaces it with a new
     * one.
     */
    private var bottomSheetDialogVideo: Dialog? = null
    var shouldMute = false
    /**
     * videoUri strings in playlist file order, filled by startChannels. Next and previous moves
     * find the current entry with indexOf, so if a URI appears twice its first occurrence decides
     * the position.
     */
    var urlList: List<String>? = null
    private lateinit var imageSound: ImageView
    private lateinit var ImageLum: ImageView
    private lateinit var layoutBlocked: LinearLayout
    private lateinit var imageVideoPlay: ImageView
    private lateinit var imageResize: ImageView
    /**
     * Direction the error dialog offers: true after a forward move, false after a backward one,
     * then corrected for the ends of the list in showDialogVideoError.
     */
    var NextButton = true
    private lateinit var CustomControllerLayout: ConstraintLayout
    /**
     * Same entries as urlList, as JSON objects holding only name and videoUri, in the same order;
     * used to map a URI back to its display name.
     */
    var AllChannelsList: JSONArray? = null
    private lateinit var recyclerListPlayer: RecyclerView
    /**
     * Held so onDestroy can unregister it; set once by setUpSeekBar.
     */
    private var volumeChangeReceiver: BroadcastReceiver? = null
    /**
     * Current brightness observer. setUpSeekBarLum unregisters the old one before registering a
     * new one, so only one is registered at a time even though onResume repeats the setup.
     */
    private var brightnessObserver: ContentObserver? = null


    /**
     * One receiver handles the three local broadcast actions registered in onCreate. FINISH_ACTION
     * always closes the activity and its task. FINISH_SLEEP_TIMER resets the timer icon if
     * SleepTimer no longer reports running, pauses and finishes. FINISH_LISNII_ACTIVITY closes the
     * activity only when it is not in picture-in-picture, so a PiP window outlasts that broadcast.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == FINISH_ACTION) {
                finish()
                finishAndRemoveTask()
            } else if (intent.action == FINISH_SLEEP_TIMER) {
                val sleepTimerOn = SleepTimer.getInstance(context).isRunning
                if(!sleepTimerOn){
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sleep_timer))
                }
                // Pausing here also covers picture-in-picture, where onPause leaves the player
                // running.
                player.pause()
                finish()
            }else if (intent.action == FINISH_LISNII_ACTIVITY) {
                if (!isInPictureInPictureMode) {
                    finish()
                    finishAndRemoveTask()
                }
            }
        }
    }



    /**
     * Binds the views, wires every control, registers the broadcast receiver and starts playback
     * of the entry stored in preferences. startChannelsSelect must run before the adapter is built
     * further down, because it is what fills AllChannelsList and urlList from the playlist file,
     * and both are asserted non-null there.
     */
    @SuppressLint("MissingInflatedId", "CutPasteId", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Edge-to-edge drawing plus the immersive sticky flag hides the navigation bar, which a
        // swipe brings back only briefly.
        enableEdgeToEdge()
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        setContentView(R.layout.activity_playlist_play_video)
        applyEdgeToEdgeInsets(R.id.root_container)
        // The screen is kept on from the start; the player listener later clears and restores this
        // flag as playback pauses and resumes.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        playerView = findViewById(R.id.player_view)
        imageClose = findViewById(R.id.imageClose)
        imageFavoriteUrl = findViewById(R.id.imageFavoriteUrl)
        textNameChannelURL = findViewById(R.id.textNameChannelURL)
        ProgressBar = findViewById(R.id.progressBar)
        // The activity itself, captured by the listeners below for drawables and the sleep timer.
        val context: Context = this
        imageScreenOrientation = findViewById(R.id.imageScreenOrientation)
        imageList = findViewById(R.id.imageList)
        imageExoNext = findViewById(R.id.imageExoNext)
        imageExoPrev = findViewById(R.id.imageExoPrev)
        imageLock = findViewById(R.id.imageLock)
        linearLayoutTopMenu = findViewById(R.id.linearLayoutTopMenu)
        linearLayoutCenterMenu = findViewById(R.id.linearLayoutCenterMenu)
        imageFavoriteUrl.visibility = View.GONE
        imageSleepTimer = findViewById(R.id.imageSleepTimer)
        seek_bar_brightness = findViewById(R.id.seek_bar_brightness)
        seek_bar_sound = findViewById(R.id.seek_bar_sound)
        ImageLum = findViewById(R.id.ImageLum)
        imageSound = findViewById(R.id.imageSound)
        recyclerListPlayer = findViewById(R.id.recyclerListPlayer)

        // Both seek bars are set up before playback starts; setUpSeekBar also registers the volume
        // receiver that onDestroy unregisters.
        setUpSeekBar(seek_bar_sound)
        setUpSeekBarLum(seek_bar_brightness)
        layoutBlocked = findViewById(R.id.layoutBlocked)
        imageVideoPlay = findViewById(R.id.imageVideoPlay)
        imageResize = findViewById(R.id.imageResize)
        CustomControllerLayout = findViewById(R.id.CustomControllerLayout)
        // Tap target over the video that toggles the overlays.
        val layoutClick: LinearLayout = findViewById(R.id.layoutClick)


        // Current resize mode, cycled 1..5 by imageResize
        var width = 1


        // The cast requires the layout to place player_view directly inside an
        // AspectRatioFrameLayout; any other parent makes it throw ClassCastException.
        val aspectRatioFrameLayout = playerView.parent as AspectRatioFrameLayout
        imageResize.setOnClickListener {
            imageResize.alpha = 0.2f
            val animation = imageResize.animate()
            animation.interpolator = LinearInterpolator()
            animation.duration = 200
            animation.alpha(1f)
            animation.startDelay = 200
            animation.start()
            // Each tap applies the mode for the current value and then advances it. 9.toFloat()
            // binds before the division, so 16 / 9.toFloat() is 16 / 9.0f, about 1.778, not the
            // integer 1. Likewise 16:10 gives 1.6 and 4:3 about 1.333. The cycle from 1 is: fill
            // with no ratio, then fit at 16:9, then fit at 16:10, then fit at 4:3, then fit with
            // ratio 0, and then back to 1.
            when (width) {
                1 -> {
                    aspectRatioFrameLayout.setAspectRatio(0f)
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                    width += 1
                }

                2 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    aspectRatioFrameLayout.setAspectRatio(16 / 9.toFloat())
                    width += 1
                }
                3 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    aspectRatioFrameLayout.setAspectRatio(16 / 10.toFloat())

                    width += 1
                }

                4 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    aspectRatioFrameLayout.setAspectRatio(4 / 3.toFloat())
                    width += 1
                }


                else -> {

                    aspectRatioFrameLayout.setAspectRatio(0f)
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    width = 1

                }
            }

            playerView.player = player
        }
        // Lock state shared by the three listeners below. While it is true, taps on layoutClick
        // toggle only the lock overlay and the controller stays hidden.
        var layoutBlockedt = false

        // A tap on the video area switches one overlay between VISIBLE and INVISIBLE, chosen by
        // the lock state.
        layoutClick.setOnClickListener {
            if (layoutBlockedt) {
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



        // Locking hides the controller, shows the lock overlay and sets the flag; the lock
        // overlay's own listener is the only way back.
        imageLock.setOnClickListener {
            imageLock.alpha = 0.2f
            val animation = imageLock.animate()
            animation.interpolator = LinearInterpolator()
            animation.duration = 200
            animation.alpha(1f)
            animation.startDelay = 200
            animation.start()
            CustomControllerLayout.visibility = View.INVISIBLE
            layoutBlocked.visibility = View.VISIBLE
            layoutBlockedt = true
        }



        // Unlocking restores the controller and sets the list button to its unselected icon; the
        // list's own visibility is left as it was.
        layoutBlocked.setOnClickListener {
            layoutBlocked.alpha = 0.2f
            val animation = layoutBlocked.animate()
            animation.interpolator = LinearInterpolator()
            animation.duration = 200
            animation.alpha(1f)
            animation.startDelay = 200
            animation.start()
            layoutBlockedt = false
            CustomControllerLayout.visibility = View.VISIBLE
            layoutBlocked.visibility = View.INVISIBLE
            imageList.setImageDrawable(
                ContextCompat.getDrawable(
                    this@ActivityPlaylistPlayVideo,
                    R.drawable.ic_format_list_bulleted_blue_bg
                )
            )

        }

        // Only starts or stops playback. The play/pause icon is updated by the player listener
        // when the ready state reports the new playWhenReady.
        imageVideoPlay.setOnClickListener {
            if (player.isPlaying) {
                player.pause()
            } else {
                player.play()
            }
        }


        // The same receiver object is registered once per action;
        // LocalBroadcastManager.unregisterReceiver in onDestroy removes all three registrations at
        // once.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter(FINISH_ACTION))
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter(FINISH_SLEEP_TIMER))
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter(FINISH_LISNII_ACTIVITY))
        val mInstance : SleepTimer = SleepTimer.getInstance(context)
        // One picker instance is created here and reused on every tap.
        val mMyTimePicker = MyTimePicker(context)
        imageSleepTimer.setOnClickListener{
            imageSleepTimer.alpha = 0.2f
            val animation = imageSleepTimer.animate()
            animation.interpolator = LinearInterpolator()
            animation.duration = 200
            animation.alpha(1f)
            animation.startDelay = 0
            animation.start()
            mMyTimePicker.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialog)
            mMyTimePicker.isCancelable = false
            // A time of 0:00:00 means off: the timer is stopped and the idle icon shown. Any other
            // value, such as 0:30:00, is passed to SleepTimer and started, and the running icon is
            // shown.
            mMyTimePicker.setOnTimeSetOption("Set time") { hour: Int, minute: Int, second: Int ->
                if(hour == 0 && minute == 0 && second == 0){
                    mInstance.stopTimer()
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sleep_timer))
                }else{
                    mInstance.setTime(hour, minute, second)
                    mInstance.startTimer()
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sleep_timer_play))
                }

            }

            // On cancel the picker reports whether a timer is running, and the icon follows that
            // flag.
            mMyTimePicker.setOnCancelOption { sleepTimerOn ->
                println("SleepTimerDRDD7 $sleepTimerOn")
                if(sleepTimerOn){
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sleep_timer_play))
                }else{
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sleep_timer))
                }
            }
            mMyTimePicker.show(supportFragmentManager,"bg_list_favorites")
        }

        // All playlist state is read from and written to this preferences file.
        // VideoUriPlaylistSelectPlaylist and NamePlaylistSelectVideo name the current entry and
        // are what startChannelsSelect plays.
        val sharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)


        // Moves one entry forward. player_next is incremented on every tap, whether or not a move
        // happens. Example: with urlList [u0, u1, u2] and u1 current, the index is 1 and 1 + 1 <
        // 3, so u2 plays. With u2 current, 3 < 3 fails and nothing changes. A current URI not in
        // the list gives -1 and is ignored too.
        imageExoNext.setOnClickListener{
            imageExoNext.alpha = 0.2f
            val animation = imageExoNext.animate()
            animation.interpolator = LinearInterpolator()
            animation.duration = 200
            animation.alpha(1f)
            animation.startDelay = 0
            animation.start()
            val nextNum = sharedPreferences.getInt("player_next", 0) + 1
            sharedPreferences.edit().putInt("player_next", nextNum).apply()
            val currentUri = sharedPreferences.getString("VideoUriPlaylistSelectPlaylist", "")

            // A null from getString is handled like a URI not in the list.
            val prevIndex = if (currentUri != null) urlList!!.indexOf(currentUri) else -1
            if (prevIndex != -1 && prevIndex + 1 < urlList!!.size) {
                if (::player.isInitialized) {
                    player.release() // Verifica si el reproductor fue inicializado antes de liberarlo
                }
                NextButton = true
                ProgressBar.visibility = View.VISIBLE
                // The favorite icon is first reset to the off drawable and corrected once the
                // matching entry is found.
                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_blue_gol))
                val videoUrl = urlList!![prevIndex+1]


                // Finds the entry whose videoUri equals the target and writes it to preferences
                // before startChannelsSelect, which reads those keys. apply updates the in-memory
                // values at once, so that read already sees the new entry.
                for (i in 0 until AllChannelsList!!.length()) {
                    val jsonObject = AllChannelsList!!.getJSONObject(i)
                    val channelUri = jsonObject.getString("videoUri")

                    if (videoUrl == channelUri) {
                        textNameChannelURL.text = jsonObject.getString("name")

                        sharedPreferences.edit().putString("VideoUriPlaylistSelectPlaylist", jsonObject.getString("videoUri")).apply()
                        sharedPreferences.edit().putString("NamePlaylistSelectVideo", jsonObject.getString("name")).apply()
                        // getFavorites returns null when the entry is absent, so only an explicit
                        // true shows the filled icon.
                        val favorites: Boolean? = getFavorites(jsonObject.getString("name"), jsonObject.getString("videoUri"))
                        if(favorites == true){
                            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_blue_plin))
                        }else{
                            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_blue_gol))
                        }

                        startChannelsSelect()


                        break // Sal del bucle una vez que se encuentra la coincidencia
                    }
                }
            }
        }


        // Mirrors the next button without the counter. It needs an index above 0, so the first
        // entry (index 0) and a URI not in the list (-1) leave playback unchanged. NextButton
        // becomes false so a later error dialog offers the previous entry.
        imageExoPrev.setOnClickListener{
            imageExoPrev.alpha = 0.2f
            val animation = imageExoPrev.animate()
            animation.interpolator = LinearInterpolator()
            animation.duration = 200
            animation.alpha(1f)
            animation.startDelay = 0
            animation.start()
            val currentUri = sharedPreferences.getString("VideoUriPlaylistSelectPlaylist", "")
            val prevIndex = if (currentUri != null) urlList!!.indexOf(currentUri) else -1
            if (prevIndex > 0) {
                if (::player.isInitialized) {
                    player.release() // Verifica si el reproductor fue inicializado antes de liberarlo
                }
                NextButton = false
                ProgressBar.visibility = View.VISIBLE
                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_blue_gol))
                val videoUrl = urlList!![prevIndex - 1]
                for (i in 0 until AllChannelsList!!.length()) {
                    val jsonObject = AllChannelsList!!.getJSONObject(i)
                    val channelUri = jsonObject.getString("videoUri")
                    if (videoUrl == channelUri) {
                        textNameChannelURL.text = jsonObject.getString("name")
                        sharedPreferences.edit().putString("VideoUriPlaylistSelectPlaylist", jsonObject.getString("videoUri")).apply()
                        sharedPreferences.edit().putString("NamePlaylistSelectVideo", jsonObject.getString("name")).apply()
                        val favorites: Boolean? = getFavorites(jsonObject.getString("name"), jsonObject.getString("videoUri"))
                        if(favorites == true){
                            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_blue_plin))
                        }else{
                            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_blue_gol))
                        }

                        startChannelsSelect()
                        break // Sal del bucle una vez que se encuentra la coincidencia
                    }
                }
            }
        }


        // Enters picture-in-picture; onPictureInPictureModeChanged then hides the overlays.
        imageScreenOrientation.setOnClickListener {
            imageScreenOrientation.alpha = 0.2f
            val animation = imageScreenOrientation.animate()
            animation.interpolator = LinearInterpolator()
            animation.duration = 200
            animation.alpha(1f)
            animation.startDelay = 200
            animation.start()
            enterPictureInPictureMode()
        }


        // Shows or hides the channel list and swaps the button between its selected and unselected
        // icons to match.
        imageList.setOnClickListener {
            if(recyclerListPlayer.visibility != View.VISIBLE) {
                recyclerListPlayer.visibility = View.VISIBLE
                imageList.setImageDrawable(ContextCompat.getDrawable(
                    this@ActivityPlaylistPlayVideo, R.drawable.ic_format_list_bulleted_blue_bg_select)
                )


            } else {
                recyclerListPlayer.visibility = View.GONE

                imageList.setImageDrawable(ContextCompat.getDrawable(
                    this@ActivityPlaylistPlayVideo, R.drawable.ic_format_list_bulleted_blue_bg)
                )
            }
        }


        // These two values are read once here. The favorite button below reads the current
        // channel from preferences on each tap.
        val nameChannels = sharedPreferences.getString("NamePlaylistSelectVideo", "")
        val videoUrl = sharedPreferences.getString("VideoUriPlaylistSelectPlaylist", "")

        // Builds the first player and fills AllChannelsList and urlList; the adapter and scroll
        // position below depend on both.
        startChannelsSelect()


        imageClose.setOnClickListener {
            finish()
        }
        // The !! assertions rely on getString returning its non-null default when a key is
        // missing.
        if (getFavorites(nameChannels!!, videoUrl!!) == true) {
            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_blue_plin))
        } else {
            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_blue_gol))
        }
        // Reads the current entry from preferences at tap time, so it follows channel switches. A
        // stored true turns the flag off, while false or a missing entry (null) turns it on. The
        // icon changes before the file is written.
        imageFavoriteUrl.setOnClickListener {
            val channelName = sharedPreferences.getString("NamePlaylistSelectVideo", "") ?: ""
            val currentUri = sharedPreferences.getString("VideoUriPlaylistSelectPlaylist", "") ?: ""
            val favorite: Boolean = getFavorites(channelName, currentUri) == true
            if(favorite){
                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_blue_gol))
                updateFavorites(channelName, currentUri, false)
            }else{
                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_blue_plin))
                updateFavorites(channelName, currentUri, true)
            }

        }


        val filesName = sharedPreferences.getString("FileNameSelectVideoPlaylist", "")

        // filesName is the same preferences value that startChannels uses to locate the playlist
        // file.
        val adapter = PlaylistDialogVideo(AllChannelsList!!, context, filesName!!)
        adapter.setActivityPlaylistPlayVideo(this)
        recyclerListPlayer.adapter = adapter
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        recyclerListPlayer.layoutManager = linearLayoutManager
        // Calculate the position of the highlighted item
        val highlightedItemPosition = urlList!!.indexOf(videoUrl)
        // indexOf yields -1 when the stored URI is not in urlList.
        val scrollPosition = highlightedItemPosition
        recyclerListPlayer.scrollToPosition(scrollPosition)


    }

    /**
     * Converts density-independent pixels to pixels for the current display and truncates toward
     * zero. For example, 460 dp gives 920 px at density 2.0 and 690 px at density 1.5.
     */
    fun dpToPx(dp: Int): Int {
        val displayMetrics = resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), displayMetrics).toInt()
    }

    /**
     * Keeps the error dialog's width in step with orientation once the dialog exists: 460 dp in
     * landscape, full width in portrait. Other orientation values leave it alone.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Verifica si la orientación actual es paisaje
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val layoutParams = linearLayout6?.layoutParams
            layoutParams?.width = dpToPx(460)
            linearLayout6?.layoutParams = layoutParams
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Restaura el tamaño original para la orientación vertical
            val layoutParams = linearLayout6?.layoutParams
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            linearLayout6?.layoutParams = layoutParams
        }
    }

    /**
     * Called from onPlayerError. Builds a new cancelable dialog with two buttons. Cancel closes
     * the dialog and the activity. The navigation button's direction comes from NextButton after
     * it is corrected for the ends of the list. urlList must already be filled.
     */
    @SuppressLint("MissingInflatedId", "CutPasteId", "SetTextI18n", "InflateParams")
    fun showDialogVideoError(context: Context) {
        bottomSheetDialogVideo = Dialog(context)
        bottomSheetDialogVideo?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        bottomSheetDialogVideo?.window?.decorView
            ?.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        // Set the cancelable attribute
        bottomSheetDialogVideo!!.setCancelable(true)
        // Set the content view
        bottomSheetDialogVideo!!.setContentView(R.layout.dialog_bottom_video_error)

        val Cancel: LinearLayout = bottomSheetDialogVideo!!.findViewById(R.id.Cancel)!!
        val next_video: LinearLayout = bottomSheetDialogVideo!!.findViewById(R.id.next_video)!!
        val textNext: TextView = bottomSheetDialogVideo!!.findViewById(R.id.textNext)!!
        val ImageNext: ImageView = bottomSheetDialogVideo!!.findViewById(R.id.ImageNext)!!
        val ImagePrev: ImageView = bottomSheetDialogVideo!!.findViewById(R.id.ImagePrev)!!
          // Stored in the field so onConfigurationChanged can resize it while the dialog is open.
          linearLayout6 = bottomSheetDialogVideo!!.findViewById<LinearLayout>(R.id.linearLayout6)!!



        // Same width rule as onConfigurationChanged, applied once when the dialog is built.
        val orientation = resources.configuration.orientation
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                linearLayout6?.let {
                    val layoutParams = it.layoutParams
                    layoutParams.width =
                        dpToPx(460)
                    it.layoutParams = layoutParams
                }

            }

            Configuration.ORIENTATION_PORTRAIT -> {
                linearLayout6?.let {
                    val layoutParams = it.layoutParams
                    // Restaura el tamaño original para la orientación vertical
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    it.layoutParams = layoutParams
                }
            }
        }

        // A transparent window background lets the layout's own background show; the window spans
        // the full width and wraps its content's height.
        bottomSheetDialogVideo!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        bottomSheetDialogVideo!!.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        Cancel.setOnClickListener {
            Cancel.alpha = 0.2f
            val animation = Cancel.animate()
            animation.interpolator = LinearInterpolator()
            animation.duration = 200
            animation.alpha(1f)
            animation.startDelay = 200
            animation.start()
            bottomSheetDialogVideo!!.dismiss()
            finish()
        }

        // With a single entry there is nowhere to move, so the navigation button is hidden but
        // keeps its space.
        if (urlList!!.size == 1) {
            next_video.visibility = View.INVISIBLE
        }

        val sharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val currentUri = sharedPreferences.getString("VideoUriPlaylistSelectPlaylist", "")

        // Corrects the direction at the ends of the list. For a list of size 3, index 2 (last)
        // sets false and index 0 sets true, while index 1 keeps the previous value. A URI not in
        // the list first sets false, then -1 <= 0 sets it back to true.
        if (currentUri != null) {
            val prevIndex = urlList!!.indexOf(currentUri)

            if (prevIndex != -1) {
                if (prevIndex + 1 >= urlList!!.size) {
                    NextButton = false
                }
            } else {
                NextButton = false
            }
            if (prevIndex <= 0) {
                NextButton = true
            }
        }
        // The label and the arrow shown follow the final NextButton value.
        if (NextButton) {
            textNext.text = context.getString(R.string.next_channel)
            ImageNext.visibility = View.VISIBLE
            ImagePrev.visibility = View.GONE
        } else {
            textNext.text = context.getString(R.string.prev_channel)
            ImageNext.visibility = View.GONE
            ImagePrev.visibility = View.VISIBLE
        }


        // Dismisses the dialog, then repeats the forward or backward move of imageExoNext or
        // imageExoPrev with their bounds checks, so a move that is out of range only closes the
        // dialog.
        next_video.setOnClickListener {
            next_video.alpha = 0.2f
            val animation = next_video.animate()
            animation.interpolator = LinearInterpolator()
            animation.duration = 200
            animation.alpha(1f)
            animation.startDelay = 200
            animation.start()
            bottomSheetDialogVideo!!.dismiss()
            // next play

            if (NextButton) {
                val nextNum = sharedPreferences.getInt("player_next", 0) + 1
                sharedPreferences.edit().putInt("player_next", nextNum).apply()

                val currentUri = sharedPreferences.getString("VideoUriPlaylistSelectPlaylist", "")

                val prevIndex = if (currentUri != null) urlList!!.indexOf(currentUri) else -1
                if (prevIndex != -1 && prevIndex + 1 < urlList!!.size) {
                    if (::player.isInitialized) {
                        player.release() // Verifica si el reproductor fue inicializado antes de liberarlo
                    }
                    NextButton = true
                    ProgressBar.visibility = View.VISIBLE
                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@ActivityPlaylistPlayVideo, R.drawable.ic_favorite_blue_gol))
                    val videoUrl1 = urlList!![prevIndex+1]

                    for (i in 0 until AllChannelsList!!.length()) {
                        val jsonObject1 = AllChannelsList!!.getJSONObject(i)
                        val channelUri1 = jsonObject1.getString("videoUri")

                        if (videoUrl1 == channelUri1) {

                            textNameChannelURL.text = jsonObject1.getString("name")

                            sharedPreferences.edit().putString("VideoUriPlaylistSelectPlaylist", jsonObject1.getString("videoUri")).apply()
                            sharedPreferences.edit().putString("NamePlaylistSelectVideo", jsonObject1.getString("name")).apply()
                            val favorites: Boolean? = getFavorites(jsonObject1.getString("name"), jsonObject1.getString("videoUri"))
                            if(favorites == true){
                                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@ActivityPlaylistPlayVideo, R.drawable.ic_favorite_blue_plin))
                            }else{
                                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@ActivityPlaylistPlayVideo, R.drawable.ic_favorite_blue_gol))
                            }
                            startChannelsSelect()
                            break // Sal del bucle una vez que se encuentra la coincidencia
                        }
                    }
                }
            } else {
                val currentUri = sharedPreferences.getString("VideoUriPlaylistSelectPlaylist", "")
                val prevIndex = if (currentUri != null) urlList!!.indexOf(currentUri) else -1
                if (prevIndex > 0) {
                    if (::player.isInitialized) {
                        player.release() // Verifica si el reproductor fue inicializado antes de liberarlo
                    }
                    NextButton = false
                    ProgressBar.visibility = View.VISIBLE
                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@ActivityPlaylistPlayVideo, R.drawable.ic_favorite_blue_gol))
                    val videoUrl2 = urlList!![prevIndex - 1]
                    for (i in 0 until AllChannelsList!!.length()) {
                        val jsonObject2 = AllChannelsList!!.getJSONObject(i)
                        val channelUri2 = jsonObject2.getString("videoUri")
                        if (videoUrl2 == channelUri2) {

                            textNameChannelURL.text = jsonObject2.getString("name")
                            sharedPreferences.edit().putString("VideoUriPlaylistSelectPlaylist", jsonObject2.getString("videoUri")).apply()
                            sharedPreferences.edit().putString("NamePlaylistSelectVideo", jsonObject2.getString("name")).apply()
                            val favorites: Boolean? = getFavorites(jsonObject2.getString("name"), jsonObject2.getString("videoUri"))
                            if(favorites == true){
                                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@ActivityPlaylistPlayVideo, R.drawable.ic_favorite_blue_plin))
                            }else{
                                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@ActivityPlaylistPlayVideo, R.drawable.ic_favorite_blue_gol))
                            }
                            startChannelsSelect()
                            break // Sal del bucle una vez que se encuentra la coincidencia
                        }
                    }
                }
            }
        }


        bottomSheetDialogVideo!!.show()
    }

    /**
     * Binds the seek bar to the music stream, with a range from 0 to the stream's maximum index.
     * Every progress change sets the stream volume with no flags, so no system volume panel
     * appears. The receiver below keeps the bar in sync with volume changes made elsewhere, such
     * as the hardware keys.
     */
    private fun setUpSeekBar(seekBar: SeekBar) {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        seekBar.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        seekBar.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Also fires for programmatic changes, such as the receiver syncing the bar, which
                // then sets the stream to the value it already has.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Registra BroadcastReceiver para escuchar cambios en el volumen
        val volumeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                seekBar.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            }
        }
        // The action is given as a raw string because it is not a public constant of AudioManager.
        val intentFilter = IntentFilter("android.media.VOLUME_CHANGED_ACTION")
        registerReceiver(volumeReceiver, intentFilter)
        // Stored for unregistering in onDestroy; setUpSeekBar runs only from onCreate, so one such
        // receiver is registered.
        volumeChangeReceiver = volumeReceiver
    }


    /**
     * Binds the seek bar to the system brightness setting, range 0 to 255. It runs from onCreate
     * and again from each onResume, and each run replaces the listener and the observer. Each run
     * also starts settingsRequested at false again, so coming back from the settings screen allows
     * one more request.
     */
    private fun setUpSeekBarLum(seekBar: SeekBar) {
        // Get the content resolver and the current window
        val contentResolver = contentResolver
        val currentWindow = window
        val brightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)

        // Set the maximum value for the seek bar
        seekBar.max = 255

        // Get the current brightness level and set it as the progress value for the SeekBar
        try {
            val currentBrightness =
                Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
            // If the setting cannot be read, the bar keeps the progress it had from the layout.
            seekBar.progress = currentBrightness
        } catch (e: Settings.SettingNotFoundException) {
            Log.e("Error", "Cannot access system brightness")
            e.printStackTrace()
        }

        // Set the onSeekBarChangeListener to handle user interactions
        var settingsRequested = false
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // With write permission, the value goes both to the system setting and to this window,
            // where it is scaled to 0..1; for example, progress 128 gives 128 / 255, about 0.502.
            // Without permission only a user drag opens the settings page, once per setup run, so
            // progress set by the observer never launches it.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Check if the app has permission to write settings
                if (Settings.System.canWrite(applicationContext)) {
                    // Update the system brightness and the window brightness
                    Settings.System.putInt(
                        contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS,
                        progress
                    )
                    val layoutParams = currentWindow.attributes
                    layoutParams.screenBrightness = progress / 255.0f
                    currentWindow.attributes = layoutParams
                } else if (fromUser && !settingsRequested) {
                    settingsRequested = true
                    // If the app does not have permission to write settings, open the settings screen
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    // The package URI opens the write-settings page for this app directly.
                    intent.data = Uri.parse("package:$packageName")
                    startActivity(intent)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Set up a content observer to update the SeekBar when the brightness changes
        val handler = Handler()
        // Removing the earlier observer first keeps a single registration across repeated calls.
        // The Handler created above uses the calling thread's looper, the main thread here, so
        // onChange can update the seek bar directly.
        brightnessObserver?.let { contentResolver.unregisterContentObserver(it) }
        contentResolver.registerContentObserver(
            brightnessUri,
            true,
            object : ContentObserver(handler) {
                override fun onChange(selfChange: Boolean, uri: Uri?) {
                    // Update the SeekBar progress with the new brightness value
                    try {
                        val newBrightness = Settings.System.getInt(
                            contentResolver,
                            Settings.System.SCREEN_BRIGHTNESS
                        )
                        // Setting progress here calls onProgressChanged with fromUser false. With
                        // write permission that writes the same value back; without it nothing
                        // happens.
                        seekBar.progress = newBrightness
                    } catch (e: Settings.SettingNotFoundException) {
                        Log.e("Error", "Cannot access system brightness")
                        e.printStackTrace()
                    }
                }
            }.also { brightnessObserver = it }
        )
    }


    /**
     * Plays the entry named by the preferences keys, in this order: release the old player, reload
     * the playlist file through startChannels, build a new player, attach it to playerView and
     * prepare it with playWhenReady true. Every channel switch in this class ends here, after
     * writing the keys this method reads.
     */
    @SuppressLint("SetTextI18n")
    fun startChannelsSelect() {
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

        if (::player.isInitialized) {
            player.release()
        }

        ProgressBar.visibility = View.VISIBLE
        val videoUrl = sharedPref.getString("VideoUriPlaylistSelectPlaylist", "")
        val urlTitle = sharedPref.getString("NamePlaylistSelectVideo", "")


        startChannels()
        textNameChannelURL.text = urlTitle
        if (videoUrl != null) {
            player = SimpleExoPlayer.Builder(this).build()
            val mediaItem = MediaItem.fromUri(videoUrl)
            player.addListener(object : Player.Listener {

                // Once the player is ready, ties the keep-screen-on flag and the play/pause icon
                // to playWhenReady. Paused shows the play icon and lets the screen sleep; playing
                // shows the pause icon and keeps the screen on.
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    if (!playWhenReady && playbackState == Player.STATE_READY) {
                        // El reproductor está listo pero no está reproduciendo
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        imageVideoPlay.setImageDrawable(ContextCompat.getDrawable(this@ActivityPlaylistPlayVideo, R.drawable.ic_play))
                    } else if (playWhenReady && playbackState == Player.STATE_READY) {
                        // El reproductor está reproduciendo
                        imageVideoPlay.setImageDrawable(ContextCompat.getDrawable(this@ActivityPlaylistPlayVideo, R.drawable.ic_pause))
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                }

                // Any playback error opens the navigation dialog built by showDialogVideoError.
                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                      showDialogVideoError(this@ActivityPlaylistPlayVideo)
                }

                override fun onPlaybackStateChanged(state: Int) {
                    when (state) {
                        Player.STATE_BUFFERING -> {
                            // La reproducción está en estado de búfer (cargando datos)
                        }

                        // When ready, the loading indicator is hidden and the entry is looked up
                        // again by the URI the player actually holds; the preferences keys, the
                        // title and the favorite icon are then rewritten. A null uri becomes the
                        // string "null", which matches no entry.
                        Player.STATE_READY -> {
                            ProgressBar.visibility = View.GONE
                            val currentMediaItem :MediaItem? = player.currentMediaItem
                            val uri: Uri? = currentMediaItem?.playbackProperties?.uri
                            // The media source is ready
                            for (i in 0 until AllChannelsList!!.length()) {
                                val jsonObject = AllChannelsList!!.getJSONObject(i)
                                val channelUri = jsonObject.getString("videoUri")

                                if (uri.toString() == channelUri) {
                                    textNameChannelURL.text = jsonObject.getString("name")

                                    sharedPref.edit().putString("VideoUriPlaylistSelectPlaylist", jsonObject.getString("videoUri")).apply()
                                    sharedPref.edit().putString("NamePlaylistSelectVideo", jsonObject.getString("name")).apply()
                                    val favorites: Boolean? = getFavorites(jsonObject.getString("name"), jsonObject.getString("videoUri"))
                                    if(favorites == true){
                                        imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@ActivityPlaylistPlayVideo, R.drawable.ic_favorite_blue_plin))
                                    }else{
                                        imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@ActivityPlaylistPlayVideo, R.drawable.ic_favorite_blue_gol))
                                    }
                                    break // Sal del bucle una vez que se encuentra la coincidencia
                                }
                            }
                        }

                        // At the end, the same item is set again and prepared. playWhenReady is
                        // set to true and then pause sets it back to false, so the video returns
                        // to its start and waits paused; the indicator hides again once the player
                        // is ready.
                        Player.STATE_ENDED -> {
                            // La reproducción ha terminado
                            ProgressBar.visibility = View.VISIBLE

                            player.setMediaItem(mediaItem)
                            player.prepare()
                            player.playWhenReady = true
                            player.pause()

                        }

                        Player.STATE_IDLE -> {
                            // El reproductor está inactivo
                        }
                    }
                }
            })
            playerView.player = player
            // ProgressiveMediaSource reads one media file or stream through
            // DefaultDataSourceFactory, which covers local and network URIs.
            val dataSourceFactory = DefaultDataSourceFactory(this)
            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaItem)
            player.setMediaSource(mediaSource)
            player.prepare()
            player.playWhenReady = true
        }

    }


    /**
     * Releases the player and removes every registration made in onCreate, setUpSeekBar and
     * setUpSeekBarLum; the fields are then cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::player.isInitialized) {
            player.release()
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        volumeChangeReceiver?.let { unregisterReceiver(it) }
        volumeChangeReceiver = null
        brightnessObserver?.let { contentResolver.unregisterContentObserver(it) }
        brightnessObserver = null
    }


    /**
     * In picture-in-picture the activity is paused but still visible, so the player keeps running
     * there.
     */
    override fun onPause() {
        super.onPause()
        // Pausar el reproductor ExoPlayer
        if (!isInPictureInPictureMode) {
            player.pause()
        }
    }

    /**
     * Entering picture-in-picture hides the controller and the channel list so only the video
     * shows. Leaving it restores the controller and the unselected list icon, which matches the
     * list hidden on entry.
     */
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if (isInPictureInPictureMode) {
            // El modo PIP se activó, haz cualquier cambio de diseño necesario aquí si es necesario
            CustomControllerLayout.visibility = View.GONE
            recyclerListPlayer.visibility = View.GONE
            player.volume = 1f
        } else {
            // El modo PIP se desactivó, haz cualquier cambio de diseño necesario aquí si es necesario
            CustomControllerLayout.visibility = View.VISIBLE
            imageList.setImageDrawable(ContextCompat.getDrawable(
                this@ActivityPlaylistPlayVideo, R.drawable.ic_format_list_bulleted_blue_bg)
            )
        }
    }


    /**
     * Refreshes state that may have changed while away: player volume back to 1, the brightness
     * binding, and the sleep-timer icon from SleepTimer's running flag.
     */
    override fun onResume() {
        super.onResume()

        player.volume = 1f
        setUpSeekBarLum(seek_bar_brightness)
        val sleepTimerOn = SleepTimer.getInstance(this).isRunning
        if(sleepTimerOn){
            imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer_play))
        }else{
            imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer))
        }
    }

    /**
     * Stopping while still in picture-in-picture finishes the activity and removes its task
     * instead of leaving it stopped in the background.
     */
    override fun onStop() {
        super.onStop()
        if (isInPictureInPictureMode) {
            finishAndRemoveTask()
        }
    }

    /**
     * Looks up one entry's favorite flag in the camera_playlist file. The array under the
     * UrlPlaySelectVideoPlaylist preference key is scanned for the first item whose name and
     * videoUri both match. Returns that item's favorites value, or null when the file, the array
     * or a match is missing. A matching item without a favorites field makes getBoolean throw
     * JSONException. Each call reads and parses the whole file.
     */
    fun getFavorites(name: String, entry: String) : Boolean? {
        val files = readPlaylistFile(this)
        var boolFavorites: Boolean? = null
        val sharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val selectedPlaylistName = sharedPreferences.getString("UrlPlaySelectVideoPlaylist", "")
        // Retrieve the selected playlist
        val selectedPlaylist = files?.optJSONArray(selectedPlaylistName) ?: JSONArray()
        for (i in 0 until selectedPlaylist.length()) {
            val item = selectedPlaylist.getJSONObject(i)

            if (item.getString("name") == name && item.getString("videoUri") == entry) {
                boolFavorites = item.getBoolean("favorites")
                break // Salir del bucle cuando se encuentre el elemento
            }
        }
        return boolFavorites
    }

    /**
     * Sets favorites on the first item matching both name and videoUri in the array chosen by
     * UrlPlaySelectVideoPlaylist. It then writes the whole object read from camera_playlist to the
     * file named by FileNameSelectVideoPlaylist. With no match the object is written unchanged;
     * with no camera_playlist file nothing is written.
     */
    fun updateFavorites(itemName: String, entry: String, newFavoritesValue: Boolean) {
        val files = readPlaylistFile(this)
        val sharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val selectPlaylist = sharedPreferences.getString("UrlPlaySelectVideoPlaylist", "")
        val fileName = sharedPreferences.getString("FileNameSelectVideoPlaylist", "")
        val selectedPlaylist = files?.optJSONArray(selectPlaylist) ?: JSONArray()
        for (i in 0 until selectedPlaylist.length()) {
            val item = selectedPlaylist.getJSONObject(i)

            if (item.getString("name") == itemName && item.getString("videoUri") == entry) { // Update 'favorites' field for the matching item
                item.put("favorites", newFavoritesValue)
                break // Salir del bucle una vez que se encuentra el elemento
            }
        }

        // Save the updated JSONObject back to the file
        if (files != null) {
            // writeText replaces any existing content of that file.
            val t: File? = fileName?.let { File(filesDir, it) }
            t?.writeText(files.toString())
        }
    }

    /**
     * Returns the camera_playlist file in internal storage parsed as one JSON object, or null when
     * the file does not exist; invalid JSON throws JSONException.
     */
    fun readPlaylistFile(context: Context): JSONObject? {
        val file = File(context.filesDir, "camera_playlist")
        return if (file.exists()) JSONObject(file.readText())
        else null
    }

    /**
     * Replaces the content of the file named playlistName in internal storage with the object's
     * JSON text, creating the file if needed.
     */
    fun writeAllPlaylistsFile(context: Context, playlistName: String, jsonObject: JSONObject) {
        val file = File(context.filesDir, playlistName) // Nombre del archivo basado en el nombre de la lista de reproducción
        file.writeText(jsonObject.toString())
    }

    // Función para verificar si hay conexión a Internet
    fun isNetworkAvailable(context: Context): Boolean {
        // True only when an active network exists and reports itself connected; no active network
        // gives false.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }


    /**
     * Reads the file named urlPlaylistSelect from internal storage, expecting a JSON object whose
     * key is that same name. Each item's name and videoUri are copied into a new array, and other
     * fields such as favorites are dropped. Example: a file list1 holding {"list1": [{"name": "A",
     * "videoUri": "u1", "favorites": true}]} yields [{"name": "A", "videoUri": "u1"}]. A missing
     * file or key gives an empty array; an item without name or videoUri throws JSONException.
     */
    private fun getJSONArrayFromFile(urlPlaylistSelect: String): JSONArray {
        // Obtener la ruta del archivo
        val file = File(filesDir, urlPlaylistSelect)

        // Inicializar el JSONArray que contendrá los datos procesados
        val jsonArray = JSONArray()

        // Verificar si el archivo existe
        if (file.exists()) {
            // Leer el contenido del archivo y crear un objeto JSON
            val jsonObject = JSONObject(file.readText())

            // Verificar si el JSONObject contiene la clave deseada
            if (jsonObject.has(urlPlaylistSelect)) {
                val videoArray = jsonObject.getJSONArray(urlPlaylistSelect)
                val arraySize = videoArray.length()

                // Iterar sobre los elementos del JSONArray original
                for (i in 0 until arraySize) {
                    val videoObject = videoArray.getJSONObject(i)
                    val videoUriString = videoObject.getString("videoUri")
                    val nameString = videoObject.getString("name")
                    // Parsear el Uri
                    val videoUri = Uri.parse(videoUriString)

                    // Construir un JSONObject con los datos procesados
                    val jsonObjectProcessed = JSONObject()
                    jsonObjectProcessed.put("name", nameString)
                    jsonObjectProcessed.put("videoUri", videoUri.toString())

                    // Agregar el JSONObject al JSONArray
                    jsonArray.put(jsonObjectProcessed)
                }
            }
        }

        return jsonArray
    }


    /**
     * Fills urlList and AllChannelsList from the playlist file named by
     * FileNameSelectVideoPlaylist. Both fields are assigned inside the loop, so an empty or
     * missing playlist leaves them as they were, which is null before the first successful load.
     * AllChannelsList is the same array the URIs are taken from, so the two match index for index.
     */
    @SuppressLint("SuspiciousIndentation")
    fun startChannels() {
        val sharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val filesName     = sharedPreferences.getString("FileNameSelectVideoPlaylist", "")

        // Inside this method the local name JSONArray refers to this value, not to the class.
        val JSONArray: JSONArray? =  filesName?.let { getJSONArrayFromFile(it) }

        val urlList = mutableListOf<String>()
        if (JSONArray != null) {
            for (i in 0 until JSONArray.length()) {
                val jsonObject = JSONArray.getJSONObject(i)
                val videoUrl = jsonObject.getString("videoUri")
                val titleChannel = jsonObject.getString("name")
                urlList.add(videoUrl)

                AllChannelsList = JSONArray
                this.urlList = urlList
            }
        }

    }
}
