/*
 * Filters one playlist's saved channels off the main thread and hands the result to
 * ActivityCategoryPlaylist. onPreExecute shows the loading animation, and doInBackground reads the
 * JSON file named nameFile from the app's files directory. It takes the channel array stored under
 * the UrlPlaylist key and runs the two filters described on FavoritesGroupTitleJSONArray.
 * onPostExecute then passes the filtered array to activity.allRaspuns on the UI thread.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_group_title_player_favorites

import android.content.Context
import android.os.AsyncTask
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.ActivityCategoryPlaylist
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class FilterGroupTitleFavoritesTask(private val activity: ActivityCategoryPlaylist,
                                    private val UrlPlaylist : String,
                                    private val nameFile : String,
                                    private val nameGroup : String,
                                    private val text : String,
                                    private var imageLoading: LottieAnimationView) : AsyncTask<Void, Void, JSONArray>() {

    /**
     * Two passes: first keeps channels flagged as favorites whose groupTitle, up to the first ';',
     * equals nameGroup, then keeps those whose name contains text, ignoring case.
     */
    fun FavoritesGroupTitleJSONArray(): JSONArray {
        val allPlaylistsJson = readAllPlaylistsFile(activity)
        // A missing file and a missing key both give an empty array, so the task returns an empty
        // result rather than failing.
        val channelsArray: JSONArray = allPlaylistsJson?.optJSONArray(UrlPlaylist) ?: JSONArray()
        val channels = JSONArray()
        for (i in 0 until channelsArray.length()) {
            val channel = channelsArray.getJSONObject(i)
            // Example: groupTitle "Sports;HD" compares as "Sports". getBoolean and getString throw
            // JSONException when a channel lacks favorites or groupTitle.
            if (channel.getBoolean("favorites") && channel.getString("groupTitle").split(";")[0] == nameGroup) {
                channels.put(channel)
            }
        }
        val channelsNew = JSONArray()
        for (i in 0 until channels.length()) {
            val channel = channels.getJSONObject(i)
            val channelName = channel.getString("name")
            // An empty text matches every name, so the second pass then keeps everything the first
            // pass kept.
            if (channelName.contains(text, ignoreCase = true)) {
                channelsNew.put(channel)
            }
        }
        return channelsNew
    }

    override fun doInBackground(vararg params: Void?): JSONArray {
        return FavoritesGroupTitleJSONArray()
    }


    override fun onPostExecute(result: JSONArray) {
        super.onPostExecute(result)
        activity.allRaspuns(result)
    }


    override fun onPreExecute() {
        super.onPreExecute()
        imageLoading.visibility = View.VISIBLE
    }



    fun readAllPlaylistsFile(context: Context): JSONObject? {
        val file = File(context.filesDir, nameFile)

        return if (file.exists()) {
            // The whole file is parsed on each run, and malformed JSON throws JSONException from
            // the background work.
            JSONObject(file.readText())
        } else {
            null
        }
    }
}
