/*
 * Binds one slide of an image slider. inflate builds image_slider_item and calls bind, which finds
 * two TextViews, an ImageView, a LinearLayout and a Lottie animation view by id. bind passes them,
 * with the ConstraintLayout root, to the private constructor. Callers fill the slide through these
 * public fields and place it through getRoot. A child missing from the layout makes bind throw
 * instead of returning a binding.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R;

public final class ImageSliderItemBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot after bind casts it to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView imageViewSlide;

  @NonNull
  public final TextView label;

  @NonNull
  public final LinearLayout linearLayoutText;

  /**
   * A LottieAnimationView from the Lottie library; the binding only stores it, and starting or
   * stopping its animation is left to callers.
   */
  @NonNull
  public final LottieAnimationView lottieWifi;

  /**
   * Only bind reaches this, after all five lookups have succeeded.
   */
  private ImageSliderItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView description, @NonNull ImageView imageViewSlide, @NonNull TextView label,
      @NonNull LinearLayout linearLayoutText, @NonNull LottieAnimationView lottieWifi) {
    this.rootView = rootView;
    this.description = description;
    this.imageViewSlide = imageViewSlide;
    this.label = label;
    this.linearLayoutText = linearLayoutText;
    this.lottieWifi = lottieWifi;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageSliderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageSliderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so a given parent only supplies layout params; this suits
    // containers that add the view themselves.
    View root = inflater.inflate(R.layout.image_slider_item, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageSliderItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // Lookup order is description, imageView_slide, label, linearLayoutText, lottie_wifi; id holds
    // the first one that comes back null when the block is left.
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.imageView_slide;
      ImageView imageViewSlide = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSlide == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.linearLayoutText;
      LinearLayout linearLayoutText = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutText == null) {
        break missingId;
      }

      id = R.id.lottie_wifi;
      LottieAnimationView lottieWifi = ViewBindings.findChildViewById(rootView, id);
      if (lottieWifi == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ImageSliderItemBinding((ConstraintLayout) rootView, description, imageViewSlide,
          label, linearLayoutText, lottieWifi);
    }
    // Turns the id into a readable name, e.g. ending in :id/lottie_wifi, for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
