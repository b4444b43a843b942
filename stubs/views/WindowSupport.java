package views;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Stand-in for the compat library's window helper: setDecorFitsSystemWindows sets whether the
 * window's decor fits the system windows; false lets the content draw behind the system bars.
 */
public final class WindowSupport {

    public static void setDecorFitsSystemWindows(Window window, boolean fits) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(fits);
        } else {
            View decor = window.getDecorView();
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            int visibility = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(fits ? visibility & ~flags : visibility | flags);
        }
    }
}
