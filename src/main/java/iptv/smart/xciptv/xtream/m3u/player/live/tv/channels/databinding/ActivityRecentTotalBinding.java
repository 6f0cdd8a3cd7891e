/*
 * Gives typed access to a layout holding a search EditText, a back ImageView, a LinearLayout, a
 * RecyclerView and a TextView under a root ConstraintLayout. inflate builds the tree and hands its
 * root to bind, which resolves the five child ids in a fixed order and throws on the first one
 * missing. The constructor therefore only ever receives views that were found.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R;

public final class ActivityRecentTotalBinding implements ViewBinding {
  /**
   * The root is held twice: privately here for getRoot, and publicly as rootContainer.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The field name keeps the capital letter of its id, R.id.SearchText.
   */
  @NonNull
  public final EditText SearchText;

  @NonNull
  public final ImageView imageBack;

  @NonNull
  public final LinearLayout linearLayout4;

  @NonNull
  public final RecyclerView recyclerViewTotal;

  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final TextView textNamePlayList;

  /**
   * Reachable only through bind, so every argument has already been checked for null.
   */
  private ActivityRecentTotalBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText SearchText, @NonNull ImageView imageBack,
      @NonNull LinearLayout linearLayout4, @NonNull RecyclerView recyclerViewTotal,
      @NonNull ConstraintLayout rootContainer, @NonNull TextView textNamePlayList) {
    this.rootView = rootView;
    this.SearchText = SearchText;
    this.imageBack = imageBack;
    this.linearLayout4 = linearLayout4;
    this.recyclerViewTotal = recyclerViewTotal;
    this.rootContainer = rootContainer;
    this.textNamePlayList = textNamePlayList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecentTotalBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and with no parent, so the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecentTotalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; the parent is passed only so that it can supply
    // layout params for the root.
    View root = inflater.inflate(R.layout.activity_recent_total, parent, false);
    // A true flag with a null parent fails at addView, so callers who want attaching must supply
    // the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecentTotalBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    // A null from any lookup breaks out of this block with id still set to that view's id.
    missingId: {
      id = R.id.SearchText;
      EditText SearchText = ViewBindings.findChildViewById(rootView, id);
      if (SearchText == null) {
        break missingId;
      }

      id = R.id.imageBack;
      ImageView imageBack = ViewBindings.findChildViewById(rootView, id);
      if (imageBack == null) {
        break missingId;
      }

      id = R.id.linearLayout4;
      LinearLayout linearLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout4 == null) {
        break missingId;
      }

      id = R.id.recyclerViewTotal;
      RecyclerView recyclerViewTotal = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewTotal == null) {
        break missingId;
      }

      // The root is reused as rootContainer without a search, so the cast fails with
      // ClassCastException if the root is some other class.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.textNamePlayList;
      TextView textNamePlayList = ViewBindings.findChildViewById(rootView, id);
      if (textNamePlayList == null) {
        break missingId;
      }

      // Reaching this line means all five child lookups succeeded.
      return new ActivityRecentTotalBinding((ConstraintLayout) rootView, SearchText, imageBack,
          linearLayout4, recyclerViewTotal, rootContainer, textNamePlayList);
    }
    // For example, if recyclerViewTotal is missing, id holds R.id.recyclerViewTotal and its
    // resource name goes into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
