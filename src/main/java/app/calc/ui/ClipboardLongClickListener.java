/*
 * Opens a two-item list dialog on a long press, with copy first and paste second, and hands the
 * chosen index to a ClipboardDialogListener bound to the same calculator.
 */
package app.calc.ui;

import android.view.View;

import com.bribevan.casiocalculator.pro.Basic;
import com.bribevan.casiocalculator.pro.R;

import dialogs.AlertDialogBuilder;
import dialogs.AlertParams;

public final class ClipboardLongClickListener implements View.OnLongClickListener {
    public final Basic calculator;

    public ClipboardLongClickListener(Basic calculator) {
        this.calculator = calculator;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The array order fixes the indices that ClipboardDialogListener acts on: 0 copies, 1
        // pastes.
        String[] option = {
                calculator.getString(R.string.button_copy_text),
                calculator.getString(R.string.button_paste)
        };
        AlertDialogBuilder builder = new AlertDialogBuilder(calculator);
        // Show the copy / paste options as a list dialog
        AlertParams params = builder.params;
        params.items = option;
        params.onClickListener = new ClipboardDialogListener(calculator);

        builder.create().show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
