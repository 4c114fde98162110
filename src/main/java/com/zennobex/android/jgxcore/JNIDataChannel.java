/*
 * Wraps one TCP connection for native code, which is identified by the int handle passed back in
 * every native callback. connect resolves the address and starts the send thread. That thread
 * opens the socket, reports state 1 and only then starts the receive thread, so receiving never
 * begins before the socket exists. send only queues byte arrays, and the send thread drains the
 * queue every 10 ms. close sets the volatile flag that both loops poll; an error that happens
 * while that flag is unset is reported as state -1.
 */
package com.zennobex.android.jgxcore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Vector;

public class JNIDataChannel {
	/**
	 * 65536 bytes, used for the socket's send and receive buffers and as the starting size of each
	 * thread's working buffer.
	 */
	private final int KBufferSize = 1024 * 64;

	/**
	 * Written by close() and read by both threads, which stop looping and stop reporting errors
	 * once it is set.
	 */
	private volatile boolean bClosed = false;

	private volatile Socket oSocket = null;

	private InetAddress oAddr = null;

	int iPort = 80;

	private Thread oSendThread = null;

	private Thread oRecvThread = null;

	/**
	 * Guarded by synchronizing on the list itself; send appends at the end and the send thread
	 * removes from the front, so packets go out in queue order.
	 */
	private Vector<byte[]> vSendList = new Vector<byte[]>();

	/**
	 * Opaque handle given by the constructor and passed back unchanged in every native callback.
	 */
	private int iCObject = 0;

	public JNIDataChannel(int iCObject) {
		this.iCObject = iCObject;
	}

	/**
	 * Accepts "host:port" or a bare host; a bare host keeps the default port 80. Any failure here,
	 * such as a bad port, is reported as state -1 and no thread starts.
	 */
	public void connect(String sAddr) {
		int idx = sAddr.indexOf(':');
		try {
			if (-1 != idx) {
				oAddr = InetAddress.getByName(sAddr.substring(0, idx));
				iPort = Integer.parseInt(sAddr.substring(idx + 1));
			} else {
				oAddr = InetAddress.getByName(sAddr);
			}

			oSendThread = new Thread(oSendFunc);
			oRecvThread = new Thread(oRecvFunc);
			oSendThread.start();
		} catch (Exception e) {
			nativeOnStateChange(iCObject, -1);
		}
	}

	public void close() {
		bClosed = true;
		oSendThread = null;
		oRecvThread = null;
		try {
			oSocket.close();
		} catch (Exception e) {
		}
		oSocket = null;
	}

	public void send(byte[] oData) {
		synchronized (vSendList) {
			vSendList.addElement(oData);
		}
	}

	private Runnable oSendFunc = new Runnable() {
		@Override
		public void run() {
			byte oBuffer[] = new byte[KBufferSize];
			try {
				oSocket = new Socket();
				// Reads time out after 120000 ms (2 minutes); the receive loop catches the timeout
				// and reads again, so an idle link is not dropped.
				oSocket.setSoTimeout(120000);
				oSocket.setTcpNoDelay(true);
				oSocket.setKeepAlive(true);
				oSocket.setSendBufferSize(KBufferSize);
				oSocket.setReceiveBufferSize(KBufferSize);
				// A timeout of 0 makes connect wait without limit for the peer.
				oSocket.connect(new InetSocketAddress(oAddr, iPort), 0);

				// If close() came during the connect, state 1 is not reported.
				if (!bClosed) {
					nativeOnStateChange(iCObject, 1);
				}

				oRecvThread.start();

				OutputStream os = oSocket.getOutputStream();
				while (!bClosed) {
					if (oSocket.isConnected()
							&& !oSocket.isOutputShutdown()) {
						int iSendLen = 0;
						synchronized (vSendList) {
							// Packs queued packets into one write. For example, with 40000 and
							// 30000 bytes queued, the first is copied; 40000 + 30000 > 65536 stops
							// the loop, and the second goes out on the next pass 10 ms later.
							while (vSendList.size() > 0) {
								byte[] oData = vSendList.firstElement();
								// The first packet of a pass is always taken, whatever its size,
								// so an oversized packet cannot block the queue.
								if (iSendLen != 0
										&& oData.length + iSendLen > KBufferSize)
									break;
								vSendList.remove(0);
								// A packet over KBufferSize goes alone, in a buffer of its size.
								if (oData.length > oBuffer.length)
									oBuffer = new byte[oData.length];
								System.arraycopy(oData, 0, oBuffer, iSendLen,
										oData.length);
								iSendLen += oData.length;
							}
						}
						if (iSendLen > 0) {
							os.write(oBuffer, 0, iSendLen);
							os.flush();
						}
					}
					try {
						// The 10 ms sleep bounds how long a queued packet waits and keeps the loop
						// from spinning.
						Thread.sleep(10);
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				if (!bClosed) {
					nativeOnStateChange(iCObject, -1);
				}
			} finally {
				// A close() that came before the socket was made could not close it.
				if (bClosed) {
					try {
						oSocket.close();
					} catch (Exception e) {
					}
				}
			}
		}
	};

	private Runnable oRecvFunc = new Runnable() {
		@Override
		public void run() {
			try {
				byte oBuffer[] = new byte[KBufferSize];
				InputStream is = null;
				try {
					is = oSocket.getInputStream();
				} catch (IOException e) {
				}
				while (!bClosed) {
					if (oSocket.isConnected()
							&& !oSocket.isInputShutdown()) {
						try {
							// Blocks for at most the 2-minute socket timeout.
							int iRecvLen = is.read(oBuffer);
							// The end of the stream is the peer closing, reported as an error.
							if (iRecvLen < 0) {
								throw new IOException("Closed by peer");
							}
							if (iRecvLen > 0 && !bClosed) {
								// oBuffer is refilled by the next read, so only the first iRecvLen
								// bytes of this call are current.
								nativeOnRecvData(iCObject, oBuffer, iRecvLen);
							}
						} catch (SocketTimeoutException e) {

						} catch (IOException e) {
							if (!bClosed) {
								nativeOnStateChange(iCObject, -1);
							}
							break;
						}
					}
					try {
						Thread.sleep(10);
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				if (!bClosed) {
					nativeOnStateChange(iCObject, -1);
				}
			}
		}
	};

	private native void nativeOnRecvData(int iCObject, byte[] oData,
			int iRecvLen);

	private native void nativeOnStateChange(int iCObject, int iState);
}
