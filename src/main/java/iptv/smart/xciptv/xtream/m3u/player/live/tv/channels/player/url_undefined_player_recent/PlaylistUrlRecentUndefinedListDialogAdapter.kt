/*
 * Lists channel objects in a RecyclerView and keeps two kinds of JSON files in the app's files
 * directory in step with taps. A row tap moves the channel to the front of the recent file, stores
 * its entry and name in myPrefs, then calls startChannelsSelect on the activity given to
 * setPlaylistActivityURLPlayRecentUndefined. A heart tap reads the stored state with isFavorite
 * and writes the flipped value through updateFavorites into the channel files of the listed
 * playlists. Every read and write is a synchronous whole-file parse or rewrite on the calling
 * thread, which for these click listeners is the main thread.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_undefined_player_recent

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

/**
 * Shows channel objects that need name, tvgName, tvgLogo, groupTitle, entry and favorites keys.
 * linOrCub selects which item layout is used, and fileName is the channels file of the playlist.
 */
class PlaylistUrlRecentUndefinedListDialogAdapter(
    private var channels: JSONArray,
    val context: Context,
    val linOrCub: Boolean,
    val fileName: String
) :
    RecyclerView.Adapter<PlaylistUrlRecentUndefinedListDialogAdapter.ViewHolder>() {
    /**
     * This must be set through setPlaylistActivityURLPlayRecentUndefined before any item is
     * tapped. Otherwise the lateinit read throws UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: PlaylistActivityURLPlayRecentUndefined


    /**
     * The given channel goes first, and each stored entry is copied after it unless all five
     * string fields match. The favorites flag is not compared. Re-adding a channel therefore moves
     * it to the front without duplicating it: stored [A, B, C] plus B gives [B, A, C].
     */
    fun addPlaylist(
        name: String,
        tvgName: String,
        tvgLogo: String,
        groupTitle: String,
        entry: String,
        favorites: Boolean) {

        val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        // When this preference is unset, its default adds nothing to the file name.
        val dopFileName = sharedPreferences.getString("dopFileNameSelectUndefinedAllPlaylist", "")
        // "recentAll" + channels file + index file, the name the grid adapters write.
        val fileNameRecentChannel = "recentAll" + fileName + dopFileName
        val file = File(context.filesDir, fileNameRecentChannel)

        // A missing recent file starts an empty object, so the first tap creates the file with a
        // one-entry channels array.
        val rootArray: JSONObject = if (file.exists()) {
            JSONObject(file.readText())
        } else {
            JSONObject()
        }

        val channelsArray = rootArray.optJSONArray("channels") ?: JSONArray()

        val newPlaylist = JSONObject()
        newPlaylist.put("name", name)
        newPlaylist.put("tvgName", tvgName)
        newPlaylist.put("tvgLogo", tvgLogo)
        newPlaylist.put("groupTitle", groupTitle)
        newPlaylist.put("entry", entry)
        newPlaylist.put("favorites", favorites)

        val updatedArray = JSONArray()
        updatedArray.put(0, newPlaylist)

        for (i in 0 until channelsArray.length()) {
            val existingPlaylist = channelsArray.getJSONObject(i)
            // Every stored entry must carry all five string keys, or getString throws
            // JSONException and nothing is written.
            if (existingPlaylist.getString("name") != name
                || existingPlaylist.getString("tvgName") != tvgName
                || existingPlaylist.getString("tvgLogo") != tvgLogo
                || existingPlaylist.getString("groupTitle") != groupTitle
                || existingPlaylist.getString("entry") != entry
            ) {
                updatedArray.put(existingPlaylist)
            }
        }
        rootArray.put("channels", updatedArray)
        // The whole file is rewritten, and keys other than channels in the root object are kept.
        file.writeText(rootArray.toString())
    }

    /**
     * Walks every playlist listed in the index file named by dopFileNameSelectUndefinedAllPlaylist
     * and reads its channel file, named after the playlist, under the playlist's url key. Each
     * playlist file that contains a match is rewritten.
     */
    fun updateFavorites(name: String, entry: String, newValue: Boolean) {
        // With no index file this returns null, and nothing is changed.
        val allPlaylists = readPlaylistFile(context)
        val playlistsArray = allPlaylists?.optJSONArray("playlists")
        if (playlistsArray != null) {
            for (i in 0 until playlistsArray.length()) {
                val playlistObj = playlistsArray.getJSONObject(i)
                val playlistName = playlistObj.getString("name")
                val url = playlistObj.getString("url")

                val allChannels = readAllPlaylistsFile(context, playlistName)
                // A playlist whose channel file is missing, or has no array under its url, gives
                // an empty array and is skipped.
                val channelsArray = allChannels?.optJSONArray(url) ?: JSONArray()

                for (j in 0 until channelsArray.length()) {
                    val channelObj = channelsArray.getJSONObject(j)
                    // Channels are matched on name and entry only, and the break stops at the
                    // first match, so at most one channel per playlist file changes.
                    if (channelObj.getString("name") == name && channelObj.getString("entry") == entry) {
                        channelObj.put("favorites", newValue)
                        // channelObj is an object held inside allChannels, so the put above
                        // already changed allChannels, and writing allChannels saves the change.
                        if (allChannels != null) {
                            writeAllPlaylistsFile(context, playlistName, allChannels)
                        }
                        break
                    }
                }
            }
        }
    }

    fun writeAllPlaylistsFile(
        context: Context,
        playlistName: String,
        jsonObject: JSONObject
    ) {
        // This overwrites the whole channel file named after the playlist.
        val file = File(context.filesDir, playlistName)
        file.writeText(jsonObject.toString())
    }

    /**
     * Looks only in the channels file fileName, under the key stored in
     * "UrlPlaySelectUndefinedRecentPlaylist". A missing file, key or match gives false.
     */
    fun isFavorite(itemName: String, entry: String): Boolean {
        // The whole file is parsed on each call, and onBindViewHolder calls this once per bound
        // row and once more on each heart tap.
        val allChannels = readAllPlaylistsFile(context, fileName)
        val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val urlPlay = sharedPreferences.getString("UrlPlaySelectUndefinedRecentPlaylist", "")
        val channelsArray = allChannels?.optJSONArray(urlPlay) ?: JSONArray()

        for (i in 0 until channelsArray.length()) {
            val channelObj = channelsArray.getJSONObject(i)
            if (channelObj.getString("name") == itemName && channelObj.getString("entry") == entry) {
                // A matching channel without a favorites key throws JSONException here.
                return channelObj.getBoolean("favorites")
            }
        }
        return false
    }

    fun readAllPlaylistsFile(
        context: Context,
        nameFile: String): JSONObject? {
        val file = File(context.filesDir, nameFile)
        // Returns null only for a missing file; a file with invalid JSON throws JSONException.
        return if (file.exists()) JSONObject(file.readText()) else null
    }

    /**
     * Reads the index file named by dopFileNameSelectUndefinedAllPlaylist, whose "playlists"
     * entries carry name and url.
     */
    fun readPlaylistFile(context: Context): JSONObject? {
        val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val dopFileName = sharedPreferences.getString("dopFileNameSelectUndefinedAllPlaylist", "")
        val file = File(context.filesDir, dopFileName!!)
        return if (file.exists()) JSONObject(file.readText()) else null
    }


    /**
     * Both item layouts must contain all five ids; a missing one gives null, and assigning it to
     * these non-null fields throws when the holder is created.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.textName)
        val linearLayoutItem: LinearLayout = itemView.findViewById(R.id.linearLayoutItem)
        val linearLayoutFavorite: LinearLayout = itemView.findViewById(R.id.linearLayoutFavorite)
        val imageFavorite: ImageView = itemView.findViewById(R.id.imageFavorite)
        val imageLogo: ImageView = itemView.findViewById(R.id.imageLogo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemViewLin = inflater.inflate(R.layout.plailist_channels_lin_item, parent, false)
        val itemViewCub = inflater.inflate(R.layout.plailist_channels_cub_item, parent, false)
        // true uses plailist_channels_lin_item and false uses plailist_channels_cub_item; both
        // layouts are inflated either way.
        if(linOrCub){
            return ViewHolder(itemViewLin)
        } else{
            return ViewHolder(itemViewCub)
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val jsonObject = channels.getJSONObject(position)
        val name = jsonObject.getString("name")
        val nameEntry = jsonObject.getString("entry")
        holder.textName.text = name

        // The icon comes from the channels file, not from the recent entry's own favorites field.
        if(isFavorite(name, nameEntry)){
            holder.imageFavorite.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true)
            )
        } else{
            holder.imageFavorite.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select)
            )
        }

        // Each bind sets a new listener, so a recycled holder acts on the channel it now shows and
        // not on the one it showed before.
        holder.linearLayoutFavorite.setOnClickListener {
            // The state is read again at click time, so the toggle follows what is stored.
            if(isFavorite(name, nameEntry)){
                // The icon is changed before updateFavorites writes the files, so it shows the new
                // state even if no playlist file holds the channel.
                holder.imageFavorite.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select)
                )
                updateFavorites(name, nameEntry, false)
            } else{
                holder.imageFavorite.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true)
                )
                updateFavorites(name, nameEntry, true)
            }

        }

        val tvgLogo = jsonObject.getString("tvgLogo")
        // INVISIBLE keeps the logo's space, so rows with and without a logo keep the same layout.
        if (tvgLogo.isNotEmpty()) {
            holder.imageLogo.visibility = View.VISIBLE
            Picasso.get().load(jsonObject.getString("tvgLogo")).into(holder.imageLogo)
        } else {
            holder.imageLogo.visibility = View.INVISIBLE
        }
        holder.linearLayoutItem.setOnClickListener {

            // The row drops to 20% opacity, waits 200 ms, then fades back to full over 200 ms.
            holder.linearLayoutItem.alpha = 0.2f
            holder.linearLayoutItem.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1.0f)
                .setStartDelay(200)
                .start()
            val name = jsonObject.getString("name")
            val tvgName = jsonObject.getString("tvgName")
            val tvgLogo = jsonObject.getString("tvgLogo")
            val groupTitle = jsonObject.getString("groupTitle")
            val entry = jsonObject.getString("entry")
            // The favorites flag comes from the row's own object, not from the channel file; an
            // object without it throws JSONException before the prefs are written.
            addPlaylist(name, tvgName, tvgLogo, groupTitle, entry, jsonObject.getBoolean("favorites"))
            val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            // apply updates the in-memory preferences at once, so startChannelsSelect reads these
            // values even though the disk write happens later.
            sharedPreferences.edit().putString("EntryPlaylistSelectUndefinedRecentPlaylist", jsonObject.getString("entry")).apply()
            sharedPreferences.edit().putString("NamePlaylistSelectUndefinedRecentPlaylist", jsonObject.getString("name")).apply()
            mActivity.startChannelsSelect()
        }
    }


    override fun getItemCount(): Int {
        return channels.length()
    }

    fun setPlaylistActivityURLPlayRecentUndefined(activity: PlaylistActivityURLPlayRecentUndefined) {
        mActivity = activity
    }
}
