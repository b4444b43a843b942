package compat;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Stand-in for the compat library's night-mode switch: MODE_NIGHT_NO is off, MODE_NIGHT_YES is on,
 * and any other mode follows the system. Each CompatActivity applies the mode when it is created.
 */
public final class CompatDelegate {

    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;

    public static int defaultNightMode = -1;

    public static void setDefaultNightMode(int mode) {
        // This only stores the mode for activities created later; the compat library also
        // recreates running activities to apply it.
        defaultNightMode = mode;
    }

    static void applyNightMode(Activity activity) {
        if (defaultNightMode != MODE_NIGHT_NO && defaultNightMode != MODE_NIGHT_YES) {
            return;
        }
        Resources res = activity.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | (defaultNightMode == MODE_NIGHT_YES ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        res.updateConfiguration(config, res.getDisplayMetrics());
        // The activity's theme was made before onCreate: apply its style again for the new mode.
        try {
            int theme = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0)
                    .getThemeResource();
            activity.getTheme().applyStyle(theme, true);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
