/*
 * Drives the example app end to end under Robolectric. It starts SplashActivity, waits for the
 * activity the splash launches, and starts GameActivity with that same intent. It then presses the
 * login button and the dialog's positive button. After each step it runs 100 ms of main-looper
 * work, so posted view and dialog changes have landed, and prints whether the login layer is shown
 * and which dialog is open.
 */
package org.cocos2dx.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.cocos2dx.lib.unionvivo.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the game's start on Robolectric and prints what each step gives. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * A layer missing from the view tree prints as absent; a present one prints as shown or
     * hidden. A dialog counts as open only while it is still showing.
     */
    private static void print(String step, Activity activity) {
        View layer = activity.findViewById(R.id.login_layout);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println(step + ": login layer " + (layer == null ? "absent" : layer.isShown() ? "shown" : "hidden")
                + ", dialog " + (dialog != null && dialog.isShowing() ? "'" + shadowOf(dialog).getTitle() + "' open" : "closed"));
    }

    @Test
    public void run() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        print("splash", splash);

        Intent next = null;
        // Polls every 100 ms for up to about 5 s, because the splash starts the next activity only
        // after a delay, and it stops at the first started activity it finds.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("next activity: " + next.getComponent().getClassName());
        // Building GameActivity from the captured intent runs it the way the splash handed it
        // over.
        Activity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        idle();
        print("game", game);

        // The login button opens the sign-in dialog, and its positive button is pressed next. The
        // print between the two shows that dialog's title.
        game.findViewById(R.id.login_btn).performClick();
        idle();
        print("game, login pressed", game);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        print("game, signed in", game);
    }
}
