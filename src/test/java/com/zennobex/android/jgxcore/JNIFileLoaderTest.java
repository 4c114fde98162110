package com.zennobex.android.jgxcore;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ShadowApp.class, Engine.ShadowFileLoader.class})
public class JNIFileLoaderTest {
	private final List<String> requests = new ArrayList<String>();
	private HttpServer server;
	private JNIApp app;

	@Before
	public void start() throws Exception {
		// requests is locked because the server's pool threads add to it while the test thread
		// reads it.
		server = Engine.serve(exchange -> {
			String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
			synchronized (requests) {
				requests.add(exchange.getRequestURI().getPath() + (since != null ? " since" : ""));
			}
			if (since != null) {
				Engine.reply(exchange, 304, null);
			} else {
				Engine.reply(exchange, 200, ("data of " + exchange.getRequestURI().getPath()).getBytes());
			}
		});
		app = Engine.surface(Engine.launch());
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Loads the URL and draws frames until its result; the load's nParam is host + 100. */
	private List<Object> load(String url, int host) {
		// host also serves as the expected number of finished loads, so within a test the calls
		// must use 1, 2, 3 in turn. For example, load(url, 3) draws frames until three done or
		// error records exist, then returns the done record whose first value is 3, or null if
		// that load failed.
		app.loadFile(url, host, 0, 0, 0, host + 100);
		Engine.frames(app, () -> Engine.of("nativeFileLoadDone").size() + Engine.of("nativeFileLoadError").size() >= host);
		for (List<Object> done : Engine.of("nativeFileLoadDone")) {
			if (done.get(0).equals(host)) {
				return done;
			}
		}
		return null;
	}

	@Test
	public void loadsReachTheEngineAndDownloadsAreCached() throws Exception {
		List<Object> asset = load("res://config.xml?v=2", 1);
		assertEquals(asList(1, 101), asset.subList(0, 2));
		assertTrue(((String) asset.get(2)).contains("<properties Greeting=\"hello\" />"));
		// With 6 and 7 the engine receives only the seven-character text version, and a param of
		// 0.
		app.loadFile("res://config.xml", 2, 6, 7, 0, 0);
		Engine.frame(app);
		assertEquals(asList(2, 0, "version"), Engine.of("nativeFileLoadDone").get(1));

		String url = Engine.url(server, "/a.bin");
		assertEquals(asList(3, 103, "data of /a.bin"), load(url, 3));
		assertEquals(asList(4, 104, "data of /a.bin"), load(url, 4));
		// The second load of the URL sends If-Modified-Since and gets a 304, yet the body is still
		// delivered from the cache.
		assertEquals(asList("/a.bin", "/a.bin since"), requests);

		// A path with no scheme that doesn't exist ends in nativeFileLoadError with the host and
		// the param 0.
		app.loadFile("/missing/file", 5, 0, 0, 0, 0);
		Engine.frame(app);
		assertEquals(asList(asList(5, 0)), Engine.of("nativeFileLoadError"));
	}

	@Test
	public void cancelledLoadsAreNeverReported() throws Exception {
		app.cancelFile(app.loadFile(Engine.url(server, "/c.bin"), 1, 0, 0, 0, 0));
		app.cancelFile(app.loadFile("res://config.xml", 2, 0, 0, 0, 0));
		app.loadFile(Engine.url(server, "/d.bin"), 3, 0, 0, 0, 0);
		// Twenty rounds of a 50 ms sleep and a frame give the third load time to arrive, and give
		// any cancelled load a chance to show up.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			Engine.frame(app);
		}
		assertEquals(asList(asList(3, 0, "data of /d.bin")), Engine.of("nativeFileLoadDone"));
		assertTrue(Engine.of("nativeFileLoadError").isEmpty());
		assertFalse(requests.contains("/c.bin"));
	}

	@Test
	public void musicPlaysTheCachedDownload() throws Exception {
		String url = Engine.url(server, "/song.mp3");
		load(url, 1);
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// playMusic on the downloaded URL returns 0, creates a single player, and starts playing.
		assertEquals(0, app.playMusic(url, 0));
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
	}

	@Test
	public void clearSystemCacheKeepsTheExceptions() throws Exception {
		String kept = Engine.url(server, "/kept.bin");
		String dropped = Engine.url(server, "/dropped.bin");
		load(kept, 1);
		load(dropped, 2);
		assertTrue(cacheFile(dropped).exists());
		// clearSystemCache(kept) deletes the cached downloads except the one for the URL passed
		// in.
		app.clearSystemCache(kept);
		assertTrue(cacheFile(kept).exists());
		assertFalse(cacheFile(dropped).exists());
	}

	private File cacheFile(String url) {
		// The cache path is a two-digit slot directory from getCacheSlotNum, so slot 5 gives 05/,
		// followed by the name from getURLCacheName.
		return new File(app.mFileLoader.mCacheDir, String.format("%02d/%s", TextKit.getCacheSlotNum(url), TextKit.getURLCacheName(url, null)));
	}
}
