/*
 * Shows playlist categories as rows of name and count in a RecyclerView and highlights the one the
 * host activity reports as selected. setActivityCategoryPlaylist must be called before the first
 * bind, because binding and clicks go through the lateinit activity and would throw
 * UninitializedPropertyAccessException otherwise. A click flashes the row, then either shows the
 * activity's dialog when offline or, for an unselected category, counts an ad click and asks the
 * activity to select that category.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.Application
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R

class PlaylistCategoryAdapter(private val categories: List<Pair<String, Int>>, val context: Context, val urlPlay: String, val nameFile: String) :
    RecyclerView.Adapter<PlaylistCategoryAdapter.ViewHolder>() {

    private lateinit var mActivity: ActivityCategoryPlaylist

    override fun getItemCount(): Int {
        return categories.size
    }

    /**
     * Returns true only when an active network exists and reports itself connected; null network
     * info counts as offline.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]

        println("DKKDJKJDFJF ${category}")


        // Selection is read from the activity at bind time, so a row's highlight changes only when
        // that row is bound again.
        if (mActivity.selectedConfirm(category.first)) {
            holder.textName.setTextColor(context.getColor(R.color.primary))
            holder.textNr.setTextColor(context.getColor(R.color.primary))
            holder.imageSelect.visibility = View.VISIBLE
        } else {
            holder.textName.setTextColor(context.getColor(R.color.grey_60))
            holder.textNr.setTextColor(context.getColor(R.color.grey_60))
            holder.imageSelect.visibility = View.INVISIBLE
        }

        holder.textName.text = category.first
        // A pair ("News", 12) shows as "(12) " with a trailing space.
        holder.textNr.text = "(${category.second}) "

        holder.linearLayoutItem.setOnClickListener {
            // The row drops to 20% opacity, waits 200 ms, then fades back to full over 200 ms as
            // press feedback, whatever happens next.
            holder.linearLayoutItem.alpha = 0.2f
            val animator = holder.linearLayoutItem.animate()
            animator.interpolator = LinearInterpolator()
            animator.duration = 200L
            animator.alpha(1f)
            animator.startDelay = 200L
            animator.start()

            if (!isNetworkAvailable(context)) {
                mActivity.showDialog(context)
            } else {
                // Clicking the already selected category does nothing while online, so it neither
                // counts an ad click nor reselects.
                if (!mActivity.selectedConfirm(category.first)) {
                    (context.applicationContext as Application).incrementAdClickCounterAndShowAd(mActivity)
                    mActivity.selectCategory(category.first)
                    println("KDKDKDKDKD <<" + category.first + ">>")
                }

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.plailist_category_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Views are looked up once per inflated row and reused on every rebind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textName: TextView = itemView.findViewById(R.id.textName)
        val textNr: TextView = itemView.findViewById(R.id.textNr)
        val linearLayoutItem: LinearLayout = itemView.findViewById(R.id.linearLayoutItem)
        val imageSelect: ImageView = itemView.findViewById(R.id.imageSelect)
    }

    fun setActivityCategoryPlaylist(activity: ActivityCategoryPlaylist){
        this.mActivity = activity
    }

}
