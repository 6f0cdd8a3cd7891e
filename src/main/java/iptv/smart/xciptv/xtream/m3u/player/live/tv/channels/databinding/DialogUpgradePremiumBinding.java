/*
 * Binds the upgrade-premium dialog's layout. inflate builds dialog_upgrade_premium and calls bind,
 * which finds one LinearLayout and three TextViews by id and gives them, with the ConstraintLayout
 * root, to the private constructor. Callers read the text views through the public fields and show
 * the tree through getRoot. If a child is missing, bind throws NullPointerException instead of
 * returning a binding.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.R;

public final class DialogUpgradePremiumBinding implements ViewBinding {
  /**
   * The inflated root returned by getRoot; bind casts it to ConstraintLayout before storing it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout linearLayout6;

  @NonNull
  public final TextView textAlerTitle;

  @NonNull
  public final TextView textAlertPremium;

  @NonNull
  public final TextView textPremiumOk;

  /**
   * Only bind calls this, once all four lookups have returned non-null views.
   */
  private DialogUpgradePremiumBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout linearLayout6, @NonNull TextView textAlerTitle,
      @NonNull TextView textAlertPremium, @NonNull TextView textPremiumOk) {
    this.rootView = rootView;
    this.linearLayout6 = linearLayout6;
    this.textAlerTitle = textAlerTitle;
    this.textAlertPremium = textAlertPremium;
    this.textPremiumOk = textPremiumOk;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpgradePremiumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpgradePremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false, so the parent only provides layout params; attaching, if requested,
    // follows.
    View root = inflater.inflate(R.layout.dialog_upgrade_premium, parent, false);
    // parent must not be null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpgradePremiumBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // id tracks the view being searched for, so the break leaves it pointing at the first absent
    // child; for example, no textAlertPremium stops the search before textPremiumOk.
    missingId: {
      id = R.id.linearLayout6;
      LinearLayout linearLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout6 == null) {
        break missingId;
      }

      id = R.id.textAlerTitle;
      TextView textAlerTitle = ViewBindings.findChildViewById(rootView, id);
      if (textAlerTitle == null) {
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

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new DialogUpgradePremiumBinding((ConstraintLayout) rootView, linearLayout6,
          textAlerTitle, textAlertPremium, textPremiumOk);
    }
    // Builds the error text from the resource name, such as one ending in :id/textPremiumOk,
    // instead of the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
