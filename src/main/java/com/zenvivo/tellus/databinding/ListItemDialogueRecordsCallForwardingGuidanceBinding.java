/*
 * Holds typed references to the views of a list-item layout whose root is a ConstraintLayout
 * holding a guideline, two image views and four HCTextView children. inflate builds the layout
 * from its resource and hands it to bind. bind looks up each required child by id in a fixed
 * order, casts the root and passes everything to the private constructor. A missing child makes
 * bind throw a NullPointerException naming that child's resource, so a binding object exists only
 * when every view was found.
 */
package com.zenvivo.tellus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivo.tellus.widget.HCTextView;

import io.aigaia.call.R;

public final class ListItemDialogueRecordsCallForwardingGuidanceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView ivCallForwardingGuidanceBg;

  @NonNull
  public final ImageView ivDialogueCallForwardingGuidanceClose;

  @NonNull
  public final HCTextView remindTips;

  @NonNull
  public final HCTextView remindTitle;

  @NonNull
  public final HCTextView tvDialogueCallForwardingGuidanceEnable;

  @NonNull
  public final HCTextView tvDialogueCallForwardingGuidanceVerify;

  private ListItemDialogueRecordsCallForwardingGuidanceBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline, @NonNull ImageView ivCallForwardingGuidanceBg,
      @NonNull ImageView ivDialogueCallForwardingGuidanceClose, @NonNull HCTextView remindTips,
      @NonNull HCTextView remindTitle, @NonNull HCTextView tvDialogueCallForwardingGuidanceEnable,
      @NonNull HCTextView tvDialogueCallForwardingGuidanceVerify) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.ivCallForwardingGuidanceBg = ivCallForwardingGuidanceBg;
    this.ivDialogueCallForwardingGuidanceClose = ivDialogueCallForwardingGuidanceClose;
    this.remindTips = remindTips;
    this.remindTitle = remindTitle;
    this.tvDialogueCallForwardingGuidanceEnable = tvDialogueCallForwardingGuidanceEnable;
    this.tvDialogueCallForwardingGuidanceVerify = tvDialogueCallForwardingGuidanceVerify;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemDialogueRecordsCallForwardingGuidanceBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false, so parent only supplies layout parameters, and the view
    // is added below only on request. When attachToParent is true, parent must be non-null, since
    // addView is called on it directly.
    View root = inflater.inflate(R.layout.list_item_dialogue_records_call_forwarding_guidance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemDialogueRecordsCallForwardingGuidanceBinding bind(@NonNull View rootView) {
    // Holds the id of the child view being looked up, reported if it is missing.
    int id;
    // Each lookup stores its id first, so breaking out of this labeled block leaves id pointing at
    // the first missing view in lookup order. For example, if remind_tips is absent, id still
    // holds R.id.remind_tips when control reaches the error path below.
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.iv_call_forwarding_guidance_bg;
      ImageView ivCallForwardingGuidanceBg = ViewBindings.findChildViewById(rootView, id);
      if (ivCallForwardingGuidanceBg == null) {
        break missingId;
      }

      id = R.id.iv_dialogue_call_forwarding_guidance_close;
      ImageView ivDialogueCallForwardingGuidanceClose = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogueCallForwardingGuidanceClose == null) {
        break missingId;
      }

      id = R.id.remind_tips;
      HCTextView remindTips = ViewBindings.findChildViewById(rootView, id);
      if (remindTips == null) {
        break missingId;
      }

      id = R.id.remind_title;
      HCTextView remindTitle = ViewBindings.findChildViewById(rootView, id);
      if (remindTitle == null) {
        break missingId;
      }

      id = R.id.tv_dialogue_call_forwarding_guidance_enable;
      HCTextView tvDialogueCallForwardingGuidanceEnable = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogueCallForwardingGuidanceEnable == null) {
        break missingId;
      }

      id = R.id.tv_dialogue_call_forwarding_guidance_verify;
      HCTextView tvDialogueCallForwardingGuidanceVerify = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogueCallForwardingGuidanceVerify == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; any other root type fails here with a
      // ClassCastException rather than the missing-view error.
      return new ListItemDialogueRecordsCallForwardingGuidanceBinding((ConstraintLayout) rootView,
          guideline, ivCallForwardingGuidanceBg, ivDialogueCallForwardingGuidanceClose,
          remindTips, remindTitle, tvDialogueCallForwardingGuidanceEnable,
          tvDialogueCallForwardingGuidanceVerify);
    }
    // Only reached by a break; getResourceName turns the numeric id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
