/*
 * Shows a list of channels held in a JSONArray as rows with a name, an optional logo and a
 * favorite toggle. Toggling a favorite flips the flag on the bound JSON item and rewrites the
 * matching entry in the internal-storage file named by namePlaylist, under the array keyed by
 * urlPlay. Tapping a row checks connectivity, then goes through the Application's ad counter. When
 * that finishes, it records the channel as most recent, stores the selection in SharedPreferences
 * and starts ActivityURLPlayAllGroup. setActivityCategoryPlaylist must be called before any row is
 * tapped, because both the offline path and the completion path use mActivity.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_group_title_player_all

import android.annotation.SuppressLint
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
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_ACTION

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every object in channels must hold name, entry, favorites, tvgLogo, tvgName and groupTitle; a
 * missing key makes getString or getBoolean throw JSONException during bind or on tap.
 */
class selectAllGroupChannelsListAdapter(
    private var channels: JSONArray,
    val context: Context,
    val urlPlay:String,
    val namePlaylist:String,
    val fileName:String
): RecyclerView.Adapter<selectAllGroupChannelsListAdapter.ViewHolder>() {
    /**
     * Reading this before setActivityCategoryPlaylist has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivity: ActivityCategoryPlaylist

    fun setActivityCategoryPlaylist(activity: ActivityCategoryPlaylist) {
        this.mActivity = activity
    }
    override fun getItemCount(): Int {
        return channels.length()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passes attachToRoot false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R.layout.plailist_channels_cub_item, parent, false)
        return ViewHolder(view)
    }
    @SuppressLint("SetTextI18n", "ClickableViewAccessibility", "CheckResult",
        "ResourceAsColor"
    )
    /**
     * Both click listeners are reassigned on every bind, so a recycled holder never keeps the
     * listeners of the row it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = channels.getJSONObject(position)
        val name = item.getString("name")
        val entry = item.getString("entry")
        holder.textName.setText(name)

        // The starting icon comes from the in-memory item, not from the playlist file.
        if(item.getBoolean("favorites")){
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true))
        }else{
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select))
        }

        holder.linearLayoutFavorite.setOnClickListener {
            // The branch is chosen by the flag stored in the playlist file, not by the in-memory
            // item; if the file or the channel is absent, isFavorite gives false and the tap takes
            // the "mark as favorite" branch.
            if(isFavorite(name, entry)){
                holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select))
                updateFavorites(name,entry,false)
                // The bound item takes the new flag so later binds see it; this row's icon is set
                // directly above, with no rebind.
                item.put("favorites", false)
            }else{
                holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true))
                updateFavorites(name,entry,true)
                item.put("favorites", true)
            }
        }
        val logoLink = item.getString("tvgLogo")

        // INVISIBLE rather than GONE keeps the logo's space, so names stay aligned whether or not
        // a row has a logo.
        if(logoLink.length > 0){
            holder.imageLogo.visibility = View.VISIBLE
            Picasso
                .get()
                .load(item.getString("tvgLogo"))
                .into(holder.imageLogo)
        }else{
            holder.imageLogo.visibility = View.INVISIBLE
        }
        holder.linearLayoutItem.setOnClickListener {

            // Tap feedback: the row drops to 0.2 alpha, waits 200 ms, then fades linearly back to
            // 1 over another 200 ms, 400 ms in all.
            holder.linearLayoutItem.alpha= 0.2f
            val animator = holder.linearLayoutItem.animate()
            animator.setInterpolator(LinearInterpolator())
            animator.setDuration(200)
            animator.alpha(1f)
            animator.setStartDelay(200)
            animator.start()

            // When offline, the activity shows its dialog and the tap ends before the ad counter
            // and navigation.
            val isNetworkAvail = isNetworkAvailable(context)
            if(!isNetworkAvail){
                mActivity.showDialog(context)
                return@setOnClickListener
            }

            // Получаем ApplicationContext и вызываем метод счетчика
            (context.applicationContext as Application).incrementAdClickCounterAndShowAd(
                mActivity as Activity,
                object : Application.AdCompletionCallback {
                    // All the navigation work runs only inside this callback, so it waits for the
                    // ad step to report completion.
                    override fun onAdComplete() {
                        // Sent through LocalBroadcastManager, so only receivers registered in this
                        // app for FINISH_ACTION get it.
                        val intent = Intent(FINISH_ACTION)
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

                        // Reads from the item captured at bind time, so favorites reflects any
                        // toggle made on this row since then.
                        val name = item.getString("name")
                        val tvgName = item.getString("tvgName")
                        val tvgLogo = item.getString("tvgLogo")
                        val groupTitle = item.getString("groupTitle")
                        val entry = item.getString("entry")
                        val favorites = item.getBoolean("favorites")
                        addPlaylist(name, tvgName, tvgLogo, groupTitle, entry, favorites)
                        // Получаем доступ к SharedPreferences
                        val sharedPref = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
                        // Defaults to 0 when the key is absent, so the first play stores 1.
                        val player_start = sharedPref.getInt("player_start", 0)
                        // Увеличиваем счётчик запусков плеера
                        sharedPref.edit().putInt("player_start", player_start + 1).apply()

                        val intent1 = Intent(context, ActivityURLPlayAllGroup::class.java)
                        // The selection reaches the next activity through these preference keys,
                        // not intent extras; apply updates the in-memory preferences at once, so
                        // they are readable when the activity starts. FileNameAllGroup receives
                        // namePlaylist and dopFileNameAllGroup receives fileName.
                        sharedPref.edit().putString("EntryPlaylistAllGroup", item.getString("entry")).apply()
                        sharedPref.edit().putString("NamePlaylistAllGroup", item.getString("name")).apply()
                        sharedPref.edit().putString("GroupTitlePlaylistAllGroup", item.getString("groupTitle")).apply()
                        sharedPref.edit().putString("UrlPlayAllGroup", urlPlay).apply()
                        sharedPref.edit().putString("FileNameAllGroup", namePlaylist).apply()
                        sharedPref.edit().putString("dopFileNameAllGroup", fileName).apply()
                        val activity: ActivityCategoryPlaylist = mActivity
                        // Passes the position this holder was bound at to the activity before the
                        // new activity is started.
                        activity.scrolValor(position)
                        context.startActivity(intent1)

                    }
                }
            )


        }
    }
    /**
     * Re-reads and parses the whole file on every call and returns the flag of the first entry
     * matching both name and entry; a missing file, a missing urlPlay key or no match all give
     * false.
     */
    fun isFavorite(itemName: String, entry:String): Boolean {
        val allFiles = readAllPlaylistsFile(context)
        val channelsArray = allFiles?.optJSONArray(urlPlay) ?: JSONArray()
        println("vadimB0o3")
        for (i in 0 until channelsArray.length()) {
            val item = channelsArray.getJSONObject(i)
            if (item.getString("name") == itemName && item.getString("entry") == entry) {
                val res = item.getBoolean("favorites")
                return  res
            }
        }
        return false
    }
    /**
     * Gives true only when an active network exists and reports itself connected.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
    /**
     * A file that exists but holds invalid JSON makes the JSONObject constructor throw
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
     * Only the first entry matching name and entry is changed. With no file, nothing is written;
     * with no urlPlay array, the file is rewritten with the same content, re-serialized.
     */
    fun updateFavorites(itemName: String, entry:String, newFavoritesValue: Boolean) {
        val allFiles = readAllPlaylistsFile(context)
        val channelsArray = allFiles?.optJSONArray(urlPlay) ?: JSONArray()
        for (i in 0 until channelsArray.length()) {
            val item = channelsArray.getJSONObject(i)
            if (item.getString("name") == itemName && item.getString("entry") == entry) {
                // Обновляем поле favorites
                item.put("favorites", newFavoritesValue)
                break
            }
        }
        // Сохраняем изменения обратно в файл плейлиста
        val file = File(context.filesDir, namePlaylist)
        if (allFiles != null) file.writeText(allFiles.toString())
    }


    @SuppressLint("CheckResult")
    fun addPlaylist(name: String, tvgName: String, tvgLogo: String, groupTitle:String, entry:String, favorites:Boolean)
    {
        // The recent list is kept per playlist and group; for example namePlaylist "list1" and
        // fileName "news" give "recentAlllist1news".
        var fileNameRecent = "recentAll"+namePlaylist+fileName
        println("12 FileNameRecentChannel $fileNameRecent")
        val playlistsFile = File(context.filesDir, fileNameRecent)
        // Check if the recent channels file exists
        val existingJsonObject: JSONObject = if (playlistsFile.exists()) {
            JSONObject(playlistsFile.readText())
        } else {
            // Create a new JSON object if the file doesn't exist
            JSONObject()
        }
        // A file without a "channels" key starts from an empty list.
        val channelsArray = existingJsonObject.optJSONArray("channels") ?: JSONArray()
        val newItem = JSONObject()
        newItem.put("name", name)
        newItem.put("tvgName", tvgName)
        newItem.put("tvgLogo", tvgLogo)
        newItem.put("groupTitle", groupTitle)
        newItem.put("entry", entry)
        newItem.put("favorites", favorites)
        // Создаем новый массив и добавляем в него новый элемент
        val newArray = JSONArray()
        // The played channel always goes to index 0, ahead of the older entries.
        newArray.put(0, newItem)
        // Копируем остальные элементы
        for (i in 0 until channelsArray.length()) {
            val item = channelsArray.getJSONObject(i)
            // An older entry equal on all five text fields is dropped (favorites is not compared),
            // so replaying a channel moves it to the front; stored [B, A] and playing A gives [A,
            // B]. The list has no size limit.
            if (
                !(item.getString("name") == name &&
                        item.getString("tvgName") == tvgName &&
                        item.getString("tvgLogo") == tvgLogo &&
                        item.getString("groupTitle") == groupTitle &&
                        item.getString("entry") == entry)
                ){
                newArray.put(item)
            }

        }

        // Обновляем JSONObject
        existingJsonObject.put("channels", newArray)

        // Save the updated JSONObject back to the file
        playlistsFile.writeText(existingJsonObject.toString())
    }

    /**
     * Looks up each row view once per holder, so binds reuse the references.
     */
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R.id.textName)
        val linearLayoutItem: LinearLayout = itemView.findViewById(iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R.id.linearLayoutItem)
        val linearLayoutFavorite: LinearLayout = itemView.findViewById(iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R.id.linearLayoutFavorite)
        val imageFavorite: ImageView = itemView.findViewById(iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R.id.imageFavorite)
        val imageLogo: ImageView = itemView.findViewById(iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R.id.imageLogo)
    }
}
