/*
 * Binds a refresh-header layout: a ConstraintLayout root with a GifImageView and an HCTextView.
 * inflate creates the view detached, adds it to parent only when asked, and delegates to bind.
 * bind locates both children by id and rejects the layout with a NullPointerException if either is
 * missing.
 */
package com.zenvivo.tellus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivo.tellus.widget.HCTextView;

import io.aigaia.call.R;

import pl.droidsonroids.gif.GifImageView;

public final class ViewDialogueRefreshHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GifImageView gifRefresh;

  @NonNull
  public final HCTextView tvNewCall;

  private ViewDialogueRefreshHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull GifImageView gifRefresh, @NonNull HCTextView tvNewCall) {
    this.rootView = rootView;
    this.gifRefresh = gifRefresh;
    this.tvNewCall = tvNewCall;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDialogueRefreshHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding afterward keeps bind working on the item root itself;
    // an attachToParent of true needs a non-null parent.
    View root = inflater.inflate(R.layout.view_dialogue_refresh_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDialogueRefreshHeaderBinding bind(@NonNull View rootView) {
    // Holds the id of the child view being looked up, reported if it is missing.
    int id;
    // id is reassigned before each lookup so the failure path knows which view was absent;
    // gif_refresh is reported if both are missing.
    missingId: {
      id = R.id.gif_refresh;
      GifImageView gifRefresh = ViewBindings.findChildViewById(rootView, id);
      if (gifRefresh == null) {
        break missingId;
      }

      id = R.id.tv_new_call;
      HCTextView tvNewCall = ViewBindings.findChildViewById(rootView, id);
      if (tvNewCall == null) {
        break missingId;
      }

      return new ViewDialogueRefreshHeaderBinding((ConstraintLayout) rootView, gifRefresh,
          tvNewCall);
    }
    // getResourceName yields the full name of the missing id for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
