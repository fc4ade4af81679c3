/*
 * Builds the shader program named "test" on a headless libGDX with the GlStandIn GL20 proxy and a
 * fixed 1080x1920 screen, then plays one touch, one drag and two frames. It checks the draw calls
 * and the uniforms the proxy recorded.
 */
package com.jalbeza.lw.opengllw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;

import org.junit.Test;

import standin.GlStandIn;

/** The shader program on libGDX's headless (desktop) files, so that this test's shaders/test.* come from the class path. */
public class OpenGLShaderProgramTest {

    @Test
    public void drawsTwoTrianglesEachFrameWithTimeResolutionAndTheLastTouch() throws Exception {
        // A headless application sets up libGDX (natives, files, input); its own loop is stopped at once.
        new HeadlessApplication(new ApplicationAdapter() { }, new HeadlessApplicationConfiguration()).exit();
        // The pause lets the headless loop thread wind down before Gdx.gl and Gdx.graphics are
        // replaced below.
        Thread.sleep(200);
        // Both globals point at the proxy, so every GL call is counted whichever field the code
        // reads.
        Gdx.gl = Gdx.gl20 = GlStandIn.GL;
        Gdx.graphics = new MockGraphics() {
            @Override public int getWidth() { return 1080; }
            @Override public int getHeight() { return 1920; }
            // A fixed 0.5 s per frame makes the time uniform predictable: two frames give 1.0.
            @Override public float getDeltaTime() { return 0.5f; }
        };
        OpenGLShaderProgram program = new OpenGLShaderProgram("test");
        program.create();
        program.touchDown(100, 200, 0, 0);
        program.touchDragged(300, 400, 0);

        // The counts are static and build up across runs, so the test compares a difference and
        // not a total.
        int draws = GlStandIn.calls("glDrawArrays");
        program.render();
        program.render();
        assertEquals(draws + 2, GlStandIn.calls("glDrawArrays"));
        // Index 0 of the recorded arguments is the uniform location, so the values start at index
        // 1.
        assertEquals(1f, (Float) GlStandIn.UNIFORMS.get("time")[1], 0f);
        assertArrayEquals(new Object[] {1080f, 1920f}, new Object[] {GlStandIn.UNIFORMS.get("resolution")[1], GlStandIn.UNIFORMS.get("resolution")[2]});
        // The test expects the mouse uniform to keep the touch-down point, 100,200, after the drag
        // to 300,400.
        assertArrayEquals(new Object[] {100f, 200f}, new Object[] {GlStandIn.UNIFORMS.get("mouse")[1], GlStandIn.UNIFORMS.get("mouse")[2]});
        program.dispose();
    }
}
