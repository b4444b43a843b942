package dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the compat library's alert dialog builder: params holds the dialog's parameters,
 * and create() makes a dialog that lists params.items and hands a tap on an item to
 * params.onClickListener.
 */
public final class AlertDialogBuilder {

    public final Context context;
    public final AlertParams params = new AlertParams();

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialog create() {
        return new AlertDialog.Builder(context).setItems(params.items, params.onClickListener).create();
    }
}
