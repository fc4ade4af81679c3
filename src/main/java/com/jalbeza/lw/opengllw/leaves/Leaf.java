/*
 * Models one falling sprite that drifts sideways by dir and down by speed on each update() call,
 * spins by dir, and respawns above the screen once it leaves the bottom or either side. The
 * constructor picks a random start position, speed, size and spin centre. update() moves the
 * sprite, and render() then draws it where update() left it. touch() and blow() centre a circle on
 * the touch point and change the motion of a leaf whose corner falls inside it. ResetLeaf() puts
 * back the drift and speed the leaf started with.
 */
package com.jalbeza.lw.opengllw.leaves;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.jalbeza.lw.opengllw.Const;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;
import com.jalbeza.lw.opengllw.tools.Tools;

public class Leaf implements Const
{
	private TextureAtlas.AtlasRegion texture;
	private Sprite sprite;
	private float x, y;
	private float speed;
	private float minSpeed, maxSpeed = 0f;
	private float dir;
	private float initDir;
	private float initSpeed;
	private int updateDuration;  // update interval
	private int minUpdateDuration = 2000, maxUpdateDuration = 5000;
	private long current;
	private boolean touch;
	private OrthoCamera orthoCamera;
	private Circle circle;

	// Limita la frequenza dei touch
	private long currentUpdate, updateTime;
	private static final int TouchInterval = 3000;

	// Create leaf
	public Leaf(int speedPrefs, float sizeDividerPrefs, TextureAtlas.AtlasRegion texture, OrthoCamera orthoCamera)
	{
		circle = new Circle();
		this.orthoCamera = orthoCamera;
		// Reach of touch and blow is a quarter of the viewport width; a 480-wide viewport gives a
		// radius of 120.
		circle.setRadius(orthoCamera.viewportWidth * 0.25f);
		this.texture = texture;
		//initial position above screen
		x = MathUtils.random(0, orthoCamera.viewportWidth);
		// Leaves start between one and two screen heights up, so they enter the view at staggered
		// times.
		y = MathUtils.random(orthoCamera.viewportHeight, orthoCamera.viewportHeight * 2);
		//falling speed
		minSpeed = 1f * speedPrefs;
		maxSpeed = 2f * speedPrefs;
		// Speed is in units per update; speedPrefs 2 picks it from 2 to 4.
		speed = MathUtils.random(minSpeed, maxSpeed);
		updateDuration = 100;
		current = System.currentTimeMillis();
		sprite = new Sprite(texture);
		//  size of leaves
		sprite.setSize(sprite.getWidth() / sizeDividerPrefs, sprite.getHeight() / sizeDividerPrefs);
		// The parameter is reused as a random divisor between 1x and 3x the pref. With pref 2 it
		// gives 2 to 6, so the spin origin sits between half and a sixth of the scaled size.
		sizeDividerPrefs = MathUtils.random(1 * sizeDividerPrefs, 3 * sizeDividerPrefs);
		//  changing the center of rotation leaves
		sprite.setOrigin(sprite.getWidth() / (sizeDividerPrefs), sprite.getHeight() / (sizeDividerPrefs));

		//direction
		initDir = Tools.getRandomNegativePositive();
		dir = initDir;
		initSpeed = speed;
	}

	// Dispose
	public void dispose()
	{
		texture.getTexture().dispose();
	}

	// Rotate leaf
	private void rotate(float angle)
	{
		// libGDX counts positive rotation as counterclockwise, so subtracting makes a positive
		// angle turn the leaf clockwise.
		sprite.setRotation(sprite.getRotation() - angle);
	}

	// Render leaf
	public void render(SpriteBatch spriteBatch)
	{
		sprite.draw(spriteBatch);
	}

	// Update
	public void update()
	{
		System.currentTimeMillis();

		// Motion is per call, not per elapsed time, so the speed seen on screen follows the frame
		// rate.
		x += dir;
		y -= speed;

		// Se esco da schermo la ricompare sopra
		if (sprite.getY() < 0f - sprite.getHeight() * 1.5f)
		{
			ResetLeaf();
		}

		// Se esco da schermo la ricompare sopra
		if (x < 0f - sprite.getWidth() * 1.5f)
		{
			ResetLeaf();
		}

		// Se esco da schermo la ricompare sopra
		if (x > orthoCamera.viewportWidth + sprite.getWidth() * 1.5f)
		{
			ResetLeaf();
		}

		rotate(dir);

		// The sprite is moved last, so render() draws the result of this step.
		sprite.setPosition(x, y);
	}

	// Reset Leaf
	private void ResetLeaf()
	{
		// Respawns up to two sprite heights above the top and drops any boost from touch or blow.
		y = orthoCamera.viewportHeight + MathUtils.random(0, sprite.getHeight() * 2);
		x = MathUtils.random(0, orthoCamera.viewportWidth);
		dir = initDir;
		speed = initSpeed;
		touch = false;
	}

	public void touch(float x, float y)
	{
		updateTime = System.currentTimeMillis();
		// currentUpdate starts at 0, so the first touch always passes. It is refreshed only on a
		// hit, so a miss starts no 3000 ms cool-down.
		if ((updateTime - currentUpdate) > TouchInterval)
		{
			touch = true;
			circle.setPosition(x, y);

			float xLeaf = sprite.getX();
			float yLeaf = sprite.getY();

			// The hit test uses the sprite's bottom-left corner, not its centre.
			if (circle.contains(xLeaf, yLeaf))
			{
				// Blow
				speed *= 1.8f;
				dir *= 1.8f;

				currentUpdate = System.currentTimeMillis();
			}
		}
	}

	public void setDirection(int dir)
	{
		this.dir = dir;
		updateDuration = 1000;
	}

	public void resize()
	{
		orthoCamera.update();
	}

	public void blow(float x, float y)
	{
		circle.setPosition(x, y);

		float xLeaf = sprite.getX();
		float yLeaf = sprite.getY();

		if (circle.contains(xLeaf, yLeaf))
		{

			// A touch exactly level with the leaf on either axis matches no quadrant, so its
			// motion is unchanged.
			boolean upLeft = x < xLeaf && y > yLeaf;
			boolean downLeft = x < xLeaf && y < yLeaf;
			boolean upRight = x > xLeaf && y > yLeaf;
			boolean downRight = x > xLeaf && y < yLeaf;

			if (upLeft)
			{
				// Up left
				speed = MathUtils.random(minSpeed, maxSpeed);
				// A negative speed makes y rise, so a touch above and left pushes the leaf
				// down-right... rather, away from the touch: it moves up and to the right.
				speed = -speed;
				// Drift is |initDir| times initSpeed; initDir 1 and initSpeed 3 give 3 units to
				// the right per update.
				dir = Math.abs(initDir) * initSpeed;
			}
			if (downLeft)
			{
				// Down left
				speed = MathUtils.random(minSpeed, maxSpeed);
				dir = Math.abs(initDir) * initSpeed;
			}
			if (upRight)
			{
				// Up right
				speed = MathUtils.random(minSpeed, maxSpeed);
				speed = -speed;
				dir = -Math.abs(initDir) * initSpeed;
			}
			if (downRight)
			{
				// Down right
				speed = MathUtils.random(minSpeed, maxSpeed);
				dir = -Math.abs(initDir) * initSpeed;
			}
			updateDuration = 10000;
		}
	}
}
