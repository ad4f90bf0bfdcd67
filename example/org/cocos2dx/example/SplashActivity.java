/*
 * Splash activity: it registers GameActivity as the splash target, then asks UnionMgr for the
 * splash.
 */
package org.cocos2dx.example;

import android.app.Activity;
import android.os.Bundle;

import org.cocos2dx.lib.union.filter.UnionMgr;

/** The game's first activity: it hands over to GameActivity through UnionMgr. */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnionMgr.initSplashBg(this, GameActivity.class);
        UnionMgr.getInstance(this).requestSplash(this);
    }

    // UnionMgr.requestSplash calls this by name.
    public void showSpalsh() {
        System.out.println("splash: showSpalsh, the game follows in 3 s");
        // Starts the delayed handover to GameActivity; ExampleRun polls for that start.
        UnionMgr.getInstance().moveToNextDelay();
    }
}
