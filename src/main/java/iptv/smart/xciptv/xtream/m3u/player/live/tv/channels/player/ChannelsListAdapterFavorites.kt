/*
 * Lists playlist channels as rows or tiles, and lets the user open a channel or remove it from
 * favorites. A tap on a row sends a finish broadcast, increments a play counter in shared
 * preferences and opens the player with the channel's entry. A tap on the favorite icon reads the
 * playlist file, sets that channel's flag to false, writes the file back and rebuilds the list
 * from the file. The list then keeps only favorites. The list, isFavorite and updateFavorites all
 * use urlPlay to pick the same array inside the file.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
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
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.ActivityURLPlay
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_ACTION
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each channels object must hold "name", "entry", "tvgLogo" and "favorites", or binding throws
 * JSONException. The fileName file in filesDir holds a JSON object of arrays keyed by urlPlay.
 */
class ChannelsListAdapterFavorites(
    private var channels: JSONArray,
    val context: Context,
    val urlPlay: String,
    val linOrCub: Boolean,
    val fileName: String,
) : RecyclerView.Adapter<ChannelsListAdapterFavorites.ViewHolder>() {

    /**
     * Holds the views of one item; both item layouts must contain all five ids.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.textName)
        val linearLayoutItem: LinearLayout = itemView.findViewById(R.id.linearLayoutItem)
        val linearLayoutFavorite: LinearLayout = itemView.findViewById(R.id.linearLayoutFavorite)
        val imageFavorite: ImageView = itemView.findViewById(R.id.imageFavorite)
        val imageLogo: ImageView = itemView.findViewById(R.id.imageLogo)
    }

    /**
     * Both layouts are inflated on each call, but only one is used: a linOrCub of true gives the
     * row layout and false gives the tile layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val viewLin = inflater.inflate(R.layout.plailist_channels_lin_item, parent, false)
        val viewCub = inflater.inflate(R.layout.plailist_channels_cub_item, parent, false)
        return if (linOrCub) ViewHolder(viewLin) else ViewHolder(viewCub)
    }

    @SuppressLint("SuspiciousIndentation")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The icon state comes from the list's own "favorites" flag, not from the file.
        val item = channels.getJSONObject(position)
        val name = item.getString("name")
        val entry = item.getString("entry")
        val tvgLogo = item.getString("tvgLogo")
        val favorites = item.getBoolean("favorites")
        holder.textName.text = name
        if (favorites) {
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
        // An empty logo makes the image invisible, not gone, so each item keeps the same layout
        // size.
        if (item.getString("tvgLogo").length > 0) {
            holder.imageLogo.visibility = ImageView.VISIBLE
            Picasso.get().load(item.getString("tvgLogo")).into(holder.imageLogo)
        } else holder.imageLogo.visibility = ImageView.INVISIBLE

        // Обработчик нажатия на основной макет
        holder.linearLayoutItem.setOnClickListener {
            // The item drops to 20% opacity, then fades back to full over 200 ms after a 200 ms
            // delay.
            holder.linearLayoutItem.alpha = 0.2f
            val fadeInAnimator = holder.linearLayoutItem.animate()
            fadeInAnimator.interpolator = LinearInterpolator()
            fadeInAnimator.duration = 200
            fadeInAnimator.alpha(1f)
            fadeInAnimator.startDelay = 200
            fadeInAnimator.start()

            // The finish broadcast is sent before the player is started, so listeners can close
            // before the new screen opens.
            val intent = Intent(FINISH_ACTION)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            // "player_start" starts at 0 and goes up by one on each channel tap.
            val myPrefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            val localPlayer = myPrefs.getInt("player_start",0)
            myPrefs.edit().putInt("player_start", localPlayer + 1).apply()
            val intentPlay =
                Intent(context, ActivityURLPlay::class.java)
            intentPlay.putExtra(
                "EntryPlaylist",
                item.getString("entry")
            )
            intentPlay.putExtra(
                "NamePlaylist",
                item.getString("name")
            )
            // UrlPlay and FileName are passed on, so the player can find the same array in the
            // same file.
            intentPlay.putExtra("UrlPlay", urlPlay)
            intentPlay.putExtra("FileName", fileName)
            context.startActivity(intentPlay)
        }

        // Обработчик нажатия на избранное
        holder.linearLayoutFavorite.setOnClickListener {
            // Снимаем отметку избранного и обновляем иконку
            if (isFavorite(name, entry)) {
                // Only the favorite-to-not-favorite case does anything. A tap on a channel that is
                // not a favorite, or that is missing from the file, changes nothing.
                holder.imageFavorite.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_favorite_no_select
                    )
                )
                // This write must finish before the re-read below, or the removed channel would
                // still be kept as a favorite.
                updateFavorites(name, entry, false)
                // Получаем текущий массив для данного url
                val urlPlaylistsObject: JSONObject? = readAllPlaylistsFile(context)
                // If the file or the urlPlay key is missing, the list becomes empty.
                val newArray = urlPlaylistsObject?.optJSONArray(urlPlay) ?: JSONArray()
                val filteredArray = JSONArray()
                // The list is rebuilt from the file after the write, keeping only favorites, so
                // channels mirrors the stored state.
                for (i in 0 until newArray.length()) {
                    val item = newArray.getJSONObject(i)
                    if (item.getBoolean("favorites")) {
                        filteredArray.put(item)
                    }
                }
                // Обновляем локальный массив
                channels = filteredArray
                // Удаляем элемент из представления
                val currentPosition = holder.adapterPosition
                // The removal animation runs first, then a full refresh after 500 ms rebinds the
                // positions that shifted. For example, removing item 2 of 5 moves items 3 to 5
                // down by one.
                if (currentPosition != RecyclerView.NO_POSITION) notifyItemRemoved(currentPosition)
                Handler().postDelayed({
                    notifyDataSetChanged()
                }, 500)
            }
        }
    }

    /**
     * This counts the current channels array, which is replaced after each favorite removal.
     */
    override fun getItemCount(): Int = channels.length()
    /**
     * The whole file is read and parsed on each call; text that is not valid JSON throws a
     * JSONException.
     */
    fun readAllPlaylistsFile(context: Context): JSONObject? {
        val file = File(context.filesDir, fileName)
        return if (file.exists()) {
            JSONObject(file.readText()) // Читаем файл, если он существует
        } else {
            null // Возвращаем null, если файл не существует
        }
    }
    /**
     * Returns the flag of the first array entry whose name and entry both match; a missing file or
     * key gives false.
     */
    fun isFavorite(itemName: String, entry: String): Boolean {
        val urlPlaylistsObject: JSONObject? = readAllPlaylistsFile(context)
        val urlPlaylistsArray = urlPlaylistsObject?.optJSONArray(urlPlay) ?: JSONArray()

        for (i in 0 until urlPlaylistsArray.length()) {
            val item = urlPlaylistsArray.getJSONObject(i)
            if (item.getString("name") == itemName && item.getString("entry") == entry) {
                return item.getBoolean("favorites")
            }
        }
        return false // Возвращаем false, если элемент не найден
    }
    @SuppressLint("SuspiciousIndentation")
    fun updateFavorites(itemName: String, entry: String, newFavoritesValue: Boolean) {
        // Получаем текущий массив для данного url
        val urlPlaylistsObject: JSONObject? = readAllPlaylistsFile(context)
        val urlPlaylistsArray = urlPlaylistsObject?.optJSONArray(urlPlay) ?: JSONArray()


        for (i in 0 until urlPlaylistsArray.length()) {
            val item = urlPlaylistsArray.getJSONObject(i)

            if (item.getString("name") == itemName && item.getString("entry") == entry) {
                // Устанавливаем новое значение для favorites
                item.put("favorites", newFavoritesValue)
                // Later duplicates with the same name and entry keep their old flag.
                break
            }
        }
        // Сохраняем обновленный массив в файл
        if (urlPlaylistsObject != null) File(context.filesDir, fileName).writeText(urlPlaylistsObject.toString())
    }

}
