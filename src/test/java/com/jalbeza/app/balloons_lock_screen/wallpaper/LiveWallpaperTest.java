/*
 * Robolectric test of VideoWallpaperService running the scene as a live wallpaper. The engine is
 * created, attached to a system-side record through attachToSystem so that it does not count as a
 * preview, and given a surface. Its libGDX listener is then checked to be a
 * VideoWallpaperService.WallpaperListener that builds the leaves set in the preferences. The
 * visibility is then flipped off and back on around a settings change. The test checks that coming
 * back into view rebuilds the effects from the changed settings and clears didSettingsChanged.
 */
package com.jalbeza.app.balloons_lock_screen.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;

import com.badlogic.gdx.Gdx;
import com.jalbeza.app.balloons_lock_screen.activities.AndroidLauncherTest;
import com.jalbeza.app.balloons_lock_screen.activities.EffectsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import standin.GlStandIn;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("wallpaper-prefs", Context.MODE_PRIVATE);

    /** Robolectric does not bind engines: a bare system-side engine record (not a preview) is attached. */
    private static void attachToSystem(WallpaperService.Engine engine) throws Exception {
        // sun.misc.Unsafe.allocateInstance creates an object without running any constructor,
        // because the engine record's type cannot simply be constructed here.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Field systemEngine = WallpaperService.Engine.class.getDeclaredField("mIWallpaperEngine");
        systemEngine.setAccessible(true);
        // Giving mIWallpaperEngine a non-null value is what makes the engine count as attached to
        // the system rather than as a preview.
        systemEngine.set(engine, unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, systemEngine.getType()));
    }

    private static void drawFrames() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            GlStandIn.frame();
            // Each of the twenty frames is followed by a 20 ms pause, so that background loading
            // and effect updates can progress.
            Thread.sleep(20);
        }
    }

    @Test
    public void wallpaperDrawsTheSceneAndReloadsChangedSettingsWhenBackInView() throws Exception {
        prefs.edit().putString("prefs_balloons", "None").putString("prefs_leaves", "leaves/type1.pack")
                .putString("prefs_leaves_quantity", "few").putBoolean("didSettingsChanged", false).commit();
        VideoWallpaperService service = Robolectric.buildService(VideoWallpaperService.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        attachToSystem(engine);
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        AndroidLauncherTest.startScene();
        // Gdx.app is the AndroidLiveWallpaper application that the engine created, and its
        // listener is the scene.
        Object scene = ((com.badlogic.gdx.backends.android.AndroidLiveWallpaper) Gdx.app).getApplicationListener();
        assertTrue(scene instanceof VideoWallpaperService.WallpaperListener);
        drawFrames();
        assertEquals(10, ((List<?>) EffectsTest.read(scene, "leavesManager", "leaves")).size());
        // The wallpaper is scrolled to the middle page, with an x offset of -540 px.
        engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -540, 0);
        // WallpaperService.Engine.isVisible() reports this private field, so it is set before
        // calling onVisibilityChanged(true).
        Field reportedVisible = WallpaperService.Engine.class.getDeclaredField("mReportedVisible");
        reportedVisible.setAccessible(true);
        reportedVisible.set(engine, true);
        engine.onVisibilityChanged(true);
        GlStandIn.frame();

        // Settings changed while the wallpaper was out of view show when it is back in view.
        GlStandIn.withFramePump(() -> engine.onVisibilityChanged(false));
        // The settings change while the wallpaper is out of view, and didSettingsChanged signals
        // the change.
        prefs.edit().putString("prefs_leaves", "leaves/type2.pack").putString("prefs_leaves_quantity", "many")
                .putBoolean("didSettingsChanged", true).commit();
        GlStandIn.withFramePump(() -> engine.onVisibilityChanged(true));
        drawFrames();
        // "many" yields 30 leaves, up from the 10 given by "few". The flag is cleared once the
        // reload has used it.
        assertEquals(30, ((List<?>) EffectsTest.read(scene, "leavesManager", "leaves")).size());
        assertFalse(prefs.getBoolean("didSettingsChanged", true));
    }
}
