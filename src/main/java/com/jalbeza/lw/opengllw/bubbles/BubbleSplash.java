/*
 * Plays a one-shot splash animation from the bubble splash atlas around a fixed point; its clock
 * advances only inside render, so isAnimationFinished turns true only after enough rendered
 * frames.
 */
package com.jalbeza.lw.opengllw.bubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbeza.lw.opengllw.Assets;
import com.jalbeza.lw.opengllw.Const;

public class BubbleSplash extends Actor implements Const {

    private static final int SplashBlue = 0;
    private static final int SplashGreen = 1;
    private static final int SplashOrange = 2;
    private static final int SplashPink = 3;
    private static final int SplashRed = 4;
    private static final int SplashYellow = 5;

    private float elapsedTime = 0f;
    private float x, y;

    private TextureAtlas textureAtlas;
    private Animation animation;

    public BubbleSplash(int type, float x, float y, boolean largeBubble) {
        this.x = x;
        this.y = y;
        textureAtlas = Assets.assetManager.get("bubbles/bubble_splash.pack");
        // Every atlas region is one frame lasting 0.1 seconds, so eight regions finish after 0.8
        // seconds of rendering.
        animation = new Animation(0.1f, textureAtlas.getRegions());
    }

    public boolean isAnimationFinished() {
        return animation.isAnimationFinished(elapsedTime);
    }

    public void render(SpriteBatch batch) {
        elapsedTime += Gdx.graphics.getDeltaTime();

        // Without looping, times past the end keep showing the last frame.
        TextureRegion region = (TextureRegion) animation.getKeyFrame(elapsedTime, false);

        // Offsets come from the first region's packed size with integer division: a 64 by 48
        // region drawn for (100, 200) starts at (68, 188).
        float drawX = x - textureAtlas.getRegions().get(0).packedWidth / 2;
        float drawY = y - textureAtlas.getRegions().get(0).packedHeight / 4;

        batch.draw(region, drawX, drawY);
    }
}
