/*
 * Shows a list of channels held in a JSONArray, one row each with its name, an optional logo and a
 * favorite toggle. Favorite state is read from and written back to a JSON file in filesDir named
 * by namePlaylist, inside the array stored under the urlPlay key, where rows are matched by name
 * and entry. Tapping a row checks connectivity and then goes through the application's ad counter.
 * When the ad callback completes, the code sends FINISH_ACTION as a local broadcast, moves the
 * channel to the front of a recent-channels file, saves the selection in SharedPreferences and
 * starts the player activity. setActivityCategoryPlaylist must be called before any row is tapped.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_undefined_player_all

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
 * channels is the array that is displayed. urlPlay is the key of the channel array inside the
 * playlist file, namePlaylist is that file's name in filesDir, and namePlaylist plus fileName also
 * form the name of the recent-channels file.
 */
class selectAllUndefinedChannelsListAdapter(
    private var channels: JSONArray,
    val context: Context,
    val urlPlay: String,
    val namePlaylist: String,
    val fileName: String,
) : RecyclerView.Adapter<selectAllUndefinedChannelsListAdapter.ViewHolder>() {
    /**
     * Row clicks use this for the no-network dialog, for the ad call and for scrolling. Reading it
     * before the setter has run throws UninitializedPropertyAccessException.
     */
    lateinit var mActivity: ActivityCategoryPlaylist

    fun setActivityCategoryPlaylist(activity: ActivityCategoryPlaylist) {
        mActivity = activity
    }

    // Добавление нового плейлиста
    fun addPlaylist(name: String, tvgName: String, tvgLogo: String, groupTitle: String, entry: String, favorites: Boolean) {
        // For example, namePlaylist "p" and fileName "f" give the file "recentAllpf", so each
        // playlist and file pair keeps its own recent list.
        val FileNameRecentChannel = "recentAll${namePlaylist}${fileName}"
        println("21 FileNameRecentChannel $FileNameRecentChannel")
        val file = File(context.filesDir, FileNameRecentChannel)

        // If the file exists but does not hold a JSON object, the JSONObject constructor throws
        // and nothing is written.
        val jsonObject = if (file.exists()) {
            val jsonString = file.readText()
            JSONObject(jsonString)
        } else {
            JSONObject() // создаем новый JSONObject, если файл не существует
        }

        // A missing "channels" key, or one that is not an array, is treated as an empty list.
        val channelsArray = jsonObject.optJSONArray("channels") ?: JSONArray()



        // Создание нового JSONObject для нового плелиста
        val newChannel = JSONObject().apply {
            put("name", name)
            put("tvgName", tvgName)
            put("tvgLogo", tvgLogo)
            put("groupTitle", groupTitle)
            put("entry", entry)
            put("favorites", favorites)
        }

        // Создание нового массива для хранения обновленных данных
        val updatedArray = JSONArray()
        // The chosen channel always goes to index 0, so the file lists the most recently played
        // channel first.
        updatedArray.put(0, newChannel) // добавляем новый плейлист в начало массива

// Добавляем остальные плейлисты, которые не совпадают с новым
        for (i in 0 until channelsArray.length()) {
            val channel = channelsArray.getJSONObject(i)
            // An old entry is dropped only if all five text fields match. The favorites flag is
            // not compared. For example, [A, B, C] with B played again becomes [B, A, C]. Each
            // entry must have all five keys, or getString throws.
            if (channel.getString("name") != name ||
                channel.getString("tvgName") != tvgName ||
                channel.getString("tvgLogo") != tvgLogo ||
                channel.getString("groupTitle") != groupTitle ||
                channel.getString("entry") != entry) {

                updatedArray.put(channel)
            }
        }



// Обновление JSON файла
        jsonObject.put("channels", updatedArray)

// Запись обновленного JSON файла
        val newJsonString = jsonObject.toString()
        // The whole file is overwritten with the rebuilt object, and any other keys in it are
        // kept.
        file.writeText(newJsonString)
    }

    // При создании ViewHolder'а вызывается метод onCreateViewHolder()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Создаем View для каждой ячейки списка на основе XML-разметки plailist_channels_cub_item.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.plailist_channels_cub_item, parent, false)

        // Создаем экземпляр ViewHolder, который будет содержать ссылки на элементы пользовательского интерфейса ячейки списка и передаем ему только что созданное View.
        return ViewHolder(itemView)
    }


    override fun getItemCount(): Int {
        // Follows the current channels, which the favorite click replaces with the array read from
        // the file.
        return channels.length()
    }
    /**
     * Returns null when the file is missing, and callers treat that as "no favorites". Malformed
     * content throws instead.
     */
    fun readAllPlaylistsFile(context: Context): JSONObject? {
        val file = File(context.filesDir, namePlaylist)
        return if (file.exists()) {
            val jsonContent = file.readText()
            JSONObject(jsonContent)
        } else {
            null // файла нет
        }
    }
    /**
     * Reads the file again on every call. It returns the favorites flag of the first entry whose
     * name and entry both match. It returns false when the file, the urlPlay array or a matching
     * entry is missing.
     */
    fun isFavorite(itemName: String, entry: String): Boolean {
        // Читаем файл плейлиста
        val rootObject = readAllPlaylistsFile(context)
        val channelsArray = rootObject?.optJSONArray(urlPlay) ?: JSONArray()

        // Ищем элемент с нужным именем и entry
        for (i in 0 until channelsArray.length()) {
            val item = channelsArray.getJSONObject(i)
            if (item.getString("name") == itemName && item.getString("entry") == entry) {
                return item.getBoolean("favorites") // Возвращаем значение favorites
            }
        }
        return false // Если элемент не найден, возвращаем false
    }
    // Функция для проверки подключения к интернету
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
    // При использовании ViewHolder'а вызывается метод onBindViewHolder()
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Получаем элемент в СТАРОМ массиве стикеров стикер по позиции в списке
        val item = channels.getJSONObject(position)
        // Each channel object must have name, entry, favorites and tvgLogo, because getString and
        // getBoolean throw on missing keys.
        val name = item.getString("name")
        val entry = item.getString("entry")

        // Настраиваем ViewHolder в соответствии с данными стикера, например, устанавливаем текст и изображение на соответствующие элементы пользовательского интерфейса.
        holder.textName.text = name

        // Проверяем, является ли элемент избранным, и устанавливаем соответствующее изображение
        if (item.getBoolean("favorites")) {
            // The icon drawn at bind time comes from the in-memory flag of the item, not from the
            // file.
            holder.imageFavorite.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_favorite_select_true
                )
            );
        } else {
            holder.imageFavorite.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_favorite_no_select
                )
            );
        }
        // Обновляем состояние избранного при нажатии на значок избранного

        holder.linearLayoutFavorite.setOnClickListener {
            // The click toggles against the file's value, not the row's in-memory flag, so the two
            // can give different answers when they disagree.
            if (isFavorite(name, entry)) { // Проверяем актуальное состояние избранного в файле
                holder.imageFavorite.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_favorite_no_select
                    )
                ) // Меняем изображение
                // The file is updated first, and then the in-memory item is changed so that
                // rebinding this row shows the same state.
                updateFavorites(name, entry, false) // Обновляем состояние в файле

                // Only later binds see the new flag of the bound item. The rows already shown are
                // not rebound here.
                item.put("favorites", false)
            } else {
                holder.imageFavorite.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_favorite_select_true
                    )
                ) // Меняем изображение
                // If the file has no entry with this name and entry, the icon and the in-memory
                // item still switch to true, and the file is rewritten unchanged.
                updateFavorites(name, entry, true) // Обновляем состояние в файле

                item.put("favorites", true)
            }
        }
        // An empty tvgLogo hides the logo with INVISIBLE rather than GONE, so the row keeps its
        // layout space.
        if (item.getString("tvgLogo").length > 0) {

            holder.imageLogo.visibility = View.VISIBLE
            Picasso.get().load(item.getString("tvgLogo")).into(holder.imageLogo);
        } else {
            holder.imageLogo.visibility = View.INVISIBLE
        }
        // При клике на ячейку показываем рекламу, затем открываем плеер с помощью Intent.
        holder.linearLayoutItem.setOnClickListener {
            // Visual feedback: the row drops to 20% opacity and fades back to full over 200 ms,
            // after a 200 ms delay.
            holder.linearLayoutItem.alpha = 0.2f
            holder.linearLayoutItem.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200L)
                .alpha(1f)
                .setStartDelay(200L)
                .start()
            // With no network, the dialog is shown and no ad, broadcast, recent entry or player
            // launch happens.
            if (!isNetworkAvailable(context)) { // проверка интернета

                mActivity.showDialog(context)

            } else {

                // Everything in onAdComplete runs only when the application calls that callback.
                // The cast requires the application class to be this app's Application.
                val app = context.applicationContext as Application
                app.incrementAdClickCounterAndShowAd(
                    mActivity as Activity,
                    object : iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.Application.AdCompletionCallback {
                        override fun onAdComplete() {
                            // Sent before the new activity is started, to any receiver registered
                            // for FINISH_ACTION with the local broadcast manager.
                            val intent = Intent(FINISH_ACTION)
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

                            val name = item.getString("name")
                            val tvgName = item.getString("tvgName")
                            val tvgLogo = item.getString("tvgLogo")
                            val groupTitle = item.getString("groupTitle")
                            val entry = item.getString("entry")

                            // The current favorites flag of the item is copied into the recent
                            // entry along with the five text fields.
                            addPlaylist(
                                name = name,
                                tvgName = tvgName,
                                tvgLogo = tvgLogo,
                                groupTitle = groupTitle,
                                entry = entry,
                                favorites = item.getBoolean("favorites")
                            )

                            val sharedPreferences =
                                context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
                            // A counter of player launches. It starts at 0 when the key is absent,
                            // so the first launch stores 1.
                            val start = sharedPreferences.getInt("player_start", 0)
                            sharedPreferences.edit().putInt("player_start", start + 1).apply()
                            // The five selection values are written with apply(), which updates
                            // the in-memory preferences at once, so they are readable by the time
                            // startActivity runs.
                            val intent2 = Intent(context, PlaylistActivityURLPlayAllUndefined::class.java)
                            sharedPreferences
                                .edit()
                                .putString(
                                    "EntryPlaylistSelectUndefinedAllPlaylist",
                                    item.getString("entry")
                                )
                                .apply()
                            sharedPreferences
                                .edit()
                                .putString(
                                    "NamePlaylistSelectUndefinedAllPlaylist",
                                    item.getString("name")
                                )
                                .apply()
                            sharedPreferences
                                .edit()
                                .putString(
                                    "UrlPlaySelectUndefinedAllPlaylist",
                                    urlPlay
                                )
                                .apply()
                            sharedPreferences
                                .edit()
                                .putString(
                                    "FileNameSelectUndefinedAllPlaylist",
                                    namePlaylist
                                )
                                .apply()
                            sharedPreferences
                                .edit()
                                .putString(
                                    "dopFileNameSelectUndefinedAllPlaylist",
                                    fileName
                                )
                                .apply()
                            // The position passed to scrolValor is the one captured when this row
                            // was bound.
                            context.startActivity(intent2)
                            mActivity.scrolValor(position)
                        }

                    })


            }
        }
    }


    /**
     * The inner class reaches the adapter's members, and each view lookup runs once per inflated
     * row, not once per bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val textName: TextView = itemView.findViewById(R.id.textName)

        val linearLayoutItem: LinearLayout =
            itemView.findViewById(R.id.linearLayoutItem)

        val linearLayoutFavorite: LinearLayout =
            itemView.findViewById(R.id.linearLayoutFavorite)

        val imageFavorite: ImageView =
            itemView.findViewById(R.id.imageFavorite)

        val imageLogo: ImageView =
            itemView.findViewById(R.id.imageLogo)


    }

    /**
     * Reads the playlist file, sets favorites on the first entry in the urlPlay array that matches
     * both name and entry, and writes the whole object back to the same file.
     */
    fun updateFavorites(itemName: String, entry: String, newFavoritesValue: Boolean) {

        val rootObject = readAllPlaylistsFile(context)

        val channelsArray = rootObject?.optJSONArray(urlPlay) ?: JSONArray()

        for (i in 0 until channelsArray.length()) {
            val item = channelsArray.getJSONObject(i)
            if (item.getString("name") == itemName && item.getString("entry") == entry) {
                item.put("favorites", newFavoritesValue) // Update the favorites value
                // Only the first match changes, so duplicate entries with the same name and entry
                // keep their old flag.
                break
            }
        }



        val newFile = File(context.filesDir, namePlaylist)
        // When the file did not exist, rootObject is null and no file is created. The empty
        // fallback array is never saved.
        if (rootObject != null) newFile.writeText(rootObject.toString())

    }
}
