/*
 * Binds the activity_urlplay_all_group layout. Under its ConstraintLayout root sit an ExoPlayer
 * PlayerView, two SeekBars, a RecyclerView, a ProgressBar, twelve ImageViews, four LinearLayouts,
 * a TextView and a nested ConstraintLayout. Both inflate overloads inflate the layout without
 * attaching it, optionally add it to a parent, and hand it to bind. bind looks up twenty-three
 * child views by ID in a fixed order and throws on the first one that is absent. Otherwise it
 * builds the binding, storing the root both as rootView and as rootContainer.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R;

/**
 * Callers reach every view through the public final fields; because these are fixed at
 * construction, a binding stays tied to the one view tree it was created from.
 */
public final class ActivityUrlplayAllGroupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by lookup under the root, so this is a separate ConstraintLayout from rootContainer,
   * which is the root itself.
   */
  @NonNull
  public final ConstraintLayout CustomControllerLayout;

  @NonNull
  public final ImageView ImageLum;

  @NonNull
  public final ImageView imageClose;

  @NonNull
  public final ImageView imageExoNext;

  @NonNull
  public final ImageView imageExoPrev;

  @NonNull
  public final ImageView imageFavoriteUrl;

  @NonNull
  public final ImageView imageList;

  @NonNull
  public final ImageView imageLock;

  @NonNull
  public final ImageView imageResize;

  @NonNull
  public final ImageView imageScreenOrientation;

  @NonNull
  public final ImageView imageSleepTimer;

  @NonNull
  public final ImageView imageSound;

  @NonNull
  public final ImageView imageVideoPlay;

  @NonNull
  public final LinearLayout layoutBlocked;

  @NonNull
  public final LinearLayout layoutClick;

  @NonNull
  public final LinearLayout linearLayoutCenterMenu;

  @NonNull
  public final LinearLayout linearLayoutTopMenu;

  /**
   * The view under player_view must be an ExoPlayer UI PlayerView; a view of another class with
   * that ID causes a ClassCastException in bind.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerListPlayer;

  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final SeekBar seekBarBrightness;

  @NonNull
  public final SeekBar seekBarSound;

  @NonNull
  public final TextView textNameChannelURL;

  /**
   * Takes the root and all twenty-four views in the same order as the fields. Only bind calls it,
   * and nothing here checks which view is which, so arguments of the same type must be passed in
   * exactly this order, for example imageExoNext before imageExoPrev.
   */
  private ActivityUrlplayAllGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout CustomControllerLayout, @NonNull ImageView ImageLum,
      @NonNull ImageView imageClose, @NonNull ImageView imageExoNext,
      @NonNull ImageView imageExoPrev, @NonNull ImageView imageFavoriteUrl,
      @NonNull ImageView imageList, @NonNull ImageView imageLock, @NonNull ImageView imageResize,
      @NonNull ImageView imageScreenOrientation, @NonNull ImageView imageSleepTimer,
      @NonNull ImageView imageSound, @NonNull ImageView imageVideoPlay,
      @NonNull LinearLayout layoutBlocked, @NonNull LinearLayout layoutClick,
      @NonNull LinearLayout linearLayoutCenterMenu, @NonNull LinearLayout linearLayoutTopMenu,
      @NonNull PlayerView playerView, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerListPlayer, @NonNull ConstraintLayout rootContainer,
      @NonNull SeekBar seekBarBrightness, @NonNull SeekBar seekBarSound,
      @NonNull TextView textNameChannelURL) {
    this.rootView = rootView;
    this.CustomControllerLayout = CustomControllerLayout;
    this.ImageLum = ImageLum;
    this.imageClose = imageClose;
    this.imageExoNext = imageExoNext;
    this.imageExoPrev = imageExoPrev;
    this.imageFavoriteUrl = imageFavoriteUrl;
    this.imageList = imageList;
    this.imageLock = imageLock;
    this.imageResize = imageResize;
    this.imageScreenOrientation = imageScreenOrientation;
    this.imageSleepTimer = imageSleepTimer;
    this.imageSound = imageSound;
    this.imageVideoPlay = imageVideoPlay;
    this.layoutBlocked = layoutBlocked;
    this.layoutClick = layoutClick;
    this.linearLayoutCenterMenu = linearLayoutCenterMenu;
    this.linearLayoutTopMenu = linearLayoutTopMenu;
    this.playerView = playerView;
    this.progressBar = progressBar;
    this.recyclerListPlayer = recyclerListPlayer;
    this.rootContainer = rootContainer;
    this.seekBarBrightness = seekBarBrightness;
    this.seekBarSound = seekBarSound;
    this.textNameChannelURL = textNameChannelURL;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a binding with no parent: nothing supplies layout parameters and the root is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityUrlplayAllGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated with attaching turned off, so the returned view is the layout
   * root itself, which bind expects. When attachToParent is true the root is then added with
   * addView, and a null parent throws a NullPointerException there.
   */
  @NonNull
  public static ActivityUrlplayAllGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_urlplay_all_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The view tree may come from inflate or from anywhere else, as long as the root is a
   * ConstraintLayout and all twenty-three IDs are present under it with matching view types.
   */
  @NonNull
  public static ActivityUrlplayAllGroupBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its ID into id before the lookup. A null result can then break out of the
    // labeled block with id still naming the view that was not found, and the lookups after that
    // point are skipped.
    missingId: {
      id = R.id.CustomControllerLayout;
      ConstraintLayout CustomControllerLayout = ViewBindings.findChildViewById(rootView, id);
      if (CustomControllerLayout == null) {
        break missingId;
      }

      id = R.id.ImageLum;
      ImageView ImageLum = ViewBindings.findChildViewById(rootView, id);
      if (ImageLum == null) {
        break missingId;
      }

      id = R.id.imageClose;
      ImageView imageClose = ViewBindings.findChildViewById(rootView, id);
      if (imageClose == null) {
        break missingId;
      }

      id = R.id.imageExoNext;
      ImageView imageExoNext = ViewBindings.findChildViewById(rootView, id);
      if (imageExoNext == null) {
        break missingId;
      }

      id = R.id.imageExoPrev;
      ImageView imageExoPrev = ViewBindings.findChildViewById(rootView, id);
      if (imageExoPrev == null) {
        break missingId;
      }

      id = R.id.imageFavoriteUrl;
      ImageView imageFavoriteUrl = ViewBindings.findChildViewById(rootView, id);
      if (imageFavoriteUrl == null) {
        break missingId;
      }

      id = R.id.imageList;
      ImageView imageList = ViewBindings.findChildViewById(rootView, id);
      if (imageList == null) {
        break missingId;
      }

      id = R.id.imageLock;
      ImageView imageLock = ViewBindings.findChildViewById(rootView, id);
      if (imageLock == null) {
        break missingId;
      }

      id = R.id.imageResize;
      ImageView imageResize = ViewBindings.findChildViewById(rootView, id);
      if (imageResize == null) {
        break missingId;
      }

      id = R.id.imageScreenOrientation;
      ImageView imageScreenOrientation = ViewBindings.findChildViewById(rootView, id);
      if (imageScreenOrientation == null) {
        break missingId;
      }

      id = R.id.imageSleepTimer;
      ImageView imageSleepTimer = ViewBindings.findChildViewById(rootView, id);
      if (imageSleepTimer == null) {
        break missingId;
      }

      id = R.id.imageSound;
      ImageView imageSound = ViewBindings.findChildViewById(rootView, id);
      if (imageSound == null) {
        break missingId;
      }

      id = R.id.imageVideoPlay;
      ImageView imageVideoPlay = ViewBindings.findChildViewById(rootView, id);
      if (imageVideoPlay == null) {
        break missingId;
      }

      id = R.id.layoutBlocked;
      LinearLayout layoutBlocked = ViewBindings.findChildViewById(rootView, id);
      if (layoutBlocked == null) {
        break missingId;
      }

      id = R.id.layoutClick;
      LinearLayout layoutClick = ViewBindings.findChildViewById(rootView, id);
      if (layoutClick == null) {
        break missingId;
      }

      id = R.id.linearLayoutCenterMenu;
      LinearLayout linearLayoutCenterMenu = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutCenterMenu == null) {
        break missingId;
      }

      id = R.id.linearLayoutTopMenu;
      LinearLayout linearLayoutTopMenu = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutTopMenu == null) {
        break missingId;
      }

      // The ID is player_view while the field is playerView; the same holds for
      // seek_bar_brightness and seek_bar_sound below.
      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerListPlayer;
      RecyclerView recyclerListPlayer = ViewBindings.findChildViewById(rootView, id);
      if (recyclerListPlayer == null) {
        break missingId;
      }

      // The root is cast, not looked up; if it is not a ConstraintLayout, a ClassCastException is
      // thrown here, after the first twenty lookups have succeeded.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.seek_bar_brightness;
      SeekBar seekBarBrightness = ViewBindings.findChildViewById(rootView, id);
      if (seekBarBrightness == null) {
        break missingId;
      }

      id = R.id.seek_bar_sound;
      SeekBar seekBarSound = ViewBindings.findChildViewById(rootView, id);
      if (seekBarSound == null) {
        break missingId;
      }

      id = R.id.textNameChannelURL;
      TextView textNameChannelURL = ViewBindings.findChildViewById(rootView, id);
      if (textNameChannelURL == null) {
        break missingId;
      }

      // All twenty-three lookups returned non-null views, so the binding is built; the root is
      // cast a second time for the rootView argument and is identical to rootContainer.
      return new ActivityUrlplayAllGroupBinding((ConstraintLayout) rootView,
          CustomControllerLayout, ImageLum, imageClose, imageExoNext, imageExoPrev, imageFavoriteUrl,
          imageList, imageLock, imageResize, imageScreenOrientation, imageSleepTimer, imageSound,
          imageVideoPlay, layoutBlocked, layoutClick, linearLayoutCenterMenu, linearLayoutTopMenu,
          playerView, progressBar, recyclerListPlayer, rootContainer, seekBarBrightness,
          seekBarSound, textNameChannelURL);
    }
    // Reached only from a break. For example, if seek_bar_sound is missing, id holds
    // R.id.seek_bar_sound and the message ends in id/seek_bar_sound, which points at the layout
    // entry to check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
