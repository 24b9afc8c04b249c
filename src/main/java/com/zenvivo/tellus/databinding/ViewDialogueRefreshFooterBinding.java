/*
 * Binds a refresh-footer layout whose ConstraintLayout root contains an animated GifImageView and
 * an HCTextView. inflate creates the view from its layout resource without attaching it,
 * optionally adds it to parent, then calls bind. bind fetches both children by id and throws a
 * NullPointerException naming the first one that is absent.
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

public final class ViewDialogueRefreshFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GifImageView gifRefresh;

  @NonNull
  public final HCTextView tvNoMore;

  private ViewDialogueRefreshFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull GifImageView gifRefresh, @NonNull HCTextView tvNoMore) {
    this.rootView = rootView;
    this.gifRefresh = gifRefresh;
    this.tvNoMore = tvNoMore;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDialogueRefreshFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout parameters here; passing attachToParent as true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.view_dialogue_refresh_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDialogueRefreshFooterBinding bind(@NonNull View rootView) {
    // Holds the id of the child view being looked up, reported if it is missing.
    int id;
    // gif_refresh is checked before tv_no_more, so if both are missing the error reports
    // gif_refresh.
    missingId: {
      id = R.id.gif_refresh;
      GifImageView gifRefresh = ViewBindings.findChildViewById(rootView, id);
      if (gifRefresh == null) {
        break missingId;
      }

      id = R.id.tv_no_more;
      HCTextView tvNoMore = ViewBindings.findChildViewById(rootView, id);
      if (tvNoMore == null) {
        break missingId;
      }

      // Casting the root requires the layout's top view to be a ConstraintLayout; otherwise this
      // throws a ClassCastException.
      return new ViewDialogueRefreshFooterBinding((ConstraintLayout) rootView, gifRefresh,
          tvNoMore);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
