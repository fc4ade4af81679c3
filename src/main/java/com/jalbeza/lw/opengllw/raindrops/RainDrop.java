/*
 * Models one drop on the glass, either a round head drop drawn with the full ball texture or a
 * trail segment drawn from a one-pixel row of it. Trail segments form a chain through parent and
 * lastChild, and draw stretches each segment's quad from its own position up to its parent's. Each
 * update adds weightGainRate to weight and then moves position by velocity.
 */
package com.jalbeza.lw.opengllw.raindrops;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class RainDrop {

	/**
	 * Shared by every instance; RainDropManager.updateGravity overwrites its components in place.
	 */
	public static Vector2 GRAVITY = new Vector2(0, -.1f);
	public static float FLUID_THICKNESS_FACTOR = .95f;
	public long decaytime;
	/**
	 * On a head drop this is its newest trail segment; on a trail it is the segment that replaced
	 * it as newest.
	 */
	public RainDrop lastChild;
	public RainDrop parent;
	private Vector2 position;
	private Vector2 velocity;
	private float weight;
	/**
	 * Base size in density-scaled pixels; the constructor then doubles it on desktop and scales it
	 * by a random 0.5 to 1.5.
	 */
	private float radius = 70f * Gdx.graphics.getDensity();
	/**
	 * Copied at field initialisation, before the constructor scales radius, so it only matches
	 * radius after a setRadius call.
	 */
	private float radius2 = radius;
	public boolean dead = false;
	public float targetalpha = 1.0f;
	public float despawnRadius = 1;
	private boolean isTrail;
	public float phase;
	public float phaseAlterationSpeed;
	public float verticalSpeedScale;
	private float weightGainRate;
	private long spawntime;
	private Sprite sprite;
	private float[] vertices;

	public RainDrop(AssetManager am) {
		this(am, false);
	}

	public void addVelocity(float dx, float dy) {
		velocity.x += dx;
		velocity.y += dy;
	}

	/**
	 * Each link is cleared only if the neighbour still points back here, so a neighbour already
	 * relinked to another drop keeps its link.
	 */
	public void dispose() {
		if (parent != null)
			if (parent.lastChild == this)
				parent.lastChild = null;
		if (lastChild != null)
			if (lastChild.parent == this)
				lastChild.parent = null;
		parent = null;
		lastChild = null;
	}

	public void draw(SpriteBatch batch) {
		// Bottom edge spans this drop's radius at its position and top edge spans the parent's
		// radius at the parent's position, giving a tapered strip.
		if (isTrail && parent != null) {
			// Stretch the trail quad between this drop and its parent
			vertices[SpriteBatch.X2] = position.x - radius * .5f;
			vertices[SpriteBatch.Y2] = position.y;
			vertices[SpriteBatch.X3] = position.x + radius * .5f;
			vertices[SpriteBatch.Y3] = position.y;
			vertices[SpriteBatch.Y4] = parent.getPosition().y;
			vertices[SpriteBatch.Y1] = parent.getPosition().y;
			vertices[SpriteBatch.X4] = parent.getPosition().x+(parent.getRadius()*.5f);
			vertices[SpriteBatch.X1] = parent.getPosition().x-(parent.getRadius()*.5f);
		} else {
			// Offsets by half the radius so the sprite is centred on position.
			sprite.setPosition(position.x - radius / 2, position.y - radius
					/ 2);
		}

		sprite.draw(batch);
	}

	public Vector2 getPosition() {
		return position;
	}

	public float getRadius() {
		return radius;
	}

	
	public float getRadiusY() {
		return radius2;
	}

	public long getSpawnTime() {
		return spawntime;
	}

	public Vector2 getVelocity() {
		return velocity;
	}

	public float getWeight() {
		return weight;
	}
	
	public float getWeightGainRate() {
		return weightGainRate;
	}

	public void scaleVelocity(float x, float y) {
		velocity.x *= x;
		velocity.y *= y;
	}

	public void setPosition(float x, float y) {
		position.x = x;
		position.y = y;
	}

	public void setRadius(float r) {
		sprite.setSize(r, r);
		radius = r;
		radius2 = r;
	}

	public void setVelocity(float x, float y) {
		velocity.x = x;
		velocity.y = y;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public void update() {
		// With a rate of 0.004 the weight passes the manager's 0.01 movement threshold on the
		// third update.
		setWeight(getWeight() + weightGainRate);
		position.y = position.y + velocity.y;
		position.x = position.x + velocity.x;
	}

	public RainDrop(AssetManager am, boolean isTrail) {
		this.isTrail = isTrail;
		// Per-drop random wobble start, wobble strength and vertical speed factor, read by
		// RainDropManager.
		phase = MathUtils.random(0f, MathUtils.PI2);
		phaseAlterationSpeed = MathUtils.random(0.3f, 1f);
		verticalSpeedScale = MathUtils.random(0.7f, 1.3f);

		weightGainRate = MathUtils.random(0.001f, .01f);
		spawntime = System.currentTimeMillis();
		if (!isTrail) {
			sprite = new Sprite(am.get("raindrops/ball.png", Texture.class));
		} else {
			Texture texture = am.get("raindrops/ball.png", Texture.class);
			// Takes a one-pixel-high row from the texture's vertical middle, so the stretched quad
			// has the ball's horizontal profile.
			sprite = new Sprite(texture, 0, texture.getHeight() / 2,
					texture.getWidth(), 1);
		}
		vertices = sprite.getVertices();
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			radius *= 2;

		}
		setWeight(0f);
		// On mobile a base of 70 density pixels becomes 35 to 105; the sprite keeps its texture
		// size until setRadius(float) is called.
		radius *= MathUtils.random(0.5f, 1.5f);
		setPosition(new Vector2(0, 0));
		setVelocity(new Vector2(0, 0));

	}

	/**
	 * Stores the given vector itself, so later changes to it move the drop.
	 */
	public void setPosition(Vector2 position) {
		this.position = position;
	}

	public void setVelocity(Vector2 velocity) {
		this.velocity = velocity;
	}

	/**
	 * Unlike setRadius(float), this leaves the sprite size unchanged.
	 */
	public void setRadius(float width, float height) {
		radius = width;
		radius2 = height;
	}

}
