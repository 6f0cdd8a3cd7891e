/*
 * Shows a list of recently played channels from a JSON array and opens the player for the one
 * tapped. Favorite marks are read from and written back to a JSON file in app storage named by
 * namePlaylist, under the array keyed by urlPlay, not taken from the item data. A tap first checks
 * the network, then waits for the Application's ad callback; only then does it broadcast
 * FINISH_ACTION, move the channel to the front of a per-playlist history file, store the selection
 * in the "myPrefs" SharedPreferences and start PlaylistActivityURLPlayAllRecent.
 * setActivityCategoryPlaylist must be called before any item is tapped.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_recent

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.Application
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.ActivityCategoryPlaylist
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_ACTION

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

/**
 * Adapter for the recent-channels list. Each item in channels must carry name, entry, tvgName,
 * tvgLogo, groupTitle and favorites, or getString/getBoolean throws JSONException.
 */
class selectAllRecentChannelsAdapter(private val channels: JSONArray,
                                     val context: Context,
                                     val urlPlay: String,
                                     val namePlaylist: String,
                                     val fileName: String) : RecyclerView.Adapter<selectAllRecentChannelsAdapter.ViewHolder>() {
    /**
     * Set only by setActivityCategoryPlaylist and read only inside the item tap handler, so a tap
     * before that call throws UninitializedPropertyAccessException.
     */
    lateinit var mActivity: ActivityCategoryPlaylist

    fun addPlaylist(name: String, tvgName: String, tvgLogo: String, groupTitle: String, entry: String, favorites: Boolean) {
        //добавляет в историю канал
        val fileNameRecent = "recentAll" + namePlaylist + fileName
        // The history file name joins both constructor names, e.g. namePlaylist "tv" and fileName
        // "x" give "recentAlltvx".
        println("9 FileNameRecentChannel $fileNameRecent")
        val file = File(context.filesDir, fileNameRecent)

        //добавляет историю канала в файл без повтора
        val jsonObject = if (file.exists()) {
            // An existing file that is not a valid JSON object makes this throw JSONException.
            JSONObject(file.readText())
        } else {
            JSONObject()
        }
        // With no "channels" key the old list is empty, so the first call writes a one-element
        // list.
        val urlArray = jsonObject.optJSONArray("channels") ?: JSONArray()
        val newPlaylist = JSONObject()
        newPlaylist.put("name", name)
        newPlaylist.put("tvgName", tvgName)
        newPlaylist.put("tvgLogo", tvgLogo)
        newPlaylist.put("groupTitle", groupTitle)
        newPlaylist.put("entry", entry)
        newPlaylist.put("favorites", favorites)
        val newUrlArray = JSONArray()
        // The new channel always goes first; older entries follow in their previous order.
        newUrlArray.put(0, newPlaylist)
        for (i in 0 until urlArray.length()) {
            val url = urlArray.getJSONObject(i)
            // An old entry is kept if any of the five text fields differs, so an exact repeat is
            // dropped and replaced by the new copy at the front. Favorites is not compared.
            // Example: [A, B, C] plus B gives [B, A, C].
            if (url.getString("name") != name || url.getString("tvgName") != tvgName ||
                url.getString("tvgLogo") != tvgLogo || url.getString("groupTitle") != groupTitle || url.getString("entry") != entry) {
                newUrlArray.put(url)
            }
        }
        jsonObject.put("channels", newUrlArray)
        val jsonString = jsonObject.toString()
        // The whole file is rewritten each time, and nothing here trims the list.
        file.writeText(jsonString)
    }

    override fun getItemCount(): Int {
        return channels.length()
    }

    /**
     * Rereads and parses the playlist file on every call. A missing file, missing urlPlay key or
     * no entry with both the same name and entry all give false; otherwise the first match
     * decides.
     */
    fun isFavorite(itemName: String, entry: String): Boolean {
        val jsonData = readAllPlaylistsFile(context)
        val jsonArray = jsonData?.optJSONArray(urlPlay) ?: JSONArray()

        for (i in 0 until jsonArray.length()) {
            val currentJsonObject = jsonArray.getJSONObject(i)
            val currentItemName = currentJsonObject.getString("name")
            val currentEntry = currentJsonObject.getString("entry")

            if (currentItemName == itemName && currentEntry == entry) {
                return currentJsonObject.getBoolean("favorites")
            }
        }

        return false
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when there is no active network, which also gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    override fun onBindViewHolder(holder: selectAllRecentChannelsAdapter.ViewHolder, position: Int) {
        val jsonObject = channels.getJSONObject(position)
        val name = jsonObject.getString("name")

        val entry = jsonObject.getString("entry")
        holder.textName.text = name



        // The icon follows the playlist file, not the item's own "favorites" field.
        if (isFavorite(name, entry)) {
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true))
        } else {
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select))
        }

        holder.linearLayoutFavorite.setOnClickListener {

            // The tap toggles against the stored value, not the icon on screen.
            val isFavorite = isFavorite(name, entry)
            if (isFavorite) {
                holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select))
                updateFavorites(name, entry, false)
            } else {
                holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true))
                updateFavorites(name, entry, true)
            }
            // Reads the file again after writing so the icon shows what was stored. If the channel
            // is not in the playlist file, updateFavorites changes nothing and this resets the
            // icon to not-selected.
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, if (isFavorite(name, entry)) R.drawable.ic_favorite_select_true else R.drawable.ic_favorite_no_select))
        }
        if (jsonObject.getString("tvgLogo").length > 0) {
            holder.imageLogo.visibility = View.VISIBLE
            Picasso.get().load(jsonObject.getString("tvgLogo")).into(holder.imageLogo)
        } else {
            // INVISIBLE keeps the logo's space so rows stay aligned when a channel has no logo.
            holder.imageLogo.visibility = View.INVISIBLE
        }

        holder.linearLayoutItem.setOnClickListener {

            // Dims the row at once, then fades it back to full opacity over 200 ms after a 200 ms
            // delay.
            holder.linearLayoutItem.alpha = 0.2f
            val animator = holder.linearLayoutItem.animate()
            animator.interpolator = LinearInterpolator()
            animator.duration = 200
            animator.alpha(1f)
            animator.setStartDelay(200)
            animator.start()

            val isNetworkAvail = isNetworkAvailable(context)

            if (!isNetworkAvail) {
                // Offline taps show the activity's dialog and record nothing.
                mActivity.showDialog(context)
            } else {
                val app = context.applicationContext as Application
                // Everything below runs only when the ad flow reports completion, not at tap time.
                app.incrementAdClickCounterAndShowAd(mActivity, object :
                    Application.AdCompletionCallback {
                    override fun onAdComplete() {
                        val intent = Intent(FINISH_ACTION)
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

                        // These shadow the outer name and entry but read the same item object.
                        val name = jsonObject.getString("name")
                        val tvgName = jsonObject.getString("tvgName")
                        val tvgLogo = jsonObject.getString("tvgLogo")
                        val groupTitle = jsonObject.getString("groupTitle")
                        val entry = jsonObject.getString("entry")
                        // Taken from the item data, so the history keeps the item's own flag
                        // rather than the playlist file's.
                        val favorites = jsonObject.getBoolean("favorites")
                        addPlaylist(name, tvgName, tvgLogo, groupTitle, entry, favorites)

                        val sharedPreferences =
                            context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
                        // Defaults to 0, so the first start stores 1.
                        val counter = sharedPreferences.getInt("player_start", 0)
                        val newCounter = counter + 1
                        sharedPreferences.edit().putInt("player_start", newCounter).apply()

                        // The intent carries no extras; the player gets its selection from the
                        // preferences written below, all applied before startActivity.
                        val playlistIntent =
                            Intent(context, PlaylistActivityURLPlayAllRecent::class.java)
                        sharedPreferences.edit()
                            .putString(
                                "EntryPlaylistSelectAllRecentPlaylist",
                                jsonObject.getString("entry")
                            ).apply()
                        sharedPreferences.edit()
                            .putString(
                                "NamePlaylistSelectAllRecentPlaylist",
                                jsonObject.getString("name")
                            ).apply()
                        sharedPreferences.edit()
                            .putString("UrlPlaySelectAllRecentPlaylist", urlPlay).apply()
                        // The value stored under the FileName key is namePlaylist, and the one
                        // under the dopFileName key is fileName.
                        sharedPreferences.edit()
                            .putString("FileNameSelectAllRecentPlaylist", namePlaylist).apply()
                        sharedPreferences.edit()
                            .putString("dopFileNameSelectAllRecentPlaylist", fileName).apply()
                        // position is the one captured when this row was bound.
                        mActivity.scrolValor(position)
                        context.startActivity(playlistIntent)
                    }
                })
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): selectAllRecentChannelsAdapter.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches item views itself.
        val view = inflater.inflate(R.layout.plailist_channels_cub_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Looks up the row views once so binding does not search the view tree each time.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.textName)
        val linearLayoutItem: LinearLayout = itemView.findViewById(R.id.linearLayoutItem)
        val linearLayoutFavorite: LinearLayout = itemView.findViewById(R.id.linearLayoutFavorite)
        val imageFavorite: ImageView = itemView.findViewById(R.id.imageFavorite)
        val imageLogo: ImageView = itemView.findViewById(R.id.imageLogo)
    }

    /**
     * The file is named namePlaylist in filesDir; absent gives null, and invalid JSON throws
     * JSONException.
     */
    fun readAllPlaylistsFile(context: Context): JSONObject? {
        val file = File(context.filesDir, namePlaylist)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }

    /**
     * Must run before the first tap, since the tap handler uses mActivity.
     */
    fun setActivityCategoryPlaylist(activity: ActivityCategoryPlaylist) {
        this.mActivity = activity
    }

    /**
     * Only the first entry matching both name and entry is changed; any later duplicates keep
     * their old flag.
     */
    fun updateFavorites(itemName: String, entry: String, newFavoritesValue: Boolean) {
        val jsonData = readAllPlaylistsFile(context)
        val jsonArray = jsonData?.optJSONArray(urlPlay) ?: JSONArray()

        for (i in 0 until jsonArray.length()) {
            val currentJsonObject = jsonArray.getJSONObject(i)
            val currentItemName = currentJsonObject.getString("name")
            val currentEntry = currentJsonObject.getString("entry")

            if (currentItemName == itemName && currentEntry == entry) {
                currentJsonObject.put("favorites", newFavoritesValue)
                break
            }
        }

        // With no file nothing is written; with a file, the whole object is written back even when
        // no entry matched.
        if (jsonData != null) File(context.filesDir, namePlaylist).writeText(jsonData.toString())
    }
}
