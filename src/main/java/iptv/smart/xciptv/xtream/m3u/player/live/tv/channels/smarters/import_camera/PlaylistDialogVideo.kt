/*
 * Shows video entries from a JSONArray as rows, each with a name and a thumbnail loaded by Glide
 * from the entry's "videoUri". Tapping a row stores that URI and name in the "myPrefs" shared
 * preferences and then calls startChannelsSelect on the ActivityPlaylistPlayVideo given through
 * setActivityPlaylistPlayVideo. startChannels can rebuild the list from JSON files in the app's
 * filesDir: an index file named by fileName, plus one file per playlist. The adapter is never
 * notified here, so rows on screen change only after a caller notifies it.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

class PlaylistDialogVideo(private var videos: JSONArray, val context: Context, val fileName: String) : RecyclerView.Adapter<PlaylistDialogVideo.ViewHolder>() {
    /**
     * The row count follows whichever array videos holds now, and startChannels may replace that
     * array.
     */
    override fun getItemCount(): Int = videos.length()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.textName)
        val linearLayoutItem: LinearLayout = itemView.findViewById(R.id.linearLayoutItem)
        val linearLayoutFavorite: LinearLayout = itemView.findViewById(R.id.linearLayoutFavorite)
        val imageFavorite: ImageView = itemView.findViewById(R.id.imageFavorite)
        val imageLogo: ImageView = itemView.findViewById(R.id.imageLogo)
    }

    /**
     * This must be set through setActivityPlaylistPlayVideo before any row is tapped; otherwise
     * the click handler throws UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: ActivityPlaylistPlayVideo

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

      // getJSONObject and getString throw JSONException if the entry is not an object or lacks
      // "name" or "videoUri".
      val videoItem = videos.getJSONObject(position)

        val name = videoItem.getString("name")
        val videoRes = videoItem.getString("videoUri")

        holder.textName.text = name

        // With DiskCacheStrategy.NONE, the thumbnail is decoded again from the URI on each bind
        // and never stored on disk.
        val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
        Glide.with(context).load(videoRes).apply(requestOptions).into(holder.imageLogo)

        holder.linearLayoutItem.setOnClickListener {
            // The row drops to 0.2 alpha at once, waits 200 ms, then fades linearly back to 1 over
            // 200 ms, so the flash lasts about 400 ms.
            holder.linearLayoutItem.alpha = 0.2f
            val linearLayoutItem = holder.linearLayoutItem

            val animator: ViewPropertyAnimator = linearLayoutItem.animate()
            animator.interpolator = LinearInterpolator()
            animator.duration = 200
            animator.alpha(1f)
            animator.startDelay = 200
            animator.start()

            // Each value goes through its own apply; apply updates the in-memory preferences at
            // once, so both keys are readable when startChannelsSelect runs.
            val pref = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            pref.edit().putString("VideoUriPlaylistSelectPlaylist", videoItem.getString("videoUri")).apply()
            pref.edit().putString("NamePlaylistSelectVideo", videoItem.getString("name")).apply()
            mActivity.startChannelsSelect()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.plailist_channels_lin_item, parent, false)
        return ViewHolder(itemView)
    }


    /**
     * Returns null when the file is absent; a file whose text is not a JSON object throws
     * JSONException.
     */
    fun readPlaylistFile(context: Context): JSONObject? {
        val file = File(context.filesDir, fileName)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }

    fun setActivityPlaylistPlayVideo(activity: ActivityPlaylistPlayVideo) {
        mActivity = activity
    }

    /**
     * videos is replaced only when the index file holds a "playlists" array. Otherwise the
     * current list stays. Each playlist's entries come from the file named after it, under its url
     * key, and a missing file or key adds nothing. The playlists are taken in listed order, with
     * each one's entries in stored order.
     */
    fun startChannels() {
        val playlistObject = readPlaylistFile(context)
        // optJSONArray gives null when the key is missing or is not an array, so the let block is
        // skipped and videos is left as it was.
        val entryArray = playlistObject?.optJSONArray("playlists")

        val objectContainer = JSONArray()
        entryArray?.let { playlistArray ->

            for (i in 0 until playlistArray.length()) {
                val urlObject = playlistArray.getJSONObject(i)
                val namePlaylist = urlObject.getString("name")
                val urlPlaylist = urlObject.getString("url")

                val allPlaylistsObject = readAllPlaylistsFile(context, namePlaylist)
                // A missing playlist file or a missing url key yields an empty array, so that
                // playlist adds no rows.
                val jsonArray = allPlaylistsObject?.optJSONArray(urlPlaylist) ?: JSONArray()

                // Copies each entry in stored order; nothing is reordered here.
                val sortedArray = JSONArray()
                for (k in 0 until jsonArray.length()) {
                    sortedArray.put(jsonArray.getJSONObject(k))
                }

                for (k in 0 until sortedArray.length()) {
                    val entryObject = sortedArray.getJSONObject(k)
                    objectContainer.put(entryObject)
                }

            }
            // Assigned only after every playlist has been read; for example, playlists holding 3
            // and 2 entries give 5 rows.
            videos = objectContainer
        }
    }

    /**
     * Works like readPlaylistFile but takes the file name as a parameter, so each playlist's
     * entries can be read from their own file.
     */
    fun readAllPlaylistsFile(context: Context, nameFile: String): JSONObject? {
        val file = File(context.filesDir, nameFile)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }

    /**
     * Replaces the file's whole contents with the object's compact JSON text, creating the file if
     * it is absent.
     */
    fun writeAllPlaylistsFile(context: Context, playlistName: String, jsonObject: JSONObject) {
        val file = File(context.filesDir, playlistName)
        file.writeText(jsonObject.toString())
    }


}
