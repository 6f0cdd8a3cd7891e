/*
 * Lets an AppCompatActivity pick several videos with the system content picker and returns each
 * one's URI and display name. The launcher is registered in the constructor, so the manager must
 * be created before the activity reaches STARTED. pickVideos stores the callback and launches the
 * picker. The result then flows through processSelectedVideos, which invokes that callback once
 * with all items, or with an empty list when the user cancels.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

class VideoPickerManager(private val activity: AppCompatActivity) {
    private val videoPickerLauncher: ActivityResultLauncher<String> =
        activity.registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
            processSelectedVideos(uris)
        }

    /**
     * Only the latest callback is kept; a second pickVideos call replaces the first.
     */
    private var onVideosSelectedCallback: ((List<MediaItem>) -> Unit)? = null

    data class MediaItem(val uri: Uri, val name: String)

    private fun getVideoName(uri: Uri): String {
        /**
         * This fallback is used when the query returns a null cursor, no rows, or no DISPLAY_NAME
         * column.
         */
        var videoName = "Unknown_video_${System.currentTimeMillis()}"

        val projection = arrayOf(MediaStore.Video.Media.DISPLAY_NAME)
        val cursor = activity.contentResolver.query(uri, projection, null, null, null)

        cursor?.use {
            if (it.moveToFirst()) {
                val columnIndex = it.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)
                if (columnIndex >= 0) {
                    videoName = it.getString(columnIndex)
                }
            }
        }

        return videoName
    }

    private fun processSelectedVideos(uris: List<Uri>) {
        val mediaItems = mutableListOf<MediaItem>()

        uris.forEach { uri ->
            try {
                // A SecurityException here only means the grant cannot be persisted; it is logged,
                // and the video is still added.
                activity.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: SecurityException) {
                Log.e("VideoPickerManager", "Cannot take persistable permission: ${e.message}")
            }

            val name = getVideoName(uri)
            mediaItems.add(MediaItem(uri, name))
        }

        onVideosSelectedCallback?.invoke(mediaItems)
    }

    fun pickVideos(callback: (List<MediaItem>) -> Unit) {
        onVideosSelectedCallback = callback
        videoPickerLauncher.launch("video/*")
    }
}
