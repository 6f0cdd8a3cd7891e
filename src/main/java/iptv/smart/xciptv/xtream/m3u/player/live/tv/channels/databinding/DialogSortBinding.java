/*
 * Binds the sort dialog's layout. inflate builds the dialog_sort tree and passes its root to bind,
 * which looks up ten child views by id in a fixed order. bind then hands them, with the root cast
 * to LinearLayout, to the private constructor. The rows and text views become public final fields,
 * and getRoot returns the top LinearLayout. The static methods keep no state, so each inflate call
 * produces a new tree and a new binding.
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

public final class DialogSortBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout Cancel;

  @NonNull
  public final LinearLayout Sort09;

  @NonNull
  public final LinearLayout Sort90;

  @NonNull
  public final LinearLayout SortAZ;

  @NonNull
  public final LinearLayout SortZA;

  @NonNull
  public final LinearLayout linearLayout6;

  @NonNull
  public final TextView textSort09;

  @NonNull
  public final TextView textSort90;

  @NonNull
  public final TextView textSortAZ;

  @NonNull
  public final TextView textSortZA;

  /**
   * Reached only through bind, after all ten lookups have succeeded, so none of the stored fields
   * is null.
   */
  private DialogSortBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout Cancel,
      @NonNull LinearLayout Sort09, @NonNull LinearLayout Sort90, @NonNull LinearLayout SortAZ,
      @NonNull LinearLayout SortZA, @NonNull LinearLayout linearLayout6,
      @NonNull TextView textSort09, @NonNull TextView textSort90, @NonNull TextView textSortAZ,
      @NonNull TextView textSortZA) {
    this.rootView = rootView;
    this.Cancel = Cancel;
    this.Sort09 = Sort09;
    this.Sort90 = Sort90;
    this.SortAZ = SortAZ;
    this.SortZA = SortZA;
    this.linearLayout6 = linearLayout6;
    this.textSort09 = textSort09;
    this.textSort90 = textSort90;
    this.textSortAZ = textSortAZ;
    this.textSortZA = textSortZA;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSortBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout params are not resolved against a container
    // and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so that the inflater never attaches; the parent, if given, only shapes
    // layout params.
    View root = inflater.inflate(R.layout.dialog_sort, parent, false);
    // Calling this with attachToParent true and a null parent fails on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // The view is bound only after attaching, so a missing child throws with the root already in
    // the parent.
    return bind(root);
  }

  @NonNull
  public static DialogSortBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // Lookups run in the order Cancel, Sort09, Sort90, SortAZ, SortZA, linearLayout6, then the
    // four text views. The first null ends the block with id still holding that view's id.
    missingId: {
      id = R.id.Cancel;
      LinearLayout Cancel = ViewBindings.findChildViewById(rootView, id);
      if (Cancel == null) {
        break missingId;
      }

      id = R.id.Sort09;
      LinearLayout Sort09 = ViewBindings.findChildViewById(rootView, id);
      if (Sort09 == null) {
        break missingId;
      }

      id = R.id.Sort90;
      LinearLayout Sort90 = ViewBindings.findChildViewById(rootView, id);
      if (Sort90 == null) {
        break missingId;
      }

      id = R.id.SortAZ;
      LinearLayout SortAZ = ViewBindings.findChildViewById(rootView, id);
      if (SortAZ == null) {
        break missingId;
      }

      id = R.id.SortZA;
      LinearLayout SortZA = ViewBindings.findChildViewById(rootView, id);
      if (SortZA == null) {
        break missingId;
      }

      id = R.id.linearLayout6;
      LinearLayout linearLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout6 == null) {
        break missingId;
      }

      id = R.id.textSort09;
      TextView textSort09 = ViewBindings.findChildViewById(rootView, id);
      if (textSort09 == null) {
        break missingId;
      }

      id = R.id.textSort90;
      TextView textSort90 = ViewBindings.findChildViewById(rootView, id);
      if (textSort90 == null) {
        break missingId;
      }

      id = R.id.textSortAZ;
      TextView textSortAZ = ViewBindings.findChildViewById(rootView, id);
      if (textSortAZ == null) {
        break missingId;
      }

      id = R.id.textSortZA;
      TextView textSortZA = ViewBindings.findChildViewById(rootView, id);
      if (textSortZA == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new DialogSortBinding((LinearLayout) rootView, Cancel, Sort09, Sort90, SortAZ, SortZA,
          linearLayout6, textSort09, textSort90, textSortAZ, textSortZA);
    }
    // The id is converted to its package:type/name string so the error names the view; a missing
    // SortAZ row would end in :id/SortAZ.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
