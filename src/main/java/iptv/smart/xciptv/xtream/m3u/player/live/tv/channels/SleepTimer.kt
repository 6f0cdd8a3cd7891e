/*
 * Counts down a sleep time given in hours, minutes and seconds, and signals when it runs out. One
 * shared instance comes from getInstance. Each tick saves the remaining time as "HH:MM:SS" in
 * "timer_pref" and broadcasts it. pauseTimer cancels the countdown and parses that string into
 * separate hours, minutes and seconds keys, which resumeTimer reads to restart. Finishing or
 * stopping zeroes those keys, and finishing also sends a local FINISH_SLEEP_TIMER broadcast.
 * setTime must come before startTimer.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.FINISH_SLEEP_TIMER
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so instances come only from getInstance.
 */
class SleepTimer private constructor(private val context: Context) {
    private var timer: CountDownTimer? = null
    var hours: Int = 0
    var minutes: Int = 0
    var seconds: Int = 0
    /**
     * isRunning becomes true at the first tick rather than at start. isPause is set only by
     * pauseTimer and is cleared by resume and stop.
     */
    var isRunning: Boolean = false
    var isPause: Boolean = false

    companion object {
        /**
         * Created on the first getInstance call; later calls ignore their context argument.
         */
        private var instance: SleepTimer? = null
        fun getInstance(context: Context): SleepTimer {
            if (instance == null) {
                instance = SleepTimer(context)
            }
            return instance!!
        }
    }

    private fun refreshActivity() {
        println("FFdsdasdsad")
        val intent = Intent(FINISH_SLEEP_TIMER)
        // Goes through LocalBroadcastManager, so only receivers registered with it in this process
        // get the finish signal.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    fun setTime(hours: Int, minutes: Int, seconds: Int) {
        this.hours = hours
        this.minutes = minutes
        this.seconds = seconds
    }

    fun startTimer() {
        // Cancels any earlier countdown so that only one runs at a time.
        timer?.cancel()
        // Computed as an Int. For example, 1 h 30 min 15 s gives (60+30)*60*1000 + 15*1000 =
        // 5,415,000 ms.
        val totalTimeMillis = (hours * 60 + minutes) * 60 * 1000 + seconds * 1000

        timer = object : CountDownTimer(totalTimeMillis.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The remainders drop whole hours and minutes, so 5,415,000 ms formats as
                // 01:30:15.
                val timeLeft = String.format(
                    "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1)
                )

                val sharedPreferences = context.getSharedPreferences("timer_pref", Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                editor.putString("timeLeft", timeLeft)
                editor.apply()

                val intent = Intent("com.example.TIME_LEFT_UPDATED")
                intent.putExtra("timeLeft", timeLeft)
                // Sent as an ordinary context broadcast, unlike the local finish signal.
                context.sendBroadcast(intent)
                isRunning = true
            }

            override fun onFinish() {
                refreshActivity()
                isRunning = false

                val sharedPreferences = context.getSharedPreferences("timer_pref", Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                // Zeroes the stored parts, so a later resumeTimer does not restore the finished
                // time.
                editor.putInt("hours", 0)

                editor.putInt("minutes", 0)
                editor.putInt("seconds", 0)
                editor.apply()


            }
        }.start()
    }

    fun resumeTimer() {
        val sharedPreferences = context.getSharedPreferences("timer_pref", Context.MODE_PRIVATE)
        // Reads the parts stored by pauseTimer; any missing key defaults to 0.
        val hours = sharedPreferences.getInt("hours", 0)

        val minutes = sharedPreferences.getInt("minutes", 0)
        val seconds = sharedPreferences.getInt("seconds", 0)
        setTime(hours, minutes, seconds)
        startTimer()
        isPause= false

    }

    fun stopTimer() {
        timer?.cancel()
        isRunning = false
        isPause = false
         // Zeroes the stored parts so that a resume after a stop does not bring back the old time.
         val sharedPreferences = context.getSharedPreferences("timer_pref", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putInt("hours", 0)
        editor.putInt("minutes", 0)


        editor.putInt("seconds", 0)
        editor.apply()

    }

    fun pauseTimer() {
        timer?.cancel()
        val sharedPreferences = context.getSharedPreferences("timer_pref", Context.MODE_PRIVATE)
        // Remaining time is stored as "HH:MM:SS" by onTick
        val timeLeft = sharedPreferences.getString("timeLeft", "")
        // For example, "00:45:09" splits into 0, 45 and 9.
        val timeParts = timeLeft!!.split(":")

        val hours = timeParts[0].toInt()
        val minutes = timeParts[1].toInt()
        val seconds = timeParts[2].toInt()
        val editor = sharedPreferences.edit()
        editor.putInt("hours", hours)
        editor.putInt("minutes", minutes)
        editor.putInt("seconds", seconds)
        editor.apply()
        isRunning = false
        isPause = true

    }


}
