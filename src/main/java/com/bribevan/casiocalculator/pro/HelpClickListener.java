/*
 * Opens the Help activity when its preference is clicked, using the stored settings fragment's
 * activity as the Intent context and that fragment to start it.
 */
package com.bribevan.casiocalculator.pro;

import android.content.Intent;

import androidx.preference.Preference;

import compat.CompatActivity;

import preferences.PreferenceClickListener;

public final class HelpClickListener implements PreferenceClickListener {

    public final CalcMenu.SettingsFragment settingsFragment;

    public HelpClickListener(CalcMenu.SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onPreferenceClick(Preference pref) {

        CompatActivity ctx = this.settingsFragment.getActivity();
        Intent i = new Intent(ctx, Help.class);
        this.settingsFragment.startActivity(i);
    }
}
