/*
 * Central table of constants shared by classes that implement or reference this interface: the
 * 720x1280 design size and the ratios of the real screen to it, one libGDX Preferences store named
 * "wallpaper-prefs", the keys and default values of each stored setting, feature on/off flags, and
 * texture atlas paths. Every field is implicitly public static final. String, int and boolean
 * literals are compile-time constants inlined into the classes that use them, while the ratios,
 * OFFSET and prefs are evaluated once when the interface is first initialized, which must happen
 * after Gdx.graphics and Gdx.app have been set up.
 */
package com.jalbeza.lw.opengllw;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.jalbeza.lw.opengllw.tools.Tools;

public interface Const {
	
	/**
	 * Log tag; classes implementing this interface, such as OpenGLShaderProgram, use it
	 * unqualified in Gdx.app.log.
	 */
	public final String TAG = "winter_lock_screen";
	
	/**
	 * Design resolution in portrait; the ratios below compare the real screen against these two
	 * values.
	 */
	public final int WIDTH = 720;
	public final int HEIGHT = 1280;
	
	/**
	 * The float cast avoids integer division: on a 1080x1920 screen the ratio is 1080/720f = 1.5,
	 * where 1080/720 would give 1. Both ratios are computed once at initialization, so a later
	 * size change is not reflected.
	 */
	public final float ScreenWidthRatio = Gdx.graphics.getWidth()/(float)WIDTH;
	public final float ScreenHeightRatio = Gdx.graphics.getHeight()/(float)HEIGHT;
	
	/**
	 * Evaluated during the same initialization as the ratios, so Tools.getScreenTextureRatioOffset
	 * runs once and its result is kept for the life of the process.
	 */
	public final float OFFSET = Tools.getScreenTextureRatioOffset();
	
	//DEBUG/BLENDER MODE TO DISABLE BUTTONS ETC.
	public final boolean BLENDER_DEBUG_MODE = false;
	
	/** SHARED PREFERENCES USING LIBGDX Preferences **/
	public final Preferences prefs = Gdx.app.getPreferences("wallpaper-prefs");
	/**
	 * String keys into the prefs store above; each ...DefaultValue constant has the type of its
	 * key's value and suits the fallback argument of Preferences.getString or getBoolean.
	 */
	public final String PrefsSetLockScreen = "prefs_set_lock_screen";
	public final boolean PrefsLockScreenDefaultValue = false;
	public final String PrefsPIN = "prefs_pin";
	public final String PrefsEmail = "prefs_email";
	public final String PIN_TEMP = "pin_temp";
	public final String PrefsSuperPin = "1981";
	public final String RESET_EMAIL = "reset_email";
	public final String PrefsPINDefaultValue = "";
	public final String SuperPin = "1981";
	public final String PrefsButtonPreview = "prefs_button_preview";
	public final String PrefsKeyboards = "prefs_keyboards";
	/**
	 * Boolean setting: the key is paired with a boolean default, unlike the keyboard choice key
	 * above, whose default is the string at the end of the file.
	 */
	public final String PrefsIsKeyboards = "prefs_is_keyboards";
	public final boolean PrefsIsKeyboardsDefaultValue = false;
	public final String PrefsZippers = "prefs_zippers";
	public final String PrefsIsZippers = "prefs_is_zippers";
	public final boolean PrefsIsZippersDefaultValue = true;
	public final String PrefsIsSound = "prefs_is_sound";
	public final String PrefsGyroscope = "gyroscope";
	public final String PrefsSelectBackground = "prefs_background";
	public final String PrefsBubbles = "prefs_bubbles";
	public final String PrefsBubblesSpeed = "prefs_bubbles_speed";
	public final String PrefsBubblesQuantity = "prefs_bubbles_quantity";
	public final String PrefsBubblesSize = "prefs_bubbles_size";
	public final String PrefsParticleEffect = "prefs_particle";
	public final String PrefsParticleSpeed = "prefs_particle_speed";
	public final String PrefsParticleSize = "prefs_particle_size";
	public final String PrefsParticleQuantity = "prefs_particle_quantity";
	//RAIN FEATURE
	public final boolean GLOBAL_RAIN_DISABLED = false;
	/**
	 * Rain keys; their defaults are not kept beside them but further down with the other late
	 * default values.
	 */
	public final String PrefsRain = "prefs_rain";
	public final String PrefsRainSpeed = "prefs_rain_speed";
	public final String PrefsRainSize = "prefs_rain_size";
	public final String PrefsRainDensity = "prefs_rain_density";
	//AUTOSCROLLING / SCROLLING OF BACKGROUND
	public final boolean GLOBAL_AUTOSCROLL_DISABLED = true;
	/**
	 * These flags are compile-time constants, so changing one only takes effect in classes that
	 * read it once those classes are recompiled, because the value is copied into them.
	 */
	public final boolean GLOBAL_SCROLLING_DISABLED = true;
	public final String PrefsScrolling = "prefs_scrolling";
    /**
     * Values stored under PrefsScrolling: "turned off" is the default and "auto" is the other
     * value defined here.
     */
    public final String PrefsScrollingDefaultValue = "turned off";
    public final String PrefsScrollingAuto = "auto";
    public final String PrefsWaterEffect = "prefs_water";
    public final boolean PrefsWaterEffectDefaultValue = false;
    //SNOW OPTIONS FOR ANIMATED SNOW EFFECT
    public final boolean GLOBAL_SNOW_DISABLED = true;
    public final String PrefsSnow = "prefs_snow";
    /**
     * The "None" default has the same text as NoneDefaultValue, as do the leaf, star, petal and
     * butterfly defaults.
     */
    public final String PrefsSnowDefaultValue = "None";
    public final String PrefsSnowSpeed = "prefs_snow_speed";
    /**
     * Speed, size and quantity defaults use the same strings as the Normal and Medium constants at
     * the end of the file, so comparisons against either match.
     */
    public final String PrefsSnowSpeedDefaultValue = "normal";
    public final String PrefsSnowSize = "prefs_snow_size";
    public final String PrefsSnowSizeDefaultValue = "medium";
    public final String PrefsSnowQuantity = "prefs_snow_quantity";
    public final String PrefsSnowQuantityDefaultValue = "medium";
	//SNOWFLAKE TYPES
	public final String SnowType1 = "snowflakes/type1.pack";
	/**
	 * Together with SnowType1 above, 27 atlas paths that follow the pattern snowflakes/typeN.pack,
	 * where N equals the constant's own number.
	 */
	public final String SnowType2 = "snowflakes/type2.pack";
	public final String SnowType3 = "snowflakes/type3.pack";
	public final String SnowType4 = "snowflakes/type4.pack";
	public final String SnowType5 = "snowflakes/type5.pack";
	public final String SnowType6 = "snowflakes/type6.pack";
	public final String SnowType7 = "snowflakes/type7.pack";
	public final String SnowType8 = "snowflakes/type8.pack";
	public final String SnowType9 = "snowflakes/type9.pack";
	public final String SnowType10 = "snowflakes/type10.pack";
	public final String SnowType11 = "snowflakes/type11.pack";
	public final String SnowType12 = "snowflakes/type12.pack";
	public final String SnowType13 = "snowflakes/type13.pack";
	public final String SnowType14 = "snowflakes/type14.pack";
	public final String SnowType15 = "snowflakes/type15.pack";
	public final String SnowType16 = "snowflakes/type16.pack";
	public final String SnowType17 = "snowflakes/type17.pack";
	public final String SnowType18 = "snowflakes/type18.pack";
	public final String SnowType19 = "snowflakes/type19.pack";
	public final String SnowType20 = "snowflakes/type20.pack";
	public final String SnowType21 = "snowflakes/type21.pack";
	public final String SnowType22 = "snowflakes/type22.pack";
	public final String SnowType23 = "snowflakes/type23.pack";
	public final String SnowType24 = "snowflakes/type24.pack";
	public final String SnowType25 = "snowflakes/type25.pack";
	public final String SnowType26 = "snowflakes/type26.pack";
	public final String SnowType27 = "snowflakes/type27.pack";
	//GENERIC PARTICLE FEATURE
	public final boolean GLOBAL_PARTICLE_DISABLED = false;
	//LEAF FEATURE
	public final boolean GLOBAL_LEAVES_DISABLED = false;
	/**
	 * Same four-key pattern as snow: a type key defaulting to "None", plus speed, size and
	 * quantity keys defaulting to "normal", "medium" and "medium".
	 */
	public final String PrefsLeaves = "prefs_leaves";
	public final String PrefsLeavesDefaultValue = "None";
	public final String PrefsLeavesSpeed = "prefs_leaves_speed";
	public final String PrefsLeavesSpeedDefaultValue = "normal";
	public final String PrefsLeavesSize = "prefs_leaves_size";
	public final String PrefsLeavesSizeDefaultValue = "medium";
	public final String PrefsLeavesQuantity = "prefs_leaves_quantity";
	public final String PrefsLeavesQuantityDefaultValue = "medium";
	/**
	 * Four leaf atlases, numbered the same way as their file names.
	 */
	public final String LeavesType1 = "leaves/type1.pack";
	public final String LeavesType2 = "leaves/type2.pack";
	public final String LeavesType3 = "leaves/type3.pack";
	public final String LeavesType4 = "leaves/type4.pack";
	//STAR FEATURE
	public final boolean GLOBAL_STARS_DISABLED = false;
	public final String PrefsStars = "prefs_stars";
	public final String PrefsStarsDefaultValue = "None";
	public final String PrefsStarsSpeed = "prefs_stars_speed";
	public final String PrefsStarsSpeedDefaultValue = "normal";
	public final String PrefsStarsSize = "prefs_stars_size";
	public final String PrefsStarsSizeDefaultValue = "medium";
	public final String PrefsStarsQuantity = "prefs_stars_quantity";
	public final String PrefsStarsQuantityDefaultValue = "medium";
	/**
	 * The star feature has only this one atlas.
	 */
	public final String StarsType1 = "stars/type1.pack";
	//PETAL FEATURE
	public final boolean GLOBAL_PETALS_DISABLED = false;
	public final String PrefsPetals = "prefs_petals";
	public final String PrefsPetalsDefaultValue = "None";
	public final String PrefsPetalsSpeed = "prefs_petals_speed";
	public final String PrefsPetalsSpeedDefaultValue = "normal";
	public final String PrefsPetalsSize = "prefs_petals_size";
	public final String PrefsPetalsSizeDefaultValue = "medium";
	public final String PrefsPetalsQuantity = "prefs_petals_quantity";
	public final String PrefsPetalsQuantityDefaultValue = "medium";
	/**
	 * Ten petal atlases; constant N points to petals/typeN.pack.
	 */
	public final String PetalsType1 = "petals/type1.pack";
	public final String PetalsType2 = "petals/type2.pack";
	public final String PetalsType3 = "petals/type3.pack";
	public final String PetalsType4 = "petals/type4.pack";
	public final String PetalsType5 = "petals/type5.pack";
	public final String PetalsType6 = "petals/type6.pack";
	public final String PetalsType7 = "petals/type7.pack";
	public final String PetalsType8 = "petals/type8.pack";
	public final String PetalsType9 = "petals/type9.pack";
	public final String PetalsType10 = "petals/type10.pack";
	//BUTTERFLY FEATURE
	public final boolean GLOBAL_BUTTERFLIES_DISABLED = false;
	public final String PrefsButterflies = "prefs_butterflies";
	public final String PrefsButterfliesDefaultValue = "None";
	public final String PrefsButterfliesSpeed = "prefs_butterflies_speed";
	public final String PrefsButterfliesSpeedDefaultValue = "normal";
	public final String PrefsButterfliesSize = "prefs_butterflies_size";
	public final String PrefsButterfliesSizeDefaultValue = "medium";
	public final String PrefsButterfliesQuantity = "prefs_butterflies_quantity";
	public final String PrefsButterfliesQuantityDefaultValue = "medium";
	/**
	 * Butterfly atlas names use two-digit numbers, and ButterflyRandom below is a separate atlas
	 * file rather than a choice made in code.
	 */
	public final String ButterflyType1 = "butterflies/butterfly01.pack";
	public final String ButterflyType2 = "butterflies/butterfly02.pack";
	public final String ButterflyType3 = "butterflies/butterfly03.pack";
	public final String ButterflyType4 = "butterflies/butterfly04.pack";
	public final String ButterflyType5 = "butterflies/butterfly05.pack";
	public final String ButterflyRandom = "butterflies/random.pack";
    //BALLOON FEATURE
    public final boolean GLOBAL_BALLOONS_DISABLED = false;
	//OPTIONS FOR BUBBLES/BALLOONS
	public final String PrefsBubblesSpeedDefaultValue = "normal";
	/**
	 * Bubble defaults sit here, away from the bubble keys near the top; size defaults to "large",
	 * not the "medium" used by most other features.
	 */
	public final String PrefsBubblesSizeDefaultValue = "large";
	public final String PrefsBubblesQuantityDefaultValue = "medium";
	public final String PrefsBalloons = "prefs_balloons";
	/**
	 * Default "Random" matches PrefsBubblesDefaultValue further down.
	 */
	public final String PrefsBalloonsDefaultValue = "Random";
	public final String PrefsBalloonsSpeed = "prefs_balloons_speed";
	public final String PrefsBalloonsSpeedDefaultValue = "normal";
	public final String PrefsBalloonsSize = "prefs_balloons_size";
	public final String PrefsBalloonsSizeDefaultValue = "large";
	public final String PrefsBalloonsQuantity = "prefs_balloons_quantity";
	public final String PrefsBalloonsQuantityDefaultValue = "medium";
	/**
	 * Three balloon atlases, type1 to type3.
	 */
	public final String BalloonsType1 = "balloons/type1.pack";
	public final String BalloonsType2 = "balloons/type2.pack";
	public final String BalloonsType3 = "balloons/type3.pack";
	//BUBBLE SPLASH EFFECT
	public final String BubbleSplash = "bubbles/bubble_splash.pack";
	//BUBBLE TYPES
	public final String BubblesType1 = "bubbles/type1.pack";
	/**
	 * From BubblesType6 on, constant and file numbers differ by four and the folder changes:
	 * BubblesType6 is bubblesNew/type2.pack and BubblesType9 is bubblesNew/type5.pack; no
	 * BubblesType5 is defined.
	 */
	public final String BubblesType2 = "bubbles/type2.pack";
	public final String BubblesType3 = "bubbles/type3.pack";
	public final String BubblesType4 = "bubbles/type4.pack";
	public final String BubblesType6 = "bubblesNew/type2.pack";
	public final String BubblesType7 = "bubblesNew/type3.pack";
	public final String BubblesType8 = "bubblesNew/type4.pack";
	public final String BubblesType9 = "bubblesNew/type5.pack";
	//TOUCH SPLASH EFFECT COLOURS
	public final String SplashBlue = "splash/splash_blue.pack";
	/**
	 * One splash atlas per colour, all in the splash folder.
	 */
	public final String SplashGreen = "splash/splash_green.pack";
	public final String SplashOrange = "splash/splash_orange.pack";
	public final String SplashPink = "splash/splash_pink.pack";
	public final String SplashRed = "splash/splash_red.pack";
	public final String SplashYellow = "splash/splash_yellow.pack";
	/**
	 * A constant expression, so it takes the value of GLOBAL_AUTOSCROLL_DISABLED (true here) at
	 * compile time and changes whenever that flag is changed.
	 */
	public final boolean GLOBAL_BUBBLES_DISABLED = GLOBAL_AUTOSCROLL_DISABLED;
	/**
	 * Defaults for image choices are asset paths, while the keyboard default is a bare identifier.
	 */
	public final String PrefsZippersDefaultValue = "zippers/zipper01.png";
	public final String PrefsBubblesDefaultValue = "Random";
	public final String PrefsSelectBackgroundDefaultValue = "backgrounds/background_1.jpg";
	public final String PrefsKeyboardsDefaultValue = "keyboard01";
	public final String PrefsPendants = "prefs_pendants";
	public final String PrefsPendantsDefaultValue = "pendants/pendant39.png";
	/**
	 * Shared "None" value, the same text as the type defaults of the snow, leaf, star, petal and
	 * butterfly groups.
	 */
	public final String NoneDefaultValue = "None";
	public final String PrefsParticleSpeedDefaultValue = "normal";
	public final String PrefsParticleSizeDefaultValue = "medium";
	public final String PrefsParticleQuantityDefaultValue = "medium";
	/**
	 * Rain defaults for the keys declared in the rain group.
	 */
	public final String PrefsRainSpeedDefaultValue = "normal";
	public final String PrefsRainSizeDefaultValue = "medium";
	public final String PrefsRainDensityDefaultValue = "medium";
	public final boolean PrefsRainDefaultValue = false;
	public final boolean PrefsSoundDefaultValue = true;
	public final String PrefsSnowEmitter = "prefs_snow_emitter";
	public final boolean PrefsSnowEmitterDefaultValue = false;

	//STRING PREFERENCES TO STORE SPEED ENUM
	public final String Fast = "fast";
	/**
	 * Stored speed values; Normal equals every "normal" speed default above.
	 */
	public final String Normal  = "normal";
	public final String Slow = "slow";
	//STRING PREFERENCES TO STORE SIZE ENUM
	public final String Large  = "large";
	/**
	 * Stored size values; Medium equals the "medium" size defaults, and Large equals the bubble
	 * and balloon size defaults.
	 */
	public final String Medium  = "medium";
	public final String Small  = "small";
	//STRING PREFERENCES TO STORE QUANTITY ENUM
	public final String Many  = "many";
	/**
	 * Only Many and Few are defined for quantity; the middle level stored by the quantity defaults
	 * is the string "medium", the same as Medium.
	 */
	public final String Few  = "few";

}
