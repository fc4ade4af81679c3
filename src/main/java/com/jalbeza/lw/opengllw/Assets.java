/*
 * Holds the texture atlas paths for each particle effect together with one shared libGDX
 * AssetManager. init must run first: it fills the path lists, creates the manager and loads the
 * bubble splash atlas synchronously. load(List, pref) only queues atlases for one effect, either
 * the paths in the caller's list or, when that list contains "Random", the whole list for the
 * effect named by pref. getTextureAtlas then returns a loaded atlas by index, or a random one in
 * Random mode. AssetManager.get throws for a path whose loading has not finished.
 */
package com.jalbeza.lw.opengllw;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class Assets implements Const {

	/**
	 * init fills these with the atlas paths of each effect; the Random branches of load and
	 * getTextureAtlas read from them instead of the caller's list.
	 */
	public static List<String> leavesTypes = new ArrayList<>();
	public static List<String> petalsTypes = new ArrayList<>();
	public static List<String> bubblesTypes = new ArrayList<>();
	public static List<String> balloonsTypes = new ArrayList<>();
	public static List<String> butterfliesTypes = new ArrayList<>();
	public static List<String> snowTypes = new ArrayList<>();
	public static List<String> starsTypes = new ArrayList<>();
	public static List<String> splashTypes = new ArrayList<>();

	public static String zipperMask = "zippers/mask.png";
	public static String pendantMask = "pendants/pendant.png";
	public static AssetManager assetManager;

	/**
	 * assetManager is null until init runs, hence the check.
	 */
	public static void dispose() {
		if (assetManager != null) assetManager.dispose();
	}

	/**
	 * The first request for a path loads it synchronously, and finishLoading also completes
	 * anything else still queued. Linear filtering is set again on each call before the same
	 * cached Texture is returned.
	 */
	public static Texture getTexture(String path) {
		if (!assetManager.isLoaded(path)) {
			assetManager.load(path, Texture.class);
			assetManager.finishLoading();
		}
		assetManager.get(path, Texture.class).setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		return assetManager.get(path, Texture.class);
	}

	public static TextureAtlas getTextureAtlas(List<String> types, String pref, int index) {
		int random = MathUtils.random(0, types.size() - 1);

		// With "Random", pref chooses the full list to draw from, using the same mapping as load,
		// so only atlases queued there are requested; for example "prefs_snow" gives key 5 and a
		// random index from 0 to 26 among the 27 snow atlases.
		if (types.contains("Random")) {
			int key = -1;

			switch (pref) {
				case "prefs_butterflies":
					key = 0;
					break;
				case "prefs_leaves":
					key = 1;
					break;
				case "prefs_petals":
					key = 2;
					break;
				case "prefs_bubbles":
					key = 3;
					break;
				case "prefs_balloons":
					key = 4;
					break;
				case "prefs_snow":
					key = 5;
					break;
			}

			// A pref outside the six names leaves key at -1, matches no case, and the method
			// returns null.
			switch (key) {
				case 0:
					random = MathUtils.random(0, butterfliesTypes.size() - 1);
					return assetManager.get(butterfliesTypes.get(random));
				case 1:
					random = MathUtils.random(0, leavesTypes.size() - 1);
					return assetManager.get(leavesTypes.get(random));
				case 2:
					random = MathUtils.random(0, petalsTypes.size() - 1);
					return assetManager.get(petalsTypes.get(random));
				case 3:
					random = MathUtils.random(0, bubblesTypes.size() - 1);
					return assetManager.get(bubblesTypes.get(random));
				case 4:
					random = MathUtils.random(0, balloonsTypes.size() - 1);
					return assetManager.get(balloonsTypes.get(random));
				case 5:
					random = MathUtils.random(0, snowTypes.size() - 1);
					return assetManager.get(snowTypes.get(random));
			}
		} else {
			// index must lie within the caller's list, and that path must already be loaded.
			return assetManager.get(types.get(index));
		}
		return null;
	}

	public static void init() {
		leavesTypes.add("leaves/type1.pack");
		leavesTypes.add("leaves/type2.pack");
		leavesTypes.add("leaves/type3.pack");
		leavesTypes.add("leaves/type4.pack");

		petalsTypes.add("petals/type1.pack");
		petalsTypes.add("petals/type2.pack");
		petalsTypes.add("petals/type3.pack");
		petalsTypes.add("petals/type4.pack");
		petalsTypes.add("petals/type5.pack");
		petalsTypes.add("petals/type6.pack");
		petalsTypes.add("petals/type7.pack");
		petalsTypes.add("petals/type8.pack");
		petalsTypes.add("petals/type9.pack");
		petalsTypes.add("petals/type10.pack");

		bubblesTypes.add(0, "bubbles/type1.pack");
		bubblesTypes.add(1, "bubbles/type2.pack");
		bubblesTypes.add(2, "bubbles/type3.pack");
		bubblesTypes.add(3, "bubbles/type4.pack");
		bubblesTypes.add(4, "bubblesNew/type2.pack");
		bubblesTypes.add(5, "bubblesNew/type3.pack");
		// Inserting at 4 and then at 5 shifts the entries added before, so the final order is
		// bubbles type1 to type4, then bubblesNew type4, type5, type2 and type3: 8 paths in all.
		bubblesTypes.add(4, "bubblesNew/type4.pack");
		bubblesTypes.add(5, "bubblesNew/type5.pack");

		balloonsTypes.add("balloons/type1.pack");
		balloonsTypes.add("balloons/type2.pack");
		balloonsTypes.add("balloons/type3.pack");

		butterfliesTypes.add("butterflies/butterfly01.pack");
		butterfliesTypes.add("butterflies/butterfly02.pack");
		butterfliesTypes.add("butterflies/butterfly03.pack");
		butterfliesTypes.add("butterflies/butterfly04.pack");
		butterfliesTypes.add("butterflies/butterfly05.pack");

		snowTypes.add("snowflakes/type1.pack");
		snowTypes.add("snowflakes/type2.pack");
		snowTypes.add("snowflakes/type3.pack");
		snowTypes.add("snowflakes/type4.pack");
		snowTypes.add("snowflakes/type5.pack");
		snowTypes.add("snowflakes/type6.pack");
		snowTypes.add("snowflakes/type7.pack");
		snowTypes.add("snowflakes/type8.pack");
		snowTypes.add("snowflakes/type9.pack");
		snowTypes.add("snowflakes/type10.pack");
		snowTypes.add("snowflakes/type11.pack");
		snowTypes.add("snowflakes/type12.pack");
		snowTypes.add("snowflakes/type13.pack");
		snowTypes.add("snowflakes/type14.pack");
		snowTypes.add("snowflakes/type15.pack");
		snowTypes.add("snowflakes/type16.pack");
		snowTypes.add("snowflakes/type17.pack");
		snowTypes.add("snowflakes/type18.pack");
		snowTypes.add("snowflakes/type19.pack");
		snowTypes.add("snowflakes/type20.pack");
		snowTypes.add("snowflakes/type21.pack");
		snowTypes.add("snowflakes/type22.pack");
		snowTypes.add("snowflakes/type23.pack");
		snowTypes.add("snowflakes/type24.pack");
		snowTypes.add("snowflakes/type25.pack");
		snowTypes.add("snowflakes/type26.pack");
		snowTypes.add("snowflakes/type27.pack");

		splashTypes.add(0, "splash/splash_blue.pack");
		splashTypes.add(1, "splash/splash_green.pack");
		splashTypes.add(2, "splash/splash_orange.pack");
		splashTypes.add(3, "splash/splash_pink.pack");
		splashTypes.add(4, "splash/splash_red.pack");
		splashTypes.add(5, "splash/splash_yellow.pack");

		starsTypes.add("stars/type1.pack");

		// The manager is created only here, so getTexture, load and both getTextureAtlas methods
		// need init to have run.
		assetManager = new AssetManager();
		// finishLoading blocks, so the bubble splash atlas can be fetched as soon as init returns.
		assetManager.load("bubbles/bubble_splash.pack", TextureAtlas.class);
		assetManager.finishLoading();
	}

	/**
	 * Only queues the atlas; queuing a path that is already loaded raises its reference count in
	 * AssetManager instead of loading it twice.
	 */
	public static void load(String path) {
		assetManager.load(path, TextureAtlas.class);
	}

	public static void load(List<String> s, String pref) {

		// Without "Random", each path in the caller's list is queued as given.
		if (!s.contains("Random")) {
			for (String b : s) {
				load(b);
			}
			// contains, not equals, so any pref string that includes "prefs_balloons" also queues
			// all six splash atlases.
			if(pref.contains("prefs_balloons")) {
				for (String b : splashTypes) {
					load(b);
				}
			}
		} else {
			// Same pref-to-list mapping as in getTextureAtlas; an unmatched pref leaves key at -1
			// and queues nothing.
			int key = -1;

			switch (pref) {
				case "prefs_butterflies":
					key = 0;
					break;
				case "prefs_leaves":
					key = 1;
					break;
				case "prefs_petals":
					key = 2;
					break;
				case "prefs_bubbles":
					key = 3;
					break;
				case "prefs_balloons":
					key = 4;
					break;
				case "prefs_snow":
					key = 5;
					break;
			}

			switch (key) {
				case 0:
					for (String i : butterfliesTypes) {
						load(i);
					}
					break;
				case 1:
					for (String i : leavesTypes) {
						load(i);
					}
					break;
				case 2:
					for (String i : petalsTypes) {
						load(i);
					}
					break;
				case 3:
					for (String i : bubblesTypes) {
						load(i);
					}
					break;
				case 4:
					for (String i : balloonsTypes) {
						load(i);
					}
					// In random mode, the splash atlases are queued together with balloons.
					for (String b : splashTypes) {
						load(b);
					}
					break;
				case 5:
					for (String i : snowTypes) {
						load(i);
					}
					break;
			}
		}
	}

	/**
	 * Returns the atlas stored under this exact path, such as the bubble splash atlas loaded in
	 * init; a path that has not finished loading makes get throw.
	 */
	public static TextureAtlas getTextureAtlas(String atlas) {
		return assetManager.get(atlas);
	}
}
