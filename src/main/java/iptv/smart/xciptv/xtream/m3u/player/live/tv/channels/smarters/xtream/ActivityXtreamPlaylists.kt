/*
 * Shows the saved Xtream playlists from the "xtream_playlist" JSON file in a two-column grid, with
 * the last entry in the file shown first. It also handles adding, deleting and rating. Each time
 * the screen resumes, startPlaylist rereads the file and builds a new adapter that holds a
 * reference back to this activity. The add button is free for purchased users; otherwise it is
 * allowed only while fewer than two playlists exist across four playlist files. When Remove is
 * tapped in showDialogOptions, the entry is removed from the list file, its cached channel and
 * recent files are deleted, the matching "recent_playlist" entry is removed, and the grid is
 * rebuilt.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.xtream

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.Application
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.PurchaseActivity
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.applyEdgeToEdgeInsets
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_LISNII_ACTIVITY
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.ratingbar.ScaleRatingBar

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps no playlist data of its own; every list operation reads and writes files in filesDir
 * directly, so the files are the only source of truth.
 */
class ActivityXtreamPlaylists : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var imageBack: ImageView
    private lateinit var textAddPlaylist: TextView
    /**
     * Replaced with a new instance on every startPlaylist call, so any reference held elsewhere
     * goes stale after a reload or deletion.
     */
    var adapter: XtreamPlaylistsAdapter? = null
    /**
     * A new Dialog is created on each tap over the limit; only the latest one is kept here.
     */
    private var dialogPlaylistLimit: Dialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Sticky immersive mode keeps the navigation bar hidden, and it comes back only briefly
        // after a swipe.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        setContentView(R.layout.activity_xtream_playlists)
        applyEdgeToEdgeInsets(R.id.root_container)

        recyclerView = findViewById(R.id.recyclerView)
        textAddPlaylist = findViewById(R.id.textAddPlaylist)
        imageBack = findViewById(R.id.imageBack)

        textAddPlaylist.setOnClickListener {
            animButtonClick(textAddPlaylist)
            // Purchased users skip the count. For everyone else, enumPlaylist sums entries across
            // all four files: one Xtream and one M3U playlist give 2, so the limit dialog opens
            // instead.
            if (Application.isPurchased()) {
                startActivity(Intent(this,ActivityPlaylistXtreamCodesAPI::class.java))
            }
            else {
                if (enumPlaylist() < 2) {
                    startActivity(Intent(this,ActivityPlaylistXtreamCodesAPI::class.java))
                } else {
                    showDialogPlaylistLimit()
                }
            }
        }
        imageBack.setOnClickListener {
            animButtonClick(imageBack)
            finish()
        }
    }

    /**
     * Reloading here, not only in onCreate, lets a playlist saved on the add screen appear as soon
     * as the user returns.
     */
    override fun onResume() {
        super.onResume()
        startPlaylist()
        // The local broadcast goes out on every resume, including the first one after onCreate.
        val intent = Intent(FINISH_LISNII_ACTIVITY)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

    }

    /**
     * Rebuilds the grid from disk. A missing file or a file without a "playlists" array gives an
     * empty grid, while malformed JSON makes readPlaylistFile throw.
     */
    fun startPlaylist() {

        val playlistData = readPlaylistFile(this)
        val playlistsArray = playlistData?.optJSONArray("playlists")
        val data = JSONArray()
        if (playlistsArray != null) {
            // Copies the array in reverse: file order [A, B, C] becomes [C, B, A] in the grid.
            for (i in (playlistsArray.length() - 1) downTo 0) {
                data.put(playlistsArray.get(i))
            }
        }

        val preferences = getSharedPreferences("myPrefs", MODE_PRIVATE)
        // The rating prompt needs at least one playlist, no earlier rating submission
        // (RateUsBoolean) and no earlier prompt from this screen (PlaylistRateUse). The flag is
        // written before the dialog shows, so the prompt appears at most once, even if it is
        // closed without rating.
        if (playlistsArray != null && playlistsArray.length() >= 1) {
            if (!preferences.getBoolean("RateUsBoolean", false)) {
                if (!preferences.getBoolean("PlaylistRateUse", false)) {
                    preferences.edit().putBoolean("PlaylistRateUse", true).apply()
                    showDialogRateUs(this)
                }
            }
        }

        println("DKDJJDKDKDKDK " + playlistsArray?.length())

        // A fresh adapter and layout manager reset the scroll position to the top, which is why
        // deletePlaylist scrolls afterwards.
        adapter = XtreamPlaylistsAdapter(data, this)
        adapter?.setActivityXtreamPlaylists(this)
        recyclerView.layoutManager = GridLayoutManager(this, 2)  // 2 columns
        recyclerView.adapter = adapter
    }

    /**
     * Shown only to unpurchased users who already have two or more playlists in total.
     */
    private fun showDialogPlaylistLimit() {
        dialogPlaylistLimit = Dialog(this)
        dialogPlaylistLimit!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPlaylistLimit!!.setCancelable(true)
        dialogPlaylistLimit!!.setContentView(R.layout.dialog_playlist_limit)
        dialogPlaylistLimit!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogPlaylistLimit!!.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val buttonOK = dialogPlaylistLimit!!.findViewById<TextView>(R.id.textPremiumOk)
        val preferences = getSharedPreferences("myPrefs", MODE_PRIVATE)

        buttonOK.setOnClickListener {
            // Sets the PurchaseReclama preference before opening PurchaseActivity, then closes the
            // dialog.
            preferences.edit().putBoolean("PurchaseReclama", true).apply()
            startActivity(Intent(this, PurchaseActivity::class.java))
            dialogPlaylistLimit?.dismiss()
        }

        dialogPlaylistLimit!!.setOnCancelListener {
            dialogPlaylistLimit?.dismiss()
        }
        dialogPlaylistLimit!!.show()
    }

    /**
     * A missing file, or one without a "playlists" array, adds 0 to the count. Every existing file
     * must hold valid JSON, or JSONObject throws.
     */
    fun enumPlaylist(): Int {
        val playlists = listOf("m3u_file_playlist", "xtream_playlist", "url_m3u_playlist", "camera_playlist")
        var count = 0

        for (playlist in playlists) {
            val playlistData = readPlaylistForLimit(this,playlist)
            val playlistsArray = playlistData?.optJSONArray("playlists")
            if (playlistsArray != null) {
                count += playlistsArray.length()
            }
        }
        return count
    }

    /**
     * The view drops to 20% opacity at once, waits 200 ms, then fades back to full over 200 ms.
     * The caller's action runs right away and does not wait for the animation.
     */
    fun animButtonClick(view: View){
        view.setAlpha(0.2f);

        val animation = view.animate();
        animation.interpolator = LinearInterpolator();
        animation.duration = 200;
        animation.alpha(1.0f);
        animation.startDelay = 200;
        animation.start();
    }

    /**
     * Returns null only when the file is absent; an empty or malformed file throws JSONException.
     */
    fun readPlaylistFile(context: Context): JSONObject? {
        val file = File(context.filesDir, "xtream_playlist")

        return if (file.exists()) {
            val jsonText = file.readText()
            JSONObject(jsonText)
        } else {
            null
        }
    }

    /**
     * Reads whichever playlist file is named, with the same null-when-absent rule as
     * readPlaylistFile; enumPlaylist uses it for the limit count.
     */
    fun readPlaylistForLimit(context: Context, fileName: String): JSONObject? {
        val file = File(context.filesDir, fileName)
        return if (file.exists()) {
            val jsonText = file.readText()
            JSONObject(jsonText)
        } else {
            null
        }
    }

    /**
     * Same read logic, used to load a playlist's own data file, named by the playlist name.
     */
    fun readAllPlaylistsFile(context: Context, nameFile: String): JSONObject? {
        val file = File(context.filesDir, nameFile)

        return if (file.exists()) {
            val jsonText = file.readText()
            JSONObject(jsonText)
        } else {
            null
        }
    }

    /**
     * Rewrites the list file without the deleted entry, then rebuilds the grid and scrolls to
     * position. position only affects scrolling, and the grid is refreshed even when the file does
     * not exist.
     */
    fun deletePlaylist(
        context: Context,
        name: String,
        url: String,
        position: Int
    ) {
        val file = File(context.filesDir, "xtream_playlist")
        if (file.exists()) {
            val jsonText = file.readText()
            val jsonObject = JSONObject(jsonText)

            // An object without "playlists" is written back with an empty array.
            val playlists = jsonObject.optJSONArray("playlists") ?: JSONArray()

            val updatedPlaylists = JSONArray()

            for (i in 0 until playlists.length()) {
                val playlist = playlists.getJSONObject(i)

                // An entry is kept if either its name or its url differs, so only exact name+url
                // pairs are removed, including all duplicates of that pair. getString throws if an
                // entry lacks either key.
                if (playlist.getString("name") != name || playlist.getString("url") != url) {
                    updatedPlaylists.put(playlist)
                }
            }
            jsonObject.put("playlists", updatedPlaylists)
            file.writeText(jsonObject.toString())
        }
        startPlaylist()
        scrollRecyclerView(position)
    }

    fun scrollRecyclerView(position: Int) {
        recyclerView.scrollToPosition(position)
    }

    /**
     * Deletes one file from filesDir and only logs whether the delete worked; a missing file is
     * skipped without a log.
     */
    fun deletePlaylistFileAll(context: Context, fileName: String) {
        val file = File(context.filesDir, fileName)

        if (file.exists()) {
            val success = file.delete()
            if (success) {
                println("Fisierul a fost sters cu succes $fileName: $file")
            } else {
                println("Stergerea fisierului a esuat $fileName: $file")
            }
        }
    }

    /**
     * Removes from "recent_playlist" the first entry whose seven fields all match. If no entry
     * matches, nothing is written, so a missing file is never created. A matching entry missing
     * any of those keys throws from getString or getInt.
     */
    fun deletePlaylistRecent(
        context: Context,
        name: String,
        url: String,
        nr_channel: Int,
        host: String,
        username: String,
        password: String,
        file_name: String
    ) {
        val file = File(context.filesDir, "recent_playlist")
        val jsonObject = if (file.exists()) {
            val jsonText = file.readText()
            JSONObject(jsonText)
        } else {
            JSONObject()
        }
        val playlists = jsonObject.optJSONArray("playlists") ?: JSONArray()
        var found = false

        for (i in 0 until playlists.length()) {
            val playlist = playlists.getJSONObject(i)
            if ((playlist.getString("name") == name &&
                        playlist.getString("url") == url &&
                        playlist.getInt("nr_channel") == nr_channel &&
                        playlist.getString("host") == host &&
                        playlist.getString("username") == username &&
                        playlist.getString("password") == password &&
                        playlist.getString("file_name") == file_name)) {
                // Breaking right after the removal avoids reading the shifted indices of the same
                // array.
                playlists.remove(i)
                found = true
                break
            }
        }

        // The array is edited in place, so putting it back only sets the same reference again
        // before the file is written.
        if (found) {
            jsonObject.put("playlists", playlists)
            file.writeText(jsonObject.toString())
        }
    }

    /**
     * Submitting sets RateUsBoolean whatever the rating, so startPlaylist never offers the prompt
     * again. Closing leaves it unset, but PlaylistRateUse already blocks a repeat.
     */
    fun showDialogRateUs(context: Context) {
        DialogRateUs = Dialog(context)
        DialogRateUs!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DialogRateUs!!.getWindow()?.getDecorView()?.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        DialogRateUs!!.setCancelable(true)
        DialogRateUs!!.setContentView(R.layout.dialog_rate_us)

        // Accesează butoanele din dialog
        val submitButton = DialogRateUs!!.findViewById<LinearLayout>(R.id.Submit) as LinearLayout
        val buttonClose = DialogRateUs!!.findViewById<ImageView>(R.id.imageCloseRate) as ImageView
        val ratingBar = DialogRateUs!!.findViewById<ScaleRatingBar>(R.id.scaleRatingBar) as ScaleRatingBar
        DialogRateUs!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val preferences = context.getSharedPreferences("myPrefs", MODE_PRIVATE)

        submitButton.setOnClickListener {
            submitButton.setAlpha(0.2f) // Efect de apăsare

            val alphaAnimation = submitButton.animate()
            alphaAnimation.interpolator = LinearInterpolator()
            alphaAnimation.duration = 200
            alphaAnimation.alpha(1.0f)
            alphaAnimation.startDelay = 200
            alphaAnimation.start()
            val rating = ratingBar.rating

            // Only 4 stars or more sends the user to the store; 3.5 falls into the else branch,
            // which just records that a rating was given.
            if(rating >= 4){
                preferences.edit().putBoolean("RateUsBoolean", true).apply()
                launchMarket()
                DialogRateUs!!.dismiss()
            }else{
                preferences.edit().putBoolean("RateUsBoolean", true).apply()
                DialogRateUs!!.dismiss()
            }
        }

        buttonClose.setOnClickListener {
            buttonClose.setAlpha(0.2f) // Efect de apăsare
            val alphaAnimation = buttonClose.animate()
            alphaAnimation.interpolator = LinearInterpolator()
            alphaAnimation.duration = 200
            alphaAnimation.alpha(1.0f)
            alphaAnimation.startDelay = 200
            alphaAnimation.start()
            DialogRateUs!!.dismiss()
        }
        DialogRateUs!!.show()
    }

    private fun launchMarket() {
        // Opens the store page for this app's own package. If no app handles the market scheme,
        // the exception is swallowed and nothing visible happens.
        val uri: Uri = Uri.parse("market://details?id=" + getPackageName())
        val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(myAppLinkToMarket)
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * Kept as a field so the click listeners created in showDialogRateUs can dismiss the same
     * instance.
     */
    private var DialogRateUs: Dialog? = null

    private var DialogInternetConection: Dialog? = null

    /**
     * Shows a one-button notice dialog whose button only runs the press animation and dismisses
     * it.
     */
    fun showDialog(context: Context) {

        DialogInternetConection = Dialog(context)
        DialogInternetConection!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DialogInternetConection!!.getWindow()?.getDecorView()?.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        DialogInternetConection!!.setCancelable(true)
        DialogInternetConection!!.setContentView(R.layout.dialog_internet)

        val buttonOk = DialogInternetConection!!.findViewById<LinearLayout>(R.id.Cancel) as LinearLayout
        DialogInternetConection!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        buttonOk.setOnClickListener {
            buttonOk.setAlpha(0.2f) // Efect de apăsare
            val alphaAnimation = buttonOk.animate()
            alphaAnimation.interpolator = LinearInterpolator()
            alphaAnimation.duration = 200
            alphaAnimation.alpha(1.0f)
            alphaAnimation.startDelay = 200
            alphaAnimation.start()
            DialogInternetConection!!.dismiss()
        }

        DialogInternetConection!!.show()
    }

    private var DialogOption: Dialog? = null

    /**
     * Shows Cancel/Remove options for one playlist. The parameters must match the stored entries
     * exactly, because both deletePlaylist and deletePlaylistRecent compare them field by field.
     */
    fun showDialogOptions(
        context: Context,
        name: String,
        url: String,
        position: Int,
        nr_channel: Int,
        host: String,
        username: String,
        password: String,
        file_name: String
    ) {
        DialogOption = Dialog(context)
        DialogOption!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DialogOption!!.setContentView(R.layout.dialog_option)
        DialogOption!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        DialogOption!!.getWindow()?.getDecorView()?.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Tapping outside cancels, just like the Cancel button; neither path deletes anything.
        DialogOption!!.setCanceledOnTouchOutside(true)

        val buttonCancel = DialogOption!!.findViewById<LinearLayout>(R.id.Cancel) as LinearLayout?
        val textRemove = DialogOption!!.findViewById<TextView>(R.id.Remove) as TextView?
        buttonCancel?.setOnClickListener {
            buttonCancel.setAlpha(0.2f) // Efect de apăsare
            val alphaAnimation = buttonCancel.animate()
            alphaAnimation.interpolator = LinearInterpolator()
            alphaAnimation.duration = 200
            alphaAnimation.alpha(1.0f)
            alphaAnimation.startDelay = 200
            alphaAnimation.start()
            DialogOption!!.dismiss()
        }
        textRemove?.setOnClickListener {
            textRemove.setAlpha(0.2f) // Efect de apăsare
            val alphaAnimation = textRemove.animate()
            alphaAnimation.interpolator = LinearInterpolator()
            alphaAnimation.duration = 200
            alphaAnimation.alpha(1.0f)
            alphaAnimation.startDelay = 200
            alphaAnimation.start()
            DialogOption!!.dismiss()
            // The playlist's data file is named after the playlist, and its channel array is read
            // under the key equal to url. A missing file or key gives an empty array, so no group
            // files are touched.
            val dataFile = readAllPlaylistsFile(context, name)
            val group = dataFile?.optJSONArray(url) ?: JSONArray()
            for (i in 0 until group.length()) {
                val channel = group.getJSONObject(i)
                // A missing or empty groupTitle both map to "Undefined". With name "Home" and
                // group "News", the file removed is "recentGroupTitleHomeNews". A group seen again
                // just repeats a delete on a file that is already gone.
                var groupObject = channel.optString("groupTitle", "Undefined")
                if (groupObject.isEmpty()) {
                    groupObject = "Undefined"
                }
                deletePlaylistFileAll(context, "recentGroupTitle"+name+groupObject)
            }
            // deletePlaylist redraws the grid before the remaining files are deleted. The channel
            // data file, the "recentAll" and "recentUndefined" caches, and the "recent_playlist"
            // entry are removed after it, in that order.
            deletePlaylist(context, name, url, position)
            deletePlaylistFileAll(context, name)
            deletePlaylistFileAll(context,"recentAll"+name+"xtream_playlist")
            deletePlaylistFileAll(context,"recentUndefined"+name)
            deletePlaylistRecent(
                context,
                name,
                url,
                nr_channel,
                host,
                username,
                password,
                file_name
            )
        }

        DialogOption!!.show()
    }
}
