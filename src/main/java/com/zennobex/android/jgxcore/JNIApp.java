/*
 * Bridges an Android activity and a native engine reached through JNI. It builds the view tree and
 * helper subsystems, forwards lifecycle and input events inward, and exposes services the native
 * side calls back into, such as files, HTTP, audio, dialogs, ads, notifications and movie
 * playback. Startup runs in a fixed order: onCreate builds views and event, audio and dialog
 * helpers, then initApp creates the HTTP and file loaders, pushes device properties and the asset
 * config to native code, and starts a worker that unpacks cache.zip once per app version. When the
 * worker ends, a main-looper handler queues onExtractCacheFileDone on the GL thread, which calls
 * nativeInit. update and draw run per frame and are gated by bInited.
 */
package com.zennobex.android.jgxcore;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/*
 * Wrapper between the Android activity and the native app
 */
public class JNIApp
{
	/**
	 * Request code for started activities; onActivityResult hands every result to mDialog whatever
	 * its code.
	 */
	public static final int ACTIVETY_CODE_MO9PURCHASE	= 100;

	/**
	 * Set by onCreate; nearly every method dereferences it, so onCreate must run before anything
	 * else.
	 */
	public Activity mMainActivity = null;
    public AssetManager mAssetManager = null;
	
	/**
	 * mEvent, mAdSystem, mAudio, mMusicPlayer and mDialog are created in onCreate; mHttpHub,
	 * mFileLoader and mGraphUtils stay null until initApp, so calls that reach them earlier throw
	 * NullPointerException.
	 */
	public JNIAdSystem mAdSystem = null;
	public JNIEvent mEvent = null;
	public JNIAudio mAudio = null;
	public JNIMusicPlayer mMusicPlayer = null;
	public JNIDialog mDialog = null;
	public JNIHttpHub mHttpHub = null;
	public JNIFileLoader mFileLoader = null;
	public JNIGraphUtils mGraphUtils = null;
	/**
	 * Created as the last step of onCreate.
	 */
	public LocalPushNotification mLocalPushNotification = null;
	
	/**
	 * The wake lock is held only while the window has focus; see onWindowFocusChanged.
	 */
	private PowerManager mPowerManager = null;
	private PowerManager.WakeLock mWakeLock = null;
	
	/**
	 * mMainLayout holds mGameFrame, which holds mGLView at index 0 with any movie overlay above
	 * it; mBackGround is added to mMainLayout only while files are being extracted.
	 */
	public RelativeLayout mMainLayout = null;
	public FrameLayout mGameFrame = null;
	/**
	 * Non-null only between extract message 0 and message 4.
	 */
	public ImageView mBackGround = null;
	public HyperView mGLView = null;
	
	/**
	 * Gates update, draw and input forwarding; initApp and onExtractCacheFileDone set it, and
	 * freeApp clears it so initApp can run again.
	 */
	public boolean bInited = false;
	/**
	 * Written only by the extraction worker thread around doExtractCacheFile.
	 */
	public boolean bExtractingFiles = false;
	/**
	 * Set by exitApp and acted on at the end of the next update, so shutdown always happens on the
	 * update thread after a full nativeUpdate.
	 */
	public boolean bQuit = false;
	
	/**
	 * Names the per-version flag file in the cache directory; for example, version code 12 gives
	 * "v12.dat". It stays 0 if the package lookup fails.
	 */
	public int mVersionCode = 0;
	
	/**
	 * Java-side strings that are never sent to native code; they supply the font asset and the
	 * texts for the progress and error dialogs. Being a Hashtable, a null key or value passed to
	 * setProperty throws NullPointerException.
	 */
	private Hashtable<String, String> mProperties = new Hashtable<String, String>();
	
	/**
	 * mFilePath and mReceiveFileOpened hand a picked file from onOpenOrTakeDone over to the next
	 * update.
	 */
	private String mFilePath = "";
	private boolean mReceiveFileOpened = false;
	/**
	 * Kept from initApp until extraction ends, when onExtractCacheFileDone passes them to
	 * nativeInit.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Fraction from 0 to 1; it reads 0 until the first battery broadcast arrives.
	 */
	private float mBatteryLevel = 0.0f;
	/**
	 * Registered in onResume and unregistered in onPause, so the level only updates while the
	 * activity is resumed.
	 */
	private BroadcastReceiver mBatteryInfoRecver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 0);
				// A missing scale extra yields 0, and that case keeps the old level instead of
				// dividing by zero. For example, level 45 and scale 100 gives 0.45, computed in
				// float so it isn't truncated to 0.
				if (scale != 0) {
					mBatteryLevel = (float)level / (float)scale;
				}
			}
		}
	};
	
	/**
	 * Returns null when the key was never set.
	 */
	public String getProperty(String key)
	{
		return mProperties.get(key);
	}
	
	public void setProperty(String key, String value)
	{
		mProperties.put(key, value);
	}
	/**
	 * Below Android Q it uses the telephony device id and falls back to ANDROID_ID when that is
	 * empty or no telephony service exists. From Q on, it always uses ANDROID_ID, since the
	 * telephony id is restricted there. Any exception yields "" instead of propagating.
	 */
	public static String getDeviceId(Context context)
	{
		String ret = "";
		try {

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    ret = tm.getDeviceId();
                    if (TextUtils.isEmpty(ret)) {
                        ret = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    }
                } else {
                    ret = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }
            }else {
				ret = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = "";
		}
		return ret;
	}
	/**
	 * Runs its body only while bInited is false. The order matters: mFileLoader must exist before
	 * TempPath is read, readConfig needs mFileLoader, mHttpHub and mVersionCode, and extraction
	 * starts last.
	 */
	public void initApp(int width, int height)
	{
		if (!bInited) {
			mHttpHub = new JNIHttpHub(this);
			mHttpHub.initThread(3);
			mGraphUtils = new JNIGraphUtils();
			mFileLoader = new JNIFileLoader(this);

			//font face
			String fontFile = getProperty("FontName");
			// A bad or missing font asset is logged, and the graph utils keep their default face.
			if (!TextUtils.isEmpty(fontFile)) {
				try {
					mGraphUtils.setFontFace(Typeface.createFromAsset(mMainActivity.getAssets(), fontFile));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			//device infos
			String deviceId = null;
			// The MAC address is used only when Wi-Fi connection info is available and the address
			// is non-empty.
			String macAddress = null;
			WifiManager wifiService = (WifiManager) mMainActivity.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = null;
			if (wifiService != null) {
				wifiInfo = wifiService.getConnectionInfo();
			}

			// get mac address
			if (wifiInfo != null) {
				String macAdd = wifiInfo.getMacAddress();
				if (!TextUtils.isEmpty(macAdd))
					macAddress = macAdd;
			}

			// get imei
			deviceId = getDeviceId(mMainActivity);
			if (!TextUtils.isEmpty(macAddress)) {
				nativeAddProperty("MACADDR", macAddress);
			}
			// IMEI falls back to the MAC address; if both are empty, no IMEI property is sent at
			// all.
			if (!TextUtils.isEmpty(deviceId)) {
				nativeAddProperty("IMEI", deviceId);
			}
			else if (!TextUtils.isEmpty(macAddress)) {
				nativeAddProperty("IMEI", macAddress);
			}
			
			// The DeviceID property carries the SDK level as a decimal string, for example "29".
			nativeAddProperty("DeviceID", String.format("%d", Build.VERSION.SDK_INT));
			
			// Taken from the Java package of the activity class, which is also the name used for
			// the version lookups below.
			String strPackageName = mMainActivity.getClass().getPackage().getName();
			nativeAddProperty("Identifier", strPackageName);
			
			// Stays "0" if the package lookup throws.
			String strVersionName = "0";
			try {
				strVersionName = mMainActivity.getPackageManager().getPackageInfo(strPackageName, 0).versionName;
			}
			catch (Exception e) {
			}
			nativeAddProperty("AppVersion", strVersionName);
			
			nativeAddProperty("TempPath", mFileLoader.mTempDir.getAbsolutePath());
			nativeAddProperty("HasCamera", "yes");
			
			// syncContext must run before getOpenUDIDInContext so the id exists for this context.
			OpenUDID.syncContext(mMainActivity.getApplicationContext());
			nativeAddProperty("OpenUDID", OpenUDID.getOpenUDIDInContext());
			
			nativeAddProperty("DeviceModel", Build.MODEL);
			
			try {
				mVersionCode = mMainActivity.getPackageManager().getPackageInfo(strPackageName, 0).versionCode;
			}
			catch (Exception e) {				
			}

			// Must follow the mVersionCode lookup, because readConfig checks the v<code>.dat flag
			// to decide whether to seed cookies.
			readConfig("res/config.xml");
			
			mWidth = width;
			mHeight = height;
			bInited = true;
			
			//extract files
			extractCacheFile();
		}
	}
	
	/**
	 * Runs on the GL thread, queued through extractfiledone. Portrait-family requested
	 * orientations pass 1 to nativeInit and landscape-family ones pass 2. Any other value, such as
	 * unspecified or full sensor, calls no nativeInit. For example, SENSOR_LANDSCAPE leads to
	 * nativeInit(mWidth, mHeight, 2).
	 */
	public void onExtractCacheFileDone()
	{
		if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == mMainActivity.getRequestedOrientation()
			|| ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT == mMainActivity.getRequestedOrientation()
			|| ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT == mMainActivity.getRequestedOrientation()
			|| ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT == mMainActivity.getRequestedOrientation()) {
			nativeInit(mWidth, mHeight, 1);
		}
		else if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == mMainActivity.getRequestedOrientation()
			|| ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == mMainActivity.getRequestedOrientation()
			|| ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE == mMainActivity.getRequestedOrientation()
			|| ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE == mMainActivity.getRequestedOrientation()) {
			nativeInit(mWidth, mHeight, 2);
		}
		
		bInited = true;
	}
	
	/**
	 * Frees native state before stopping the HTTP threads, then resets both flags so a later
	 * initApp starts fresh.
	 */
	public void freeApp()
	{
		nativeFree();
		mHttpHub.freeThreads();
		bQuit = false;
		bInited = false;
	}
	
	/**
	 * Per-frame order: queued events, HTTP results, file-loader callbacks and music completion all
	 * reach native code before nativeUpdate runs, and quit is checked last.
	 */
	public void update()
	{
		if (bInited) {
			mEvent.DispatchEvent();			
			mHttpHub.Update();
			mFileLoader.update();
			mMusicPlayer.checkDone();
			
			// The flag is cleared before the notify, so each onOpenOrTakeDone produces at most one
			// callback. A missing file reports length 0, and the length is cast to int.
			if (mReceiveFileOpened) {
				mReceiveFileOpened = false;
				try {
					File file = new File(mFilePath);
					nativeOnFileOpened(mFilePath, (int)file.length());
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			nativeUpdate();
			
			// freeApp runs before finish so native resources are released while the GL context is
			// still in use by this thread.
			if (bQuit) {
				freeApp();
				mMainActivity.finish();
			}
		}
	}
	
	public void draw()
	{
		if (bInited) {
			nativeDraw();
		}
	}
	
	/**
	 * Input that arrives before initialisation completes is dropped, not queued.
	 */
	public void onKeyEvent(int nKeyCode, int nKeyFlag)
	{
		if (bInited) {
			nativeKeyEvent(nKeyCode, nKeyFlag);
		}
	}
	
	public void onPenEvent(int nEventType, int x, int y, int nDeviceId, int timeStamp)
	{
		if (bInited) {
			nativePenEvent(nEventType, x, y, nDeviceId, timeStamp);
		}
	}
	
	public void onAccEvent(double x, double y, double z)
	{
		if (bInited) {
			nativeAccEvent(x, y, z);
		}
	}
	
	/**
	 * Unlike the input methods, the EGL and line-input callbacks are not gated by bInited.
	 */
	public void onEGLResume()
	{
		nativeOnResume();
	}
	
	public void onEGLPause()
	{
		nativeOnPause();
	}

	public void onLineInput(int inputid, String text)
	{
		nativeOnLineInput(inputid, text);
	}
	
	/**
	 * Only records the path; native code is told on the next update.
	 */
	public void onOpenOrTakeDone(String strFilePath)
	{
		mReceiveFileOpened = true;
		mFilePath = strFilePath;
	}
	
	/*
	 Activity events
	 */
	
	public void onCreate(Activity activity)
	{
		// The activity must be stored first, because every view and helper below is built from it.
		mMainActivity = activity;
        mAssetManager = mMainActivity.getAssets();

        mMainLayout = new RelativeLayout(mMainActivity);
		mMainLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mMainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		mGameFrame = new FrameLayout(mMainActivity);
		mGameFrame.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// The GL view sits at index 0 so the movie overlay added later draws above it.
		mGLView = new HyperView(this);
		mGLView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mGameFrame.addView(mGLView, 0);
		
		mMainLayout.addView(mGameFrame);
		
		mEvent = new JNIEvent(this);
		mAdSystem = new JNIAdSystem(this);
        mAudio = new JNIAudio();
		mMusicPlayer = new JNIMusicPlayer(this);
		mDialog = new JNIDialog(this);
		
		// The layout is shown before LocalPushNotification is created, which is the final step.
		mMainActivity.setContentView(mMainLayout);

		mLocalPushNotification = new LocalPushNotification(mMainActivity);
    }
	
	/**
	 * Frees ads and clears the running flag but does not call freeApp; native teardown happens
	 * only through exitApp and update.
	 */
	public void onDestroy()
	{
		mAdSystem.freeAd();
		
		AlarmReceiver.mAppRunning = false;
	}
	
	public void onResume()
	{
		mDialog.onResume();
		
		mGLView.onResume();
		
		IntentFilter batteryIntentFilter = new IntentFilter();
		batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// Battery-changed is a sticky broadcast, so registering also delivers the current level at
		// once.
		mMainActivity.registerReceiver(mBatteryInfoRecver, batteryIntentFilter);
	}
	
	public void onPause()
	{
		mDialog.onPause();
		
		mGLView.onPause();
		
		// Must pair with the registration in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		mMainActivity.unregisterReceiver(mBatteryInfoRecver);
	}
	
	public Dialog onCreateDialog(int nId)
	{
		return mDialog.onCreateDialog(nId);
	}
	
	public void onPrepareDialog(int nId, Dialog dialog)
	{
		mDialog.onPrepareDialog(nId, dialog);
	}
	
    /**
     * Audio, music and the dim wake lock follow window focus rather than onPause and onResume, so
     * they also pause while a dialog covers the window.
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
		if (hasFocus) {
			if (mAudio != null)
				mAudio.onResume();
			if (mMusicPlayer != null)
				mMusicPlayer.onResume();
			enableDimWakeLock();
			
			AlarmReceiver.mAppRunning = true;
		}
		else {
			if (mAudio != null)
				mAudio.onPause();
			if (mMusicPlayer != null)
				mMusicPlayer.onPause();
			disableDimWakeLock();

			AlarmReceiver.mAppRunning = false;
		}
    }
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		mDialog.onActivityResult(requestCode, resultCode, data);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mEvent.onKeyDown(keyCode, event);
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mEvent.onKeyUp(keyCode, event);
	}
	
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
    	return mEvent.onKeyLongPress(keyCode, event);
    }
    
    public boolean onTouchEvent(MotionEvent event)
    {
    	return mEvent.onTouchEvent(event);
    }
	
	/*
	 Native calls
	 */
	
	private native void nativeInit(int w, int h, int landscape);
	
	private native void nativeFree();
	
	private native void nativeUpdate();
	
	private native void nativeDraw();
	
	private native void nativeKeyEvent(int code, int flag);
	
	private native void nativeAccEvent(double x, double y, double z);
	
	private native void nativePenEvent(int eventType, int pointNum, int pointId, int x, int y);
	
	/**
	 * Public so other classes in the package can notify native code directly.
	 */
	public native void nativeOnPause();
	
	public native void nativeOnResume();
	
	public native void nativeOnLineInput(int inputid, String input);
	
	/**
	 * Sends one key/value string pair to native code; used during initApp and for every attribute
	 * in the config's properties node.
	 */
	private native void nativeAddProperty(String propName, String prop);
	
	public native void nativeOnFileOpened(String strFilePath, int nPathLen);
	
	public native void nativeOnMoviePlayDone();
	
	public native void nativeOnMovieTouched();
	
	/*
	 Simple operations
	 */
	
	public void exitApp()
	{
		// Only sets flags; the actual teardown runs in the next update. The extraction worker also
		// calls this when unpacking fails.
		AlarmReceiver.mAppRunning = false;
		bQuit = true;
	}
	
	/**
	 * Opens any URI with ACTION_VIEW; when no activity can handle it, the exception is logged and
	 * nothing else happens.
	 */
	public void shellExec(String strUrl)
	{
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
			mMainActivity.startActivity(intent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setUpdateSpeed(int nSpeed)
	{
		// Guarded because mGLView exists only after onCreate.
		if (mGLView != null)
			mGLView.setUpdateSpeed(nSpeed);
	}
	
	/**
	 * These values are both the setOrientation arguments and the mOrientationHandler message
	 * codes.
	 */
	private final static int ACTIVITY_FORCE_PORTRAIT = 1;
	private final static int ACTIVITY_FORCE_LANDSCAPE = 2;
	
	/*
	 * Set current Activity to Portrait or Landscape
	 */
	public void setOrientation(int orientation)
	{
	    // Returns early when the activity already requests the asked-for family. Values other than
	    // 1 and 2 still post a message, which the handler ignores, and still call
	    // onOrientationChanged.
	    if (ACTIVITY_FORCE_PORTRAIT == orientation) {
			if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == mMainActivity.getRequestedOrientation()
				|| ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT == mMainActivity.getRequestedOrientation()
				|| ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT == mMainActivity.getRequestedOrientation()
				|| ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT == mMainActivity.getRequestedOrientation()) {
				return;
			}
		}
		else if (ACTIVITY_FORCE_LANDSCAPE == orientation) {
			if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == mMainActivity.getRequestedOrientation()
				|| ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == mMainActivity.getRequestedOrientation()
				|| ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE == mMainActivity.getRequestedOrientation()
				|| ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE == mMainActivity.getRequestedOrientation()) {
				return;
			}
		}

	    // The request goes through mOrientationHandler, so setRequestedOrientation runs on the
	    // looper that handler is bound to.
	    mOrientationHandler.sendEmptyMessage(orientation);
		mGLView.onOrientationChanged();
	}
	
	/*
	 Files load operations
	 */
	
	public Object loadFile(String strInput, int nHost, int nOffset, int nSize, int nFlag, int nParam)
	{
		return mFileLoader.loadFile(strInput, nHost, nOffset, nSize, nFlag, nParam);
	}
	
	public Object loadFileWithPost(String strInput, int nHost, int nOffset, int nSize, int nFlag, int nContent, byte[] cData)
	{
		return mFileLoader.loadFileWithPost(strInput, nHost, nOffset, nSize, nFlag, nContent, cData);
	}
	
	public void cancelFile(Object obj)
	{
		mFileLoader.cancel(obj);
	}
	
	public void setHttpBatch(String filter, String server)
	{
		mFileLoader.setHttpBatch(filter, server);
	}
	
	public void setAppCache(String dir)
	{
		mFileLoader.setmAppCache(dir);
	}
	
	public void closeAppCache()
	{
		mFileLoader.closemAppCache();
	}

	public void clearAppCache(String exceptions)
	{
		mFileLoader.clearmAppCache(exceptions);
	}
	
	public void clearSystemCache(String exceptions)
	{
		mFileLoader.clearSystemCache(exceptions);
	}
	
	/*
	 Stream operations
	 */
	
	public Object openFileStream(String strUrl, int nParam)
	{
		// Returns null when the stream fails to open, so native code gets no half-opened stream.
		JNIStream stream = new JNIStream();
		if (!stream.open(this, strUrl)) {
			return null;
		}

		return stream;
	}
	
	/*
	 Graph util
	 */
	
	public Object getGraphUtils()
	{
		// Null until initApp has run.
		return mGraphUtils;
	}
	
	/*
	 Sound operations
	 */
	
	public void startAudioDevice()
	{
		mAudio.startDevice();
	}
	
	public void stopAudioDevice()
	{
		mAudio.stopDevice();
	}
	
	public void resetAudioDevice(int sampleRate, int minBufferSizeInShorts, int waveformat)
	{
		mAudio.reset(sampleRate, minBufferSizeInShorts, waveformat);
	}
	
	/*
	 Music operations
	 */
	
	public int playMusic(String strPath, int nRepeat)
	{
		return mMusicPlayer.play(strPath, nRepeat);
	}
	
	public void pauseMusic()
	{
		mMusicPlayer.pause();
	}
	
	public void resumeMusic()
	{
		mMusicPlayer.resume();
	}
	
	public void stopMusic()
	{
		mMusicPlayer.stop();
	}
	
	public void setMusicVolume(int nVoice)
	{
		mMusicPlayer.setVolume(nVoice);
	}
	
	/*
	 Domain operations
	 */
	
	private Vector<JNIDomain> mDomains = new Vector<JNIDomain>();
	/**
	 * The cookie file is named by SHACode of the domain name inside the cache directory. If
	 * hashing throws, the domain is still created with a null cookie file. The domain is kept in
	 * mDomains until releaseDomain.
	 */
	public Object createDomain(String strName)
	{
		File cookie = null;
		try {
			cookie = new File(mFileLoader.mCacheDir, "cookie_" + SHACode.getCode(strName) + ".ck");
		}
		catch (Exception e) {
		}

		JNIDomain domain = new JNIDomain(cookie);
		mDomains.addElement(domain);
		return domain;
	}
	
	public void releaseDomain(Object obj)
	{
		// Removes the domain from the list only; its cookie file stays on disk.
		mDomains.removeElement(obj);
	}
	
	/**
	 * Deletes every cookie_ file in the cache directory, including those of live domains, and
	 * leaves mDomains untouched. listFiles returns null when the directory is missing, so that
	 * case does nothing.
	 */
	public void deleteDomains()
	{
		File[] files = mFileLoader.mCacheDir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; ++i) {
				try {
					if (files[i].getName().startsWith("cookie_"))
						files[i].delete();
				}
				catch (Exception e) {
				}
			}
		}
	}
	
	/*
	 HTTP operations
	 */
	
	public Object httpRequest(String strUrl, int nOffset, int nMethod, int nDomain, int nRecv)
	{
		return mHttpHub.request(strUrl, nOffset, nDomain, nMethod, nRecv);
	}
	
	public void setHttpProxy(String strUrl)
	{
		mHttpHub.setProxy(strUrl);
	}
	
	/*
	 System functions
	 */
	
	public void startAcc()
	{
		mEvent.startAcc();
	}
	
	public void stopAcc()
	{
		mEvent.stopAcc();
	}
	
    public float getBatteryLevel()
    {
    	return mBatteryLevel;
    }

    /**
     * Returns 2 when Wi-Fi is switched on and 1 otherwise; it checks whether Wi-Fi is enabled, not
     * whether it is connected.
     */
    public int getNetworkType()
    {
    	int networkType = 1;
        WifiManager wifiManager = (WifiManager)mMainActivity.getSystemService(Context.WIFI_SERVICE);
        if ((wifiManager != null) && wifiManager.isWifiEnabled()) {
        	networkType = 2;
        }
        
        return networkType;
    }
    
    /*
     * AD operations
     */
    
    public void initAd()
    {
    	mAdSystem.initAd();
    }
    
    public void freeAd()
    {
    	mAdSystem.freeAd();
    }
    
    public void showAd(int nPosition)
    {
    	mAdSystem.showAd(nPosition);
    }
    
    public void hideAd()
    {
    	mAdSystem.hideAd();
    }

	public void setAdType(int campaigntype)
	{
		mAdSystem.setAdType(campaigntype);
	}
    
    /*
     * Dialog operations
     */
    
    public void startLineInput(int id, String title, String content, String hint)
    {
    	mDialog.startLineInput(id, title, content, hint);
    }
    
    public void stopLineInput()
    {
    	mDialog.stopLineInput();
    }
    
    public void showAlertDialog(String strMessage)
    {
    	mDialog.alert(strMessage);
    }
    
    public int showPromptDialog(String strMessage)
    {
    	return mDialog.prompt(strMessage);
    }

	public String showGetTextDialog(String strcontent,int min,int max,String defaultvalue)
	{
		return mDialog.getText(strcontent,min,max,defaultvalue);
	}
	public String showGetPasswordDialog(String strOrigin,int noLen){
		return mDialog.getPassword(strOrigin,noLen);
	}
    
    /*
     * SMS operations
     */
    
    public int sendSMS(String number, String content)
    {
    	// Returns 0 when sendTextMessage returns without throwing and -1 on any exception. No sent
    	// or delivery intents are passed, so 0 does not confirm delivery.
    	try {
    		SmsManager sms = SmsManager.getDefault(); 
    		sms.sendTextMessage(number, null, content, null, null);
    	}
    	catch (Exception e) {
    		return -1;
    	}

    	return 0;
    }
	
    public void takePhoto()
    {
    	mDialog.takePhoto();
    }
    
    public void openFile()
    {
    	mDialog.openFile();
    }
    
    public int login(String url, String in, String out, Object[] obj)
    {
    	return mDialog.login(url, in, out, obj);
    }
    
    public void openWebDialog(String strUrl)
    {
    	mDialog.openWebDialog(strUrl);
    }

	/*
	 * Data channel operations
	 */
	
	public Object createDataChannel(int nMode)
	{
		// Each call creates a new, independent channel.
		return new JNIDataChannel(nMode);
	}
	
	/*
	 * File operations
	 */
	
	public byte[] decryptFile(byte[] cData, byte[] cKey, byte[] cIV)
	{
        // Decrypts DES in CBC mode with PKCS5 padding. DESKeySpec needs at least 8 key bytes and
        // uses the first 8, and the IV must be 8 bytes. A bad key, IV, padding or data length
        // returns null instead of throwing.
        try {
        	DESKeySpec dks = new DESKeySpec(cKey);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey deskey = keyFactory.generateSecret(dks);
            Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, deskey, new IvParameterSpec(cIV));
            return decryptCipher.doFinal(cData);
        }
        catch (Exception e) {
        	return null;
        }
	}
	
	public Object getFaceBook()
	{
		return null;
	}
	
	/*
	 GP purchase
	 */
	public void gpStartPurchase(String strIdentifier)
	{
		
	}
	
	public void gpStopPurchase()
	{
		
	}
	
	public void gpPayPurchase(String strIdentifier, String strTitle, String strDesc, String strUserInfo)
	{
		
	}
	
	public void gpFinishPurchase(String strOrderId)
	{
		
	}
	
	/*
	 KZ purchase
	 */
	public void KZStartPurchase(int nCertificate, int nPoint)
	{
		
	}
	
	public void KZStopPurchase()
	{
		
	}
	
	public void KZPayPurchase(String strName, String strUserId, String strToken,String strUserName,String strRoleName,String strUserLevel,String strServerName,String strSystemTime,String strTotal,String strSide, String strExt)
	{
		
	}
	
	public void KZFinishPurchase(String strMyPayParams)
	{
		
	}
	
	/*
	 Schedule local push notification operations
	 */
	
	
	public void scheduleLocalByDate(int year, int month, int day, int hour, int minute, int second, String title, String content, String type, String extra)
	{
		mLocalPushNotification.scheduleLocal(year, month, day, hour, minute, second, title, content, type, extra);
	}
	
	public void scheduleLocalByInterval(int h, String title, String content, String type, String extra)
	{
		mLocalPushNotification.scheduleLocal(h, title, content, type, extra);
	}
	
	public void cancelLocal(String type)
	{
		mLocalPushNotification.cancelLocal(type);
	}
	
	public void cancelAllLocal()
	{
		mLocalPushNotification.cancelAllLocal();
	}
	
	/*
	 * play movie
	 */
	
	public void playMovie(String url, int left, int top, int width, int height)
	{
		// Passes 0 as the flag, which play ignores.
		mMoviePlayerHandler.play(url, left, top, width, height, 0);
	}
	
	public void stopMovie()
	{
		mMoviePlayerHandler.stop();
	}
	
    /*
     * Local operation
     */

    private void setupBackGround()
    {
    	//load bg.png
		AssetManager assetMgr = mMainActivity.getAssets();
		// Loads res/logo/bg.png from assets. If it is missing or can't be decoded, dwBg stays null
		// and no background view is added. The stream is closed on every path.
		Drawable dwBg = null;
		InputStream in = null;
		try {
			in = assetMgr.open("res/logo/bg.png");
			dwBg = Drawable.createFromStream(in, null);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// Added after mGameFrame, so the stretched image covers the game view until extract
		// message 4 removes it.
		if (dwBg != null) {
			mBackGround = new ImageView(mMainActivity);
			mBackGround.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			mBackGround.setImageDrawable(dwBg);
			mBackGround.setScaleType(ScaleType.FIT_XY);
			
			mMainLayout.addView(mBackGround);
		}		
    }
    
    private void enableDimWakeLock()
    {
    	// Releases any held lock first so repeated focus gains never stack locks.
    	disableDimWakeLock();
    	
		// Errors are swallowed, so mWakeLock may stay null and the screen may dim as usual.
		try {
			mPowerManager = (PowerManager)(mMainActivity.getSystemService(Context.POWER_SERVICE));
			mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, mMainActivity.getPackageName());
			mWakeLock.acquire();
		}
		catch (Exception e) {
		}
    }
    
    private void disableDimWakeLock()
    {
		// The field is cleared only after a successful release.
		if (mWakeLock != null) {
			try {
				mWakeLock.release();
				mWakeLock = null;
			}
			catch (Exception e) {
			}
		}
    }
    
    /**
     * Parses an XML asset in four sections: properties, HTTP batches, host-to-IP mappings and seed
     * cookies. The whole walk sits in one try, so the first failure silently skips every section
     * after it, and a missing asset skips all of them.
     */
    private void readConfig(String strInput)
    {
        try {
			InputStream in = mMainActivity.getResources().getAssets().open(strInput);
			if (in != null) {
				//parse xml
				XMLElement root = XMLElement.parseStream(in, "UTF-8");
				// Closed right after parsing; the walk below uses only the parsed tree.
				in.close();
				
				//properties
				XMLElement properties = root.findNode("properties");
				if (properties != null) {
					Enumeration<String> names = properties.enumerateAttributeNames();
					while (names.hasMoreElements()) {
						String strName = names.nextElement();
						String strValue = properties.getStringAttribute(strName);
			            nativeAddProperty(strName, strValue);
			            
			            if (strName.compareTo("dktpath") == 0) {
			            	mFileLoader.mDKTPath = strValue;
			            }
					}
				}
				
				//batches
				XMLElement batches = root.findNode("httpbatches");
				if (batches != null) {
					Enumeration<XMLElement> children = batches.enumerateChildren();
					while (children.hasMoreElements()) {
						XMLElement child = children.nextElement();						
						String strFilter = child.getStringAttribute("mask");
						String strURL = child.getStringAttribute("url");
						mFileLoader.setHttpBatch(strFilter, strURL);
					}
				}
				
				//hosts
				XMLElement hosts = root.findNode("hosts");
				if (hosts != null) {
					Enumeration<XMLElement> children = hosts.enumerateChildren();
					while (children.hasMoreElements()) {
						XMLElement child = children.nextElement();
						
						String strHostName = child.getStringAttribute("url");
						String strHostIp = child.getStringAttribute("ip");
						// Maps each host URL to a fixed IP in the HTTP hub's table.
						mHttpHub.htHostTable.put(strHostName, strHostIp);
					}
				}
				
				//cookies
				if (!new File(mFileLoader.mCacheDir, String.format("v%d.dat", mVersionCode)).exists()) {
					XMLElement cookies = root.findNode("cookies");
					if (cookies != null) {						
						Enumeration<XMLElement> children = cookies.enumerateChildren();
						while (children.hasMoreElements()) {
							XMLElement child = children.nextElement();
							
							//create domain
							JNIDomain domain = (JNIDomain)createDomain(child.getName());
							Enumeration<String> names = child.enumerateAttributeNames();
							while (names.hasMoreElements()) {
								String strName = names.nextElement();
								String strValue = child.getStringAttribute(strName);
								domain.setCookie(strName, strValue, 0, false);
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
		}
    }
    
    private void extractCacheFile()
    {
    	// Extraction runs off the calling thread. extractfiledone is signalled even when nothing
    	// needed extracting or extraction failed, so onExtractCacheFileDone always follows.
    	Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				bExtractingFiles = true;
				doExtractCacheFile();
				bExtractingFiles = false;
				extractfiledone.sendEmptyMessage(0);
			}
    	});
    	workThread.start();
    }

    /**
     * Makes two passes over cache.zip: the first counts non-directory entries to set the progress
     * maximum, and the second writes each entry under the cache directory. The version flag file
     * is created only after both passes succeed, so an interrupted run extracts again on the next
     * start. All UI work is posted to extractfile, because this runs on the worker thread.
     */
    private void doExtractCacheFile()
    {
    	boolean bError = false;
    	
    	//check version flag file is exist
		File vFile = new File(mFileLoader.mCacheDir, String.format("v%d.dat", mVersionCode));
		if (!vFile.exists()) {
			try {
				// Message 0 shows the background and an indeterminate progress dialog while files
				// are counted.
				extractfile.sendEmptyMessage(0);
				InputStream in = mMainActivity.getResources().getAssets().open("cache.zip");
				int fileCount = 0;
				if (in != null) {
					ZipInputStream inZip = new ZipInputStream(in);
					while (true) {
						ZipEntry zipEntry = inZip.getNextEntry(); // goto next
						if (zipEntry == null) {
							break;
						}

						if (!zipEntry.isDirectory()) {
							++fileCount;
						}
					}
					
					inZip.close();
					in.close();
				}
				
				// 3 closes the indeterminate dialog, then 1 opens a determinate one. For example,
				// 250 files gives a maximum of 250, and each written file then sends message 2
				// with 1 through 250.
				extractfile.sendEmptyMessage(3);
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = fileCount;
				extractfile.sendMessage(msg);

				// Extract cache file
				in = mMainActivity.getResources().getAssets().open("cache.zip");
				if (in != null) {
					byte[] buffer = new byte[1024];
					int len = 0;

					ZipInputStream inZip = new ZipInputStream(in);
					int currentFile = 0;
					while (true) {
						ZipEntry zipEntry = inZip.getNextEntry(); // goto next
						if (zipEntry == null)
							break;

						String strName = zipEntry.getName();
						
						// The entry name is used as a path relative to the cache directory. Parent
						// folders are created only for directory entries, so a file whose folder
						// was never created makes FileOutputStream throw and fails the extraction.
						File file = new File(mFileLoader.mCacheDir, strName);
						if (zipEntry.isDirectory()) {
							// it is a folder
							if (!file.exists()) {
								file.mkdirs();
							}
						} else {
							// An existing file is removed so stale content from an older version
							// is never kept.
							if (file.exists()) {// delete it
								file.delete();
							}

							FileOutputStream out = new FileOutputStream(file);
							// read returns -1 at the end of the current entry, not at the end of
							// the archive.
							while ((len = inZip.read(buffer, 0, 1024)) > -1) {
								out.write(buffer, 0, len);
							}

							out.close();
							
							msg = new Message();
							msg.what = 2;
							msg.arg1 = ++currentFile;
							extractfile.sendMessage(msg);
						}
					}
					
					inZip.close();
					in.close();
				}
				
				// Marks this version as extracted; doExtractCacheFile and readConfig both check
				// this file.
				vFile.createNewFile();
			}
			catch (Exception e) {
				bError = true;
			}
			
			// Sent on both the success and failure paths, so the dialog and the background are
			// always removed.
			extractfile.sendEmptyMessage(3);
			extractfile.sendEmptyMessage(4);
		}
		
		// bError can only be set when extraction was attempted. The message comes from the
		// ExtractError property, or from the built-in text when that is absent.
		if (bError) {
			String info = mProperties.get("ExtractError");
			if (info != null) {
				mDialog.alert(info);
			}
			else {
				mDialog.alert("Extracting failed, please release some storage space and try again.");
			}
			
			exitApp();
		}
    }
    
	/*
	 Handlers
	 */
	
    private Handler extractfile = new Handler()
    {
		// Runs on the looper of the thread that constructed JNIApp. Codes: 0 shows the background
		// and an indeterminate dialog, 1 shows a determinate dialog with arg1 as its maximum, 2
		// sets progress to arg1, 3 dismisses the dialog and 4 removes the background.
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case 0:
				setupBackGround();
				
				String info = mProperties.get("Preparing");
				if (info != null) {
					mDialog.showProgressDialog(info, -1);
				}
				else {
					mDialog.showProgressDialog("Preparing files...", -1);
				}
				break;
			case 1:
				info = mProperties.get("Extracting");
				if (info != null) {
					mDialog.showProgressDialog(info, msg.arg1);
				}
				else {
					mDialog.showProgressDialog("Extracting files...", msg.arg1);
				}
				break;
			case 2:
				mDialog.setProgressValue(msg.arg1);
				break;
			case 3:
				mDialog.dimissProgressDialog();
				break;
			case 4:
				if (mBackGround != null) {
					mMainLayout.removeView(mBackGround);
					mBackGround = null;
				}				
				break;
			default:
				break;
			}
		}
    };

    // runs onExtractCacheFileDone on the GL thread once extraction has finished
    private Handler extractfiledone = new Handler()
    {
		// The message contents are ignored; any message triggers the queued call.
		@Override
		public void handleMessage(Message msg)
		{
			mGLView.queueEvent(new Runnable() {
				@Override
				public void run() {
					onExtractCacheFileDone();
				}
			});
		}
    };

    /**
     * Turns a force code into a sensor-based orientation request; unknown codes are ignored.
     */
    private Handler mOrientationHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case ACTIVITY_FORCE_PORTRAIT:
				mMainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				break;
			case ACTIVITY_FORCE_LANDSCAPE:
				mMainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
			default:
				break;
			}
		}
    };
    
    /**
     * play and stop only store parameters and post messages; all view work happens in
     * handleMessage on the handler's looper.
     */
    private MoviePlayerHandler mMoviePlayerHandler = new MoviePlayerHandler();
    /**
     * Plays a video in an overlay frame above the GL view. The same object listens for playback
     * completion and for taps on the overlay, and forwards both to native code on the GL thread.
     */
    class MoviePlayerHandler extends Handler implements MediaPlayer.OnCompletionListener, View.OnClickListener
    {
    	private String mURL = "";
    	/**
    	 * Left and top margins, then the width and height of the overlay inside mGameFrame.
    	 */
    	private int mX = 0;
    	private int mY = 0;
    	private int mW = 0;
    	private int mH = 0;
    	private FrameLayout mMovieView = null;
    	private VideoView mVideoView = null;
    	
    	/**
    	 * The flag argument is ignored. A second call before message 1 is handled overwrites the
    	 * stored values, so only the latest ones are used.
    	 */
    	public void play(String url, int x, int y, int w, int h, int flag)
    	{
    		mURL = url;
    		mX = x;
    		mY = y;
    		mW = w;
    		mH = h;
    		
    		sendEmptyMessage(1);
    	}
    	
		public void stop()
		{
			sendEmptyMessage(2);
		}
		
        @Override  
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case 1:
        	    // Resolves the URL to a local file first, then replaces any existing overlay with
        	    // a new VideoView.
        	    String strKey = mURL;
        	    
        	    if (strKey.startsWith("dkt://")) {
        	    	if (mFileLoader.mDKTPath != null) {
        	    		strKey = mFileLoader.mDKTPath + strKey.substring(6);
        	    	}
        	    	else {
        	    		strKey = "res://" + strKey.substring(6);
        	    	}
        	    }
        	    
        	    File file = null;
        	    if (strKey.startsWith("res://")) {
                	//copy to cache
        	    	String strPath = strKey.substring(6);
        	    	int nOffsetFlag = strPath.indexOf("?");
        	    	if (nOffsetFlag >= 0) {
        	    		strPath = strPath.substring(0, nOffsetFlag);
        	    	}
        	    	
        	    	nOffsetFlag = strPath.indexOf(";");
        	    	if (nOffsetFlag >= 0) {
        	    		strPath = strPath.substring(0, nOffsetFlag);
        	    	}
        	    	
        	    	nOffsetFlag = strPath.indexOf("#");
        	    	if (nOffsetFlag >= 0) {
        	    		strPath = strPath.substring(0, nOffsetFlag);
        	    	}
        	    	
            		try {
            			String strFileName = TextKit.getURLCacheName(strKey, mFileLoader.mAppCache);
                		file = new File(mMainActivity.getFilesDir(), strFileName);
                		// Copies the asset only when no readable copy exists yet, so later plays
                		// reuse the file in the app's files directory.
                		if (!file.exists() || !file.canRead()) {
                			file.delete();//clear old cache file first
                			
                			InputStream in = mAssetManager.open("res/" + strPath);
                        	FileOutputStream out = mMainActivity.openFileOutput(TextKit.getURLCacheName(strKey, mFileLoader.mAppCache), Activity.MODE_WORLD_READABLE);
                        	
                        	byte[] buffer = new byte[1024];
                    	    int len = 0;
                    	    
                    	    while ((len = in.read(buffer)) > -1) {
                    	    	out.write(buffer, 0, len);
                    	    }

                    	    in.close();
                        	out.close();
                		}
                		
                		FileInputStream in = new FileInputStream(file);
                	    in.getFD();
                	    in.available();
                	    in.close();
            		}
            		catch (Exception e) {
            			e.printStackTrace();
            		}
        	    }
        	    else if (mFileLoader.mCacheDir != null) {
        	    	FileInputStream data = null;
    				DataInputStream input = null;
    				try {
    					String strFileName = TextKit.getURLCacheName(strKey, mFileLoader.mAppCache);
    					String strRelativePath = String.format("%02d/%s", TextKit.getCacheSlotNum(strKey), strFileName);
    					file = new File(mFileLoader.mCacheDir, strRelativePath);
						try {
							if (file.canRead()) {
    							data = new FileInputStream(file);
        						input = new DataInputStream(data);
        						if (input != null) {
        							input.available();
        							
        							input.readUTF();
        							input.readUTF();
        							input.readLong();
        							input.readLong();
        							input.readInt();
                					
                            		input.available();
                            		data.getFD();
                            		FileOutputStream out = mMainActivity.openFileOutput(strFileName, Activity.MODE_WORLD_READABLE);
                            		byte[] buffer = new byte[1024];
                            		int len = 0;
                            		while ((len = input.read(buffer)) > -1) {
                            			out.write(buffer, 0, len);
                            		}
                            		out.close();
                            		// file points to the copy only when the copy finished;
                            		// otherwise it still names the cache slot file.
                            		file = new File(mMainActivity.getFilesDir(), strFileName);
        						}
							}
    					}
    					catch (Exception e) {
    						e.printStackTrace();
    					}
    					finally {
    						if (input != null) {
    							try {
    								input.close();
    							}
    							catch (Exception e) {
    								e.printStackTrace();
    							}
    						}

    						if (data != null) {
    							try {
    								data.close();
    							}
    							catch (Exception e) {
    								e.printStackTrace();
    							}
    						}
    					}
    				}
    				catch (Exception e) {
    					e.printStackTrace();
    				}
        	    }

        	    try {
        	    	// Only one overlay exists at a time; a new play replaces the old one.
        	    	if (mMovieView != null) {
        	    		mGameFrame.removeView(mMovieView);
        	    	}
        	    	mMovieView = new FrameLayout(mMainActivity);
    		    	// Size mW by mH, placed at margins mX and mY inside mGameFrame.
    		    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mW, mH);
    		        lp.leftMargin = mX;
    		        lp.topMargin = mY;		        
    		        mMovieView.setLayoutParams(lp);
    		        mMovieView.setClickable(true);
    		        mMovieView.setOnClickListener(this);
    		        
    		        mVideoView = new VideoView(mMainActivity);
    		        mMovieView.addView(mVideoView);
    		        
    		        mGameFrame.addView(mMovieView);
    		        mGameFrame.bringChildToFront(mMovieView);
    		        mMovieView.requestFocus();
    		        
    				// file is null when no source was resolved, and the exception this raises is
    				// caught and logged below.
    				mVideoView.setVideoPath(file.getAbsolutePath());
    				mVideoView.start();
    				// Puts the video surface above the GL surface so the movie is not hidden
    				// behind it.
    				mVideoView.setZOrderOnTop(true);
    				mVideoView.setOnCompletionListener(this);
        	    }
        	    catch (Exception e) {
        	    	e.printStackTrace();
        	    }
        		break;
        	case 2:
        	    // Stops playback before removing the overlay; no native callback is sent for an
        	    // explicit stop.
        	    if (mVideoView != null) {
        	    	mVideoView.stopPlayback();
    				mVideoView = null;
        	    }
        	    mGameFrame.removeView(mMovieView);
        	    mMovieView = null;
        		break;
        	default:
        		break;
        	}
        }

		/**
		 * Tears down the overlay the same way as stop, then queues nativeOnMoviePlayDone so native
		 * code hears of it on the GL thread.
		 */
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			if (mVideoView != null) {
	    	    mVideoView.stopPlayback();
				mVideoView = null;
			}
    	    mGameFrame.removeView(mMovieView);
    	    mMovieView = null;
    	    
    	    mGLView.queueEvent(new Runnable() {
    	    	@Override
    	    	public void run() {
    	    		nativeOnMoviePlayDone();
    	    	}
    	    });
		}

		/**
		 * A tap only notifies native code; playback continues until stop or completion.
		 */
		@Override
		public void onClick(View v)
		{
    	    mGLView.queueEvent(new Runnable() {
    	    	@Override
    	    	public void run() {
    	    		nativeOnMovieTouched();
    	    	}
    	    });
		}
    };
}
