/*
 * Loads a playlist JSON file from app storage on a background thread and returns the channel
 * objects stored under the UrlPlaylist key that are favorites with an empty or "Undefined" group
 * and whose name contains the search text. onPreExecute shows the loading animation,
 * doInBackground builds the array, and onPostExecute passes it to the activity's allRaspuns on the
 * main thread.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_undefined_player_favorites

import android.content.Context
import android.os.AsyncTask
import android.view.View

import com.airbnb.lottie.LottieAnimationView

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.ActivityCategoryPlaylist

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

class FilterUndefinedFavoritesTask(private val activity: ActivityCategoryPlaylist, private val UrlPlaylist:String, nameFile:String, text:String, imageLoading : LottieAnimationView) : AsyncTask<Void, Void, JSONArray>()  {

    private val nameFile=nameFile
    private val text=text

    private var imageLoading= imageLoading
    override fun doInBackground(vararg params: Void?): JSONArray {
        return FavoritesUndefinedJSONArray()
    }
    override fun onPostExecute(result: JSONArray) {
        super.onPostExecute(result)
        activity.allRaspuns(result)
    }
    override fun onPreExecute() {
        super.onPreExecute()
        imageLoading.visibility = View.VISIBLE

    }

    fun FavoritesUndefinedJSONArray():JSONArray{
        // A missing file or a missing key both give an empty array, so the result is then empty.
        // File contents that are not valid JSON make the JSONObject constructor throw.
        val arr = readAllPlaylistsFile(activity)?.optJSONArray(UrlPlaylist) ?: JSONArray()
        val filteredFavorites = JSONArray()

        for (i in 0 until arr.length()) {
            val obj = arr.getJSONObject(i)
            // Both keys are required, because getBoolean and getString throw when a key is
            // missing. An empty group and the literal "Undefined", both up to the first ';', are
            // treated alike.
            if (obj.getBoolean("favorites") && (obj.getString("groupTitle").split(";")[0].isNullOrEmpty() || obj.getString("groupTitle").split(";")[0]=="Undefined")) {
                filteredFavorites.put(obj)
            }
        }
        val ALL= filteredFavorites
        val raspuns = JSONArray()
        for (i in 0 until ALL.length()) {
            val poz = ALL.getJSONObject(i)
            val name = poz.getString("name")
            // An empty text keeps every name, since every string contains "". For example, text
            // "news" keeps "BBC News" but not "Sport 1".
            if (name.contains(text, ignoreCase = true)) {
                raspuns.put(poz)
            }
        }
        return raspuns
    }

    // Читаем файл JSON
    fun readAllPlaylistsFile(context: Context): JSONObject? {
        val file = File(context.filesDir, nameFile)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }
}
