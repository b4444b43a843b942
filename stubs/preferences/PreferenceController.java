package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceScreen;

/**
 * Stand-in for the preference library's manager: the screen shown, and the default preferences
 * file that the rows store in. While noCommit is set, writes collect in one editor.
 */
public final class PreferenceController {

    public final Context context;
    public PreferenceScreen preferenceScreen;
    public boolean noCommit;
    public SharedPreferences.Editor editor;

    public PreferenceController(Context context) {
        this.context = context;
    }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(defaultSharedPreferencesName(context), Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor() {
        if (!noCommit) {
            return getSharedPreferences().edit();
        }
        if (editor == null) {
            editor = getSharedPreferences().edit();
        }
        return editor;
    }

    public static String defaultSharedPreferencesName(Context context) {
        return context.getPackageName() + "_preferences";
    }
}
