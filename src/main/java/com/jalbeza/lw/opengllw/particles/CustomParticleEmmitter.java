package com.jalbeza.lw.opengllw.particles;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;

import java.io.BufferedReader;
import java.io.IOException;

/** A ParticleEmitter with the single scale and single sprite that Particle and ParticlesManager use. */
public class CustomParticleEmmitter extends ParticleEmitter {

    public CustomParticleEmmitter(BufferedReader reader) throws IOException {
        super(reader);
    }

    /** The particle scale; the y scale follows it while the effect file leaves it inactive. */
    public ScaledNumericValue getScale() {
        return getXScale();
    }

    public Sprite getSprite() {
        return getSprites().first();
    }
}
