package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

/**
 * Stand-in for the preference library's two-state preference: its row carries a switch, and a
 * click stores the other state.
 */
public final class SwitchPreference extends Preference {

    Switch toggle;

    public boolean isChecked() {
        return preferenceController.getSharedPreferences().getBoolean(key, Boolean.parseBoolean(defaultValue));
    }

    @Override
    void persistDefault() {
        persistBoolean(Boolean.parseBoolean(defaultValue));
    }

    void persistBoolean(boolean value) {
        SharedPreferences.Editor editor = preferenceController.getEditor();
        editor.putBoolean(key, value);
        save(editor);
    }

    @Override
    public View createRow(Context context) {
        LinearLayout row = (LinearLayout) super.createRow(context);
        toggle = new Switch(context);
        toggle.setClickable(false);
        toggle.setFocusable(false);
        row.addView(toggle);
        refresh();
        return row;
    }

    @Override
    void refresh() {
        super.refresh();
        if (toggle != null) {
            toggle.setChecked(isChecked());
        }
    }

    @Override
    void onClick() {
        // No change listener is asked before storing; the library's two-state preference asks one
        // first, and that listener can refuse the change.
        persistBoolean(!isChecked());
        refresh();
    }
}
