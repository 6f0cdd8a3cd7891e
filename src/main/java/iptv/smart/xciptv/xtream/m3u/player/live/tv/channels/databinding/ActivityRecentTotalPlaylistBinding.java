/*
 * Binds a layout with a back ImageView, a RecyclerView and a TextView under a root
 * ConstraintLayout. inflate builds the view tree and passes its root to bind; bind checks the
 * three child ids in turn, throws on the first one missing, and otherwise builds the binding
 * through the private constructor.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R;

public final class ActivityRecentTotalPlaylistBinding implements ViewBinding {
  /**
   * Same object as rootContainer, kept private and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageBack;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final TextView textView16;

  /**
   * Private, so a binding exists only after bind has found all three child views.
   */
  private ActivityRecentTotalPlaylistBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageBack, @NonNull RecyclerView recyclerView,
      @NonNull ConstraintLayout rootContainer, @NonNull TextView textView16) {
    this.rootView = rootView;
    this.imageBack = imageBack;
    this.recyclerView = recyclerView;
    this.rootContainer = rootContainer;
    this.textView16 = textView16;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecentTotalPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the result stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecentTotalPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; a non-null parent only lends its layout params to
    // the root.
    View root = inflater.inflate(R.layout.activity_recent_total_playlist, parent, false);
    // This path calls addView on parent directly, so a true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecentTotalPlaylistBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    // The lookups run in field order; whichever view fails first stops the search, and id keeps
    // its id.
    missingId: {
      id = R.id.imageBack;
      ImageView imageBack = ViewBindings.findChildViewById(rootView, id);
      if (imageBack == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast to ConstraintLayout fails with ClassCastException if the layout's root is some
      // other class.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.textView16;
      TextView textView16 = ViewBindings.findChildViewById(rootView, id);
      if (textView16 == null) {
        break missingId;
      }

      // Both the rootView and rootContainer arguments are the same root view.
      return new ActivityRecentTotalPlaylistBinding((ConstraintLayout) rootView, imageBack,
          recyclerView, rootContainer, textView16);
    }
    // If imageBack and textView16 are both missing, only imageBack is reported, since its lookup
    // comes first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
