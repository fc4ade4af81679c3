/*
 * Creates, updates, draws and disposes the balloons or bubbles tied to one preference key. The
 * constructor makes sure the type preference exists, reads the selected types, turns the quantity,
 * speed and size strings into numbers and starts asset loading. Objects are created only after
 * render sees the asset manager finish, so until then both lists stay empty and update and render
 * touch no objects. blowLeaves forwards a touch to each object whose hit box contains it, and
 * dispose releases every object's atlas and empties the lists.
 */
package com.jalbeza.lw.opengllw.balloons;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.jalbeza.lw.opengllw.Assets;
import com.jalbeza.lw.opengllw.Const;
import com.jalbeza.lw.opengllw.bubbles.BubbleSplash;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;
import com.jalbeza.lw.opengllw.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class BubbleBallonsManager implements Const
{
    
    // gfx
    private OrthoCamera orthoCamera;
    
    // preferences
    private int quantityPrefs;
    private String quantity;
    private int speedPrefs;
    private String speed;
    private float sizeDividerPrefs;
    private String size;
    private String prefs;
    /**
     * Only one of these two lists is filled, chosen by the prefs key in initializeLeaves.
     */
    private List<Balloon> objects = new ArrayList<Balloon>();    
    private List<Bubble> bubbles = new ArrayList<Bubble>();
    private List<String> types;
    
    private Array<BubbleSplash> splashes = new Array<BubbleSplash>();
    /**
     * True while the assets are still being loaded
     */
    private boolean isLoading;
    
    public BubbleBallonsManager(OrthoCamera orthoCamera, 
            String quantity, String speed, String size, String prefs)
    {
        this.orthoCamera = orthoCamera;
        this.prefs = prefs;
        this.quantity = quantity;
        this.speed = speed;
        this.size = size;
        // When the entry named by prefs reads Random, or is missing, it is saved as Random before
        // the types are read.
        if (Const.prefs.getString(prefs, "Random").trim().equals("Random")) {
            Const.prefs.putString(prefs, "Random");
            Const.prefs.flush();
        }
        // The same types list and prefs key are later given to Assets.getTextureAtlas, with keys
        // drawn from indices of this list.
        this.types = Tools.getBallonsTypesStoredValues(prefs);
        initializeSettings(quantity, speed, size);
        Assets.load(types, prefs);        
        isLoading = true;
    }
    
    private TextureAtlas getTextureAtlas(int key) {
        return Assets.getTextureAtlas(types, prefs, key);
    }
        
    private TextureAtlas.AtlasRegion getTextureRegion(int key) {
        TextureAtlas atlas = Assets.getTextureAtlas(types, prefs, key);
        int region = MathUtils.random(0, atlas.getRegions().size - 1);
        return atlas.getRegions().get(region);
    }
    
    /**
     * 
     * @param key "prefs_balloons" fills up the balloons, "prefs_bubbles" fills up the bubbles, up to the configured quantity
     */
    private void initializeLeaves(String key) {
        
        switch (key) {
            case "prefs_balloons":
                // Settings are re-read for each object, so the "random" size gives each one its
                // own divider. The loop tops the list up to quantityPrefs, for example 10 for
                // "medium".
                while (objects.size() < quantityPrefs) {
                    initializeSettings(quantity, speed, size);
                    // A random selected type is picked, and its position in Assets.balloonsTypes
                    // becomes the splash choice, or -1 when the type is absent.
                    int keyAtlas = MathUtils.random(0, types.size() - 1);
                    String localtype = types.get(keyAtlas);
                    int splashType = Assets.balloonsTypes.indexOf(localtype);
                    Balloon balloon = new Balloon(speedPrefs, sizeDividerPrefs, getTextureAtlas(keyAtlas), orthoCamera, splashType);
                    objects.add(balloon);
                }
                break;                
            case "prefs_bubbles":
                while (bubbles.size() < quantityPrefs) {
                    initializeSettings(quantity, speed, size);
                    int keyAtlas = MathUtils.random(0, types.size() - 1);
                    String localType = types.get(keyAtlas);                    
                    // The type's index in Assets.bubblesTypes becomes the Bubble id, which decides
                    // between a pop and a speed-up.
                    int bubbleType = Assets.bubblesTypes.indexOf(localType);
                    Bubble bubble = new Bubble(speedPrefs, sizeDividerPrefs, getTextureAtlas(keyAtlas), orthoCamera, bubbleType);
                    bubbles.add(bubble);
                }
                break;

        }
        
    }
    
    private void initializeSettings(String quantity, String speed, String size) {
            
        // An unrecognized string leaves its field at the previous value, which is zero before any
        // match. A quantity of zero creates no objects.
        switch (quantity) {

            case "few":
                quantityPrefs = 5;
                break;
            case "medium":
                quantityPrefs = 10;
                break;
            case "many":
                quantityPrefs = 20;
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
                sizeDividerPrefs = 2;
                break;
            case "medium":
                sizeDividerPrefs = 1.5f;
                break;
            case "large":
                sizeDividerPrefs = 1;
                break;
            case "random":
                // Each call draws a new divider between 1 and 2, so objects created one after
                // another differ in size.
                sizeDividerPrefs =  MathUtils.random(1f, 2f);
                break;

        }
        
    }
    
    public void blowLeaves(float x, float y)
    {
        for (Balloon balloon : objects) {
            // The outer hit-box test skips objects the touch misses. Balloon.blow and Bubble.hit
            // test again themselves.
            if (balloon.getRectangle().contains(x, y)) {
                balloon.blow(x, y);
            }
        }
        for (Bubble bubble : bubbles) {
            if (bubble.getRectangle().contains(x, y)) {
                bubble.hit(x, y);
            }            
        }
    }

    public void dispose()
    {

        // Each object disposes the atlas it was given at creation.
        for (Balloon balloon : objects) {
            balloon.dispose();
        }
        for (Bubble bubble : bubbles) {
            bubble.dispose();
        }
        objects.clear();        
        bubbles.clear();
    
    }

    public void render(SpriteBatch spriteBatch)
    {
        
        if (objects.size() > 0) {
            for (Balloon balloon : objects) {
                balloon.render(spriteBatch);
            }
        }
        
        if (bubbles.size() > 0) {
            for (Bubble bubble : bubbles) {
                bubble.render(spriteBatch);
            }
        }
        
        // Loading is polled once per frame after drawing. The first time the asset manager reports
        // done, the list is filled and polling stops.
        if (isLoading && Assets.assetManager.update()) {
            initializeLeaves(prefs);
            isLoading = false;
        }
        
    }

    public void update()
    {
        
        // Both lists are advanced every frame and stay empty until loading has finished.
        for (Balloon balloon : objects) {
            balloon.update();
        }
              
        for (Bubble bubble : bubbles) {
            bubble.update();
        }        
        
    }
    
}
