/*
 * Lets the user enter a playlist name, host, user name and password, checks them, and adds the
 * playlist to the JSON file "xtream_playlist" in the app's files folder. Saving runs the field
 * checks, a background Content-Type probe of the host, the playlist count from enumPlaylist for
 * users without a purchase, and name de-duplication through incrementString and checkIfNameExists,
 * then passes the fields to M3UXtreamCodesAPILTask. onResultM3U takes the same fields plus a
 * channel count and a url and calls addPlaylist, which writes the file, opens
 * ActivityXtreamPlaylists and closes this screen. An optional passcode is collected in a bottom
 * sheet and kept in passcodeConfirmation, which addPlaylist stores with the entry.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.xtream

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.Window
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
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.Application
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.PurchaseActivity
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.applyEdgeToEdgeInsets
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.passcode.OtpEditText
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_LISNII_ACTIVITY
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.URL

/**
 * Each dialog it opens is kept in a field so the dialog's own listeners and later steps can
 * dismiss the current instance; every show method builds a new dialog and replaces the previous
 * reference.
 */
class ActivityPlaylistXtreamCodesAPI : AppCompatActivity() {
    /**
     * Set by showDialogLoading and dismissed by saveSimple before each validation toast and before
     * the task starts; animateTextView stops its dot loop when this dialog is dismissed.
     */
    private var DialogLoading: Dialog? = null
    private var DialogUpgrade: Dialog? = null
    private var dialogPlaylistLimit: Dialog? = null
   private var dialogSetPasscode: BottomSheetDialog? = null

    private lateinit var textCancel: TextView
    private lateinit var textSave: TextView
    private lateinit var editTextTextPersonName: EditText
    private lateinit var editUserName: EditText
    private lateinit var editPassword: EditText
    private lateinit var editHost: EditText

    private lateinit var passcodeSwitch: Switch
    /**
     * The passcode for the playlist being created, where empty means none. Only a matching pair in
     * the passcode sheet sets it, the switch listener clears it, and addPlaylist writes it as the
     * entry's "passcode" value.
     */
    private  var passcodeConfirmation: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable edge-to-edge using the official AndroidX API
        enableEdgeToEdge()

        // Oculta la barra de navegación (modo inmersivo)
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                )

        setContentView(R.layout.activity_playlist_xtream_codes_api)

        applyEdgeToEdgeInsets(R.id.root_container)

        // === Iniciar UI ===
        textCancel = findViewById(R.id.textCancel)
        textSave = findViewById(R.id.textSave)
        editTextTextPersonName = findViewById(R.id.editTextTextPersonName)
        editHost = findViewById(R.id.editHost)
        editUserName = findViewById(R.id.editUserName)
        editPassword = findViewById(R.id.editPassword)

        passcodeSwitch = findViewById(R.id.passcode_switch)

        // A null transformation method shows the password characters as typed instead of masking
        // them.
        editPassword.transformationMethod = null

        // Eventos
        textCancel.setOnClickListener {
            animButtonClick(textCancel)
            finish()
        }

        // Purchased users may always save; others may save only while fewer than 2 playlists exist
        // across the four files counted by enumPlaylist, so a count of 1 saves and a count of 2
        // opens the limit dialog.
        textSave.setOnClickListener {
            animButtonClick(textSave)

            if (Application.isPurchased()) {
                saveSimple()
            } else {
                if (enumPlaylist() < 2) {
                    saveSimple()
                } else {
                    showDialogPlaylistLimit()
                }
            }


        }
        // This listener also fires when the code sets isChecked. Forcing it back to false
        // re-enters with false, which only clears the stored passcode. A Switch does not notify when set to
        // a value it already has, so setting true here does not loop.
        passcodeSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Lo activó manualmente, comprobar suscripción
                var titlePlaylist: String = editTextTextPersonName.text.toString()
                // The name is required first because the passcode sheet shows it as its title.
                if (titlePlaylist.isEmpty()) {
                    showToast(getString(R.string.playlist_name_not_specified))
                    passcodeSwitch.isChecked = false
                } else {
                    if (!Application.isPurchased()) {
                        // Without a purchase the upgrade offer opens instead of the passcode
                        // sheet, and the switch is turned back off.
                        showDialogUpgradePremium(this)
                        passcodeSwitch.isChecked = false // vuelve a desactivarlo
                    } else {
                        // passcodeConfirmation is cleared after opening the sheet, so closing it
                        // without a matching pair leaves the value empty and the sheet's dismiss
                        // listener turns the switch off.
                        showDialogSetPasscode(this,titlePlaylist)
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
 * The loading dialog appears before any check, so each failed check must dismiss it. Checks run in
 * the order name, user name, password, host and stop at the first empty field with a toast; only
 * when all four are non-empty does work leave the main thread.
 */
private fun saveSimple() {

    var warningMessage = getString(R.string.warning)

    showDialogLoading(this)
    var titlePlaylist: String = editTextTextPersonName.text.toString()
    var host: String = editHost.text.toString()
    var username: String = editUserName.text.toString()
    var password: String = editPassword.text.toString()

    if (titlePlaylist.isEmpty()) {
        DialogLoading?.dismiss()
        showToast(getString(R.string.playlist_name_not_specified))
    } else if (username.isEmpty()) {
        DialogLoading?.dismiss()
        showToast("User name is not specified!")
    } else if (password.isEmpty()) {
        DialogLoading?.dismiss()
        showToast("Password is not specified!")
    } else if (host.isEmpty()) {
        DialogLoading?.dismiss()
        showToast("Host is not specified!")
    } else {
        // isValidM3uUrl opens a network connection, so it runs on a plain worker thread and its
        // result is handed back through runOnUiThread.
        Thread {
            val isM3u = isValidM3uUrl(host)
            runOnUiThread {
                // The user may leave the screen while the probe runs; nothing is shown on a
                // finishing or destroyed activity, and in that case the loading dialog is not
                // dismissed here.
                if (isFinishing || isDestroyed) return@runOnUiThread
                // A host whose response carries one of the two M3U Content-Types is refused with
                // the warning toast and nothing is saved; a failed probe counts as not M3U, so
                // saving goes on.
                if (isM3u) {
                    DialogLoading?.dismiss()
                    showToast(warningMessage)
                } else {

                    // Makes the name unique before the task runs, so addPlaylist can store it as is.
                    // It is also the playlist's file name, so a '/' may not lead into a folder.
                    var nameNew = incrementString(this, titlePlaylist.replace('/', '_'))
                    DialogLoading?.dismiss()
                    // The task receives the de-duplicated name, so entering "News" while "News"
                    // already exists sends "News 1".
                    M3UXtreamCodesAPILTask(this, host, username, password, nameNew).execute()

                }
            }
        }.start()
    }
}

   /**
    * Saves only when nr_channel is non-zero; a zero count shows an error toast and leaves the form
    * open with the entered fields. The parameters match those that saveSimple passes to
    * M3UXtreamCodesAPILTask, plus the channel count and a url.
    */
   fun onResultM3U(nr_channel: Int, name: String, url: String, host:String, username:String, password:String) {

       if (nr_channel != 0) {
           addPlaylist(this, name, url, nr_channel, host, username, password)

       } else {
           showToast("Error loading playlist!")
       }

    }

    /**
     * Builds a fresh untitled dialog with a transparent window background and starts the dot
     * animation on its text. Because setCancelable(false) is set, the back key does not close it,
     * so callers must dismiss it themselves.
     */
    private fun showDialogLoading(context: Context) {


        DialogLoading = Dialog(context)
        DialogLoading!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DialogLoading!!.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        DialogLoading!!.setCancelable(false)
        DialogLoading!!.setContentView(R.layout.dialog_loading_scrin)


        val textDot = DialogLoading!!.findViewById<TextView>(R.id.textScanVideoImage)
        // animateTextView reads DialogLoading to attach its stop listener, so this call must come
        // after the field is assigned above.
        animateTextView(textDot) // Inicia la animación


        DialogLoading!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        DialogLoading!!.setOnCancelListener {

            DialogLoading?.dismiss()

        }
        DialogLoading!!.show()
    }




    /**
     * Drops the view to 20% opacity at once, then after a 200 ms delay fades it back to full over
     * 200 ms, so the whole flash lasts about 400 ms.
     */
    fun animButtonClick(view: View) {
        view.alpha = 0.2f

        view.animate().apply {
            interpolator = LinearInterpolator()
            duration = 200
            alpha(1f)
            startDelay = 200
        }.start()
    }


    private fun showToast(message:String){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }





    /**
     * Shown when a user without a purchase already has 2 or more playlists. The window is full
     * width and as tall as its content; tapping the OK text sets the "PurchaseReclama" flag in
     * "myPrefs", opens PurchaseActivity and closes the dialog.
     */
    private fun showDialogPlaylistLimit() {


        dialogPlaylistLimit = Dialog(this)
        dialogPlaylistLimit!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPlaylistLimit!!.setCancelable(true)
        dialogPlaylistLimit!!.setContentView(R.layout.dialog_playlist_limit)


        // Encuentra el TextView
        val textOk = dialogPlaylistLimit!!.findViewById<TextView>(R.id.textPremiumOk)


        dialogPlaylistLimit!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogPlaylistLimit!!.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)


        val prefs = getSharedPreferences("myPrefs", MODE_PRIVATE)
        textOk.setOnClickListener {
            // Establecer el valor como true en SharedPreferences
            prefs.edit().putBoolean("PurchaseReclama", true).apply()

            val intent = Intent(this, PurchaseActivity::class.java)
            this.startActivity(intent)
            dialogPlaylistLimit?.dismiss()
        }


        // Configura el evento de cancelación
        dialogPlaylistLimit!!.setOnCancelListener {
            dialogPlaylistLimit?.dismiss()

        }




        dialogPlaylistLimit!!.show()
    }







    /**
     * Sums the length of the "playlists" array in each of the four files. A missing file, or one
     * without that array, adds 0, so a fresh install counts 0; a file whose text is not valid JSON
     * makes the JSONObject constructor in readPlaylistForLimit throw.
     */
    fun enumPlaylist():Int{
        val playlistFiles = listOf("m3u_file_playlist", "xtream_playlist", "url_m3u_playlist", "camera_playlist")
        var totalPlaylists = 0

        for (file in playlistFiles) {
            val playlistData = readPlaylistForLimit(this, file)
            val playlists = playlistData?.optJSONArray("playlists")
            if (playlists != null) {
                totalPlaylists += playlists.length()
            }
        }

       return totalPlaylists
    }



    /**
     * Opens an expanded, full-height bottom sheet with two PIN fields, titled with the playlist
     * name. The Set action accepts the pair only when both hold at least 4 characters and are
     * equal; then passcodeConfirmation receives the PIN and the sheet closes. Cancel, a touch
     * outside or any other close leaves passcodeConfirmation as it was, which the dismiss listener
     * checks.
     */
    fun showDialogSetPasscode(context: Context, titlePlaylist: String) {


        dialogSetPasscode = BottomSheetDialog(context, R.style.FullScreenDialog)

        dialogSetPasscode!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogSetPasscode!!.setContentView(R.layout.dialog_set_passcode)

        // Encuentra el TextView
        val textCancel = dialogSetPasscode!!.findViewById<TextView>(R.id.textCancel)

        val textTitle = dialogSetPasscode!!.findViewById<TextView>(R.id.textTitle)

        val textSet = dialogSetPasscode!!.findViewById<TextView>(R.id.textSet)

        val textPasswordMismatch = dialogSetPasscode!!.findViewById<TextView>(R.id.textPasswordMismatch)


        val textConfirmYourPasscode = dialogSetPasscode!!.findViewById<TextView>(R.id.textConfirmYourPasscode)

        val TextEnterYourPasscode = dialogSetPasscode!!.findViewById<TextView>(R.id.TextEnterYourPasscode)

        val OtpEditPasscode = dialogSetPasscode!!.findViewById<OtpEditText>(R.id.OtpEditPasscode)
        val OtpEditConfirmPasscode = dialogSetPasscode!!.findViewById<OtpEditText>(R.id.OtpEditConfirmPasscode)

        val linearLeft = dialogSetPasscode!!.findViewById<LinearLayout>(R.id.linearLeft)
        val linearRight = dialogSetPasscode!!.findViewById<LinearLayout>(R.id.linearRight)


        // Highlights the frame around the focused PIN field and restores the plain frame when
        // focus leaves.
        OtpEditPasscode?.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                linearLeft?.setBackgroundResource(R.drawable.bg_passcode_blue_jirnii)
            } else {
                linearLeft?.setBackgroundResource(R.drawable.bg_passcode_blue)
            }
        }

        OtpEditConfirmPasscode?.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                linearRight?.setBackgroundResource(R.drawable.bg_passcode_blue_jirnii)
            } else {
                linearRight?.setBackgroundResource(R.drawable.bg_passcode_blue)
            }
        }






        textTitle?.text = titlePlaylist




        dialogSetPasscode!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogSetPasscode!!.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        // Establecer el comportamiento para que ocupe casi toda la pantalla
        dialogSetPasscode!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED

        // Permitir que el BottomSheet se cierre al hacer clic fuera de él
        dialogSetPasscode!!.setCanceledOnTouchOutside(true)




        textCancel?.setOnClickListener {
            dialogSetPasscode?.dismiss()
        }

        // Focus is cleared and the keyboard hidden before checking, so the colour changes below
        // are not covered.
        textSet?.setOnClickListener {

            OtpEditConfirmPasscode?.clearFocus()
            val imm = context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(OtpEditConfirmPasscode?.windowToken, 0)

            OtpEditConfirmPasscode?.clearFocus()
            imm.hideSoftInputFromWindow(OtpEditConfirmPasscode?.windowToken, 0)








            // A first PIN shorter than 4 turns its label red; otherwise a confirmation shorter
            // than 4 turns its label red. For example, "1234" and "1243" both pass the length
            // checks and reach the comparison.
            if (OtpEditPasscode?.text?.length!! >= 4) {
                TextEnterYourPasscode?.setTextColor(ContextCompat.getColor(context, R.color.grey_40))
                OtpEditConfirmPasscode?.setOtpTextColor(ContextCompat.getColor(context, R.color.primary))

                if (OtpEditConfirmPasscode?.text?.length!! >= 4) {
                    textPasswordMismatch?.visibility = View.INVISIBLE
                    textConfirmYourPasscode?.setTextColor(ContextCompat.getColor(context, R.color.grey_40))

                    val pin = OtpEditPasscode?.text
                    val confirm = OtpEditConfirmPasscode?.text


                    // The two texts are compared as strings, so "1234" against "1234" stores the
                    // PIN and closes the sheet, while "1234" against "1243" shows the mismatch
                    // message.
                    if (pin.toString() == confirm.toString()) {

                        passcodeConfirmation = OtpEditPasscode?.text.toString()


                        dialogSetPasscode?.dismiss()

                    } else {

                        // The red colour and the mismatch message are reverted on the main thread
                        // after 1000 ms, and the entered digits stay in place for correction.
                        textPasswordMismatch?.visibility = View.VISIBLE
                        OtpEditConfirmPasscode?.setOtpTextColor(ContextCompat.getColor(context, R.color.red))
                        // Crear un Handler en el hilo principal
                        val handler = Handler(Looper.getMainLooper())

                        // Usar postDelayed para ejecutar el código después de 1 segundo (1000 milisegundos)
                        handler.postDelayed({
                            OtpEditConfirmPasscode?.setOtpTextColor(ContextCompat.getColor(context, R.color.primary))
                            textPasswordMismatch?.visibility = View.INVISIBLE

                        }, 1000)
                    }

                } else {
                    textConfirmYourPasscode?.setTextColor(ContextCompat.getColor(context, R.color.red))
                }
            } else {
                TextEnterYourPasscode?.setTextColor(ContextCompat.getColor(context, R.color.red))
            }

        }

        // IME_NULL is the action id of an Enter key press; the field then drops focus, hides the
        // keyboard and reports the event as handled, while other actions pass through.
        OtpEditPasscode?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_NULL) {
                OtpEditPasscode.clearFocus()
                val imm = context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(OtpEditPasscode.windowToken, 0)
                true // Evento manejado
            } else {
                false // Evento no manejado
            }
        }


        OtpEditConfirmPasscode?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_NULL) {
                OtpEditConfirmPasscode.clearFocus()
                val imm = context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(OtpEditConfirmPasscode.windowToken, 0)
                true // Evento manejado
            } else {
                false // Evento no manejado
            }
        }


        // Manejo de eventos cuando se cierra el BottomSheetDialog
        dialogSetPasscode?.setOnDismissListener {

            if (passcodeConfirmation.isEmpty()){
                passcodeSwitch.isChecked = false
            }

        }




        dialogSetPasscode!!.show()
    }


    /**
     * Offered when the passcode switch is turned on without a purchase. It is built like the
     * playlist limit dialog, and its OK text likewise sets "PurchaseReclama", opens
     * PurchaseActivity and closes the dialog.
     */
    private fun showDialogUpgradePremium(context: Context) {



        DialogUpgrade = Dialog(context)
        DialogUpgrade!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DialogUpgrade!!.setCancelable(true)
        DialogUpgrade!!.setContentView(R.layout.dialog_upgrade_premium)


        // Encuentra el TextView
        val textOk = DialogUpgrade!!.findViewById<TextView>(R.id.textPremiumOk)


        DialogUpgrade!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        DialogUpgrade!!.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)


        val prefs = getSharedPreferences("myPrefs", MODE_PRIVATE)
        textOk.setOnClickListener {
            // Establecer el valor como true en SharedPreferences
            prefs.edit().putBoolean("PurchaseReclama", true).apply()

            val intent = Intent(this, PurchaseActivity::class.java)
            this.startActivity(intent)
            DialogUpgrade?.dismiss()
        }


        // Configura el evento de cancelación
        DialogUpgrade!!.setOnCancelListener {
            DialogUpgrade?.dismiss()


        }




        DialogUpgrade!!.show()
    }





    /**
     * Sends the FINISH_LISNII_ACTIVITY local broadcast each time this screen comes to the front,
     * including the first time after onCreate.
     */
    override fun onResume() {
        super.onResume()

        // Enviar broadcast de onResume
        val intente = Intent(FINISH_LISNII_ACTIVITY)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intente)
    }






    /**
     * Reads the whole "xtream_playlist" file, or starts an empty object when the file is absent,
     * puts the new entry first with the old entries after it, and writes the file back in one
     * piece. The name is stored as given, so uniqueness depends on saveSimple having passed it
     * through incrementString. Text that is not valid JSON makes the JSONObject constructor throw
     * before anything is written.
     */
    fun addPlaylist(context: Context, name: String, url: String, nr_channel: Int, host:String, username:String, password:String) {
        val fileName = "xtream_playlist"
        val file = File(context.filesDir, fileName)

        val jsonObject: JSONObject = if (file.exists()) {
            // Leer el contenido existente del archivo
            val jsonText = file.readText()
            JSONObject(jsonText)
        } else {
            // Crear un nuevo objeto JSON si el archivo no existe
            JSONObject()
        }

        // Crear un JSONArray con el objeto existentes o un nuevo JSONArray
        val jsonArray: JSONArray = jsonObject.optJSONArray("playlists") ?: JSONArray()

        // Crear un nuevo objeto JSON para la playlist
        val newPlaylist = JSONObject().apply {
            put("name", name)
            put("url", url)
            put("nr_channel", nr_channel)
            put("host",  host)
            put("username",  username)
            put("password",  password)
             put("passcode", passcodeConfirmation)
        }

        // Crear un nuevo JSONArray con el nuevo objeto siendo el primero
        val newArray = JSONArray().apply {
            // put(0, …) on an empty array fills the first slot and the following put calls append,
            // so an existing list [A, B] becomes [new, A, B].
            put(0, newPlaylist) // Insertar el nuevo objeto al inicio
            for (i in 0 until jsonArray.length()) {
                put(jsonArray.getJSONObject(i)) // Agregar los objetos existentes
            }
        }

        // Actualizar el JSONObject con el nuevo JSONArray
        jsonObject.put("playlists", newArray)

        // Escribir el objeto JSON actualizado de vuelta al archivo
        file.writeText(jsonObject.toString())


        // Crear un Intent
        val intent = Intent(this, ActivityXtreamPlaylists::class.java)
        // Iniciar la actividad
        startActivity(intent)
        // Cerrar la actividad actual
        finish()


    }



     /**
      * Compares the given name exactly and case-sensitively with every entry of "xtream_playlist";
      * an entry without a name compares as the empty string, and a missing file means no name
      * exists.
      */
     fun checkIfNameExists(context: Context, name: String): Boolean {
        val fileName = "xtream_playlist"
        val file = File(context.filesDir, fileName)

        return if (file.exists()) {
            // Leer el contenido del archivo
            val jsonText = file.readText()
            val jsonObject = JSONObject(jsonText)
            val jsonArray: JSONArray = jsonObject.optJSONArray("playlists") ?: JSONArray()

            // Recorrer el JSONArray y comprobar si algún nombre coincide
            for (i in 0 until jsonArray.length()) {
                val playlist = jsonArray.getJSONObject(i)
                if (playlist.optString("name") == name) {
                    return true // Retorna true si encuentra el nombre
                }
            }

            false // Retorna false si no se encuentra el nombre
        } else {
            false // Si el archivo no existe, no puede contener el nombre
        }
    }

    // Función para incrementar la cadena
    fun incrementString(context: Context, input: String): String {
        // Appends or raises a trailing number until checkIfNameExists rejects the result,
        // re-reading the file on every try. For example, a taken "News" gives "News 1", and if
        // that is also taken, the "1" after a space is replaced to give "News 2". A taken "Sport5"
        // gives "Sport 6", because digits directly after a letter become a space and the next
        // number, and a taken "123" gives "124". The no-number branch reads the last character, so
        // the input must be non-empty whenever it matches an existing name.
        var currentString = input
        val regex = Regex("\\d+\$") // Regex para buscar números al final de la cadena
        var match = regex.find(currentString)

        while (checkIfNameExists(context, currentString)) {
            if (match != null) {
                // Leading zeros are lost, so "Track 07" becomes "Track 8"; a trailing digit run
                // too large for Int makes toInt throw NumberFormatException.
                val number = match.value.toInt()
                val incrementedNumber = number + 1

                // Verifica si hay un espacio antes del número final para ajustar la lógica
                val prefixLength = currentString.length - match.value.length
                if (prefixLength == 0 || currentString[prefixLength - 1] == ' ') {
                    currentString = regex.replace(currentString, incrementedNumber.toString())
                } else {
                    currentString = regex.replace(currentString, " $incrementedNumber")
                }
            } else {
                // Si no hay número al final, agregar " 1" y verificar nuevamente
                currentString += if (currentString.last() == ' ') "1" else " 1"
            }
            // The match is recomputed for the new string so the next pass sees the number just
            // written.
            match = regex.find(currentString)
        }
        return currentString
    }



     /**
      * Cycles the text through the loading string followed by 0, 1, 2 and 3 dots, one step every
      * 500 ms, by re-posting the same Runnable. The loop stops only through the dismiss listener
      * set on DialogLoading, which replaces any earlier dismiss listener, so DialogLoading must
      * already be the dialog that holds this view.
      */
     fun animateTextView(textView: TextView) {
        val handler = Handler(Looper.getMainLooper())
        val delay: Long = 500 // 500 ms para cada parte de la animación
        var dotCount = 0

        handler.post(object : Runnable {
            override fun run() {
                val loadingText = getString(R.string.loading) + ".".repeat(dotCount)
                textView.text = loadingText
                dotCount = (dotCount + 1) % 4 // Repite entre 0 y 3 puntos

                // Llama a sí mismo de nuevo después de un retraso
                handler.postDelayed(this, delay)
            }
        })
        DialogLoading?.setOnDismissListener { handler.removeCallbacksAndMessages(null) }
    }

     /**
      * Returns the parsed "xtream_playlist" file, or null when the file does not exist.
      */
     fun readPlaylistFile(context: Context): JSONObject? {
        val fileName = "xtream_playlist"
        val file = File(context.filesDir, fileName)

        return if (file.exists()) {
            // Leer el contenido existente del archivo
            val jsonText = file.readText()
            JSONObject(jsonText)
        } else {
            null // Retorna null si el archivo no existe
        }
    }

    /**
     * Returns true only when there is an active network and it is in the connected state; no
     * active network gives false.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * Reading contentType from the opened connection makes a network request, so this must not run
     * on the main thread. Only an exact match with one of the two M3U types returns true, so a
     * type with extra parameters such as a charset suffix does not match. Any exception, such as a
     * malformed URL or an unreachable host, returns false.
     */
    fun isValidM3uUrl(url: String): Boolean {
        return try {
            val connection = URL(url).openConnection()
            val contentType = connection.contentType

            // Verificar el Content-Type esperado para un archivo M3U
            contentType == "audio/x-mpegurl" || contentType == "application/vnd.apple.mpegurl"
        } catch (e: Exception) {
            false // Si ocurre un error, la URL no es válida
        }
    }

    /**
     * Works like readPlaylistFile but for any file name in the app's files folder; enumPlaylist
     * uses it for the playlist count.
     */
    fun readPlaylistForLimit(context: Context, fileName: String): JSONObject? {
        val file = File(context.filesDir, fileName)
        return if (file.exists()) {
            JSONObject(file.readText())
        } else {
            null // Retorna null si el archivo no existe
        }
    }



}
