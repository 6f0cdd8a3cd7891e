/*
 * Lists M3U file playlists from a JSONArray in a RecyclerView; tapping one records it in a recent
 * list on disk and opens it in ActivityCategoryPlaylist. Each row shows the name, the channel
 * count and a lock icon, which appears only when the entry has a non-empty passcode. A tap first
 * checks connectivity. Locked entries go through a bottom-sheet passcode dialog, which does the
 * same save-and-open once the right code is typed. The host activity must be set through
 * setActivityM3UFilePlaylists before any offline tap or long press, because both call into it.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.m3u_file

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
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener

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
 * The adapter reads the given JSONArray directly: item count and every bind read it live, so
 * changes to the array show only after the caller notifies the adapter.
 */
class M3UFilePlaylistsAdapter(
    val playlists: JSONArray,
    private val context: Context
) : RecyclerView.Adapter<M3UFilePlaylistsAdapter.PlaylistViewHolder>() {

    /**
     * Set by setActivityM3UFilePlaylists; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: ActivityM3UFilePlaylists

    /**
     * Moves the playlist to the front of the recent list stored under the key playlists in the
     * recent_playlist file, rewriting the whole JSON on every call.
     */
    fun addPlaylist(
        name: String, url: String,
        nr_channel: Int,
        host: String,
        username: String,
        password: String,
        passcode: String
    ) {
        val file = File(context.filesDir, "recent_playlist")
        // A missing file starts from an empty object; file text that is not valid JSON makes the
        // constructor throw.
        val json = if (file.exists()) {
            JSONObject(file.readText())
        } else {
            JSONObject()
        }

        val existingPlaylists = json.optJSONArray("playlists") ?: JSONArray()

        // Проверяем, существует ли уже такой плейлист
        for (i in 0 until existingPlaylists.length()) {
            val playlist = existingPlaylists.getJSONObject(i)
            // Passcode is not part of the match, so an entry that differs only in passcode is
            // still replaced. A stored entry lacking any compared key makes getString throw and
            // aborts the save.
            if (playlist.getString("name") == name
                && playlist.getString("url") == url
                && playlist.getInt("nr_channel") == nr_channel
                && playlist.getString("host") == host
                && playlist.getString("username") == username
                && playlist.getString("password") == password
                && playlist.getString("file_name") == "m3u_file_playlist"
            ) {

                // Removing shifts later indices down, so the loop stops at the first match instead
                // of going on with shifted indices.
                existingPlaylists.remove(i)
                break
            }
        }

        // Добавляем новый плейлист
        val newPlaylist = JSONObject().apply {
            put("name", name)
            put("url", url)
            put("nr_channel", nr_channel)
            put("host", host)
            put("username", username)
            put("password", password)
            put("file_name", "m3u_file_playlist")
            put("passcode", passcode)
        }

// Создаем новый массив и добавляем новый плейлист на первое место
        val updatedPlaylists = JSONArray().apply {
            // On an empty array, put at index 0 makes the new playlist the first element. Example:
            // recent list [A, B] and saving B removes B, leaving [A], then builds [B, A].
            put(0, newPlaylist)
        }

        // Добавляем остальные плейлисты
        for (i in 0 until existingPlaylists.length()) {
            updatedPlaylists.put(existingPlaylists.getJSONObject(i))
        }
        json.put("playlists", updatedPlaylists)
        // Overwrites the file but keeps any other top-level keys that were read from it.
        file.writeText(json.toString())
    }

    /**
     * Looks up the row views once per inflated layout so binding only sets values.
     */
    class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView: TextView = itemView.findViewById(R.id.nameTextView)
        val textNrChannels: TextView = itemView.findViewById(R.id.textNrChannels)
        val linearLayoutItemPlaylist: LinearLayout =
            itemView.findViewById(R.id.linearLayoutItemPlaylist)

        val imageZamok: ImageView = itemView.findViewById(R.id.imageZamok)
    }

    override fun getItemCount(): Int {
        return playlists.length()
    }

    /**
     * True only when there is an active network that reports connected; no active network gives
     * false.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        val playlist = playlists.getJSONObject(position)
        println("JohnPasscodeText " + playlist.optString("name"))
        holder.nameTextView.text = playlist.getString("name")
        holder.textNrChannels.text = playlist.getInt("nr_channel").toString()

        // A missing key gives null and an empty string means unlocked; both hide the lock, and any
        // other value shows it. 4 and 0 are View.INVISIBLE and View.VISIBLE, so the hidden icon
        // still takes its space.
        val passcode = if (playlist.has("passcode")) {
            playlist.getString("passcode")
        } else {
            null
        }
        if (passcode != null) {
            if (passcode == "") {
                holder.imageZamok.visibility = 4
            } else {
                holder.imageZamok.visibility = 0
            }
        } else {
            holder.imageZamok.visibility = 4
        }


        // Обработчик нажатия на LinearLayout
        holder.linearLayoutItemPlaylist.setOnClickListener {
            // Tap feedback: opacity drops to 20%, then after a 200 ms delay fades back to full
            // over 200 ms. animate() returns the view's single animator, so the three calls set up
            // one animation.
            holder.linearLayoutItemPlaylist.alpha = 0.2f
            val ll = holder.linearLayoutItemPlaylist
            ll.animate().setInterpolator(LinearInterpolator()).duration = 200
            ll.animate().alpha(1.0f).startDelay = 200
            ll.animate().start()

            // An offline tap only shows the activity's dialog and opens nothing.
            if (isNetworkAvailable(context)) {

                if (passcode != null) {
                    if (passcode == "") {

                        // Unlocked entry: saved to the recent list with empty host, username and
                        // password, then opened with its URL, name and the fixed file-name tag.
                        addPlaylist(
                            playlist.getString("name"),
                            playlist.getString("url"),
                            playlist.getInt("nr_channel"),
                            "",
                            "",
                            "",
                            passcode!!
                        )
                        val intent = Intent(context, ActivityCategoryPlaylist::class.java)
                        intent.putExtra("UrlPlaylist", playlist.getString("url"))
                        intent.putExtra("NamePlaylist", playlist.getString("name"))
                        intent.putExtra("FileNamePlaylist", "m3u_file_playlist")
                        context.startActivity(intent)
                    } else {

                        // Locked entry: nothing is saved or opened until the dialog sees the
                        // matching code.
                        showDialogEnterPasscode(context, playlist, passcode)

                    }

                } else {
                    // An entry without a passcode key is saved with an empty passcode, so it reads
                    // as unlocked from the recent list too.
                    addPlaylist(
                        playlist.getString("name"),
                        playlist.getString("url"),
                        playlist.getInt("nr_channel"),
                        "",
                        "",
                        "",
                        ""
                    )
                    val intent = Intent(context, ActivityCategoryPlaylist::class.java)
                    intent.putExtra("UrlPlaylist", playlist.getString("url"))
                    intent.putExtra("NamePlaylist", playlist.getString("name"))
                    intent.putExtra("FileNamePlaylist", "m3u_file_playlist")
                    context.startActivity(intent)
                }

            } else {
                mActivity.showDialog(context)
            }
        }

        // Обработчик долгого нажатия на LinearLayout
        holder.linearLayoutItemPlaylist.setOnLongClickListener {
            // A long press hands the row's data and adapter position to the activity's options
            // dialog. Returning true consumes the event, so no click follows.
            mActivity.showDialogOptions(
                context,
                playlist.getString("name"),
                playlist.getString("url"),
                position,
                playlist.getInt("nr_channel"),
                "",
                "",
                "",
                "m3u_file_playlist"

            )
            true
        }
    }

    fun setActivityM3UFilePlaylists(activity: ActivityM3UFilePlaylists) {
        mActivity = activity
    }

    /**
     * Holds the latest passcode dialog; each call replaces it, and the listeners dismiss whichever
     * dialog the field holds at that moment.
     */
    var dialogEnterPasscode: BottomSheetDialog? = null


    /**
     * Builds a full-screen bottom sheet titled with the playlist name, wires the code field, then
     * shows it. A correct code repeats the unlocked tap path using the passcode.
     */
    fun showDialogEnterPasscode(
        context: Context,
        playlistObject: JSONObject,
        passcode: String
    ) {
        dialogEnterPasscode =
            BottomSheetDialog(context, R.style.FullScreenDialog)
        dialogEnterPasscode?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialogEnterPasscode?.setContentView(R.layout.dialog_enter_passcode)
        dialogEnterPasscode?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogEnterPasscode?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The expanded state makes the sheet open fully instead of peeking.
        dialogEnterPasscode?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        dialogEnterPasscode?.setCanceledOnTouchOutside(true)

        val textTitle = dialogEnterPasscode?.findViewById<TextView>(R.id.textTitle)
        val textOtp = dialogEnterPasscode?.findViewById<OtpEditText>(R.id.OtpEditPasscode)
        val imageExit = dialogEnterPasscode?.findViewById<ImageView>(R.id.imageExit)
        textTitle?.text = playlistObject.getString("name")

        imageExit?.setOnClickListener {
            dialogEnterPasscode?.dismiss()
        }

        textOtp?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Any edit resets the digits to the primary color, which clears the red shown
                // after a wrong code.
                textOtp.setOtpTextColor(context.getColor(R.color.primary))
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // Compares only once four characters are entered. Example: with passcode 1234,
                    // typing 123 does nothing; 1234 hides the keyboard, closes the dialog, saves
                    // and opens the playlist; 1235 turns the digits red and leaves the dialog
                    // open.
                    if (s.length == 4) {
                        if (passcode == s.toString()) {
                            textOtp.clearFocus()
                            val imm =
                                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(textOtp.windowToken, 0)
                            dialogEnterPasscode?.dismiss()
                            addPlaylist(
                                playlistObject.getString("name"),
                                playlistObject.getString("url"),
                                playlistObject.getInt("nr_channel"),
                                "",
                                "",
                                "",
                                passcode

                            )
                            val intent = Intent(context, ActivityCategoryPlaylist::class.java)
                            intent.putExtra("UrlPlaylist", playlistObject.getString("url"))
                            intent.putExtra("NamePlaylist", playlistObject.getString("name"))
                            intent.putExtra("FileNamePlaylist", "m3u_file_playlist")
                            context.startActivity(intent)
                        } else {
                            textOtp.clearFocus()
                            val imm =
                                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(textOtp.windowToken, 0)
                            textOtp.setOtpTextColor(context.getColor(R.color.red))
                        }
                    }
                }
            }
        })
        // IME_ACTION_UNSPECIFIED is treated as done: it hides the keyboard and consumes the
        // action. Other actions return false and get default handling.
        textOtp?.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                textOtp.clearFocus()
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(textOtp.windowToken, 0)
                true
            } else {
                false
            }
        })

        dialogEnterPasscode?.show()
    }

    /**
     * Inflates with attachToRoot false, since RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.m3u_file_playlist_item, parent, false)
        return PlaylistViewHolder(view)
    }
}
