package com.zennobex.android.jgxcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JNIStreamTest {
	@Test
	public void assetsAndFilesAreReadSoughtAndTold() throws Exception {
		JNIApp app = Engine.launch().get().mMainApp;
		JNIStream asset = (JNIStream) app.openFileStream("res://config.xml", 0);
		assertEquals("<?xml", new String(asset.read(5)));
		asset.seek(6, 0);
		assertEquals("version", new String(asset.read(7)));
		// Seeking to 6 and reading 7 bytes leaves the position at 13.
		assertEquals(13, asset.tell());

		File file = File.createTempFile("stream", ".dat");
		Files.write(file.toPath(), "abcdef".getBytes());
		JNIStream stream = (JNIStream) app.openFileStream(file.getPath(), 0);
		stream.seek(2, 0);
		stream.seek(1, 1);
		// Position 2 plus 1 gives 3, where "de" starts; the next read asks for 10 bytes but gets
		// only the one left.
		assertEquals("de", new String(stream.read(2)));
		assertEquals("f", new String(stream.read(10)));
		stream.seek(0, 2);
		assertEquals(6, stream.tell());

		assertNull(app.openFileStream("res://missing.xml", 0));
	}
}
