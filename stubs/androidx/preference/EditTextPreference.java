/*
 * A click shows a plain AlertDialog that never runs onBindEditTextListener, which the library's
 * own dialog calls.
 */
package androidx.preference;

import android.app.AlertDialog;
import android.widget.EditText;

/**
 * Stand-in for the preference library's EditTextPreference: setText(text) stores the text, and a
 * click offers a text field with the XML's input type.
 */
public final class EditTextPreference extends Preference {

    public String text;
    public Object onBindEditTextListener;
    public int inputType;

    public void setText(String text) {
        this.text = text;
        persistString(text);
    }

    @Override
    void onClick() {
        EditText field = new EditText(context);
        field.setInputType(inputType);
        field.setText(text);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(field)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> setText(field.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
