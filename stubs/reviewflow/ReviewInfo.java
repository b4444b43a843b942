package reviewflow;

import android.app.PendingIntent;

/**
 * Stand-in for Play Core's review info: the review's confirmation intent, and noOp set when no
 * dialog is to be shown.
 */
public final class ReviewInfo {

    public PendingIntent confirmationIntent;
    public boolean noOp;
}
