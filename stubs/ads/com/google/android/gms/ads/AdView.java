package com.google.android.gms.ads;

/** STAND-IN for the ad SDK's banner view; the project only names it as a field type. */
public class AdView {
}
