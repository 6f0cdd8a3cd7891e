/*
 * Fills the player's side list with channel rows showing a name, a favourite star and a logo
 * loaded with Picasso. Tapping a row stores the channel as most recent and as the current
 * selection in "myPrefs", then asks the activity to play it. Tapping the star reads the flag from
 * disk, writes the opposite to each playlist file containing the channel, and reloads the rows.
 * The namePlaylist file holds a "playlists" array of {name, url}. Each name is a file whose JSON
 * maps the url to a channel array.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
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
 * Shows channel objects from channels. fileName is the channels file and namePlaylist the file that
 * lists playlists; both form the recent-channels file name.
 */
class PlaylistUrlAllListDialogAdapter(
    private var channels: JSONArray,
    val context: Context,
    val fileName: String,
    val namePlaylist: String
) : RecyclerView.Adapter<PlaylistUrlAllListDialogAdapter.ViewHolder>() {

    /**
     * Set through setPlaylistActivityURLPlayAll. A row tap before that throws, because the
     * property is lateinit.
     */
    lateinit private var mActivity: PlaylistActivityURLPlayAll

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.plailist_channels_lin_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return channels.length()
    }

    @SuppressLint("RecyclerView")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The object is captured by this row's click listeners, so their values are the ones
        // current at bind time.
        val item = channels.getJSONObject(position)


        val nameChannels = item.getString("name")
        val entryChannels = item.getString("entry")
        holder.textName.text = nameChannels

        // The star reflects the flag in the bound object, which is current as of the last reload
        // of channels.
        val favoritesChannels = item.getBoolean("favorites")
        if (favoritesChannels) {
            val drawable: Drawable? =
                ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true)
            holder. imageFavorite.setImageDrawable(drawable)
        } else {
            val drawable: Drawable? =
                ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select)
            holder.imageFavorite.setImageDrawable(drawable)
        }

        holder.linearLayoutFavorite.setOnClickListener {
            // The flag is read from the files, not from item, so a row bound before a change still
            // flips the right way. A null result (no match) counts as not favourite, so the first
            // tap sets it true.
            val favoritesChannels = getFavorites(nameChannels, entryChannels)

            if (favoritesChannels == true) {
                val drawable: Drawable? =
                    ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select)
                holder.imageFavorite.setImageDrawable(drawable)

                updateFavorites(nameChannels, entryChannels, false)

                // Replaces channels with the player's playlist re-read from its file, so later
                // binds use the updated flag.
                startChannels()
            } else {
                val drawable: Drawable? =
                    ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true)
                holder.imageFavorite.setImageDrawable(drawable)

                updateFavorites(nameChannels, entryChannels, true)

                startChannels()

            }
        }


        val logoChannels = item.getString("tvgLogo")
        // An empty logo value keeps the image's space in the row but hides it. Otherwise Picasso
        // loads the URL into the image view.
        if (logoChannels.isNotEmpty()) {
            holder.imageLogo.visibility = View.VISIBLE
            Picasso.get().load(item.getString("tvgLogo")).into(holder.imageLogo)
        } else {
            holder.imageLogo.visibility = View.INVISIBLE
        }

        holder.linearLayoutItem.setOnClickListener {
            val animator = holder.linearLayoutItem.animate()
            holder.linearLayoutItem.alpha = 0.2.toFloat()
            animator.interpolator = LinearInterpolator()
            animator.duration = 200
            animator.alpha(1.toFloat())
            animator.startDelay = 200
            animator.start()

            // Recent list first, then the preferences, then playback. startChannelsSelect reads
            // the entry to play from those preferences, so the order must hold.
            addPlaylist(
                item.getString("name"),
                item.getString("tvgName"),
                item.getString("tvgLogo"),
                item.getString("groupTitle"),
                item.getString("entry"),
                item.getBoolean("favorites")
            )


            val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            sharedPreferences.edit().putString("EntryPlaylistSelectAllPlaylist", item.getString("entry"))
                .apply()
            sharedPreferences.edit().putString("NamePlaylistSelectAllPlaylist", item.getString("name"))
                .apply()


            mActivity.startChannelsSelect()
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.textName)
        val linearLayoutItem: LinearLayout = itemView.findViewById(R.id.linearLayoutItem)
        val linearLayoutFavorite: LinearLayout = itemView.findViewById(R.id.linearLayoutFavorite)
        val imageFavorite: ImageView = itemView.findViewById(R.id.imageFavorite)
        val imageLogo: ImageView = itemView.findViewById(R.id.imageLogo)

    }



    fun addPlaylist(
        name: String,
        tvgName: String,
        tvgLogo: String,
        groupTitle: String,
        entry: String,
        favorites: Boolean
    ) {

        // Equals the activity's recent-file name when the activity passes
        // FileNameSelectAllPlaylist and dopFileNameAllPlaylist, as it does when building this
        // adapter.
        val nameFile = "recentAll" + fileName + namePlaylist

        println("3 FileNameRecentChannel " + nameFile)

        val file = File(context.filesDir, nameFile)
        val jsonObject = if (file.exists()) {
            JSONObject(file.readText())
        } else {
            JSONObject()
        }

        val channelsList: JSONArray = jsonObject.optJSONArray("channels") ?: JSONArray()
        val newChannel = JSONObject().apply {
            put("name", name)
            put("tvgName", tvgName)
            put("tvgLogo", tvgLogo)
            put("groupTitle", groupTitle)
            put("entry", entry)
            put("favorites", favorites)
        }

        // The selected channel goes first; older copies of it are dropped
        val updatedChannelsList = JSONArray()
        updatedChannelsList.put(0, newChannel)

        for (i in 0 until channelsList.length()) {
            val existingChannel = channelsList.getJSONObject(i)
            // An old entry is kept if any of the five text fields differs. The favourites flag is
            // not compared.
            if (existingChannel.getString("name") != name ||
                existingChannel.getString("tvgName") != tvgName ||
                existingChannel.getString("tvgLogo") != tvgLogo ||
                existingChannel.getString("groupTitle") != groupTitle ||
                existingChannel.getString("entry") != entry
            ) {
                updatedChannelsList.put(existingChannel)
            }
        }

        jsonObject.put("channels", updatedChannelsList)

        file.writeText(jsonObject.toString())
    }


    /**
     * Parses the named file from filesDir, or returns null if it does not exist.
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
     * Returns the favorites flag of the first channel matching both name and entry across all
     * playlists. Returns null if the file namePlaylist is missing, has no "playlists", or no
     * channel matches.
     */
    fun getFavorites(nameChannels: String, entryChannels: String): Boolean? {
        val jsonObject = readPlaylistFile(context)
        val playlists = jsonObject?.optJSONArray("playlists")
        if (playlists != null) {
            for (i in 0 until playlists.length()) {
                val playlist = playlists.getJSONObject(i)
                // This local namePlaylist shadows the constructor property. It is the playlist's
                // own name, used as its file name.
                val namePlaylist = playlist.getString("name")
                val urlPlaylist = playlist.getString("url")

                val allPlaylists = readAllPlaylistsFile(context, namePlaylist)
                val allChannels = allPlaylists?.optJSONArray(urlPlaylist) ?: JSONArray()
                for (j in 0 until allChannels.length()) {
                    val channel = allChannels.getJSONObject(j)
                    val name = channel.getString("name")
                    val entry = channel.getString("entry")
                    if (name == nameChannels && entry == entryChannels) {
                        return channel.getBoolean("favorites")
                    }
                }

            }
        }
        return null
    }

    /**
     * Uses the constructor's namePlaylist as the file name.
     */
    fun readPlaylistFile(context: Context): JSONObject? {
        val file = File(context.filesDir, namePlaylist)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }


    /**
     * Must run before any row is tapped. The activity calls it right after creating the adapter.
     */
    fun setPlaylistActivityURLPlayAll(mainActivity: PlaylistActivityURLPlayAll) {
        mActivity = mainActivity
    }


    @SuppressLint("NotifyDataSetChanged")
    public fun startChannels() {
        val jsonObject = readPlaylistFile(context)
        val playlists = jsonObject?.optJSONArray("playlists")
        val allJsonArray = JSONArray()
        if (playlists != null) {
            for (i in 0 until playlists.length()) {
                val playlist = playlists.getJSONObject(i)
                val playlistName = playlist.getString("name")
                val playlistUrl = playlist.getString("url")
                // Only playlists whose name equals fileName contribute. Their channel arrays under
                // their urls are joined in order, so two matching entries give one combined list.
                if (playlistName != fileName) continue
                val allJsonObject = readAllPlaylistsFile(context, playlistName)
                val playlistJsonArray = allJsonObject?.optJSONArray(playlistUrl) ?: JSONArray()
                val newJsonArray = JSONArray()
                for (j in 0 until playlistJsonArray.length()) {
                    val jsonObjectChannels = playlistJsonArray.getJSONObject(j)

                    newJsonArray.put(jsonObjectChannels)

                }
                for (k in 0 until newJsonArray.length()) {
                    allJsonArray.put(newJsonArray.getJSONObject(k))

                }
            }
            // channels is replaced only when the playlists array exists; otherwise it keeps its
            // old contents.
            channels = allJsonArray
            notifyDataSetChanged()
        }


    }

    /**
     * In each playlist, the first channel matching name and entry gets the new flag, and that
     * playlist's whole file is rewritten. Every playlist is scanned, so a channel present in
     * several playlists is updated in all of them.
     */
    fun updateFavorites(
        nameChannels: String,
        entryChannels: String,
        favoritesChannels: Boolean
    ) {
        val jsonObject = readPlaylistFile(context)
        val playlists = jsonObject?.optJSONArray("playlists")
        if (playlists != null) {
            for (i in 0 until playlists.length()) {
                val playlist = playlists.getJSONObject(i)
                val namePlaylist = playlist.getString("name")
                val urlPlaylist = playlist.getString("url")

                val allPlaylists = readAllPlaylistsFile(context, namePlaylist)
                val allChannels = allPlaylists?.optJSONArray(urlPlaylist) ?: JSONArray()
                for (j in 0 until allChannels.length()) {
                    val channel = allChannels.getJSONObject(j)
                    val name = channel.getString("name")
                    val entry = channel.getString("entry")
                    if (name == nameChannels && entry == entryChannels) {
                        channel.put("favorites", favoritesChannels)
                        allPlaylists?.let { writeAllPlaylistsFile(context, namePlaylist, it) }
                        break
                    }
                }
            }
        }
    }

    /**
     * Replaces the file's whole content with the object's JSON text.
     */
    fun writeAllPlaylistsFile(
        context: Context,
        namePlaylist: String,
        allPlaylists: JSONObject
    ) {

        val file = File(context.filesDir, namePlaylist)
        file.writeText(allPlaylists.toString())


    }

}
