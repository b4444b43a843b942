/*
 * Click listener for the iOS app preference that opens a store search for the app's name, in a
 * browser or any app that handles the link. The name comes from the hosting fragment's app_name
 * string resource, so it is resolved for the device's current language.
 */
package com.bribevan.casiocalculator.pro;

import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import preferences.PreferenceClickListener;

/**
 * Opens the iOS app's store listing when the iOS app preference is clicked. No store id is known,
 * so it opens the store's search for the app's name.
 */
public final class IosAppClickListener implements PreferenceClickListener {

    public final CalcMenu.SettingsFragment settingsFragment;

    public IosAppClickListener(CalcMenu.SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onPreferenceClick(Preference pref) {

        // Uri.encode percent-escapes the name, turning a space into %20, so the whole name stays
        // inside the one search term parameter.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.apple.com/search?term="
                + Uri.encode(this.settingsFragment.getString(R.string.app_name))));
        this.settingsFragment.startActivity(i);
    }
}
