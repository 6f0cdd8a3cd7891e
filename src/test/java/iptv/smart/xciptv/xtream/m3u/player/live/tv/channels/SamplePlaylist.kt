package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.url_m3u.ActivityImportPlaylistURL
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import provider.IptvProviderServer

/**
 * Adds the provider's sample playlist as an M3U URL playlist named [name], the way a user does on
 * ActivityImportPlaylistURL, and returns the list screen that the save opens.
 */
fun addSamplePlaylist(server: IptvProviderServer, name: String = "Sample"): Activity {
    val add = Robolectric.buildActivity(ActivityImportPlaylistURL::class.java).setup().get()
    add.findViewById<EditText>(R.id.editTextTextPersonName).setText(name)
    add.findViewById<EditText>(R.id.editTextPlaylistURL).setText(server.baseUrl() + "/sample.m3u")
    add.findViewById<TextView>(R.id.textSave).performClick()
    return Robolectric.buildActivity(Class.forName(awaitStarted(add).component!!.className) as Class<Activity>).setup().get()
}

/** Runs the main looper, while background tasks do real I/O, until [activity] starts another one. */
fun awaitStarted(activity: Activity): Intent {
    var started: Intent? = null
    waitUntil { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
    return started!!
}
