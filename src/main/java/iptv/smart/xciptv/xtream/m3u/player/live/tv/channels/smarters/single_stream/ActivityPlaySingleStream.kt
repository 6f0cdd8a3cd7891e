/*
 * Takes a single stream link typed by the user, checks it, and opens it in ActivityURLPlay. The
 * upload button's listener rejects an empty field and then a non-URL, with a toast for each. A
 * valid link sends a local FINISH_ACTION broadcast, increments a counter in "myPrefs", and then
 * starts the player. Each resume sends a local FINISH_LISNII_ACTIVITY broadcast, and Cancel simply
 * finishes.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.single_stream

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.ActivityURLPlay
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.applyEdgeToEdgeInsets
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_ACTION
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_LISNII_ACTIVITY

class ActivityPlaySingleStream : AppCompatActivity() {
    private lateinit var textCancel: TextView
    private lateinit var textUploadM3UFile: TextView
    private lateinit var editTextStreamLink: EditText

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Sets the view to 20% opacity at once, waits 200 ms, then fades linearly to full over 200 ms,
     * about 400 ms in all. It does not block, so callers such as the Cancel handler go on, and may
     * finish, before it ends.
     */
    fun animButtonClick(view: View) {
        view.alpha = 0.2f
        val anim = view.animate()
        anim.interpolator = LinearInterpolator()
        anim.duration = 200
        anim.alpha(1.0f)
        anim.startDelay = 200
        anim.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Hides the navigation bar in sticky immersive mode, so a swipe shows it only for a
        // moment.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        setContentView(R.layout.activity_play_single_stream)
        
        applyEdgeToEdgeInsets(R.id.root_container)
        
        textCancel = findViewById(R.id.textCancel)
        textUploadM3UFile = findViewById(R.id.textUploadM3UFile)
        editTextStreamLink = findViewById(R.id.editTextStreamLink)

        textCancel.setOnClickListener(View.OnClickListener {
            animButtonClick(textCancel)
            finish()
        })

        textUploadM3UFile.setOnClickListener(View.OnClickListener {
            animButtonClick(textUploadM3UFile)
            val urlPlaylist = editTextStreamLink.text.toString()
            val patternURL = Patterns.WEB_URL
            // matches() needs the whole untrimmed text to be a URL, so a leading or trailing space
            // makes the link fail.
            val isCheckURL = patternURL.matcher(urlPlaylist).matches()
            // The empty check comes before the pattern result, so blank input gets its own message
            // and not the invalid-link warning.
            if (urlPlaylist.isEmpty()) {
                val str = getString(R.string.stream_link_not_specified)
                showToast(str)
            } else if (!isCheckURL) {
                val str1 = getString(R.string.warning_stream_link)
                showToast(str1)
            } else {
                run {
                    val localIntent = Intent(FINISH_ACTION)
                    LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent)
                }
                val pref = getSharedPreferences("myPrefs", MODE_PRIVATE)
                var playerStart = pref.getInt("player_start", 0)
                // The pre-increment stores the old value plus one: 0 on first use becomes 1.
                pref.edit().putInt("player_start", ++playerStart).apply()
                run {
                    val intent = Intent(this, ActivityURLPlay::class.java)
                    // The raw link goes under EntryPlaylist, with the localized play_single_stream
                    // title as NamePlaylist. This activity stays open behind the player.
                    intent.putExtra("EntryPlaylist", urlPlaylist)
                    intent.putExtra("NamePlaylist", getString(R.string.play_single_stream))
                    startActivity(intent)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // This also runs after onCreate and whenever the user returns from the player.
        val intent = Intent(FINISH_LISNII_ACTIVITY)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }
}
