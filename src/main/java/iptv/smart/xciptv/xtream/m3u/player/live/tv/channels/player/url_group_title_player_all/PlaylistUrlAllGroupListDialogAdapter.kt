/*
 * Shows a list of channel JSON objects in either a linear or a grid row layout, and lets the user
 * mark favorites or open a channel. Favorite flags are kept in per-playlist files. The file named
 * by namePlaylist lists playlists, and each playlist's name is also the file that holds its
 * channels under its url key. getFavorites and updateFavorites follow that chain. A row click
 * records the channel in a recent-channels file, stores its entry and name in the "myPrefs"
 * preferences and asks the host activity to start it. After a favorite toggle, startChannels
 * reloads channelList from the file and group saved in those preferences.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_group_title_player_all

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

class PlaylistUrlAllGroupListDialogAdapter(
    private var channelList: JSONArray,
    val context : Context,
    val linOrCub:Boolean,
    val fileName: String,
    val namePlaylist:String
    ) : RecyclerView.Adapter<PlaylistUrlAllGroupListDialogAdapter.ViewHolder>() {
    /**
     * Must be set through setActivityURLPlayAllGroup before any row is clicked. The click handler
     * calls startChannelsSelect on it, and reading an unset lateinit throws.
     */
    private lateinit var mActivity : ActivityURLPlayAllGroup
    /**
     * Scans every playlist listed in namePlaylist. Each playlist's own file is named by its "name"
     * and holds its channels under its "url". Returns the favorites flag of the first channel
     * matching both name and entry, or null when none matches.
     */
    fun getFavorites(name:String,entry:String): Boolean? {
        val root: JSONObject? = readPlaylistFile(context)
        val playlists = root?.optJSONArray("playlists")
        if(playlists!=null) {
            for (i in 0 until playlists.length()) {
                val playlist = playlists.getJSONObject(i)
                val nameR= playlist.getString("name")
                val urlR = playlist.getString("url")
                val rootAll: JSONObject? =   readAllPlaylistsFile(context,nameR)
                val playlistsAll = rootAll?.optJSONArray(urlR)?: JSONArray()
                for (j in 0 until playlistsAll.length()) {
                    val playlistAll = playlistsAll.getJSONObject(j)
                    val namePlaylistAll = playlistAll.getString("name")
                    val entryPlaylistAll = playlistAll.getString("entry")
                    if(namePlaylistAll==name&&entryPlaylistAll==entry){
                        return playlistAll.getBoolean("favorites")
                    }
                }
            }
        }
        return  null
    }


    /**
     * Both row layouts use this holder, so each id is looked up in whichever layout was inflated.
     */
    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val textName = itemView.findViewById<TextView>(R.id.textName)
        val linearLayoutItem = itemView.findViewById<LinearLayout>(R.id.linearLayoutItem)
        val linearLayoutFavorite = itemView.findViewById<LinearLayout>(R.id.linearLayoutFavorite)

        val imageFavorite = itemView.findViewById<ImageView>(R.id.imageFavorite)
        val imageLogo = itemView.findViewById<ImageView>(R.id.imageLogo)

    }

    override fun getItemCount(): Int {
       return channelList.length()
    }
    /**
     * Keeps a most-recent-first list in a file named "recentAll" + fileName + namePlaylist. For
     * example, fileName "A" and namePlaylist "B" give the file recentAllAB.
     */
    fun addPlaylist(name:String,tvgName:String,tvgLogo:String,groupTitle:String,entry:String,favorites:Boolean) {
        val nameFile="recentAll" + fileName + namePlaylist
        println("11 FileNameRecentChannel $nameFile")
        val file = File(context.filesDir, nameFile)
        val root: JSONObject = if (file.exists()) {
            JSONObject(file.readText())
        } else {
            JSONObject()
        }
        val playlists = root.optJSONArray("channels") ?: JSONArray()
        val newPlaylist = JSONObject().apply {
            put("name", name)
            put("tvgName", tvgName)
            put("tvgLogo", tvgLogo)
            put("groupTitle", groupTitle)
            put("entry", entry)
            put("favorites", favorites)
        }
        // The selected channel goes first, followed by the other recent channels without duplicates
        val updatedPlaylists = JSONArray()
        updatedPlaylists.put(0, newPlaylist)
        for (i in 0 until playlists.length()) {
            val playlist = playlists.getJSONObject(i)
            // Two entries count as the same channel when name, tvgName, tvgLogo, groupTitle and
            // entry all match. The favorites flag is not compared, so an older copy with a
            // different flag is still dropped.
            if (!(playlist.getString("name") == name &&
                        playlist.getString("tvgName") == tvgName &&
                        playlist.getString("tvgLogo")== tvgLogo&&
                        playlist.getString("groupTitle")== groupTitle &&
                        playlist.getString("entry")== entry)
            ) {
                updatedPlaylists.put(playlist)
            }
        }
        root.put("channels", updatedPlaylists)
        // The whole file is rewritten each time, and no size limit is applied, so the list grows
        // with every distinct channel.
        file.writeText(root.toString())
    }
    /**
     * Uses the same search as getFavorites, but changes the flag in the parsed object and writes
     * that playlist's whole file back.
     */
    fun updateFavorites(name:String,entry:String,newValue:Boolean){
        val root: JSONObject? = readPlaylistFile(context)
        val playlists = root?.optJSONArray("playlists")
        if(playlists!=null) {
            for (i in 0 until playlists.length()) {
                val playlist = playlists.getJSONObject(i)
                val nameR= playlist.getString("name")
                val urlR = playlist.getString("url")
                val rootAll: JSONObject? =   readAllPlaylistsFile(context,nameR)
                val playlistsAll = rootAll?.optJSONArray(urlR)?: JSONArray()
                for (j in 0 until playlistsAll.length()) {
                    val playlistAll = playlistsAll.getJSONObject(j)
                    val namePlaylistAll = playlistAll.getString("name")
                    val entryPlaylistAll = playlistAll.getString("entry")
                    if(namePlaylistAll==name&&entryPlaylistAll==entry){
                        playlistAll.put("favorites",newValue )
                        // rootAll cannot be null here, because an absent file gives an empty array
                        // and no match. The check only narrows the nullable type.
                        if (rootAll != null) {
                            writeAllPlaylistsFile(context,nameR, rootAll)
                        }
                        // Leaves only the inner loop, so the first match in each listed playlist
                        // is updated. getFavorites, by contrast, returns on the first match
                        // overall.
                        break
                    }
                }

            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = channelList.getJSONObject(position)
        val name = item.getString("name")
        val entry = item.getString("entry")

        holder.textName.text = name

        // The first icon comes from the flag stored in the list item itself.
        if(item.getBoolean("favorites")){
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true))
        }else{
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select))
        }
        holder.linearLayoutFavorite.setOnClickListener(){
            // The current state is read from the files rather than from item. A null result, when
            // no playlist holds the channel, falls into the else branch and marks the channel as a
            // favorite.
            if(getFavorites(name,entry)==true){
                holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select))
                updateFavorites(name,entry,false)
                // Rebuilds channelList from the file named in FileNameAllGroup, keeping channels of
                // the saved group.
                startChannels()
            }else{
                holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true))
                updateFavorites(name,entry,true)
                startChannels()
            }
        }
        val url = item.getString("tvgLogo")
        // An empty tvgLogo hides the logo with INVISIBLE, which keeps its space in the layout.
        if(url.length>0) {
            holder.imageLogo.visibility = View.VISIBLE

            Picasso.get().load(item.getString("tvgLogo")).into(holder.imageLogo)

        } else{
            holder.imageLogo.visibility = View.INVISIBLE

        }
        holder.linearLayoutItem.setOnClickListener(){

            // Dims the row to 20% opacity, then after a 200 ms delay fades it back to full over
            // 200 ms, about 400 ms in all.
            holder.linearLayoutItem.setAlpha(0.2F)
            val animation = holder.linearLayoutItem.animate()
            animation.setInterpolator(LinearInterpolator())
            animation.duration = 200
            animation.alpha(1.0F)
            animation.startDelay = 200
            animation.start()
            val i1 = item.getString("name")
            val i2 = item.getString("tvgName")
                        val i3 = item.getString("tvgLogo")
                        val i4 = item.getString("groupTitle")
                        val i5 = item.getString("entry")
            // Records the channel with the favorites flag stored in item, which may differ from
            // the flag in the playlist files after a toggle.
            addPlaylist(i1,i2,i3,i4,i5,item.getBoolean("favorites"))
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so startChannelsSelect can already read both values.
            val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            sharedPreferences.edit().putString("EntryPlaylistAllGroup", item.getString("entry")).apply()
            sharedPreferences.edit().putString("NamePlaylistAllGroup", item.getString("name")).apply()
            mActivity.startChannelsSelect()

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Both layouts are inflated. linOrCub picks the linear one when true and the grid one when
        // false.
        val viewLin: View = inflater.inflate(R.layout.plailist_channels_lin_item, parent, false)
        val viewCub: View = inflater.inflate(R.layout.plailist_channels_cub_item, parent, false)
        if (linOrCub){
            return ViewHolder(viewLin)
        }else{
            return ViewHolder(viewCub)
        }
    }
    /**
     * Overwrites the whole file named playlistName with the serialized object.
     */
    fun writeAllPlaylistsFile(context: Context,playlistName:String, jsonObject: JSONObject) {
        val file = File(context.filesDir, playlistName)
        file.writeText(jsonObject.toString())
    }
    fun readAllPlaylistsFile(context: Context,nameFile:String): JSONObject? {
        val file = File(context.filesDir, nameFile)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else null
    }
    fun readPlaylistFile(context: Context): JSONObject? {
        val file = File(context.filesDir, namePlaylist)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else null
    }
    /**
     * Unlike readPlaylistFile, this takes the file name from the FileNameAllGroup preference, so
     * it reads whichever playlist file was last stored there.
     */
    fun readPlaylistFileAc(context: Context): JSONObject? {
        val sharedPreferences2 = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val FileNameAllGroup = sharedPreferences2.getString("FileNameAllGroup", "")


        val file = File(context.filesDir, FileNameAllGroup)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else null
    }

    fun setActivityURLPlayAllGroup(activity:ActivityURLPlayAllGroup)
    {
        this.mActivity = activity
    }
    /**
     * Reads the playlist url and group title from preferences. Channels under that url key with a
     * matching group replace channelList, and notifyDataSetChanged rebinds all rows so the new
     * favorite icons show. Example: a saved group "Sports;HD" matches a channel whose groupTitle
     * is "Sports;FHD".
     */
    fun startChannels() {
        val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val UrlPlayAllGroup = sharedPreferences.getString("UrlPlayAllGroup", "")
        val GroupTitlePlaylistAllGroup = sharedPreferences.getString("GroupTitlePlaylistAllGroup", "")

            val root: JSONObject? = readPlaylistFileAc(context)
            val channels = root?.optJSONArray(UrlPlayAllGroup) ?: JSONArray()
            val channelsPlaylist2 = JSONArray()
            for (j in 0 until channels.length()) {
                val channel = channels.getJSONObject(j)
                // This compares the part of groupTitle before the first ';', as the grid does.
                if(channel.getString("groupTitle").split(";")[0]==GroupTitlePlaylistAllGroup!!.split(";")[0]){
                    channelsPlaylist2.put(channel)
                }
            }
            channelList =channelsPlaylist2
            notifyDataSetChanged()

    }
}
