package androidx.preference;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the preference library's PreferenceCategory: its row is a heading with its title.
 */
public final class PreferenceCategory extends PreferenceGroup {

    @Override
    public View createRow(Context context) {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView heading = new TextView(context);
        heading.setText(title);
        heading.setTypeface(Typeface.DEFAULT_BOLD);
        heading.setPadding(pad, pad, pad, pad / 4);
        heading.setVisibility(title == null ? View.GONE : View.VISIBLE);
        return heading;
    }
}
