/*
 * Launches the app and checks what its config and first start produce: properties passed to the
 * engine, host mappings and cookies. It also checks the cache extraction with its progress dialog,
 * and the alert and quit when extraction fails.
 */
package com.zennobex.android.jgxcore;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.zennobex.android.IG2Platform.JSMainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ShadowApp.class, Engine.ShadowFileLoader.class})
public class StartupTest {
	@Test
	public void configReachesTheEngineTheLoaderTheHostsAndTheCookies() throws Exception {
		JNIApp app = Engine.surface(Engine.launch());
		assertTrue(Engine.of("nativeAddProperty").contains(asList("Greeting", "hello")));
		// This mapping lets the HTTP tests reach the local server by the name game.example.com.
		assertEquals("127.0.0.1", app.mHttpHub.htHostTable.get("game.example.com"));
		assertEquals("abc", ((JNIDomain) app.createDomain("game.example.com")).getCookie("session"));

		// the batch fetches logo/ from its server, which does not answer, instead of the asset
		app.loadFile("res://logo/bg.png", 1, 0, 0, 0, 0);
		Engine.frames(app, () -> !Engine.of("nativeFileLoadError").isEmpty());
		// The error names handle 1, and no done is reported.
		assertEquals(asList(asList(1, 0)), Engine.of("nativeFileLoadError"));
		assertTrue(Engine.of("nativeFileLoadDone").isEmpty());
	}

	@Test
	public void firstStartExtractsTheCacheOnce() throws Exception {
		ActivityController<JSMainActivity> first = Engine.launch();
		JNIApp app = Engine.surface(first);
		File extracted = new File(app.mFileLoader.mCacheDir, "version.txt");
		// The first start extracts the cache, version.txt and v1.dat, and then initializes the
		// engine once with 800 × 480.
		assertEquals("1\n", new String(Files.readAllBytes(extracted.toPath())));
		assertTrue(new File(app.mFileLoader.mCacheDir, "v1.dat").exists());
		assertTrue(Engine.of("nativeAddProperty").contains(asList("AppVersion", "1.0")));
		assertEquals(asList(asList(800, 480, 2)), Engine.of("nativeInit"));
		assertTrue(Engine.texts(ShadowDialog.getShownDialogs().get(0).getWindow().getDecorView()).contains("|Preparing files...|"));

		first.pause().stop().destroy();
		// version.txt is deleted before the second start, which neither extracts again nor shows
		// another dialog. So the app judges the cache ready by something other than that file.
		extracted.delete();
		int dialogs = ShadowDialog.getShownDialogs().size();
		Engine.surface(Engine.launch());
		assertEquals(1, Engine.of("nativeInit").size());
		assertFalse(extracted.exists());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void failedExtractionAlertsAndQuits() throws Exception {
		ActivityController<JSMainActivity> controller = Engine.launch();
		JSMainActivity activity = controller.get();
		// a folder where the cache's file must go makes the extraction fail
		new File(activity.getDir("cache", 0), "version.txt/in-the-way").mkdirs();
		JNIApp app = activity.mMainApp;
		// The surface callbacks start the app, which runs the extraction that fails.
		app.mGLView.onSurfaceCreated(null, null);
		app.mGLView.onSurfaceChanged(null, 800, 480);
		// ProgressDialog extends AlertDialog, so it is excluded to wait for the real alert rather
		// than the progress dialog.
		assertTrue(Engine.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing()));
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(Engine.texts(alert.getWindow().getDecorView()).contains("|Extracting failed, please release some storage space and try again.|"));
		assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pressing OK finishes the activity and frees the engine once.
		assertTrue(Engine.frames(app, activity::isFinishing));
		assertEquals(1, Engine.of("nativeFree").size());
	}
}
