/*
 * Robolectric tests that drag the zipper pendant on AndroidLauncher's scene and read
 * OpenGLWallpaper's private zipper fields. A drag that starts on the pendant moves zipperMargin by
 * the distance dragged and loops the zipper sound while the pendant is held. Letting go high up
 * snaps the margin back to zipperMarginStart. Pulling down far enough ends the scene: in preview
 * mode a black layer is shown first and the launcher finishes after a delay, while on the lock
 * screen it finishes at once. The overlays are checked through AndroidLauncherTest.overlays.
 */
package com.jalbeza.app.balloons_lock_screen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.badlogic.gdx.utils.IntArray;
import com.jalbeza.lw.opengllw.OpenGLWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.GlStandIn;

/** Pulls the zipper's pendant on AndroidLauncher's libGDX view (1080x1920; the pendant hangs at the top centre). */
@RunWith(RobolectricTestRunner.class)
public class ZipperUnlockTest {

    /**
     * Unlike EffectsTest.read, this looks only at fields that OpenGLWallpaper itself declares, and
     * reads them as int.
     */
    private static int field(OpenGLWallpaper scene, String name) throws Exception {
        Field field = OpenGLWallpaper.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(scene);
    }

    private static int playingStreams(OpenGLWallpaper scene) throws Exception {
        // This counts the sound streams that mSoundZipper currently holds open.
        return ((IntArray) EffectsTest.read(scene, "mSoundZipper", "streamIds")).size;
    }

    private AndroidLauncher startScene(boolean preview) {
        // Sound is switched on before the start, so that the zipper sound actually plays streams.
        RuntimeEnvironment.getApplication().getSharedPreferences("wallpaper-prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("prefs_is_sound", true).commit();
        AndroidLauncher launcher = AndroidLauncherTest.start(preview);
        AndroidLauncherTest.startScene();
        return launcher;
    }

    @Test
    public void releasedHighTheZipperSpringsBackAndPulledLowItEndsThePreview() throws Exception {
        AndroidLauncher launcher = startScene(true);
        OpenGLWallpaper scene = (OpenGLWallpaper) launcher.getApplicationListener();
        int rest = field(scene, "zipperMarginStart");
        // The resting margin is negative.
        assertTrue(rest < 0);

        GlStandIn.touch(MotionEvent.ACTION_DOWN, 540, 100);
        GlStandIn.touch(MotionEvent.ACTION_MOVE, 540, 900);
        // Dragging from y = 100 to y = 900 moves the pendant 800 px, so the margin becomes rest -
        // 800.
        assertEquals(rest - 800, field(scene, "zipperMargin"));
        assertEquals(1, playingStreams(scene)); // the zipper sound loops while the pendant is held
        GlStandIn.touch(MotionEvent.ACTION_UP, 540, 900);
        // Released at y = 900, which is not low enough, the zipper springs back to its resting
        // margin.
        assertEquals(rest, field(scene, "zipperMargin"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(launcher.isFinishing());

        // A touch away from the pendant moves nothing.
        GlStandIn.touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The drag starts at x = 100, away from the pendant, so even a long drag leaves the margin
        // unchanged.
        GlStandIn.touch(MotionEvent.ACTION_MOVE, 100, 1800);
        assertEquals(rest, field(scene, "zipperMargin"));
        GlStandIn.touch(MotionEvent.ACTION_UP, 100, 1800);

        pullDown();
        // Preview: a black layer covers the scene while the interstitial stand-in runs, then it finishes.
        assertEquals(2, ((ViewGroup) AndroidLauncherTest.overlays().get(0)).getChildCount());
        // Three seconds of main-looper time let the delayed finish run and the overlay be removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(launcher.isFinishing());
        assertTrue(AndroidLauncherTest.overlays().isEmpty());
    }

    private static void pullDown() {
        GlStandIn.touch(MotionEvent.ACTION_DOWN, 540, 100);
        // Pulling 1600 px, from y = 100 to y = 1700, is treated as a complete pull.
        GlStandIn.touch(MotionEvent.ACTION_MOVE, 540, 1700);
        GlStandIn.touch(MotionEvent.ACTION_UP, 540, 1700);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onTheLockScreenPullingTheZipperDownExits() {
        AndroidLauncher launcher = startScene(false);
        pullDown();
        // On the lock screen the overlay has one child, not the two seen in preview mode. The
        // launcher is already finishing before any delay.
        assertEquals(1, ((ViewGroup) AndroidLauncherTest.overlays().get(0)).getChildCount());
        assertTrue(launcher.isFinishing());
        // The overlay disappears only after a delay, so two seconds of looper time are run before
        // checking that it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AndroidLauncherTest.overlays().isEmpty());
    }
}
