package A0;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the compat library's alert dialog builder: g_3 holds the dialog's parameters, and
 * a() makes a dialog that lists g_3.l and hands a tap on an item to g_3.n.
 */
public final class f_2 {

    public final Context context;
    public final g.d_2 g_3 = new g.d_2();

    public f_2(Context context) {
        this.context = context;
    }

    public AlertDialog a() {
        return new AlertDialog.Builder(context).setItems(g_3.l, g_3.n).create();
    }
}
