/*
 * Adapts a JSONArray of channel objects to RecyclerView rows, in a list or grid layout chosen by
 * linOrCub. isFavorite reads the favorite state from one file, under a key stored in preferences,
 * but updateFavorites writes it into every playlist file named in the index file playlistName.
 * After a toggle, startChannels swaps in a fresh channel list from the activity. A row click moves
 * the channel to the front of the recent file, stores its entry and name in "myPrefs", and asks
 * the activity to start playback. setPlaylistActivityURLPlayAllRecent must run before any click or
 * toggle, because reading mActivity before that throws UninitializedPropertyAccessException.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_recent

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

class PlaylistUrlAllRecentListDialogAdapter(
    private var channels: JSONArray,
    val context: Context,
    val linOrCub : Boolean,
    val fileName: String,
    val playlistName: String,
) : RecyclerView.Adapter<PlaylistUrlAllRecentListDialogAdapter.ViewHolder>() {

    /**
     * Set only through setPlaylistActivityURLPlayAllRecent; used by startChannels and the row
     * click handler.
     */
    private lateinit var mActivity: PlaylistActivityURLPlayAllRecent

    /**
     * Both item layouts must contain all five ids: a null from findViewById fails on the non-null
     * property types when the holder is built.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.textName)
        val linearLayoutItem: LinearLayout = itemView.findViewById(R.id.linearLayoutItem)
        val linearLayoutFavorite: LinearLayout = itemView.findViewById(R.id.linearLayoutFavorite)
        val imageFavorite: ImageView = itemView.findViewById(R.id.imageFavorite)
        val imageLogo: ImageView = itemView.findViewById(R.id.imageLogo)
    }

    /**
     * Walks every playlist listed in the index file playlistName and returns the favorites flag of
     * the first channel whose name and entry both match. It returns null when there is no list or
     * no match. getString throws if an entry lacks one of the keys.
     */
    fun getFavoritesInAllPlaylists(name: String, entry: String): Boolean? {
        val jsonObject0 = readPlaylistFile(context)
        var playlistsArray: JSONArray? = null
        if (jsonObject0 != null) {
            playlistsArray = jsonObject0.optJSONArray("playlists")
        }
        if (playlistsArray != null) {
            for (i in 0 until playlistsArray.length()) {
                val playlistObject = playlistsArray.getJSONObject(i)
                val playlistName = playlistObject.getString("name")
                val playlistUrl = playlistObject.getString("url")
                // Each playlist has its own file, named after its "name". The file keeps that
                // playlist's channels in an array under the playlist's "url" as the key.
                val jsonObject = readAllPlaylistsFile(context, playlistName)
                var allPlaylistsArray: JSONArray? = null
                if (jsonObject != null) {
                    allPlaylistsArray = jsonObject.optJSONArray(playlistUrl)
                }
                // A missing file or key becomes an empty array, so that playlist is skipped and
                // the outer loop moves on.
                val allArray = allPlaylistsArray ?: JSONArray()

                for (i in 0 until allArray.length()) {
                    val jsonObject = allArray.getJSONObject(i)
                    if (jsonObject.getString("name") == name && jsonObject.getString("entry") == entry) {
                        return jsonObject.getBoolean("favorites")
                    }
                }
            }
            return null
        } else {
            return null
        }
    }


    /**
     * Returns null only when the file is absent; unparsable content throws instead.
     */
    fun readAllPlaylistsFile(context: Context, nameFile:String): JSONObject? {
        val fileName = nameFile
        val file = File(context.filesDir, fileName)
        return if (file.exists()) {
            val content = file.readText()
            JSONObject(content)
        } else {
            null
        }
    }


    /**
     * In each playlist listed in the index, the first channel that matches name and entry gets the
     * new flag, and that playlist's whole file is rewritten. A playlist with no match is left
     * untouched, and a channel present in two playlists is updated in both.
     */
    fun updateFavorites(name: String, entry: String, newValue: Boolean) {
        val jsonObject0 = readPlaylistFile(context)
        var playlistsArray: JSONArray? = null
        if (jsonObject0 != null) {
            playlistsArray = jsonObject0.optJSONArray("playlists")
        }


        if (playlistsArray != null) {
            for (i in 0 until playlistsArray.length()) {
                val playlistObject = playlistsArray.getJSONObject(i)
                val playlistName = playlistObject.getString("name")
                val playlistUrl = playlistObject.getString("url")
                val jsonObject = readAllPlaylistsFile(context, playlistName)
                var allPlaylistsArray: JSONArray? = null
                if (jsonObject != null) {
                    allPlaylistsArray = jsonObject.optJSONArray(playlistUrl)
                }
                val allArray = allPlaylistsArray ?: JSONArray()

                for (j in 0 until allArray.length()) {
                    val channelObject = allArray.getJSONObject(j)
                    if (channelObject.getString("name") == name && channelObject.getString("entry") == entry) {
                        // channelObject is held inside jsonObject, so this change is saved when
                        // jsonObject is written below.
                        channelObject.put("favorites", newValue)
                        if (jsonObject != null) {
                            writeAllPlaylistsFile(context, playlistName, jsonObject)
                        }
                        // Only the first match per playlist is changed; any later duplicates keep
                        // their old flag.
                        break
                    }
                }
            }
        }
    }

    fun setPlaylistActivityURLPlayAllRecent(activity: PlaylistActivityURLPlayAllRecent) {
        mActivity = activity
    }

    fun addPlaylist(name: String, tvgName:String, tvgLogo:String, groupTitle:String, entry:String, favorites: Boolean) {
        // The recent file is named by concatenation: fileName "A" and playlistName "B" give
        // "recentAllAB".
        val fileName = "recentAll"+ fileName + playlistName

        println("8 FileNameRecentChannel "+fileName)
        val file = File(context.filesDir, fileName)

        val jsonObject = if (file.exists()) {
            val content = file.readText()
            JSONObject(content)
        } else {
            JSONObject()
        }

        val channelsArray = jsonObject.optJSONArray("channels") ?: JSONArray()
        val newChannel = JSONObject()
        newChannel.put("name", name)
        newChannel.put("tvgName", tvgName)
        newChannel.put("tvgLogo", tvgLogo)
        newChannel.put("groupTitle", groupTitle)
        newChannel.put("entry", entry)
        newChannel.put("favorites", favorites)

        // The new channel goes first; an older identical entry is dropped
        val updatedPlaylistsArray = JSONArray()
        // Putting at index 0 of an empty array makes the clicked channel the first entry, the most
        // recent one.
        updatedPlaylistsArray.put(0, newChannel)
        for (i in 0 until channelsArray.length()) {
            val playlist = channelsArray.getJSONObject(i)
            // An older entry is dropped only when all five string fields match; favorites is
            // ignored. The same name and entry with a different logo therefore stay as two
            // entries.
            if (playlist.getString("name") != name || playlist.getString("tvgName") != tvgName || playlist.getString("tvgLogo") != tvgLogo || playlist.getString("groupTitle") != groupTitle || playlist.getString("entry") != entry) {
                updatedPlaylistsArray.put(playlist)
            }
        }

        jsonObject.put("channels", updatedPlaylistsArray)


        val updatedContent = jsonObject.toString()

        // writeText replaces the whole file with the rebuilt object.
        file.writeText(updatedContent)


    }
    /**
     * The index file is named by playlistName and holds a "playlists" array of objects with "name"
     * and "url".
     */
    fun readPlaylistFile(context: Context): JSONObject? {
        val fileName = playlistName
        val file = File(context.filesDir, fileName)
        return if (file.exists()) {
            val content = file.readText()
            JSONObject(content)
        } else {
            null
        }
    }

    fun writeAllPlaylistsFile(context: Context, playlistName:String, jsonObject: JSONObject) {
        val fileName = playlistName
        val file = File(context.filesDir, fileName)

        val updatedContent = jsonObject.toString()

        file.writeText(updatedContent)
    }

    /**
     * Both layouts are inflated on every call; linOrCub true uses the lin layout and false the cub
     * layout, and the other view is discarded.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view1 = layoutInflater.inflate(R.layout.plailist_channels_lin_item, parent, false)
        val view2 = layoutInflater.inflate(R.layout.plailist_channels_cub_item, parent, false)
        return if (linOrCub) {
            ViewHolder(view1)
        } else {
            ViewHolder(view2)
        }

    }

    override fun getItemCount(): Int {
        return channels.length()
    }

    /**
     * Unlike getFavoritesInAllPlaylists, this looks only in the file named by fileName, under the key stored
     * in "UrlPlaySelectAllRecentPlaylist". A missing file, key or match gives false.
     */
    fun isFavorite(itemName: String, entry:String): Boolean {

        val jsonObject0 = readAllPlaylistsFile(context, fileName)
        val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val PlaylistRecentAll = sharedPreferences.getString("UrlPlaySelectAllRecentPlaylist", "")

        var channelsArray: JSONArray? = null
        if (jsonObject0 != null) {
            channelsArray = jsonObject0.optJSONArray(PlaylistRecentAll)
        }

        val allArray = channelsArray ?: JSONArray()

        for (i in 0 until allArray.length()) {
            val jsonObject = allArray.getJSONObject(i)
            if (jsonObject.getString("name") == itemName && jsonObject.getString("entry") == entry) {
                return jsonObject.getBoolean("favorites")
            }
        }
        return false
    }

    /**
     * Replaces channels with the player's list, the recent channels read again from their file.
     */
    fun startChannels(){
        mActivity.startChannels()
        // If the activity returns null, the current list is kept.
        channels = mActivity.getAllChannelsList() ?: channels
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val channel = channels.getJSONObject(position)
        val nameChannels = channel.getString("name")
        val entryChannels = channel.getString("entry")

        holder.textName.text = nameChannels


        // isFavorite reads and parses a file on every bind and every click.
        if (isFavorite(nameChannels, entryChannels)) {
            holder.imageFavorite.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_favorite_select_true
                )
            )
        } else {
            holder.imageFavorite.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_favorite_no_select
                )
            )
        }
        // The icon flips at once, then the flag is written and the list is reloaded. The shown
        // state comes from isFavorite's single file, while the write goes to the files named in
        // the index, so the two agree only when fileName is one of those names.
        holder.linearLayoutFavorite.setOnClickListener {
            if (isFavorite(nameChannels, entryChannels)) {
                holder.imageFavorite.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select)
                )
                updateFavorites(nameChannels, entryChannels, false)
                startChannels()
            } else {
                holder.imageFavorite.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true)
                )
                updateFavorites(nameChannels, entryChannels, true)
                startChannels()
            }
        }



        // An empty tvgLogo hides the image with INVISIBLE, so the row keeps the logo's space; a
        // non-empty value is loaded by Picasso.
        if (channel.getString("tvgLogo").length > 0) {
            holder.imageLogo.visibility = View.VISIBLE
            Picasso.get()
                .load(channel.getString("tvgLogo"))
                .into(holder.imageLogo)
        } else {
            holder.imageLogo.visibility = View.INVISIBLE
        }

        holder.linearLayoutItem.setOnClickListener {
            // Click flash: alpha drops to 0.2, and after a 200 ms delay it rises linearly to 1
            // over 200 ms, ending about 400 ms after the click.
            holder.linearLayoutItem.alpha = 0.2f
            val animator = holder.linearLayoutItem.animate()
            animator.interpolator = LinearInterpolator()
            animator.duration = 200
            animator.alpha(1f)
            animator.startDelay = 200
            animator.start()
            val name = channel.getString("name")
            val tvgName = channel.getString("tvgName")
            val tvgLogo = channel.getString("tvgLogo")
            val groupTitle = channel.getString("groupTitle")
            val entry = channel.getString("entry")
            // getBoolean throws if a channel object has no "favorites" key.
            val favorites = channel.getBoolean("favorites")
            // The recent file is updated first, so the clicked channel is stored at the front
            // before playback starts.
            addPlaylist(name, tvgName, tvgLogo, groupTitle, entry, favorites)


            val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

            // Two separate edits, each applied asynchronously, store the selected entry and name
            // under the keys the player selection uses.
            sharedPreferences.edit()
                .putString("EntryPlaylistSelectAllRecentPlaylist", channel.getString("entry"))
                .apply()
            sharedPreferences.edit()
                .putString("NamePlaylistSelectAllRecentPlaylist", channel.getString("name")).apply()
            // Called only after both preference writes have been queued.
            this@PlaylistUrlAllRecentListDialogAdapter.mActivity.startChannelsSelect()
        }
    }


}
