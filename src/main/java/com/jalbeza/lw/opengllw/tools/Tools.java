package com.jalbeza.lw.opengllw.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.MathUtils;
import com.jalbeza.lw.opengllw.Const;

import java.util.ArrayList;
import java.util.List;

/** Helpers shared by the scene's effects. */
public class Tools {

    /** Separates the values of a multi-choice setting in its stored string. */
    public static final String TYPES_SEPARATOR = ",";

    /**
     * How many screen widths the chosen background spans at screen height: its aspect ratio over
     * the screen's, at least 1. Runs during Const's own initialisation, so it reads the
     * preferences directly rather than through Const.prefs.
     */
    public static float getScreenTextureRatioOffset() {
        String background = Gdx.app.getPreferences("wallpaper-prefs")
                .getString(Const.PrefsSelectBackground, Const.PrefsSelectBackgroundDefaultValue);
        Pixmap pixmap = new Pixmap(Gdx.files.internal(background));
        float textureRatio = pixmap.getWidth() / (float) pixmap.getHeight();
        pixmap.dispose();
        float screenRatio = Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();
        return Math.max(1f, textureRatio / screenRatio);
    }

    public static int getRandomNegativePositive() {
        return MathUtils.randomBoolean() ? 1 : -1;
    }

    /** The values stored for a leaves, petals, butterflies or snow setting; "None" when unset. */
    public static List<String> getTypesStoredValues(String pref) {
        return storedValues(pref, Const.NoneDefaultValue);
    }

    /** The values stored for a balloons or bubbles setting; "Random" when unset. */
    public static List<String> getBallonsTypesStoredValues(String pref) {
        return storedValues(pref, Const.PrefsBalloonsDefaultValue);
    }

    private static List<String> storedValues(String pref, String defaultValue) {
        List<String> values = new ArrayList<>();
        for (String value : Const.prefs.getString(pref, defaultValue).split(TYPES_SEPARATOR)) {
            if (!value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return values;
    }

    /** Pixels in one centimetre across the screen. */
    public static float oneCMX() {
        return Gdx.graphics.getPpcX();
    }

    public static float Rnd(float min, float max) {
        return MathUtils.random(min, max);
    }
}
