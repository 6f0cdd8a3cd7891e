/*
 * Gives typed access to the onboarding layout's views. The inflate overloads inflate
 * activity_onboarding and then pass the root to bind. bind finds each required child and either
 * builds the binding or throws with the resource name of the first missing id. The root view is
 * stored twice: once as rootView, returned by getRoot, and once as the public rootContainer field.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R;

/**
 * Binding for the onboarding layout: the slide pager, the continue button and the layout that
 * holds it. The root fills rootContainer.
 */
public final class ActivityOnboardingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout continueBtn;

  @NonNull
  public final LinearLayout continueLayout;

  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final ViewPager viewPagerMain;

  private ActivityOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout continueBtn, @NonNull LinearLayout continueLayout,
      @NonNull ConstraintLayout rootContainer, @NonNull ViewPager viewPagerMain) {
    this.rootView = rootView;
    this.continueBtn = continueBtn;
    this.continueLayout = continueLayout;
    this.rootContainer = rootContainer;
    this.viewPagerMain = viewPagerMain;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added by hand afterwards, so the View returned is the
    // layout's own root rather than the parent; with attachToParent true, parent must be non-null
    // or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.continueBtn;
      LinearLayout continueBtn = ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = R.id.continueLayout;
      LinearLayout continueLayout = ViewBindings.findChildViewById(rootView, id);
      if (continueLayout == null) {
        break missingId;
      }

      // rootContainer is the root itself, cast rather than looked up, so it needs no null check; a
      // root that is not a ConstraintLayout fails here with ClassCastException.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.viewPagerMain;
      ViewPager viewPagerMain = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerMain == null) {
        break missingId;
      }

      return new ActivityOnboardingBinding((ConstraintLayout) rootView, continueBtn,
          continueLayout, rootContainer, viewPagerMain);
    }
    // id still holds the last id tried, so the message names the first child that was missing, in
    // the form package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
