/*
 * Game activity whose only work is binding UnionMgr to itself; LoginTest shows this lays the login
 * layer over it.
 */
package org.cocos2dx.example;

import android.app.Activity;
import android.os.Bundle;

import org.cocos2dx.lib.union.filter.UnionMgr;

/** The cocos2dx game's activity: UnionMgr lays its login layer over it until the player signs in. */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnionMgr.getInstance(this);
    }
}
