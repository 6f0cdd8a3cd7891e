/*
 * Lists one playlist's videos, held as JSON entries with "name" and "videoUri", showing each name
 * without its extension and a Glide thumbnail. Tapping a row broadcasts FINISH_ACTION locally and
 * bumps a "player_start" counter. It then saves the selected video and playlist in "myPrefs",
 * starts ActivityPlaylistPlayVideo, and reports the tapped position to ActivityListCamera.
 * Favorite flags live in the filesDir file named namePlaylist. Inside that file they sit under the
 * urlPlay key, and isFavorite and updateFavorites look them up by "name" plus "entry".
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_ACTION

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

class videoItemAdapter(private var videos: JSONArray, val context: Context, val urlPlay: String, val namePlaylist: String, val fileName: String, val activity: Activity) : RecyclerView.Adapter<videoItemAdapter.ViewHolder>() {
    override fun getItemCount(): Int = videos.length()

    /**
     * Returns the stored flag of the first entry whose name and entry both match. It returns false
     * when the file, the url key or a match is missing, and getBoolean throws if the matched entry
     * lacks "favorites".
     */
    fun isFavorite(itemName: String, entry: String): Boolean {

        val playlistObject = readAllPlaylistsFile(context)
        val playlistUrl = urlPlay

        // Get the JSONArray for the specified URL or create a new one if it doesn't exist
        val currentEntries = playlistObject?.optJSONArray(playlistUrl) ?: JSONArray()

        for (i in 0 until currentEntries.length()) {
            val entryObject = currentEntries.getJSONObject(i)
            if (entryObject.getString("name") == itemName && entryObject.getString("entry") == entry) {
                return entryObject.getBoolean("favorites")
            }
        }

        return false // Not found
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.textName)
        val linearLayoutItem: LinearLayout = itemView.findViewById(R.id.linearLayoutItem)
        val imageLogo: ImageView = itemView.findViewById(R.id.imageLogo)
    }

    /**
     * A null activeNetworkInfo means there is no default network, so this returns false.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * This must be set through setActivityListCamera before any tap; otherwise the scrolValor call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: ActivityListCamera

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val videoItem = videos.getJSONObject(position)

        val name = videoItem.getString("name")

        // The stored string is parsed into a Uri so that Glide loads the thumbnail from that
        // content URI.
        val videoRes = Uri.parse(videoItem.getString("videoUri"))

        // Only the last extension is dropped: "clip.final.mp4" shows as "clip.final", and a name
        // without a dot is shown unchanged.
        holder.textName.text = name.substringBeforeLast(".")

        val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
        Glide.with(context).load(videoRes).apply(requestOptions).into(holder.imageLogo)

        holder.linearLayoutItem.setOnClickListener {
            holder.linearLayoutItem.alpha = 0.2f
            val linearLayoutItem = holder.linearLayoutItem

            val animator: ViewPropertyAnimator = linearLayoutItem.animate()
            animator.interpolator = LinearInterpolator()
            animator.duration = 200
            animator.alpha(1f)
            animator.startDelay = 200
            animator.start()

            // Kapatma aksiyonu ile LocalBroadcastManager üzerinden mesaj gönder
            val finishIntent = Intent(FINISH_ACTION)
            val broadcastManager = LocalBroadcastManager.getInstance(context)
            broadcastManager.sendBroadcast(finishIntent)

            val pref = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            // The counter reads 0 when it is absent, so the first tap stores 1.
            val playerStart = pref.getInt("player_start", 0)
            pref.edit().putInt("player_start", playerStart + 1).apply()

            val intent = Intent(context,ActivityPlaylistPlayVideo::class.java)

            // All four keys are applied before startActivity; apply updates the in-memory
            // preferences at once, so the started activity can read them.
            pref.edit().putString("VideoUriPlaylistSelectPlaylist", videoItem.getString("videoUri")).apply()
            pref.edit().putString("NamePlaylistSelectVideo", videoItem.getString("name")).apply()
            pref.edit().putString("UrlPlaySelectVideoPlaylist", urlPlay).apply()
            pref.edit().putString("FileNameSelectVideoPlaylist", namePlaylist).apply()

            context.startActivity(intent)
            // Passes the tapped adapter position to the list activity after the player activity
            // has been requested.
            mActivity.scrolValor(position)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.plailist_video_item, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * Reads the file named by namePlaylist, not fileName; it returns null when the file is absent
     * and throws JSONException on non-object text.
     */
    fun readAllPlaylistsFile(context: Context): JSONObject? {
        val file = File(context.filesDir, namePlaylist)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }

    fun setActivityListCamera(activity: ActivityListCamera) {
        mActivity = activity
    }

    /**
     * Sets the flag in place on the first entry matching name and entry, then rewrites the whole
     * file. If nothing matches, the file is rewritten with unchanged content, and the rows shown
     * are not refreshed.
     */
    fun updateFavorites(itemName: String, entry: String, newFavoritesValue: Boolean) {
        val playlistObject = readAllPlaylistsFile(context)
        val playlistUrl = urlPlay

        // Get the JSONArray for the specified URL or create a new one if it doesn't exist
        val currentEntries = playlistObject?.optJSONArray(playlistUrl) ?: JSONArray()

        for (i in 0 until currentEntries.length()) {
            val entryObject = currentEntries.getJSONObject(i)
            if (entryObject.getString("name") == itemName && entryObject.getString("entry") == entry) {
                entryObject.put("favorites", newFavoritesValue)
                break
            }
        }

        val file = File(context.filesDir, namePlaylist)
        // Nothing is written when the file did not exist, so a favorite can never create the
        // playlist file.
        if (playlistObject != null) file.writeText(playlistObject.toString())
    }

}
