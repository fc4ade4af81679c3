/*
 * Base activity for the app's screens that ties an AdsManager to the activity lifecycle and adds
 * helpers for alerts, the premium flag and an AdMob banner. onCreate creates the manager, and
 * pause, resume and destroy forward to it. saveData stores the premium flag, and enableAdmob skips
 * the banner while that flag is set.
 */
package com.jalbeza.app.balloons_lock_screen.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.camocode.android.ads.AdsManager;
import com.jalbeza.app.balloons_lock_screen.Const;
import com.jalbeza.app.balloons_lock_screen.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public abstract class BaseActivity extends Activity implements Const {


    /**
     * Created in onCreate, so any subclass must call super.onCreate before any lifecycle method
     * that uses it.
     */
    private AdsManager adsManager;

    protected Button buttonMoreFreeApps = null;

    private AdView adView;

    /**
     * In-memory premium flag; enableAdmob reads it and saveData writes it.
     */
    protected boolean mIsPremium = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adsManager = new AdsManager(this);



    }

    @Override
    public void onDestroy() {
        // Ads are destroyed before the activity's own teardown, while the activity is still valid.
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

    protected void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // A neutral OK button with a null listener only closes the dialog.
        bld.setNeutralButton("OK", null);
        Log.d("landscape-zipper", "Showing alert dialog: " + message);
        bld.create().show();
    }

    protected void saveData(boolean s) {

        mIsPremium = s;

        SharedPreferences.Editor spe = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // commit writes synchronously under the key named by productIdRemoveAds; unlike apply, the
        // value is on disk when the call returns.
        spe.putBoolean(getString(R.string.productIdRemoveAds), mIsPremium).commit();

        Log.d("landscape-zipper", "Saved data: isPremium = " + String.valueOf(mIsPremium) );

        // Saving false only stores the flag; the premium hook and the confirmation alert run only
        // for true.
        if (mIsPremium) {
            fireActivatePremium();
            alert(getString(R.string.confirm_full_version));
        }
    }

    protected void fireActivatePremium() {
        mIsPremium = true;
    }

    protected void enableAdmob(final RelativeLayout layout) {

        // No banner is requested when there is no container or the user is premium.
        if (layout == null || mIsPremium) {

            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adsManager.loadAdmobBanner(BaseActivity.this, layout, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);

                        Log.d("AdsManager", "Admob banner failed to load: "+i);
                        // On failure the container is hidden but keeps its space, because
                        // INVISIBLE still takes part in layout.
                        layout.setVisibility(View.INVISIBLE);

                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        layout.setVisibility(View.VISIBLE);
                        Log.d("AdsManager", "Admob banner loaded");
                    }
                });
            }
        });
    }

}
