/*
 * Drives JNIApp through its activity in Robolectric, with JNIApp's native methods recorded by
 * Engine.ShadowApp. The tests cover quitting, changes of window focus and orientation, and the
 * system helpers. Each test starts with Engine.launch, and calls Engine.surface as well when the
 * engine must be running.
 */
package com.zennobex.android.jgxcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.zennobex.android.IG2Platform.JSMainActivity;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ShadowApp.class})
public class JNIAppTest {
	@Test
	public void exitQuitsOnTheNextFrame() throws Exception {
		ActivityController<JSMainActivity> controller = Engine.launch();
		JNIApp app = Engine.surface(controller);
		// exitApp doesn't finish the activity at once. The finish, and exactly one nativeFree,
		// happen when the next frame runs.
		app.exitApp();
		assertFalse(controller.get().isFinishing());
		Engine.frame(app);
		assertTrue(controller.get().isFinishing());
		assertEquals(1, Engine.of("nativeFree").size());
	}

	@Test
	public void focusLossPausesTheMusicAndMarksTheAppNotRunning() throws Exception {
		ActivityController<JSMainActivity> controller = Engine.launch();
		JNIApp app = Engine.surface(controller);
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The listener collects every MediaPlayer the app creates. The info provider gives each
		// source a duration of 1000 and no preparation delay, so playMusic can start at once.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		app.playMusic("res://sound.ogg", 0);
		controller.windowFocusChanged(true);
		assertTrue(AlarmReceiver.mAppRunning);
		controller.windowFocusChanged(false);
		assertFalse(AlarmReceiver.mAppRunning);
		// Losing focus mutes the player by setting its volume to 0 rather than stopping it, and
		// regaining focus sets the volume back to 1.
		assertEquals(0f, shadowOf(players.get(0)).getLeftVolume(), 0);
		controller.windowFocusChanged(true);
		assertEquals(1f, shadowOf(players.get(0)).getLeftVolume(), 0);
	}

	@Test
	public void orientationChangeHoldsUpdatesUntilTheSurfaceChanges() throws Exception {
		ActivityController<JSMainActivity> controller = Engine.launch();
		JNIApp app = Engine.surface(controller);
		// setOrientation(1) requests sensor portrait once a frame has run. After that, frames skip
		// nativeUpdate until the surface reports new sizes, and the 480 by 800 change lets exactly
		// one update through on the next frame.
		app.setOrientation(1);
		Engine.frame(app);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, controller.get().getRequestedOrientation());
		int updates = Engine.of("nativeUpdate").size();
		Engine.frame(app);
		assertEquals(updates, Engine.of("nativeUpdate").size());
		app.mGLView.onSurfaceChanged(null, 480, 800);
		Engine.frame(app);
		assertEquals(updates + 1, Engine.of("nativeUpdate").size());
	}

	@Test
	public void systemHelpers() throws Exception {
		ActivityController<JSMainActivity> controller = Engine.launch();
		JSMainActivity activity = controller.get();
		JNIApp app = activity.mMainApp;

		// DES takes an 8-byte key and an 8-byte IV, so both strings have eight characters.
		// decryptFile returns the plaintext with the matching key and null with a different one.
		byte[] key = "8bytekey".getBytes();
		byte[] iv = "initvect".getBytes();
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)), new IvParameterSpec(iv));
		byte[] secret = cipher.doFinal("level data".getBytes());
		assertArrayEquals("level data".getBytes(), app.decryptFile(secret, key, iv));
		assertNull(app.decryptFile(secret, "otherkey".getBytes(), iv));

		app.shellExec("http://game.example.com/help");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://game.example.com/help"), view.getData());

		app.sendSMS("10086", "hello");
		assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("hello", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		// The battery level is level divided by scale, 30 / 60 = 0.5. The broadcast reaches the
		// app's receiver only once the looper idles.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 60));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.5f, app.getBatteryLevel(), 0);
	}
}
