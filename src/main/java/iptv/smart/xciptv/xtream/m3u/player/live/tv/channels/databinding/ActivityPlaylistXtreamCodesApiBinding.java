/*
 * Wraps the playlist form layout in typed references to its four EditTexts, one Switch, three
 * TextViews and the root ConstraintLayout. A binding comes from inflate, which builds the layout
 * and passes its root to bind, or from bind called directly on a tree the caller already has. bind
 * resolves every id before the private constructor runs, so a binding exists only when every
 * required view was found.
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

public final class ActivityPlaylistXtreamCodesApiBinding implements ViewBinding {
  /**
   * The same object is also published as rootContainer; this private copy is returned through
   * getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText editHost;

  @NonNull
  public final EditText editPassword;

  @NonNull
  public final EditText editTextTextPersonName;

  @NonNull
  public final EditText editUserName;

  @NonNull
  public final Switch passcodeSwitch;

  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final TextView textCancel;

  @NonNull
  public final TextView textSave;

  @NonNull
  public final TextView textView16;

  private ActivityPlaylistXtreamCodesApiBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText editHost, @NonNull EditText editPassword,
      @NonNull EditText editTextTextPersonName, @NonNull EditText editUserName,
      @NonNull Switch passcodeSwitch, @NonNull ConstraintLayout rootContainer,
      @NonNull TextView textCancel, @NonNull TextView textSave, @NonNull TextView textView16) {
    this.rootView = rootView;
    this.editHost = editHost;
    this.editPassword = editPassword;
    this.editTextTextPersonName = editTextTextPersonName;
    this.editUserName = editUserName;
    this.passcodeSwitch = passcodeSwitch;
    this.rootContainer = rootContainer;
    this.textCancel = textCancel;
    this.textSave = textSave;
    this.textView16 = textView16;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlaylistXtreamCodesApiBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false leaves the root detached and without layout params
    // from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlaylistXtreamCodesApiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done by hand below; passing
    // parent still lets it build the root's layout params from that parent.
    View root = inflater.inflate(R.layout.activity_playlist_xtream_codes_api, parent, false);
    // With attachToParent true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlaylistXtreamCodesApiBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the first missing view;
    // with editHost and textSave both absent, the error names editHost.
    missingId: {
      id = R.id.editHost;
      EditText editHost = ViewBindings.findChildViewById(rootView, id);
      if (editHost == null) {
        break missingId;
      }

      id = R.id.editPassword;
      EditText editPassword = ViewBindings.findChildViewById(rootView, id);
      if (editPassword == null) {
        break missingId;
      }

      id = R.id.editTextTextPersonName;
      EditText editTextTextPersonName = ViewBindings.findChildViewById(rootView, id);
      if (editTextTextPersonName == null) {
        break missingId;
      }

      id = R.id.editUserName;
      EditText editUserName = ViewBindings.findChildViewById(rootView, id);
      if (editUserName == null) {
        break missingId;
      }

      id = R.id.passcode_switch;
      Switch passcodeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (passcodeSwitch == null) {
        break missingId;
      }

      // The root itself serves as rootContainer, so this cast throws ClassCastException if the
      // layout's root is not a ConstraintLayout.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.textCancel;
      TextView textCancel = ViewBindings.findChildViewById(rootView, id);
      if (textCancel == null) {
        break missingId;
      }

      id = R.id.textSave;
      TextView textSave = ViewBindings.findChildViewById(rootView, id);
      if (textSave == null) {
        break missingId;
      }

      id = R.id.textView16;
      TextView textView16 = ViewBindings.findChildViewById(rootView, id);
      if (textView16 == null) {
        break missingId;
      }

      return new ActivityPlaylistXtreamCodesApiBinding((ConstraintLayout) rootView, editHost,
          editPassword, editTextTextPersonName, editUserName, passcodeSwitch, rootContainer,
          textCancel, textSave, textView16);
    }
    // getResourceName turns the numeric id into its full resource name, so the message shows a
    // readable name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
