/*
 * Click listener for the share preference that sends a text pointing to the app's store page. The
 * address is built from the running package name, so every build shares the listing of the package
 * it was installed as. The send is wrapped in a chooser titled with the pref_share string.
 */
package com.bribevan.casiocalculator.pro;

import android.content.Intent;

import androidx.preference.Preference;

import preferences.PreferenceClickListener;

/**
 * Shares the app's store address as plain text through a chooser when the share preference is
 * clicked.
 */
public final class ShareAppClickListener implements PreferenceClickListener {

    public final CalcMenu.SettingsFragment settingsFragment;

    public ShareAppClickListener(CalcMenu.SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onPreferenceClick(Preference pref) {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The plain-text type makes messaging, mail and similar apps offer themselves as targets.
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                + this.settingsFragment.getActivity().getPackageName());
        // A chooser asks for the target app every time instead of using a remembered default.
        this.settingsFragment.startActivity(Intent.createChooser(sendIntent,
                this.settingsFragment.getResources().getText(R.string.pref_share)));
    }
}
