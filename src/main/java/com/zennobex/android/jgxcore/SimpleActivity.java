/*
 * Creates the JNIApp, loads the activity's manifest meta-data into it as string properties, and
 * then forwards every lifecycle, dialog, key and touch callback to it.
 */
package com.zennobex.android.jgxcore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/*
 * Activity that hosts the JNIApp and hands it the activity's events
 */
public class SimpleActivity extends Activity
{
	public JNIApp mMainApp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mMainApp = new JNIApp();
		
		//properties from the manifest's meta-data
		try {
			// Runs before mMainApp.onCreate, so the properties are already there while the app
			// starts. Values go through String.valueOf, so a boolean true becomes "true". A failed
			// lookup is only logged, and the app starts without these properties.
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				for (String key : info.metaData.keySet()) {
					mMainApp.setProperty(key, String.valueOf(info.metaData.get(key)));
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		mMainApp.onCreate(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		mMainApp.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		mMainApp.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mMainApp.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		return mMainApp.onCreateDialog(id);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		mMainApp.onPrepareDialog(id, dialog);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mMainApp.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		mMainApp.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (mMainApp.onKeyDown(keyCode, event)) {
			// startTracking is what lets a held key reach onKeyLongPress; it is started only for
			// keys the app consumed.
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Falls back to the platform's handling only when the app doesn't consume the key.
		return mMainApp.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		return mMainApp.onKeyLongPress(keyCode, event) || super.onKeyLongPress(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// There is no fallback to super: the app's answer is returned as is.
		return mMainApp.onTouchEvent(event);
	}
}
