package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_undefined_player_all

import android.content.Context
import android.os.AsyncTask
import android.view.View

import com.airbnb.lottie.LottieAnimationView

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.ActivityCategoryPlaylist

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs off the main thread. It keeps the channels of one playlist whose groupTitle, up to the
 * first ';', is empty or "Undefined" and whose name contains text, then hands them to the activity.
 */
class FilterAllUndefinedTask(private val activity: ActivityCategoryPlaylist, private val UrlPlaylist: String, private val nameFile: String, private val text: String, private var imageLoading: LottieAnimationView) : AsyncTask<Void, Void, JSONArray>() {
    override fun onPreExecute() {
        super.onPreExecute()
        imageLoading.visibility = View.VISIBLE
    }
    override fun doInBackground(vararg params: Void?): JSONArray {
        val allPlaylists = readAllPlaylistsFile(activity)  // Чтение файла с плейлистами
        // A missing file or a missing URL key gives an empty array, so the activity receives an
        // empty list rather than null.
        val channelsFromPlaylist = allPlaylists?.optJSONArray(UrlPlaylist) ?: JSONArray()
        val filternamePlaylist = JSONArray() // Каналы без группы или с группой "Undefined"
        for (i in 0 until channelsFromPlaylist.length()) {
            var arrUndefined = channelsFromPlaylist.getJSONObject(i)
            // A channel without a string groupTitle makes getString throw JSONException, which
            // aborts the whole task.
            val groupTitle = arrUndefined.getString("groupTitle").split(";")[0]
            if (groupTitle.isEmpty() || groupTitle == "Undefined") {
                filternamePlaylist.put(arrUndefined)
            }
        }
        val filteredArray = JSONArray()
        for (i in 0 until filternamePlaylist.length()) {
            val item = filternamePlaylist.getJSONObject(i)

            val name = item.getString("name")

            // This is a case-insensitive substring match, so an empty text keeps every channel.
            if (name.contains(text, ignoreCase = true)) {
                filteredArray.put(item)
            }
        }

        return filteredArray
    }

    override fun onPostExecute(result: JSONArray) {
        super.onPostExecute(result)
        activity.allRaspuns(result)  // Вызываем метод в Activity

    }
    fun readAllPlaylistsFile(context: Context): JSONObject? {
        val file = File(context.filesDir, nameFile)  // Открытие файла с плейлистами
        return if (file.exists()) JSONObject(file.readText()) else null
    }
}
