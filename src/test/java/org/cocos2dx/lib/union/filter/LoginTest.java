/*
 * Checks the login layer UnionMgr lays over an activity, the sign-in and exit dialogs, and how the
 * layer follows a newly bound activity. Each test resets UnionMgr and starts a plain activity.
 * idle runs the posted work, so the layer and dialogs exist before they are checked. click presses
 * a button on the latest dialog and idles after it.
 */
package org.cocos2dx.lib.union.filter;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.cocos2dx.lib.union.filter.UnionTests.click;
import static org.cocos2dx.lib.union.filter.UnionTests.dialog;
import static org.cocos2dx.lib.union.filter.UnionTests.idle;
import static org.cocos2dx.lib.union.filter.UnionTests.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.cocos2dx.lib.unionvivo.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Activity game;

    @Before
    public void setUp() throws Exception {
        UnionTests.reset();
        game = start(Activity.class);
    }

    @Test
    public void loginLayerStaysUntilSignedIn() {
        UnionMgr.getInstance(game);
        idle();
        View layer = game.findViewById(R.id.login_layout);
        assertEquals(View.VISIBLE, layer.getVisibility());

        // Cancelling the sign-in dialog leaves the layer up. Pressing the login button again must
        // open a fresh dialog, hence assertNotSame against the cancelled one.
        click(BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, layer.getVisibility());

        AlertDialog cancelled = dialog();
        game.findViewById(R.id.login_btn).performClick();
        idle();
        assertNotSame(cancelled, dialog());
        // Confirming sign-in is the only step that hides the layer.
        click(BUTTON_POSITIVE);
        assertEquals(View.GONE, layer.getVisibility());

        // Signed in, the login button only hides the layer and asks the SDK for nothing.
        AlertDialog signedIn = dialog();
        layer.setVisibility(View.VISIBLE);
        game.findViewById(R.id.login_btn).performClick();
        idle();
        assertEquals(View.GONE, layer.getVisibility());
        assertSame(signedIn, dialog());
    }

    @Test
    public void quitAsksAndCancelKeepsPlaying() {
        UnionMgr mgr = UnionMgr.getInstance(game);
        idle();
        // quit answers true and opens the exit dialog. Cancelling that dialog closes it and does
        // not finish the activity, and pay is answered false.
        assertTrue(mgr.commonCall("quit", "", 0));
        idle();
        AlertDialog exit = dialog();
        assertTrue(exit.isShowing());

        click(BUTTON_NEGATIVE);
        assertFalse(exit.isShowing());
        assertFalse(game.isFinishing());
        assertFalse(mgr.commonCall("pay", "", 0));
    }

    @Test
    public void switchingActivityMovesTheLayerUntilSignedIn() {
        UnionMgr.getInstance(game);
        idle();
        // While the player is not signed in, binding a second activity carries the layer onto it.
        // After sign-in, binding a third activity adds no layer to it and hides the one on the old
        // activity, even though it had been made visible again by hand.
        Activity level = start(Activity.class);
        UnionMgr.getInstance(level);
        idle();
        View layer = level.findViewById(R.id.login_layout);
        assertEquals(View.VISIBLE, layer.getVisibility());

        level.findViewById(R.id.login_btn).performClick();
        idle();
        click(BUTTON_POSITIVE);
        assertEquals(View.GONE, layer.getVisibility());

        layer.setVisibility(View.VISIBLE);
        Activity next = start(Activity.class);
        UnionMgr.getInstance(next);
        idle();
        assertEquals(View.GONE, layer.getVisibility());
        assertNull(next.findViewById(R.id.login_layout));
    }
}
