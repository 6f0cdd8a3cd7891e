/*
 * Wraps the dialog_option layout, whose root is a LinearLayout, and exposes the Cancel container,
 * the Remove text, linearLayout6 and a plain view. Both inflate paths finish in bind. bind
 * verifies the four children in the order they are declared and throws on the first one that is
 * absent.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R;

public final class DialogOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout Cancel;

  @NonNull
  public final TextView Remove;

  @NonNull
  public final LinearLayout linearLayout6;

  /**
   * Typed only as View, so whatever widget carries R.id.view in the layout binds here without a
   * cast failure.
   */
  @NonNull
  public final View view;

  private DialogOptionBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout Cancel,
      @NonNull TextView Remove, @NonNull LinearLayout linearLayout6, @NonNull View view) {
    this.rootView = rootView;
    this.Cancel = Cancel;
    this.Remove = Remove;
    this.linearLayout6 = linearLayout6;
    this.view = view;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with false lets the root take the parent's layout params without
    // being attached twice when addView runs below.
    View root = inflater.inflate(R.layout.dialog_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOptionBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.Cancel;
      LinearLayout Cancel = ViewBindings.findChildViewById(rootView, id);
      if (Cancel == null) {
        break missingId;
      }

      id = R.id.Remove;
      TextView Remove = ViewBindings.findChildViewById(rootView, id);
      if (Remove == null) {
        break missingId;
      }

      id = R.id.linearLayout6;
      LinearLayout linearLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout6 == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The cast to LinearLayout matches getRoot's return type; a layout with another root class
      // fails here with a ClassCastException.
      return new DialogOptionBinding((LinearLayout) rootView, Cancel, Remove, linearLayout6, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
