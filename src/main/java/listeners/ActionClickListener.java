/*
 * Click listener that passes a click to one of Basic's actions, chosen by an integer code fixed at
 * construction.
 */
package listeners;

import android.view.View;

import com.bribevan.casiocalculator.pro.Basic;

/**
 * A click listener that runs one of Basic's actions. Action 4 opens the history.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final int action;
    public final Basic calculator;

    public ActionClickListener(int action, Basic calculator) {
        this.action = action;
        this.calculator = calculator;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed on to viewHistory; a code other than 4 runs nothing.
        if (action == 4) {
            calculator.viewHistory(view);
        }
    }
}
