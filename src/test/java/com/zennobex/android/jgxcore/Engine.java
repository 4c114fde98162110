/*
 * Stands in for the native engine in Robolectric tests. The shadow classes replace each native
 * method of the JNI classes with a call to record, which appends the method name and its arguments
 * to the shared calls list. Tests read that list with of, or block on it with await and until;
 * both keep the main looper running and wake early because record notifies on the list. launch
 * clears the list and builds the activity, and surface must follow it to give the game its surface
 * and wait for nativeInit. frame and frames then draw as the GL thread would, and serve, url and
 * reply give tests a loopback HTTP server.
 */
package com.zennobex.android.jgxcore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennobex.android.IG2Platform.JSMainActivity;
import com.zennobex.android.IG2Platform.JSMainPlatform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the engine's and the device's part: shadows record every native call that reaches the
 * engine, and launch and surface take JSMainActivity through its start as the GL thread would.
 */
public class Engine {
	/**
	 * Every recorded call, oldest first, stored as the name followed by its arguments. It is
	 * shared by the test thread and any thread that reaches a shadow, so every read and write
	 * locks the list itself, and the list is also the monitor that until waits on.
	 */
	public static final List<Object[]> calls = new ArrayList<Object[]>();

	/**
	 * Puts the name at index 0 and the arguments after it, so nativeInit(800, 480, 1) is stored as
	 * the four-element array [nativeInit, 800, 480, 1].
	 */
	public static void record(String name, Object... args) {
		Object[] call = new Object[args.length + 1];
		call[0] = name;
		System.arraycopy(args, 0, call, 1, args.length);
		synchronized (calls) {
			calls.add(call);
			// Wakes an until that is sleeping in its 20 ms wait, so a condition this call
			// satisfies is checked at once instead of at the end of the round.
			calls.notifyAll();
		}
	}

	/** The arguments of each call of that name, in order. */
	public static List<List<Object>> of(String name) {
		// Each match becomes a view of the stored array without its name, so the entry
		// [nativeInit, 800, 480, 1] yields [800, 480, 1]. The scan holds the lock, so a recording
		// thread can't change the list part way through, and calls recorded later don't appear in
		// the returned list.
		List<List<Object>> found = new ArrayList<List<Object>>();
		synchronized (calls) {
			for (Object[] call : calls) {
				if (call[0].equals(name)) {
					found.add(Arrays.asList(call).subList(1, call.length));
				}
			}
		}
		return found;
	}

	/** Waits up to count calls of that name; see until. */
	public static List<List<Object>> await(final String name, final int count) {
		// Returns every call of the name even when the wait ran out. A caller that then indexes
		// get(count - 1) fails with an index error.
		until(() -> of(name).size() >= count);
		return of(name);
	}

	/**
	 * Waits up to ten seconds for the condition, running the main looper meanwhile. The clock of
	 * instrumented classes stands still, so the wait counts its rounds.
	 */
	public static boolean until(BooleanSupplier condition) {
		// 500 rounds of at most 20 ms each make the ten seconds. Because record's notify can end a
		// wait early, the limit is really a number of checks, not a measured time.
		for (int round = 0; round < 500; round++) {
			// Runs everything due on the main looper before each check, so work the app posted to
			// the main thread can make the condition true.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			synchronized (calls) {
				try {
					// Releases the lock while waiting, so other threads can record calls in the
					// meantime.
					calls.wait(20);
				} catch (InterruptedException e) {
				}
			}
		}
		// A timeout shows only in this false; await ignores it and frames passes it on.
		return false;
	}

	/** Draws frames until the condition holds, as the GL thread would; see until. */
	public static boolean frames(final JNIApp app, final BooleanSupplier condition) {
		return until(() -> {
			// The GL10 argument is passed as null. The frame is drawn before the check, so the
			// condition sees what that frame sent to the engine.
			app.mGLView.onDrawFrame(null);
			return condition.getAsBoolean();
		});
	}

	/** A local HTTP server on a port chosen at run time. */
	public static HttpServer serve(HttpHandler handler) throws IOException {
		// Port 0 lets the system choose a free port, which url reads back. A backlog of 0 makes
		// HttpServer use the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		// A cached pool runs the handlers on their own threads, so one slow reply doesn't hold up
		// other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	public static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		// A length of -1 tells HttpServer that no body follows, as a 304 reply needs; otherwise
		// the exact length is declared before the body is written. Closing the exchange ends the
		// response.
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	public static ActivityController<JSMainActivity> launch() throws Exception {
		// The list is static, so it is cleared here to keep calls from an earlier test out of this
		// test's counts.
		synchronized (calls) {
			calls.clear();
		}
		// setup takes the activity through create, start, resume and visible before the controller
		// is returned.
		ActivityController<JSMainActivity> controller = Robolectric.buildActivity(JSMainActivity.class).setup();
		// the system applies the manifest's screenOrientation, which Robolectric leaves unset
		JSMainActivity activity = controller.get();
		activity.setRequestedOrientation(activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation);
		return controller;
	}

	/** Gives the game its surface and waits until the engine is initialised. */
	public static JNIApp surface(ActivityController<JSMainActivity> controller) {
		// Calls the view's surface callbacks directly with a null GL and an 800 by 480 surface. If
		// nativeInit never arrives, the app is still returned once the ten-second wait ends.
		JNIApp app = controller.get().mMainApp;
		app.mGLView.onSurfaceCreated(null, null);
		app.mGLView.onSurfaceChanged(null, 800, 480);
		app.setUpdateSpeed(0);
		await("nativeInit", 1);
		return app;
	}

	/** The texts of the TextViews under view, each followed by '|'. */
	public static String texts(View view) {
		// A TextView ends the descent; otherwise the children are visited depth-first in child
		// order. A group holding TextViews "A" and "B" gives "A|B|", and a plain View or an empty
		// group gives "". Buttons are TextViews, so their labels are included too.
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		String texts = "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts += texts(((ViewGroup) view).getChildAt(i));
			}
		}
		return texts;
	}

	/** Runs what waits on the main looper, then draws one frame. */
	public static void frame(JNIApp app) {
		// Idling first delivers what was posted to the main thread, so the frame sees it.
		shadowOf(Looper.getMainLooper()).idle();
		app.mGLView.onDrawFrame(null);
	}

	@Implements(JNIApp.class)
	public static class ShadowApp {
		@Implementation protected void nativeInit(int w, int h, int landscape) { record("nativeInit", w, h, landscape); }
		@Implementation protected void nativeFree() { record("nativeFree"); }
		@Implementation protected void nativeUpdate() { record("nativeUpdate"); }
		@Implementation protected void nativeKeyEvent(int code, int flag) { record("nativeKeyEvent", code, flag); }
		@Implementation protected void nativeAccEvent(double x, double y, double z) { record("nativeAccEvent", x, y, z); }
		@Implementation protected void nativePenEvent(int a, int b, int c, int d, int e) { record("nativePenEvent", a, b, c, d, e); }
		@Implementation protected void nativeOnLineInput(int id, String input) { record("nativeOnLineInput", id, input); }
		@Implementation protected void nativeAddProperty(String name, String value) { record("nativeAddProperty", name, value); }
		@Implementation protected void nativeOnFileOpened(String path, int len) { record("nativeOnFileOpened", path, len); }
		@Implementation protected void nativeOnMoviePlayDone() { record("nativeOnMoviePlayDone"); }
		@Implementation protected void nativeOnMovieTouched() { record("nativeOnMovieTouched"); }
	}

	@Implements(JNIFileLoader.class)
	public static class ShadowFileLoader {
		/**
		 * The loaded bytes are kept as a String decoded with the platform charset, so tests can
		 * compare the data as text.
		 */
		@Implementation protected void nativeFileLoadDone(int host, int param, byte[] data) { record("nativeFileLoadDone", host, param, new String(data)); }
		@Implementation protected void nativeFileLoadError(int host, int param) { record("nativeFileLoadError", host, param); }
	}

	@Implements(JNIHttpHub.class)
	public static class ShadowHttpHub {
		@Implementation protected void nativeHttpStubOpen(int h) { record("nativeHttpStubOpen", h); }
		@Implementation protected void nativeHttpStubDone(int h) { record("nativeHttpStubDone", h); }
		@Implementation protected void nativeHttpStubCancel(int h) { record("nativeHttpStubCancel", h); }
		@Implementation protected void nativeHttpStubError(int h) { record("nativeHttpStubError", h); }
	}

	@Implements(JNIMusicPlayer.class)
	public static class ShadowMusicPlayer {
		@Implementation protected void nativeMusicPlayDone(String path) { record("nativeMusicPlayDone", path); }
	}

	@Implements(JNIAudio.class)
	public static class ShadowAudio {
		/**
		 * Fills the buffer it is handed with the byte 7 and records nothing, so the audio side
		 * always receives the same known content.
		 */
		@Implementation protected void nativeCopyBuffer(byte[] data) { Arrays.fill(data, (byte) 7); }
	}

	@Implements(JNIDataChannel.class)
	public static class ShadowDataChannel {
		/**
		 * Only the first len bytes are valid, so the String is built from just those bytes.
		 */
		@Implementation protected void nativeOnRecvData(int channel, byte[] data, int len) { record("nativeOnRecvData", channel, new String(data, 0, len)); }
		@Implementation protected void nativeOnStateChange(int channel, int state) { record("nativeOnStateChange", channel, state); }
	}

	@Implements(JSMainPlatform.class)
	public static class ShadowPlatform {
		/**
		 * The value nativeOnInitFinish hands back. It is static, so it applies to every call until
		 * a test changes it.
		 */
		public static boolean initAccepted = false;

		@Implementation protected boolean nativeOnInitFinish(boolean success) { record("nativeOnInitFinish", success); return initAccepted; }
		@Implementation protected void nativeOnLoginFinish(int status) { record("nativeOnLoginFinish", status); }
		@Implementation protected void nativeOnPayFinish(int status) { record("nativeOnPayFinish", status); }
	}
}
