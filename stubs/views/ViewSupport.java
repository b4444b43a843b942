package views;

import android.view.View;

/**
 * Stand-in for the compat library's view helpers.
 */
public final class ViewSupport {

    public static void setOnApplyWindowInsetsListener(View view, InsetsHandler handler) {
        view.setOnApplyWindowInsetsListener(handler);
    }
}
