/*
 * Shows a group's recent channels as list rows or grid cells, marks each as a favorite by reading
 * a playlist file, and on a heart tap rewrites that flag in every playlist named by an index file.
 * A tap on the row moves the channel to the front of the recent file, stores its entry and name in
 * the "myPrefs" preferences, and asks the owning activity to start it. State is shared only
 * through files in filesDir and "myPrefs" keys. setPlaylistActivityURLPlayRecentGroup must run
 * before any tap, because mActivity is lateinit and reading it unset throws
 * UninitializedPropertyAccessException.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_group_title_player_recent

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
 * fileName is used twice: as the playlist file that isFavorite reads, and as the middle part of
 * the recent file name built in addPlaylist.
 */
class PlaylistUrlGroupRecentListDialogAdapter(
    private var channels: JSONArray,
    val context: Context,
    val linOrCub:Boolean,
    val fileName:String

) : RecyclerView.Adapter<PlaylistUrlGroupRecentListDialogAdapter.ViewHolder>() {

    private lateinit var mActivity: PlaylistActivityURLPlayRecentGroup

    override fun getItemCount(): Int {
        return channels.length()
    }

    /**
     * Every bind reads and parses the playlist file from disk through isFavorite, so the heart
     * shows the stored value rather than any cached state.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val channel = channels.getJSONObject(position)

        val nameTextCh = channel.getString("name")
                val entry = channel.getString("entry")

        holder.textName.text = nameTextCh
        val favorite:Boolean = isFavorite(nameTextCh,entry)
        if ((favorite)){
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true))
        }else{
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select))

        }

        holder.linearLayoutFavorite.setOnClickListener {
            // The tap asks the file again instead of using the favorite value read at bind time,
            // so repeated taps toggle against whatever was last written.
            if (isFavorite(nameTextCh,entry)){
                holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select))
                updateFavorites(nameTextCh,entry,false)
                // Reloads the adapter's channels from the activity after the write; the array is
                // swapped but no notify call is made here.
                startChannels()

            }else{
                holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true))
                updateFavorites(nameTextCh,entry,true)
                startChannels()
            }
        }


        // getString throws JSONException when the key is missing, so every recent entry must carry
        // tvgLogo, even as an empty string.
        if (channel.getString("tvgLogo").length>0){

            holder.imageLogo.visibility = View.VISIBLE
            Picasso.get()
                .load(channel.getString("tvgLogo")).into(holder.imageLogo)



        }else{
            // INVISIBLE rather than GONE keeps the cell's size the same whether or not there is a
            // logo.
            holder.imageLogo.visibility = View.INVISIBLE

        }



        holder.linearLayoutItem.setOnClickListener {
            // The row drops to 20% opacity, waits 200 ms, then fades back to full over 200 ms, so
            // the feedback lasts 400 ms in all.
            holder.linearLayoutItem.alpha = 0.2f
            val animationBuilder = holder.linearLayoutItem.animate()
            animationBuilder.setInterpolator(LinearInterpolator())
            animationBuilder.setDuration((200).toLong())
            animationBuilder.alpha(1.0f)
            animationBuilder.setStartDelay((200).toLong())
            animationBuilder.start()

            // The recent file is updated first, so the channel already sits at index 0 when the
            // activity starts it.
            addPlaylist(channel.getString("name"),
                channel.getString("tvgName"),
                channel.getString("tvgLogo"),
                channel.getString("groupTitle"),
                channel.getString("entry"),
                channel.getBoolean("favorites")
            )


            val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            // apply() updates the in-memory preferences at once and writes to disk later, so
            // startChannelsSelect below already sees both new values.
            sharedPreferences.edit().putString("EntryPlaylistSelectAllRecentGroupPlaylist",channel.getString("entry")).apply()
            sharedPreferences.edit().putString("NamePlaylistSelectAllRecentGroupPlaylist",channel.getString("name")).apply()


            mActivity.startChannelsSelect( )


        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val viewLin = inflater.inflate(R.layout.plailist_channels_lin_item, parent,
            false)
        val viewCub =
            inflater.inflate(R.layout.plailist_channels_cub_item, parent, false)
        // true picks the linear row layout, false the cube layout; only one view is returned.
        if (linOrCub){
            return ViewHolder(viewLin)
        }else{
            return ViewHolder(viewCub)
        }

    }

    /**
     * Both item layouts must contain every one of these IDs, since each lookup is assigned to a
     * non-null property.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.textName)
        val linearLayoutItem: LinearLayout = itemView.findViewById(R.id.linearLayoutItem)
        val linearLayoutFavorite: LinearLayout =
            itemView.findViewById(R.id.linearLayoutFavorite)
        val imageFavorite: ImageView = itemView.findViewById(R.id.imageFavorite)

        val imageLogo: ImageView = itemView.findViewById(R.id.imageLogo)


    }


    /**
     * Reads the index file named by the dopFileNameSelectAllRecentGroupPlaylist preference; a
     * missing file gives null, and bad JSON throws JSONException.
     */
    fun readPlaylistFile( context: Context): JSONObject? {
        val fileName = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            .getString("dopFileNameSelectAllRecentGroupPlaylist", "")!!
        val file = File(context.filesDir, fileName)

        return if (file.exists()) {
            val jsonString = file.readText()
            JSONObject(jsonString)
        } else {
            // Возвращаем null, если файла нет
            null
        }
    }

    /**
     * For each playlist listed in the index file, this opens the file named after that playlist
     * and takes the array stored under its url. It sets favorites on the first item matching both
     * name and entry. That file is rewritten only when a match is found.
     */
    fun updateFavorites( name: String, entry:String, newValue:Boolean) {
        val jsonObjectPlaylistUrl =readPlaylistFile((context))
        val itemsPlaylistUrl = jsonObjectPlaylistUrl?.optJSONArray("playlists")


        if (itemsPlaylistUrl != null) {
            for (j in 0 until itemsPlaylistUrl.length()) {
                val jsonObject = itemsPlaylistUrl.getJSONObject(j)
                val namePlaylist: String = jsonObject.getString("name")
                val url: String = jsonObject.getString("url")
                val jsonObjectCategory  =   readAllPlaylistsFile(context,namePlaylist)
                // A playlist whose file is missing or has no array under its url gives an empty
                // array, and that playlist is skipped.
                val items = jsonObjectCategory?.optJSONArray(url) ?: JSONArray()

                for (i in 0 until items.length()) {
                    val item = items.getJSONObject(i)

                    if (item.getString("name") == name && item.getString("entry") ==entry) {
                        // Обновляем значение поля "favorites"
                        item.put("favorites", newValue)

                        // This is always non-null here, since a non-empty items array could only
                        // have come from this object.
                        if (jsonObjectCategory != null) {
                            writeAllPlaylistsFile(context, namePlaylist, jsonObjectCategory )
                        }

                        // The break ends the search only in this playlist; the outer loop goes on,
                        // so the same channel is updated in every playlist that holds it.
                        break // Выходим из цикла, так как значение обновлено

                    }
                }
            }
        }



    }




    fun setPlaylistActivityURLPlayRecentGroup(activity: PlaylistActivityURLPlayRecentGroup) {
        mActivity = activity
    }


    /**
     * The whole file is replaced with the object's compact JSON text; nothing is merged.
     */
    fun writeAllPlaylistsFile(context: Context, playlistName: String, jsonObject: JSONObject) {
        val fileName = playlistName
        val file = File(context.filesDir, fileName)

        // Сохраняем все плейлисты в формате JSON
        val allPlaylistJsonString = jsonObject.toString()
        file.writeText(allPlaylistJsonString)
    }

    fun readAllPlaylistsFile(context: Context, nameFile:String): JSONObject? {
        val fileName = nameFile
        val file = File(context.filesDir, fileName)

        return if (file.exists()) {
            val jsonString = file.readText()
            JSONObject(jsonString)
        } else {
            // Возвращаем null, если файла нет
            null
        }
    }

    /**
     * Looks only in the file named fileName, under the array keyed by the
     * UrlPlaySelectAllRecentGroupPlaylist preference. A missing file, key or matching item returns
     * false.
     */
    fun isFavorite(itemName: String, entry: String): Boolean {
        val jsonObjectCategory =   readAllPlaylistsFile(context,fileName)
        val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val nameUrlKey = sharedPreferences.getString("UrlPlaySelectAllRecentGroupPlaylist", "")


        val items = if (jsonObjectCategory == null) {
            JSONArray()
        }else {
            jsonObjectCategory.optJSONArray(nameUrlKey) ?: JSONArray()
        }

        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)

            if (item.getString("name") == itemName && item.getString("entry") == entry) {
                return item.getBoolean("favorites")

            }

        }

        return false

    }

    /**
     * Replaces channels with the player's list, the group's recent channels read again.
     */
    fun startChannels() {
        // The activity reloads first, so AllChannelsList holds the new list when it is read; null
        // keeps the old array.
        mActivity.startChannels()
        val items: JSONArray? = mActivity.AllChannelsList

        if (items != null)
        {
            channels = items
        }


    }

    /**
     * Puts the tapped channel at the front and keeps the others in their order. With a stored list
     * [B, A, C], tapping A writes [A, B, C]. An old entry is dropped only when name, tvgName,
     * tvgLogo, groupTitle and entry all match. Favorites is not compared, so a copy that differs
     * only in that flag is still replaced by the new one.
     */
    fun addPlaylist(
        name: String,
        tvgName: String,
        tvgLogo:  String,
        groupTitle:  String,
        entry:  String,
        favorites: Boolean

    ) {
        val sharedPreferences =
            context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        // The name is "recentAll", then fileName, then the dopFileNameSelectAllRecentGroupPlaylist
        // preference (empty when unset), with no separators.
        val FileNameRecentChannel =  "recentAll" +fileName +sharedPreferences.getString("dopFileNameSelectAllRecentGroupPlaylist","")
        println("17 FileNameRecentChannel $FileNameRecentChannel")

        val file = File(context.filesDir, FileNameRecentChannel)

        val allPlaylistsJsonObject: JSONObject = if (file.exists()) {
            val jsonString = file.readText()
            JSONObject(jsonString)
        } else {
            JSONObject()
        }

        // A missing file or "channels" key starts from an empty list, so the first tap writes a
        // one-item list.
        val items = allPlaylistsJsonObject.optJSONArray("channels") ?: JSONArray()

        val newPlaylistObject = JSONObject()
        newPlaylistObject.put("name", name)
        newPlaylistObject.put("tvgName", tvgName)
        newPlaylistObject.put("tvgLogo", tvgLogo)
        newPlaylistObject.put("groupTitle", groupTitle)
        newPlaylistObject.put("entry", entry)
        newPlaylistObject.put("favorites", favorites)
        val namePlaylistsArray = JSONArray()
        namePlaylistsArray.put(0, newPlaylistObject)

        // Other entries are copied unchanged and the list is not trimmed, so it keeps one entry
        // for each distinct channel ever tapped.
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            if (item.getString("name") != name || item.getString("tvgName") != tvgName
                || item.getString("tvgLogo") != tvgLogo
                || item.getString("groupTitle") != groupTitle
                || item.getString("entry") != entry
                ){
                namePlaylistsArray.put(item)

            }
        }

        allPlaylistsJsonObject.put("channels", namePlaylistsArray)

        val allPlaylistJsonString = allPlaylistsJsonObject.toString()
        file.writeText(allPlaylistJsonString)
    }





}
