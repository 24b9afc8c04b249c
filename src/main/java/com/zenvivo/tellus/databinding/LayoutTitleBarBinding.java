/*
 * Binds the title bar layout: a back icon, a close icon and a title text under a RelativeLayout.
 * It is bound on its own through inflate. When the bar is included in another layout, it is bound
 * through bind on the included view, as ActivityDialogueDetailBinding does. bind throws, naming
 * the first missing child.
 */
package com.zenvivo.tellus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.aigaia.call.R;

public final class LayoutTitleBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivTitleBack;

  @NonNull
  public final ImageView ivTitleClose;

  @NonNull
  public final TextView tvTitle;

  private LayoutTitleBarBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivTitleBack,
      @NonNull ImageView ivTitleClose, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivTitleBack = ivTitleBack;
    this.ivTitleClose = ivTitleClose;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTitleBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_title_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTitleBarBinding bind(@NonNull View rootView) {
    // Holds the id of the child view being looked up, reported if it is missing.
    int id;
    missingId: {
      // The layout ids are snake case (iv_title_back) while the fields are camel case, so renaming
      // an id in the layout also means changing the id used here.
      id = R.id.iv_title_back;
      ImageView ivTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleBack == null) {
        break missingId;
      }

      id = R.id.iv_title_close;
      ImageView ivTitleClose = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleClose == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Throws a ClassCastException if the root is not a RelativeLayout, and that also holds for
      // every layout that includes this bar.
      return new LayoutTitleBarBinding((RelativeLayout) rootView, ivTitleBack, ivTitleClose,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
