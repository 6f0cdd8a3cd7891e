/*
 * Shows favorite channels from a JSON playlist file in a RecyclerView and keeps their favorite
 * flags and a recent-channels file in the app's files directory in step with what the user taps.
 * Binding asks isFavorite for each row's heart icon, reading the file and array key named in the
 * "myPrefs" preferences. Tapping the heart first writes the new flag through updateFavorites, then
 * startChannels rebuilds channels from that file with favorites only, and only then are the notify
 * calls made, so the list shrinks or grows with the file. Tapping a row puts it at the front of
 * the recent file, saves its entry and name to preferences and calls the activity's
 * startChannelsSelect.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_favorite

import android.content.Context
import android.os.Handler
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
 * channels is swapped for a new array by startChannels; the other constructor values stay fixed
 * and name the files read and written.
 */
class PlaylistUrlAllFavoritesListDialogAdapter(
    private var channels: JSONArray,
    val context: Context,
    val linOrCub: Boolean,
    val fileName: String,
    val namePlaylist: String
) : RecyclerView.Adapter<PlaylistUrlAllFavoritesListDialogAdapter.ViewHolder>() {

    /**
     * Must be set through the setter before any row is tapped, since the row click reads it and an
     * unset lateinit property throws.
     */
    private lateinit var mActivity: PlaylistActivityURLPlayAllFavorites

    fun setPlaylistActivityURLPlayAllFavorites(activity: PlaylistActivityURLPlayAllFavorites) {
        mActivity = activity
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.textName)
        val linearLayoutItem: LinearLayout = itemView.findViewById(R.id.linearLayoutItem)
        val linearLayoutFavorite: LinearLayout = itemView.findViewById(R.id.linearLayoutFavorite)
        val imageFavorite: ImageView = itemView.findViewById(R.id.imageFavorite)
        val imageLogo: ImageView = itemView.findViewById(R.id.imageLogo)
    }

    /**
     * linOrCub true gives rows from plailist_channels_lin_item, false from
     * plailist_channels_cub_item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val listItemLin = layoutInflater.inflate(R.layout.plailist_channels_lin_item, parent, false)
        val listItemCub = layoutInflater.inflate(R.layout.plailist_channels_cub_item, parent, false)

        return if (linOrCub) {
            ViewHolder(listItemLin)
        } else {
            ViewHolder(listItemCub)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every item needs string fields "name", "entry" and "tvgLogo", or getString throws while
        // binding.
        val json = channels.getJSONObject(position)
        val name = json.getString("name")
        val Entry = json.getString("entry")
        holder.textName.text = name
        // The icon comes from the file, not from the item's own "favorites" field, so it shows
        // what was last written.
        if (isFavorite(name, Entry)) {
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

        // The listener captures name and Entry from this binding, so it acts on the item that was
        // shown, not on whatever now sits at the position.
        holder.linearLayoutFavorite.setOnClickListener {
            if (isFavorite(name, Entry)) {
                holder.imageFavorite.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_favorite_no_select
                    )
                )
                // The flag is written before startChannels so the rebuilt list no longer holds
                // this item and the count drops by one, in step with the removal notice.
                updateFavorites(name, Entry, false)
                startChannels()
                // Uses the row's current adapter position.
                notifyItemRemoved(holder.adapterPosition)
                // After 500 ms every row is rebound, so positions and captured listeners match the
                // shortened list.
                Handler().postDelayed({
                    notifyDataSetChanged()
                }, 500)
            } else {
                holder.imageFavorite.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_favorite_select_true
                    )
                )
                // Same order as above: write the flag first, then reload, so the list picks up the
                // new favorite.
                updateFavorites(name, Entry, true)
                startChannels()
                notifyDataSetChanged()
                Handler().postDelayed({
                    notifyDataSetChanged()
                }, 500)
            }
        }

        // An empty logo string hides the image; INVISIBLE keeps its space so rows stay aligned.
        if (json.getString("tvgLogo").length > 0) {
            holder.imageLogo.visibility = View.VISIBLE
            Picasso.get().load(json.getString("tvgLogo")).into(holder.imageLogo)
        } else {
            holder.imageLogo.visibility = View.INVISIBLE
        }

        holder.linearLayoutItem.setOnClickListener {
            // The row flashes: it drops to 0.2 opacity, waits 200 ms, then returns to full opacity
            // over 200 ms.
            holder.linearLayoutItem.alpha = 0.2f
            holder.linearLayoutItem.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)  // Reseteaza la opacitate completa
                .setStartDelay(200)
                .start()

            // These values are read from the item when the row is tapped; "tvgName", "groupTitle"
            // and a boolean "favorites" must be present or the tap throws.
            val name = json.getString("name")
            val tvgName = json.getString("tvgName")
            val tvgLogo = json.getString("tvgLogo")
            val groupTitle = json.getString("groupTitle")
            val entry = json.getString("entry")
            val favorites = json.getBoolean("favorites")

            // Moves this channel to the front of the recent list before the selection is stored.
            addPlaylist(name, tvgName, tvgLogo, groupTitle, entry, favorites)

            val sharedPreferences =
                context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            // apply updates the in-memory preferences at once and writes to disk later, so a read
            // from these preferences right after sees the new values.
            sharedPreferences.edit()
                .putString(
                    "EntryPlaylistSelectAllFavoritesPlaylist", json.getString("entry")
                ).apply()
            sharedPreferences.edit()
                .putString(
                    "NamePlaylistSelectAllFavoritesPlaylist", json.getString("name")
                ).apply()

            // Hands control to the activity once the recent file and preferences are written.
            val mainActivity = mActivity
            mainActivity.startChannelsSelect()
        }
    }

    override fun getItemCount(): Int {
        return channels.length() // Returnează numărul de elemente din listă
    }


    /**
     * Walks every playlist listed under "playlists" in the index file namePlaylist and reads the
     * file named by its "name", using its "url" as the array key. In each file only the first item
     * matching both name and entry is changed, and that file is rewritten whole. Returns without
     * effect when the index file is absent or has no "playlists" array.
     */
    fun updateFavorites(name: String, entry: String, newValue: Boolean) {
        val file = readPlaylistFile(context)
        val dataArray = file?.optJSONArray("playlists") ?: return

        for (i in 0 until dataArray.length()) {
            val dataObject = dataArray.getJSONObject(i)
            val nameUrl = dataObject.getString("name")
            val urlPlaylist = dataObject.getString("url")
            // This shadows the index file; the item changed below belongs to this object, so
            // writing it saves the change. If two listed playlists both hold a matching item, both
            // files are rewritten.
            val file = readAllPlaylistsFile(context, nameUrl)
            // A missing playlist file gives an empty array, so that playlist is skipped without
            // writing.
            val filePlaylist = file?.optJSONArray(urlPlaylist) ?: JSONArray()
            for (j in 0 until filePlaylist.length()) {
                val playlist = filePlaylist.getJSONObject(j)
                if (playlist.getString("name") == name && playlist.getString("entry") == entry) {
                    playlist.put(
                        "favorites",
                        newValue
                    ) // Setează noul status de favorite

                    // Salvează fișierul actualizat
                    if (file != null) {
                        writeAllPlaylistsFile(context, nameUrl, file)
                    }
                    break
                }
            }
        }
    }

    /**
     * Looks only in the file and key chosen in preferences and returns the "favorites" flag of the
     * first item matching both name and entry; a missing file or no match gives false.
     */
    fun isFavorite(itemName: String, entry: String): Boolean {
        val sharedPreferences =
            context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val data0 = sharedPreferences.getString("FileNameSelectAllFavoritesPlaylist", "")
        val data1 = sharedPreferences.getString("UrlPlaySelectAllFavoritesPlaylist", "")
        if (data0 != null) {
            val file = readAllPlaylistsFile(context, data0)
            val filePlaylist = file?.optJSONArray(data1) ?: JSONArray()
            for (j in 0 until filePlaylist.length()) {
                val playlist = filePlaylist.getJSONObject(j)
                if (playlist.getString("name") == itemName && playlist.getString("entry") == entry) {
                    // Returnează starea de favorites
                    return playlist.getBoolean("favorites")
                }
            }

        }

        return false
    }

    /**
     * Reads the index file named namePlaylist whole; malformed content makes the JSONObject
     * constructor throw.
     */
    fun readPlaylistFile(context: Context): JSONObject? {
        val fileCategory = File(context.filesDir, namePlaylist)
        return if (fileCategory.exists()) {
            val content = fileCategory.readText()
            JSONObject(content)
        } else {
            null
        }
    }


    /**
     * Replaces the file's whole content with the serialized object; nothing is merged.
     */
    fun writeAllPlaylistsFile(context: Context, playlistName: String, jsonObject: JSONObject) {
        val file = File(context.filesDir, playlistName)
        file.writeText(jsonObject.toString())
    }

    fun readAllPlaylistsFile(context: Context, nameFile: String): JSONObject? {
        val file = File(context.filesDir, nameFile)
        return if (file.exists()) {
            val content = file.readText()
            JSONObject(content)
        } else {
            null
        }
    }

    /**
     * Replaces channels with the favorite items of the selected playlist, in file order. Items
     * without a "favorites" flag make getBoolean throw.
     */
    fun startChannels() {
        val sharedPreferences =
            context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val data0 = sharedPreferences.getString("FileNameSelectAllFavoritesPlaylist", "")
        val file = if (data0 != null) {
            readAllPlaylistsFile(context, data0)
        } else {
            null
        }
        val data1 = sharedPreferences.getString("UrlPlaySelectAllFavoritesPlaylist", "")
        // Same file and key as isFavorite, so icons and list contents agree.
        val filePlaylist = file?.optJSONArray(data1) ?: JSONArray()
        val FilePlaylistFinal = JSONArray()
        // Incarcam clipurile favorite din playlist
        for (j in 0 until filePlaylist.length()) {
            val playlist = filePlaylist.getJSONObject(j)
            // Citim starea de favorites
            val favorites = playlist.getBoolean("favorites")
            if (favorites == true) {
                FilePlaylistFinal.put(playlist)
            }
        }
        // Only the field changes; callers must notify the adapter themselves.
        channels = FilePlaylistFinal
    }

    fun addPlaylist(
        name: String,
        tvgName: String,
        tvgLogo: String,
        groupTitle: String,
        entry: String,
        favorites: Boolean
    ) {
        // The name joins the two constructor strings with no separator, e.g. fileName "a" and
        // namePlaylist "b" give "recentAllab".
        val fileNameRecentChannel = "recentAll" + fileName + namePlaylist
        println("5 FileNameRecentChannel $fileNameRecentChannel")
        val file = File(context.filesDir, fileNameRecentChannel)
        val jsonObject = if (file.exists()) {
            JSONObject(file.readText())
        } else {
            JSONObject()
        }
        val channelsArray = jsonObject.optJSONArray("channels") ?: JSONArray()

        // Creăm obiectul nou care va fi adăugat
        val newChannel = JSONObject().apply {
            put("name", name)
            put("tvgName", tvgName)
            put("tvgLogo", tvgLogo)
            put("groupTitle", groupTitle)
            put("entry", entry)
            put("favorites", favorites)
        }

        // Creăm un JSONArray nou care va conține noul obiect și toate obiectele existente care nu se potrivesc cu noul obiect
        val updatedChannelsArray = JSONArray().apply {
            // On an empty array, put at index 0 sets the first slot.
            put(0, newChannel) // Adăugăm noul obiect la index 0
            for (i in 0 until channelsArray.length()) {
                val channel = channelsArray.getJSONObject(i)
                // Verificăm dacă obiectul nu se potrivește cu noul obiect
                if (channel.getString("name") != name ||
                    channel.getString("tvgName") != tvgName ||
                    channel.getString("tvgLogo") != tvgLogo ||
                    channel.getString("groupTitle") != groupTitle ||
                    channel.getString("entry") != entry
                ) {
                    put(channel) // Adăugăm obiectul care nu se potrivește
                }
            }
        }

        // Actualizăm câmpul "channels" din jsonObject cu array-ul actualizat
        jsonObject.put("channels", updatedChannelsArray)

        // Scriem modificările în fișier
        file.writeText(jsonObject.toString())
    }

}
