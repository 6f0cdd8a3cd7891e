package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.passcode.OtpEditText
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.ratingbar.ScaleRatingBar
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.ActivityHome
import java.io.File
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// Steps a phone user takes on the playlist screens, shared by the playlist tests.

/** Home after the license agreement was accepted (the prefs ActivityLicenseAgreement writes). */
fun homeAfterLicense(): ActivityHome {
    RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", 0).edit()
        .putBoolean("LicenseAgreementAccept", true).putBoolean("LicenseAgreement", true).commit()
    val home = Robolectric.setupActivity(ActivityHome::class.java)
    while (shadowOf(home).nextStartedActivity != null) Unit // its notification permission request
    return home
}

/** Runs the activity the given one started last, with the intent it was given. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> nextScreen(from: Activity): T {
    val intent: Intent = shadowOf(from).nextStartedActivity
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
}

fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/** Runs the main looper until the background work shows its result (an https try at the provider waits 10 s). */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 40_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** The view of row [position] of a list screen's recyclerView. */
fun Activity.row(position: Int): View {
    val list = findViewById<RecyclerView>(R.id.recyclerView)
    list.measure(0, 0)
    list.layout(0, 0, 1080, 1920)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

fun filesDirJson(name: String): JSONObject? =
    File(RuntimeEnvironment.getApplication().filesDir, name).takeIf { it.exists() }?.let { JSONObject(it.readText()) }

/** Turns on the add screen's passcode switch and, in the sheet it opens, types [code] twice and taps Set. */
fun Activity.setPasscode(code: String) {
    tap(R.id.passcode_switch)
    val sheet = ShadowDialog.getLatestDialog()
    sheet.findViewById<OtpEditText>(R.id.OtpEditPasscode).setText(code)
    sheet.findViewById<OtpEditText>(R.id.OtpEditConfirmPasscode).setText(code)
    sheet.findViewById<View>(R.id.textSet).performClick()
}

/** Types [code] into the passcode dialog a locked list row opened and returns the digits' colour. */
fun enterPasscode(code: String): Int {
    val field = ShadowDialog.getLatestDialog().findViewById<OtpEditText>(R.id.OtpEditPasscode)
    field.setText(code)
    return field.currentTextColor
}

/** A finger's tap on [view] of this dialog, [x] px from its left edge and halfway down, landing on the laid-out window. */
fun Dialog.touch(view: View, x: Int = view.width / 2) {
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        val event = MotionEvent.obtain(0, 0, action, (at[0] + x).toFloat(), (at[1] + view.height / 2).toFloat(), 0)
        window!!.decorView.dispatchTouchEvent(event)
        event.recycle()
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Touches star [stars] of the open rate dialog's bar, then its Submit, as a finger would; returns the dialog. */
fun rateUs(stars: Int): Dialog {
    val dialog = ShadowDialog.getLatestDialog()
    shadowOf(Looper.getMainLooper()).idle() // lays its window out
    val bar = dialog.findViewById<ScaleRatingBar>(R.id.scaleRatingBar)
    val star = (bar.width - bar.paddingLeft - bar.paddingRight) / bar.numStars
    dialog.touch(bar, bar.paddingLeft + star * (stars - 1) + star / 2)
    dialog.touch(dialog.findViewById(R.id.Submit))
    return dialog
}
