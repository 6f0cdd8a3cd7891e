/*
 * Wraps the dialog_loading_dowlond layout: a ConstraintLayout root holding two progress bars, a
 * linearLayout6 container and the textScanVideoImage text. Inflation always ends in bind, which
 * resolves the four children in a fixed order. bind either returns a fully populated instance or
 * throws, so callers can use every field without null checks.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R;

public final class DialogLoadingDowlondBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound to R.id.ProgressBar, which differs from R.id.progressBar below only by case; resource
   * ids are case-sensitive, so the two fields refer to two separate views in the layout.
   */
  @NonNull
  public final ProgressBar ProgressBar;

  @NonNull
  public final LinearLayout linearLayout6;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textScanVideoImage;

  private DialogLoadingDowlondBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar ProgressBar, @NonNull LinearLayout linearLayout6,
      @NonNull ProgressBar progressBar, @NonNull TextView textScanVideoImage) {
    this.rootView = rootView;
    this.ProgressBar = ProgressBar;
    this.linearLayout6 = linearLayout6;
    this.progressBar = progressBar;
    this.textScanVideoImage = textScanVideoImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoadingDowlondBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoadingDowlondBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it only shapes the root's layout params; attaching is left to the
    // explicit addView call.
    View root = inflater.inflate(R.layout.dialog_loading_dowlond, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoadingDowlondBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.ProgressBar;
      ProgressBar ProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (ProgressBar == null) {
        break missingId;
      }

      id = R.id.linearLayout6;
      LinearLayout linearLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout6 == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textScanVideoImage;
      TextView textScanVideoImage = ViewBindings.findChildViewById(rootView, id);
      if (textScanVideoImage == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout, matching getRoot; a different
      // root type would throw ClassCastException here.
      return new DialogLoadingDowlondBinding((ConstraintLayout) rootView, ProgressBar,
          linearLayout6, progressBar, textScanVideoImage);
    }
    // getResourceName yields the full package:id/name form, so a missing textScanVideoImage, for
    // example, produces a message ending in id/textScanVideoImage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
