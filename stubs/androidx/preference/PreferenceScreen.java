package androidx.preference;

import preferences.PreferenceController;

/**
 * Stand-in for the preference library's PreferenceScreen, the root of the settings;
 * onAttachedToHierarchy(controller) attaches the whole tree.
 */
public final class PreferenceScreen extends PreferenceGroup {

    public void onAttachedToHierarchy(PreferenceController controller) {
        attach(controller);
    }
}
