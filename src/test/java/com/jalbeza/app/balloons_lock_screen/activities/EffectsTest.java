/*
 * Robolectric tests that write effect settings to the shared preferences, start AndroidLauncher's
 * OpenGLWallpaper scene through AndroidLauncherTest and GlStandIn, and then inspect the scene's
 * private managers by reflection. The scene builds its managers only after its assets load in the
 * background. For that reason, both startScene and reload end in drawUntilManagersStart, which
 * keeps drawing frames until the scene's isManagerStarted flag turns true. The static read helper
 * follows a chain of private field names, and ZipperUnlockTest and LiveWallpaperTest use it too.
 * The checks cover sprite counts per quantity setting, draw calls per frame, touch responses, and
 * what a reload releases.
 */
package com.jalbeza.app.balloons_lock_screen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.jalbeza.lw.opengllw.OpenGLWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import standin.GlStandIn;

/** Every effect, enabled in the settings, built from its atlases, drawn each frame and touched. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    /**
     * The tests write their settings into this preferences file before starting the scene, and the
     * assertions depend on the scene reading them from here.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("wallpaper-prefs", Context.MODE_PRIVATE);

    /** Reads a private field along a path, e.g. "leavesManager", "leaves". */
    public static Object read(Object object, String... path) throws Exception {
        // Each name in the path is looked up on the current object, and the value found becomes
        // the object for the next name. So ("leavesManager", "leaves") returns
        // scene.leavesManager.leaves.
        for (String name : path) {
            Class<?> type = object.getClass();
            // The lookup climbs superclasses until a class declares the field, because
            // getDeclaredField skips inherited fields. If no class declares the name, type becomes
            // null and the next getDeclaredField call throws a NullPointerException.
            while (true) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    object = field.get(object);
                    break;
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                }
            }
        }
        return object;
    }

    private static int count(Object scene, String manager, String list) throws Exception {
        // The field at the end of the path must be a java.util.List, or the cast throws a
        // ClassCastException.
        return ((List<?>) read(scene, manager, list)).size();
    }

    private Object startScene() throws Exception {
        // Passing true starts the launcher in preview mode. The listener it returns is the scene
        // whose fields the tests read.
        Object scene = AndroidLauncherTest.start(true).getApplicationListener();
        AndroidLauncherTest.startScene();
        drawUntilManagersStart(scene);
        // After the managers exist, twenty more frames, 20 ms apart, let the effects spawn before
        // the tests count them.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            GlStandIn.frame();
        }
        return scene;
    }

    /** Frames while the assets load in the background, until the scene builds its managers. */
    private static void drawUntilManagersStart(Object scene) throws Exception {
        // The wait is capped at 100 frames of about 20 ms each, roughly two seconds. If the flag
        // never turns true, the loop simply ends and the later reads fail instead.
        for (int i = 0; i < 100 && !(Boolean) read(scene, "isManagerStarted"); i++) {
            Thread.sleep(20);
            GlStandIn.frame();
        }
    }

    /** The settings changed: the scene reloads them and builds the managers on the next frames. */
    private void reload(OpenGLWallpaper scene) throws Exception {
        // The flag is committed before reloadAllEffects runs, as the settings screen does after a
        // change, so that the reload picks up the new settings.
        prefs.edit().putBoolean("didSettingsChanged", true).commit();
        scene.reloadAllEffects();
        drawUntilManagersStart(scene);
    }

    @Test
    public void spriteEffectsAreBuiltFromTheirSettingsDrawnAndTouched() throws Exception {
        // The quantities are "few" or "many" per effect. Leaves get two comma-separated types, and
        // petals get "Random".
        prefs.edit().putString("prefs_leaves", "leaves/type1.pack,leaves/type3.pack").putString("prefs_leaves_quantity", "few")
                .putString("prefs_petals", "Random").putString("prefs_petals_quantity", "many")
                .putString("prefs_butterflies", "butterflies/butterfly02.pack").putString("prefs_butterflies_quantity", "few")
                .putString("prefs_balloons", "balloons/type1.pack").putString("prefs_balloons_quantity", "few")
                .putString("prefs_bubbles", "bubbles/type2.pack").putString("prefs_bubbles_quantity", "many")
                .putBoolean("prefs_stars", true).putString("prefs_stars_quantity", "few")
                .putBoolean("prefs_particle", true).putString("prefs_particle_quantity", "few")
                .putString("prefs_snow", "snowflakes/type3.pack").putString("prefs_snow_quantity", "few")
                .putBoolean("prefs_snow_emitter", true).commit();
        Object scene = startScene();

        // The exact counts follow from the quantity settings above. Butterflies are only checked
        // to be present.
        assertEquals(10, count(scene, "leavesManager", "leaves"));
        assertEquals(30, count(scene, "petalsManager", "leaves"));
        assertEquals(18, count(scene, "snowManager", "leaves"));
        assertEquals(5, count(scene, "balloonsManager", "objects"));
        assertEquals(20, count(scene, "bubblesManager", "bubbles"));
        assertEquals(10, count(scene, "starsManager", "stars"));
        assertEquals(10, count(scene, "particlesManager", "particles"));
        assertNotNull(read(scene, "snowParticleManager"));
        assertTrue(count(scene, "butterfliesManager", "butterflies") > 0);

        // The glDrawElements count is taken before one more frame, so any increase shows that this
        // frame drew something.
        int draws = GlStandIn.calls("glDrawElements");
        GlStandIn.frame();
        assertTrue(GlStandIn.calls("glDrawElements") > draws);

        ParticleEffect touchEffect = (ParticleEffect) read(scene, "particlesManager", "particleEffect");
        // The touch effect stays complete until a touch restarts it, so the ACTION_DOWN must bring
        // it back to a running state.
        assertTrue(touchEffect.isComplete());
        GlStandIn.touch(MotionEvent.ACTION_DOWN, 300, 900);
        assertFalse(touchEffect.isComplete());
        GlStandIn.touch(MotionEvent.ACTION_UP, 300, 900);
    }

    @Test
    public void bubblesFollowTheirOwnSettingWhateverTheBalloons() throws Exception {
        // prefs_balloons is left unset, so only the bubbles setting decides the bubbles' types.
        prefs.edit().putString("prefs_bubbles", "bubbles/type2.pack").commit(); // balloons at their default, Random
        OpenGLWallpaper scene = (OpenGLWallpaper) startScene();
        assertEquals(List.of("bubbles/type2.pack"), read(scene, "bubblesManager", "types"));
        assertEquals("bubbles/type2.pack", prefs.getString("prefs_bubbles", null));
        assertTrue(count(scene, "bubblesManager", "bubbles") > 0);

        // With the key removed, the bubbles fall back to "Random".
        prefs.edit().remove("prefs_bubbles").commit();
        reload(scene);
        assertEquals(List.of("Random"), read(scene, "bubblesManager", "types"));
        // The unchanged background is loaded anew, not the texture the reload released.
        assertNotEquals(0, ((Texture) read(scene, "texture")).getTextureObjectHandle());

        prefs.edit().putString("prefs_bubbles", "None").commit();
        reload(scene);
        // "None" makes the reload leave bubblesManager null instead of building an empty manager.
        assertNull(read(scene, "bubblesManager"));
    }

    @Test
    public void keyboardModeRunsRainThroughThePostShader() throws Exception {
        // Keyboard mode with a PIN and rain is set up. Balloons are turned off so that rain is the
        // only effect running.
        prefs.edit().putBoolean("prefs_is_keyboards", true).putBoolean("prefs_is_zippers", false).putString("prefs_pin", "1357")
                .putBoolean("prefs_rain", true).putString("prefs_rain_density", "small").putString("prefs_balloons", "None").commit();
        Object scene = startScene();
        // Extra frames are needed so that droplets fall and leave trails before the lists are
        // checked.
        for (int i = 0; i < 20; i++) GlStandIn.frame();
        assertTrue(((List<?>) read(scene, "rainDropManager", "droplets")).size() > 0);
        assertTrue(((List<?>) read(scene, "rainDropManager", "trails")).size() > 0);
        assertEquals(1, ((Object[]) GlStandIn.UNIFORMS.get("u_backdrop"))[1]);

        // A reload releases the old rain's droplet assets and post shader.
        Object rain = read(scene, "rainDropManager");
        // The old manager and its shader are kept before the reload, because the reload replaces
        // rainDropManager on the scene.
        ShaderProgram postFX = (ShaderProgram) read(rain, "postFXShader");
        reload((OpenGLWallpaper) scene);
        // The old manager's AssetManager must list no assets after the reload.
        assertEquals(0, ((AssetManager) read(rain, "am")).getAssetNames().size);
        // libGDX tracks managed ShaderProgram instances in a private static map keyed by
        // Application. A disposed shader is removed from its Application's array.
        Field shaders = ShaderProgram.class.getDeclaredField("shaders");
        shaders.setAccessible(true);
        assertFalse(((ObjectMap<Application, Array<ShaderProgram>>) shaders.get(null)).get(Gdx.app).contains(postFX, true));
    }

    @Test
    public void keyboardModeWithWaterRipplesWhereTouched() throws Exception {
        prefs.edit().putBoolean("prefs_is_keyboards", true).putBoolean("prefs_is_zippers", false).putString("prefs_pin", "1357")
                .putBoolean("prefs_water", true).putString("prefs_balloons", "None").commit();
        Object scene = startScene();
        // A tap near the top centre is sent as a down and then an up.
        GlStandIn.touch(MotionEvent.ACTION_DOWN, 540, 300);
        GlStandIn.touch(MotionEvent.ACTION_UP, 540, 300);
        // curr is read as a 2D array of water heights. Any non-zero cell shows that the tap
        // started a ripple.
        float[][] after = (float[][]) read(scene, "waterRipples", "curr");
        boolean moved = false;
        for (float[] column : after) for (float height : column) moved |= height != 0;
        assertTrue(moved);
    }
}
