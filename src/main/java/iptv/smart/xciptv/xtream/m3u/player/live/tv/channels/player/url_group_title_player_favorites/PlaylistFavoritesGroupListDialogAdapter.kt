/*
 * RecyclerView adapter that lists channels from a JSONArray and lets the user toggle a channel's
 * favorite flag or open it for playback. Each row shows the name, a favorite icon and an optional
 * logo loaded with Picasso, and linOrCub picks which row layout is used. Favorite toggles are read
 * from and written back to per-playlist JSON files in filesDir, which are found through the index
 * file named playlistName. A row tap records the channel in a recent list, stores its entry and
 * name in the "myPrefs" shared preferences and then calls mActivity.startChannelsSelect, so
 * setActivityURLPlayFavoritesGroup must run before any row is tapped.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_group_title_player_favorites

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

class PlaylistFavoritesGroupListDialogAdapter(private var channelList: JSONArray,
                                              val context: Context,
                                              val linOrCub: Boolean,
                                              val fileName: String,
                                              val playlistName: String)
    : RecyclerView.Adapter<PlaylistFavoritesGroupListDialogAdapter.ViewHolder>() {

    /**
     * Reading this before setActivityURLPlayFavoritesGroup throws
     * UninitializedPropertyAccessException, which is what a row tap would do.
     */
    private lateinit var mActivity: ActivityURLPlayFavoritesGroup

    fun setActivityURLPlayFavoritesGroup(activity: ActivityURLPlayFavoritesGroup) {
        mActivity = activity
    }

    /**
     * Views are looked up once per holder. Both row layouts must contain all five ids, or
     * assigning the null result to these non-null properties fails.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.textName)
        val linearLayoutItem: LinearLayout = itemView.findViewById(R.id.linearLayoutItem)
        val linearLayoutFavorite: LinearLayout = itemView.findViewById(R.id.linearLayoutFavorite)
        val imageFavorite: ImageView = itemView.findViewById(R.id.imageFavorite)
        val imageLogo: ImageView = itemView.findViewById(R.id.imageLogo)
    }

    /**
     * Saves the channel to this playlist's recent list, in a file named "recentAll" + fileName
     * + playlistName.
     */
    fun addPlaylist(name: String,
                    tvgName: String,
                    tvgLogo: String,
                    groupTitle: String,
                    entry: String,
                    favorites: Boolean) {

        // fileName and playlistName are joined with no separator.
        val FileNameRecentChannel = "recentAll"+fileName+playlistName
        println("14 FileNameRecentChannel "+FileNameRecentChannel)
        val file = File(context.filesDir, FileNameRecentChannel)

        // A missing file starts from an empty object. Otherwise the stored object is reused, so
        // keys other than "channels" survive the rewrite.
        val playlistJson: JSONObject = if (file.exists()) JSONObject(file.readText()) else JSONObject()

        val channels = playlistJson.optJSONArray("channels") ?: JSONArray()


        val newFavorite = JSONObject().apply {
            put("name", name)
            put("tvgName", tvgName)
            put("tvgLogo", tvgLogo)
            put("groupTitle", groupTitle)
            put("entry", entry)
            put("favorites", favorites)
        }


        val newChannels = JSONArray()
        // The tapped channel always goes to index 0, so the list runs most recent first.
        newChannels.put(0, newFavorite)


        for (i in 0 until channels.length()) {
            val item = channels.getJSONObject(i)
            // An older copy is dropped only when all five string fields match. favorites is not
            // compared, so a copy differing only in its flag is still replaced. Example: tapping B
            // in [A, B, C] gives [B, A, C].
            if (item.getString("name") != name ||
                item.getString("tvgName") != tvgName ||
                item.getString("tvgLogo") != tvgLogo ||
                item.getString("groupTitle") != groupTitle ||
                item.getString("entry") != entry) {
                newChannels.put(item)
            }
        }

        playlistJson.put("channels", newChannels)
        // The whole file is rewritten on every tap.
        file.writeText(playlistJson.toString())
    }

    /**
     * Scans every playlist listed in playlistName and returns the favorites flag of the first
     * channel whose name and entry both match. Returns null when the list file is absent or
     * nothing matches.
     */
    fun getFavorites(name : String, entry : String) : Boolean? {
        // The index file holds a "playlists" array whose objects give "name", the channel file to
        // open, and "url", the key of the channel array inside that file.
        val resultObject = readPlaylistFile(context)
        val playlistsArray: JSONArray? = resultObject?.optJSONArray("playlists")
        if (playlistsArray != null) {
            for (i in 0 until playlistsArray.length()) {
                val playlist = playlistsArray.getJSONObject(i)
                val nameOfPlaylist = playlist.getString("name")
                val urlOfPlaylist = playlist.getString("url")

                val allPlaylistsJson = readAllPlaylistsFile(context, nameOfPlaylist)

                val channelsArray: JSONArray =
                    allPlaylistsJson?.optJSONArray(urlOfPlaylist) ?: JSONArray()
                for (j in 0 until channelsArray.length()) {
                    val channel = channelsArray.getJSONObject(j)
                    if (channel.getString("name") == name &&
                        channel.getString("entry") == entry) {
                        return channel.getBoolean("favorites")
                    }
                }
            }
        }
        return null
    }

    /**
     * Walks the same index and channel files as getFavorites. It writes newValue into each
     * playlist file that has a channel matching name and entry, saving that file right after the
     * change.
     */
    fun updateFavorites(name : String, entry : String, newValue : Boolean) {
        val resultObject = readPlaylistFile(context)
        val playlistsArray: JSONArray? = resultObject?.optJSONArray("playlists")
        if (playlistsArray != null) {
            for (i in 0 until playlistsArray.length()) {
                val playlist = playlistsArray.getJSONObject(i)
                val nameOfPlaylist = playlist.getString("name")
                val urlOfPlaylist = playlist.getString("url")

                var allPlaylistsJson = readAllPlaylistsFile(context, nameOfPlaylist)

                val channelsArray: JSONArray =
                    allPlaylistsJson?.optJSONArray(urlOfPlaylist) ?: JSONArray()
                for (j in 0 until channelsArray.length()) {
                    val channel = channelsArray.getJSONObject(j)
                    if (channel.getString("name") == name &&
                        channel.getString("entry") == entry) {
                        // channel is an element of allPlaylistsJson's own array, so this put
                        // changes the object that is written back next.
                        channel.put("favorites", newValue)
                        if (allPlaylistsJson!=null) writeAllPlaylistsFile(context, nameOfPlaylist, allPlaylistsJson)
                        // Only the first match per playlist is updated; the remaining playlists are still checked
                        break
                    }
                }
            }
        }
    }

    fun readAllPlaylistsFile(context: Context, nameFile : String): JSONObject? {
        val file = File(context.filesDir, nameFile)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }

    /**
     * The parameter playlistName shadows the property of the same name, so the given channel-file
     * name is used here. The file is overwritten entirely.
     */
    fun writeAllPlaylistsFile(context: Context, playlistName: String, jsonObject: JSONObject) {
        val file = File(context.filesDir, playlistName)
        file.writeText(jsonObject.toString())
    }

    fun readPlaylistFile(context: Context): JSONObject? {
        // This uses the playlistName property, so it reads the index file, not a channel file.
        val file = File(context.filesDir, playlistName)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }

    /**
     * Works like readPlaylistFile, but the file name comes from the "FileNameFavoritesGroup"
     * preference; the result is the channel file that startChannels filters.
     */
    fun readPlaylistFileAc(context: Context): JSONObject? {
        val sharedPref = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val FileNameFavoritesGroup = sharedPref.getString("FileNameFavoritesGroup", "")
        val file = File(context.filesDir, FileNameFavoritesGroup!!)

        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }

    /**
     * Replaces channelList with the favorite channels of the group title stored in shared
     * preferences. The url key and the file name also come from shared preferences.
     */
    fun startChannels() {

        val sharedPref = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val UrlPlayFavoritesGroup = sharedPref.getString("UrlPlayFavoritesGroup", "")
        val GroupTitlePlaylistFavoritesGroup = sharedPref.getString("GroupTitlePlaylistFavoritesGroup", "")

        val resultObject = readPlaylistFileAc(context)
        // The channel array is looked up under the value of the "UrlPlayFavoritesGroup"
        // preference.
        val channelsArray: JSONArray = resultObject?.optJSONArray(UrlPlayFavoritesGroup) ?: JSONArray()

        val filteredChannels = JSONArray().apply {
            for (i in 0 until channelsArray.length()) {
                val channel = channelsArray.getJSONObject(i)
                // groupTitle is compared whole here, with nothing cut at ';', unlike
                // FilterGroupTitleFavoritesTask.
                if (channel.getBoolean("favorites") &&
                    channel.getString("groupTitle") == GroupTitlePlaylistFavoritesGroup) {
                    put(channel)
                }
            }
        }
        // No notify method is called here, so rows already on screen keep the old data until the
        // adapter is refreshed.
        this.channelList = filteredChannels
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val recyclerViewLinItem = inflater.inflate(R.layout.plailist_channels_lin_item, parent, false)
        val recyclerViewCubItem = inflater.inflate(R.layout.plailist_channels_cub_item, parent, false)
        // Both layouts are inflated on every call, and only one is kept: true uses the lin layout,
        // false the cub layout.
        return if (linOrCub) ViewHolder(recyclerViewLinItem) else ViewHolder(recyclerViewCubItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position indexes channelList directly, and getItemCount returns its length, which keeps
        // position in range.
        val item = channelList.getJSONObject(position)
        val name = item.getString("name")
        val entry = item.getString("entry")
        holder.textName.text = name

        // The icon comes from the in-memory item, which the favorite tap keeps in step with the
        // file.
        if (item.getBoolean("favorites")) {
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true))
        } else {
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select))
        }

        holder.linearLayoutFavorite.setOnClickListener {
            // Reads the current flag from the file, which holds the saved state; item is kept in
            // step after each tap so rebinding and playing use the same flag. A null result
            // (channel not found) is treated as not favorite.
            if (getFavorites(name, entry) == true) {
                holder.imageFavorite.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_favorite_no_select
                    )
                )
                updateFavorites(name, entry, false)
                item.put("favorites", false)
            } else {
                holder.imageFavorite.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_favorite_select_true
                    )
                )
                updateFavorites(name, entry, true)
                item.put("favorites", true)
            }
        }

        val tvgLogo = item.getString("tvgLogo")

        // Recycled holders may carry a previous row's logo state, so visibility is set in both
        // branches. INVISIBLE keeps the logo's space in the row.
        if (tvgLogo.isNotEmpty()) {
            holder.imageLogo.visibility = View.VISIBLE
            Picasso.get().load(item.getString("tvgLogo")).into(holder.imageLogo)
        } else {
            holder.imageLogo.visibility = View.INVISIBLE
        }
        holder.linearLayoutItem.setOnClickListener {
            // Tap feedback: the row drops to 0.2 alpha, then returns to full opacity over 200 ms
            // after a 200 ms delay.
            holder.linearLayoutItem.alpha = 0.2f
            holder.linearLayoutItem.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200)
                .start()
            // The tap is recorded before playback starts, using the item's current favorites flag.
            addPlaylist(
                item.getString("name"),
                item.getString("tvgName"),
                item.getString("tvgLogo"),
                item.getString("groupTitle"),
                item.getString("entry"),
                item.getBoolean("favorites"))
            val shp = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            // apply updates the in-memory preferences at once, so both values are readable by the
            // time startChannelsSelect runs.
            shp.edit().putString("EntryPlaylistFavoritesGroup",  item.getString("entry")).apply()
            shp.edit().putString("NamePlaylistFavoritesGroup",  item.getString("name")).apply()
            mActivity.startChannelsSelect()
        }
    }

    /**
     * Follows channelList, so after startChannels replaces the array the count reflects the new
     * list.
     */
    override fun getItemCount(): Int = channelList.length()
}
