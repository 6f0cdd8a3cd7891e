/*
 * Wraps the dialog_layout_search_device layout, giving typed, non-null access to its
 * ConstraintLayout root, the imageClose image and the recyclerViewListDevice list. Both inflate
 * overloads inflate the layout and then hand the root to bind. bind looks up each child once and
 * fails fast if one is missing, so a finished instance never holds a null view.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R;

public final class DialogLayoutSearchDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageClose;

  @NonNull
  public final RecyclerView recyclerViewListDevice;

  private DialogLayoutSearchDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageClose, @NonNull RecyclerView recyclerViewListDevice) {
    this.rootView = rootView;
    this.imageClose = imageClose;
    this.recyclerViewListDevice = recyclerViewListDevice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLayoutSearchDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLayoutSearchDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so parent only supplies layout params and
    // the addView below does the attach; parent must therefore be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.dialog_layout_search_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLayoutSearchDeviceBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    // Breaking out skips the return and leaves id set to the lookup that failed, so if both
    // children are missing, imageClose is reported because it is checked first.
    missingId: {
      id = R.id.imageClose;
      ImageView imageClose = ViewBindings.findChildViewById(rootView, id);
      if (imageClose == null) {
        break missingId;
      }

      id = R.id.recyclerViewListDevice;
      RecyclerView recyclerViewListDevice = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewListDevice == null) {
        break missingId;
      }

      return new DialogLayoutSearchDeviceBinding((ConstraintLayout) rootView, imageClose,
          recyclerViewListDevice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
