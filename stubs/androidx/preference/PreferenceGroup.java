package androidx.preference;

import preferences.PreferenceController;

import java.util.ArrayList;

/**
 * Stand-in for the preference library's PreferenceGroup: O children, z(i) child, A(p) remove,
 * y(key) find, m() detach.
 */
public class PreferenceGroup extends Preference {

    public final ArrayList<Preference> O = new ArrayList<>();

    public Preference z(int index) {
        return O.get(index);
    }

    public boolean A(Preference pref) {
        return O.remove(pref);
    }

    /**
     * Finds the preference with this key among the children and their children.
     */
    public Preference y(String key) {
        for (Preference pref : O) {
            if (key.equals(pref.key)) {
                return pref;
            }
            if (pref instanceof PreferenceGroup) {
                Preference found = ((PreferenceGroup) pref).y(key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void m() {
        attach(null);
    }

    @Override
    void attach(PreferenceController controller) {
        super.attach(controller);
        for (Preference pref : O) {
            pref.attach(controller);
        }
    }
}
