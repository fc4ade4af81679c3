/*
 * Wires LauncherActivity to its layout: the constructor looks up three RelativeLayout fields and
 * the pick button by id and hooks the button's click to target.start(), and unbind() undoes all of
 * it once the activity is done with its views.
 */
package com.jalbeza.app.balloons_lock_screen.activities;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalbeza.app.balloons_lock_screen.R;

/**
 * Binds the activity's views by id and routes a click on buttonPickLockScreen to start(). Missing
 * views throw at bind time.
 */
public class LauncherActivity_ViewBinding implements Unbinder {
  private LauncherActivity target;

  private View view_buttonPickLockScreen;

  public LauncherActivity_ViewBinding(LauncherActivity target) {
    // With no root given, the lookup runs over the activity window's decor view, so the layout
    // must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public LauncherActivity_ViewBinding(final LauncherActivity target, View source) {
    this.target = target;

    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.bannerContainer, "field 'bannerContainer'", RelativeLayout.class);
    target.list_view_box = Utils.findRequiredViewAsType(source, R.id.list_view_box, "field 'list_view_box'", RelativeLayout.class);
    target.textViewRecommendedAppsHelper = Utils.findRequiredViewAsType(source, R.id.textViewRecommendedAppsHelper, "field 'textViewRecommendedAppsHelper'", RelativeLayout.class);
    // Kept in a field only so that unbind can remove the listener set on the next line.
    view_buttonPickLockScreen = Utils.findRequiredView(source, R.id.buttonPickLockScreen, "method 'start'");
    // The debouncing listener drops a click that follows another in quick succession, so a double
    // tap does not run start() twice.
    view_buttonPickLockScreen.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.start();
      }
    });
  }

  @Override
  public void unbind() {
    LauncherActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the views be collected along with the activity's window.
    target.bannerContainer = null;
    target.list_view_box = null;
    target.textViewRecommendedAppsHelper = null;
    view_buttonPickLockScreen.setOnClickListener(null);
    view_buttonPickLockScreen = null;
  }
}
