/*
 * Lays the twelve keys out once from the camera viewport, turns touches into key presses, and
 * keeps the typed digits in a buffer that is checked and emptied at four digits. update() counts
 * down the short highlight of the last pressed key, and render() draws the dots, keys and labels
 * with the caller's batch; both are meant to run each frame. prefs and the PIN keys come from the
 * Const interface this class implements.
 */
package com.jalbeza.lw.opengllw.keyboards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.jalbeza.lw.opengllw.Assets;
import com.jalbeza.lw.opengllw.Const;
import com.jalbeza.lw.opengllw.OpenGLWallpaper;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;

/**
 * The PIN keypad of the keyboard lock: keys 0-9, "Forgot" and "Del" in a 3x4 grid, with the
 * digits typed so far shown as dots above it. Four digits are checked against the stored PIN, the
 * one-off temporary PIN from a reset mail, and the super PIN.
 */
public class KeyboardManager implements Const {

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "Forgot", "0", "Del"};
    private static final int PIN_LENGTH = 4;
    private static final float PRESSED_SECONDS = 0.15f;

    private final OpenGLWallpaper wallpaper;
    private final Texture keyTexture;
    private final Texture keyPressedTexture;
    private final Texture dotTexture;
    private final BitmapFont font = new BitmapFont();
    private final GlyphLayout layout = new GlyphLayout();
    private final Rectangle[] keyBounds = new Rectangle[KEYS.length];
    private final float dotSize;
    private final float dotsY;
    private final float centreX;
    private final StringBuilder typedPin = new StringBuilder();
    private int pressedKey = -1;
    private float pressedTime;

    public KeyboardManager(OpenGLWallpaper wallpaper, OrthoCamera orthoCamera, String keyboardNumber) {
        this.wallpaper = wallpaper;
        String folder = "keyboards/" + keyboardNumber + "/";
        keyTexture = Assets.getTexture(folder + "key.png");
        keyPressedTexture = Assets.getTexture(folder + "key_pressed.png");
        dotTexture = Assets.getTexture(folder + "dot.png");

        // A key is a fifth of the viewport wide, with quarter-key gaps, so a row spans 3.5 keys.
        // On a 1080×1920 view, a key is 216 wide, a gap is 54, the left edge is at 162 and the
        // bottom row is at 192.
        float keySize = orthoCamera.viewportWidth / 5f;
        float gap = keySize / 4f;
        centreX = orthoCamera.viewportWidth / 2f;
        float left = centreX - (3 * keySize + 2 * gap) / 2f;
        float bottom = orthoCamera.viewportHeight * 0.1f;
        for (int i = 0; i < KEYS.length; i++) {
            int column = i % 3;
            // Row 3 is the top row. Keys 1 to 3 sit highest, and Forgot, 0 and Del sit on the
            // bottom row.
            int row = 3 - i / 3;
            keyBounds[i] = new Rectangle(left + column * (keySize + gap), bottom + row * (keySize + gap), keySize, keySize);
        }
        dotSize = keySize / 4f;
        // One row step above the top row: 1272 in the 1080×1920 example.
        dotsY = bottom + 4 * (keySize + gap);
        font.getData().setScale(keySize / 40f);
    }

    /** Presses the key under the point, in world coordinates. */
    public void touchScreen(float x, float y) {
        for (int i = 0; i < KEYS.length; i++) {
            // Keys do not overlap, so the first hit is the only one. A touch between keys does
            // nothing.
            if (keyBounds[i].contains(x, y)) {
                press(i);
                return;
            }
        }
    }

    private void press(int key) {
        // The highlight is set for every key, Forgot and Del included.
        pressedKey = key;
        pressedTime = PRESSED_SECONDS;
        switch (KEYS[key]) {
            case "Forgot":
                wallpaper.showPinResetDialog();
                return;
            case "Del":
                if (typedPin.length() > 0) {
                    typedPin.setLength(typedPin.length() - 1);
                }
                return;
        }
        typedPin.append(KEYS[key]);
        // A full buffer is checked and then emptied whether or not it matched, so after a wrong
        // PIN the user simply starts over.
        if (typedPin.length() == PIN_LENGTH) {
            checkPin(typedPin.toString());
            typedPin.setLength(0);
        }
    }

    private void checkPin(String pin) {
        String tempPin = prefs.getString(PIN_TEMP, "");
        // The stored PIN and the super PIN are tried first, so the temporary PIN is used up only
        // when it alone matched. A PIN that matches none of them does nothing.
        if (pin.equals(prefs.getString(PrefsPIN, PrefsPINDefaultValue)) || pin.equals(SuperPin)) {
            wallpaper.showInterstitialEnd();
        } else if (pin.equals(tempPin)) {
            // The mailed PIN is one-off.
            prefs.remove(PIN_TEMP);
            // libGDX preferences keep changes in memory until they are flushed.
            prefs.flush();
            wallpaper.showInterstitialEnd();
        }
    }

    public void update() {
        if (pressedKey >= 0) {
            pressedTime -= Gdx.graphics.getDeltaTime();
            if (pressedTime <= 0) {
                pressedKey = -1;
            }
        }
    }

    public void render(SpriteBatch batch) {
        for (int i = 0; i < typedPin.length(); i++) {
            // Dots sit two dot widths apart, starting two steps left of centre. With dot size 54
            // and centre 540, the first is at 351 and the fourth at 783.
            float x = centreX + (i - PIN_LENGTH / 2f) * dotSize * 2 + dotSize / 2f;
            batch.draw(dotTexture, x, dotsY, dotSize, dotSize);
        }
        for (int i = 0; i < KEYS.length; i++) {
            Rectangle key = keyBounds[i];
            batch.draw(i == pressedKey ? keyPressedTexture : keyTexture, key.x, key.y, key.width, key.height);
            layout.setText(font, KEYS[i]);
            font.draw(batch, layout, key.x + (key.width - layout.width) / 2f, key.y + (key.height + layout.height) / 2f);
        }
    }

    public void dispose() {
        // Only the font is disposed here; the textures come from Assets.
        font.dispose();
    }
}
