/*
 * Opens a WebDialog whose content holds a WebView and a tips TextView showing the "Loading"
 * property. It checks that the page loads, that links open in the same view and that the tips hide
 * once a page finishes.
 */
package com.zennobex.android.jgxcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebDialogTest {
	@Test
	public void showsThePageAndItsTipsUntilItHasLoaded() throws Exception {
		JNIApp app = Engine.launch().get().mMainApp;
		// The tips text comes from this property.
		app.setProperty("Loading", "Wait a moment");
		app.openWebDialog("http://game.example.com/notice");
		Engine.until(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		WebView web = (WebView) content.getChildAt(0);
		TextView tips = (TextView) content.getChildAt(1);
		assertEquals("http://game.example.com/notice", shadowOf(web).getLastLoadedUrl());
		assertEquals("Wait a moment", tips.getText().toString());
		assertEquals(View.VISIBLE, tips.getVisibility());

		// A followed link loads in the same WebView instead of leaving the dialog.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://game.example.com/next");
		assertEquals("http://game.example.com/next", shadowOf(web).getLastLoadedUrl());
		// Finishing the page sets the tips to GONE.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://game.example.com/next");
		assertEquals(View.GONE, tips.getVisibility());
	}
}
