package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all

import android.content.Context
import android.os.AsyncTask
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.ActivityCategoryPlaylist
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import org.json.JSONArray
import org.json.JSONObject

/**
 * Searches the channels stored under the UrlPlaylist key in the file nameFile and passes those
 * whose name contains text to activity.allRaspuns.
 */
class FilterAllTask(private val activity: ActivityCategoryPlaylist, private val UrlPlaylist: String, private val nameFile: String, private val text: String, private var imageLoading: LottieAnimationView) :
    AsyncTask<Void, Void, JSONArray>() {

    override fun onPreExecute() {
        super.onPreExecute()
        // Afișați imaginea de animație "loading" înainte de a executa taskul asincron
        imageLoading.visibility = View.VISIBLE
    }

    override fun doInBackground(vararg params: Void?): JSONArray {
        // Execută instrucțiunile pe care dorești să le rulezi în background
        // Citește toate obiectele JSON din fisier pentru URL
        val allJson = readAllPlaylistsFile(activity)
        // A missing file or a missing key gives an empty array, so the result is then an empty
        // array, never null.
        val JsonArray = allJson?.optJSONArray(UrlPlaylist) ?: JSONArray()

        // Crează un nou array pentru a păstra toate obiectele JSON care se potrivesc cu textul
        val allObject = JSONArray()
        val numJsonObjects = JsonArray.length()
        for (i in 0 until numJsonObjects) {
            val jsonObject = JsonArray.getJSONObject(i)
            // getString throws JSONException if a channel has no "name", which ends the task in
            // the background thread.
            val name = jsonObject.getString("name")
            // Case-insensitive substring match; an empty text matches every channel.
            if (name.contains(text, ignoreCase = true)) {
                allObject.put(jsonObject)
            }
        }
        return allObject
    }

    /**
     * AsyncTask calls this on the main thread, so the activity can touch views here.
     */
    override fun onPostExecute(result: JSONArray) {
        super.onPostExecute(result)
        // Executați instrucțiunile după terminarea execuției asincrone
        activity.allRaspuns(result)
    }

    fun readAllPlaylistsFile(context: Context): JSONObject? {
        val file = File(context.filesDir, nameFile)
        return if (file.exists()) {
            val inputStream = FileInputStream(file)
            val reader = BufferedReader(InputStreamReader(inputStream))
            val stringBuilder = StringBuilder()
            var line: String? = null
            try {
                // Lines are joined back with '\n'. If an IOException occurs partway, only the
                // lines read so far are parsed, which may not be valid JSON.
                while (reader.readLine().also { line = it } != null) {
                    stringBuilder.append(line).append('\n')
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                inputStream.close()
            }
            // The JSONObject constructor throws JSONException when the content is not a JSON
            // object.
            JSONObject(stringBuilder.toString())
        } else {
            null
        }
    }
}
