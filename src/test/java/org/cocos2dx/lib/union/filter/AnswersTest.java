/*
 * Checks the answers UnionMgr gives about the company, the app, the device, metadata and the store
 * under Robolectric. Each test starts from a fresh UnionMgr through UnionTests.reset and works on
 * the Robolectric application. Tests steer the answers by reshaping the package manager,
 * telephony, keyguard and connectivity shadows. Company pages are read back from the packaged
 * assets, and other package names are tried through a ContextWrapper that changes nothing else.
 */
package org.cocos2dx.lib.union.filter;

import static org.cocos2dx.lib.union.filter.UnionTests.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnswersTest {

    /**
     * Package of the app under test, used to register metadata and to check the store link that
     * openMarket builds.
     */
    private static final String PACKAGE = "org.cocos2dx.lib.unionvivo";

    /**
     * Empty activity that the package manager shadow is given activity-level metadata for.
     */
    public static class MetaActivity extends Activity {
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        UnionTests.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Only the package name differs from base, so company lookups see another package without any
     * package being installed.
     */
    private static Context packaged(Context base, final String packageName) {
        return new ContextWrapper(base) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    /**
     * Turns the URL UnionMgr returns into a relative asset path by stripping the android_asset
     * prefix. It throws if that page is not packaged.
     */
    private String asset(String url) throws Exception {
        try (InputStream in = app.getAssets().open(url.replace("file:///android_asset/", ""))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The default company's policy and user pages must each carry their title and the company's
     * email, which ties the email and both pages to the same company.
     */
    @Test
    public void companyAnswersPointAtShippedPages() throws Exception {
        assertEquals("blue", UnionMgr.getCompanyTag(app));
        assertEquals("46:78:9E:C1:E9:7A:83:7C:E5:E1:31:04:79:B7:CB:AC:40:7A:CA:A9", UnionMgr.getCorrectSign(app));
        String email = UnionMgr.getCompanyEmail(app);
        String policy = asset(UnionMgr.getCompanyPolicyUrl(app));
        String user = asset(UnionMgr.getCompanyUserUrl(app));
        assertTrue(policy.contains("<title>隐私政策</title>") && policy.contains(email));
        assertTrue(user.contains("<title>用户协议</title>") && user.contains(email));
    }

    /**
     * Tag and signature follow the package name, and an unknown package falls back to the default
     * tag. filterMutiple cuts the whole .nearme.gamecenter suffix, so com.x.nearme.gamecenter
     * gives com.x, but it leaves a lone .nearme in place.
     */
    @Test
    public void companyTagFollowsThePackage() {
        Context baby = packaged(app, "com.babywhere.puzzle");
        Context demo = packaged(app, "cc.flydemo.run");
        assertEquals("baby", UnionMgr.getCompanyTag(baby));
        assertEquals("DA:0A:74:9D:C6:1D:A5:D0:63:DD:7B:AD:E6:B0:D2:06:82:32:69:CF", UnionMgr.getCorrectSign(baby));
        assertEquals("demo", UnionMgr.getCompanyTag(demo));
        assertEquals("41:07:B9:84:7D:46:09:5C:D4:0B:C2:14:4E:F5:B1:39:9F:8A:83:EB", UnionMgr.getCorrectSign(demo));
        assertEquals("blue", UnionMgr.getCompanyTag(packaged(app, "com.other.game")));
        assertEquals("com.x", UnionMgr.filterMutiple("com.x.nearme.gamecenter"));
        assertEquals("com.x.nearme", UnionMgr.filterMutiple("com.x.nearme"));
    }

    @Test
    public void appAndDeviceAnswers() {
        // The +land qualifier makes the configuration landscape before the activity starts, which
        // is what isScreenLandScape is expected to report.
        RuntimeEnvironment.setQualifiers("+land");
        UnionMgr mgr = UnionMgr.getInstance(start(Activity.class));
        assertEquals("UnionVivo", UnionMgr.appName(app));
        assertEquals(1, mgr.getVersionCode());
        assertTrue(UnionMgr.isScreenLandScape());
        assertFalse(UnionMgr.isScreenLocked(app));
        // Restricted input mode on the keyguard shadow is what turns isScreenLocked from false to
        // true.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        assertTrue(UnionMgr.isScreenLocked(app));
        // Both expiry checks are expected to answer true in this environment.
        assertTrue(UnionMgr.isExpireDate());
        assertTrue(UnionMgr.isGameExpireDate());
    }

    /**
     * Both metadata sets carry channel, but only the activity's carries store. So the expected
     * answers show that application metadata is read first and activity metadata is the fallback.
     * A key found in neither gives an empty string, not null.
     */
    @Test
    public void applicationMetaDataWinsOverActivityMetaData() {
        ActivityInfo info = new ActivityInfo();
        info.name = MetaActivity.class.getName();
        info.packageName = PACKAGE;
        info.metaData = new Bundle();
        info.metaData.putString("channel", "activity");
        info.metaData.putString("store", "activity");
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        Bundle appMeta = new Bundle();
        appMeta.putString("channel", "application");
        // This edits the installed package info in place, so the activity started below sees the
        // application metadata.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).applicationInfo.metaData = appMeta;

        MetaActivity activity = start(MetaActivity.class);
        assertEquals("application", UnionMgr.getMetaData(activity, "channel"));
        assertEquals("activity", UnionMgr.getMetaData(activity, "store"));
        assertEquals("", UnionMgr.getMetaData(activity, "missing"));
    }

    @Test
    public void imeiNeedsThePhoneStatePermission() {
        // The device ID is set first so that only the permission decides the answer. The answer is
        // empty without READ_PHONE_STATE and is the ID once it is granted. It is empty again when
        // the telephony shadow itself denies the permission check.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        assertEquals("", UnionMgr.getImei(app));
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        assertEquals("861234567890123", UnionMgr.getImei(app));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertEquals("", UnionMgr.getImei(app));
    }

    @Test
    public void connectedOnlyWithAnActiveNetwork() {
        // Robolectric's default active network counts as connected, and clearing it to null must
        // flip the answer.
        assertTrue(UnionMgr.isConnectInternet(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(UnionMgr.isConnectInternet(app));
    }

    @Test
    public void openAppToastsLaunchesOrOpensTheStore() {
        Activity game = start(Activity.class);
        UnionMgr mgr = UnionMgr.getInstance(game);
        // Opening the app's own package only shows a toast saying the app is already being opened,
        // and it starts nothing.
        mgr.openApp("", PACKAGE);
        assertEquals("亲，您正在打开该应用呢。", ShadowToast.getTextOfLatestToast());

        // Installing a package with a MAIN/LAUNCHER filter gives it a launch intent, so openApp is
        // expected to start that activity directly.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        shadowOf(app.getPackageManager()).installPackage(other);
        ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        mgr.openApp("", "com.other.game");
        assertEquals(main, shadowOf(game).getNextStartedActivity().getComponent());

        mgr.openApp("", "com.absent.game");
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.absent.game", store.getDataString());

        // openMarket points at this app's own store page and adds FLAG_ACTIVITY_NEW_TASK.
        mgr.openMarket();
        store = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=" + PACKAGE, store.getDataString());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
