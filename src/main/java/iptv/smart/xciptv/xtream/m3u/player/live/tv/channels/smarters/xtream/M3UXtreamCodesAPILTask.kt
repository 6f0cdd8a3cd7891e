/*
 * Downloads an Xtream account's playlist on a background thread, keeps its #EXTINF entries and
 * merges them into a JSON file in the app's files folder, then reports the kept count to the
 * activity. onPreExecute shows a loading dialog that cannot be cancelled, and a main-thread loop
 * refreshes its text and bar every 500 ms from downloadedBytes and fileSize. A network interceptor
 * writes those two fields on the OkHttp thread through ProgressResponseBody while getM3uEntries
 * reads the body line by line. onPostExecute and onCancelled clear continua, which ends the
 * refresh loop, and they dismiss the dialog; onPostExecute also passes the count and the URL key
 * back to the activity.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.xtream

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.url_m3u.M3UentriesTask.M3uEntry
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Downloads the account's playlist from get.php and saves it like an M3U URL playlist, under
 * filesDir/name keyed by that get.php URL. A refused account or any error gives 0 channels and
 * saves nothing.
 */
@Suppress("DEPRECATION")
class M3UXtreamCodesAPILTask(private val activity: ActivityPlaylistXtreamCodesAPI,
                             private val host: String,
                             private val username: String,
                             private val password: String,
                             private val name: String) : AsyncTask<Void, Int, Int>() {
    /**
     * Null until onPreExecute builds it on the main thread; the safe calls in onCancelled and
     * onPostExecute cover a task that ends before it exists.
     */
    private var DialogLoading: Dialog? = null
    /**
     * Written by the progress listener on the network thread and read by the refresh runnable on
     * the main thread, so both fields are volatile; each holds the latest value reported.
     */
    @Volatile var downloadedBytes = 0L
    /**
     * Stays 0 until the first read and becomes -1 when the server sends no length; the refresh
     * loop shows both cases as 0%.
     */
    @Volatile var fileSize = 0L
    /**
     * Checked by the refresh runnable after each tick; once onPostExecute or onCancelled clears
     * it, the runnable runs at most once more and is not posted again.
     */
    var continua = true

    // The host is used as typed; without a scheme it is taken as http.
    private val m3uUrl = (if (host.contains("://")) host else "http://$host") +
            "/get.php?username=${URLEncoder.encode(username, "UTF-8")}&password=${URLEncoder.encode(password, "UTF-8")}&type=m3u_plus&output=ts"

    /**
     * The file holds one JSON object keyed by playlist URL: keys for other URLs are kept, and the
     * key for this m3uUrl is replaced as a whole, so a new download resets every favorites flag of
     * this playlist. If the existing file is not valid JSON, the method returns false and leaves
     * the file as it is.
     */
    private fun saveResultToFile(result: List<M3uEntry>): Boolean {
        val file = File(activity.filesDir, name)
        val existingJson = try {
            if (file.exists()) JSONObject(file.readText()) else JSONObject()
        } catch (e: JSONException) {
            return false
        }

        val jsonArray = JSONArray()
        for (entry in result) {
            val jsonEntry = JSONObject()
            jsonEntry.put("name", entry.channelName)
            jsonEntry.put("tvgName", entry.tvgName)
            jsonEntry.put("tvgLogo", entry.tvgLogo)
            jsonEntry.put("groupTitle", entry.groupTitle)
            jsonEntry.put("entry", entry.entry)
            // Each downloaded entry starts as not favorite.
            jsonEntry.put("favorites", false)
            jsonArray.put(jsonEntry)
        }
        existingJson.put(m3uUrl, jsonArray)

        // The JSON is written to a sibling .tmp file and then renamed over the target, so a failed
        // write leaves the previous file in place; the result is renameTo's own boolean.
        val tmp = File(activity.filesDir, "$name.tmp")
        return try {
            tmp.writeText(existingJson.toString())
            tmp.renameTo(file)
        } catch (e: OutOfMemoryError) {
            tmp.delete()
            false
        } catch (e: IOException) {
            tmp.delete()
            false
        }
    }

    private fun showDialog() {
        DialogLoading = Dialog(activity)
        DialogLoading!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Hides the navigation bar while the dialog is up; setCancelable(false) stops Back from
        // closing it, so only the task's end dismisses it.
        DialogLoading!!.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        DialogLoading!!.setCancelable(false)
        DialogLoading!!.setContentView(R.layout.dialog_loading_dowlond)

        val textView: TextView = DialogLoading!!.findViewById(R.id.textScanVideoImage)
        val progress: ProgressBar = DialogLoading!!.findViewById(R.id.progressBar)
        // The refresh loop starts before show(), so the first tick already finds the views
        // attached to the dialog's content.
        animateTextView(textView, progress)

        DialogLoading!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        DialogLoading!!.show()
    }

    // Shows the downloaded share every 500 ms until the task ends; 0% while the length is unknown.
    fun animateTextView(textView: TextView, progress: ProgressBar) {
        val handler = Handler(Looper.getMainLooper())
        val runnable = object : Runnable {
            override fun run() {
                // Below 1 covers both 0, before any bytes arrive, and -1, when the length is
                // unknown.
                if (fileSize < 1) {
                    textView.text = "0%"
                    progress.progress = 1
                } else {
                    // Example: 2,500,000 of 10,000,000 bytes gives 25.0, shown as "25%" and set as
                    // progress 25.
                    val total = (downloadedBytes.toDouble() / fileSize.toDouble()) * 100
                    textView.text = "${total.toInt()}%"
                    progress.progress = total.toInt()
                }
                if (continua) {
                    handler.postDelayed(this, 500)
                }
            }
        }
        handler.post(runnable)
    }

    override fun doInBackground(vararg params: Void): Int {
        return getM3uEntries()
    }

    // Reads the playlist as M3UentriesTask does: the name after the last comma, the tvg-name,
    // tvg-logo and group-title attributes, the next line as the stream, and .mkv/.mp4/.avi skipped.
    fun getM3uEntries(): Int {
        // The 10 s timeout applies to each wait for data, not to the whole download.
        val client = OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)
            .addNetworkInterceptor(Interceptor { chain ->
                val originalResponse = chain.proceed(chain.request())
                // The network interceptor swaps in a counting body, so every read that
                // getM3uEntries makes further down updates the two progress fields.
                val body = originalResponse.body?.let {
                    ProgressResponseBody(it, object : ProgressListener {
                        override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                            downloadedBytes = bytesRead
                            fileSize = contentLength
                        }
                    })
                }
                originalResponse.newBuilder().body(body).build()
            })
            .build()
        var response: Response? = null
        try {
            val request = Request.Builder().url(m3uUrl).build()
            response = client.newCall(request).execute()
            // A non-2xx status returns 0 before anything is saved; the finally block still closes
            // the response.
            if (!response.isSuccessful) {
                return 0
            }
            val body = response.body ?: return 0
            val result = mutableListOf<M3uEntry>()
            val reader = BufferedReader(InputStreamReader(body.byteStream()))
            // These characters are stripped from group titles only. Example:
            // group-title="News/Sport" is stored as "NewsSport".
            val disallowedChars = listOf('/', '\\', '<', '>', ':', '"', '|', '?', '*')
            var line = reader.readLine()
            while (line != null) {
                if (line.startsWith("#EXTINF")) {
                    // Everything after the last comma is the name. Example: `#EXTINF:-1
                    // tvg-name="x",News, HD` gives " HD".
                    val channelName = line.split(",").last()
                    // The pattern needs at least one character between the quotes, so a missing or
                    // empty attribute gives "".
                    val tvgName = "tvg-name=\"([^\"]+)\"".toRegex().find(line)?.groupValues?.get(1) ?: ""
                    val tvgLogo = "tvg-logo=\"([^\"]+)\"".toRegex().find(line)?.groupValues?.get(1) ?: ""
                    val groupTitle = "group-title=\"([^\"]+)\"".toRegex().find(line)?.groupValues?.get(1) ?: ""
                    var cleanedGroupTitle = groupTitle
                    for (char in disallowedChars) {
                        cleanedGroupTitle = cleanedGroupTitle.replace(char.toString(), "")
                    }
                    // The line right after #EXTINF is always taken as the stream URL, whatever it
                    // holds; an #EXTINF on the last line ends the loop.
                    val entry = reader.readLine() ?: break
                    // The check is case-sensitive, so a URL ending in ".MP4" is kept.
                    if (!(entry.endsWith(".mkv") || entry.endsWith(".mp4") || entry.endsWith(".avi")))
                        result.add(M3uEntry(channelName, tvgName, tvgLogo, cleanedGroupTitle, entry))
                }
                line = reader.readLine()
            }
            reader.close()

            // A playlist whose entries are all skipped is still saved, and it returns 0.
            return if (saveResultToFile(result)) result.size else 0
        } catch (e: IllegalArgumentException) {
            // A host that does not make a valid URL.
            e.printStackTrace()
            // Request.Builder.url throws this for text that does not parse as an HTTP URL, for
            // example a host containing spaces.
            return 0
        } catch (e: IOException) {
            e.printStackTrace()
            return 0
        } finally {
            // Runs on every path, including the early returns, so the connection is released.
            response?.close()
        }
    }

    override fun onCancelled() {
        super.onCancelled()
        continua = false
        DialogLoading?.dismiss()
    }

    override fun onPostExecute(result: Int) {
        super.onPostExecute(result)
        continua = false
        DialogLoading?.dismiss()
        // The activity receives the count together with m3uUrl, the key under which the entries
        // were saved in the file called name.
        activity.onResultM3U(result, name, m3uUrl, host, username, password)
    }

    override fun onPreExecute() {
        super.onPreExecute()
        showDialog()
    }
}
