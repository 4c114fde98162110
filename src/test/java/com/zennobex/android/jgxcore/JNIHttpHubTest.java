/*
 * Checks the HTTP hub against a local server whose handler records each requested path and answers
 * by path: /wap adds a WAP content type, /missing returns 404, /slow blocks until the release
 * latch opens, /gz sends a gzip body and any other path gets "body of <path>". Requests go in
 * through app.httpRequest, the hub or a bare JNIHttpThread. The tests then advance the app with
 * Engine.frames until the expected native calls are recorded. The requests list is written on
 * server threads and read by the test, both under its own lock.
 */
package com.zennobex.android.jgxcore;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ShadowApp.class, Engine.ShadowHttpHub.class})
public class JNIHttpHubTest {
	private final List<String> requests = new ArrayList<String>();
	private String modifiedSince;
	// Holds /slow replies until a test or stop counts it down, so a blocked handler always
	// returns.
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private JNIApp app;

	@Before
	public void start() throws Exception {
		server = Engine.serve(exchange -> {
			String path = exchange.getRequestURI().getPath();
			synchronized (requests) {
				requests.add(path);
				// Set under the same lock as the path, so once requested("/dated") sees the path,
				// the header is visible to the test too.
				if (path.equals("/dated")) {
					modifiedSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
				}
			}
			// Only adds a header, so /wap still falls through to the normal 200 reply below.
			if (path.equals("/wap")) {
				exchange.getResponseHeaders().add("Content-Type", "text/vnd.wap.wmlc");
			}
			if (path.equals("/missing")) {
				Engine.reply(exchange, 404, "not here".getBytes());
				return;
			}
			if (path.equals("/slow")) {
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			}
			if (path.equals("/gz")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				GZIPOutputStream out = new GZIPOutputStream(zipped);
				out.write("zipped body".getBytes());
				out.close();
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
				Engine.reply(exchange, 200, zipped.toByteArray());
				return;
			}
			Engine.reply(exchange, 200, ("body of " + path).getBytes());
		});
		app = Engine.surface(Engine.launch());
	}

	@After
	public void stop() {
		// Releasing first lets handlers stuck on /slow finish, because stop(0) does not wait for
		// them.
		release.countDown();
		server.stop(0);
	}

	private boolean requested(String path) {
		synchronized (requests) {
			return requests.contains(path);
		}
	}

	@Test
	public void requestsOpenThenCompleteWithStatusAndBody() {
		JNIHttpStub plain = (JNIHttpStub) app.httpRequest(Engine.url(server, "/plain"), 1, 0, 1, 0);
		JNIHttpStub zipped = (JNIHttpStub) app.httpRequest(Engine.url(server, "/gz"), 2, 0, 1, 0);
		JNIHttpStub missing = (JNIHttpStub) app.httpRequest(Engine.url(server, "/missing"), 3, 0, 1, 0);
		assertTrue(Engine.frames(app, () -> Engine.of("nativeHttpStubDone").size() == 3));
		// For every handle, the open call must come before the done call, and each must occur
		// exactly once.
		for (int handle = 1; handle <= 3; handle++) {
			List<Object> open = asList("nativeHttpStubOpen", handle);
			List<Object> done = asList("nativeHttpStubDone", handle);
			List<List<Object>> order = new ArrayList<List<Object>>();
			synchronized (Engine.calls) {
				for (Object[] call : Engine.calls) {
					if (asList(call).equals(open) || asList(call).equals(done)) {
						order.add(asList(call));
					}
				}
			}
			assertEquals(asList(open, done), order);
		}
		assertEquals(200, plain.getStatusCode());
		assertEquals("body of /plain", new String(plain.getRespondContent()));
		assertEquals("zipped body", new String(zipped.getRespondContent()));
		assertEquals(404, missing.getStatusCode());
		// A 404 leaves the content null rather than exposing the "not here" body.
		assertNull(missing.getRespondContent());
	}

	@Test
	public void aReplyThatStaysWapAfterThreeTriesIsAnError() {
		app.httpRequest(Engine.url(server, "/wap"), 1, 0, 1, 0);
		assertTrue(Engine.frames(app, () -> !Engine.of("nativeHttpStubError").isEmpty()));
		// The server saw the WAP reply three times before the hub gave up with an error and no
		// done.
		assertEquals(asList("/wap", "/wap", "/wap"), requests);
		assertTrue(Engine.of("nativeHttpStubDone").isEmpty());
	}

	@Test
	public void aDatedRequestAsksIfModifiedSinceInHttpForm() {
		TimeZone zone = TimeZone.getDefault();
		// Asia/Shanghai is eight hours ahead of GMT, and the millisecond time passed to request is
		// the instant in the expected header, so a header formatted in local time would not match;
		// finally restores the zone for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			app.mHttpHub.request(Engine.url(server, "/dated"), null, 1767225600000L, false, 0);
			assertTrue(Engine.frames(app, () -> requested("/dated")));
		} finally {
			TimeZone.setDefault(zone);
		}
		assertEquals("Thu, 01 Jan 2026 00:00:00 GMT", modifiedSince);
	}

	@Test
	public void aWorkerRestartsWithOneThreadAndStartsAgainAfterAStop() throws Exception {
		Vector<JNIHttpStub> queue = new Vector<JNIHttpStub>();
		Vector<JNIHttpStub> results = new Vector<JNIHttpStub>();
		JNIHttpThread worker = new JNIHttpThread(app.mHttpHub, queue, results);
		// Starting twice must still run a single thread: with two /slow stubs queued, only one
		// request may reach the server in about 800 ms (40 × 20 ms).
		worker.Start();
		worker.Start();
		queue.add(stub("/slow"));
		JNIHttpStub second = stub("/slow");
		queue.add(second);
		for (int i = 0; i < 40; i++) {
			deliver(results);
			Thread.sleep(20);
		}
		assertEquals(asList("/slow"), requests);
		release.countDown();
		// deliver always returns true, so each poll first drains the results and then checks the
		// status.
		assertTrue(Engine.until(() -> deliver(results) && second.setStatus() == JNIHttpStub.JGMSHTTP_DONE));

		worker.Stop();
		worker.Start();
		JNIHttpStub again = stub("/again");
		queue.add(again);
		assertTrue(Engine.until(() -> deliver(results) && again.setStatus() == JNIHttpStub.JGMSHTTP_DONE));
		worker.Stop();
	}

	private JNIHttpStub stub(String path) {
		JNIHttpStub stub = new JNIHttpStub();
		stub.setURL(Engine.url(server, path));
		return stub;
	}

	/** Plays the hub's Update for a worker of the test's own. */
	private static boolean deliver(Vector<JNIHttpStub> results) {
		// Locked because the worker thread appends to results while the test drains them.
		synchronized (results) {
			for (JNIHttpStub stub : results) {
				stub.setNotified(1);
			}
			results.clear();
		}
		return true;
	}

	@Test
	public void configHostsSendTheirNamesToTheirIps() {
		// game.example.com reaches the local server only through the config's host table, which
		// maps it to 127.0.0.1.
		JNIHttpStub mapped = (JNIHttpStub) app.httpRequest("http://game.example.com:" + server.getAddress().getPort() + "/mapped", 1, 0, 1, 0);
		assertTrue(Engine.frames(app, () -> !Engine.of("nativeHttpStubDone").isEmpty()));
		assertEquals("body of /mapped", new String(mapped.getRespondContent()));
	}

	@Test
	public void higherPriorityGoesFirst() {
		// While /slow holds the worker, /low and /high wait in the queue. Their third arguments, 1
		// and 5, make /high go first once the worker is released.
		app.httpRequest(Engine.url(server, "/slow"), 1, 0, 0, 0);
		assertTrue(Engine.frames(app, () -> requested("/slow")));
		app.httpRequest(Engine.url(server, "/low"), 2, 1, 0, 0);
		app.httpRequest(Engine.url(server, "/high"), 3, 5, 0, 0);
		release.countDown();
		assertTrue(Engine.frames(app, () -> Engine.of("nativeHttpStubDone").size() == 3));
		assertEquals(asList("/slow", "/high", "/low"), requests);
	}

	@Test
	public void resetCancelsTheRunningAndTheQueuedRequests() throws Exception {
		app.httpRequest(Engine.url(server, "/slow"), 1, 0, 0, 0);
		assertTrue(Engine.frames(app, () -> requested("/slow")));
		app.httpRequest(Engine.url(server, "/queued"), 2, 0, 0, 0);
		// Reset comes while /slow is in flight and /queued is waiting. The cancels are reported
		// queued one first (handle 2, then 1), no done follows and /queued is never fetched.
		app.mHttpHub.Reset();
		release.countDown();
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			Engine.frame(app);
		}
		assertEquals(asList(asList(2), asList(1)), Engine.of("nativeHttpStubCancel"));
		assertTrue(Engine.of("nativeHttpStubDone").isEmpty());
		assertEquals(asList("/slow"), requests);
	}
}
