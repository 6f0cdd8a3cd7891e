/*
 * Binds the video-select dialog's layout. inflate builds dialog_video_select and passes its root
 * to bind. bind looks up an ImageView, a LinearLayout, a RecyclerView and a TextView by id and
 * hands them, with the root cast to ConstraintLayout, to the private constructor. The fields only
 * hold references. The binding does not configure the RecyclerView, which the caller must fill,
 * and a missing child makes bind throw.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R;

public final class DialogVideoSelectBinding implements ViewBinding {
  /**
   * The inflated top view, handed out by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Passed through as found; the binding attaches no adapter, so the list shows no rows until the
   * caller sets one.
   */
  @NonNull
  public final RecyclerView recyclerListFileVideo;

  @NonNull
  public final TextView textAddCamera;

  /**
   * Private so that every instance comes from bind with all four views already confirmed non-null.
   */
  private DialogVideoSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView, @NonNull LinearLayout linearLayout,
      @NonNull RecyclerView recyclerListFileVideo, @NonNull TextView textAddCamera) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.linearLayout = linearLayout;
    this.recyclerListFileVideo = recyclerListFileVideo;
    this.textAddCamera = textAddCamera;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVideoSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVideoSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets a given parent shape layout params without adding
    // the view yet.
    View root = inflater.inflate(R.layout.dialog_video_select, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVideoSelectBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // Searches run in the order imageView, linearLayout, recyclerListFileVideo, textAddCamera; the
    // first absent one breaks out with id left at that view.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.recyclerListFileVideo;
      RecyclerView recyclerListFileVideo = ViewBindings.findChildViewById(rootView, id);
      if (recyclerListFileVideo == null) {
        break missingId;
      }

      id = R.id.textAddCamera;
      TextView textAddCamera = ViewBindings.findChildViewById(rootView, id);
      if (textAddCamera == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type throws ClassCastException
      // rather than reporting a missing view.
      return new DialogVideoSelectBinding((ConstraintLayout) rootView, imageView, linearLayout,
          recyclerListFileVideo, textAddCamera);
    }
    // Converts the id into its package:type/name string so the exception names the view, e.g.
    // ending in :id/recyclerListFileVideo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
