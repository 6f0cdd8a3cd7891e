/*
 * Lets the user name a playlist, pick videos from the device and save them as a camera playlist in
 * app-private JSON files. A tap on import checks the name and, for users who have not purchased,
 * the playlist limit. incrementStringNew then makes the name unique, and updateListVideo opens the
 * video picker. saveResultToFile writes one file holding the picked videos, and addPlaylist puts
 * an entry for that playlist at the front of the "camera_playlist" index before opening the
 * playlists screen. A passcode set in the bottom-sheet dialog waits in passcodeConfirmation until
 * addPlaylist stores it with that entry.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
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
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toDrawable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.Application
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.PurchaseActivity
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.applyEdgeToEdgeInsets
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.passcode.OtpEditText
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_LISNII_ACTIVITY
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class ActivityImportFromCamera : AppCompatActivity() {
    private lateinit var textCancel : TextView
    private var DialogUpgrade : Dialog? = null
    private var DialogVideo : BottomSheetDialog? = null
    private var textAddCamera : TextView? = null
    private var dialogPlaylistLimit : Dialog? = null
    private var dialogSetPasscode : BottomSheetDialog? = null
    private lateinit var textImportFromCamera : TextView
    private lateinit var editTextTextPersonName : EditText
    private lateinit var passcodeSwitch : Switch
    /**
     * Empty means no passcode. It is set only when both passcode fields match in the set-passcode
     * dialog, cleared whenever the switch turns off or the dialog reopens, and copied into the
     * index entry by addPlaylist.
     */
    private var passcodeConfirmation = ""
    private lateinit var videoPickerManager: VideoPickerManager


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // These flags hide the navigation bar, which comes back briefly on a swipe from the edge
        // and then hides again.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        setContentView(R.layout.activity_import_from_camera)
        applyEdgeToEdgeInsets(R.id.root_container)
        textCancel = findViewById(R.id.textCancel)
        textImportFromCamera = findViewById(R.id.textImportFromCamera)
        editTextTextPersonName = findViewById(R.id.editTextTextPersonName)
        passcodeSwitch = findViewById(R.id.passcode_switch)
        // Set up click listeners

        textCancel.setOnClickListener {
            animButtonClick(textCancel)
            finish()
        }
        // Built here, before any click can happen, so both picker paths in updateListVideo can use
        // it.
        videoPickerManager = VideoPickerManager(this)
        textImportFromCamera.setOnClickListener {

            animButtonClick(textImportFromCamera)
            // The name is also the playlist's file name, so a '/' may not lead into a folder.
            val numePlaylist = editTextTextPersonName.text.toString().replace('/', '_')

            if (numePlaylist.isEmpty()) {
                showToast(getString(R.string.playlist_name_not_specified))
                return@setOnClickListener
            } else if (Application.isPurchased()) {


                updateListVideo(this, incrementStringNew(this, numePlaylist))

            } else if (enumPlaylist() < 2) {

                updateListVideo(this, incrementStringNew(this, numePlaylist))
            } else {

                showDialogPlaylistLimit()

            }


            }

        // Setting isChecked to false inside this listener calls it again with false, which only
        // clears the stored passcode.
        passcodeSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // The raw name, without the '/' replacement, is used here only as the dialog
                // title. The name that is saved still comes from the import tap.
                val numePlaylist = editTextTextPersonName.text.toString()

                if (numePlaylist.isEmpty()) {
                    showToast(getString(R.string.playlist_name_not_specified))
                    passcodeSwitch.isChecked = false
                } else if (!Application.isPurchased()) {

                    showDialogUpgradePremium(this)
                    passcodeSwitch.isChecked = false

                } else {

                    showDialogSetPasscode(this, numePlaylist)

                    // The switch is already checked here, so this changes nothing and does not
                    // call the listener again. Clearing passcodeConfirmation makes a reopened
                    // dialog start from no passcode.
                    passcodeSwitch.isChecked = true
                    passcodeConfirmation = ""
                }

            } else {
                passcodeConfirmation = ""
            }
        }
    }

    /**
     * The playlist's name doubles as its file name in filesDir. incrementStringNew always leaves
     * that name ending in digits, so it can never equal one of the four index file names, none of
     * which end in a digit.
     */
    private fun saveResultToFile(result: List<VideoPickerManager.MediaItem>, playlistName: String) {
        val fileName = playlistName
        val file = File(filesDir, fileName)

        // An empty object is written first so the read below always has valid JSON. If a file of
        // this name is already there, its other keys are kept.
        if (!file.exists()) {
            file.writeText(JSONObject().toString())
        }

        val jsonObject = if (file.exists()) {
            JSONObject(file.readText())
        } else {
            JSONObject()  // Crează un obiect JSON gol dacă fișierul non-existent
        }

        val imagesArray = JSONArray()

        for (fileData in result) {
            val fileObject = JSONObject().apply {
                put("name", fileData.name)
                put("videoUri", fileData.uri)
            }

            imagesArray.put(fileObject)
        }
        // The file holds one key, the playlist name, mapped to an array of {name, videoUri}
        // objects in the order the picker returned them.
        jsonObject.put(fileName, imagesArray)

        val fileContent = jsonObject.toString()
        try {

            file.writeText(fileContent)
            // Runs inside the try, so it happens only after the video file has been written. It
            // ends this activity.
            addPlaylist(this, fileName, result.size)


        } catch (e: OutOfMemoryError) {

        }
    }

    /**
     * Reads the "camera_playlist" index, writes it back with the new entry first and the older
     * entries after it in their previous order, then opens the camera playlists screen and closes
     * this one.
     */
    fun addPlaylist(
        context: Context,
        name: String,
        nr_channel: Int
    ) {
        val fileName = "camera_playlist"
        val file = File(context.filesDir, fileName)

        // Citim conținutul existent
        val json = if (file.exists()) {
            JSONObject(file.readText())
        } else {
            JSONObject()
        }

        // Obținem array-ul "playlists" sau creăm unul nou
        val playlistsArray = json.optJSONArray("playlists") ?: JSONArray()

        // Creăm obiectul pentru noua playlist
        val playlistObject = JSONObject().apply {
            put("name", name)
            put("nr_channel", nr_channel)
            // This is whatever the set-passcode dialog confirmed, or an empty string when no
            // passcode was set.
            put("passcode", passcodeConfirmation)
        }

        // Adăugăm la începutul array-ului
        val updatedPlaylists = JSONArray().apply {
            // Index 0 of a new empty array is its first slot. The loop below then appends the old
            // entries, so the newest playlist is always listed first.
            put(0, playlistObject)  // Mută obiectul nou la primul index (0)
            for (i in 0 until playlistsArray.length()) {
                put(playlistsArray.getJSONObject(i))  // Adăugăm restul playlist-urilor
            }
        }

        // Înlocuim array-ul "playlists" cu cel nou
        json.put("playlists", updatedPlaylists)

        // Scriem fișierul JSON
        file.writeText(json.toString())
        startActivity(
            Intent(
                this,
                ActivityImportFromCameraPlaylists::class.java
            )
        )
        finish()
    }


    /**
     * Shown when a user who has not purchased already has two or more playlists. Its OK button
     * stores the "PurchaseReclama" flag, opens PurchaseActivity and closes the dialog.
     */
    private fun showDialogPlaylistLimit() {
        dialogPlaylistLimit = Dialog(this)
        dialogPlaylistLimit?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setContentView(R.layout.dialog_playlist_limit)
            window?.setBackgroundDrawable(0.toDrawable())
            window?.apply {
                setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
            }
            val textPremiumOk = findViewById<TextView>(R.id.textPremiumOk)
            val prefs = getSharedPreferences("myPrefs", MODE_PRIVATE)

            textPremiumOk.setOnClickListener {

                // salvare valoare în SharedPreferences
                prefs.edit().putBoolean("PurchaseReclama", true).apply()

                startActivity(Intent(this@ActivityImportFromCamera,PurchaseActivity::class.java))
                dialogPlaylistLimit?.dismiss()

            }
            setOnCancelListener {
                dialogPlaylistLimit?.dismiss()
            }
            show()
        }
    }

    /**
     * The view drops to 20% opacity at once, waits 200 ms, then fades back to full over 200 ms, so
     * each tap gets about 400 ms of feedback.
     */
    fun animButtonClick(view: View) {
        view.alpha = 0.2F
        val animator = view.animate()
        animator.interpolator = LinearInterpolator()
        animator.duration = 200
        animator.alpha(1F)
        animator.startDelay = 200
        animator.start()
    }

    fun onImagesGroupedMonth(result: List<ListFileMonthTask.MediaItem>) {

    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The FINISH_LISNII_ACTIVITY broadcast goes out on every resume, including a return from the
     * picker or from PurchaseActivity, not only the first start.
     */
    override fun onResume() {
        super.onResume()
        val intent = Intent(FINISH_LISNII_ACTIVITY)
        LocalBroadcastManager.getInstance(this@ActivityImportFromCamera).sendBroadcast(intent)
    }


    /**
     * Shown when a user who has not purchased turns on the passcode switch. It works the same way
     * as the limit dialog but uses the upgrade layout.
     */
    private fun showDialogUpgradePremium(context: Context) {
        DialogUpgrade = Dialog(context)

        DialogUpgrade?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setContentView(R.layout.dialog_upgrade_premium)
            window?.setBackgroundDrawable(0.toDrawable())
            window?.apply {
                setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
            }
            val textPremiumOk = findViewById<TextView>(R.id.textPremiumOk)
            val prefs = getSharedPreferences("myPrefs", MODE_PRIVATE)

            textPremiumOk.setOnClickListener {

                // salvare valoare în SharedPreferences
                prefs.edit().putBoolean("PurchaseReclama", true).apply()

                startActivity(Intent(this@ActivityImportFromCamera,PurchaseActivity::class.java))
                DialogUpgrade?.dismiss()

            }
            setOnCancelListener {
                DialogUpgrade?.dismiss()
            }
            show()
        }
    }


    /**
     * Both paths save only when at least one video was picked. An empty pick leaves the files
     * alone and keeps this screen open.
     */
    private fun updateListVideo(context: Context, playlistName: String) {
        // Pentru Android 13 (API 33) și mai mare, deschidem direct selectorul de videoclipuri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            videoPickerManager.pickVideos { videos ->
                for (video in videos) {
                    println("Selected video: ${video.name}, URI: ${video.uri}")
                }
                if (videos.isNotEmpty()) {
                    // The click handler's incrementStringNew already gave a name that no playlist
                    // has, so this second call returns it unchanged.
                    saveResultToFile(videos, incrementStringNew(this, playlistName))
                }
            }
        } else {
            // Pentru API level mai mic de 33, cerem permisiunea READ_EXTERNAL_STORAGE
            val permissions = mutableListOf<String>().apply {
                add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }

            // The list holds one permission, so this loop runs once. When that permission is
            // missing, this call only asks for it and does not open the picker, so the user has to
            // tap import again after granting it.
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    // Cerem permisiunile
                    ActivityCompat.requestPermissions(this as Activity, permissions.toTypedArray(), 1)
                } else {
                    // Permisiune acordată, deschidem direct selectorul de videoclipuri
                    videoPickerManager.pickVideos { videos ->
                        for (video in videos) {
                            println("Selected video: ${video.name}, URI: ${video.uri}")
                        }
                        if (videos.isNotEmpty()) {
                            saveResultToFile(videos, incrementStringNew(this, playlistName))
                        }
                    }
                }
            }
        }
    }

    /**
     * The passcode must be at least 4 characters and the same in both fields. On success it is
     * stored in passcodeConfirmation and the dialog closes. On a mismatch, a red warning shows for
     * 1000 ms and nothing is stored.
     */
    fun showDialogSetPasscode(context: Context, titlePlaylist: String) {
        dialogSetPasscode = BottomSheetDialog(context, R.style.FullScreenDialog)

        dialogSetPasscode?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_set_passcode)
            window?.setBackgroundDrawable(0.toDrawable())
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,  // Atingerea de la margine la margine
                WindowManager.LayoutParams.MATCH_PARENT   // Ocuparea întregului ecran
            )
            // Opens the sheet fully expanded, so it fills the MATCH_PARENT window instead of
            // peeking from the bottom.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            setCanceledOnTouchOutside(true) // Permiteți atingerea în afara dialogului pentru a-l închide
            val textCancel = findViewById<TextView>(R.id.textCancel)
            val textTitle = findViewById<TextView>(R.id.textTitle)
            val textSet = findViewById<TextView>(R.id.textSet)
            val textPasswordMismatch = findViewById<TextView>(R.id.textPasswordMismatch)
            val textConfirmYourPasscode = findViewById<TextView>(R.id.textConfirmYourPasscode)
            val textEnterYourPasscode = findViewById<TextView>(R.id.TextEnterYourPasscode)
            val OtpEditPasscode = findViewById<OtpEditText>(R.id.OtpEditPasscode)
            val OtpEditConfirmPasscode = findViewById<OtpEditText>(R.id.OtpEditConfirmPasscode)
            val linearLeft = findViewById<LinearLayout>(R.id.linearLeft)
            val linearRight = findViewById<LinearLayout>(R.id.linearRight)

            // The box holding the focused field gets the highlighted background, and it reverts
            // when focus moves away.
            OtpEditPasscode?.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    linearLeft?.setBackgroundResource(R.drawable.bg_passcode_blue_jirnii)
                } else {
                    linearLeft?.setBackgroundResource(R.drawable.bg_passcode_blue)
                }
            }
            OtpEditConfirmPasscode?.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    linearRight?.setBackgroundResource(R.drawable.bg_passcode_blue_jirnii)
                } else {
                    linearRight?.setBackgroundResource(R.drawable.bg_passcode_blue)
                }
            }

            textTitle?.text = titlePlaylist
            textCancel?.setOnClickListener {
                dialogSetPasscode?.dismiss()

            }
            textSet?.setOnClickListener {
                OtpEditConfirmPasscode?.clearFocus()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(OtpEditConfirmPasscode?.windowToken, 0)
                OtpEditConfirmPasscode?.clearFocus()
                imm.hideSoftInputFromWindow(OtpEditConfirmPasscode?.windowToken, 0)
                // Verifică dacă parolele coincid și sunt valide
                if (OtpEditPasscode?.text!!.length >= 4) {

                    textEnterYourPasscode?.setTextColor(context.getColor(R.color.grey_40))
                    OtpEditConfirmPasscode?.setOtpTextColor(context.getColor(R.color.primary))

                    if (OtpEditConfirmPasscode?.text!!.length >= 4) {
                        textPasswordMismatch?.visibility = View.INVISIBLE
                        textConfirmYourPasscode?.setTextColor(context.getColor(R.color.grey_40))

                        if (OtpEditPasscode.text.toString() == OtpEditConfirmPasscode?.text.toString()) {

                            passcodeConfirmation =OtpEditPasscode.text.toString()
                            // Gestionați confirmarea
                            dialogSetPasscode?.dismiss()

                        } else {
                            textPasswordMismatch?.visibility = View.VISIBLE

                            OtpEditConfirmPasscode?.setOtpTextColor(context.getColor(R.color.red))

                            // After 1000 ms the confirm text goes back to the primary color and
                            // the warning hides. The entered values are kept, so the user can
                            // correct them.
                            Handler(Looper.getMainLooper()).postDelayed({
                                // Acțiunea pe care dorim să o executăm după întârziere
                                OtpEditConfirmPasscode?.setOtpTextColor(context.getColor(R.color.primary))
                                textPasswordMismatch?.visibility = View.INVISIBLE
                            }, 1000) // Intervalul de întârziere în milisecunde

                        }
                    } else {

                        textConfirmYourPasscode?.setTextColor(context.getColor(R.color.red))
                    }
                } else {

                    textEnterYourPasscode?.setTextColor(context.getColor(R.color.red))

                }
            }

            // IME_NULL is what the listener receives for an Enter key press rather than an IME
            // action. The field loses focus, the keyboard hides, and returning true consumes the
            // key.
            OtpEditPasscode?.setOnEditorActionListener { view, actionId, _ ->
                if (actionId == EditorInfo.IME_NULL) {
                    view.clearFocus()

                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                    // Clearază focalizarea de pe editText
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
            OtpEditConfirmPasscode?.setOnEditorActionListener { view, actionId, _ ->
                if (actionId == EditorInfo.IME_NULL) {
                    view.clearFocus()
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                    // Clearază focalizarea de pe editText
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }

            // Cancel, a touch outside and a successful set all close through here. The switch is
            // turned off only when no passcode was confirmed, so a cancelled dialog never leaves
            // it on.
            setOnDismissListener {

                if (passcodeConfirmation.isEmpty()) {
                    passcodeSwitch.isChecked = false
                }

            }




            show()
        }

    }

    /**
     * Adds up the number of entries in each index file's "playlists" array. Despite the variable's
     * name, the total counts playlists, not channels. A file that is missing, or one without that
     * array, adds 0.
     */
    fun enumPlaylist(): Int {

        val fileNames = listOf<String>(
            "m3u_file_playlist",
            "xtream_playlist",
            "url_m3u_playlist",
            "camera_playlist"
        )

        var totalChannels = 0

        for (filename in fileNames) {

            val jsonObject = readPlaylistForLimit(this, filename)
            // Accesează array-ul playlists
            val playlists = jsonObject?.optJSONArray("playlists")
            // Verifică dacă array-ul nu este null
            playlists?.let {
                totalChannels += it.length()
            }
        }
        return totalChannels
    }

    /**
     * Returns null when the file is missing, and the caller counts that as 0. A file that is not
     * valid JSON makes the JSONObject constructor throw JSONException.
     */
    fun readPlaylistForLimit(
        context: Context,
        fileName: String
    ): JSONObject? {

        val file = File(context.filesDir, fileName)

        return if (file.exists()) {

            val json = JSONObject(file.readText())

            json
        } else {
            null
        }


    }

    /**
     * The loop keeps raising the trailing number until checkIfNameExists says the name is free. If
     * "Trip 1" is taken, it becomes "Trip 2". If "Trip3" is taken, the digit follows a letter, so
     * " 4" replaces it and gives "Trip 4". An all-digit name such as "5" becomes "6". More
     * trailing digits than an Int holds make toInt throw NumberFormatException.
     */
    fun incrementString(context: Context, input: String): String {
        val pattern = Regex("\\d+$") // Expresie regulată pentru a găsi un număr la sfârșitul șirului
        var matchResult = pattern.find(input)
        var newString = input

        while (checkIfNameExists(context, newString)) {
            if (matchResult != null) {
                val number = matchResult.value.toInt()
                val newNumber = number + 1
                // Verificăm dacă caracterul înainte de număr este un spațiu
                if (newString.length == matchResult.value.length || newString[newString.length - matchResult.value.length - 1] == ' ') {
                    newString = pattern.replace(newString, newNumber.toString())
                } else {
                    newString = pattern.replace(newString, " $newNumber")
                }
            } else {
                // Dacă nu există număr, adăugăm " 1" la sfârșitul șirului
                if (newString.last() != ' ') {
                    newString += " 1"
                } else {
                    newString += " 1"
                }
            }
            matchResult = pattern.find(newString)
        }

        return newString
    }


    /**
     * A name with no trailing digits gets a suffix. "Trip" becomes "Trip 1", or whatever
     * incrementString finds if "Trip 1" is taken. "Trip3" or "Trip 3" is returned unchanged unless
     * that name already exists; then incrementString raises its number.
     */
    fun incrementStringNew(context: Context, input: String): String {
        val pattern = Regex("\\d+$")
        if (pattern.find(input) == null) {
            val newString = "$input 1"
            if (!checkIfNameExists(context, newString)) {
                return newString
            } else {
                return incrementString(context, newString)
            }
        }
        return incrementString(context, input)
    }

    /**
     * Only the "camera_playlist" index is searched, and the match must be exact and
     * case-sensitive. Names used by the other playlist kinds do not count as taken, and neither do
     * per-playlist files on disk.
     */
    fun checkIfNameExists(context: Context, name: String): Boolean {
        val fileName = "camera_playlist"
        val file = File(context.filesDir, fileName)
        if (file.exists()) {
            val json = JSONObject(file.readText())
            val playlists = json.optJSONArray("playlists") ?: JSONArray()
            for (i in 0 until playlists.length()) {
                val playlist = playlists.getJSONObject(i)
                if (playlist.optString("name") == name) {
                    return true
                }
            }
        }
        return false
    }


}
