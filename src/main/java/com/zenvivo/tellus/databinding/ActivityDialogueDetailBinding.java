/*
 * Ties the dialogue-detail screen's layout to typed fields. One of the two inflate methods builds
 * the view tree. bind then looks up each required child by id and hands them all to the private
 * constructor. The fields are final and set only there, so a binding either holds every view or is
 * never built, because bind throws at the first missing one. The title bar is an included layout
 * bound through LayoutTitleBarBinding, so its own checks run inside this one. Callers use getRoot
 * as the content view and the public fields for the children.
 */
package com.zenvivo.tellus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.aigaia.call.R;

public final class ActivityDialogueDetailBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot; bind casts it to LinearLayout, so a layout with
   * another root class fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnDialogueDetailAddContact;

  /**
   * A nested binding rather than a view: the title bar's children are reached through it, as
   * includeDialogueDetailTitle.tvTitle, and its own root is the included view.
   */
  @NonNull
  public final LayoutTitleBarBinding includeDialogueDetailTitle;

  @NonNull
  public final ImageView ivDialogueDetailAction;

  @NonNull
  public final ImageView ivDialogueDetailCollect;

  @NonNull
  public final ImageView ivDialogueDetailMore;

  @NonNull
  public final ImageView ivDialogueDetailPlay;

  @NonNull
  public final ImageView ivDialogueDetailSpeed;

  @NonNull
  public final ProgressBar pbDialogueDetailProgress;

  @NonNull
  public final RecyclerView rvDialogueDetail;

  @NonNull
  public final SmartRefreshLayout srlDialogueDetail;

  private ActivityDialogueDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnDialogueDetailAddContact,
      @NonNull LayoutTitleBarBinding includeDialogueDetailTitle,
      @NonNull ImageView ivDialogueDetailAction, @NonNull ImageView ivDialogueDetailCollect,
      @NonNull ImageView ivDialogueDetailMore, @NonNull ImageView ivDialogueDetailPlay,
      @NonNull ImageView ivDialogueDetailSpeed, @NonNull ProgressBar pbDialogueDetailProgress,
      @NonNull RecyclerView rvDialogueDetail, @NonNull SmartRefreshLayout srlDialogueDetail) {
    this.rootView = rootView;
    this.btnDialogueDetailAddContact = btnDialogueDetailAddContact;
    this.includeDialogueDetailTitle = includeDialogueDetailTitle;
    this.ivDialogueDetailAction = ivDialogueDetailAction;
    this.ivDialogueDetailCollect = ivDialogueDetailCollect;
    this.ivDialogueDetailMore = ivDialogueDetailMore;
    this.ivDialogueDetailPlay = ivDialogueDetailPlay;
    this.ivDialogueDetailSpeed = ivDialogueDetailSpeed;
    this.pbDialogueDetailProgress = pbDialogueDetailProgress;
    this.rvDialogueDetail = rvDialogueDetail;
    this.srlDialogueDetail = srlDialogueDetail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDialogueDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is attached
    // to nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDialogueDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the root afterwards, so the parent only shapes the
    // root's layout params; when attachToParent is true, parent must not be null, since addView is
    // called on it.
    View root = inflater.inflate(R.layout.activity_dialogue_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDialogueDetailBinding bind(@NonNull View rootView) {
    // Holds the id of the child view being looked up, reported if it is missing.
    int id;
    // Each lookup sets id before searching and leaves the block at the first null, so after a
    // break id names exactly the view that was absent. Lookups run in field order, so with two
    // views missing the earlier one is reported.
    missingId: {
      id = R.id.btnDialogueDetailAddContact;
      // findChildViewById searches the views below rootView, not rootView itself, and returns null
      // when none has the id.
      TextView btnDialogueDetailAddContact = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogueDetailAddContact == null) {
        break missingId;
      }

      id = R.id.includeDialogueDetailTitle;
      View includeDialogueDetailTitleView = ViewBindings.findChildViewById(rootView, id);
      if (includeDialogueDetailTitleView == null) {
        break missingId;
      }
      // If the included title bar lacks one of its own views, the exception thrown here names that
      // inner id instead of includeDialogueDetailTitle.
      LayoutTitleBarBinding includeDialogueDetailTitle = LayoutTitleBarBinding.bind(includeDialogueDetailTitleView);

      id = R.id.ivDialogueDetailAction;
      ImageView ivDialogueDetailAction = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogueDetailAction == null) {
        break missingId;
      }

      id = R.id.ivDialogueDetailCollect;
      ImageView ivDialogueDetailCollect = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogueDetailCollect == null) {
        break missingId;
      }

      id = R.id.ivDialogueDetailMore;
      ImageView ivDialogueDetailMore = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogueDetailMore == null) {
        break missingId;
      }

      id = R.id.ivDialogueDetailPlay;
      ImageView ivDialogueDetailPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogueDetailPlay == null) {
        break missingId;
      }

      id = R.id.ivDialogueDetailSpeed;
      ImageView ivDialogueDetailSpeed = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogueDetailSpeed == null) {
        break missingId;
      }

      id = R.id.pbDialogueDetailProgress;
      ProgressBar pbDialogueDetailProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbDialogueDetailProgress == null) {
        break missingId;
      }

      id = R.id.rvDialogueDetail;
      RecyclerView rvDialogueDetail = ViewBindings.findChildViewById(rootView, id);
      if (rvDialogueDetail == null) {
        break missingId;
      }

      id = R.id.srlDialogueDetail;
      SmartRefreshLayout srlDialogueDetail = ViewBindings.findChildViewById(rootView, id);
      if (srlDialogueDetail == null) {
        break missingId;
      }

      return new ActivityDialogueDetailBinding((LinearLayout) rootView, btnDialogueDetailAddContact,
          includeDialogueDetailTitle, ivDialogueDetailAction, ivDialogueDetailCollect,
          ivDialogueDetailMore, ivDialogueDetailPlay, ivDialogueDetailSpeed,
          pbDialogueDetailProgress, rvDialogueDetail, srlDialogueDetail);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name,
    // so the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
