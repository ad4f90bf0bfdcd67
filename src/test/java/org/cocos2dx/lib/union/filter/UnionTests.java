/*
 * Every test calls reset first so that UnionMgr's singleton is rebuilt for the activity the test
 * starts. idle then runs 100 ms of main-looper work so that posted layer and dialog changes land
 * before assertions.
 */
package org.cocos2dx.lib.union.filter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: a fresh UnionMgr, activities, and the main looper run past the 50 ms queue. */
final class UnionTests {

    /**
     * Nulls the private static instance field by reflection; without this a test would get the
     * manager still bound to a previous test's activity.
     */
    static void reset() throws Exception {
        Field instance = UnionMgr.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * setup drives the activity through create, start and resume, so its views can be shown and
     * found.
     */
    static <T extends Activity> T start(Class<T> clazz) {
        return Robolectric.buildActivity(clazz).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Clicks a button of the latest dialog and runs what the click posts. */
    static void click(int which) {
        dialog().getButton(which).performClick();
        idle();
    }
}
