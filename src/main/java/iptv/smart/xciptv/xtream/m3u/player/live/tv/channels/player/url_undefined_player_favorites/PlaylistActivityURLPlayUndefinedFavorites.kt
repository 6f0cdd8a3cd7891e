/*
 * Plays channels of a stored playlist with ExoPlayer, limited to those flagged as favorites whose
 * group title, up to the first ';', is empty or "Undefined". The current channel's entry and name
 * are kept in the "myPrefs" preferences. Next, previous and the error dialog write a new pair
 * there and call startChannelsSelect, which refreshes AllChannelsList and urlList from the
 * playlist file, releases the old player and builds a new one. When a stream reaches READY, the
 * channel moves to the front of a recents file and the favorite icon is refreshed; the favorite
 * button updates the playlist files listed in an index file.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_undefined_player_favorites

import android.app.Dialog
import android.content.BroadcastReceiver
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
import java.io.IOException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * onCreate wires every control and then calls startChannelsSelect, which creates player. onPause,
 * onResume and onPictureInPictureModeChanged use player without an isInitialized check, so they
 * rely on that first call having built one. The current entry and name are read back from
 * preferences at each click, so any code that switches channel must update the preferences as well
 * as the fields.
 */
class PlaylistActivityURLPlayUndefinedFavorites : AppCompatActivity() {
    /**
     * Channel list drawn over the video. Its adapter is built once at the end of onCreate from
     * AllChannelsList; imageList toggles it between VISIBLE and GONE, and entering
     * picture-in-picture hides it.
     */
    private lateinit var recyclerListPlayer: RecyclerView

    /**
     * Search sheet created by showRightSheet and null until then. startChannelsSelect dismisses it
     * when one is open, so choosing a channel closes the sheet.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    private lateinit var playerView: PlayerView
    /**
     * Replaced on every channel change: startChannelsSelect releases the old instance and builds a
     * new one, so listeners and state do not carry over between channels. It is lateinit, so code
     * that may run before the first build checks isInitialized.
     */
    private lateinit var player: SimpleExoPlayer
    private lateinit var imageVideoPlay: ImageView
    private lateinit var textNameChannelURL: TextView
    /**
     * Loading indicator: made visible at the start of each switch and on STATE_ENDED, hidden when
     * the player reaches STATE_READY.
     */
    private lateinit var ProgressBar: ProgressBar
    private lateinit var linearLayoutTopMenu: LinearLayout
    private lateinit var linearLayoutCenterMenu: LinearLayout
    private lateinit var imageClose: ImageView
    private lateinit var imageFavoriteUrl: ImageView
    private lateinit var imageScreenOrientation: ImageView

    private lateinit var imageList: ImageView
    /**
     * Channel objects that pass the filter in startChannels, in file order. Index i here matches
     * index i of urlList because both are filled in one loop, and startChannels reassigns both
     * together.
     */
    var AllChannelsList: JSONArray? = null
    private lateinit var imageExoNext: ImageView
    private lateinit var imageExoPrev: ImageView
    /**
     * Stream entries of AllChannelsList in the same order. indexOf on the current entry gives the
     * position used by next, previous and the scroll calls; -1 means the stored entry is not among
     * the filtered channels, and then next and previous do nothing.
     */
    var urlList: List<String>? = null
    /**
     * Direction of the last manual switch: true after next, false after previous.
     * showDialogVideoError reads it to choose which neighbour to offer, and overrides it at either
     * end of the list.
     */
    var NextButton = true
    var shouldMute = false
    /**
     * Replaced by a new Dialog on each showDialog call; the previous instance is not kept here.
     */
    private var DialogInternetConection: Dialog? = null
    /**
     * Holds the plain Dialog built by showDialogVideoError, replaced on each call; its Cancel
     * button also finishes the activity.
     */
    private var bottomSheetDialogVideo: Dialog? = null
    private lateinit var imageResize: ImageView
    private lateinit var CustomControllerLayout: ConstraintLayout
    /**
     * Overlay shown while the controls are locked; a tap on it unlocks.
     */
    private lateinit var layoutBlocked: LinearLayout
    private lateinit var imageLock: ImageView
    /**
     * Content panel of the error dialog, set only when showDialogVideoError runs. It is null
     * before that, which is why onConfigurationChanged reaches it through ?. calls.
     */
    private var linearLayout6: LinearLayout? = null

    private lateinit var imageSleepTimer: ImageView

    private lateinit var seek_bar_brightness: SeekBar
    private lateinit var seek_bar_sound: SeekBar
    private lateinit var ImageLum: ImageView
    private lateinit var imageSound: ImageView
    /**
     * Receiver registered by setUpSeekBar, kept so onDestroy can unregister it.
     */
    private var volumeReceiver: BroadcastReceiver? = null
    /**
     * Current brightness observer, kept so a repeated setUpSeekBarLum call from onResume can
     * unregister the old one first and so onDestroy can remove the last one.
     */
    private var brightnessObserver: ContentObserver? = null

    /**
     * Local broadcasts registered in onCreate for three actions. FINISH_ACTION and
     * FINISH_LISNII_ACTIVITY close the activity and remove its task, the second only outside
     * picture-in-picture so a floating window keeps playing. FINISH_SLEEP_TIMER pauses playback
     * and finishes without removing the task.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == FINISH_ACTION) {
                finish()
                finishAndRemoveTask()
            } else if (intent.action == FINISH_SLEEP_TIMER) {
                // The sleep-timer icon goes back to the plain drawable only when SleepTimer no
                // longer reports running; otherwise it keeps its current drawable.
                if (!SleepTimer.getInstance(context).isRunning) {
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sleep_timer))
                }
                // Pausing stops the sound at once; the player itself is released later, in
                // onDestroy.
                player.pause()
                finish()
            } else if (intent.action == FINISH_LISNII_ACTIVITY && !isInPictureInPictureMode) {
                // Reached only outside picture-in-picture, because the condition above tests
                // isInPictureInPictureMode.
                finish()
                finishAndRemoveTask()
            }
        }
    }

    /**
     * Binds a seek bar to STREAM_MUSIC. The bar's range is the stream's own index range, so
     * progress is written as the volume index with no scaling: with a maximum of 15, dragging to 7
     * sets index 7. Flags 0 change the volume without showing the system volume panel. Called
     * once, from onCreate; each call registers one more receiver.
     */
    private fun setUpSeekBar(seekBar: SeekBar) {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        seekBar.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        seekBar.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // fromUser is not checked, so this also runs when the receiver below sets
                // progress; it then writes back the index it just read, leaving the volume as it
                // was.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Keeps the seek bar in sync with volume changes made by the hardware keys
        val volumeChangeReceiver = object : BroadcastReceiver() {
            // Reads the music stream volume again instead of the intent extras, so the bar always
            // shows STREAM_MUSIC whichever stream the broadcast was about.
            override fun onReceive(context: Context, intent: Intent) {
                seekBar.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            }
        }
        // Registered on the activity context; the reference is stored so onDestroy can unregister
        // it.
        val filter = IntentFilter("android.media.VOLUME_CHANGED_ACTION")
        registerReceiver(volumeChangeReceiver, filter)
        volumeReceiver = volumeChangeReceiver
    }
    /**
     * Binds a seek bar to the system SCREEN_BRIGHTNESS setting and to this window's brightness.
     * Called from onCreate and again from each onResume, so it reloads the current value and
     * replaces its content observer every time. Reading the setting needs no grant; the listener
     * below deals with writing.
     */
    private fun setUpSeekBarLum(seekBar: SeekBar) {
        val cResolver = contentResolver
        val window = window
        val uri =
            Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)
        val handler = Handler()

        // SCREEN_BRIGHTNESS is stored as 0 to 255, so progress maps one to one onto the setting.
        seekBar.max = 255


        try {
            val currentBrightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS)
            // The percent value only feeds the log line: a setting of 128 gives 128 / 255 × 100 ≈
            // 50.2, truncated to 50.
            val currentBrightnessPercent = (currentBrightness / 255.0f * 100).toInt() // Переводим в процентное соотношение
            println("FJFKsdcsdf $currentBrightness $currentBrightnessPercent")
            seekBar.progress = currentBrightness
        } catch (e: Settings.SettingNotFoundException) {
            Log.e("Error", "Cannot access system brightness")
            e.printStackTrace()
        }



        // Local to this call, so each setUpSeekBarLum run, one per onResume, allows the permission
        // screen to open once more; within one run it opens at most once.
        var settingsRequested = false
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Without WRITE_SETTINGS permission, the system value is not written. The user's
                // first change instead opens the permission screen for this package.
                if (Settings.System.canWrite(applicationContext)) {
                    println("DFFJFGJ $progress")
                    // Writes the device-wide setting, so the new brightness stays after leaving
                    // the app.
                    Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, progress)
                    // Apply the changes
                    val layoutParams = window.attributes
                    // Window brightness takes 0.0 to 1.0: progress 255 gives 1.0 and 128 gives
                    // about 0.502. It overrides the system value for this window only and applies
                    // at once.
                    layoutParams.screenBrightness = progress / 255.0f
                    window.attributes = layoutParams
                } else if (fromUser && !settingsRequested) {
                    // Set before starting the settings screen so further progress callbacks in the
                    // same drag do not open it again.
                    settingsRequested = true
                    // Permission is required to modify system settings
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.setData(Uri.parse("package:" + getPackageName()))
                    startActivity(intent)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })



        // Moves the bar when brightness is changed elsewhere, such as from the system panel.
        // Handler() binds to the calling thread's looper, the main thread here, so onChange runs
        // there and may touch the view.
        val settingsObserver: ContentObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                // Only a change to the brightness URI updates the bar.
                if (uri == Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)) {
                    val currentBrightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS)
                    seekBar.progress = currentBrightness
                }

            }
        }

        // Регистрация слушателя изменений для SCREEN_BRIGHTNESS
        brightnessObserver?.let { cResolver.unregisterContentObserver(it) }
        // The previous observer is dropped just before this, so repeated calls leave exactly one
        // observer registered.
        cResolver.registerContentObserver(uri, true, settingsObserver)
        brightnessObserver = settingsObserver
    }
    /**
     * Builds and shows the channel search sheet. It refreshes the lists through startChannels,
     * shows AllChannelsList with the same adapter class as the player list, scrolls to the current
     * entry and rebuilds the adapter on every text change. Closing or cancelling the sheet
     * recomputes the favorite icon. Each call creates a new sheet and replaces bottomSheetDialog.
     */
    private fun showRightSheet(context: Context) {
        bottomSheetDialog = BottomSheetDialog(context)
        bottomSheetDialog!!.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_layout_right)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val bottomSheet = findViewById<View>(R.id.design_bottom_sheet)
            BottomSheetBehavior.from(bottomSheet!!).apply {
                // A peek height equal to the full screen height makes the sheet open fully
                // expanded instead of half way.
                peekHeight = Resources.getSystem().displayMetrics.heightPixels
            }

            val recyclerViewListChannels = findViewById<RecyclerView>(R.id.recyclerViewListChannels)
            val imageClose = findViewById<ImageView>(R.id.imageClose)

            val textTitle = findViewById<TextView>(R.id.textTitle)

            val searchText = findViewById<EditText>(R.id.SearchText)
            textTitle!!.text = getString(R.string.channels)
            searchText!!.hint = getString(R.string.search_channel_hint)

            // Refreshes AllChannelsList and urlList from the file before the adapter reads them.
            startChannels()
            val sharedPref =
                getSharedPreferences("myPrefs", AppCompatActivity.MODE_PRIVATE)
            val EntryFavorites =
                sharedPref.getString("EntryPlaylistSelectUndefinedFavoritesPlaylist", "")
            val NameFavorites =
                sharedPref.getString("NamePlaylistSelectUndefinedFavoritesPlaylist", "")

            val fileNameSelect = sharedPref.getString("FileNameSelectUndefinedFavoritesPlaylist", "")
            // startChannels just above sets AllChannelsList to a non-null array unless it throws,
            // so the let runs.
            var adapterSearch = AllChannelsList?.let {
                PlaylistUrlUndefinedFavoritesListDialogAdapter(it, this@PlaylistActivityURLPlayUndefinedFavorites, true, fileNameSelect!!)
            }
            adapterSearch!!.setPlaylistActivityURLPlayUndefinedFavorites(this@PlaylistActivityURLPlayUndefinedFavorites)
            recyclerViewListChannels?.adapter = adapterSearch
            var layoutManagerListChannelsSearch = LinearLayoutManager(this@PlaylistActivityURLPlayUndefinedFavorites)
            layoutManagerListChannelsSearch.orientation = RecyclerView.VERTICAL
            recyclerViewListChannels?.layoutManager = layoutManagerListChannelsSearch
            // Adapter position and urlList index agree because both come from the same loop in
            // startChannels; -1 means the stored entry is not in the filtered list.
            val selectedItemIndex = urlList!!.indexOf(EntryFavorites)


            recyclerViewListChannels?.scrollToPosition(selectedItemIndex)
            // Name and entry were read when the sheet opened, so the icon is recomputed from the
            // playlist file for that pair, not for a channel picked later in the sheet.
            imageClose?.setOnClickListener {
                bottomSheetDialog?.dismiss()
                val favorite = isFavorite(NameFavorites!!, EntryFavorites!!)
                if(favorite){
                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayUndefinedFavorites,R.drawable.ic_favorite_blue_plin))
                }else{
                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayUndefinedFavorites,R.drawable.ic_favorite_blue_gol))
                }
            }
            // Cancelling, by the back key or a tap outside, runs the same icon refresh as the
            // close button.
            bottomSheetDialog!!.setOnCancelListener {
                bottomSheetDialog?.dismiss()
                val favorite = isFavorite(NameFavorites!!, EntryFavorites!!)
                if(favorite){
                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayUndefinedFavorites,R.drawable.ic_favorite_blue_plin))
                }else{
                    imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayUndefinedFavorites,R.drawable.ic_favorite_blue_gol))
                }

            }

            // The lambda's value is the Boolean returned by hideSoftInputFromWindow, so the editor
            // action counts as handled only when the keyboard was actually hidden.
            searchText.setOnEditorActionListener { v, actionId, event ->
                searchText.clearFocus()
                val imm =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(searchText.windowToken, 0)
            }
            searchText.addTextChangedListener(object : TextWatcher {
                // Filters on "name" ignoring case: typing "news" keeps "World NEWS", and empty
                // text keeps every channel. A new adapter is built on each change and its
                // positions follow filteredList, so they do not line up with urlList while a
                // filter is active.
                override fun afterTextChanged(s: Editable) {
                    if (AllChannelsList != null) {
                        val filteredList = JSONArray()
                        for (i in 0 until AllChannelsList!!.length()) {
                            val channel = AllChannelsList!!.getJSONObject(i)
                            val name = channel.getString("name")
                            if (name.contains(s.toString(), true)) {
                                filteredList.put(channel)
                            }
                        }

                        // Обновляем адаптер с отфильтрованным списком
                        adapterSearch =
                            PlaylistUrlUndefinedFavoritesListDialogAdapter(filteredList, this@PlaylistActivityURLPlayUndefinedFavorites, true, fileNameSelect!!)
                        // Each new adapter is given the activity reference again, as the first one
                        // was.
                        adapterSearch!!.setPlaylistActivityURLPlayUndefinedFavorites(this@PlaylistActivityURLPlayUndefinedFavorites)
                        recyclerViewListChannels?.adapter = adapterSearch
                        layoutManagerListChannelsSearch = LinearLayoutManager(this@PlaylistActivityURLPlayUndefinedFavorites)
                        layoutManagerListChannelsSearch.orientation = RecyclerView.VERTICAL
                        recyclerViewListChannels?.layoutManager = layoutManagerListChannelsSearch


                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
            show()

        }
    }
    /**
     * Moves a channel to the front of the recents file "recentAll" + file name + dop name,
     * creating the file if needed. Example: recents [A, B, C] and adding B gives [B, A, C]. Adding
     * D gives [D, A, B, C].
     */
    @Throws(IOException::class, JSONException::class)
    fun addPlaylist(
        name: String,
        tvgName: String,
        tvgLogo: String,
        groupTitle: String,
        entry: String,
        favorites: Boolean
    ) {
        // Same preferences file as the rest of the activity; the recents file name comes from two
        // of its keys.
        val sharedPref = getSharedPreferences("myPrefs", AppCompatActivity.MODE_PRIVATE)
        val paylistList1 = sharedPref.getString("FileNameSelectUndefinedFavoritesPlaylist", "")
        // Plain concatenation: file name "a.json" with dop name "b" gives "recentAlla.jsonb".
        // readPlaylistFile builds the same name.
        val paylistList = "recentAll"+paylistList1+sharedPref.getString("dopFileNameSelectUndefinedFavoritesPlaylist", "")
        println("22 FileNameRecentChannel $paylistList")
        val file = File(filesDir, paylistList)

        // An existing file must hold a JSON object, or JSONException is thrown and nothing is
        // written.
        val allPlaylistsJson = if (file.exists()) {
            JSONObject(file.readText())
        } else {
            JSONObject()
        }
        // A file without a "channels" array starts a new one.
        val channelsArray = allPlaylistsJson.optJSONArray("channels") ?: JSONArray()
        val newChannel = JSONObject()
        newChannel.put("name", name)
        newChannel.put("tvgName", tvgName)
        newChannel.put("tvgLogo", tvgLogo)
        newChannel.put("groupTitle", groupTitle)
        newChannel.put("entry", entry)
        newChannel.put("favorites", favorites)

        val updatedJsonArray = JSONArray()
        // The new entry goes first; older entries follow in their existing order.
        updatedJsonArray.put(0, newChannel)
        for (i in 0 until channelsArray.length()) {
            val ch = channelsArray.getJSONObject(i)
            // An old entry is dropped only when all five text fields match; "favorites" is not
            // compared, so a copy with a different flag is still replaced by the new one.
            if (ch.getString("name") != name ||
                ch.getString("tvgName") != tvgName ||
                ch.getString("tvgLogo") != tvgLogo ||
                ch.getString("groupTitle") != groupTitle ||
                ch.getString("entry") != entry) {
                updatedJsonArray.put(ch)
            }
        }
        allPlaylistsJson.put("channels", updatedJsonArray)

        // Rewrites the whole file on each call; nothing here limits how many entries it holds.
        file.writeText(allPlaylistsJson.toString())

    }
    /**
     * Converts density-independent pixels to pixels with the current display density, truncating:
     * 460 dp at density 2.75 gives 1265 px.
     */
    fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics
        ).toInt()
    }
    /**
     * Looks the channel up in the playlist file named by
     * "FileNameSelectUndefinedFavoritesPlaylist", in the array keyed by the
     * "UrlPlaySelectUndefinedFavoritesPlaylist" value. The first element whose name and entry both
     * match decides; a missing file, key or match gives false. A matching element without a
     * "favorites" value throws JSONException.
     */
    fun isFavorite(itemName: String, entry: String): Boolean {
        // Читаем данные из файла
        val allPlaylistsJson = readAllPlaylistsFile(this)

        val sharedPref = getSharedPreferences("myPrefs", AppCompatActivity.MODE_PRIVATE)
        val nameDopFile = sharedPref.getString("UrlPlaySelectUndefinedFavoritesPlaylist", "")

        val channelsArray = allPlaylistsJson?.optJSONArray(nameDopFile) ?: JSONArray()

        for (i in 0 until channelsArray.length()) {
            val channel = channelsArray.getJSONObject(i)
            if (channel.getString("name") == itemName &&  channel.getString("entry") == entry) {
                return channel.getBoolean("favorites")

            }
        }

        // Если элемент не найден, возвращаем false

        return false
    }
    /**
     * True when the system reports an active, connected network; it says nothing about whether the
     * stream host answers.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
    /**
     * Resizes the error dialog's panel when the orientation changes: 460 dp wide in landscape,
     * full width in portrait. The ?. calls make this do nothing until showDialogVideoError has set
     * linearLayout6.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Ландшафтная ориентация

            val params = linearLayout6?.layoutParams
            params?.width =  dpToPx(460)

            // Setting layoutParams back is what applies the new width.
            linearLayout6?.layoutParams = params

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Портретная ориентация
            val params = linearLayout6?.layoutParams
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT // Разрешить ширину на весь экран

            linearLayout6?.layoutParams = params
        }
    }
    /**
     * Sets up the screen: binds views and seek bars, wires the resize, lock, play, sleep-timer,
     * next, previous, picture-in-picture and list buttons, registers the finish broadcasts, starts
     * playback through startChannelsSelect, sets the favorite icon and builds the side list.
     * startChannelsSelect must run before that adapter is built, because it fills AllChannelsList
     * and urlList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Hides the navigation bar; in sticky immersive mode a swipe shows it briefly and it hides
        // again by itself.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        setContentView(R.layout.activity_playlist_urlplay_undefined_favorites)
        applyEdgeToEdgeInsets(R.id.root_container)

        // Keeps the screen on from the start; the player listener clears this flag while paused at
        // READY and adds it back while playing.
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

        // Both bars are set up before the player exists; they act on system volume and brightness,
        // not on player.
        setUpSeekBar(seek_bar_sound)
        setUpSeekBarLum(seek_bar_brightness)
        imageVideoPlay = findViewById(R.id.imageVideoPlay)
        imageResize = findViewById(R.id.imageResize)
        CustomControllerLayout = findViewById(R.id.CustomControllerLayout)
        val layoutClick: LinearLayout = findViewById(R.id.layoutClick)
        // The layout must place player_view directly inside an AspectRatioFrameLayout; any other
        // parent makes this cast throw.
        val aspectRatioFrameLayoutResize = playerView.parent as AspectRatioFrameLayout

        // Resize step shared by taps, starting at 1. Each tap applies the mode for the current
        // step and moves on: fill, then fit at 16:9, 8:5 and 4:3, then fit with no fixed ratio,
        // which resets the step to 1. The sixth tap gives fill again.
        var aspectResize = 1
        imageResize.setOnClickListener {

            // Press feedback used by several buttons: alpha drops to 0.2 and, after a 200 ms
            // delay, rises linearly back to 1 over 200 ms.
            imageResize.alpha = 0.2f

            // Создаем анимацию, анимирующую прозрачность элемента от 0.2f до 1f
            val alphaAnimationBullets = imageResize.animate()
            alphaAnimationBullets.interpolator = LinearInterpolator()
            alphaAnimationBullets.duration = 200
            alphaAnimationBullets.alpha(1f)
            alphaAnimationBullets.startDelay = 200
            alphaAnimationBullets.start()
            // Assigning the step and then adding 1 simply stores the next step: case 2 leaves 3.
            when (aspectResize) {
                1 -> {
                    // A ratio of 0 removes any fixed ratio from the frame.
                    aspectRatioFrameLayoutResize.setAspectRatio(0.0f)
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
                    aspectResize = 1
                    aspectResize += 1
                }
                2 -> {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                    aspectRatioFrameLayoutResize.setAspectRatio(16f / 9f)
                    aspectResize = 2
                    aspectResize += 1
                }
                3 -> {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                    aspectRatioFrameLayoutResize.setAspectRatio(8f / 5f)
                    aspectResize = 3
                    aspectResize += 1
                }
                4 -> {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                    aspectRatioFrameLayoutResize.setAspectRatio(4f / 3f)
                    aspectResize = 4
                    aspectResize += 1
                }
                else -> {

                    aspectRatioFrameLayoutResize.setAspectRatio(0.0f)
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                    aspectResize = 1
                }
            }
            // Attaches the same player to the view again after the layout change.
            playerView.player = player
        }

        // Lock state local to onCreate and shared by the tap area, lock button and lock overlay
        // listeners.
        var BlockControler = false
        // A tap on the video toggles the lock overlay while locked and the control layer
        // otherwise, so taps while locked never bring the controls back.
        layoutClick.setOnClickListener {
            if (BlockControler){
                if (layoutBlocked.visibility == View.VISIBLE) {
                    layoutBlocked.visibility = View.INVISIBLE
                } else {
                    layoutBlocked.visibility = View.VISIBLE
                }
            }else {
                if (CustomControllerLayout.visibility == View.VISIBLE) {
                    CustomControllerLayout.visibility = View.INVISIBLE
                } else {
                    CustomControllerLayout.visibility = View.VISIBLE
                }
            }
        }

        imageLock.setOnClickListener {
            imageLock.alpha = 0.2f

            // Создаем анимацию, анимирующую прозрачность элемента от 0.2f до 1f
            val alphaAnimationBullets = imageLock.animate()
            alphaAnimationBullets.interpolator = LinearInterpolator()
            alphaAnimationBullets.duration = 200
            alphaAnimationBullets.alpha(1f)
            alphaAnimationBullets.startDelay = 200
            alphaAnimationBullets.start()
            // Locking hides the controls and shows the overlay; only a tap on layoutBlocked clears
            // the lock.
            CustomControllerLayout.visibility = View.INVISIBLE
            layoutBlocked.visibility = View.VISIBLE
            BlockControler = true
        }
        layoutBlocked.setOnClickListener {
            layoutBlocked.alpha = 0.2f

            // Создаем анимацию, анимирующую прозрачность элемента от 0.2f до 1f
            val alphaAnimationBullets = layoutBlocked.animate()
            alphaAnimationBullets.interpolator = LinearInterpolator()
            alphaAnimationBullets.duration = 200
            alphaAnimationBullets.alpha(1f)
            alphaAnimationBullets.startDelay = 200
            alphaAnimationBullets.start()
            // Unlocking shows the controls again and sets the list button to its unselected
            // drawable.
            BlockControler = false
            CustomControllerLayout.visibility = View.VISIBLE
            layoutBlocked.visibility = View.INVISIBLE
            imageList.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayUndefinedFavorites, R.drawable.ic_format_list_bulleted_blue_bg))
        }
        // Only starts or pauses; the play and pause icon is switched by the player listener when
        // the state is READY.
        imageVideoPlay.setOnClickListener {
            if (player.isPlaying) {
                player.pause()
            }else{
                player.play()
            }
        }
        // Read at click time by the listeners below, so they see the entry most recently stored by
        // any switch.
        val sharedPref = getSharedPreferences("myPrefs", AppCompatActivity.MODE_PRIVATE)

        // One receiver under three filters; the single unregisterReceiver call in onDestroy
        // removes all three.
        val filter2 = IntentFilter(FINISH_ACTION)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,filter2)

        val filter3 = IntentFilter(FINISH_SLEEP_TIMER)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,filter3)

        val filter4 = IntentFilter(FINISH_LISNII_ACTIVITY)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,filter4)

        // SleepTimer comes from getInstance, and one picker instance is reused for every tap, so
        // the options below are set again on each tap.
        val sleepTimer = SleepTimer.getInstance(this)
        val myTimePicker =  MyTimePicker(this)
        imageSleepTimer.setOnClickListener {
            imageSleepTimer.alpha = 0.2f

            // Создаем анимацию, анимирующую прозрачность элемента от 0.2f до 1f
            val alphaAnimationBullets = imageSleepTimer.animate()
            alphaAnimationBullets.interpolator = LinearInterpolator()
            alphaAnimationBullets.duration = 200
            alphaAnimationBullets.alpha(1f)
            alphaAnimationBullets.startDelay = 0
            alphaAnimationBullets.start()

            myTimePicker.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialog)
            // Not cancelable by back or an outside tap; the picker's own options close it.
            myTimePicker.isCancelable = false


            myTimePicker.setOnTimeSetOption("Set time") { hours, minutes, seconds ->
                if (hours == 0 && minutes == 0 && seconds == 0){
                    // A time of 0:00:00 stops the timer instead of starting one.
                    sleepTimer.stopTimer()
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayUndefinedFavorites,R.drawable.icon_sleep_timer))
                }else {
                    // Any other time sets the countdown and starts it.
                    sleepTimer.setTime(hours, minutes, seconds)
                    sleepTimer.startTimer()
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayUndefinedFavorites,R.drawable.icon_sleep_timer_play))
                }
            }
            // A true sleepTimerOn value keeps the "play" icon, and false shows the plain icon.
            myTimePicker.setOnCancelOption {sleepTimerOn ->
                println("SleepTimerDRDD7 $sleepTimerOn")
                if (sleepTimerOn){
                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayUndefinedFavorites,R.drawable.icon_sleep_timer_play))
                }else{

                    imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayUndefinedFavorites,R.drawable.icon_sleep_timer))
                }
            }


            // Shown through the fragment manager under this tag on each tap.
            myTimePicker.show(supportFragmentManager, "bg_list_favorites")
        }


        // Moves to the next channel in urlList. Offline, it only shows the connection dialog.
        // Online, it stores the next channel's entry and name, records it in the recents file,
        // refreshes the favorite icon and calls startChannelsSelect to play it. At the last
        // channel, or when the stored entry is not in urlList, nothing else changes.
        imageExoNext.setOnClickListener {
            imageExoNext.alpha = 0.2f

            // Создаем анимацию, анимирующую прозрачность элемента от 0.2f до 1f
            val alphaAnimationBullets = imageExoNext.animate()
            alphaAnimationBullets.interpolator = LinearInterpolator()
            alphaAnimationBullets.duration = 200
            alphaAnimationBullets.alpha(1f)
            alphaAnimationBullets.startDelay = 0
            alphaAnimationBullets.start()
            if (!isNetworkAvailable(this)) {
                showDialog(this)
            } else {
                // The counter rises on every online tap, including taps at the last channel that
                // change nothing else.
                val currentPosition = sharedPref.getInt("player_next", 0)
                sharedPref.edit().putInt("player_next", currentPosition + 1).apply()
                val EntryFavorites =
                    sharedPref.getString("EntryPlaylistSelectUndefinedFavoritesPlaylist", "")
                if (EntryFavorites != null) {
                    val currentIndex = urlList!!.indexOf(EntryFavorites)
                    // Example with three entries: index 1 moves to index 2; index 2 fails 2 + 1 <
                    // 3, and -1 fails the first test.
                    if (currentIndex != -1 && currentIndex + 1 < urlList!!.size) {
                        // Released here so the old stream stops before the lookup below.
                        if (this::player.isInitialized) {
                            player.release()
                        }
                        // Records the direction for the error dialog.
                        NextButton = true
                        ProgressBar.visibility = View.VISIBLE
                        // The icon is reset first and set again only once a matching channel is
                        // found.
                        imageFavoriteUrl.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@PlaylistActivityURLPlayUndefinedFavorites,
                                R.drawable.ic_favorite_blue_gol
                            )
                        )
                        val nextItem = urlList!![currentIndex + 1]
                        // Находим соответствующий элемент в списке каналов
                        for (i in 0 until AllChannelsList!!.length()) {
                            // Linear search for the first channel whose entry equals the target;
                            // with repeated entries the first one wins.
                            val jsonObject = AllChannelsList!!.getJSONObject(i)
                            val jsonEntry = jsonObject.getString("entry")
                            if (nextItem == jsonEntry) {

                                textNameChannelURL.text = jsonObject.getString("name")

                                // apply() updates the in-memory preferences at once, so
                                // startChannelsSelect below reads these new values even before
                                // they reach disk.
                                sharedPref.edit()
                                    .putString(
                                        "EntryPlaylistSelectUndefinedFavoritesPlaylist",
                                        jsonObject.getString("entry")
                                    ).apply()
                                sharedPref.edit()
                                    .putString(
                                        "NamePlaylistSelectUndefinedFavoritesPlaylist",
                                        jsonObject.getString("name")
                                    ).apply()

                                // The channel is recorded here and again when the new player
                                // reaches READY; the second call moves the same entry to the
                                // front, leaving one copy.
                                addPlaylist(
                                    jsonObject.getString("name"),
                                    jsonObject.getString("tvgName"),
                                    jsonObject.getString("tvgLogo"),
                                    jsonObject.getString("groupTitle"),
                                    jsonObject.getString("entry"),
                                    jsonObject.getBoolean("favorites")
                                )



                                val favorite = isFavorite(
                                    jsonObject.getString("name"),
                                    jsonObject.getString("entry")
                                )
                                if (favorite) {
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@PlaylistActivityURLPlayUndefinedFavorites,
                                            R.drawable.ic_favorite_blue_plin
                                        )
                                    )
                                } else {
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@PlaylistActivityURLPlayUndefinedFavorites,
                                            R.drawable.ic_favorite_blue_gol
                                        )
                                    )
                                }
                                // Plays the stored entry; the break ends the search after the
                                // first match.
                                startChannelsSelect()
                                break

                            }
                        }
                    }
                }
            }
        }
        // Mirror of the next button, one step back. currentIndex > 0 rules out both the first
        // channel and -1, and the player_next counter is left alone.
        imageExoPrev.setOnClickListener {
            imageExoPrev.alpha = 0.2f

            // Создаем анимацию, анимирующую прозрачность элемента от 0.2f до 1f
            val alphaAnimationBullets = imageExoPrev.animate()
            alphaAnimationBullets.interpolator = LinearInterpolator()
            alphaAnimationBullets.duration = 200
            alphaAnimationBullets.alpha(1f)
            alphaAnimationBullets.startDelay = 0
            alphaAnimationBullets.start()
            if (!isNetworkAvailable(this)) {
                showDialog(this)
            } else {
                val EntryFavorites =
                    sharedPref.getString("EntryPlaylistSelectUndefinedFavoritesPlaylist", "")
                if (EntryFavorites != null) {
                    var currentIndex = urlList!!.indexOf(EntryFavorites)
                    if (currentIndex > 0) {
                        if (this::player.isInitialized) {
                            player.release()
                        }
                        // Records that the last switch went backward.
                        NextButton = false
                        ProgressBar.visibility = View.VISIBLE
                        imageFavoriteUrl.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@PlaylistActivityURLPlayUndefinedFavorites,
                                R.drawable.ic_favorite_blue_gol
                            )
                        )
                        // nextItem here holds the entry one position back.
                        val nextItem = urlList!![currentIndex - 1]
                        // Находим соответствующий элемент в списке каналов
                        for (i in 0 until AllChannelsList!!.length()) {
                            val jsonObject = AllChannelsList!!.getJSONObject(i)
                            val jsonEntry = jsonObject.getString("entry")
                            if (nextItem == jsonEntry) {

                                textNameChannelURL.text = jsonObject.getString("name")

                                sharedPref.edit()
                                    .putString(
                                        "EntryPlaylistSelectUndefinedFavoritesPlaylist",
                                        jsonObject.getString("entry")
                                    ).apply()
                                sharedPref.edit()
                                    .putString(
                                        "NamePlaylistSelectUndefinedFavoritesPlaylist",
                                        jsonObject.getString("name")
                                    ).apply()

                                addPlaylist(
                                    jsonObject.getString("name"),
                                    jsonObject.getString("tvgName"),
                                    jsonObject.getString("tvgLogo"),
                                    jsonObject.getString("groupTitle"),
                                    jsonObject.getString("entry"),
                                    jsonObject.getBoolean("favorites")
                                )

                                val favorite = isFavorite(
                                    jsonObject.getString("name"),
                                    jsonObject.getString("entry")
                                )
                                if (favorite) {
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@PlaylistActivityURLPlayUndefinedFavorites,
                                            R.drawable.ic_favorite_blue_plin
                                        )
                                    )
                                } else {
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@PlaylistActivityURLPlayUndefinedFavorites,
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

        // Enters picture-in-picture; onPictureInPictureModeChanged then hides the controls and the
        // list, and onPause keeps playing.
        imageScreenOrientation.setOnClickListener {
            imageScreenOrientation.alpha = 0.2f

            // Создаем анимацию, анимирующую прозрачность элемента от 0.2f до 1f
            val alphaAnimationBullets = imageScreenOrientation.animate()
            alphaAnimationBullets.interpolator = LinearInterpolator()
            alphaAnimationBullets.duration = 200
            alphaAnimationBullets.alpha(1f)
            alphaAnimationBullets.startDelay = 200
            alphaAnimationBullets.start()

            enterPictureInPictureMode()

        }
        // Toggles the side list between VISIBLE and GONE and swaps the button drawable to match.
        imageList.setOnClickListener {
            if (recyclerListPlayer.visibility != View.VISIBLE) {
                recyclerListPlayer.visibility = View.VISIBLE
                imageList.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@PlaylistActivityURLPlayUndefinedFavorites,
                        R.drawable.ic_format_list_bulleted_blue_bg_select
                    )
                )
            } else {
                recyclerListPlayer.visibility = View.GONE
                imageList.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@PlaylistActivityURLPlayUndefinedFavorites,
                        R.drawable.ic_format_list_bulleted_blue_bg
                    )
                )

            }
        }

        // Read once here for the initial favorite icon and scroll position below.
        val NameFavorites =
            sharedPref.getString("NamePlaylistSelectUndefinedFavoritesPlaylist", "")
        val EntryFavorites =
            sharedPref.getString("EntryPlaylistSelectUndefinedFavoritesPlaylist", "")




        // Builds the first player and fills AllChannelsList and urlList; everything below that
        // reads those lists depends on this call coming first.
        startChannelsSelect()

        imageClose.setOnClickListener {
            finish()
        }


        // Initial favorite icon, taken from the playlist file for the entry stored before playback
        // starts.
        val favorite = isFavorite(NameFavorites!!, EntryFavorites!!)
        if(favorite){
            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayUndefinedFavorites,R.drawable.ic_favorite_blue_plin))
        }else{
            imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayUndefinedFavorites,R.drawable.ic_favorite_blue_gol))
        }

        // Toggles the favorite flag of the current channel. Name and entry are read again on each
        // click because next, previous and the READY listener replace them. The icon flips at
        // once, based on isFavorite's answer, and updateFavorites writes the new flag into the
        // playlist files listed in the index file.
        imageFavoriteUrl.setOnClickListener {
            val EntryFavorites =
                sharedPref.getString("EntryPlaylistSelectUndefinedFavoritesPlaylist", "")
            val NameFavorites =
                sharedPref.getString("NamePlaylistSelectUndefinedFavoritesPlaylist", "")
            val favorite = isFavorite(NameFavorites!!, EntryFavorites!!)
            if(favorite){
                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayUndefinedFavorites,R.drawable.ic_favorite_blue_gol))
                updateFavorites(NameFavorites, EntryFavorites,false)
            }else {
                imageFavoriteUrl.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayUndefinedFavorites,R.drawable.ic_favorite_blue_plin))
                updateFavorites(NameFavorites, EntryFavorites,true)

            }
        }

        val paylistList1 = sharedPref.getString("FileNameSelectUndefinedFavoritesPlaylist", "")
        // Side list adapter over AllChannelsList, which startChannelsSelect has just refilled.
        var adapter = AllChannelsList?.let {
            PlaylistUrlUndefinedFavoritesListDialogAdapter(it, this,true,paylistList1!!)
        }
        adapter!!.setPlaylistActivityURLPlayUndefinedFavorites(this@PlaylistActivityURLPlayUndefinedFavorites)
        recyclerListPlayer.adapter = adapter
        var layoutManagerListChannels = LinearLayoutManager(this)
        layoutManagerListChannels.orientation = RecyclerView.VERTICAL
        recyclerListPlayer.layoutManager = layoutManagerListChannels
        // Starts the list at the current channel; positions match urlList because both lists share
        // one order.
        val selectedItemIndex = urlList!!.indexOf(EntryFavorites)
        recyclerListPlayer.scrollToPosition(selectedItemIndex)

    }
    /**
     * Releases the current player and removes the local receiver, the volume receiver and the
     * brightness observer registered earlier.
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
     * Outside picture-in-picture, leaving the screen pauses playback; in picture-in-picture the
     * floating window keeps playing.
     */
    override fun onPause() {
        super.onPause()
        // Останавливаем воспроизведение при сворачивании экрана

        if (!isInPictureInPictureMode) {
            player.pause()
        }
    }

    /**
     * Picture-in-picture shows only the video: controls and list are hidden and player volume is
     * set to full. Leaving it brings the controls back; the list stays hidden, so its button is
     * reset to the unselected drawable.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)

        if (isInPictureInPictureMode){
            CustomControllerLayout.visibility = View.GONE
            recyclerListPlayer.visibility = View.GONE
            // player.volume is the player's own gain from 0 to 1, separate from the system stream
            // volume.
            player.volume = 1f
        }else{
            CustomControllerLayout.visibility = View.VISIBLE
            imageList.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayUndefinedFavorites,R.drawable.ic_format_list_bulleted_blue_bg))
        }
    }
    /**
     * Restores full player volume, reloads brightness, and shows the sleep-timer icon for the
     * timer's current state.
     */
    override fun onResume() {
        super.onResume()
        player.volume = 1f
        // Run again to pick up brightness changed while away and a write grant given in settings;
        // it unregisters the previous observer itself.
        setUpSeekBarLum(seek_bar_brightness)

        val sleepTimer = SleepTimer.getInstance(this)
        // isRunning selects the "play" icon and otherwise the plain icon. The same mapping is used in
        // the receiver and the cancel callback.
        if (sleepTimer.isRunning){
            imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayUndefinedFavorites,R.drawable.icon_sleep_timer_play))
        }else{

            imageSleepTimer.setImageDrawable(ContextCompat.getDrawable(this@PlaylistActivityURLPlayUndefinedFavorites,R.drawable.icon_sleep_timer))
        }
    }
    /**
     * Stopping while still in picture-in-picture happens when the floating window is closed; the
     * task is then removed so no hidden player stays behind.
     */
    override fun onStop() {
        super.onStop()
        if (isInPictureInPictureMode) {

            finishAndRemoveTask()
        }
    }


    /**
     * Reads the playlist file named by "FileNameSelectUndefinedFavoritesPlaylist" from the app's
     * files directory. Returns null when the file does not exist; a file that is not a JSON object
     * throws JSONException. isFavorite and startChannels both read through here.
     */
    @Throws(IOException::class, JSONException::class)
    fun readAllPlaylistsFile(context: Context): JSONObject? {
        val sharedPref = getSharedPreferences("myPrefs", AppCompatActivity.MODE_PRIVATE)
        val paylistList = sharedPref.getString("FileNameSelectUndefinedFavoritesPlaylist", "")


        val file = paylistList?.let { File(context.filesDir, it) }
        if (file != null && file.exists()) {
            return JSONObject(file.readText())
        }

        return null
    }
    /**
     * Same read for any file name; updateFavorites uses it for each playlist listed in the index
     * file.
     */
    @Throws(IOException::class, JSONException::class)
    fun readAllPlaylistsFileFavorit(context: Context, nameFile: String): JSONObject? {
        val file = File(context.filesDir, nameFile)
        if (file.exists()) {
            return JSONObject(file.readText())
        }

        return null
    }
    /**
     * Reads the recents file named "recentAll" + file name + dop name, the one addPlaylist writes.
     */
    @Throws(IOException::class, JSONException::class)
    fun readPlaylistFile(context: Context): JSONObject? {
        val sharedPref = getSharedPreferences("myPrefs", AppCompatActivity.MODE_PRIVATE)
        val paylistList = "recentAll"+sharedPref.getString("FileNameSelectUndefinedFavoritesPlaylist", "")+sharedPref.getString("dopFileNameSelectUndefinedFavoritesPlaylist", "")
        val file = File(context.filesDir, paylistList)
        if (file.exists()) {
            return JSONObject(file.readText())
        }

        return null
    }
    /**
     * Reads the index file named by "dopFileNameSelectUndefinedFavoritesPlaylist"; updateFavorites
     * expects a "playlists" array of objects with "name" and "url". Returns null if the file does
     * not exist.
     */
    @Throws(IOException::class, JSONException::class)
    fun readPlaylistFileFavorit(context: Context): JSONObject? {
        val sharedPref = getSharedPreferences("myPrefs", AppCompatActivity.MODE_PRIVATE)
        val paylistList = sharedPref.getString("dopFileNameSelectUndefinedFavoritesPlaylist", "")
        val file = paylistList?.let { File(context.filesDir, it) }
        if (file!!.exists()) {
            return JSONObject(file.readText())
        }

        return null
    }
    /**
     * Shows the no-connection dialog. A new Dialog replaces DialogInternetConection on each call,
     * and its Cancel button only dismisses it.
     */
    fun showDialog(context: Context) {

        DialogInternetConection = Dialog(context)
        DialogInternetConection!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog has its own window, so the immersive flags are set again to keep the
        // navigation bar hidden while it shows.
        DialogInternetConection!!.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        DialogInternetConection!!.setCancelable(true)
        DialogInternetConection!!.setContentView(R.layout.dialog_internet)
        val Cancel = DialogInternetConection!!.findViewById<View>(R.id.Cancel) as LinearLayout
        DialogInternetConection!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        Cancel.setOnClickListener {

            // Уменьшаем прозрачность элемента до 0.2f
            Cancel.alpha = 0.2f

            // Создаем анимацию, анимирующую прозрачность элемента от 0.2f до 1f
            val alphaAnimationBullets = Cancel.animate()
            alphaAnimationBullets.interpolator = LinearInterpolator()
            alphaAnimationBullets.duration = 200
            alphaAnimationBullets.alpha(1f)
            alphaAnimationBullets.startDelay = 200
            alphaAnimationBullets.start()
            DialogInternetConection!!.dismiss()

        }


        DialogInternetConection!!.show()
    }

    /**
     * Shown when a stream fails while the network is up. It offers to close the player or jump one
     * channel, forward or back depending on NextButton and the position in urlList; the jump
     * repeats the next or previous button steps and ends in startChannelsSelect.
     */
    fun showDialogVideoError(context: Context) {

        bottomSheetDialogVideo = Dialog(context)
        bottomSheetDialogVideo!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        bottomSheetDialogVideo!!.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        bottomSheetDialogVideo!!.setCancelable(true)
        bottomSheetDialogVideo!!.setContentView(R.layout.dialog_bottom_video_error)
        val Cancel = bottomSheetDialogVideo!!.findViewById<View>(R.id.Cancel) as LinearLayout
        val NextLayout = bottomSheetDialogVideo!!.findViewById<View>(R.id.next_video) as LinearLayout
        val NextText = bottomSheetDialogVideo!!.findViewById<View>(R.id.textNext) as TextView
        val ImageNext = bottomSheetDialogVideo!!.findViewById<View>(R.id.ImageNext) as ImageView
        val ImagePrev = bottomSheetDialogVideo!!.findViewById<View>(R.id.ImagePrev) as ImageView
        // Stored in the field so onConfigurationChanged can resize the panel while the dialog is
        // open.
        linearLayout6 = bottomSheetDialogVideo!!.findViewById<View>(R.id.linearLayout6) as LinearLayout
        // The starting width follows the current orientation, with the same values
        // onConfigurationChanged uses.
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                val params = linearLayout6!!.layoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT // Разрешить ширину на весь экран

                linearLayout6!!.layoutParams = params
            }
            Configuration.ORIENTATION_LANDSCAPE -> {

                val params = linearLayout6!!.layoutParams
                params.width = dpToPx(460)

                linearLayout6!!.layoutParams = params
            }
        }

        bottomSheetDialogVideo!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Full-width window whose height fits the content.
        bottomSheetDialogVideo!!.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        Cancel.setOnClickListener {

            // Уменьшаем прозрачность элемента до 0.2f
            Cancel.alpha = 0.2f

            // Создаем анимацию, анимирующую прозрачность элемента от 0.2f до 1f
            val alphaAnimationBullets = Cancel.animate()
            alphaAnimationBullets.interpolator = LinearInterpolator()
            alphaAnimationBullets.duration = 200
            alphaAnimationBullets.alpha(1f)
            alphaAnimationBullets.startDelay = 200
            alphaAnimationBullets.start()
            // Cancel leaves the player: it closes the dialog and finishes the activity.
            bottomSheetDialogVideo!!.dismiss()
            finish()


        }

        // With one channel there is no neighbour, so the jump option is hidden but keeps its
        // space.
        if (urlList!!.size == 1){
            NextLayout.visibility = View.INVISIBLE
        }
        val sharedPref =
            getSharedPreferences("myPrefs", AppCompatActivity.MODE_PRIVATE)
        val EntryFavorites =
            sharedPref.getString("EntryPlaylistSelectUndefinedFavoritesPlaylist", "")
        // Keeps the last direction but forces a usable one at the ends. With three entries: at
        // index 2 the first check sets NextButton false, offering previous; at index 0 the second
        // sets it true, offering next; at index 1 the last direction stays. An entry missing from
        // urlList (-1) ends with true, and the jump then changes nothing.
        if (EntryFavorites != null) {
            val currentIndex = urlList!!.indexOf(EntryFavorites)
            if (currentIndex != -1 && currentIndex + 1 < urlList!!.size) {

            } else {
                NextButton = false
            }
            if (currentIndex > 0) {

            } else {
                NextButton = true
            }
        }

        // Label and arrow follow the chosen direction.
        if (NextButton) {
            NextText.text = context.getString(R.string.next_channel)
            ImageNext.visibility = View.VISIBLE
            ImagePrev.visibility = View.GONE
        } else {
            NextText.text = context.getString(R.string.prev_channel)
            ImageNext.visibility = View.GONE
            ImagePrev.visibility = View.VISIBLE
        }
        NextLayout.setOnClickListener {
            NextLayout.alpha = 0.2f

            // Создаем анимацию, анимирующую прозрачность элемента от 0.2f до 1f
            val alphaAnimationBullets = NextLayout.animate()
            alphaAnimationBullets.interpolator = LinearInterpolator()
            alphaAnimationBullets.duration = 200
            alphaAnimationBullets.alpha(1f)
            alphaAnimationBullets.startDelay = 200
            alphaAnimationBullets.start()
            // The dialog closes before the switch, whatever the network state turns out to be.
            bottomSheetDialogVideo!!.dismiss()
            // Forward branch: the same steps as the next button, including the player_next
            // counter.
            if (NextButton) {
                if (!isNetworkAvailable(this)) {
                    showDialog(this)
                } else {
                    val currentPosition = sharedPref.getInt("player_next", 0)
                    sharedPref.edit().putInt("player_next", currentPosition + 1).apply()
                    val EntryFavorites =
                        sharedPref.getString("EntryPlaylistSelectUndefinedFavoritesPlaylist", "")
                    if (EntryFavorites != null) {
                        val currentIndex = urlList!!.indexOf(EntryFavorites)
                        if (currentIndex != -1 && currentIndex + 1 < urlList!!.size) {
                            if (this::player.isInitialized) {
                                player.release()
                            }
                            NextButton = true
                            ProgressBar.visibility = View.VISIBLE
                            imageFavoriteUrl.setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@PlaylistActivityURLPlayUndefinedFavorites,
                                    R.drawable.ic_favorite_blue_gol
                                )
                            )
                            val nextItem = urlList!![currentIndex + 1]
                            // Находим соответствующий элемент в списке каналов
                            for (i in 0 until AllChannelsList!!.length()) {
                                val jsonObject = AllChannelsList!!.getJSONObject(i)
                                val jsonEntry = jsonObject.getString("entry")
                                if (nextItem == jsonEntry) {

                                    textNameChannelURL.text = jsonObject.getString("name")

                                    sharedPref.edit()
                                        .putString(
                                            "EntryPlaylistSelectUndefinedFavoritesPlaylist",
                                            jsonObject.getString("entry")
                                        ).apply()
                                    sharedPref.edit()
                                        .putString(
                                            "NamePlaylistSelectUndefinedFavoritesPlaylist",
                                            jsonObject.getString("name")
                                        ).apply()

                                    addPlaylist(
                                        jsonObject.getString("name"),
                                        jsonObject.getString("tvgName"),
                                        jsonObject.getString("tvgLogo"),
                                        jsonObject.getString("groupTitle"),
                                        jsonObject.getString("entry"),
                                        jsonObject.getBoolean("favorites")
                                    )

                                    val favorite = isFavorite(
                                        jsonObject.getString("name"),
                                        jsonObject.getString("entry")
                                    )
                                    if (favorite) {
                                        imageFavoriteUrl.setImageDrawable(
                                            ContextCompat.getDrawable(
                                                this@PlaylistActivityURLPlayUndefinedFavorites,
                                                R.drawable.ic_favorite_blue_plin
                                            )
                                        )
                                    } else {
                                        imageFavoriteUrl.setImageDrawable(
                                            ContextCompat.getDrawable(
                                                this@PlaylistActivityURLPlayUndefinedFavorites,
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
                // Backward branch: the same steps as the previous button.
                if (!isNetworkAvailable(this)) {
                    showDialog(this)
                } else {
                    val EntryFavorites =
                        sharedPref.getString("EntryPlaylistSelectUndefinedFavoritesPlaylist", "")
                    if (EntryFavorites != null) {
                        val currentIndex = urlList!!.indexOf(EntryFavorites)
                        if (currentIndex > 0) {
                            if (this::player.isInitialized) {
                                player.release()
                            }
                            NextButton = false
                            ProgressBar.visibility = View.VISIBLE
                            imageFavoriteUrl.setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@PlaylistActivityURLPlayUndefinedFavorites,
                                    R.drawable.ic_favorite_blue_gol
                                )
                            )
                            val nextItem = urlList!![currentIndex - 1]
                            // Находим соответствующий элемент в списке каналов
                            for (i in 0 until AllChannelsList!!.length()) {
                                val jsonObject = AllChannelsList!!.getJSONObject(i)
                                val jsonEntry = jsonObject.getString("entry")
                                if (nextItem == jsonEntry) {

                                    textNameChannelURL.text = jsonObject.getString("name")

                                    sharedPref.edit()
                                        .putString(
                                            "EntryPlaylistSelectUndefinedFavoritesPlaylist",
                                            jsonObject.getString("entry")
                                        ).apply()
                                    sharedPref.edit()
                                        .putString(
                                            "NamePlaylistSelectUndefinedFavoritesPlaylist",
                                            jsonObject.getString("name")
                                        ).apply()

                                    addPlaylist(
                                        jsonObject.getString("name"),
                                        jsonObject.getString("tvgName"),
                                        jsonObject.getString("tvgLogo"),
                                        jsonObject.getString("groupTitle"),
                                        jsonObject.getString("entry"),
                                        jsonObject.getBoolean("favorites")
                                    )

                                    val favorite = isFavorite(
                                        jsonObject.getString("name"),
                                        jsonObject.getString("entry")
                                    )
                                    if (favorite) {
                                        imageFavoriteUrl.setImageDrawable(
                                            ContextCompat.getDrawable(
                                                this@PlaylistActivityURLPlayUndefinedFavorites,
                                                R.drawable.ic_favorite_blue_plin
                                            )
                                        )
                                    } else {
                                        imageFavoriteUrl.setImageDrawable(
                                            ContextCompat.getDrawable(
                                                this@PlaylistActivityURLPlayUndefinedFavorites,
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

        // show() comes last, after every view and listener is set.
        bottomSheetDialogVideo!!.show()
    }
    /**
     * Rebuilds AllChannelsList and urlList from the current playlist file, keeping only channels
     * whose "favorites" flag is true and whose groupTitle, up to the first ';', is empty or
     * "Undefined". Both are filled in the same loop, so index i in urlList is always the entry of
     * element i in AllChannelsList. The adapters and the scroll positions depend on that. A missing file or key gives two empty lists, never null. A channel without a
     * "favorites" or "entry" field throws JSONException.
     */
    fun startChannels() {
        // A file that exists but is not a JSON object makes this throw JSONException instead of
        // yielding empty lists.
        val allPlaylistsJson = readAllPlaylistsFile(this)
        val sharedPref = getSharedPreferences("myPrefs", AppCompatActivity.MODE_PRIVATE)
        val nameDopFile = sharedPref.getString("UrlPlaySelectUndefinedFavoritesPlaylist", "")
        // Channels sit in an array keyed by the "UrlPlaySelectUndefinedFavoritesPlaylist" value;
        // isFavorite looks them up under the same key.
        val channelsArray = allPlaylistsJson?.optJSONArray(nameDopFile) ?: JSONArray()

        val jsonArrayAllChannels  = JSONArray()
        val urlList = mutableListOf<String>()
        for (i in 0 until channelsArray.length()) {
            val channelJsonObject = channelsArray.getJSONObject(i)
            val channel = channelJsonObject.getBoolean("favorites")
            // Examples: "Undefined;Sport" gives "Undefined" and is kept, ";Sport" gives "" and is
            // kept, and "News;Undefined" gives "News" and is dropped.
            val groupTitle = channelJsonObject.getString("groupTitle").split(";")[0]
            if(channel && (groupTitle.isEmpty() || groupTitle == "Undefined")){
                val entry = channelJsonObject.getString("entry")
                jsonArrayAllChannels.put(channelJsonObject)
                urlList.add(entry)
            }
        }
        // Both fields get new collections, so any object handed the old JSONArray earlier, such as
        // an adapter, keeps the old contents.
        AllChannelsList = jsonArrayAllChannels
        this.urlList = urlList
    }
    /**
     * Starts playback of the entry stored in preferences. The old player is released first so two
     * streams never play together, the search sheet is closed and the lists are refreshed; then a
     * new player gets its listener before prepare, so the first state changes reach it. The stored
     * name shows at once and is set again when READY finds the channel.
     */
    fun startChannelsSelect() {
        val sharedPref = getSharedPreferences("myPrefs", AppCompatActivity.MODE_PRIVATE)
        // Проверяем, был ли предыдущий экземпляр плеера создан
        if (this::player.isInitialized) {
            // Skipped on the first call from onCreate, when no player exists yet.
            player.release()
        }
        bottomSheetDialog?.dismiss()
        ProgressBar.visibility = View.VISIBLE
        val EntryFavorites =
            sharedPref.getString("EntryPlaylistSelectUndefinedFavoritesPlaylist", "")
        val NameFavorites =
            sharedPref.getString("NamePlaylistSelectUndefinedFavoritesPlaylist", "")
        // Refreshes AllChannelsList and urlList so that next, previous and the READY lookup see
        // the current contents of the playlist file.
        startChannels()
        textNameChannelURL.text = NameFavorites
        if (EntryFavorites != null) {
            // Инициализируем ExoPlayer и устанавливаем ссылку на видео
            player = SimpleExoPlayer.Builder(this).build()

            // Kept in this local and reused by the STATE_ENDED restart and the 302 retry.
            val mediaItem = MediaItem.fromUri(EntryFavorites)


            player.addListener(object : Player.Listener {
                // Older ExoPlayer callback that combines play-when-ready with the state. Paused at
                // READY shows the play icon and lets the screen sleep; playing at READY shows the
                // pause icon and keeps the screen on. Other states leave both unchanged.
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    if (!playWhenReady && playbackState == Player.STATE_READY) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        imageVideoPlay.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@PlaylistActivityURLPlayUndefinedFavorites,
                                R.drawable.ic_play
                            )
                        )
                    } else if (playWhenReady && playbackState == Player.STATE_READY) {
                        imageVideoPlay.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@PlaylistActivityURLPlayUndefinedFavorites,
                                R.drawable.ic_pause
                            )
                        )
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                }
                override fun onPlaybackStateChanged(playbackState: Int) {
                    if (playbackState == Player.STATE_READY) {
                        // Hide the loading indicator
                        ProgressBar.visibility = View.GONE
                        // In this branch mediaItem is the player's current item, which shadows the
                        // outer local.
                        val mediaItem = player.currentMediaItem
                        val uri = mediaItem?.playbackProperties?.uri
                        for (i in 0 until AllChannelsList!!.length()) {
                            val jsonObject = AllChannelsList!!.getJSONObject(i)
                            val jsonEntry = jsonObject.getString("entry")
                            // Matches the Uri's string form against "entry"; with no match,
                            // preferences, the recents file and the icon stay as they were.
                            if (uri.toString() == jsonEntry) {
                                textNameChannelURL.text = jsonObject.getString("name")
                                sharedPref.edit()
                                    .putString(
                                        "EntryPlaylistSelectUndefinedFavoritesPlaylist",
                                        jsonObject.getString("entry")
                                    ).apply()
                                sharedPref.edit()
                                    .putString(
                                        "NamePlaylistSelectUndefinedFavoritesPlaylist",
                                        jsonObject.getString("name")
                                    ).apply()

                                // READY is reached again after each rebuffer, so this runs each
                                // time and keeps moving the channel to the front of the recents
                                // file.
                                addPlaylist(
                                    jsonObject.getString("name"),
                                    jsonObject.getString("tvgName"),
                                    jsonObject.getString("tvgLogo"),
                                    jsonObject.getString("groupTitle"),
                                    jsonObject.getString("entry"),
                                    jsonObject.getBoolean("favorites")
                                )

                                val favorite = isFavorite(
                                    jsonObject.getString("name"),
                                    jsonObject.getString("entry")
                                )
                                if (favorite) {
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@PlaylistActivityURLPlayUndefinedFavorites,
                                            R.drawable.ic_favorite_blue_plin
                                        )
                                    )
                                } else {
                                    imageFavoriteUrl.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            this@PlaylistActivityURLPlayUndefinedFavorites,
                                            R.drawable.ic_favorite_blue_gol
                                        )
                                    )
                                }

                                break

                            }
                        }
                    } else if (playbackState == Player.STATE_ENDED) {
                        // A stream that ends is loaded again from the outer mediaItem and played,
                        // so the player restarts instead of stopping.
                        ProgressBar.visibility = View.VISIBLE
                        player.setMediaItem(mediaItem)
                        player.prepare()
                        player.playWhenReady = true
                    }

                }

                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error) // вызовите реализацию по умолчанию

                    val cause = error.cause
                    // InvalidResponseCodeException carries an HTTP status outside the 2xx range.
                    if (cause is HttpDataSource.InvalidResponseCodeException) {
                        // Попробуйте проверить код ответа, чтобы определить, о какой ошибке идет речь
                        val responseCode = cause.responseCode
                        // The retry builds a source whose HTTP factory allows cross-protocol
                        // redirects, between http and https, which the default factory does not
                        // follow. ProgressiveMediaSource reads the stream as a single progressive
                        // file.
                        if (responseCode == 302) {
                            // This is a redirect. Follow it.
                            val factory = DefaultHttpDataSource.Factory()
                                .setAllowCrossProtocolRedirects(true)
                            // The null argument attaches no transfer listener.
                            val dataSourceFactory =
                                DefaultDataSourceFactory(this@PlaylistActivityURLPlayUndefinedFavorites, null, factory)
                            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(mediaItem)

                            player.setMediaSource(mediaSource)
                            player.prepare()
                            player.playWhenReady = true

                        } else {
                            // Логика обработки других ошибок, например, 'Bad Request' (400)
                            if (!isNetworkAvailable(this@PlaylistActivityURLPlayUndefinedFavorites)) {
                                // Every other status ends in a dialog: the connection dialog when
                                // offline, otherwise the video error dialog with its jump option.
                                showDialog(this@PlaylistActivityURLPlayUndefinedFavorites)
                            } else {
                                showDialogVideoError(this@PlaylistActivityURLPlayUndefinedFavorites)
                            }
                        }
                    } else {
                        // Логика обработки других ошибок
                        if (!isNetworkAvailable(this@PlaylistActivityURLPlayUndefinedFavorites)) {
                            // Failures without an HTTP status take the same dialog choice.
                            showDialog(this@PlaylistActivityURLPlayUndefinedFavorites)
                        } else {
                            showDialogVideoError(this@PlaylistActivityURLPlayUndefinedFavorites)
                        }
                    }

                }
            })
            // The listener is added before prepare, so the first move to READY is seen.
            playerView.player = player
            player.setMediaItem(mediaItem)
            player.prepare()
            player.playWhenReady = true


        }
    }
    /**
     * Sets the favorites flag on a channel in every playlist the index file lists. For each "name"
     * and "url" pair in "playlists", it reads the file called name, takes the array keyed by url,
     * changes the first channel whose name and entry match, and rewrites that file. A missing
     * playlist file counts as having no channels.
     */
    fun updateFavorites(name: String, entry: String, newValue: Boolean) {
        // Читаем данные из файла
        val playlistsPlayerFavorites = readPlaylistFileFavorit(this)
        // Returns early, writing nothing, when there is no index object or no "playlists" array.
        val playlistsArray = playlistsPlayerFavorites?.optJSONArray("playlists") ?: return

        // Проходимся по всем плейлистам, чтобы найти элемент для обновления
        for (i in 0 until playlistsArray.length()) {
            val playlist = playlistsArray.getJSONObject(i)
            val playlistName = playlist.getString("name")
            val urlPlay = playlist.getString("url")

            // Читаем данные из файла для текущего плейлиста

            val allPlaylistsFavorit = readAllPlaylistsFileFavorit(this, playlistName)
            // Example: when two listed playlists both hold the same name and entry, both files are
            // updated and rewritten.
            val channelsArray = allPlaylistsFavorit?.optJSONArray(urlPlay) ?: JSONArray()

            // Проходимся по всем каналам, чтобы найти элемент для обновления
            for (j in 0 until channelsArray.length()) {
                val channel = channelsArray.getJSONObject(j)
                if (channel.getString("name") == name &&  channel.getString("entry") == entry) {
                    // Changes the object inside allPlaylistsFavorit, so writing that object saves
                    // the change.
                    channel.put("favorites", newValue)
                    // Сохраняем обновленный плейлист
                    allPlaylistsFavorit?.let { writeAllPlaylistsFile(this, playlistName, it) }
                    // Only the first match in each playlist is changed.
                    break

                }
            }
        }
    }
    /**
     * Replaces the whole file content with the JSON text; IOException propagates to the caller.
     */
    @Throws(IOException::class)
    fun writeAllPlaylistsFile(context: Context, playlistName: String, jsonObject: JSONObject) {
        val file = File(context.filesDir, playlistName)
        file.writeText(jsonObject.toString())
    }

}
