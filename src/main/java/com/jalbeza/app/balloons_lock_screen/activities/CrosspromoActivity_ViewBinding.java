/*
 * Binding class in ButterKnife's shape that fills CrosspromoActivity's two view fields from a root
 * view and clears them again in unbind.
 */
package com.jalbeza.app.balloons_lock_screen.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbeza.app.balloons_lock_screen.R;

public class CrosspromoActivity_ViewBinding implements Unbinder {
  private CrosspromoActivity target;

  public CrosspromoActivity_ViewBinding(CrosspromoActivity target) {
    // Uses the window's decor view as the root, so the views must already exist from
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public CrosspromoActivity_ViewBinding(CrosspromoActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is of another type, naming
    // the field in the message.
    target.listViewFreeApps = Utils.findRequiredViewAsType(source, R.id.listViewFreeApps, "field 'listViewFreeApps'", ListView.class);
    target.buttonCloseAds = Utils.findRequiredViewAsType(source, R.id.buttonCloseAds, "field 'buttonCloseAds'", Button.class);
  }

  @Override
  public void unbind() {
    CrosspromoActivity target = this.target;
    // A second unbind throws, because the target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewFreeApps = null;
    target.buttonCloseAds = null;
  }
}
