package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.os.AsyncTask
import java.net.HttpURLConnection
import java.net.URL

/**
 * Asks the address once off the main thread and passes true to the callback on the main thread
 * when it answers with a 2xx or 3xx status. Any error, such as no TLS on an https attempt, gives
 * false.
 */
@Suppress("DEPRECATION")
class CheckUrlTask(private val url: String,
                   private val callback: (Boolean) -> Unit) : AsyncTask<Void, Void, Boolean>() {

    override fun doInBackground(vararg params: Void): Boolean {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            // Only the status line is read; the body is left unread.
            val responseCode = connection.responseCode
            responseCode in 200..399
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            connection?.disconnect()
        }
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        callback(result)
    }
}
