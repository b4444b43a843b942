package preferences;

import androidx.preference.Preference;

/**
 * Stand-in for the preference library's click listener of a preference row.
 */
public interface PreferenceClickListener {

    /**
     * Void here; the library's returns whether the click was handled.
     */
    void onPreferenceClick(Preference pref);
}
