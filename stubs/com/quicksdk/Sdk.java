/* Stand-in for the channel SDK (com.quicksdk), which no registry serves: only the members that JSMainPlatform calls. */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;

/** init answers at once through the InitNotifier; the lifecycle calls do nothing. */
public class Sdk {
    private static final Sdk instance = new Sdk();

    public static Sdk getInstance() {
        return instance;
    }

    public void init(Activity activity, String productCode, String productKey) {
        QuickSDK.getInstance().initNotifier.onSuccess();
    }

    public void onCreate(Activity activity) {}
    public void onStart(Activity activity) {}
    public void onRestart(Activity activity) {}
    public void onResume(Activity activity) {}
    public void onPause(Activity activity) {}
    public void onStop(Activity activity) {}
    public void onDestroy(Activity activity) {}
    public void onNewIntent(Intent intent) {}
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
}
