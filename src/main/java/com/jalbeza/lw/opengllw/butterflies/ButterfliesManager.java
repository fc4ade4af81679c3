/*
 * Maps the quantity, speed and size words to numbers, queues the atlases of the stored butterfly
 * types, and fills the list once render sees the asset manager finish loading. Until then update,
 * blow and dispose find an empty list; afterwards update moves, render draws and blow forwards
 * touches to every butterfly.
 */
package com.jalbeza.lw.opengllw.butterflies;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.jalbeza.lw.opengllw.Assets;
import com.jalbeza.lw.opengllw.Const;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;
import com.jalbeza.lw.opengllw.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class ButterfliesManager implements Const {

    private float speedPrefs;
    private float sizeDividerPrefs;
    private int quantityPrefs;

    private List<Butterfly> butterflies = new ArrayList<>();

    private OrthoCamera orthoCamera;
    private List<String> types;
    private boolean isLoading;

    public ButterfliesManager(OrthoCamera orthoCamera, String quantity, String speed, String size) {
        this.orthoCamera = orthoCamera;

        types = Tools.getTypesStoredValues("prefs_butterflies");
        initializeSettings(quantity, speed, size);
        Assets.load(types, "prefs_butterflies");
        isLoading = true;
    }

    private TextureAtlas getButterflyTextureAtlas(int index) {
        return Assets.getTextureAtlas(types, "prefs_butterflies", index);
    }

    private void initializeButterflies() {
        // Tops the list up to the wanted count, so "medium" yields 10 butterflies, each given an
        // atlas picked at random from the stored types.
        while (butterflies.size() < quantityPrefs) {
            int randomColor = MathUtils.random(0, types.size() - 1);
            Butterfly butterfly = new Butterfly(speedPrefs, sizeDividerPrefs, getButterflyTextureAtlas(randomColor), orthoCamera);
            butterflies.add(butterfly);
        }
    }

    /**
     * A word outside the listed cases leaves its field at 0, so an unknown quantity creates no
     * butterflies; a null word throws NullPointerException.
     */
    private void initializeSettings(String quantity, String speed, String size) {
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

        // Each butterfly draws its own speed between this value and twice it, so "slow" gives 0.5
        // to 1.0 per update.
        switch (speed) {
            case "slow":
                speedPrefs = 0.5f;
                break;
            case "normal":
                speedPrefs = 1f;
                break;
            case "fast":
                speedPrefs = 2f;
                break;
        }

        // The sprite's drawn size is divided by this value, so "large" draws a 64-pixel frame
        // about 85 pixels wide and "small" about 51.
        switch (size) {
            case "small":
                sizeDividerPrefs = 1.25f;
                break;
            case "medium":
                sizeDividerPrefs = 1f;
                break;
            case "large":
                sizeDividerPrefs = 0.75f;
                break;
        }
    }

    public void blow(float touchX, float touchY) {
        for (Butterfly butterfly : butterflies) {
            butterfly.blow(touchX, touchY);
        }
    }

    public void dispose() {
        for (Butterfly butterfly : butterflies) {
            butterfly.dispose();
        }
        butterflies.clear();
    }

    public void render(SpriteBatch batch) {
        if (butterflies.size() > 0) {
            for (Butterfly butterfly : butterflies) {
                butterfly.render(batch);
            }
        }

        // Each update call does a slice of the queued loading and returns true once all is loaded;
        // clearing isLoading stops the list being rebuilt, and butterflies made here first appear
        // on the next render.
        if (isLoading && Assets.assetManager.update()) {
            initializeButterflies();
            isLoading = false;
        }
    }

    public void update() {
        for (Butterfly butterfly : butterflies) {
            butterfly.update();
        }
    }
}
