package compat;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Stand-in for the compat library's night-mode switch: mode 1 is off, 2 is on, and any other
 * follows the system. Each CompatActivity applies the mode when it is created.
 */
public final class CompatDelegate {

    public static int defaultNightMode = -1;

    public static void setDefaultNightMode(int mode) {
        defaultNightMode = mode;
    }

    static void applyNightMode(Activity activity) {
        if (defaultNightMode != 1 && defaultNightMode != 2) {
            return;
        }
        Resources res = activity.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | (defaultNightMode == 2 ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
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
