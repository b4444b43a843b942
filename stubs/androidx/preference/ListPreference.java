/*
 * indexOfValue has no null check on entryValues, unlike the library's findIndexOfValue, which then
 * returns -1.
 */
package androidx.preference;

import android.app.AlertDialog;

import java.util.Arrays;

/**
 * Stand-in for the preference library's ListPreference: getEntry() is the chosen entry's label; a click
 * offers the entries and stores the chosen one's value.
 */
public final class ListPreference extends Preference {

    public CharSequence[] entries;
    public CharSequence[] entryValues;

    public CharSequence getEntry() {
        int index = indexOfValue();
        return index >= 0 ? entries[index] : null;
    }

    private int indexOfValue() {
        String value = preferenceController.getSharedPreferences().getString(key, defaultValue);
        return Arrays.asList(entryValues).indexOf(value);
    }

    @Override
    void onClick() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(entries, indexOfValue(), (dialog, which) -> {
                    dialog.dismiss();
                    persistString(entryValues[which].toString());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
