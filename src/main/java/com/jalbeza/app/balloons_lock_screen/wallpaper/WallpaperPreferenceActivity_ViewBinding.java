/*
 * Looks up the bannerContainer view of a WallpaperPreferenceActivity, assigns it to the activity's
 * field, and clears that field again on unbind. The one-argument constructor searches the window's
 * decor view, so it must run after the content view is set; a missing view or one of the wrong
 * type makes findRequiredViewAsType throw.
 */
package com.jalbeza.app.balloons_lock_screen.wallpaper;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbeza.app.balloons_lock_screen.R;

public class WallpaperPreferenceActivity_ViewBinding implements Unbinder {
  private WallpaperPreferenceActivity target;

  public WallpaperPreferenceActivity_ViewBinding(WallpaperPreferenceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WallpaperPreferenceActivity_ViewBinding(WallpaperPreferenceActivity target, View source) {
    this.target = target;

    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.bannerContainer, "field 'bannerContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    WallpaperPreferenceActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bannerContainer = null;
  }
}
