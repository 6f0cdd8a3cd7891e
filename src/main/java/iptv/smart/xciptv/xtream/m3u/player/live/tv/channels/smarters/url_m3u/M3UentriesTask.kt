/*
 * Downloads an M3U playlist over HTTP on a background thread, parses its #EXTINF entries and
 * stores them as JSON in an app-private file, while a non-cancelable dialog shows the download
 * percentage. onPreExecute opens the dialog and starts a main-thread polling loop. A network
 * interceptor wraps the response body so that its progress callback writes downloadedBytes and
 * fileSize, which the loop reads every 500 ms. doInBackground returns the number of saved entries,
 * or 0 on any handled failure. onPostExecute clears continua to end the loop, passes that count
 * with the name and URL to the activity, and closes the dialog.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.url_m3u

import android.app.Dialog
import android.content.Context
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
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.xtream.ProgressListener
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.xtream.ProgressResponseBody
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs as an AsyncTask whose Int result is the entry count handed to the activity.
 */
@Suppress("DEPRECATION")
class M3UentriesTask(private val activity: ActivityImportPlaylistURL,
                     private val context: Context,
                     private val m3uUrl: String,
                     private val name: String):AsyncTask<Void, Int, Int>() {
    /**
     * Null until onPreExecute builds it; either onCancelled or onPostExecute dismisses it.
     */
    private var DialogLoading: Dialog? = null
    /**
     * One parsed channel; entry holds the raw line read right after its #EXTINF line.
     */
    data class M3uEntry(
        val channelName: String,
        val tvgName: String,
        val tvgLogo: String,
        val groupTitle: String,
        val entry: String
    )
    @Volatile var downloadedBytes = 0L
    /**
     * A value below 1 makes the poller show 0% instead of dividing by it.
     */
    @Volatile var fileSize = 0L
    /**
     * Keeps the polling runnable rescheduling itself; the finish and cancel callbacks set it to
     * false on the main thread.
     */
    var continua=true

    /**
     * Merges into a JSON object keyed by playlist URL, so one file can hold several playlists and
     * re-importing a URL replaces only that key. Returns false only on OutOfMemoryError while
     * writing.
     */
    private fun saveResultToFile(result: List<M3uEntry>, name: String):Boolean {

        val file = File(context.filesDir,name)

        // Seeds a new file with an empty object so the readText parse below succeeds.
        if (!file.exists()) {
            // Creezi un JSONObject gol
            val initialJson = JSONObject()

            // Îl scrii în fișier (doar pentru inițializare)
            file.writeText(initialJson.toString())

        }

        val existingJson = if (file.exists()) {
            // Dacă fișierul există, citește conținutul existent într-un JSONObject
            JSONObject(file.readText())
        } else {
            JSONObject()
        }

        // Crează un JSONArray pentru lista de intrări M3U
        val jsonArray = JSONArray()

        // Adaugă fiecare entry din listă la jsonArray
        for (entry in result) {
            val jsonEntry = JSONObject()
            jsonEntry.put("name", entry.channelName)
            jsonEntry.put("tvgName", entry.tvgName)
            jsonEntry.put("tvgLogo", entry.tvgLogo)
            jsonEntry.put("groupTitle", entry.groupTitle)
            jsonEntry.put("entry", entry.entry)
            // Each entry starts unfavorited, and replacing the array for this URL also drops any
            // earlier favorite flags under it.
            jsonEntry.put("favorites", false)
            jsonArray.put(jsonEntry)
        }

        // Adaugă lista de intrări la JSONObject-ul existent, cu cheia m3uUrl
        existingJson.put(m3uUrl, jsonArray)


        try {
            file.writeText(existingJson.toString())
            return true

        } catch (e: OutOfMemoryError) {
            System.out.println("ErrorWritFile")
            // Removes the whole file, so entries stored for other URLs are lost as well.
            deletePlaylistFileAll(context,name)
            return false

        }
    }

    private fun showDialog(context: Context) {
        DialogLoading = Dialog(context)
        DialogLoading!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        DialogLoading!!.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        DialogLoading!!.setCancelable(false)
        DialogLoading!!.setContentView(R.layout.dialog_loading_dowlond)


        val textView: TextView = DialogLoading!!.findViewById(R.id.textScanVideoImage)
        val progress: ProgressBar = DialogLoading!!.findViewById(R.id.progressBar)
        animateTextView(textView,progress)


        DialogLoading!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        DialogLoading!!.setOnCancelListener {
            DialogLoading?.dismiss()
        }

        DialogLoading!!.show()
    }

    /**
     * Posts to the main looper, so it may touch views. Example: 2,500,000 of 10,000,000 bytes
     * gives 25.0, shown as "25%".
     */
    fun animateTextView(textView: TextView,progress: ProgressBar) {
        var dots = 0

        val handler = Handler(Looper.getMainLooper())
        val runnable = object : Runnable {
            override fun run() {

                // Covers both the starting 0 and a -1 length when the server sends no size.
                if (fileSize<1) {
                    textView.text = "0%"
                    progress.progress = 1
                } else {
                    val total = (downloadedBytes.toDouble() / fileSize.toDouble()) * 100
                    textView.text = "${total.toInt()}%"
                    progress.progress = total.toInt()

                }

                dots = (dots + 1) % 4  // Maximum 3 puncte ("...")

                // Stops rescheduling only once continua is false; otherwise it runs again after
                // 500 ms.
                if (continua) {
                    handler.postDelayed(this,  500)  // Actualizăm la fiecare 500ms
                }
            }
        }

        handler.post(runnable)
    }

    fun deletePlaylistFileAll(context: Context, fileName:String) {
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
     * Runs off the main thread; the returned count reaches onPostExecute.
     */
    override fun doInBackground(vararg params: Void): Int {
        return getM3uEntries(m3uUrl)
    }

    fun getM3uEntries(m3uUrl: String): Int {
        // The interceptor swaps in a ProgressResponseBody, so reading the body below drives the
        // progress fields.
        val client = OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)
            .addNetworkInterceptor(Interceptor { chain ->
                val originalResponse = chain.proceed(chain.request())
                val builder = originalResponse.newBuilder()

                val body = originalResponse.body?.let {
                    ProgressResponseBody(it, object : ProgressListener {
                        override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                            downloadedBytes = bytesRead
                            fileSize = contentLength
                        }
                    })
                }
                builder.body(body).build()
            })
            .build()
        var response: Response? = null
        try {
            val request = Request.Builder().url(m3uUrl).build()
            response = client.newCall(request).execute()
            val result = mutableListOf<M3uEntry>()
            // A non-success status skips parsing and returns 0 below.
            if (response.isSuccessful) {
                response.body?.let { body ->
                    val inputStream = body.byteStream()
                    val reader = BufferedReader(InputStreamReader(inputStream))
                    var line = reader.readLine()
                    // Only the group title is stripped of these characters, e.g. "News/Sports"
                    // becomes "NewsSports".
                    val disallowedChars = listOf('/', '\\', '<', '>', ':', '"', '|', '?', '*')
                    while (line != null) {
                        if (line.startsWith("#EXTINF")) {
                            // Takes the text after the last comma, e.g. '#EXTINF:-1
                            // tvg-name="A",Channel One' gives "Channel One"; a name that itself
                            // contains a comma keeps only its last part.
                            val channelName = line.split(",").last()
                            // A missing attribute, or an empty quoted value that [^"]+ cannot
                            // match, yields "".
                            val tvgName = "tvg-name=\"([^\"]+)\"".toRegex().find(line)?.groupValues?.get(1) ?: ""
                            val tvgLogo =  "tvg-logo=\"([^\"]+)\"".toRegex().find(line)?.groupValues?.get(1) ?: ""
                            val groupTitle = "group-title=\"([^\"]+)\"".toRegex().find(line)?.groupValues?.get(1) ?: ""
                            var cleanedGroupTitle = groupTitle
                            for (char in disallowedChars) {
                                cleanedGroupTitle = cleanedGroupTitle.replace(char.toString(), "")
                            }
                            // Treats the following line as the stream URL; if the stream ends
                            // here, the loop stops and the entries gathered so far are still
                            // saved.
                            val entry = reader.readLine() ?: break

                            // Skips entries ending in .mkv, .mp4 or .avi; the check is
                            // case-sensitive, so ".MP4" is kept.
                            if (!(entry.endsWith(".mkv") || entry.endsWith(".mp4") || entry.endsWith(".avi")))
                                result.add(M3uEntry(channelName, tvgName,tvgLogo,cleanedGroupTitle,entry))
                        }
                        line = reader.readLine()
                    }
                    reader.close()
                    inputStream.close()

                    // Returns the parsed count only if the write succeeded.
                    return if (saveResultToFile(result,name)==true) result.size
                    else 0
                }
            }
            return 0

        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            return 0
        } catch (e: SSLException) {
            e.printStackTrace()
            return 0
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            return 0
        } catch (e: UnknownHostException) {
            e.printStackTrace()
            return 0
        } catch (e: ConnectException) {
            e.printStackTrace()
            return 0
        } catch (e: IOException) {
            e.printStackTrace()
            return 0
        } finally {

            // Runs on every path, including the early returns, so the connection is always
            // released.
            response?.close()
        }
    }
    /**
     * Called instead of onPostExecute after cancellation, so the activity gets no result.
     */
    override fun onCancelled() {
        super.onCancelled()
        continua = false
        if (DialogLoading != null) {
            DialogLoading!!.dismiss()
        }
    }

    override fun onPostExecute(result: Int) {
        super.onPostExecute(result)
        continua = false

        // A 0 here can mean a failure or an empty playlist; the activity cannot tell them apart.
        activity.onResultM3U(result,name,m3uUrl)
        if (DialogLoading != null) {
            DialogLoading!!.dismiss()
        }
    }
    /**
     * Runs on the main thread before doInBackground, so the dialog and the poller start before any
     * bytes arrive.
     */
    override fun onPreExecute() {
        super.onPreExecute()
        showDialog(context)
    }

}
