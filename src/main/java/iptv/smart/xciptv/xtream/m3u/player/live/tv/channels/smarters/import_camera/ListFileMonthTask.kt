/*
 * Lists the device's videos from MediaStore's external volume on a background thread and hands
 * them to ActivityImportFromCamera. doInBackground queries the video collection, skips rows whose
 * DATE_ADDED is zero and builds a content URI from each row's _ID. The list is ordered by ID,
 * highest first, and onPostExecute passes it to onImagesGroupedMonth on the main thread.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera

import android.content.ContentUris
import android.net.Uri
import android.os.AsyncTask
import android.provider.MediaStore

class ListFileMonthTask(private val activity: ActivityImportFromCamera) :
        AsyncTask<Void, Void, List<ListFileMonthTask.MediaItem>>() {

    override fun doInBackground(vararg params: Void?): List<MediaItem> {
        return getMediaForMonthAndYear()
    }

    /**
     * Returns the result of the second query on the external video collection.
     */
    fun getMediaForMonthAndYear(): List<MediaItem> {
        val videosUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        getMediaFromCollection(videosUri)

        return getMediaFromCollection(videosUri)
    }

    fun getMediaFromCollection(collection: Uri): List<MediaItem> {
        val mediaList = mutableListOf<MediaItem>()
        val projection = arrayOf(
                MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
        )
        val selection = null
        val selectionArgs: Array<String>? = null

        // The cursor is closed by use, and a null cursor gives an empty list. The date_added order
        // from the query is replaced by the ID sort below.
        activity.contentResolver.query(collection, projection, selection, selectionArgs, "date_added ASC")?.use { cursor ->
            val dateAddedColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED)
            val displayNameColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
            val idColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID)

            while (cursor.moveToNext()) {
                // Rows with DATE_ADDED 0 are left out of the result.
                if (cursor.getLong(dateAddedColumn) == 0L) {
                    continue
                } else {

                    val displayName = cursor.getString(displayNameColumn)
                    // withAppendedId appends _ID as the last path segment, which the final sort
                    // reads back.
                    val contentUri =
                            ContentUris.withAppendedId(collection, cursor.getLong(idColumn))

                    mediaList.add(MediaItem(contentUri, displayName))
                }
            }
        }

        // Sorts by the numeric ID at the end of the URI. IDs 5, 12 and 9 give 12, 9, 5, and a
        // non-numeric segment counts as 0 and goes last.
        return mediaList.sortedByDescending {
            it.uri.lastPathSegment?.toLongOrNull() ?: 0L
        }
    }

    /**
     * AsyncTask calls this on the main thread, so the activity can update its views with the list.
     */
    override fun onPostExecute(result: List<MediaItem>) {
        super.onPostExecute(result)
        // Passing an arrayList with names and Uris
        activity.onImagesGroupedMonth(result)
    }

    override fun onPreExecute() {
        super.onPreExecute()

    }

    /**
     * Pairs a video's content URI with its display name.
     */
    data class MediaItem(val uri: Uri, val name: String)
}
