/*
 * Home screen that shows the ad list, a banner and a cross-promo link, and starts the lock screen
 * setup. A tap on the pick button runs a chain: account permission, then draw-over-apps
 * permission, then an interstitial, then WallpaperPreferenceActivity. Each permission step may
 * leave the app and come back through onRequestPermissionsResult or onActivityResult, which resume
 * the chain only when the permission was granted. This class keeps its own AdsManager alongside
 * BaseActivity's and forwards lifecycle calls to both.
 */
package com.jalbeza.app.balloons_lock_screen.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.camocode.android.ads.ActionAdListener;
import com.camocode.android.ads.AdsManager;
import com.camocode.android.ads.gdpr.GdprHelper;
import com.jalbeza.app.balloons_lock_screen.InitializeListViewAds;
import com.jalbeza.app.balloons_lock_screen.R;
import com.jalbeza.app.balloons_lock_screen.wallpaper.WallpaperPreferenceActivity;

public class LauncherActivity extends BaseActivity {

    private Context mContext;

    /**
     * A second manager besides BaseActivity's private one; both receive pause, resume and destroy
     * calls.
     */
    private AdsManager adsManager;
    @BindView(R.id.bannerContainer)
    RelativeLayout bannerContainer;
    @BindView(R.id.list_view_box)
    RelativeLayout list_view_box;
    @BindView(R.id.textViewRecommendedAppsHelper)
    RelativeLayout textViewRecommendedAppsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        ButterKnife.bind(this);

        mContext = this;

        adsManager = new AdsManager(this);

        list_view_box.addView(new InitializeListViewAds(this));

        // Has no effect when the user is premium; see BaseActivity.enableAdmob.
        enableAdmob(bannerContainer);

        textViewRecommendedAppsHelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent crosspromoIntent = new Intent(LauncherActivity.this, CrosspromoActivity.class);
                startActivity(crosspromoIntent);
            }
        });

        GdprHelper.addGdprIcon(this);
    }

    @Override
    public void onDestroy() {
        adsManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        adsManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adsManager.onResume(this);
    }
    @OnClick(R.id.buttonPickLockScreen)
    void start() {

        checkAccountPermission();
    }

    private void checkAccountPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                // The result arrives in onRequestPermissionsResult under code 1234.
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 1234);
            } else {
                // Permission is granted.
                checkDrawOverlayPermission();
            }
        } else {
            checkDrawOverlayPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A denied or cancelled request ends the chain silently; the user must tap the button
            // again.
            case 1234: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkDrawOverlayPermission();
                }
                return;
            }

            default: {
                // Other request codes go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    private void checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /* check if we already  have permission to draw over other apps */
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // The request code must match the check in onActivityResult.
                startActivityForResult(intent, AndroidLauncher.REQUEST_CODE);
            } else {
                startPreferencesActivity();
            }
        } else {
            startPreferencesActivity();
        }
    }

    private void startPreferencesActivity(){

        // The preferences screen opens only when the ad manager fires the action callback.
        adsManager.showInterstitial(LauncherActivity.this, new ActionAdListener() {
            @Override
            public void startAction() {
                Intent i = new Intent(LauncherActivity.this, WallpaperPreferenceActivity.class);
                startActivity(i);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Returning from settings without granting the overlay leaves the user on this screen.
            if (requestCode == AndroidLauncher.REQUEST_CODE) {
                if (Settings.canDrawOverlays(this)) {
                    startPreferencesActivity();
                }
            }
        }

    }


}
