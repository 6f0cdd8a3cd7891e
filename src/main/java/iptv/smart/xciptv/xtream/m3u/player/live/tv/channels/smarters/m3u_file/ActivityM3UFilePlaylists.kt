/*
 * Shows the M3U-file playlists saved as JSON in app-private storage, newest first, in a two-column
 * grid, and lets the user add or remove them. Each time the screen resumes, startPlaylist reads
 * the "m3u_file_playlist" file, reverses its "playlists" array and installs a fresh adapter that
 * holds a reference back to this activity. Removing a playlist from the options dialog clears
 * several files: its per-group recent files, its entry in "m3u_file_playlist", its own data file,
 * its other recent files and its entry in "recent_playlist". Users who have not purchased may add
 * a playlist only while fewer than two exist across four playlist files; otherwise a limit dialog
 * appears. A rate-us dialog is offered at most once, the first time the list is non-empty.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.m3u_file

import android.app.Activity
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
import androidx.activity.result.contract.ActivityResultContracts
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
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class ActivityM3UFilePlaylists : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var textAddPlaylist:TextView
    private lateinit var imageBack:ImageView

    /**
     * Each field holds the dialog most recently built by its show method; a new call replaces the
     * reference without dismissing the earlier dialog.
     */
    private var DialogInternetConection: Dialog? = null
    private var DialogOption: Dialog? = null
    private var DialogRateUs: Dialog? = null

    /**
     * Replaced by a new adapter on every startPlaylist call.
     */
    var adapter: M3UFilePlaylistsAdapter? = null

    /**
     * Registered as a field initializer, since registerForActivityResult must run before the
     * activity is started. It calls Application.isPurchased() when the launched screen returns
     * RESULT_OK.
     */
    val finishActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            Application.isPurchased()
        }
    }
    private  fun launchMarket() {
        val uri: Uri = Uri.parse("market://details?id=" + getPackageName())
        val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(myAppLinkToMarket)
        } catch (e: ActivityNotFoundException) {
        }

    }
    private var dialogPlaylistLimit: Dialog? = null
    /**
     * Builds a new limit dialog on each call. Its OK button stores PurchaseReclama=true in
     * "myPrefs" before opening PurchaseActivity, then closes the dialog.
     */
    private fun showDialogPlaylistLimit() {
        dialogPlaylistLimit = Dialog(this)
        dialogPlaylistLimit?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPlaylistLimit?.setCancelable(true)
        dialogPlaylistLimit?.setContentView(R.layout.dialog_playlist_limit)


        // A transparent window background lets the layout's own shape show, and the dialog spans
        // the full screen width.
        dialogPlaylistLimit?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogPlaylistLimit?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )


        val textPremiumOk: TextView = dialogPlaylistLimit!!.findViewById(R.id.textPremiumOk)

        val sharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE)

        textPremiumOk.setOnClickListener {

            sharedPreferences.edit().putBoolean("PurchaseReclama", true).apply()
            startActivity(Intent(this, PurchaseActivity::class.java))
            dialogPlaylistLimit?.dismiss()
        }


        dialogPlaylistLimit?.setOnCancelListener{
            dialogPlaylistLimit?.dismiss()
        }

        dialogPlaylistLimit?.show()



    }

    /**
     * Sets the view to 20% opacity at once, waits 200 ms, then fades it back to full over 200 ms,
     * about 400 ms in all. It returns immediately, so the click action runs while the animation
     * plays.
     */
    fun animButtonClick(view: View) {
        view.setAlpha(0.2f)
        val animator = view.animate()
        animator.setInterpolator(LinearInterpolator())
        animator.setDuration(200)
        animator.alpha(1f)
        animator.setStartDelay(200)
        animator.start()
    }

    /**
     * Rewrites "m3u_file_playlist" without every entry whose name and url both match; an entry
     * with the same name but a different url is kept. If the file is missing, nothing is written,
     * but the list is still reloaded. An entry without "name" or "url" makes getString throw.
     */
    fun deletePlaylist(context: Context,name:String,url:String,position:Int) {
        val file = File(context.filesDir, "m3u_file_playlist")
        if (file.exists()) {

            val jsonObject = JSONObject(file.readText())
            val oldArray = jsonObject.optJSONArray("playlists") ?: JSONArray()
            val newArray = JSONArray()

            for (i in 0 until oldArray.length()) {
                val item = oldArray.getJSONObject(i)

                // keep only the entries that should not be deleted
                if (item.getString("name") != name ||
                    item.getString("url") != url
                ) {
                    newArray.put(item)
                }
            }

            jsonObject.put("playlists", newArray)
            file.writeText(jsonObject.toString())
        }
        // startPlaylist replaces the adapter, so the scroll has to come after the reload to act on
        // the new list.
        startPlaylist()

        scrollRecyclerView(position)

    }
    /**
     * Deletes one file in filesDir by name and only logs whether it worked. A missing file is
     * skipped silently.
     */
    fun deletePlaylistFileAll(context: Context,fileName:String) {

        val file = File(context.filesDir, fileName)
        if (file.exists()) {

            println("fileName $fileName: ${file}")
            if (file.delete()) {
                println("Fisierul a fost sters cu succes $fileName: ${file}")
            } else {
                println("Stergerea fisierului a esuat $fileName: ${file}")
            }
        }


    }
    /**
     * Removes the first entry in "recent_playlist" whose seven fields all equal the arguments. If
     * the file does not exist, an empty object is used and nothing is written. A missing
     * "nr_channel" makes getInt throw.
     */
    fun deletePlaylistRecent(context: Context,name:String,url:String,position:Int,nr_channel:Int,host:String,username:String,password: String,file_name:String) {
        val file = File(context.filesDir, "recent_playlist")

        val jsonRoot =
            if (file.exists()) JSONObject(file.readText())
            else JSONObject()

        val playlistsArray = jsonRoot.optJSONArray("playlists") ?: JSONArray()

        for (i in 0 until playlistsArray.length()) {
            val o = playlistsArray.getJSONObject(i)
            if (
                o.getString("name") == name &&
                o.getString("url") == url &&
                o.getInt("nr_channel") == nr_channel&&
                o.getString("host") == host&&
                o.getString("username") == username&&
                o.getString("password") == password&&
                o.getString("file_name") == file_name
            ) {
                // remove(i) shifts the later items down. Breaking right after the write means at
                // most one entry is removed and no index is skipped.
                playlistsArray.remove(i)
                jsonRoot.put("playlists", playlistsArray)
                file.writeText(jsonRoot.toString())
                break
            }
        }






    }
    /**
     * Adds up the "playlists" arrays in four files; a missing file or array counts as zero.
     * Example: one M3U-file playlist plus one Xtream playlist gives 2.
     */
    fun enumPlaylist():Int{
        var nrPlaylist = 0
        listOf("m3u_file_playlist","xtream_playlist","url_m3u_playlist","camera_playlist").forEach {
            val json = readPlaylistForLimit(this, it)

            val array = json?.optJSONArray("playlists")

            if (array != null) {
                nrPlaylist += array.length()
            }

        }
        return nrPlaylist
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        var decor_view = window.decorView
        // Hides the navigation bar in sticky immersive mode, so a swipe shows it only for a
        // moment.
        decor_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        setContentView(R.layout.activity_m3_ufile_playlists)
        applyEdgeToEdgeInsets(R.id.root_container)

        recyclerView = findViewById(R.id.recyclerView)
        textAddPlaylist= findViewById(R.id.textAddPlaylist)
        imageBack=findViewById(R.id.imageBack)
        textAddPlaylist.setOnClickListener {
            animButtonClick(textAddPlaylist)
            // Purchased users always go to the upload screen. Others pass only while
            // enumPlaylist() is 0 or 1; at 2 or more, the limit dialog is shown.
            if (Application.isPurchased())
            {
                startActivity(Intent(this, ActivityUploadM3UFile::class.java))

            }
            else {
                if (enumPlaylist()<2) {

                    startActivity(Intent(this, ActivityUploadM3UFile::class.java))
                }
                else
                {
                    showDialogPlaylistLimit()
                }
            }
        }
        imageBack.setOnClickListener{
            animButtonClick(imageBack)
            finish()
        }

    }

    /**
     * Reloading here makes a playlist added on the upload screen appear when the user comes back.
     */
    override fun onResume() {
        super.onResume()
        startPlaylist()


        // Sends the FINISH_LISNII_ACTIVITY action to any receivers registered with
        // LocalBroadcastManager in this process.
        var intent = Intent(FINISH_LISNII_ACTIVITY)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

    }

    /**
     * Returns the parsed JSON object in the named file, or null if the file is absent. Malformed
     * content throws JSONException.
     */
    fun readAllPlaylistsFile(context: Context, nameFile:String): JSONObject? {
        val file = File(context.filesDir, nameFile)
        return if (file.exists()) {
            val text = file.readText()
            JSONObject(text)
        } else {
            null
        }
    }
    /**
     * Same as readAllPlaylistsFile, but always reads "m3u_file_playlist".
     */
    fun readPlaylistFile(context: Context): JSONObject? {
        val file = File(context.filesDir, "m3u_file_playlist")
        return if (file.exists()) {
            val text = file.readText()
            JSONObject(text)
        } else {
            null
        }
    }
    /**
     * Used by enumPlaylist; a null result counts as zero playlists.
     */
    fun readPlaylistForLimit(context: Context,fileName:String): JSONObject? {
        val file = File(context.filesDir, fileName)
        return if (file.exists()) {
            val text = file.readText()
            JSONObject(text)
        } else {
            null
        }
    }
    fun scrollRecyclerView(position:Int) {
        recyclerView.scrollToPosition(position)
    }

    /**
     * Shows the internet-connection dialog. Cancel starts the fade and then closes the dialog
     * right away.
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

        Cancel.setOnClickListener { v: View? ->
            Cancel.alpha = 0.2f
            val animator = Cancel.animate()
            animator.setInterpolator(LinearInterpolator())
            animator.setDuration(200)
            animator.alpha(1f)
            animator.setStartDelay(200)
            animator.start()



            DialogInternetConection?.dismiss()
        }

        DialogInternetConection?.show()


    }

    /**
     * Shows the options for one playlist and closes when the user touches outside it. The
     * arguments are passed on to the delete helpers, so they must match the stored entries
     * exactly.
     */
    fun showDialogOptions(
        context: Context,
        name: String,
        url: String,
        position:Int,
        nr_channel: Int,
        host: String,
        username: String,
        password: String,
        file_name: String,
    ) {
        DialogOption = Dialog(context)
        DialogOption?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        DialogOption?.setContentView(R.layout.dialog_option)


        DialogOption?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        DialogOption?.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        DialogOption?.setCanceledOnTouchOutside(true)




        val Cancel =DialogOption?.findViewById<LinearLayout>(R.id.Cancel)
        val Remove = DialogOption?.findViewById<TextView>(R.id.Remove)


        Cancel?.setOnClickListener { v: View? ->
            Cancel.alpha = 0.2f
            val animator = Cancel.animate()
            animator.setInterpolator(LinearInterpolator())
            animator.setDuration(200)
            animator.alpha(1f)
            animator.setStartDelay(200)
            animator.start()

            DialogOption?.dismiss()
        }
        Remove?.setOnClickListener {
            Remove.setAlpha(0.2f)
            val animator = Remove.animate()
            animator.setInterpolator(LinearInterpolator())
            animator.setDuration(200)
            animator.alpha(1f)
            animator.setStartDelay(200)
            animator.start()
            DialogOption?.dismiss()

            // The playlist's data file is named after the playlist and maps the url to an array of
            // categories. It is read before deletePlaylistFileAll(context, name) removes it, so
            // the group file names can still be built.
            val playlistFile = readAllPlaylistsFile(context,name)

            val playlistArray = playlistFile?.optJSONArray(url) ?: JSONArray()


            for (i in 0 until  playlistArray.length()) {

                val category = playlistArray.getJSONObject(i)
                // A missing or empty groupTitle becomes "Undefined". Example: name "Home" with an
                // empty title gives the file "recentGroupTitleHomeUndefined".
                val groupTitle = category.optString("groupTitle", "Undefined").ifEmpty { "Undefined" }


                deletePlaylistFileAll(context, "recentGroupTitle$name$groupTitle")


            }
            // Also reloads the grid and scrolls to the given position.
            deletePlaylist(context, name, url,position)


            deletePlaylistFileAll(context,name)

            // Example for name "Home": "recentAllHomem3u_file_playlist" and "recentUndefinedHome".
            deletePlaylistFileAll(context,"recentAll${name}m3u_file_playlist")
            deletePlaylistFileAll(context,"recentUndefined$name")

            deletePlaylistRecent(context,name,url,position,nr_channel, host, username, password, file_name)

        }
        DialogOption?.show()

    }

    /**
     * Submit sets RateUsBoolean to true at every rating; a rating of 4 or more also opens the
     * store page, so 3.5 only closes the dialog. The close icon dismisses without setting the
     * flag, but startPlaylist has already set PlaylistRateUse, so the dialog does not come back
     * either way.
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

            Submit.setAlpha(0.2f)
            val animator = Submit.animate()
            animator.setInterpolator(LinearInterpolator())
            animator.setDuration(200)
            animator.alpha(1f)
            animator.setStartDelay(200)
            animator.start()
            if (scaleRatingBar.rating >= 4f) {
                sharedPreferences.edit().putBoolean("RateUsBoolean", true).apply()

                launchMarket()

                DialogRateUs?.dismiss()
            } else {
                sharedPreferences.edit().putBoolean("RateUsBoolean", true).apply()


                DialogRateUs?.dismiss()
            }


        }
        imageCloseRate.setOnClickListener {
            imageCloseRate.setAlpha(0.2f)
            val animator = imageCloseRate.animate()
            animator.setInterpolator(LinearInterpolator())
            animator.setDuration(200)
            animator.alpha(1f)
            animator.setStartDelay(200)
            animator.start()
            DialogRateUs?.dismiss()
        }


        DialogRateUs?.show()

    }

    /**
     * Rebuilds the grid from "m3u_file_playlist". The array is reversed so that the most recently
     * added entry is shown first: [A, B, C] becomes [C, B, A]. A missing file or array gives an
     * empty grid.
     */
    fun startPlaylist() {
        val context: Context = this

        // read the original JSON
        val json = readPlaylistFile(context)

        // take the playlists array
        val originalArray = json?.optJSONArray("playlists")

        // build the reversed array
        val reversedArray = JSONArray()

        if (originalArray != null) {
            for (i in originalArray.length() - 1 downTo 0) {
                reversedArray.put(originalArray.get(i))
            }
        }


        println("KDDJKDDKDK ${originalArray?.length()}")
        if (originalArray != null)
        {
            // The rate dialog appears only when at least one playlist exists and neither
            // RateUsBoolean nor PlaylistRateUse is set. PlaylistRateUse is saved before the dialog
            // opens, so it is offered once even if the user simply dismisses it.
            if (originalArray.length()>=1)
            {
                val sharedPreferences = this.getSharedPreferences("myPrefs", MODE_PRIVATE)

                if (!sharedPreferences.getBoolean("RateUsBoolean", false)) {
                    if (!sharedPreferences.getBoolean("PlaylistRateUse", false)) {
                        sharedPreferences.edit().putBoolean("PlaylistRateUse", true).apply()
                        showDialogRateUs(this)
                    }


                }

            }

        }

        // A new adapter and layout manager are made on each call. The adapter receives this
        // activity through setActivityM3UFilePlaylists.
        adapter=  M3UFilePlaylistsAdapter(reversedArray,context)
        adapter?.setActivityM3UFilePlaylists(this)
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.adapter=adapter

    }

}
