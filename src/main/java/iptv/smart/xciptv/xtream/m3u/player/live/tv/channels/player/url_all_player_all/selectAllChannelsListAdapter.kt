/*
 * Shows a JSON array of channels in a RecyclerView and lets each row either toggle a favorite flag
 * or open the player. Favorite flags are read from and written to the playlist file named by
 * namePlaylist, inside the array stored under the key urlPlay. A row tap runs the ad flow in
 * Application, and its completion callback adds the channel to the top of a recent-channels file,
 * saves the player's inputs in SharedPreferences and starts PlaylistActivityURLPlayAll.
 * setActivityCategoryPlaylist must be called before any row is tapped, because the tap handler
 * uses the lateinit mActivity.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all

import android.app.Activity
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

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

/**
 * channelList holds channel objects with the keys name, tvgName, tvgLogo, groupTitle, entry and
 * favorites. Reading a row throws JSONException if any key is missing.
 */
class selectAllChannelsListAdapter(private var channelList: JSONArray,
                                   val context: Context,
                                   val urlPlay: String,
                                   val namePlaylist: String,
                                   val fileName: String,
                                   val activity: Activity) :
    RecyclerView.Adapter<selectAllChannelsListAdapter.ViewHolder>() {


    /**
     * Rewrites the recent-channels file with the given channel first, followed by every stored
     * channel that differs from it in at least one of the five string fields. The favorites flag
     * is not part of the match. For example, stored [A, B, C] plus B gives [B, A, C]. The list has
     * no length limit, and a stored entry missing one of those keys throws JSONException.
     */
    fun addPlaylist(
        name: String,
        tvgName: String,
        tvgLogo: String,
        groupTitle: String,
        entry: String,
        favorites: Boolean
    ) {
        // The fileName on the right is the constructor property, because the local one is not in
        // scope yet. The file name therefore joins "recentAll", the playlist name and that
        // property.
        val fileName = "recentAll"+namePlaylist+fileName

        println("1 FileNameRecentChannel "+fileName)
        val file = File(context.filesDir, fileName)

        // Читаем существующие данные
        val existingData = if (file.exists()) {
            // A file whose text is not a JSON object makes this throw, so nothing is written.
            JSONObject(file.readText())
        } else {
            JSONObject()
        }

        // Получаем массив channels или создаем новый
        val channels = existingData.optJSONArray("channels") ?: JSONArray()

        // Создаем новый элемент канала
        val newChannel = JSONObject().apply {
            put("name", name)
            put("tvgName", tvgName)
            put("tvgLogo", tvgLogo)
            put("groupTitle", groupTitle)
            put("entry", entry)
            put("favorites", favorites)
        }

        // Создаем новый массив для сохранения обновленных данных
        val updatedChannels = JSONArray()
        // On the empty array, index 0 is the next free slot, so this has the same effect as an
        // append.
        updatedChannels.put(0, newChannel) // Добавляем новый элемент в начало

        // Добавляем существующие каналы, исключая дубликаты
        for (i in 0 until channels.length()) {
            val channel = channels.getJSONObject(i)
            if (channel.getString("name") == name &&
                channel.getString("tvgName") == tvgName &&
                channel.getString("tvgLogo") == tvgLogo &&
                channel.getString("groupTitle") == groupTitle &&
                channel.getString("entry") == entry) {
                // Дубликат найден, пропускаем его
                continue
            }
            // Kept entries keep their stored order behind the new one.
            updatedChannels.put(channel)
        }

        // Обновляем JSON объект
        existingData.put("channels", updatedChannels)

        // Записываем обновленные данные в файл
        file.writeText(existingData.toString())
    }

    /**
     * Used for the offline dialog, the ad call and scrolValor. Accessing it before
     * setActivityCategoryPlaylist throws UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: ActivityCategoryPlaylist

    fun setActivityCategoryPlaylist(activity: ActivityCategoryPlaylist) {
        mActivity = activity
    }
    /**
     * Holds the views of plailist_channels_cub_item, so binding does not repeat findViewById.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.textName)
        val linearLayoutItem:LinearLayout = itemView.findViewById(R.id.linearLayoutItem)
        val linearLayoutFavorite:LinearLayout = itemView.findViewById(R.id.linearLayoutFavorite)
        val imageFavorite: ImageView = itemView.findViewById(R.id.imageFavorite)
        val imageLogo: ImageView = itemView.findViewById(R.id.imageLogo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.plailist_channels_cub_item, parent, false)
        return ViewHolder(view)
    }




    /**
     * Fills the row from channelList and installs fresh click listeners on every bind. This
     * replaces the listeners left by the holder's previous position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val jsonObject = channelList.getJSONObject(position)
        val itemName = jsonObject.getString("name")
        val entryURL = jsonObject.getString("entry")
        holder.textName.text = itemName
        val isFavorite = jsonObject.getBoolean("favorites")
        if (isFavorite) {
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true))
        } else {
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select))
        }

        // The toggle reads the current flag from the playlist file through isFavorite, not from
        // the value captured at bind. A channel absent from that file counts as not favorite, so
        // the click marks it favorite.
        holder.linearLayoutFavorite.setOnClickListener {
            if (isFavorite(itemName, entryURL)) {
                val newFavoritesValue = false
                holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select))
                updateFavorites(itemName, entryURL, newFavoritesValue)
                // The bound item takes the new flag so that later binds show it.
                jsonObject.put("favorites", newFavoritesValue)
            } else {
                val newFavoritesValue = true
                holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true))
                updateFavorites(itemName, entryURL, newFavoritesValue)
                jsonObject.put("favorites", newFavoritesValue)
            }
        }
        
        // An empty tvgLogo hides the logo as INVISIBLE, which keeps its space in the layout.
        if(jsonObject.getString("tvgLogo").length>0) {
            holder.imageLogo.visibility = ImageView.VISIBLE
            Picasso.get().load(jsonObject.getString("tvgLogo"))
                .into(holder.imageLogo)
        } else {
            holder.imageLogo.visibility = ImageView.INVISIBLE
        }
        // The tap first fades the row back from 0.2 to full opacity over 200 ms, after a 200 ms
        // delay.
        holder.linearLayoutItem.setOnClickListener{

            holder.linearLayoutItem.alpha = 0.2f
            holder.linearLayoutItem.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1.0f)
                .setStartDelay(200)
                .start()

            // When offline, only the dialog is shown: no ad runs, and no recent entry or player
            // launch happens.
            if(!isNetworkAvailable(context)) {
                mActivity.showDialog(context)
            } else {

                val appContext = context.applicationContext as Application
                // Everything below runs only when Application invokes onAdComplete. It reads the
                // row object at that time, so it sees any favorite toggle made after binding.
                appContext.incrementAdClickCounterAndShowAd(mActivity, object : Application.AdCompletionCallback {
                    override fun onAdComplete() {
                        // Runs once the ad has completed
                        val intent = Intent(FINISH_ACTION)
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                        val name = jsonObject.getString("name")
                        val tvgName = jsonObject.getString("tvgName")
                        val tvgLogo = jsonObject.getString("tvgLogo")
                        val groupTitle = jsonObject.getString("groupTitle")
                        val entry = jsonObject.getString("entry")
                        val favorites = jsonObject.getBoolean("favorites")
                        // favorites comes from the row object that the favorite listener updates,
                        // so the recent entry stores the latest shown flag.
                        addPlaylist(name, tvgName, tvgLogo, groupTitle, entry, favorites)
                        val sharedPreferences =
                            context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
                        // Counts player launches across sessions, starting from 0 when the key is
                        // absent.
                        var counterClickPlayer = sharedPreferences.getInt("player_start", 0)


                        counterClickPlayer++
                        sharedPreferences.edit().putInt("player_start", counterClickPlayer).apply()
                        // The player receives its inputs through these SharedPreferences keys
                        // rather than intent extras. apply updates the in-memory preferences at
                        // once, so the started activity can read them.
                        val playerIntent = Intent(context, PlaylistActivityURLPlayAll::class.java)
                        sharedPreferences.edit().putString("EntryPlaylistSelectAllPlaylist", jsonObject.getString("entry")).apply()
                        sharedPreferences.edit().putString("NamePlaylistSelectAllPlaylist", jsonObject.getString("name")).apply()
                        sharedPreferences.edit().putString("UrlPlaySelectAllPlaylist", urlPlay).apply()
                        sharedPreferences.edit().putString("FileNameSelectAllPlaylist", namePlaylist).apply()
                        sharedPreferences.edit().putString("dopFileNameAllPlaylist", fileName).apply()
                        context.startActivity(playerIntent)
                        // position is the adapter position captured when this row was bound, not
                        // recomputed at tap time.
                        mActivity.scrolValor(position)
                    }
                })


            }
        }
    }

    // Method to get the number of items in the channelList array
    override fun getItemCount(): Int {
        return channelList.length()
    }



    /**
     * Reads the playlist file named namePlaylist and returns null only when it does not exist.
     * Text that is not a JSON object throws.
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
     * Scans the array under urlPlay and returns the favorites flag of the first entry matching
     * both name and entry. A missing file, key or match gives false.
     */
    fun isFavorite(itemName: String, entry: String):Boolean {
        val allData = readAllPlaylistsFile(context)
        var plailistArray = allData?.optJSONArray(urlPlay) ?: JSONArray()
        // Проверяем, существует ли уже запись с таким же именем и entry
        for (i in 0 until plailistArray.length()) {
            val item = plailistArray.getJSONObject(i)
            if (item.getString("name") == itemName && item.getString("entry") == entry) {
                // Если запись найдена, возвращаем её параметр favorites
                val isFavorite = item.getBoolean("favorites")
                return isFavorite
            }
        }
        return false

    }

    /**
     * Changes the flag of the first matching entry and then saves the whole playlist object.
     */
    fun updateFavorites(itemName: String, entry: String, newFavoritesValue: Boolean) {
        // 1. Read the contents of the file into a JSONObject
        val allData = readAllPlaylistsFile(context)
        // optJSONArray returns the array held inside allData, so changing an item here changes
        // allData, and the write below persists it.
        var plailistArray = allData?.optJSONArray(urlPlay) ?: JSONArray()
        // 2. Iterate through the array to find the matching item and update its "favorites" value
        for (i in 0 until plailistArray.length()) {
            val item = plailistArray.getJSONObject(i)
            // Both name and entry must match; entries equal only by name are left alone.
            if (item.getString("name") == itemName && item.getString("entry") == entry) {
                item.put("favorites", newFavoritesValue)
                break // Exit the loop once the item is found and updated
            }
        }
        // 3. Write the updated JSONObject back to the file
        if (allData != null) File(context.filesDir, namePlaylist).writeText(allData.toString())
    }

    /**
     * Returns true only when a default network exists and reports itself connected.
     * activeNetworkInfo is null when there is none.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

}
