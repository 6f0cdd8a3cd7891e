/*
 * Shows the saved URL M3U playlists, read from the JSON file "url_m3u_playlist" in app storage, as
 * a two-column grid with the newest entry first. onResume calls startPlaylist, which rebuilds the
 * adapter every time, so changes made on other screens appear on return. The add button lets users
 * who have not purchased add entries only while the combined count across four playlist files is
 * below two. Removing an entry through the options dialog rewrites the main file, deletes the
 * per-playlist cache files, drops the matching entry from "recent_playlist" and then rebuilds the
 * grid. The same "myPrefs" flags gate the rate prompt and mark the purchase path.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.url_m3u

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.toDrawable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.Application
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.PurchaseActivity
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.applyEdgeToEdgeInsets
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_LISNII_ACTIVITY
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.ratingbar.ScaleRatingBar
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class ActivityURLM3UPlaylists : AppCompatActivity() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var textAddPlaylist: TextView
    private lateinit var imageBack: ImageView
    /**
     * Replaced by a fresh instance on every startPlaylist call, so any reference kept from an
     * earlier call points to an adapter that is no longer attached.
     */
    var adapter: URLM3UPlaylistsAdapter? = null
    /**
     * Each dialog field holds the most recent dialog its method created. The click handlers
     * dismiss through these fields with !!, so they act on the latest dialog of that kind, not on
     * the one they were built in.
     */
    private var DialogInternetConection: Dialog? = null
    private var DialogRateUs: Dialog? = null
    private var DialogOption: Dialog? = null
    private var dialogPlaylistLimit: Dialog? = null




    /**
     * Shown when a user who has not purchased already has two or more playlists in total. The OK
     * button first stores "PurchaseReclama" = true in myPrefs, then opens PurchaseActivity, then
     * closes the dialog.
     */
    private fun showDialogPlaylistLimit() {
        dialogPlaylistLimit = Dialog(this@ActivityURLM3UPlaylists).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setContentView(R.layout.dialog_playlist_limit)
            window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
            window?.setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            )

            val textPremiumOk = findViewById<android.widget.TextView>(R.id.textPremiumOk)
            val sharedPreferences =
                this@ActivityURLM3UPlaylists.getSharedPreferences("myPrefs", MODE_PRIVATE)
            textPremiumOk.setOnClickListener {
                sharedPreferences.edit().putBoolean("PurchaseReclama", true).apply()
                val intent = Intent(this@ActivityURLM3UPlaylists, PurchaseActivity::class.java)
                startActivity(intent)
                dialogPlaylistLimit?.dismiss()
            }

            setOnCancelListener {
                dialogPlaylistLimit?.dismiss()
            }

            show()
        }
    }

    /**
     * Opens this app's store page through a market: URI. If no installed app handles that scheme,
     * the ActivityNotFoundException is swallowed and nothing visible happens.
     */
    private fun launchMarket() {
        val uri = Uri.parse("market://details?id=" + this@ActivityURLM3UPlaylists.packageName)
        val goToMarket = Intent("android.intent.action.VIEW", uri)
        try {
            startActivity(goToMarket)
        } catch (unused: ActivityNotFoundException) {
        }
    }

    /**
     * Drops alpha to 0.2 at once, waits 200 ms, then fades back to 1 over 200 ms, about 400 ms in
     * all. It does not delay the caller's click action, which runs right away.
     */
    fun animButtonClick(view: View) {
        // Setează alpha la 0.2 instant
        view.alpha = 0.2f

        // Animează alpha pentru a reveni la 1 după 200ms
        val animation = view.animate()
        animation.setInterpolator(LinearInterpolator())
        animation.setDuration(200)
        animation.alpha(1f)
        animation.setStartDelay(200)
        animation.start()
    }


    /**
     * Rewrites the file keeping every entry whose name or url differs, so each entry matching both
     * is removed, duplicates included. For example, with entries (A,u1), (A,u2) and (B,u1),
     * deleting (A,u1) keeps (A,u2) and (B,u1). If the file is missing, nothing is written, but the
     * list is still rebuilt.
     */
    fun deletePlaylist(context: Context, name: String, url: String, position: Int) {
        val file = File(context.filesDir, "url_m3u_playlist")

        if (file.exists()) {
            val root = JSONObject(file.readText())
            val playlistsArray = root.optJSONArray("playlists") ?: JSONArray()

            val updatedPlaylists = JSONArray()
            for (i in 0 until playlistsArray.length()) {
                val playlist = playlistsArray.getJSONObject(i)
                if (playlist.getString("name") != name || playlist.getString("url") != url) {
                    updatedPlaylists.put(playlist)
                }
            }

            root.put("playlists", updatedPlaylists)
            file.writeText(root.toString())

        }
        // The adapter is rebuilt before scrolling, so the scroll applies to the new list contents.
        startPlaylist()
        scrollRecyclerView(position)
    }

    /**
     * Deletes one file under filesDir by name and logs the outcome. A missing file is silently
     * skipped.
     */
    fun deletePlaylistFileAll(context: Context, fileName: String) {
        val file = File(context.filesDir, fileName)

        if (file.exists()) {
            println("fileName $fileName: $file")
            val deleted = file.delete()
            if (deleted) {
                println("Fisierul a fost sters cu succes $fileName: $file")
            } else {
                println("Stergerea fisierului a esuat $fileName: $file")
            }
        }
    }

    /**
     * Removes only the first entry that equals all seven values, writes the file and returns, so
     * later duplicates stay. If nothing matches, the file is left untouched. Every entry checked
     * before a match must carry all seven keys, because getString and getInt throw on a missing
     * key.
     */
    fun deletePlaylistRecent(
        context: Context,
        name: String,
        url: String,
        nr_channel: Int,
        host: String,
        username: String,
        password: String,
        file_name: String,
    ) {
        val file = File(context.filesDir, "recent_playlist")
        val root = if (file.exists()) JSONObject(file.readText()) else JSONObject()
        val playlistsArray = root.optJSONArray("playlists") ?: JSONArray()

        for (i in 0 until playlistsArray.length()) {
            val obj = playlistsArray.getJSONObject(i)
            if (obj.getString("name") == name && obj.getString("url") == url
                && obj.getInt("nr_channel") == nr_channel
                && obj.getString("host") == host
                && obj.getString("username") == username
                && obj.getString("password") == password
                && obj.getString("file_name") == file_name
            ) {
                // Returning straight after remove(i) means the loop never continues over indices
                // that the removal has shifted.
                playlistsArray.remove(i)
                root.put("playlists", playlistsArray)
                file.writeText(root.toString())
                return
            }
        }
    }

    /**
     * Adds up the "playlists" array lengths of four files, and a missing file or array counts as
     * zero. For example, one xtream entry and one camera entry give 2, which blocks adding for
     * users who have not purchased.
     */
    fun enumPlaylist(): Int {
        val list = listOf(
            "m3u_file_playlist",
            "xtream_playlist",
            "url_m3u_playlist",
            "camera_playlist"
        )
        var sum = 0

        for (value in list) {
            val root = readPlaylistForLimit(this@ActivityURLM3UPlaylists,value)
            val playlistsArray = root?.optJSONArray("playlists")
            if (playlistsArray != null) {
                sum += playlistsArray.length()
            }
        }
        return sum
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Hides the navigation bar in sticky immersive mode on top of edge-to-edge drawing, so
        // swiped-in bars hide again by themselves.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        setContentView(R.layout.activity_m3u_url_playlists)

        applyEdgeToEdgeInsets(R.id.root_container)
        recyclerView = findViewById(R.id.recyclerView)
        textAddPlaylist = findViewById(R.id.textAddPlaylist)
        imageBack = findViewById(R.id.imageBack)

        textAddPlaylist.setOnClickListener {
            animButtonClick(textAddPlaylist)
            if (Application.isPurchased()) {
                startActivity(
                    Intent(
                        this@ActivityURLM3UPlaylists, ActivityImportPlaylistURL::class.java
                    )
                )
            } else {

                println("KDKDLDLWKEKEKEKKE " + enumPlaylist())

                // The limit is strict "less than 2": users who have not purchased can add while
                // the total is 0 or 1, and the third attempt shows the limit dialog instead.
                if (enumPlaylist() < 2) {
                    startActivity(
                        Intent(
                            this@ActivityURLM3UPlaylists, ActivityImportPlaylistURL::class.java
                        )
                    )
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
     * Runs on first start and on every return, for example after ActivityImportPlaylistURL, so
     * newly imported entries are listed.
     */
    override fun onResume() {
        super.onResume()
        startPlaylist()

        // Sent through LocalBroadcastManager on every resume. Only receivers registered in this
        // process for the FINISH_LISNII_ACTIVITY action get it.
        val finishIntent = Intent(
            FINISH_LISNII_ACTIVITY
        )
        LocalBroadcastManager.getInstance(this@ActivityURLM3UPlaylists).sendBroadcast(finishIntent)
    }

    /**
     * Returns null when the named file does not exist. The JSONObject constructor throws
     * JSONException if the contents are not a JSON object.
     */
    fun readAllPlaylistsFile(context: Context, nameFile: String): JSONObject? {
        val file = File(context.filesDir, nameFile)
        return if (file.exists()) JSONObject(file.readText()) else null
    }

    /**
     * The same read as readAllPlaylistsFile, fixed to the URL M3U playlist file that startPlaylist
     * and deletePlaylist use.
     */
    fun readPlaylistFile(context: Context): JSONObject? {
        val file = File(context.filesDir, "url_m3u_playlist")
        return if (file.exists()) JSONObject(file.readText()) else null
    }

    /**
     * Used by enumPlaylist to count entries, with the same null-on-missing behaviour.
     */
    fun readPlaylistForLimit(context: Context, fileName: String): JSONObject? {
        val file = File(context.filesDir, fileName)
        return if (file.exists()) JSONObject(file.readText()) else null
    }

    fun scrollRecyclerView(position: Int) {

        recyclerView.scrollToPosition(position)
    }

    /**
     * Builds the internet-connection dialog and stores it in DialogInternetConection. Its Cancel
     * button dismisses that field.
     */
    fun showDialog(context: Context) {
        val dialog = Dialog(context)

        this.DialogInternetConection = dialog

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_internet)
        val Cancel = dialog.findViewById<LinearLayout>(R.id.Cancel)

        dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        Cancel.setOnClickListener {
            // Setează alpha la 0.2 instant
            Cancel.alpha = 0.2f

            // Animează alpha pentru a reveni la 1 după 200ms
            val animation = Cancel.animate()
            animation.setInterpolator(LinearInterpolator())
            animation.setDuration(200)
            animation.alpha(1f)
            animation.setStartDelay(200)
            animation.start()
            this.DialogInternetConection!!.dismiss()
        }
        dialog.show()
    }

    /**
     * Builds the per-playlist options dialog. The argument values must equal the stored entry's
     * fields exactly, because Remove matches on them in both the main file and "recent_playlist".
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
        val dialog = Dialog(context)
        this.DialogOption = dialog

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_option)
        dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        dialog.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        dialog.setCanceledOnTouchOutside(true)

        // === Butoane ===
        val Cancel = dialog.findViewById<LinearLayout?>(R.id.Cancel)
        val Remove = dialog.findViewById<TextView?>(R.id.Remove)


        // === Acțiuni ===
        Cancel?.setOnClickListener {
            // Setează alpha la 0.2 instant
            Cancel.alpha = 0.2f

            // Animează alpha pentru a reveni la 1 după 200ms
            val animation = Cancel.animate()
            animation.setInterpolator(LinearInterpolator())
            animation.setDuration(200)
            animation.alpha(1f)
            animation.setStartDelay(200)
            animation.start()
            this.DialogOption!!.dismiss()
        }

        Remove?.setOnClickListener {
            // Setează alpha la 0.2 instant
            Remove.alpha = 0.2f

            // Animează alpha pentru a reveni la 1 după 200ms
            val animation = Remove.animate()
            animation.setInterpolator(LinearInterpolator())
            animation.setDuration(200)
            animation.alpha(1f)
            animation.setStartDelay(200)
            animation.start()
            this.DialogOption!!.dismiss()
            // The file named after the playlist is read as an object, and the array stored under
            // the key equal to the url is taken. Each element's groupTitle picks a cache file to
            // delete, for example name "News" with groupTitle "Sports" gives
            // "recentGroupTitleNewsSports".
            val root = readAllPlaylistsFile(context, name)
            val playlistsArray = root?.optJSONArray(url) ?: JSONArray()
            for (i in 0 until playlistsArray.length()) {
                val category = playlistsArray.getJSONObject(i)
                // A missing groupTitle yields "Undefined" from optString, and an explicit empty
                // string takes the else branch, so both delete the same "recentGroupTitle" + name
                // + "Undefined" file.
                val recentGroupTitle = category.optString("groupTitle","Undefined")
                when (recentGroupTitle.isNotEmpty()) {
                    true-> deletePlaylistFileAll(context, "recentGroupTitle" + name + recentGroupTitle)
                    else->deletePlaylistFileAll(context, "recentGroupTitle" + name + "Undefined")
                }

            }


            // This must run after the loop above, because the line after it deletes the file named
            // by name that the loop reads its group titles from.
            this.deletePlaylist(context, name, url, position)
            deletePlaylistFileAll(context, name)
            // Removes the "recentAll" cache for this playlist, keyed by name plus the URL M3U file
            // name.
            deletePlaylistFileAll(
                context,
                "recentAll" + name + "url_m3u_playlist"
            )
            deletePlaylistFileAll(
                context,
                "recentUndefined" + name
            )
            // The entry is removed from "recent_playlist" only if all seven stored values match
            // these arguments.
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


        dialog.show()
    }

    /**
     * Builds the rate dialog. Submit always stores RateUsBoolean = true, so any submission stops
     * later prompts, and only a rating of 4 or more also opens the store page. The close icon only
     * dismisses, but startPlaylist has already set PlaylistRateUse by then.
     */
    fun showDialogRateUs(context: Context) {
        val dialog = Dialog(context)
        this.DialogRateUs = dialog

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_rate_us)
        val Submit = dialog.findViewById<LinearLayout>(R.id.Submit)
        val imageCancel = dialog.findViewById<ImageView>(R.id.imageCloseRate)
        val scaleRatingBar = dialog.findViewById<ScaleRatingBar>(R.id.scaleRatingBar)
        dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences("myPrefs", MODE_PRIVATE)
        Submit.setOnClickListener {
            // Setează alpha la 0.2 instant
            Submit.alpha = 0.2f

            // Animează alpha pentru a reveni la 1 după 200ms
            val animation = Submit.animate()
            animation.setInterpolator(LinearInterpolator())
            animation.setDuration(200)
            animation.alpha(1f)
            animation.setStartDelay(200)
            animation.start()
            if (scaleRatingBar.rating >= 4) {
                sharedPreferences.edit().putBoolean("RateUsBoolean", true).apply()
                this.launchMarket()
                DialogRateUs!!.dismiss()
            } else {
                sharedPreferences.edit().putBoolean("RateUsBoolean", true).apply()
                DialogRateUs!!.dismiss()
            }
        }

        imageCancel.setOnClickListener {
            // Setează alpha la 0.2 instant
            imageCancel.alpha = 0.2f

            // Animează alpha pentru a reveni la 1 după 200ms
            val animation = imageCancel.animate()
            animation.setInterpolator(LinearInterpolator())
            animation.setDuration(200)
            animation.alpha(1f)
            animation.setStartDelay(200)
            animation.start()
            DialogRateUs!!.dismiss()
        }

        dialog.show()
    }

    /**
     * Reads the playlists, reverses them so the last-saved entry comes first, may show the
     * one-time rate prompt, and installs a new adapter in a two-column grid.
     */
    fun startPlaylist() {
        println("KSKDKDKKDKDKKDKDK")
        val context: Context = this@ActivityURLM3UPlaylists
        val root = readPlaylistFile(context)
        val playlistsArray: JSONArray? = root?.optJSONArray("playlists")

        val reversed = JSONArray()
        if (playlistsArray != null) {
            for (i in playlistsArray.length() - 1 downTo 0) {
                reversed.put(playlistsArray.get(i)) // .get(i) → păstrează orice tip (obiect, string, număr etc.)
            }
        }

        // The prompt appears only when at least one playlist exists and neither flag is set.
        // PlaylistRateUse is written before the dialog opens, so the prompt is shown from here at
        // most once.
        if (playlistsArray != null && playlistsArray.length() >= 1) {
            val sharedPreferences =
                context.getSharedPreferences("myPrefs", MODE_PRIVATE)
            if (!sharedPreferences.getBoolean("RateUsBoolean", false) && !sharedPreferences.getBoolean("PlaylistRateUse",false)) {
                sharedPreferences.edit().putBoolean("PlaylistRateUse", true).apply()
                this.showDialogRateUs(context)
            }
        }

        // The adapter receives the reversed array and a reference to this activity, so position 0
        // in the grid is the last element in the file.
        adapter = URLM3UPlaylistsAdapter(reversed, context)
        adapter?.setActivityURLM3UPlaylists(this@ActivityURLM3UPlaylists)
        val layoutManager =
            GridLayoutManager(context, 2)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }
}
