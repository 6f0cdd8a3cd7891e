/*
 * Collects a playlist name and URL, plus an optional passcode, and adds the playlist to a JSON
 * file named url_m3u_playlist in the app's internal files folder. Save runs through saveSimple: it
 * checks the fields, rejects known URLs, makes the name unique, then probes the address over https
 * and then http with CheckUrlTask before starting M3UentriesTask with this activity. onResultM3U
 * takes a channel count and saves only when it is nonzero, through addPlaylist, which then opens
 * ActivityURLM3UPlaylists. Without a purchase, saving stops at two playlists counted over four
 * files, and a passcode cannot be set. A passcode confirmed in the bottom-sheet dialog sits in
 * passcodeConfirmation until addPlaylist writes it.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.url_m3u

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.enableEdgeToEdge
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.Application
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.CheckUrlTask
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.PurchaseActivity
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.applyEdgeToEdgeInsets
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.passcode.OtpEditText
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_LISNII_ACTIVITY
import java.io.File
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * Screen for adding an M3U playlist by URL, with its own dialogs for loading, limits, upgrade and
 * passcode.
 */
class ActivityImportPlaylistURL : AppCompatActivity() {

    /**
     * The dialogs are kept in fields so the listeners and callbacks that run later can dismiss the
     * same instance.
     */
    private var DialogLoading: Dialog? = null
    private var DialogUpgrade: Dialog? = null
    private var dialogPlaylistLimit: Dialog? = null
    private var dialogSetPasscode: BottomSheetDialog? = null
    private lateinit var editTextTextPersonName: EditText
    private lateinit var editTextPlaylistURL: EditText
    private lateinit var textCancel: TextView
    private lateinit var textSave: TextView
    private lateinit var passcodeSwitch: Switch
    /**
     * An empty value means no passcode. Only a matching pair from the passcode dialog fills it,
     * and turning the switch on or off resets it.
     */
    private var passcodeConfirmation: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val decorView = window.decorView
        // Hides the navigation bar in sticky immersive mode. The loading dialog sets the same
        // flags on its own window.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        setContentView(R.layout.activity_import_playlist_url)
        applyEdgeToEdgeInsets(R.id.root_container)

        editTextTextPersonName = findViewById(R.id.editTextTextPersonName)
        editTextPlaylistURL = findViewById(R.id.editTextPlaylistURL)
        textCancel = findViewById(R.id.textCancel)
        textSave = findViewById(R.id.textSave)
        passcodeSwitch = findViewById(R.id.passcode_switch)

        textCancel.setOnClickListener {
            animButtonClick(textCancel)
            finish()
        }

        textSave.setOnClickListener {
            // Same fade as animButtonClick: the alpha drops to 0.2 and comes back to 1 over 200 ms
            // after a 200 ms delay.
            textSave.setAlpha(0.2f)
            textSave.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200)
                .start()

            // A purchased user skips the playlist count entirely.
            val purchased = Application.isPurchased()

            if (purchased) {
                saveSimple()
            } else {
                // The count covers all four playlist files, so with 1 playlist saved anywhere a
                // new one is accepted, and with 2 the limit dialog appears instead.
                if (enumPlaylist() < 2) {
                    saveSimple()
                } else {
                    showDialogPlaylistLimit()
                }
            }
        }

        // Unchecking clears the stored passcode. Setting isChecked back to false inside this
        // listener fires it again with false, which only clears it.
        passcodeSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                val name = editTextTextPersonName.text.toString()

                if (name.isEmpty()) {
                    showToast(getString(R.string.playlist_name_not_specified))
                    // Setting this to false runs the listener again on its else branch, which only
                    // resets passcodeConfirmation.
                    passcodeSwitch.isChecked = false
                } else {
                    if(!Application.isPurchased()) {
                        showDialogUpgradePremium(this)
                        // The switch goes back off, so no passcode can be set without a purchase.
                        passcodeSwitch.isChecked = false
                    }else {
                        // show() returns at once, so passcodeConfirmation is already cleared
                        // before the user can confirm anything. If the dialog closes with nothing
                        // confirmed, its dismiss listener turns the switch off.
                        showDialogSetPasscode(this, name)
                        passcodeSwitch.isChecked = true
                        passcodeConfirmation = ""
                    }
                }
            } else {
                passcodeConfirmation = ""
            }
        }
    }

    /**
     * The loading dialog appears before any check, so each branch that stops early has to dismiss
     * it itself.
     */
    private fun saveSimple(){
        showDialogLoading(this)
        val name = editTextTextPersonName.text.toString()
        val url = editTextPlaylistURL.text.toString()

        if (name.isEmpty()) {
            DialogLoading?.dismiss()
            showToast(getString(R.string.playlist_name_not_specified))
        } else if (url.isEmpty()) {
            DialogLoading?.dismiss()
            showToast(getString(R.string.first_title))
        } else if (checkIfURLExists(this, url) || checkIfURLExists(this, "https://$url") || checkIfURLExists(this, "http://$url")) {
            // A URL is saved with the scheme the https/http tries below gave it, so those forms count too.
            DialogLoading?.dismiss()
            showToast(getString(R.string.url_already_exists))
        } else if (isValidM3uUrl(url)) {
            DialogLoading?.dismiss()
            showToast(getString(R.string.warning))
        } else {
            // The name is made unique before the URL is checked, so the playlist is saved under
            // the adjusted name. It is also the playlist's file name, so a '/' may not lead into a
            // folder.
            val name = incrementString(this, name.replace('/', '_'))
            // Try the address over https first, then fall back to http
            val dummyUrl = if (url.startsWith("https://")) {
                url
            } else {
                "https://$url"
            }
            CheckUrlTask(dummyUrl) { isUrlOK ->
                if (isUrlOK) {
                    DialogLoading?.dismiss()
                    // The URL that answered is passed on with its scheme, and that form is what
                    // the three duplicate checks above compare against.
                    M3UentriesTask(this, this, dummyUrl, name).execute()
                } else {
                    val dummyUrl = if (url.startsWith("http://")) {
                        url
                    } else {
                        "http://$url"
                    }

                    CheckUrlTask(dummyUrl) { isUrlOKNew ->
                        if (isUrlOKNew) {
                            DialogLoading?.dismiss()
                            M3UentriesTask(this, this, dummyUrl, name).execute()
                        } else {
                            DialogLoading?.dismiss()
                            showToast(getString(R.string.warning_url_invalid))
                        }
                    }.execute()
                }
            }.execute()
        }
    }

    /**
     * Not cancelable, so only code dismisses it. animateTextView must run after DialogLoading is
     * assigned, because it attaches its stop listener to that field.
     */
    private fun showDialogLoading(context: Context) {
        DialogLoading = Dialog(context)
        DialogLoading?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val decorViewLoading = DialogLoading?.window?.decorView
        val uiOptionsLoading =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorViewLoading?.systemUiVisibility = uiOptionsLoading
        DialogLoading?.setCancelable(false)
        DialogLoading?.setContentView(R.layout.dialog_loading_scrin)
        animateTextView(DialogLoading?.findViewById(R.id.textScanVideoImage)!!)
        val window = DialogLoading?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        DialogLoading?.setOnCancelListener {
            DialogLoading?.dismiss()
        }
        DialogLoading?.show()
    }

    /**
     * Shown when an unpurchased user already has two playlists. The OK button sets PurchaseReclama
     * in myPrefs before opening PurchaseActivity.
     */
    private fun showDialogPlaylistLimit() {
        dialogPlaylistLimit = Dialog(this)
        dialogPlaylistLimit?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPlaylistLimit?.setCancelable(true)
        dialogPlaylistLimit?.setContentView(R.layout.dialog_playlist_limit)
        val window = dialogPlaylistLimit?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        val textPremiumOk = dialogPlaylistLimit?.findViewById<TextView>(R.id.textPremiumOk)
        val sharedPreferences: SharedPreferences = getSharedPreferences("myPrefs", 0)

        textPremiumOk?.setOnClickListener {
            sharedPreferences.edit().putBoolean("PurchaseReclama", true).apply()
            startActivity(Intent(this, PurchaseActivity::class.java))
            dialogPlaylistLimit?.dismiss()
        }

        dialogPlaylistLimit?.setOnCancelListener {
            dialogPlaylistLimit?.dismiss()
        }
        dialogPlaylistLimit?.show()
    }

    /**
     * Same layout handling as the limit dialog. It is opened from the passcode switch when there
     * is no purchase, and its OK button sets the same flag and opens PurchaseActivity.
     */
    private fun showDialogUpgradePremium(context: Context) {
        DialogUpgrade = Dialog(context)
        DialogUpgrade?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DialogUpgrade?.setCancelable(true)
        DialogUpgrade?.setContentView(R.layout.dialog_upgrade_premium)
        val window = DialogUpgrade?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        val textPremiumOk = DialogUpgrade?.findViewById<TextView>(R.id.textPremiumOk)
        val sharedPreferences: SharedPreferences = getSharedPreferences("myPrefs", 0)

        textPremiumOk?.setOnClickListener {
            sharedPreferences.edit().putBoolean("PurchaseReclama", true).apply()
            startActivity(Intent(this, PurchaseActivity::class.java))
            DialogUpgrade?.dismiss()
        }

        DialogUpgrade?.setOnCancelListener {
            DialogUpgrade?.dismiss()
        }
        DialogUpgrade?.show()
    }

    /**
     * A zero channel count counts as a failed load: a toast appears and nothing is written.
     */
    fun onResultM3U(nr_channel: Int, name: String, url: String) {
        if(nr_channel!= 0){
            addPlaylist(this, name, url, nr_channel)
        }else{
            showToast("Error loading playlist!")
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Reads the whole file, or starts a new object if the file is missing, then writes it all back
     * with the new entry first. The activity finishes afterwards, so the list screen replaces it.
     */
    fun addPlaylist(context: Context, name: String, url: String, nr_channel: Int) {
        val fileName = "url_m3u_playlist"
        val file = File(context.filesDir, fileName)

        var playlistsJson = JSONObject()
        if (file.exists()) {
            val content = file.readText()
            playlistsJson = JSONObject(content)
        }

        val playlistsArray = playlistsJson.optJSONArray("playlists") ?: JSONArray()

        val newPlaylist = JSONObject().apply {
            put("name", name)
            put("url", url)
            put("nr_channel", nr_channel)
            // The passcode is stored as the string the user typed, or as an empty string when none
            // was set.
            put("passcode", passcodeConfirmation)
        }

        val updatedArray = JSONArray()
        // Index 0 of an empty array holds the new entry, and the loop then appends the older
        // entries in their order, so the newest playlist is always first.
        updatedArray.put(0, newPlaylist)

        for (i in 0 until playlistsArray.length()) {
            updatedArray.put(playlistsArray.getJSONObject(i))
        }

        playlistsJson.put("playlists", updatedArray)
        file.writeText(playlistsJson.toString())
        startActivity(Intent(this, ActivityURLM3UPlaylists::class.java))
        finish()
    }

    /**
     * Exact, case-sensitive match on "name". A missing file, or one with no "playlists" array,
     * means no match.
     */
    fun checkIfNameExists(context: Context, name: String): Boolean {
        val fileName = "url_m3u_playlist"
        val file = File(context.filesDir, fileName)

        if (file.exists()) {
            val playlistsJson = JSONObject(file.readText())
            val playlistsArray = playlistsJson.optJSONArray("playlists") ?: JSONArray()

            for (i in 0 until playlistsArray.length()) {
                val item = playlistsArray.getJSONObject(i)
                if (item.optString("name") == name) {
                    return true
                }
            }
        }
        return false
    }

    fun checkIfURLExists(context: Context, url: String): Boolean {
        val fileName = "url_m3u_playlist"
        val file = File(context.filesDir, fileName)

        if (file.exists()) {
            val playlistsJson = JSONObject(file.readText())
            val playlistsArray = playlistsJson.optJSONArray("playlists") ?: JSONArray()

            for (i in 0 until playlistsArray.length()) {
                val item = playlistsArray.getJSONObject(i)
                if (item.optString("url") == url) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * A missing file, or a file without a "playlists" array, adds 0 to the total.
     */
    fun enumPlaylist(): Int {
        val names = listOf("m3u_file_playlist", "xtream_playlist", "url_m3u_playlist", "camera_playlist")
        var totalPlaylists = 0
        names.forEach { fileName ->
            val json = readPlaylistForLimit(this, fileName)
            val playlistsArray = json?.optJSONArray("playlists")
            totalPlaylists += playlistsArray?.length() ?: 0
        }
        return totalPlaylists
    }

    /**
     * Returns null when the file does not exist. Text that is not valid JSON makes the JSONObject
     * constructor throw JSONException.
     */
    fun readPlaylistForLimit(context: Context, fileName: String): JSONObject? {
        val file = File(context.filesDir, fileName)
        return if (file.exists()) {
            val playlistsJson = JSONObject(file.readText())
            playlistsJson
        } else {
            null
        }
    }

    fun readPlaylistFile(context: Context): JSONObject? {
        val fileName = "url_m3u_playlist"
        val file = File(context.filesDir, fileName)
        return if (file.exists()) {
            val playlistsJson = JSONObject(file.readText())
            playlistsJson
        } else {
            null
        }
    }

    /**
     * A name that is not taken comes back unchanged. Otherwise the loop keeps raising or adding a
     * trailing number until checkIfNameExists finds no match.
     */
    fun incrementString(context: Context, input: String): String {
        val regex = Regex("\\d+$")
        var output = input
        var matchResult = regex.find(output)
        while (checkIfNameExists(context, output)) {
            if (matchResult != null) {
                // A digit run too long for Int makes toInt throw NumberFormatException.
                val number = matchResult.value.toInt() + 1
                // The digit run is replaced in place when a space or nothing precedes it, otherwise
                // it is replaced with a space plus the number, so a taken "Sport 2" becomes "Sport 3",
                // a taken "Sport2" also becomes "Sport 3" and a taken "2024" becomes "2025".
                output = if (output.length == matchResult.value.length || output[output.length - matchResult.value.length - 1] == ' ') {
                    regex.replace(output, "$number")
                } else {
                    regex.replace(output, " $number")
                }
            } else {
                // A name with no trailing digits gets " 1" added. If "News" and "News 1" are both
                // taken, the next pass finds "1" after a space and gives "News 2".
                output = if (output.last() == ' ') {
                    "$output 1"
                } else {
                    "$output 1"
                }
            }
            // The match is found again on the new name so the next pass raises the number that was
            // just written.
            matchResult = regex.find(output)
        }
        return output
    }

    /**
     * Only names without trailing digits are changed: "Movies" becomes "Movies 1", or goes on
     * through incrementString if "Movies 1" is taken. Names that end in digits come back as they
     * are, without any check.
     */
    fun incrementStringNew(context: Context, input: String): String {
        val regex = Regex("\\d+$")
        if (regex.find(input) == null) {
            val newName = "$input 1"
            if (!checkIfNameExists(context, newName)) {
                return newName
            } else {
                return incrementString(context, newName)
            }
        }
        return input
    }

    /**
     * Every 500 ms the text becomes the loading string followed by 0, 1, 2 or 3 dots, then starts
     * over at 0.
     */
    fun animateTextView(textView: TextView) {
        val handler = Handler(Looper.getMainLooper())
        var index = 0
        handler.post(object : Runnable {
            override fun run() {
                textView.text = getString(R.string.loading) + ".".repeat(index)
                index = (index + 1) % 4
                handler.postDelayed(this, 500)
            }
        })
        // Dismissing the loading dialog removes every pending post, which ends the self-posting
        // runnable. Any dismiss listener set on that dialog before is replaced.
        DialogLoading?.setOnDismissListener { handler.removeCallbacksAndMessages(null) }
    }

    /**
     * The view drops to 20% opacity, waits 200 ms, then fades back to full over 200 ms.
     */
    fun animButtonClick(view: View) {
        view.setAlpha(0.2f)
        view.animate()
            .setInterpolator(LinearInterpolator())
            .setDuration(200)
            .alpha(1f)
            .setStartDelay(200)
            .start()
    }

    /**
     * The content type must match one of the two strings exactly, so a value with parameters such
     * as a charset gives false. Any exception, from a malformed URL or from the connection, also
     * gives false.
     */
    fun isValidM3uUrl(urlString: String): Boolean {
        return try {
            val url = URL(urlString)
            val connection = url.openConnection()
            val contentType = connection.getContentType()
            contentType == "audio/x-mpegurl" || contentType == "application/vnd.apple.mpegurl"
        } catch (e: Exception) {
            false
        }
    }

    /**
     * True only when an active network exists and reports itself as connected.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Sends FINISH_LISNII_ACTIVITY through the local broadcast manager every time this screen
     * resumes. Only receivers registered in this process for that action get it.
     */
    override fun onResume() {
        super.onResume()
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        val intent = Intent(FINISH_LISNII_ACTIVITY)
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * A full-screen bottom sheet, opened already expanded. It writes passcodeConfirmation only
     * when both fields hold the same code of at least 4 characters.
     */
    fun showDialogSetPasscode(context: Context, titlePlaylist: String) {
        dialogSetPasscode = BottomSheetDialog(context, R.style.FullScreenDialog)
        dialogSetPasscode?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogSetPasscode?.setContentView(R.layout.dialog_set_passcode)
        val window = dialogSetPasscode?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )

        dialogSetPasscode?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        dialogSetPasscode?.setCanceledOnTouchOutside(true)

        val cancelTextView: TextView? = dialogSetPasscode?.findViewById(R.id.textCancel)
        val titlePlaylistTextView: TextView? = dialogSetPasscode?.findViewById(R.id.textTitle)
        val sevePlaylistTextView: TextView? = dialogSetPasscode?.findViewById(R.id.textSet)

        val passwordMismatchTextView: TextView? = dialogSetPasscode?.findViewById(R.id.textPasswordMismatch)
        val textConfirmYourPasscodeTextView: TextView? = dialogSetPasscode?.findViewById(R.id.textConfirmYourPasscode)
        val textEnterYourPasscodeTextView: TextView? = dialogSetPasscode?.findViewById(R.id.TextEnterYourPasscode)

        val  OtpEdit_Passcode: OtpEditText? = dialogSetPasscode?.findViewById<OtpEditText>(R.id.OtpEditPasscode)
        val linearLeft: LinearLayout? = dialogSetPasscode?.findViewById(R.id.linearLeft)
        val linearRight: LinearLayout? = dialogSetPasscode?.findViewById(R.id.linearRight)
        val OtpEdit_Confirm_Passcode: OtpEditText? = dialogSetPasscode?.findViewById<OtpEditText>(R.id.OtpEditConfirmPasscode)

        // Each field's surrounding layout swaps to the bg_passcode_blue_jirnii background while
        // the field has focus and back to bg_passcode_blue when it loses focus.
        OtpEdit_Passcode?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                linearLeft?.setBackgroundResource(R.drawable.bg_passcode_blue_jirnii)
            } else {
                linearLeft?.setBackgroundResource(R.drawable.bg_passcode_blue)
            }
        }

        OtpEdit_Confirm_Passcode?.setOnFocusChangeListener { _, hasFocus ->
           if (hasFocus) {
               linearRight?.setBackgroundResource(R.drawable.bg_passcode_blue_jirnii)
           } else {
               linearRight?.setBackgroundResource(R.drawable.bg_passcode_blue)
           }
        }

        titlePlaylistTextView?.text = titlePlaylist

        cancelTextView?.setOnClickListener {
            dialogSetPasscode?.dismiss()
        }

        sevePlaylistTextView?.setOnClickListener {
            OtpEdit_Confirm_Passcode?.clearFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(OtpEdit_Confirm_Passcode?.windowToken, 0)

            OtpEdit_Confirm_Passcode?.clearFocus()
            imm.hideSoftInputFromWindow(OtpEdit_Confirm_Passcode?.windowToken, 0)

            // The checks run in order: first field length, then confirm field length, then
            // equality. The first one that fails turns its label red, or shows the mismatch
            // message.
            if (OtpEdit_Passcode!!.text.length >= 4) {
                textEnterYourPasscodeTextView?.setTextColor(context.getColor(R.color.grey_40))
                OtpEdit_Confirm_Passcode?.setOtpTextColor(context.getColor(R.color.primary))
                if (OtpEdit_Confirm_Passcode!!.text.length >= 4) {
                    passwordMismatchTextView?.visibility = View.INVISIBLE
                    textConfirmYourPasscodeTextView?.setTextColor(context.getColor(R.color.grey_40))
                    // With "1234" in both fields the passcode is saved and the sheet closes. With
                    // "1234" and "1243" the mismatch text and a red code show for 1000 ms, then go
                    // back to normal.
                    if (OtpEdit_Passcode.text.toString() == OtpEdit_Confirm_Passcode.text.toString()) {
                        passcodeConfirmation = OtpEdit_Passcode.text.toString()
                        dialogSetPasscode?.dismiss()
                    } else {
                        passwordMismatchTextView?.visibility = View.VISIBLE
                        OtpEdit_Confirm_Passcode.setOtpTextColor(context.getColor(R.color.red))
                        Handler(Looper.getMainLooper()).postDelayed({
                            OtpEdit_Confirm_Passcode.setOtpTextColor(context.getColor(R.color.primary))
                            passwordMismatchTextView?.visibility = View.INVISIBLE
                        }, 1000)
                    }
                } else {
                    textConfirmYourPasscodeTextView?.setTextColor(context.getColor(R.color.red))
                }
            } else {
                textEnterYourPasscodeTextView?.setTextColor(context.getColor(R.color.red))
            }
        }

        // Handles only IME_ACTION_UNSPECIFIED: the field loses focus, the keyboard hides, and
        // returning true consumes the action. Every other action is left to the default handling.
        OtpEdit_Passcode?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                OtpEdit_Passcode.clearFocus()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(OtpEdit_Passcode.windowToken, 0)
                true
            } else {
                false
            }
        }

        OtpEdit_Confirm_Passcode?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                OtpEdit_Confirm_Passcode.clearFocus()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(OtpEdit_Confirm_Passcode.windowToken, 0)
                true
            } else {
                false
            }
        }

        // Runs on every way the sheet closes: cancel, a touch outside, back, or a successful
        // match. With nothing confirmed, the switch goes off, and that in turn resets
        // passcodeConfirmation through the switch listener.
        dialogSetPasscode?.setOnDismissListener {
            if (passcodeConfirmation.isEmpty()) {
                passcodeSwitch.isChecked = false
            }
        }

        dialogSetPasscode?.show()
    }
}
