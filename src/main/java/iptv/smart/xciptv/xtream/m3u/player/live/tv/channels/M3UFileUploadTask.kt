/*
 * Imports a user-chosen M3U playlist into app storage as JSON, using an AsyncTask whose callbacks
 * run in a fixed order. onPreExecute shows a loading dialog that cannot be cancelled.
 * doInBackground parses the playlist behind the content Uri. onPostExecute passes the entry count,
 * name and Uri string to the owning activity, then dismisses the dialog. Entries are merged into
 * one JSON file named by name, keyed by Uri string, and a result of 0 covers a failed read, a
 * failed write and a playlist with no kept entries alike.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.widget.TextView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.m3u_file.ActivityUploadM3UFile
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.url_m3u.M3UentriesTask
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.MalformedURLException
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

 class M3UFileUploadTask(private val activity: ActivityUploadM3UFile, val context: Context, private val UploadFileM3U:Uri, private val name:String) :
    AsyncTask<Void, Void, Int>() {

    private var DialogLoading: Dialog? = null

    private fun saveResultToFile(result: List<M3UentriesTask.M3uEntry>, name: String, m3uUri: String):Boolean {

        val file = File(context.getFilesDir(), name)
        if (!file.exists())
        {
               var jsonObject=JSONObject()
                val jsonString = jsonObject.toString()
                file.writeText(jsonString)
        }
        var jsonObject:JSONObject
        if (file.exists()){
            val jsonString = file.readText()
             jsonObject = JSONObject(jsonString)
        }
        else{
             jsonObject = JSONObject()
        }

        val playListJson = JSONArray()
        for (item in result) {

            val jsonEntry = JSONObject()
            jsonEntry.put("name", item.channelName)
            jsonEntry.put("tvgName", item.tvgName)
            jsonEntry.put("tvgLogo", item.tvgLogo)
            jsonEntry.put("groupTitle", item.groupTitle)
            jsonEntry.put("entry", item.entry)
            jsonEntry.put("favorites", false)
            playListJson.put(jsonEntry)

        }


        jsonObject.put(m3uUri, playListJson)
        return try {
            val jsonString2 = jsonObject.toString()
            file.writeText(jsonString2)
            true
        }
        catch (e: OutOfMemoryError){

            println("ErrorWritFile")
            // Running out of memory while serializing or writing deletes the whole file, including
            // playlists stored under other keys, and reports false.
            deletePlaylistFileAll(context,name)

            false
        }
    }

    private fun showDialog(context: Context) {
        DialogLoading = Dialog(context)
        DialogLoading!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DialogLoading!!.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        DialogLoading!!.setCancelable(false)
        DialogLoading!!.setContentView(R.layout.dialog_loading_scrin)
        val textViewLoadingData: TextView = DialogLoading!!.findViewById(R.id.textScanVideoImage)
        DialogLoading!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Must come after DialogLoading is assigned, because animateTextView hangs its dismiss
        // listener on that field, and the listener is what stops the repeating text updates.
        animateTextView(textViewLoadingData)
        DialogLoading!!.setOnCancelListener {
            DialogLoading?.dismiss()

        }
        DialogLoading!!.show()
    }

    /**
     * Posts a runnable to the main looper that rewrites the text and reposts itself every 500 ms.
     * dotCount cycles 0, 1, 2, 3, so the loading string gains zero to three dots and starts over.
     * The loop runs until the dialog is dismissed.
     */
    fun animateTextView(textView: TextView) {
        var dotCount = 0
        val handler = Handler(Looper.getMainLooper())

        handler.post(object : Runnable {
            override fun run() {
                textView.text = context.getString(R.string.loading) + ".".repeat(dotCount)
                dotCount = (dotCount + 1) % 4
                handler.postDelayed(this, 500) // Schimbă textul la fiecare 500ms
            }
        })
        DialogLoading?.setOnDismissListener { handler.removeCallbacksAndMessages(null) }
    }

    /**
     * Removes the named file from the app's files directory if present; the outcome is only
     * printed, not returned.
     */
    fun deletePlaylistFileAll(context: Context, fileName: String) {

        val file = File(context.getFilesDir(),fileName )

        if (file.exists()) {
            val isDeleted = file.delete()

            if (isDeleted) {
                println("Fisierul a fost sters cu succes " + fileName + ": " + file)
            } else {
                println("Stergerea fisierului a esuat " + fileName + ": " + file)
            }
        }
    }
    /**
     * Runs off the main thread; its return value reaches onPostExecute unchanged.
     */
    override fun doInBackground(vararg params: Void?): Int? {
      return  getM3uEntries(UploadFileM3U,name)

    }
    /**
     * Uses 1024-based units with no decimals below a gigabyte, so 500 gives "500 B", 2048 gives "2
     * KB" and 3145728 gives "3 MB"; from 1 GB up it shows two decimals.
     */
    fun formatSize(size: Long): String {
        return when {
            size < 1024 -> "$size B"
            size < 1024 * 1024 -> String.format("%.0f KB", size / 1024f)
            size < 1024 * 1024 * 1024 -> String.format("%.0f MB", size / (1024f * 1024f))
            else -> String.format("%.2f GB", size / (1024f * 1024f * 1024f))
        }
    }
      /**
       * Streams the Uri line by line; each #EXTINF line plus the line after it (the URL) becomes
       * one entry unless the URL ends in .mkv or .mp4. It returns the kept count when saving
       * succeeds, otherwise 0.
       */
      fun getM3uEntries(m3uUri: Uri,name: String): Int {
        val m3uEntries = mutableListOf<M3UentriesTask.M3uEntry>()

            val illegalChars = listOf('/', '\\', '<', '>', ':', '"', '|', '?', '*')
            try {
                val  inputStream = context.contentResolver.openInputStream(m3uUri)
                val reader = BufferedReader(InputStreamReader(inputStream))

                reader.useLines { lines ->
                    lines.forEach { line ->
                        if (line.startsWith("#EXTINF")) {
                            // For `#EXTINF:-1 tvg-name="A",News HD` this gives "News HD"; a line
                            // with no comma yields the whole line.
                            val channelName =
                                line.split(",").last() // channel name after the last comma

                            // The pattern needs at least one character between the quotes, so an
                            // empty or absent attribute both give "".
                            val tvgName =
                                Regex("tvg-name=\"([^\"]+)\"").find(line)?.groupValues?.get(1)
                                    ?: ""
                            val tvgLogo =
                                Regex("tvg-logo=\"([^\"]+)\"").find(line)?.groupValues?.get(1) ?: ""
                            var groupTitle =
                                Regex("group-title=\"([^\"]+)\"").find(line)?.groupValues?.get(1)
                                    ?: ""
                                // Removes every listed character, e.g. "Sports/HD" becomes
                                // "SportsHD".
                                for (char in illegalChars) {
                                    groupTitle = groupTitle.replace(char.toString(), "")
                                }

                            // This reads the URL line straight from the reader, so useLines never
                            // sees it. An #EXTINF line with no following line is skipped, because at
                            // end of file readLine returns null.
                            val entry = reader.readLine() ?: return@forEach // read the next line (the stream URL)

                            if (!entry.endsWith(".mkv") && !entry.endsWith(".mp4")) {


                                println(entry)
                                m3uEntries.add(
                                    M3UentriesTask.M3uEntry(
                                        channelName,
                                        tvgName,
                                        tvgLogo,
                                        groupTitle,
                                        entry
                                    )
                                )
                            }
                        }
                    }
                }

                reader.close()
                return if(saveResultToFile(m3uEntries,name,m3uUri.toString()))
                    m3uEntries.size
                else 0
         }

            catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        // Reached after a MalformedURLException or an IOException, including one thrown while
        // saving.
        return 0
    }
    /**
     * Proceeds only when the Uri string names an existing regular file, then opens that same Uri
     * through the content resolver. Parsing matches getM3uEntries but also drops .avi URLs and
     * stops when an #EXTINF line is last. IOException and JSONException propagate to the caller.
     */
    @Throws(IOException::class, JSONException::class)
    fun getM3uEntriesFromPath(m3uUri: Uri, name: String): Int {

        val file = File(m3uUri.toString())
        if (!file.isFile) {
            return 0
        }
        println("Fisierul cu aceasta cale exista: " + file.exists())

        var m3uEntries = ArrayList<M3UentriesTask.M3uEntry>()
        var inputStream: InputStream? = context.contentResolver.openInputStream(m3uUri)
        var reader = BufferedReader(InputStreamReader(inputStream))



        val illegalChars = listOf('/', '\\', '<', '>', ':', '"', '|', '?', '*')
        var line: String? = reader.readLine()

        var downloadedBytes = 0L
        while (line != null) {


            // Counts UTF-8 bytes of the lines read here only, without line breaks or the URL lines
            // read inside the #EXTINF branch, so the total stays below the file's size.
            val lineBytes = line.toByteArray(Charsets.UTF_8)
            downloadedBytes += lineBytes.size.toLong()
            println("Progres Downloaded " + formatSize(downloadedBytes))
            if (line.startsWith("#EXTINF")) {
                val channelName =
                    line.split(",").last() // channel name after the last comma

                val tvgName =
                    Regex("tvg-name=\"([^\"]+)\"").find(line)?.groupValues?.get(1)
                        ?: ""
                val tvgLogo =
                    Regex("tvg-logo=\"([^\"]+)\"").find(line)?.groupValues?.get(1) ?: ""
                var groupTitle =
                    Regex("group-title=\"([^\"]+)\"").find(line)?.groupValues?.get(1)
                        ?: ""
                for (char in illegalChars) {
                    groupTitle = groupTitle.replace(char.toString(), "")
                }
                val entry = reader.readLine() ?: break // read the next line (the stream URL)
                if (!entry.endsWith(".mkv") && !entry.endsWith(".mp4") && !entry.endsWith(".avi")) {
                    m3uEntries.add(
                        M3UentriesTask.M3uEntry(
                            channelName, tvgName, tvgLogo, groupTitle, entry
                        )
                    )
                }
            }


            // Citește următoarea linie
            line = reader.readLine()
        }

        reader.close()
        inputStream?.close()
        return if(saveResultToFile(m3uEntries, name, m3uUri.toString()))
            m3uEntries.size
        else 0
    }


    /**
     * Reports to the activity before dismissing; the dismissal also stops the dot animation
     * through the listener set in animateTextView.
     */
    override fun onPostExecute(result: Int) {
        super.onPostExecute(result)

        activity.onResultM3U(result,name,UploadFileM3U.toString())
        DialogLoading?.dismiss()

    }

    /**
     * Runs on the main thread before doInBackground, so the dialog is visible while parsing runs.
     */
    override fun onPreExecute() {
        super.onPreExecute()
        showDialog(context)
    }
}
