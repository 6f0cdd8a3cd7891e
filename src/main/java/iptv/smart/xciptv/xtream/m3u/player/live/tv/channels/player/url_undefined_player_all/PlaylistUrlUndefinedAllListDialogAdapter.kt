package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_undefined_player_all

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
 * Shows channel objects that need name, entry, tvgLogo and favorites keys. linOrCub selects which
 * item layout is used.
 */
class PlaylistUrlUndefinedAllListDialogAdapter(
    private var channels: JSONArray,
    val context: Context,
    val linOrCub: Boolean,
    val fileName: String
) :
    RecyclerView.Adapter<PlaylistUrlUndefinedAllListDialogAdapter.ViewHolder>() {
    /**
     * This must be set through setPlaylistActivityURLPlayAllUndefined before any item is tapped.
     * Otherwise the lateinit read throws UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: PlaylistActivityURLPlayAllUndefined


    fun addPlaylist(
        name: String,
        tvgName: String,
        tvgLogo: String,
        groupTitle: String,
        entry: String,
        favorites: Boolean) {

        val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        // Извлечение значения
        val dopFileName = sharedPreferences.getString("dopFileNameSelectUndefinedAllPlaylist", "")
        // A missing preference gives "", so for example fileName "lists" with suffix "2" gives
        // "recentAll" + "lists" + "2" = "recentAlllists2", and with no suffix it gives
        // "recentAlllists".
        val fileNameRecentChannel = "recentAll" + fileName + dopFileName
        println("20 FileNameRecentChannel $fileNameRecentChannel")
        val file = File(context.filesDir, fileNameRecentChannel)

        val rootArray: JSONObject = if (file.exists()) {
            JSONObject(file.readText())
        } else {
            JSONObject()  // Создаём новый объект, если файл не существует
        }

        val channelsArray = rootArray.optJSONArray("channels") ?: JSONArray()

        val newPlaylist = JSONObject()
        newPlaylist.put("name", name)
        newPlaylist.put("tvgName", tvgName)
        newPlaylist.put("tvgLogo", tvgLogo)
        newPlaylist.put("groupTitle", groupTitle)
        newPlaylist.put("entry", entry)
        newPlaylist.put("favorites", favorites)

        val updatedArray = JSONArray()
        // The tapped channel always goes to index 0, so the recent list is ordered newest first.
        updatedArray.put(0, newPlaylist)

// Добавляем остальные элементы, пропуская дублирующийся
        for (i in 0 until channelsArray.length()) {
            val existingPlaylist = channelsArray.getJSONObject(i)
            // An old entry is dropped only when all five string fields match. favorites is not
            // compared, so tapping again moves the channel to the front instead of duplicating it.
            if (existingPlaylist.getString("name") != name
                || existingPlaylist.getString("tvgName") != tvgName
                || existingPlaylist.getString("tvgLogo") != tvgLogo
                || existingPlaylist.getString("groupTitle") != groupTitle
                || existingPlaylist.getString("entry") != entry
            ) {
                updatedArray.put(existingPlaylist)
            }
        }
        rootArray.put("channels", updatedArray)
        val jsonString = rootArray.toString()
        // This rewrites the whole file with the new array.
        file.writeText(jsonString)
    }
    /**
     * Walks every playlist listed in the index file and reads its channel file, named after the
     * playlist, under the playlist's url key. Each playlist file that contains a match is
     * rewritten.
     */
    fun updateFavorites(name: String, entry: String, newValue: Boolean) {
        val allPlaylists = readPlaylistFile(context)  // Чтение файла с плейлистами
        val playlistsArray = allPlaylists?.optJSONArray("playlists")
        if (playlistsArray != null) {
            for (i in 0 until playlistsArray.length()) {
                val playlistObj = playlistsArray.getJSONObject(i)
                val playlistName = playlistObj.getString("name")
                val url = playlistObj.getString("url")

                val allPlaylists = readAllPlaylistsFile(context, playlistName)  // Чтение файла с плейлистами
                val channelsArray = allPlaylists?.optJSONArray(url) ?: JSONArray()

                // Проходим через каждый канал
                for (i in 0 until channelsArray.length()) {
                    val channelObj = channelsArray.getJSONObject(i)

                    // Проверяем совпадение по name и entry
                    if (channelObj.getString("name") == name && channelObj.getString("entry") == entry) {
                        // Обновляем значение favorites
                        channelObj.put("favorites", newValue)
                        // Перезаписываем файл с обновленными данными
                        if (allPlaylists != null) {
                            writeAllPlaylistsFile(context, playlistName, allPlaylists)
                        }
                        // This leaves only the inner loop. Matching channels in the remaining
                        // playlists are still updated.
                        break  // Выходим из цикла, если нашли нужный канал
                    }
                }
            }
        }
    }
    fun writeAllPlaylistsFile(
        context: Context,
        playlistName: String,
        jsonObject: JSONObject
    ) {
        // This replaces the file's entire contents.
        val file = File(context.filesDir, playlistName)  // Открытие файла с плейлистом по его имени
        file.writeText(jsonObject.toString())  // Сохраняем обновленное содержимое
    }

    /**
     * Returns favorites of the first channel matching name and entry, taking playlists in listed
     * order. It returns null when the listing file, the playlists array or a match is absent.
     */
    fun getFavorites(name: String, entry: String): Boolean? {
        // Открываем файл и читаем список плейлистов
        val allPlaylists = readPlaylistFile(this.context)
        val playlistsArray = allPlaylists?.optJSONArray("playlists")

        // Проверяем, что playlistsArray не null
        if (playlistsArray != null) {
            // Цикл для обхода всех плейлистов
            for (i in 0 until playlistsArray.length()) {
                val playlistObj = playlistsArray.getJSONObject(i)

                // Получаем имя плейлиста и его URL
                val playlistName = playlistObj.getString("name")
                val url = playlistObj.getString("url")

                // Читаем данные из файла с плейлистами
                val allPlaylists2 = readAllPlaylistsFile(this.context, playlistName)
                val channelsArray = allPlaylists2?.optJSONArray(url) ?: JSONArray()

                // Цикл для обхода всех каналов
                for (i in 0 until channelsArray.length()) {
                    val channelObj = channelsArray.getJSONObject(i)

                    // Проверяем совпадение по name и entry
                    if (channelObj.getString("name") == name && channelObj.getString("entry") == entry) {
                        return channelObj.getBoolean("favorites")  // Возвращаем favorites
                    }
                }
            }
        }

        return null  // Если канал не найден, возвращаем null
    }
    /**
     * Returns null when the file is absent. Content that is not a JSON object throws
     * JSONException.
     */
    fun readAllPlaylistsFile(
        context: Context,
        nameFile: String): JSONObject? {
        val file = File(context.filesDir, nameFile)  // Открытие файла с плейлистами
        return if (file.exists()) JSONObject(file.readText()) else null
    }

    /**
     * Reads the index file named by dopFileNameSelectUndefinedAllPlaylist, whose "playlists"
     * entries carry name and url.
     */
    fun readPlaylistFile(context: Context): JSONObject? {
        val dopFileName = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            .getString("dopFileNameSelectUndefinedAllPlaylist", "")!!
        val file = File(context.filesDir, dopFileName)  // Открытие файла с плейлистами
        return if (file.exists()) JSONObject(file.readText()) else null
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Views for the item layout
        val textName: TextView = itemView.findViewById(R.id.textName)
        val linearLayoutItem: LinearLayout = itemView.findViewById(R.id.linearLayoutItem)
        val linearLayoutFavorite: LinearLayout = itemView.findViewById(R.id.linearLayoutFavorite)
        val imageFavorite: ImageView = itemView.findViewById(R.id.imageFavorite)
        val imageLogo: ImageView = itemView.findViewById(R.id.imageLogo)
    }

    // Create views for the RecyclerView based on the viewType
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemViewLin = inflater.inflate(R.layout.plailist_channels_lin_item, parent, false)
        val itemViewCub = inflater.inflate(R.layout.plailist_channels_cub_item, parent, false)
        // true uses plailist_channels_lin_item and false uses plailist_channels_cub_item.
        if(linOrCub){
            return ViewHolder(itemViewLin)
        } else{
            return ViewHolder(itemViewCub)
        }

    }

    // Bind data to the views for each item
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val jsonObject = channels.getJSONObject(position)
        val name = jsonObject.getString("name")
        val nameEntry = jsonObject.getString("entry")
        // Show the channel name
        holder.textName.text = name

        // getBoolean throws when favorites is missing or is not a boolean.
        if(jsonObject.getBoolean("favorites")){
            holder.imageFavorite.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true)
            )
        } else{
            holder.imageFavorite.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select)
            )
        }

        holder.linearLayoutFavorite.setOnClickListener {
            // The state is read from disk rather than from the bound object, so the toggle follows
            // the stored value. null (channel not found) is treated as not favorite and becomes
            // true.
            val favorites = getFavorites(name, nameEntry)
            if(favorites == true){
                holder.imageFavorite.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select)
                )
                updateFavorites(name, nameEntry,false )
                // Rebuilds channels from the files so that later binds show the stored flag.
                startChannels()

            } else{
                holder.imageFavorite.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true)
                )
                updateFavorites(name, nameEntry,true )
                startChannels()
            }

        }

        // Load and set the image for the item if available
        val tvgLogo = jsonObject.getString("tvgLogo")
        // INVISIBLE keeps the logo's space, so rows with and without logos stay aligned.
        if (tvgLogo.isNotEmpty()) {
            holder.imageLogo.visibility = View.VISIBLE
            // Load the logo with Picasso
            Picasso.get().load(jsonObject.getString("tvgLogo")).into(holder.imageLogo)
        } else {
            holder.imageLogo.visibility =
                View.INVISIBLE
        }
        // Set click listener for the item
        holder.linearLayoutItem.setOnClickListener {

            // Tap feedback: the row drops to 0.2 alpha, waits 200 ms, then fades back to 1.0 over
            // 200 ms.
            holder.linearLayoutItem.alpha = 0.2f
            holder.linearLayoutItem.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1.0f)
                .setStartDelay(200)
                .start()
            val name = jsonObject.getString("name")
            val tvgName = jsonObject.getString("tvgName")
            val tvgLogo = jsonObject.getString("tvgLogo")
            val groupTitle = jsonObject.getString("groupTitle")
            val entry = jsonObject.getString("entry")
            // The channel is recorded in the recent list before the selection is stored and the
            // player is started.
            addPlaylist(name, tvgName, tvgLogo, groupTitle, entry, jsonObject.getBoolean("favorites"))
            val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            // apply() updates the in-memory preferences at once, so startChannelsSelect can read
            // both values even before they reach disk.
            sharedPreferences.edit().putString("EntryPlaylistSelectUndefinedAllPlaylist", jsonObject.getString("entry")).apply()
            sharedPreferences.edit().putString("NamePlaylistSelectUndefinedAllPlaylist", jsonObject.getString("name")).apply()
            mActivity.startChannelsSelect()
        }
    }


    // Define how many items are in the list
    override fun getItemCount(): Int {
        return channels.length()  // The item count is the size of the JSONArray
    }

    fun setPlaylistActivityURLPlayAllUndefined(activity: PlaylistActivityURLPlayAllUndefined) {
        mActivity = activity
    }
    /**
     * Takes the Undefined channels of the player's playlist, as the player lists them. If the
     * index file or its "playlists" array is missing, channels keeps its old contents.
     */
    fun startChannels(){
        val allPlaylists = readPlaylistFile(context)  // Чтение файла с плейлистами
        val playlistsArray = allPlaylists?.optJSONArray("playlists")
        // Массив для хранения всех данных каналов
        val channelsCombinedArray = JSONArray()

        if (playlistsArray != null) {
            // Цикл для обработки каждого плейлиста
            for (i in 0 until playlistsArray.length()) {
                val playlistObj = playlistsArray.getJSONObject(i)

                // Извлекаем имя плейлиста и его URL
                val playlistName = playlistObj.getString("name")
                val url = playlistObj.getString("url")
                if (playlistName != fileName) continue

                // Чтение данных каналов для текущего плейлиста
                val allPlaylists2 = readAllPlaylistsFile(context, playlistName)
                val channelsArray = allPlaylists2?.optJSONArray(url) ?: JSONArray()

                // Создаем новый массив, чтобы хранить каналы текущего плейлиста
                val playlistArray = JSONArray()

                // Перебираем все каналы текущего плейлиста и добавляем их в playlistArray
                for (j in 0 until channelsArray.length()) {
                    val groupTitle = channelsArray.getJSONObject(j).getString("groupTitle").split(";")[0]
                    if (groupTitle.isNotEmpty() && groupTitle != "Undefined") continue
                    playlistArray.put(channelsArray.getJSONObject(j))
                }

                // После обработки текущего плейлиста, добавляем все каналы в channelsCombinedArray
                for (j in 0 until playlistArray.length()) {
                    channelsCombinedArray.put(playlistArray.getJSONObject(j))
                }
            }
            channels = channelsCombinedArray
            notifyDataSetChanged()
        }

    }
}
