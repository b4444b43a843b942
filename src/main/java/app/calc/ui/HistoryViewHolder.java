/*
 * Caches the two text views of one history row so that recycled rows skip the lookups.
 */
package app.calc.ui;

import android.widget.TextView;

public final class HistoryViewHolder {
    public TextView expressionView;
    public TextView resultView;
}
