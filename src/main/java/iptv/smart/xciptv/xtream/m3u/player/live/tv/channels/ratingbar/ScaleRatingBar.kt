package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.ratingbar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRatingBar

/**
 * Five stars the user taps, in whole steps. RatingBar's own getRating() gives the value, so it
 * reads both as rating and as getRating().
 */
class ScaleRatingBar : AppCompatRatingBar {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        numStars = 5
        stepSize = 1f
    }
}
