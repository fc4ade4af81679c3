package com.camocode.android.ads;

/** STAND-IN for the ad library's callback run once an interstitial is closed or skipped. */
public interface ActionAdListener {
    void startAction();
}
