package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView

/**
 * A custom [PagerAdapter] implementation for displaying images with labels and descriptions in a [ViewPager].
 *
 * @constructor Creates an instance of [ImageSliderAdapter].
 * @param context The context used for inflating views.
 */
class ImageSliderAdapter
/**
 * Constructor for the [ImageSliderAdapter] class.
 *
 * @param context The context used for inflating views.
 */(private val context: Context) : PagerAdapter() {
    // Array of image resources
    private val images = arrayOf(
        R.drawable.onboarding1,
        R.drawable.onboarding2,
        R.drawable.onboarding3
    )

    // Array of labels corresponding to the images
    private val labels = arrayOf(
        context.getString(R.string.tv_channels),
        context.getString(R.string.second_title),
        context.getString(R.string.third_title)
    )

    // Array of descriptions corresponding to the images
    private val descriptions = arrayOf(
        context.getString(R.string.first_info),
        context.getString(R.string.second_info),
        context.getString(R.string.third_info)
    )

    // Layout inflater for inflating views
    private var inflater: LayoutInflater? = null

    /**
     * Instantiates the view for the given position in the [ViewPager].
     *
     * @param container The ViewGroup container where the view is being inserted.
     * @param position The position of the view in the [ViewPager].
     * @return The inflated view for the given position.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Set up the inflater and inflate the view
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent; the view joins the pager only through the addView call below.
        val view = inflater!!.inflate(R.layout.image_slider_item, null)

        // Find views in the inflated layout
        val imageView = view.findViewById<ImageView>(R.id.imageView_slide)
        val label = view.findViewById<TextView>(R.id.label)
        val description = view.findViewById<TextView>(R.id.description)

        // Set data to the views
        imageView.setImageResource(images[position])
        // Labels and descriptions use the same index as images, so all three arrays must keep the
        // same length and order.
        label.text = labels[position]
        description.text = descriptions[position]

        // Every page's layout holds the animation, but only page 1 shows it. INVISIBLE keeps its
        // layout space, so the other pages keep the same layout.
        val lottieWifi = view.findViewById<LottieAnimationView>(R.id.lottie_wifi)

        // Check if the current position is the second item
        if (position == 1) {
            // If the position is the second item, show the WiFi animation
            lottieWifi.visibility = View.VISIBLE
        } else {
            // For other positions, hide the WiFi animation
            lottieWifi.visibility = View.INVISIBLE
        }

        // Add the view to the ViewPager container
        (container as ViewPager).addView(view, 0)
        // The page view itself serves as the key object; isViewFromObject and destroyItem both
        // depend on this.
        return view
    }

    /**
     * Gets the number of items in the [ViewPager].
     *
     * @return The number of items in the [ViewPager].
     */
    override fun getCount(): Int {
        // The count comes from images alone; if images grows without labels and descriptions,
        // positions past their end go out of bounds.
        return images.size
    }

    /**
     * Determines whether the given view and object represent the same page.
     *
     * @param view The view associated with the object.
     * @param object The object to check.
     * @return Returns true if the view and object represent the same page, false otherwise.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity comparison works because instantiateItem returns the page view as its key.
        return view === `object`
    }

    /**
     * Removes the view associated with the given position from the [ViewPager].
     *
     * @param container The ViewGroup container from which the view is being removed.
     * @param position The position of the view to be removed.
     * @param object The object representing the view.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View)
    }
}
