/*
 * Binds the video list item layout. inflate builds item_video and calls bind, which finds four
 * ImageViews and one LinearLayout by id. bind then reuses the root LinearLayout itself as
 * linearLayoutItem, so getRoot and that field return the same object. The private constructor only
 * stores the references. A missing child makes bind throw NullPointerException naming its
 * resource.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R;

public final class ItemVideoBinding implements ViewBinding {
  /**
   * The top LinearLayout; the same instance is also stored in linearLayoutItem.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageBackground;

  @NonNull
  public final ImageView imageCheck;

  @NonNull
  public final ImageView imageFile;

  @NonNull
  public final ImageView imageVideo;

  @NonNull
  public final LinearLayout linearLayoutFavorite;

  /**
   * Not looked up: bind fills it with the root view, so it equals getRoot().
   */
  @NonNull
  public final LinearLayout linearLayoutItem;

  private ItemVideoBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageBackground,
      @NonNull ImageView imageCheck, @NonNull ImageView imageFile, @NonNull ImageView imageVideo,
      @NonNull LinearLayout linearLayoutFavorite, @NonNull LinearLayout linearLayoutItem) {
    this.rootView = rootView;
    this.imageBackground = imageBackground;
    this.imageCheck = imageCheck;
    this.imageFile = imageFile;
    this.imageVideo = imageVideo;
    this.linearLayoutFavorite = linearLayoutFavorite;
    this.linearLayoutItem = linearLayoutItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false, so a given parent only shapes layout params and attaching is done
    // below.
    View root = inflater.inflate(R.layout.item_video, parent, false);
    // Requires a non-null parent when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // Five children are searched in order; the first one not found leaves its id in id when the
    // block is exited.
    missingId: {
      id = R.id.imageBackground;
      ImageView imageBackground = ViewBindings.findChildViewById(rootView, id);
      if (imageBackground == null) {
        break missingId;
      }

      id = R.id.imageCheck;
      ImageView imageCheck = ViewBindings.findChildViewById(rootView, id);
      if (imageCheck == null) {
        break missingId;
      }

      id = R.id.imageFile;
      ImageView imageFile = ViewBindings.findChildViewById(rootView, id);
      if (imageFile == null) {
        break missingId;
      }

      id = R.id.imageVideo;
      ImageView imageVideo = ViewBindings.findChildViewById(rootView, id);
      if (imageVideo == null) {
        break missingId;
      }

      id = R.id.linearLayoutFavorite;
      LinearLayout linearLayoutFavorite = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutFavorite == null) {
        break missingId;
      }

      // The root is taken directly instead of searched for, so this step cannot fail the
      // missing-view check; a root that is not a LinearLayout throws ClassCastException here.
      LinearLayout linearLayoutItem = (LinearLayout) rootView;

      // rootView is passed twice, once as the root and once as linearLayoutItem, so both fields
      // refer to the same view.
      return new ItemVideoBinding((LinearLayout) rootView, imageBackground, imageCheck, imageFile,
          imageVideo, linearLayoutFavorite, linearLayoutItem);
    }
    // Names the first missing view, e.g. a message ending in :id/imageCheck, instead of showing
    // the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
