/*
 * Robolectric tests of LauncherActivity's buttons. One test follows the recommended-apps row to
 * CrosspromoActivity and its close button. The other tests follow the pick-lock-screen button
 * through its chain: it asks for GET_ACCOUNTS first, then for the overlay permission, and it opens
 * WallpaperPreferenceActivity only when both are granted. Each step is checked through the intents
 * recorded by ShadowActivity. The permission results are fed back by hand.
 */
package com.jalbeza.app.balloons_lock_screen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.jalbeza.app.balloons_lock_screen.R;
import com.jalbeza.app.balloons_lock_screen.wallpaper.WallpaperPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class LauncherFlowTest {

    /**
     * JUnit creates a new test instance for each test, so every test starts with a freshly set-up
     * LauncherActivity.
     */
    private final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    private final ShadowActivity shadow = shadowOf(launcher);

    @Test
    public void recommendedAppsRowOpensCrosspromoWhoseCloseFinishesIt() {
        launcher.findViewById(R.id.textViewRecommendedAppsHelper).performClick();
        Intent opened = shadow.getNextStartedActivity();
        assertEquals(CrosspromoActivity.class.getName(), opened.getComponent().getClassName());

        CrosspromoActivity crosspromo = Robolectric.buildActivity(CrosspromoActivity.class, opened).setup().get();
        // The list of free apps is expected to have no entries here.
        assertEquals(0, ((ListView) crosspromo.findViewById(R.id.listViewFreeApps)).getAdapter().getCount());
        crosspromo.findViewById(R.id.buttonCloseAds).performClick();
        assertTrue(crosspromo.isFinishing());
    }

    @Test
    public void pickAsksAccountsThenOverlayThenOpensSettings() {
        // The overlay permission starts out denied, so that the flow has to ask for it after the
        // accounts.
        ShadowSettings.setCanDrawOverlays(false);
        pick();
        assertAccountsRequested();

        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The grant is reported back by hand, because Robolectric does not answer the permission
        // request itself.
        launcher.onRequestPermissionsResult(1234, new String[] {Manifest.permission.GET_ACCOUNTS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(AndroidLauncher.REQUEST_CODE, overlay.requestCode);
        // The queue is cleared so that the next assertion sees only the activity started after the
        // overlay result.
        shadow.clearNextStartedActivities();

        ShadowSettings.setCanDrawOverlays(true);
        // Once overlays are allowed, returning from the overlay screen continues to the settings.
        shadow.receiveResult(overlay.intent, 0, null);
        assertEquals(WallpaperPreferenceActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Once both are granted, a pick goes straight through the interstitial stand-in to the settings.
        pick();
        assertEquals(WallpaperPreferenceActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /** Butter Knife's click debouncing re-enables clicks from a task on the main looper. */
    private void pick() {
        launcher.findViewById(R.id.buttonPickLockScreen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertAccountsRequested() {
        // The permission request is recorded both as a started activity and as a
        // started-for-result activity. Both entries are popped so that later checks see only what
        // follows.
        Intent request = shadow.getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertEquals(Manifest.permission.GET_ACCOUNTS,
                request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        shadow.getNextStartedActivityForResult();
    }

    @Test
    public void deniedAccountsStopsTheFlow() {
        pick();
        assertAccountsRequested();
        launcher.onRequestPermissionsResult(1234, new String[] {Manifest.permission.GET_ACCOUNTS},
                new int[] {PackageManager.PERMISSION_DENIED});
        // After a denial, neither queue may hold anything new.
        assertNull(shadow.getNextStartedActivityForResult());
        assertNull(shadow.getNextStartedActivity());
    }
}
