package com.google.android.gms.ads;

/** STAND-IN for the ad SDK's banner listener; both callbacks do nothing unless overridden. */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
