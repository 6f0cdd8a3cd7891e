/*
 * Binds device media items into rows, each with a thumbnail, a check toggle and a play button.
 * Selection lives in uriList, where an item counts as selected when an entry matches both its uri
 * and its name. onBindViewHolder re-derives the check icon from that list on every bind, so
 * recycled rows show the right state. The play button bumps a counter in the "myPrefs"
 * preferences, broadcasts FINISH_ACTION locally, stores the item's URI under "UriLoadFromDevice"
 * and then starts ActivityLoadFromDevicePlayer, so the URI travels through preferences rather than
 * intent extras.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.ActivityLoadFromDevicePlayer
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_ACTION
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera.ListFileMonthTask.MediaItem

class AdapterListFileVideo(
    private val mediaItems: List<MediaItem>,
    private val context: Context
) : RecyclerView.Adapter<AdapterListFileVideo.ViewHolder>() {

    /**
     * Selected items, kept separate from mediaItems and publicly readable.
     */
    val uriList = mutableListOf<MediaItem>()


    private var mActivity: ActivityImportFromCamera? = null

    override fun getItemCount(): Int {
        return mediaItems.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageFile: ImageView = itemView.findViewById(R.id.imageFile)
        val imageCheck: ImageView = itemView.findViewById(R.id.imageCheck)
        val imageVideo: ImageView = itemView.findViewById(R.id.imageVideo)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val currentItem = mediaItems[position]

        val UriFile = currentItem.uri

        // Thumbnails are not written to Glide's disk cache, so each bind that misses the memory
        // cache reloads from the URI.
        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
        Glide.with(context).load(UriFile).apply(options).into(holder.imageFile)


        val isSelected = uriList.any { it.uri == currentItem.uri && it.name == currentItem.name }

        if (isSelected) {
            holder.imageCheck.setImageResource(R.drawable.ic_check_circle)
        } else {
            holder.imageCheck.setImageResource(R.drawable.ic_no_check_circle)
        }


        holder.imageVideo.setOnClickListener {
            animButton(holder.imageVideo)

            val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)


            // Defaults to 0, so the first tap stores 1.
            val startCountPlayer = sharedPreferences.getInt("player_start", 0)
            val newStartCount = startCountPlayer + 1

            sharedPreferences.edit().putInt("player_start", newStartCount).apply()
            val intentFinishAction = Intent(FINISH_ACTION)
            // The broadcast is sent before the player is started.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentFinishAction)

            val intentToPlayer = Intent(context, ActivityLoadFromDevicePlayer::class.java)
            // apply updates the in-memory preferences at once, so a reader in the same process
            // sees the URI even before the disk write finishes.
            sharedPreferences.edit().putString("UriLoadFromDevice", currentItem.uri.toString()).apply()
            context.startActivity(intentToPlayer)
        }


        holder.imageCheck.setOnClickListener {
            // Rechecked at click time because the list may have changed since this row was bound.
            val isSelectedNow =
                uriList.any { it.uri == currentItem.uri && it.name == currentItem.name }

            if (isSelectedNow) {
                // O arquivo já está na lista, então altere o estado para "não selecionado"
                holder.imageCheck.setImageResource(R.drawable.ic_no_check_circle)
                val mediaItemRemove = MediaItem(currentItem.uri, currentItem.name)
                // remove matches by equals and drops only the first equal element.
                uriList.remove(mediaItemRemove)
            } else {
                // O arquivo não está na lista, então altere o estado para "selecionado"
                holder.imageCheck.setImageResource(R.drawable.ic_check_circle)
                uriList.add(MediaItem(currentItem.uri, currentItem.name))
            }
        }


    }

    /**
     * Drops alpha to 0.2, then after 200 ms restores it to 1 over 200 ms.
     */
    fun animButton(ImageViewAnim:View) {
        ImageViewAnim.alpha = 0.2f
        ImageViewAnim.animate()
            .setInterpolator(LinearInterpolator())
            .setDuration(200)
            .alpha(1f)
            .setStartDelay(200)
            .start()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false)
        return ViewHolder(view)
    }


    fun setActivityImportFromCamera(activity: ActivityImportFromCamera) {
        mActivity = activity
    }


}
