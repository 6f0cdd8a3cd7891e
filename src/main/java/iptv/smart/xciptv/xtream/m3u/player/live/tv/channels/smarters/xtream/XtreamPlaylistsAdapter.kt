/*
 * Shows saved Xtream playlists, each held as a JSON object, in a RecyclerView and opens the one
 * chosen in ActivityCategoryPlaylist. A tap first checks connectivity through the host activity.
 * It then either asks for a 4-character passcode in a full-screen bottom sheet or opens the
 * playlist at once. Before opening, addPlaylist moves the entry to the front of the "playlists"
 * array in the recent_playlist file in the app's files directory, so that file lists the most
 * recently opened entries first. A long press passes the entry's fields to the host activity's
 * options dialog. setActivityXtreamPlaylists must be called before any tap or long press, because
 * the activity reference is lateinit.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.xtream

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
 * Rows are read from playlists by position. Each element must be a JSONObject with name, url,
 * nr_channel, host, username and password, or getString/getInt throw JSONException during binding.
 */
class XtreamPlaylistsAdapter(private val playlists: JSONArray, private val context: Context) : RecyclerView.Adapter<XtreamPlaylistsAdapter.PlaylistViewHolder>() {

    /**
     * Set only through setActivityXtreamPlaylists; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: ActivityXtreamPlaylists

    /**
     * Holds the most recently built passcode sheet. Each call to showDialogEnterPasscode replaces
     * it, and the exit button and text watcher dismiss whatever it holds at that moment.
     */
    var dialogEnterPasscode: BottomSheetDialog? = null

    /**
     * Returns the same array the adapter reads, so the list only shows edits made through it after
     * the adapter is notified.
     */
    fun getPlaylists(): JSONArray {
        return playlists
    }

    /**
     * Rewrites the recent-playlist file with this entry first. The passcode is stored but is not
     * part of the duplicate match, so an entry that differs only in passcode is still replaced.
     */
    fun addPlaylist(name:String, url:String,nr_channel:Int,host:String,username:String,password:String, passcode: String) {
        val playlistString:JSONObject
        // A missing file starts from an empty object; a file holding invalid JSON makes the
        // JSONObject constructor throw.
        val file = File(context.filesDir, "recent_playlist")
        playlistString = if (file.exists()) {
            JSONObject(file.readText())
        } else {
            JSONObject()
        }

        // optJSONArray gives null both when the key is absent and when it is not an array; either
        // way the list starts empty.
        var playlistsJsonArray = playlistString.optJSONArray("playlists")
        if (playlistsJsonArray == null) {
            playlistsJsonArray = JSONArray()
        }

        // Удаляем дубликат, если он есть
        for (i in 0 until playlistsJsonArray.length()) {
            val playlistItem = playlistsJsonArray.getJSONObject(i)
            // Because of the break, only the first match is removed, and getString throws if a
            // stored entry lacks any of these keys. For example, with recent [A, B], opening B
            // removes B and then builds [B, A].
            if (playlistItem.getString("name") == name && playlistItem.getString("url") == url && playlistItem.getInt("nr_channel") == nr_channel && playlistItem.getString("host") == host && playlistItem.getString("username") == username && playlistItem.getString("password") == password && playlistItem.getString("file_name" ) == "xtream_playlist") {
                playlistsJsonArray.remove(i)
                break
            }
        }

        // Добавляем новый плейлист в начало массива
        val newPlaylist = JSONObject().apply {
            put("name", name)
            put("url", url)
            put("nr_channel", nr_channel)
            put("host", host)
            put("username", username)
            put("password", password)
            put("file_name", "xtream_playlist")
            put("passcode", passcode)
        }
        // JSONArray cannot insert at the front, so a new array is built with the entry first and
        // the older ones appended in their existing order.
        val updatedPlaylists = JSONArray().put(newPlaylist)
        for (i in 0 until playlistsJsonArray.length()) {
            updatedPlaylists.put(playlistsJsonArray.get(i))
        }

        // Обновляем JSONObject и записываем в файл
        playlistString.put("playlists", updatedPlaylists)
        // The whole file is overwritten. Other top-level keys survive because playlistString was
        // read from the file and changed in place.
        file.writeText(playlistString.toString())

    }

    override fun getItemCount(): Int {
        return playlists.length()
    }

    /**
     * Returns false when there is no active network or it is not connected.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }


    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        // Each bind reads the JSON again and installs new listeners that capture this
        // playlistObject and position, replacing those left on a recycled row.
        val playlistObject = playlists.getJSONObject(position)

        holder.nameTextView.text = playlistObject.getString("name")
        holder.textNrChannels.text = playlistObject.getInt("nr_channel").toString()
        holder.textUsername.text = playlistObject.getString("username").toString()
        holder.textHost.text = playlistObject.getString("host").toString()

        // A "passcode" key with an empty value is treated like no key: the lock icon stays hidden
        // and no prompt is shown.
        val passcode: String? = if (playlistObject.has("passcode")) playlistObject.getString("passcode") else null

        if (passcode != null) {
            if (passcode.isEmpty()) {
                // Если passcode существует, но пустой
                holder.imageZamok.visibility = View.INVISIBLE
            } else {
                // Если passcode существует и не пустой
                holder.imageZamok.visibility = View.VISIBLE
            }
        } else {
            // Если passcode не существует
            holder.imageZamok.visibility = View.INVISIBLE
        }

        // The row drops to 20% opacity and, after a 200 ms delay, fades back to full over 200 ms.
        // This runs before the network check, so the feedback shows even when offline.
        holder.linearLayoutItemPlaylist.setOnClickListener {
            holder.linearLayoutItemPlaylist.apply {
                alpha = 0.2f
                animate().setInterpolator(LinearInterpolator()).setDuration(200L).alpha(1f).setStartDelay(200L).start()
            }

            // When offline, only the activity's dialog appears; nothing is recorded or opened.
            if (!isNetworkAvailable(context)){
                mActivity.showDialog(context)
                return@setOnClickListener
            }

            if (passcode != null && passcode.isNotEmpty()) {
                // Если passcode существует и не пустой
                showDialogEnterPasscode(context, playlistObject, passcode)
            } else {
                // Если passcode существует и пустой или не существует вообще
                addPlaylist(playlistObject.getString("name"), playlistObject.getString("url"), playlistObject.getInt("nr_channel"), playlistObject.getString("host"), playlistObject.getString("username"), playlistObject.getString("password"), "")
                // The extras carry the playlist's url and name plus the fixed file name
                // "xtream_playlist" for ActivityCategoryPlaylist.
                val intent = Intent(context, ActivityCategoryPlaylist::class.java)
                intent.putExtra("UrlPlaylist", playlistObject.getString("url"))
                intent.putExtra("NamePlaylist", playlistObject.getString("name"))
                intent.putExtra("FileNamePlaylist", "xtream_playlist")
                context.startActivity(intent)
            }
        }

        // Returning true consumes the long press, so the click listener does not also fire. The
        // position passed is the one captured at bind time.
        holder.linearLayoutItemPlaylist.setOnLongClickListener {

            mActivity.showDialogOptions(context, playlistObject.getString("name"), playlistObject.getString("url"),position, playlistObject.getInt("nr_channel"), playlistObject.getString("host"),playlistObject.getString("username"),playlistObject.getString("password"), "xtream_playlist")
            true
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.xtream_playlist_item, parent, false)
        return PlaylistViewHolder(itemView)
    }

    /**
     * Looks up each row's views once per holder, so binding only sets values.
     */
    class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView: TextView = itemView.findViewById(R.id.nameTextView)
        val textNrChannels: TextView = itemView.findViewById(R.id.textNrChannels)
        val textUsername: TextView = itemView.findViewById(R.id.textUsername)
        val textHost: TextView = itemView.findViewById(R.id.textHost)
        val linearLayoutItemPlaylist: LinearLayout = itemView.findViewById(R.id.linearLayoutItemPlaylist)
        val imageZamok: ImageView = itemView.findViewById(R.id.imageZamok)
    }

    fun setActivityXtreamPlaylists(activity: ActivityXtreamPlaylists) {
        this.mActivity = activity
    }

    fun showDialogEnterPasscode(context: Context, playlistObject: JSONObject, passcode: String){
        dialogEnterPasscode = BottomSheetDialog(context, R.style.FullScreenDialog)
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        dialogEnterPasscode!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogEnterPasscode!!.setContentView(R.layout.dialog_enter_passcode)

        // A transparent background, MATCH_PARENT size and STATE_EXPANDED together make the sheet
        // open fully and cover the screen.
        dialogEnterPasscode!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialogEnterPasscode!!.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        dialogEnterPasscode!!.behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        dialogEnterPasscode!!.setCanceledOnTouchOutside(true)

        // Dialog.findViewById can return null, which is why these views are used with safe calls.
        val textTitle = dialogEnterPasscode!!.findViewById<TextView>(R.id.textTitle)
        val otpEditPasscode = dialogEnterPasscode!!.findViewById<OtpEditText>(R.id.OtpEditPasscode)
        val imageExit = dialogEnterPasscode!!.findViewById<ImageView>(R.id.imageExit)
        val linerlayout = dialogEnterPasscode!!.findViewById<LinearLayout>(R.id.linearLeft)

        textTitle?.text = playlistObject.getString("name")

        imageExit?.setOnClickListener { // Обработчик нажатия на кнопку закрытия диалогового окна
            dialogEnterPasscode?.dismiss()
        }

        otpEditPasscode?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Resets the digits to the primary color on any edit, so the red from a wrong
                // attempt clears as soon as the user types again.
                otpEditPasscode.setOtpTextColor(context.getColor(R.color.primary))
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // The check runs only at exactly 4 characters. With passcode "1234", typing
                    // "1234" closes the sheet and opens the playlist, while "1235" turns the
                    // digits red and hides the keyboard. The sheet stays open so the user can
                    // edit, and shorter input does nothing.
                    if (s.length == 4) {
                        System.out.println("DKDKKDKDJDDKK")
                        // The background changes whenever 4 characters are reached, whether or not
                        // they match.
                        linerlayout?.setBackgroundResource(R.drawable.bg_passcode_blue_jirnii)

                        if (passcode == s.toString()) {

                            otpEditPasscode.clearFocus()
                            val imm =
                                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(otpEditPasscode.windowToken, 0)

                            // The sheet is closed before the entry is recorded and the next
                            // activity starts.
                            dialogEnterPasscode?.dismiss()

                            // The matched passcode is stored with the entry, so the recent list
                            // keeps it locked.
                            addPlaylist(playlistObject.getString("name"), playlistObject.getString("url"), playlistObject.getInt("nr_channel"), playlistObject.getString("host"), playlistObject.getString("username"), playlistObject.getString("password"), passcode)
                            val intent = Intent(context, ActivityCategoryPlaylist::class.java)
                            intent.putExtra("UrlPlaylist", playlistObject.getString("url"))
                            intent.putExtra("NamePlaylist", playlistObject.getString("name"))
                            intent.putExtra("FileNamePlaylist", "xtream_playlist")
                            context.startActivity(intent)

                        } else {
                            otpEditPasscode.clearFocus()
                            val imm =
                                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(otpEditPasscode.windowToken, 0)
                            otpEditPasscode.setOtpTextColor(context.getColor(R.color.red))
                        }

                    }
                }
            }
        })

        // Only IME_ACTION_UNSPECIFIED hides the keyboard and consumes the event; any other action
        // returns false and is left to default handling.
        otpEditPasscode?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                otpEditPasscode.clearFocus()
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(otpEditPasscode.windowToken, 0)
                true
            } else {
                false
            }
        }

        // Shown only after every listener is attached.
        dialogEnterPasscode!!.show()
    }


}
