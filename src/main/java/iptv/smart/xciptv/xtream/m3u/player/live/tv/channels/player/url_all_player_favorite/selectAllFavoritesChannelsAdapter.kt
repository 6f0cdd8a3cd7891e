/*
 * Shows a JSON array of channels as a scrolling list, with a favorite star on each row. Tapping a
 * row while a network is up goes through the Application's ad counter. Its callback then
 * broadcasts FINISH_ACTION, moves the channel to the front of a recent-channels file and stores
 * the selection in the "myPrefs" preferences before starting the player screen. Tapping the star
 * of a favorite clears its flag in the playlist file, which is stored under namePlaylist with its
 * channels under the urlPlay key. The shown list is then rebuilt from that file's remaining
 * favorites. setActivityCategoryPlaylist must run before any row tap, because the click path uses
 * mActivity.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_favorite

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
 * channels is the array being displayed, and the star handler swaps it for a new one. namePlaylist
 * names the playlist file in filesDir and, together with fileName, forms the recent-channels file
 * name.
 */
class selectAllFavoritesChannelsAdapter(
    private var channels: JSONArray,
    val context: Context,
    val urlPlay: String,
    val namePlaylist: String,
    val fileName: String
) : RecyclerView.Adapter<selectAllFavoritesChannelsAdapter.ViewHolder>() {
    /**
     * Reading this before setActivityCategoryPlaylist assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivity : ActivityCategoryPlaylist
    /**
     * Puts the channel first in the recent file and drops any older copy of it, then rewrites the
     * whole file.
     */
    @SuppressLint("SuspiciousIndentation")
    fun addPlaylist(name: String, tvgName: String, tvgLogo: String, groupTitle: String, entry: String, favorites: Boolean) {

        // For example, namePlaylist "list1" and fileName "x" give the file "recentAlllist1x".
        val FileNameRecentChannel = "recentAll$namePlaylist$fileName"
        println("6 FileNameRecentChannel "+ FileNameRecentChannel)
        val file = File(context.filesDir, FileNameRecentChannel)
        // A missing file starts from an empty object, while a file that holds invalid JSON makes
        // JSONObject throw.
        val jsonData = if (file.exists()) {
            val content = file.readText()
            JSONObject(content)
        } else {
            JSONObject()
        }

        // Отримуємо масив каналів або створюємо новий, якщо він відсутній
        val channelsArray = jsonData.optJSONArray("channels") ?: JSONArray()

        // Створюємо новий канал
        val newChannelObject = JSONObject()
        newChannelObject.put("name", name)
        newChannelObject.put("tvgName", tvgName)
        newChannelObject.put("tvgLogo", tvgLogo)
        newChannelObject.put("groupTitle", groupTitle)
        newChannelObject.put("entry", entry)
        newChannelObject.put("favorites", favorites)

        // Створюємо новий масив, в якому перший елемент - новий канал, а решта - існуючі канали
        val newChannelsArray = JSONArray()
        // The new channel sits at index 0, so the recent list is ordered from newest to oldest.
        newChannelsArray.put(0, newChannelObject)

        for (i in 0 until channelsArray.length()) {
            val existingChannelObject = channelsArray.getJSONObject(i)
            // An older entry is dropped only when all five text fields match, and the favorites
            // flag is ignored. For example, choosing B from the recent list [A, B] gives [B, A].
            // Any of these fields missing from a stored entry makes getString throw.
            if (existingChannelObject.getString("name") != name ||
                existingChannelObject.getString("tvgName") != tvgName ||
                existingChannelObject.getString("tvgLogo") != tvgLogo ||
                existingChannelObject.getString("groupTitle") != groupTitle ||
                existingChannelObject.getString("entry") != entry) {
                newChannelsArray.put(existingChannelObject)
            }
        }


        // Only the "channels" key is replaced, and any other keys in the file are kept.
        jsonData.put("channels", newChannelsArray)

        // Записуємо JSON-дані назад у файл
        file.writeText(jsonData.toString())
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.textName)
        val linearLayoutItem: LinearLayout = itemView.findViewById(R.id.linearLayoutItem)
        val linearLayoutFavorite: LinearLayout = itemView.findViewById(R.id.linearLayoutFavorite)
        val imageFavorite: ImageView = itemView.findViewById(R.id.imageFavorite)
        val imageLogo: ImageView = itemView.findViewById(R.id.imageLogo)


    }

    override fun getItemCount(): Int {
        return channels.length()
    }
    /**
     * Reads the playlist file again on every call and returns the favorites flag of the first
     * entry matching both name and entry. It returns false when the file, the urlPlay array or a
     * matching entry is absent.
     */
    fun isFavorite(itemName: String, entry: String): Boolean {
        val fileContent = readAllPlaylistsFile(context)
        val channelsArray = fileContent?.optJSONArray(urlPlay) ?: JSONArray()

        for (i in 0 until channelsArray.length()) {
            val jsonObject = channelsArray.getJSONObject(i)
            if (jsonObject.getString("name") == itemName && jsonObject.getString("entry") == entry) {
                return jsonObject.getBoolean("favorites")
            }
        }
        return false
    }
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no default network, and that counts as offline.
        val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The star's first state comes from this row's own JSON, not from the playlist file.
        val jsonObject = channels.getJSONObject(position)
        val name = jsonObject.getString("name")
        val entry = jsonObject.getString("entry")
        val favorites = jsonObject.getBoolean("favorites")

        holder.textName.text = name

        if (favorites){
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true))
        } else{
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select))
        }

        // An empty logo string hides the image with INVISIBLE, so the row keeps its layout space.
        if (jsonObject.getString("tvgLogo").length > 0){
            holder.imageLogo.visibility = View.VISIBLE
            Picasso.get().load(jsonObject.getString("tvgLogo")).into( holder.imageLogo)
        } else{
            holder.imageLogo.visibility = View.INVISIBLE
        }


        holder.linearLayoutItem.setOnClickListener {

            // Press feedback: alpha drops to 0.2 at once, then after a 200 ms delay fades back to
            // 1.0 over 200 ms.
            holder.linearLayoutItem.setAlpha(0.2f);

            val transitionAnimation: ViewPropertyAnimator = holder.linearLayoutItem.animate();
            transitionAnimation.setInterpolator(LinearInterpolator());
            transitionAnimation.setDuration(200);
            transitionAnimation.alpha(1.0f);
            transitionAnimation.setStartDelay(200)
            transitionAnimation.start();

            val isNetworkAvailable = isNetworkAvailable(context)

            // When offline, only the dialog is shown, and no file, preference or activity is
            // touched.
            if (!isNetworkAvailable){
                mActivity.showDialog(context)
            } else{
                val application = context.applicationContext as Application
                // Everything that follows runs only when the Application calls onAdComplete.
                application.incrementAdClickCounterAndShowAd(mActivity, object : Application.AdCompletionCallback {
                    override fun onAdComplete() {
                        val intent = Intent(FINISH_ACTION)
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

                        // These values come from the JSON object captured when the row was bound.
                        val name = jsonObject.getString("name")
                        val tvgName = jsonObject.getString("tvgName")
                        val tvgLogo = jsonObject.getString("tvgLogo")
                        val groupTitle = jsonObject.getString("groupTitle")
                        val entry = jsonObject.getString("entry")
                        val favorites = jsonObject.getBoolean("favorites")

                        addPlaylist(name, tvgName, tvgLogo, groupTitle, entry, favorites)
                        val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
                        // Keeps a running count of player launches, starting from 0 when the key
                        // is absent.
                        val playerStart = sharedPreferences.getInt("player_start", 0)
                        sharedPreferences.edit().putInt("player_start", playerStart + 1).apply()

                        val intentPlayActivity = Intent(context, PlaylistActivityURLPlayAllFavorites::class.java)
                        // The intent carries no extras, so the selection is stored under these
                        // preference keys before startActivity.
                        sharedPreferences.edit().putString("EntryPlaylistSelectAllFavoritesPlaylist", jsonObject.getString("entry")).apply()
                        sharedPreferences.edit().putString("NamePlaylistSelectAllFavoritesPlaylist", jsonObject.getString("name")).apply()
                        sharedPreferences.edit().putString("UrlPlaySelectAllFavoritesPlaylist", urlPlay).apply()
                        sharedPreferences.edit().putString("FileNameSelectAllFavoritesPlaylist", namePlaylist).apply()
                        sharedPreferences.edit().putString("dopFileNameSelectAllFavoritesPlaylist", fileName).apply()
                        context.startActivity(intentPlayActivity)
                        // position is the value captured at bind time, not the holder's current
                        // adapter position.
                        mActivity.scrolValor(position)

                    }
                })
            }




        }
        // Оновлення зображення зірки та обробник для кнопки обраного
        holder.linearLayoutFavorite.setOnClickListener {
            // The playlist file is checked, not the row's JSON, and a tap on a channel that is not
            // a favorite does nothing.
            val isFavorite = isFavorite(name, entry)
            if (isFavorite) {
                holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select))
                updateFavorites(name, entry, false)

                // The file is read again after updateFavorites, so the cleared flag is already
                // left out of the filtered list.
                val fileContent = readAllPlaylistsFile(context)
                val channelsArray = fileContent?.optJSONArray(urlPlay) ?: JSONArray()
                val filteredArray = JSONArray()

                for (i in 0 until channelsArray.length()) {
                    val ChannelsObject = channelsArray.getJSONObject(i)
                    if (ChannelsObject.getBoolean("favorites")) {
                        filteredArray.put(ChannelsObject)
                    }
                }
                // From here on, the list mirrors the file's favorites under urlPlay rather than
                // the array passed to the constructor.
                channels = filteredArray
                notifyItemRemoved(position)
                // The full refresh waits 500 ms so the removal animation can play first. Handler()
                // binds to the looper of the click's thread.
                Handler().postDelayed({
                    notifyDataSetChanged()
                }, 500)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.plailist_channels_cub_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Returns null when the playlist file is absent, and parse errors from JSONObject reach the
     * caller.
     */
    fun readAllPlaylistsFile(context: Context): JSONObject? {
        val file = File(context.filesDir, namePlaylist)
        return if (file.exists()) {
            val fileContent = file.readText()
            JSONObject(fileContent)
        } else {
            null
        }
    }
    /**
     * Supplies the activity used for the offline dialog, the ad flow and scrolling.
     */
    fun setActivityCategoryPlaylist(activity: ActivityCategoryPlaylist) {
        mActivity = activity
    }

    /**
     * Changes only the first entry whose name and entry match, then writes the whole playlist
     * object back.
     */
    fun updateFavorites(itemName: String, entry: String, newFavoritesValue: Boolean) {
        val fileContent = readAllPlaylistsFile(context)
        val channelsArray = fileContent?.optJSONArray(urlPlay) ?: JSONArray()

        for (i in 0 until channelsArray.length()) {
            val ChannelsObject = channelsArray.getJSONObject(i)
            if (ChannelsObject.getString("name") == itemName && ChannelsObject.getString("entry") == entry) {
                ChannelsObject.put("favorites", newFavoritesValue)
                break
            }
        }

        // Записуємо оновлений JSON-об'єкт назад у файл
        val file = File(context.filesDir, namePlaylist)
        // When the file does not exist, nothing is written, so no file is created here.
        if (fileContent != null) file.writeText(fileContent.toString())
    }
}
