/*
 * Shows a web page full screen, using the URL passed in the launching intent. The screen draws
 * edge to edge and is padded on every side except the bottom. It hides the navigation bar, turns
 * on JavaScript and DOM storage, and hides a progress bar when a page finishes loading.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity

class WebViewActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled", "MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before the layout and the inset listener are set, so the window already draws
        // behind the system bars when the insets arrive.
        enableEdgeToEdge()
        setContentView(R.layout.activity_web_view)
        // The bottom padding is off, so the page can run under the hidden navigation bar.
        applyEdgeToEdgeInsets(
            rootContainerId = R.id.root_container,
            enableLeftPadding = true,
            enableTopPadding = true,
            enableRightPadding = true,
            enableBottomPadding = false
        )

        // Sticky immersive mode hides the navigation bar; a swipe shows it for a moment and then
        // it hides again.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        val webView = findViewById<WebView>(R.id.webView)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar) // Находим ProgressBar
        webView.setBackgroundColor(Color.WHITE)
        val settings: WebSettings = webView.settings
        settings.javaScriptEnabled = true // Включить JavaScript
        settings.domStorageEnabled = true

        // Устанавливаем WebViewClient
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // This runs after each finished page load, and the bar stays hidden after that.
                progressBar.visibility = ProgressBar.INVISIBLE // Скрываем ProgressBar
            }
        }

        // Получаем URL из Intent
        val url = intent.getStringExtra("url") ?: "https://google.com"
        // If the intent has no "url" extra, the fallback address above is loaded instead.
        webView.loadUrl(url)
    }
}
