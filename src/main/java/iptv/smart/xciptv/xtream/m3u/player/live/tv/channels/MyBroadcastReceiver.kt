/*
 * Posts one notification per broadcast from a fixed sequence, keeping its place in
 * SharedPreferences under "futureDays". Each onReceive reads the current step, advances it and
 * posts the matching text; once the step reaches 0, later broadcasts post nothing.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.ActivityHome

class MyBroadcastReceiver : BroadcastReceiver() {



    /**
     * The stored value moves 1 → 3 → 8 → 16 → 31 → 0, starting at 1 when nothing is stored, so at
     * most five notifications appear. For example, a stored 8 becomes 16 and posts the day_14
     * text.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        val currentCount = sharedPreferences.getInt("futureDays", 1)
        println("msdmfsnfd $currentCount")
        val notificationText = when (currentCount) {
            1 -> {
                // apply writes to disk asynchronously but updates the in-memory value at once, so
                // the next broadcast reads the new step.
                sharedPreferences.edit().putInt("futureDays", 3).apply()
                context.getString(R.string.day_2)
            }
            3 -> {
                sharedPreferences.edit().putInt("futureDays", 8).apply()
                context.getString(R.string.day_8)
            }
            8 -> {
                sharedPreferences.edit().putInt("futureDays", 16).apply()
                context.getString(R.string.day_14)
            }
            16 -> {
                sharedPreferences.edit().putInt("futureDays", 31).apply()
                context.getString(R.string.day_31)
            }

            31 -> {
                sharedPreferences.edit().putInt("futureDays",0).apply()
                context.getString(R.string.grt_iptv_premium)
            }
            else -> return // No action needed for other values

        }

        showNotification(context, notificationText)
    }
    /**
     * Registers the channel on every call before posting; tapping the notification opens
     * ActivityHome, and auto-cancel then removes it.
     */
    fun showNotification(context: Context, text: String) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "channel_id"
        val channelName = "channel_name"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(channelId, channelName, importance)
        notificationManager.createNotificationChannel(channel)

        val intent = Intent(context, ActivityHome::class.java)

        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.icon_notification)

            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setColorized(true)
            .setColor(ContextCompat.getColor(context, R.color.primary))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        // Fixed id 0 means each new notification replaces any one still shown.
        notificationManager.notify(0, notificationBuilder.build())
    }
}
