/*
 * Connects a native game library to the QuickSDK channel SDK on Android. Native code calls public
 * methods such as login, setInfo, payPurchase and logout, and each of these forwards its work to
 * QuickSDK on the UI thread. QuickSDK results come back through the notifiers that initQkNotifiers
 * registers; these only store a status value and raise a pending flag. The caller polls update,
 * which passes each pending result to native code through the native methods. The host activity
 * must call onCreate, so that the notifiers exist and the SDK starts, and setInfo must run before
 * payPurchase, because only setInfo creates roleInfo.
 */
package com.zennobex.android.IG2Platform;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zalvetro.kingofficial.Constants;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSMainPlatform {

    private Boolean mDebug = false;
    private static final String TAG = "kongzhong";
    private final String mHistoryFileName = "KuaiFaHistory.dat";
    /**
     * Set once in the constructor: the device ID from getIMEIDeviceId, or the Wi-Fi MAC address
     * when that ID is empty.
     */
    private String mIMEI = "";
    private String mPackageName = "";
    private String mGVersion = "";
    private Activity mActivity = null;

    /**
     * True after a login or account-switch success and false after a logout; login() uses it to
     * re-report the current status instead of opening a new SDK login.
     */
    private boolean mIsLogined = false;
    private boolean mIsLogout = false;
    /**
     * Status handed to nativeOnLoginFinish: -1 until a callback arrives, 1 after a login success,
     * and 2 after either a logout or an account switch.
     */
    private int loginStatus = -1;

    /**
     * Starts true, so the first login() waits for init. An init failure sets it to false, and from
     * then on login() starts nothing.
     */
    private boolean mInitStatus = true;

    /**
     * Pending-result flags: the notifiers raise them and update clears them.
     */
    private boolean mNeedNotifyLoginStatus = false;
    private boolean mNeedNotifyInitStatus = false;

    /**
     * Volatile because the SDK's pay callback writes it and the thread that polls update reads it.
     */
    private volatile boolean mNeedNotifyPayStatus = false;
    /**
     * 1 after a pay success, 0 after a failure; a cancel changes neither this value nor the flag.
     */
    private int payStatus = -1;

    private String APP_GAMEID = Constants.APP_GAMEID;
    private String APP_GAMEKEY = Constants.APP_GAMEKEY;
    private String UserId = "";
    private String OpenId = "";
    /**
     * JSON text built on login or account switch; it stays null until then, and getToken maps null
     * to "".
     */
    private String Token = null;
    /**
     * Written into the "type" field of Token.
     */
    private String CHANNEL = "quick";
    private Handler uiHandler = null;

    private int HIDE_BUTTON = 2;
    private int RELOAD_BUTTON = 1;
    private String buoyPrivateKey = null;
    private RoleInfo roleInfo;
    /**
     * While true, setUserInfo submits role data whatever the event name is. Login, logout and
     * switch success set it back to true, and the first setInfo run after that clears it.
     */
    private boolean isFirstLogin = true;
    /**
     * Volatile because login's polling thread reads it while the init notifier writes it. It is
     * set on init failure too, so a waiting thread always stops polling once init reports.
     */
    private volatile boolean isInited = false;
    int iPrice = 0;

    /**
     * Holds one purchase request: payPurchase copies its arguments into it, adds an order ID and a
     * channel ID, and doPay turns it into a QuickSDK OrderInfo.
     */
    private class PayInfo {
        public int mStatus = -1;
        public int mServerStatus = -1;
        public String mOrderID = "";
        public String mProductId = "";
        public String mPrice = "";
        public String mUID = "";
        public String mCBURL = "";
        public String mChannelID = "";
        public String mUserData = "";
        public String mName = "";
        public String mDesc = "";
        public String mCount = "";
        public String mRate = "";
        public int mRequestCount = -1;

        @Override
        public String toString() {
            return "PayInfo [mStatus=" + mStatus + ", mServerStatus="
                    + mServerStatus + ", mOrderID=" + mOrderID
                    + ", mProductId=" + mProductId + ", mPrice=" + mPrice
                    + ", mUID=" + mUID + ", mCBURL=" + mCBURL + ", mChannelID="
                    + mChannelID + ", mUserData=" + mUserData + ", mName="
                    + mName + ", mDesc=" + mDesc + ",mCount=" + mCount
                    + ", mRequestCount=" + mRequestCount + ", mRate=" + mRate
                    + "]";
        }
    }

    /**
     * Latest role data from setInfo; M_id carries the event name, such as enterServer, createRole
     * or levelUp, that decides whether setUserInfo submits it.
     */
    private class RoleInfo {
        public String M_id = "";
        public String ServerId = "";
        public String ServerName = "";
        public String RoleId = "";
        public String RoleName = "";
        public String RoleLevel = "";
        public String Balance = "";
        public String PartyName = "";
        public String VipLevel = "";
        public String RoleCTime = "";

        @Override
        public String toString() {
            return "Info [M_id=" + M_id + ", ServerId=" + ServerId
                    + ", ServerName=" + ServerName + ", RoleId=" + RoleId
                    + ", RoleName=" + RoleName + ", RoleLevel=" + RoleLevel
                    + ", Balance=" + Balance + ", PartyName=" + PartyName
                    + ", VipLevel=" + VipLevel + ", RoleCTime=" + RoleCTime
                    + "]";
        }
    }

    /**
     * Replaced by every payPurchase call; doPay captures the instance that is current when it is
     * called.
     */
    private PayInfo mCurPayInfo = null;

    /**
     * Returns "" at once when READ_PHONE_STATE is not granted. Otherwise it returns the IMEI when
     * getDeviceId is non-null, and the Secure ANDROID_ID setting when it is null.
     */
    public String getIMEIDeviceId() {
        String deviceId = "";
        TelephonyManager tm= (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (mActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return deviceId;
        }
        if (tm.getDeviceId() != null)
        {
            deviceId = tm.getImei();
        }
        else {
            deviceId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        Log.d("deviceId",deviceId);
        return deviceId;
    }

    /**
     * The parameter shadows the field of the same name. Submission happens for the three listed
     * events or on a first login. For example, M_id "chat" with isFirstLogin false submits
     * nothing, while "createRole" submits with isCreate true.
     */
    public void setUserInfo(boolean isFirstLogin) {
        if (this.roleInfo.M_id.equals("enterServer") || this.roleInfo.M_id.equals("createRole") || this.roleInfo.M_id.equals("levelUp") || isFirstLogin) {
            Log.d(TAG, "======setUserInfo");
            GameRoleInfo gameRoleInfo = new GameRoleInfo();
            gameRoleInfo.setServerID(this.roleInfo.ServerId); //服务器ID(必须为字符串类型(String)，如果没有，请填""或者null)
            gameRoleInfo.setServerName(this.roleInfo.ServerName); //服务器名称(必须为字符串类型(String)，如果没有，请填""或者null)
            gameRoleInfo.setGameRoleName(this.roleInfo.RoleName);//游戏角色名(必须为字符串类型(String)，如果没有，请填""或者null)
            gameRoleInfo.setGameRoleID(this.roleInfo.RoleId);//游戏角色ID(必须为字符串类型(String)，如果没有，请填""或者null)
            gameRoleInfo.setGameUserLevel(this.roleInfo.RoleLevel);//游戏角色等级(必须为字符串类型(String)，如果没有，请填""或者null)
            gameRoleInfo.setVipLevel(this.roleInfo.VipLevel); //vip等级(必须为字符串类型(String)，如果没有，请填""或者null)
            gameRoleInfo.setGameBalance(this.roleInfo.Balance);//游戏币余额(必须为字符串类型(String)，如果没有，请填""或者null)
            gameRoleInfo.setPartyName(this.roleInfo.PartyName);//工会名称(必须为字符串类型(String)，如果没有，请填""或者null)
            gameRoleInfo.setRoleCreateTime(this.roleInfo.RoleCTime);
        /*
         * 提交游戏数据
         * isCreate: 该次数据提交是否属于角色创建
         */
            User.getInstance().setGameRoleInfo(this.mActivity, gameRoleInfo, this.roleInfo.M_id.equals("createRole"));
        }
    }

    /**
     * Overwrites every field of the single shared RoleInfo rather than making a new one, then
     * posts the submission to the UI thread.
     */
    public void setInfo(String java_id, String roleId,
                        String roleName, String roleLevel, String serverId, String serverName,
                        String balance, String vip, String partyName, String roleCTime) {
        Log.d(TAG, "======setInfo///" + "java_id=" + java_id + ";roleId=" + roleId + ";roleName=" + roleName
                    + ";roleLevel=" + roleLevel + ";serverId=" + serverId + ";serverName=" + serverName
                    + ";balance=" + balance + ";vip=" + vip + ";partyName=" + partyName + ";roleCTime=" + roleCTime);
        if (this.roleInfo == null) {
            this.roleInfo = new RoleInfo();
        }
        this.roleInfo.M_id = java_id;
        this.roleInfo.ServerId = serverId;
        this.roleInfo.ServerName = serverName;
        this.roleInfo.RoleId = roleId;
        this.roleInfo.RoleName = roleName;
        this.roleInfo.RoleLevel = roleLevel;
        this.roleInfo.VipLevel = vip;
        this.roleInfo.Balance = balance;
        this.roleInfo.PartyName = partyName;
        this.roleInfo.RoleCTime = roleCTime;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isFirstLogin is read when the runnable runs, not when setInfo is called, and is
                // cleared afterwards. So only the first setInfo after a login, logout or switch
                // submits whatever its event is.
                setUserInfo(isFirstLogin);
                isFirstLogin = false;
            }
        });
    }

    public void login() {
        Log.e(TAG, "======login///java///string===param" + "===mIsLogined" + mIsLogined);
        // Already logged in: raising the flag makes the next update re-send the stored
        // loginStatus, with no new SDK login.
        if (mIsLogined) {
            mNeedNotifyLoginStatus = true;
        } else {
            // When init has failed, neither branch runs, so the call has no effect.
            if (mInitStatus) {
                // 等待 SDK 初始化完成后再登录
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Polls every 200 ms until the init notifier sets isInited, then logs in
                        // once and the thread ends.
                        while (true) {
                            try {
                                Thread.sleep(200);
                                if (isInited) {
                                    startLogin();
                                    break;
                                }
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Sends param as the request body over a plain URLConnection and joins every response line
     * without separators: a body of "a" then "b" on two lines returns "ab". Any exception is
     * printed and swallowed, so the result is "" or whatever was read before the error.
     */
    public static String sendPost(String url, String param) {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            System.out.println(url);
            System.out.println(param);
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();
            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数
            out.print(param);
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // readLine drops line endings, so the joined result loses them.
                result += line;
            }
        } catch (Exception e) {
            System.out.println("发\ufffd?? POST 请求出现异常\ufffd?" + e);
            e.printStackTrace();
        }
        // 使用finally块来关闭输出流、输入流
        finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 向指定URL发送GET方法的请求
     *
     * @param url   发送请求的URL
     * @param param 请求参数，请求参数应该是 name1=value1&name2=value2 的形式。
     * @return URL 所代表远程资源的响应结果
     */
    public static String sendGet(String url, String param) {
        // The request URL is url + "?" + param, so param must already be URL-encoded. Every
        // response header is printed before the body is read.
        String result = "";
        BufferedReader in = null;
        try {
            String urlNameString = url + "?" + param;
            URL realUrl = new URL(urlNameString);
            // 打开和URL之间的连接
            URLConnection connection = realUrl.openConnection();
            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 建立实际的连接
            connection.connect();
            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应头字段
            for (String key : map.keySet()) {
                System.out.println(key + "--->" + map.get(key));
            }
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Lines are joined the same way as in sendPost; errors leave "" or a partial
                // result.
                result += line;
            }
        } catch (Exception e) {
            System.out.println("发\ufffd?\ufffdGET请求出现异常\ufffd?" + e);
            e.printStackTrace();
        }
        // 使用finally块来关闭输入流
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }

    /*
     * 开始登录
     */
    private void startLogin() {
        // Called from login's polling thread and from the login cancel and failure callbacks, so a
        // cancelled or failed login opens the SDK login again at once.
        Log.e(TAG, "game login: begin");
        Log.d("quicksdk", Extend.getInstance().getDeviceID(mActivity) + "");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // QuickSDK's login UI needs the UI thread; the result arrives in the
                // LoginNotifier.
                User.getInstance().login(mActivity);
            }
        });
    }

    /**
     * handle failed
     */
    private void handleError(String playerID) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("errorMsg", playerID);
        msg.setData(bundle);
    }

    public void logout() {
        // The result arrives in the LogoutNotifier, which sets loginStatus to 2 for update to
        // report.
        Log.d(TAG, "===logout");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "===注销成功\ufffd? 调用sdk的登\ufffd? ");
                User.getInstance().logout(mActivity);
            }
        });
    }

    public void payPurchase(String productId, String name, String productDesc,
                            String count, String price, String uid, String cburl,
                            String userData, String mRate) {
        // Needs roleInfo from an earlier setInfo call.
        Log.d(TAG, "===payPurchase;productid=" + productId + ";name=" + name
                    + ";productDesc=" + productDesc + ";count=" + count
                    + ";price=" + price + ";uid=" + uid + ";cburl=" + cburl
                    + ";userdata=" + userData + ";mRate=" + mRate);
        mCurPayInfo = new PayInfo();
        mCurPayInfo.mProductId = productId;
        mCurPayInfo.mName = name;
        mCurPayInfo.mDesc = productDesc;
        mCurPayInfo.mCount = count;
        mCurPayInfo.mPrice = price;
        mCurPayInfo.mUID = uid;
        mCurPayInfo.mCBURL = cburl;
        mCurPayInfo.mRate = mRate;
        mCurPayInfo.mUserData = userData;
        // Order ID is RoleId-ServerId-productId-millis. For example, role "1001" on server "3"
        // buying "gem60" gives "1001-3-gem60-1234567890123".
        mCurPayInfo.mOrderID = this.roleInfo.RoleId + "-" + this.roleInfo.ServerId + "-" + productId + "-" + System.currentTimeMillis();
        try {
            // userData must be JSON object text. The order ID is added as payId, and the object is
            // flattened to "key:value;" pairs in the JSONObject's key order. For example, {"a":1}
            // becomes "a:1;payId:1001-3-gem60-1234567890123;".
            JSONObject jsonObj = new JSONObject(mCurPayInfo.mUserData);
            jsonObj.put("payId", mCurPayInfo.mOrderID);
            StringBuilder sBuilder = new StringBuilder();
            Iterator<String> it = jsonObj.keys();
            while(it.hasNext()){
                String key = it.next();
                Object value = jsonObj.get(key);
                sBuilder.append(key).append(":").append(value).append(";");
            }
            mCurPayInfo.mUserData = sBuilder.toString();
        } catch (JSONException err) {
            // On a parse failure mUserData keeps the raw string and gets no payId.
            err.printStackTrace();
        }
        mCurPayInfo.mChannelID = Constants.mChannelID;
        Log.d(TAG, "===payPurchase;mCurPayInfo.mUserData=" + mCurPayInfo.mUserData);
        doPay();
    }

    ///////////////////////////////////////////////ShowToast////////////////////////////////////////////////////////

    public void ShowToast(String errorMsg) {
        Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
    }

    //发起购买
    private void doPay() {
        // The runnable keeps this purchase, even when another payPurchase replaces mCurPayInfo
        // before it runs.
        final PayInfo payInfo = mCurPayInfo;
        // OrderInfo and GameRoleInfo are built on the UI thread from the captured payInfo and the
        // current roleInfo.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameRoleInfo gameRoleInfo = new GameRoleInfo();
                gameRoleInfo.setServerID(roleInfo.ServerId); //服务器ID(必须为字符串类型(String)，如果没有，请填""或者null)
                gameRoleInfo.setServerName(roleInfo.ServerName); //服务器名称(必须为字符串类型(String)，如果没有，请填""或者null)
                gameRoleInfo.setGameRoleName(roleInfo.RoleName);//游戏角色名(必须为字符串类型(String)，如果没有，请填""或者null)
                gameRoleInfo.setGameRoleID(roleInfo.RoleId);//游戏角色ID(必须为字符串类型(String)，如果没有，请填""或者null)
                gameRoleInfo.setRoleCreateTime(roleInfo.RoleCTime);
                gameRoleInfo.setGameUserLevel(roleInfo.RoleLevel);//游戏角色等级(必须为字符串类型(String)，如果没有，请填""或者null)
                gameRoleInfo.setVipLevel(roleInfo.VipLevel); //vip等级(必须为字符串类型(String)，如果没有，请填""或者null)
                gameRoleInfo.setGameBalance(roleInfo.Balance);//游戏币余额(必须为字符串类型(String)，如果没有，请填""或者null)
                gameRoleInfo.setPartyName(roleInfo.PartyName);//工会名称(必须为字符串类型(String)，如果没有，请填""或者null)

                OrderInfo order = new OrderInfo();
                order.setCpOrderID(payInfo.mOrderID); //CP订单号
                order.setGoodsName(payInfo.mName);//商品名称
                order.setGoodsID(payInfo.mProductId);//商品Id
                order.setGoodsDesc(payInfo.mDesc);//商品描述
                // A non-numeric count or price throws NumberFormatException here, on the UI
                // thread.
                order.setCount(Integer.parseInt(payInfo.mCount));//购买数量 (必须为整型(int))
                // Amount and unit price both come from mPrice, so count does not scale the amount:
                // count "2" and price "6.0" give amount 6.0.
                order.setAmount(Double.parseDouble(payInfo.mPrice));//支付总金额
                order.setPrice(Double.parseDouble(payInfo.mPrice));//商品单价
                order.setExtrasParams(payInfo.mUserData);//额外参数
                Log.d(TAG, "===payPurchase;setExtrasParams=" + payInfo.mUserData);
                Payment.getInstance().pay(mActivity, order, gameRoleInfo);
            }
        });
    }

    /**
     * Called by the host on its own thread. Each pending result is passed to native code in the
     * order login, pay, init.
     */
    public void update() {
        if (mNeedNotifyLoginStatus) {
            Log.e(TAG, "===mNeedNotifyLoginStatus===true");
            // The flag is cleared before the native call, so each result is sent once. A second
            // result that arrives before update overwrites the first: a pay success followed by a
            // failure reports only 0.
            mNeedNotifyLoginStatus = false;
            nativeOnLoginFinish(loginStatus);
        }

        if (mNeedNotifyPayStatus) {
            Log.e(TAG, "mNeedNotifyInitStatus=true initStatus = "
                    + mInitStatus);
            mNeedNotifyPayStatus = false;
            nativeOnPayFinish(payStatus);
        }

        if (mNeedNotifyInitStatus) {
            Log.e(TAG, "mNeedNotifyInitStatus=true initStatus = "
                    + mInitStatus);
            boolean status = nativeOnInitFinish(mInitStatus);
            // The init flag is cleared only when native code returns true, so the result is
            // re-sent on every update until native code accepts it.
            if (status) {
                mNeedNotifyInitStatus = false;
            }
        }
    }

    /**
     * Builds {"type","gamekey","openid","token"}. A JSONException is printed, and the JSON holding
     * the keys put so far is returned.
     */
    private String getJsonStr(String type, String gameKey, String openId, String token) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", type);
            jsonObj.put("gamekey", gameKey);
            jsonObj.put("openid", openId);
            jsonObj.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    static {
        // Loads the native library when the class is first initialized, before any native method
        // can be called.
        System.loadLibrary("MySDKPlatform"); // call our native library
    }

    /**
     * Reads the device ID and version name, then registers this instance with native code. It does
     * not start the SDK; that happens only in onCreate.
     */
    public JSMainPlatform(Activity activity, boolean bDebug) {
        Log.d(TAG, "===JSMainPlatform///Start");
        if (bDebug) {
            Log.d(TAG, "===debug");
            mDebug = true;
        }
        mActivity = activity;
        mPackageName = mActivity.getPackageName();
        mIMEI = getIMEIDeviceId();
        if (TextUtils.isEmpty(mIMEI)) {
            WifiManager wm = (WifiManager) mActivity.getSystemService(Activity.WIFI_SERVICE);
            if (wm != null)
                mIMEI = wm.getConnectionInfo().getMacAddress();
        }

        try {
            mGVersion = mActivity.getPackageManager()
                    .getPackageInfo(mPackageName, 0).versionName;
        } catch (Exception e) {
            // Version name falls back to "0" when the package info cannot be read.
            mGVersion = "0";
        }

        init();
        // Passes this object to native code, which is what lets the native callbacks reach this
        // instance.
        setJavaObject();
    }

    public void finishPurchase(String productId) {

    }

    public String getToken() {
        // Returns the JSON string built by the login or switch callback, or "" before any login.
        if (Token != null) {
            return Token;
        }
        return "";
    }

    private void init() {

    }

    public void stopPurchase() {

    }

    public void startPurchase(int price, int amount) {

    }

    /**
     * Notifies native code that init is finished; returns true once handled
     */
    private native boolean nativeOnInitFinish(boolean success);

    /**
     * Notifies native code of the login status
     */
    private native void nativeOnLoginFinish(int status);

    /*
     * 付费完成 付费成功：状态1 付费失败：状态0
     */
    private native void nativeOnPayFinish(int status);

    /**
     * Notifies native code of a game exit
     */
    private native void nativeOnGameExit(int type);

    /**
     * Notifies native code that a purchase is done
     */
    private native void nativeOnPurchaseDone(int status, String orderId,
                                             String message, String productId);

    private native void setJavaObject();

    void complain(String message) {

    }

    void alert(String message) {
        // Shows a modal dialog whose OK button only dismisses it; it must be called on the UI
        // thread.
        AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    ///////////////////////////////////////////////////////Activity内容//////////////////////////////////////////////////
    protected void onResume() {
        // Each lifecycle method forwards to the matching QuickSDK Sdk call; the host activity must
        // call them from its own callbacks.
        Log.d(TAG, "===onResume");
        Sdk.getInstance().onResume(mActivity);
    }

    protected void onRestart() {
        Log.d(TAG, "===onRestart");
        Sdk.getInstance().onRestart(mActivity);
    }

    protected void onPause() {
        Log.d(TAG, "===onPause");
        Sdk.getInstance().onPause(mActivity);
    }

    protected void onStop() {
        Log.d(TAG, "===onStop");
        Sdk.getInstance().onStop(mActivity);
    }

    protected void onStart() {
        Log.d(TAG, "===onStart");
        Sdk.getInstance().onStart(mActivity);
    }

    protected void onCreate() {
        // Sets landscape mode and registers the notifiers before Sdk.init, so the init result
        // already has a listener when it arrives.
        QuickSDK.getInstance().setIsLandScape(true);

        initQkNotifiers();
        Sdk.getInstance().init(mActivity, "YOUR_PRODUCT_CODE",
                "YOUR_PRODUCT_KEY");
        Sdk.getInstance().onCreate(mActivity);
    }


    protected void onDestroy() {
        Log.d(TAG, "===onDestroy");
        Sdk.getInstance().onDestroy(mActivity);
    }

    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "===onNewIntent");
        Sdk.getInstance().onNewIntent(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.d(TAG, "===onActivityResult");
        Sdk.getInstance().onActivityResult(mActivity, requestCode, resultCode,
                data);
    }

    public void onConfigurationChanged(Configuration paramConfiguration) {
        // Only logs; no SDK call is made.
        Log.d(TAG, "===onConfigurationChanged");
    }

    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "===onSaveInstanceState");
    }

    /**
     * 设置初始化、登录、登出、切换账号、支付和退出的回调
     */
    private void initQkNotifiers() {
        // Registers all six notifiers in one builder chain. Both init outcomes set isInited, so a
        // waiting login thread stops polling, and only mInitStatus shows whether init succeeded.
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "初始化成功");
                isInited = true;
                mInitStatus = true;
                mNeedNotifyInitStatus = true;
            }

            @Override
            public void onFailed(String code, String message) {
                Log.d(TAG, "初始化失败:" + code);
                isInited = true;
                mInitStatus = false;
                mNeedNotifyInitStatus = true;
            }
        }).setLoginNotifier(new LoginNotifier() {
            // 登录成功回调，在此处获取到参数，初始化参数设置
            @Override
            public void onSuccess(UserInfo userInfo) {
                // A success callback with null userInfo changes nothing and reports nothing.
                if (userInfo != null) {
                    String test = "getExtra:" + userInfo.getExtra()
                            + "getPlatformUid:" + userInfo.getPlatformUid()
                            + "getPlatformUsername:" + userInfo.getPlatformUsername()
                            + "getUID:"
                            + userInfo.getUID() + "getUserName:" //用户名称
                            + userInfo.getUserName() + "getIsQGPay:" //渠道是否配置支付功能
                            + userInfo.getIsQGPay() + "getAge:" + userInfo.getAge()
                            + "getPlatformStatus:" + userInfo.getPlatformStatus();
                    Log.d(TAG, "test：" + test);
                    Log.d(TAG, "登陆成功\n\rUserID:  " + userInfo.getUID()
                            + "\n\rUserName:  " + userInfo.getUserName());
                    Log.d(TAG, "===登录成功 ");
                    mIsLogined = true;
                    loginStatus = 1;
                    mNeedNotifyLoginStatus = true;

                    UserId = userInfo.getUID();
                    // For UID "u1" and SDK token "t9" this gives
                    // {"type":"quick","appid":<APP_GAMEID>,"token":"t9","game_uin":"u1"}.
                    Token = "{\"type\":\"" + CHANNEL + "\"," + "\"appid\":\""
                            + APP_GAMEID + "\"," + "\"token\":\""
                            + userInfo.getToken() + "\"," + "\"game_uin\":\""
                            + UserId + "\"}";

                    // Makes the next setInfo submit role data to the SDK even for events that are
                    // not listed.
                    isFirstLogin = true;
                }
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "取消登陆");
                // A cancel opens the login again at once, so the player cannot leave login without
                // logging in.
                startLogin();
            }

            @Override
            public void onFailed(String code, String message) {
                Log.d(TAG, "登陆失败:" + code);
                startLogin();
            }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "注销成功");
                mIsLogined = false;
                // Status 2 is also what an account switch reports, so native code sees the same
                // value for both.
                loginStatus = 2;
                mNeedNotifyLoginStatus = true;
                isFirstLogin = true;
            }

            @Override
            public void onFailed(String code, String message) {
                // A logout failure only logs; native code is not told.
                Log.d(TAG, "注销失败:" + code);
            }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (userInfo != null) {
                    Log.d(TAG, "切换账号成功\n\rUserID:  " + userInfo.getUID()
                            + "\n\rUserName:  " + userInfo.getUserName());
                    Log.d(TAG, "登陆成功\n\rUserID:  " + userInfo.getUID()
                            + "\n\rUserName:  " + userInfo.getUserName());
                    Log.d(TAG, "===登录成功 ");
                    // UserId and Token are rebuilt in the same way as on login, now for the new
                    // account.
                    UserId = userInfo.getUID();
                    Token = "{\"type\":\"" + CHANNEL + "\"," + "\"appid\":\""
                            + APP_GAMEID + "\"," + "\"token\":\""
                            + userInfo.getToken() + "\"," + "\"game_uin\":\""
                            + UserId + "\"}";

                    mIsLogined = true;
                    loginStatus = 2;
                    mNeedNotifyLoginStatus = true;
                    isFirstLogin = true;
                }
            }

            @Override
            public void onFailed(String code, String message) {
                // Switch failure and cancel only log; the previous login state stays in place.
                Log.d(TAG, "切换账号失败:" + code);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "取消切换账号");
            }
        }).setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID,
                                  String extrasParams) {
                Log.d(TAG, "支付成功，sdkOrderID:" + sdkOrderID + ",cpOrderID:"
                        + cpOrderID);
                // payStatus is written before the flag, so the thread that calls update reads it
                // once the flag is up.
                payStatus = 1;
                mNeedNotifyPayStatus = true;
            }

            @Override
            public void onCancel(String cpOrderID) {
                // A cancel raises no flag, so native code gets no pay result for it.
                Log.d(TAG, "支付取消，cpOrderID:" + cpOrderID);
            }

            @Override
            public void onFailed(String cpOrderID, String message,
                                 String extrasParams) {
                Log.d(TAG, "支付失败:pay failed,cpOrderID:" + cpOrderID
                        + ",message:" + message);
                // payStatus is written before the flag here as well, as in onSuccess.
                payStatus = 0;
                mNeedNotifyPayStatus = true;
            }
        })
                .setExitNotifier(new ExitNotifier() {
                    @Override
                    public void onSuccess() {
                        // Ends the host activity when the SDK confirms the exit.
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        Log.d(TAG, "退出失败：" + code);
                    }
                });
    }
}
