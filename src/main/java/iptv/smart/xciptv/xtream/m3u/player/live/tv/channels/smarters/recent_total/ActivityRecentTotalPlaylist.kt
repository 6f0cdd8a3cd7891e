/*
 * Shows the saved recent playlists from the app-private JSON file "recent_playlist" in a
 * two-column grid and lets the user remove entries. startPlaylist reads the file's "playlists"
 * array and builds a new RecentPlaylistsAdapter that is handed this activity. showDialogOptions
 * takes one entry's fields, and its Remove button passes them to deletePlaylist. deletePlaylist
 * rewrites the file without the matching entry, then calls startPlaylist again and scrolls back to
 * the given position. recyclerView must be set in onCreate before startPlaylist or
 * scrollRecyclerView run.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.recent_total

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.applyEdgeToEdgeInsets
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_LISNII_ACTIVITY

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

class ActivityRecentTotalPlaylist : AppCompatActivity() {

  private lateinit var DialogInternetConection: Dialog
  private lateinit var DialogOption: Dialog
  private lateinit var imageBack: ImageView
  /**
   * Replaced by a new adapter on every startPlaylist call, so it always holds the list built from
   * the file's latest contents.
   */
  var adapter: RecentPlaylistsAdapter? = null
  private lateinit var recyclerView: RecyclerView
  /**
   * Drops the view to 20% opacity, waits 200 ms, then fades back to full over 200 ms, so the
   * effect lasts about 400 ms; the method returns at once without waiting for it.
   */
  fun animButtonClick(view: View) {
    view.alpha = 0.2f
    val animate: ViewPropertyAnimator = view.animate()
    animate.interpolator = LinearInterpolator()
    animate.duration = 200L
    animate.alpha(1.0f)
    animate.setStartDelay(200L)
    animate.start()
  }

  fun deletePlaylist(
    context: Context,
    name: String,
    url: String,
    position: Int,
    nr_channel: Int,
    host: String,
    username: String,
    password: String,
    file_name: String
  ) {
    val jSONObject: JSONObject
    // A missing file is treated as an empty object, so the loop below sees no entries and nothing
    // is written.
    val file: File = File(context.filesDir, "recent_playlist")
    if (file.exists()) {
      jSONObject = JSONObject(file.readText())
    } else {
      jSONObject = JSONObject()
    }
    // optJSONArray gives null when the key is missing or not an array, and that case becomes an
    // empty array.
    val playlists: JSONArray? = jSONObject.optJSONArray("playlists")
    val jSONArray: JSONArray = playlists ?: JSONArray()
    val length = jSONArray.length()
    var index = 0
    // Remove the first entry whose fields all match, then save the file
    while (true) {
      if (index >= length) {
        break
      }
      val jSONObject2: JSONObject = jSONArray.getJSONObject(index)
      // getString and getInt throw JSONException if an entry lacks a field, which stops the delete
      // before the list is reloaded.
      if (jSONObject2.getString("name") == name) {
        val string: String = jSONObject2.getString("url")
        if (string == url && jSONObject2.getInt("nr_channel") == nr_channel
        ) {
          val string2: String = jSONObject2.getString("host")
          if (string2 == host && jSONObject2.getString("username") == username && jSONObject2.getString(
              "password"
            ) == password && jSONObject2.getString("file_name") == file_name
          ) {
            // Only the first match is removed, and identical duplicates stay. For example, entries
            // [A, B, A] with A matched lose index 0 and become [B, A].
            jSONArray.remove(index)
            jSONObject.put("playlists", jSONArray)
            file.writeText(
              jSONObject.toString()
            )
            break
          }
        }
      }
      index++
    }
    // The list is reloaded whether or not anything was removed. The scroll position is then
    // restored so the grid does not jump back to the top.
    startPlaylist()
    scrollRecyclerView(position)
  }

  /**
   * Deletes the named file from app storage if it is present. The outcome goes only to standard
   * output, and nothing is returned.
   */
  fun deletePlaylistFileAll(context: Context, fileName: String) {
    val file = File(context.filesDir, fileName)
    if (file.exists()) {
      if (file.delete()) {
        println("Fisierul a fost sters cu succes " + fileName + ": " + file)
      } else {
        println("Stergerea fisierului a esuat " + fileName + ": " + file)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Activează edge-to-edge INDIFERENT de versiune
    enableEdgeToEdge()

    // Set after enableEdgeToEdge so the navigation bar is also hidden; sticky immersive mode lets
    // a swipe show it briefly.
    window.decorView.systemUiVisibility = (
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        )

    setContentView(R.layout.activity_recent_total_playlist)
    applyEdgeToEdgeInsets(R.id.root_container)


    imageBack = findViewById(R.id.imageBack)
    recyclerView = findViewById(R.id.recyclerView)
    imageBack.setOnClickListener {
      animButtonClick(imageBack)
      finish()
    }
    // Needs recyclerView assigned above, because startPlaylist sets its layout manager and
    // adapter.
    startPlaylist()
  }

  override fun onResume() {
    super.onResume()
    // Sent on every resume, including the first one after onCreate, to any receivers in the app
    // that listen for this action.
    val intent: Intent = Intent(FINISH_LISNII_ACTIVITY)
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
  }

  /**
   * Returns null when the file is absent; an existing file must hold a JSON object or the
   * JSONObject constructor throws.
   */
  fun readAllPlaylistsFile(context: Context, nameFile: String): JSONObject? {
    val file: File = File(context.filesDir, nameFile)
    if (file.exists()) {
      return JSONObject(file.readText())
    }
    return null
  }

  /**
   * Reads the same file that deletePlaylist rewrites, and returns null when it does not exist yet.
   */
  fun readPlaylistFile(context: Context): JSONObject? {
    val file: File = File(context.filesDir, "recent_playlist")
    if (file.exists()) {
      return JSONObject(file.readText())
    }
    return null
  }

  fun scrollRecyclerView(position: Int) {
    recyclerView.scrollToPosition(position)
  }

  fun showDialog(context: Context) {
    // Each call builds a new dialog and overwrites the field, so only the latest dialog can be
    // dismissed through it.
    DialogInternetConection = Dialog(context)
    DialogInternetConection.requestWindowFeature(1)


    val window = DialogInternetConection.window
    if(window != null) {
      // Ascunde bara de sistem (edge-to-edge)
      window.decorView?.setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // vine de sus, reveal temporar
      )
    }

    DialogInternetConection.setCancelable(true)
    DialogInternetConection.setContentView(R.layout.dialog_internet)
    val cancelButton: LinearLayout =
      DialogInternetConection.findViewById(R.id.Cancel)
    DialogInternetConection.getWindow()?.setBackgroundDrawable(ColorDrawable(0))
    // Plays the same fade as animButtonClick, but dismisses the dialog immediately rather than
    // after the animation.
    cancelButton.setOnClickListener { view ->
      view.alpha = 0.2f
      val animate: ViewPropertyAnimator = view.animate()
      animate.interpolator = LinearInterpolator()
      animate.duration = 200L
      animate.alpha(1.0f)
      animate.setStartDelay(200L)
      animate.start()
      DialogInternetConection.dismiss()
    }
    DialogInternetConection.show()
  }
  /**
   * The Remove click handler captures these arguments and passes them unchanged to deletePlaylist,
   * so they must match a stored entry field for field to remove anything.
   */
  fun showDialogOptions(
    context: Context,
    name: String,
    url: String,
    position: Int,
    nr_channel: Int,
    host: String,
    username: String,
    password: String,
    file_name: String
  ) {
    DialogOption = Dialog(context)
    DialogOption.requestWindowFeature(1)
    DialogOption.setContentView(R.layout.dialog_option)
    DialogOption.getWindow()?.setBackgroundDrawable(ColorDrawable(0))

    val window = DialogOption.window
    if(window != null) {
      // Ascunde bara de sistem (edge-to-edge)
      window.decorView?.setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // vine de sus, reveal temporar
      )
    }
    DialogOption.setCanceledOnTouchOutside(true)
    val cancelButton: LinearLayout? =
      DialogOption.findViewById(R.id.Cancel)
    val removeButton: TextView? =
      DialogOption.findViewById(R.id.Remove)
    // findViewById returns null if the layout lacks the view, and in that case the listener is
    // skipped.
    if (cancelButton != null) {
      cancelButton.setOnClickListener { view ->
        view.alpha = 0.2f
        val animate: ViewPropertyAnimator = view.animate()
        animate.interpolator = LinearInterpolator()
        animate.duration = 200L
        animate.alpha(1.0f)
        animate.setStartDelay(200L)
        animate.start()
        DialogOption.dismiss()
      }
    }
    if (removeButton != null) {
      removeButton.setOnClickListener { view ->
        view.alpha = 0.2f
        val animate: ViewPropertyAnimator = view.animate()
        animate.interpolator = LinearInterpolator()
        animate.duration = 200L
        animate.alpha(1.0f)
        animate.setStartDelay(200L)
        animate.start()
        // The dialog is dismissed before deleting, so it is already gone when the grid is rebuilt.
        DialogOption.dismiss()
        deletePlaylist(
          context,
          name,
          url,
          position,
          nr_channel,
          host,
          username,
          password,
          file_name
        )
      }
    }
    DialogOption.show()
  }

  fun startPlaylist() {
    val recentFile: JSONObject? = readPlaylistFile(
      this
    )
    var playlists: JSONArray? = null
    if (recentFile != null) {
      playlists = recentFile.optJSONArray("playlists")
    }
    // The entries are reversed into jSONArray and then reversed back into jSONArray2, so the
    // adapter gets the file's order. For [A, B, C], the passes give [C, B, A] and then [A, B, C].
    val jSONArray = JSONArray()
    val jSONArray2 = JSONArray()
    if (playlists != null) {
      for (i in playlists.length() - 1 downTo 0) {
        jSONArray.put(
          playlists[i]
        )
      }
    }
    var i2 = jSONArray.length() - 1
    while (i2 >= 0) {
      jSONArray2.put(
        jSONArray[i2]
      )
      i2--
    }

    // A fresh adapter and layout manager are set on each call, which fully rebuilds the grid from
    // the file.
    adapter = RecentPlaylistsAdapter(
      jSONArray2,
      this
    )
    adapter!!.setActivityRecentTotalPlaylist(this)
    recyclerView.setLayoutManager(GridLayoutManager(this, 2))
    recyclerView.setAdapter(adapter)
  }
}
