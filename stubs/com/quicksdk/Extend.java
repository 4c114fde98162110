/* Stand-in for the channel SDK (com.quicksdk), which no registry serves: only the members that JSMainPlatform calls. */
package com.quicksdk;

import android.content.Context;
import android.provider.Settings;

public class Extend {
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    public String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
