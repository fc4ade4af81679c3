package com.camocode.android.ads.gdpr;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** STAND-IN for the ad library's GDPR consent helper: it only shows a small "GDPR" label in a corner. */
public class GdprHelper {

    public static void addGdprIcon(Activity activity) {
        TextView icon = new TextView(activity);
        icon.setText("GDPR");
        activity.addContentView(icon, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }
}
