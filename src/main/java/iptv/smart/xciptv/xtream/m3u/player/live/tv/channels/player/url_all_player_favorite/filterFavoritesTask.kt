/*
 * Filters the favorite items of one playlist by a search text on a background thread and passes
 * the result to the category activity. The loading animation is shown in onPreExecute on the UI
 * thread. doInBackground reads the file nameFile, takes the array under UrlPlaylist, keeps items
 * whose "favorites" is true, then those whose name contains text ignoring case. onPostExecute
 * delivers the array to activity.allRaspuns on the UI thread.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_favorite

import android.content.Context
import android.os.AsyncTask
import android.view.View

import com.airbnb.lottie.LottieAnimationView

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.ActivityCategoryPlaylist

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

class filterFavoritesTask(
    private val activity: ActivityCategoryPlaylist,
    private val nameFile: String,
    private val UrlPlaylist: String,
    private val text: String,
    private var imageLoading: LottieAnimationView
) : AsyncTask<Void, Void, JSONArray>() {


    override fun onPreExecute() {
        super.onPreExecute()
        imageLoading.visibility = View.VISIBLE  // Arată animația de încărcare
    }

    /**
     * Runs off the UI thread, so file reading and parsing do not block the screen.
     */
    override fun doInBackground(vararg params: Void): JSONArray {
        return favoritePlaylistsFun()
    }

    fun favoritePlaylistsFun(): JSONArray {
        val file = readAllPlaylistsFile(activity)
        val filePlaylist = file?.optJSONArray(UrlPlaylist) ?: JSONArray()
        // Incarcam clipurile favorite din playlist
        val FilePlaylistFinal = JSONArray()
        for (j in 0 until filePlaylist.length()) {
            val playlist = filePlaylist.getJSONObject(j)
            // Citim starea de favorites
            val favorites = playlist.getBoolean("favorites")
            if (favorites == true) {
                FilePlaylistFinal.put(playlist)
            }
        }
        // Filtrăm elementele care conțin textul căutat
        val filteredItems = JSONArray()
        for (j in 0 until FilePlaylistFinal.length()) {
            val item = FilePlaylistFinal.getJSONObject(j)
            // An empty text matches every name, so every favorite is returned.
            if (item.getString("name").contains(text, ignoreCase = true)) {
                filteredItems.put(item)
            }
        }


        return filteredItems
    }

    override fun onPostExecute(result: JSONArray) {
        super.onPostExecute(result)
        // Trimite rezultatele la activitate
        activity.allRaspuns(result)
    }

    /**
     * A missing file returns null, which gives an empty result.
     */
    fun readAllPlaylistsFile(context: Context): JSONObject? {
        val file = File(context.filesDir, nameFile)
        return if (file.exists()) {
            val content = file.readText()
            JSONObject(content)
        } else {
            null
        }
    }

}
