/*
 * Binds the purchase layout to typed fields: twenty-eight child views found by id (eight
 * LinearLayouts, thirteen TextViews, six ImageViews and one ConstraintLayout) plus the root
 * itself. Either inflate overload builds the tree and ends in bind, and bind can also be called
 * directly on a tree the caller already holds. bind is the only caller of the private constructor,
 * and every field is final and set once, so a binding keeps the views that were present when it
 * was made. The code reads or changes nothing in these views; it only locates them.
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

public final class ActivityPurchaseBinding implements ViewBinding {
  /**
   * Private copy of the root, returned by getRoot; rootContainer refers to the same
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout LinearListText;

  @NonNull
  public final LinearLayout benefits;

  @NonNull
  public final TextView getprem;

  @NonNull
  public final ImageView imageBottom;

  @NonNull
  public final ImageView imageButTonTrial;

  @NonNull
  public final ImageView imageViewBg;

  @NonNull
  public final ImageView imageViewPurchase;

  @NonNull
  public final TextView limitedBtn;

  /**
   * Its declared type is ConstraintLayout, and the lookup in bind casts to that type, so the
   * layout must use that class under this id.
   */
  @NonNull
  public final ConstraintLayout linearLayoutPodpisca;

  @NonNull
  public final LinearLayout linearLayoutPodpiscaText;

  @NonNull
  public final LinearLayout linearLayoutText;

  @NonNull
  public final LinearLayout linearLayoutTextPremium;

  /**
   * month, monthPeriod, monthPrice and monthRadio match year, yearPeriod, yearPrice and yearRadio
   * type for type; only the year set has the extra TextView yearPriceOld.
   */
  @NonNull
  public final LinearLayout month;

  @NonNull
  public final TextView monthPeriod;

  @NonNull
  public final TextView monthPrice;

  @NonNull
  public final ImageView monthRadio;

  @NonNull
  public final TextView privacy;

  @NonNull
  public final TextView restore;

  /**
   * Not found by id: it is the root view cast to ConstraintLayout, the same object getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final LinearLayout startTrial;

  @NonNull
  public final TextView termsUse;

  @NonNull
  public final TextView textButTonTrial;

  @NonNull
  public final TextView textButton;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final LinearLayout year;

  @NonNull
  public final TextView yearPeriod;

  @NonNull
  public final TextView yearPrice;

  @NonNull
  public final TextView yearPriceOld;

  @NonNull
  public final ImageView yearRadio;

  /**
   * Takes thirty arguments in field order and stores them unchanged; it is private so that only
   * bind, after all of its null checks, can build one.
   */
  private ActivityPurchaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout LinearListText, @NonNull LinearLayout benefits,
      @NonNull TextView getprem, @NonNull ImageView imageBottom,
      @NonNull ImageView imageButTonTrial, @NonNull ImageView imageViewBg,
      @NonNull ImageView imageViewPurchase, @NonNull TextView limitedBtn,
      @NonNull ConstraintLayout linearLayoutPodpisca,
      @NonNull LinearLayout linearLayoutPodpiscaText, @NonNull LinearLayout linearLayoutText,
      @NonNull LinearLayout linearLayoutTextPremium, @NonNull LinearLayout month,
      @NonNull TextView monthPeriod, @NonNull TextView monthPrice, @NonNull ImageView monthRadio,
      @NonNull TextView privacy, @NonNull TextView restore,
      @NonNull ConstraintLayout rootContainer, @NonNull LinearLayout startTrial,
      @NonNull TextView termsUse, @NonNull TextView textButTonTrial, @NonNull TextView textButton,
      @NonNull TextView textView5, @NonNull LinearLayout year, @NonNull TextView yearPeriod,
      @NonNull TextView yearPrice, @NonNull TextView yearPriceOld,
      @NonNull ImageView yearRadio) {
    this.rootView = rootView;
    this.LinearListText = LinearListText;
    this.benefits = benefits;
    this.getprem = getprem;
    this.imageBottom = imageBottom;
    this.imageButTonTrial = imageButTonTrial;
    this.imageViewBg = imageViewBg;
    this.imageViewPurchase = imageViewPurchase;
    this.limitedBtn = limitedBtn;
    this.linearLayoutPodpisca = linearLayoutPodpisca;
    this.linearLayoutPodpiscaText = linearLayoutPodpiscaText;
    this.linearLayoutText = linearLayoutText;
    this.linearLayoutTextPremium = linearLayoutTextPremium;
    this.month = month;
    this.monthPeriod = monthPeriod;
    this.monthPrice = monthPrice;
    this.monthRadio = monthRadio;
    this.privacy = privacy;
    this.restore = restore;
    this.rootContainer = rootContainer;
    this.startTrial = startTrial;
    this.termsUse = termsUse;
    this.textButTonTrial = textButTonTrial;
    this.textButton = textButton;
    this.textView5 = textView5;
    this.year = year;
    this.yearPeriod = yearPeriod;
    this.yearPrice = yearPrice;
    this.yearPriceOld = yearPriceOld;
    this.yearRadio = yearRadio;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller gets a detached root to place
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; adding the view by hand below gives the same
    // result while bind still receives the inflated root itself.
    View root = inflater.inflate(R.layout.activity_purchase, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPurchaseBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    // Leaving this block early skips the constructor and goes to the error below; falling off its
    // end is impossible because it ends in a return.
    missingId: {
      // The lookups run in field order, with rootContainer taken from the root at its place in
      // that order instead of being searched for.
      id = R.id.LinearListText;
      LinearLayout LinearListText = ViewBindings.findChildViewById(rootView, id);
      if (LinearListText == null) {
        break missingId;
      }

      id = R.id.benefits;
      LinearLayout benefits = ViewBindings.findChildViewById(rootView, id);
      if (benefits == null) {
        break missingId;
      }

      id = R.id.getprem;
      TextView getprem = ViewBindings.findChildViewById(rootView, id);
      if (getprem == null) {
        break missingId;
      }

      id = R.id.imageBottom;
      ImageView imageBottom = ViewBindings.findChildViewById(rootView, id);
      if (imageBottom == null) {
        break missingId;
      }

      id = R.id.imageButTonTrial;
      ImageView imageButTonTrial = ViewBindings.findChildViewById(rootView, id);
      if (imageButTonTrial == null) {
        break missingId;
      }

      id = R.id.imageViewBg;
      ImageView imageViewBg = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBg == null) {
        break missingId;
      }

      id = R.id.imageViewPurchase;
      ImageView imageViewPurchase = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPurchase == null) {
        break missingId;
      }

      id = R.id.limitedBtn;
      TextView limitedBtn = ViewBindings.findChildViewById(rootView, id);
      if (limitedBtn == null) {
        break missingId;
      }

      // findChildViewById is generic, so a view of some other class under this id causes a
      // ClassCastException here instead of a break to the missing-view error.
      id = R.id.linearLayoutPodpisca;
      ConstraintLayout linearLayoutPodpisca = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutPodpisca == null) {
        break missingId;
      }

      id = R.id.linearLayoutPodpiscaText;
      LinearLayout linearLayoutPodpiscaText = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutPodpiscaText == null) {
        break missingId;
      }

      id = R.id.linearLayoutText;
      LinearLayout linearLayoutText = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutText == null) {
        break missingId;
      }

      id = R.id.linearLayoutTextPremium;
      LinearLayout linearLayoutTextPremium = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutTextPremium == null) {
        break missingId;
      }

      id = R.id.month;
      LinearLayout month = ViewBindings.findChildViewById(rootView, id);
      if (month == null) {
        break missingId;
      }

      id = R.id.month_period;
      TextView monthPeriod = ViewBindings.findChildViewById(rootView, id);
      if (monthPeriod == null) {
        break missingId;
      }

      id = R.id.month_price;
      TextView monthPrice = ViewBindings.findChildViewById(rootView, id);
      if (monthPrice == null) {
        break missingId;
      }

      id = R.id.month_radio;
      ImageView monthRadio = ViewBindings.findChildViewById(rootView, id);
      if (monthRadio == null) {
        break missingId;
      }

      id = R.id.privacy;
      TextView privacy = ViewBindings.findChildViewById(rootView, id);
      if (privacy == null) {
        break missingId;
      }

      id = R.id.restore;
      TextView restore = ViewBindings.findChildViewById(rootView, id);
      if (restore == null) {
        break missingId;
      }

      // The cast succeeds only if the layout's root is a ConstraintLayout; otherwise
      // ClassCastException is thrown before the remaining lookups run.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.start_trial;
      LinearLayout startTrial = ViewBindings.findChildViewById(rootView, id);
      if (startTrial == null) {
        break missingId;
      }

      id = R.id.terms_use;
      TextView termsUse = ViewBindings.findChildViewById(rootView, id);
      if (termsUse == null) {
        break missingId;
      }

      id = R.id.textButTonTrial;
      TextView textButTonTrial = ViewBindings.findChildViewById(rootView, id);
      if (textButTonTrial == null) {
        break missingId;
      }

      id = R.id.textButton;
      TextView textButton = ViewBindings.findChildViewById(rootView, id);
      if (textButton == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.year;
      LinearLayout year = ViewBindings.findChildViewById(rootView, id);
      if (year == null) {
        break missingId;
      }

      id = R.id.year_period;
      TextView yearPeriod = ViewBindings.findChildViewById(rootView, id);
      if (yearPeriod == null) {
        break missingId;
      }

      id = R.id.year_price;
      TextView yearPrice = ViewBindings.findChildViewById(rootView, id);
      if (yearPrice == null) {
        break missingId;
      }

      id = R.id.yearPriceOld;
      TextView yearPriceOld = ViewBindings.findChildViewById(rootView, id);
      if (yearPriceOld == null) {
        break missingId;
      }

      // Once this last check passes, all twenty-eight lookups have returned a view.
      id = R.id.year_radio;
      ImageView yearRadio = ViewBindings.findChildViewById(rootView, id);
      if (yearRadio == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument, so rootView and rootContainer end up as
      // one object.
      return new ActivityPurchaseBinding((ConstraintLayout) rootView, LinearListText, benefits,
          getprem, imageBottom, imageButTonTrial, imageViewBg, imageViewPurchase, limitedBtn,
          linearLayoutPodpisca, linearLayoutPodpiscaText, linearLayoutText,
          linearLayoutTextPremium, month, monthPeriod, monthPrice, monthRadio, privacy, restore,
          rootContainer, startTrial, termsUse, textButTonTrial, textButton, textView5, year,
          yearPeriod, yearPrice, yearPriceOld, yearRadio);
    }
    // id still holds the failed lookup's id; if restore and year_radio are both missing, the
    // message names restore, because restore is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
