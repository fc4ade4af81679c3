/*
 * Loads the snow effect, moves it to the top-left corner, widens its first emitter's spawn area to
 * the view width, and then starts it. render advances and draws the effect by the frame time in
 * one call.
 */
package com.jalbeza.lw.opengllw.snow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;

/** Snow falling from an emitter that spans the top edge of the view. */
public class SnowParticleManager {

    private final ParticleEffect snowEffect = new ParticleEffect();

    public SnowParticleManager(OrthoCamera orthoCamera) {
        snowEffect.load(Gdx.files.internal("effects/snow.p"), Gdx.files.internal("effects"));
        snowEffect.setPosition(0, orthoCamera.viewportHeight);
        // Only the upper spawn width is set; the lower value from the effect file stays as it is.
        snowEffect.getEmitters().first().getSpawnWidth().setHigh(orthoCamera.viewportWidth);
        snowEffect.start();
    }

    public void render(SpriteBatch batch) {
        snowEffect.draw(batch, Gdx.graphics.getDeltaTime());
    }

    public void dispose() {
        snowEffect.dispose();
    }
}
