package com.jalbeza.lw.opengllw;

/** Callbacks from the OpenGLWallpaper ApplicationListener to the hosting application.
 */
public interface GameEventListener {
    /**
     * Callbacks the wallpaper uses to ask the host app for ads and view changes.
     */
    public void showStickezz();
    public void hideStickezz();
    public void loadInterstitial();
    public void loadVideoAds();
    /** Interstitial method */
    public void loadInterstitialWithAction(OpenGLWallpaper wallpaper, boolean isPreview);
    public void removeView();
    public void pinReset();
}
