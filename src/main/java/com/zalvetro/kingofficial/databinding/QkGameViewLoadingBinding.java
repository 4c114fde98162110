/*
 * Binds the qk_game_view_loading layout, whose LinearLayout root must hold one ImageView. inflate
 * creates the tree and bind fetches that image by id.
 */
package com.zalvetro.kingofficial.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvetro.kingofficial.R;

public final class QkGameViewLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView qkImgLoading;

  private QkGameViewLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView qkImgLoading) {
    this.rootView = rootView;
    this.qkImgLoading = qkImgLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QkGameViewLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QkGameViewLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added to the parent only on request; a true
    // attachToParent with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.qk_game_view_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QkGameViewLoadingBinding bind(@NonNull View rootView) {
    // With a single required view, no labeled block is needed: a missing view throws right away,
    // naming its resource id.
    int id = R.id.qk_img_loading;
    ImageView qkImgLoading = ViewBindings.findChildViewById(rootView, id);
    if (qkImgLoading == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new QkGameViewLoadingBinding((LinearLayout) rootView, qkImgLoading);
  }
}
