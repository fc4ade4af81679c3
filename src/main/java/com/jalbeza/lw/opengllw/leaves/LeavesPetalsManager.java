/*
 * Holds the leaves of one scene and turns string preferences into a leaf count, fall speed and
 * size divider. The constructor starts asset loading through Assets. render() polls the loader and
 * creates the leaves once loading is done, so update(), touchSnow() and blowLeaves() walk an empty
 * list until then. Each leaf gets a random region from the atlas of a randomly chosen type, and
 * every touch or blow goes to all leaves.
 */
package com.jalbeza.lw.opengllw.leaves;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.jalbeza.lw.opengllw.Assets;
import com.jalbeza.lw.opengllw.Const;
import com.jalbeza.lw.opengllw.camera.OrthoCamera;
import com.jalbeza.lw.opengllw.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class LeavesPetalsManager implements Const
{
	private List<Leaf> leaves = new ArrayList<Leaf>();
	private List<String> types;
	private OrthoCamera orthoCamera;
	private boolean isLoading;
	private int quantityPrefs, speedPrefs;
	private float sizeDividerPrefs;
	private String prefs;


	public LeavesPetalsManager(OrthoCamera orthoCamera, String quantityPrefs, String speedPrefs, String sizeDividerPrefs, String prefs)
	{
		this.orthoCamera = orthoCamera;
		this.prefs = prefs;
		// The type list serves both to load assets and to pick an atlas for each new leaf.
		this.types = Tools.getTypesStoredValues(prefs);

		initializeSettings(quantityPrefs, speedPrefs, sizeDividerPrefs);

		Assets.load(types, prefs);
		isLoading = true;
	}

	/**
	 * An unmatched string leaves a field at 0: a quantity of 0 creates no leaves, and a speed of 0
	 * makes leaves hang still. A null string throws in the switch.
	 */
	private void initializeSettings(String quantityPrefs, String speedPrefs, String sizeDividerPrefs )
	{
		// TODO differentiare quantita leaves/petals/bubbles
		// TODO differentiare quantità di load tra high e low res
		switch (quantityPrefs)
		{
			case "few":
				this.quantityPrefs = 10;
				// Snow scenes get more flakes, so "medium" gives 34 instead of 20 when prefs
				// contains "prefs_snow".
				if (prefs.contains("prefs_snow"))
				{
					this.quantityPrefs = 18; // snow needs more flakes to be seen
				}
				break;
			case "medium":
				this.quantityPrefs = 20;
				if (prefs.contains("prefs_snow"))
				{
					this.quantityPrefs = 34;
				}
				break;
			case "many":
				this.quantityPrefs = 30;
				if (prefs.contains("prefs_snow"))
				{
					this.quantityPrefs = 50;
				}
				break;
		}

		switch (speedPrefs)
		{
			case "slow":
				this.speedPrefs = 1;
				break;
			case "normal":
				this.speedPrefs = 2;
				break;
			case "fast":
				this.speedPrefs = 3;
				break;
		}

		switch (sizeDividerPrefs)
		{
			case "small":
				// The divider scales leaves down: "small" halves the atlas size and "large" keeps
				// it.
				this.sizeDividerPrefs = 2;
				break;
			case "medium":
				this.sizeDividerPrefs = 1.5f;
				break;
			case "large":
				this.sizeDividerPrefs = 1f;
				break;
		}
	}

	private void initializeLeaves()
	{
		// The loop only tops the list up to the quantity, so a second call adds nothing extra.
		while (leaves.size() < quantityPrefs)
		{
			// Pick randomly the next leaf texture
			int typeIndex = MathUtils.random (0, types.size() - 1);
			Leaf leaf = new Leaf(speedPrefs, sizeDividerPrefs, getLeafTexture(typeIndex), orthoCamera);
			leaves.add(leaf);
		}
	}

	// Render
	public void render(SpriteBatch spriteBatch)
	{
		// Disegno tutto

		if (leaves.size() > 0)
		{
			for (Leaf leaf : leaves)
				leaf.render(spriteBatch);
		}

		// Existing leaves are drawn first and then the loader is polled, so leaves appear on the
		// frame after loading ends. Clearing isLoading stops both the polling and any re-creation
		// of leaves.
		if (isLoading && Assets.assetManager.update())
		{
			initializeLeaves();
			isLoading = false;
		}
	}

	// Update
	public void update()
	{
		// Aggiorno tutto
		for (Leaf leaf : leaves)
			leaf.update();
	}

	// On Tap
	public void touchSnow(float xt, float yt)
	{
		for (Leaf leaf : leaves)
		{
			leaf.touch(xt, yt);
		}
	}

	private TextureAtlas.AtlasRegion getLeafTexture(int typeIndex)
	{
		TextureAtlas tAtlas = Assets.getTextureAtlas(types, prefs, typeIndex);
		// A random region is chosen, so leaves of the same type can still look different.
		int regionIndex = MathUtils.random (0, tAtlas.getRegions().size - 1);
		return tAtlas.getRegions().get(regionIndex);
	}

	public void dispose()
	{
		for (Leaf leaf : leaves)
		{
			leaf.dispose();
		}
		// Clearing the list makes later render and update calls do nothing until leaves are
		// created again.
		leaves.clear();

	}

	public void blowLeaves(float xt, float yt)
	{
		for (Leaf leaf : leaves)
		{
			// Each leaf checks the point against its own circle, so only leaves near it react.
			leaf.blow(xt, yt);
		}
	}
}
