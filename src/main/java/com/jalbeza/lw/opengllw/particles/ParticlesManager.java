/*
 * Builds and drives a set of moving particles or star sprites chosen by a preference string, plus
 * one effect started by a touch. The constructor turns the quantity, speed and size words into
 * numbers. It then hands the star types to Assets.load or loads the touch effect, and marks
 * loading as pending. render polls the asset manager each frame and, once it reports completion,
 * fills the particle or star list. It also draws both lists and any running touch effect. update,
 * blowParticles and touch forward to every element, and dispose releases the effect and all
 * elements.
 */
package com.jalbeza.lw.opengllw.particles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.jalbeza.lw.opengllw.Assets;
import com.jalbeza.lw.opengllw.Const;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;

import java.util.ArrayList;
import java.util.List;

public class ParticlesManager implements Const {

    /**
     * The raw setting words are kept so initializeSettings can be rerun for each new element.
     */
    private String speed;
    private String size;
    private String quantity;
    /**
     * Numeric settings derived from the words. A word that matches no switch case leaves the
     * previous value, which is 0 before any match.
     */
    private int quantityPrefs;
    private int speedPrefs;
    private float sizeDividerPrefs;
    private OrthoCamera orthoCamera;
    private String prefs;
    private CustomParticleEmmitter particleEmitter;
    private CustomParticleEffect particleEffect;
    /**
     * Only one of particles and stars is filled, depending on prefs. The other stays empty and its
     * loops do nothing.
     */
    private List<Particle> particles = new ArrayList<Particle>();
    private List<Stars> stars = new ArrayList<Stars>();
    private boolean isLoading;
    private List<String> types;

    public ParticlesManager(OrthoCamera orthoCamera, String quantity, String speed, String size, String prefs){
        this.particleEffect = new CustomParticleEffect();
        this.orthoCamera = orthoCamera;
        this.prefs = prefs;
        this.quantity = quantity;
        this.speed = speed;
        this.size = size;

        initializeSettings(quantity, speed, size);

        // These contains checks accept any prefs that holds the token, while initializeParticle
        // switches on the exact string.
        if (prefs.contains("prefs_stars")) {
            types = Assets.starsTypes;
            Assets.load(types, prefs);
        }

        if (prefs.contains("prefs_particle")) {
            particleEffect.load(Gdx.files.internal("effects/emitparticle.p"), Gdx.files.internal("effects"));
            particleEmitter = (CustomParticleEmmitter) particleEffect.getEmitters().first();
            // Scaled with the divider from the constructor's initializeSettings call. With size
            // 'random', later elements draw their own dividers rather than reusing this one.
            float scale = particleEmitter.getScale().getHighMax() / sizeDividerPrefs;
            particleEmitter.getScale().setHighMax(scale);
        }

        isLoading = true;
    }

    private TextureAtlas getTextureAtlas(int index){
        return Assets.getTextureAtlas(types, prefs, index);
    }

    private void initializeParticle(){

        switch (prefs) {
            case "prefs_particle":
                // Tops the list up to quantityPrefs, so calling it again on a full list adds
                // nothing. Rerunning initializeSettings for each element gives each one its own
                // divider when size is 'random', for example 0.7 for one and 1.8 for the next.
                while (particles.size() < quantityPrefs) {
                    initializeSettings(quantity, speed, size);
                    Particle particle = new Particle(speedPrefs, sizeDividerPrefs, orthoCamera);
                    particles.add(particle);
                }
                break;
            case "prefs_stars":
                while (stars.size() < quantityPrefs) {
                    initializeSettings(quantity, speed, size);
                    // Picks an atlas index from 0 to types.size()-1 inclusive. types is set only
                    // by the prefs_stars branch in the constructor.
                    int textIndex = MathUtils.random(0, types.size() - 1);
                    Stars star = new Stars(speedPrefs, sizeDividerPrefs, getTextureAtlas(textIndex), orthoCamera, this.prefs);
                    stars.add(star);
                }
                break;
        }
    }

    /**
     * Example: ('many', 'normal', 'large') gives 30 elements, a step of 2 per update and a divider
     * of 0.5, which doubles the drawn size.
     */
    private void initializeSettings(String quantity, String speed, String size){
        switch (quantity) {
            case "few":
                quantityPrefs = 10;
                break;
            case "medium":
                quantityPrefs = 20;
                break;
            case "many":
                quantityPrefs = 30;
                break;
        }

        switch (speed) {
            case "slow":
                speedPrefs = 1;
                break;
            case "normal":
                speedPrefs = 2;
                break;
            case "fast":
                speedPrefs = 3;
                break;
        }

        switch (size) {
            case "small":
                sizeDividerPrefs = 2f;
                break;
            case "medium":
                sizeDividerPrefs = 1f;
                break;
            case "large":
                sizeDividerPrefs = 0.5f;
                break;
            case "random":
                sizeDividerPrefs = MathUtils.random(0.5f, 2f);
                break;
        }
    }

    public void blowParticles(float x, float y) {
        for (Particle particle : particles) {
            particle.blow(x, y);
        }
    }

    public void dispose() {
        if (particleEffect != null) particleEffect.dispose();

        for (Particle particle : particles) {
            particle.dispose();
        }

        for (Stars star : stars) {
            star.dispose();
        }
    }

    /**
     * A touch while the effect is still running is ignored; only a finished effect is moved and
     * restarted.
     */
    public void onTouchParticleEffect(float x, float y) {
        if (particleEffect.isComplete()) {
            particleEffect.setPosition(x, y);
            particleEffect.start();
        }
    }

    public void render(SpriteBatch batch, float delta) {

        if (particles.size() > 0) {
            for (Particle particle : particles) {
                particle.render(batch, delta);
            }
        }

        if (stars.size() > 0) {
            for (Stars star : stars) {
                star.render(batch);
            }
        }

        // Particles are created once the asset manager has finished loading
        if (isLoading) {
            // New elements are added after both lists have been drawn in this frame, so they first
            // appear on the next render.
            if (Assets.assetManager.update()) {
                initializeParticle();
                isLoading = false;
            }
        }

        if (!particleEffect.isComplete()) {
            particleEffect.draw(batch, delta);
        }
    }

    /**
     * Stars react here, while particles react through blowParticles; each list has its own entry
     * point.
     */
    public void touch(float x, float y) {
        for (Stars star : stars) {
            star.blow(x, y);
        }
    }

    public void update() {
        for (Particle particle : particles) {
            particle.update();
        }

        for (Stars star : stars) {
            star.update();
        }
    }

    /**
     * particleEmitter is set only when prefs contains prefs_particle; otherwise this call does
     * nothing.
     */
    public void updateEmitter(float x, float y) {
        if (particleEmitter != null) {
            particleEmitter.setPosition(x, y);
        }
    }


}
