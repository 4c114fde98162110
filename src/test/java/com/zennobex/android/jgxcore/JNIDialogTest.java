/*
 * Exercises JNIDialog through JNIApp. It covers the blocking dialogs the engine opens from its own
 * thread, the progress dialog, the line-input bar in the game frame, and the image pick and camera
 * flows that end in nativeOnFileOpened. The call helper runs a blocking method on a new thread and
 * waits until a new dialog is showing. answer then fills the dialog's text fields and presses a
 * button on the test thread, and the FutureTask yields what the method returned.
 */
package com.zennobex.android.jgxcore;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zennobex.android.IG2Platform.JSMainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ShadowApp.class})
public class JNIDialogTest {
	/** Calls from a second thread, as the engine does, and waits for the dialog that it shows. */
	private <T> FutureTask<T> call(Callable<T> call) {
		// The dialog seen before the call is kept, so the wait only accepts a dialog this call
		// created.
		final Dialog before = ShadowDialog.getLatestDialog();
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		// Fails the test if no new dialog is showing within until's ten seconds. The calling
		// thread stays blocked until the dialog is answered.
		assertTrue(Engine.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
		return task;
	}

	// Collects matching views depth-first, parent before children, so answer fills the EditTexts
	// in layout order.
	private static <V extends View> List<V> find(View view, Class<V> type) {
		List<V> found = new ArrayList<V>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	// texts go into the dialog's EditTexts in order; passing more texts than there are fields
	// throws IndexOutOfBoundsException.
	private static AlertDialog answer(int button, String... texts) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		List<EditText> edits = find(dialog.getWindow().getDecorView(), EditText.class);
		for (int i = 0; i < texts.length; i++) {
			edits.get(i).setText(texts[i]);
		}
		dialog.getButton(button).performClick();
		// Runs the work the click posted to the main thread before the caller's result is read.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void blockingDialogsReturnWhatWasAnswered() throws Exception {
		ActivityController<JSMainActivity> controller = Engine.launch();
		JNIApp app = controller.get().mMainApp;
		// The OK and Cancel properties set the button labels, as the Yes and No checks below
		// confirm.
		app.setProperty("OK", "Yes");
		app.setProperty("Cancel", "No");

		FutureTask<Void> alert = call(() -> { app.showAlertDialog("Hello"); return null; });
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(Engine.texts(dialog.getWindow().getDecorView()).contains("|Hello|"));
		assertEquals("Yes", answer(DialogInterface.BUTTON_POSITIVE).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		alert.get(5, TimeUnit.SECONDS);

		FutureTask<Integer> prompt = call(() -> app.showPromptDialog("Sure?"));
		assertEquals("No", answer(DialogInterface.BUTTON_NEGATIVE).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Pressing the negative button makes showPromptDialog return 0.
		assertEquals(0, (int) prompt.get(5, TimeUnit.SECONDS));

		// The last argument is the text the field starts with; the typed Alice replaces it and is
		// returned.
		FutureTask<String> text = call(() -> app.showGetTextDialog("Name", 0, 10, "Bob"));
		answer(DialogInterface.BUTTON_POSITIVE, "Alice");
		assertEquals("Alice", text.get(5, TimeUnit.SECONDS));

		FutureTask<String> password = call(() -> app.showGetPasswordDialog("Password", 8));
		// The password field starts empty.
		assertEquals("", find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0).getText().toString());
		answer(DialogInterface.BUTTON_POSITIVE, "secret");
		assertEquals("secret", password.get(5, TimeUnit.SECONDS));

		// login writes the entered name and password back into the array it was given, and returns
		// 1 for OK.
		Object[] account = {"old", "pw"};
		FutureTask<Integer> login = call(() -> app.login("Sign in", "user", "password", account));
		answer(DialogInterface.BUTTON_POSITIVE, "new", "pw2");
		assertEquals(1, (int) login.get(5, TimeUnit.SECONDS));
		assertArrayEquals(new Object[] {"new", "pw2"}, account);

		// each call starts unanswered: Back after an earlier OK gives 0
		FutureTask<Integer> backed = call(() -> app.showPromptDialog("Again?"));
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, (int) backed.get(5, TimeUnit.SECONDS));

		// a pause releases the caller with the default and closes its dialog
		FutureTask<String> paused = new FutureTask<String>(() -> app.showGetTextDialog("Name", 0, 10, "Bob"));
		new Thread(paused).start();
		assertTrue(Engine.until(() -> ShadowDialog.getLatestDialog().isShowing()));
		Dialog shown = ShadowDialog.getLatestDialog();
		controller.pause();
		assertEquals("Bob", paused.get(5, TimeUnit.SECONDS));
		assertFalse(shown.isShowing());
	}

	@Test
	public void progressDialogAndLineInputBar() throws Exception {
		JNIApp app = Engine.surface(Engine.launch());
		// The progress dialog is given a maximum of 10, and setProgressValue(4) shows as 4 of 10.
		app.mDialog.showProgressDialog("Working", 10);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		app.mDialog.setProgressValue(4);
		assertEquals(4, progress.getProgress());
		assertEquals(10, progress.getMax());
		app.mDialog.dimissProgressDialog();
		assertFalse(progress.isShowing());

		// The bar appears on the next frame, and its first button carries the third argument.
		// Pressing it reports the id and the text (1, typed) and hides the bar.
		app.startLineInput(1, "typed", "Send", "Close");
		Engine.frame(app);
		// The bar is the first LinearLayout found in the game frame.
		LinearLayout bar = find(app.mGameFrame, LinearLayout.class).get(0);
		assertEquals(View.VISIBLE, bar.getVisibility());
		List<Button> buttons = find(bar, Button.class);
		assertEquals("Send", buttons.get(0).getText().toString());
		buttons.get(0).performClick();
		assertEquals(asList(asList(1, "typed")), Engine.await("nativeOnLineInput", 1));
		assertEquals(View.INVISIBLE, bar.getVisibility());

		// The second button reports id 0 with whatever text the field holds, here more, instead of
		// the id 2 passed in.
		app.startLineInput(2, "", "Send", "Close");
		Engine.frame(app);
		find(bar, EditText.class).get(0).setText("more");
		buttons.get(1).performClick();
		assertEquals(asList(0, "more"), Engine.await("nativeOnLineInput", 2).get(1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedAndTakenImagesReachTheEngineAsJpeg() throws Exception {
		ActivityController<JSMainActivity> controller = Engine.launch();
		JSMainActivity activity = controller.get();
		JNIApp app = Engine.surface(controller);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Both flows are fed the same PNG bytes, and the engine must receive JPEG in each case.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ShadowActivity shadow = shadowOf(activity);

		app.openFile();
		Engine.frame(app);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Uri.parse("content://gallery/1");
		// The shadow content resolver serves the PNG for the picked Uri, and receiveResult
		// delivers the pick as a gallery app would.
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertJpegReachesTheEngine(app, 1);

		// Registers the stub under the media store authority, so the photo flow's media store call
		// gets the file Uri back.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		app.takePhoto();
		Engine.frame(app);
		Intent take = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// The test writes the PNG to the EXTRA_OUTPUT path itself. After the result has been
		// handled, the app has deleted that file.
		File photo = new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(png.toByteArray());
		}
		shadow.receiveResult(take, Activity.RESULT_OK, null);
		assertJpegReachesTheEngine(app, 2);
		assertFalse(photo.exists());
	}

	/** The device's media store, which the camera intent's file is handed through. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	// count selects the nativeOnFileOpened call to check, starting at 1. The file at the reported
	// path must have the reported length and begin with FF D8, the JPEG start-of-image marker.
	private static void assertJpegReachesTheEngine(JNIApp app, int count) throws Exception {
		Engine.frame(app);
		List<Object> opened = Engine.of("nativeOnFileOpened").get(count - 1);
		byte[] jpeg = Files.readAllBytes(new File((String) opened.get(0)).toPath());
		assertEquals(jpeg.length, opened.get(1));
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
	}
}
