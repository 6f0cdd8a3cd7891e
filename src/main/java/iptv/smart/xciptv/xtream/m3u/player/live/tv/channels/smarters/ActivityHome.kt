/*
 * Serves as the app's home screen. Each tile either opens an import screen or a saved-playlist
 * list, depending on whether the matching JSON file in app storage holds any playlists. Many
 * routes also pass a license-flag gate and a connectivity check, and fall back to the agreement
 * screen or a no-internet dialog. Picking a device video hands its URI to the player through the
 * "myPrefs" preferences. On first run it asks for notification permission where needed and
 * schedules five reminder alarms, leaving a pending flag for onResume when exact alarms are not
 * yet allowed.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters

import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.view.View.OnClickListener
import android.view.Window
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.activity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.ActivityLicenseAgreement
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.ActivityLoadFromDevicePlayer
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.ActivitySettings
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.MyBroadcastReceiver
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.WebViewActivity
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.applyEdgeToEdgeInsets
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_ACTION
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_LISNII_ACTIVITY
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera.ActivityImportFromCamera
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera.ActivityImportFromCameraPlaylists
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.m3u_file.ActivityM3UFilePlaylists
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.m3u_file.ActivityUploadM3UFile
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.recent_total.ActivityRecentTotalPlaylist
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.single_stream.ActivityPlaySingleStream
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.url_m3u.ActivityImportPlaylistURL
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.url_m3u.ActivityURLM3UPlaylists
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.xtream.ActivityPlaylistXtreamCodesAPI
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.xtream.ActivityXtreamPlaylists
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Request code passed to startActivityForResult by the load-from-device tile; onActivityResult
 * matches on it to tell the video picker's result apart from any other result delivered here.
 */
const val REQUEST_CODE_CHOOSE_VIDEO_FILE = 1

/**
 * Every view field below is bound in onCreate, so reading one before setContentView and the
 * findViewById calls there makes Kotlin throw UninitializedPropertyAccessException.
 */
class ActivityHome : AppCompatActivity() {

    /**
     * Tile that opens the how-to-add bottom sheet rather than any import screen.
     */
    private lateinit var linearAddPlaylist : LinearLayout

    private lateinit var linearImportPlaylistURL : LinearLayout
    private lateinit var linearUploadM3UFile : LinearLayout
    private lateinit var linearLoadFromDevice : LinearLayout
    private lateinit var linearPlaySingleStream : LinearLayout
    private lateinit var linearXtreamCodesAPI : LinearLayout
    private lateinit var linearImportFromCamera : LinearLayout
    private lateinit var linearRecentPlaylists : LinearLayout

    private lateinit var TermsOfServices : TextView


    /**
     * Reassigned on every call to showBottomSheetHowToAdd, so it refers to the sheet built most
     * recently; the close and Done listeners read this field when they dismiss.
     */
    private lateinit var bottomSheetDialogHow: BottomSheetDialog
    /**
     * Builds a fresh sheet on each call from dialog_bottom_how_to_add. setContentView must come
     * before the findViewById calls, because the close and Done views exist only once the layout
     * is inflated, and the safe calls skip wiring a listener when an id is absent.
     */
    private fun showBottomSheetHowToAdd(context: Context) {
        bottomSheetDialogHow = BottomSheetDialog(context)
        bottomSheetDialogHow.requestWindowFeature(Window.FEATURE_NO_TITLE)
        bottomSheetDialogHow.setContentView(R.layout.dialog_bottom_how_to_add)

        bottomSheetDialogHow.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        bottomSheetDialogHow.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // Opening in STATE_EXPANDED with skipCollapsed set shows the sheet at full height, and a
        // downward drag hides it outright instead of stopping at a peek height.
        bottomSheetDialogHow.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetDialogHow.behavior.skipCollapsed = true

        val imageClose = bottomSheetDialogHow.findViewById<ImageView>(R.id.imageClose)
        val Done = bottomSheetDialogHow.findViewById<LinearLayout>(R.id.Done)
        // Taps outside the sheet do nothing, so it closes through imageClose, Done or the back
        // button.
        bottomSheetDialogHow.setCanceledOnTouchOutside(false)




        // The fade-back animation is started and the sheet is dismissed in the same tap, so the
        // sheet closes at once instead of waiting for the animation.
        imageClose?.setOnClickListener {
            imageClose.alpha = 0.2f
            imageClose.animate().setInterpolator(LinearInterpolator()).setDuration(200)
                .alpha(1.0f).setStartDelay(200).start()
            bottomSheetDialogHow.dismiss()
        }

        Done?.setOnClickListener {
            Done.alpha = 0.2f
            Done.animate().setInterpolator(LinearInterpolator()).setDuration(200)
                .alpha(1.0f).setStartDelay(200).start()
            bottomSheetDialogHow.dismiss()
        }

        bottomSheetDialogHow.show()
    }

    private lateinit var imageSettings: ImageView

    /**
     * Press feedback shared by the tiles. The view drops to 20% opacity at once, waits 200 ms,
     * then fades back to full over 200 ms, so it is fully visible again about 400 ms after the
     * tap. The animation runs asynchronously, so callers carry on to their action immediately.
     */
    fun animButtonClick(view:View){
        view.alpha = 0.2f
        view.animate().setInterpolator(LinearInterpolator()).setDuration(200)
            .alpha(1.0f).setStartDelay(200).start()
    }

    /**
     * Rebuilt by each showDialog call.
     */
    private lateinit var DialogInternetConection : Dialog

    /**
     * activeNetworkInfo is null when the system has no default network, which yields false; a
     * network that exists but is not connected also yields false.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * Tells whether a playlist kind has any saved entries by reading a JSON object from the app's
     * private files directory and checking its "playlists" array. It returns true for a missing
     * file, for a missing or non-array "playlists" key (optJSONArray gives null), or for an empty
     * array. Content that is not a JSON object makes the JSONObject constructor throw
     * JSONException, which propagates to the calling click handler.
     */
    fun isPlaylistFileEmpty(context: Context, fileName: String): Boolean {
        val file = File(context.filesDir, fileName)

        if (!file.exists()) return true // Dacă fișierul nu există, lista este "goală"

        val jsonContent = file.readText()
        val jsonArray = JSONObject(jsonContent).optJSONArray("playlists")

        return jsonArray == null || jsonArray.length() == 0
    }

    /**
     * Handles only the video picker. A result with another request code, a cancelled pick, or an
     * OK result without a data URI falls through and does nothing.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_CHOOSE_VIDEO_FILE && resultCode == RESULT_OK) {
            val videoUri = data?.data
            videoUri?.let { uri ->
                val sharedPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE)
                val startCount = sharedPrefs.getInt("player_start", 0)
                // Counts how many times a device video has been handed to the player; the counter
                // sits in "myPrefs" beside the other flags this screen reads.
                sharedPrefs.edit().putInt("player_start", startCount + 1).apply()
                // FINISH_ACTION goes out through LocalBroadcastManager before the player starts,
                // so in-process receivers registered for that action hear it first.
                val finishIntent = Intent(FINISH_ACTION)
                LocalBroadcastManager.getInstance(this).sendBroadcast(finishIntent)
                val intent = Intent(this, ActivityLoadFromDevicePlayer::class.java)
                // The URI reaches ActivityLoadFromDevicePlayer through SharedPreferences rather
                // than an intent extra. apply() updates the in-memory preferences at once, so the
                // next activity reading "myPrefs" sees it even though the disk write is
                // asynchronous.
                sharedPrefs.edit().putString("UriLoadFromDevice", uri.toString()).apply()

                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        activity.onCreate(this)
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Hides the navigation bar in sticky immersive mode; the same flags are also set on the
        // dialog windows this screen builds.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        setContentView(R.layout.activity_home)
        applyEdgeToEdgeInsets(
            R.id.root_container // This is your root layout ID from XML
        )

        imageSettings    = findViewById(R.id.imageSettings)

        linearImportPlaylistURL = findViewById(R.id.linearImportPlaylistURL)
        linearUploadM3UFile = findViewById(R.id.linearUploadM3UFile)
        linearLoadFromDevice = findViewById(R.id.linearLoadFromDevice)
        linearPlaySingleStream = findViewById(R.id.linearPlaySingleStream)
        linearXtreamCodesAPI = findViewById(R.id.linearXtreamCodesAPI)
        TermsOfServices = findViewById(R.id.TermsOfServices)
        linearImportFromCamera = findViewById(R.id.linearImportFromCamera)
        linearRecentPlaylists = findViewById(R.id.linearRecentPlaylists)

        linearAddPlaylist = findViewById(R.id.linearAddPlaylist)

        // This one preferences file holds all the state the screen shares: the license flags,
        // "pushstart", "alarmsPending", "player_start" and "UriLoadFromDevice".
        val sharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE)

        imageSettings.setOnClickListener(OnClickListener {
            animButtonClick(imageSettings)
            startActivity(Intent(this@ActivityHome, ActivitySettings::class.java))
        })




        val originalText = getString(R.string.terms_of_services)
        // Removes every '>' character from the string resource, then underlines the whole
        // remaining text. SPAN_INCLUSIVE_EXCLUSIVE matters only for text inserted later, and none
        // is.
        val cleanedText = originalText.replace(">", "")

        val spannableString = SpannableString(cleanedText)
        spannableString.setSpan(UnderlineSpan(), 0, cleanedText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        TermsOfServices.text = spannableString

        TermsOfServices.setOnClickListener {
            animButtonClick(TermsOfServices)
            Log.v("web","view")
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "https://app.example/terms-conditions")
            startActivity(intent)
        }

        linearAddPlaylist.setOnClickListener {
            animButtonClick(linearAddPlaylist)
            showBottomSheetHowToAdd(this@ActivityHome)
        }

        // Add playlist from remote server url
        linearImportPlaylistURL.setOnClickListener {

            // The URL, Xtream and M3U-file tiles share one routing rule. With no saved playlists
            // of that kind, the user must pass the license gate and then a connectivity check
            // before reaching the import screen. With saved playlists, only connectivity is
            // checked and the list screen opens. A failed connectivity check shows the no-internet
            // dialog instead of navigating.
            animButtonClick(linearImportPlaylistURL)
            val context = this@ActivityHome
            if (isPlaylistFileEmpty(context, "url_m3u_playlist")) {
                // License gate: "LicenseAgreement" defaults to false, so the agreement screen
                // opens until it is stored as true. "LicenseAgreementAccept" defaults to true, so
                // a missing key counts as accepted and only a stored false blocks.
                if (sharedPreferences.getBoolean("LicenseAgreement",false) && sharedPreferences.getBoolean("LicenseAgreementAccept",true)) {
                    if (!isNetworkAvailable(context)) showDialog(context) else startActivity(
                        Intent(context, ActivityImportPlaylistURL::class.java)
                    )
                } else {
                    //open agreement
                    startActivity(Intent(context, ActivityLicenseAgreement::class.java))
                }
            } else {
                if (!isNetworkAvailable(context)) showDialog(context) else startActivity(Intent(context, ActivityURLM3UPlaylists::class.java))
            }
        }

        // Add Xtream Codes API connection
        linearXtreamCodesAPI.setOnClickListener {
            animButtonClick(linearXtreamCodesAPI)
            val context = this@ActivityHome
            // Same flow as the URL tile, keyed on the "xtream_playlist" file.
            if (isPlaylistFileEmpty(context,"xtream_playlist")) {
                if (sharedPreferences.getBoolean("LicenseAgreement",false) && sharedPreferences.getBoolean("LicenseAgreementAccept",true)) {
                    if (!isNetworkAvailable(context)) showDialog(context) else startActivity(
                        Intent(context, ActivityPlaylistXtreamCodesAPI::class.java)
                    )
                } else {
                    //open agreement
                    startActivity(Intent(context, ActivityLicenseAgreement::class.java))
                }
            } else {
                if (!isNetworkAvailable(context)) showDialog(context) else startActivity(Intent(context, ActivityXtreamPlaylists::class.java))
            }
        }

        // Add content from an M3U file stored on the device
        linearUploadM3UFile.setOnClickListener {
            animButtonClick(linearUploadM3UFile)
            val context = this@ActivityHome
            // Same flow, keyed on "m3u_file_playlist"; the connectivity check applies here as
            // well.
            if (isPlaylistFileEmpty(context, "m3u_file_playlist")) {
                if (sharedPreferences.getBoolean("LicenseAgreement",false) && sharedPreferences.getBoolean("LicenseAgreementAccept",true)) {
                    if (!isNetworkAvailable(context)) showDialog(context) else startActivity(
                        Intent(
                            context,
                            ActivityUploadM3UFile::class.java
                        )
                    )
                } else {
                    //open agreement
                    startActivity(Intent(context, ActivityLicenseAgreement::class.java))
                }
            } else {
                if (!isNetworkAvailable(context)) showDialog(context) else startActivity(
                    Intent(
                        context,
                        ActivityM3UFilePlaylists::class.java
                    )
                )
            }
        }

        // Pick a video stored on the device
        linearLoadFromDevice.setOnClickListener {
            animButtonClick(linearLoadFromDevice)
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply { type ="video/*" }
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_VIDEO_FILE)
        }

        // Add playlist from cameras
        linearImportFromCamera.setOnClickListener {
            animButtonClick(linearImportFromCamera)
            val context = this@ActivityHome
            // Camera playlists go straight to the import or list screen, with neither the license
            // gate nor the connectivity check.
            if (isPlaylistFileEmpty(context,"camera_playlist")) {
                    startActivity(Intent(context, ActivityImportFromCamera::class.java))
            } else {
                startActivity(Intent(context, ActivityImportFromCameraPlaylists::class.java))
            }
        }

        // Play Single Stream
        linearPlaySingleStream.setOnClickListener {
            animButtonClick(linearPlaySingleStream)
            // Single stream has no saved-playlist file to test, so every tap goes through the
            // license gate and then the connectivity check.
            if (sharedPreferences.getBoolean("LicenseAgreement",false) && sharedPreferences.getBoolean("LicenseAgreementAccept",true)) {
                val context = this@ActivityHome
                if (!isNetworkAvailable(context))
                    showDialog(context)
                else
                    startActivity(Intent(context, ActivityPlaySingleStream::class.java))
            } else {
                //open agreement
                startActivity(Intent(this@ActivityHome, ActivityLicenseAgreement::class.java))
            }
        }

        // Recent playlists open with no gate and no connectivity check.
        linearRecentPlaylists.setOnClickListener {
            animButtonClick(linearRecentPlaylists)
            startActivity(Intent(this@ActivityHome, ActivityRecentTotalPlaylist::class.java))
        }

        // Notification permission is a runtime permission only from API 33 (TIRAMISU); below that,
        // the else branch schedules the reminders directly on first run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // registerForActivityResult must be called before the activity reaches STARTED, so the
            // launcher is created here in onCreate and not inside a click handler.
            val requestPermissionLauncher =
                registerForActivityResult(
                    ActivityResultContracts.RequestPermission()
                ) { isGranted: Boolean ->
                    if (isGranted) {
                        // Only the first time the notification permission is granted
                        if (!sharedPreferences.getBoolean("pushstart", false)) {
                            // The flag is written before the exact-alarm steps, so the one-time
                            // setup runs once even if the user then leaves for the settings screen
                            // and the activity is recreated.
                            sharedPreferences.edit().putBoolean("pushstart", true).apply()
                            // requestScheduleExactAlarmPermission carries @RequiresApi(S); calling
                            // it only inside the TIRAMISU branch keeps that requirement met.
                            requestScheduleExactAlarmPermission(this)
                            // The same reminders as below API 33, once exact alarms are allowed;
                            // else onResume sets them when the user comes back with them allowed.
                            if ((getSystemService(ALARM_SERVICE) as AlarmManager).canScheduleExactAlarms()) scheduleReminders(this)
                            else sharedPreferences.edit().putBoolean("alarmsPending", true).apply()
                        }
                    }
                }
            // Launched on every onCreate. When the permission is already held, the system reports
            // it granted without a prompt, and "pushstart" keeps the setup from repeating.
            requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
        } else {
            // Below API 33 there is no notification prompt, so the first onCreate writes
            // "pushstart" and schedules the reminders at once.
            if (!sharedPreferences.getBoolean("pushstart", false)) {
                sharedPreferences.edit().putBoolean("pushstart", true).apply()
                scheduleReminders(this)
            }
        }
    }

    /**
     * Runs each time the home screen comes to the front, including on return from the exact-alarm
     * settings screen.
     */
    override fun onResume() {
        super.onResume()
        // Send broadcast to all the activities with that receives and are in the ACTION
        val finishIntent = Intent(FINISH_LISNII_ACTIVITY)
        LocalBroadcastManager.getInstance(this).sendBroadcast(finishIntent)
        val prefs = getSharedPreferences("myPrefs", MODE_PRIVATE)
        // The && short-circuits, so canScheduleExactAlarms (an API 31 call) is reached only when
        // "alarmsPending" is true, and that flag is set only in the API 33 branch of onCreate.
        // Clearing the flag before scheduling means one pending request schedules the reminders
        // once.
        if (prefs.getBoolean("alarmsPending", false) && (getSystemService(ALARM_SERVICE) as AlarmManager).canScheduleExactAlarms()) {
            prefs.edit().putBoolean("alarmsPending", false).apply()
            scheduleReminders(this)
        }
    }




    /**
     * Sets five one-shot RTC_WAKEUP alarms that fire MyBroadcastReceiver at fixed day offsets from
     * the current wall-clock time; existing alarms are not checked first.
     */
    fun scheduleReminders(context: Context) {
        val mCalendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")

        println("Data și ora curentă: ${sdf.format(mCalendar.time)}")

        // Offsets in days. With "now" at 10:00 on day D, the alarms land at 10:00 on D+1, D+2,
        // D+5, D+8 and D+15. DAY_OF_MONTH rolls into the next month, so adding 15 days to the 20th
        // of a 31-day month gives the 4th of the next.
        val days = listOf(1, 2, 5, 8, 15)
        val now = mCalendar.timeInMillis
        var position = 0
        // Afisează datele actuale plus zilele specificate
        for (day in days) {
            // Resetting to now on each pass measures every offset from the start; without the
            // reset they would add up to 1, 3, 8, 16 and 31 days.
            mCalendar.timeInMillis = now
            mCalendar.add(Calendar.DAY_OF_MONTH, day)  // Se adaugă zilele la calendar
            println("Plus $day zile: ${sdf.format(mCalendar.time)}")

            // Each alarm gets its own request code, 0 to 4. PendingIntents with the same intent
            // and request code count as the same, and AlarmManager cancels a prior alarm for the
            // same PendingIntent. Distinct codes therefore keep five separate alarms, and a repeat
            // call replaces the earlier five rather than adding more.
            val pendingIntent = PendingIntent.getBroadcast(context, position, Intent(context, MyBroadcastReceiver::class.java), PendingIntent.FLAG_IMMUTABLE)
            val alarmManager = context.getSystemService(ALARM_SERVICE) as AlarmManager
            // setExact takes absolute epoch milliseconds under RTC_WAKEUP and wakes the device
            // when each time arrives.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,mCalendar.timeInMillis, pendingIntent)
            position++
        }
    }
    /**
     * Opens the system screen for exact-alarm access only when access is not yet granted. It
     * returns at once without waiting for the user's choice, so onCreate and onResume re-check
     * canScheduleExactAlarms themselves.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    fun requestScheduleExactAlarmPermission(activity: Activity) {

        val alarmManager = activity.getSystemService(ALARM_SERVICE) as AlarmManager
        if (!alarmManager.canScheduleExactAlarms()) {
            // Deschide setările pentru a activa permisiunea
            val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
            activity.startActivity(intent)
        }
    }

    /**
     * Shown by the tiles when isNetworkAvailable is false. Each call builds a new cancelable
     * Dialog from dialog_internet, so the back button closes it as well as Cancel.
     */
    fun showDialog(context: Context) {
        DialogInternetConection = Dialog(context)
        DialogInternetConection.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DialogInternetConection.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        DialogInternetConection.setCancelable(true)
        DialogInternetConection.setContentView(R.layout.dialog_internet)
        // The cast needs dialog_internet to hold a LinearLayout with id Cancel, and it only works
        // after setContentView has inflated that layout.
        val Cancel = DialogInternetConection.findViewById<View>(R.id.Cancel) as LinearLayout
        DialogInternetConection.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        Cancel.setOnClickListener {
            Cancel.alpha = 0.2f
            Cancel.animate().setInterpolator(LinearInterpolator()).setDuration(200)
                .alpha(1.0f).setStartDelay(200).start()

            DialogInternetConection.dismiss()
        }
        DialogInternetConection.show()
    }
}
