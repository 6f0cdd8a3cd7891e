/*
 * Shows saved M3U URL playlists from a JSONArray as rows, and tapping a row opens that playlist.
 * On tap, the adapter checks connectivity and, if needed, asks for a 4-character passcode in a
 * bottom sheet. It then moves the playlist to the front of a "recent_playlist" JSON file in app
 * storage and starts ActivityCategoryPlaylist with the URL, name and file name as extras. A long
 * press hands the row's data to the hosting activity's options dialog. setActivityURLM3UPlaylists
 * must run before any tap or long press, because the offline and long-press paths go through
 * mActivity.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.url_m3u

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.passcode.OtpEditText
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.ActivityCategoryPlaylist

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

/**
 * Each element of playlists must hold "name", "url" and an integer "nr_channel", or
 * getString/getInt throws during binding. "passcode" is optional. The array is kept by reference,
 * so changes to it need a notify call before rows update.
 */
class URLM3UPlaylistsAdapter(
    val playlists: JSONArray,
    private val context: Context
) : RecyclerView.Adapter<URLM3UPlaylistsAdapter.PlaylistViewHolder>() {

    /**
     * Replaced by a new dialog on every showDialogEnterPasscode call, so it only refers to the
     * most recent one.
     */
    var dialogEnterPasscode: BottomSheetDialog? = null
    /**
     * Read only inside the click and long-click handlers, which throw
     * UninitializedPropertyAccessException if setActivityURLM3UPlaylists was never called.
     */
    private lateinit var mActivity: ActivityURLM3UPlaylists

    /**
     * Looks up each row's views once when the row is inflated, so binding only sets text,
     * visibility and listeners.
     */
    class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView: TextView = itemView.findViewById(R.id.nameTextView)
        val textNrChannels: TextView = itemView.findViewById(R.id.textNrChannels)
        val textHost: TextView = itemView.findViewById(R.id.textHost)
        val linearLayoutItemPlaylist: LinearLayout =
            itemView.findViewById(R.id.linearLayoutItemPlaylist)
        val imageZamok: ImageView = itemView.findViewById(R.id.imageZamok)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.url_m3u_playlist_item, parent, false)
        return PlaylistViewHolder(view)
    }

    override fun getItemCount(): Int = playlists.length()

    /**
     * Rewrites the recent list with this playlist first. The first stored entry that matches on
     * every field except passcode is removed, so a playlist never appears twice. Example: stored
     * [A, B, C] and adding B gives [B, A, C]; adding D gives [D, A, B, C].
     */
    fun addPlaylist(
        name: String,
        url: String,
        nr_channel: Int,
        host: String,
        username: String,
        password: String,
        passcode: String
    ) {
        val filesDir = context.filesDir
        val file = File(filesDir, "recent_playlist")

        // With no file yet, the list starts empty. Content that is not a JSON object makes the
        // JSONObject constructor throw.
        val jsonObject = if (file.exists()) {
            val fileContent = file.readText()
            JSONObject(fileContent)
        } else {
            JSONObject()
        }

        val playlistsArray = jsonObject.optJSONArray("playlists") ?: JSONArray()

        // Verify if exists the same object
        for (i in 0 until playlistsArray.length()) {
            val playlistObject = playlistsArray.getJSONObject(i)
            // The passcode is left out of the comparison, so an entry whose passcode changed still
            // replaces its older copy.
            if (playlistObject.getString("name") == name &&
                playlistObject.getString("url") == url &&
                playlistObject.getInt("nr_channel") == nr_channel &&
                playlistObject.getString("host") == host &&
                playlistObject.getString("username") == username &&
                playlistObject.getString("password") == password &&
                playlistObject.getString("file_name") == "url_m3u_playlist"
            ) {
                // Remove the object if it exists
                playlistsArray.remove(i)
                // Stops after the first match, so only one copy is removed and the loop never
                // reads indexes shifted by the removal.
                break
            }
        }

        // add new object at the beginning of JSONArray
        val newPlaylistObject = JSONObject().apply {
            put("name", name)
            put("url", url)
            put("nr_channel", nr_channel)
            put("host", host)
            put("username", username)
            put("password", password)
            put("file_name", "url_m3u_playlist")
            put("passcode", passcode)
        }

        // create a new array with the new object at first position
        val updatedArray = JSONArray().apply {
            // Index 0 of an empty array is its first slot, which puts the new entry ahead of
            // everything appended below.
            put(0, newPlaylistObject)
        }

        // Append the entries of the old array
        for (i in 0 until playlistsArray.length()) {
            // The remaining old entries follow in their original order.
            updatedArray.put(playlistsArray.getJSONObject(i))
        }

        // update object "playlists"
        jsonObject.put("playlists", updatedArray)

        // Write updated object in file
        file.writeText(jsonObject.toString())
    }


    /**
     * Returns true only when a default network exists and reports itself connected. A null network
     * info means offline.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        val playlistObject = playlists.getJSONObject(position)

        holder.nameTextView.text = playlistObject.getString("name")
        holder.textNrChannels.text = playlistObject.getInt("nr_channel").toString()
        // The host field shows the playlist URL, not a "host" value.
        holder.textHost.text = playlistObject.getString("url")


        // Stays null when the key is absent. An absent key and an empty string both hide the icon
        // and skip the passcode dialog.
        var passcode: String? = null

        if (playlistObject.has("passcode")) {
            passcode = playlistObject.getString("passcode")
        }

        passcode?.let {
            if (it.isEmpty()) {
                holder.imageZamok.visibility = View.INVISIBLE
            } else {
                holder.imageZamok.visibility = View.VISIBLE
            }
        } ?: run {
            holder.imageZamok.visibility = View.INVISIBLE
        }


        // The 200 ms fade from 0.2 back to full opacity starts after a 200 ms delay and runs
        // whatever the outcome. Offline taps only show the activity's dialog. Online taps either
        // open the playlist or ask for its passcode.
        holder.linearLayoutItemPlaylist.setOnClickListener {
            holder.linearLayoutItemPlaylist.alpha = .2f
            val animator = holder.linearLayoutItemPlaylist.animate()
            animator.interpolator = LinearInterpolator()
            animator.duration = 200
            animator.alpha(1f)
            animator.startDelay = 200
            animator.start()

            // Check if the network is available
            if (!isNetworkAvailable(context)) {
                // If the network is not available, show a dialog
                mActivity.showDialog(context)
            } else {

                // An empty passcode is saved as-is and the playlist opens at once. A non-empty one
                // defers saving and opening to the passcode dialog. Host, username and password
                // are always saved blank for these entries.
                passcode?.let {
                    if (it.isEmpty()) {
                        addPlaylist(
                            playlistObject.getString("name"),
                            playlistObject.getString("url"),
                            playlistObject.getInt("nr_channel"),
                            "",
                            "",
                            "",
                            passcode
                        )
                        // open the activity
                        val intent = Intent(context, ActivityCategoryPlaylist::class.java).apply {
                            // ActivityCategoryPlaylist receives the URL, the display name and the
                            // fixed file name "url_m3u_playlist" as extras.
                            putExtra(
                                "UrlPlaylist",
                                playlistObject.getString("url")
                            ) // Add URL
                            putExtra("NamePlaylist", playlistObject.getString("name")) // Add name
                            putExtra("FileNamePlaylist", "url_m3u_playlist") // Add file name
                        }
                        context.startActivity(intent)


                    } else {
                        // Nothing is saved or opened here. That happens only after the correct
                        // code is typed in the dialog.
                        showDialogEnterPasscode(context, playlistObject, passcode)
                    }
                } ?: run {
                    // A missing passcode key is saved as an empty string, so the recent entry
                    // carries a "passcode" field either way.
                    addPlaylist(
                        playlistObject.getString("name"),
                        playlistObject.getString("url"),
                        playlistObject.getInt("nr_channel"),
                        "",
                        "",
                        "",
                        ""
                    )
                    // open the activity
                    val intent = Intent(context, ActivityCategoryPlaylist::class.java).apply {
                        putExtra("UrlPlaylist", playlistObject.getString("url")) // Add URL
                        putExtra("NamePlaylist", playlistObject.getString("name")) // Add name
                        putExtra("FileNamePlaylist", "url_m3u_playlist") // Add file name
                    }
                    context.startActivity(intent)
                }
            }

        }

        holder.linearLayoutItemPlaylist.setOnLongClickListener {

            // position is the one captured at bind time. Credential fields go blank, matching what
            // addPlaylist stores for URL playlists.
            mActivity.showDialogOptions(
                context,
                playlistObject.getString("name"),
                playlistObject.getString("url"),
                position,
                playlistObject.getInt("nr_channel"),
                "",
                "",
                "",
                "url_m3u_playlist"
            )

            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }


    }

    /**
     * Must be called before the user can interact with any row.
     */
    fun setActivityURLM3UPlaylists(activity: ActivityURLM3UPlaylists) {
        mActivity = activity
    }


    /**
     * Builds a fresh full-screen bottom sheet on each call and checks typed input against
     * passcode. A match saves the playlist and opens it; a mismatch turns the digits red.
     */
    fun showDialogEnterPasscode(
        context: Context,
        playlistObject: JSONObject,
        passcode: String?
    ) {
        dialogEnterPasscode = BottomSheetDialog(context, R.style.FullScreenDialog)
        dialogEnterPasscode?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogEnterPasscode?.setContentView(R.layout.dialog_enter_passcode)
        // The transparent window background lets the layout's own background show in the
        // full-screen window.
        dialogEnterPasscode?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogEnterPasscode?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        // Starting expanded shows the whole passcode layout at once, without a partial peek.
        dialogEnterPasscode?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        // Touching outside dismisses the dialog without opening the playlist.
        dialogEnterPasscode?.setCanceledOnTouchOutside(true)

        val textTitle = dialogEnterPasscode?.findViewById<TextView>(R.id.textTitle)

        val otpEditEnterPassword =
            dialogEnterPasscode?.findViewById<OtpEditText>(R.id.OtpEditPasscode)

        val imageExit = dialogEnterPasscode?.findViewById<ImageView>(R.id.imageExit)

        textTitle?.text = playlistObject.getString("name")

        imageExit?.setOnClickListener {
            dialogEnterPasscode?.dismiss()
        }

        otpEditEnterPassword?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Any edit resets the digit color, clearing the red left by a wrong attempt.
                otpEditEnterPassword.setOtpTextColor(context.getColor(R.color.primary))
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The comparison runs only when the text reaches exactly 4 characters, so the
                // stored passcode must be 4 characters long to ever match.
                if (s != null && s.length == 4) {
                    if (passcode == s.toString()) {
                        // Hide cursor and keyboard
                        otpEditEnterPassword.clearFocus()
                        val imm =
                            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(otpEditEnterPassword.windowToken, 0)

                        // The sheet is dismissed before the playlist is saved and the activity is
                        // started.
                        dialogEnterPasscode?.dismiss()

                        // The real passcode is saved so the recent entry still shows the lock and
                        // asks again.
                        addPlaylist(
                            playlistObject.getString("name"),
                            playlistObject.getString("url"),
                            playlistObject.getInt("nr_channel"),
                            "",
                            "",
                            "",
                            passcode
                        )

                        // open the activity
                        val intent = Intent(context, ActivityCategoryPlaylist::class.java).apply {
                            putExtra(
                                "UrlPlaylist",
                                playlistObject.getString("url")
                            ) // Add URL
                            putExtra("NamePlaylist", playlistObject.getString("name")) // Add name
                            putExtra("FileNamePlaylist", "url_m3u_playlist") // Add file name
                        }
                        context.startActivity(intent)

                    } else {
                        // Hide cursor and keyboard
                        otpEditEnterPassword.clearFocus()
                        val imm =
                            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(otpEditEnterPassword.windowToken, 0)
                        // The wrong code stays in the field in red until the user edits it, which
                        // triggers the reset above.
                        otpEditEnterPassword.setOtpTextColor(context.getColor(R.color.red))
                    }
                }
            }
        })

        // The IME_NULL action, such as a hardware Enter key, only hides the keyboard and never
        // checks the code.
        otpEditEnterPassword?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_NULL) {
                // Hide cursor and keyboard
                otpEditEnterPassword.clearFocus()
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(otpEditEnterPassword.windowToken, 0)
                true
            } else false
        }

        // Shown last, after the title and all listeners are in place.
        dialogEnterPasscode?.show()

    }
}
