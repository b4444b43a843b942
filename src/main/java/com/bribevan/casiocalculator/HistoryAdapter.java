/*
 * Adapter for the history list. The plain entries supply the adapter's items and count, but each
 * row's text is replaced by its HTML line rendered as styled text. Rows are inflated from the
 * layout resource passed in, which must be a TextView.
 */
package com.bribevan.casiocalculator;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Lists the saved history lines, newest first. Each line is an HTML paragraph written by Basic,
 * shown styled in the row layout's text view.
 */
public class HistoryAdapter extends ArrayAdapter<String> {
    /**
     * Parallel to the entries handed to the superclass: lines[i] is the HTML for row i. It must be
     * at least as long as entries, or getView throws for the extra rows.
     */
    private final String[] lines;

    public HistoryAdapter(Context context, HistoryViewer viewer, int resource, String[] entries, String[] lines) {
        super(context, resource, entries);
        this.lines = lines;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or recycles the row and fills it with entries[position]. The
        // next line replaces that text.
        TextView row = (TextView) super.getView(position, convertView, parent);
        // In legacy mode, each <p> paragraph is rendered with line breaks around it, so code that
        // reads the row text may need to trim it.
        row.setText(Html.fromHtml(lines[position], Html.FROM_HTML_MODE_LEGACY));
        return row;
    }
}
