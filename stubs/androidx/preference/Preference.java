package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drawables.DrawableLoader;

import preferences.PreferenceClickListener;
import preferences.PreferenceController;

/**
 * Stand-in for the preference library's Preference: notifyChanged() after the title changes,
 * setSummary(summary). Its row shows the icon, the title and the summary.
 */
public class Preference {

    public Context context;
    public PreferenceController preferenceController;
    public PreferenceClickListener onClickListener;
    public CharSequence title;
    public int iconResId;
    public Drawable icon;

    public String key;
    public CharSequence summary;
    public String defaultValue;

    TextView titleView;
    TextView summaryView;

    public void notifyChanged() {
        refresh();
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
        refresh();
    }

    /**
     * Joins the controller; a key with a default value and nothing stored gets the default.
     */
    void attach(PreferenceController controller) {
        preferenceController = controller;
        if (controller != null && key != null && defaultValue != null
                && !controller.getSharedPreferences().contains(key)) {
            persistDefault();
        }
    }

    /**
     * Any Preference stores its default as a string here; the library's base class stores none and
     * leaves that to typed subclasses.
     */
    void persistDefault() {
        persistString(defaultValue);
    }

    void persistString(String value) {
        SharedPreferences.Editor editor = preferenceController.getEditor();
        editor.putString(key, value);
        save(editor);
    }

    void save(SharedPreferences.Editor editor) {
        if (!preferenceController.noCommit) {
            editor.apply();
        }
    }

    public View createRow(Context context) {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        if (icon == null && iconResId != 0) {
            icon = DrawableLoader.load(context, iconResId);
        }
        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        row.addView(iconView, new LinearLayout.LayoutParams(pad * 2, pad * 2));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        titleView = new TextView(context);
        titleView.setTextSize(17);
        summaryView = new TextView(context);
        texts.addView(titleView);
        texts.addView(summaryView);
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.setOnClickListener(v -> performClick());
        refresh();
        return row;
    }

    void refresh() {
        if (titleView != null) {
            titleView.setText(title);
            summaryView.setText(summary);
            // Only null hides the summary here; the library also hides an empty one.
            summaryView.setVisibility(summary == null ? View.GONE : View.VISIBLE);
        }
    }

    public void performClick() {
        // The listener runs before onClick and no enabled check is made; the library ignores
        // disabled rows and runs onClick first.
        if (onClickListener != null) {
            onClickListener.onPreferenceClick(this);
        }
        onClick();
    }

    void onClick() {
    }
}
