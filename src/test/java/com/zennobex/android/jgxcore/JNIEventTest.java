/*
 * Checks that key, touch and accelerometer input reaches the engine only when a frame runs, and in
 * the order it arrived, and that keys are left to the system while a dialog shows. input lists the
 * recorded nativeKeyEvent, nativePenEvent and nativeAccEvent calls as strings, so each expectation
 * compares whole calls.
 */
package com.zennobex.android.jgxcore;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.zennobex.android.IG2Platform.JSMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ShadowApp.class})
public class JNIEventTest {
	private static List<String> input() {
		List<String> input = new ArrayList<String>();
		synchronized (Engine.calls) {
			for (Object[] call : Engine.calls) {
				// Keeps only the three input callbacks and drops the nativeInit and nativeUpdate
				// calls that frames also record.
				if (((String) call[0]).matches("native(Key|Pen|Acc)Event")) {
					input.add(asList(call).toString());
				}
			}
		}
		return input;
	}

	@Test
	public void keysTouchesAndSamplesReachTheEngineInOrderOnTheNextFrame() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added to the shadow SensorManager before launch, and startAcc later
		// listens to it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<JSMainActivity> controller = Engine.launch();
		JSMainActivity activity = controller.get();
		JNIApp app = Engine.surface(controller);
		app.startAcc();

		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		app.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		app.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 40, 0));
		app.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 60, 0));
		app.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 60, 0));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).setTimestamp(1).build());
		// Nothing reaches the engine before a frame; the input is held until then.
		assertTrue(input().isEmpty());

		// The sample (1, 2, 3) reaches the engine as (0.1, 0.2, -0.3) and comes first although it
		// was sent last. Both moves collapse into one record carrying the last position, 50, 60,
		// while the key and touch records keep their arrival order.
		Engine.frame(app);
		assertEquals(asList(
				"[nativeAccEvent, 0.1, 0.2, -0.3]",
				"[nativeKeyEvent, 0, -1]",
				"[nativePenEvent, 0, 16, 10, 20, 1]",
				"[nativePenEvent, 0, 18, 50, 60, 1]",
				"[nativePenEvent, 0, 17, 50, 60, 1]",
				"[nativeKeyEvent, 1, -7]"), input());
	}

	@Test
	public void aHeldKeyReachesTheEngineWithItsRepeat() throws Exception {
		ActivityController<JSMainActivity> controller = Engine.launch();
		JNIApp app = Engine.surface(controller);
		// Three dispatched events, a down, a long-press repeat and an up, give four records for
		// the same key.
		KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0);
		controller.get().dispatchKeyEvent(down);
		controller.get().dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, 500, 1, KeyEvent.FLAG_LONG_PRESS));
		controller.get().dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
		Engine.frame(app);
		assertEquals(asList(
				"[nativeKeyEvent, 0, -3]",
				"[nativeKeyEvent, 0, -3]",
				"[nativeKeyEvent, 2, -3]",
				"[nativeKeyEvent, 1, -3]"), input());
	}

	@Test
	public void keysAreLeftToTheSystemWhileADialogShows() throws Exception {
		ActivityController<JSMainActivity> controller = Engine.launch();
		JNIApp app = Engine.surface(controller);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
		// While the progress dialog shows, the key press is not queued for the engine, even across
		// a frame. Once the dialog is dismissed, the same press reaches the engine.
		app.mDialog.showProgressDialog("Wait", -1);
		controller.get().onKeyDown(KeyEvent.KEYCODE_DPAD_UP, up);
		Engine.frame(app);
		assertTrue(input().isEmpty());
		app.mDialog.dimissProgressDialog();
		controller.get().onKeyDown(KeyEvent.KEYCODE_DPAD_UP, up);
		Engine.frame(app);
		assertEquals(asList("[nativeKeyEvent, 0, -1]"), input());
	}
}
