package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.passcode

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText

/**
 * A passcode field: digits only, at most 4 of them.
 */
class OtpEditText : EditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(4))
    }

    // Callers turn the digits red after a wrong passcode and back to the normal colour on the next
    // edit.
    fun setOtpTextColor(color: Int) {
        setTextColor(color)
    }
}
