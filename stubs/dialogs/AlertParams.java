package dialogs;

import android.content.DialogInterface;

/**
 * Stand-in for the compat library's alert dialog parameters: the list's items and their click
 * listener.
 */
public final class AlertParams {

    public CharSequence[] items;
    public DialogInterface.OnClickListener onClickListener;
}
