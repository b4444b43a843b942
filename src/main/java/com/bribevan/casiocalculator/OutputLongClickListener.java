/*
 * Long-click listener that passes a long press on Basic's display to Basic's copy / paste dialog.
 */
package com.bribevan.casiocalculator;

import android.view.View;

/**
 * Opens the copy / paste list on a long press of the display.
 */
public class OutputLongClickListener implements View.OnLongClickListener {
    private final Basic basic;

    public OutputLongClickListener(Basic basic) {
        this.basic = basic;
    }

    @Override
    public boolean onLongClick(View view) {
        basic.showCopyPasteDialog();
        // Returning true consumes the long press, so the view's ordinary click does not also fire
        // when the finger lifts.
        return true;
    }
}
