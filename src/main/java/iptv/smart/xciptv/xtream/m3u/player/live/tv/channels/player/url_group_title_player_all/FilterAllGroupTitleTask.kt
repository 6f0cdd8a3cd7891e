/*
 * Filters a stored playlist on a background thread and returns the matching channels. It reads the
 * JSON file named by nameFile from app storage and takes the channel array stored under the
 * UrlPlaylist key. It then keeps channels in the NameCanal group whose name contains text,
 * ignoring case. onPreExecute shows the loading animation, doInBackground runs the filter, and
 * onPostExecute passes the result to the activity's allRaspuns.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_group_title_player_all

import android.content.Context
import android.os.AsyncTask
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.ActivityCategoryPlaylist
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class FilterAllGroupTitleTask(
    private val activity: ActivityCategoryPlaylist,
    private val UrlPlaylist: String,
    private val nameFile: String,
    private val NameCanal: String,
    private val text: String,
    private var imageLoading: LottieAnimationView
) : AsyncTask<Void, Void, JSONArray>() {
    /**
     * Filters in two passes, first by group and then by name. A missing file or a missing url key
     * gives an empty array, so the result is never null. A channel without groupTitle or name
     * makes getString throw. Example: with text "news", a channel named "BBC News HD" in the
     * NameCanal group is kept.
     */
    fun AllGroupTitleJSONArray(NameCanal: String): JSONArray {
        val root: JSONObject? = readAllPlaylistsFile(activity)
        val channels = root?.optJSONArray(UrlPlaylist) ?: JSONArray()
        val channelsPlaylist2 = JSONArray()
        for (j in 0 until channels.length()) {
            val channel = channels.getJSONObject(j)
            val gT=channel.getString("groupTitle")

            // The group name is the part of groupTitle before the first ';'
            if(gT.split(";")[0]==NameCanal){
                channelsPlaylist2.put(channel)
            }
        }

        val filteredItems = JSONArray()
        for (i in 0 until channelsPlaylist2.length()) {
            val item = channelsPlaylist2.getJSONObject(i)
            val title = item.getString("name")
            // An empty text matches every name, so the whole group is returned.
            if (title.contains(text, ignoreCase = true)) {
                filteredItems.put(item)
            }
        }

        return filteredItems
    }

    /**
     * Runs on a worker thread and uses the NameCanal passed to the constructor.
     */
    override fun doInBackground(vararg params: Void): JSONArray {
        return AllGroupTitleJSONArray(NameCanal)
    }

    override fun onPostExecute(result: JSONArray) {
        super.onPostExecute(result)
        activity.allRaspuns(result)
    }

    override fun onPreExecute() {
        super.onPreExecute()
        imageLoading.visibility= View.VISIBLE
    }

    /**
     * Returns null only when the file is absent. A file with malformed JSON makes the JSONObject
     * constructor throw.
     */
    fun readAllPlaylistsFile(context: Context): JSONObject? {
        val file = File(context.filesDir, nameFile)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else null
    }

}
