/*
 * Runs the app and its scene under Robolectric, then checks two things the effects use. The first
 * is how stored preference strings become lists of atlas paths. The second is how WaterRipples
 * heights react to touches and frames, read from its private fields through EffectsTest.read.
 */
package com.jalbeza.lw.opengllw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.jalbeza.app.balloons_lock_screen.activities.AndroidLauncherTest;
import com.jalbeza.app.balloons_lock_screen.activities.EffectsTest;
import com.jalbeza.lw.opengllw.tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Rules the effects rest on, inside a running scene (1080x1920). */
@RunWith(RobolectricTestRunner.class)
public class SceneRulesTest {

    @Test
    public void storedChoicesSplitIntoAtlasPathsWithTheSceneDefaults() {
        AndroidLauncherTest.start(true);
        AndroidLauncherTest.startScene();
        // The value has spaces around it and after the comma; the expected list shows both are
        // trimmed.
        Const.prefs.putString("prefs_leaves", " leaves/type1.pack, leaves/type3.pack ");
        Const.prefs.remove("prefs_petals");
        Const.prefs.remove("prefs_bubbles");
        Const.prefs.flush();
        assertEquals(Arrays.asList("leaves/type1.pack", "leaves/type3.pack"), Tools.getTypesStoredValues("prefs_leaves"));
        // With the keys removed, each lookup falls back to a default: "None" for petals and
        // "Random" for balloons.
        assertEquals(List.of("None"), Tools.getTypesStoredValues("prefs_petals"));
        assertEquals(List.of("Random"), Tools.getBallonsTypesStoredValues("prefs_bubbles"));
        // The placeholder backgrounds have the screen's shape: the background spans one screen width.
        assertEquals(1f, Const.OFFSET, 0.01f);
    }

    @Test
    public void aDropRipplesOutwardAndFadesAndOnlyADropStartsOne() throws Exception {
        AndroidLauncherTest.start(true);
        AndroidLauncherTest.startScene();
        // A 10x10 view centred at 5,5 maps the 1080x1920 screen onto the grid: pixel 540,960
        // unprojects to 5,5.
        OrthographicCamera camera = new OrthographicCamera(10, 10);
        camera.position.set(5, 5, 0);
        camera.update();
        WaterRipples water = new WaterRipples(-20, 0, 0, (short) 10, (short) 10, Assets.getTexture("backgrounds/background_1.jpg"));

        water.touchScreen(camera, 540, 960, false);
        // Pixel 0,0 is the top-left corner, which maps to world 0,10.
        water.touchScreen(camera, 0, 0, true); // the grid's border stays still
        water.render(camera, false);
        // The asserts show that a touch whose last argument is false changes no height.
        assertEquals(0f, height(water, 1, 9), 0f);
        assertEquals(0f, height(water, 5, 5), 0f);

        water.touchScreen(camera, 540, 960, true);
        // A drop sets the touched cell to 1 at once, before any render.
        assertEquals(1f, height(water, 5, 5), 0f);
        water.render(camera, false);
        // One render spreads the wave to the neighbouring cell 4,5.
        float neighbour = height(water, 4, 5);
        assertTrue(neighbour > 0);
        water.render(camera, true);
        // The assert shows that rendering with true leaves the heights as they were.
        assertEquals(neighbour, height(water, 4, 5), 0f);
        // An 11x11 grid of vertices, with 6 floats for each vertex.
        float[] vertices = new float[11 * 11 * 6];
        ((com.badlogic.gdx.graphics.Mesh) EffectsTest.read(water, "mesh")).getVertices(vertices);
        int vertex = (5 * 11 + 3) * 6;
        assertNotEquals(3f / 10, vertices[vertex + 4], 0.0001f); // the background is shifted beside the wave

        // After 200 frames every cell of row 5 must be back within 0.05 of rest.
        for (int i = 0; i < 200; i++) water.render(camera, false);
        float[] cells = new float[11];
        for (int x = 0; x <= 10; x++) cells[x] = Math.abs(height(water, x, 5)) < 0.05f ? 0 : 1;
        assertArrayEquals(new float[11], cells, 0f);
    }

    private static float height(WaterRipples water, int x, int y) throws Exception {
        // The heights array is indexed [x][y], so row 5 means y = 5.
        return ((float[][]) EffectsTest.read(water, "curr"))[x][y];
    }
}
