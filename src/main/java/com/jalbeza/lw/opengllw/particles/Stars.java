/*
 * Animates one star sprite that drifts across the viewport by a fixed step each frame and wraps
 * around the edges. The constructor builds a frame animation from every region of its atlas, picks
 * one region to size the star, and randomises position and velocity signs. update advances the
 * animation and the position. A star that leaves any edge re-enters on the opposite side with its
 * starting velocity restored. blow triples the velocity when a touch lands on the star, at most
 * once per time interval, and render draws the current frame scaled by the size divider.
 */
package com.jalbeza.lw.opengllw.particles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.jalbeza.lw.opengllw.Const;
import com.jalbeza.lw.opengllw.FrameAnimation;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;
import com.jalbeza.lw.opengllw.tools.Tools;

public class Stars implements Const {

    /**
     * Cooldown in milliseconds between successful blows, measured with System.currentTimeMillis.
     */
    private static final int BlowInterval = 3000;

    private int speed;
    private int dir;
    /**
     * Velocity after the zero guard. Every edge wrap restores it, which undoes any blow
     * multipliers.
     */
    private int initSpeed;
    private int initDir;
    private int texturePos;
    private float x;
    private float y;
    private float sizeDivider;
    private float rotation;
    private float bWidth;
    private float bHeight;
    private float elapsedTime;
    private boolean touch;
    private long updateTime;
    private long currentUpdate;
    private FrameAnimation animation;
    private Rectangle rectangle;
    private OrthoCamera orthoCamera;
    private TextureAtlas textureAtlas;
    private TextureAtlas starAtlas;

    public Stars(int speed, float sizeDivider, TextureAtlas textureAtlas, OrthoCamera orthoCamera, String prefs){
        this.orthoCamera = orthoCamera;
        this.textureAtlas = textureAtlas;
        this.speed = Tools.getRandomNegativePositive() * speed;
        this.sizeDivider = sizeDivider;
        this.rectangle = new Rectangle();
        this.x = MathUtils.random(0, orthoCamera.viewportWidth);
        this.y = MathUtils.random(0, orthoCamera.viewportHeight);
        this.dir = Tools.getRandomNegativePositive() * speed;
        // Random index into the atlas regions. It fixes the size and origin used for drawing and
        // hit tests, even though the animation cycles through all regions.
        this.texturePos = MathUtils.random(0, textureAtlas.getRegions().size -1);
        animation = new FrameAnimation();
        for (TextureRegion region : textureAtlas.getRegions()) {
            // Every region becomes a frame lasting 0.2 seconds, in atlas order.
            animation.addFrame(region, 0.2f);
        }
        // Bounding size used for wrapping and hit tests. For example, a packed width of 64 with
        // divider 2 gives 32.
        bWidth = textureAtlas.getRegions().get(texturePos).packedWidth / sizeDivider;
        bHeight = textureAtlas.getRegions().get(texturePos).packedHeight / sizeDivider;

        // The velocity is captured after initialize(), so the wrap reset restores the nudged
        // value and a zero speed never comes back.
        initialize();

        initSpeed = this.speed;
        initDir = dir;
    }

    private void initialize(){
        if (speed == 0) speed ++;
        if (dir == 0) dir --;
    }

    // Speeds up a touched star, at most once per BlowInterval
    public void blow(float x, float y) {

        updateTime = System.currentTimeMillis();

        // currentUpdate starts at 0, so the first touch always passes. It is reset only on a hit,
        // so misses do not start the cooldown.
        if (updateTime - currentUpdate > BlowInterval) {
            touch = true;
            // The rectangle's corner sits at the star's x and y, so only touches up and to the
            // right of that point, within the star's size, count.
            rectangle.set(this.x, this.y, bWidth, bHeight);
            if (rectangle.contains(x, y)) {
                // Each accepted hit triples the step: a speed of 2 becomes 6, and a second hit
                // more than 3 seconds later makes it 18, until a wrap restores initSpeed.
                speed = speed * 3;
                dir = dir * 3;
                currentUpdate = System.currentTimeMillis();
            }
        }
    }

    public void dispose() {
        textureAtlas.dispose();
    }

    public void render(SpriteBatch batch) {

        // The origin is half the region size. getRegionWidth() / 2 is integer division, so a
        // 65-pixel region gives 32, then 16 with divider 2.
        animation.render(batch,
                x,
                y,
                textureAtlas.getRegions().get(texturePos).getRegionWidth() /2 / sizeDivider ,
                textureAtlas.getRegions().get(texturePos).getRegionHeight() /2 / sizeDivider ,
                textureAtlas.getRegions().get(texturePos).getRegionWidth() / sizeDivider,
                textureAtlas.getRegions().get(texturePos).getRegionHeight() / sizeDivider,
                1,
                1,
                rotation);
    }


    public void update() {
        animation.update(Gdx.graphics.getDeltaTime());

        this.x = this.x + dir;
        this.y = this.y - speed;

        // Each of the four edge checks allows a margin of one star size before wrapping, and
        // vertical wraps also pick a new random x.
        if (this.y < -bHeight) {
            this.y = orthoCamera.viewportHeight;
            this.x = MathUtils.random(0, orthoCamera.viewportWidth);
            touch = false;
            speed = initSpeed;
            dir = initDir;
        }

        if (this.y > orthoCamera.viewportHeight + bHeight) {
            this.y = -bHeight;
            this.x = MathUtils.random(0, orthoCamera.viewportWidth);
            touch = false;
            speed = initSpeed;
            dir = initDir;
        }

        if (this.x < -bWidth) {
            this.x = orthoCamera.viewportWidth;
            touch = false;
            speed = initSpeed;
            dir = initDir;
        }

        if (this.x > orthoCamera.viewportWidth + bWidth) {
            this.x = -bWidth;
            touch = false;
            speed = initSpeed;
            dir = initDir;
        }

        elapsedTime += Gdx.graphics.getDeltaTime();
    }
}
