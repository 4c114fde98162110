/*
 * Checks the generated view bindings: each one inflates its layout, its fields point at views in
 * the expected places, and bind() fails on a view that lacks them.
 */
package com.zalvetro.kingofficial.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the application context and real layout inflation.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final LayoutInflater inflater = LayoutInflater.from(context);

  @Test
  public void eachBindingInflatesItsLayoutWithEveryViewBound() {
    ActivityFullscreenBinding fullscreen = ActivityFullscreenBinding.inflate(inflater);
    // Checking parents shows that the fields are the inflated views themselves, not just non-null
    // values.
    assertSame(fullscreen.fullscreenContentControls, fullscreen.dummyButton.getParent());
    assertSame(fullscreen.getRoot(), fullscreen.fullscreenContent.getParent());
    assertEquals("Dummy Button", fullscreen.dummyButton.getText().toString());

    NotificationBinding notification = NotificationBinding.inflate(inflater);
    assertSame(notification.notificationMessage.getParent(), notification.notificationDescription.getParent());
    assertSame(notification.getRoot(), notification.notificationAppIcon.getParent());

    FrameLayout parent = new FrameLayout(context);
    // With attachToParent true, the root is added to parent as its first child.
    QkGameViewLoadingBinding loading = QkGameViewLoadingBinding.inflate(inflater, parent, true);
    assertSame(loading.getRoot(), parent.getChildAt(0));
    assertSame(loading.getRoot(), loading.qkImgLoading.getParent());
  }

  @Test
  public void bindNamesTheFirstMissingView() {
    try {
      // An empty LinearLayout has none of the ids, and the message names notification_app_icon,
      // the first one bind looks up.
      NotificationBinding.bind(new LinearLayout(context));
      fail();
    } catch (NullPointerException e) {
      assertEquals("Missing required view with ID: com.zennobex.android.IG2Platform:id/notification_app_icon", e.getMessage());
    }
  }
}
