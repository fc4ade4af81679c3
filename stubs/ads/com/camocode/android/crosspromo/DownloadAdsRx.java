package com.camocode.android.crosspromo;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * STAND-IN for the cross-promotion downloader. There is no promotion server, so the list it fills
 * stays empty and no preference is added to the category.
 */
public class DownloadAdsRx {

    public DownloadAdsRx(ListView listView, Context context, AdLocations location) {
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>()));
    }

    public DownloadAdsRx(PreferenceCategory category, Context context, AdLocations location, Object listener, int itemLayout) {
    }
}
