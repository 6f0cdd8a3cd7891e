/*
 * Shows the recent channels of one playlist in a RecyclerView grid, taking each row's heart icon
 * from the file named namePlaylist, under the urlPlay array. The heart sets or clears that stored
 * flag, depending on its value at tap time. When a network is active, tapping a row waits for the
 * Application ad callback. It then broadcasts FINISH_ACTION, moves the channel to the front of the
 * recent file, counts player_start, stores the selection in myPrefs, scrolls the activity and
 * starts PlaylistActivityURLPlayRecentUndefined. The channels array is never replaced, so the rows
 * shown keep their order while this adapter lives.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_undefined_player_recent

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
 * Adapter for the recent channels of the Undefined category. Each item in channels must carry
 * name, entry, tvgName, tvgLogo, groupTitle and favorites, or getString/getBoolean throws
 * JSONException.
 */
class selectRecentUndefinedChannelsListAdapter(private val channels: JSONArray,
                                               val context: Context,
                                               val urlPlay: String,
                                               val namePlaylist: String,
                                               val fileName: String) : RecyclerView.Adapter<selectRecentUndefinedChannelsListAdapter.ViewHolder>() {
    /**
     * Must be set through setActivityCategoryPlaylist before any row is tapped; otherwise reading
     * it throws UninitializedPropertyAccessException.
     */
    lateinit var mActivity: ActivityCategoryPlaylist

    /**
     * The recent file is named "recentAll" + namePlaylist + fileName. For example, a stored list
     * [A, B, C] with B tapped becomes [B, A, C]. A first tap on D with no file writes
     * {"channels":[D]}.
     */
    fun addPlaylist(name: String, tvgName: String, tvgLogo: String, groupTitle: String, entry: String, favorites: Boolean) {
        //добавляет в историю канал
        val fileNameRecent = "recentAll" + namePlaylist + fileName
        val file = File(context.filesDir, fileNameRecent)

        val jsonObject = if (file.exists()) {
            // A file whose content is not a JSON object throws JSONException, which ends the tap
            // handler before any preference is written.
            JSONObject(file.readText())
        } else {
            JSONObject()
        }
        // A missing key, or a value that is not an array, starts from an empty list.
        val urlArray = jsonObject.optJSONArray("channels") ?: JSONArray()
        val newPlaylist = JSONObject()
        newPlaylist.put("name", name)
        newPlaylist.put("tvgName", tvgName)
        newPlaylist.put("tvgLogo", tvgLogo)
        newPlaylist.put("groupTitle", groupTitle)
        newPlaylist.put("entry", entry)
        newPlaylist.put("favorites", favorites)
        val newUrlArray = JSONArray()
        // The tapped channel always goes first; an older entry equal on the five string fields
        // is dropped.
        newUrlArray.put(0, newPlaylist)
        // Every stored entry needs all five string keys, or getString throws while the list is
        // rebuilt.
        for (i in 0 until urlArray.length()) {
            val url = urlArray.getJSONObject(i)
            if (url.getString("name") != name || url.getString("tvgName") != tvgName ||
                url.getString("tvgLogo") != tvgLogo || url.getString("groupTitle") != groupTitle || url.getString("entry") != entry) {
                newUrlArray.put(url)
            }
        }
        jsonObject.put("channels", newUrlArray)
        // The whole file is rewritten with the rebuilt list.
        file.writeText(jsonObject.toString())
    }

    override fun getItemCount(): Int {
        // The count stays fixed because channels is read-only here.
        return channels.length()
    }

    fun isFavorite(itemName: String, entry: String): Boolean {
        val jsonData = readAllPlaylistsFile(context)
        // Favorites live in the namePlaylist file, in the array under the urlPlay key. A missing
        // file or key yields an empty array and so false.
        val jsonArray = jsonData?.optJSONArray(urlPlay) ?: JSONArray()

        for (i in 0 until jsonArray.length()) {
            val currentJsonObject = jsonArray.getJSONObject(i)
            if (currentJsonObject.getString("name") == itemName && currentJsonObject.getString("entry") == entry) {
                return currentJsonObject.getBoolean("favorites")
            }
        }

        return false
    }

    /**
     * Uses activeNetworkInfo. It returns false when there is no active network or that network is
     * not connected.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    override fun onBindViewHolder(holder: selectRecentUndefinedChannelsListAdapter.ViewHolder, position: Int) {
        val jsonObject = channels.getJSONObject(position)
        // Every bind calls isFavorite, which reads and parses the whole namePlaylist file for each
        // row shown.
        val name = jsonObject.getString("name")

        val entry = jsonObject.getString("entry")
        holder.textName.text = name

        // The icon comes from the playlist file, not from this item's own favorites field.
        if (isFavorite(name, entry)) {
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true))
        } else {
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select))
        }

        holder.linearLayoutFavorite.setOnClickListener {
            // The toggle goes by the stored flag read now, not by the icon. A stored true clears
            // the flag, and anything else sets it.
            val isFavorite = isFavorite(name, entry)
            if (isFavorite) {
                holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select))
                updateFavorites(name, entry, false)
            } else {
                holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true))
                updateFavorites(name, entry, true)
            }
        }
        // A non-empty tvgLogo is passed to Picasso as the image address. An empty one hides the
        // view but keeps its space.
        if (jsonObject.getString("tvgLogo").length > 0) {
            holder.imageLogo.visibility = View.VISIBLE
            Picasso.get().load(jsonObject.getString("tvgLogo")).into(holder.imageLogo)
        } else {
            holder.imageLogo.visibility = View.INVISIBLE
        }

        holder.linearLayoutItem.setOnClickListener {

            // The row fades from 20% opacity back to full over 200 ms after a 200 ms delay.
            holder.linearLayoutItem.alpha = 0.2f
            val animator = holder.linearLayoutItem.animate()
            animator.interpolator = LinearInterpolator()
            animator.duration = 200
            animator.alpha(1f)
            animator.setStartDelay(200)
            animator.start()

            val isNetworkAvail = isNetworkAvailable(context)

            // When offline, only the activity's dialog is shown. The recent list and preferences
            // are left untouched.
            if (!isNetworkAvail) {
                mActivity.showDialog(context)
            } else {
                val app = context.applicationContext as Application
                // The code below runs only once Application reports that the ad has completed.
                app.incrementAdClickCounterAndShowAd(mActivity, object :
                    Application.AdCompletionCallback {
                    override fun onAdComplete() {
                        val intent = Intent(FINISH_ACTION)
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

                        // Values come from the row object captured at bind time.
                        val name = jsonObject.getString("name")
                        val tvgName = jsonObject.getString("tvgName")
                        val tvgLogo = jsonObject.getString("tvgLogo")
                        val groupTitle = jsonObject.getString("groupTitle")
                        val entry = jsonObject.getString("entry")
                        val favorites = jsonObject.getBoolean("favorites")
                        addPlaylist(name, tvgName, tvgLogo, groupTitle, entry, favorites)

                        val sharedPreferences =
                            context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
                        // A missing counter reads as 0, so the first launch stores 1.
                        val counter = sharedPreferences.getInt("player_start", 0)
                        sharedPreferences.edit().putInt("player_start", counter + 1).apply()

                        val playlistIntent =
                            Intent(context, PlaylistActivityURLPlayRecentUndefined::class.java)
                        // The selection reaches PlaylistActivityURLPlayRecentUndefined through these
                        // preferences, not intent extras. The player reads the file names under
                        // the UndefinedAll keys.
                        sharedPreferences.edit()
                            .putString(
                                "EntryPlaylistSelectUndefinedRecentPlaylist",
                                jsonObject.getString("entry")
                            ).apply()
                        sharedPreferences.edit()
                            .putString(
                                "NamePlaylistSelectUndefinedRecentPlaylist",
                                jsonObject.getString("name")
                            ).apply()
                        // PlaylistUrlRecentUndefinedListDialogAdapter.isFavorite reads the array
                        // key from this preference.
                        sharedPreferences.edit()
                            .putString("UrlPlaySelectUndefinedRecentPlaylist", urlPlay).apply()
                        sharedPreferences.edit()
                            .putString("FileNameSelectUndefinedAllPlaylist", namePlaylist).apply()
                        // PlaylistUrlRecentUndefinedListDialogAdapter reads this value to find its
                        // index file and to name the recent file.
                        sharedPreferences.edit()
                            .putString("dopFileNameSelectUndefinedAllPlaylist", fileName).apply()
                        // Here the activity scrolls before the player starts, using the position
                        // from bind time.
                        mActivity.scrolValor(position)
                        context.startActivity(playlistIntent)
                    }
                })
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): selectRecentUndefinedChannelsListAdapter.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // This grid always inflates the cub item layout.
        val view = inflater.inflate(R.layout.plailist_channels_cub_item, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.textName)
        val linearLayoutItem: LinearLayout = itemView.findViewById(R.id.linearLayoutItem)
        val linearLayoutFavorite: LinearLayout = itemView.findViewById(R.id.linearLayoutFavorite)
        val imageFavorite: ImageView = itemView.findViewById(R.id.imageFavorite)
        val imageLogo: ImageView = itemView.findViewById(R.id.imageLogo)
    }

    fun readAllPlaylistsFile(context: Context): JSONObject? {
        // Returns null when the file is absent. A file with invalid JSON throws JSONException.
        val file = File(context.filesDir, namePlaylist)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }

    /**
     * This must be called before the first row or heart tap, because the row tap handler reads
     * mActivity.
     */
    fun setActivityCategoryPlaylist(activity: ActivityCategoryPlaylist) {
        this.mActivity = activity
    }

    /**
     * Reads the namePlaylist file, changes the first entry in the urlPlay array that matches both
     * name and entry, and writes the file back.
     */
    fun updateFavorites(itemName: String, entry: String, newFavoritesValue: Boolean) {
        val jsonData = readAllPlaylistsFile(context)
        val jsonArray = jsonData?.optJSONArray(urlPlay) ?: JSONArray()

        for (i in 0 until jsonArray.length()) {
            val currentJsonObject = jsonArray.getJSONObject(i)
            if (currentJsonObject.getString("name") == itemName && currentJsonObject.getString("entry") == entry) {
                currentJsonObject.put("favorites", newFavoritesValue)
                // Only the first item matching name and entry is updated.
                break
            }
        }

        // The file is rewritten whenever it exists, even when no entry matched. A missing file is
        // not created.
        if (jsonData != null) File(context.filesDir, namePlaylist).writeText(jsonData.toString())
    }
}
