/*
 * Runs JNIDataChannel against a real loopback socket, with the channel's native callbacks recorded
 * by Engine.ShadowDataChannel. State changes arrive as (channel id, state). This test sees 1 once
 * connected, and -1 when the peer closes or the address can't be used.
 */
package com.zennobex.android.jgxcore;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ShadowDataChannel.class})
public class JNIDataChannelTest {
	@Test
	public void connectsSendsReceivesAndReportsThePeerClosing() throws Exception {
		JNIApp app = Engine.launch().get().mMainApp;
		// Port 0 picks a free port, and a backlog of 1 allows one pending connection, which is all
		// the test makes.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			JNIDataChannel channel = (JNIDataChannel) app.createDataChannel(7);
			channel.connect("127.0.0.1:" + server.getLocalPort());
			Socket peer = server.accept();
			assertEquals(asList(7, 1), Engine.await("nativeOnStateChange", 1).get(0));

			channel.send("ab".getBytes());
			channel.send("cd".getBytes());
			InputStream in = peer.getInputStream();
			byte[] received = new byte[4];
			// A single read may return fewer bytes than asked for, so reading loops until the four
			// bytes of both sends are in. They arrive in send order, as abcd.
			for (int read = 0; read < 4; ) {
				read += in.read(received, read, 4 - read);
			}
			assertEquals("abcd", new String(received));
			// 100 KB goes out in one send and must arrive whole. The 5 s socket timeout makes
			// readFully fail the test instead of hanging if bytes go missing.
			byte[] big = new byte[100 * 1024];
			Arrays.fill(big, (byte) 'b');
			channel.send(big);
			peer.setSoTimeout(5000);
			byte[] bigReceived = new byte[big.length];
			new DataInputStream(in).readFully(bigReceived);
			assertArrayEquals(big, bigReceived);

			peer.getOutputStream().write("xyz".getBytes());
			// Bytes the peer writes reach the engine tagged with the channel id 7.
			assertEquals(asList(asList(7, "xyz")), Engine.await("nativeOnRecvData", 1));

			peer.close();
			assertEquals(asList(7, -1), Engine.await("nativeOnStateChange", 2).get(1));
			channel.close();
		}

		// an address that names no port is reported as failed
		((JNIDataChannel) app.createDataChannel(8)).connect("127.0.0.1:http");
		// This channel's failure is the third state change recorded in the test.
		assertEquals(asList(8, -1), Engine.await("nativeOnStateChange", 3).get(2));
	}
}
