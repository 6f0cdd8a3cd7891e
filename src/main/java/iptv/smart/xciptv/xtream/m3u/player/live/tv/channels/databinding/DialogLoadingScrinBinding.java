/*
 * Wraps the dialog_loading_scrin layout: a ConstraintLayout root with a ProgressBar, a
 * linearLayout6 container and the textScanVideoImage text. The inflate overloads inflate the
 * layout and delegate to bind, which finds the three children and builds the instance only when
 * all are present.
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

public final class DialogLoadingScrinBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The field and its type share the name ProgressBar; Java keeps variable names and type names
   * apart, so the declarations in bind still resolve the type correctly.
   */
  @NonNull
  public final ProgressBar ProgressBar;

  @NonNull
  public final LinearLayout linearLayout6;

  @NonNull
  public final TextView textScanVideoImage;

  private DialogLoadingScrinBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar ProgressBar, @NonNull LinearLayout linearLayout6,
      @NonNull TextView textScanVideoImage) {
    this.rootView = rootView;
    this.ProgressBar = ProgressBar;
    this.linearLayout6 = linearLayout6;
    this.textScanVideoImage = textScanVideoImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoadingScrinBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so the root's own
    // layout_ attributes are not applied until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoadingScrinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_loading_scrin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoadingScrinBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Each lookup searches the views inside rootView; the children are checked in the order
      // ProgressBar, linearLayout6, textScanVideoImage.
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

      id = R.id.textScanVideoImage;
      TextView textScanVideoImage = ViewBindings.findChildViewById(rootView, id);
      if (textScanVideoImage == null) {
        break missingId;
      }

      return new DialogLoadingScrinBinding((ConstraintLayout) rootView, ProgressBar, linearLayout6,
          textScanVideoImage);
    }
    // Reached only through a break, so id names the first child that was not found; the failure
    // surfaces as a NullPointerException rather than as a null return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
