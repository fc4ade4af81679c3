package com.jalbeza.app.balloons_lock_screen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.jalbeza.app.balloons_lock_screen.R;
import com.jalbeza.lw.opengllw.Const;
import com.jalbeza.lw.opengllw.OpenGLWallpaper;
import com.sun.net.httpserver.HttpServer;

import mailapi.MailApiServer;

import standin.GlStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks that AndroidLauncher waits for the overlay permission before adding its window, and that
 * a PIN reset stores a new temporary PIN and mails it. The static helpers lock the emulated
 * keyguard, grant the permission and start the launcher or its scene, so other tests in the
 * package can reuse them. Preferences go to the same "wallpaper-prefs" file the app reads, written
 * with commit so they are stored before the activity starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("wallpaper-prefs", Context.MODE_PRIVATE);

    /**
     * Lists the overlay windows added through the window manager, told apart from activity windows
     * by their RelativeLayout root.
     */
    static List<View> overlays() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (window instanceof RelativeLayout) overlays.add(window); // activities' own windows are DecorViews
        }
        return overlays;
    }

    /** The lock screen shows over the device's own keyguard (Robolectric's answers null callbacks only then). */
    static void lockDevice() {
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setKeyguardLocked(true);
    }

    /**
     * The preview flag is passed as the IS_PREVIEW extra. The device is locked and the permission
     * granted first, so the overlay is added during setup.
     */
    public static AndroidLauncher start(boolean preview) {
        lockDevice();
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildActivity(AndroidLauncher.class,
                new Intent().putExtra(AndroidLauncher.IS_PREVIEW, preview)).setup().get();
    }

    private static boolean sceneStartedBefore;

    /**
     * Plays the GL thread's first calls (create, resize) on a 1080x1920 screen. Robolectric keeps
     * static fields between tests: Const.prefs, made when the first scene started, is pointed at
     * this test's preferences before any later scene reads it.
     */
    public static void startScene() {
        // The first scene creates Const.prefs itself, so only later starts need the field swapped.
        if (sceneStartedBefore) {
            try {
                Field sharedPrefs = AndroidPreferences.class.getDeclaredField("sharedPrefs");
                sharedPrefs.setAccessible(true);
                sharedPrefs.set(Const.prefs, RuntimeEnvironment.getApplication()
                        .getSharedPreferences("wallpaper-prefs", Context.MODE_PRIVATE));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        GlStandIn.start(1080, 1920);
        sceneStartedBefore = true;
        // One frame is drawn after create and resize, so tests begin from a scene that has already
        // rendered.
        GlStandIn.frame();
    }

    @Test
    public void overlayWaitsForThePermissionThenHoldsTheScene() {
        lockDevice();
        ShadowSettings.setCanDrawOverlays(false);
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        // Even without the permission, the activity window is full-screen, turns the screen on and
        // shows over the lock screen, as a plain application window.
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        assertEquals(flags, launcher.getWindow().getAttributes().flags & flags);
        assertEquals(WindowManager.LayoutParams.TYPE_BASE_APPLICATION, launcher.getWindow().getAttributes().type);
        ShadowActivity.IntentForResult ask = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals(AndroidLauncher.REQUEST_CODE, ask.requestCode);
        // No overlay is added until the permission request comes back granted.
        assertTrue(overlays().isEmpty());

        // A cancelled result adds nothing. A later OK result, once the permission is granted, adds
        // exactly one overlay holding the GL view as its first child.
        shadowOf(launcher).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(overlays().isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(launcher).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(1, overlays().size());
        ViewGroup overlay = (ViewGroup) overlays().get(0);
        assertEquals(((AndroidGraphics) launcher.getGraphics()).getView(), overlay.getChildAt(0));
        assertTrue(launcher.getApplicationListener() instanceof OpenGLWallpaper);
    }

    @Test
    public void pinResetSendsTheNewTemporaryPinByMail() throws Exception {
        Path mails = Files.createTempDirectory("mails");
        // Port 0 lets the system pick a free port. The test later reads the first mail back as
        // mail-1.json from the folder.
        HttpServer server = MailApiServer.start(0, mails);
        try {
            prefs.edit().putString("mail_api_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/")
                    .putString("reset_email", "owner@example.com").commit();
            AndroidLauncher launcher = start(false);
            ViewGroup overlay = (ViewGroup) overlays().get(0);

            launcher.pinReset();
            // A second request while the dialog is open adds nothing, so the overlay holds just
            // the GL view and one dialog.
            launcher.pinReset();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, overlay.getChildCount());
            // Cancelling removes the dialog.
            overlay.findViewById(R.id.cancelButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, overlay.getChildCount());

            launcher.pinReset();
            shadowOf(Looper.getMainLooper()).idle();
            // Sending closes the dialog and stores a four-digit temporary PIN under pin_temp.
            overlay.findViewById(R.id.sendButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, overlay.getChildCount());
            String pin = prefs.getString("pin_temp", "");
            assertTrue(pin, pin.matches("[0-9]{4}"));

            Path mail = mails.resolve("mail-1.json");
            // The mail may arrive after the click returns, so the test polls for its file for up
            // to five seconds (100 checks, 50 ms apart).
            for (int i = 0; i < 100 && !Files.exists(mail); i++) Thread.sleep(50);
            String sent = Files.readString(mail);
            assertTrue(sent, sent.contains("\"to\":\"owner@example.com\""));
            // The PIN must appear in bold in an HTML body sent to the reset address.
            assertTrue(sent, sent.contains("<b>" + pin + "<"));
            assertTrue(sent, sent.contains("\"html\":true"));
        } finally {
            // Stops the server even when an assertion fails, which frees its port.
            server.stop(0);
        }
    }
}
