/*
 * Wraps the dialog_set_passcode layout, whose root is a RelativeLayout, giving typed access to two
 * OtpEditText inputs, one image, three linear containers and seven text views. The inflate
 * overloads inflate the layout and hand its root to bind. bind resolves all thirteen children in a
 * fixed order and builds the instance only after the last one is found. A missing child stops the
 * process with a NullPointerException naming its resource, so no partly filled binding is ever
 * returned.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R;
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.passcode.OtpEditText;

public final class DialogSetPasscodeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Both OtpEditText fields hold the app's own input class; bind expects the views with these ids
   * to be of that type.
   */
  @NonNull
  public final OtpEditText OtpEditConfirmPasscode;

  @NonNull
  public final OtpEditText OtpEditPasscode;

  @NonNull
  public final TextView TextEnterYourPasscode;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearLayout linearLeft;

  @NonNull
  public final LinearLayout linearRight;

  @NonNull
  public final TextView textCancel;

  @NonNull
  public final TextView textConfirmYourPasscode;

  @NonNull
  public final TextView textPasswordMismatch;

  @NonNull
  public final TextView textSet;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textView4;

  /**
   * The parameters follow the lookup order in bind, which sorts the ids by character code, so
   * capitalized names come first; many parameters share the TextView type, so swapping two would
   * still compile but attach the wrong views.
   */
  private DialogSetPasscodeBinding(@NonNull RelativeLayout rootView,
      @NonNull OtpEditText OtpEditConfirmPasscode, @NonNull OtpEditText OtpEditPasscode,
      @NonNull TextView TextEnterYourPasscode, @NonNull ImageView imageView,
      @NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLeft,
      @NonNull LinearLayout linearRight, @NonNull TextView textCancel,
      @NonNull TextView textConfirmYourPasscode, @NonNull TextView textPasswordMismatch,
      @NonNull TextView textSet, @NonNull TextView textTitle, @NonNull TextView textView4) {
    this.rootView = rootView;
    this.OtpEditConfirmPasscode = OtpEditConfirmPasscode;
    this.OtpEditPasscode = OtpEditPasscode;
    this.TextEnterYourPasscode = TextEnterYourPasscode;
    this.imageView = imageView;
    this.linearLayout = linearLayout;
    this.linearLeft = linearLeft;
    this.linearRight = linearRight;
    this.textCancel = textCancel;
    this.textConfirmYourPasscode = textConfirmYourPasscode;
    this.textPasswordMismatch = textPasswordMismatch;
    this.textSet = textSet;
    this.textTitle = textTitle;
    this.textView4 = textView4;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSetPasscodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the root is returned detached for the caller to
    // place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSetPasscodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding afterwards keeps the returned root as the dialog's
    // RelativeLayout; inflating with true would return the parent instead.
    View root = inflater.inflate(R.layout.dialog_set_passcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSetPasscodeBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    // The thirteen lookups run in sequence, and the first null leaves the block with id pointing
    // at it; if textSet and textTitle are both missing, for example, textSet is reported and
    // textTitle is never searched.
    missingId: {
      id = R.id.OtpEditConfirmPasscode;
      // A view with this id that is not an OtpEditText fails here with a ClassCastException, not
      // with the missing-view exception.
      OtpEditText OtpEditConfirmPasscode = ViewBindings.findChildViewById(rootView, id);
      if (OtpEditConfirmPasscode == null) {
        break missingId;
      }

      id = R.id.OtpEditPasscode;
      OtpEditText OtpEditPasscode = ViewBindings.findChildViewById(rootView, id);
      if (OtpEditPasscode == null) {
        break missingId;
      }

      id = R.id.TextEnterYourPasscode;
      TextView TextEnterYourPasscode = ViewBindings.findChildViewById(rootView, id);
      if (TextEnterYourPasscode == null) {
        break missingId;
      }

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

      id = R.id.linearLeft;
      LinearLayout linearLeft = ViewBindings.findChildViewById(rootView, id);
      if (linearLeft == null) {
        break missingId;
      }

      id = R.id.linearRight;
      LinearLayout linearRight = ViewBindings.findChildViewById(rootView, id);
      if (linearRight == null) {
        break missingId;
      }

      id = R.id.textCancel;
      TextView textCancel = ViewBindings.findChildViewById(rootView, id);
      if (textCancel == null) {
        break missingId;
      }

      id = R.id.textConfirmYourPasscode;
      TextView textConfirmYourPasscode = ViewBindings.findChildViewById(rootView, id);
      if (textConfirmYourPasscode == null) {
        break missingId;
      }

      id = R.id.textPasswordMismatch;
      TextView textPasswordMismatch = ViewBindings.findChildViewById(rootView, id);
      if (textPasswordMismatch == null) {
        break missingId;
      }

      id = R.id.textSet;
      TextView textSet = ViewBindings.findChildViewById(rootView, id);
      if (textSet == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      // The cast fixes the root type as RelativeLayout, matching getRoot; a layout with another
      // root fails here.
      return new DialogSetPasscodeBinding((RelativeLayout) rootView, OtpEditConfirmPasscode,
          OtpEditPasscode, TextEnterYourPasscode, imageView, linearLayout, linearLeft, linearRight,
          textCancel, textConfirmYourPasscode, textPasswordMismatch, textSet, textTitle, textView4);
    }
    // Reached only by a break; getResourceName gives the full package:id/name form, so a missing
    // textPasswordMismatch produces a message ending in id/textPasswordMismatch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
