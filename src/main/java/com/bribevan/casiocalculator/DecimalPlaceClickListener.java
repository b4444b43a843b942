/*
 * Click listener for the decimal places row that opens the decimal places dialog over the settings
 * screen.
 */
package com.bribevan.casiocalculator;

import android.preference.Preference;

/**
 * Offers the decimal places list from the decimal places row.
 */
public class DecimalPlaceClickListener implements Preference.OnPreferenceClickListener {
    private final CalcMenu.SettingsFragment settings;

    public DecimalPlaceClickListener(CalcMenu.SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The dialog is shown through the settings fragment's own fragment manager under the tag
        // "decimal_places". Returning true marks the click handled, so the row does nothing
        // further.
        new CalcMenu.SettingsFragment.DecimalPlacesDialogFragment().show(settings.getFragmentManager(), "decimal_places");
        return true;
    }
}
