/*
 * Filters a playlist as the user types. After each edit it starts a new FilterAllTask with the
 * full current text, but only when both the playlist URL and name are known.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player

import android.text.Editable
import android.text.TextWatcher
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FilterAllTask

class PlaylistTextWatcher(private val urlPlaylist: String?, private val namePlaylist: String?, private val playlist: ActivityCategoryPlaylist) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // If either value is null, typing does not filter anything.
        if (urlPlaylist != null && namePlaylist != null) {

            val text = s.toString()
            // Each keystroke starts its own task, so several filters may run at once.
            FilterAllTask(playlist,urlPlaylist, namePlaylist, text,playlist.imageLoading).execute()
        }
    }
}
