/*
 * Collects Android input (keys, touches and accelerometer readings) and replays it to the app
 * whenever DispatchEvent is called. Key and pen events are appended to a linked queue of KeyStub
 * nodes guarded by oKeyStubLock. Dispatched nodes are linked back onto a free list for reuse. A
 * move for a pointer merges into the last queued node when that node is a move for the same
 * pointer, so only the newest position is delivered. Each accelerometer sample overwrites three
 * fields and sets a flag, so one dispatch sees only the latest sample.
 */
package com.zennobex.android.jgxcore;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class JNIEvent implements SensorEventListener {
	private JNIApp mMainApp = null;

	private SensorManager mSensorMgr = null;

	private Sensor mSensor = null;

	private float mAccX = 0.0f;

	private float mAccY = 0.0f;

	private float mAccZ = 0.0f;

	/**
	 * Set by each sensor sample and cleared by DispatchEvent once it has forwarded the values.
	 */
	private boolean mRecvAccEvent = false;

	public JNIEvent(JNIApp oMainApp) {
		mMainApp = oMainApp;
		mSensorMgr = (SensorManager) oMainApp.mMainActivity
				.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void startAcc() {
		mSensorMgr.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void stopAcc() {
		mSensorMgr.unregisterListener(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys are handled only while the GL view exists and no dialog is shown; returning false
		// otherwise leaves the key to Android's default handling.
		if (mMainApp.mGLView != null && !mMainApp.mDialog.mShowDialog) {
			int iKey;
			// Maps keys to negative codes: -1 to -4 for d-pad up, down, left and right, -5 for
			// centre or space, -7 for back and -8 for menu. Any other key returns false.
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				iKey = -7;
				break;
			case KeyEvent.KEYCODE_MENU:
				iKey = -8;
				break;
			case KeyEvent.KEYCODE_SPACE:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				iKey = -5;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				iKey = -1;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				iKey = -2;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				iKey = -3;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				iKey = -4;
				break;
			default:
				return false;
			}

			AddKeyEvent(KeyStub.KEYDOWN, iKey);
			return true;
		}
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mMainApp.mGLView != null && !mMainApp.mDialog.mShowDialog) {
			int iKey;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				iKey = -7;
				break;
			case KeyEvent.KEYCODE_MENU:
				iKey = -8;
				break;
			case KeyEvent.KEYCODE_SPACE:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				iKey = -5;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				iKey = -1;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				iKey = -2;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				iKey = -3;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				iKey = -4;
				break;
			default:
				return false;
			}

			AddKeyEvent(KeyStub.KEYUP, iKey);
			return true;
		}
		return false;
	}

	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (mMainApp.mGLView != null && !mMainApp.mDialog.mShowDialog) {
			int iKey;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				iKey = -7;
				break;
			case KeyEvent.KEYCODE_MENU:
				iKey = -8;
				break;
			case KeyEvent.KEYCODE_SPACE:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				iKey = -5;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				iKey = -1;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				iKey = -2;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				iKey = -3;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				iKey = -4;
				break;
			default:
				return false;
			}

			AddKeyEvent(KeyStub.KEYREPEAT, iKey);
			return true;
		}
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_MOVE == event.getAction()) { // Compress all the
															// events
			int iPointerCount = event.getPointerCount();
			// Queues every pointer in the move; AddPenEvent merges each one into the last queued
			// node when that node is a move for the same pointer.
			for (int idx = 0; idx < iPointerCount; idx++) {
				AddPenEvent(event.getPointerId(idx), KeyStub.PENMOVE,
						(int) event.getX(idx), (int) event.getY(idx),
						(int) event.getSize(idx));
			}
			return true;
		}

		// Down and up actions are matched for pointer indices 0 to 2 only; actions for other
		// indices are not queued but still return true.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_1_DOWN:
			AddPenEvent(event.getPointerId(0), KeyStub.PENDOWN, (int) event
					.getX(), (int) event.getY(), (int) event.getSize());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_1_UP:
			AddPenEvent(event.getPointerId(0), KeyStub.PENUP,
					(int) event.getX(), (int) event.getY(),
					(int) event.getSize());
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			AddPenEvent(event.getPointerId(1), KeyStub.PENDOWN, (int) event
					.getX(1), (int) event.getY(1), (int) event.getSize(1));
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
			AddPenEvent(event.getPointerId(1), KeyStub.PENUP,
					(int) event.getX(1), (int) event.getY(1),
					(int) event.getSize(1));
			break;
		case MotionEvent.ACTION_POINTER_3_DOWN:
			AddPenEvent(event.getPointerId(2), KeyStub.PENDOWN,
					(int) event.getX(2), (int) event.getY(2),
					(int) event.getSize(2));
			break;
		case MotionEvent.ACTION_POINTER_3_UP:
			AddPenEvent(event.getPointerId(2), KeyStub.PENUP,
					(int) event.getX(2), (int) event.getY(2),
					(int) event.getSize(2));
			break;
		}
		return true;
	}

	/**
	 * Queue node for one event. iEvent holds a KEY value (0x0 to 0x2) or a PEN value (0x10 to
	 * 0x12), and DispatchEvent routes on it. oNext links the node into either the pending queue or
	 * the free list.
	 */
	public class KeyStub {
		public static final int KEYDOWN = 0x00000000;

		public static final int KEYUP = 0x00000001;

		public static final int KEYREPEAT = 0x00000002;

		public static final int PENDOWN = 0x00000010;

		public static final int PENUP = 0x00000011;

		public static final int PENMOVE = 0x00000012;

		public int iKey = 0;

		public int iEvent = -1;

		public int id = 0;

		public int x = 0;

		public int y = 0;

		public int size = 0;

		public KeyStub oNext = null;
	}

	private KeyStub oKeyStubFirst = null;

	private KeyStub oKeyStubLast = null;

	private KeyStub oKeyStubFree = null;

	private final Object oKeyStubLock = new Object();

	private void AddKeyEvent(int iEvent, int iKey) {
		synchronized (oKeyStubLock) {
			// Takes the head of the free list, or a new node when the list is empty.
			KeyStub oKeyStub = oKeyStubFree;
			if (oKeyStub == null) {
				oKeyStubFree = new KeyStub();
				oKeyStub = oKeyStubFree;
			}
			oKeyStubFree = oKeyStub.oNext;

			oKeyStub.iEvent = iEvent;
			oKeyStub.iKey = iKey;
			oKeyStub.oNext = null;
			if (oKeyStubLast != null) {
				oKeyStubLast.oNext = oKeyStub;
			}
			oKeyStubLast = oKeyStub;
			if (oKeyStubFirst == null) {
				oKeyStubFirst = oKeyStub;
			}
		}
	}

	private void AddPenEvent(int id, int iEvent, int x, int y, int size) {
		KeyStub oKeyStub;
		// Merges only into the very last node. For moves A, A, B, A, three nodes are queued: A
		// with the second A position, then B, then A.
		if (KeyStub.PENMOVE == iEvent) {
			synchronized (oKeyStubLock) {
				oKeyStub = oKeyStubLast;
				if (oKeyStub != null) {
					if (oKeyStubLast.iEvent == KeyStub.PENMOVE
							&& oKeyStubLast.id == id) {
						oKeyStubLast.x = x;
						oKeyStubLast.y = y;
						oKeyStubLast.size = size;
						return;
					}
				}
			}
		}

		synchronized (oKeyStubLock) {
			oKeyStub = oKeyStubFree;
			if (oKeyStub == null) {
				oKeyStubFree = new KeyStub();
				oKeyStub = oKeyStubFree;
			}
			oKeyStubFree = oKeyStub.oNext;

			oKeyStub.iEvent = iEvent;
			oKeyStub.id = id;
			oKeyStub.x = x;
			oKeyStub.y = y;
			oKeyStub.size = size;
			oKeyStub.oNext = null;
			if (oKeyStubLast != null) {
				oKeyStubLast.oNext = oKeyStub;
			}
			oKeyStubLast = oKeyStub;
			if (oKeyStubFirst == null) {
				oKeyStubFirst = oKeyStub;
			}
		}
	}

	public void DispatchEvent() {
		if (mRecvAccEvent) {
			mRecvAccEvent = false;
			// Values are divided by 10 and Z is negated, so a Z reading of 9.81 reaches onAccEvent
			// as -0.981.
			mMainApp.onAccEvent(((double) mAccX) / 10.0f, ((double) mAccY)
					/ 10.0f, ((double) -mAccZ) / 10.0f);
		}

		// Callbacks run while the lock is held, so Add*Event calls from other threads wait until
		// dispatch ends.
		synchronized (oKeyStubLock) {
			KeyStub oKeyStub = oKeyStubFirst;
			while (oKeyStub != null) {
				switch (oKeyStub.iEvent) {
				case KeyStub.KEYDOWN:
				case KeyStub.KEYUP:
				case KeyStub.KEYREPEAT:
					mMainApp.onKeyEvent(oKeyStub.iEvent, oKeyStub.iKey);
					break;
				case KeyStub.PENDOWN:
				case KeyStub.PENMOVE:
				case KeyStub.PENUP:
					mMainApp.onPenEvent(oKeyStub.id, oKeyStub.iEvent, oKeyStub.x,
							oKeyStub.y, oKeyStub.size);
					break;
				}
				oKeyStub = oKeyStub.oNext;
			}

			// The dispatched chain is linked after the free-list head, and the queue is then
			// emptied for new events.
			if (oKeyStubFree != null)
				oKeyStubFree.oNext = oKeyStubFirst;
			else
				oKeyStubFree = oKeyStubFirst;
			oKeyStubFirst = null;
			oKeyStubLast = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only the newest sample is kept; a sample that comes between dispatches overwrites the
		// one before.
		mAccX = event.values[SensorManager.DATA_X];
		mAccY = event.values[SensorManager.DATA_Y];
		mAccZ = event.values[SensorManager.DATA_Z];
		mRecvAccEvent = true;
	}
}
