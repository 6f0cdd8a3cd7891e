/*
 * Downloads an M3U playlist, turns each #EXTINF line and the line after it into an entry, and
 * stores the entries as a JSON array in a file in the app's private storage, keyed by the playlist
 * URL. onPreExecute shows a non-cancelable loading dialog, doInBackground downloads, parses and
 * saves off the main thread, and onPostExecute reports the count and dismisses the dialog.
 * Favorite flags carry over by matching each new entry's name and stream line against the
 * playlists array passed in. showDialog, animateTextView and onPostExecute share the dialog field.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.widget.TextView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * The loading dialog shows on the main thread, the playlist downloads and parses in the
 * background, then the count goes to the activity; the count is 0 when download or saving fails.
 */
class RefreshM3UEntriesTask(private val activity: ActivityCategoryPlaylist, private val context: Context, private val m3uUrl: String, private val name: String, private val playlists: JSONArray) : AsyncTask<Void, Void, Int>() {
    /**
     * Set on the main thread in showDialog and dismissed in onPostExecute.
     */
    private var DialogLoading: Dialog? = null

    data class M3uEntry(val channelName: String, val tvgName: String, val tvgLogo: String, val groupTitle: String, val entry: String)
    /**
     * The file holds one JSON object for several playlists, and only the array under this task's
     * m3uUrl is replaced, so other playlists' arrays are kept.
     */
    private fun saveResultToFile(result: List<M3uEntry>, name: String):Boolean {
        val file = File(context.filesDir, name)

        /**
         * Seeding a missing file with an empty JSON object lets the read below always parse an
         * object.
         */
        if (!file.exists()) {
            file.writeText(JSONObject().toString())
        }

        val jsonObject = if (file.exists()) {
            JSONObject(file.readText())
        } else {
            JSONObject()
        }

        val jsonArray = JSONArray()
        for (entry in result) {
            val entryObject = JSONObject()
            entryObject.put("name", entry.channelName)
            entryObject.put("tvgName", entry.tvgName)
            entryObject.put("tvgLogo", entry.tvgLogo)
            entryObject.put("groupTitle", entry.groupTitle)
            entryObject.put("entry", entry.entry)

            if (isFavorite(entry.channelName, entry.entry)) {
                entryObject.put("favorites", true)
            } else {
                entryObject.put("favorites", false)
            }

            jsonArray.put(entryObject)
        }

        jsonObject.put(m3uUrl, jsonArray)

        /**
         * If writing runs out of memory, the whole file is deleted, removing every playlist stored
         * in it, and false makes getM3uEntries return 0.
         */
        try {
            file.writeText(jsonObject.toString())
        } catch (outOfMemoryError: OutOfMemoryError) {
            println("ErrorWritFile")
            deletePlaylistFileAll(context, name)
            return false
        }
        return true
    }

    private fun showDialog(context: Context) {
        val dialog = Dialog(context)
        // Assigned before animateTextView runs, so the dismiss listener set there attaches to this
        // dialog and stops the dot runnable.
        DialogLoading = dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_loading_scrin)
        animateTextView(dialog.findViewById(R.id.textScanVideoImage))
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setOnCancelListener {
            DialogLoading?.dismiss()
        }
        dialog.show()
    }

    fun animateTextView(textView: TextView) {
        val handler = Handler(Looper.getMainLooper())
        val interval = 500L
        var dotCount = 0

        // Appends 0 to 3 dots to the loading text, one more every 500 ms, then starts over; the
        // runnable reposts itself until the dialog is dismissed.
        handler.post(object : Runnable {
            override fun run() {
                textView.text = context.getString(R.string.loading) + ".".repeat(dotCount)
                dotCount = (dotCount + 1) % 4
                handler.postDelayed(this, interval)
            }
        })
        DialogLoading?.setOnDismissListener { handler.removeCallbacksAndMessages(null) }

    }
    fun deletePlaylistFileAll(context: Context, fileName: String) {
        // Directorul privat al aplicației
        val file = File(context.filesDir, fileName)

        // Verifică dacă fișierul există
        if (file.exists()) {
            println("fileName ${fileName}: $file")
            // Încearcă să șteargă fișierul
            if (file.delete()) {
                println("Fisierul a fost sters cu succes ${fileName}: $file")
            } else {
                println("Stergerea fisierului a esuat ${fileName}: $file")
            }
        }
    }

    override fun doInBackground(vararg params: Void?): Int {
        // An IOException, which covers a malformed URL or a failed connection, gives 0, the same
        // value as a failed save.
        return try {
            getM3uEntries(m3uUrl)
        } catch (e: IOException) {
            0
        }
    }

    fun getM3uEntries(m3uUrl: String): Int {
        val entries = mutableListOf<M3uEntry>()

        val url = URL(m3uUrl)

        val connection = url.openConnection()

        val inputStream = connection.getInputStream()
        val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
        var line: String?

        try {
            while (reader.readLine().also { line = it } != null) {
                // Each #EXTINF line pairs with the next line as its stream entry; other lines are
                // skipped. If #EXTINF is the last line, readLine gives null and the entry is dropped.
                if (line!!.startsWith("#EXTINF")) {
                    // The channel name is the text after the last comma, so "#EXTINF:-1
                    // tvg-name=\"A\",News, HD" gives " HD".
                    val name = line!!.split(",").last()
                    // Each pattern captures the first quoted value; a missing attribute or an
                    // empty one like tvg-name="" gives "", because [^"]+ needs at least one
                    // character.
                    val tvgNameRegex = Regex("""tvg-name="([^"]+)"""")
                    val tvgLogoRegex = Regex("""tvg-logo="([^"]+)"""")
                    val groupTitleRegex = Regex("""group-title="([^"]+)"""")

                    val tvgName = tvgNameRegex.find(line!!)?.groupValues?.get(1) ?: ""
                    val tvgLogo = tvgLogoRegex.find(line!!)?.groupValues?.get(1) ?: ""
                    val groupTitle = groupTitleRegex.find(line!!)?.groupValues?.get(1) ?: ""

                    val entry = reader.readLine() ?: break

                    entries.add(M3uEntry(name, tvgName, tvgLogo, groupTitle, entry))
                }
            }
        } finally {
            reader.close()
        }
        // The entry count is reported only if the save succeeded; otherwise it is 0.
        if(saveResultToFile(entries, name)) {
            return entries.size
        }else{
            return 0
        }
    }

    /**
     * Linear scan in which the first object matching both name and entry decides; with no match
     * the entry is not a favorite.
     */
    fun isFavorite(itemName: String, entry: String): Boolean {
        for (i in 0 until playlists.length()) {
            val jsonObject = playlists.getJSONObject(i)
            if (jsonObject.getString("name") == itemName &&
                jsonObject.getString("entry") == entry) {
                return jsonObject.getBoolean("favorites")
            }
        }
        return false
    }

    /**
     * Runs on the main thread; the activity gets the result first, then dismissal fires the
     * listener that stops the dot animation.
     */
    override fun onPostExecute(result: Int) {
        super.onPostExecute(result)
        activity.onResultM3U(result, name, m3uUrl)
        DialogLoading?.dismiss()
    }

    override fun onPreExecute() {
        super.onPreExecute()
        showDialog(context)
    }
}
