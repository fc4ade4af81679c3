package com.jalbeza.app.balloons_lock_screen.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jalbeza.lw.opengllw.tools.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A multi-choice list stored as one string: the chosen values joined by Tools.TYPES_SEPARATOR, the
 * form in which the scene's Tools splits them back into atlas paths, "Random" or "None".
 */
public class CustomMultiChoiceListPreference extends ListPreference {

    private boolean[] checked;

    public CustomMultiChoiceListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private List<String> storedValues() {
        String value = getValue();
        if (value == null) {
            return new ArrayList<>();
        }
        return Arrays.asList(value.split(Tools.TYPES_SEPARATOR));
    }

    /** The labels of the stored values, joined for the summary. */
    public String getSummaryEntries() {
        List<String> labels = new ArrayList<>();
        for (String value : storedValues()) {
            int index = findIndexOfValue(value.trim());
            if (index >= 0) {
                labels.add(getEntries()[index].toString());
            }
        }
        return TextUtils.join(", ", labels);
    }

    public void storeValues(List<String> values) {
        String value = TextUtils.join(Tools.TYPES_SEPARATOR, values);
        if (callChangeListener(value)) {
            setValue(value);
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] values = getEntryValues();
        List<String> stored = storedValues();
        checked = new boolean[values.length];
        for (int i = 0; i < values.length; i++) {
            checked[i] = stored.contains(values[i].toString());
        }
        builder.setMultiChoiceItems(getEntries(), checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
            }
        });
    }

    /** "None" only stands when nothing else is chosen, so the scene never loads it as an atlas. */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (!positiveResult || checked == null) {
            return;
        }
        List<String> values = new ArrayList<>();
        CharSequence[] entryValues = getEntryValues();
        for (int i = 0; i < entryValues.length; i++) {
            if (checked[i] && !entryValues[i].toString().equals("None")) {
                values.add(entryValues[i].toString());
            }
        }
        if (values.isEmpty()) {
            values.add("None");
        }
        storeValues(values);
    }
}
