/*
 * Shows the camera-imported playlists stored as JSON in the app's files directory, lets the user
 * import another one or remove one, and prompts for a rating or an upgrade. onResume rebuilds the
 * two-column grid from the "camera_playlist" file, listing the last stored entry first, and hands
 * the adapter this activity. Removing a playlist deletes its entry and its related files, then
 * rebuilds and scrolls the grid. Without a purchase, the import button checks a limit that counts
 * playlists across four storage files. Several methods share the "myPrefs" preferences to decide
 * which dialogs show.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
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

class ActivityImportFromCameraPlaylists : AppCompatActivity() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var textImportFromCamera: TextView
    /**
     * Replaced with a new instance on every startPlaylist call, so it always reflects the file's
     * contents at that moment.
     */
    var adapter: CameraPlaylistsAdapter? = null
    /**
     * Each dialog field holds only the most recently built dialog; calling the matching show
     * method again replaces it with a new instance.
     */
    private var DialogOption: Dialog? = null
    private var DialogRateUs: Dialog? = null
    private var dialogPlaylistLimit: Dialog? = null
    private var DialogInternetConection: Dialog? = null
    private lateinit var imageBack: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Immersive sticky mode with the navigation bar hidden; the dialogs below set the same
        // flags on their own windows.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        setContentView(R.layout.activity_import_frpm_camera_playlists)
        this.applyEdgeToEdgeInsets(R.id.root_container)

        // Initialize the views
        recyclerView = findViewById(R.id.recyclerView)
        textImportFromCamera = findViewById(R.id.textImportFromCamera)
        imageBack = findViewById(R.id.imageBack)

        // The dim-and-fade animation runs alongside the action, so the activity may finish while
        // the fade is still running.
        textImportFromCamera.setOnClickListener {
            animButtonClick(textImportFromCamera)
            if (Application.isPurchased()) {
                startActivity(Intent(this, ActivityImportFromCamera::class.java))
                finish()
            } else {

                // Free users may start an import only while fewer than two playlists exist in
                // total. For example, one Xtream playlist plus one camera playlist gives 2, which
                // opens the limit dialog instead.
                if (enumPlaylist() < 2) {
                    startActivity(Intent(this, ActivityImportFromCamera::class.java))
                    finish()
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
     * Runs on every return to this screen, so the grid picks up playlists added by the import
     * screen. The local broadcast reaches only receivers in this app registered for
     * FINISH_LISNII_ACTIVITY.
     */
    override fun onResume() {
        super.onResume()
        startPlaylist()
        val intent = Intent(FINISH_LISNII_ACTIVITY)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Returns null when the file is absent. Malformed content makes the JSONObject constructor
     * throw JSONException, which nothing here catches.
     */
    fun readPlaylistFile(context: Context): JSONObject? {
        val file = File(context.filesDir, "camera_playlist")
        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }

    /**
     * Sums the lengths of the "playlists" arrays in the four files. A missing file or a missing
     * key adds 0, so a new install counts 0.
     */
    fun enumPlaylist(): Int {
        var enumPlaylist = 0
        val files = arrayOf("m3u_file_playlist", "xtream_playlist", "url_m3u_playlist", "camera_playlist")

        for (file in files) {
            val jsonObject = readPlaylistForLimit(this, file)
            val playlistsArray = jsonObject?.optJSONArray("playlists")
            playlistsArray?.let {
                enumPlaylist += it.length()
            }
        }

        return enumPlaylist
    }

    /**
     * Same read logic as readPlaylistFile, but with the file name passed in.
     */
    fun readPlaylistForLimit(context: Context, fileName: String): JSONObject? {
        val file = File(context.filesDir, fileName)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }

    /**
     * Used on removal, with the playlist name as the file name.
     */
    fun readAllPlaylistsFile(context: Context, nameFile: String): JSONObject? {
        val file = File(context.filesDir, nameFile)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }


    fun scrollRecyclerView(position: Int) {
        recyclerView.scrollToPosition(position)
    }

    /**
     * Builds a reversed copy of the stored array, so [A, B, C] becomes [C, B, A]. With no file or
     * no "playlists" key, the grid gets an empty array.
     */
    fun startPlaylist() {
        val context: Context = this
        val jsonObject = readPlaylistFile(context)
        val playlistsArray = jsonObject?.optJSONArray("playlists")
        val reversedArray = JSONArray()
        if (playlistsArray != null) {
            for (i in playlistsArray.length() - 1 downTo 0) {
                reversedArray.put(playlistsArray.get(i))
            }
        }
        println("LDKKDKDKDKDKKDKDK " + playlistsArray?.length())
        if (playlistsArray != null) {
            // The rate dialog is offered only when at least one playlist exists and the user has
            // not yet submitted a rating. PlaylistRateUse is written before the dialog shows, so
            // this screen offers it at most once, even if the dialog is closed without rating.
            if (playlistsArray.length() >= 1) {
                val sharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()

                if (!sharedPreferences.getBoolean("RateUsBoolean",false)) {

                if (!sharedPreferences.getBoolean("PlaylistRateUse",false)) {

                    editor.putBoolean("PlaylistRateUse",true).apply()
                    showDialogRateUs(context)


                }
                }


            }
        }
        adapter = CameraPlaylistsAdapter(reversedArray, context)
        adapter?.setActivityImportFromCameraPlaylists(this)
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.adapter = adapter
    }

    /**
     * Most parameters serve only to match the entry in "recent_playlist". The Remove action runs
     * its deletions in a fixed order and does nothing to stop them midway, so each step that finds
     * its file deletes it.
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
        DialogOption?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DialogOption?.setContentView(R.layout.dialog_option)
        DialogOption?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        DialogOption?.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        DialogOption?.setCanceledOnTouchOutside(true)

        val Cancel: LinearLayout? = DialogOption?.findViewById(R.id.Cancel)
        val Remove: TextView? = DialogOption?.findViewById(R.id.Remove)

        Cancel?.setOnClickListener {
            Cancel.alpha = .2f
            Cancel.animate().apply {
                interpolator = LinearInterpolator()
                duration = 200
                alpha(1f)
                startDelay = 200
            }.start()
            DialogOption?.dismiss()
        }

        Remove?.setOnClickListener {
            Remove.alpha = .2f
            Remove.animate().apply {
                interpolator = LinearInterpolator()
                duration = 200
                alpha(1f)
                startDelay = 200
            }.start()
            DialogOption?.dismiss()
            // Reads the per-playlist file named after the playlist, whose array uses that same
            // name as its key. Each entry's groupTitle names a recent file to delete. A missing or
            // empty title maps to "Undefined", so a playlist named "Home" yields
            // "recentGroupTitleHomeUndefined".
            val jsonObject = readAllPlaylistsFile(context, name)
            val playlistsGroupTitle = jsonObject?.optJSONArray(name) ?: JSONArray()
            for (i in 0 until playlistsGroupTitle.length()) {
                val remove = playlistsGroupTitle.getJSONObject(i)
                val groupTitle = remove.optString("groupTitle", "Undefined").ifEmpty { "Undefined" }
                deletePlaylistFileAll(context, "recentGroupTitle${name}${groupTitle}")
            }

            // This call rebuilds the grid before the remaining files are deleted. The deletions
            // after it do not touch "camera_playlist", so the list is already final.
            deletePlaylist(context, name, position)
            deletePlaylistFileAll(context, name)
            deletePlaylistFileAll(context, "recentAll${name}camera_playlist")
            deletePlaylistFileAll(context, "recentUndefined${name}")
            deletePlaylistRecent(context, name, url, nr_channel, host, username, password, file_name)
        }

        DialogOption?.show()
    }

    /**
     * Drops every entry whose name equals the given name, not just the one at position. getString
     * throws JSONException if an entry lacks "name". The grid is rebuilt even when the file is
     * missing.
     */
    fun deletePlaylist(context: Context, name: String, position: Int) {
        val file = File(context.filesDir, "camera_playlist")
        if (file.exists()) {
            val jsonObject = JSONObject(file.readText())
            val playlistsArray = jsonObject.optJSONArray("playlists") ?: JSONArray()

            val newPlaylistsArray = JSONArray()
            for (i in 0 until playlistsArray.length()) {
                val playlist = playlistsArray.getJSONObject(i)
                if (playlist.getString("name") != name) {
                    newPlaylistsArray.put(playlist)
                }
            }

            jsonObject.put("playlists", newPlaylistsArray)
            file.writeText(jsonObject.toString())
        }

        startPlaylist()
        // Scrolls to the removed item's old index, which now holds the next item. RecyclerView
        // ignores an index past the end.
        scrollRecyclerView(position)
    }

    /**
     * Deletion failures are only logged. A missing file is silently skipped, so each name can be
     * passed whether or not it exists.
     */
    fun deletePlaylistFileAll(context: Context, fileName: String) {
        val file = File(context.filesDir, fileName)
        if (file.exists()) {
            println("fileName $fileName: $file")
            if (file.delete()) {
                println("Fisierul a fost sters cu succes $fileName: $file")
            } else {
                println("Stergerea fisierului a esuat $fileName: $file")
            }
        }
    }

    /**
     * Removes only the first entry that matches on all seven fields and writes the file only then.
     * If no entry matches or the file is absent, nothing is written. An entry missing any compared
     * key makes getString or getInt throw.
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
            JSONObject(file.readText())
        } else {
            JSONObject()
        }

        val playlistsArray = jsonObject.optJSONArray("playlists") ?: JSONArray()

        for (i in 0 until playlistsArray.length()) {
            val playlist = playlistsArray.getJSONObject(i)
            if (playlist.getString("name") == name && playlist.getString("url") == url &&
                playlist.getInt("nr_channel") == nr_channel && playlist.getString("host") == host &&
                playlist.getString("username") == username && playlist.getString("password") == password &&
                playlist.getString("file_name") == file_name
            ) {
                playlistsArray.remove(i)
                jsonObject.put("playlists", playlistsArray)
                file.writeText(jsonObject.toString())
                return
            }
        }
    }

    /**
     * Drops the view to 20% opacity at once, waits 200 ms, then fades back to full over 200 ms,
     * 400 ms in total.
     */
    fun animButtonClick(view: View) {
        view.alpha = .2f
        view.animate().apply {
            interpolator = LinearInterpolator()
            duration = 200
            alpha(1f)
            startDelay = 200
        }.start()
    }

    /**
     * The views are cast without null checks, so the layout must contain Submit, imageCloseRate
     * and scaleRatingBar with these types.
     */
    fun showDialogRateUs(context: Context) {
        DialogRateUs = Dialog(context)
        DialogRateUs?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DialogRateUs?.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        DialogRateUs?.setCancelable(true)
        DialogRateUs?.setContentView(R.layout.dialog_rate_us)

        val Submit = DialogRateUs!!.findViewById<View>(R.id.Submit) as LinearLayout
        val imageCloseRate = DialogRateUs!!.findViewById<View>(R.id.imageCloseRate) as ImageView
        val scaleRatingBar = DialogRateUs!!.findViewById<View>(R.id.scaleRatingBar) as ScaleRatingBar

        DialogRateUs?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        Submit.setOnClickListener {
            Submit.alpha = .2f
            Submit.animate().apply {
                interpolator = LinearInterpolator()
                duration = 200
                alpha(1f)
                startDelay = 200
            }.start()

            // Any submit sets RateUsBoolean, which stops startPlaylist from offering the dialog
            // again. Only ratings of 4 or more open the store page, so 3.5 just closes the dialog.
            if (scaleRatingBar.rating >= 4) {
                sharedPreferences.edit().putBoolean("RateUsBoolean", true).apply()
                this.launchMarket()
                DialogRateUs?.dismiss()
            } else {
                sharedPreferences.edit().putBoolean("RateUsBoolean", true).apply()
                DialogRateUs?.dismiss()
            }
        }

        // Closing with the X leaves RateUsBoolean unset. PlaylistRateUse is already true, so this
        // screen does not offer the dialog again.
        imageCloseRate.setOnClickListener {
            imageCloseRate.alpha = .2f
            imageCloseRate.animate().apply {
                interpolator = LinearInterpolator()
                duration = 200
                alpha(1f)
                startDelay = 200
            }.start()

            DialogRateUs?.dismiss()

        }
        DialogRateUs?.show()
    }

    /**
     * Builds a dialog from the dialog_internet layout whose only action, Cancel, dismisses it. It
     * writes no preferences.
     */
    fun showDialog(context: Context) {
        DialogInternetConection = Dialog(context)
        DialogInternetConection?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DialogInternetConection?.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        DialogInternetConection?.setCancelable(true)
        DialogInternetConection?.setContentView(R.layout.dialog_internet)

        val Cancel = DialogInternetConection!!.findViewById<View>(R.id.Cancel) as LinearLayout

        DialogInternetConection?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        Cancel.setOnClickListener {
            Cancel.alpha = .2f
            Cancel.animate().apply {
                interpolator = LinearInterpolator()
                duration = 200
                alpha(1f)
                startDelay = 200
            }.start()
            DialogInternetConection!!.dismiss()
        }

        DialogInternetConection?.show()
    }

    /**
     * Opens the store page for this app's package through the market scheme. When no activity
     * handles the URI, the exception is swallowed and nothing visible happens.
     */
    private fun launchMarket() {
        val uri: Uri = Uri.parse("market://details?id=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri)

        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * Widens the dialog to full screen width. The OK button sets "PurchaseReclama" before opening
     * PurchaseActivity, so that screen can read the flag once it starts.
     */
    private fun showDialogPlaylistLimit() {
        dialogPlaylistLimit = Dialog(this)
        dialogPlaylistLimit?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPlaylistLimit?.setCancelable(true)
        dialogPlaylistLimit?.setContentView(R.layout.dialog_playlist_limit)
        dialogPlaylistLimit?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogPlaylistLimit?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT
        )

        val textPremiumOk: TextView = dialogPlaylistLimit!!.findViewById(R.id.textPremiumOk)
        val sharedPreferences: SharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE)


        textPremiumOk.setOnClickListener {
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            editor.putBoolean("PurchaseReclama", true)
            editor.apply()
            startActivity(Intent(this, PurchaseActivity::class.java))
            dialogPlaylistLimit?.dismiss()
        }

        // Back or a touch outside cancels the dialog without setting any preference.
        dialogPlaylistLimit?.setOnCancelListener {
            dialogPlaylistLimit?.dismiss()
        }

        dialogPlaylistLimit?.show()
    }

}
