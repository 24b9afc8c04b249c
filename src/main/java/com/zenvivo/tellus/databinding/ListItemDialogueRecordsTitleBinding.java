/*
 * Wraps the views of a title item whose root is a ConstraintLayout holding two image views and one
 * HCTextView. It offers only bind, so callers inflate the layout themselves and pass in its root.
 * bind finds each child by id and throws if any is missing.
 */
package com.zenvivo.tellus.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivo.tellus.widget.HCTextView;

import io.aigaia.call.R;

public final class ListItemDialogueRecordsTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView ivDialogueLanguageSwitch;

  @NonNull
  public final ImageView ivDialogueRecordTitle;

  @NonNull
  public final HCTextView tvDialogueRecordTitle;

  private ListItemDialogueRecordsTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull ImageView ivDialogueLanguageSwitch,
      @NonNull ImageView ivDialogueRecordTitle, @NonNull HCTextView tvDialogueRecordTitle) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.ivDialogueLanguageSwitch = ivDialogueLanguageSwitch;
    this.ivDialogueRecordTitle = ivDialogueRecordTitle;
    this.tvDialogueRecordTitle = tvDialogueRecordTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemDialogueRecordsTitleBinding bind(@NonNull View rootView) {
    // Holds the id of the child view being looked up, reported if it is missing.
    int id;
    // A missing child breaks out of this block with id set to that child's id. The error below
    // therefore names the first view not found, checked in the order language switch image, title
    // image, title text.
    missingId: {
      // contentLayout is not looked up by id: it is the root view itself, so contentLayout and
      // getRoot return the same object. A root that is not a ConstraintLayout fails here with a
      // ClassCastException before any lookup.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.iv_dialogue_language_switch;
      ImageView ivDialogueLanguageSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogueLanguageSwitch == null) {
        break missingId;
      }

      id = R.id.iv_dialogue_record_title;
      ImageView ivDialogueRecordTitle = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogueRecordTitle == null) {
        break missingId;
      }

      id = R.id.tv_dialogue_record_title;
      HCTextView tvDialogueRecordTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogueRecordTitle == null) {
        break missingId;
      }

      return new ListItemDialogueRecordsTitleBinding((ConstraintLayout) rootView, contentLayout,
          ivDialogueLanguageSwitch, ivDialogueRecordTitle, tvDialogueRecordTitle);
    }
    // Reached only through a break; the numeric id is converted to its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
