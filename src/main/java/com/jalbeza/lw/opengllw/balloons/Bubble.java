/*
 * Models a bubble that rises like a balloon but loops through its whole atlas, and reacts to a
 * touch according to its id: low ids pop into a splash, higher ids get a single speed boost. The
 * constructor loads the bubble splash atlas, picks a random splash region for sizing, and places
 * the bubble under the viewport. update moves the bubble and recycles it at the top, render draws
 * either the bubble or its splash, and hit takes touch coordinates. The hit and touch flags link
 * these methods and are cleared when the bubble leaves the view.
 */
package com.jalbeza.lw.opengllw.balloons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.jalbeza.lw.opengllw.Assets;
import com.jalbeza.lw.opengllw.Const;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;

public class Bubble implements Const
{
        
    private float elapsedTime;
    private TextureAtlas textureAtlas;
    private Animation animation;
    private int texturePos;
    private int texturePosSplash;
    private float x;
    private float y;
    private float dir;
    private float speed;
    private float initSpeed;
    private float initDir;
    private float rotation;
    private float rotationMultiplier;
    private float speedMultiplier;
    private float bWidth;
    private float bHeight;
    private float sizeDivider;
    private OrthoCamera orthoCamera;
    private long currentUpdate;
    private long updateRotation;
    private long updateTime;
    private Rectangle rectangle;
    /**
     * Set after a speed-up. It blocks further speed-ups until the bubble leaves the view.
     */
    private boolean touch;
    private boolean hit;
    public long creationTime;
    
    private Animation splash;
    private TextureAtlas splashAtlas;
        
    private static final float LimitRatio = 5;
    private static final int BlowInterval = 3000;
    private boolean loopingAnimation;
    /**
     * Decides how hit reacts: ids below 4 pop and ids above 3 speed up. The manager passes the
     * type's index in Assets.bubblesTypes, so an absent type (-1) pops.
     */
    private int id;
    
    public Bubble(float speed, float sizeDivider, TextureAtlas textureAtlas, OrthoCamera orthoCamera, int id)
    {
        this.orthoCamera = orthoCamera;
        this.textureAtlas = textureAtlas;
        splashAtlas = Assets.getTextureAtlas("bubbles/bubble_splash.pack");
        rectangle = new Rectangle();
        this.id = id;
        creationTime = System.currentTimeMillis();
        this.speed = speed;
        this.sizeDivider = sizeDivider;
        // Region 0 only sets the hit box size. The animation plays every region of the atlas at
        // 0.2 s per frame.
        texturePos = 0;        
        // This random splash region only sizes and offsets the splash drawing. The splash
        // animation itself plays every region.
        texturePosSplash = MathUtils.random(0, splashAtlas.getRegions().size - 1);
        animation = new Animation(0.2f, textureAtlas.getRegions());        
        bWidth = textureAtlas.getRegions().get(texturePos).packedWidth / sizeDivider;
        bHeight = textureAtlas.getRegions().get(texturePos).packedHeight / sizeDivider;
        
        x = MathUtils.random(0, orthoCamera.viewportWidth);
        y = MathUtils.random(-orthoCamera.viewportHeight, -bHeight);
        // The speed is random between speed and twice speed, and initSpeed keeps it for the reset
        // at the top.
        this.speed = MathUtils.random(speed, speed * 2);
        dir = 0;
        initSpeed = this.speed;
        initDir = dir;
        rotation = 0f;
        speedMultiplier = speed;
        loopingAnimation = true;
        
        splash = new Animation(0.1f, splashAtlas.getRegions());
        
    }
    
    private void moveToBottom()
    {
        this.x = MathUtils.random(0, orthoCamera.viewportWidth);
        this.y = MathUtils.random(-orthoCamera.viewportHeight, -bHeight);
        this.hit = false;
    }
    
    public void dispose() 
    {
        textureAtlas.dispose();        
    }
    
    public Rectangle getRectangle() 
    {
        this.rectangle.set(this.x, this.y, bWidth, bHeight);
        return this.rectangle;
    }
    
    public void hit(float x, float y)
    {
        
        // The pop happens only when the bubble is not already popped and the touch lies inside the
        // current hit box. Zeroing elapsedTime starts the splash at its first frame.
        if (!hit && id < 4) {
            rectangle.set(this.x, this.y, bWidth, bHeight);
            if (rectangle.contains(x, y)) { 
                elapsedTime = 0;
                hit = true;
            }
        }
        
        // The speed is tripled once, for example from 3 to 9, and stays that way until update
        // clears touch when the bubble leaves the view.
        if (!touch && id > 3) {
            rectangle.set(this.x, this.y, bWidth, bHeight);
            if (rectangle.contains(x, y)) { 
                this.speed *= 3;
                this.dir *= 3;                        
                touch = true;
            }
        }
            
    }
    
    public void render(SpriteBatch spriteBatch)
    {        
        if (this.hit) {
        
            // The splash is shifted left and down by a quarter of the chosen region's size
            // (integer division). Since it does not loop, it holds its last frame until the bubble
            // leaves the view.
            spriteBatch.draw((TextureRegion)splash.getKeyFrame(elapsedTime, false),
                    this.x  - splashAtlas.getRegions().get(texturePosSplash).getRegionWidth() / 4,
                    this.y  - splashAtlas.getRegions().get(texturePosSplash).getRegionHeight() / 4,
                    splashAtlas.getRegions().get(texturePosSplash).getRegionWidth() / sizeDivider, 
                    splashAtlas.getRegions().get(texturePosSplash).getRegionHeight() / sizeDivider);            

        } else {
            // The origin sits at the centre of the scaled first region while the animation loops
            // through all frames.
            spriteBatch.draw((TextureRegion)animation.getKeyFrame(elapsedTime, true), this.x, this.y,
                    textureAtlas.getRegions().get(texturePos).getRegionWidth() / 2 / sizeDivider,
                    textureAtlas.getRegions().get(texturePos).getRegionHeight() / 2 / sizeDivider,
                    textureAtlas.getRegions().get(texturePos).getRegionWidth() / sizeDivider,
                    textureAtlas.getRegions().get(texturePos).getRegionHeight() / sizeDivider,
                    1f, 1f, rotation); 
        }
        
    }
    
    public void resize()
    {
        orthoCamera.update();
    }
    
    public void update() 
    {
         
        y += this.speed;
        x += this.dir;

        // Only a top exit respawns the bubble, one to two heights below the view, and restores its
        // speed.
        if (y > (orthoCamera.viewportHeight + bHeight)) {
            hit = false;
            touch = false;
            y = MathUtils.random(-bHeight * 2, -bHeight);
            x = MathUtils.random(0, orthoCamera.viewportWidth);
            this.speed = initSpeed;
        }

        // Side exits clear the flags and rotation but leave the current position and speed.
        if (x < -(bWidth * 1.5f)) {
            hit = false;
            touch = false;
            rotation = 0f;
        }

        if (x > (orthoCamera.viewportWidth + bWidth * 0.5f)) {
            hit = false;
            touch = false;
            rotation = 0f;
        }
        
        elapsedTime += Gdx.graphics.getDeltaTime();
        
    }
    
}
