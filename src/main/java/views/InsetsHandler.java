/*
 * Window-insets listener whose behaviour is chosen by an integer code fixed at construction. For
 * code 9, each dispatch of insets turns the system bars' insets into the view's padding.
 */
package views;

import android.view.View;
import android.view.WindowInsets;

/**
 * A window-insets listener. Action 9 pads its view by the system bars' insets, so a screen that
 * draws edge to edge keeps its content clear of the bars.
 */
public final class InsetsHandler implements View.OnApplyWindowInsetsListener {

    public final int action;

    public InsetsHandler(int action) {
        this.action = action;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        if (action == 9) {
            // The four insets replace the view's whole padding, so any padding set in the layout
            // is lost. A later dispatch with new insets, for example after rotation, sets the
            // padding again.
            view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
        // The insets are returned unconsumed, so the view's children still receive them.
        return insets;
    }
}
