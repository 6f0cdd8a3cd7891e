package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all

/**
 * Action strings are matched by value, so senders and receivers must use identical text.
 */
val FINISH_ACTION = "com.iptv.smart.player.channels"


val FINISH_LISNII_ACTIVITY = "com.iptv.smart.player.lisnii"


val FINISH_SLEEP_TIMER = "com.iptv.smart.player.sleeptimer"
