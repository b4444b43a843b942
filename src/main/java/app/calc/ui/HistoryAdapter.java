package app.calc.ui;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bribevan.casiocalculator.pro.HistoryViewer;
import com.bribevan.casiocalculator.pro.R;

import java.util.ArrayList;

/**
 * Lists the HistoryEntry items in the static entries list. entries, viewer and inflater must all
 * be set before the list is shown.
 */
public final class HistoryAdapter extends BaseAdapter {

    /**
     * Static, so every adapter instance shares it; each element must be a HistoryEntry.
     */
    public static ArrayList entries;
    public HistoryViewer viewer;
    public LayoutInflater inflater;

    @Override
    public final int getCount() {
        return entries.size();
    }

    @Override
    public final Object getItem(int i) {
        return entries.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever entries change.
        return i;
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup viewGroup) {
        View view;
        HistoryViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the row root's layout params are not applied.
            view = inflater.inflate(R.layout.history_entry_view, null);
            holder = new HistoryViewHolder();
            holder.expressionView = view.findViewById(R.id.history_expression);
            holder.resultView = view.findViewById(R.id.history_result);
            view.setTag(holder);
        } else {
            view = convertView;
            // A recycled view carries the holder it was tagged with when it was inflated here.
            holder = (HistoryViewHolder) convertView.getTag();
        }
        // Set the text and size for the history expression and result TextViews
        holder.expressionView.setText(((HistoryEntry) entries.get(i)).expression);
        // Sizes in sp follow the user's font scale.
        holder.expressionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        // Enable selection of text in the expression and result TextViews
        holder.expressionView.setTextIsSelectable(true);
        holder.resultView.setText(((HistoryEntry) entries.get(i)).result);
        holder.resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F);
        holder.resultView.setTextIsSelectable(true);
        // Add top and bottom padding to the expression and result TextViews
        holder.expressionView.setPadding(
                0, viewer.getResources().getDimensionPixelSize(R.dimen.history_entry_padding), 0,
                viewer.getResources().getDimensionPixelSize(R.dimen.history_entry_padding));
        holder.resultView.setPadding(
                0, viewer.getResources().getDimensionPixelSize(R.dimen.history_entry_padding), 0,
                viewer.getResources().getDimensionPixelSize(R.dimen.history_entry_padding));
        // Return the view for the current position
        return view;
    }

}
