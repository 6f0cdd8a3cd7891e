package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_group_title_player_recent

import android.os.AsyncTask
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.ActivityCategoryPlaylist
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Filters the playlist's stored recent list in the background, keeping entries of the category
 * nameGroup whose name contains text, and passes the matches to activity.allRaspuns.
 */
class FilterGroupTitleRecentTask(private val activity:
        ActivityCategoryPlaylist, private val nameFile:String, private val
                                 nameGroup:String, private val text:String,
                                 private val fileName:String,
                                 private
var imageLoading: LottieAnimationView,
):
    AsyncTask<Void, Void, JSONArray>() {

    override fun doInBackground(vararg
                                params: Void?): JSONArray {
        var jsonObjectCategory =readRecentGroupTitleFile(nameGroup)
        val items = jsonObjectCategory?.optJSONArray("channels")


        val  filteredChannels= JSONArray()
        // A missing file or "channels" array returns an empty array, never null.
        if (items != null) {
            for (j in 0 until items.length()) {
                val jsonObject = items.getJSONObject(j)
                val name: String = jsonObject.getString("name")
                // The category is the part of groupTitle before the first ';', "" being "Undefined".
                // The match ignores case, and an empty text matches every name.
                if (name.contains(text, true) && jsonObject.getString("groupTitle").split(";")[0].ifEmpty { "Undefined" } == nameGroup) {
                    filteredChannels.put(jsonObject)
                }

            }
        }
        return filteredChannels
    }

    override
    fun onPreExecute() {
        super.onPreExecute()
        imageLoading.visibility = View.VISIBLE
    }

    override
    fun onPostExecute(result: JSONArray) {
        super.onPostExecute(result)
        activity.allRaspuns(result)

    }

    fun readRecentGroupTitleFile(nameGroup: String):
            JSONObject? {
        // The parts are joined with no separator, so nameFile "A" and fileName "C" give
        // "recentAllAC", the recent file the grid adapters write.
        val fileName = "recentAll" +
                nameFile +fileName
        val file = File(activity.filesDir, fileName)

        return if (file.exists()) {
            val jsonString = file.readText()
            JSONObject(jsonString)
        } else {
            // Возвращаем null, если файла нет
            null
        }


    }







}
