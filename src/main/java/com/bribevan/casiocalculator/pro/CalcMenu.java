/*
 * Settings screen for the calculator. onCreate chooses night or day mode from the stored theme
 * before the activity is built, then puts a new SettingsFragment into R.id.content. The fragment
 * inflates R.xml.settings as its root screen and reads the default settings preferences and the
 * separate "saved_data" file. It builds a NumberFormatter from the format and decimal-place
 * settings, then fills in summaries, click listeners and removals. Between onResume and onPause it
 * listens for preference changes, keeping list summaries current and copying the tax value into
 * saved_data as "rate".
 */
package com.bribevan.casiocalculator.pro;

import drawables.DrawableLoader;

import support.FragmentCoordinator;
import support.FragmentTransactionRecord;
import theme.ThemeHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import app.calc.ui.NumberFormatter;

import tint.DrawableTinter;

import compat.CompatActivity;
import compat.CompatDelegate;

import preferences.PreferenceController;
import preferences.PreferenceHostFragment;
import preferences.PreferenceXmlInflater;

import java.util.Locale;

public class CalcMenu extends CompatActivity {

    /**
     * Holds the two preference files and the formatter built in onCreatePreferences;
     * onSharedPreferenceChanged uses savedDataPrefs and numberFormatter, so they must be set there
     * first.
     */
    public static class SettingsFragment
            extends PreferenceHostFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        public SharedPreferences settingsPrefs;
        /**
         * Separate "saved_data" file; its "rate" key holds the tax value shown in the tax
         * preference.
         */
        public SharedPreferences savedDataPrefs;
        /**
         * Parsed from the "decimal_place" string setting and passed to whichever NumberFormatter
         * constructor is chosen.
         */
        public int decimalPlaces;
        public NumberFormatter numberFormatter;

        @Override
        public final void onPause() {
            called = true;
            // Unregisters on the current root screen's controller preferences, the same object
            // onResume registers on, so each pause undoes the registration made on resume.
            PreferenceController screenManager = preferenceController.preferenceScreen.preferenceController;
            SharedPreferences screenPrefs = screenManager != null ? screenManager.getSharedPreferences() : null;
            screenPrefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public final void onResume() {
            called = true;
            // Paired with onPause: preference changes reach onSharedPreferenceChanged only while
            // the fragment is resumed.
            PreferenceController screenManager = preferenceController.preferenceScreen.preferenceController;
            SharedPreferences screenPrefs = screenManager != null ? screenManager.getSharedPreferences() : null;
            screenPrefs.registerOnSharedPreferenceChangeListener(this);
        }

        /**
         * Inflates R.xml.settings by hand, installs it as the root screen, then configures
         * individual preferences. The steps after the inflation block read from the installed
         * screen, so they must stay after it.
         */
        @Override
        public final void onCreatePreferences(String rootKey) {
            PreferenceController preferenceManager = this.preferenceController;
            if(preferenceManager == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            } else {
                Context context = this.requireContext();
                // While noCommit is set during inflation, writes collect in the controller's
                // editor; they are applied once after the screen is attached, and only then is the
                // flag cleared.
                preferenceManager.noCommit = true;
                PreferenceXmlInflater xmlPreferenceParser = new PreferenceXmlInflater(context, preferenceManager);
                XmlResourceParser parser = context.getResources().getXml(R.xml.settings);

                PreferenceGroup preferenceScreen;
                try {
                    preferenceScreen = xmlPreferenceParser.inflate(parser);
                } finally {
                    // Closed in finally so the XML parser is released even when inflate throws.
                    parser.close();
                }

                PreferenceScreen inflatedScreen = (PreferenceScreen)preferenceScreen;
                inflatedScreen.onAttachedToHierarchy(preferenceManager);
                SharedPreferences.Editor editor = preferenceManager.editor;
                if(editor != null) {
                    editor.apply();
                }

                preferenceManager.noCommit = false;
                Preference rootPreference = inflatedScreen;
                // A non-null rootKey selects a nested screen from the inflated tree; a key that is
                // missing or names anything other than a PreferenceScreen raises
                // IllegalArgumentException.
                if(rootKey != null) {
                    rootPreference = inflatedScreen.findPreference(rootKey);
                    if(!(rootPreference instanceof PreferenceScreen)) {
                        throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
                    }
                }

                PreferenceScreen rootScreen = (PreferenceScreen)rootPreference;
                PreferenceController manager = this.preferenceController;
                PreferenceGroup currentScreen = manager.preferenceScreen;
                // Installing the same screen again does nothing. Otherwise the old screen is
                // detached, the new one stored, and message 1 is sent only when initDone is set
                // and none is queued, so at most one is pending.
                if(rootScreen != currentScreen) {
                    if(currentScreen != null) {
                        currentScreen.onDetached();
                    }

                    manager.preferenceScreen = rootScreen;
                    if(rootScreen != null) {
                        this.havePreferences = true;
                        if(this.initDone && !this.handler.hasMessages(1)) {
                            this.handler.obtainMessage(1).sendToTarget();
                        }
                    }
                }
            }
            
            // SharedPreferences
            savedDataPrefs = getActivity().getSharedPreferences("saved_data", Context.MODE_PRIVATE);
            
            // Uses the controller's default file name, the same file onCreate reads the theme
            // from.
            settingsPrefs = getActivity().getApplicationContext().getSharedPreferences(PreferenceController.defaultSharedPreferencesName(getActivity().getApplicationContext()), Context.MODE_PRIVATE);
        
            // get theme preference
            String theme = settingsPrefs.getString("theme", "default");
            int themePos = ThemeHelper.fromName(theme);
        
            // Theme index 6 is also the case that sets night mode in onCreate; here every icon in
            // the tree gets the color 0xffeeeeee.
            if(themePos == 6) {//tint preference icons for the dark theme
                int color = (themePos == 6) ? 0xffeeeeee : 0xff121212;
                tintPreferenceIcons(this.preferenceController.preferenceScreen, color);
            }
            
            // decimal places
            decimalPlaces = Integer.parseInt(settingsPrefs.getString("decimal_place", "6"));
            
            // digits format
            String format = settingsPrefs.getString("format", "0");
        
            // "0" uses the formatter's locale-free constructor, "1" the English/India locale and
            // "2" Locale.US, all with the same decimal places; any other code leaves
            // numberFormatter as it was.
            switch(format) {

                case "0":
                    numberFormatter = new NumberFormatter(decimalPlaces);
                    break;

                case "1":
                    numberFormatter = new NumberFormatter(new Locale("en", "in"), decimalPlaces);
                    break;

                case "2":
                    numberFormatter = new NumberFormatter(Locale.US, decimalPlaces);
                    break;
            }
            
            //about app
            CharSequence shortVersion = getString(R.string.app_name) + " " + getString(R.string.app_version);
            Preference aboutPref = findPreference("about");
            // The title is reassigned and notifyChanged() called only when it differs from the
            // current text.
            if(!TextUtils.equals(shortVersion, aboutPref.title)) {
                aboutPref.title = shortVersion;
                aboutPref.notifyChanged();
            }
            
            // help
            findPreference("help").onClickListener = new HelpClickListener(this);
            
            // Share
            findPreference("share_app").onClickListener = new ShareAppClickListener(this);
            
            // other app
            findPreference("ios_app").onClickListener = new IosAppClickListener(this);
            
            // Tax
            String tax = savedDataPrefs.getString("rate", "0");
            // The tax shown comes from saved_data, not from the preference's own text. "rate"
            // defaults to "0" and is parsed with Double.valueOf for the formatted summary. The raw
            // string is copied into the edit field.
            EditTextPreference taxPref = (EditTextPreference)findPreference("tax");
            taxPref.setSummary(numberFormatter.formatResult(Double.valueOf(tax)));
            taxPref.setText(tax);
            taxPref.onBindEditTextListener = new NoOpPreferenceListener();
            
            // Format
            ListPreference list = (ListPreference)findPreference("format");
            // Each list's summary shows the label of its selected entry; onSharedPreferenceChanged
            // repeats this whenever the value changes.
            list.setSummary(list.getEntry());
        
            // Theme
            list = (ListPreference)findPreference("theme");
            list.setSummary(list.getEntry());
        
            // Decimal places
            list = (ListPreference)findPreference("decimal_place");
            list.setSummary(list.getEntry());
        
            //  Pricing
            list = (ListPreference)findPreference("pricing");
            list.setSummary(list.getEntry());
        
            ((PreferenceCategory)findPreference("cat1")).removePreference(findPreference("ios_app"));
            ((PreferenceCategory)findPreference("cat3")).removePreference(findPreference("promo"));
        
            // remove category
            PreferenceCategory cat = (PreferenceCategory)findPreference("cat4");
            // The whole cat4 category is removed from the root screen itself rather than from a
            // parent category.
            this.preferenceController.preferenceScreen.removePreference(cat);
            
            // mirror option only for right-to-left layouts
            if(getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
                ((PreferenceCategory)findPreference("cat2")).removePreference(findPreference("mirror"));
            }
        }

        /**
         * Tax text that is empty or a lone "." becomes "0", so "." saves "0" and "12.5" saves
         * "12.5". The value is committed synchronously to saved_data and then reformatted as the
         * summary.
         */
        @Override
        public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if(key.equals("tax")) {
                EditTextPreference taxPref = (EditTextPreference)findPreference(key);
                String tax = "0";
                if(taxPref.text.length() > 0 && !taxPref.text.equals(".")) {
                    tax = taxPref.text;
                }

                SharedPreferences.Editor editor = savedDataPrefs.edit();
                editor.putString("rate", tax);
                editor.commit();
            
                taxPref.setSummary(numberFormatter.formatResult(Double.valueOf(tax)));
            } else if(key.equals("mirror")) {
            
            } else if(key.equals("format")) {
                // Each list preference refreshes its summary to the newly selected entry label.
                ListPreference list = (ListPreference)findPreference(key);
                list.setSummary(list.getEntry());
            } else if(key.equals("theme")) {
                ListPreference list = (ListPreference)findPreference(key);
                list.setSummary(list.getEntry());
            } else if(key.equals("decimal_place")) {
                ListPreference list = (ListPreference)findPreference(key);
                list.setSummary(list.getEntry());
            } else if(key.equals("pricing")) {
                ListPreference list = (ListPreference)findPreference(key);
                list.setSummary(list.getEntry());
            }	
        }
    }

    // Change tint color of preference icon
    public static void tintPreferenceIcons(Preference p, int color) {
        if(p instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup)p;
            for(int i = 0; i < group.preferences.size(); ++i) {
                tintPreferenceIcons(group.getPreference(i), color);
            }
        } else {
            if(p.icon == null) {
                if(p.iconResId != 0) {
                    p.icon = DrawableLoader.load(p.context, p.iconResId);
                }	
            }
            Drawable icon = p.icon;
            if(icon != null) {
                DrawableTinter.setTint(icon, color);
            }
        }
    }


    /**
     * Night mode is set before super.onCreate so the activity is created with it; theme index 6
     * selects night, and every other index selects day.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // apply theme
        SharedPreferences sp = getSharedPreferences(PreferenceController.defaultSharedPreferencesName(this), MODE_PRIVATE);
        int theme = ThemeHelper.fromName(sp.getString("theme", "default"));
        if(theme == 6) {
            CompatDelegate.setDefaultNightMode(CompatDelegate.MODE_NIGHT_YES);
        } else {
            CompatDelegate.setDefaultNightMode(CompatDelegate.MODE_NIGHT_NO);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.calc_menu);

        //load settings
        FragmentCoordinator fManager = fragmentController.host.fragmentManager;
        // Runs on every creation, including recreation with saved state, and replaces whatever
        // fragment R.id.content holds with a new SettingsFragment.
        FragmentTransactionRecord ft = new FragmentTransactionRecord(fManager);
        ft.addOperation(R.id.content, new SettingsFragment(), null, FragmentTransactionRecord.OP_REPLACE);
        ft.commitInternal(false, true);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button behaves like back; every other item goes to the superclass.
        switch(item.getItemId()) {

            // Respond to the action bar's up button
            case android.R.id.home:
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
