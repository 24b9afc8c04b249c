/*
 * Binds the footer row of the dialogue detail list. It holds a call-duration text, a RatingBar
 * with its rating text, a rating cover view and a ConstraintLayout Group. inflate builds
 * list_item_dialogue_detail_footer, and bind looks up the five children in that order. bind throws
 * with the name of the first absent one, so the private constructor is reached only when all five
 * are found.
 */
package com.zenvivo.tellus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.aigaia.call.R;

public final class ListItemDialogueDetailFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group is a helper rather than a drawn view: its visibility applies to every
   * view it references in the layout, so one call shows or hides those views together.
   */
  @NonNull
  public final Group groupRatingFeedback;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final TextView tvCallDuration;

  @NonNull
  public final TextView tvDialogueDetailRating;

  /**
   * Typed plain View, so the layout may use any view class for it.
   */
  @NonNull
  public final View vDialogueDetailRatingCover;

  private ListItemDialogueDetailFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group groupRatingFeedback, @NonNull RatingBar ratingBar,
      @NonNull TextView tvCallDuration, @NonNull TextView tvDialogueDetailRating,
      @NonNull View vDialogueDetailRatingCover) {
    this.rootView = rootView;
    this.groupRatingFeedback = groupRatingFeedback;
    this.ratingBar = ratingBar;
    this.tvCallDuration = tvCallDuration;
    this.tvDialogueDetailRating = tvDialogueDetailRating;
    this.vDialogueDetailRatingCover = vDialogueDetailRatingCover;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemDialogueDetailFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation; when attachToParent is true, the root is added to parent directly, so
    // parent must not be null then.
    View root = inflater.inflate(R.layout.list_item_dialogue_detail_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemDialogueDetailFooterBinding bind(@NonNull View rootView) {
    // Holds the id of the child view being looked up, reported if it is missing.
    int id;
    missingId: {
      id = R.id.groupRatingFeedback;
      Group groupRatingFeedback = ViewBindings.findChildViewById(rootView, id);
      if (groupRatingFeedback == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.tvCallDuration;
      TextView tvCallDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvCallDuration == null) {
        break missingId;
      }

      id = R.id.tvDialogueDetailRating;
      TextView tvDialogueDetailRating = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogueDetailRating == null) {
        break missingId;
      }

      id = R.id.vDialogueDetailRatingCover;
      View vDialogueDetailRatingCover = ViewBindings.findChildViewById(rootView, id);
      if (vDialogueDetailRatingCover == null) {
        break missingId;
      }

      return new ListItemDialogueDetailFooterBinding((ConstraintLayout) rootView,
          groupRatingFeedback, ratingBar, tvCallDuration, tvDialogueDetailRating,
          vDialogueDetailRatingCover);
    }
    // getResourceName turns the failed id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
