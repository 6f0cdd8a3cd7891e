/*
 * Binds the activity_upload_m3u_file layout: an EditText, a Switch and three TextViews under a
 * ConstraintLayout root. Both inflate overloads inflate without attaching, add the root to the
 * parent only on request, and pass it to bind. bind finds the five children by ID in order and
 * throws on the first one that is missing. The root is kept both as rootView, which getRoot
 * returns, and as the public rootContainer.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R;

public final class ActivityUploadM3uFileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText editTextTextPersonName;

  /**
   * Looked up under the snake_case ID passcode_switch, unlike the other fields, whose names match
   * their IDs exactly.
   */
  @NonNull
  public final Switch passcodeSwitch;

  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final TextView textCancel;

  @NonNull
  public final TextView textUploadM3UFile;

  @NonNull
  public final TextView textView16;

  private ActivityUploadM3uFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText editTextTextPersonName, @NonNull Switch passcodeSwitch,
      @NonNull ConstraintLayout rootContainer, @NonNull TextView textCancel,
      @NonNull TextView textUploadM3UFile, @NonNull TextView textView16) {
    this.rootView = rootView;
    this.editTextTextPersonName = editTextTextPersonName;
    this.passcodeSwitch = passcodeSwitch;
    this.rootContainer = rootContainer;
    this.textCancel = textCancel;
    this.textUploadM3UFile = textUploadM3UFile;
    this.textView16 = textView16;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUploadM3uFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Calling this with attachToParent true and a null parent ends in a NullPointerException from
   * addView.
   */
  @NonNull
  public static ActivityUploadM3uFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_upload_m3u_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUploadM3uFileBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves its ID in id and breaks out of this block. For example, if textCancel
    // is absent, the lookups for editTextTextPersonName and passcode_switch have already succeeded
    // and id holds R.id.textCancel.
    missingId: {
      id = R.id.editTextTextPersonName;
      EditText editTextTextPersonName = ViewBindings.findChildViewById(rootView, id);
      if (editTextTextPersonName == null) {
        break missingId;
      }

      id = R.id.passcode_switch;
      Switch passcodeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (passcodeSwitch == null) {
        break missingId;
      }

      // The root needs no lookup and is cast instead; a root that is not a ConstraintLayout throws
      // a ClassCastException here, after the first two lookups.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.textCancel;
      TextView textCancel = ViewBindings.findChildViewById(rootView, id);
      if (textCancel == null) {
        break missingId;
      }

      id = R.id.textUploadM3UFile;
      TextView textUploadM3UFile = ViewBindings.findChildViewById(rootView, id);
      if (textUploadM3UFile == null) {
        break missingId;
      }

      id = R.id.textView16;
      TextView textView16 = ViewBindings.findChildViewById(rootView, id);
      if (textView16 == null) {
        break missingId;
      }

      return new ActivityUploadM3uFileBinding((ConstraintLayout) rootView, editTextTextPersonName,
          passcodeSwitch, rootContainer, textCancel, textUploadM3UFile, textView16);
    }
    // The resource name of the failing ID goes into the exception message, so it names the exact
    // layout entry to check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
