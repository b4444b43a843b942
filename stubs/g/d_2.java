package g;

import android.content.DialogInterface;

/**
 * Stand-in for the compat library's alert dialog parameters: l the list's items, n their click
 * listener.
 */
public final class d_2 {

    public CharSequence[] l;
    public DialogInterface.OnClickListener n;
}
