/*
 * Pads a root view so its content clears the system bars, display cutouts and gesture areas, with
 * a flag for each side. The padding is recomputed every time new insets are dispatched.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

fun Activity.applyEdgeToEdgeInsets(
    rootContainerId: Int,
    enableLeftPadding: Boolean = true,
    enableTopPadding: Boolean = true,
    enableRightPadding: Boolean = true,
    enableBottomPadding: Boolean = false
) {
    // If no view has this id, the call returns without doing anything.
    val rootView: View = findViewById(rootContainerId) ?: return

    ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insetsCompat ->
        val systemBars = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars())
        val displayCutout = insetsCompat.getInsets(WindowInsetsCompat.Type.displayCutout())
        val systemGestures = insetsCompat.getInsets(WindowInsetsCompat.Type.systemGestures())

        // Each enabled side takes the largest inset that applies to it, so left bar 0, cutout 80
        // and gesture 30 gives 80. The top side ignores gesture insets.
        view.setPadding(
            if (enableLeftPadding) systemBars.left.coerceAtLeast(displayCutout.left).coerceAtLeast(systemGestures.left) else 0,
            if (enableTopPadding) systemBars.top.coerceAtLeast(displayCutout.top) else 0,
            if (enableRightPadding) systemBars.right.coerceAtLeast(displayCutout.right).coerceAtLeast(systemGestures.right) else 0,
            if (enableBottomPadding) systemBars.bottom.coerceAtLeast(systemGestures.bottom).coerceAtLeast(displayCutout.bottom) else 0
        )
        // The insets are consumed here, so child views don't receive them and pad themselves
        // again.
        WindowInsetsCompat.CONSUMED
    }
}
