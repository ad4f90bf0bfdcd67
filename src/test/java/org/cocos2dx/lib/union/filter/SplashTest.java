/*
 * Checks the splash flow. requestSplash calls the activity's showSpalsh, and moveToNextDelay later
 * starts the activity registered by initSplashBg. onSplashKeyDown keeps back and home from
 * reaching the activity.
 */
package org.cocos2dx.lib.union.filter;

import static org.cocos2dx.lib.union.filter.UnionTests.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Records whether showSpalsh ran and which key reached onKeyDown, so the tests can see what
     * UnionMgr forwarded to the activity.
     */
    public static class Splash extends Activity {
        boolean shown = false;
        int key = 0;

        public void showSpalsh() {
            shown = true;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            key = keyCode;
            return false;
        }
    }

    public static class Next extends Activity {
    }

    private Splash splash;

    @Before
    public void setUp() throws Exception {
        UnionTests.reset();
        splash = start(Splash.class);
    }

    @Test
    public void splashHandsOverToTheNextActivity() throws Exception {
        UnionMgr.initSplashBg(splash, Next.class);
        UnionMgr mgr = UnionMgr.getInstance(splash);
        mgr.requestSplash(splash);
        assertTrue(splash.shown);

        // With an argument of 1, nothing may start within the first 500 ms. The poll that follows
        // then allows up to 5 s more for the start of Next, and it peeks without consuming the
        // intent.
        mgr.moveToNextDelay(1);
        Thread.sleep(500);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).peekNextStartedActivity();
        }
        assertEquals(Next.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashSwallowsBackAndHomeOnly() {
        // Back and home answer true without reaching the activity's onKeyDown, so key stays 0.
        // Volume up answers false and is passed on, so key records it.
        assertTrue(UnionMgr.onSplashKeyDown(splash, KeyEvent.KEYCODE_BACK, null));
        assertTrue(UnionMgr.onSplashKeyDown(splash, KeyEvent.KEYCODE_HOME, null));
        assertEquals(0, splash.key);
        assertFalse(UnionMgr.onSplashKeyDown(splash, KeyEvent.KEYCODE_VOLUME_UP, null));
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, splash.key);
    }
}
