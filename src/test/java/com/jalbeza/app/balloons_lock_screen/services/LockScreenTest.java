/*
 * Robolectric tests of ApplicationService and the lock screen it triggers. Creating the service
 * shows a foreground notification and registers an AutoStartLockScreen receiver. From then on, a
 * USER_PRESENT broadcast starts AndroidLauncher as a real lock screen, but only while lock_screen
 * is on and no call is ringing or in progress. The call state is mirrored into is_can_be_locked.
 * Destroying the service unregisters the receiver. An incoming call also finishes a lock screen
 * that is already running.
 */
package com.jalbeza.app.balloons_lock_screen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jalbeza.app.balloons_lock_screen.activities.AndroidLauncher;
import com.jalbeza.app.balloons_lock_screen.activities.AndroidLauncherTest;
import com.jalbeza.app.balloons_lock_screen.receivers.AutoStartLockScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("wallpaper-prefs", Context.MODE_PRIVATE);

    /**
     * This simulates the user unlocking the device and returns the activity that started, or null
     * when none did.
     */
    private Intent unlockDevice() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void serviceRegistersTheReceiverThatStartsTheLockScreenOnUnlock() {
        ServiceController<ApplicationService> controller = Robolectric.buildService(ApplicationService.class).create();
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        // Before lock_screen is switched on, unlocking starts nothing.
        assertNull(unlockDevice());
        prefs.edit().putBoolean("lock_screen", true).commit();
        Intent lockScreen = unlockDevice();
        assertEquals(AndroidLauncher.class.getName(), lockScreen.getComponent().getClassName());
        // The default of true means the assertion passes only if the intent sets IS_PREVIEW to
        // false explicitly.
        assertFalse(lockScreen.getBooleanExtra(AndroidLauncher.IS_PREVIEW, true));

        // A call in progress keeps the lock screen away until the phone is idle again.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The ringing and off-hook states both turn is_can_be_locked off, and the idle state turns
        // it back on.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(prefs.getBoolean("is_can_be_locked", true));
        assertNull(unlockDevice());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(prefs.getBoolean("is_can_be_locked", true));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(prefs.getBoolean("is_can_be_locked", false));
        assertNotNull(unlockDevice());

        // After destroy, no registered receiver may be an AutoStartLockScreen, and unlocking
        // starts nothing.
        controller.destroy();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(wrapper.broadcastReceiver instanceof AutoStartLockScreen);
        }
        assertNull(unlockDevice());
    }

    @Test
    public void anIncomingCallEndsTheRunningLockScreen() {
        // The lock screen is started before the service exists, so the call's effect depends only
        // on the service reacting to the call state.
        AndroidLauncher lockScreen = AndroidLauncherTest.start(false);
        AndroidLauncherTest.startScene();
        Robolectric.buildService(ApplicationService.class).create();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lockScreen.isFinishing());
    }
}
