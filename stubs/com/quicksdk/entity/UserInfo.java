/* Stand-in for the channel SDK (com.quicksdk), which no registry serves: only the members that JSMainPlatform calls. */
package com.quicksdk.entity;

/** A signed-in user; the stand-in signs in local guests only. */
public class UserInfo {
    private final String uid;
    private final String userName;
    private final String token;

    public UserInfo(String uid, String userName, String token) {
        this.uid = uid;
        this.userName = userName;
        this.token = token;
    }

    public String getUID() { return uid; }
    public String getUserName() { return userName; }
    public String getToken() { return token; }
    public String getPlatformUid() { return uid; }
    public String getPlatformUsername() { return userName; }
    public String getExtra() { return ""; }
    public boolean getIsQGPay() { return false; }
    public int getAge() { return 0; }
    public int getPlatformStatus() { return 0; }
}
