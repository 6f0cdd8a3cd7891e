package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters

/**
 * Request code for the video-file chooser. Keep it distinct from other request codes the same
 * activity handles.
 */
const val REQUEST_CODE_CHOOSE_VIDEO_FILE = 1
