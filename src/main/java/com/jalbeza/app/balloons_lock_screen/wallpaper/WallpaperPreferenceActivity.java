/*
 * Builds the settings screen for the wallpaper and lock screen. It reads and writes the
 * "wallpaper-prefs" SharedPreferences file and, through the Preferences helper, a few lock-screen
 * values. onCreate inflates the preference XML, looks up every Preference by key, seeds summaries
 * and enabled states from the stored values, wires the listeners, then hides some effect entries
 * and starts the banner ad. Stored changes come back through onSharedPreferenceChanged, which
 * refreshes summaries and enables or disables each effect's quantity, size and speed settings.
 * Locked background choices are reverted and offered behind a rewarded-ad dialog that saves an
 * unlock flag. The zippers and keyboards modes are kept mutually exclusive, with keyboards needing
 * a four-digit PIN confirmed twice in setPin; onResume and onPause fall back to zippers when no
 * PIN key exists.
 */
package com.jalbeza.app.balloons_lock_screen.wallpaper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.ads.ActionAdRewardListener;
import com.camocode.android.ads.AdsManager;
import com.camocode.android.crosspromo.AdLocations;
import com.camocode.android.crosspromo.DownloadAdsRx;
import com.jalbeza.app.balloons_lock_screen.Const;
import com.jalbeza.app.balloons_lock_screen.R;
import com.jalbeza.app.balloons_lock_screen.activities.AndroidLauncher;
import com.jalbeza.app.balloons_lock_screen.helpers.Preferences;
import com.jalbeza.app.balloons_lock_screen.preferences.CustomListPreference;
import com.jalbeza.app.balloons_lock_screen.preferences.CustomMultiChoiceListPreference;
import com.jalbeza.app.balloons_lock_screen.services.ApplicationService;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Registers itself as change listener on its own preference file in onCreate and onResume and
 * removes itself in onPause and onDestroy, so stored changes reach onSharedPreferenceChanged only
 * while the screen is in front.
 */
public class WallpaperPreferenceActivity extends PreferenceActivity
        implements Const, com.jalbeza.lw.opengllw.Const,
        SharedPreferences.OnSharedPreferenceChangeListener{
    protected static final String PREFS_NAME = "UNLOCK";
    /**
     * Key under which loadAdrewardWithAction stores the label of the most recently unlocked
     * background, such as "Unlock Background 7".
     */
    protected static final String LAST_UNLOCK = "LAST_UNLOCK";

    /**
     * Filled by ButterKnife.bind in onCreate after setContentView; it stays hidden until the
     * banner reports onAdLoaded.
     */
    @BindView(R.id.bannerContainer)
    RelativeLayout bannerContainer;

    /**
     * Its entries are rebuilt by initializeBackgroundPrefs, which runs again after a successful
     * reward so that unlocked items lose their "Unlock ..." label.
     */
    CustomListPreference backgroundPreference;
    Preference preferenceButtonPreview;
    CheckBoxPreference checkboxPreferenceSetLockScreen;
    SwitchPreference switchPreferenceZippers;
    CustomListPreference zippersPreference;
    CustomListPreference particleQuantityPreference;
    CustomListPreference particleSpeedPreference;
    CustomListPreference particleSizePreference;
    CustomListPreference leavesQuantityPreference;
    CustomListPreference leavesSpeedPreference;
    CustomListPreference leavesSizePreference;
    CustomListPreference butterfliesQuantityPreference;
    CustomListPreference butterfliesSpeedPreference;
    CustomListPreference butterfliesSizePreference;
    CustomListPreference petalsQuantityPreference;
    CustomListPreference petalsSpeedPreference;
    CustomListPreference petalsSizePreference;
    CustomListPreference balloonsQuantityPreference;
    CustomListPreference balloonsSpeedPreference;
    CustomListPreference balloonsSizePreference;
    CustomListPreference bubblesQuantityPreference;
    CustomListPreference bubblesSpeedPreference;
    CustomListPreference bubblesSizePreferece;
    CustomListPreference starsQuantityPreference;
    CustomListPreference starsSpeedPreference;
    CustomListPreference starsSizePreference;
    CustomListPreference snowQuantityPreference;
    CustomListPreference snowSpeedPreference;
    CustomListPreference snowSizePreference;
    SwitchPreference snowEmitPreference;
    SwitchPreference switchPreferenceWaterEffect;
    CustomListPreference scrollPreference;
    /**
     * Both categories are looked up first in initializePreferences; checkGlobalSettings removes
     * entries from the effects category through the fields assigned below.
     */
    PreferenceCategory preferenceCategoryGeneral;
    PreferenceCategory preferenceCategoryEffects;
    SwitchPreference starsPreference;
    CustomMultiChoiceListPreference snowPreference;
    CustomListPreference pendantsPreference;
    CustomListPreference keyboardsPreference;
    Preference preferenceSetEmail;
    Preference preferenceSetPin;
    CustomMultiChoiceListPreference leavesPreference;
    CustomMultiChoiceListPreference bubblesPreference;
    CustomMultiChoiceListPreference petalsPreference;
    CustomMultiChoiceListPreference balloonsPreference;
    CustomMultiChoiceListPreference butterfliesPreference;
    SwitchPreference switchPreferenceKeyboards;
    SwitchPreference switchPreferenceRain;
    CustomListPreference rainDensityPreference;
    CustomListPreference rainSizePreference;
    CustomListPreference rainSpeedPreference;

    /**
     * Shared gate between onSharedPreferenceChanged and the reward callback: while false, the
     * summary refresh and the didSettingsChanged write are skipped, which is how a locked
     * background pick is kept from being applied.
     */
    protected boolean update = true;

    /**
     * Same SharedPreferences object the preference screen writes to, so values read here match
     * what the widgets show.
     */
    SharedPreferences prefs;
    /**
     * Background value captured when the list is opened, before the user picks;
     * onSharedPreferenceChanged restores it when the pick is a locked item.
     */
    protected String currentValue;

    /**
     * Holds the first PIN entry between the two steps of setPin; "new" marks that no first entry
     * exists yet, and because it has three characters it can never equal a four-digit PIN.
     */
    private String typedNewPin = "new";

    SwitchPreference switchPreferenceSound;

    private Context mContext;

    private AdsManager adsManager;
    /**
     * Kept in a field so the button handlers, created before the dialog exists, can dismiss it;
     * each call to showAdRewardsDialog replaces it.
     */
    AlertDialog adRewardsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        adsManager = new AdsManager(this);
        // The file name and mode must be set before addPreferencesFromResource, otherwise the
        // inflated preferences would bind to the default preference file; MODE_MULTI_PROCESS asks
        // the framework to reload the file when another process has written it.
        getPreferenceManager().setSharedPreferencesName("wallpaper-prefs");
        getPreferenceManager().setSharedPreferencesMode(MODE_MULTI_PROCESS);
        addPreferencesFromResource((R.xml.wallpapper_settings));
        // The custom layout is set after the preferences are added and supplies the
        // bannerContainer that ButterKnife binds next.
        setContentView(R.layout.lists_preferences);

        ButterKnife.bind(this);

        prefs = getPreferenceManager().getSharedPreferences();
        // Registered before initializePreferences, so setChecked and setValue calls made during
        // setup that change stored values already arrive in onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Must run before checkGlobalSettings, which removes preferences through the fields this
        // call assigns.
        initializePreferences();

        PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference("recommendedApps");

        // The "recommendedApps" category is handed over together with the settings-screen ad
        // location and the custom_item_ad item layout.
        new DownloadAdsRx(category, this, AdLocations.wallapaper_settings, null, R.layout.custom_item_ad);

        checkGlobalSettings();

        enableAdmob();
    }

    /**
     * Hides the scrolling, bubbles and snow settings from the effects category; their fields stay
     * assigned, so enablePrefsSettings and the init methods still work on the detached preferences
     * without touching the visible list.
     */
    private void checkGlobalSettings() {
        preferenceCategoryEffects.removePreference(scrollPreference);

        preferenceCategoryEffects.removePreference(bubblesPreference);
        preferenceCategoryEffects.removePreference(bubblesQuantityPreference);
        preferenceCategoryEffects.removePreference(bubblesSizePreferece);
        preferenceCategoryEffects.removePreference(bubblesSpeedPreference);

        preferenceCategoryEffects.removePreference(snowPreference);
        preferenceCategoryEffects.removePreference(snowQuantityPreference);
        preferenceCategoryEffects.removePreference(snowSizePreference);
        preferenceCategoryEffects.removePreference(snowSpeedPreference);
        preferenceCategoryEffects.removePreference(snowEmitPreference);
    }

    /**
     * The banner container becomes visible only in onAdLoaded; a failed load leaves it hidden and
     * only logs the error code.
     */
    private void enableAdmob() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adsManager.loadAdmobBanner(WallpaperPreferenceActivity.this, bannerContainer, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        Log.d("AdsManager", "Admob banner failed to load: " + i);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        bannerContainer.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Disable or enable the quantity, size and speed settings of an effect
     *
     */
    private void enablePrefsSettings(String key, boolean enable) {
        // Maps the key to a group index first and then the index to three preferences; any other
        // key becomes -1 and matches no case, so for example
        // updatePrefsAvailability("prefs_background", ...) changes nothing, and the rain, particle
        // and stars keys are not covered either.
        int key_type;
        switch (key) {
            case "prefs_butterflies":
                key_type = 0;
                break;
            case "prefs_leaves":
                key_type = 1;
                break;
            case "prefs_petals":
                key_type = 2;
                break;
            case "prefs_bubbles":
                key_type = 3;
                break;
            case "prefs_balloons":
                key_type = 4;
                break;
            case "prefs_snow":
                key_type = 5;
                break;
            default:
                key_type = -1;
        }
        switch (key_type) {
            case 0:
                butterfliesQuantityPreference.setEnabled(enable);
                butterfliesSizePreference.setEnabled(enable);
                butterfliesSpeedPreference.setEnabled(enable);
                break;
            case 1:
                leavesQuantityPreference.setEnabled(enable);
                leavesSizePreference.setEnabled(enable);
                leavesSpeedPreference.setEnabled(enable);
                break;
            case 2:
                petalsQuantityPreference.setEnabled(enable);
                petalsSizePreference.setEnabled(enable);
                petalsSpeedPreference.setEnabled(enable);
                break;
            case 3:
                bubblesQuantityPreference.setEnabled(enable);
                bubblesSizePreferece.setEnabled(enable);
                bubblesSpeedPreference.setEnabled(enable);
                break;
            case 4:
                balloonsQuantityPreference.setEnabled(enable);
                balloonsSizePreference.setEnabled(enable);
                balloonsSpeedPreference.setEnabled(enable);
                break;
            case 5:
                snowQuantityPreference.setEnabled(enable);
                snowSizePreference.setEnabled(enable);
                snowSpeedPreference.setEnabled(enable);
                break;
        }
    }

    /**
     * Builds the visible labels in the same order as backgroundValues, because setEntries and
     * setEntryValues pair items by index; six listed items are shown as "Unlock Background N"
     * until their unlock flag is true, while their stored value stays the same.
     */
    private void initializeBackgroundPrefs() {
        List<CharSequence> entries = new ArrayList<>();
        List<CharSequence> values = new ArrayList<>();
        backgroundPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_background");
        String[] items = getResources().getStringArray(R.array.backgroundEntries);
        for (String item : items) {
            // The flag key is the same text as the replacement label, which is the key
            // loadAdrewardWithAction writes as true; e.g. with "Unlock Background 4" false the
            // entry at that index reads "Unlock Background 4".
            if (item.equals("Background 4")) {
                if (prefs.getBoolean("Unlock Background 4", false)) {
                    entries.add(item);
                } else {
                    entries.add("Unlock Background 4");
                }
            } else if (item.equals("Background 5")) {
                if (prefs.getBoolean("Unlock Background 5", false)) {
                    entries.add(item);
                } else {
                    entries.add("Unlock Background 5");
                }
            } else if (item.equals("Background 7")) {
                if (prefs.getBoolean("Unlock Background 7", false)) {
                    entries.add(item);
                } else {
                    entries.add("Unlock Background 7");
                }
            } else if (item.equals("Background 8")) {
                if (prefs.getBoolean("Unlock Background 8", false)) {
                    entries.add(item);
                } else {
                    entries.add("Unlock Background 8");
                }
            } else if (item.equals("Background 9")) {
                if (prefs.getBoolean("Unlock Background 9", false)) {
                    entries.add(item);
                } else {
                    entries.add("Unlock Background 9");
                }
            } else if (item.equals("Background 13")) {
                if (prefs.getBoolean("Unlock Background 13", false)) {
                    entries.add(item);
                } else {
                    entries.add("Unlock Background 13");
                }
            } else {
                entries.add(item);
            }
        }
        // Values are copied unchanged, so picking a locked item still stores its real value and
        // onSharedPreferenceChanged spots the lock only by the entry label.
        items = getResources().getStringArray(R.array.backgroundValues);
        for (String item : items){
            values.add(item);
        }
        // Runs when the list is tapped, before a new choice is stored, which makes currentValue
        // the value to fall back to if the pick is locked.
        backgroundPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CustomListPreference thisPreference = (CustomListPreference) findPreference(preference.getKey());
                currentValue = thisPreference.getValue();
                Log.d("Value back: ", currentValue);
                return false;
            }
        });

        backgroundPreference.setEntries(entries.toArray(new CharSequence[entries.size()]));
        backgroundPreference.setEntryValues(values.toArray(new CharSequence[values.size()]));

        // The summary shows the label of the stored value from the list just built, so a locked
        // item that is somehow stored would read with its "Unlock ..." label.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                backgroundPreference.setSummary(backgroundPreference.getEntry());
            }
        });
    }


    /**
     * Sub-setting summaries show the raw stored values with defaults medium, normal and large; the
     * multi-choice summary falls back to "None" when getSummaryEntries is null or empty.
     */
    private void initializeBalloonsPrefs() {
        balloonsPreference = (CustomMultiChoiceListPreference) getPreferenceScreen().findPreference("prefs_balloons");
        balloonsQuantityPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_balloons_quantity");
        balloonsSpeedPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_balloons_speed");
        balloonsSizePreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_balloons_size");

        balloonsQuantityPreference.setSummary(prefs.getString("prefs_balloons_quantity", "medium"));
        balloonsSpeedPreference.setSummary(prefs.getString("prefs_balloons_speed", "normal"));
        balloonsSizePreference.setSummary(prefs.getString("prefs_balloons_size", "large"));

        if (balloonsPreference.getSummaryEntries() != null &&
                !balloonsPreference.getSummaryEntries().equals("")) {
            balloonsPreference.setSummary(balloonsPreference.getSummaryEntries());
        } else {
            balloonsPreference.setSummary("None");
        }

        // A missing key counts as "Random"; "None" disables the three sub-settings, "Random"
        // resets the selection to just Random and enables them, and any other value leaves their
        // enabled state as inflated.
        if (prefs.getString("prefs_balloons", "Random")
                .trim()
                .equals("None")) {
            balloonsPreference.setValue("None");
            enablePrefsSettings("prefs_balloons", false);
        } else if (prefs.getString("prefs_balloons", "Random")
                .trim()
                .equals("Random")) {
            balloonsPreference.setValue("Random");
            ArrayList<String> valuesToStore = new ArrayList<>();
            valuesToStore.add("Random");
            balloonsPreference.storeValues(valuesToStore);
            balloonsPreference.setSummary(balloonsPreference.getSummaryEntries());
            enablePrefsSettings("prefs_balloons", true);
        }
    }

    /**
     * Same pattern as balloons, but the summary fallback is "Random" and only the "None" case
     * changes anything.
     */
    private void initializeBubblesPrefs() {
        bubblesPreference = (CustomMultiChoiceListPreference) getPreferenceScreen().findPreference("prefs_bubbles");
        bubblesQuantityPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_bubbles_quantity");
        bubblesSpeedPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_bubbles_speed");
        bubblesSizePreferece = (CustomListPreference) getPreferenceScreen().findPreference("prefs_bubbles_size");

        bubblesQuantityPreference.setSummary(prefs.getString("prefs_bubbles_quantity", "medium"));
        bubblesSpeedPreference.setSummary(prefs.getString("prefs_bubbles_speed", "normal"));
        bubblesSizePreferece.setSummary(prefs.getString("prefs_bubbles_size", "large"));

        if (bubblesPreference.getSummaryEntries() != null &&
                !bubblesPreference.getSummaryEntries().equals("")) {
            bubblesPreference.setSummary(bubblesPreference.getSummaryEntries());
        } else {
            bubblesPreference.setSummary("Random");
        }

        // Only "None" disables the bubble sub-settings; the default "Random" keeps them enabled.
        if (prefs.getString("prefs_bubbles", "Random")
                .trim()
                .equals("None")) {
            bubblesPreference.setValue("None");
            enablePrefsSettings("prefs_bubbles", false);
        }
    }

    /**
     * The key defaults to "None" here, so on a fresh install the butterfly sub-settings start
     * disabled.
     */
    private void initializeButterfliesPrefs() {
        butterfliesPreference = (CustomMultiChoiceListPreference) getPreferenceScreen().findPreference("prefs_butterflies");
        butterfliesQuantityPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_butterflies_quantity");
        butterfliesSpeedPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_butterflies_speed");
        butterfliesSizePreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_butterflies_size");

        butterfliesQuantityPreference.setSummary(prefs.getString("prefs_butterflies_quantity", "medium"));
        butterfliesSpeedPreference.setSummary(prefs.getString("prefs_butterflies_speed", "normal"));
        butterfliesSizePreference.setSummary(prefs.getString("prefs_butterflies_size", "medium"));

        if (butterfliesPreference.getSummaryEntries() != null &&
                !butterfliesPreference.getSummaryEntries().equals("")) {
            butterfliesPreference.setSummary(butterfliesPreference.getSummaryEntries());
        } else {
            butterfliesPreference.setSummary("None");
        }

        if (prefs.getString("prefs_butterflies", "None")
                .trim()
                .equals("None")) {
            butterfliesPreference.setValue("None");
            enablePrefsSettings("prefs_butterflies", false);
        }
    }

    /**
     * Preview is refused while keyboards mode is stored as on without a PIN (key missing or
     * empty): the PIN dialog opens instead; otherwise AndroidLauncher starts with is_preview set
     * to true.
     */
    private void initializeButtonPreview() {
        preferenceButtonPreview = getPreferenceScreen().findPreference("prefs_button_preview");
        preferenceButtonPreview.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(prefs.getBoolean("prefs_is_keyboards", false) &&
                    prefs.getString("prefs_pin", "").equals("")) {
                    setPin();
                } else {
                    Intent intent = new Intent(WallpaperPreferenceActivity.this, AndroidLauncher.class);
                    intent.putExtra("is_preview", true);
                    startActivity(intent);
                }
                return true;
            }
        });
    }

    /**
     * Shares its change listener with the zippers switch so both modes are switched together.
     */
    private void initializeIsKeyboardsPrefs() {
        switchPreferenceKeyboards = (SwitchPreference) getPreferenceScreen().findPreference("prefs_is_keyboards");
        switchPreferenceKeyboards.setChecked(prefs.getBoolean("prefs_is_keyboards", false));
        switchPreferenceKeyboards.setOnPreferenceChangeListener(prefsCheckBoxListenerZippersKeyboards);
    }

    /**
     * Only syncs the switch with the stored value, default true; the switch persists later changes
     * itself.
     */
    private void initializeIsSoundPrefs() {
        switchPreferenceSound = (SwitchPreference) getPreferenceScreen().findPreference("prefs_is_sound");
        switchPreferenceSound.setChecked(prefs.getBoolean("prefs_is_sound", true));
    }

    /**
     * Zippers default to on, the reverse of keyboards, which matches the fallback applied in
     * onResume and onPause.
     */
    private void initializeIsZippersPrefs() {
        switchPreferenceZippers = (SwitchPreference) getPreferenceScreen().findPreference("prefs_is_zippers");
        switchPreferenceZippers.setChecked(prefs.getBoolean("prefs_is_zippers", true));
        switchPreferenceZippers.setOnPreferenceChangeListener(prefsCheckBoxListenerZippersKeyboards);
    }

    /**
     * The selected keyboard is shown through its entry label rather than the stored value.
     */
    private void initializeKeyboardsPrefs() {
        keyboardsPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_keyboards");
        keyboardsPreference.setSummary(keyboardsPreference.getEntry()); // Let's use summary here to show the selected keyboards

    }

    /**
     * Default "None" disables the leaf sub-settings when nothing has been chosen.
     */
    private void initializeLeavesPrefs() {
        leavesPreference = (CustomMultiChoiceListPreference) getPreferenceScreen().findPreference("prefs_leaves");
        leavesQuantityPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_leaves_quantity");
        leavesSpeedPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_leaves_speed");
        leavesSizePreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_leaves_size");

        leavesQuantityPreference.setSummary(prefs.getString("prefs_leaves_quantity", "medium"));
        leavesSpeedPreference.setSummary(prefs.getString("prefs_leaves_speed", "normal"));
        leavesSizePreference.setSummary(prefs.getString("prefs_leaves_size", "medium"));

        if (leavesPreference.getSummaryEntries() != null &&
                !leavesPreference.getSummaryEntries().equals("")) {
            leavesPreference.setSummary(leavesPreference.getSummaryEntries());
        } else {
            leavesPreference.setSummary("None");
        }

        if (prefs.getString("prefs_leaves", "None")
                .trim()
                .equals("None")) {
            leavesPreference.setValue("None");
            enablePrefsSettings("prefs_leaves", false);
        }
    }

    /**
     * On opening the screen the service is started if the stored flag is on and it is not already
     * running.
     */
    private void initializeLockScreenPrefs() {
        checkboxPreferenceSetLockScreen = (CheckBoxPreference) getPreferenceScreen().findPreference("prefs_set_lock_screen");
        checkboxPreferenceSetLockScreen.setChecked(prefs.getBoolean("prefs_set_lock_screen", false));
        // Reactivate lock screen service if active
        if (!isServiceRunnng(ApplicationService.class) && (prefs.getBoolean("prefs_set_lock_screen", false))) { // If service is not running and user set it to run on begin
            mContext.startService(new Intent(mContext, ApplicationService.class));
        }
        checkboxPreferenceSetLockScreen.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) { // When user clicks on Enable lock screen
                // Store the user selected value
                Preferences.putBoolean(mContext, "lock_screen", (Boolean) newValue);
                // The listener only starts the service; returning true lets the checkbox persist
                // the new value in either case.
                if (!isServiceRunnng(ApplicationService.class) && ((Boolean) newValue)) {
                    mContext.startService(new Intent(mContext, ApplicationService.class));
                }
                return true;
            }
        });
    }

    /**
     * Summaries only; these keys have no group in enablePrefsSettings, so they are never disabled
     * from this screen.
     */
    private void initializeParticlePrefs() {
        particleQuantityPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_particle_quantity");
        particleSpeedPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_particle_speed");
        particleSizePreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_particle_size");
        particleQuantityPreference.setSummary(prefs.getString("prefs_particle_quantity", "medium"));
        particleSpeedPreference.setSummary(prefs.getString("prefs_particle_speed", "normal"));
        particleSizePreference.setSummary(prefs.getString("prefs_particle_size", "medium"));

    }

    /**
     * Summary shows the selected pendant's entry label.
     */
    private void initializePendantsPrefs() {
        pendantsPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_pendants");
        pendantsPreference.setSummary(pendantsPreference.getEntry());
    }

    /**
     * Default "None" disables the petal sub-settings when nothing has been chosen.
     */
    private void initializePetalsPrefs() {
        petalsPreference = (CustomMultiChoiceListPreference) getPreferenceScreen().findPreference("prefs_petals");
        petalsQuantityPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_petals_quantity");
        petalsSpeedPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_petals_speed");
        petalsSizePreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_petals_size");
        petalsQuantityPreference.setSummary(prefs.getString("prefs_petals_quantity", "medium"));
        petalsSpeedPreference.setSummary(prefs.getString("prefs_petals_speed", "normal"));
        petalsSizePreference.setSummary(prefs.getString("prefs_petals_size", "medium"));

        if (petalsPreference.getSummaryEntries() != null &&
                !petalsPreference.getSummaryEntries().equals("")) {
            petalsPreference.setSummary(petalsPreference.getSummaryEntries());
        } else {
            petalsPreference.setSummary("None");
        }

        if (prefs.getString("prefs_petals", "None")
                .trim()
                .equals("None")) {
            petalsPreference.setValue("None");
            enablePrefsSettings("prefs_petals", false);
        }
    }

    /**
     * Every init call runs before the cross-checks below, because those checks and the shared
     * switch listeners use the rain, water, keyboards, PIN and email fields assigned here.
     */
    private void initializePreferences() {
        preferenceCategoryGeneral = (PreferenceCategory) findPreference("prefs_general");
        preferenceCategoryEffects = (PreferenceCategory) findPreference("prefs_effects");

        initializeButtonPreview();
        initializeLockScreenPrefs();
        initializeBackgroundPrefs();
        initializeIsZippersPrefs();
        initializeZippersPrefs();
        initializePendantsPrefs();
        initializeIsKeyboardsPrefs();
        initializeKeyboardsPrefs();
        initializeSetPinPrefs();
        initializeSetEmailPrefs();
        initializeIsSoundPrefs();
        initializeScrollingPrefs();
        initializeWaterPrefs();
        initializeRainPrefs();
        initializeParticlePrefs();
        initializeLeavesPrefs();
        initializeButterfliesPrefs();
        initializePetalsPrefs();
        initializeBalloonsPrefs();
        initializeBubblesPrefs();
        initializeStarsPrefs();
        initializeSnowPrefs();

        // Opens the screen in the state the zippers/keyboards listener would leave: with zippers
        // on, rain and water are unchecked and disabled, and setChecked(false) also persists false
        // for both.
        if (switchPreferenceZippers.isChecked()) {
            switchPreferenceRain.setChecked(false);
            switchPreferenceWaterEffect.setChecked(false);
            switchPreferenceRain.setEnabled(false);
            switchPreferenceWaterEffect.setEnabled(false);
        }
        // Without keyboards mode the PIN and email entries are greyed out, as in the listener's
        // zippers branch.
        if (!switchPreferenceKeyboards.isChecked()) {
            preferenceSetPin.setEnabled(false);
            preferenceSetEmail.setEnabled(false);
        }
    }

    /**
     * Rain uses the water/rain listener, which turns water off when rain is turned on.
     */
    private void initializeRainPrefs() {
        switchPreferenceRain = (SwitchPreference) getPreferenceScreen().findPreference("prefs_rain");
        rainDensityPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_rain_density");
        rainSizePreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_rain_size");
        rainSpeedPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_rain_speed");
        rainDensityPreference.setSummary(prefs.getString("prefs_rain_density", "medium"));
        rainSpeedPreference.setSummary(prefs.getString("prefs_rain_speed", "normal"));
        rainSizePreference.setSummary(prefs.getString("prefs_rain_size", "medium"));

        switchPreferenceRain.setChecked(prefs.getBoolean("prefs_rain", false));
        switchPreferenceRain.setOnPreferenceChangeListener(prefsCheckBoxListenerWaterRain);
    }

    /**
     * Stored default reads "turned off"; this preference is later removed from the screen by
     * checkGlobalSettings.
     */
    private void initializeScrollingPrefs() {
        scrollPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_scrolling");
        scrollPreference.setSummary(prefs.getString("prefs_scrolling", "turned off"));
    }

    /**
     * If the helper store has no reset email, the first device account whose name matches the
     * standard email pattern is saved there; with no matching account nothing is stored.
     */
    private void initializeSetEmailPrefs() {
        preferenceSetEmail = getPreferenceScreen().findPreference("prefs_email");
        if (Preferences.getString(this, "reset_email", "").equals("")) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(this).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    Preferences.putString(this, "reset_email", account.name);
                    break;
                }
            }
        }
        // The summary reads reset_email from prefs, while the lookup above writes through the
        // Preferences helper; onResume later refreshes the summary from the helper value.
        preferenceSetEmail.setSummary(prefs.getString("reset_email", ""));
        preferenceSetEmail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                setEmail();
                return true;
            }
        });
    }

    private void initializeSetPinPrefs() {

        preferenceSetPin = getPreferenceScreen().findPreference("prefs_pin");
        // The summary shows the stored PIN digits, or nothing when none is set.
        preferenceSetPin.setSummary(prefs.getString("prefs_pin", ""));
        preferenceSetPin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                setPin();
                return true;
            }
        });
    }

    /**
     * Snow uses the multi-choice pattern with a "None" default that disables its sub-settings; the
     * emitter switch defaults to off.
     */
    private void initializeSnowPrefs() {

        snowPreference = (CustomMultiChoiceListPreference) getPreferenceScreen().findPreference("prefs_snow");
        snowQuantityPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_snow_quantity");
        snowSpeedPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_snow_speed");
        snowSizePreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_snow_size");
        snowQuantityPreference.setSummary(prefs.getString("prefs_snow_quantity", "medium"));
        snowSpeedPreference.setSummary(prefs.getString("prefs_snow_speed", "normal"));
        snowSizePreference.setSummary(prefs.getString("prefs_snow_size", "medium"));

        if (snowPreference.getSummaryEntries() != null &&
                !snowPreference.getSummaryEntries().equals("")) {
            snowPreference.setSummary(snowPreference.getSummaryEntries());
        } else {
            snowPreference.setSummary("None");
        }

        if (prefs.getString("prefs_snow", "None")
                .trim()
                .equals("None")) {
            snowPreference.setValue("None");
            enablePrefsSettings("prefs_snow", false);
        } else if (prefs.getString("prefs_snow", "None")
                .trim()
                .equals("None")) {
            snowPreference.setValue("None");
            ArrayList<String> valuesToStore = new ArrayList<>();
            valuesToStore.add("None");
            snowPreference.storeValues(valuesToStore);
            snowPreference.setSummary(snowPreference.getSummaryEntries());
            enablePrefsSettings("prefs_snow", true);
        }
        snowEmitPreference = (SwitchPreference) getPreferenceScreen().findPreference("prefs_snow_emitter");
        snowEmitPreference.setChecked(prefs.getBoolean("prefs_snow_emitter", false));
    }

    /**
     * Summaries only; the stars keys have no group in enablePrefsSettings.
     */
    private void initializeStarsPrefs() {
        starsQuantityPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_stars_quantity");
        starsSpeedPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_stars_speed");
        starsSizePreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_stars_size");

        starsQuantityPreference.setSummary(prefs.getString("prefs_stars_quantity", "medium"));
        starsSpeedPreference.setSummary(prefs.getString("prefs_stars_speed", "normal"));
        starsSizePreference.setSummary(prefs.getString("prefs_stars_size", "medium"));
    }

    /**
     * Water shares the rain listener so that at most one of the two is turned on by a user change.
     */
    private void initializeWaterPrefs() {
        switchPreferenceWaterEffect = (SwitchPreference) getPreferenceScreen().findPreference("prefs_water");
        switchPreferenceWaterEffect.setChecked(prefs.getBoolean("prefs_water", false));
        switchPreferenceWaterEffect.setOnPreferenceChangeListener(prefsCheckBoxListenerWaterRain);
    }

    /**
     * The selected zipper is shown through its entry label.
     */
    private void initializeZippersPrefs() {
        zippersPreference = (CustomListPreference) getPreferenceScreen().findPreference("prefs_zippers");
        zippersPreference.setSummary(zippersPreference.getEntry()); // Let's use summary here to show the selected zippers
    }

    /**
     * Linear scan of the services the system reports, comparing fully qualified class names;
     * Integer.MAX_VALUE asks for the whole list, and an empty list returns false.
     */
    private boolean isServiceRunnng(Class<?> serviceClass) { // See if the given service is currently running
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the label whose value matches newValue ignoring case, e.g. values {"low","medium"}
     * with labels {"Low","Medium"} and newValue "MEDIUM" give "Medium"; with no match the summary
     * becomes empty, and the two arrays are read in step by index.
     */
    private void setLabelForCutomListPreferenece(Preference preference, Object newValue) {
        ListPreference listPreference = (ListPreference) preference;
        CharSequence[] entryValues = listPreference.getEntryValues();
        CharSequence[] entries = listPreference.getEntries();
        String label = "";
        for (int i = 0; i < entries.length; i++) {
            CharSequence entry = entries[i];
            CharSequence entryValue = entryValues[i];
            Log.i("opengllw", "Setting: " + entry + " value: " + entryValue);
            if (entryValue.toString().equalsIgnoreCase(newValue.toString())) {
                label = entry.toString();
                break;
            }
        }
        preference.setSummary(label);
    }

    /**
     * Turning water on unchecks rain and the reverse; setChecked does not call change listeners,
     * so this listener is not re-entered, and the new value is then written explicitly before
     * returning true.
     */
    private Preference.OnPreferenceChangeListener prefsCheckBoxListenerWaterRain = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference.getKey().equals("prefs_water") && newValue.toString().equals("true")) {
                switchPreferenceRain.setChecked(false);
            }
            if (preference.getKey().equals("prefs_rain") && newValue.toString().equals("true")) {
                switchPreferenceWaterEffect.setChecked(false);
            }

            // e.g. water switched on: rain is unchecked (persisting false), then prefs_water is
            // stored as true.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(preference.getKey(), Boolean.valueOf(newValue.toString()));
            editor.apply();

            return true;
        }
    };

    /**
     * Disable or enable setting based on zippers or keyboards is active
     *
     */
    private Preference.OnPreferenceChangeListener prefsCheckBoxListenerZippersKeyboards =
    new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Zippers on turns keyboards off and disables and clears water and rain; zippers off
            // with no PIN opens setPin, which cannot be cancelled and is the only path that turns
            // keyboards on in that case.
            if (preference.getKey().equals("prefs_is_zippers") &&
                    newValue.toString().equals("true")) {
                switchPreferenceKeyboards.setChecked(false);
                switchPreferenceWaterEffect.setChecked(false);
                switchPreferenceWaterEffect.setEnabled(false);
                switchPreferenceRain.setChecked(false);
                switchPreferenceRain.setEnabled(false);
                preferenceSetPin.setEnabled(false);
                preferenceSetEmail.setEnabled(false);
            } else if (preference.getKey().equals("prefs_is_zippers") && newValue.toString().equals("false")) {
                // The empty-string default means a missing and an empty PIN are both treated as
                // unset.
                if(prefs.getString("prefs_pin", "").equals("")) {
                    setPin();
                } else {
                    switchPreferenceKeyboards.setChecked(true);
                    switchPreferenceWaterEffect.setEnabled(true);
                    switchPreferenceRain.setEnabled(true);
                    preferenceSetPin.setEnabled(true);
                    preferenceSetEmail.setEnabled(true);
                }
            }
            // Keyboards on needs a PIN first; with one stored, zippers go off and water and rain
            // become available again without being switched on.
            if (preference.getKey().equals("prefs_is_keyboards") &&
                    newValue.toString().equals("true")) {
                if (prefs.getString("prefs_pin", "").equals("")) {
                    setPin();
                } else {
                    switchPreferenceZippers.setChecked(false);
                    switchPreferenceWaterEffect.setEnabled(true);
                    switchPreferenceRain.setEnabled(true);
                    preferenceSetPin.setEnabled(true);
                    preferenceSetEmail.setEnabled(true);
                }
            } else if (preference.getKey().equals("prefs_is_keyboards") &&
                    newValue.toString().equals("false")) {
                switchPreferenceZippers.setChecked(true);
                switchPreferenceWaterEffect.setChecked(false);
                switchPreferenceWaterEffect.setEnabled(false);
                switchPreferenceRain.setChecked(false);
                switchPreferenceRain.setEnabled(false);
                preferenceSetPin.setEnabled(false);
                preferenceSetEmail.setEnabled(false);
            }

            // Stored after the UI updates; returning true lets the switch persist the same value
            // as well.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(preference.getKey(), Boolean.valueOf(newValue.toString()));
            editor.apply();

            return true;
        }
    };

    /**
     * The listener is removed first, so the fallback writes below do not reach
     * onSharedPreferenceChanged.
     */
    protected void onPause() {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        adsManager.onPause(this);
        super.onPause();
        // Only a missing key counts here (an empty string is present); then zippers mode is
        // forced, and the stored flags are rewritten when keyboards is stored as on or missing.
        if (prefs.getString("prefs_pin", null) == null) {
            switchPreferenceKeyboards.setChecked(false);
            switchPreferenceZippers.setChecked(true);
            if (prefs.getBoolean("prefs_is_keyboards", true)) {
                prefs.edit().putBoolean("prefs_is_keyboards", false).apply();
                prefs.edit().putBoolean("prefs_is_zippers", true).apply();
            }
        }
    }

    /**
     * Removing the listener again after onPause has no effect; the ads manager is released before
     * the activity.
     */
    protected void onDestroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        adsManager.onDestroy(this);
        super.onDestroy();
    }

    /**
     * The listener is registered again before the checks, so the fallback writes below do pass
     * through onSharedPreferenceChanged, where the switch keys only cause the didSettingsChanged
     * write.
     */
    protected void onResume() {
        super.onResume();
        prefs.registerOnSharedPreferenceChangeListener(this);
        adsManager.onResume(this);
        // The email summary is refreshed from the helper store, which setEmail and
        // initializeSetEmailPrefs write to.
        if (Preferences.getString(this, "reset_email", null) != null) {
            preferenceSetEmail.setSummary(Preferences.getString(this, "reset_email", null));
        }
        if (prefs.getString("prefs_pin", null) != null) {
            preferenceSetPin.setSummary(prefs.getString("prefs_pin", null));
        } else {
            switchPreferenceKeyboards.setChecked(false);
            switchPreferenceZippers.setChecked(true);
            if (prefs.getBoolean("prefs_is_keyboards", true)) {
                prefs.edit().putBoolean("prefs_is_keyboards", false).apply();
                prefs.edit().putBoolean("prefs_is_zippers", true).apply();
            }
        }
    }

    /**
     * Each change marks didSettingsChanged, but that write is applied only if update is still
     * true; keys with no preference on screen, such as didSettingsChanged or the unlock flags,
     * give a null preference and skip both type checks.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a background change starts out blocked; every other key goes through at once.
        update = !key.equals("prefs_background");

        SharedPreferences.Editor editor = prefs.edit();
        Preference preference = findPreference(key);
        editor.putBoolean("didSettingsChanged", true);

        Log.d("Change: ", "sharedPreferences: " + sharedPreferences + " key: " + key);

        if (preference instanceof CustomListPreference) {
            CustomListPreference thisPreference = (CustomListPreference) findPreference(key);
            Log.d("Value index: ", thisPreference.findIndexOfValue(currentValue) + "");

            // Locked items are recognized by the label of the newly stored value; e.g. choosing
            // the item listed as "Unlock Background 7" gives that name, while "Background 2" goes
            // to the default case.
            String name = thisPreference.getEntry().toString();
            // The new value is kept before the revert below so the reward callback can apply it
            // again after unlocking.
            String newValue = thisPreference.getValue();
            Log.d("opengllw",  "name: " + name);

            switch (name) {
                case "Unlock Background 4":

                    // Both branches first put back the value captured in currentValue; the dialog
                    // is shown only when a rewarded ad is available, otherwise a toast reports the
                    // failure and update stays false.
                    if (checkAvailableAdRewarded()) {
                        thisPreference.setValueIndex(thisPreference.findIndexOfValue(currentValue));
                        showAdRewardsDialog("Unlock Background 4", key, editor, thisPreference, newValue);
                    } else {
                        thisPreference.setValueIndex(thisPreference.findIndexOfValue(currentValue));
                        showToast();
                    }
                    break;
                case "Unlock Background 5":

                    if (checkAvailableAdRewarded()) {
                        thisPreference.setValueIndex(thisPreference.findIndexOfValue(currentValue));
                        showAdRewardsDialog("Unlock Background 5", key, editor, thisPreference, newValue);
                    } else {
                        thisPreference.setValueIndex(thisPreference.findIndexOfValue(currentValue));
                        showToast();
                    }
                    break;
                case "Unlock Background 7":

                    if (checkAvailableAdRewarded()) {
                        thisPreference.setValueIndex(thisPreference.findIndexOfValue(currentValue));
                        showAdRewardsDialog("Unlock Background 7", key, editor, thisPreference, newValue);
                    } else {
                        thisPreference.setValueIndex(thisPreference.findIndexOfValue(currentValue));
                        showToast();
                    }
                    break;
                case "Unlock Background 8":

                    if (checkAvailableAdRewarded()) {
                        thisPreference.setValueIndex(thisPreference.findIndexOfValue(currentValue));
                        showAdRewardsDialog("Unlock Background 8", key, editor, thisPreference, newValue);
                    } else {
                        thisPreference.setValueIndex(thisPreference.findIndexOfValue(currentValue));
                        showToast();
                    }
                    break;
                case "Unlock Background 9":

                    if (checkAvailableAdRewarded()) {
                        thisPreference.setValueIndex(thisPreference.findIndexOfValue(currentValue));
                        showAdRewardsDialog("Unlock Background 9", key, editor, thisPreference, newValue);
                    } else {
                        thisPreference.setValueIndex(thisPreference.findIndexOfValue(currentValue));

                        showToast();
                    }
                    break;
                case "Unlock Background 13":

                    if (checkAvailableAdRewarded()) {
                        thisPreference.setValueIndex(thisPreference.findIndexOfValue(currentValue));
                        showAdRewardsDialog("Unlock Background 13", key, editor, thisPreference, newValue);
                    } else {
                        thisPreference.setValueIndex(thisPreference.findIndexOfValue(currentValue));
                        showToast();
                    }
                    break;
                // An ordinary pick sets update again, so the summary refresh and the
                // didSettingsChanged write go ahead.
                default:
                    update = true;
                    break;
            }

            // For list preferences this refreshes the summary and the group's enabled state; keys
            // with no group in enablePrefsSettings only get the summary.
            if (update) {
                updateCustomListPreference(key);
            }
        }

        // Multi-choice preferences are refreshed regardless of the update flag.
        if (preference instanceof CustomMultiChoiceListPreference) {
            updateCustomMultiChoiceListPreference(key);
        }

        if (update) {
            editor.apply();
        }
    }

    /**
     * Checked before the dialog opens so a user without an available ad sees the toast instead.
     */
    public boolean checkAvailableAdRewarded() {
        return adsManager.checkAdRewardAvailability(this);
    }

    /**
     * On success the unlock flag and LAST_UNLOCK are stored, update is set so the re-entry from
     * setValueIndex passes through, and the entries are rebuilt before the value is restored;
     * without the rebuild the pick would still read "Unlock Background N" and be reverted again.
     */
    public void loadAdrewardWithAction(final String unlock,
                                       final String key,
                                       final SharedPreferences.Editor editor,
                                       final CustomListPreference preference,
                                       final String newValue) {
        adsManager.showAdReward(this, new ActionAdRewardListener() {
            @Override
            public void startActionFailed() {
                // On failure the preference keeps the reverted value and nothing else changes.
                Log.d("Result ", "Failed");
            }

            @Override
            public void startActionSuccess(String s, int index) {
                Log.d("Result ", "Success " + newValue);

                SharedPreferences.Editor unlockEditor = prefs.edit();
                unlockEditor.putBoolean(unlock, true);
                unlockEditor.putString(LAST_UNLOCK, unlock);
                unlockEditor.apply();

                update = true;
                initializeBackgroundPrefs();
                preference.setValueIndex(preference.findIndexOfValue(newValue));
                // This is the editor from the original change, so its pending
                // didSettingsChanged=true is written only once the unlock succeeded.
                editor.apply();

                updateCustomListPreference(key);
            }
        });
    }

    /**
     * The activity finishes only inside the ad callback, so leaving the screen depends on the ads
     * manager calling startAction.
     */
    protected void loadInterstitialEnd() {
        adsManager.showInterstitial(this, new ActionAdListener() {
            @Override
            public void startAction() {
                Log.d("AdsWrapper", "Finish activity");
                finish();
            }
        });
    }

    /**
     * super.onBackPressed is not called; closing is left to loadInterstitialEnd.
     */
    @Override
    public void onBackPressed() {
        loadInterstitialEnd();
    }

    /**
     * Shown when no rewarded ad is available, after the locked pick has already been reverted.
     */
    private void showToast() {
        Toast.makeText(this, "Error! Network or adrewards is unavaiable", Toast.LENGTH_SHORT).show();
    }

    /**
     * OK dismisses and starts the rewarded ad with the pending unlock details; Cancel only
     * dismisses, leaving the value that was put back.
     */
    private void showAdRewardsDialog(final String unlock,
                                     final String key,
                                     final SharedPreferences.Editor editor,
                                     final CustomListPreference preference,
                                     final String newValue) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Unlock background");
        builder.setMessage("Watch Ad to unlock item.");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adRewardsDialog.dismiss();
                loadAdrewardWithAction(unlock, key, editor, preference, newValue);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adRewardsDialog.dismiss();
            }
        });
        // Assigned before show so both click handlers can reach it through the field.
        adRewardsDialog = builder.create();
        adRewardsDialog.show();
    }

    /**
     * The summary is set to the entry label on the UI thread, then updatePrefsAvailability uses
     * the trimmed value, which only matters for keys mapped in enablePrefsSettings.
     */
    private void updateCustomListPreference(String key) {
        CustomListPreference customListPreference = (CustomListPreference) findPreference(key);
        String value = customListPreference.getValue().toString();
        String name = customListPreference.getEntry().toString();

        value = value.trim();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customListPreference.setSummary(customListPreference.getEntry());
            }
        });
        Log.d("opengllw", "New value of " + key + ": " + value + " name: " + name);

        updatePrefsAvailability(key, value);
    }

    /**
     * A trimmed value of "None" disables the group's sub-settings and any other value enables
     * them; e.g. prefs_leaves set to "Random" re-enables the leaf quantity, size and speed
     * settings.
     */
    private void updateCustomMultiChoiceListPreference(String key) {
        CustomMultiChoiceListPreference customMultiChoiceListPreference =
                (CustomMultiChoiceListPreference) findPreference(key);
        customMultiChoiceListPreference.setSummary(customMultiChoiceListPreference.getSummaryEntries());
        String value = customMultiChoiceListPreference.getValue().toString();
        value = value.trim();

        Log.d("opengllw", "New value of " + key + ": " + value);

        updatePrefsAvailability(key, value);

    }

    /**
     * Exact, case-sensitive comparison with "None"; callers trim the value first.
     */
    private void updatePrefsAvailability(String presLabel, String value) {
        enablePrefsSettings(presLabel, !value.equals("None"));
    }

    /**
     * The prefill comes from the helper store or, if that is empty, the first matching account;
     * nothing is saved until a valid address is confirmed with Set.
     */
    void setEmail() {
        final EditText emailEditText = new EditText(this);
        emailEditText.setRawInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailEditText.setMaxEms(1);
        emailEditText.setMaxLines(1);
        emailEditText.setSingleLine(true);
        emailEditText.setText(Preferences.getString(this, "reset_email", ""));
        if (Preferences.getString(this, "reset_email", "").equals("")) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(this).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    emailEditText.setText(account.name);
                    break;
                }
            }
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this).setView(emailEditText)
                .setTitle(R.string.set_email_title).setCancelable(true)
                .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Just to override, so we don't dismiss the dialog
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled
                    }
                });
        final AlertDialog dialog = alert.create();
        dialog.show();
        // The positive button's handler is replaced after show, because getButton returns the
        // button only once the dialog is shown and this keeps the dialog open on invalid input.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field and an address failing the standard email pattern each show a
                // toast and keep the dialog open; a valid one updates the summary, saves through
                // the helper and closes it.
                if (!emailEditText.getText().toString().equals("")) {
                    if (Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()) {
                        String email = emailEditText.getText().toString();
                        preferenceSetEmail.setSummary(email);
                        Preferences.putString(WallpaperPreferenceActivity.this, "reset_email", email);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(WallpaperPreferenceActivity.this, "Email is invalid",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(WallpaperPreferenceActivity.this, "You should set email",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Two-step PIN entry: the length filter and the digits key listener allow up to four digits,
     * and the dialog cannot be cancelled and has no negative button, so it closes only after a
     * confirmed PIN.
     */
    void setPin() {
        final EditText edtPin = new EditText(this);
        edtPin.setRawInputType(InputType.TYPE_CLASS_PHONE);
        edtPin.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(4)
        });
        edtPin.setMaxEms(1);
        edtPin.setMaxLines(1);
        edtPin.setSingleLine(true);
        edtPin.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        AlertDialog.Builder alert = new AlertDialog.Builder(this).setView(edtPin)
                .setTitle(R.string.set_pin_title).setCancelable(false)
                .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Just to override, so we don't dismiss the dialog
                    }
                });
        final AlertDialog dialog = alert.create();
        dialog.show();
        // Replaced after show so the dialog stays open between the two entries and on short input.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = edtPin.getText().toString();
                // e.g. "1234" then "1234": the first is held in typedNewPin and the button reads
                // "Repeat new pin"; the second matches, so the PIN is stored and keyboards mode
                // turned on.
                if (pin.length() == 4) {
                    // A successful match resets the sentinel and switches the screen and stored
                    // flags into keyboards mode, the same state the listener's keyboards branch
                    // produces.
                    if (typedNewPin.equals(pin)) {
                        preferenceSetPin.setSummary(pin);
                        prefs.edit().putString("prefs_pin", pin).apply();
                        typedNewPin = "new";
                        switchPreferenceZippers.setChecked(false);
                        switchPreferenceKeyboards.setChecked(true);
                        switchPreferenceWaterEffect.setEnabled(true);
                        switchPreferenceRain.setEnabled(true);
                        preferenceSetPin.setEnabled(true);
                        preferenceSetEmail.setEnabled(true);
                        prefs.edit().putBoolean("prefs_is_keyboards", true).apply();
                        prefs.edit().putBoolean("prefs_is_zippers", false).apply();
                        dialog.dismiss();
                    } else {
                        // A mismatch on the second step (e.g. "1234" then "5678") clears the
                        // field, restores the Set label and resets the sentinel, so the user
                        // starts over.
                        if (dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().equals("Repeat new pin")) {
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Set");
                            edtPin.setText(null);
                            typedNewPin = "new";
                        } else {
                            // First step: the entry is held and the button relabelled so the next
                            // press counts as the repeat.
                            typedNewPin = pin;
                            edtPin.setText(null);
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Repeat new pin");

                        }
                    }
                } else {
                    // Fewer than four digits only shows a toast; the step reached and typedNewPin
                    // stay unchanged.
                    Toast.makeText(WallpaperPreferenceActivity.this, R.string.four_digits_toast,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

}
