/*
 * Acts as both the OpenGL surface and its renderer. Each frame, the render thread advances the
 * app, draws it, then sleeps to keep frames about mSleep milliseconds apart. A surface change
 * reinitializes the app at the new size and resumes EGL, while destroying the context pauses EGL.
 * Touches go straight to the app, and onOrientationChanged freezes updates until the next surface
 * change.
 */
package com.zennobex.android.jgxcore;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class HyperView extends GLSurfaceView implements GLSurfaceView.Renderer {

	private JNIApp mMainApp = null;
	private boolean bWaitingRotateDone = false;
	private long mTimer = 0;
	private long mNeedSleep = 0;
	private int	mSleep = 33;
	public HyperView(JNIApp app) {
		super(app.mMainActivity);
		mMainApp = app;
		// A custom factory is used so that the context requests OpenGL ES 1. From Honeycomb on,
		// the view also asks to keep the context across pauses.
		setEGLContextFactory(new ContextFactoryV1());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setPreserveEGLContextOnPause(true);
		}
		setRenderer(this);
		setFocusable(true);
	}

	public boolean onTouchEvent(MotionEvent evt) {
		return mMainApp.onTouchEvent(evt);
	}
	
	public void onDrawFrame(GL10 gl) {
		if (!bWaitingRotateDone) {
			mMainApp.update();
		}
		mMainApp.draw();
		// The sleep is the target minus the time since mTimer, which is stamped after the previous
		// frame's sleep. With mSleep 33 and 10 ms elapsed, the thread sleeps 23 ms; after 40 ms
		// the value is negative and no sleep occurs.
		mNeedSleep = mSleep - (System.currentTimeMillis() - mTimer);
		if (0 < mNeedSleep) {
			try {
				Thread.sleep(mNeedSleep);
			} catch (java.lang.InterruptedException ex) {
			}
		}
		mTimer = System.currentTimeMillis();
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		// bInited is read before initApp, so the loading dialog appears only when the app was
		// already initialised and is not extracting files. Message 1 shows the dialog before
		// onEGLResume and message 2 hides it afterwards.
		boolean bInited = mMainApp.bInited;
		mMainApp.initApp(w, h);
		if (bInited && !mMainApp.bExtractingFiles) {
			mOnResume.sendEmptyMessage(1);
		}
		mMainApp.onEGLResume();
		if (bInited && !mMainApp.bExtractingFiles) {
			mOnResume.sendEmptyMessage(2);
		}
		bWaitingRotateDone = false;
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mTimer = System.currentTimeMillis();
	}

	public void onSurfaceDestroyed() {
		mMainApp.onEGLPause();
	}
	
	public void onOrientationChanged() {
		bWaitingRotateDone = true;
	}
	
	public void setUpdateSpeed(int time) {
		// A negative value is clamped to 0, which turns the frame sleep off.
		mSleep = Math.max(0, time);
	}

    /**
     * Dialog calls are sent here from the render thread, so they run on the looper of the thread
     * that created this view.
     */
    private Handler mOnResume = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
            	String sLoading = mMainApp.getProperty("LoadingGame");
                if(sLoading!=null)
                	mMainApp.mDialog.showProgressDialog(sLoading, -1);
                else	
                	mMainApp.mDialog.showProgressDialog("Loading game, please wait...", -1);
                break;
            case 2:
            	mMainApp.mDialog.dimissProgressDialog();
                break;
            }
        }
    };
    
	private class ContextFactoryV1 implements EGLContextFactory {
		private int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
			// 0x3098 is the EGL_CONTEXT_CLIENT_VERSION attribute, and the value 1 requests an
			// OpenGL ES 1.x context.
			int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE };
			return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
		}

		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			egl.eglDestroyContext(display, context);
			// Destroying the context also pauses the app's EGL state through onEGLPause.
			onSurfaceDestroyed();
		}
	}
}
