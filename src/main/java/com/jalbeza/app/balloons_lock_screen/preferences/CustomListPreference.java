package com.jalbeza.app.balloons_lock_screen.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/** A single-choice list whose entries the settings screen may relabel (the locked backgrounds). */
public class CustomListPreference extends ListPreference {

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
