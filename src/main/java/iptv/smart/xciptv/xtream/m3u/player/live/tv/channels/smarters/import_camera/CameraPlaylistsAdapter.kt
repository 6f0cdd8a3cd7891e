/*
 * Shows a JSON array of playlist objects as list rows with name, channel count and a lock icon for
 * a non-empty passcode, and opens ActivityListCamera when a row is tapped. Protected rows first
 * show a bottom-sheet passcode dialog. Before each opening, addPlaylist saves the entry at the
 * front of a "recent_playlist" JSON file in the app's files directory. A long press goes to the
 * host activity's showDialogOptions, so setActivityImportFromCameraPlaylists must run before any
 * long press.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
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

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.passcode.OtpEditText

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

/**
 * The adapter reads `playlists` directly, so any change to that array shows only after the caller
 * notifies the adapter.
 */
class CameraPlaylistsAdapter(  val playlists: JSONArray,private val context: Context) : RecyclerView.Adapter<CameraPlaylistsAdapter.PlaylistViewHolder>() {
    /**
     * This is lateinit, so a long press before setActivityImportFromCameraPlaylists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: ActivityImportFromCameraPlaylists
    /**
     * Each call to showDialogEnterPasscode replaces this field, and its listeners read the field,
     * so they always dismiss the newest sheet.
     */
    private var dialogEnterPasscode: BottomSheetDialog? = null
    /**
     * Moves an entry to the front of the recent list. For example, saved [A, B, C] plus a B that
     * matches on every field except passcode becomes [B', A, C].
     */
    fun addPlaylist(name: String, url: String, nr_channel: Int, host: String, username: String, password: String, passcode: String) {
        val file = File(context.filesDir, "recent_playlist")
        val json: JSONObject
        // If the file exists but does not hold a valid JSON object, the JSONObject constructor
        // throws JSONException.
        if ( file.exists()) {
            json = JSONObject(file.readText())
        } else {
            json = JSONObject()
        }

        // optJSONArray gives null when the key is missing or is not an array, so a fresh file
        // starts with an empty list.
        val savedPlaylistsArray = json.optJSONArray("playlists") ?: JSONArray()
        for (i in 0 until savedPlaylistsArray.length()) {
            val playlistObject = savedPlaylistsArray.getJSONObject(i)
            // Passcode is not compared, so an entry that differs only in passcode is still
            // replaced. getString and getInt throw if a saved entry lacks any of these keys.
            if (playlistObject.getString("name") == name && playlistObject.getString("url") == url
                && playlistObject.getInt("nr_channel") == nr_channel && playlistObject.getString("host") == host
                && playlistObject.getString("username") == username && playlistObject.getString("password") == password
                && playlistObject.getString("file_name") == "camera_playlist") {
                // Găsit, ștergem elementul și ieșim din buclă
                savedPlaylistsArray.remove(i)
                // Removing an item shifts the later indices down, so the loop stops after the
                // first match, and only one duplicate is removed.
                break
            }
        }

        val newPlaylistJSONObject = JSONObject().apply {
            put("name",  name)
            put("url", url)
            put("nr_channel", nr_channel)
            put("host", host)
            put("username", username)
            put("password", password)
            put("file_name", "camera_playlist")
            put("passcode", passcode)
        }
        val updatedPlaylistsArray = JSONArray()
        // Putting the new entry at index 0 of an empty array makes it first, and the loop below
        // appends the older entries in their earlier order.
        updatedPlaylistsArray.put(0, newPlaylistJSONObject)
        // Adăugăm toate elementele existente în lista actualizată
        for (i in 0 until savedPlaylistsArray.length()) {
            updatedPlaylistsArray.put(savedPlaylistsArray.getJSONObject(i))
        }
        // Actualizăm JSONObject-ul cu playlist-uri
        json.put("playlists", updatedPlaylistsArray)
        // The whole file is overwritten, and any other top-level keys already in json are kept.
        file.writeText(json.toString())
    }
    /**
     * Holds the four views looked up once from camera_playlist_item so that rebinding does not
     * search the layout again.
     */
    class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView: TextView = itemView.findViewById(R.id.nameTextView)
        val textNrChannels: TextView = itemView.findViewById(R.id.textNrChannels)
        val linearLayoutItemPlaylist: LinearLayout = itemView.findViewById(R.id.linearLayoutItemPlaylist)
        val imageZamok: ImageView = itemView.findViewById(R.id.imageZamok)
    }

    override fun getItemCount(): Int {
        return playlists.length()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.camera_playlist_item, parent, false)
        return PlaylistViewHolder(view)
    }
    fun setActivityImportFromCameraPlaylists(activity: ActivityImportFromCameraPlaylists) {
        mActivity = activity
    }
    @SuppressLint("ClickableViewAccessibility", "ServiceCast")
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        // Each entry must have "name" and "nr_channel", or getString and getInt throw while
        // binding.
        val playlist = playlists.getJSONObject(position)
        holder.nameTextView.text = playlist.getString("name")
        holder.textNrChannels.text = playlist.getInt("nr_channel").toString()
        var valPasscode: String? = null
        if (playlist.has("passcode")) {
            valPasscode = playlist.getString("passcode")
        }
        // The lock is visible only when "passcode" exists and is non-empty. A missing key and ""
        // both give INVISIBLE, which keeps the icon's space in the row.
        if (valPasscode != null){
            if (valPasscode.length == 0) {
                holder.imageZamok.visibility = View.INVISIBLE
            }else {
                holder.imageZamok.visibility = View.VISIBLE
            }
        }else {
            holder.imageZamok.visibility = View.INVISIBLE
        }

        holder.linearLayoutItemPlaylist.setOnClickListener {
            // Gives tap feedback: the row drops to alpha 0.2, then fades back to 1.0 over 200 ms
            // after a 200 ms delay.
            holder.linearLayoutItemPlaylist.alpha = 0.2f
            holder.linearLayoutItemPlaylist.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1.0f)
                .setStartDelay(200)
                .start()
            // There are three cases: an empty passcode opens at once, a non-empty one asks for it
            // first, and a missing key opens at once with "" stored.
            if (valPasscode != null){
                if (valPasscode.length == 0) {
                    // Camera playlists store empty url, host, username and password, so duplicate
                    // matching in addPlaylist depends on name and channel count.
                    addPlaylist(playlist.getString("name"),  "",playlist.getInt("nr_channel"),"","",  "", valPasscode)
                    val readPlaylistIntent= Intent(context,ActivityListCamera::class.java)
                    readPlaylistIntent.putExtra("NamePlaylist",playlist.getString("name"))
                    readPlaylistIntent.putExtra("FileNamePlaylist", "camera_playlist")
                    context.startActivity(readPlaylistIntent)
                }else{
                    showDialogEnterPasscode(context,playlist,  valPasscode)

                }
            }else{ // there no password and i read the playlist
                addPlaylist(playlist.getString("name"),  "",playlist.getInt("nr_channel"),"","",  "",  "")
                val readPlaylistIntent= Intent(context,ActivityListCamera::class.java)
                readPlaylistIntent.putExtra("NamePlaylist",playlist.getString("name"))
                readPlaylistIntent.putExtra("FileNamePlaylist", "camera_playlist")
                context.startActivity(readPlaylistIntent)
            }
        }
        holder.linearLayoutItemPlaylist.setOnLongClickListener {
            // The position is captured at bind time, so it is stale if items move without a
            // rebind. Returning true consumes the long press, so the click listener does not also
            // fire.
            mActivity.showDialogOptions(context,playlist.getString("name"), "", position,  playlist.getInt("nr_channel"), "", "", "", "camera_playlist")
            true
        }

    }
    /**
     * Builds a new full-screen bottom sheet each time it is called. It opens the playlist only
     * after the typed code equals `passcode`.
     */
    fun showDialogEnterPasscode(context: Context, playlistObject: JSONObject, passcode: String) {

        // Inițializează și afișează un dialog pentru introducere parolă
        dialogEnterPasscode = BottomSheetDialog(context, R.style.FullScreenDialog)
        dialogEnterPasscode?.apply {
            // The window feature must be requested before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_enter_passcode)
            window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT)
            }
            // Starting expanded shows the whole sheet at once, with no need to drag it up.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            setCanceledOnTouchOutside(true)
            // Găsește componentele în layout-ul dialogului
            val otpPasscode = findViewById<OtpEditText>(R.id.OtpEditPasscode)
            val textTitle2 = findViewById<TextView>(R.id.textTitle)
            val imageExit = findViewById<ImageView>(R.id.imageExit)
            textTitle2?.text = playlistObject.getString("name")
            imageExit?.setOnClickListener {
                dialogEnterPasscode?.dismiss()
            }

        // Ascultă modificările din câmpul OtpEditText
        otpPasscode?.addTextChangedListener(object : TextWatcher {
            // The code is checked only when the text reaches exactly four characters. With
            // passcode "1234", "123" does nothing, "1234" opens the playlist and "1243" turns the
            // text red.
            override fun afterTextChanged(s: Editable?) {
                // Verifică dacă s-a atins lungimea de 4 caractere
                if (s?.length == 4) {
                    if (passcode == s.toString()) {
                        // Verifică dacă parola introdusă este corectă
                        // Ascunde tastatura
                        otpPasscode.clearFocus()
                        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(otpPasscode.windowToken, 0)
                        // Închide dialogul și încarcă playlist-ul
                        dialogEnterPasscode?.dismiss()
                        // The stored passcode is saved with the recent entry, so the entry keeps
                        // its protection.
                        addPlaylist(playlistObject.getString("name"), "",playlistObject.getInt("nr_channel"),"","", "",passcode)
                        val readPlaylistIntent= Intent(context,ActivityListCamera::class.java)
                        readPlaylistIntent.putExtra("NamePlaylist",playlistObject.getString("name"))
                        readPlaylistIntent.putExtra("FileNamePlaylist", "camera_playlist")
                        context.startActivity(readPlaylistIntent)
                    } else {
                        // Setează culoarea textului OTP la roșu
                        otpPasscode.clearFocus() // Resetează focusul
                        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(otpPasscode.windowToken, 0)
                        // The red color stays until the next edit, when beforeTextChanged sets it
                        // back to primary.
                        otpPasscode.setOtpTextColor(context.getColor(R.color.red))
                    }
                }
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Runs before every change, so a wrong code shows red only until the user types or
                // deletes again.
                otpPasscode.setOtpTextColor(context.getColor(R.color.primary))
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        // Setează un listener pentru evenimentele de acțiune din editor
        otpPasscode?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_NULL) {
                // Ascunde tastatura atunci când utilizatorul apasă pe tasta "Enter"
                otpPasscode.clearFocus() // Resetează focusul
                // Enter (IME_NULL) only hides the keyboard. The code is still checked only by the
                // text watcher.
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(otpPasscode.windowToken, 0)
                true // Îndică că s-a tratat evenimentul
            } else {
                false // Îndică că nu s-a tratat evenimentul
            }
        }
        // The sheet is shown last, after all listeners are attached.
        show()
        }
    }
}
