/*
 * Models a single balloon that rises from below the visible area. A touch can pop it into a splash
 * animation or speed it up, and it is recycled below the view once it leaves the view or its
 * splash ends. The constructor picks a random frame from the given atlas and a splash atlas from
 * Assets, then places the balloon under the viewport. The owner calls update once per frame to
 * move it and advance elapsedTime, calls render to draw either the balloon or its splash, and
 * calls blow with touch coordinates. The hit and blow flags are shared by these methods and are
 * cleared when the balloon is recycled.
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
import com.jalbeza.lw.opengllw.camera.OrthoCamera;

public class Balloon
{
        
    /**
     * Seconds accumulated by update. It drives both animations and is set back to zero on a pop so
     * the splash starts at its first frame.
     */
    private float elapsedTime;
    private TextureAtlas textureAtlas;
    private Animation animation;
    private int texturePos;
    /**
     * Divisor for how far above y the splash is drawn. It is 4 by default and 1 for one balloon
     * and splash combination.
     */
    private int splashDivider;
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
     * Set by the speed-up branch of blow. While it is set, a touch cannot pop the balloon.
     */
    private boolean blow;
    /**
     * True while the splash is drawn instead of the balloon. update clears it once the splash
     * finishes or the balloon leaves the view.
     */
    private boolean hit;
    public long creationTime;
    
    private TextureAtlas splashAtlas;
    private Animation splashAnimation;
    
    private static final float LimitRatio = 5;
    /**
     * Minimum number of milliseconds between two speed-ups of the same balloon.
     */
    private static final int BlowInterval = 3000;
    
    /**
     * 
     * @param splashKind index of the balloon type, selects the splash atlas
     */
    public Balloon(float speed, float sizeDivider, TextureAtlas textureAtlas, OrthoCamera orthoCamera, int splashKind)
    {
        this.orthoCamera = orthoCamera;
        this.textureAtlas = textureAtlas;
        rectangle = new Rectangle();
        creationTime = System.currentTimeMillis();
        splashDivider = 4;
        this.speed = speed;
        this.sizeDivider = sizeDivider;
        // One region is picked at random and wrapped as a single-frame animation, so the balloon
        // image never changes over time.
        texturePos = MathUtils.random(0, textureAtlas.getRegions().size - 1);        
        animation = new Animation(0.1f, textureAtlas.getRegions().get(texturePos));
        // The hit box is the packed region size shrunk by sizeDivider. For example, a 200x300
        // region with divider 2 gives a 100x150 box.
        bWidth = textureAtlas.getRegions().get(texturePos).packedWidth / sizeDivider;
        bHeight = textureAtlas.getRegions().get(texturePos).packedHeight / sizeDivider;
        
        
        // splashKind is the balloon type's index in Assets.balloonsTypes, or -1 when the type is
        // absent, which falls to the last branch. Together with the chosen region, it selects the
        // splash atlas.
        if (splashKind == 0) {
            if (texturePos == 0) {
                splashAtlas = Assets.getTextureAtlas(Assets.splashTypes.get(0));
            } else if (texturePos == 1) {
                splashAtlas = Assets.getTextureAtlas(Assets.splashTypes.get(3));
            } else {
                splashAtlas = Assets.getTextureAtlas(Assets.splashTypes.get(1));
            }
        } else if (splashKind == 1) {
            if (texturePos == 0) {
                splashAtlas = Assets.getTextureAtlas(Assets.splashTypes.get(4));
                splashDivider = 1;
            } else if (texturePos == 1) {
                splashAtlas = Assets.getTextureAtlas(Assets.splashTypes.get(4));
            } else {
                splashAtlas = Assets.getTextureAtlas(Assets.splashTypes.get(0));
            }
        } else {
            if (texturePos == 0) {
                splashAtlas = Assets.getTextureAtlas(Assets.splashTypes.get(3));
            } else {
                splashAtlas = Assets.getTextureAtlas(Assets.splashTypes.get(5));
            }
        }
        
        splashAnimation = new Animation(0.1f, splashAtlas.getRegions());
        
        // The first spawn spreads over a whole screen height below the view, so balloons enter at
        // staggered times.
        x = MathUtils.random(0, orthoCamera.viewportWidth);
        y = MathUtils.random(-orthoCamera.viewportHeight, -bHeight);
        // The actual speed is random between speed and twice speed. With speed 2, each update
        // lifts the balloon 2 to 4 units, and initSpeed keeps that value for later resets.
        this.speed = MathUtils.random(speed, speed * 2);
        dir = 0;
        initSpeed = this.speed;
        initDir = dir;
        rotation = 0f;
        speedMultiplier = speed;        
        
    }
    
    public void blow(float x, float y)
    {
        
        // Each touch tries either to pop or to speed up the balloon, with equal chance.
        int blowType = MathUtils.random(0, 1); // 0: pop, 1: speed up
        
        switch (blowType) {
            
            case 0:
                if (!blow && !hit) {
                    rectangle.set(this.x, this.y, bWidth, bHeight);
                    if (rectangle.contains(x, y)) { 
                        // Restarting elapsedTime makes the non-looping splash play from frame one.
                        // update watches for its end.
                        elapsedTime = 0;
                        hit = true;                        
                    }
                }
                break;
            case 1:
                updateTime = System.currentTimeMillis(); // to make sure we dont spam
                // A speed-up needs more than 3000 ms since the last one and no pop in progress.
                // currentUpdate starts at zero, so the first touch qualifies.
                if (updateTime - currentUpdate > BlowInterval && !hit) {
                    rectangle.set(this.x, this.y, bWidth, bHeight);
                    if (rectangle.contains(x, y)) { 
                        // Tripling compounds: a speed of 3 becomes 9, then 27 after another touch
                        // more than 3 s later, until update restores initSpeed at the top.
                        this.speed *= 3;
                        this.dir *= 3;                        
                        currentUpdate = System.currentTimeMillis();
                        blow = true;
                    }
                }
                break;

        }
        
    }    
    
    public void dispose() 
    {
        textureAtlas.dispose();
    }
    
    public Rectangle getRectangle() 
    {
        // The rectangle is refreshed from the current position, so callers get the live hit box.
        // Every call returns the same instance.
        this.rectangle.set(this.x, this.y, bWidth, bHeight);
        return this.rectangle;
    }
    
    public boolean isAmimationFinished() 
    {        
        return splashAnimation.isAnimationFinished(elapsedTime);
    }
    
    public void render(SpriteBatch spriteBatch)
    {
        if (this.hit) {
        
            // The splash is drawn a quarter of its first region's width to the left of x (integer
            // division) and raised by its height over splashDivider, then scaled by sizeDivider.
            spriteBatch.draw((TextureRegion)splashAnimation.getKeyFrame(elapsedTime, false),
                    this.x  - splashAtlas.getRegions().get(0).getRegionWidth() / 4,
                    this.y  + (splashAtlas.getRegions().get(0).getRegionHeight() / splashDivider),
                    splashAtlas.getRegions().get(0).getRegionWidth() / sizeDivider, 
                    splashAtlas.getRegions().get(0).getRegionHeight() / sizeDivider);            

        } else {
                   
            // The origin sits at the centre of the scaled region, so rotation turns the balloon
            // about its middle.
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
         
        // Movement is applied per call, not per second, so the rise rate follows the frame rate.
        y += this.speed;
        x += this.dir;

        // Leaving the top respawns the balloon just below the view at a new random x and its
        // original speed. For example, bHeight 100 gives a y between -200 and -100.
        if (y > (orthoCamera.viewportHeight + bHeight)) {
            blow = false;
            hit = false;
            y = MathUtils.random(-bHeight * 2, -bHeight);
            x = MathUtils.random(0, orthoCamera.viewportWidth);
            this.speed = initSpeed;
        }

        // Drifting past either side clears the flags and rotation but keeps the current position
        // and speed.
        if (x < -(bWidth * 1.5f)) {
            blow = false;
            hit = false;
            rotation = 0f;
        }

        if (x > (orthoCamera.viewportWidth + bWidth * 0.5f)) {
            blow = false;
            hit = false;
            rotation = 0f;
        }
        
        // Once the splash has played out, the balloon respawns 2 to 4 heights below the view and
        // its speed is restored.
        if (hit) {
            if (isAmimationFinished()) {
                blow = false;
                hit = false;
                y = MathUtils.random(-bHeight * 4, -bHeight * 2);
                x = MathUtils.random(0, orthoCamera.viewportWidth);
                this.speed = initSpeed;
            }
        }

        // Time advances after the checks above, so the finished test uses the time reached by the
        // previous call.
        elapsedTime += Gdx.graphics.getDeltaTime();
        
    }
    
}
