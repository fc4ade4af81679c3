package com.jalbeza.app.balloons_lock_screen;

import android.content.Context;
import android.widget.ListView;

import com.camocode.android.crosspromo.AdLocations;
import com.camocode.android.crosspromo.DownloadAdsRx;

/** The recommended-apps list shown on the entry screen, filled by the cross-promo downloader. */
public class InitializeListViewAds extends ListView {

    public InitializeListViewAds(Context context) {
        super(context);
        new DownloadAdsRx(this, context, AdLocations.offerwall);
    }
}
