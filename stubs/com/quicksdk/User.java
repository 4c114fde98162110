/* Stand-in for the channel SDK (com.quicksdk), which no registry serves: only the members that JSMainPlatform calls. */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

/** Signs in a local guest of this device, with a new token each time, and keeps the role last reported. */
public class User {
    private static final User instance = new User();

    private GameRoleInfo gameRoleInfo;

    public static User getInstance() {
        return instance;
    }

    public void login(Activity activity) {
        String uid = "guest-" + Extend.getInstance().getDeviceID(activity);
        UserInfo user = new UserInfo(uid, "Guest", UUID.randomUUID().toString());
        QuickSDK.getInstance().loginNotifier.onSuccess(user);
    }

    public void logout(Activity activity) {
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
        gameRoleInfo = roleInfo;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }
}
