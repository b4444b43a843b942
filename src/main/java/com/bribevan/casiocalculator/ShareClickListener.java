/*
 * Click listener for the share row that hands the click to the settings fragment's share method.
 */
package com.bribevan.casiocalculator;

import android.preference.Preference;

/**
 * Shares the app from the share row.
 */
public class ShareClickListener implements Preference.OnPreferenceClickListener {
    private final CalcMenu.SettingsFragment settings;

    public ShareClickListener(CalcMenu.SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // share()'s boolean is returned as it is, so it decides whether the preference counts the
        // click as handled.
        return settings.share();
    }
}
