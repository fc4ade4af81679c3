package com.jalbeza.lw.opengllw.butterflies;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;
import com.jalbeza.lw.opengllw.tools.Tools;

public class Butterfly {

    private static final int BlowInterval = 3000;
    private static final float LimitRatio = 5;

    private OrthoCamera orthoCamera;
    private Rectangle rectangle;

    private TextureAtlas textureAtlas;
    private Animation animation;

    private float bWidth, bHeight;

    /**
     * Divides the drawn size of the sprite
     */
    private float sizeDivider;

    /**
     * This is the source of the rotation that influences the movement values
     */
    private float rotation;

    /**
     * Current position of the Butterfly
     */
    private float x, y;

    /**
     * Value added to <i>x</i> on each update (per tick)
     * <br>Positive values move Butterfly right and negative values move Butterfly left
     */
    private float dir;

    /**
     * To be used as base value for general operations
     */
    private float initDir;

    /**
     * To be used as base value for general operations
     */
    private float initSpeed;

    /**
     * Rotation multiplier
     */
    private float rotationMultiplier;

    /**
     * Value added to <i>y</i> on each update (per tick)
     */
    private float speed;

    /**
     * The time of the last blow in milliseconds
     */
    private long updateTime;

    /**
     * The time of the last successful blow in milliseconds
     */
    private long currentUpdate;

    private long updateRotation;

    /**
     * Base speed used to derive movement values from the rotation
     */
    private float speedMultiplier;

    private float elapsedTime;

    private boolean blow;

    public Butterfly(float speed, float sizeDivider, TextureAtlas textureAtlas, OrthoCamera orthoCamera) {
        this.orthoCamera = orthoCamera;
        this.textureAtlas = textureAtlas;
        rectangle = new Rectangle();

        this.speed = speed;
        this.sizeDivider = sizeDivider;

        animation = new Animation(0.1f, textureAtlas.getRegions());

        bWidth = textureAtlas.getRegions().get(0).packedWidth;
        bHeight = textureAtlas.getRegions().get(0).packedHeight;

        x = MathUtils.random(0, orthoCamera.viewportWidth);
        y = MathUtils.random(0, orthoCamera.viewportHeight);

        // With speed 1 the vertical speed becomes 1..2 and the horizontal drift ±0.5..1, with a
        // random sign.
        float limit_speed = speed * 2;
        this.speed = MathUtils.random(speed, limit_speed);
        this.dir = this.speed * Tools.getRandomNegativePositive() / 2;
        this.initSpeed = this.speed;

        float limit_directionForces = speed * 2;
        // This is a quarter of a value in [speed, 2*speed], so speed 1 gives ±0.25..0.5. It is the
        // base for the dir cap in decreaseDir/increaseDir.
        this.initDir = MathUtils.random(speed, limit_directionForces) * Tools.getRandomNegativePositive() / 4;

        int min, max;
        // These start ranges match the two bands that update() steers within: 20-70 faces left and
        // 290-340 faces right.
        if (MathUtils.randomBoolean()) {
            min = 290;
            max = 340;
        } else {
            min = 20;
            max = 70;
        }

        rotation = MathUtils.random(min, max);
        speedMultiplier = speed;

        updateRotation = MathUtils.random(1000, BlowInterval);
        rotationMultiplier = MathUtils.random(-0.5f, 0.5f);
    }

    private void changeRotationMultiplier() {
        rotationMultiplier = MathUtils.random(-0.5f, 0.5f);
    }

    private void decreaseDir() {
        // This grows the magnitude of dir by 0.9% per call, but only while it stays inside
        // ±5*|initDir|.
        if (dir > -Math.abs(initDir * LimitRatio) && dir < Math.abs(initDir * LimitRatio)) {
            dir += dir * 0.009f;
        }
    }

    private void decreaseSpeed() {
        // Decays by 0.9% per call, but never below half the initial speed.
        if (speed > initSpeed / 2) {
            speed -= speed * 0.009f;
        }
    }

    /**
     * atan2 is converted to degrees and normalised into 0-360. If neither condition holds, the
     * result is 0.
     */
    private float getFacingAngle() {

        double angle2 = 0;
        if (speed > 0 && dir < 0) {
            angle2 = Math.atan2(y + bHeight, x + bWidth / 2);
        }
        double angle3 = angle2;
        if (speed > 0 && dir > 0) {
            angle3 = Math.atan2(-(y + bHeight), x + bWidth / 2);
        }

        angle3 = angle3 * (180 / Math.PI);
        if (angle3 < 0) {
            angle3 = 360 - (-angle3);
        }

        return (float) angle3;
    }

    private void increaseDir() {
        if (dir > -Math.abs(initDir * LimitRatio) && dir < Math.abs(initDir * LimitRatio)) {
            dir += dir * 0.009f;
        }
    }

    private void increaseSpeed() {
        // Grows by 0.9% per call up to twice the initial speed.
        if (speed < initSpeed * 2) {
            speed += speed * 0.009f;
        }
    }

    public void blow(float touchX, float touchY) {
        // Set even when the touch misses. While it is true, update() stops steering from rotation,
        // so the current speed and dir keep applying until the butterfly leaves the screen.
        blow = true;

        updateTime = System.currentTimeMillis();
        // A hit is accepted at most once per BlowInterval (3000 ms) after the last successful one.
        // The hit box uses the unscaled packed size at (x, y), not the drawn size.
        if (updateTime - currentUpdate > BlowInterval) {
            rectangle.set(x, y, bWidth, bHeight);
            if (rectangle.contains(touchX, touchY)) {
                speed *= 3;
                dir *= 3;
                currentUpdate = System.currentTimeMillis();
            }
        }
    }

    public void dispose() {
        textureAtlas.dispose();
    }

    public void render(SpriteBatch batch) {
        // Loops, so the flapping frames repeat for as long as the butterfly lives.
        TextureRegion region = (TextureRegion) animation.getKeyFrame(elapsedTime, true);

        // The origin is the centre of the scaled size, so rotation turns the sprite about its
        // middle.
        batch.draw(region, x, y,
                bWidth / 2 / sizeDivider, bHeight / 2 / sizeDivider,
                bWidth / sizeDivider, bHeight / sizeDivider,
                1, 1, rotation);
    }

    public void update() {
        // Updating new value for y coordinate
        y += speed;
        // Updating new value for x coordinate
        x += dir;

        // Move Butterfly to a random location below the screen
        float biggestDimension = orthoCamera.viewportHeight;
        // Once fully above the top edge, the butterfly is moved to a random x just below the
        // screen with a fresh heading.
        if (y > biggestDimension + bHeight) {
            blow = false;

            y = MathUtils.random(-(2 * bHeight), -bHeight);
            x = MathUtils.random(0, orthoCamera.viewportWidth);
            rotation = MathUtils.randomBoolean() ? MathUtils.random(290, 340) : MathUtils.random(20, 70);

            changeRotationMultiplier();
        }
        // Past the left edge it is turned into the 290-340 band, which gives a positive dir and
        // steers it back right.
        if (x < -(bWidth * 1.5f)) {
            blow = false;
            rotation = MathUtils.random(290, 340);

            changeRotationMultiplier();
        }
        // Past the right edge it is turned into the 20-70 band, which gives a negative dir and
        // steers it back left.
        if (x > orthoCamera.viewportWidth + bWidth * 0.5f) {
            blow = false;
            rotation = MathUtils.random(20, 70);

            changeRotationMultiplier();
        }

        // Divided with smallFactor to make values less
        // Multiplied with speedMultiplier to make values bigger
        float smallFactor = 45f;

        // Example with speedMultiplier 1: rotation 45 gives dir -1 and speed 1, and rotation 315
        // gives dir 1 and speed 1.
        if (!blow) {
            if ((rotation > 20 && rotation < 70)) {
                rotation += rotationMultiplier;
            } else if ((rotation > 290 && rotation < 340)) {
                rotation += rotationMultiplier;
            } else {
                // Outside both bands the drift is reversed at triple strength and a new multiplier
                // is picked, which pulls rotation back toward a band.
                rotation -= rotationMultiplier * 3;

                changeRotationMultiplier();
            }

            // 0 - 90
            // Butterfly is facing left
            if (rotation < 90) {
                dir = -(rotation / smallFactor) * speedMultiplier;
            }

            // 270 - 360
            // Butterfly is facing right
            if (rotation > 270) {
                dir = ((360 - rotation) / smallFactor) * speedMultiplier;
            }

            // Vertical speed derived from the rotation
            if (dir < 0) {
                speed = ((90 - rotation) / smallFactor) * speedMultiplier;
            } else {
                speed = ((360 - rotation) / smallFactor) * speedMultiplier;
            }
        }

        // Drives only the animation frame; movement is per tick, not time-scaled.
        elapsedTime += Gdx.graphics.getDeltaTime();
    }

    public void resize(int width, int height) {

    }
}
