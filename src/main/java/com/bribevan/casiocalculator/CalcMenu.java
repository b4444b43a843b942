/*
 * Builds the calculator's settings screen and applies changed settings. The activity only places
 * SettingsFragment over its content area, and the fragment does the rest. On creation the fragment
 * reads decimal places and the tax rate from the "saved_data" store and the number format from
 * default preferences, builds a formatter, and fills in titles, summaries and click listeners.
 * While the screen is resumed, changes to the default preferences come back through
 * onSharedPreferenceChanged. That method saves the tax rate or relaunches the app so a new format,
 * theme or mirror setting takes effect.
 */
package com.bribevan.casiocalculator;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.calc.ui.NumberFormatter;

import com.bribevan.casiocalculator.pro.R;

import java.util.Locale;

public class CalcMenu extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content makes the fragment fill the whole activity, so no layout
        // file is needed.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * savedDataPrefs holds "dpv" and "rate", which the calculator keeps outside the preference
         * screen; defaultPrefs is the store the preference screen writes to.
         */
        SharedPreferences savedDataPrefs, defaultPrefs;
        int decimalPlaces;
        NumberFormatter formatter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            savedDataPrefs = getActivity().getSharedPreferences("saved_data", 0);
            // A missing "dpv" gives 6, which is also the value shown as the default text below.
            decimalPlaces = savedDataPrefs.getInt("dpv", 6);

            int formatPos;
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            String format = defaultPrefs.getString("format", "0");
            // Maps the stored list value to a position for the second switch: "0" gives standard,
            // "1" gives the Indian English locale, "2" gives the US locale.
            switch (format) {
                case "0":
                    formatPos = 0;
                    break;
                case "1":
                    formatPos = 1;
                    break;
                case "2":
                    formatPos = 2;
                    break;
                default:
                    formatPos = -1;
                    break;
            }
            final int STANDARD = 0, INDIAN = 1, US = 2;
            switch (formatPos) {
                case STANDARD:
                    formatter = new NumberFormatter(decimalPlaces);
                    break;
                case INDIAN:
                    formatter = new NumberFormatter(new Locale("en", "in"), decimalPlaces);
                    break;
                case US:
                    formatter = new NumberFormatter(Locale.US, decimalPlaces);
                    break;
            }

            // This must run before any findPreference call, because the keys looked up below only
            // exist once the XML is loaded.
            addPreferencesFromResource(R.xml.calc_menu);

            Preference aboutPref = findPreference("about");
            aboutPref.setTitle(getString(R.string.app_name) + " " + getString(R.string.app_version));
            aboutPref.setOnPreferenceClickListener(new AboutClickListener(this));

            findPreference("help").setOnPreferenceClickListener(new HelpClickListener(this));

            Preference dpPref = findPreference("decimal_place");
            // For example, dpv 6 shows the default text and dpv 2 shows "2".
            dpPref.setSummary(decimalPlaces == 6 ? getString(R.string.text_default) : String.valueOf(decimalPlaces));
            dpPref.setOnPreferenceClickListener(new DecimalPlaceClickListener(this));

            findPreference("share_app").setOnPreferenceClickListener(new ShareClickListener(this));

            // The rate is stored as a string. It is copied into the tax field so the editor opens
            // with it, and the summary shows it through the formatter at the chosen decimal
            // places.
            String rate = savedDataPrefs.getString("rate", "0");
            EditTextPreference tpPref = (EditTextPreference) findPreference("tax");
            tpPref.setSummary(formatter.formatResult(Double.valueOf(rate)));
            tpPref.setText(rate);

            ListPreference fp = (ListPreference) findPreference("format");
            // A ListPreference has no automatic summary, so the current entry's label is shown by
            // hand here and again when the value changes.
            fp.setSummary(fp.getEntry());

            ListPreference thp = (ListPreference) findPreference("theme");
            thp.setSummary(thp.getEntry());

            // These entries are always removed in this build, whatever the stored settings.
            PreferenceCategory cat = (PreferenceCategory) findPreference("cat1");
            cat.removePreference(findPreference("upgrade"));
            cat.removePreference(findPreference("reward"));
            cat.removePreference(findPreference("ios_app"));
            PreferenceCategory cat3 = (PreferenceCategory) findPreference("cat3");
            cat3.removePreference(findPreference("promo"));

            // The mirror option only applies to right-to-left layouts
            if (getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
                PreferenceCategory cat2 = (PreferenceCategory) findPreference("cat2");
                cat2.removePreference(findPreference("mirror"));
            }
        }

        /**
         * The seven items map to click indices 0 to 6, and the last index stands for the default
         * text. DecimalPlaceSelectListener receives the index.
         */
        public static class DecimalPlacesDialogFragment extends DialogFragment {
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String[] entries = {"0", "1", "2", "3", "4", "5", getString(R.string.text_default)};
                builder.setTitle(R.string.pref_decimal_places);
                builder.setItems(entries, new DecimalPlaceSelectListener(this));
                return builder.create();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Pairs with the registration in onResume, so changes are only handled while the
            // screen is visible.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // An empty text or a lone "." is saved as "0", because Double.valueOf cannot parse
            // either. For example, "" becomes "0" and "7.5" is kept. commit writes synchronously
            // before the summary is reformatted.
            if (key.equals("tax")) {
                EditTextPreference elp = (EditTextPreference) findPreference(key);
                String rate = "0";
                int rateLength = elp.getText().length();
                if (rateLength > 0 && !elp.getText().equals(".")) {
                    rate = elp.getText();
                }
                SharedPreferences.Editor editor = savedDataPrefs.edit();
                editor.putString("rate", rate);
                editor.commit();
                elp.setSummary(formatter.formatResult(Double.valueOf(rate)));
            } else if (key.equals("mirror")) {
                getActivity().finish();
                Intent intent = getActivity().getApplicationContext().getPackageManager().getLaunchIntentForPackage(getActivity().getApplicationContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (key.equals("format")) {
                ListPreference fp = (ListPreference) findPreference(key);
                // The summary is updated before finishing so the new label is already set.
                fp.setSummary(fp.getEntry());
                getActivity().finish();
                Intent intent = getActivity().getApplicationContext().getPackageManager().getLaunchIntentForPackage(getActivity().getApplicationContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (key.equals("theme")) {
                ListPreference thp = (ListPreference) findPreference(key);
                thp.setSummary(thp.getEntry());
                getActivity().finish();
                Intent intent = getActivity().getApplicationContext().getPackageManager().getLaunchIntentForPackage(getActivity().getApplicationContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }

        /**
         * Opens a chooser for a plain-text ACTION_SEND with the store address. It returns true,
         * the value a preference click handler returns to mark a click as handled.
         */
        final boolean share() {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, " http://play.google.com/store/apps/details?id=com.bribevan.casiocalculator ");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.pref_share)));
            return true;
        }
    }
}
