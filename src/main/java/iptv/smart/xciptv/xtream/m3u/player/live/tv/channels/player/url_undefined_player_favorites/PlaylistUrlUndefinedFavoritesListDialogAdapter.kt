/*
 * Shows channel objects from a JSONArray in a RecyclerView, draws each one's favorite state from a
 * playlist file, and lets the user toggle that state or open the channel. A toggle calls
 * updateFavorites, which rewrites the flag in each playlist file listed in the extra file named in
 * preferences, and then startChannels reloads the shown array from the stored Undefined favorites.
 * Opening a channel moves it to the front of a recent file through addPlaylist, saves its entry
 * and name to preferences and calls startChannelsSelect on the activity. The "myPrefs" preferences
 * and the files in filesDir are the state all these steps share.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_undefined_player_favorites

import android.content.Context
import android.os.Handler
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

class PlaylistUrlUndefinedFavoritesListDialogAdapter(
    private var channels: JSONArray,
    val context: Context,
    val linOrCub: Boolean,
    val fileName: String) : RecyclerView.Adapter<PlaylistUrlUndefinedFavoritesListDialogAdapter.ViewHolder>() {
    /**
     * Must be set through setPlaylistActivityURLPlayUndefinedFavorites before any item is clicked,
     * because reading an unset lateinit property throws UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: PlaylistActivityURLPlayUndefinedFavorites

    override fun getItemCount(): Int = channels.length()

    fun setPlaylistActivityURLPlayUndefinedFavorites(activity: PlaylistActivityURLPlayUndefinedFavorites) {
        mActivity = activity
    }


    /**
     * Rebuilds the recent list with the clicked channel at index 0, followed by the older entries
     * in their order.
     */
    fun addPlaylist(name:String, tvgName:String, tvgLogo:String, groupTitle:String, entry:String, favorites:Boolean){
        // The recent-list file name joins three parts. For example, fileName "list" and a stored
        // value "abc" give "recentAlllistabc".
        val NamePlaylistRecent= "recentAll"+fileName+context.getSharedPreferences("myPrefs",Context.MODE_PRIVATE).getString("dopFileNameSelectUndefinedFavoritesPlaylist", "")
        println("23 FileNameRecentChannel "+NamePlaylistRecent)

        // Шаг 1: Чтение существующего JSON-файла
        val existingFile = File(context.filesDir, NamePlaylistRecent)
        val playlistsArray = if (existingFile.exists()) {
            JSONObject(existingFile.readText())
        } else {
            JSONObject()
        }

        // Шаг 2: Добавление нового плейлиста
        val channelsArray = playlistsArray.optJSONArray("channels") ?: JSONArray()
        val newPlaylist = JSONObject().apply {
            put("name", name)
            put("tvgName", tvgName)
            put("tvgLogo", tvgLogo)
            put("groupTitle", groupTitle)
            put("entry", entry)
            put("favorites",favorites)
        }
        val newChannelsArray = JSONArray()
        newChannelsArray.put(0, newPlaylist)
        // Вставка каналов
        for (i in 0 until channelsArray.length()){
            val obj = channelsArray.getJSONObject(i)
            // An older entry is dropped only when all five string keys match, so each channel is
            // kept once and the favorites flag is not compared. For example, the list [A, B, C]
            // becomes [B, A, C] after clicking B.
            if (!(obj.getString("name") == name &&
                        obj.getString("tvgName") == tvgName &&
                        obj.getString("tvgLogo") == tvgLogo &&
                        obj.getString("groupTitle") == groupTitle &&
                        obj.getString("entry") == entry)) {
                newChannelsArray.put(obj)
            }}
        playlistsArray.put("channels",newChannelsArray)
        // Шаг 3: Запись обратно в файл
        existingFile.writeText(playlistsArray.toString())
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.textName)
        val linearLayoutItem: LinearLayout = itemView.findViewById(R.id.linearLayoutItem)
        val linearLayoutFavorite: LinearLayout = itemView.findViewById(R.id.linearLayoutFavorite)
        val imageFavorite: ImageView = itemView.findViewById(R.id.imageFavorite)
        val imageLogo: ImageView = itemView.findViewById(R.id.imageLogo)
    }

    // Проверяем, находится ли элемент в избранном
    fun isFavorite(itemName: String, entry: String): Boolean {
        // Читаем файл с избранными элементами
        val existingFile = readAllPlaylistsFile(context, fileName)

        // The lookup reads the file named by the constructor's fileName, while startChannels reads
        // the file named in preferences. Both look under the stored URL key, and the file is read
        // and parsed again on every call, including every bind.
        val UrlPlaylistFavorite= context.getSharedPreferences("myPrefs",Context.MODE_PRIVATE).getString("UrlPlaySelectUndefinedFavoritesPlaylist", "")

        val arr = existingFile?.optJSONArray(UrlPlaylistFavorite) ?: JSONArray()

        for (i in 0 until arr.length()) {
            val obj = arr.getJSONObject(i)
            // The first object matching on both name and entry decides the result. No match, a
            // missing file or a missing key all give false.
            if (obj.getString("name") == itemName && obj.getString("entry") == entry) {
                return obj.getBoolean("favorites")
            }
        }
        return false
    }

    /**
     * getString throws when the item lacks "name" or "entry", so every object in channels needs
     * both keys.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = channels.getJSONObject(position)
        val itemName = item.getString("name")
        val entry = item.getString("entry")

        holder.textName.setText(itemName)

        // Обрабатываем состояние избранного
        if (isFavorite(itemName, entry)) {
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true))
        } else {
            holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select))
        }

        // обработчик кликов для избранного
        holder.linearLayoutFavorite.setOnClickListener {
            // Both branches first write the flag to every playlist file, then replace the list
            // with the stored favorites. A removal is signalled at once, an addition redraws the
            // list, and a full redraw follows 500 ms later.
            if (isFavorite(itemName, entry)) {
                holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_no_select))
                updateFavorites(itemName, entry, false)

                startChannels()
                notifyItemRemoved(holder.adapterPosition)
                // Handler() with no argument uses the current thread's looper, which here is the
                // main thread that runs click listeners.
                val h = Handler()
                h.postDelayed({ notifyDataSetChanged() }, 500)
            } else {
                holder.imageFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_select_true))
                updateFavorites(itemName, entry, true)

                startChannels()
                notifyDataSetChanged()
                val h = Handler()
                h.postDelayed({ notifyDataSetChanged() }, 500)
            }
        }

        // Загружаем изображение с помощью Picasso
      if (item.getString("tvgLogo").length>0) {
          // Holders are recycled, so visibility is set in both branches. INVISIBLE hides the logo
          // but keeps its space in the row.
          holder.imageLogo.visibility = View.VISIBLE
          // When loading fails, Picasso shows ic_logo in place of the logo.
          Picasso.get().load(item.getString("tvgLogo"))
              .error(R.drawable.ic_logo)
              .into(holder.imageLogo)
      }else{
          holder.imageLogo.visibility = View.INVISIBLE

          }

        // обработчик клика на основной элемент
        holder.linearLayoutItem.setOnClickListener {
            // The row drops to 0.2 alpha, waits 200 ms and then fades back to full over 200 ms, so
            // it is opaque again about 400 ms after the click.
            holder. linearLayoutItem.setAlpha(0.2f);
            val mAnimator = holder.linearLayoutItem.animate()
            mAnimator.setInterpolator(LinearInterpolator())
            mAnimator.setDuration(200)
            mAnimator.alpha(1.0f)
            mAnimator.setStartDelay(200)
            mAnimator.start()

            val name = item.getString("name")
            val tvgLogo = item.getString("tvgLogo")
                   val tvgName = item.getString("tvgName")
                   val groupTitle = item.getString("groupTitle")
                   val entry = item.getString("entry")
                  // getBoolean throws when the item has no "favorites" key.
                  addPlaylist(name, tvgName, tvgLogo, groupTitle, entry, item.getBoolean("favorites"))

                  val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
                  // apply writes to the in-memory preferences at once, so startChannelsSelect
                  // below already reads the new entry and name.
                  sharedPreferences.edit().putString("EntryPlaylistSelectUndefinedFavoritesPlaylist", item.getString("entry")).apply()
                  sharedPreferences.edit().putString("NamePlaylistSelectUndefinedFavoritesPlaylist", item.getString("name")).apply()
                  mActivity.startChannelsSelect()
               }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val viewLin = inflater.inflate(R.layout.plailist_channels_lin_item, parent, false)
        val viewCub = inflater.inflate(R.layout.plailist_channels_cub_item, parent, false)

        // A true linOrCub gives the plailist_channels_lin_item row, and false gives
        // plailist_channels_cub_item.
        if (linOrCub) {
            return ViewHolder(viewLin)
        } else {
            return ViewHolder(viewCub)
        }
    }

    /**
     * The file name and the key inside it both come from preferences. If either is absent, the
     * list becomes empty.
     */
    fun startChannels() {
        val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val selectedFileName = sharedPreferences.getString("FileNameSelectUndefinedFavoritesPlaylist", "")
        val existingFile = if (selectedFileName != null) readAllPlaylistsFile(context, selectedFileName) else null

        val UrlPlaylistFavorite= sharedPreferences.getString("UrlPlaySelectUndefinedFavoritesPlaylist", "")

        val itmesALLChannals= existingFile?.optJSONArray(UrlPlaylistFavorite) ?: JSONArray()
        val filteredFavorites = JSONArray()
        for (i in 0 until itmesALLChannals.length()) {
            val obj = itmesALLChannals.getJSONObject(i)
            // Like the task's filter, this keeps the Undefined favorites, but ignores the search
            // text. The channels list is replaced, not filtered in place.
            val groupTitle = obj.getString("groupTitle").split(";")[0]
            if (obj.getBoolean("favorites") && (groupTitle.isEmpty() || groupTitle == "Undefined")) {
                filteredFavorites.put(obj)
            }
        }
        channels= filteredFavorites
    }

    // Читаем файл JSON
    fun readPlaylistFile(context: Context): JSONObject? {
        // When the key is missing, the default "" is used. A null stored under the key makes the
        // !! throw a NullPointerException.
        val dopFileName = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            .getString("dopFileNameSelectUndefinedFavoritesPlaylist", "")!!
        val file = File(context.filesDir, dopFileName)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }

    // Читаем файл JSON
    fun readAllPlaylistsFile(context: Context, nameFile : String): JSONObject? {
        val file = File(context.filesDir, nameFile)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null
        }
    }

    // Записываем данные в файл JSON для списка всех плейлистов
    fun writeAllPlaylistsFile(context: Context, playlistName: String, jsonObject: JSONObject) {
        // Replaces the whole file with the serialized object, so the caller must pass the complete
        // object that it read earlier.
        val file = File(context.filesDir, playlistName)
        file.writeText(jsonObject.toString())
    }

    // Обновляем все записи в избранном для данного элемента
    fun updateFavorites(name: String, entry: String, newValue: Boolean) {
        // The extra file holds a "playlists" array of objects with "name" and "url". Each name is
        // a file in filesDir, and each url is the key of that file's channel array. Nothing
        // happens if the extra file or its array is missing.
        val existingFile = readPlaylistFile(context)
        val arr = existingFile?.optJSONArray("playlists")

        if (arr != null) {
            for (i in 0 until arr.length()) {
                val playlistObj = arr.getJSONObject(i)
                // This local fileName hides the constructor's fileName inside the loop.
                val fileName = playlistObj.getString("name")
                val url= playlistObj.getString("url")
                val existingFileAll = readAllPlaylistsFile(context, fileName)
                val itmesALL = existingFileAll?.optJSONArray(url) ?: JSONArray()

                for (j in 0 until itmesALL.length()) {
                    val itemObj = itmesALL.getJSONObject(j)
                    if (itemObj.getString("name") == name && itemObj.getString("entry") == entry) {
                        // Only the first item matching on name and entry is changed in each file,
                        // and the file is written back at once. Files with no match are left
                        // untouched. For example, a channel present in two listed files has its
                        // flag set and saved in both of them.
                        itemObj.put("favorites", newValue)
                        if (existingFileAll != null) {
                            writeAllPlaylistsFile(context, fileName, existingFileAll)
                        }
                        break
                    }
                }
            }
        }
    }
}
