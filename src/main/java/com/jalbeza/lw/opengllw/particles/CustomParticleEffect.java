package com.jalbeza.lw.opengllw.particles;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;

import java.io.BufferedReader;
import java.io.IOException;

/** A ParticleEffect whose emitters, as loaded from a .p file, are CustomParticleEmmitter. */
public class CustomParticleEffect extends ParticleEffect {

    @Override
    protected ParticleEmitter newEmitter(BufferedReader reader) throws IOException {
        return new CustomParticleEmmitter(reader);
    }
}
