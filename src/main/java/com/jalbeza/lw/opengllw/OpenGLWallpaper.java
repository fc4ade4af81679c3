/*
 * Runs a libGDX live-wallpaper scene. The background is drawn in one of three ways: through a
 * water-ripple grid, through a rain manager, or, in zipper mode, as a flat sprite under a zipper
 * overlay. Optional effect managers and a keyboard layer are drawn on top. create() loads
 * preferences and builds the effects, render() draws each frame, and the touch and key callbacks
 * feed positions into the ripple grids and managers and drive the zipper pendant. Two cameras are
 * shared: orthoCamera, whose viewport gives the screen size used for sprites and touch points, and
 * camera, rebuilt by resetCamera in grid-cell units for the ripple grids. reloadAllEffects repeats
 * the setup when a preference flag says the settings changed.
 */
package com.jalbeza.lw.opengllw;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.jalbeza.lw.opengllw.balloons.BubbleBallonsManager;
import com.jalbeza.lw.opengllw.butterflies.ButterfliesManager;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;
import com.jalbeza.lw.opengllw.keyboards.KeyboardManager;
import com.jalbeza.lw.opengllw.leaves.LeavesPetalsManager;
import com.jalbeza.lw.opengllw.particles.ParticlesManager;
import com.jalbeza.lw.opengllw.raindrops.RainDropManager;
import com.jalbeza.lw.opengllw.snow.SnowParticleManager;

/**
 * Acts as both the application listener and its own input processor, registered in create(), so
 * every touch and key event reaches the methods below. The unqualified prefs and TAG come from the
 * Const interface.
 */
public class OpenGLWallpaper extends ApplicationAdapter implements InputProcessor, Const {

    /**
     * Distance the first ripple grid moves left on each rendered frame in auto-scroll mode. It is
     * not scaled by the frame delta, so the scroll speed follows the frame rate.
     */
    private final static float SkySpeed = 0.05f;
    private boolean autoScrollEnabled;
    private String backgroundAsset;
    private boolean balloonsEffectEnabled;
    private BubbleBallonsManager balloonsManager;
    private String balloonsQuantity;
    private String balloonsSize;
    private String balloonsSpeed;
    private BlenderCheck blenderCheck;
    private boolean bubblesEffectEnabled;
    private BubbleBallonsManager bubblesManager;
    private String bubblesQuantity;
    private String bubblesSize;
    private String bubblesSpeed;
    private boolean butterfliesEffectEnabled;
    private ButterfliesManager butterfliesManager;
    private String butterfliesQuantity;
    private String butterfliesSize;
    private String butterfliesSpeed;
    /**
     * Ripple-grid camera in grid-cell units. resetCamera replaces it, and sets it to null when the
     * screen is under 200 pixels on a side. waterRipples is created only after a successful
     * rebuild, so the paths that check waterRipples first also have a camera.
     */
    private Camera camera;
    private float cameraX;
    private FPSLogger fpsLogger;

    private boolean gyroscopeEffectEnabled;
    private boolean isKeyboard;
    private boolean isZipper;
    private KeyboardManager keyboardManager;
    private String keyboardNumber;
    private boolean leavesEffectEnabled;
    private LeavesPetalsManager leavesManager;
    private String leavesQuantity;
    private String leavesSize;
    private String leavesSpeed;
    private Sound mSoundZipper;

    /**
     * Set by loadPrefs when the scrolling preference is "turned off", which is also the default.
     * When set, it enables drag scrolling in touchDragged.
     */
    private boolean onTouchScrollEfectEnabled;
    /**
     * Sprite and touch camera. Its viewport size defines screenWidth and screenHeight, and touch
     * points are unprojected through it before they reach the managers.
     */
    private OrthoCamera orthoCamera;
    private boolean particleEffectEnabled;
    private String particleQuantity;
    private String particleSize;
    private String particleSpeed;
    private ParticlesManager particlesManager;
    private boolean petalsEffectEnabled;
    private LeavesPetalsManager petalsManager;
    private String petalsQuantity;
    private String petalsSize;
    private String petalsSpeed;
    private String rainDensity;
    private boolean rainDropEffectEnabled;
    private RainDropManager rainDropManager;
    private String rainSize;
    private String rainSpeed;
    private int screenHeight;
    private int screenWidth;
    private boolean snowEffectEnabled;
    private LeavesPetalsManager snowManager;
    private SnowParticleManager snowParticleManager;
    private String snowQuantity;
    private String snowSize;
    private String snowSpeed;
    private SpriteBatch spriteBatch;
    private Sprite spritePendant;
    private boolean starsEffectEnabled;
    private ParticlesManager starsManager;
    private String starsQuantity;
    private String starsSize;
    private String starsSpeed;
    private Texture texture;
    /**
     * Same texture as the ripple background. In zipper mode it is drawn directly as a full-screen
     * sprite.
     */
    private Texture textureRegionBackground;
    private TextureRegion textureRegionMask;
    private TextureRegion textureRegionPendant;
    private TextureRegion textureRegionZipper;

    private boolean waterEffectEnabled;
    private WaterRipples waterRipples;
    private WaterRipples waterRipples2;
    /**
     * Vertical offset at which the zipper, pendant and mask are drawn. It starts at minus 17% of
     * the zipper image height and, while the pendant is dragged, only moves down from there.
     */
    private int zipperMargin;
    /**
     * Resting offset. It is restored on a release that does not open the zipper, and it is the
     * upper clamp during drags.
     */
    private int zipperMarginStart;
    private boolean snowEmitterEffectEnabled = false;
    float cameraXShift = 1.4f;
    /**
     * Centre of the ripple grid in camera units, refreshed by each resetCamera call.
     */
    private Vector3 gridCentre = new Vector3();
    /**
     * Screen coordinates where pointer 0 last went down. Drags measure their direction from this
     * point rather than from the previous drag event, and touchUp compares against it to detect a
     * tap. The auto-scroll and roll paths also replay this point into the grids with the effect
     * flag off.
     */
    int xTouchDown;
    int yTouchDown = 0;
    float elapsedSeconds = 0.0f; // elapsed time in seconds
    /**
     * Set when a touch starts inside the pendant's bounds. While it is true, drags pull the
     * zipper, and touchUp decides whether to open the zipper or reset it.
     */
    private boolean isPendantTouched = false;
    private int delay = 0;
    /**
     * Once showInterstitialEnd sets this, render stops drawing the zipper scene. Nothing in this
     * class sets it back to false, including reloadAllEffects.
     */
    private boolean isEnding = false;
    /**
     * Guards loadManagers so it runs once per setup, on the first frame after the asset manager
     * reports it has finished. create and reloadAllEffects clear it.
     */
    private boolean isManagerStarted = false;

    /**
     * Host callbacks for removing the view, showing an interstitial and resetting a PIN. It is
     * null with the no-argument constructor, in which case showInterstitialEnd exits the
     * application.
     */
    private GameEventListener gameEventListener;
    private boolean isPreview;

    /**
     * Builds the scene without a host listener and with preview off. The back key is then ignored,
     * and ending the scene exits the application.
     */
    public OpenGLWallpaper() {
    }

    /**
     * isPreview decides two things: whether the back key ends the scene, and whether ending hands
     * control to the listener's interstitial instead of exiting.
     */
    public OpenGLWallpaper(GameEventListener gameEventListener, boolean isPreview) {
        this.gameEventListener = gameEventListener;
        this.isPreview = isPreview;
    }

    /**************************************************************************************************************************
     * Scene Manipulation
     *************************************************************************************************************************/

    private void autoScrollBackground() {
        // Both grids must exist. The first scrolls, and the second trails it so the space the
        // first leaves behind is covered.
        if (!this.autoScrollEnabled || this.waterRipples == null || this.waterRipples2 == null) {
            return;
        }
        this.waterRipples.touchScreen(this.camera, this.xTouchDown, this.yTouchDown, false);

        // The grid moves 0.05 units left per frame. Once it has travelled (viewportWidth - 0.5) *
        // OFFSET units it jumps back to 0. For a wrap distance of 20 units that takes 20 / 0.05 =
        // 400 frames.
        this.waterRipples.posx -= SkySpeed;
        if (this.waterRipples.posx <= (-(this.camera.viewportWidth - 0.5f) * Const.OFFSET)) {
            this.waterRipples.posx = 0;
        }

        this.waterRipples2.touchScreen(this.camera, this.xTouchDown, this.yTouchDown, false);
        // The second grid is placed exactly one wrap distance to the right of the first,
        // recomputed every frame. When the first grid snaps back to 0, the second moves with it in
        // the same frame.
        this.waterRipples2.posx = this.waterRipples.posx + (this.camera.viewportWidth - 0.5f) * Const.OFFSET;
    }

    /**
     * Returns the cached texture only when it exists and the stored path still matches the
     * prefs_background preference. Otherwise it records the current path and fetches a texture
     * from Assets without storing it, so callers assign this.texture themselves.
     */
    private Texture getTexture() {
        if (this.texture != null && this.backgroundAsset != null && this.backgroundAsset.equals(Const.prefs.getString("prefs_background", "backgrounds/background_1.jpg"))) {
            return this.texture;
        }
        this.backgroundAsset = Const.prefs.getString("prefs_background", "backgrounds/background_1.jpg");
        return Assets.getTexture(this.backgroundAsset);
    }

    /**
     * Builds the startup effects in a set order. The background texture comes first, because the
     * ripple grids are created from this.texture. Then come the leaves, petals, balloons and
     * butterflies managers if enabled and not yet built, then the rain manager or the ripple
     * grids, then the keyboard and zipper layers. Last, resize fits everything to the current
     * screen. Bubbles, particles, stars, snow and the snow emitter are left to loadManagers.
     */
    private void initializeEffects() {
        int w = Gdx.graphics.getWidth();
        int h = Gdx.graphics.getHeight();
        this.texture = getTexture();
        if (this.leavesEffectEnabled && this.leavesManager == null) {
            this.leavesManager = new LeavesPetalsManager(this.orthoCamera, this.leavesQuantity, this.leavesSpeed, this.leavesSize, "prefs_leaves");
        }
        if (this.petalsEffectEnabled && this.petalsManager == null) {
            this.petalsManager = new LeavesPetalsManager(this.orthoCamera, this.petalsQuantity, this.petalsSpeed, this.petalsSize, "prefs_petals");
        }
        if (this.balloonsEffectEnabled && this.balloonsManager == null) {
            this.balloonsManager = new BubbleBallonsManager(this.orthoCamera, this.balloonsQuantity, this.balloonsSpeed, this.balloonsSize, "prefs_balloons");
        }
        if (this.butterfliesEffectEnabled && this.butterfliesManager == null) {
            this.butterfliesManager = new ButterfliesManager(this.orthoCamera, this.butterfliesQuantity, this.butterfliesSpeed, this.butterfliesSize);
        }
        // The rain manager is rebuilt on every call, unlike the null-guarded managers above, and
        // it takes the sprite batch, which must already exist.
        if (this.rainDropEffectEnabled) {
            this.rainDropManager = new RainDropManager(getTexture(), this.spriteBatch, this.rainDensity, this.rainSpeed, this.rainSize, this.autoScrollEnabled);
        } else {
            launchWaterRiple(w, h);
        }
        // Ripple grids are created whether or not rain is on. render uses them only when rain is
        // off or the rain manager is missing.
        launchWaterRiple(w, h);

        this.textureRegionBackground = getTexture();

        if (this.isKeyboard) {
            this.keyboardManager = new KeyboardManager(this, this.orthoCamera, this.keyboardNumber);
        }

        if (this.isZipper) {
            this.textureRegionZipper = new TextureRegion(Assets.getTexture(Const.prefs.getString("prefs_zippers", "zippers/zipper01.png")));
            this.textureRegionPendant = new TextureRegion(Assets.getTexture(Const.prefs.getString("prefs_pendants", "pendants/pendant39.png")));
            this.textureRegionMask = new TextureRegion(Assets.getTexture("zippers/mask1.png"));
            // The zipper starts pushed down by 17% of its image height. For a 1000-pixel-high
            // zipper image, zipperMargin is -(int)(0.17 * 1000) = -170.
            this.zipperMargin = -(int) (0.17d * this.textureRegionZipper.getRegionHeight());
            this.zipperMarginStart = this.zipperMargin;
            // The pendant sprite is sized from the pendant mask texture and centred horizontally
            // at the top of the screen, and then its texture is cleared. It is kept only for the
            // bounding rectangle that touchDown hit-tests.
            this.spritePendant = new Sprite(Assets.getTexture(Assets.pendantMask));
            this.spritePendant.setPosition(this.screenWidth / 2 - this.spritePendant.getWidth() / 2.0f, (int) (this.screenHeight - this.spritePendant.getHeight()));
            this.spritePendant.setTexture(null);
        }
        // resize rereads the screen size and, with rain off, rebuilds the ripple grids once more.
        resize(w, h);
    }

    /**
     * Both references are cleared first. If resetCamera then returns null because the screen is
     * too small, no grid remains and every ripple path is skipped.
     */
    private void launchWaterRiple(int w, int h) {
        this.waterRipples = null;
        this.waterRipples2 = null;

        Vector3 dim = resetCamera(w,h);
        if (dim == null) return;
        // The grid width in cells is the camera width scaled by OFFSET and truncated to a short.
        // Without auto scroll the single grid is centred at posX = (vw - vw * OFFSET) / 2, so a
        // grid wider than the view overhangs both sides equally.
        short width = (short) (dim.x * Const.OFFSET);
        float posX = (this.camera.viewportWidth - (this.camera.viewportWidth * Const.OFFSET)) / 2.0f;
        // With auto scroll, the first grid starts at 0 and a second one starts at vw * OFFSET,
        // just past the first grid's scaled width, ready for autoScrollBackground.
        if (this.autoScrollEnabled) {
            this.waterRipples2 = new WaterRipples(dim.z,(this.camera.viewportWidth * Const.OFFSET), 0.0f, width, (short) dim.y, this.texture);
            posX = 0.0f;
        }
        this.waterRipples = new WaterRipples(dim.z, posX, 0.0f, width, (short) dim.y, this.texture);
    }

    /**
     * Builds the managers that initializeEffects leaves out. render calls it once, after
     * Assets.assetManager.update() reports the queue is done, so these managers are created only
     * after loading completes. Each one is still null-guarded, so existing instances are kept.
     */
    private void loadManagers() {
        if (this.bubblesEffectEnabled && this.bubblesManager == null) {
            this.bubblesManager = new BubbleBallonsManager(this.orthoCamera, this.bubblesQuantity, this.bubblesSpeed, this.bubblesSize, "prefs_bubbles");
        }
        if (this.particleEffectEnabled && this.particlesManager == null) {
            this.particlesManager = new ParticlesManager(this.orthoCamera, this.particleQuantity, this.particleSpeed, this.particleSize, "prefs_particle");
        }
        if (this.starsEffectEnabled && this.starsManager == null) {
            this.starsManager = new ParticlesManager(this.orthoCamera, this.starsQuantity, this.starsSpeed, this.starsSize, "prefs_stars");
        }

        if (this.snowEffectEnabled && this.snowManager == null) {
            this.snowManager = new LeavesPetalsManager(this.orthoCamera, this.snowQuantity, this.snowSpeed, this.snowSize, "prefs_snow");
        }
        if (this.snowEmitterEffectEnabled && this.snowParticleManager == null) {
            this.snowParticleManager = new SnowParticleManager(this.orthoCamera);
        }
    }

    /**
     * Only reads settings into fields and builds nothing. initializeEffects or loadManagers must
     * run afterwards for any change to take effect.
     */
    private void loadPrefs() {
        this.waterEffectEnabled = Const.prefs.getBoolean("prefs_water", false);
        // All three scrolling flags come from one string, so at most one is true. The default
        // "turned off" enables drag scrolling, "auto" enables auto scroll, "gyroscope" enables
        // roll scrolling, and any other value enables none of them.
        this.onTouchScrollEfectEnabled = Const.prefs.getString("prefs_scrolling", "turned off").equals("turned off");
        this.autoScrollEnabled = Const.prefs.getString("prefs_scrolling", "turned off").equals("auto");
        this.gyroscopeEffectEnabled = Const.prefs.getString("prefs_scrolling", "turned off").equals("gyroscope");
        // An effect chosen by name counts as on unless its trimmed value is "None", so " None "
        // also turns it off.
        this.petalsEffectEnabled = !Const.prefs.getString("prefs_petals", "None").trim().equals("None");

        this.petalsQuantity = Const.prefs.getString("prefs_petals_quantity", "medium");
        this.petalsSize = Const.prefs.getString("prefs_petals_size", "medium");
        this.petalsSpeed = Const.prefs.getString("prefs_petals_speed", "normal");
        this.leavesEffectEnabled = !Const.prefs.getString("prefs_leaves", "None").trim().equals("None");
        this.leavesQuantity = Const.prefs.getString("prefs_leaves_quantity", "medium");
        this.leavesSize = Const.prefs.getString("prefs_leaves_size", "medium");
        this.leavesSpeed = Const.prefs.getString("prefs_leaves_speed", "normal");
        // The one-argument getBoolean uses libGDX's false default, so particles, stars and the
        // snow emitter stay off until they are set.
        this.particleEffectEnabled = Const.prefs.getBoolean("prefs_particle");
        this.particleSpeed = Const.prefs.getString("prefs_particle_speed", "normal");
        this.particleQuantity = Const.prefs.getString("prefs_particle_quantity", "medium");
        this.particleSize = Const.prefs.getString("prefs_particle_size", "medium");
        this.butterfliesEffectEnabled = !Const.prefs.getString("prefs_butterflies", "None").trim().equals("None");
        this.butterfliesQuantity = Const.prefs.getString("prefs_butterflies_quantity", "medium");
        this.butterfliesSize = Const.prefs.getString("prefs_butterflies_size", "medium");
        this.butterfliesSpeed = Const.prefs.getString("prefs_butterflies_speed", "normal");
        this.rainDropEffectEnabled = Const.prefs.getBoolean("prefs_rain", false);
        this.rainDensity = Const.prefs.getString("prefs_rain_density", "medium");
        this.rainSpeed = Const.prefs.getString("prefs_rain_speed", "normal");
        this.rainSize = Const.prefs.getString("prefs_rain_size", "medium");
        // The default "Random" counts as enabled. Only "None" turns balloons and bubbles off.
        this.balloonsEffectEnabled = !Const.prefs.getString("prefs_balloons", "Random").trim().equals("None");
        this.balloonsQuantity = Const.prefs.getString("prefs_balloons_quantity", "medium");
        this.balloonsSize = Const.prefs.getString("prefs_balloons_size", "large");
        this.balloonsSpeed = Const.prefs.getString("prefs_balloons_speed", "normal");
        this.starsEffectEnabled = Const.prefs.getBoolean("prefs_stars");
        this.starsQuantity = Const.prefs.getString("prefs_stars_quantity", "medium");
        this.starsSpeed = Const.prefs.getString("prefs_stars_speed", "normal");
        this.starsSize = Const.prefs.getString("prefs_stars_size", "medium");
        this.snowEffectEnabled = !Const.prefs.getString("prefs_snow", "None").trim().equals("None");
        this.snowQuantity = Const.prefs.getString("prefs_snow_quantity", "medium");
        this.snowSize = Const.prefs.getString("prefs_snow_size", "medium");
        this.snowSpeed = Const.prefs.getString("prefs_snow_speed", "normal");
        this.bubblesEffectEnabled = !Const.prefs.getString("prefs_bubbles", "Random").trim().equals("None");
        this.bubblesQuantity = Const.prefs.getString("prefs_bubbles_quantity", "medium");
        this.bubblesSpeed = Const.prefs.getString("prefs_bubbles_speed", "normal");
        this.bubblesSize = Const.prefs.getString("prefs_bubbles_size", "large");
        this.snowEmitterEffectEnabled = Const.prefs.getBoolean("prefs_snow_emitter");
        this.backgroundAsset = Const.prefs.getString("prefs_background", "backgrounds/background_1.jpg");
        this.isKeyboard = Const.prefs.getBoolean("prefs_is_keyboards", false);
        // The keyboard name is read only when keyboards are on. Otherwise keyboardNumber keeps its
        // previous value.
        if (this.isKeyboard) {
            this.keyboardNumber = Const.prefs.getString("prefs_keyboards", "keyboard01");
        }
        // Zipper mode is on by default. While it is on, render draws the zipper scene and skips
        // the ripple and rain background.
        this.isZipper = Const.prefs.getBoolean("prefs_is_zippers", true);
    }

    /**
     * Rebuilds the ripple camera in grid-cell units and returns (width, height, gridZ). It returns
     * null for screens under 200 pixels on either side, leaving camera null. Each pixel dimension
     * is divided by WaterRipples.CellSuggestedDimension, the width is also scaled by OFFSET, and
     * both are truncated to shorts.
     */
    private Vector3 resetCamera(int w, int h) {
        this.camera =null;
        if (w < 200 || h < 200) { // Sets the minimum resolution for the device.
            return null;
        }
        short width = (short) ((float) w / WaterRipples.CellSuggestedDimension * Const.OFFSET);
        short height = (short) ((float) h / WaterRipples.CellSuggestedDimension);
        this.camera = new OrthographicCamera(width, height);
        ((OrthographicCamera) this.camera).zoom = 1.0f;
        // The camera is centred on the grid, so at zoom 1 its view spans x from 0 to width and y
        // from 0 to height.
        this.cameraX = width / 2.0f;
        this.camera.position.set(this.cameraX, height / 2.0f, 0.0f);
        // depth of the ripple grid, one fifth into the camera's frustum
        float gridZ = this.camera.position.z - (this.camera.near + ((this.camera.far - this.camera.near) / 5.0f));
        // With libGDX's orthographic defaults (position z 0, near 0, far 100), gridZ is 0 - (0 +
        // 100 / 5) = -20.
        this.gridCentre.set(width / 2.0f, height / 2.0f, gridZ);
        this.camera.update();
        return new Vector3(width, height, gridZ);
    }

    /**
     * Scrolls the background by device roll, but only when the passed flag is set and a compass is
     * available. A roll beyond plus or minus 5 moves the background each frame: the rain by 5
     * units, the water by 0.1.
     */
    private void rollBackground(boolean accelenabled) {
        if (!accelenabled || !Gdx.input.isPeripheralAvailable(Input.Peripheral.Compass)) {
            return;
        }
        if (this.rainDropEffectEnabled && this.rainDropManager != null) {
            // max = vw * (1 - OFFSET) is the left-most allowed offset, and a step is taken only if
            // the result stays inside [max, 0]. For example, with max at -50 and xPos at -47, no
            // left step happens, because -47 is not above -45.
            float max = this.rainDropManager.camera.viewportWidth - (Const.OFFSET * this.rainDropManager.camera.viewportWidth);
            if (Gdx.input.getRoll() < -5.0f && this.rainDropManager.xPos > 5.0f + max) {
                this.rainDropManager.xPos -= 5.0f;
            }
            if (Gdx.input.getRoll() > 5.0f && this.rainDropManager.xPos < -5.0f) {
                this.rainDropManager.xPos += 5.0f;
            }
        } else if (this.waterRipples != null) {
            // The water bound is floored, and the margins of 1 on the left and 0.5 on the right
            // keep posx roughly between max2 + 0.9 and -0.4.
            double max2 = Math.floor(this.camera.viewportWidth - (Const.OFFSET * this.camera.viewportWidth));
            this.waterRipples.touchScreen(this.camera, this.xTouchDown, this.yTouchDown, false);
            if (Gdx.input.getRoll() < -5.0f && this.waterRipples.posx > 1.0d + max2) {
                this.waterRipples.posx -= 0.1f;
            }
            if (Gdx.input.getRoll() > 5.0f && this.waterRipples.posx < -0.5f) {
                this.waterRipples.posx += 0.1f;
            }
        }
    }

    /***************************************************************************************************************************
     * Bio.Cycle
     ***************************************************************************************************************************/

    @Override
    public void create() {
        // The order of setup matters. Assets is initialised before any texture is fetched, and
        // orthoCamera is sized before the screen size is copied from it. Preferences load before
        // initializeEffects reads the flags, and the sprite batch exists before the rain manager
        // receives it.
        Assets.init();
        Gdx.app.setLogLevel(Application.LOG_DEBUG);

        // Registering this class and catching the back key routes BACK presses to keyDown instead
        // of to the system.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
        this.orthoCamera = new OrthoCamera();
        this.orthoCamera.resize();
        this.screenWidth = (int) this.orthoCamera.viewportWidth;
        this.screenHeight = (int) this.orthoCamera.viewportHeight;
        this.isManagerStarted = false;

        loadPrefs();
        this.spriteBatch = new SpriteBatch();
        delay = 0;
        initializeEffects();
        mSoundZipper = Gdx.audio.newSound(Gdx.files.internal("sounds/sound01.mp3"));
    }

    @Override
    public void dispose() {
        // Releases every manager that exists, then the sprite batch, the zipper sound and the
        // shared assets. The fields still point at the released objects afterwards;
        // reloadAllEffects clears them before rebuilding.
        Gdx.app.log(TAG, "Disposing assets..");
        if (this.rainDropManager != null) {
            this.rainDropManager.dispose();
        }
        if (this.butterfliesManager != null) {
            this.butterfliesManager.dispose();
        }
        if (this.leavesManager != null) {
            this.leavesManager.dispose();
        }
        if (this.petalsManager != null) {
            this.petalsManager.dispose();
        }
        if (this.balloonsManager != null) {
            this.balloonsManager.dispose();
        }
        if (this.bubblesManager != null) {
            this.bubblesManager.dispose();
        }
        if (this.particlesManager != null) {
            this.particlesManager.dispose();
        }
        if (this.starsManager != null) {
            this.starsManager.dispose();
        }
        if (this.snowManager != null) {
            this.snowManager.dispose();
        }
        if (this.snowParticleManager != null) {
            this.snowParticleManager.dispose();
        }
        if (this.keyboardManager != null) {
            this.keyboardManager.dispose();
        }
        this.spriteBatch.dispose();
        mSoundZipper.dispose();
        Assets.dispose();
    }

    @Override
    public boolean keyDown(int keycode) {
        // The back key is caught in create(). It ends the scene only in preview mode.
        if (keycode == Input.Keys.BACK && this.isPreview) {
            showInterstitialEnd();

        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    /**
     * Home-screen offset changes are accepted and ignored. Scrolling is driven by touch, roll or
     * auto scroll instead.
     */
    public void onOffsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

    @Override
    public void pause() {
    }

    /**
     * Rebuilds the scene only when didSettingsChanged is true. A missing key counts as true, so
     * the first call always rebuilds. The steps follow create() but skip input registration and
     * orthoCamera creation. The flag is then cleared and flushed, so later calls do nothing until
     * it is set again.
     */
    public void reloadAllEffects() {
        if (prefs.getBoolean("didSettingsChanged", true)) {
            dispose();
            // The disposed managers and background are dropped so that they are built anew.
            this.texture = null;
            this.leavesManager = this.petalsManager = this.snowManager = null;
            this.balloonsManager = this.bubblesManager = null;
            this.particlesManager = this.starsManager = null;
            this.butterfliesManager = null;
            this.rainDropManager = null;
            this.snowParticleManager = null;
            this.keyboardManager = null;
            this.isManagerStarted = false;
            // Assets is initialised again because dispose released it.
            Assets.init();
            Gdx.app.log(TAG, "Reloading effects..");
            this.screenWidth = (int) this.orthoCamera.viewportWidth;
            this.screenHeight = (int) this.orthoCamera.viewportHeight;
            loadPrefs();
            this.spriteBatch = new SpriteBatch();
            initializeEffects();
            mSoundZipper = Gdx.audio.newSound(Gdx.files.internal("sounds/sound01.mp3"));
            Const.prefs.putBoolean("didSettingsChanged", false);
            Const.prefs.flush();
        }
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Only the colour buffer is cleared.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Advances asynchronous asset loading by one step. The same call near the end of render
        // decides when loadManagers may run.
        Assets.assetManager.update();
        float dt = Gdx.graphics.getDeltaTime();
        // The ripple or rain background is drawn only outside zipper mode, since the zipper branch
        // draws its own background sprite. Rain takes precedence; otherwise the background texture
        // is bound before the grid renders.
        if (!isZipper) {
            if (this.rainDropEffectEnabled && this.rainDropManager != null) {
                this.rainDropManager.render();
                rollBackground(this.gyroscopeEffectEnabled);
            } else if (this.waterRipples != null) {
                this.texture.bind();
                this.waterRipples.render(this.camera, false);
                rollBackground(this.gyroscopeEffectEnabled);
                // The second grid exists only in auto-scroll mode.
                if (this.autoScrollEnabled) {
                    this.waterRipples2.render(this.camera, false);
                }
                autoScrollBackground();
            }
        }
        // Sprites use the screen-sized orthoCamera, not the ripple camera.
        this.spriteBatch.setProjectionMatrix(this.orthoCamera.combined);
        this.spriteBatch.begin();
        // Zipper scene: background first, then the effects, then the zipper, pendant and mask,
        // each stage with its own blend mode. Once isEnding is set, this branch stops and the
        // keyboard branch may run instead.
        if (isZipper && !isEnding) {
            this.spriteBatch.enableBlending();
            // GL_SRC_ALPHA, GL_ZERO writes the background scaled by its own alpha and discards
            // what was in the buffer. The flush draws it before the blend mode changes.
            this.spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ZERO);
            this.spriteBatch.draw(this.textureRegionBackground, 0.0f, 0.0f, this.screenWidth, this.screenHeight);
            this.spriteBatch.flush();
            if (this.bubblesEffectEnabled && this.bubblesManager != null) {
                // Bubbles, and later stars and snow, use additive blending (src * alpha + dst),
                // which brightens whatever lies underneath.
                this.spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                this.bubblesManager.render(this.spriteBatch);
                this.bubblesManager.update();
            }
            if (this.butterfliesEffectEnabled && this.butterfliesManager != null) {
                // Butterflies use GL_ONE, GL_ONE_MINUS_SRC_ALPHA, the blend for colours already
                // multiplied by alpha.
                this.spriteBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
                this.butterfliesManager.render(this.spriteBatch);
                this.butterfliesManager.update();
            }
            // Balloons, leaves, petals and particles use ordinary alpha blending.
            this.spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            if (this.balloonsEffectEnabled && this.balloonsManager != null) {
                this.balloonsManager.render(this.spriteBatch);
                this.balloonsManager.update();
            }
            if (this.leavesEffectEnabled && this.leavesManager != null) {
                this.leavesManager.render(this.spriteBatch);
                this.leavesManager.update();
            }
            if (this.petalsEffectEnabled && this.petalsManager != null) {
                this.petalsManager.render(this.spriteBatch);
                this.petalsManager.update();
            }
            if (this.particleEffectEnabled && this.particlesManager != null) {
                // Particle-style managers also receive the frame time. Every manager is advanced
                // by update() after it draws.
                this.particlesManager.render(this.spriteBatch, dt);
                this.particlesManager.update();
            }
            this.spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            if (this.starsEffectEnabled && this.starsManager != null) {
                this.starsManager.render(this.spriteBatch, dt);
                this.starsManager.update();
            }
            if (this.snowEffectEnabled && this.snowManager != null) {
                this.snowManager.render(this.spriteBatch);
                this.snowManager.update();
            }
            if (this.snowEmitterEffectEnabled && this.snowParticleManager != null) {
                this.snowParticleManager.render(this.spriteBatch);
            }
            this.spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            // The zipper, pendant and mask are stretched to the screen width at their own image
            // heights and all drawn at zipperMargin, so the three move together when the pendant
            // is dragged.
            this.spriteBatch.draw(this.textureRegionZipper, 0.0f, this.zipperMargin, this.screenWidth, this.textureRegionZipper.getRegionHeight());
            this.spriteBatch.flush();
            this.spriteBatch.draw(this.textureRegionPendant, 0.0f, this.zipperMargin, this.screenWidth, this.textureRegionPendant.getRegionHeight());
            this.spriteBatch.flush();
            // With GL_ZERO, GL_ONE_MINUS_SRC_ALPHA the mask adds no colour and scales the existing
            // pixels by (1 - mask alpha). An alpha of 1 turns them to zero, and an alpha of 0.25
            // keeps 75%.
            this.spriteBatch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_ALPHA);
            this.spriteBatch.draw(this.textureRegionMask, 0.0f, this.zipperMargin, this.screenWidth, this.textureRegionMask.getRegionHeight());
            this.spriteBatch.disableBlending();
        } else if (this.isKeyboard) {
            if (this.butterfliesEffectEnabled && this.butterfliesManager != null) {
                this.spriteBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
                this.butterfliesManager.render(this.spriteBatch);
                this.butterfliesManager.update();
            }
            // Unlike the zipper scene, bubbles, stars and snow are alpha-blended here rather than
            // added.
            this.spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            if (this.bubblesEffectEnabled && this.bubblesManager != null) {
                this.bubblesManager.render(this.spriteBatch);
                this.bubblesManager.update();
            }
            if (this.balloonsEffectEnabled && this.balloonsManager != null) {
                this.balloonsManager.render(this.spriteBatch);
                this.balloonsManager.update();
            }
            if (this.leavesEffectEnabled && this.leavesManager != null) {
                this.leavesManager.render(this.spriteBatch);
                this.leavesManager.update();
            }
            if (this.petalsEffectEnabled && this.petalsManager != null) {
                this.petalsManager.render(this.spriteBatch);
                this.petalsManager.update();
            }
            if (this.particleEffectEnabled && this.particlesManager != null) {
                this.particlesManager.render(this.spriteBatch, dt);
                this.particlesManager.update();
            }
            if (this.snowEmitterEffectEnabled && this.snowParticleManager != null) {
                this.snowParticleManager.render(this.spriteBatch);
            }
            if (this.starsEffectEnabled && this.starsManager != null) {
                this.starsManager.render(this.spriteBatch, dt);
                this.starsManager.update();
            }
            if (this.snowEffectEnabled && this.snowManager != null) {
                this.snowManager.render(this.spriteBatch);
                this.snowManager.update();
            }
            this.spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            if (this.keyboardManager != null) {
                this.keyboardManager.render(this.spriteBatch);
                this.keyboardManager.update();
            }
        }
        // assetManager.update() returns true once the loading queue is empty. The managers are
        // then built inside the open batch and start drawing on the next frame.
        if (!this.isManagerStarted && Assets.assetManager.update()) {
            loadManagers();
            this.isManagerStarted = true;
        }
        this.spriteBatch.end();
    }

    /**
     * The sprite camera resizes itself and ignores width and height, which go only to the ripple
     * or rain setup. With rain off, the grids are rebuilt from scratch, which also drops any
     * scroll offset.
     */
    @Override
    public void resize(int width, int height) {
        this.orthoCamera.resize();
        this.screenWidth = (int) this.orthoCamera.viewportWidth;
        this.screenHeight = (int) this.orthoCamera.viewportHeight;
        if (!this.rainDropEffectEnabled) {
            launchWaterRiple(width, height);
        }
        if (this.rainDropEffectEnabled && this.rainDropManager != null) {
            this.rainDropManager.resize(width, height, getTexture());
        }
    }

    @Override
    public void resume() {
    }

    /*********************************************************************************************************************************
     * Touch.
     *********************************************************************************************************************************/

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Marks the scene as ending, which stops the zipper drawing, and asks the host to remove its
     * view. In preview with a listener, the host takes over through loadInterstitialWithAction; in
     * every other case the application exits.
     */
    public void showInterstitialEnd() {
        this.isEnding = true;
        if (this.gameEventListener != null) {
            this.gameEventListener.removeView();
        }
        if (this.gameEventListener != null && this.isPreview) {
            this.gameEventListener.loadInterstitialWithAction(this, this.isPreview);
        }
        else{
            Gdx.app.exit();
        }
    }

    /**
     * Forwards a PIN reset request to the host, and does nothing without a listener.
     */
    public void showPinResetDialog() {
        if (this.gameEventListener != null) {
            this.gameEventListener.pinReset();
        }
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        Gdx.app.log(TAG, "Size: " + Gdx.graphics.getWidth() + " - " + Gdx.graphics.getHeight());
        Gdx.app.log(TAG, "Test: " + x + " - " + y + " + ");
        // Managers receive this point unprojected through orthoCamera. The ripple grids instead
        // get the raw screen coordinates with the ripple camera, and apply the water effect only
        // when prefs_water is on.
        Vector3 point = new Vector3(x, y, 0.0f);
        this.orthoCamera.unproject(point);
        if (this.waterRipples != null) {
            this.waterRipples.touchScreen(this.camera, x, y, this.waterEffectEnabled);
        }
        if (this.autoScrollEnabled && this.waterRipples2 != null) {
            this.waterRipples2.touchScreen(this.camera, x, y, this.waterEffectEnabled);
        }
        // Only the first pointer sets the drag origin, so extra fingers do not disturb scrolling,
        // tap detection or the zipper pull.
        if (pointer == 0) {
            this.xTouchDown = x;
            this.yTouchDown = y;
        }
        if (this.leavesEffectEnabled && this.leavesManager != null) {
            this.leavesManager.blowLeaves(point.x, point.y);
        }
        if (this.petalsEffectEnabled && this.petalsManager != null) {
            this.petalsManager.blowLeaves(point.x, point.y);
        }
        if (this.balloonsEffectEnabled && this.balloonsManager != null) {
            this.balloonsManager.blowLeaves(point.x, point.y);
        }
        if (this.bubblesEffectEnabled && this.bubblesManager != null) {
            this.bubblesManager.blowLeaves(point.x, point.y);
        }
        if (this.butterfliesEffectEnabled && this.butterfliesManager != null) {
            this.butterfliesManager.blow(point.x, point.y);
        }
        if (this.particleEffectEnabled && this.particlesManager != null) {
            this.particlesManager.blowParticles(point.x, point.y);
            this.particlesManager.onTouchParticleEffect(point.x, point.y);
        }
        if (this.starsEffectEnabled && this.starsManager != null) {
            this.starsManager.touch(point.x, point.y);
        }
        if (this.snowEffectEnabled && this.snowManager != null) {
            this.snowManager.touchSnow(point.x, point.y);
        }
        if (this.isKeyboard) {
            if (this.keyboardManager != null) {
                this.keyboardManager.touchScreen(point.x, point.y);
            }
        }
        if (this.isZipper) {
            // The pendant counts as grabbed when the touch lands inside its sprite's bounds. With
            // prefs_is_sound on, the zipper sound then loops until touchUp stops it.
            if (this.spritePendant != null && this.spritePendant.getBoundingRectangle().contains(point.x, point.y)) {
                this.isPendantTouched = true;
                if (Const.prefs.getBoolean("prefs_is_sound")) {
                    if (mSoundZipper != null) {
                        mSoundZipper.loop();
                    }
                }
            }

        }
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        Vector3 point = new Vector3(x, y, 0.0f);
        this.orthoCamera.unproject(point);
        // Drag scrolling compares the current x with the pointer-0 down x. The direction is
        // therefore fixed for the whole drag, and the background keeps moving one step per event
        // while the finger stays on that side. Rain steps 10 units inside [max, 0].
        if (this.rainDropEffectEnabled) {
            if (this.rainDropManager != null && this.onTouchScrollEfectEnabled) {
                float max = this.rainDropManager.camera.viewportWidth - (Const.OFFSET * this.rainDropManager.camera.viewportWidth);
                if (x - this.xTouchDown < 0 && this.rainDropManager.xPos > 10.0f + max) {
                    this.rainDropManager.xPos -= 10.0f;
                } else if (x - this.xTouchDown > 0 && this.rainDropManager.xPos < -10.0f) {
                    this.rainDropManager.xPos += 10.0f;
                }
            }
        } else if (this.waterRipples != null) {
            this.waterRipples.touchScreen(this.camera, x, y, this.waterEffectEnabled);
            if (this.autoScrollEnabled && this.waterRipples2 != null) {
                this.waterRipples2.touchScreen(this.camera, x, y, this.waterEffectEnabled);
            }
            if (this.waterRipples != null && this.onTouchScrollEfectEnabled) {
                double min = Math.ceil(this.camera.viewportWidth - (Const.OFFSET * this.camera.viewportWidth));
                // Water steps 0.5 inside bounds taken from a ceiled min. For example, with min at
                // -30, posx -29.7 cannot step left because it is not above -29.5, and posx -0.4
                // cannot step right.
                if (x - this.xTouchDown < 0 && this.waterRipples.posx > 0.5d + min) {
                    this.waterRipples.posx -= 0.5f;
                } else if (x - this.xTouchDown > 0 && this.waterRipples.posx < -0.5f) {
                    this.waterRipples.posx += 0.5f;
                }
            }
        }
        if (this.particleEffectEnabled && this.particlesManager != null) {
            this.particlesManager.updateEmitter(point.x, point.y);
        }
        // The drag origin is unprojected too, so the zipper pull is measured in the same units as
        // screenHeight.
        Vector3 pointStart = new Vector3(this.xTouchDown, this.yTouchDown, 0.0f);
        this.orthoCamera.unproject(pointStart);
        if (this.isPendantTouched) {
            // These two lines reduce to zipperMarginStart + (point.y - pointStart.y). With a start
            // of -170, a grab at y 1800 dragged to y 1500 gives -170 - 300 = -470. A drag that
            // raises y above the grab point would exceed the start and is clamped back to it.
            this.zipperMargin = this.zipperMarginStart - (this.screenHeight - ((int) point.y));
            this.zipperMargin += this.screenHeight - ((int) pointStart.y);
            if (this.zipperMargin > this.zipperMarginStart) {
                this.zipperMargin = this.zipperMarginStart;
            }
        }
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {

        // A release at exactly the down position with water on counts as a tap. The ripple camera
        // is rebuilt, and the grid receives the recomputed depth.
        if (pointer == 0 && this.xTouchDown == x && this.yTouchDown == y && this.waterEffectEnabled) {
            Vector3 dim = resetCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            if (dim != null) {
                this.waterRipples.updateZ(dim.z);
            }
        }
        Vector3 point = new Vector3(x, y, 0.0f);
        this.orthoCamera.unproject(point);
        if (this.isPendantTouched && this.isZipper) {
            // A release below 20% of the screen height in world y ends the scene, for example
            // below 384 on a screen 1920 units high. Anywhere else, the zipper snaps back to its
            // resting offset.
            if (point.y < this.screenHeight * 0.2d) {
                showInterstitialEnd();
                this.isPendantTouched = false;
            } else {
                this.isPendantTouched = false;
                this.zipperMargin = this.zipperMarginStart;
            }

            // The looping zipper sound is stopped in both cases.
            if (mSoundZipper != null) {
                mSoundZipper.stop();
            }
        }
        return false;
    }
}
