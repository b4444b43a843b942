/*
 * Click listener for the decimal places dialog's list. A pick first writes the count to the
 * "saved_data" preferences. It then updates the summary of the settings fragment found in the
 * activity's content area, so the stored value and the shown value stay in step.
 */
package com.bribevan.casiocalculator;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceFragment;

import com.bribevan.casiocalculator.pro.R;

/**
 * Stores the chosen decimal places as "dpv" in "saved_data" and shows it on the row. The list's
 * position is the count: 0 to 5 places, and 6, the last item, the default.
 */
public class DecimalPlaceSelectListener implements DialogInterface.OnClickListener {
    private final CalcMenu.SettingsFragment.DecimalPlacesDialogFragment dialogFragment;

    public DecimalPlaceSelectListener(CalcMenu.SettingsFragment.DecimalPlacesDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = dialogFragment.getActivity();
        // commit writes before returning, so a Basic screen started right after this already reads
        // the new count. Mode 0 keeps the file private to the app.
        activity.getSharedPreferences("saved_data", 0).edit().putInt("dpv", which).commit();
        // CalcMenu puts the settings into the content area.
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // Position 2 shows "2" as the summary, while position 6 shows the localized default text
        // instead of "6".
        settings.findPreference("decimal_place").setSummary(which == 6 ? activity.getString(R.string.text_default) : String.valueOf(which));
    }
}
