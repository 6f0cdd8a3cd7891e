package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.databinding.DialogSleepTimerBinding

/**
 * Sleep timer dialog on dialog_sleep_timer. The players keep one instance and show it again on
 * every tap, so the callbacks are set before each show and the pickers start at 0 each time.
 */
class MyTimePicker(private val mContext: Context? = null) : DialogFragment() {
    private lateinit var binding: DialogSleepTimerBinding
    private var textSet: String = ""
    private var onTimeSet: ((Int, Int, Int) -> Unit)? = null
    private var onCancel: ((Boolean) -> Unit)? = null

    fun setOnTimeSetOption(text: String, onTimeSet: (Int, Int, Int) -> Unit) {
        textSet = text
        this.onTimeSet = onTimeSet
    }

    fun setOnCancelOption(onCancel: (Boolean) -> Unit) {
        this.onCancel = onCancel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogSleepTimerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.hours.minValue = 0
        binding.hours.maxValue = 23
        binding.minutes.minValue = 0
        binding.minutes.maxValue = 59
        binding.seconds.minValue = 0
        binding.seconds.maxValue = 59

        binding.set.text = textSet

        // 0:0:0 is passed on as is; the callers take it as "stop the timer".
        binding.set.setOnClickListener {
            onTimeSet?.invoke(binding.hours.value, binding.minutes.value, binding.seconds.value)
            dismiss()
        }

        binding.reset.setOnClickListener {
            binding.hours.value = 0
            binding.minutes.value = 0
            binding.seconds.value = 0
        }

        // isRunning is true while a timer is counting down, so the callers keep the running icon.
        binding.CloseSleepTime.setOnClickListener {
            dismiss()
            onCancel?.invoke(SleepTimer.getInstance(mContext ?: requireContext()).isRunning)
        }
    }
}
