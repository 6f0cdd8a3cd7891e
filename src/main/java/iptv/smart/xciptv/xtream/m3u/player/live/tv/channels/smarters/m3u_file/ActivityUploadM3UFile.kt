/*
 * Lets the user name a new playlist, optionally protect it with a passcode, pick an M3U document
 * through the system picker and record it in the JSON file m3u_file_playlist in the app's files
 * folder. A click on the upload text first checks Application.isPurchased(); without a purchase,
 * enumPlaylist counts the entries in four playlist files, and once there are two a limit dialog
 * appears instead of the picker. A picked URI whose string is already stored is rejected;
 * otherwise the name is made unique and handed with the URI to M3UFileUploadTask. onResultM3U
 * calls addPlaylist for a non-zero channel count, which puts the entry first and opens
 * ActivityM3UFilePlaylists. The passcode lives in passcodeConfirmation, which the passcode dialog
 * sets and the switch clears, and addPlaylist writes whatever it holds at that moment.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.m3u_file

import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.Application
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.M3UFileUploadTask
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.PurchaseActivity
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.applyEdgeToEdgeInsets
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.passcode.OtpEditText
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_LISNII_ACTIVITY

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

class ActivityUploadM3UFile : AppCompatActivity() {
    /**
     * Holds the premium-upgrade dialog so its own click and cancel listeners can dismiss it; each
     * call to showDialogUpgradePremium replaces it.
     */
    private var DialogUpgrade: Dialog? = null
    private lateinit var textCancel: TextView
    private lateinit var textUploadM3UFile: TextView
    private lateinit var editTextTextPersonName: EditText
    private lateinit var passcodeSwitch: Switch
    /**
     * The empty string means no passcode. It becomes non-empty only when both rows of the passcode
     * dialog match, and it is stored as the new entry's "passcode" field.
     */
    private var passcodeConfirmation: String = ""
    /**
     * Opens PurchaseActivity from the playlist-limit dialog. On RESULT_OK it calls
     * Application.isPurchased(); any other result code is ignored.
     */
    val finishActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            Application.isPurchased()
        }
    }
    /**
     * ACTION_GET_CONTENT with CATEGORY_OPENABLE asks the picker only for documents that can be
     * opened as a stream, and the MIME type narrows them to audio/x-mpegurl.
     */
    private fun createM3uFilePickerIntent(): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "audio/x-mpegurl"
        }
        return intent
    }

    /**
     * Handles the picker result. A cancelled pick or a result without data does nothing.
     */
    private val pickM3uFile =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK && result.data != null) {
                val uri: Uri? = result.data?.data
                uri?.let {
                    // The picked URI's string must match no "url" field in m3u_file_playlist
                    // exactly, so picking the same document again gives the file-exists toast
                    // instead of a second entry.
                    if (!checkIfURLExists(this, it.toString())){
                        // The typed name is made unique, see incrementStringNew. It is also the
                        // playlist's file name, so a '/' may not lead into a folder.
                        val urlNew = incrementStringNew(this, editTextTextPersonName.text.toString().replace('/', '_'))
                        // Both of the first two arguments are this activity. The task receives the
                        // picked URI and the unique name.
                        M3UFileUploadTask(this@ActivityUploadM3UFile,this, it, urlNew
                        )
                            .execute()
                    } else {
                        val file_name_exist = getString(R.string.file_already_exists)
                        showToast(file_name_exist)
                    }
                }
            }
        }
    /**
     * Kept as a field so the listeners built inside showDialogSetPasscode can dismiss the sheet.
     */
    private var dialogSetPasscode: BottomSheetDialog? = null
    private var dialogPlaylistLimit: Dialog? = null
    /**
     * Shown by the upload click when a user without a purchase already has two or more playlists
     * across all four files.
     */
    private fun showDialogPlaylistLimit() {
        dialogPlaylistLimit = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setContentView(R.layout.dialog_playlist_limit)

            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val textPremiumOk = findViewById<TextView>(R.id.textPremiumOk)
            val sharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            textPremiumOk.setOnClickListener {
                // Sets the PurchaseReclama flag in myPrefs before PurchaseActivity opens. The same
                // flag is set by the upgrade dialog.
                sharedPreferences.edit().putBoolean("PurchaseReclama", true).apply()
                val intent = Intent(this@ActivityUploadM3UFile, PurchaseActivity::class.java)
                // Launching through finishActivityLauncher lets this activity see the purchase
                // result, unlike the plain startActivity in showDialogUpgradePremium.
                finishActivityLauncher.launch(intent)
                if(dialogPlaylistLimit != null)dialogPlaylistLimit!!.dismiss()
            }
            setOnCancelListener {
                if(dialogPlaylistLimit != null)dialogPlaylistLimit!!.dismiss()
            }
        }
        dialogPlaylistLimit!!.show()
    }
    /**
     * Shown when the passcode switch is turned on without a purchase. The switch listener unchecks
     * the switch right after calling this.
     */
    private fun showDialogUpgradePremium(context: Context) {
        DialogUpgrade = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setContentView(R.layout.dialog_upgrade_premium)

            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val textPremiumOk = findViewById<TextView>(R.id.textPremiumOk)
            val sharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            textPremiumOk.setOnClickListener {
                sharedPreferences.edit().putBoolean("PurchaseReclama", true).apply()

                startActivity(Intent(this@ActivityUploadM3UFile, PurchaseActivity::class.java))

                if(DialogUpgrade !=null)DialogUpgrade!!.dismiss()
            }
            setOnCancelListener {
                if(DialogUpgrade !=null)DialogUpgrade!!.dismiss()
            }
        }
        DialogUpgrade!!.show()
    }
    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
    /**
     * Reads the whole JSON object, or starts an empty one when the file is missing. A file that is
     * not a JSON object makes the JSONObject constructor throw JSONException.
     */
    fun addPlaylist(context: Context, name: String,  url: String, nr_channel: Int) {
        val fileName = "m3u_file_playlist"
        val file = File(context.filesDir, fileName)
        val existingJson = if (file.exists()) {
            val fileContent = file.readText()
            JSONObject(fileContent)
        } else {
            JSONObject()
        }
        // A missing or non-array "playlists" key counts as an empty list.
        val playlistsArray = existingJson.optJSONArray("playlists") ?: JSONArray()
        val newPlaylist = JSONObject().apply {
            put("name", name)
            put("url", url)
            put("nr_channel", nr_channel)
            put("passcode", passcodeConfirmation)
        }
        val updatedPlaylistsArray = JSONArray()
        // The new entry goes first and the old ones follow in their order, so existing [A, B]
        // becomes [new, A, B]. Any other top-level keys in existingJson are kept.
        updatedPlaylistsArray.put(0, newPlaylist)
        for (i in 0 until playlistsArray.length()) {
            updatedPlaylistsArray.put(playlistsArray.getJSONObject(i))
        }
        existingJson.put("playlists", updatedPlaylistsArray)
        // The file is rewritten whole. After that the playlist list is opened and this activity
        // closes, so addPlaylist must come last in a flow.
        file.writeText(existingJson.toString())
        startActivity(Intent(this, ActivityM3UFilePlaylists::class.java))
        finish()
    }
    /**
     * Drops the view to 20% opacity at once, then after a 200 ms delay fades it linearly back to
     * full over 200 ms. The call does not wait, so callers such as the cancel click finish before
     * the fade ends.
     */
    fun animButtonClick(view: View) {
        view.alpha = 0.2f
        val animation = view.animate()
        animation.setInterpolator(LinearInterpolator())
        animation.setDuration(200)
        animation.alpha(1f)
        animation.setStartDelay(200)
        animation.start()
    }
    /**
     * The runnable reposts itself every 500 ms. dotCount cycles 0, 1, 2, 3, 0, so the text shows
     * the loading string with zero to three dots.
     */
    fun animateTextView(textView: TextView) {
        val handler = Handler(Looper.getMainLooper())
        var dotCount = 0

        handler.post(object : Runnable {
            override fun run() {
                textView.text = getString(R.string.loading) + ".".repeat(dotCount)
                dotCount = (dotCount + 1) % 4
                handler.postDelayed(this, 500) // Интервал между обновлениями
            }
        })
    }
    /**
     * Compares name exactly and case-sensitively with each entry's "name" in m3u_file_playlist
     * only. A missing file gives false, and an entry without a name compares as the empty string.
     */
    fun checkIfNameExists(context: Context, name: String): Boolean {
        val fileName = "m3u_file_playlist"
        val file = File(context.filesDir, fileName)

        if (file.exists()) {
            val fileContent = file.readText()
            val jsonPlaylists = JSONObject(fileContent)
            val playlistsArray = jsonPlaylists.optJSONArray("playlists") ?: JSONArray()

            for (i in 0 until playlistsArray.length()) {
                val checkName = playlistsArray.getJSONObject(i).optString("name")
                if (checkName == name) {
                    return true
                }
            }
        }
        return false
    }
    /**
     * Same scan as checkIfNameExists, but over the "url" fields. It is used to refuse a document
     * that is already stored.
     */
    fun checkIfURLExists(context: Context, url: String): Boolean {
        val fileName = "m3u_file_playlist"
        val file = File(context.filesDir, fileName)

        if (file.exists()) {
            val fileContent = file.readText()
            val jsonPlaylists = JSONObject(fileContent)
            val playlistsArray = jsonPlaylists.optJSONArray("playlists") ?: JSONArray()

            for (i in 0 until playlistsArray.length()) {
                val checkName = playlistsArray.getJSONObject(i).optString("url")
                if (checkName == url) {
                    return true
                }
            }
        }
        return false
    }
    /**
     * True only when the query returns a cursor with at least one row. The cursor is closed in
     * finally even when the query or moveToFirst throws.
     */
    fun doesFileExist(contentResolver: ContentResolver, uri: Uri): Boolean {
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(uri, arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID), null, null, null)
            return cursor != null && cursor.moveToFirst()
        } finally {
            cursor?.close()
        }
    }
    /**
     * Counts entries across the M3U, Xtream, URL and camera playlist files. A missing file or a
     * missing "playlists" key adds 0. For example, one M3U and one Xtream entry give 2, which
     * triggers the limit dialog for users without a purchase.
     */
    fun enumPlaylist(): Int {
        val fileNames = listOf("m3u_file_playlist", "xtream_playlist", "url_m3u_playlist", "camera_playlist")
        var totalPlaylists = 0

        for (fileName in fileNames) {
            val playlistJson = readPlaylistForLimit(this, fileName)
            playlistJson?.optJSONArray("playlists")?.let { playlistsArray ->
                totalPlaylists += playlistsArray.length()
            }
        }
        // Теперь totalPlaylists содержит общее количество плейлистов во всех файлах
        return totalPlaylists
    }
    /**
     * Reads the document's display name, then looks up external audio in MediaStore with an equal
     * DISPLAY_NAME and returns the DATA column of the first row found. It gives null when a query
     * returns no cursor, a column is absent or nothing matches.
     */
    fun getRealPathFromURI(context: Context, uri: Uri): String? {
        var path: String? = null
        val contentResolver: ContentResolver = context.contentResolver
        val cursor = contentResolver.query(uri, null, null, null, null)
        cursor?.use {
            it.moveToFirst()
            val displayNameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (displayNameIndex != -1) {
                val displayName = it.getString(displayNameIndex)
                val dataCursor = contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(MediaStore.Audio.Media.DATA),
                    "${MediaStore.Audio.Media.DISPLAY_NAME}=?",
                    arrayOf(displayName),
                    null
                )
                path = dataCursor?.use { dataCursor ->
                    if (dataCursor.moveToFirst()) {
                        val columnIndex = dataCursor.getColumnIndex(MediaStore.Audio.Media.DATA)
                        if (columnIndex != -1) {
                            dataCursor.getString(columnIndex)
                        } else null
                    } else null
                }
            }
        }
        return path
    }
    /**
     * Keeps raising the trailing number until the name is not stored. It adds a space before the
     * new number unless the string is all digits or already has a space before them. Traces: "News
     * 1" taken gives "News 2"; "News2" taken gives "News 3"; "42" taken gives "43"; a name without
     * trailing digits first gets " 1".
     */
    fun incrementString(context: Context, input: String): String {
        var match: MatchResult? = "\\d+$".toRegex().find(input)
        var currentInput = input

        while (checkIfNameExists(context, currentInput)) {
            match = if (match != null) {
                // A digit run beyond Int range makes toInt throw NumberFormatException.
                val number = match.value.toInt()
                val prefix =
                    if (currentInput.length == match.value.length || currentInput[currentInput.length - match.value.length - 1] == ' ') "" else " "
                currentInput =
                    currentInput.replace("\\d+$".toRegex(), prefix + (number + 1).toString())
                // The match is taken again from the new string, so the next round reads the number
                // just written.
                currentInput.let { "\\d+$".toRegex().find(it) }
            } else {
                if (currentInput.last() == ' ') {
                    currentInput += " 1"
                } else {
                    currentInput += " 1"
                }
                "\\d+$".toRegex().find(currentInput)
            }
        }

        return currentInput
    }
    /**
     * Used by the picker callback to turn the typed name into the stored name.
     */
    fun incrementStringNew(context: Context, input: String): String {
        // A name already ending in digits is returned as typed unless it exists; then
        // incrementString raises its number.
        val containsNumber = Regex("\\d+$").containsMatchIn(input)

        // A name without trailing digits always gets " 1", even if the bare name is free. "News"
        // becomes "News 1", or "News 2" when "News 1" exists.
        if (!containsNumber) {
            val newString = "$input 1"
            return if (!checkIfNameExists(context, newString)) {
                newString
            } else {
                incrementString(context, newString)
            }
        }

        return incrementString(context, input)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Immersive sticky mode hides the navigation bar. Swipes show it only for a while.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        setContentView(R.layout.activity_upload_m3u_file)
        applyEdgeToEdgeInsets(R.id.root_container)
        textCancel = findViewById(R.id.textCancel)
        textUploadM3UFile = findViewById(R.id.textUploadM3UFile)
        editTextTextPersonName = findViewById(R.id.editTextTextPersonName)
        passcodeSwitch = findViewById(R.id.passcode_switch)
        textCancel.setOnClickListener {
            animButtonClick(textCancel)
            finish()
        }
        textUploadM3UFile.setOnClickListener {
            animButtonClick(textUploadM3UFile)
            // With a purchase, only a non-empty name is needed before the picker opens.
            if (Application.isPurchased()){
                if(editTextTextPersonName.text.toString().isEmpty()){
                    val playlist_name_not_specified = getString(R.string.playlist_name_not_specified)
                    showToast(playlist_name_not_specified)
                } else {
                    pickM3uFile.launch(createM3uFilePickerIntent())
                }
            }else{
                // Without a purchase, the count across all four files is checked before the name.
                // With two playlists the limit dialog appears even when the name is empty.
                if(enumPlaylist() < 2 ){
                    if(editTextTextPersonName.text.toString().isEmpty()){
                        val playlist_name_not_specified = getString(R.string.playlist_name_not_specified)
                        showToast(playlist_name_not_specified)
                    } else {
                        pickM3uFile.launch(createM3uFilePickerIntent())
                    }
                } else {
                    showDialogPlaylistLimit()
                }
            }
        }
        // Setting isChecked = false inside the listener fires it again with false, which only
        // clears the stored passcode, so there is no loop.
        passcodeSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // The passcode dialog title is the typed name, so a name is needed first.
                val titlePlaylist = editTextTextPersonName.text.toString()
                when {
                    titlePlaylist.isEmpty() -> {
                        val playlist_name_not_specified = getString(R.string.playlist_name_not_specified)
                        showToast(playlist_name_not_specified)
                        passcodeSwitch.isChecked = false
                    }
                    !Application.isPurchased() -> {
                        showDialogUpgradePremium(this)
                        passcodeSwitch.isChecked = false
                    }
                    else -> {
                        showDialogSetPasscode(this, titlePlaylist)
                        // The switch is already checked here, so this does not fire the listener
                        // again.
                        passcodeSwitch.isChecked = true
                        // Clearing the old passcode means that closing the new sheet without a
                        // confirmed passcode unchecks the switch through its dismiss listener.
                        passcodeConfirmation = ""
                    }
                }
            } else {
                passcodeConfirmation = ""
            }
        }

    }
    /**
     * Sends FINISH_LISNII_ACTIVITY through LocalBroadcastManager on every resume, including the
     * return from the file picker.
     */
    override fun onResume() {
        super.onResume()
        val broadcastIntent = Intent(FINISH_LISNII_ACTIVITY)
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)
    }
    /**
     * A channel count of 0 counts as failure and shows a toast. Any other count, negative
     * included, adds the playlist, opens the list and ends this activity.
     */
    fun onResultM3U( nr_channel: Int, name: String, url: String) {
        if(nr_channel != 0){
            addPlaylist(this, name, url, nr_channel)
        } else {
            showToast("Error loading playlist!")
        }
    }
    /**
     * Returns null when the file is missing. Content that is not a JSON object makes the
     * constructor throw JSONException.
     */
    fun readPlaylistForLimit(context: Context, fileName: String): JSONObject? {
        // Получаем путь к файлу в папке files
        val playlistFile = File(context.filesDir, fileName)

        if (playlistFile.exists()) {
            // Прочитать содержимое файла
            val jsonContent = playlistFile.readText()
            return JSONObject(jsonContent)
        } else {
            // Файл не найден
            return null
        }
    }
    fun showDialogSetPasscode(  context: Context, titlePlaylist: String  ) {
        // A full-screen bottom sheet opened in the expanded state. Touching outside it dismisses
        // it, which runs the dismiss listener below.
        dialogSetPasscode = BottomSheetDialog(context, R.style.FullScreenDialog).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_set_passcode)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )

            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            setCanceledOnTouchOutside(true)
        }

            // Views are looked up after setContentView through the nullable field, so each may be
            // null and is used with safe calls.
            val textCancel = dialogSetPasscode?.findViewById<TextView>(R.id.textCancel)
            val textTitle = dialogSetPasscode?.findViewById<TextView>(R.id.textTitle)
            val textSet = dialogSetPasscode?.findViewById<TextView>(R.id.textSet)
            val TextPassword = dialogSetPasscode?.findViewById<TextView>(R.id.textPasswordMismatch)
            val textConfirmPasscode = dialogSetPasscode?.findViewById<TextView>(R.id.textConfirmYourPasscode)
            val textEnterPasscode = dialogSetPasscode?.findViewById<TextView>(R.id.TextEnterYourPasscode)
            val OtpEditPasscode = dialogSetPasscode?.findViewById<OtpEditText>(R.id.OtpEditPasscode)
            val OtpEditConfirmPasscode = dialogSetPasscode?.findViewById<OtpEditText>(R.id.OtpEditConfirmPasscode)
            val linearLeft = dialogSetPasscode?.findViewById<LinearLayout>(R.id.linearLeft)
            val linearRight = dialogSetPasscode?.findViewById<LinearLayout>(R.id.linearRight)

            // The background of the first passcode row changes while that row has focus.
            OtpEditPasscode?.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Код для обработки получения фокуса
                    linearLeft?.setBackgroundResource(R.drawable.bg_passcode_blue_jirnii)

                } else {
                    // Код для обработки потери фокуса
                    linearLeft?.setBackgroundResource(R.drawable.bg_passcode_blue)

                }
            }
        // The same focus styling for the confirmation row.
        OtpEditConfirmPasscode?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Код для обработки получения фокуса
                linearRight?.setBackgroundResource(R.drawable.bg_passcode_blue_jirnii)

            } else {
                // Код для обработки потери фокуса
                linearRight?.setBackgroundResource(R.drawable.bg_passcode_blue)

            }
        }

        textTitle?.text = titlePlaylist

            textCancel?.setOnClickListener {
                dialogSetPasscode?.dismiss()
            }

        textSet?.setOnClickListener {

            // Focus is dropped and the keyboard hidden before the checks, whatever they find.
            OtpEditConfirmPasscode?.clearFocus()
            // Hide keyboard
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(OtpEditConfirmPasscode?.windowToken, 0)

            OtpEditConfirmPasscode?.clearFocus()
            // Hide keyboard
            inputMethodManager.hideSoftInputFromWindow(OtpEditConfirmPasscode?.windowToken, 0)

            val firstRowPasscode = OtpEditPasscode?.text?.length
            // The first row needs at least 4 characters, or its label turns red and nothing else
            // happens. When it passes, the label goes grey and the confirmation row's digits go to
            // the primary color.
            if(firstRowPasscode!! >= 4){
                textEnterPasscode?.setTextColor(context.getColor(R.color.grey_40))
                OtpEditConfirmPasscode?.setOtpTextColor(context.getColor(R.color.primary))

                val SecondRowPasscode = OtpEditConfirmPasscode?.text?.length

                // The confirmation row also needs at least 4 characters, or its label turns red.
                if (SecondRowPasscode!! >= 4) {

                    TextPassword?.visibility = View.INVISIBLE
                    textConfirmPasscode?.setTextColor(context.getColor(R.color.grey_40))

                    // Both rows must be equal as strings, so "1234" and "12345" count as a
                    // mismatch even though both pass the length checks.
                    if( OtpEditPasscode!!.text.toString() == OtpEditConfirmPasscode!!.text.toString()){

                        // Only a row of asterisks as long as each passcode is printed, not the
                        // digits.
                        System.out.println("Anton Message " + "*".repeat(OtpEditPasscode.text.toString().length))
                        System.out.println("Anton Message " + "*".repeat(OtpEditConfirmPasscode.text.toString().length))
                        // Storing the passcode before dismiss lets the dismiss listener see it as
                        // set and leave the switch checked.
                        passcodeConfirmation = OtpEditPasscode.text.toString()
                        dialogSetPasscode?.dismiss()

                    } else {
                        // On a mismatch the error text and the red confirmation digits show for
                        // 1000 ms, then return to hidden and primary color. The entered digits
                        // stay.
                        TextPassword?.visibility = View.VISIBLE
                        OtpEditConfirmPasscode.setOtpTextColor(context.getColor(R.color.red))
                        // Используем Handler для задержки
                        Handler(Looper.getMainLooper()).postDelayed({
                            OtpEditConfirmPasscode.setOtpTextColor(context.getColor(R.color.primary))
                            TextPassword?.visibility = View.INVISIBLE
                        }, 1000)
                    }
                } else {
                    textConfirmPasscode?.setTextColor(context.getColor(R.color.red))
                }
            } else {
                textEnterPasscode?.setTextColor(context.getColor(R.color.red))
            }
        }

        // IME_NULL is the action id for an Enter key event. Enter drops focus and hides the
        // keyboard; other actions are left to the default handling.
        OtpEditPasscode?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_NULL) {
                // Действие, которое нужно выполнить при нажатии на клавишу Enter
                // Например, закрыть клавиатуру
                OtpEditPasscode.clearFocus()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(OtpEditPasscode?.windowToken, 0)
                true // вернуть true, чтобы показать, что событие было обработано
            } else {
                false // в противном случае вернуть false, чтобы продолжить обработку события
            }
        }

        // The same Enter handling for the confirmation row.
        OtpEditConfirmPasscode?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_NULL) {
                // Действие, которое нужно выполнить при нажатии на клавишу Enter
                // Например, закрыть клавиатуру
                OtpEditConfirmPasscode.clearFocus()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(OtpEditConfirmPasscode?.windowToken, 0)
                true // вернуть true, чтобы показать, что событие было обработано
            } else {
                false // в противном случае вернуть false, чтобы продолжить обработку события
            }
        }

        // Runs on Cancel, an outside touch and a successful Set alike. With no confirmed passcode
        // it unchecks the switch, whose listener clears passcodeConfirmation again.
        dialogSetPasscode?.setOnDismissListener {
            if (passcodeConfirmation.isEmpty()) {
                // Код-пароль не задан
                passcodeSwitch.isChecked = false
            }
        }

            dialogSetPasscode?.show()
    }
}
