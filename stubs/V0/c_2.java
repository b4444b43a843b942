package V0;

import android.app.PendingIntent;

/**
 * Stand-in for Play Core's review info: a the review's confirmation intent, b set when no dialog
 * is to be shown.
 */
public final class c_2 {

    public PendingIntent a;
    public boolean b;
}
