package androidx.preference;

import preferences.PreferenceController;

import java.util.ArrayList;

/**
 * Stand-in for the preference library's PreferenceGroup: its children, which it finds, removes
 * and detaches with itself.
 */
public class PreferenceGroup extends Preference {

    public final ArrayList<Preference> preferences = new ArrayList<>();

    public Preference getPreference(int index) {
        return preferences.get(index);
    }

    public boolean removePreference(Preference pref) {
        return preferences.remove(pref);
    }

    /**
     * Finds the preference with this key among the children and their children.
     */
    public Preference findPreference(String key) {
        for (Preference pref : preferences) {
            // A null key gives NullPointerException and the group's own key is skipped; the
            // library throws IllegalArgumentException and also matches the group itself.
            if (key.equals(pref.key)) {
                return pref;
            }
            if (pref instanceof PreferenceGroup) {
                Preference found = ((PreferenceGroup) pref).findPreference(key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void onDetached() {
        attach(null);
    }

    @Override
    void attach(PreferenceController controller) {
        super.attach(controller);
        for (Preference pref : preferences) {
            pref.attach(controller);
        }
    }
}
