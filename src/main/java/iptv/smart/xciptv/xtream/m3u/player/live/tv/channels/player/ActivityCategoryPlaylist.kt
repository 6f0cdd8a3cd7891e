/*
 * Shows one playlist as two lists: channel categories in a vertical list, and the channels of the
 * chosen category in a three-column grid with "all", "recent" and "favorites" tabs, a search box
 * and four sort options. StartRecycleView reads the playlist JSON file, counts channels per group
 * title and gives the sorted counts to PlaylistCategoryAdapter. loadChannels starts a filter task
 * picked by the current category and tab. allRaspuns takes a channel array, orders it by name and
 * puts the matching adapter on the grid. The fields NameCanal, selected and recyclePosition, and
 * the "myPrefs" keys "SortVal" and "SortChanelVal", hold the state these steps share, so callers
 * set them before loadChannels or StartRecycleView runs.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.Application
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.applyEdgeToEdgeInsets
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_LISNII_ACTIVITY
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FilterAllTask
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.selectAllChannelsListAdapter
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_favorite.filterFavoritesTask
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_favorite.selectAllFavoritesChannelsAdapter
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_recent.FilterAllRecentTask
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_recent.selectAllRecentChannelsAdapter
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_group_title_player_all.FilterAllGroupTitleTask
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_group_title_player_all.selectAllGroupChannelsListAdapter
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_group_title_player_favorites.FilterGroupTitleFavoritesTask
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_group_title_player_favorites.selectGroupFavoritesChannelsAdapter
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_group_title_player_recent.FilterGroupTitleRecentTask
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_group_title_player_recent.selectRecentGroupRecentChannelsAdapter
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_undefined_player_all.FilterAllUndefinedTask
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_undefined_player_all.selectAllUndefinedChannelsListAdapter
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_undefined_player_favorites.FilterUndefinedFavoritesTask
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_undefined_player_favorites.selectFavoritesUndefinedChannelsAdapter
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_undefined_player_recent.selectRecentUndefinedChannelsListAdapter
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.ActivityHome

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ActivityCategoryPlaylist : AppCompatActivity() {

    /**
     * Category list; it gets a new PlaylistCategoryAdapter each time StartRecycleView runs.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var SearchText: EditText
    private lateinit var textNamePlayList: TextView
    /**
     * Replaced by a new Dialog on every showDialog call, so it only refers to the most recent one.
     */
    private var DialogInternetConection: Dialog? = null
    private lateinit var linearLayoutSort: LinearLayout
    private lateinit var imageBackPlaylist: ImageView
    private lateinit var ImageSort : ImageView
    /**
     * Channel grid; allRaspuns replaces its layout manager and adapter on every result.
     */
    private lateinit var recyclerViewChannel : RecyclerView
    /**
     * Passed to every filter task that loadChannels and the search box start, and hidden again at
     * the end of allRaspuns.
     */
    lateinit var imageLoading : LottieAnimationView
    /**
     * Category adapter; it is notified after NameCanal changes so the list can redraw against the
     * new category.
     */
    var adapter: PlaylistCategoryAdapter? = null
    /**
     * Grid scroll position, stored by scrolValor and applied after each rebind in allRaspuns;
     * changing category or tab does not reset it.
     */
    var recyclePosition : Int = 0
    private lateinit var linearLayoutAll: LinearLayout
    private lateinit var linearLayoutRecent: LinearLayout
    private lateinit var linearLayoutFavorites: LinearLayout
    /**
     * One of "all", "recent" or "favorites". Other values match no branch in loadChannels, allRaspuns
     * or the color updates.
     */
    var selected: String = "all" // Variabila care urmărește cârâmea selectată
    /**
     * Channel grid adapters, one for each pair of category kind and tab. allRaspuns sets the
     * current pair's field to null before rebuilding it, so only that pair's adapter is on the
     * grid.
     */
    var adapterAllRecentChannels: selectAllRecentChannelsAdapter? = null
    var adapterAllChannels: selectAllChannelsListAdapter? = null
    var adapterAllGroupChannels: selectAllGroupChannelsListAdapter? = null
    var adapterAllUndefinedChannels : selectAllUndefinedChannelsListAdapter? = null
    var adapterFavoritesRecentChannels: selectAllFavoritesChannelsAdapter? = null
    var adapterFavoritesUndefinedChannels : selectFavoritesUndefinedChannelsAdapter? = null
    var adapterRecentUndefinedChannels: selectRecentUndefinedChannelsListAdapter? = null
    var adapterRecentGroupChannels: selectRecentGroupRecentChannelsAdapter? = null
    var adapterGroupFavoritesChannels : selectGroupFavoritesChannelsAdapter? = null
    /**
     * Current category: "All Channels", "Undefined" or any other group title. When it is null,
     * loadChannels starts no task and allRaspuns binds no adapter.
     */
    var NameCanal : String? = "All Channels"
    private lateinit var layoutSearch : LinearLayout
    private lateinit var ImageSearch : ImageView
    private lateinit var imageCloseSearch : ImageView
    private lateinit var layoutCategory : LinearLayout
    private lateinit var imageHome : ImageView
    private lateinit var textDescription : TextView

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
    /**
     * Starts the channel load for the current state first, then builds the category list from the
     * file nameFile in filesDir. In that file, the array under the key UrlPlaylist holds the
     * channels.
     */
    fun StartRecycleView(UrlPlaylist : String,nameFile : String){

        loadChannels()
        val playlistsJSON = readAllPlaylistsFile(this,nameFile)
        // A missing file or a missing key gives an empty array, so the list then holds only "All
        // Channels" with a count of 0.
        val playlistsArray: JSONArray = playlistsJSON?.optJSONArray(UrlPlaylist) ?: JSONArray()
        val list = processPlaylistData(playlistsArray)
        adapter = PlaylistCategoryAdapter(list,this,UrlPlaylist,nameFile)
        adapter!!.setActivityCategoryPlaylist(this)
        recyclerView.adapter = adapter
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
    }
    /**
     * Puts a new entry first in the "playlists" array of the file named by the "FileNamePlaylist"
     * extra, creating the JSON object when the file is absent. The extra must be present, because
     * the !! on the file throws otherwise.
     */
    fun addPlaylist(context: Context, name: String, url: String,nr_channel : Int) {
        val file = getIntent().getStringExtra("FileNamePlaylist")?.let { File(context.filesDir, it) }
        val playlistsJSON = if (file!!.exists()) {
            JSONObject(file.readText())
        } else {
            JSONObject()
        }
        var playlistsArray = playlistsJSON.optJSONArray("playlists")
        if (playlistsArray == null) {
            playlistsArray = JSONArray()
        }

        val playlistData = JSONObject()
        playlistData.put("name", name)
        playlistData.put("url", url)
        playlistData.put("nr_channel", nr_channel)

        // Builds a new array with the new entry at index 0, then copies the old entries after it,
        // so [A, B] becomes [New, A, B]. Nothing checks for an existing entry with the same name
        // and url, so adding one twice stores two entries.
        val newPlaylistsArray = JSONArray()
        newPlaylistsArray.put(0, playlistData)

        val length = playlistsArray.length()

        for (i in 0 until length) {
            val playlistItem = playlistsArray.getJSONObject(i)
            newPlaylistsArray.put(playlistItem)
        }

        playlistsJSON.put("playlists", newPlaylistsArray)

        // Replaces the whole file with the updated object.
        file.writeText(playlistsJSON.toString())
    }
    /**
     * Orders a channel result by its "name" strings and binds it to the grid. SortChanelVal 1
     * sorts ascending and 2 sorts descending. String.compareTo is case-sensitive, so "Zed" comes
     * before "abc" because uppercase letters have lower code points. Every item must have "name",
     * or getString throws JSONException.
     */
    fun allRaspuns(result: JSONArray) {
        val urlPlaylist = getIntent().getStringExtra("UrlPlaylist")
        val namePlaylist = getIntent().getStringExtra("NamePlaylist")
        var fileName = getIntent().getStringExtra("FileNamePlaylist")

        val sharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val SortChanelVal: Int = sharedPreferences.getInt("SortChanelVal", 1)
        val newArr = JSONArray()
        when (SortChanelVal) {
            1 -> {
                val chanelSortVal: MutableList<JSONObject> = ArrayList<JSONObject>()
                for (i in 0 until result.length()) {
                    chanelSortVal.add(result.getJSONObject(i))
                }
                chanelSortVal.sortWith { a, b ->
                    a.getString("name").compareTo(b.getString("name"))
                }
                for (i in 0 until result.length()) {
                    newArr.put(chanelSortVal[i])
                }
            }
            2 -> {
                val chanelSortVal: MutableList<JSONObject> = ArrayList<JSONObject>()
                for (i in 0 until result.length()) {
                    chanelSortVal.add(result.getJSONObject(i))
                }
                chanelSortVal.sortWith { a, b -> b.getString("name").compareTo(a.getString("name")) }
                for (i in 0 until result.length()) {
                    newArr.put(chanelSortVal[i])
                }
            }
        }
        // A sort copies every item into newArr, so newArr is empty only when SortChanelVal is
        // neither 1 nor 2 or when the result is empty. In both cases the unsorted result is used.
        val newArrChannel = if (newArr.length() != 0) newArr else result
        // Each category and tab gets its own adapter, which opens its own player: "All Channels",
        // "Undefined" and a named group each have their "all", "recent" and "favorites" adapters.
        if (NameCanal == "All Channels"){
             if (selected == "all"){
                 recyclerViewChannel.layoutManager = GridLayoutManager(this, 3)
                 adapterAllChannels = null
                 if (urlPlaylist != null && namePlaylist != null){
                     // Only this adapter takes the activity twice, once as the context and once as
                     // its last argument.
                     adapterAllChannels = selectAllChannelsListAdapter(newArrChannel,this, urlPlaylist,namePlaylist,fileName!!,this)
                 }
                 adapterAllChannels!!.setActivityCategoryPlaylist(this)
                 recyclerViewChannel.adapter = adapterAllChannels
                 recyclerViewChannel.setBackgroundColor(Color.TRANSPARENT)
                 // Returns the grid to the position last stored through scrolValor.
                 recyclerViewChannel.scrollToPosition(recyclePosition)
             }else if (selected == "recent"){
                 recyclerViewChannel.layoutManager = GridLayoutManager(this, 3)
                 adapterAllRecentChannels = null
                 if (urlPlaylist != null && namePlaylist != null){
                     adapterAllRecentChannels = selectAllRecentChannelsAdapter(newArrChannel,this, urlPlaylist,namePlaylist,fileName!!)
                 }
                 adapterAllRecentChannels?.setActivityCategoryPlaylist(this)
                 recyclerViewChannel.adapter = adapterAllRecentChannels
                 recyclerViewChannel.setBackgroundColor(Color.TRANSPARENT)
                 recyclerViewChannel.scrollToPosition(recyclePosition)
             }else if (selected == "favorites"){
                 recyclerViewChannel.layoutManager = GridLayoutManager(this, 3)
                 adapterFavoritesRecentChannels = null
                 if (urlPlaylist != null && namePlaylist != null){
                     adapterFavoritesRecentChannels = selectAllFavoritesChannelsAdapter(newArrChannel,this, urlPlaylist,namePlaylist,fileName!!)
                 }
                 adapterFavoritesRecentChannels!!.setActivityCategoryPlaylist(this)
                 recyclerViewChannel.adapter = adapterFavoritesRecentChannels
                 recyclerViewChannel.setBackgroundColor(Color.TRANSPARENT)
                 recyclerViewChannel.scrollToPosition(recyclePosition)
             }
        } else if (NameCanal == "Undefined"){
            if (selected == "all"){
                recyclerViewChannel.layoutManager = GridLayoutManager(this, 3)
                adapterAllUndefinedChannels = null
                if (urlPlaylist != null && namePlaylist != null){
                    adapterAllUndefinedChannels = selectAllUndefinedChannelsListAdapter(newArrChannel,this, urlPlaylist,namePlaylist,fileName!!)
                }
                adapterAllUndefinedChannels!!.setActivityCategoryPlaylist(this)
                recyclerViewChannel.adapter = adapterAllUndefinedChannels
                recyclerViewChannel.setBackgroundColor(Color.TRANSPARENT)
                recyclerViewChannel.scrollToPosition(recyclePosition)
            }else if (selected == "recent"){
                recyclerViewChannel.layoutManager = GridLayoutManager(this, 3)
                adapterRecentUndefinedChannels = null
                if (urlPlaylist != null && namePlaylist != null){
                    adapterRecentUndefinedChannels = selectRecentUndefinedChannelsListAdapter(newArrChannel,this, urlPlaylist,namePlaylist,fileName!!)
                }
                adapterRecentUndefinedChannels?.setActivityCategoryPlaylist(this)
                recyclerViewChannel.adapter = adapterRecentUndefinedChannels
                recyclerViewChannel.setBackgroundColor(Color.TRANSPARENT)
                recyclerViewChannel.scrollToPosition(recyclePosition)
            }else if (selected == "favorites"){
                recyclerViewChannel.layoutManager = GridLayoutManager(this, 3)
                adapterFavoritesUndefinedChannels = null
                if (urlPlaylist != null && namePlaylist != null){
                    adapterFavoritesUndefinedChannels = selectFavoritesUndefinedChannelsAdapter(newArrChannel,this, urlPlaylist,namePlaylist,fileName!!)
                }
                adapterFavoritesUndefinedChannels!!.setActivityCategoryPlaylist(this)
                recyclerViewChannel.adapter = adapterFavoritesUndefinedChannels
                recyclerViewChannel.setBackgroundColor(Color.TRANSPARENT)
                recyclerViewChannel.scrollToPosition(recyclePosition)
            }
        }else if (NameCanal != null){
            if (selected == "all"){
                recyclerViewChannel.layoutManager = GridLayoutManager(this, 3)
                adapterAllGroupChannels = null
                if (urlPlaylist != null && namePlaylist != null){
                    adapterAllGroupChannels = selectAllGroupChannelsListAdapter(newArrChannel,this, urlPlaylist,namePlaylist,fileName!!)
                }
                adapterAllGroupChannels!!.setActivityCategoryPlaylist(this)
                recyclerViewChannel.adapter = adapterAllGroupChannels
                recyclerViewChannel.setBackgroundColor(Color.TRANSPARENT)
                recyclerViewChannel.scrollToPosition(recyclePosition)
            }else if (selected == "recent"){
                recyclerViewChannel.layoutManager = GridLayoutManager(this, 3)
                adapterRecentGroupChannels = null
                if (urlPlaylist != null && namePlaylist != null){
                    adapterRecentGroupChannels = selectRecentGroupRecentChannelsAdapter(newArrChannel,this, urlPlaylist,namePlaylist,fileName!!)
                }
                adapterRecentGroupChannels?.setActivityCategoryPlaylist(this)
                recyclerViewChannel.adapter = adapterRecentGroupChannels
                recyclerViewChannel.setBackgroundColor(Color.TRANSPARENT)
                recyclerViewChannel.scrollToPosition(recyclePosition)
            }else if (selected == "favorites"){
                recyclerViewChannel.layoutManager = GridLayoutManager(this, 3)
                adapterGroupFavoritesChannels = null
                if (urlPlaylist != null && namePlaylist != null){
                    adapterGroupFavoritesChannels = selectGroupFavoritesChannelsAdapter(newArrChannel,this, urlPlaylist,namePlaylist,fileName!!)
                }
                adapterGroupFavoritesChannels!!.setActivityCategoryPlaylist(this)
                recyclerViewChannel.adapter = adapterGroupFavoritesChannels
                recyclerViewChannel.setBackgroundColor(Color.TRANSPARENT)
                recyclerViewChannel.scrollToPosition(recyclePosition)
            }
        }
        // For example, 42 channels while on the recent tab shows "(42) Search results in recent
        // categories".
        textDescription.text = "(${newArrChannel.length()}) Search results in $selected categories"
        imageLoading.visibility = View.INVISIBLE

    }
    /**
     * For the three known tab values each branch does the same thing, one updateColors call that
     * also reloads the channels. Any other value skips that call. It then wires the tab listeners.
     */
    fun allSelect(){
        if (selected == "all"){
            updateColors()
        }else if (selected == "recent"){
            updateColors()
        }else if (selected == "favorites"){
            updateColors()

        }
        val application = getApplication() as Application
        // Setează onClickListener-uri pentru fiecare layout
        linearLayoutAll.setOnClickListener {
            application.incrementAdClickCounterAndShowAd(this)
            selected = "all"
            updateColors()
        }
        linearLayoutRecent.setOnClickListener {
            application.incrementAdClickCounterAndShowAd(this)
            selected = "recent"
            updateColors()
        }

        linearLayoutFavorites.setOnClickListener {
            application.incrementAdClickCounterAndShowAd(this)
            selected = "favorites"
            updateColors()
        }

    }
    /**
     * Keeps every entry whose name or url differs from the given pair, so all entries that match
     * both are removed, duplicates included. A missing file changes nothing. Each entry must have
     * "name" and "url", or getString throws JSONException.
     */
    @Throws(IOException::class, JSONException::class)
    fun deletePlaylist(context: Context, name: String, url: String) {
        val file = getIntent().getStringExtra("FileNamePlaylist")?.let { File(context.filesDir, it) }
        if (file!!.exists()) {
            val playlistsJSON = JSONObject(file.readText())
            var playlistsArray = playlistsJSON.optJSONArray("playlists")
            if (playlistsArray == null) {
                playlistsArray = JSONArray()
            }
            val newPlaylistsArray = JSONArray()
            for (i in 0 until playlistsArray.length()) {
                val playlistItem = playlistsArray.getJSONObject(i)
                // An entry is dropped only when both fields match. For ("News", "u1") against the
                // item ("News", "u2"), the url differs, so the item is kept.
                if ((playlistItem.getString("name") != name) || (playlistItem.getString("url") != url)) newPlaylistsArray.put(playlistItem)
            }
            playlistsJSON.put("playlists", newPlaylistsArray)
            file.writeText(playlistsJSON.toString())
        }
    }
    /**
     * Deletes the file fileName from filesDir and prints whether the delete succeeded. A missing
     * file does nothing.
     */
    fun deletePlaylistFileAll(context: Context, fileName: String) {
        val file = File(context.filesDir, fileName)
        if (file.exists()) {
// Șterge fișierul
            System.out.println("fileName " + fileName + ": " + file)
            val deleted = file.delete()
            if (deleted) {
                System.out.println("Fisierul a fost sters cu succes " + fileName + ": " + file)
            } else {
                System.out.println("Stergerea fisierului a esuat " + fileName + ": " + file)
            }
        }
    }
    /**
     * Lets any object holding this activity close it.
     */
    fun finisActivity(){
        finish()
    }
    /**
     * Reads the active network from ConnectivityManager and reports true only when one exists and
     * is connected.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
    /**
     * Sets up the screen from the intent extras "UrlPlaylist", "NamePlaylist" and
     * "FileNamePlaylist"; several steps need all three. Channel loads are started here more than
     * once: through StartRecycleView, the direct loadChannels call and allSelect's updateColors.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Hides the navigation bar in sticky immersive mode, so a swipe shows it only for a
        // moment.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        setContentView(R.layout.activity_category_playlist)
        applyEdgeToEdgeInsets(R.id.root_container)
        recyclerView = findViewById(R.id.recyclerView)
        textNamePlayList = findViewById(R.id.textNamePlayList)
        linearLayoutSort = findViewById(R.id.linearLayoutSort)
        imageBackPlaylist = findViewById(R.id.imageBackPlaylist)
        ImageSort = findViewById(R.id.ImageSort)
        recyclerViewChannel = findViewById(R.id.recyclerViewChannel)
        imageLoading = findViewById(R.id.imageLoading)
        SearchText = findViewById(R.id.SearchText)
        linearLayoutAll = findViewById(R.id.linearLayoutAll)
        linearLayoutRecent = findViewById(R.id.linearLayoutRecent)
        linearLayoutFavorites = findViewById(R.id.linearLayoutFavorites)
        layoutSearch = findViewById(R.id.layoutSearch)
        ImageSearch = findViewById(R.id.ImageSearch)
        imageCloseSearch = findViewById(R.id.imageCloseSearch)
        layoutCategory = findViewById(R.id.layoutCategory)
        imageHome = findViewById(R.id.imageHome)
        textDescription = findViewById(R.id.textDescription)
        // finish() does not return from onCreate, so all the setup below still runs after the
        // switch to ActivityHome.
        if (!isNetworkAvailable(this)){
            val intent = Intent(this, ActivityHome::class.java)
            startActivity(intent)
            finish()
        }
        val urlPlaylist = getIntent().getStringExtra("UrlPlaylist")
        val namePlaylist = getIntent().getStringExtra("NamePlaylist")
        // The playlist name is also passed as the file name that StartRecycleView reads.
        if(urlPlaylist!= null && namePlaylist != null) {
            StartRecycleView(urlPlaylist,namePlaylist)
        }
        textNamePlayList.setText(namePlaylist)
        // Toggles the sort panel and shows the button's background as active while the panel is
        // open.
        ImageSort.setOnClickListener {
            if (linearLayoutSort.visibility != View.VISIBLE){
                linearLayoutSort.visibility = View.VISIBLE
                ImageSort.setBackgroundResource(R.drawable.bg_image_sort)
            }else{
                linearLayoutSort.visibility = View.GONE
                ImageSort.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_10))
            }
        }
        val sortAZ: LinearLayout? = findViewById(R.id.SortAZ)
        val sortZA: LinearLayout? = findViewById(R.id.SortZA)
        val sort09: LinearLayout? = findViewById(R.id.Sort09)
        val sort90: LinearLayout? = findViewById(R.id.Sort90)
        // Obțineți SharedPreferences
        val sharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        // Sort listeners are attached only when both extras exist; otherwise the sort options do
        // nothing.
        if(urlPlaylist!= null && namePlaylist != null){
            sortAZ?.setOnClickListener {
                // Dims the option, then fades it back to full opacity over 200 ms after a 200 ms
                // delay, the same tap effect used by the other buttons.
                sortAZ.alpha = 0.2f
                val anim = sortAZ.animate()
                anim.interpolator = LinearInterpolator()
                anim.duration = 200
                anim.alpha(1f)
                anim.startDelay = 200
                anim.start()
                // Salvează valoarea SortVal în SharedPreferences
                sharedPreferences.edit().putInt("SortVal", 1).apply()
                sharedPreferences.edit().putInt("SortChanelVal", 1).apply()
                StartRecycleView(urlPlaylist,namePlaylist)
            }
            sortZA?.setOnClickListener {
                sortZA.alpha = 0.2f
                val anim = sortZA.animate()
                anim.interpolator = LinearInterpolator()
                anim.duration = 200
                anim.alpha(1f)
                anim.startDelay = 200
                anim.start()
                sharedPreferences.edit().putInt("SortVal", 2).apply()
                sharedPreferences.edit().putInt("SortChanelVal", 2).apply()
                StartRecycleView(urlPlaylist,namePlaylist)
            }
            sort09?.setOnClickListener {
                sort09.alpha = 0.2f
                val anim = sort09.animate()
                anim.interpolator = LinearInterpolator()
                anim.duration = 200
                anim.alpha(1f)
                anim.startDelay = 200
                anim.start()
                // 0–9 and 9–0 change only the category order, by channel count. The channels keep
                // the last A–Z or Z–A order.
                sharedPreferences.edit().putInt("SortVal", 3).apply()
                StartRecycleView(urlPlaylist,namePlaylist)
            }
            sort90?.setOnClickListener {
                sort90.alpha = 0.2f
                val anim = sort90.animate()
                anim.interpolator = LinearInterpolator()
                anim.duration = 200
                anim.alpha(1f)
                anim.startDelay = 200
                anim.start()
                sharedPreferences.edit().putInt("SortVal", 4).apply()
                StartRecycleView(urlPlaylist,namePlaylist)
            }
        }
        imageBackPlaylist.setOnClickListener {
            imageBackPlaylist.alpha = 0.2f
            val anim = imageBackPlaylist.animate()
            anim.interpolator = LinearInterpolator()
            anim.duration = 200
            anim.alpha(1f)
            anim.startDelay = 200
            anim.start()
            finish()
        }
        imageHome.setOnClickListener {
            imageHome.alpha = 0.2f
            val anim = imageHome.animate()
            anim.interpolator = LinearInterpolator()
            anim.duration = 200
            anim.alpha(1f)
            anim.startDelay = 200
            anim.start()
            val intent = Intent(this, ActivityHome::class.java)
            startActivity(intent)
            finish()
        }

        // Opens the search bar. Typed text always starts FilterAllTask, so the tab is switched to
        // "all" and the category to "All Channels" to match. Each switch reloads the channels only
        // if the state actually changed.
        ImageSearch.setOnClickListener {
            layoutSearch.visibility = View.VISIBLE
            textDescription.visibility = View.VISIBLE
            ImageSearch.visibility = View.GONE
            layoutCategory.visibility = View.GONE
            if (selected != "all"){
                selected = "all"
                updateColors()
            }
            if (NameCanal != "All Channels"){
                NameCanal = "All Channels"
                loadChannels()
                adapter?.notifyDataSetChanged()
                recyclerView.scrollToPosition(0)
            }

        }
        // Hides the keyboard and the search bar and shows the categories again. It does not
        // reload, so the last search result stays on the grid.
        imageCloseSearch.setOnClickListener {
            SearchText.clearFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(SearchText.windowToken, 0)
            layoutSearch.visibility = View.GONE
            textDescription.visibility = View.GONE
            ImageSearch.visibility = View.VISIBLE
            layoutCategory.visibility = View.VISIBLE
        }
        // Filtrează toate canalele după textul căutat
        SearchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Every change to the text starts a new FilterAllTask with the full current text.
            // Nothing in this listener cancels tasks that are still running.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (urlPlaylist != null && namePlaylist != null) {
                    FilterAllTask(this@ActivityCategoryPlaylist,urlPlaylist,namePlaylist,s.toString(),imageLoading).execute()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // The lambda's last expression is the Boolean from hideSoftInputFromWindow, and that value
        // is returned as the "handled" flag for the editor action.
        SearchText.setOnEditorActionListener { _, _, _ ->
            SearchText.clearFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(SearchText.windowToken, 0)
        }
        // This load and allSelect's updateColors each start a channel task, on top of the one from
        // StartRecycleView.
        loadChannels()
        allSelect()
    }
    /**
     * A channel count of 0 is treated as a failed load. Otherwise the entry is stored, and the
     * category list is rebuilt from the file named by name under the key url.
     */
    fun onResultM3U(nr_channel: Int,name: String, url: String) {
        if (nr_channel != 0) {
            addPlaylist(this,name, url,nr_channel)
            StartRecycleView(url,name)
        } else {
            showToast("Error loading playlist!")
        }
    }
    /**
     * Sends a local broadcast with the FINISH_LISNII_ACTIVITY action every time this activity
     * resumes. Only receivers registered with LocalBroadcastManager in this process get it.
     */
    override fun onResume() {
        super.onResume()
        val intent = Intent(FINISH_LISNII_ACTIVITY)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Counts channels per group, where a channel's group is the text before the first ';' in
     * "groupTitle" and an empty value counts as "Undefined". For example, "News;HD", "News" and ""
     * give News 2, Undefined 1, plus All Channels 3. It then orders the pairs by "SortVal": 1 by
     * name ascending, 2 by name descending, 3 by count ascending, 4 by count descending. Any other
     * value returns an empty list.
     */
    fun processPlaylistData(playlists: JSONArray): List<Pair<String, Int>> {
        val totalItems = playlists.length() // Calculăm numărul total de itemi
        val groupTitles = mutableListOf<String>()
        for (i in 0 until playlists.length()) {
            val item = playlists.getJSONObject(i)
            // Obține valoarea pentru "groupTitle" sau șirul gol dacă lipsește
            val groupTitle = item.optString("groupTitle", "")
            // split always returns at least one element, even for "", so index 0 exists.
            val splt = groupTitle.split(";")
            var groupTitleValue = splt[0]
            if (groupTitleValue.isEmpty())  groupTitleValue = "Undefined"
            groupTitles.add(groupTitleValue) // Adaugă valoarea în listă

        }
        // All four sort marker views must be in the layout, since the chosen one is passed with
        // !!.
        val imageSortAZ = findViewById<ImageView>(R.id.imageSortAZ)
        val imageSortZA = findViewById<ImageView>(R.id.imageSortZA)
        val imageSort09 = findViewById<ImageView>(R.id.imageSort09)
        val imageSort90 = findViewById<ImageView>(R.id.imageSort90)
        val listSortAllImage = listOf(imageSortAZ, imageSortZA, imageSort09, imageSort90)
        // The grouping keeps groups in first-seen order, and the stable sorts keep that order
        // among ties. "All Channels" is added last, so it comes after other groups with the same
        // count. A group that is literally titled "All Channels" has its count replaced by the
        // total.
        val groupedPlaylists = groupTitles.groupingBy { it }.eachCount().toMutableMap()
        val sortedResult = mutableListOf<Pair<String, Int>>() // Lista finală sortată
        groupedPlaylists["All Channels"] = totalItems
        val sharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val SortVal: Int = sharedPreferences.getInt("SortVal", 1)
        when (SortVal) {
            1 -> {
                updateSelectSort(imageSortAZ!!, listSortAllImage)
                val listMap = groupedPlaylists.map { (k, v) -> k to v }
                sortedResult.addAll(listMap.sortedBy { it.first })
            }

            2 -> {
                updateSelectSort(imageSortZA!!, listSortAllImage)
                val listMap = groupedPlaylists.map { (k, v) -> k to v }
                sortedResult.addAll(listMap.sortedByDescending { it.first })
            }

            3 -> {
                updateSelectSort(imageSort09!!, listSortAllImage)
                val listMap = groupedPlaylists.map { (k, v) -> k to v }
                sortedResult.addAll(listMap.sortedBy { it.second })
            }

            4 -> {
                updateSelectSort(imageSort90!!, listSortAllImage)
                val listMap = groupedPlaylists.map { (k, v) -> k to v }
                sortedResult.addAll(listMap.sortedByDescending { it.second })
            }
        }

        return sortedResult
    }
    /**
     * Reads the file line by line, adding '\n' after each line, and parses the text as one JSON
     * object. A missing file returns null. An IOException while reading is only printed, and the
     * text read up to that point is still parsed. A JSON error while parsing is thrown to the
     * caller.
     */
    fun readAllPlaylistsFile(context: Context,nameFile : String): JSONObject? {
        val file = File(context.filesDir,nameFile)
        if (file.exists()) {
            val inputStream: InputStream = FileInputStream(file)
            val reader = BufferedReader(InputStreamReader(inputStream))
            val sb = StringBuilder()
            var line: String?
            try {
                while (reader.readLine().also { line = it } != null) {
                    sb.append(line).append('\n')
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                inputStream.close()
            }
            return JSONObject(sb.toString())
        }
        return null
    }
    /**
     * Stores the grid position that allRaspuns scrolls to after its next rebind.
     */
    fun scrolValor(position :Int){
        recyclePosition = position
    }
    /**
     * True when name equals the current category. A null NameCanal never matches a name.
     */
    fun selectedConfirm(name : String): Boolean {
       return name == NameCanal
    }
    /**
     * Builds and shows a new cancelable, borderless no-connection dialog with hidden navigation.
     * Its Cancel button starts the fade animation and dismisses the dialog at once.
     */
    fun showDialog(context: Context) {
        DialogInternetConection = Dialog(context)
        DialogInternetConection!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Ascundeți bara de navigare a dialogului
        DialogInternetConection!!.window?.decorView?.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
        DialogInternetConection!!.setCancelable(true)
        DialogInternetConection!!.setContentView(R.layout.dialog_internet)
        var Cancel = DialogInternetConection!!.findViewById<View>(R.id.Cancel) as LinearLayout
        DialogInternetConection!!.getWindow()?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

        Cancel.setOnClickListener {
            Cancel.alpha = 0.2f
            val anim = Cancel.animate()
            anim.interpolator = LinearInterpolator()
            anim.duration = 200
            anim.alpha(1f)
            anim.startDelay = 200
            anim.start()
            DialogInternetConection!!.dismiss()
        }
        DialogInternetConection!!.show()
    }
    /**
     * Also reloads the channels for the new tab through loadChannels, then gives the selected tab the
     * primary color for both its text and its background.
     */
    fun updateColors() {
        // The reload is started before the recoloring, so the task for the new tab begins even if
        // a view lookup below fails.
        loadChannels()
        val primaryColor = ContextCompat.getColor(this, R.color.primary)
        val textColor = ContextCompat.getColor(this, R.color.grey_60)
        val backgroundDefault = ContextCompat.getColor(this, R.color.bg_10)
        val textAll = findViewById<TextView>(R.id.textAll)
        val textRecent = findViewById<TextView>(R.id.textRecent)
        val textFavorites = findViewById<TextView>(R.id.textFavorites)

        val layoutAll = findViewById<LinearLayout>(R.id.layoutAll)
        val layoutRecent = findViewById<LinearLayout>(R.id.layoutRecent)
        val layoutFavorites = findViewById<LinearLayout>(R.id.layoutFavorites)

        // Setarea culorilor textului pentru fiecare TextView
        textAll.setTextColor(if (selected == "all") primaryColor else textColor)
        layoutAll.setBackgroundColor(if (selected == "all") primaryColor else backgroundDefault)
        textRecent.setTextColor(if (selected == "recent") primaryColor else textColor)
        layoutRecent.setBackgroundColor(if (selected == "recent") primaryColor else backgroundDefault)
        textFavorites.setTextColor(if (selected == "favorites") primaryColor else textColor)
        layoutFavorites.setBackgroundColor(if (selected == "favorites") primaryColor else backgroundDefault)
    }
    /**
     * Shows only the marker that is the same view as imageView. The rest become INVISIBLE rather
     * than GONE, so they keep their space in the layout.
     */
    fun updateSelectSort(imageView: ImageView, list: List<ImageView>) {
        for (item in list) {
            if (imageView == item) item.visibility = View.VISIBLE
            else item.visibility = View.INVISIBLE
        }
    }
    /**
     * Starts the load task for the current category and tab, always with an empty query. Under
     * "Undefined" or a group, "recent" and "favorites" keep only that category's channels. A null
     * NameCanal starts nothing.
     */
    fun loadChannels(){
        var urlPlaylist = getIntent().getStringExtra("UrlPlaylist")
        var namePlaylist = getIntent().getStringExtra("NamePlaylist")
        var fileName = getIntent().getStringExtra("FileNamePlaylist")

        if (NameCanal == "All Channels"){
            if (selected == "all"){
                if (urlPlaylist != null && namePlaylist != null) {
                    FilterAllTask(this,urlPlaylist,namePlaylist,"",imageLoading).execute()
                }
            }else if (selected == "recent"){
                if (namePlaylist != null){
                    // Recent tasks need the "FileNamePlaylist" extra, which the !! requires.
                    FilterAllRecentTask(this,namePlaylist,"",fileName!!,imageLoading).execute()
                }

            }else if (selected == "favorites"){
                if (namePlaylist != null && urlPlaylist != null) {
                    filterFavoritesTask(this,namePlaylist,urlPlaylist,"",imageLoading).execute()
                }
            }

        } else if (NameCanal == "Undefined"){
            if (selected == "all"){
                if (urlPlaylist != null && namePlaylist != null) {
                    FilterAllUndefinedTask(this,urlPlaylist,namePlaylist,"",imageLoading).execute()
                }
            }else if (selected == "recent"){

                if (namePlaylist != null){
                    // "Undefined" has no recent task of its own, so the group-title recent task is
                    // used with the literal name "Undefined".
                    FilterGroupTitleRecentTask(this,namePlaylist,NameCanal!!,"",fileName!!,imageLoading).execute()
                }
            }else if (selected == "favorites"){
                if (namePlaylist != null && urlPlaylist != null) {
                    FilterUndefinedFavoritesTask(this,urlPlaylist,namePlaylist,"",imageLoading).execute()
                }
            }

        }else if (NameCanal != null){
            if (selected == "all") {
                if (urlPlaylist != null && namePlaylist != null) {
                    FilterAllGroupTitleTask(this,urlPlaylist,namePlaylist,NameCanal!!,"",imageLoading).execute()
                }
            }
            else if (selected == "recent"){

                if (namePlaylist != null){
                    FilterGroupTitleRecentTask(this,namePlaylist,NameCanal!!,"",fileName!!,imageLoading).execute()

                }
            }
            else if (selected == "favorites"){

                if (namePlaylist != null && urlPlaylist != null) {
                    FilterGroupTitleFavoritesTask(this,urlPlaylist,namePlaylist,NameCanal!!,"",imageLoading).execute()

                }
            }
        }
    }
    /**
     * Switches the category while keeping the current tab, reloads its channels and redraws the
     * category list. It then closes the search state the same way the close-search button does.
     * recyclePosition is left as is, so the new grid scrolls to the stored position.
     */
    fun selectCategory(name: String){
        NameCanal = name
        loadChannels()
        adapter?.notifyDataSetChanged()
        SearchText.clearFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(SearchText.windowToken, 0)
        layoutSearch.visibility = View.GONE
        textDescription.visibility = View.GONE
        ImageSearch.visibility = View.VISIBLE
        layoutCategory.visibility = View.VISIBLE
    }


}
