/*
 * Simulates ripples with three height grids (previous, current, next) that are rotated each frame,
 * and draws a mesh whose texture coordinates are pushed by the slopes of the current heights.
 * touchScreen writes a drop into the current grid; render steps the wave with updateWater, then
 * rebuilds and uploads the vertices with updateVertices, then draws with libGDX's default sprite
 * shader. The indices are built once and only the vertices change per frame.
 */
package com.jalbeza.lw.opengllw;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;

/**
 * A grid of cells, one vertex per corner, over which the background texture is drawn. A drop
 * raises the water at one corner; each frame the wave spreads to the neighbours and fades, and the
 * texture coordinates are shifted by the local slope, so the background ripples.
 */
public class WaterRipples {

    /** Screen pixels a cell should cover. */
    public static final int CellSuggestedDimension = 20;
    private static final float DAMPING = 0.95f;
    private static final float DROP_HEIGHT = 1f;
    private static final float DISPLACEMENT = 1f;
    /**
     * Floats per vertex: x, y and z, one packed colour, and two texture coordinates, matching the
     * mesh attributes.
     */
    private static final int COMPONENTS = 6;

    public float posx;
    private final float posy;
    private float depth;
    private final short width;
    private final short height;
    private final Texture texture;
    private float[][] last;
    private float[][] curr;
    private float[][] next;
    private final float[] vertices;
    private final Mesh mesh;
    private final ShaderProgram shader;
    private final Vector3 touchPoint = new Vector3();
    private final float white = Color.WHITE.toFloatBits();

    public WaterRipples(float depth, float posx, float posy, short width, short height, Texture texture) {
        this.depth = depth;
        this.posx = posx;
        this.posy = posy;
        this.width = width;
        this.height = height;
        this.texture = texture;
        // One height per grid corner. Border entries are never written, so they stay zero and act
        // as a still edge.
        last = new float[width + 1][height + 1];
        curr = new float[width + 1][height + 1];
        next = new float[width + 1][height + 1];
        vertices = new float[(width + 1) * (height + 1) * COMPONENTS];
        // Each of the width×height cells takes two triangles, which is six indices. Indices are
        // shorts, so (width+1)×(height+1) must stay within the short range.
        mesh = new Mesh(false, (width + 1) * (height + 1), width * height * 6,
                new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
                new VertexAttribute(Usage.ColorPacked, 4, ShaderProgram.COLOR_ATTRIBUTE),
                new VertexAttribute(Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
        short[] indices = new short[width * height * 6];
        int i = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Index of the cell's lower-left corner in the row-major vertex list. With width
                // 3, the cell at (0,0) gives triangles 0,1,4 and 1,5,4.
                short corner = (short) (y * (width + 1) + x);
                indices[i++] = corner;
                indices[i++] = (short) (corner + 1);
                indices[i++] = (short) (corner + width + 1);
                indices[i++] = (short) (corner + 1);
                indices[i++] = (short) (corner + width + 2);
                indices[i++] = (short) (corner + width + 1);
            }
        }
        mesh.setIndices(indices);
        shader = SpriteBatch.createDefaultShader();
        updateVertices();
    }

    /**
     * Finds the grid corner under the screen point (pixels, y down) seen through the camera; with
     * drop, the water there is raised and a ripple starts.
     */
    public void touchScreen(Camera camera, int x, int y, boolean drop) {
        camera.unproject(touchPoint.set(x, y, 0));
        int cellX = Math.round(touchPoint.x - posx);
        int cellY = Math.round(touchPoint.y - posy);
        // Only interior corners take a drop. With drop false, the method only unprojects the
        // point.
        if (drop && cellX > 0 && cellX < width && cellY > 0 && cellY < height) {
            curr[cellX][cellY] = DROP_HEIGHT;
        }
    }

    /** Advances the wave (unless frozen) and draws the background displaced by it. */
    public void render(Camera camera, boolean frozen) {
        // Vertices are rebuilt even while frozen, so a changed depth or posx still shows.
        if (!frozen) {
            updateWater();
        }
        updateVertices();
        texture.bind(0);
        shader.begin();
        shader.setUniformMatrix("u_projTrans", camera.combined);
        shader.setUniformi("u_texture", 0);
        mesh.render(shader, GL20.GL_TRIANGLES);
        shader.end();
    }

    public void updateZ(float z) {
        this.depth = z;
    }

    private void updateWater() {
        for (int x = 1; x < width; x++) {
            for (int y = 1; y < height; y++) {
                // Each height becomes half the sum of its four neighbours minus its own previous
                // value, then damped. A drop of 1 on still water gives each neighbour 0.475 next
                // frame and leaves itself at 0.
                next[x][y] = ((curr[x - 1][y] + curr[x + 1][y] + curr[x][y - 1] + curr[x][y + 1]) / 2f - last[x][y]) * DAMPING;
            }
        }
        // Rotating the arrays reuses the oldest one as the next target, so nothing is allocated
        // per frame.
        float[][] oldest = last;
        last = curr;
        curr = next;
        next = oldest;
    }

    private void updateVertices() {
        int i = 0;
        for (int y = 0; y <= height; y++) {
            for (int x = 0; x <= width; x++) {
                // Central differences of the current heights. Border vertices get no slope, so the
                // texture's edges never move.
                float slopeX = (x > 0 && x < width) ? curr[x - 1][y] - curr[x + 1][y] : 0f;
                float slopeY = (y > 0 && y < height) ? curr[x][y - 1] - curr[x][y + 1] : 0f;
                vertices[i++] = posx + x;
                vertices[i++] = posy + y;
                vertices[i++] = depth;
                vertices[i++] = white;
                // The coordinate is the corner's place in the grid plus its slope: x 5 of width 10
                // with slope 0.5 gives u 0.55. v is flipped because world y grows upward.
                vertices[i++] = (x + slopeX * DISPLACEMENT) / width;
                vertices[i++] = 1f - (y + slopeY * DISPLACEMENT) / height;
            }
        }
        mesh.setVertices(vertices);
    }
}
