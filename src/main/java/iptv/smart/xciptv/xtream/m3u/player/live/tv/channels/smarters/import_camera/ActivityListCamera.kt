/*
 * Shows a playlist of stored video entries as a five-column grid. onCreate reads the
 * "FileNamePlaylist" and "NamePlaylist" intent extras and shows the playlist name. When the
 * file-name extra is present, it calls StartRecycleView, which loads name/videoUri pairs from an
 * internal-storage JSON file and passes them to the adapter along with a back-reference to this
 * activity. scrolValor stores the grid position that StartRecycleView scrolls to, so it only takes
 * effect if set before that call. showDialog and readAllPlaylistsFile are separate helpers that
 * are not called from onCreate.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.applyEdgeToEdgeInsets

import java.io.File
import java.io.IOException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ActivityListCamera : AppCompatActivity() {
    private lateinit var imageBack: ImageView
    /**
     * Grid index passed to scrollToPosition in StartRecycleView; it stays 0 unless scrolValor runs
     * first.
     */
    var recyclePosition:Int = 0
    private lateinit var recyclerViewVideo: RecyclerView
    private lateinit var textNamePlayList: TextView


    var adapterAllChannels: videoItemAdapter? = null



    /**
     * Holds only the most recent dialog; each showDialog call replaces it with a new instance.
     */
    private var DialogInternetConection: Dialog? = null

    /**
     * Uses nameFile both as the file name under filesDir and as the key of the array inside it, so
     * a file "a" must contain {"a":[...]}. A missing file or missing key yields an empty array;
     * malformed JSON, or an entry without "name" or "videoUri", throws JSONException.
     */
    private fun getJSONArrayFromFile(nameFile: String): JSONArray {
        val file = File(filesDir, nameFile)
        val sampleArray = JSONArray()
        if (file.exists()) {
            val fileContent = file.readText()
            val jsonObject = JSONObject(fileContent)
            // Verifique se a chave desejada está presente no JSONObject
            if (jsonObject.has(nameFile)) {
                val listItems = jsonObject.getJSONArray(nameFile)

                for (i in 0 until listItems.length()) {
                    val itemObject = listItems.getJSONObject(i)
                    val videoUriString = itemObject.getString("videoUri")
                    val name = itemObject.getString("name")
                    // The string is parsed to a Uri and written back with toString, so each output
                    // object has just the two fields.
                    val videoUri: Uri = Uri.parse(videoUriString)

                    // Adiciona o nome e a URI do vídeo ao JSONObject
                    val mediaObject = JSONObject()
                    mediaObject.put("name", name)
                    mediaObject.put("videoUri", videoUri.toString())

                    // Adiciona o item à lista
                    sampleArray.put(mediaObject)
                }
            }
        }

        return sampleArray
    }


    fun StartRecycleView(nameFile:String) {
        val namePlaylist = intent.getStringExtra("NamePlaylist")

        // The file read here is named after the playlist name, while nameFile is only forwarded to
        // the adapter.
        val data = if(namePlaylist != null) getJSONArrayFromFile(namePlaylist) else null

        println("KDKDDJKD $data")

        recyclerViewVideo.layoutManager = GridLayoutManager(this, 5)
        // The adapter receives this activity twice: as the constructor's context argument and
        // through setActivityListCamera.
        adapterAllChannels = if(namePlaylist != null) videoItemAdapter(data!!,this,nameFile,namePlaylist ,"camera_playlist",this) else null
        adapterAllChannels!!.setActivityListCamera(this@ActivityListCamera)
        recyclerViewVideo.adapter = adapterAllChannels
        recyclerViewVideo.setBackgroundColor(Color.TRANSPARENT)
        recyclerViewVideo.scrollToPosition(recyclePosition)

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Hides the navigation bar; sticky immersive mode lets it reappear briefly on a swipe.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        setContentView(R.layout.activity_list_camera)
        // Runs after setContentView so that root_container and the views looked up below already
        // exist.
        applyEdgeToEdgeInsets(R.id.root_container)

        imageBack = findViewById(R.id.imageBack)
        textNamePlayList = findViewById(R.id.textNamePlayList)

        recyclerViewVideo = findViewById(R.id.recyclerViewVideo)

        val nameFile = intent.getStringExtra("FileNamePlaylist")
        val namePlaylist = intent.getStringExtra("NamePlaylist")

        textNamePlayList.text = namePlaylist

        // Without this extra, no adapter is created and the grid stays empty.
        if (nameFile != null) {
            StartRecycleView(nameFile)
        }

        imageBack.setOnClickListener{
            // Alpha drops to 0.2 and, after a 200 ms delay, fades back to 1 over 200 ms, while
            // finish is requested immediately.
            imageBack.alpha = 0.2f
            imageBack.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200)
                .start()
            finish()
        }

    }










    /**
     * Returns the whole parsed object rather than one array, or null when the file does not exist;
     * unreadable or malformed content throws.
     */
    @Throws(IOException::class, JSONException::class)
    fun readAllPlaylistsFile(context: Context, nameFile:String): JSONObject? {
        val file = File(context.filesDir, nameFile)
        if (file.exists()) {
            val fileContent = file.readText()
            return JSONObject(fileContent)
        }
        return null
    }
    fun scrolValor(valor:Int){
        recyclePosition = valor
    }



    /**
     * Builds a fresh dialog on every call, with no title and the navigation bar hidden. The window
     * background is made transparent so only the layout's own drawing shows. The Cancel row
     * dismisses it, and because it is cancelable, the back key dismisses it too.
     */
    fun showDialog(context: Context) {
        DialogInternetConection = Dialog(context)
        DialogInternetConection!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DialogInternetConection!!.window?.decorView?.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
        DialogInternetConection!!.setCancelable(true)
        DialogInternetConection!!.setContentView(R.layout.dialog_internet)

        val Cancel = DialogInternetConection!!.findViewById<LinearLayout>(R.id.Cancel)


        DialogInternetConection!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))



        Cancel.setOnClickListener{
            Cancel.alpha = 0.2f
            Cancel.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(200)
                .alpha(1f)
                .setStartDelay(200)
                .start()

            DialogInternetConection!!.dismiss()
        }


        DialogInternetConection!!.show()
    }
}
