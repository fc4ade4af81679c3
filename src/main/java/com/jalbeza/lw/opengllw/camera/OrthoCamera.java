package com.jalbeza.lw.opengllw.camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;

/** The scene's camera: one world unit is one screen pixel, with y up and the origin bottom left. */
public class OrthoCamera extends OrthographicCamera {

    /** Sets the viewport to the screen in pixels, centred on it, and updates the matrices. */
    public void resize() {
        setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }
}
