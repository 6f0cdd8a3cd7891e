/*
 * Wraps the dialog_playlist_limit layout: a ConstraintLayout root with an image, a linearLayout6
 * container and two texts, textAlertPremium and textPremiumOk. The inflate overloads create the
 * view tree and pass its root to bind. bind collects the four children and only then calls the
 * private constructor, so every public field is set and non-null.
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

public final class DialogPlaylistLimitBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final LinearLayout linearLayout6;

  @NonNull
  public final TextView textAlertPremium;

  @NonNull
  public final TextView textPremiumOk;

  /**
   * Private; bind is the only caller, and it has already checked every argument.
   */
  private DialogPlaylistLimitBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView2, @NonNull LinearLayout linearLayout6,
      @NonNull TextView textAlertPremium, @NonNull TextView textPremiumOk) {
    this.rootView = rootView;
    this.imageView2 = imageView2;
    this.linearLayout6 = linearLayout6;
    this.textAlertPremium = textAlertPremium;
    this.textPremiumOk = textPremiumOk;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPlaylistLimitBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no parent params are applied, nothing is
    // attached, and the caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPlaylistLimitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_playlist_limit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPlaylistLimitBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    // The checks run imageView2, linearLayout6, textAlertPremium, then textPremiumOk; if the last
    // two were both absent, the message would name textAlertPremium because its break comes first.
    missingId: {
      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.linearLayout6;
      LinearLayout linearLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout6 == null) {
        break missingId;
      }

      id = R.id.textAlertPremium;
      TextView textAlertPremium = ViewBindings.findChildViewById(rootView, id);
      if (textAlertPremium == null) {
        break missingId;
      }

      id = R.id.textPremiumOk;
      TextView textPremiumOk = ViewBindings.findChildViewById(rootView, id);
      if (textPremiumOk == null) {
        break missingId;
      }

      return new DialogPlaylistLimitBinding((ConstraintLayout) rootView, imageView2, linearLayout6,
          textAlertPremium, textPremiumOk);
    }
    // id here always holds the lookup that broke out, since the return inside the block is the
    // only other way to leave it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
