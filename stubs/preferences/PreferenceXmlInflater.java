package preferences;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.InputType;
import android.view.InflateException;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayDeque;

/**
 * Stand-in for the preference library's XML inflater. Each tag names a class of
 * androidx.preference; its android: attributes give the key, title, summary, icon, default value,
 * and for lists their entries and values.
 */
public final class PreferenceXmlInflater {

    static final String NS = "http://schemas.android.com/apk/res/android";

    public final Context context;
    public final PreferenceController controller;

    public PreferenceXmlInflater(Context context, PreferenceController controller) {
        this.context = context;
        this.controller = controller;
    }

    public PreferenceGroup inflate(XmlResourceParser parser) {
        PreferenceGroup root = null;
        ArrayDeque<Preference> open = new ArrayDeque<>();
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // Only tags under androidx.preference resolve, so a fully qualified tag or an
                    // intent element fails; the library accepts both.
                    Preference pref = (Preference) Class.forName("androidx.preference." + parser.getName())
                            .getDeclaredConstructor().newInstance();
                    read(pref, parser);
                    if (root == null) {
                        root = (PreferenceGroup) pref;
                    } else {
                        ((PreferenceGroup) open.peek()).preferences.add(pref);
                    }
                    open.push(pref);
                } else if (event == XmlPullParser.END_TAG) {
                    open.pop();
                }
            }
        } catch (Exception e) {
            throw new InflateException(parser.getPositionDescription() + ": " + e, e);
        }
        return root;
    }

    private void read(Preference pref, XmlResourceParser parser) {
        pref.context = context;
        pref.key = parser.getAttributeValue(NS, "key");
        pref.title = text(parser, "title");
        pref.summary = text(parser, "summary");
        pref.iconResId = parser.getAttributeResourceValue(NS, "icon", 0);
        pref.defaultValue = parser.getAttributeValue(NS, "defaultValue");
        if (pref instanceof ListPreference) {
            ListPreference list = (ListPreference) pref;
            // A list without entries or entryValues fails on resource 0 here; the library leaves
            // those arrays null.
            list.entries = context.getResources().getTextArray(parser.getAttributeResourceValue(NS, "entries", 0));
            list.entryValues = context.getResources().getTextArray(parser.getAttributeResourceValue(NS, "entryValues", 0));
        } else if (pref instanceof EditTextPreference) {
            ((EditTextPreference) pref).inputType = parser.getAttributeIntValue(NS, "inputType", InputType.TYPE_CLASS_TEXT);
        }
    }

    // A string resource or the attribute's literal text.
    private CharSequence text(XmlResourceParser parser, String name) {
        int resId = parser.getAttributeResourceValue(NS, name, 0);
        return resId != 0 ? context.getText(resId) : parser.getAttributeValue(NS, name);
    }
}
