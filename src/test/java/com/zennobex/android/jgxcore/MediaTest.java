/*
 * Exercises the app's media paths under Robolectric. Music plays through MediaPlayer shadows whose
 * lengths the tests set; the audio device is watched through an AudioTrack write listener; movies
 * play through a VideoView added to the game frame. Music time is advanced by idling the main
 * looper, and Engine.frame then lets the app report ends as recorded native calls.
 */
package com.zennobex.android.jgxcore;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.zennobex.android.IG2Platform.JSMainActivity;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ShadowApp.class, Engine.ShadowMusicPlayer.class, Engine.ShadowAudio.class, Engine.ShadowFileLoader.class})
public class MediaTest {
	@Test
	public void musicPlaysAtTheVolumeLoopsAndReportsDoneOnce() throws Exception {
		JNIApp app = Engine.surface(Engine.launch());
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Every track reports a 1000 ms length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		app.setMusicVolume(128);
		assertEquals(0, app.playMusic("res://sound.ogg", 1));
		ShadowMediaPlayer player = shadowOf(players.get(0));
		// Volume 128 gives exactly 0.5, that is 128 / 256.
		assertEquals(0.5f, player.getLeftVolume(), 0);
		assertTrue(players.get(0).isPlaying());

		// With a count of 1, no end is reported after 1100 ms, past one 1000 ms pass. It is
		// reported after 2100 ms, so the track plays a second time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Engine.frame(app);
		assertTrue(Engine.of("nativeMusicPlayDone").isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Engine.frame(app);
		// A second frame must not report the end again.
		Engine.frame(app);
		assertEquals(asList(asList("res://sound.ogg")), Engine.of("nativeMusicPlayDone"));

		assertEquals(0, app.playMusic("res://sound.ogg", -1));
		assertTrue(players.get(1).isLooping());
		// A count of -1 loops the track, and a missing asset makes playMusic return 1.
		assertEquals(1, app.playMusic("res://missing.ogg", 0));
	}

	@Test
	public void aSecondTrackStopsTheFirstAndOnlyItsEndIsReported() throws Exception {
		JNIApp app = Engine.surface(Engine.launch());
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// players.size() is 1 only while the first player is set up, so the first track lasts 1000
		// ms and later ones 5000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(players.size() == 1 ? 1000 : 5000, 0));
		app.playMusic("res://sound.ogg", 0);
		app.playMusic("res://sound.ogg?second", 0);
		// Starting the second track releases the first, whose end at 1000 ms must then go
		// unreported.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Engine.frame(app);
		assertTrue(Engine.of("nativeMusicPlayDone").isEmpty());
		assertTrue(players.get(1).isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		Engine.frame(app);
		// At 5100 ms the second track has ended, and its own URL is reported.
		assertEquals(asList(asList("res://sound.ogg?second")), Engine.of("nativeMusicPlayDone"));
	}

	@Test
	public void audioDeviceWritesTheEnginesBuffersAndSilenceWhilePaused() throws Exception {
		ActivityController<JSMainActivity> controller = Engine.launch();
		JNIApp app = controller.get().mMainApp;
		final byte[] last = new byte[1];
		final int[] writes = new int[1];
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
			synchronized (writes) {
				last[0] = data[data.length - 1];
				writes[0] = data.length;
			}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			// Each write is checked by its last byte: 7 for a buffer from the engine, 0 for the
			// silence written while the window lacks focus.
			app.resetAudioDevice(8000, 200, 1);
			app.startAudioDevice();
			assertTrue(Engine.until(() -> { synchronized (writes) { return last[0] == 7; } }));
			// Writes are 800 bytes with these device settings.
			assertEquals(800, writes[0]);
			controller.windowFocusChanged(false);
			assertTrue(Engine.until(() -> { synchronized (writes) { return last[0] == 0; } }));
			controller.windowFocusChanged(true);
			assertTrue(Engine.until(() -> { synchronized (writes) { return last[0] == 7; } }));

			app.stopAudioDevice();
			// The first sleep lets a write already under way land; after the reset, no write may
			// arrive.
			Thread.sleep(100);
			synchronized (writes) {
				writes[0] = 0;
			}
			Thread.sleep(100);
			assertEquals(0, writes[0]);
		} finally {
			// Stopping again and removing the listener keep the writer thread and the static
			// listener from reaching later tests.
			app.stopAudioDevice();
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	/** A track whose start waits for the test, as a slow device's would. */
	@Implements(AudioTrack.class)
	public static class HeldTrack extends ShadowAudioTrack {
		/**
		 * playing tells the test that play() has begun; go lets play() continue. Each latch fires
		 * only once.
		 */
		static final CountDownLatch playing = new CountDownLatch(1);
		static final CountDownLatch go = new CountDownLatch(1);

		@Implementation
		@Override
		protected void play() {
			playing.countDown();
			try {
				go.await();
			} catch (InterruptedException e) {
			}
			super.play();
		}
	}

	@Test
	@Config(shadows = {HeldTrack.class})
	public void aStopWhileTheTrackStartsEndsTheAudioLoop() throws Exception {
		JNIApp app = Engine.launch().get().mMainApp;
		final int[] writes = new int[1];
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
			synchronized (writes) {
				writes[0]++;
			}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			app.startAudioDevice();
			// Stops the device while play() is still blocked, then lets play() finish; no buffer
			// may be written after that.
			HeldTrack.playing.await();
			app.stopAudioDevice();
			HeldTrack.go.countDown();
			Thread.sleep(200);
			synchronized (writes) {
				assertEquals(0, writes[0]);
			}
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	@Test
	public void moviePlaysOverTheGameAndReportsItsEndAndTouches() throws Exception {
		JNIApp app = Engine.surface(Engine.launch());
		int children = app.mGameFrame.getChildCount();
		// The second number, 20, becomes the movie frame's top margin.
		app.playMovie("res://intro.mp4", 10, 20, 320, 240);
		Engine.until(() -> app.mGameFrame.getChildCount() > children);
		// The movie frame is the last child added to the game frame, and its first child is the
		// VideoView.
		FrameLayout movie = (FrameLayout) app.mGameFrame.getChildAt(app.mGameFrame.getChildCount() - 1);
		assertEquals(20, ((FrameLayout.LayoutParams) movie.getLayoutParams()).topMargin);
		VideoView video = (VideoView) movie.getChildAt(0);
		// The asset is played from a file on disk that has content.
		assertTrue(new java.io.File(shadowOf(video).getVideoPath()).length() > 0);
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		movie.performClick();
		assertEquals(1, Engine.await("nativeOnMovieTouched", 1).size());
		// Completion reports the end once and removes the movie frame.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(1, Engine.await("nativeOnMoviePlayDone", 1).size());
		assertEquals(children, app.mGameFrame.getChildCount());

		app.playMovie("res://intro.mp4", 0, 0, 320, 240);
		Engine.until(() -> app.mGameFrame.getChildCount() > children);
		// Stopping removes the frame without a second end report.
		app.stopMovie();
		Engine.until(() -> app.mGameFrame.getChildCount() == children);
		assertEquals(children, app.mGameFrame.getChildCount());
		assertFalse(Engine.of("nativeOnMoviePlayDone").size() > 1);
	}

	@Test
	public void downloadedMoviePlaysFromACopyWithoutTheCacheHeader() throws Exception {
		byte[] body = "the movie as the server sends it".getBytes();
		HttpServer server = Engine.serve(exchange -> Engine.reply(exchange, 200, body));
		try {
			JNIApp app = Engine.surface(Engine.launch());
			int children = app.mGameFrame.getChildCount();
			String url = Engine.url(server, "/intro.mp4");
			app.loadFile(url, 1, 0, 0, 0, 0);
			assertTrue(Engine.frames(app, () -> !Engine.of("nativeFileLoadDone").isEmpty()));
			app.playMovie(url, 0, 0, 320, 240);
			Engine.until(() -> app.mGameFrame.getChildCount() > children);
			VideoView video = (VideoView) ((FrameLayout) app.mGameFrame.getChildAt(children)).getChildAt(0);
			// The played file holds exactly the server's body, byte for byte.
			assertArrayEquals(body, Files.readAllBytes(Paths.get(shadowOf(video).getVideoPath())));
		} finally {
			server.stop(0);
		}
	}
}
