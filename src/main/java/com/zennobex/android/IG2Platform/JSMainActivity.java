/*
 * Hosts a JSMainPlatform. onCreate reads the DEBUG property, builds the platform with that flag
 * and calls its onCreate. Each later lifecycle, configuration, saved-state, new-intent and
 * activity-result callback runs the superclass version first and then forwards the same call to
 * the platform. The platform field stays null until onCreate, which Android calls before these
 * other callbacks.
 */
package com.zennobex.android.IG2Platform;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zennobex.android.jgxcore.SimpleActivity;

public class JSMainActivity extends SimpleActivity{
	JSMainPlatform myJSPlatform=null;
	boolean Debug=false;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("kongzhong","===JSMainActivityonCreate");
		// Debug becomes true only for the exact string "true"; null, empty or any other text, such
		// as "TRUE", leaves it false. The isEmpty check keeps equals from running on null.
		String _Debug=mMainApp.getProperty("DEBUG");
    	if (!TextUtils.isEmpty(_Debug)&&_Debug.equals("true")) {
    		Debug=true;
        } 
    	myJSPlatform=new JSMainPlatform(this, Debug);
    	myJSPlatform.onCreate();
    }
	@Override
	public void onResume() {
		super.onResume();
		myJSPlatform.onResume();
	}
	@Override
	public void onRestart() {
		super.onRestart();
		myJSPlatform.onRestart();
	}
	@Override
	public void onPause() {
		super.onPause();
		myJSPlatform.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		myJSPlatform.onStop();
	}
	@Override
	public void onStart() {
		super.onStart();
		myJSPlatform.onStart();
	}

	@Override
	public void onDestroy() {		
		super.onDestroy();
		myJSPlatform.onDestroy();
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        myJSPlatform.onConfigurationChanged(newConfig);
       
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		myJSPlatform.onSaveInstanceState(outState);
	}
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		myJSPlatform.onNewIntent(intent);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		myJSPlatform.onActivityResult(requestCode, resultCode, intent);
	}
	
}
