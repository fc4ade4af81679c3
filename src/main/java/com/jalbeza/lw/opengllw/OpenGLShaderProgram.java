/*
 * Draws a full-screen effect from a GLSL shader pair named in the constructor. create registers
 * this object as the input processor, builds a six-vertex mesh and compiles shaders/<name>.vert
 * and .frag. Each render call writes two triangles covering the screen into a float buffer, and
 * flush uploads them and draws with the uniforms u_projTrans, time, resolution and mouse, where
 * mouse holds the last touch position recorded by touchDown. The uniform names must match those
 * declared in the shader files.
 */
package com.jalbeza.lw.opengllw;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;

/** Renders a full-screen shader over two triangles, passing time, resolution and touch position as uniforms.
 */
public class OpenGLShaderProgram extends ApplicationAdapter implements InputProcessor, Const {

    /**
     * Base name of the shader pair; create must run after the constructor so that it can load the
     * files.
     */
    String shaderName;

    public OpenGLShaderProgram(String shaderName) {
        this.shaderName = shaderName;
    }

    /**
     * Buffer layout: 2 triangles x 3 vertices = 6 vertices, each with 2 position and 4 colour
     * floats, so verts holds 36 floats.
     */
    public static final int MAX_TRIS = 2;
    public static final int MAX_VERTS = 3 * MAX_TRIS;
    public static final int NUM_COMPONENTS = 6;
    public static final int POSITION_COMPONENTS = 2;
    public static final int COLOR_COMPONENTS = 4;

    OrthographicCamera cam;
    ShaderProgram shader;
    Mesh mesh;
    float elapsedTime = 0;
    //last touch position, sent to the shader as "mouse"
    int screenX = 0;
    int screenY = 0;

    private float[] verts = new float[MAX_VERTS * NUM_COMPONENTS];
    /**
     * Next free slot in verts; each drawTriangle call adds 18 floats and flush resets it to 0.
     */
    private int idx = 0;

    protected static ShaderProgram createMeshShader(String shaderName) {
        // With pedantic off, setting a uniform or attribute the shader does not declare does not
        // throw.
        ShaderProgram.pedantic = false;

        FileHandle v = Gdx.files.internal("shaders/"+ shaderName + ".vert");
        FileHandle f = Gdx.files.internal("shaders/"+ shaderName + ".frag");

        ShaderProgram shader = new ShaderProgram(v.readString(),f.readString());
        String log = shader.getLog();
        // A compile failure is logged and then thrown, so create fails rather than leaving a
        // shader that cannot be used.
        if (!shader.isCompiled()) {
            Gdx.app.log(TAG, "Failed to compile shader: " + shader.getLog());
            throw new GdxRuntimeException(log);
        }
        return shader;
    }

    @Override
    public void create() {
        Gdx.input.setInputProcessor(this);

        // Static mesh with room for 6 vertices and no indices; the attribute names must match the
        // vertex shader inputs.
        mesh = new Mesh(true, MAX_VERTS, 0, new VertexAttribute(Usage.Position,
                POSITION_COMPONENTS, "a_position"), new VertexAttribute(Usage.ColorUnpacked, COLOR_COMPONENTS, "a_color"));

        shader = createMeshShader(shaderName);

        cam = new OrthographicCamera();
    }

    @Override
    public void dispose() {
        mesh.dispose();
        shader.dispose();
    }

    void drawTriangle(float x, float y, float width, float height, Color color) {
        // Flushes only when the buffer is exactly full; in render the first triangle fills idx to
        // 18 and the second to 36, and render then flushes.
        if(idx==verts.length)
            flush();
        verts[idx++] = x;
        verts[idx++] = y;
        verts[idx++] = color.r;
        verts[idx++] = color.g;
        verts[idx++] = color.b;
        verts[idx++] = color.a;

        verts[idx++] = x;
        verts[idx++] = y + height;
        verts[idx++] = color.r;
        verts[idx++] = color.g;
        verts[idx++] = color.b;
        verts[idx++] = color.a;

        verts[idx++] = x + width;
        verts[idx++] = y;
        verts[idx++] = color.r;
        verts[idx++] = color.g;
        verts[idx++] = color.b;
        verts[idx++] = color.a;
    }

    void flush() {
        if(idx==0) return;
        mesh.setVertices(verts);

        // Depth writes are turned off and alpha blending on while drawing, and depth writes are
        // turned back on afterward.
        Gdx.gl.glDepthMask(false);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // 36 floats / 6 per vertex = 6 vertices, which mesh.render takes as its count when there
        // are no indices.
        int vertexCount = idx/(POSITION_COMPONENTS+COLOR_COMPONENTS);

        // The projection is reset to the current screen size on each flush, which is why resize
        // needs no code.
        cam.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        shader.begin();
        shader.setUniformMatrix("u_projTrans", cam.combined);
        // Time accumulates across frames and is never reset, so the shader receives seconds since
        // the first flush.
        elapsedTime += Gdx.graphics.getDeltaTime();
        shader.setUniformf("time", elapsedTime);
        shader.setUniformf("resolution", new Vector2(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
        // Touch coordinates come straight from touchDown and are not converted, so y counts down
        // from the top edge.
        shader.setUniformf("mouse", new Vector2(screenX, screenY));

        mesh.render(shader, GL20.GL_TRIANGLES, 0, vertexCount);
        shader.end();

        Gdx.gl.glDepthMask(true);

        // Resetting the index after drawing lets the next frame's triangles start again at slot 0.
        idx = 0;
    }

    @Override
    public void render() {
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        //two triangles covering the whole screen
        drawTriangle(0f, 0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), Color.RED);
        // Starting at (W,H) with negative sizes gives the vertices (W,H), (W,0) and (0,H), which
        // together with the first triangle's (0,0), (0,H) and (W,0) cover the rectangle: on
        // 1080x1920 the second triangle is (1080,1920), (1080,0), (0,1920).
        drawTriangle(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), -Gdx.graphics.getWidth(), -Gdx.graphics.getHeight(), Color.RED);
        flush();
    }

    @Override
    public void resume() {}

    @Override
    public void pause() {
    }

    @Override
    public void resize(int width, int height) {}

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {

        Gdx.app.log(TAG, "Test: " + screenX + " - " + screenY);
        // The position is stored for the next flush; returning false leaves the event unconsumed.
        this.screenX = screenX;
        this.screenY = screenY;

        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
