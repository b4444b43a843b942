package androidx.preference;

import android.app.AlertDialog;
import android.widget.EditText;

/**
 * Stand-in for the preference library's EditTextPreference: S is the text, y(text) stores it, and
 * a click offers a text field with the XML's input type.
 */
public final class EditTextPreference extends Preference {

    public String S;
    public Object T;
    public int inputType;

    public void y(String text) {
        S = text;
        persistString(text);
    }

    @Override
    void onClick() {
        EditText field = new EditText(a);
        field.setInputType(inputType);
        field.setText(S);
        new AlertDialog.Builder(a)
                .setTitle(g)
                .setView(field)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> y(field.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
