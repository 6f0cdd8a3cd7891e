/*
 * Plays one channel at a time from a recent-channels list stored as JSON in the app's files
 * directory, using ExoPlayer, with an overlay for aspect ratio, screen lock, volume, brightness,
 * sleep timer, favorites, next/previous and picture-in-picture. The current channel lives in the
 * "myPrefs" SharedPreferences under EntryPlaylistSelectAllRecentPlaylist and
 * NamePlaylistSelectAllRecentPlaylist, and every switch writes those keys first and then calls
 * startChannelsSelect, which reads them back. startChannelsSelect releases any old player, refills
 * urlList and AllChannelsList from the recent file through startChannels, and then builds a new
 * player for the stored entry. Favorite flags are kept in a separate playlists file, named by
 * FileNameSelectAllRecentPlaylist, inside the array keyed by UrlPlaySelectAllRecentPlaylist.
 * onCreate has to run startChannelsSelect before it builds the list adapter, because that call is
 * what fills the channel list the adapter receives.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_recent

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
import androidx.fragment.app.DialogFragment
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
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

class PlaylistActivityURLPlayAllRecent : AppCompatActivity() {
    /**
     * Entry strings of the recent channels, in file order; next and previous work by index into
     * this list. It stays null until startChannels assigns it, and every call replaces it with a
     * fresh list.
     */
    var urlList: List<String>? = null
    var shouldMute = false
    /**
     * The "channels" array of the recent file. It is searched by its "entry" field to recover a
     * channel's name, and it lists the same entries in the same order as urlList.
     */
    private var AllChannelsList: JSONArray? = null
    /**
     * The playback-error dialog; showDialogVideoError builds a new one on each call and keeps only
     * the latest.
     */
    private var bottomSheetDialogVideo: Dialog? = null
    /**
     * The no-network dialog; showDialog replaces it with a new instance on each call.
     */
    private var DialogInternetConection: Dialog? = null
    /**
     * Direction of the last channel switch: true after Next, false after Previous.
     * showDialogVideoError adjusts it at the list ends and uses it to choose whether the error
     * dialog offers the next or the previous channel.
     */
    private var NextButton = true
    private lateinit var imageVideoPlay: ImageView
    private lateinit var imageLock: ImageView
    private lateinit var layoutBlocked: LinearLayout
    private lateinit var imageResize: ImageView
    private lateinit var CustomControllerLayout: ConstraintLayout
    private lateinit var imageFavoriteUrl: ImageView
    private lateinit var textNameChannelURL: TextView
    private lateinit var player: SimpleExoPlayer
    private lateinit var playerView: PlayerView
    private lateinit var recyclerListPlayer: RecyclerView
    private lateinit var seek_bar_sound: SeekBar
    private lateinit var seek_bar_brightness: SeekBar
    private lateinit var linearLayoutTopMenu: LinearLayout
    private var bottomSheetDialog: BottomSheetDialog? = null
    private lateinit var imageClose: ImageView
    private lateinit var imageScreenOrientation: ImageView
    private lateinit var imageList: ImageView
    private lateinit var imageExoNext: ImageView
    private lateinit var imageExoPrev: ImageView
    /**
     * The content panel of the error dialog. It stays null until showDialogVideoError runs, and
     * onConfigurationChanged resizes it while that dialog exists.
     */
    private var linearLayout6: LinearLayout? = null
    private lateinit var ImageLum: ImageView
    private lateinit var imageSound: ImageView
    private lateinit var linearLayoutCenterMenu: LinearLayout
    private lateinit var ProgressBar: ProgressBar
    private lateinit var imageSleepTimer: ImageView
    /**
     * Kept so that onDestroy can unregister the volume broadcast receiver registered in
     * setUpSeekBar.
     */
    private var registeredVolumeReceiver: BroadcastReceiver? = null
    /**
     * Kept so that setUpSeekBarLum can drop the previous brightness observer before adding a new
     * one, and so that onDestroy can remove the last one.
     */
    private var registeredBrightnessObserver: ContentObserver? = null


    fun getAllChannelsList(): JSONArray? {
        return AllChannelsList
    }

    /**
     * startChannels is the only caller shown here; it passes null when the recent file is absent
     * or has no "channels" array.
     */
    fun setAllChannelsList(allChannelsList: JSONArray?) {
        this.AllChannelsList = allChannelsList
    }

    fun getNextButton(): Boolean {
        return NextButton
    }

    fun setNextButton(nextButton: Boolean) {
        this.NextButton = nextButton
    }


    /**
     * Keeps the error dialog's panel in step with rotation: 460 dp wide in landscape and full
     * width in portrait. If no error dialog has been built yet, linearLayout6 is null and both
     * branches change nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Определяем ориентацию экрана
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Переход в ландшафтную ориентацию
            // Конвертируем dp в пиксели
            val param: ViewGroup.LayoutParams? = linearLayout6?.layoutParams
            if (param != null) {
                // The width in pixels depends on screen density, for example 460 dp becomes 920 px
                // at density 2.0.
                param.width = dpToPx(460)
            } // 460 dp
            linearLayout6?.layoutParams = param


        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Переход в портретную ориентацию

            val param: ViewGroup.LayoutParams? = linearLayout6?.layoutParams
            if (param != null) {
                param.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            linearLayout6?.layoutParams = param

        }
    }

    // Функция для конвертации dp в пиксели
    fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        ).toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Установка полноэкранного режима
        enableEdgeToEdge()
        var view = window.decorView
        // The immersive-sticky flag together with hide-navigation hides the navigation bar; a
        // swipe shows it only for a moment before it hides again.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        setContentView(R.layout.activity_playlist_urlplay_all_recent)
        applyEdgeToEdgeInsets(R.id.root_container)

        // The screen is kept awake from the start; the player listener later clears this flag on
        // pause and sets it again on play.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        playerView = findViewById<PlayerView>(R.id.player_view)

        imageClose = findViewById<ImageView>(R.id.imageClose)
        imageFavoriteUrl = findViewById<ImageView>(R.id.imageFavoriteUrl)
        textNameChannelURL = findViewById<TextView>(R.id.textNameChannelURL)
        ProgressBar = findViewById<ProgressBar>(R.id.progressBar)
        imageScreenOrientation = findViewById<ImageView>(R.id.imageScreenOrientation)
        imageList = findViewById<ImageView>(R.id.imageList)

        imageExoNext = findViewById<ImageView>(R.id.imageExoNext)
        imageExoPrev = findViewById<ImageView>(R.id.imageExoPrev)
        imageLock = findViewById<ImageView>(R.id.imageLock)
        linearLayoutTopMenu = findViewById<LinearLayout>(R.id.linearLayoutTopMenu)
        linearLayoutCenterMenu = findViewById<LinearLayout>(R.id.linearLayoutCenterMenu)
        layoutBlocked = findViewById<LinearLayout>(R.id.layoutBlocked)
        recyclerListPlayer = findViewById<RecyclerView>(R.id.recyclerListPlayer)
        seek_bar_brightness = findViewById<SeekBar>(R.id.seek_bar_brightness)
        seek_bar_sound = findViewById<SeekBar>(R.id.seek_bar_sound)
        ImageLum = findViewById<ImageView>(R.id.ImageLum)
        imageSound = findViewById<ImageView>(R.id.imageSound)

        // Both seek bars are wired up here. Each registers a system listener (a volume receiver
        // and a brightness observer) that is removed in onDestroy.
        setUpSeekBar(seek_bar_sound)
        setUpSeekBarLum(seek_bar_brightness)

        imageSleepTimer = findViewById<ImageView>(R.id.imageSleepTimer)
        imageVideoPlay = findViewById<ImageView>(R.id.imageVideoPlay)
        imageResize = findViewById<ImageView>(R.id.imageResize)
        CustomControllerLayout = findViewById<ConstraintLayout>(R.id.CustomControllerLayout)
        var layoutClick = findViewById<LinearLayout>(R.id.layoutClick)

        // This counter is captured by the resize click handler, so it survives between clicks and
        // cycles from 1 through 5.
        var clickCount = 1
        // This cast requires the layout to place the PlayerView directly inside an
        // AspectRatioFrameLayout; with any other parent it throws ClassCastException.
        val aspectRatioFrameLayout = playerView.getParent() as AspectRatioFrameLayout


        // Each click moves to the next display mode. Click 1 fills with no fixed ratio, click 2
        // fits at 16:9, click 3 at 16:10, click 4 at 4:3, and click 5 fits with ratio 0 and sets
        // the counter back to 1, so the sixth click fills again.
        imageResize.setOnClickListener {

            // Press feedback used on most buttons here: alpha drops to 0.2 at once and, after the
            // start delay, fades back to 1.0 over 200 ms.
            imageResize.alpha = 0.2F
            val animator2 = imageResize.animate()
            animator2.interpolator = LinearInterpolator()
            animator2.duration = 200
            animator2.alpha(1.0F)
            animator2.startDelay = 200
            animator2.start()

            // Меняем режим в зависимости от текущего счетчика
            when (clickCount) {
                1 -> {
                    aspectRatioFrameLayout.setAspectRatio(0f) // 0 для автоматического масштабирования
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                    clickCount++
                }

                2 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    aspectRatioFrameLayout.setAspectRatio(16f / 9f)
                    clickCount++
                }

                3 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    aspectRatioFrameLayout.setAspectRatio(16f / 10f)
                    clickCount++
                }

                4 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    aspectRatioFrameLayout.setAspectRatio(4f / 3f)
                    clickCount++
                }

                else -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    aspectRatioFrameLayout.setAspectRatio(0f)
                    clickCount = 1
                }
            }

            // Обновляем PlayerView, чтобы применить изменения
            playerView.setPlayer(player)
        }

        // Local function that only installs the list-toggle listener; it is called once, just
        // below.
        fun imageList(){

        imageList.setOnClickListener {


                // Shows or hides the channel list and switches the button to its selected icon
                // while the list is visible.
                if (recyclerListPlayer?.getVisibility() != View.VISIBLE) {
                    recyclerListPlayer.setVisibility(View.VISIBLE)
                    imageList.setImageDrawable(
                        ContextCompat.getDrawable(
                            this, R.drawable.ic_format_list_bulleted_blue_bg_select
                        )
                    )
                } else {
                    recyclerListPlayer.setVisibility(View.GONE)
                    imageList.setImageDrawable(
                        ContextCompat.getDrawable(
                            this, R.drawable.ic_format_list_bulleted_blue_bg
                        )
                    )
                }



        }
        }
        imageList()

        //экран блокировки
        fun Lock(){

        // Lock state shared by the three click handlers below through closure capture; it starts
        // unlocked on every launch.
        var isBlocked = false
        // A tap on the video area does different things by lock state: while locked it only shows
        // or hides the lock badge, and while unlocked it shows or hides the control overlay.
        layoutClick.setOnClickListener {

                // Обработка одиночного нажатия
                if (isBlocked) {
                    // Проверяем текущую видимость
                    if (layoutBlocked.visibility == View.VISIBLE) {
                        layoutBlocked.visibility = View.INVISIBLE
                    } else {
                        layoutBlocked.visibility = View.VISIBLE
                    }
                } else {
                    // Кнопки активны
                    if (CustomControllerLayout!!.visibility == View.VISIBLE) {
                        CustomControllerLayout!!.visibility = View.INVISIBLE
                    } else {
                        CustomControllerLayout!!.visibility = View.VISIBLE
                    }
                }
            }



            // Turning the lock on hides the controls and shows the lock badge, so taps on the
            // video area then only toggle that badge.
            imageLock.setOnClickListener {

                imageLock.alpha = 0.2F
                val animator = imageLock.animate()
                animator.interpolator = LinearInterpolator()
                animator.duration = 200
                animator.alpha(1.0F)
                animator.startDelay = 200
                animator.start()

                isBlocked = true // Блокировка включена
                CustomControllerLayout!!.visibility = View.INVISIBLE
                layoutBlocked!!.visibility = View.VISIBLE
            }

            // A tap on the lock badge unlocks and brings back the controls. The list icon returns
            // to its unselected form, but the list's own visibility is left as it was.
            layoutBlocked.setOnClickListener {

                layoutBlocked.alpha = 0.2F
                val animator = layoutBlocked.animate()
                animator.interpolator = LinearInterpolator()
                animator.duration = 200
                animator.alpha(1.0F)
                animator.startDelay = 200
                animator.start()

                isBlocked = false // Блокировка выключена
                CustomControllerLayout!!.visibility = View.VISIBLE
                layoutBlocked!!.visibility = View.INVISIBLE

                imageList.setImageDrawable(
                    ContextCompat.getDrawable(
                        this, R.drawable.ic_format_list_bulleted_blue_bg
                    )
                )

            }
        }
        Lock()

        // Toggles playback only; the play and pause icons are updated by onPlayerStateChanged in
        // the player listener, not here.
        imageVideoPlay.setOnClickListener {
            if (player!!.isPlaying()){
                player.pause()
            }else{
                player.play()
            }
        }


        val filter = IntentFilter(FINISH_ACTION)
        // One receiver object is registered for three actions. The single unregisterReceiver call
        // in onDestroy removes it for all three.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
        val filterSleepTimer = IntentFilter(FINISH_SLEEP_TIMER)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filterSleepTimer)
        val filterListnii = IntentFilter(FINISH_LISNII_ACTIVITY)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filterListnii)
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

        val sleepTimer = SleepTimer.getInstance(this)

        // One picker instance is reused for every click, and its style, cancelable flag and both
        // callbacks are set again before each show.
        val myTimePickerFragment = MyTimePicker(this)

        imageSleepTimer.setOnClickListener {
            imageSleepTimer.alpha = 0.2F
            val animator2 = imageSleepTimer.animate()
            animator2.interpolator = LinearInterpolator()
            animator2.duration = 200
            animator2.alpha(1.0F)
            animator2.startDelay = 0
            animator2.start()

            myTimePickerFragment.apply {
                setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialog) // Применяем стиль
            }

            myTimePickerFragment.apply {

                isCancelable = false
            }

            // The picker returns hours, minutes and seconds. All three at zero stop the timer and
            // restore the idle icon; any other value sets and starts the timer and shows the
            // running icon.
            myTimePickerFragment.setOnTimeSetOption("Set time") { hours, minutes, seconds ->
                // Обработка выбора пользователя
                if (hours == 0 && minutes == 0 && seconds == 0) {
                    sleepTimer.stopTimer()
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            this, R.drawable.icon_sleep_timer

                        )
                    )
                } else {
                    sleepTimer.setTime(hours, minutes, seconds)
                    sleepTimer.startTimer()
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            this, R.drawable.icon_sleep_timer_play

                        )
                    )
                }
            }

            // Устанавливаем обратный вызов для кнопки "Cancel"
            myTimePickerFragment.setOnCancelOption { sleepTimerOn ->
                // Обработка выбора пользователя
                println("SleepTimerDRDD7 $sleepTimerOn")
                // The cancel callback reports whether a timer is still running, and the icon
                // follows that state so cancelling does not leave a stale icon.
                if (sleepTimerOn) {
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@PlaylistActivityURLPlayAllRecent, R.drawable.icon_sleep_timer_play

                        )
                    )
                } else {
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@PlaylistActivityURLPlayAllRecent, R.drawable.icon_sleep_timer


                        )
                    )
                }
            }


            myTimePickerFragment.show(supportFragmentManager, "bg_list_favorites")
        }

        // Next channel. When offline it only shows the network dialog. Otherwise it finds the
        // stored entry in urlList and moves one step forward: with urlList [a, b, c] and b
        // current, index 1 passes 2 < 3 and c is chosen. With c current, or an entry that is not
        // in the list (index -1), nothing changes.
        imageExoNext.setOnClickListener {
            imageExoNext.alpha = 0.2F
            val animator2 = imageExoNext.animate()
            animator2.interpolator = LinearInterpolator()
            animator2.duration = 200
            animator2.alpha(1.0F)
            animator2.startDelay = 0
            animator2.start()
            if (!isNetworkAvailable(this)) {

                showDialog(this)
            }else {

                // This counter is increased on every online press, even when there is no next
                // channel.
                val numberPlayerOpen = sharedPref.getInt("player_next", 0)
                val numberPlayerOpenNxet = numberPlayerOpen + 1
                sharedPref.edit().putInt("player_next", numberPlayerOpenNxet).apply()

                val EntryPlaylistSelect =
                    sharedPref.getString("EntryPlaylistSelectAllRecentPlaylist", "")

                // Найдем текущий индекс
                val currentIndex = urlList!!.indexOf(EntryPlaylistSelect)

                if (currentIndex != -1 && currentIndex + 1 < urlList!!.size) {
                    // The current player is released before the switch; startChannelsSelect then
                    // builds the replacement.
                    if (::player.isInitialized) {
                        player!!.release() // Освобождаем старый плеер
                    }


                    // Records a forward move so that a later error dialog offers Next again.
                    NextButton = true

                    ProgressBar!!.visibility = View.VISIBLE

                    // The icon is reset to not-favorite until the matching channel is found and
                    // checked below.
                    imageFavoriteUrl.setImageDrawable(
                        ContextCompat.getDrawable(
                            this, R.drawable.ic_favorite_blue_gol

                        )
                    )


                    // Получить следующий объект
                    val nextChannelEntry = urlList!![currentIndex + 1]
                    val AllChannelsList = getAllChannelsList()

                    // Цикл for to перебрать массив JSON
                    for (i in 0 until AllChannelsList!!.length()) {

                        // Получить текущий объект JSONObject
                        val jsonObject = AllChannelsList.getJSONObject(i)

                        if (nextChannelEntry == jsonObject.getString("entry")) {


                            textNameChannelURL!!.setText(jsonObject.getString("name"))
                            // apply() updates the in-memory preferences at once and writes to disk
                            // later, so the getString calls in startChannelsSelect already see the
                            // new entry and name.
                            sharedPref.edit().putString(
                                "EntryPlaylistSelectAllRecentPlaylist",
                                jsonObject.getString("entry")
                            ).apply()
                            sharedPref.edit().putString(
                                "NamePlaylistSelectAllRecentPlaylist",
                                jsonObject.getString("name")
                            ).apply()

                            // Проверка статуса избранного
                            if (isFavorite(
                                    jsonObject.getString("name"), jsonObject.getString("entry")
                                )
                            ) {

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

                            // Builds and starts a new player for the entry just stored; break
                            // stops the search at the first match.
                            startChannelsSelect()
                            break
                        }

                    }

                }
            }
        }

        // Previous channel. It works like Next but only when the index is above 0: with urlList
        // [a, b, c] and b current, a is chosen. With a current (index 0) or an entry that is not
        // in the list (index -1), nothing happens.
        imageExoPrev.setOnClickListener {
            imageExoPrev.alpha = 0.2F
            val animator2 = imageExoPrev.animate()
            animator2.interpolator = LinearInterpolator()
            animator2.duration = 200
            animator2.alpha(1.0F)
            animator2.startDelay = 0
            animator2.start()
            if (!isNetworkAvailable(this)) {

                showDialog(this)
            }else {

                val EntryPlaylistSelect =
                    sharedPref.getString("EntryPlaylistSelectAllRecentPlaylist", "")

                // Найдем текущий индекс
                val currentIndex = urlList!!.indexOf(EntryPlaylistSelect)

                if (currentIndex > 0) {
                    if (::player.isInitialized) {
                        player!!.release() // Освобождаем старый плеер
                    }


                    // Records a backward move so that a later error dialog offers Previous.
                    NextButton = false

                    ProgressBar!!.visibility = View.VISIBLE

                    imageFavoriteUrl.setImageDrawable(
                        ContextCompat.getDrawable(
                            this, R.drawable.ic_favorite_blue_gol

                        )
                    )


                    // Получить предыдущий объект
                    val nextChannelEntry = urlList!![currentIndex - 1]
                    val AllChannelsList = getAllChannelsList()

                    // Цикл for to перебрать массив JSON
                    for (i in 0 until AllChannelsList!!.length()) {

                        // Получить текущий объект JSONObject
                        val jsonObject = AllChannelsList.getJSONObject(i)


                        if (nextChannelEntry == jsonObject.getString("entry")) {


                            textNameChannelURL!!.setText(jsonObject.getString("name"))
                            sharedPref.edit().putString(
                                "EntryPlaylistSelectAllRecentPlaylist",
                                jsonObject.getString("entry")
                            ).apply()
                            sharedPref.edit().putString(
                                "NamePlaylistSelectAllRecentPlaylist",
                                jsonObject.getString("name")
                            ).apply()

                            // Проверка статуса избранного
                            if (isFavorite(
                                    jsonObject.getString("name"), jsonObject.getString("entry")
                                )
                            ) {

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
                            break
                        }

                    }
                }
            }
        }

        imageScreenOrientation.setOnClickListener {
            imageScreenOrientation.alpha = 0.2F
            val animator2 = imageScreenOrientation.animate()
            animator2.interpolator = LinearInterpolator()
            animator2.duration = 200
            animator2.alpha(1.0F)
            animator2.startDelay = 200
            animator2.start()

            // Despite the button's role as orientation control, it switches the activity into
            // picture-in-picture mode.
            enterPictureInPictureMode()
        }

        val sharedPrefLoadAllRecent =
            getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        // The stored name and entry are read before startChannelsSelect runs; they drive the first
        // favorite icon and the list's initial scroll position.
        var Name = sharedPrefLoadAllRecent!!.getString("NamePlaylistSelectAllRecentPlaylist", "")!!
        var Entry = sharedPrefLoadAllRecent!!.getString("EntryPlaylistSelectAllRecentPlaylist", "")!!

        //Начинаем отображать процесс
        startChannelsSelect()


        //Закрываем окно
        imageClose.setOnClickListener {


            // Closing only finishes this activity; onDestroy releases the player and the
            // registered listeners.
            finish()

        }

        // Проверка, находится ли этот канал в списке избранных
        if (isFavorite(Name, Entry)) {

            // Everywhere in this activity, the "plin" icon marks a favorite channel and the "gol"
            // icon a channel that is not marked.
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

        // Toggles the favorite flag of whatever channel is current in preferences, which may
        // differ from the one shown at launch after a switch. It flips the icon and then writes
        // the opposite flag through updateFavorites.
        imageFavoriteUrl.setOnClickListener {

            val EntryPlaylistSelect =
                sharedPref.getString("EntryPlaylistSelectAllRecentPlaylist", "")!!
            val NamePlaylistSelect =
                sharedPref.getString("NamePlaylistSelectAllRecentPlaylist", "")!!
            val isCurrentlyFavorite = isFavorite(NamePlaylistSelect, EntryPlaylistSelect)

            if (isCurrentlyFavorite) {

                imageFavoriteUrl.setImageDrawable(
                    ContextCompat.getDrawable(
                        this, R.drawable.ic_favorite_blue_gol

                    )
                )

                updateFavorites(
                    NamePlaylistSelect, EntryPlaylistSelect, false
                )
            } else {

                imageFavoriteUrl.setImageDrawable(
                    ContextCompat.getDrawable(
                        this, R.drawable.ic_favorite_blue_plin // Иконка, когда канал в избранном

                    )
                )

                updateFavorites(
                    NamePlaylistSelect, EntryPlaylistSelect, true
                )
            }
        }

        //Показываем плейлист каналов
        val FileNameSelectAllRecentPlaylist =
            sharedPrefLoadAllRecent?.getString("FileNameSelectAllRecentPlaylist", "") !!.toString()

        // This value and FileNameSelectAllRecentPlaylist together name the recent file:
        // "recentAll" followed by both values.
        val dopFileNameSelectAllRecentPlaylist =
            sharedPrefLoadAllRecent?.getString("dopFileNameSelectAllRecentPlaylist", "") !!.toString()


        // getAllChannelsList() must be non-null here, which holds only when startChannelsSelect
        // found the recent file with a "channels" array; otherwise the !! throws.
        val adapterChPlay = PlaylistUrlAllRecentListDialogAdapter(
            getAllChannelsList()!!,
            this,
            true,
            FileNameSelectAllRecentPlaylist,
            dopFileNameSelectAllRecentPlaylist
        )

        adapterChPlay.setPlaylistActivityURLPlayAllRecent(this)
        recyclerListPlayer.setAdapter(adapterChPlay)

        // Устанавливаем менеджер разметки в RecyclerView
        val layoutManager1 = LinearLayoutManager(this)
        layoutManager1.orientation = LinearLayoutManager.VERTICAL
        // A vertical linear layout gives one channel per row.
        recyclerListPlayer.setLayoutManager(layoutManager1)
        //Прокручиваем на текущее значение канала
        val positionListChannels = urlList!!.indexOf(Entry)
        // The scroll position is the entry's index in urlList, which follows the order of the
        // array handed to the adapter.
        recyclerListPlayer.scrollToPosition(positionListChannels)


    }

    /**
     * Overwrites filesDir/playlistName with the object's JSON text; nothing already in the file is
     * merged.
     */
    fun writeAllPlaylistsFile(context: Context, playlistName: String, jsonObject: JSONObject) {
        val file = File(context.filesDir, playlistName)
        file.writeText(jsonObject.toString())
    }

    // Добавляет канал в начало списка недавних, убирая его прежнюю запись
    fun addPlaylist(
        name: String,
        tvgName: String,
        tvgLogo: String,
        groupTitle: String,
        entry: String,
        favorites: Boolean
    ) {
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val FileNameSelectAllRecentPlaylist =
            sharedPref.getString("FileNameSelectAllRecentPlaylist", "")
        // The file name is "recentAll", then FileNameSelectAllRecentPlaylist, then
        // dopFileNameSelectAllRecentPlaylist. For example, "recentAll" + "x" + "y" gives
        // "recentAllxy".
        val fileNameRecent = "recentAll" + FileNameSelectAllRecentPlaylist +
                sharedPref.getString("dopFileNameSelectAllRecentPlaylist", "")

        println("7 FileNameRecentChannel $fileNameRecent")

        val file = File(filesDir, fileNameRecent)
        // A missing file starts from an empty root, and a root without "channels" starts from an
        // empty array.
        val rootObject = if (file.exists()) JSONObject(file.readText()) else JSONObject()
        val channels = rootObject.optJSONArray("channels") ?: JSONArray()

        // The new record carries all six fields. favorites is stored but not compared below, so an
        // older copy is replaced even if its flag differed.
        val newChannel = JSONObject()
        newChannel.put("name", name)
        newChannel.put("tvgName", tvgName)
        newChannel.put("tvgLogo", tvgLogo)
        newChannel.put("groupTitle", groupTitle)
        newChannel.put("entry", entry)
        newChannel.put("favorites", favorites)

        val updatedChannels = JSONArray()
        // The new channel goes to index 0, and the old list is then appended after it without any
        // earlier copy of this channel. For example, [X, Y, Z] with Y added again becomes [Y, X,
        // Z].
        updatedChannels.put(0, newChannel)

        for (i in 0 until channels.length()) {
            val channel = channels.getJSONObject(i)
            // An old record counts as the same channel only when name, tvgName, tvgLogo,
            // groupTitle and entry all match; records that differ in any one of these are kept.
            if (!(channel.getString("name") == name &&
                        channel.getString("tvgName") == tvgName &&
                        channel.getString("tvgLogo") == tvgLogo &&
                        channel.getString("groupTitle") == groupTitle &&
                        channel.getString("entry") == entry)
            ) {
                updatedChannels.put(channel)
            }
        }

        rootObject.put("channels", updatedChannels)
        // The whole file is rewritten with the rebuilt root, so any other top-level keys in it
        // survive.
        file.writeText(rootObject.toString())
    }

    // Функция для обновления списка избранных (добавление/удаление канала)
    fun updateFavorites(itemName: String, entry: String, newFavoritesValue: Boolean) {
        val shared = getSharedPreferences("myPrefs", MODE_PRIVATE)

        val FileNameSelectAllRecentPlaylist =
            shared!!.getString("FileNameSelectAllRecentPlaylist", "")

        // Names the array inside the playlists file that holds this playlist's channels, for
        // example rootObject["someUrl"] when the preference holds "someUrl".
        val nameUrlPlaySelectAllRecentPlaylist =
            shared.getString("UrlPlaySelectAllRecentPlaylist", "")

        // The channel is edited in place: org.json's optJSONArray returns the array held inside
        // rootObject, so the change is present when rootObject is written back below.
        val rootObject = readAllPlaylistsFile(this)

        // Получаем массив всех каналов плейлиста
        val playlistsArray =
            rootObject?.optJSONArray(nameUrlPlaySelectAllRecentPlaylist) ?: JSONArray()


        // The labeled loop stops at the first channel matching both name and entry; any later
        // duplicate keeps its old flag.
        until@ for (i in 0 until playlistsArray.length()) {
            val channel = playlistsArray.getJSONObject(i)
            if (channel.getString("name") == itemName && channel.getString("entry") == entry) {
                channel.put("favorites", newFavoritesValue) // Обновляем статус избранного
                break@until
            }
        }

        // The file is written only when it could be read; if readAllPlaylistsFile returned null,
        // nothing is stored. The target is the same file that readAllPlaylistsFile reads.
        FileNameSelectAllRecentPlaylist?.let {
            if (rootObject != null) {
                val fileAllPlaylists = File(this.filesDir, FileNameSelectAllRecentPlaylist)
                fileAllPlaylists.writeText(rootObject.toString())
            }
        } // Сохраняем изменения
    }

    /**
     * Returns the parsed playlists file, or null when its preference is absent or the file does
     * not exist. Malformed JSON makes the JSONObject constructor throw JSONException.
     */
    fun readAllPlaylistsFile(context: Context): JSONObject? {
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

        val FileNameSelectAllRecentPlaylist =
            sharedPref!!.getString("FileNameSelectAllRecentPlaylist", "")
        val file = FileNameSelectAllRecentPlaylist?.let { File(context.filesDir, it) }
        return if (file != null && file.exists()) JSONObject(file.readText()) else null
    }

    fun readPlaylistFile(context: Context): JSONObject? {
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

        // Builds the same "recentAll" plus two-preference name that addPlaylist writes to, so this
        // reads the list that addPlaylist maintains.
        val FileNameSelectAllRecentPlaylist = "recentAll" +
                sharedPref!!.getString("FileNameSelectAllRecentPlaylist", "") +
                sharedPref!!.getString("dopFileNameSelectAllRecentPlaylist", "")

        val file = FileNameSelectAllRecentPlaylist?.let { File(context.filesDir, it) }
        // Returns null when the recent file is absent, which leaves startChannels with an empty
        // urlList and a null channel array.
        return if (file!!.exists()) JSONObject(file.readText()) else null
    }

    /**
     * Reads the file named by dopFileNameSelectAllRecentPlaylist alone, without the "recentAll"
     * prefix, and returns null when it does not exist.
     */
    fun readPlaylistFileFavorit(context: Context): JSONObject? {

        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val dopFileNameSelectAllRecentPlaylist = sharedPref!!.getString(
            "dopFileNameSelectAllRecentPlaylist", ""
        )

        val file = dopFileNameSelectAllRecentPlaylist?.let { File(context.filesDir, it) }
        return if (file!!.exists()) JSONObject(file.readText()) else null
    }

    // Функция для проверки наличия канала в избранных
    fun isFavorite(itemName: String, entry: String): Boolean {
        val rootObject = readAllPlaylistsFile(this)
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val nameUrlPlaySelectAllRecentPlaylist =
            sharedPref!!.getString("UrlPlaySelectAllRecentPlaylist", "")

        // A missing file or a missing array falls back to an empty array, so the result is false.
        val playlistsArray = rootObject?.optJSONArray(nameUrlPlaySelectAllRecentPlaylist)
            ?: JSONArray() // Получаем массив каналов плейлиста

        for (i in 0 until playlistsArray.length()) {
            val channel = playlistsArray.getJSONObject(i)
            if (channel.getString("name") == itemName && channel.getString("entry") == entry) {
                // Only the first match counts. getBoolean throws JSONException if that record has
                // no "favorites" key.
                return channel.getBoolean("favorites") // Возвращаем статус избранных
            }
        }
        return false // Если канал не найден в списке, он не считается избранным
    }



    /**
     * Binds the seek bar to the music stream: its range is 0 up to the stream maximum, for example
     * 0..15 on a device whose maximum is 15, and it starts at the current volume.
     */
    private fun setUpSeekBar(seekBar1: SeekBar) {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val streamType = AudioManager.STREAM_MUSIC
        seekBar1.max = audioManager.getStreamMaxVolume(streamType)
        seekBar1.progress = audioManager.getStreamVolume(streamType)
        seekBar1.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags change the volume. Progress set by the receiver below also fires
                // this listener, with fromUser false, and is ignored.
                if (fromUser) {
                    // Flags 0 changes the volume without showing the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Слушаем изменения громкости всей системы
        val volumeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Keeps the bar in step when the volume changes elsewhere, for example through
                // hardware keys.
                seekBar1.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            }
        }
        // The receiver stays registered until onDestroy; setUpSeekBar runs only from onCreate, so
        // one receiver is registered per activity instance.
        registerReceiver(volumeReceiver, IntentFilter("android.media.VOLUME_CHANGED_ACTION"))
        registeredVolumeReceiver = volumeReceiver
    }

    private fun setUpSeekBarLum(seekBar1: SeekBar) {

        val contentResolver = contentResolver
        val window = window

        // Получаем URI для яркости экрана
        val uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)

        // Устанавливаем максимальное значение для SeekBar (255 - максимальная яркость)
        seekBar1.max = 255

        // Устанавливаем текущее значение яркости
        try {
            // Reads the system brightness, 0..255. If the setting cannot be found, the error is
            // logged and the bar keeps its previous progress.
            val currentBrightness =
                Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)


            println(
                "FJFKsdcsdf ${currentBrightness} ${
                    (currentBrightness / 255f * 100).toInt()
                }"
            )
            seekBar1.progress = currentBrightness
        } catch (e: Settings.SettingNotFoundException) {
            Log.e("Error", "Cannot access system brightness")
            e.printStackTrace()
        }

        // Обработчик изменения яркости
        var settingsRequested = false
        seekBar1.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // With write permission, every progress change, including those set by the
                // observer below, writes the system setting and also sets this window's brightness
                // to progress / 255, for example 128 gives about 0.502.
                if (Settings.System.canWrite(applicationContext)) {
                    println("DFFJFGJ $progress")
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, progress)
                    val layoutParams = window.attributes
                    layoutParams.screenBrightness = progress / 255f
                    window.attributes = layoutParams
                } else if (fromUser && !settingsRequested) {
                    settingsRequested = true
                    // Writing system settings needs the user's grant, so the grant screen for this
                    // package is opened instead, once for the user's first change.
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:${packageName}")
                    startActivity(intent)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Следим за изменением яркости через ContentObserver
        val handler = Handler()
        val brightnessObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean, changedUri: Uri?) {
                super.onChange(selfChange, changedUri)
                // Only changes to the brightness setting update the bar; the observer also gets
                // calls for descendant URIs because notifyForDescendants is true.
                if (changedUri == uri) {
                    // If the setting cannot be read, the bar keeps its current progress as the
                    // fallback.
                    seekBar1.progress = Settings.System.getInt(
                        contentResolver, Settings.System.SCREEN_BRIGHTNESS, seekBar1.progress
                    )
                }
            }
        }
        // Removing the previous observer first keeps exactly one registered, even though this
        // method runs in onCreate and again on every onResume.
        registeredBrightnessObserver?.let { contentResolver.unregisterContentObserver(it) }
        contentResolver.registerContentObserver(uri, true, brightnessObserver)
        registeredBrightnessObserver = brightnessObserver
    }

    /**
     * Returns false when there is no active network or it is not connected, using the
     * ConnectivityManager active-network query.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo!!.isConnected()
    }

    /**
     * Builds and shows a new no-network dialog on each call, so repeated failures can stack
     * several of them.
     */
    fun showDialog(context: Context) {
        DialogInternetConection = Dialog(context)
        DialogInternetConection!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        DialogInternetConection!!.getWindow()?.getDecorView()?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        DialogInternetConection!!.setCancelable(true)
        DialogInternetConection!!.setContentView(R.layout.dialog_internet)
        val Cancel = DialogInternetConection!!.findViewById<LinearLayout>(R.id.Cancel)

        // The transparent window background lets the dialog's own layout supply its visible shape.
        DialogInternetConection!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        Cancel.setOnClickListener(View.OnClickListener { view ->

            Cancel.alpha = 0.2F
            val animator = Cancel.animate()
            animator.interpolator = LinearInterpolator()
            animator.duration = 200
            animator.alpha(1.0F)
            animator.startDelay = 200
            animator.start()

            // Closing the dialog only dismisses it; playback state is left unchanged.
            DialogInternetConection!!.dismiss()
        })

        DialogInternetConection!!.show()
    }




    // Define the receiver
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Handles the three local finish broadcasts registered in onCreate; actions are compared
        // with ==, so an intent with a null action matches none of them.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == FINISH_ACTION) {
                finish()
                // Besides finishing, the task is also removed from the recent-apps list.
                finishAndRemoveTask()
            } else if (intent.action == FINISH_SLEEP_TIMER) {

                val sleepTimer: SleepTimer = SleepTimer.getInstance(context)
                // The icon is reset only when the timer has stopped; a timer that is still running
                // keeps its running icon.
                val sleepTimerOn = sleepTimer!!.isRunning
                if (!sleepTimerOn) {
                    imageSleepTimer.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.icon_sleep_timer
                        )
                    )
                }
                // Playback is paused before finishing so audio stops at once; the player itself is
                // released in onDestroy.
                player!!.pause()
                finish()
            } else if (intent.action == FINISH_LISNII_ACTIVITY) {
                // While in picture-in-picture this broadcast is ignored, so the floating window
                // keeps playing.
                if (!isInPictureInPictureMode()) {
                    finish()
                    finishAndRemoveTask()
                }
            }
        }
    }


    @SuppressLint("WrongViewCast", "UseCompatLoadingForDrawables", "CutPasteId", "InflateParams")
    fun showDialogVideoError(context: Context) {
        this.bottomSheetDialogVideo = Dialog(context)
        bottomSheetDialogVideo!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        bottomSheetDialogVideo!!.getWindow()?.getDecorView()?.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        )

        bottomSheetDialogVideo!!.setCancelable(true)
        bottomSheetDialogVideo!!.setContentView(R.layout.dialog_bottom_video_error)
        val Cancel = bottomSheetDialogVideo!!.findViewById<LinearLayout>(R.id.Cancel)
        val next_video = bottomSheetDialogVideo!!.findViewById<LinearLayout>(R.id.next_video)
        val textNext = bottomSheetDialogVideo!!.findViewById<TextView>(R.id.textNext)
        val ImageNext = bottomSheetDialogVideo!!.findViewById<ImageView>(R.id.ImageNext)
        val ImagePrev = bottomSheetDialogVideo!!.findViewById<ImageView>(R.id.ImagePrev)
        // Stored in the field so that onConfigurationChanged can resize this panel when the device
        // rotates while the dialog is open.
        linearLayout6 = bottomSheetDialogVideo!!.findViewById<View>(R.id.linearLayout6) as LinearLayout

        val orientation = resources.configuration.orientation

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Переход в портретную ориентацию
            val param = linearLayout6!!.layoutParams
            param.width = ViewGroup.LayoutParams.MATCH_PARENT
            linearLayout6!!.layoutParams = param

        }else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Переход в ландшафтную ориентацию

            // Конвертируем dp в пиксели
            val param = linearLayout6!!.layoutParams
            param.width = dpToPx(460) // 460 dp
            linearLayout6!!.layoutParams = param


        }

        // Теперь установите ширину и высоту для layout


        bottomSheetDialogVideo!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog window spans the screen width, while the panel inside is 460 dp wide in
        // landscape.
        bottomSheetDialogVideo!!.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        Cancel.setOnClickListener(View.OnClickListener { view ->

            Cancel.alpha = 0.2F
            val animator = Cancel.animate()
            animator.interpolator = LinearInterpolator()
            animator.duration = 200
            animator.alpha(1.0F)
            animator.startDelay = 200
            animator.start()

            // Обработка нажатия на кнопку "Отмена"
            bottomSheetDialogVideo!!.dismiss()
            // Cancel leaves the player screen entirely, not just the dialog.
            finish()
        })

        // With a single channel there is nowhere to move, so the button is hidden; INVISIBLE keeps
        // its space in the layout.
        if (urlList!!.size == 1) {
            next_video.visibility = View.INVISIBLE
        }

        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

        val EntrySelect = sharedPref.getString("EntryPlaylistSelectAllRecentPlaylist", "")

// Найдем текущий индекс
        if (EntrySelect != null) {
            // Adjusts the direction at the list ends. With urlList [a, b, c]: at a (index 0) it
            // becomes true and offers Next; at c it becomes false and offers Previous; at b it
            // keeps the last move's value. An entry not in the list gives -1, which first sets
            // false and then true, so Next is offered.
            val currentIndex = urlList!!.indexOf(EntrySelect)
            if (currentIndex != -1) {
                if (currentIndex + 1 >= urlList!!.size) {

                    NextButton = false

                }
            } else {
                NextButton = false
            }
            if (currentIndex <= 0) {

                NextButton = true

            }
        }
        // The label and arrow follow the final direction: the next arrow for true, the previous
        // arrow for false.
        if (NextButton) {

            textNext.setText(context.getString(R.string.next_channel))
            ImageNext.visibility = View.VISIBLE
            ImagePrev.visibility = View.GONE
        } else {

            textNext.setText(context.getString(R.string.prev_channel))
            ImageNext.visibility = View.GONE
            ImagePrev.visibility = View.VISIBLE

        }

        // The dialog is dismissed first, and then the same online check, index step and channel
        // lookup as the Next or Previous button run, depending on NextButton.
        next_video.setOnClickListener(View.OnClickListener { view ->

            next_video.alpha = 0.2F
            val animator = next_video.animate()
            animator.interpolator = LinearInterpolator()
            animator.duration = 200
            animator.alpha(1.0F)
            animator.startDelay = 200
            animator.start()

            bottomSheetDialogVideo!!.dismiss()

            if (NextButton == true) {

                if (!isNetworkAvailable(this)) {

                    showDialog(this)
                }else {


                    // As with the Next button, the "player_next" counter rises on every online
                    // retry in the forward direction.
                    val numberPlayerOpen = sharedPref.getInt("player_next", 0)
                    val numberPlayerOpenNxet = numberPlayerOpen + 1
                    sharedPref.edit().putInt("player_next", numberPlayerOpenNxet).apply()

                    val EntryPlaylistSelect =
                        sharedPref.getString("EntryPlaylistSelectAllRecentPlaylist", "")

                    // Найдем текущий индекс
                    val currentIndex = urlList!!.indexOf(EntryPlaylistSelect)
                    // Moves forward only when a next channel exists; at the last channel, or with
                    // an entry not in the list, the dialog just closes.
                    if (currentIndex != -1 && currentIndex + 1 < urlList!!.size) {
                        if (::player.isInitialized) {
                            player!!.release() // Освобождаем старый плеер
                        }

                        NextButton = true

                        ProgressBar!!.visibility = View.VISIBLE

                        imageFavoriteUrl.setImageDrawable(
                            ContextCompat.getDrawable(
                                this, R.drawable.ic_favorite_blue_gol

                            )
                        )


                        // Получить следующий объект
                        val nextChannelEntry = urlList!![currentIndex + 1]
                        val AllChannelsList = getAllChannelsList()

                        // Цикл for to перебрать массив JSON
                        for (i in 0 until AllChannelsList!!.length()) {

                            // Получить текущий объект JSONObject
                            val jsonObject = AllChannelsList.getJSONObject(i)

                            if (nextChannelEntry == jsonObject.getString("entry")) {


                                textNameChannelURL!!.setText(jsonObject.getString("name"))
                                sharedPref.edit()
                                    .putString(
                                        "EntryPlaylistSelectAllRecentPlaylist",
                                        jsonObject.getString("entry")
                                    )
                                    .apply()
                                sharedPref.edit().putString(
                                    "NamePlaylistSelectAllRecentPlaylist",
                                    jsonObject.getString("name")
                                ).apply()

                                // Проверка статуса избранного
                                if (isFavorite(
                                        jsonObject.getString("name"),
                                        jsonObject.getString("entry")
                                    )
                                ) {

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
                                break
                            }

                        }

                    }
                }
            } else {
                if (!isNetworkAvailable(this)) {

                    showDialog(this)
                }else {

                    val EntryPlaylistSelect =
                        sharedPref.getString("EntryPlaylistSelectAllRecentPlaylist", "")

                    // Найдем текущий индекс
                    val currentIndex = urlList!!.indexOf(EntryPlaylistSelect)
                    // Moves back only from index 1 or higher; at the first channel the dialog just
                    // closes.
                    if (currentIndex > 0) {
                        if (::player.isInitialized) {
                            player!!.release() // Освобождаем старый плеер
                        }


                        NextButton = false

                        ProgressBar!!.visibility = View.VISIBLE

                        imageFavoriteUrl.setImageDrawable(
                            ContextCompat.getDrawable(
                                this, R.drawable.ic_favorite_blue_gol

                            )
                        )


                        // Получить предыдущий объект
                        val nextChannelEntry = urlList!![currentIndex - 1]
                        val AllChannelsList = getAllChannelsList()

                        // Цикл for to перебрать массив JSON
                        for (i in 0 until AllChannelsList!!.length()) {

                            // Получить текущий объект JSONObject
                            val jsonObject = AllChannelsList.getJSONObject(i)


                            if (nextChannelEntry == jsonObject.getString("entry")) {


                                textNameChannelURL!!.setText(jsonObject.getString("name"))
                                sharedPref.edit()
                                    .putString(
                                        "EntryPlaylistSelectAllRecentPlaylist",
                                        jsonObject.getString("entry")
                                    )
                                    .apply()
                                sharedPref.edit().putString(
                                    "NamePlaylistSelectAllRecentPlaylist",
                                    jsonObject.getString("name")
                                ).apply()

                                // Проверка статуса избранного
                                if (isFavorite(
                                        jsonObject.getString("name"),
                                        jsonObject.getString("entry")
                                    )
                                ) {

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
                                break
                            }

                        }
                    }
                }
            }
        })

        bottomSheetDialogVideo!!.show()
    }


    /**
     * Rebuilds both channel lists from the recent file. Entries are collected in file order, and a
     * record without "entry" makes getString throw JSONException.
     */
    fun startChannels() {
        val rootObject = readPlaylistFile(this)
        val playlistsArray = rootObject?.optJSONArray("channels")
        val urlList = mutableListOf<String>()

        if (playlistsArray != null) {
            for (i in 0 until playlistsArray.length()) {
                val movie = playlistsArray.getJSONObject(i)
                val entry = movie.getString("entry")
                println("DJJFJFJ ${movie.getString("name")} ${entry}")
                urlList.add(entry)


            }
        }

        // A null array here, from a missing file or missing "channels", leaves AllChannelsList
        // null while urlList becomes empty.
        setAllChannelsList(playlistsArray)

        this.urlList = urlList

    }

    /**
     * The central switching path: release the old player, show the spinner, read the current entry
     * and name, reload the lists, show the name and then start a new player. Callers must store
     * the new entry in preferences before calling.
     */
    fun startChannelsSelect() {

        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

        // The isInitialized check covers the first call from onCreate, before any player has been
        // assigned.
        if (::player.isInitialized) {
            player!!.release() // Освобождаем старый плеер
        }


        // Dismisses a bottom sheet if one is held; it does nothing while the field is null.
        bottomSheetDialog?.dismiss()
        ProgressBar!!.visibility = View.VISIBLE

        val EntryPlaylistSelect =
            sharedPref.getString("EntryPlaylistSelectAllRecentPlaylist", "")
        val NamePlaylistSelect =
            sharedPref.getString("NamePlaylistSelectAllRecentPlaylist", "")



        // The lists are reloaded on every switch, so changes to the recent file since the last
        // switch are picked up.
        startChannels()

        textNameChannelURL!!.setText(NamePlaylistSelect)


        // A new ExoPlayer is built on each switch; the old one was released above, so only one
        // player holds decoders at a time.
        if (EntryPlaylistSelect != null) {




            // Инициализация ExoPlayer
            player = SimpleExoPlayer.Builder(this).build()

            // Создаем MediaItem
            val mediaItem = MediaItem.fromUri(EntryPlaylistSelect)

            // Ready state hides the spinner and syncs the title, preferences and favorite icon
            // with the item that is actually playing. Ended state reloads the same item and plays
            // it again, so a stream that ends is restarted.
            player.addListener(object : Player.Listener {
                @SuppressLint("UseCompatLoadingForDrawables")
                override fun onPlaybackStateChanged(state: Int) {
                    if (state == Player.STATE_READY) {
                        // Событие, когда данные загружены и готовы к воспроизведению

                        ProgressBar.visibility = View.GONE

                        val currentMediaItem = player.currentMediaItem
                        val currentUri = currentMediaItem?.playbackProperties?.uri

                        // Looks the playing URI up among the channel entries by string comparison;
                        // the first match is taken and the loop stops.
                        for (i in 0 until getAllChannelsList()!!.length()) {

                            // Получить текущий объект JSONObject
                            val jsonObject = getAllChannelsList()!!.getJSONObject(i)
                            val tvgUrl = jsonObject.getString("entry")


                            if (currentUri.toString() == tvgUrl) {

                                textNameChannelURL!!.setText(jsonObject.getString("name"))
                                sharedPref.edit()
                                    .putString(
                                        "EntryPlaylistSelectAllRecentPlaylist",
                                        jsonObject.getString("entry")
                                    )
                                    .apply()
                                sharedPref.edit().putString(
                                    "NamePlaylistSelectAllRecentPlaylist",
                                    jsonObject.getString("name")
                                ).apply()

                                // Проверка статуса избранного
                                if (isFavorite(
                                        jsonObject.getString("name"),
                                        jsonObject.getString("entry")
                                    )
                                ) {

                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@PlaylistActivityURLPlayAllRecent,
                                            R.drawable.ic_favorite_blue_plin

                                        )
                                    )

                                } else {

                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@PlaylistActivityURLPlayAllRecent,
                                            R.drawable.ic_favorite_blue_gol

                                        )
                                    )

                                }


                                break
                            }
                        }




                    } else if (state == Player.STATE_ENDED) {
                        // Событие, когда воспроизведение завершено

                        ProgressBar.visibility = View.VISIBLE
                        // Перезапуск плеера
                        player.setMediaItem(mediaItem)
                        // Preparing again after setMediaItem reloads the stream from the start
                        // instead of leaving the player in the ended state.
                        player.prepare()

                        player.playWhenReady = true


                    }
                }

                // Drives the play and pause icon and the keep-screen-on flag, but only in the
                // ready state, so buffering and error states change neither.
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    if (!playWhenReady && playbackState == Player.STATE_READY) {
                        // Видео приостановлено
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        imageVideoPlay.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@PlaylistActivityURLPlayAllRecent, R.drawable.ic_play

                            )
                        )
                    } else if (playWhenReady && playbackState == Player.STATE_READY) {
                        // Видео воспроизводится
                        imageVideoPlay.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@PlaylistActivityURLPlayAllRecent, R.drawable.ic_pause

                            )
                        )
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }

                }

                // An HTTP 302 response is retried once per error with a progressive source that
                // may follow redirects between http and https. Any other HTTP code, or any
                // non-HTTP error, opens the no-network dialog when offline and the error sheet
                // otherwise.
                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                    val cause = error.cause
                    if (cause is HttpDataSource.InvalidResponseCodeException) {

                        // Проверяем код ответа
                        if (cause.responseCode == 302) {
                            // Обработка 302 редиректа

                            // Создайте DataSource.Factory с переходами между протоколами
                            val dataSourceFactory =
                                DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)


                            // Создайте DefaultDataSource.Factory с необходимым DataSource.Factory
                            val defaultDataSourceFactory = DefaultDataSourceFactory(
                                this@PlaylistActivityURLPlayAllRecent, null, dataSourceFactory
                            )

                            // Создайте MediaSource с нужным DataSource.Factory
                            val mediaSource: MediaSource =
                                ProgressiveMediaSource.Factory(defaultDataSourceFactory)
                                    .createMediaSource(
                                        mediaItem
                                    )


                            // Установите новый источник в плеер и начните воспроизведение
                            player.setMediaSource(mediaSource)
                            player.prepare()
                            // The retried source starts as soon as it is ready, like the first
                            // attempt.
                            player.playWhenReady = true
                        } else {

                            if (!isNetworkAvailable(this@PlaylistActivityURLPlayAllRecent)) {

                                showDialog(this@PlaylistActivityURLPlayAllRecent)

                            } else {

                                // Each error builds a new error sheet through
                                // showDialogVideoError, which also replaces the field that holds
                                // it.
                                showDialogVideoError(this@PlaylistActivityURLPlayAllRecent)
                            }

                        }
                    } else {


                        if (!isNetworkAvailable(this@PlaylistActivityURLPlayAllRecent)) {

                            showDialog(this@PlaylistActivityURLPlayAllRecent)

                        } else {

                            showDialogVideoError(this@PlaylistActivityURLPlayAllRecent)

                        }


                    }
                }
            })
            // Привязываем плеер к PlayerView
            playerView.setPlayer(player)

            // The item is set, prepared and told to play when ready; playback starts once enough
            // data has buffered and the ready state fires.
            player.setMediaItem(mediaItem)

            // Продолжаем воспроизведение


            player.prepare()
            player.playWhenReady = true
        }
    }

    /**
     * In picture-in-picture the overlay and list are hidden, leaving only video. Leaving that mode
     * brings the overlay back and resets the list icon to unselected, while the list itself stays
     * hidden.
     */
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean, newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)

        if (isInPictureInPictureMode) {
            CustomControllerLayout!!.visibility = View.GONE
            recyclerListPlayer.visibility = View.GONE

            // Volume 1.0 is the player's full volume, so the small window plays at the same level
            // as the full screen.
            player!!.setVolume(1F)
        } else {
            CustomControllerLayout!!.visibility = View.VISIBLE
            imageList.setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.ic_format_list_bulleted_blue_bg
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Requires a player, which exists once startChannelsSelect has reached its build step in
        // onCreate; the volume is reset to full each time the activity returns.
        player!!.setVolume(1F)
        // Running this again re-reads the system brightness and installs a fresh listener whose
        // permission prompt can fire again.
        setUpSeekBarLum(seek_bar_brightness)

        // The sleep timer may have started or stopped while the activity was away, so its icon is
        // refreshed from the timer's current state.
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

    override fun onStop() {
        super.onStop()
        // Stopping while still in picture-in-picture ends the whole task instead of leaving a
        // stopped floating window behind.
        if (isInPictureInPictureMode()) {
            finishAndRemoveTask()
        }
    }

    override fun onPause() {
        super.onPause()
        // Not pausing in picture-in-picture lets the video keep playing in the small window while
        // another app is in front.
        if (!isInPictureInPictureMode()) {
            player!!.pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The player is released only if one was ever assigned.
        if (::player.isInitialized) {
            player.release()
        }

        // Unregister the receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        // Both system listeners are removed here, because they were registered on the activity
        // context and would otherwise outlive it.
        registeredVolumeReceiver?.let { unregisterReceiver(it) }
        registeredBrightnessObserver?.let { contentResolver.unregisterContentObserver(it) }
    }

}
