/*
 * Binds the Mine tab's layout. inflate builds it from fragment_mine, and bind resolves twenty
 * children by id in the order the fields are declared. It then passes them, with the LinearLayout
 * root, to the private constructor. Most entries (the cl rows, customReply, smartCard and the
 * share and card tips and dividers) are typed plain View, so they accept whatever view class the
 * layout uses and callers get only View methods on them. The text and avatar entries are typed
 * TextView and ImageView. A single missing child makes bind throw, so no binding exists with some
 * fields unset.
 */
package com.zenvivo.tellus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.aigaia.call.R;

public final class FragmentMineBinding implements ViewBinding {
  /**
   * Top view of the layout; getRoot returns it, and bind casts it to LinearLayout, so a different
   * root class fails with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed View: findChildViewById's generic result takes the type of the variable it is assigned
   * to, so a View field needs no particular class in the layout.
   */
  @NonNull
  public final View clAbout;

  @NonNull
  public final View clAssistantNoAnswer;

  @NonNull
  public final View clAssistantSetting;

  @NonNull
  public final View clDiscord;

  @NonNull
  public final View clFeedbacks;

  @NonNull
  public final View clHelpCenter;

  @NonNull
  public final View clLogOut;

  @NonNull
  public final View clNotificationSetting;

  /**
   * TextView fields such as this one must be a TextView or subclass in the layout, or the
   * assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final TextView contactUsText;

  @NonNull
  public final TextView currentWeekCountText;

  @NonNull
  public final View customReply;

  @NonNull
  public final TextView discordText;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final View mineShareTips;

  @NonNull
  public final View mineShareTipsDivider;

  @NonNull
  public final View smartCard;

  @NonNull
  public final View smartCardDivider;

  @NonNull
  public final View smartCardTips;

  @NonNull
  public final TextView totalCountText;

  @NonNull
  public final TextView tvPhoneNumber;

  /**
   * Private: an instance comes only from inflate or bind, which pass it a view for every argument.
   */
  private FragmentMineBinding(@NonNull LinearLayout rootView, @NonNull View clAbout,
      @NonNull View clAssistantNoAnswer, @NonNull View clAssistantSetting, @NonNull View clDiscord,
      @NonNull View clFeedbacks, @NonNull View clHelpCenter, @NonNull View clLogOut,
      @NonNull View clNotificationSetting, @NonNull TextView contactUsText,
      @NonNull TextView currentWeekCountText, @NonNull View customReply,
      @NonNull TextView discordText, @NonNull ImageView ivAvatar, @NonNull View mineShareTips,
      @NonNull View mineShareTipsDivider, @NonNull View smartCard, @NonNull View smartCardDivider,
      @NonNull View smartCardTips, @NonNull TextView totalCountText,
      @NonNull TextView tvPhoneNumber) {
    this.rootView = rootView;
    this.clAbout = clAbout;
    this.clAssistantNoAnswer = clAssistantNoAnswer;
    this.clAssistantSetting = clAssistantSetting;
    this.clDiscord = clDiscord;
    this.clFeedbacks = clFeedbacks;
    this.clHelpCenter = clHelpCenter;
    this.clLogOut = clLogOut;
    this.clNotificationSetting = clNotificationSetting;
    this.contactUsText = contactUsText;
    this.currentWeekCountText = currentWeekCountText;
    this.customReply = customReply;
    this.discordText = discordText;
    this.ivAvatar = ivAvatar;
    this.mineShareTips = mineShareTips;
    this.mineShareTipsDivider = mineShareTipsDivider;
    this.smartCard = smartCard;
    this.smartCardDivider = smartCardDivider;
    this.smartCardTips = smartCardTips;
    this.totalCountText = totalCountText;
    this.tvPhoneNumber = tvPhoneNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; a given parent only shapes the root's layout params, and it must be
    // non-null when attachToParent is true, because the root is then added with addView.
    View root = inflater.inflate(R.layout.fragment_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineBinding bind(@NonNull View rootView) {
    // Holds the id of the child view being looked up, reported if it is missing.
    int id;
    // Twenty lookups, each setting id first, so a break leaves id at the first absent view in
    // declaration order. For example, if both clAbout and tvPhoneNumber are missing, the message
    // names clAbout's id.
    missingId: {
      id = R.id.clAbout;
      // Searches rootView's descendants; null means no view under it has this id.
      View clAbout = ViewBindings.findChildViewById(rootView, id);
      if (clAbout == null) {
        break missingId;
      }

      id = R.id.clAssistantNoAnswer;
      View clAssistantNoAnswer = ViewBindings.findChildViewById(rootView, id);
      if (clAssistantNoAnswer == null) {
        break missingId;
      }

      id = R.id.clAssistantSetting;
      View clAssistantSetting = ViewBindings.findChildViewById(rootView, id);
      if (clAssistantSetting == null) {
        break missingId;
      }

      id = R.id.clDiscord;
      View clDiscord = ViewBindings.findChildViewById(rootView, id);
      if (clDiscord == null) {
        break missingId;
      }

      id = R.id.clFeedbacks;
      View clFeedbacks = ViewBindings.findChildViewById(rootView, id);
      if (clFeedbacks == null) {
        break missingId;
      }

      id = R.id.clHelpCenter;
      View clHelpCenter = ViewBindings.findChildViewById(rootView, id);
      if (clHelpCenter == null) {
        break missingId;
      }

      id = R.id.clLogOut;
      View clLogOut = ViewBindings.findChildViewById(rootView, id);
      if (clLogOut == null) {
        break missingId;
      }

      id = R.id.clNotificationSetting;
      View clNotificationSetting = ViewBindings.findChildViewById(rootView, id);
      if (clNotificationSetting == null) {
        break missingId;
      }

      id = R.id.contactUsText;
      TextView contactUsText = ViewBindings.findChildViewById(rootView, id);
      if (contactUsText == null) {
        break missingId;
      }

      id = R.id.currentWeekCountText;
      TextView currentWeekCountText = ViewBindings.findChildViewById(rootView, id);
      if (currentWeekCountText == null) {
        break missingId;
      }

      id = R.id.customReply;
      View customReply = ViewBindings.findChildViewById(rootView, id);
      if (customReply == null) {
        break missingId;
      }

      id = R.id.discordText;
      TextView discordText = ViewBindings.findChildViewById(rootView, id);
      if (discordText == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.mineShareTips;
      View mineShareTips = ViewBindings.findChildViewById(rootView, id);
      if (mineShareTips == null) {
        break missingId;
      }

      id = R.id.mineShareTipsDivider;
      View mineShareTipsDivider = ViewBindings.findChildViewById(rootView, id);
      if (mineShareTipsDivider == null) {
        break missingId;
      }

      id = R.id.smartCard;
      View smartCard = ViewBindings.findChildViewById(rootView, id);
      if (smartCard == null) {
        break missingId;
      }

      id = R.id.smartCardDivider;
      View smartCardDivider = ViewBindings.findChildViewById(rootView, id);
      if (smartCardDivider == null) {
        break missingId;
      }

      id = R.id.smartCardTips;
      View smartCardTips = ViewBindings.findChildViewById(rootView, id);
      if (smartCardTips == null) {
        break missingId;
      }

      id = R.id.totalCountText;
      TextView totalCountText = ViewBindings.findChildViewById(rootView, id);
      if (totalCountText == null) {
        break missingId;
      }

      id = R.id.tvPhoneNumber;
      TextView tvPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneNumber == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root cast is the last step that can fail.
      return new FragmentMineBinding((LinearLayout) rootView, clAbout, clAssistantNoAnswer,
          clAssistantSetting, clDiscord, clFeedbacks, clHelpCenter, clLogOut, clNotificationSetting,
          contactUsText, currentWeekCountText, customReply, discordText, ivAvatar, mineShareTips,
          mineShareTipsDivider, smartCard, smartCardDivider, smartCardTips, totalCountText,
          tvPhoneNumber);
    }
    // Resolves the numeric id to its resource name, so the NullPointerException message names the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
