/*
 * Holds typed references to the sleep-timer dialog's views. inflate builds the dialog_sleep_timer
 * layout and hands its root to bind, which finds thirteen child views by id and passes them, with
 * the root, to the private constructor. The object only stores these references. getRoot returns
 * the top ConstraintLayout for showing or attaching, and the public fields give callers direct
 * access to the three NumberPicker widgets, their containers and the text views. If any child is
 * absent, bind throws rather than returning a partly filled binding.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R;

public final class DialogSleepTimerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView CloseSleepTime;

  @NonNull
  public final NumberPicker hours;

  @NonNull
  public final LinearLayout hoursContainer;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final LinearLayout linearLayout9;

  @NonNull
  public final NumberPicker minutes;

  @NonNull
  public final LinearLayout minutesContainer;

  @NonNull
  public final TextView reset;

  @NonNull
  public final NumberPicker seconds;

  @NonNull
  public final LinearLayout secondsContainer;

  @NonNull
  public final TextView set;

  @NonNull
  public final TextView textView12;

  @NonNull
  public final View view2;

  /**
   * Private so that instances come only from bind, which has already found every argument; the
   * constructor stores them without further checks.
   */
  private DialogSleepTimerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView CloseSleepTime, @NonNull NumberPicker hours,
      @NonNull LinearLayout hoursContainer, @NonNull LinearLayout linearLayout3,
      @NonNull LinearLayout linearLayout9, @NonNull NumberPicker minutes,
      @NonNull LinearLayout minutesContainer, @NonNull TextView reset,
      @NonNull NumberPicker seconds, @NonNull LinearLayout secondsContainer, @NonNull TextView set,
      @NonNull TextView textView12, @NonNull View view2) {
    this.rootView = rootView;
    this.CloseSleepTime = CloseSleepTime;
    this.hours = hours;
    this.hoursContainer = hoursContainer;
    this.linearLayout3 = linearLayout3;
    this.linearLayout9 = linearLayout9;
    this.minutes = minutes;
    this.minutesContainer = minutesContainer;
    this.reset = reset;
    this.seconds = seconds;
    this.secondsContainer = secondsContainer;
    this.set = set;
    this.textView12 = textView12;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSleepTimerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSleepTimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false here, so the parent only supplies layout params; attaching is
    // done separately below.
    View root = inflater.inflate(R.layout.dialog_sleep_timer, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing child throws only after the root has already been
    // added to the parent.
    return bind(root);
  }

  @NonNull
  public static DialogSleepTimerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // id is set before every lookup. After a break out of this labelled block it therefore names
    // the first view that was not found, and the later ids are not checked.
    missingId: {
      id = R.id.CloseSleepTime;
      ImageView CloseSleepTime = ViewBindings.findChildViewById(rootView, id);
      if (CloseSleepTime == null) {
        break missingId;
      }

      id = R.id.hours;
      NumberPicker hours = ViewBindings.findChildViewById(rootView, id);
      if (hours == null) {
        break missingId;
      }

      id = R.id.hours_container;
      LinearLayout hoursContainer = ViewBindings.findChildViewById(rootView, id);
      if (hoursContainer == null) {
        break missingId;
      }

      id = R.id.linearLayout3;
      LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = R.id.linearLayout9;
      LinearLayout linearLayout9 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout9 == null) {
        break missingId;
      }

      id = R.id.minutes;
      NumberPicker minutes = ViewBindings.findChildViewById(rootView, id);
      if (minutes == null) {
        break missingId;
      }

      id = R.id.minutes_container;
      LinearLayout minutesContainer = ViewBindings.findChildViewById(rootView, id);
      if (minutesContainer == null) {
        break missingId;
      }

      id = R.id.reset;
      TextView reset = ViewBindings.findChildViewById(rootView, id);
      if (reset == null) {
        break missingId;
      }

      id = R.id.seconds;
      NumberPicker seconds = ViewBindings.findChildViewById(rootView, id);
      if (seconds == null) {
        break missingId;
      }

      id = R.id.seconds_container;
      LinearLayout secondsContainer = ViewBindings.findChildViewById(rootView, id);
      if (secondsContainer == null) {
        break missingId;
      }

      id = R.id.set;
      TextView set = ViewBindings.findChildViewById(rootView, id);
      if (set == null) {
        break missingId;
      }

      id = R.id.textView12;
      TextView textView12 = ViewBindings.findChildViewById(rootView, id);
      if (textView12 == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ConstraintLayout. A different root type
      // throws ClassCastException here instead of the missing-view error.
      return new DialogSleepTimerBinding((ConstraintLayout) rootView, CloseSleepTime, hours,
          hoursContainer, linearLayout3, linearLayout9, minutes, minutesContainer, reset, seconds,
          secondsContainer, set, textView12, view2);
    }
    // getResourceName turns the numeric id into its package:type/name form; for example, a missing
    // hours picker gives a message ending in :id/hours.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
