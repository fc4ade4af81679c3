/*
 * Runs the OpenGLWallpaper renderer as a libGDX live wallpaper with accelerometer and compass
 * input enabled. WallpaperListener passes the launcher's scroll offsets on to OpenGLWallpaper and
 * calls reloadAllEffects each time the wallpaper resumes, while icon drops and preview changes do
 * nothing.
 */
package com.jalbeza.app.balloons_lock_screen.wallpaper;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.jalbeza.app.balloons_lock_screen.Const;
import com.jalbeza.lw.opengllw.OpenGLWallpaper;

public class VideoWallpaperService extends AndroidLiveWallpaperService implements Const {

	@Override
	public void onCreateApplication() {
		super.onCreateApplication();
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = true;
		config.useCompass = true;
		initialize(new WallpaperListener(), config);
	}

	public static class WallpaperListener extends OpenGLWallpaper implements AndroidWallpaperListener {

		@Override
		public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset) {
			// libGDX delivers this callback as offsetChange; every argument is passed on unchanged
			// to OpenGLWallpaper.onOffsetChange.
			super.onOffsetChange(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}

		@Override
		public void resume() {
			super.resume();
			// Back in view: settings changed meanwhile (didSettingsChanged) are shown.
			reloadAllEffects();
		}

		@Override
		public void iconDropped(int x, int y) {
		}

		@Override
		public void previewStateChange(boolean isPreview) {
		}
	}
}
