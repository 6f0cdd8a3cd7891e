/*
 * Shows saved playlists, each a JSONObject in a JSONArray, as RecyclerView rows and opens the one
 * the user taps. Binding fills each row's text and icon visibility from the object's keys. A tap
 * opens the row at once, or first shows a four-digit entry sheet when its "passcode" key holds a
 * non-empty string. Both paths end in the same routing: a "camera_playlist" file name goes to
 * ActivityListCamera with no network check, and any other goes to ActivityCategoryPlaylist only
 * when a connection is up. setActivityRecentTotalPlaylist must be called before any tap or long
 * press that reaches mActivity.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.recent_total

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.passcode.OtpEditText
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.ActivityCategoryPlaylist
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera.ActivityListCamera

import org.json.JSONArray
import org.json.JSONObject

/**
 * The playlists array is read by index on every bind and is not copied, so it must match what the
 * RecyclerView was last told about it.
 */
class RecentPlaylistsAdapter(val playlists: JSONArray, private val context: Context) : RecyclerView.Adapter<RecentPlaylistsAdapter.PlaylistViewHolder>() {

    override fun getItemCount(): Int {
        return playlists.length()
    }


    /**
     * Returns false when there is no active network, since a null activeNetworkInfo makes the safe
     * call yield null, which is not equal to true.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo?.isConnected == true
    }

    /**
     * Every getString and getInt call here throws if its key is missing, so each stored object
     * needs "name", "nr_channel", "username", "host" and "file_name", plus "url" when "host" is
     * empty.
     */
    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        val playlistObject = playlists.getJSONObject(position)
        holder.nameTextView.text = playlistObject.getString("name")
        holder.textNrChannels.text = playlistObject.getInt("nr_channel").toString()
        holder.textUsername.text = playlistObject.getString("username").toString()
        if(!playlistObject.getString("host").isNullOrEmpty()){
            holder.textHost.text = playlistObject.getString("host").toString()
        } else {
            holder.textHost.text = playlistObject.getString("url").toString()
        }




        // Rows are recycled, so each visibility flag is set in both branches; setting it in only
        // one branch would let a reused row keep the previous row's icon state.
        if (playlistObject.getString("username").isEmpty()) {
            holder.imageUserName.visibility = View.GONE
        } else {
            holder.imageUserName.visibility = View.VISIBLE
        }

        // File-based M3U and camera playlists hide the host line and its icon.
        if (playlistObject.getString("file_name") == "m3u_file_playlist" || playlistObject.getString("file_name") == "camera_playlist") {
            holder.textHost.visibility = View.GONE
            holder.imageHost.visibility = View.GONE
        } else {
            holder.textHost.visibility = View.VISIBLE
            holder.imageHost.visibility = View.VISIBLE
        }

        // "passcode" is optional, so has() is checked first; without the check, getString would
        // throw for rows saved without the key.
        val passcode: String?
            if (playlistObject.has("passcode")) {
                passcode = playlistObject.getString("passcode")
            } else {
                passcode = null
            }

        // Null and empty both leave imageZamok INVISIBLE, not GONE, so the row's layout keeps its
        // width.
        if(passcode != null){
            if(passcode.isEmpty()){
                holder.imageZamok.visibility = View.INVISIBLE
            } else {
                holder.imageZamok.visibility = View.VISIBLE
            }
        } else {
            holder.imageZamok.visibility = View.INVISIBLE
        }





        // The listener captures playlistObject and passcode from this bind, so it acts on the row
        // as it was when bound.
        holder.linearLayoutItemPlaylist.setOnClickListener {

            val linearLayout: View = it

            // The fade back to full opacity runs over 200 ms after a 200 ms delay, but the
            // navigation below starts at once without waiting for it.
            linearLayout.alpha = 0.2f
            linearLayout.animate().apply {
                interpolator = LinearInterpolator()
                duration = 200
                alpha(1.0f)
                startDelay = 200
                start()
            }

            // A missing passcode and an empty one lead to the same direct open. Only a non-empty
            // value such as "1234" routes through the entry sheet.
            if(passcode != null){
                if(passcode.isEmpty()){
                    if (playlistObject.getString("file_name") == "camera_playlist") {
                        val intent = Intent(context, ActivityListCamera::class.java)
                        intent.putExtra("NamePlaylist", playlistObject.getString("name"))
                        intent.putExtra("FileNamePlaylist", playlistObject.getString("file_name"))
                        context.startActivity(intent)
                    } else {
                        // With no connection, mActivity shows its own dialog and nothing is
                        // launched. This throws if mActivity was never set.
                        if(!isNetworkAvailable(context)){
                            mActivity.showDialog(context)
                        } else {
                            val intent = Intent(context, ActivityCategoryPlaylist::class.java)
                            intent.putExtra("UrlPlaylist", playlistObject.getString("url"))
                            intent.putExtra("NamePlaylist", playlistObject.getString("name"))
                            intent.putExtra("FileNamePlaylist", playlistObject.getString("file_name"))
                            context.startActivity(intent)
                        }

                    }
                } else {
                    showDialogEnterPasscode(context, playlistObject, passcode)
                }

            } else {

                // This branch repeats the empty-passcode routing for rows that have no "passcode"
                // key at all.
                if (playlistObject.getString("file_name") == "camera_playlist") {
                    val intent = Intent(context, ActivityListCamera::class.java)
                    intent.putExtra("NamePlaylist", playlistObject.getString("name"))
                    intent.putExtra("FileNamePlaylist", playlistObject.getString("file_name"))
                    context.startActivity(intent)
                } else {

                    if(!isNetworkAvailable(context)){
                        mActivity.showDialog(context)
                    } else {
                        val intent = Intent(context, ActivityCategoryPlaylist::class.java)
                        intent.putExtra("UrlPlaylist", playlistObject.getString("url"))
                        intent.putExtra("NamePlaylist", playlistObject.getString("name"))
                        intent.putExtra("FileNamePlaylist", playlistObject.getString("file_name"))
                        context.startActivity(intent)
                    }

                }
            }


        }


        // Besides the keys read when binding, this handler also needs "url" and "password". The
        // position passed on is the one captured when the row was bound.
        holder.linearLayoutItemPlaylist.setOnLongClickListener {
            // Mostrar las opciones de la lista en un diálogo

            mActivity.showDialogOptions(
                context,
                playlistObject.getString("name"),
                playlistObject.getString("url"),
                position,
                playlistObject.getInt("nr_channel"),
                playlistObject.getString("host"),
                playlistObject.getString("username"),
                playlistObject.getString("password"),
                playlistObject.getString("file_name")
            )

            // Returning true consumes the long press, so the tap listener does not also fire for
            // it.
            true // Devolver true si el evento es consumido

        }



    }

    /**
     * The view is inflated with attachToRoot false because the RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.xtream_playlist_item, parent, false)
        return PlaylistViewHolder(view)
    }

    /**
     * Looks up each view once per holder, so bindings reuse these references instead of searching
     * the layout again.
     */
    class  PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView: TextView = itemView.findViewById(R.id.nameTextView)
        val textNrChannels: TextView = itemView.findViewById(R.id.textNrChannels)
        val textUsername: TextView = itemView.findViewById(R.id.textUsername)
        val textHost: TextView = itemView.findViewById(R.id.textHost)
        val imageUserName: ImageView = itemView.findViewById(R.id.imageUserName)
        val imageHost: ImageView = itemView.findViewById(R.id.imageHost)
        val linearLayoutItemPlaylist: LinearLayout = itemView.findViewById(R.id.linearLayoutItemPlaylist)
        val imageZamok: ImageView = itemView.findViewById(R.id.imageZamok)
    }

    /**
     * Set through setActivityRecentTotalPlaylist. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivity: ActivityRecentTotalPlaylist


    fun setActivityRecentTotalPlaylist(activity: ActivityRecentTotalPlaylist) {
        mActivity = activity
    }


    /**
     * Holds the most recently created entry sheet. The exit icon and a successful match dismiss it
     * through this field, not through a local reference.
     */
    var dialogEnterPasscode: BottomSheetDialog? = null
    /**
     * The sheet never closes on a wrong code. It stays open until the code matches, the exit icon
     * is tapped, or the user touches outside it.
     */
    fun showDialogEnterPasscode(context: Context, playlistObject: JSONObject, passcode: String) {
        val bottomSheetDialog = BottomSheetDialog(context, R.style.FullScreenDialog)
        dialogEnterPasscode = bottomSheetDialog


        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        bottomSheetDialog.setContentView(R.layout.dialog_enter_passcode)

        bottomSheetDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        bottomSheetDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // The sheet opens fully expanded rather than peeking from the bottom of the screen.
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED)

        bottomSheetDialog.setCanceledOnTouchOutside(true)

        val textTitle = bottomSheetDialog.findViewById<TextView>(R.id.textTitle)
        val OtpEditPasscode = bottomSheetDialog.findViewById<OtpEditText>(R.id.OtpEditPasscode)
        val imageExit = bottomSheetDialog.findViewById<ImageView>(R.id.imageExit)

        textTitle?.setText(playlistObject.getString("name"))

        imageExit?.setOnClickListener {
            dialogEnterPasscode?.dismiss()
        }

        // The watcher compares the whole entry against passcode once the text is exactly four
        // characters long.
        OtpEditPasscode?.addTextChangedListener(object:android.text.TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // This runs before every edit, so the red color from a failed attempt goes back to
                // primary as soon as the user changes a digit.
                OtpEditPasscode?.setOtpTextColor(context.getColor(R.color.primary))
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: android.text.Editable?) {
                // Shorter or longer input is ignored. For example, "12" does nothing, and "1234"
                // is compared against passcode.
                if(s?.length == 4){
                    // On a match the keyboard is hidden and the sheet is dismissed before routing,
                    // so the next screen does not open behind the sheet.
                    if (passcode == s.toString()) {
                        OtpEditPasscode?.clearFocus()
                        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(OtpEditPasscode?.windowToken, 0)

                        dialogEnterPasscode?.dismiss()



                        if (playlistObject.getString("file_name") == "camera_playlist") {
                            val intent = Intent(context, ActivityListCamera::class.java)
                            intent.putExtra("NamePlaylist", playlistObject.getString("name"))
                            intent.putExtra("FileNamePlaylist", playlistObject.getString("file_name"))
                            context.startActivity(intent)
                        } else {
                            if(!isNetworkAvailable(context)){
                                mActivity.showDialog(context)
                            } else {
                                val intent = Intent(context, ActivityCategoryPlaylist::class.java)
                                intent.putExtra("UrlPlaylist", playlistObject.getString("url"))
                                intent.putExtra("NamePlaylist", playlistObject.getString("name"))
                                intent.putExtra("FileNamePlaylist", playlistObject.getString("file_name"))
                                context.startActivity(intent)
                            }

                        }



                    } else {
                        // On a mismatch the keyboard is hidden and the digits turn red, and the
                        // entered text is left in place for the user to edit.
                        OtpEditPasscode?.clearFocus()
                        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(OtpEditPasscode?.windowToken, 0)
                        OtpEditPasscode?.setOtpTextColor(context.getColor(R.color.red))
                    }
                }
            }
        })


        // Only IME_NULL, such as a hardware Enter key, is consumed here, to drop focus and hide
        // the keyboard. Any other action returns false so the default handling runs.
        OtpEditPasscode?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_NULL) {
                OtpEditPasscode?.clearFocus()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(OtpEditPasscode?.windowToken, 0)

                true
            } else {
                false
            }
        }




        // Shown only after all listeners are attached, so no input can arrive before the watcher
        // is in place.
        bottomSheetDialog.show()
    }





}
