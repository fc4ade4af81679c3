package com.jalbeza.app.balloons_lock_screen.helpers;

import android.app.KeyguardManager;
import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * Facts about the device's own lock screen and navigation keys that decide how the overlay
 * window is laid out.
 */
public class LockscreenUtil {

    private static LockscreenUtil instance;
    private final KeyguardManager keyguardManager;

    private LockscreenUtil(Context context) {
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    public static synchronized LockscreenUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LockscreenUtil(context.getApplicationContext());
        }
        return instance;
    }

    /** True while the system's standard keyguard is showing. */
    public boolean isStandardKeyguardState() {
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    /** True when the device has on-screen navigation keys instead of hardware ones. */
    public boolean isSoftKeyAvail(Context context) {
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}
