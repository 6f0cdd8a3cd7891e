/*
 * Searches the saved recent-channels list off the main thread and passes the matches to the
 * activity. onPreExecute shows the loading animation. doInBackground reads the JSON file in the
 * app's files directory and keeps each channel whose "name" contains text, ignoring case.
 * onPostExecute hands the resulting array to activity.allRaspuns.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_recent

import android.content.Context
import android.os.AsyncTask
import android.view.View

import com.airbnb.lottie.LottieAnimationView

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.ActivityCategoryPlaylist

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

class FilterAllRecentTask(
    private val activity: ActivityCategoryPlaylist,
    private val nameFile: String,
    private val text: String,
    private val fileName: String,
    private var imageLoading: LottieAnimationView

) : AsyncTask<Void, Void, JSONArray>() {

    override fun doInBackground(vararg params: Void): JSONArray? {
        val jsonObject = readRecentPlaylistFile(activity)
        var channelsArray: JSONArray? = null
        if (jsonObject != null) {
            channelsArray = jsonObject.optJSONArray("channels")
        }
        val filteredArray = JSONArray()
        if (channelsArray != null) {
            for (i in 0 until channelsArray.length()) {
                val channel = channelsArray.getJSONObject(i)
                val name = channel.getString("name")
                // Matching is a case-insensitive substring test, so text "news" keeps a channel
                // named "BBC News".
                if (name.contains(text, ignoreCase = true)) {
                    filteredArray.put(channel)
                }
            }
        }
        // The result is never null: a missing file or a missing "channels" key gives an empty
        // array.
        return filteredArray
    }


    override fun onPostExecute(result: JSONArray) {
        super.onPostExecute(result)
        activity.allRaspuns(result)

    }
    override fun onPreExecute() {
        super.onPreExecute()
        imageLoading.setVisibility(View.VISIBLE)

    }

    fun readRecentPlaylistFile(context: Context): JSONObject? {

        println("KFKFKFKF recentAll" + nameFile + fileName)
        // This local shadows the fileName property; nameFile "A" and fileName "B" give the file
        // "recentAllAB".
        val fileName = "recentAll" + nameFile + fileName
        val file = File(context.filesDir, fileName)
        return if (file.exists()) {
            val content = file.readText()
            // Malformed file content makes JSONObject throw a JSONException on the background
            // thread.
            JSONObject(content)
        } else {
            null
        }
    }

}
