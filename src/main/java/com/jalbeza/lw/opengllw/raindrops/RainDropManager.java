/*
 * Renders rain running down glass over a backdrop image. Head droplets spawn at random points,
 * slide downward with a sideways sine wobble, and leave trail segments that shrink and despawn; a
 * particle effect adds falling rain. Each render call updates the simulation, draws particles,
 * heads and trails into a 512x512 framebuffer, then draws that buffer to the screen through the
 * "fluid" fragment shader, with the backdrop bound as a second texture. The constructor applies
 * the settings, creates the camera, assets, framebuffer and shader, then loads the particle
 * effect. resize must run before rendering to set the viewport, accelerometer rotation and display
 * ratio.
 */
package com.jalbeza.lw.opengllw.raindrops;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Vector2;
import com.jalbeza.lw.opengllw.Const;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;
import com.jalbeza.lw.opengllw.tools.Tools;

import java.util.Iterator;
import java.util.LinkedList;

public class RainDropManager implements Const {
	public static boolean CONFIG_CHANGED;
	private static final float DEFAULT_FLOW_SPEED = 0.075f;
	static public final float DROPLET_AMPLITUDE = 0.1f;
	/**
	 * Static defaults that keep their previous value when a setting string matches none of its
	 * cases.
	 */
	private static int DROPLET_COUNT = 10;
	private static float DROPLET_DESPAWN_PIXEL_RADIUS = 1f;
	private static final float DROPLET_DESPAWN_RADIUS = 0.025f;
	static public float DROPLET_FLOW_SPEED;
	static public final float DROPLET_FLOW_VARIATION = 0.0f;
	static private int DROPLET_SIZE = 6;
	static private final float DROPLET_WEIGHT_THRESHOLD = .3f;
	public static int RENDER_QUALITY = 1;
	/**
	 * Scroll step in world units per render call, not scaled by frame time.
	 */
	private final static float SkySpeed = 500 / 1000f;
	private Matrix3 accelTransformMatrix;
	private AssetManager am;
	private String backdropFname;
	public OrthoCamera camera;
	private TextureLoader.TextureParameter defaulttextureParams;
	private float displayRatio;
	private FrameBuffer fbo;
	private ParticleEmitter particleEmitter;

	private ShaderProgram postFXShader;
	private Preferences prefs;

	private float amplitudeScale = 1f;

	private int shaderHLocation;

	private int shaderTextureLocation;

	private int shaderWLocation;

	private float bgratio = 1f;

	private float bgscalex =1;
	private float bgscaley =1;

	private float currentBgX = 0;

	/**
	 * Head droplets; trail segments live in trails and are updated and drawn separately.
	 */
	private LinkedList droplets = new LinkedList();

	private LinkedList trails = new LinkedList();

	/**
	 * Horizontal position where the framebuffer image is drawn on screen.
	 */
	public float xPos = 0;

	private ParticleEffect particleEffect = new ParticleEffect();

	private SpriteBatch batch;

	public Texture backdropTexture;

	private boolean isAutoScrollEnabled;

	public RainDropManager(Texture backdrop, SpriteBatch batch, String dropCountSetting, String dropSpeedSetting, String dropSizeSetting, boolean isAutoScrollEnabled) {
		this.batch = batch;
		this.backdropTexture = backdrop;
		this.isAutoScrollEnabled = isAutoScrollEnabled;

		initializeSettings(dropCountSetting, dropSpeedSetting, dropSizeSetting);
		create();

		// Runs after create because it reads the camera viewport width.
		initializeRainParticle();
	}

	private void autoScrollBackground() {
		if (isAutoScrollEnabled) {
			// Move the background
			xPos -= SkySpeed;
			// Wrap around once a full width has scrolled by
			if (xPos <= -camera.viewportWidth * Const.OFFSET) {
				// Resetting to 0 is seamless because render draws a second copy exactly one scaled
				// width to the right.
				xPos = 0;
			}
		}

	}

	/**
	 * Called from prepare before a new shader is built, so the old program is released and the
	 * simulation restarts empty.
	 */
	private void clear() {
		if (postFXShader != null)
			postFXShader.dispose();
		if (droplets != null)
			droplets.clear();
		if (trails != null)
			trails.clear();
	}

	private void init() {
		RENDER_QUALITY = 2;

		// Trails shrink until their radius reaches 0.025 of Tools.oneCMX().
		DROPLET_DESPAWN_PIXEL_RADIUS = Tools.oneCMX() * DROPLET_DESPAWN_RADIUS;
		updateAnimConstants();
		backdropTexture.setFilter(Texture.TextureFilter.Linear,
				Texture.TextureFilter.Linear);

		resetXpos();

		if (fbo != null)
			fbo.dispose();
		// Fixed size regardless of screen resolution; render stretches its texture across the
		// viewport.
		fbo = new FrameBuffer(Pixmap.Format.RGBA8888, 512, 512, false);
		fbo.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear,
				Texture.TextureFilter.Linear);

		scaleBackdrop();

		prepare();
	}

	private void initCamera() {
		camera = new OrthoCamera();
		camera.resize();

		// Centring the camera puts world (0,0) at the bottom-left corner of the screen.
		camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0f);
		camera.update();
	}
	
	private void initializeRainParticle() {
		particleEffect.load(Gdx.files.internal("effects/raineffect.p"), Gdx.files.internal("effects"));
		particleEmitter = particleEffect.getEmitters().first();
		// Emits from the top edge across the same scaled width that render uses for the
		// framebuffer image.
		particleEffect.setPosition(0, Gdx.graphics.getHeight());
		particleEmitter.getSpawnWidth().setHigh(camera.viewportWidth * Const.OFFSET);
		particleEffect.start();
	}
	
	private void initializeSettings(String dropCountSetting,
			String dropSpeedSetting, String dropSizeSetting) {
		// Base speed before the speed setting's random multiplier; a null setting string makes the
		// switch throw NullPointerException.
		DROPLET_FLOW_SPEED = DEFAULT_FLOW_SPEED * Tools.oneCMX();

		switch (dropCountSetting) {
		case "small":
			DROPLET_COUNT = 15;
			break;
		case "medium":
			DROPLET_COUNT = 20;
			break;
		case "large":
			DROPLET_COUNT = 25;
			break;
		}

		switch (dropSpeedSetting) {
		case "slow":
			// The speed multiplier and amplitudeScale are separate random draws from the same
			// range, so "slow" might give 0.3 and 0.45.
			DROPLET_FLOW_SPEED *= Tools.Rnd(0.25f, 0.5f);
			amplitudeScale = Tools.Rnd(0.25f, 0.5f);
			break;
		case "normal":
			DROPLET_FLOW_SPEED *= Tools.Rnd(0.5f, 0.75f);
			amplitudeScale = Tools.Rnd(0.5f, 0.75f);
			break;
		case "fast":
			DROPLET_FLOW_SPEED *= Tools.Rnd(1f, 1.5f);
			amplitudeScale = Tools.Rnd(1f, 1.5f);
			break;
		}

		switch (dropSizeSetting) {
		case "small":
			DROPLET_SIZE = 3;
			break;
		case "medium":
			DROPLET_SIZE = 5;
			break;
		case "large":
			DROPLET_SIZE = 7;
			break;
		}

	}

	private void loadAssets() {
		defaulttextureParams = new TextureLoader.TextureParameter();
		// Mipmaps with linear filtering keep the ball texture smooth at the small sizes drops are
		// drawn at.
		defaulttextureParams.genMipMaps = true;
		defaulttextureParams.minFilter = defaulttextureParams.magFilter = Texture.TextureFilter.Linear;
		am.load("raindrops/ball.png", Texture.class, defaulttextureParams);
		// Blocks until loaded, because every RainDrop constructor fetches the texture from the
		// manager at once.
		am.finishLoading();
	}

	private void prepare() {
		clear();
		postFXShader = new ShaderProgram(
				Gdx.files.internal("raindrops/base.vert"),
				Gdx.files.internal("raindrops/" + getSelectedShader() + ".frag"));
		// A shader that fails to compile aborts setup with the GL log in the exception message.
		if (!postFXShader.isCompiled())
			throw new RuntimeException("Shader error: "
					+ postFXShader.getLog());
		shaderTextureLocation = postFXShader
				.getUniformLocation("u_backdrop");
		shaderWLocation = postFXShader.getUniformLocation("u_width");
		shaderHLocation = postFXShader.getUniformLocation("u_height");

		// In libGDX this stops setting a uniform that the shader lacks from throwing.
		ShaderProgram.pedantic = false;
	}

	/**
	 * Without auto-scroll the image is offset by half the difference between the backdrop width
	 * and that width times Const.OFFSET.
	 */
	private void resetXpos() {
		if (isAutoScrollEnabled)
			xPos = 0;
		else
			xPos = (backdropTexture.getWidth()-(backdropTexture.getWidth() * Const.OFFSET))/2;
	}

	/**
	 * A 2048x1024 backdrop (ratio 2) on a 0.5 display gives bgscalex 0.25 and bgscaley 4; bgscaley
	 * is set whatever the comparison gives.
	 */
	private void scaleBackdrop() {
		if (backdropTexture != null) {
			bgratio = (float) backdropTexture.getWidth()
					/ backdropTexture.getHeight();

			bgscalex = 1;
			bgscaley = 1;
			if (bgratio > displayRatio)
				bgscalex = displayRatio / bgratio;
			bgscaley = bgratio / displayRatio;

		}
	}

	/**
	 * Each trail starts at 90% of its head's radius and copies the head's position into a new
	 * vector.
	 */
	private RainDrop spawnStaticDroplet(RainDrop parent) {

		RainDrop r = new RainDrop(am, true);
		r.setRadius(parent.getRadius() * 0.9f);
		r.setPosition(new Vector2(parent.getPosition().x, parent.getPosition().y));
		trails.add(r);
		return r;
	}

	/**
	 * The accelerometer reading is rotated to screen orientation, then normalised to length 0.01;
	 * libGDX leaves a zero vector unchanged.
	 */
	private void updateGravity() {
		float xaccel = Gdx.input.getAccelerometerX();
		float yaccel = Gdx.input.getAccelerometerY();

		RainDrop.GRAVITY.x = xaccel;
		RainDrop.GRAVITY.y = yaccel;
		RainDrop.GRAVITY.mul(accelTransformMatrix);
		RainDrop.GRAVITY.nor().scl(0.01f);

	}

	private void updateMetaBalls() {
		// Adds at most one drop per frame, so the count ramps up to DROPLET_COUNT.
		if (droplets.size() < DROPLET_COUNT) {

			RainDrop dot = new RainDrop(am);
			// A size setting of 5 gives a radius of 2.5 to 5 here, then scaled by Tools.oneCMX()
			// times 0.1.
			dot.setRadius(MathUtils.random(DROPLET_SIZE * .5f, DROPLET_SIZE));
			dot.setRadius(dot.getRadius() * Tools.oneCMX() * DROPLET_AMPLITUDE);
			dot.setPosition(MathUtils.random(0, camera.viewportWidth), MathUtils
					.random(0, camera.viewportHeight));

			droplets.add(dot);
		}
		Iterator i = droplets.iterator();
		while (i.hasNext()) {
			RainDrop dot = (RainDrop) i.next();
			// Drops stay still until their weight passes 0.01, which with rates of 0.001 to 0.01
			// takes about 2 to 11 updates.
			if (dot.getWeight() > 0.01f) {
				float ypos = -DROPLET_FLOW_SPEED * dot.verticalSpeedScale;
				// Sideways wobble driven by the drop's phase
				float xpos = (float) Math.sin(dot.phase)
						* Tools.oneCMX()
						* MathUtils.random(0f, DROPLET_AMPLITUDE)
						* amplitudeScale * dot.phaseAlterationSpeed;
				// The step ranges from about -0.63 to +1.26 radians, so on average the phase moves
				// forward.
				dot.phase += MathUtils.random(-MathUtils.PI2 * .1f,
						MathUtils.PI2 * .2f);

				dot.setVelocity(xpos, ypos);
				// Each moving frame adds a segment at the head's current spot before it moves.
				RainDrop child = spawnStaticDroplet(dot);
				child.parent = dot;
				if (dot.lastChild != null) {
					// The previous newest segment now points to the new one, so trails chain from
					// oldest to newest and then to the head.
					dot.lastChild.parent = child;
				}

				dot.lastChild = child;
				child.despawnRadius = DROPLET_DESPAWN_PIXEL_RADIUS;

			}
			dot.update();
			// Marked dead once the drop is a full radius below the bottom edge.
			if (dot.getPosition().y < -dot.getRadius())
				dot.dead = true;
		}
		for (int k = 0; k < droplets.size(); k++) {

			// Disposing unlinks the head from its newest trail before removal.
			if (((RainDrop) droplets.get(k)).dead) {
				((RainDrop) droplets.get(k)).dispose();
				droplets.remove(k);
			}
		}
		i = trails.iterator();
		while (i.hasNext()) {
			RainDrop dot = (RainDrop) i.next();
			// A trail shrinks by a random 0 to 10% per frame; with despawn radius 1, a radius of 4
			// gives targetalpha 0.75.
			if (dot.getRadius() > dot.despawnRadius) {
				dot.setRadius(dot.getRadius() * MathUtils.random(0.9f, 1.0f));
				if (dot.decaytime == 0) {
					float pixel = dot.getRadius();
					dot.targetalpha = 1.0f - (DROPLET_DESPAWN_PIXEL_RADIUS / pixel);
				}
			}
			dot.update();
			// Trails without a decaytime go when shrunk to the despawn radius; those with one go
			// once the clock passes it.
			if (dot.getRadius() <= dot.despawnRadius
					&& dot.decaytime == 0) {
				dot.dispose();
				i.remove();
			} else if (dot.decaytime > 0
					&& System.currentTimeMillis() > dot.decaytime) {
				dot.dispose();
				i.remove();
			}
		}
	}

	public void create() {
		accelTransformMatrix = new Matrix3();
		accelTransformMatrix.idt();

		am = new AssetManager();
		// Camera must exist before init, which reads it through resetXpos and the particle setup.
		prefs =  Gdx.app.getPreferences("allprefs");

		initCamera();
		loadAssets();
		init();
	}

	/**
	 * Also disposes the backdrop texture that was handed in.
	 */
	public void dispose() {
		if (fbo != null)
			fbo.dispose();
		if (backdropTexture != null)
			backdropTexture.dispose();
		
		if (particleEffect != null)
			particleEffect.dispose();
		if (postFXShader != null)
			postFXShader.dispose();
		if (am != null)
			am.dispose();
	}

	/**
	 * Smallest power of two at least the larger viewport side, up to 4096; 1080x1920 gives 2048,
	 * and larger viewports fall back to 512.
	 */
	public int getScreenTextureSize() {

		int resX = (int) camera.viewportWidth;
		int resY = (int) camera.viewportHeight;
		int res = (resX < resY) ? resY : resX;
		for (int power = 0; power < 13; power++) {
			if (Math.pow(2, power) >= res) {
				return (int) Math.pow(2, power);
			}
		}

		return 512;
	}

	public void rain(SpriteBatch batch, float delta) {
		if (!particleEffect.isComplete()) {
			particleEffect.draw(batch, delta);
		}
	}

	
	public void render() {
		float deltaTime = Gdx.graphics.getDeltaTime();
		
		// Background auto-scroll
		autoScrollBackground();
		
		updateMetaBalls();
		
		// First pass: particles, then heads, then trails, so trails are drawn over the heads in
		// the framebuffer.
		fbo.begin();
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.setProjectionMatrix(camera.combined);
		batch.setShader(null);
		batch.begin();

		rain(batch, deltaTime);
		
		Iterator i = droplets.iterator();
		while (i.hasNext()) {
			RainDrop dot = (RainDrop) i.next();

			dot.draw(batch);
		}
		i = trails.iterator();
		while (i.hasNext()) {
			RainDrop dot = (RainDrop) i.next();
			dot.draw(batch);
		}
		batch.end();
		fbo.end();

		batch.setColor(Color.WHITE);

		// Second pass: composite the framebuffer onto the screen through the fluid shader.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.setProjectionMatrix(camera.combined);

		batch.begin();
		batch.setShader(postFXShader);

		// The backdrop goes on texture unit 1 for u_backdrop; switching back to unit 0 lets the
		// batch bind the framebuffer texture there.
		backdropTexture.bind(1);
		postFXShader.setUniformi(shaderTextureLocation, 1);

		postFXShader.setUniformf(shaderWLocation, 1f);
		postFXShader.setUniformf(shaderHLocation, 1f);

		Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0);

		// The negative height draws downward from the top edge, flipping the framebuffer texture,
		// which libGDX stores upside down.
		batch.draw(fbo.getColorBufferTexture(), xPos, camera.viewportHeight,
				camera.viewportWidth * Const.OFFSET, -camera.viewportHeight);

		if (isAutoScrollEnabled) {
			// Second copy placed directly to the right of the first, filling the gap while xPos
			// scrolls left.
			batch.draw(fbo.getColorBufferTexture(), xPos + (camera.viewportWidth * Const.OFFSET),
					camera.viewportHeight, camera.viewportWidth * Const.OFFSET,
					-camera.viewportHeight);
		}

		batch.setShader(null);

		batch.end();

	}

	public void resize(int width, int height, Texture background) {
		if (camera != null) {
			camera.viewportWidth = width;
			camera.viewportHeight = height;
			camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0f);
			camera.update();
		}

		// The accelerometer transform follows the screen rotation, and devices whose native
		// orientation is landscape get a further 90 degrees.
		if (Gdx.input.getRotation() == 90)
			accelTransformMatrix.setToRotation(90);
		else if (Gdx.input.getRotation() == 270)
			accelTransformMatrix.setToRotation(270);
		else
			accelTransformMatrix.idt();
		if (Gdx.input.getNativeOrientation() == Input.Orientation.Landscape)
			accelTransformMatrix.rotate(90);

		this.backdropTexture = background;
		resetXpos();

		// Set before scaleBackdrop, which reads it.
		displayRatio = (float) width / (float) height;

		updateAnimConstants();
		scaleBackdrop();
	}

	private String getSelectedShader() {
		// Selects raindrops/fluid.frag in prepare.
		return "fluid";
	}

	/**
	 * Offsets are ignored; xPos changes only through resetXpos and auto-scroll.
	 */
	public void onOffsetChange(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		
	}

	private void updateAnimConstants() {
	}

	public void pause() {
		
	}

	public void resume() {
		
	}
}
