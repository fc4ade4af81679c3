package com.camocode.android.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;

/**
 * STAND-IN for the ad network's AdsManager (the real ad service is not rebuilt here).
 * No banner ever loads, an interstitial shows nothing and runs its action at once, and no
 * rewarded ad is available, so a reward always ends in startActionFailed.
 */
public class AdsManager {

    /** No reward is ever loaded; only code among the tests may change this. */
    private static boolean rewardAvailable = false;

    public AdsManager(Context context) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    /** 3 is the ad network's "no fill" error code. */
    public void loadAdmobBanner(Activity activity, RelativeLayout container, AdListener listener) {
        listener.onAdFailedToLoad(3);
    }

    public void showInterstitial(Activity activity, ActionAdListener listener) {
        listener.startAction();
    }

    public boolean checkAdRewardAvailability(Activity activity) {
        return rewardAvailable;
    }

    public void showAdReward(Activity activity, ActionAdRewardListener listener) {
        if (rewardAvailable) {
            listener.startActionSuccess("reward", 1);
        } else {
            listener.startActionFailed();
        }
    }
}
