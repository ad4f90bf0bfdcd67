/*
 * Connects the game's activities to the Vivo union SDK. It shows a full-screen login prompt until
 * an account login succeeds, and adds static helpers for package info, manifest metadata, network,
 * screen state and store links. The first getInstance(act, adLayout) call builds the single
 * instance and its Handler, then queues init_union and login_union. handleMsg runs these on the
 * handler's thread, where initUnion inflates the prompt and registers an account callback that
 * hides or shows it on login and logout. The callbacks, the prompt's buttons and later getInstance
 * calls from new activities all share unionLogin and loginlayout.
 */
package org.cocos2dx.lib.union.filter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.unionvivo.R;

/**
 * All working state sits on the one object in instance. getInstance() returns null until
 * getInstance(act, adLayout) has run, and several methods here call it, so they depend on that
 * first call.
 */
@SuppressLint("NewApi")
public class UnionMgr {

    private static boolean gameTipsTimeout = false;
    private static UnionMgr instance = null;
    private static boolean isExit = false;
    private static Activity splashActivity = null;
    private static RelativeLayout splashAdLayout = null;
    private static Class<Activity> splashNextClass = null;
    private Activity activity = null;
    private UnionConfig adConfig = null;
    /**
     * Set from isExpireDate when the instance is built. While it is false, handleMsg drops
     * init_union and login_union, so the login prompt never appears.
     */
    private Boolean dateFlag = true;
    /**
     * Delivers the queued command messages to handleMsg on the thread that created the instance.
     */
    private Handler handler = null;
    private Timer nextTimer = null;
    /**
     * When null, initUnion must inflate a fresh prompt. getInstance clears it when a new activity
     * arrives before any login.
     */
    private LinearLayout loginlayout = null;
    /**
     * Raised by the SDK's login callback and lowered by its logout and cancel callbacks.
     * loginUnion and getInstance read it to decide whether the prompt stays hidden.
     */
    private Boolean unionLogin = false;

    private UnionMgr() {

    }

    /**
     * If the label is a literal string rather than a resource, labelRes is 0 and getString throws,
     * so the result is "".
     */
    public static String appName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return context.getResources().getString(pi.applicationInfo.labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The message's what is the command's hash, so any pending message of the same type is removed
     * first. The cast applies before the multiply, so 2.5 seconds becomes 2000 ms.
     */
    private void delaySendMsg(String msgType1, double delaySeconds) {
        Bundle bd = new Bundle();
        bd.putString("msgtype1", msgType1);
        bd.putString("msgtype2", "");

        Message msg = new Message();
        msg.what = msgType1.hashCode();
        msg.setData(bd);
        removeMessages(msgType1);
        handler.sendMessageDelayed(msg, (long) delaySeconds * 1000);
    }

    /**
     * replaceAll takes a regex, so each dot matches any character. "com.foo.nearme.gamecenter"
     * becomes "com.foo".
     */
    public static String filterMutiple(String appid) {
        if (appid.endsWith(".nearme.gamecenter")) {
            appid = appid.replaceAll(".nearme.gamecenter", "");
        }
        return appid;
    }

    /**
     * Each branch, including the fallback, returns the same address.
     */
    public static String getCompanyEmail(Context context) {
        String tagString = getCompanyTag(context);
        if (tagString.contains("baby")) {
            return "support@mail.example";
        } else if (tagString.contains("blue")) {
            return "support@mail.example";
        } else if (tagString.contains("demo")) {
            return "support@mail.example";
        }
        return "support@mail.example";
    }

    /**
     * Each branch returns the same bundled asset page.
     */
    public static String getCompanyPolicyUrl(Context context) {
        String tagString = getCompanyTag(context);
        if (tagString.contains("baby")) {
            return "file:///android_asset/policy_cn_blue.html";
        } else if (tagString.contains("blue")) {
            return "file:///android_asset/policy_cn_blue.html";
        } else if (tagString.contains("demo")) {
            return "file:///android_asset/policy_cn_blue.html";
        }
        return "file:///android_asset/policy_cn_blue.html";
    }

    /**
     * Matches by substring, so "com.babywhere.game" gives "baby". Any package without either
     * marker falls back to "blue".
     */
    public static String getCompanyTag(Context context) {
        String packageName = context.getPackageName();
        if (packageName.contains("com.babywhere")) {
            return "baby";
        } else if (packageName.contains("cc.flydemo")) {
            return "demo";
        }
        return "blue";
    }

    public static String getCompanyUserUrl(Context context) {
        String tagString = getCompanyTag(context);
        if (tagString.contains("baby")) {
            return "file:///android_asset/user_cn_blue.html";
        } else if (tagString.contains("blue")) {
            return "file:///android_asset/user_cn_blue.html";
        } else if (tagString.contains("demo")) {
            return "file:///android_asset/user_cn_blue.html";
        }
        return "file:///android_asset/user_cn_blue.html";
    }

    /**
     * matches needs the whole tag to equal the word. getCompanyTag only yields these three tags,
     * so the empty result is not reached.
     */
    public static String getCorrectSign(Context context) {
        String tagString = getCompanyTag(context);
        if (tagString.matches("baby")) {
            return "DA:0A:74:9D:C6:1D:A5:D0:63:DD:7B:AD:E6:B0:D2:06:82:32:69:CF";
        } else if (tagString.matches("blue")) {
            return "46:78:9E:C1:E9:7A:83:7C:E5:E1:31:04:79:B7:CB:AC:40:7A:CA:A9";
        } else if (tagString.matches("demo")) {
            return "41:07:B9:84:7D:46:09:5C:D4:0B:C2:14:4E:F5:B1:39:9F:8A:83:EB";
        } else {
            return "";
        }
    }

    public static String getImei(Context context) {
        // Without the permission this returns "", as it does where the system refuses the device
        // id all the same (Android 10 and later).
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (SecurityException e) {
            }
        }
        return "";
    }

    public static UnionMgr getInstance(Activity act) {
        return getInstance(act, null);
    }

    /**
     * Looks in the activity's metadata first and then in the application's. If the key is in both,
     * the application value overwrites it. A missing key makes toString throw, and the catch keeps
     * the earlier value, so absence in both gives "".
     */
    public static String getMetaData(Context context, String name) {
        String pkgName = context.getPackageName();
        String className = context.getClass().getName();
        PackageManager pm = context.getPackageManager();
        String value = "";
        try {
            ComponentName cn = new ComponentName(pkgName, className);
            Bundle metaData = pm.getActivityInfo(cn, PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                value = metaData.get(name).toString();
            }
        } catch (Exception e) {
        }
        try {
            Bundle metaData2 = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA).metaData;
            if (metaData2 != null) {
                value = metaData2.get(name).toString();
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * quit is handled before the dateFlag check, so exiting always works. Init and login are only
     * acted on once dateFlag is true.
     */
    private void handleMsg(Message msg) {
        Bundle data = msg.getData();
        String msgtype1 = data.getString("msgtype1");
        if (msgtype1.matches("showb")) {
            return;
        }
        if (msgtype1.matches("hideb")) {
            return;
        }
        if (msgtype1.matches("quit")) {
            // The SDK shows its own exit confirmation, and only a confirm ends the process.
            VivoUnionSDK.exit(activity, new VivoExitCallback() {

                @Override
                public void onExitConfirm() {
                    System.exit(0);
                }

                @Override
                public void onExitCancel() {

                }
            });
            return;
        }
        if (!dateFlag) {
            return;
        }
        if (msgtype1.matches("init_union")) {
            initUnion();
            return;
        }
        if (msgtype1.matches("login_union")) {
            loginUnion();
        }
    }

    /**
     * addContentView layers the prompt over the existing content. findViewById can then reach its
     * views because they now belong to the activity's hierarchy.
     */
    private void initLoginLayout() {
        System.out.println("initLoginLayout   ");
        ViewGroup.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        loginlayout = (LinearLayout) View.inflate(activity, R.layout.loginalert_layout, null);
        activity.addContentView(loginlayout, p);

        // Swallow clicks so the layer below the login prompt can't be touched
        LinearLayout loginLayout = activity.findViewById(R.id.login_layout);
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        Button loginButton = activity.findViewById(R.id.login_btn);
        Button quitButton = activity.findViewById(R.id.login_quit_btn);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts through commonCall, so the login goes through the handler and its dateFlag
                // check like the startup request.
                commonCall("login_union", "", 0);
            }
        });

        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the process directly, without the SDK exit dialog used by the quit command.
                System.exit(0);
            }
        });
    }

    /**
     * Builds the prompt and callback only when no prompt exists for the current activity.
     * Otherwise it just shows the existing prompt again.
     */
    private void initUnion() {
        if (loginlayout == null) {
            initLoginLayout();

            // Privacy consent is reported before the callback is registered, and before the login
            // that getInstance queues next.
            VivoUnionSDK.onPrivacyAgreed(activity);
            VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {
                @Override
                public void onVivoAccountLogin(String name, String openId, String token) {
                    unionLogin = true;
                    // A successful login hides the prompt. Logout or cancel brings it back, so
                    // play stays blocked until a login holds.
                    loginlayout.setVisibility(View.GONE);
                }

                @Override
                public void onVivoAccountLogout(int code) {
                    unionLogin = false;
                    loginlayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onVivoAccountLoginCancel() {
                    unionLogin = false;
                    loginlayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            loginlayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no active network the result is false. Otherwise it reports whether the active one is
     * available.
     */
    public static boolean isConnectInternet(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null) {
            return info.isAvailable();
        }
        return false;
    }

    public static boolean isDeviceForeign() {
        return false;
    }

    // True once the fixed cut-off date has passed, or if it can't be parsed
    public static boolean isExpireDate() {
        Date date = new Date();
        DateFormat simpleDate = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        try {
            if (simpleDate.parse("2022/3/26").before(date)) {
                return true;
            }
        } catch (ParseException e) {
            return true;
        }
        return false;
    }

    public static boolean isGameExpireDate() {
        return isExpireDate();
    }

    /**
     * Reads the current activity through the singleton, so getInstance(act, ...) must have run
     * first.
     */
    public static boolean isScreenLandScape() {
        if (UnionMgr.getInstance().getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        return false;
    }

    /**
     * True while the keyguard restricts input, such as on a locked screen.
     */
    public static boolean isScreenLocked(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
    }

    public static void logInfo(String info) {
        System.out.println("loginfo    " + info);
    }

    /**
     * If a login already succeeded, the prompt is only hidden. Otherwise the SDK login starts, and
     * its outcome comes back through the account callback set in initUnion.
     */
    private void loginUnion() {
        if (unionLogin) {
            loginlayout.setVisibility(View.GONE);
        } else {
            VivoUnionSDK.login(activity);
        }
    }

    /**
     * Saves the splash activity and the activity class that moveToNextDelay will start.
     */
    public static void initSplashBg(Activity activity, Class clazz) {
        splashActivity = activity;
        splashNextClass = clazz;
    }

    /**
     * Returning true consumes Back and Home so the splash can't be left early. Other keys go to
     * the activity's own handling.
     */
    public static boolean onSplashKeyDown(Activity act, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return act.onKeyDown(keyCode, event);
    }

    /**
     * Matches the what value that delaySendMsg sets from the same hash.
     */
    private void removeMessages(String msgType1) {
        handler.removeMessages(msgType1.hashCode());
    }

    public static void setChannelName(String channel) {
        UnionConstants.channelName = channel;
    }

    /**
     * Calls the activity's public no-argument showSpalsh method by reflection. If that method is
     * absent or throws, the error is only printed.
     */
    public void callShowSplash(Activity activity) {
        try {
            activity.getClass().getMethod("showSpalsh").invoke(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only init_union, login_union and quit are accepted. These are posted 50 ms later, and other
     * types return false without being sent.
     */
    public Boolean commonCall(String msgType1, String msgType2, int millis) {
        Bundle bd = new Bundle();
        bd.putString("msgtype1", msgType1);
        bd.putString("msgtype2", msgType2);
        Message msg = new Message();
        msg.setData(bd);
        // matches needs an exact whole-string match, so "quit_now" is rejected.
        if (msgType1.matches("init_union") || msgType1.matches("login_union") || msgType1.matches("quit")) {
            handler.sendMessageDelayed(msg, 50);
            return true;
        }
        return false;
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Uses the singleton's activity and returns 0 if the package lookup fails.
     */
    public int getVersionCode() {
        Context context = getInstance().getActivity();
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void moveToNext(Activity act, Class<Activity> clazz) {
        System.out.println("move to next");
        act.startActivity(new Intent(act, clazz));
    }

    public void moveToNextDelay() {
        moveToNextDelay(3);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Asks the PackageManager whether the target is installed. If it is, the app is launched. If
     * not, its store page opens, and naming this app itself only shows a toast.
     */
    public void openApp(String description, String packageName) {
        boolean exists = false;
        if (packageName.matches(this.activity.getPackageName())) {
            Toast.makeText(this.activity, "亲，您正在打开该应用呢。", Toast.LENGTH_SHORT).show();
            return;
        }
        PackageManager pm = null;
        try {
            pm = this.activity.getPackageManager();
            // This throws NameNotFoundException when the package is absent, so exists stays false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            exists = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (!exists) {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            this.activity.startActivity(intent);
        } else {
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            this.activity.startActivity(intent);
        }
    }

    /**
     * Any failure, such as no app able to open market: links, is caught and printed.
     */
    public void openMarket() {
        try {
            Context context = getInstance().getActivity();
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only replaces the activity that later SDK calls and views use.
     */
    public void refreshActivity(Activity act, RelativeLayout adLayout) {
        this.activity = act;
    }

    /**
     * Before the cut-off date, it moves on to the next activity after 3 seconds. Once the date has
     * passed, it asks the activity to show its splash instead.
     */
    public void requestSplash(Activity act) {
        if (!isExpireDate()) {
            getInstance().moveToNextDelay();
        } else {
            callShowSplash(act);
        }
    }

    /**
     * The first call builds the instance, its handler and dateFlag, then queues init and login. A
     * later call with a different activity rebinds to it. If that call comes before login, it also
     * drops the old prompt and queues a new init for the new activity.
     */
    public static UnionMgr getInstance(Activity act, RelativeLayout adLayout) {
        if (instance == null) {
            instance = new UnionMgr();
            instance.activity = act;
            // The no-argument Handler binds to the calling thread's Looper, so the first call must
            // come from a thread that has one, such as the UI thread.
            instance.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    UnionMgr.instance.handleMsg(msg);
                }
            };
            instance.dateFlag = isExpireDate();
            if (instance.dateFlag) {
                instance.adConfig = UnionConfig.getInstance();
            }
            // Both messages have the same 50 ms delay. The queue keeps their posting order, so
            // init runs before login.
            instance.commonCall("init_union", "", 0);
            instance.commonCall("login_union", "", 0);
        } else if (instance.activity != act) {
            instance.refreshActivity(act, adLayout);

            if (!instance.unionLogin) {
                // The old prompt belongs to the previous activity. Clearing it makes initUnion
                // inflate a new one and register the callback again.
                instance.loginlayout = null;

                instance.commonCall("init_union", "", 0);
            } else {
                // Keeps the prompt hidden after a login that already succeeded.
                if (instance.loginlayout != null) {
                    instance.loginlayout.setVisibility(View.GONE);
                }
            }
        }
        return instance;
    }

    /**
     * Schedules a one-shot start of splashNextClass. For seconds = 3, the delay is 3000 ms. The
     * task runs on the Timer's own thread, not the UI thread.
     */
    public void moveToNextDelay(int seconds) {
        final Timer timer = new Timer();
        this.nextTimer = timer;
        this.nextTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                UnionMgr.getInstance().moveToNext(UnionMgr.this.activity, splashNextClass);
                // The task runs once, so its timer's thread ends with it.
                timer.cancel();
            }
        }, seconds * 1000);
    }

    /**
     * Returns null until the two-argument overload has created the instance.
     */
    public static UnionMgr getInstance() {
        return instance;
    }

}
