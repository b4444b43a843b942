package app.calc.ui;

import android.view.View;

import com.bribevan.casiocalculator.pro.Basic;
import com.bribevan.casiocalculator.pro.R;

public final class ClipboardLongClickListener implements View.OnLongClickListener {
    public final Basic calculator;

    public ClipboardLongClickListener(Basic calculator) {
        this.calculator = calculator;
    }

    @Override
    public final boolean onLongClick(View _v) {
        final Basic calc = calculator;
        // The order matters: ClipboardDialogListener treats index 0 as copy and index 1 as paste.
        String[] option = {
                calc.getString(R.string.button_copy_text),
                calc.getString(R.string.button_paste)
        };
        A0.f_2 builder = new A0.f_2(calc);
        // Show the copy / paste options as a list dialog
        g.d_2 params = (g.d_2) builder.g_3;
        params.l = option;
        params.n = new ClipboardDialogListener(calc);

        builder.a().show();
        // Returning true consumes the long click.
        return true;
    }
}
