package com.camocode.android.crosspromo;

/** STAND-IN for the cross-promotion library's placement names. */
public enum AdLocations {
    offerwall,
    wallapaper_settings
}
