/*
 * Holds typed references to the views of the activity_settings layout, created either by inflating
 * that layout or by binding a view tree that already exists. Both inflate overloads end in bind.
 * bind looks up fourteen child views by ID in a fixed order and builds the instance only when
 * every one of them is found. The root must be a ConstraintLayout and is stored twice: as
 * rootView, which getRoot returns, and as rootContainer. The constructor is private, so every
 * instance comes from bind and holds non-null references.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R;

/**
 * Callers reach each view through the public final fields, which are assigned once in the
 * constructor and never change afterwards.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot; it is the same object as rootContainer.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout LayoutPrivacyPolicy;

  @NonNull
  public final LinearLayout LayoutPurchase;

  @NonNull
  public final LinearLayout Manage;

  @NonNull
  public final LinearLayout RateUs;

  @NonNull
  public final LinearLayout ShareLinearLayout;

  @NonNull
  public final LinearLayout Support;

  @NonNull
  public final LinearLayout TermsConditions;

  @NonNull
  public final ImageView imageBack;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final TextView textBuyPro;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  /**
   * Only bind calls this, after every lookup has succeeded, so no argument is null here.
   */
  private ActivitySettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout LayoutPrivacyPolicy, @NonNull LinearLayout LayoutPurchase,
      @NonNull LinearLayout Manage, @NonNull LinearLayout RateUs,
      @NonNull LinearLayout ShareLinearLayout, @NonNull LinearLayout Support,
      @NonNull LinearLayout TermsConditions, @NonNull ImageView imageBack,
      @NonNull ImageView imageView2, @NonNull LinearLayout linearLayout2,
      @NonNull ProgressBar progressBar, @NonNull ConstraintLayout rootContainer,
      @NonNull TextView textBuyPro, @NonNull TextView textView2, @NonNull TextView textView3) {
    this.rootView = rootView;
    this.LayoutPrivacyPolicy = LayoutPrivacyPolicy;
    this.LayoutPurchase = LayoutPurchase;
    this.Manage = Manage;
    this.RateUs = RateUs;
    this.ShareLinearLayout = ShareLinearLayout;
    this.Support = Support;
    this.TermsConditions = TermsConditions;
    this.imageBack = imageBack;
    this.imageView2 = imageView2;
    this.linearLayout2 = linearLayout2;
    this.progressBar = progressBar;
    this.rootContainer = rootContainer;
    this.textBuyPro = textBuyPro;
    this.textView2 = textView2;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so no container supplies layout parameters; the
   * caller has to place getRoot in a window or view itself.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always passes false for attaching, so the parent only lends layout parameters. The
   * view is added by hand afterwards when attachToParent is true, and in that case a null parent
   * makes addView throw a NullPointerException.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a ConstraintLayout containing all fourteen IDs with
   * matching view types, whether it came from inflate or from elsewhere.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its ID in id, and a null result breaks out of this labeled block.
    // When the code after the block runs, id therefore still names the first missing view.
    missingId: {
      id = R.id.LayoutPrivacyPolicy;
      LinearLayout LayoutPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (LayoutPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.LayoutPurchase;
      LinearLayout LayoutPurchase = ViewBindings.findChildViewById(rootView, id);
      if (LayoutPurchase == null) {
        break missingId;
      }

      id = R.id.Manage;
      LinearLayout Manage = ViewBindings.findChildViewById(rootView, id);
      if (Manage == null) {
        break missingId;
      }

      id = R.id.RateUs;
      LinearLayout RateUs = ViewBindings.findChildViewById(rootView, id);
      if (RateUs == null) {
        break missingId;
      }

      id = R.id.ShareLinearLayout;
      LinearLayout ShareLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (ShareLinearLayout == null) {
        break missingId;
      }

      id = R.id.Support;
      LinearLayout Support = ViewBindings.findChildViewById(rootView, id);
      if (Support == null) {
        break missingId;
      }

      id = R.id.TermsConditions;
      LinearLayout TermsConditions = ViewBindings.findChildViewById(rootView, id);
      if (TermsConditions == null) {
        break missingId;
      }

      id = R.id.imageBack;
      ImageView imageBack = ViewBindings.findChildViewById(rootView, id);
      if (imageBack == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root itself serves as rootContainer, so no lookup is needed; a root of any other type
      // fails here with a ClassCastException rather than the missing-view error.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.textBuyPro;
      TextView textBuyPro = ViewBindings.findChildViewById(rootView, id);
      if (textBuyPro == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      return new ActivitySettingsBinding((ConstraintLayout) rootView, LayoutPrivacyPolicy,
          LayoutPurchase, Manage, RateUs, ShareLinearLayout, Support, TermsConditions, imageBack,
          imageView2, linearLayout2, progressBar, rootContainer, textBuyPro, textView2, textView3);
    }
    // Reached only through a break. The ID is turned into its resource name, so a missing
    // textBuyPro, for example, gives a message ending in id/textBuyPro.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
