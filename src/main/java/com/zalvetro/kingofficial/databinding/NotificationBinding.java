/*
 * Holds typed references to the views of the notification layout. inflate creates the tree and
 * hands its root to bind, which fetches an ImageView and two TextViews by id and throws if any is
 * missing. The root must be a LinearLayout. These view names are the same ones AlarmReceiver looks
 * up by name when it builds its older-platform notification.
 */
package com.zalvetro.kingofficial.databinding;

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

import com.zalvetro.kingofficial.R;

public final class NotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView notificationAppIcon;

  @NonNull
  public final TextView notificationDescription;

  @NonNull
  public final TextView notificationMessage;

  private NotificationBinding(@NonNull LinearLayout rootView, @NonNull ImageView notificationAppIcon,
      @NonNull TextView notificationDescription, @NonNull TextView notificationMessage) {
    this.rootView = rootView;
    this.notificationAppIcon = notificationAppIcon;
    this.notificationDescription = notificationDescription;
    this.notificationMessage = notificationMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added afterwards only when asked, so bind always works
    // on the layout root. A true attachToParent needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still set to that view, and the resource name of the
    // first missing view goes into the NullPointerException message.
    missingId: {
      id = R.id.notification_app_icon;
      ImageView notificationAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (notificationAppIcon == null) {
        break missingId;
      }

      id = R.id.notification_description;
      TextView notificationDescription = ViewBindings.findChildViewById(rootView, id);
      if (notificationDescription == null) {
        break missingId;
      }

      id = R.id.notification_message;
      TextView notificationMessage = ViewBindings.findChildViewById(rootView, id);
      if (notificationMessage == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other view type throws ClassCastException.
      return new NotificationBinding((LinearLayout) rootView, notificationAppIcon,
          notificationDescription, notificationMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
