/*
 * Shows the favorite channels of one playlist in a RecyclerView grid, with each row's name, heart
 * icon and Picasso-loaded logo taken from the JSON array the adapter is given. When a network is
 * active, tapping a row goes through the Application ad counter. Once the ad completes, it
 * broadcasts FINISH_ACTION, puts the channel at the front of the recent file, counts the launch in
 * player_start, stores the selection in myPrefs and starts
 * PlaylistActivityURLPlayUndefinedFavorites. Tapping the heart clears the stored flag in the file
 * named namePlaylist, under the urlPlay array, and drops the channel from the shown array. The
 * channels array is the only state the adapter replaces, and mActivity must be set before any tap.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_undefined_player_favorites

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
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
 * Favorite channels of the Undefined category. Each row is one channel object with name, tvgName,
 * tvgLogo, groupTitle, entry and favorites; getString and getBoolean throw if a key is missing.
 */
class selectFavoritesUndefinedChannelsAdapter(
    private var channels: JSONArray,
    val context: Context,
    val urlPlay: String,
    val namePlaylist: String,
    val fileName: String
) : RecyclerView.Adapter<selectFavoritesUndefinedChannelsAdapter.ViewHolder>() {
    /**
     * Must be set through setActivityCategoryPlaylist before any row is clicked, or the click
     * handler throws UninitializedPropertyAccessException.
     */
    lateinit var mActivity : ActivityCategoryPlaylist

    /**
     * Reads the whole recent file, builds the new list and writes it back. For example, with a
     * stored list [A, B, C], tapping B writes [B, A, C]. Tapping D on the first run, with no file
     * yet, writes {"channels":[D]}.
     */
    fun addPlaylist(name: String, tvgName: String, tvgLogo: String, groupTitle: String, entry: String, favorites: Boolean) {

        // The recent list is kept per playlist and file, as for every other grid.
        val FileNameRecentChannel = "recentAll$namePlaylist$fileName"
        val file = File(context.filesDir, FileNameRecentChannel)
        // An existing file that does not hold a JSON object throws JSONException here, so nothing
        // is recorded and the tap handler stops before the player starts.
        val jsonData = if (file.exists()) {
            JSONObject(file.readText())
        } else {
            JSONObject()
        }

        // optJSONArray gives null when the key is missing or is not an array, so either case
        // starts from an empty list.
        val channelsArray = jsonData.optJSONArray("channels") ?: JSONArray()

        val newChannelObject = JSONObject()
        newChannelObject.put("name", name)
        newChannelObject.put("tvgName", tvgName)
        newChannelObject.put("tvgLogo", tvgLogo)
        newChannelObject.put("groupTitle", groupTitle)
        newChannelObject.put("entry", entry)
        newChannelObject.put("favorites", favorites)

        // The clicked channel goes first; an older entry equal on the five string fields is dropped.
        val newChannelsArray = JSONArray()
        newChannelsArray.put(0, newChannelObject)

        // Each stored entry must have all five string keys, or getString throws and the file is
        // left as it was.
        for (i in 0 until channelsArray.length()) {
            val existingChannelObject = channelsArray.getJSONObject(i)
            if (existingChannelObject.getString("name") != name ||
                existingChannelObject.getString("tvgName") != tvgName ||
                existingChannelObject.getString("tvgLogo") != tvgLogo ||
                existingChannelObject.getString("groupTitle") != groupTitle ||
                existingChannelObject.getString("entry") != entry) {
                newChannelsArray.put(existingChannelObject)
            }
        }

        jsonData.put("channels", newChannelsArray)
        // The file is replaced as a whole, so the last writer wins if two writes overlap.
        file.writeText(jsonData.toString())
    }


    /**
     * Views are looked up once per inflated row. The layout must hold all five ids, because the
     * properties are declared non-null.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.textName)
        val linearLayoutItem: LinearLayout = itemView.findViewById(R.id.linearLayoutItem)
        val linearLayoutFavorite: LinearLayout = itemView.findViewById(R.id.linearLayoutFavorite)
        val imageFavorite: ImageView = itemView.findViewById(R.id.imageFavorite)
        val imageLogo: ImageView = itemView.findViewById(R.id.imageLogo)
    }

    override fun getItemCount(): Int {
        // The count follows channels, which the heart handler replaces with a filtered copy.
        return channels.length()
    }

    /**
     * The first entry matching both name and entry decides the result. A missing file or no match
     * gives false.
     */
    fun isFavorite(itemName: String, entry: String): Boolean {
        val fileContent = readAllPlaylistsFile(context)
        // Favorites are read from the file named namePlaylist, in the array stored under the key
        // urlPlay.
        val channelsArray = fileContent?.optJSONArray(urlPlay) ?: JSONArray()

        for (i in 0 until channelsArray.length()) {
            val jsonObject = channelsArray.getJSONObject(i)
            if (jsonObject.getString("name") == itemName && jsonObject.getString("entry") == entry) {
                return jsonObject.getBoolean("favorites")
            }
        }
        return false
    }

    /**
     * Relies on activeNetworkInfo. With no active network it returns false, and the row tap then
     * only shows the dialog.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val jsonObject = channels.getJSONObject(position)
        val name = jsonObject.getString("name")
        val entry = jsonObject.getString("entry")
        // The icon at bind time comes from the row's own favorites field. The heart handler, by
        // contrast, checks the playlist file.
        val favorites = jsonObject.getBoolean("favorites")

        holder.textName.text = name

        if (favorites){
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true))
        } else{
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select))
        }

        // An empty logo uses INVISIBLE rather than GONE, so the row keeps its layout space.
        if (jsonObject.getString("tvgLogo").length > 0){
            holder.imageLogo.visibility = View.VISIBLE
            Picasso.get().load(jsonObject.getString("tvgLogo")).into( holder.imageLogo)
        } else{
            holder.imageLogo.visibility = View.INVISIBLE
        }


        // The row drops to 20% opacity and fades back to full over 200 ms after a 200 ms delay, so
        // the feedback lasts about 400 ms.
        holder.linearLayoutItem.setOnClickListener {

            holder.linearLayoutItem.setAlpha(0.2f)

            val transitionAnimation: ViewPropertyAnimator = holder.linearLayoutItem.animate()
            transitionAnimation.setInterpolator(LinearInterpolator())
            transitionAnimation.setDuration(200)
            transitionAnimation.alpha(1.0f)
            transitionAnimation.setStartDelay(200)
            transitionAnimation.start()

            val isNetworkAvailable = isNetworkAvailable(context)

            if (!isNetworkAvailable){
                mActivity.showDialog(context)
            } else{
                val application = context.applicationContext as Application
                // Everything below runs only when the Application calls onAdComplete. Until then,
                // nothing is recorded and no activity starts.
                application.incrementAdClickCounterAndShowAd(mActivity, object : Application.AdCompletionCallback {
                    override fun onAdComplete() {
                        val intent = Intent(FINISH_ACTION)
                        // Sent through LocalBroadcastManager, so only receivers registered in this
                        // process get FINISH_ACTION, and it goes out before the new player is
                        // started.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

                        // Values are read again from the row object captured at bind time, so they
                        // match what the row showed.
                        val name = jsonObject.getString("name")
                        val tvgName = jsonObject.getString("tvgName")
                        val tvgLogo = jsonObject.getString("tvgLogo")
                        val groupTitle = jsonObject.getString("groupTitle")
                        val entry = jsonObject.getString("entry")
                        val favorites = jsonObject.getBoolean("favorites")

                        addPlaylist(name, tvgName, tvgLogo, groupTitle, entry, favorites)
                        val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
                        // player_start counts player launches. A missing value counts as 0, so the
                        // first launch stores 1.
                        val playerStart = sharedPreferences.getInt("player_start", 0)
                        sharedPreferences.edit().putInt("player_start", playerStart + 1).apply()

                        val intentPlayActivity = Intent(context, PlaylistActivityURLPlayUndefinedFavorites::class.java)
                        // The intent carries no extras. The selection is stored under these keys
                        // before the activity starts.
                        sharedPreferences.edit().putString("EntryPlaylistSelectUndefinedFavoritesPlaylist", jsonObject.getString("entry")).apply()
                        sharedPreferences.edit().putString("NamePlaylistSelectUndefinedFavoritesPlaylist", jsonObject.getString("name")).apply()
                        sharedPreferences.edit().putString("UrlPlaySelectUndefinedFavoritesPlaylist", urlPlay).apply()
                        // namePlaylist is stored under the FileName key and fileName under the
                        // dopFileName key, the reverse of their order in the recent file name.
                        sharedPreferences.edit().putString("FileNameSelectUndefinedFavoritesPlaylist", namePlaylist).apply()
                        sharedPreferences.edit().putString("dopFileNameSelectUndefinedFavoritesPlaylist", fileName).apply()
                        context.startActivity(intentPlayActivity)
                        // scrolValor gets the position from bind time, which can be stale after
                        // rows were removed and before the delayed refresh runs.
                        mActivity.scrolValor(position)

                    }
                })
            }
        }
        holder.linearLayoutFavorite.setOnClickListener {
            // Only unmarking is handled here. A row that is not a favorite in the file does
            // nothing when tapped.
            val isFavorite = isFavorite(name, entry)
            // This reads the playlist file. A row showing a filled heart whose stored flag is
            // false therefore does nothing here.
            if (isFavorite) {
                holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select))
                updateFavorites(name, entry, false)

                // The row leaves the shown list, which keeps its order and its category.
                val filteredArray = JSONArray()
                for (i in 0 until channels.length()) {
                    val ChannelsObject = channels.getJSONObject(i)
                    // A row is kept when either name or entry differs, so every row matching both
                    // is removed, not only the first. For example, [A, B, A2], where A2 has A's
                    // name and entry, becomes [B].
                    if (ChannelsObject.getString("name") != name || ChannelsObject.getString("entry") != entry) {
                        filteredArray.put(ChannelsObject)
                    }
                }
                channels = filteredArray
                // Only one position is announced, even when several rows were filtered out. The
                // later full refresh brings the view in line with channels.
                notifyItemRemoved(position)
                // The position was captured at bind time. The full refresh after 500 ms rebinds
                // every row, so later taps use current positions.
                Handler().postDelayed({
                    notifyDataSetChanged()
                }, 500)
            }
        }
    }

    /**
     * This grid always inflates the cub item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.plailist_channels_cub_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Returns null when the playlist file does not exist. A file holding invalid JSON throws.
     */
    fun readAllPlaylistsFile(context: Context): JSONObject? {
        val file = File(context.filesDir, namePlaylist)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }

    fun setActivityCategoryPlaylist(activity: ActivityCategoryPlaylist) {
        mActivity = activity
    }

    /**
     * Only the first entry matching name and entry is changed. The whole playlist file is then
     * rewritten.
     */
    fun updateFavorites(itemName: String, entry: String, newFavoritesValue: Boolean) {
        val fileContent = readAllPlaylistsFile(context)
        val channelsArray = fileContent?.optJSONArray(urlPlay) ?: JSONArray()

        // Only the array under urlPlay is searched, and the loop stops at the first match.
        for (i in 0 until channelsArray.length()) {
            val ChannelsObject = channelsArray.getJSONObject(i)
            if (ChannelsObject.getString("name") == itemName && ChannelsObject.getString("entry") == entry) {
                ChannelsObject.put("favorites", newFavoritesValue)
                break
            }
        }

        val file = File(context.filesDir, namePlaylist)
        // With no playlist file nothing is written, so the tap changes only the icon and the shown
        // list.
        if (fileContent != null) file.writeText(fileContent.toString())
    }
}
