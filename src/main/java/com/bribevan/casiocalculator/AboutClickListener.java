/*
 * Preference click listener for the about row that accepts every click and does nothing else with
 * it.
 */
package com.bribevan.casiocalculator;

import android.preference.Preference;

/**
 * The about row: its title already shows the app's name and version, so a click is only
 * consumed.
 */
public class AboutClickListener implements Preference.OnPreferenceClickListener {
    public AboutClickListener(CalcMenu.SettingsFragment settings) {
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning true reports the click as handled, so the preference starts no intent or other
        // default action of its own.
        return true;
    }
}
