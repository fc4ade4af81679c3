/*
 * Robolectric tests that enter PINs on the keypad drawn by AndroidLauncher's scene in keyboard
 * mode. startKeyboard stores keyboard mode with PIN 1357 and starts the launcher. type then
 * converts each key character into the touch point at the centre of that key and sends a down and
 * an up there. After each typed sequence, the main looper is drained so that any finish or dialog
 * posted by the scene takes effect before the asserts.
 */
package com.jalbeza.app.balloons_lock_screen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GlStandIn;

/** Types on the PIN keypad of AndroidLauncher's scene (1080x1920 screen). */
@RunWith(RobolectricTestRunner.class)
public class KeyboardUnlockTest {

    /**
     * The characters are listed in row-major grid order, so a character's index gives its row
     * (index / 3) and column (index % 3).
     */
    private static final String KEYS = "123456789F0D"; // F: forgot, D: delete

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("wallpaper-prefs", Context.MODE_PRIVATE);

    private AndroidLauncher startKeyboard(boolean preview) {
        prefs.edit().putBoolean("prefs_is_keyboards", true).putBoolean("prefs_is_zippers", false)
                .putString("prefs_keyboards", "keyboard02").putString("prefs_pin", "1357").commit();
        AndroidLauncher launcher = AndroidLauncherTest.start(preview);
        AndroidLauncherTest.startScene();
        return launcher;
    }

    /** Keys are 216 px squares, 54 px apart, in a 3x4 grid centred across, its bottom 10% up the screen. */
    private static void type(String keys) {
        for (char key : keys.toCharArray()) {
            int index = KEYS.indexOf(key);
            // Take key '0', which has index 10, column 1 and row 3. x = 162 + 270 + 108 = 540. y =
            // 1920 - (192 + 0 + 108) = 1620. The y value is measured from the bottom and then
            // flipped into touch coordinates, which start at the top.
            float x = 162 + (index % 3) * 270 + 108;
            float y = 1920 - (192 + (3 - index / 3) * 270 + 108);
            GlStandIn.touch(MotionEvent.ACTION_DOWN, x, y);
            GlStandIn.touch(MotionEvent.ACTION_UP, x, y);
        }
        // This runs the tasks the scene posted to the main thread, such as finishing the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wrongPinClearsAndTheRightOneEndsThePreview() {
        AndroidLauncher launcher = startKeyboard(true);
        // The wrong PIN must not finish the launcher. Then 1, 3, 9, delete, 5, 7 leaves 1357 once
        // the delete removes the 9.
        type("2468");
        assertFalse(launcher.isFinishing());
        type("139D57");
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void mailedTemporaryPinUnlocksOnce() {
        // pin_temp is a second accepted PIN. It is removed from the preferences after one
        // successful use.
        prefs.edit().putString("pin_temp", "0042").commit();
        AndroidLauncher launcher = startKeyboard(false);
        type("0042");
        assertTrue(launcher.isFinishing());
        assertNull(prefs.getString("pin_temp", null));
    }

    @Test
    public void forgotShowsThePinResetDialog() {
        AndroidLauncher launcher = startKeyboard(false);
        type("F");
        // Pressing the forgot key adds an overlay holding two child views, and the launcher stays
        // open.
        assertEquals(2, ((ViewGroup) AndroidLauncherTest.overlays().get(0)).getChildCount());
        assertFalse(launcher.isFinishing());
    }
}
