/*
 * Robolectric tests of WallpaperPreferenceActivity, driven through its preferences and the dialogs
 * they open. The helpers click a preference, then type into or pick from the latest AlertDialog,
 * and each of them drains the main looper so that listeners and toasts have run before the
 * asserts. The tests check every summary, the enabling rules between effects and their
 * sub-settings, two-step PIN entry, validation of the reset email, and a background that stays
 * locked until a rewarded ad is available. Results are read back from the shared preferences, the
 * preference summaries and the toasts.
 */
package com.jalbeza.app.balloons_lock_screen.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.camocode.android.ads.AdsManager;
import com.jalbeza.app.balloons_lock_screen.activities.AndroidLauncher;
import com.jalbeza.app.balloons_lock_screen.services.ApplicationService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("wallpaper-prefs", Context.MODE_PRIVATE);

    /**
     * The looper is drained after setup so that work the activity posted during creation, such as
     * filling in summaries, has finished.
     */
    private WallpaperPreferenceActivity open() {
        WallpaperPreferenceActivity activity = Robolectric.buildActivity(WallpaperPreferenceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * This walks the groups depth-first and writes one "key = summary" line per leaf preference,
     * adding " (disabled)" to disabled ones. Groups themselves produce no line.
     */
    private static void summaries(PreferenceGroup group, StringBuilder out) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                summaries((PreferenceGroup) preference, out);
            } else {
                out.append(preference.getKey()).append(" = ").append(preference.getSummary())
                        .append(preference.isEnabled() ? "" : " (disabled)").append('\n');
            }
        }
    }

    private void click(WallpaperPreferenceActivity activity, String key) {
        activity.findPreference(key).performClick(activity.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every dialog these tests open is an AlertDialog, so the latest one shown is the one under
     * test.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * This returns the first EditText found by a depth-first search of the view tree, or null when
     * there is none.
     */
    private static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into the open dialog's field and presses its positive button. */
    private static void enter(String text) {
        field(dialog().getWindow().getDecorView()).setText(text);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(int item) {
        // The click uses a null view, with position and id both equal to the item index.
        dialog().getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyPreferenceShowsItsSummaryAndNoneDisablesAnEffectsSettings() {
        // An account is added so that the email preference has an address to show as its summary.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("owner@example.com", "com.google"));
        // A PIN is stored so that its summary is not empty either.
        prefs.edit().putString("prefs_pin", "2468").commit();
        WallpaperPreferenceActivity activity = open();
        StringBuilder shown = new StringBuilder();
        summaries(activity.getPreferenceScreen(), shown);
        System.out.println(shown);
        // (?s) lets .* run across lines. The match fails the test if any line's summary is "null"
        // or empty, whether or not it is disabled.
        assertFalse(shown.toString(), shown.toString().matches("(?s).* = (null|)( \\(disabled\\))?\n.*"));
        assertTrue(shown.toString().contains("prefs_background = Background 1\n"));
        assertTrue(shown.toString().contains("prefs_email = owner@example.com"));
        // These adjacent lines check both the defaults and that each quantity directly follows its
        // effect.
        assertTrue(shown.toString().contains("prefs_balloons = Random\nprefs_balloons_quantity = medium\n"));
        // With leaves at None, their quantity preference starts disabled.
        assertTrue(shown.toString().contains("prefs_leaves = None\nprefs_leaves_quantity = medium (disabled)\n"));

        // Leaves: choosing "None" together with a type keeps the type only; unchecking it leaves "None".
        click(activity, "prefs_leaves");
        // Toggling item 2 beside the preselected None saves only the type, and the leaf
        // sub-settings become enabled.
        choose(2);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("leaves/type1.pack", prefs.getString("prefs_leaves", null));
        assertEquals("Leaves 1", activity.findPreference("prefs_leaves").getSummary());
        assertTrue(activity.findPreference("prefs_leaves_size").isEnabled());
        click(activity, "prefs_leaves");
        // Toggling the same item off again leaves the value at "None", which disables the
        // sub-settings once more.
        choose(2);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("None", prefs.getString("prefs_leaves", null));
        assertFalse(activity.findPreference("prefs_leaves_size").isEnabled());
        // Any saved change raises the flag that makes the scene reload its effects.
        assertTrue(prefs.getBoolean("didSettingsChanged", false));
    }

    @Test
    public void pinIsEnteredTwiceAndSavingTurnsTheKeyboardOn() {
        WallpaperPreferenceActivity activity = open();
        // The zipper is on by default, and water is disabled unless keyboard mode is on.
        assertTrue(prefs.getBoolean("prefs_is_zippers", false));
        assertFalse(activity.findPreference("prefs_water").isEnabled());
        click(activity, "prefs_is_keyboards");
        // Two digits are rejected with a toast, and the PIN dialog stays open for another try.
        enter("12");
        assertEquals("The PIN must have 4 digits", ShadowToast.getTextOfLatestToast());
        enter("1234");
        assertEquals("Repeat new pin", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // A repeat that does not match sends the dialog back to its first step, whose button reads
        // "Set".
        enter("9999");
        assertEquals("Set", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        enter("1234");
        // A new PIN entered twice is saved, keyboard mode is switched on and the zipper is
        // switched off.
        enter("1234");
        assertFalse(dialog().isShowing());
        assertEquals("1234", prefs.getString("prefs_pin", null));
        assertTrue(prefs.getBoolean("prefs_is_keyboards", false));
        assertFalse(prefs.getBoolean("prefs_is_zippers", true));
        assertEquals("1234", activity.findPreference("prefs_pin").getSummary());

        // Keyboard mode: water and rain exclude each other; the zipper turns the keyboard off again.
        click(activity, "prefs_rain");
        // Water and rain exclude each other, so turning water on turns rain off.
        click(activity, "prefs_water");
        assertTrue(prefs.getBoolean("prefs_water", false));
        assertFalse(prefs.getBoolean("prefs_rain", true));
        click(activity, "prefs_rain");
        assertFalse(prefs.getBoolean("prefs_water", true));
        // Turning the zipper on switches keyboard mode and rain off, and disables both rain and
        // the PIN.
        click(activity, "prefs_is_zippers");
        assertFalse(prefs.getBoolean("prefs_is_keyboards", true));
        assertFalse(prefs.getBoolean("prefs_rain", true));
        assertFalse(activity.findPreference("prefs_rain").isEnabled());
        assertFalse(activity.findPreference("prefs_pin").isEnabled());
    }

    @Test
    public void resetEmailIsPrefilledAndOnlyAValidOneIsStored() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("owner@example.com", "com.google"));
        prefs.edit().putString("prefs_pin", "2468").putBoolean("prefs_is_keyboards", true).putBoolean("prefs_is_zippers", false).commit();
        WallpaperPreferenceActivity activity = open();
        click(activity, "prefs_email");
        // The dialog opens prefilled with the device account's address.
        assertEquals("owner@example.com", field(dialog().getWindow().getDecorView()).getText().toString());
        // Both an empty entry and an invalid address are refused with their own toasts, and the
        // dialog stays open.
        enter("");
        assertEquals("You should set email", ShadowToast.getTextOfLatestToast());
        enter("not-an-address");
        assertEquals("Email is invalid", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        enter("me@example.org");
        assertFalse(dialog().isShowing());
        // The accepted address is stored under reset_email and also becomes the preference's
        // summary.
        assertEquals("me@example.org", prefs.getString("reset_email", null));
        assertEquals("me@example.org", activity.findPreference("prefs_email").getSummary());
    }

    @Test
    public void lockedBackgroundNeedsARewardedAd() throws Exception {
        WallpaperPreferenceActivity activity = open();
        // Index 3 is a locked background, which its entry label shows.
        assertEquals("Unlock Background 4", backgroundEntry(activity, 3));
        click(activity, "prefs_background");
        choose(3);
        // Without a rewarded ad, picking the locked item shows an error and keeps the previous
        // background.
        assertEquals("Error! Network or adrewards is unavaiable", ShadowToast.getTextOfLatestToast());
        assertEquals("backgrounds/background_1.jpg", prefs.getString("prefs_background", null));
        click(activity, "prefs_background");
        // Item 1 is not locked, so it is saved straight away.
        choose(1);
        assertEquals("backgrounds/background_2.jpg", prefs.getString("prefs_background", null));
        assertEquals("Background 2", activity.findPreference("prefs_background").getSummary());

        // Only here, among the tests, does the ad stand-in have a rewarded ad.
        Field reward = AdsManager.class.getDeclaredField("rewardAvailable");
        reward.setAccessible(true);
        reward.set(null, true);
        try {
            click(activity, "prefs_background");
            choose(3);
            // The positive button confirms watching the ad.
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The unlock is stored under the entry's locked label, and the entry then reads as a
            // normal background.
            assertTrue(prefs.getBoolean("Unlock Background 4", false));
            assertEquals("backgrounds/background_4.jpg", prefs.getString("prefs_background", null));
            assertEquals("Background 4", backgroundEntry(activity, 3));
        } finally {
            reward.set(null, false);
        }
    }

    private static String backgroundEntry(WallpaperPreferenceActivity activity, int index) {
        return ((ListPreference) activity.findPreference("prefs_background")).getEntries()[index].toString();
    }

    @Test
    public void lockScreenPreviewAndBack() {
        WallpaperPreferenceActivity activity = open();
        click(activity, "prefs_set_lock_screen");
        // Setting the lock screen stores lock_screen and starts ApplicationService.
        assertTrue(prefs.getBoolean("lock_screen", false));
        assertEquals(ApplicationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        click(activity, "prefs_button_preview");
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), preview.getComponent().getClassName());
        // The settings screen launches AndroidLauncher as a preview.
        assertTrue(preview.getBooleanExtra(AndroidLauncher.IS_PREVIEW, false));

        // Keyboard mode without a PIN: the preview asks for the PIN first.
        prefs.edit().putBoolean("prefs_is_keyboards", true).commit();
        click(activity, "prefs_button_preview");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(dialog().isShowing());

        // Pressing back closes the settings screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
