/*
 * Lists saved calculation history. The screen applies night mode from the stored theme and
 * inflates the history layout. It reads one newline-separated string from the "calc_history"
 * preferences and turns each line into an expression/result pair shown through a HistoryAdapter.
 * The delete-all action clears that string and restarts the activity, which then finds nothing to
 * list.
 */
package com.bribevan.casiocalculator.pro;

import theme.ThemeHelper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import app.calc.ui.HistoryAdapter;
import app.calc.ui.HistoryEntry;

import compat.CompatActivity;
import compat.CompatDelegate;

import preferences.PreferenceController;

import java.util.ArrayList;

public class HistoryViewer extends CompatActivity {

    /**
     * Set in onCreate and reused by onOptionsItemSelected to clear the history.
     */
    public SharedPreferences historyPrefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // get theme preference
        SharedPreferences sp = getSharedPreferences(PreferenceController.defaultSharedPreferencesName(this), MODE_PRIVATE);
        String theme = sp.getString("theme", "default");

        int themePos = ThemeHelper.fromName(theme);
        // Theme index 6 selects night mode, set before super.onCreate so the activity is created
        // with it.
        if(themePos == 6) {
            CompatDelegate.setDefaultNightMode(CompatDelegate.MODE_NIGHT_YES);
        } else {
            CompatDelegate.setDefaultNightMode(CompatDelegate.MODE_NIGHT_NO);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.history);

        ListView listView = findViewById(R.id.list);

        historyPrefs =
            getSharedPreferences("calc_history", MODE_PRIVATE);

        String entry = historyPrefs.getString("h_entry", null);

        // Without a saved "h_entry" the list gets no adapter and stays empty.
        if(entry != null) {	
            // create History objects list from saved data
            ArrayList<HistoryEntry> hEntries = new ArrayList<HistoryEntry>();
            String str[] = entry.split("\n");
            for(int i = 0; i < str.length; i++) {
                HistoryEntry e = new HistoryEntry();
                e.expression = "";
                e.result = "";
                // Each line is split at its first "=", which the line must contain: "3+4 = 7"
                // gives expression "3+4" and result "= 7", with the "=" kept. Html.fromHtml
                // renders any markup stored in the line.
                int pos = str[i].indexOf('=');
                e.expression =
                    Html.fromHtml(str[i].substring(0, pos).trim(), Html.FROM_HTML_MODE_LEGACY);
                e.result =
                    Html.fromHtml(str[i].substring(pos).trim(), Html.FROM_HTML_MODE_LEGACY);
                hEntries.add(e);
            }

            HistoryAdapter hAdapter = new HistoryAdapter();
            // entries is set through the class, so the list is shared by every HistoryAdapter
            // instance.
            HistoryAdapter.entries = hEntries;
            hAdapter.inflater = LayoutInflater.from(HistoryViewer.this);
            hAdapter.viewer = this;
            listView.setAdapter(hAdapter);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.history, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {

            // Respond to a click on the "Delete all" menu option
            case R.id.delete_all:
            // clear history data
            SharedPreferences.Editor editor = historyPrefs.edit();
            // Putting null removes the key, and commit writes synchronously, so the restarted
            // activity reads no entry.
            editor.putString("h_entry", null);
            editor.commit();

            // close activity
            this.finish();

            // refresh activity
            startActivity(this.getIntent());
            return true;

            // Respond to the action bar's up button
            case android.R.id.home:
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
