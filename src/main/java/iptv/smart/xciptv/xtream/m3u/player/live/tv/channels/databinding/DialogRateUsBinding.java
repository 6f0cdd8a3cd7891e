/*
 * Wraps the dialog_rate_us layout: a ConstraintLayout root with a Submit container, a close image,
 * linearLayout6, a ScaleRatingBar and two texts, textNoInternet and textRateUs. Inflation goes
 * through bind, which looks up the six children one after another. A missing child aborts with a
 * NullPointerException naming its resource, so a built binding never holds nulls.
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

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R;
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.ratingbar.ScaleRatingBar;

public final class DialogRateUsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout Submit;

  @NonNull
  public final ImageView imageCloseRate;

  @NonNull
  public final LinearLayout linearLayout6;

  /**
   * Typed as the app's ScaleRatingBar, so the view with this id must be that class or a subclass
   * for the reference to hold.
   */
  @NonNull
  public final ScaleRatingBar scaleRatingBar;

  @NonNull
  public final TextView textNoInternet;

  @NonNull
  public final TextView textRateUs;

  private DialogRateUsBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout Submit,
      @NonNull ImageView imageCloseRate, @NonNull LinearLayout linearLayout6,
      @NonNull ScaleRatingBar scaleRatingBar, @NonNull TextView textNoInternet,
      @NonNull TextView textRateUs) {
    this.rootView = rootView;
    this.Submit = Submit;
    this.imageCloseRate = imageCloseRate;
    this.linearLayout6 = linearLayout6;
    this.scaleRatingBar = scaleRatingBar;
    this.textNoInternet = textNoInternet;
    this.textRateUs = textRateUs;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRateUsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRateUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params and attaching is done separately below, so bind
    // always receives the inflated root rather than the parent, which is what inflate would return
    // if attached.
    View root = inflater.inflate(R.layout.dialog_rate_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRateUsBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    // The labelled block either returns a binding or breaks out; after a break, id holds the first
    // failed lookup, so a layout missing both Submit and textRateUs reports Submit.
    missingId: {
      id = R.id.Submit;
      LinearLayout Submit = ViewBindings.findChildViewById(rootView, id);
      if (Submit == null) {
        break missingId;
      }

      id = R.id.imageCloseRate;
      ImageView imageCloseRate = ViewBindings.findChildViewById(rootView, id);
      if (imageCloseRate == null) {
        break missingId;
      }

      id = R.id.linearLayout6;
      LinearLayout linearLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout6 == null) {
        break missingId;
      }

      id = R.id.scaleRatingBar;
      // If the view with this id is not a ScaleRatingBar, the assignment fails with a
      // ClassCastException instead of breaking out to the missing-view message.
      ScaleRatingBar scaleRatingBar = ViewBindings.findChildViewById(rootView, id);
      if (scaleRatingBar == null) {
        break missingId;
      }

      id = R.id.textNoInternet;
      TextView textNoInternet = ViewBindings.findChildViewById(rootView, id);
      if (textNoInternet == null) {
        break missingId;
      }

      id = R.id.textRateUs;
      TextView textRateUs = ViewBindings.findChildViewById(rootView, id);
      if (textRateUs == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, matching getRoot's return type; any other root class
      // fails at this cast.
      return new DialogRateUsBinding((ConstraintLayout) rootView, Submit, imageCloseRate,
          linearLayout6, scaleRatingBar, textNoInternet, textRateUs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
