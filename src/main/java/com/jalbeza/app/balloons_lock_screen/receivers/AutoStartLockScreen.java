/*
 * Opens the lock screen activity each time the user unlocks the device, but only when the lock
 * screen is switched on in preferences and the "is_can_be_locked" flag, which ApplicationService
 * clears during calls, still allows it.
 */
package com.jalbeza.app.balloons_lock_screen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalbeza.app.balloons_lock_screen.activities.AndroidLauncher;
import com.jalbeza.app.balloons_lock_screen.helpers.Preferences;

public class AutoStartLockScreen extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
        // Any other action does nothing here, including the boot action that ApplicationService
        // also registers this receiver for.
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            if (Preferences.getBoolean(context, "lock_screen", false)) {
                // The default of true lets the lock screen show before any call state has been
                // recorded.
                if (Preferences.getBoolean(context, "is_can_be_locked", true)) {
                    Intent i = new Intent(context, AndroidLauncher.class);
                    // A receiver context has no activity task, so NEW_TASK is required; CLEAR_TASK
                    // replaces any lock screen task already open.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("is_preview", false);
                    context.startActivity(i);
                }
            }
        }
    }
}
