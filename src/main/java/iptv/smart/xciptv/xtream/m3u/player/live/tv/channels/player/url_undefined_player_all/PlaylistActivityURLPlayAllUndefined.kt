/*
 * Plays one saved playlist's channels in a full-screen ExoPlayer, limited to entries whose group
 * title is empty or "Undefined". startChannels reads the JSON file named in the "myPrefs" shared
 * preferences and fills AllChannelsList and urlList in matching order; startChannelsSelect then
 * releases the old player and builds a new one for the URL stored under
 * "EntryPlaylistSelectUndefinedAllPlaylist". The next, previous and error-dialog actions change
 * channel by rewriting that preference key and then calling startChannelsSelect, so the
 * preferences are the handoff between navigation and playback. Each channel that reaches the ready
 * state is moved to the front of a per-playlist recent file, and its favorite flag is read from
 * and toggled in the playlist file. Around playback sit a control lock, aspect cycling, volume and
 * brightness bars, a sleep timer, picture-in-picture and local broadcasts that close the screen.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_undefined_player_all

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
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
import com.google.android.exoplayer2.source.ProgressiveMediaSource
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

import org.json.JSONArray
import org.json.JSONObject

/**
 * Most view fields are lateinit and bound in onCreate, but player is assigned only inside
 * startChannelsSelect, so onPause, onResume and the picture-in-picture callback depend on onCreate
 * having reached its startChannelsSelect call first.
 */
class PlaylistActivityURLPlayAllUndefined : AppCompatActivity() {
    private lateinit var playerView: PlayerView
    private lateinit var imageClose: ImageView
    private lateinit var ProgressBar: ProgressBar
    private lateinit var imageFavoriteUrl: ImageView
    private lateinit var textNameChannelURL: TextView
    /**
     * Kept as a field so startChannelsSelect can dismiss the channel sheet whenever a new channel
     * starts.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Holds the most recent playback-error dialog so its own click handlers can dismiss it;
     * showDialogVideoError replaces it on every call.
     */
    private var bottomSheetDialogVideo: Dialog? = null
    private lateinit var imageScreenOrientation: ImageView
    private lateinit var recyclerListPlayer: RecyclerView
    private lateinit var imageList: ImageView
    private lateinit var imageExoNext: ImageView
    private lateinit var imageExoPrev: ImageView
    private lateinit var imageLock: ImageView
    private lateinit var linearLayoutTopMenu: LinearLayout
    private lateinit var linearLayoutCenterMenu: LinearLayout
    private lateinit var layoutBlocked: LinearLayout
    private lateinit var player: SimpleExoPlayer
    private lateinit var seek_bar_brightness: SeekBar
    private lateinit var seek_bar_sound: SeekBar
    private lateinit var ImageLum: ImageView
    private lateinit var imageSound: ImageView
    /**
     * Holds the most recent no-connection dialog; showDialog builds a fresh one on each call and
     * stores it here.
     */
    private var DialogInternetConection: Dialog? = null
    private lateinit var imageVideoPlay: ImageView
    private lateinit var imageResize: ImageView
    private lateinit var CustomControllerLayout: ConstraintLayout
    private lateinit var imageSleepTimer: ImageView
    /**
     * The error dialog's content panel, kept so onConfigurationChanged can resize it on rotation;
     * it stays null until showDialogVideoError has run once.
     */
    private var linearLayout6: LinearLayout? = null
    /**
     * AllChannelsList holds the filtered channel objects and urlList their "entry" strings in the
     * same order, both rebuilt by startChannels; index i of urlList is the entry of object i.
     */
    var AllChannelsList: JSONArray?=null
    var urlList: List<String>? =null
    /**
     * Direction of the last navigation: true after a next step, false after a previous step;
     * showDialogVideoError reads and may override it to decide which neighbour the error dialog
     * offers.
     */
    var NextButton = true;
    var shouldMute: Boolean = false
    /**
     * Both listeners are stored so onDestroy can unregister them; brightnessObserver is also
     * swapped out on each setUpSeekBarLum call.
     */
    private var volumeChangeReceiver: BroadcastReceiver? = null
    private var brightnessObserver: ContentObserver? = null
    /**
     * One receiver serves the three local broadcast actions registered in onCreate and branches on
     * the action string.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // FINISH_ACTION closes the screen and also removes its task, so it leaves recents as
            // well.
            if (intent.action == FINISH_ACTION) {
                finish()
                finishAndRemoveTask()
            } else if (intent.action == FINISH_SLEEP_TIMER) {
                // The sleep-timer branch pauses playback before finishing, and it finishes without
                // removing the task.
                val sleepTimer = SleepTimer.getInstance(context)
                val  sleepTimerOn:Boolean = sleepTimer.isRunning
                // The timer icon returns to idle unless SleepTimer reports isRunning.
                if (!sleepTimerOn) imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sleep_timer))
                // Останавливаем плеер и закрываем активность
                player.pause()
                finish()
            }
            else if (intent.action == FINISH_LISNII_ACTIVITY && !isInPictureInPictureMode) {
                finish()
                finishAndRemoveTask()
            }
        }
    }
    /**
     * Links the seek bar to the STREAM_MUSIC volume: max is set to the stream's top index, so
     * progress maps one-to-one to volume steps (with a stream maximum of 15, progress 7 sets index
     * 7).
     */
    private fun setUpSeekBar(seekBar: SeekBar) {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume =
            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        seekBar.max = maxVolume
        seekBar.progress =
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                seekBar.progress = progress
                // Flag 0 changes the volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // ====================== RECEIVER ======================

        val volumeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                seekBar.progress =
                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            }
        }

        // Stored so onDestroy can unregister it; setUpSeekBar is called once from onCreate, so a
        // single registration exists.
        volumeChangeReceiver = volumeReceiver
        registerReceiver(
            volumeReceiver,
            android.content.IntentFilter("android.media.VOLUME_CHANGED_ACTION")
        )
    }

    /**
     * Called from onCreate and again from every onResume, it ties the bar to the system
     * SCREEN_BRIGHTNESS setting, whose scale is 0–255, which is why max is 255.
     */
    private fun setUpSeekBarLum(seekBar: SeekBar) {
        val cResolver: ContentResolver = contentResolver
        val window: Window = window
        val uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)

        seekBar.max = 255
        try {
            val currentBrightness =
                Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS)
            // The percentage feeds only the log line: a brightness of 128 gives (128 / 255) × 100
            // ≈ 50.2, truncated to 50.
            val percent = ((currentBrightness / 255f) * 100).toInt()
            println("FJFKsdcsdf $currentBrightness $percent")
            seekBar.progress = currentBrightness
        } catch (e: Settings.SettingNotFoundException) {
            Log.e("Error", "Cannot access system brightness")
            e.printStackTrace()
        }

        // Local to each call, so the write-settings screen opens at most once per setup; since
        // onResume calls setUpSeekBarLum again after returning from that screen, the flag starts
        // fresh then.
        var settingsRequested = false
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // With write permission the value goes both to the system setting and to this
                // window's own brightness, which takes a 0–1 fraction: progress 204 gives 204 /
                // 255 = 0.8.
                if (Settings.System.canWrite(applicationContext)) {
                    println("DFFJFGJ $progress")
                    // Установка яркости
                    Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, progress)
                    val layoutParams: WindowManager.LayoutParams = window.attributes
                    layoutParams.screenBrightness = progress / 255f
                    window.attributes = layoutParams
                } else if (fromUser && !settingsRequested) {
                    settingsRequested = true
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:$packageName")
                    startActivity(intent)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Обновление яркости при её изменении системой
        val handler = Handler()
        // Moves the bar when the brightness setting changes elsewhere, for example from the system
        // quick settings.
        val observer = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                val currentBrightness =
                    Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS)
                seekBar.progress = currentBrightness
            }
        }

        // The previous observer is removed before the new one is registered, so repeated onResume
        // calls leave exactly one observer on the brightness URI.
        brightnessObserver?.let { cResolver.unregisterContentObserver(it) }
        brightnessObserver = observer
        cResolver.registerContentObserver(uri, true, observer)
    }


    /**
     * Builds a bottom-sheet channel picker over the same filtered list, with a search box that
     * narrows the list by channel name.
     */
    private fun showRightSheet(context: Context) {
        bottomSheetDialog = BottomSheetDialog(context)
        bottomSheetDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Используем кастомный layout для BottomSheet
        bottomSheetDialog!!.setContentView(R.layout.dialog_layout_right)

        // Сделаем фон BottomSheet прозрачным
        bottomSheetDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        // Получаем BottomSheet
        val bottomSheet = bottomSheetDialog!!.findViewById<View>(R.id.design_bottom_sheet)

        val behavior = BottomSheetBehavior.from(bottomSheet!!)
        // Peek height is set to the full screen height, so the sheet opens fully expanded rather
        // than half-way.
        behavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels // Устанавливаем полную высоту

        val recyclerViewListChannels: RecyclerView? = bottomSheetDialog!!.findViewById(R.id.recyclerViewListChannels)
        val imageClose: ImageView? = bottomSheetDialog!!.findViewById(R.id.imageClose)
        val textTitle: TextView? = bottomSheetDialog!!.findViewById(R.id.textTitle)
        val SearchText: EditText? = bottomSheetDialog!!.findViewById(R.id.SearchText)
        textTitle!!.setText(getString(R.string.channels))
        SearchText!!.setHint(getString(R.string.search_channel_hint))
        // Refreshes AllChannelsList and urlList from the file before the adapter is built from
        // them.
        startChannels()

        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val UrlPlaySelectAllPlaylist = sharedPref.getString("EntryPlaylistSelectUndefinedAllPlaylist", "")
        val NamePlaySelectAllPlaylist = sharedPref.getString("NamePlaylistSelectUndefinedAllPlaylist", "")
        var fileNameSelectPlaylist: String? = sharedPref.getString("FileNameSelectUndefinedAllPlaylist", "")
        var playlistadapter = PlaylistUrlUndefinedAllListDialogAdapter(AllChannelsList!!, this,true,fileNameSelectPlaylist!!)
        playlistadapter.setPlaylistActivityURLPlayAllUndefined(this)
        recyclerViewListChannels?.adapter= playlistadapter
        var layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerViewListChannels?.layoutManager = layoutManager
        // Position of the current entry in the filtered list; indexOf gives -1 when the stored
        // entry is not among them.
        val indexSelect =urlList!!.indexOf(UrlPlaySelectAllPlaylist)
        recyclerViewListChannels?.scrollToPosition(indexSelect)
        // Closing re-reads the favorite flag from the playlist file so the top-bar heart matches
        // the file; the name and entry used are the ones captured when the sheet opened.
        imageClose?.setOnClickListener {
            bottomSheetDialog?.dismiss()  // Закрыть BottomSheet
            var favorites = getFavorites(NamePlaySelectAllPlaylist!!,UrlPlaySelectAllPlaylist!!)
            if (favorites == true){
                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
            } else {
                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
            }
        }
        // Same heart refresh as the close button, for a back press or a tap outside the sheet.
        bottomSheetDialog!!.setOnCancelListener {
            bottomSheetDialog?.dismiss()
            var favorites = getFavorites(NamePlaySelectAllPlaylist!!,UrlPlaySelectAllPlaylist!!)
            if (favorites == true){
                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
            } else {
                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
            }
        }
        // The lambda's last expression, the Boolean from hideSoftInputFromWindow, becomes the
        // listener's return value and so decides whether the action counts as handled.
        SearchText.setOnEditorActionListener { v, actionId, event ->
            // Закрываем клавиатуру при нажатии "Готово"
            SearchText.clearFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(SearchText.windowToken, 0)
        }
        SearchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Each edit rebuilds the filter from the full AllChannelsList, not from the previous
            // result, using a case-insensitive substring match on "name": "sport" matches
            // "Eurosport HD", and empty text matches every item because contains("") is true.
            override fun afterTextChanged(s: Editable?) {
                val filteredList = JSONArray()
                if (AllChannelsList != null) {
                    for (i in 0 until AllChannelsList!!.length()) {
                        val item = AllChannelsList!!.getJSONObject(i)
                        val itemText = item.getString("name")
                        if (itemText.contains(s.toString(), ignoreCase = true)) {  // Поиск с игнорированием регистра
                            filteredList.put(item)
                        }
                    }
                    // A new adapter and layout manager are installed on each keystroke rather than
                    // updating the existing adapter.
                    playlistadapter = PlaylistUrlUndefinedAllListDialogAdapter(filteredList, this@PlaylistActivityURLPlayAllUndefined,true,fileNameSelectPlaylist!!)
                    playlistadapter.setPlaylistActivityURLPlayAllUndefined(this@PlaylistActivityURLPlayAllUndefined)
                    recyclerViewListChannels?.adapter= playlistadapter
                    layoutManager = LinearLayoutManager(this@PlaylistActivityURLPlayAllUndefined)
                    layoutManager.orientation = RecyclerView.VERTICAL
                    recyclerViewListChannels?.layoutManager = layoutManager // Обновляем список с фильтрованными данными
                }
            }
        })
        bottomSheetDialog!!.show()
    }

    /**
     * Moves a channel to the front of the recent list. The file name is "recentAll" plus the
     * selected playlist file name plus the "dop" suffix, so file "list1" with suffix "x" becomes
     * "recentAlllist1x" in filesDir.
     */
    fun addPlaylist(
        name: String,
        tvgName: String,
        tvgLogo: String,
        groupTitle: String,
        entry: String,
        favorites: Boolean,)
    {
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val FileNameSelectUndefinedAllPlaylist = sharedPref.getString("FileNameSelectUndefinedAllPlaylist", "")
        val dopFileNameSelectUndefinedAllPlaylist = sharedPref.getString("dopFileNameSelectUndefinedAllPlaylist", "")
        var FileNameRecentChannel:String = "recentAll"+FileNameSelectUndefinedAllPlaylist+dopFileNameSelectUndefinedAllPlaylist
        println("19 FileNameRecentChannel $FileNameRecentChannel")
        var file = File(filesDir, FileNameRecentChannel)

        // Если файл существует, загружаем JSON, иначе создаем новый
        val jsonObjectPlaylist =  if (file.exists()) {
            JSONObject(file.readText())
        } else {
            JSONObject()
        }
        // Получаем JSONArray под ключом channels
        val jsonArrayPlaylist = jsonObjectPlaylist.optJSONArray("channels") ?: JSONArray()
        val NewChannel = JSONObject()
        NewChannel.put("name", name)
        NewChannel.put("tvgName", tvgName)
        NewChannel.put("tvgLogo", tvgLogo)
        NewChannel.put("groupTitle", groupTitle)
        NewChannel.put("entry", entry)
        NewChannel.put("favorites", favorites)
        // The new list is built with the added channel at index 0 and the old items copied after
        // it.
        val FirstRecentChannels = JSONArray()
        FirstRecentChannels.put(0,NewChannel)
        // An old item is skipped only when all five compared fields match; favorites is not
        // compared, so the re-added copy replaces it. Example: recent [B, A, C] plus A becomes [A,
        // B, C]. Any old item lacking one of these fields makes getString throw.
        for (j in 0 until jsonArrayPlaylist.length()) {
            val itemChannel = jsonArrayPlaylist.getJSONObject(j)
            val originalName = itemChannel.getString("name")
            val originalTvgName = itemChannel.getString("tvgName")
            val originalTvgLogo = itemChannel.getString("tvgLogo")
            val originalGroupTitle = itemChannel.getString("groupTitle")
            val originalEntry = itemChannel.getString("entry")
            if (originalName != name ||
                originalTvgName != tvgName ||
                originalTvgLogo != tvgLogo ||
                originalGroupTitle != groupTitle ||
                originalEntry != entry
            ) {
                FirstRecentChannels.put(itemChannel)
            }
        }
        // The rebuilt array replaces "channels" and the whole object is written back, overwriting
        // the file.
        jsonObjectPlaylist.put("channels", FirstRecentChannels)
        val updatedJson = jsonObjectPlaylist.toString()
        file.writeText(updatedJson)
    }

    /**
     * Converts dp to pixels for the current density, truncating: 460 dp at density 2.0 gives 920
     * px.
     */
    fun Int.dpToPx(): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), resources.displayMetrics).toInt()
    }

    /**
     * Returns the "favorites" value of the first item matching both name and entry, or null when
     * the playlist file is missing, the array is absent or nothing matches; callers compare with
     * == true, so null counts as not a favorite.
     */
    fun getFavorites(name: String, entry: String): Boolean? {
        // Чтение JSON из файла
        val jsonObjectPlaylist = readPlaylistFile(this)
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val NamePlaySelect = sharedPref.getString("UrlPlaySelectUndefinedAllPlaylist", "")
        // The array key comes from the "UrlPlaySelectUndefinedAllPlaylist" preference, the same
        // key startChannels and updateFavorites use, so all three read one array.
        val jsonArrayPlaylist = jsonObjectPlaylist?.optJSONArray(NamePlaySelect) ?: JSONArray()
        var favorites: Boolean? = null
        // Ищем элемент в массиве и читаем значение favorites
        for (i in 0 until jsonArrayPlaylist.length()) {
            val item = jsonArrayPlaylist.getJSONObject(i)
            if (item.getString("name") == name && item.getString("entry") == entry) {
                favorites = item.getBoolean("favorites")
                break
            }
        }
        return favorites;
    }
    /**
     * Treats a null active network as offline; otherwise the result is that network's isConnected
     * flag.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Keeps the error dialog's panel at 460 dp wide in landscape and full width in portrait;
     * before that dialog has been shown linearLayout6 is null and the safe calls make this a
     * no-op.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape mode
            val params= linearLayout6?.layoutParams
            params?.width =  460.dpToPx()
            linearLayout6?.layoutParams = params
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait mode
            val params= linearLayout6?.layoutParams
            params?.width =  ViewGroup.LayoutParams.MATCH_PARENT
            linearLayout6?.layoutParams = params
        }
    }
    /**
     * Setup order matters: views are bound first, then the seek bars and click listeners, then the
     * local receivers, and only then startChannelsSelect, which creates the player and fills the
     * channel lists that the in-player list adapter below reads.
     */
    @SuppressLint("UseCompatLoadingForDrawables", "ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val decorView = window.decorView
        // Hides the navigation bar; the sticky immersive flag lets a swipe show it briefly without
        // dropping the hidden state.
        decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            )
        setContentView(R.layout.activity_playlist_urlplay_all_undefined)
    
        applyEdgeToEdgeInsets(R.id.root_container)

        // The keep-screen-on flag is later cleared when playback is paused and added back when it
        // resumes, by the player listener in startChannelsSelect.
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
        layoutBlocked = findViewById(R.id.layoutBlocked)
        recyclerListPlayer = findViewById(R.id.recyclerListPlayer)
        seek_bar_brightness = findViewById(R.id.seek_bar_brightness)
        seek_bar_sound = findViewById(R.id.seek_bar_sound)
        ImageLum = findViewById(R.id.ImageLum)
        imageSound = findViewById(R.id.imageSound)
        setUpSeekBar(seek_bar_sound)
        setUpSeekBarLum(seek_bar_brightness)
        imageVideoPlay = findViewById(R.id.imageVideoPlay)
        imageResize = findViewById(R.id.imageResize)

        CustomControllerLayout = findViewById(R.id.CustomControllerLayout)
        val layoutClick = findViewById<LinearLayout>(R.id.layoutClick)
        // Текущий шаг переключения пропорций видео
        var aspectStep = 1
        // The cast requires playerView's parent in the layout to be an AspectRatioFrameLayout; any
        // other parent throws ClassCastException here.
        val aspectFrame = playerView.parent as AspectRatioFrameLayout

        // Each tap steps aspectStep through a five-state cycle: 1 stretches to fill, 2 forces
        // 16:9, 3 forces 16:10, 4 forces 4:3, and 5 returns to plain fit, after which the next tap
        // starts again at step 1.
        imageResize.setOnClickListener {
            imageResize.alpha = 0.2f
            imageResize.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200)
                .start()
            when (aspectStep) {
                1 -> {
                    // An aspect ratio of 0 leaves the frame unconstrained, so with
                    // RESIZE_MODE_FILL the video is stretched over the whole frame.
                    aspectFrame.setAspectRatio(0f)
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                    aspectStep = 2
                }
                2 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    // 16/9f is Float division, about 1.78; written as 16/9 it would be Int
                    // division giving 1.
                    aspectFrame.setAspectRatio(16/9f)
                    aspectStep = 3
                }
                3 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    aspectFrame.setAspectRatio(16/10f)
                    aspectStep = 4
                }
                4 -> {
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    aspectFrame.setAspectRatio(4/3f)
                    aspectStep = 5
                }
                else -> {
                    aspectFrame.setAspectRatio(0f)
                    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    aspectStep = 1
                }
            }
            playerView.player = player
        }

        // Shared by the tap, lock and unlock handlers: while locked, taps on the video area toggle
        // only the unlock overlay, never the controls.
        var isBlocked = false
        layoutClick.setOnClickListener {
            if (isBlocked){
                if (layoutBlocked.visibility == View.VISIBLE) layoutBlocked.visibility = View.INVISIBLE else layoutBlocked.visibility = View.VISIBLE
            } else {
                if (CustomControllerLayout.visibility == View.VISIBLE) CustomControllerLayout.visibility = View.INVISIBLE else CustomControllerLayout.visibility = View.VISIBLE
            }
        }

        // Locking hides the controls, shows the unlock overlay and sets isBlocked so later taps go
        // to the overlay.
        imageLock.setOnClickListener {
            imageLock.alpha = 0.2f
            imageLock.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200)
                .start()
            CustomControllerLayout.visibility = View.INVISIBLE
            layoutBlocked.visibility = View.VISIBLE
            isBlocked = true
        }

        // Tapping the overlay clears the lock, brings the controls back and resets the list button
        // to its unselected icon.
        layoutBlocked.setOnClickListener {
            layoutBlocked.alpha = 0.2f
            layoutBlocked.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200)
                .start()
            isBlocked = false
            CustomControllerLayout.visibility = View.VISIBLE
            layoutBlocked.visibility = View.INVISIBLE
            imageList.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_format_list_bulleted_blue_bg
                )
            )
        }

        // Only toggles playback; the play/pause icon is updated by the player listener when the
        // state changes.
        imageVideoPlay.setOnClickListener {
            if (player.isPlaying()) {
                player.pause()
            } else {
                player.play()
            }
        }

        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

        // Регистрация BroadcastReceiver для обработки действий завершения
        var filter = IntentFilter(FINISH_ACTION)
        // The same receiver is registered three times with separate filters; the single
        // unregisterReceiver call in onDestroy removes all three registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
        var filterTimer = IntentFilter(FINISH_SLEEP_TIMER)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filterTimer)
        var filterLi = IntentFilter(FINISH_LISNII_ACTIVITY)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filterLi)
        // SleepTimer is taken from getInstance and a single picker instance is reused for every
        // tap on the timer button.
        val sleepTimer = SleepTimer.getInstance(this)
        val dialogTime = MyTimePicker(this)
        imageSleepTimer.setOnClickListener {
            imageSleepTimer.alpha = 0.2f
            imageSleepTimer.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(0)
                .start()
            dialogTime.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialog);
            dialogTime.isCancelable = false;
            // A time of 0:0:0 stops the timer and resets the icon; any nonzero part, for example 0
            // h 30 m 0 s, is passed to setTime and the timer is started.
            dialogTime.setOnTimeSetOption("Set time"){hours, minutes, seconds ->
                if (hours == 0 && minutes == 0 && seconds == 0) {
                    sleepTimer.stopTimer()
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer))
                } else {
                    sleepTimer.setTime(hours, minutes, seconds)
                    sleepTimer.startTimer()
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer_play))
                }
            }
            // The cancel callback receives whether the timer is running, and the icon is set to
            // match.
            dialogTime.setOnCancelOption { sleepTimerOn ->
                println("SleepTimerDRDD7 $sleepTimerOn")
                if (sleepTimerOn){
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer_play))
                } else {
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer))
                }
            }
            dialogTime.show(supportFragmentManager, "bg_list_favorites")
        }
        
        // With no connection only the offline dialog appears; otherwise the "player_next" counter
        // is incremented on every press, including presses that cannot advance.
        imageExoNext.setOnClickListener {
            imageExoNext.alpha = 0.2f
            imageExoNext.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(0)
                .start()
            if (!isNetworkAvailable(this)) {
                showDialog(this)
            } else {
                var playerNextInt = sharedPref.getInt("player_next", 0)
                playerNextInt++
                sharedPref.edit().putInt("player_next", playerNextInt).apply()
                val entrySelect = sharedPref.getString("EntryPlaylistSelectUndefinedAllPlaylist", "")
                var index1 = urlList!!.indexOf(entrySelect)
                // Advances only when the current entry is found and is not last: with 5 channels,
                // index 2 moves to 3, while index 4 or -1 changes nothing.
                if (index1 != -1 && index1 + 1 < urlList!!.size) {
                    index1 += 1
                    if (::player.isInitialized) player.release()
                    NextButton = true
                    ProgressBar.visibility = View.VISIBLE
                    // The heart is reset to unfilled before the lookup and set again once the new
                    // channel's flag is read.
                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
                    val item1 = urlList!![index1]
                    val jsonArray = AllChannelsList!!
                    for (i1 in 0 until jsonArray.length()) {
                        val item = jsonArray.getJSONObject(i1)
                        // Finds the first channel object whose entry equals the target URL, so
                        // duplicate entries resolve to the earliest one.
                        if (item1 == item.getString("entry")) {
                            textNameChannelURL!!.setText(item.getString("name"))
                            // apply() updates the in-memory preferences at once, so
                            // startChannelsSelect below already reads the new entry and name.
                            sharedPref.edit().putString("EntryPlaylistSelectUndefinedAllPlaylist", item.getString("entry")).apply()
                            sharedPref.edit().putString("NamePlaylistSelectUndefinedAllPlaylist", item.getString("name")).apply()
                            val name: String = item.getString("name")
                            val tvgName : String = item.getString("tvgName")
                            val tvgLogo: String = item.getString("tvgLogo")
                            val groupTitle: String = item.getString("groupTitle")
                            val entry: String = item.getString("entry")
                            val favorites: Boolean = item.getBoolean("favorites")
                            // Records the newly selected channel at the front of the recent file
                            // before playback starts.
                            addPlaylist(name,tvgName,tvgLogo,groupTitle,entry,favorites,)
                            var favorites1 = getFavorites(name,entry)
                            if (favorites1 == true){
                                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
                            } else {
                                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
                            }
                            // Releases the old player and starts the new entry from the updated
                            // preferences.
                            startChannelsSelect()
                            break
                        }
                    }
                }
            }
        }

        // Mirror of the next button without the "player_next" counter: it moves back only when the
        // current index is above 0, so index 0 or -1 changes nothing.
        imageExoPrev.setOnClickListener {
            imageExoPrev.alpha = 0.2f
            imageExoPrev.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(0)
                .start()
            if (!isNetworkAvailable(this)) {
                showDialog(this)
            } else {
                val entrySelect = sharedPref.getString("EntryPlaylistSelectUndefinedAllPlaylist", "")
                val index0 = urlList!!.indexOf(entrySelect)
                if (index0 > 0) {
                    if (::player.isInitialized) player.release()
                    NextButton = false
                    ProgressBar.visibility = View.VISIBLE
                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
                    val item0 = urlList!![index0 - 1]
                    val jsonArray = AllChannelsList!!
                    for (i0 in 0 until jsonArray.length()) {
                        val item = jsonArray.getJSONObject(i0)
                        if (item0 == item.getString("entry")) {
                            textNameChannelURL!!.setText(item.getString("name"))
                            sharedPref.edit().putString("EntryPlaylistSelectUndefinedAllPlaylist", item.getString("entry")).apply()
                            sharedPref.edit().putString("NamePlaylistSelectUndefinedAllPlaylist", item.getString("name")).apply()
                            val name: String = item.getString("name")
                            val tvgName : String = item.getString("tvgName")
                            val tvgLogo: String = item.getString("tvgLogo")
                            val groupTitle: String = item.getString("groupTitle")
                            val entry: String = item.getString("entry")
                            val favorites: Boolean = item.getBoolean("favorites")
                            addPlaylist(name,tvgName,tvgLogo,groupTitle,entry,favorites,)
                            var favorites1 = getFavorites(name,entry)
                            if (favorites1 == true){
                                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
                            } else {
                                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
                            }
                            startChannelsSelect()
                            break
                        }
                    }
                }
            }
        }

        // This button enters picture-in-picture mode rather than changing orientation.
        imageScreenOrientation.setOnClickListener {
            imageScreenOrientation.alpha = 0.2f
            imageScreenOrientation.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200)
                .start()
            enterPictureInPictureMode();
        }
        // Toggles the in-player channel list between visible and gone and swaps the button icon to
        // match.
        imageList.setOnClickListener {
            if (recyclerListPlayer.visibility != View.VISIBLE) {
                recyclerListPlayer.visibility = View.VISIBLE
                imageList.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_format_list_bulleted_blue_bg_select))

            } else {
                recyclerListPlayer.visibility = View.GONE
                imageList.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_format_list_bulleted_blue_bg))

            }
        }

        // Read before startChannelsSelect runs, these seed the initial heart state and the list's
        // scroll position.
        var NamePlaylistSelectUndefinedAllPlaylist = sharedPref.getString("NamePlaylistSelectUndefinedAllPlaylist","")
        var UrlPlaylistSelectUndefinedAllPlaylist = sharedPref.getString("EntryPlaylistSelectUndefinedAllPlaylist", "")
        // Creates the player for the stored entry and fills AllChannelsList and urlList, which the
        // adapter below dereferences with !!.
        startChannelsSelect()
        imageClose!!.setOnClickListener { v: View? ->
            finish()
        }
        // Initial heart: filled only when the playlist file marks this name and entry as a
        // favorite.
        var favoritesBoolean = getFavorites(NamePlaylistSelectUndefinedAllPlaylist!!,UrlPlaylistSelectUndefinedAllPlaylist!!)
        if (favoritesBoolean == true){
            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
        } else {
            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
        }
        // Reads the current name and entry from preferences on each tap, because navigation may
        // have changed the channel since onCreate.
        imageFavoriteUrl!!.setOnClickListener { v: View? ->
            val UrlPlaylist = sharedPref.getString("EntryPlaylistSelectUndefinedAllPlaylist", "")
            val NamePlaylist = sharedPref.getString("NamePlaylistSelectUndefinedAllPlaylist", "")
            var favoritesBoolean = getFavorites(NamePlaylist!!,UrlPlaylist!!)
            // A null result counts as not favorite, so the tap sets true; updateFavorites writes
            // only when a matching item exists in the file.
            if (favoritesBoolean == true){
                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
                updateFavorites(NamePlaylist,UrlPlaylist,false)
            } else {
                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
                updateFavorites(NamePlaylist,UrlPlaylist,true)
            }
        }
        val fileNameSelectPlaylist = sharedPref.getString("FileNameSelectUndefinedAllPlaylist", "")
        // The in-player list uses the same filtered channels and playlist file name as the
        // bottom-sheet picker.
        var playlistadapter1 = PlaylistUrlUndefinedAllListDialogAdapter(AllChannelsList!!, this,true,fileNameSelectPlaylist!!)
        playlistadapter1.setPlaylistActivityURLPlayAllUndefined(this)
        recyclerListPlayer?.adapter= playlistadapter1
        var layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerListPlayer?.layoutManager = layoutManager
        // Scrolls the list to the channel that was selected when the screen opened.
        val indexSelect1 =  urlList!!.indexOf(UrlPlaylistSelectUndefinedAllPlaylist)
        recyclerListPlayer?.scrollToPosition(indexSelect1)
    }
    /**
     * Releases the player and removes the local receiver, the volume receiver and the brightness
     * observer registered during setup.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::player.isInitialized) player.release()
        // Отмена регистрации BroadcastReceiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        volumeChangeReceiver?.let { unregisterReceiver(it) }
        brightnessObserver?.let { contentResolver.unregisterContentObserver(it) }
    }
    /**
     * Pausing is skipped in picture-in-picture, where the activity is paused but the video should
     * keep playing.
     */
    override fun onPause() {
        super.onPause()
        if (!isInPictureInPictureMode) {
            player.pause()
        }
    }

    /**
     * In picture-in-picture the controls and list are hidden and volume is set to full; on return
     * the controls come back and the list button shows its unselected icon.
     */
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if (isInPictureInPictureMode) {
            CustomControllerLayout!!.visibility = View.GONE
            recyclerListPlayer.visibility = View.GONE
            player.volume = 1f
        } else {

            CustomControllerLayout!!.visibility = View.VISIBLE
            imageList.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_format_list_bulleted_blue_bg))
        }
    }
    /**
     * Each resume sets player volume to full, rebuilds the brightness bar so it reflects the
     * current setting and permission, and syncs the sleep-timer icon with SleepTimer.isRunning.
     */
    override fun onResume() {
        super.onResume()
        player.volume = 1f
        setUpSeekBarLum(seek_bar_brightness)
        val sleepTimer = SleepTimer.getInstance(this)
        if (sleepTimer.isRunning) {
            imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer_play))
        } else {
            imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_sleep_timer))
        }
    }

    /**
     * When the activity stops while still in picture-in-picture, as when the floating window is
     * closed, the whole task is removed.
     */
    override fun onStop() {
        super.onStop()
        if (isInPictureInPictureMode) finishAndRemoveTask();
    }
    /**
     * Reads the playlist file named by the "FileNameSelectUndefinedAllPlaylist" preference from
     * app storage; returns null only when the file does not exist, and invalid JSON makes the
     * JSONObject constructor throw.
     */
    fun readPlaylistFile(context: Context):JSONObject ? {
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        var fileName = sharedPref.getString("FileNameSelectUndefinedAllPlaylist", "")
        val file = File(context.filesDir, fileName!!)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }
    /**
     * Builds and shows a new no-connection dialog on each call, with the navigation bar hidden and
     * a transparent window background behind the custom layout.
     */
    fun showDialog(context: Context) {
        DialogInternetConection = Dialog(context)
        DialogInternetConection!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (DialogInternetConection!!.window != null) {
            val decorView = DialogInternetConection!!.window!!.decorView
            if (decorView != null) {
                decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )
            }
        }
        DialogInternetConection!!.setCancelable(true)
        DialogInternetConection!!.setContentView(R.layout.dialog_internet)
        val Cancel: LinearLayout = DialogInternetConection!!.findViewById(R.id.Cancel)
        if (DialogInternetConection!!.window != null) {
            val drawable = ColorDrawable(Color.TRANSPARENT)
            DialogInternetConection!!.window!!.setBackgroundDrawable(drawable)
        }
        Cancel.setOnClickListener { v: View? ->
            Cancel.alpha = 0.2f
            Cancel.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1.0f)
                .setStartDelay(200)
                .start()
            // Closing this dialog only dismisses it; playback state and the activity are left as
            // they were.
            DialogInternetConection!!.dismiss()
        }
        DialogInternetConection!!.show()
    }
    /**
     * Shows a dialog after a playback error that offers to close the screen or jump to the next or
     * previous channel, with the choice taken from NextButton and the current position.
     */
    @SuppressLint("SetTextI18n")
    fun showDialogVideoError(context: Context) {
        bottomSheetDialogVideo = Dialog(context)
        bottomSheetDialogVideo!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (bottomSheetDialogVideo!!.window != null) {
            val decorView = bottomSheetDialogVideo!!.window!!.decorView
            if (decorView != null) {
                decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )
            }
        }
        bottomSheetDialogVideo!!.setCancelable(true)
        bottomSheetDialogVideo!!.setContentView(R.layout.dialog_bottom_video_error)
        val Cancel: LinearLayout = bottomSheetDialogVideo!!.findViewById(R.id.Cancel)
        val NextButtonBox: LinearLayout = bottomSheetDialogVideo!!.findViewById(R.id.next_video)
        val textNext: TextView = bottomSheetDialogVideo!!.findViewById(R.id.textNext)
        val ImageNext: ImageView = bottomSheetDialogVideo!!.findViewById(R.id.ImageNext)
        val ImagePrev: ImageView = bottomSheetDialogVideo!!.findViewById(R.id.ImagePrev)
        // Stored in the field so onConfigurationChanged can resize this panel if the device
        // rotates while the dialog is open.
        linearLayout6 = bottomSheetDialogVideo!!.findViewById<View>(R.id.linearLayout6) as LinearLayout
        when (getResources().getConfiguration().orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                val params = linearLayout6!!.getLayoutParams()
                params.width = 460.dpToPx()
                linearLayout6!!.setLayoutParams(params)
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                val params = linearLayout6!!.getLayoutParams()
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                linearLayout6!!.setLayoutParams(params)
            }
        }
        if (bottomSheetDialogVideo?.window != null){
            val drawable = ColorDrawable(Color.TRANSPARENT)
            bottomSheetDialogVideo?.window!!.setBackgroundDrawable(drawable)
        }
        // The dialog window spans the screen width and wraps its content height.
        bottomSheetDialogVideo!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Closing the error dialog also finishes the player screen.
        Cancel.setOnClickListener { v: View? ->
            Cancel.alpha = 0.2f
            Cancel.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1.0f)
                .setStartDelay(200)
                .start()
            bottomSheetDialogVideo!!.dismiss()
            finish()
        }

        var size = urlList!!.size
        // With a single channel there is no neighbour to offer, so the next/previous box is
        // hidden.
        if (size == 1) NextButtonBox.setVisibility(View.INVISIBLE)
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val entrySelect = sharedPref.getString("EntryPlaylistSelectUndefinedAllPlaylist", "")
        // Direction trace with 5 channels: at index 4, next is impossible so NextButton becomes
        // false and the box offers previous; at index 0 previous is impossible so it becomes true;
        // an unknown entry gives -1, first false, then true through the index <= 0 check; in
        // between, the last navigation direction is kept.
        if (entrySelect != null) {
            val index = urlList!!.indexOf(entrySelect)
            if (index != -1) {
                if (index + 1 >= urlList!!.size) {
                    NextButton = false
                }
            } else {
                NextButton = false
            }
            if (index <= 0) NextButton = true
        }
        if (NextButton) {
            textNext.setText(context.getString(R.string.next_channel))
            ImageNext.setVisibility(View.VISIBLE)
            ImagePrev.setVisibility(View.GONE)
        } else {
            textNext.setText(context.getString(R.string.prev_channel))
            ImageNext.setVisibility(View.GONE)
            ImagePrev.setVisibility(View.VISIBLE)
        }
        // The click repeats the next or previous button logic, chosen by NextButton as it stands
        // at click time, after dismissing the dialog.
        NextButtonBox.setOnClickListener { v: View? ->
            NextButtonBox.alpha = 0.2f
            NextButtonBox.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1.0f)
                .setStartDelay(200)
                .start()
            bottomSheetDialogVideo!!.dismiss()
            if(NextButton){
                if (!isNetworkAvailable(this)) {
                    showDialog(this)
                } else {
                    // Same counter and bounds as the next button: nothing happens when the current
                    // entry is last or not found.
                    var playerNextInt = sharedPref.getInt("player_next", 0)
                    playerNextInt++
                    sharedPref.edit().putInt("player_next", playerNextInt).apply()
                    val selectedEntry = sharedPref.getString("EntryPlaylistSelectUndefinedAllPlaylist", "")
                    var index1 = urlList!!.indexOf(selectedEntry)
                    if (index1 != -1 && index1 + 1 < urlList!!.size) {
                        index1 += 1
                        if (::player.isInitialized) player.release()
                        NextButton = true
                        ProgressBar.visibility = View.VISIBLE
                        imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
                        val item1 = urlList!![index1]
                        val jsonArray = AllChannelsList!!
                        for (i1 in 0 until jsonArray.length()) {
                            val item = jsonArray.getJSONObject(i1)
                            if (item1 == item.getString("entry")) {
                                textNameChannelURL!!.setText(item.getString("name"))
                                sharedPref.edit().putString("EntryPlaylistSelectUndefinedAllPlaylist", item.getString("entry")).apply()
                                sharedPref.edit().putString("NamePlaylistSelectUndefinedAllPlaylist", item.getString("name")).apply()
                                val name: String = item.getString("name")
                                val tvgName : String = item.getString("tvgName")
                                val tvgLogo: String = item.getString("tvgLogo")
                                val groupTitle: String = item.getString("groupTitle")
                                val entry: String = item.getString("entry")
                                val favorites: Boolean = item.getBoolean("favorites")
                                addPlaylist(name,tvgName,tvgLogo,groupTitle,entry,favorites,)
                                var favorites1 = getFavorites(name,entry)
                                if (favorites1 == true){
                                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
                                } else {
                                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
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
                } else {
                    val selectedEntry = sharedPref.getString("EntryPlaylistSelectUndefinedAllPlaylist", "")
                    val index0 = urlList!!.indexOf(selectedEntry)
                    // Same bounds as the previous button: index 0 or -1 leaves the current channel
                    // in place.
                    if (index0 > 0) {
                        if (::player.isInitialized) player.release()
                        NextButton = false
                        ProgressBar.visibility = View.VISIBLE
                        imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
                        val item0 = urlList!![index0 - 1]
                        val jsonArray = AllChannelsList!!
                        for (i0 in 0 until jsonArray.length()) {
                            val item = jsonArray.getJSONObject(i0)
                            if (item0 == item.getString("entry")) {
                                textNameChannelURL!!.setText(item.getString("name"))
                                sharedPref.edit().putString("EntryPlaylistSelectUndefinedAllPlaylist", item.getString("entry")).apply()
                                sharedPref.edit().putString("NamePlaylistSelectUndefinedAllPlaylist", item.getString("name")).apply()
                                val name: String = item.getString("name")
                                val tvgName : String = item.getString("tvgName")
                                val tvgLogo: String = item.getString("tvgLogo")
                                val groupTitle: String = item.getString("groupTitle")
                                val entry: String = item.getString("entry")
                                val favorites: Boolean = item.getBoolean("favorites")
                                addPlaylist(name,tvgName,tvgLogo,groupTitle,entry,favorites,)
                                var favorites1 = getFavorites(name,entry)
                                if (favorites1 == true){
                                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_plin))
                                } else {
                                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_blue_gol))
                                }
                                startChannelsSelect()
                                break
                            }
                        }
                    }
                }
            }
        }
        // Shown only after the direction label and click handlers are set.
        bottomSheetDialogVideo!!.show()
    }
    /**
     * Builds the channel subset this screen plays: items in the selected playlist whose groupTitle,
     * up to the first ';', is empty or exactly "Undefined". AllChannelsList and urlList are filled
     * in the same order, so position i in one matches position i in the other. A missing file or
     * missing array leaves both empty.
     */
    fun startChannels(){
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        // The value under this key names the JSON array inside the playlist file, not a stream
        // URL.
        val NamePlaySelect = sharedPref.getString("UrlPlaySelectUndefinedAllPlaylist", "")

        // Чтение JSON из файла
        val jsonObjectPlaylist = readPlaylistFile(this)
        val jsonArrayPlaylist = jsonObjectPlaylist?.optJSONArray(NamePlaySelect) ?: JSONArray()
        val jsonArrayUndefined = JSONArray()
        val list: MutableList<String> = ArrayList()

        for (i in 0 until jsonArrayPlaylist.length()) {
            val item = jsonArrayPlaylist.getJSONObject(i)
            // Only the part before the first ';' counts: "Undefined;Sports" is kept,
            // "Sports;Undefined" is dropped, and an empty title is kept; an item without
            // "groupTitle" makes getString throw.
            val groupTitle :  String = item.getString("groupTitle").split(";")[0]
            if (groupTitle.isEmpty() || groupTitle=="Undefined") {

                jsonArrayUndefined.put(item)
                val entry: String = item.getString("entry")
                val name: String = item.getString("name")
                list.add(entry)
            }
        }
        // Both fields are replaced together, so their matching order holds after every call.
        AllChannelsList =jsonArrayUndefined
        urlList = list
    }
    /**
     * Tears down and restarts playback: releases any old player, closes the picker sheet, shows
     * the spinner, reloads the channel lists, sets the title from preferences and then builds a
     * new player for the stored entry URL.
     */
    fun startChannelsSelect(){
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        if (::player.isInitialized) player.release()
        bottomSheetDialog?.dismiss()
        ProgressBar.visibility = View.VISIBLE
        val URLSelect = sharedPref.getString("EntryPlaylistSelectUndefinedAllPlaylist", "")
        val NamePlaylistSelectUndefinedAllPlaylist = sharedPref.getString("NamePlaylistSelectUndefinedAllPlaylist", "")
        startChannels()
        textNameChannelURL.setText(NamePlaylistSelectUndefinedAllPlaylist)
        if (URLSelect != null) {
            // A new player and a new listener are created on every call; the previous player was
            // released above.
            player = SimpleExoPlayer.Builder(this).build()
            val mediaItem = MediaItem.fromUri(URLSelect)
            player.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    // STATE_READY can be reached again after buffering; re-running addPlaylist
                    // then leaves the channel at index 0, so the recent order does not change.
                    if (state == Player.STATE_READY) {
                        ProgressBar.visibility = View.GONE

                        // Узнаём текущий запущенный URL
                        val mediaItem = player.currentMediaItem
                        val uriCurrent = mediaItem?.playbackProperties?.uri

                        // Достаём список каналов
                        val jsonArray = AllChannelsList!!

                        for (i in 0 until jsonArray.length()) {
                            val item = jsonArray.getJSONObject(i)

                            // MediaItem.fromUri(String) parses the string with Uri.parse, whose
                            // toString gives back the original text, so this compares the exact
                            // stored entry string.
                            if (uriCurrent.toString() == item.getString("entry")) {

                                textNameChannelURL!!.setText(item.getString("name"))

                                sharedPref.edit().putString("EntryPlaylistSelectUndefinedAllPlaylist", item.getString("entry")).apply()
                                sharedPref.edit().putString("NamePlaylistSelectUndefinedAllPlaylist", item.getString("name")).apply()

                                val name: String = item.getString("name")
                                val tvgName : String = item.getString("tvgName")
                                val tvgLogo: String = item.getString("tvgLogo")
                                val groupTitle: String = item.getString("groupTitle")
                                val entry : String  = item.getString("entry")
                                val favorites: Boolean = item.getBoolean("favorites")
                                addPlaylist(name,tvgName,tvgLogo,groupTitle,entry,favorites,)
                                val favorites1 = getFavorites(name,entry)
                                if (favorites1 == true){
                                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayAllUndefined, R.drawable.ic_favorite_blue_plin))
                                } else {
                                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayAllUndefined, R.drawable.ic_favorite_blue_gol))
                                }
                                break // нашли — выходим из цикла
                            }
                        }
                    } else if (state == Player.STATE_ENDED) {
                        // Поток завершился — запускаем его заново
                        ProgressBar.visibility = View.VISIBLE
                        // This mediaItem is the one built before the listener, since the shadowing
                        // val exists only inside the ready branch.
                        player.setMediaItem(mediaItem)
                        player.prepare()
                        player.playWhenReady = true // Начинаем воспроизведение после подготовки
                    }
                }
                // An HTTP 302 response retries the same item with cross-protocol redirects
                // allowed, so an http URL may redirect to https or back; every other failure shows
                // the offline dialog when there is no network and the error dialog otherwise.
                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                    val cause = error.cause
                    if (cause is HttpDataSource.InvalidResponseCodeException) {
                        val responseCode = cause.responseCode
                        if (responseCode == 302) {
                            val httpDataSourceFactory = DefaultHttpDataSource.Factory()
                                .setAllowCrossProtocolRedirects(true)

                            // DefaultDataSourceFactory wraps the HTTP factory, so non-HTTP URIs
                            // such as local files are still handled, and the null argument means
                            // no transfer listener.
                            val dataSourceFactory = DefaultDataSourceFactory(this@PlaylistActivityURLPlayAllUndefined, null, httpDataSourceFactory)


                            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
                            // Replaces the MediaItem set earlier with a progressive source built
                            // on the redirect-enabled factory.
                            player.setMediaSource(mediaSource)
                            player.prepare()
                            player.playWhenReady = true
                        } else {
                            if (!isNetworkAvailable(this@PlaylistActivityURLPlayAllUndefined)) {
                                showDialog(this@PlaylistActivityURLPlayAllUndefined)
                            } else {
                                showDialogVideoError(this@PlaylistActivityURLPlayAllUndefined)
                            }
                        }
                    } else {
                        if (!isNetworkAvailable(this@PlaylistActivityURLPlayAllUndefined)) {
                            showDialog(this@PlaylistActivityURLPlayAllUndefined)
                        } else {
                            showDialogVideoError(this@PlaylistActivityURLPlayAllUndefined)
                        }
                    }
                }
                // A ready but paused player lets the screen sleep and shows the play icon; a ready
                // and playing player shows pause and keeps the screen on. Other states change
                // neither.
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    if (!playWhenReady && playbackState == Player.STATE_READY) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        imageVideoPlay.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayAllUndefined, R.drawable.ic_play))
                    }
                    else if (playWhenReady && playbackState == Player.STATE_READY) {
                        imageVideoPlay.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayAllUndefined, R.drawable.ic_pause))
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                }
            })
            // The view is attached before preparing, so the first frame renders into it.
            playerView.player = player
            player.setMediaItem(mediaItem)
            player.prepare()
            player.playWhenReady = true
        }
    }

    /**
     * Sets "favorites" on the first item matching both name and entry, then writes the whole
     * object back to the same playlist file; when the file is missing nothing is written.
     */
    fun updateFavorites(itemName: String, entry: String, newFavoritesValue: Boolean) {
        // Чтение JSON из файла
        val jsonObjectPlaylist = readPlaylistFile(this)
        val sharedPref = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val NamePlaySelect = sharedPref.getString("UrlPlaySelectUndefinedAllPlaylist", "")
        val fileNameSelectPlaylist = sharedPref.getString("FileNameSelectUndefinedAllPlaylist", "")
        val jsonArrayPlaylist = jsonObjectPlaylist?.optJSONArray(NamePlaySelect) ?: JSONArray()

        // Ищем элемент в массиве и меняем значение favorites
        for (i in 0 until jsonArrayPlaylist.length()) {
            val item = jsonArrayPlaylist.getJSONObject(i)
            if (item.getString("name") == itemName && item.getString("entry") == entry) {
                item.put("favorites", newFavoritesValue)
                break
            }
        }

        // Запись обновленного JSON обратно в файл
        val file = fileNameSelectPlaylist?.let { File(filesDir, it) }
        // The file is rewritten even when no item matched, in which case its contents are the same
        // JSON again.
        if (jsonObjectPlaylist != null) file?.writeText(jsonObjectPlaylist.toString())
    }
    /**
     * Overwrites, or creates, the named file in app storage with the JSON text of the given
     * object.
     */
    fun writeAllPlaylistsFile(context: Context , playlistName:String, jsonObject: JSONObject) {
        val file = File(context.filesDir, playlistName)
        file.writeText(jsonObject.toString())
    }
}
