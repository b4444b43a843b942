/*
 * Click listener for the help row that starts the Help activity from the settings fragment.
 */
package com.bribevan.casiocalculator;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens the Help screen from the help row.
 */
public class HelpClickListener implements Preference.OnPreferenceClickListener {
    private final CalcMenu.SettingsFragment settings;

    public HelpClickListener(CalcMenu.SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // An explicit intent names the Help class, with the fragment's activity as its context.
        // Returning true reports the click as handled.
        settings.startActivity(new Intent(settings.getActivity(), Help.class));
        return true;
    }
}
