/*
 * Moves one particle-effect instance across the camera viewport by a fixed step each frame and
 * lets touches redirect it. The constructor randomises position and velocity signs, then
 * initialize loads the effect file and randomises its first emitter's life, angle, velocity and
 * scale. Each frame the caller runs update, which shifts x and y, wraps them around the viewport
 * edges and moves the emitter, and render, which draws the effect with the frame delta. blow sets
 * the velocity signs so the particle drifts away from a touch, and the next update applies them.
 */
package com.jalbeza.lw.opengllw.particles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.jalbeza.lw.opengllw.Const;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;
import com.jalbeza.lw.opengllw.tools.Tools;

public class Particle implements Const {

    /**
     * Vertical step per update, subtracted from y, so a positive value moves the particle down the
     * screen.
     */
    private int speed;
    /**
     * Horizontal step per update, added to x.
     */
    private int dir;
    private float sizeDivider;
    private float x;
    private float y;
    private Circle circle;
    private CustomParticleEffect particleEffect;
    private CustomParticleEmmitter particleEmitter;
    private OrthoCamera orthoCamera;

    public Particle(int speed, float sizeDivider, OrthoCamera orthoCamera){
        this.orthoCamera = orthoCamera;
        this.circle = new Circle();
        this.speed = Tools.getRandomNegativePositive() * speed;
        this.sizeDivider = sizeDivider;
        this.x = MathUtils.random(0, orthoCamera.viewportWidth);
        this.y = MathUtils.random(0, orthoCamera.viewportHeight);
        // dir is scaled by the speed argument, not by the already signed field, so both parts
        // share one size with independent signs.
        this.dir = Tools.getRandomNegativePositive() * speed;
        initialize();
    }

    private void initialize(){

        // Stops a zero step from freezing a component: a zero speed becomes 1 and a zero dir
        // becomes -1.
        if (speed == 0) speed ++;
        if (dir == 0) dir --;

        particleEffect = new CustomParticleEffect();
        particleEffect.load(Gdx.files.internal("effects/particle.p"), Gdx.files.internal("effects"));
        particleEffect.setPosition(x, y);
        particleEmitter = (CustomParticleEmmitter) particleEffect.getEmitters().get(0);
        particleEmitter.getLife().setHigh(MathUtils.random(1000, 10000));
        particleEmitter.getLife().setLow(MathUtils.random(1000, 10000));
        particleEmitter.getAngle().setHigh(MathUtils.random(300, 360));
        particleEmitter.getVelocity().setHigh(MathUtils.random(50, 100));
        // Dividing the largest scale resizes the particle: a divider of 2 halves it, and 0.5
        // doubles it.
        float scale = particleEmitter.getScale().getHighMax() / sizeDivider;
        particleEmitter.getScale().setHighMax(scale);

        particleEffect.start();
    }

    // Pushes the particle away from the touch point when it lies within half a screen width of it
    public void blow(float tx, float ty) {

        circle.x = tx;
        circle.y = ty;
        circle.radius = orthoCamera.viewportWidth * 0.5f;

        float ex = particleEmitter.getX();
        float ey = particleEmitter.getY();

        // Each quadrant case points the velocity away from the touch. For example, a touch left of
        // and above the emitter gives positive speed and dir, so the particle moves down and
        // right. A touch sharing an x or y with the emitter matches no case and leaves the
        // velocity unchanged.
        if (circle.contains(ex, ey)) {
            boolean left1 = tx < ex && ty > ey;
            boolean left2 = tx < ex && ty < ey;
            boolean right1 = tx > ex && ty > ey;
            boolean right2 = tx > ex && ty < ey;

            if (left1) {
                speed = Math.abs(speed);
                dir = Math.abs(dir);
            }

            if (left2) {
                speed = -Math.abs(speed);
                dir = Math.abs(dir);
            }

            if (right1) {
                speed = Math.abs(speed);
                dir = -Math.abs(dir);
            }

            if (right2) {
                speed = -Math.abs(speed);
                dir = -Math.abs(dir);
            }
        }
    }

    public void dispose() {
        if (particleEffect != null) {
            particleEffect.dispose();
        }
    }

    public void render(SpriteBatch batch, float delta) {
        particleEffect.draw(batch, delta);
    }

    public void update() {
        x = x + dir;
        y = y - speed;

        // A particle that moves past the bottom by more than a sprite height re-enters at the top
        // at a random x. The mirrored check does the reverse, while horizontal wraps keep y.
        if (y < -particleEmitter.getSprite().getHeight()) {
            y = orthoCamera.viewportHeight;
            x = MathUtils.random(0, orthoCamera.viewportWidth);
        }

        if (y > orthoCamera.viewportHeight + particleEmitter.getSprite().getHeight()) {
            y = -particleEmitter.getSprite().getHeight();
            x = MathUtils.random(0, orthoCamera.viewportWidth);
        }

        if (x < -particleEmitter.getSprite().getWidth()) {
            x = orthoCamera.viewportWidth;
        }

        if (x > orthoCamera.viewportWidth + particleEmitter.getSprite().getWidth()) {
            x = -particleEmitter.getSprite().getWidth();
        }

        // blow reads this emitter position back, so it tests the spot where the last update placed
        // the particle.
        particleEmitter.setPosition(x, y);
    }
}
