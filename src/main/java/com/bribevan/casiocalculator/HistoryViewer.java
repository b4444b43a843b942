/*
 * Lists saved calculation history and lets the user clear it. The history is one newline-separated
 * string under "h_entry" in the "calc_history" store. onCreate splits it into list rows, and
 * clearing removes it and restarts the activity so the list shows empty. Crash reporting is
 * started on create, and each resume logs a content view.
 */
package com.bribevan.casiocalculator;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.bribevan.casiocalculator.pro.R;

import io.fabric.sdk.android.Fabric;

public class HistoryViewer extends AppCompatActivity {
    SharedPreferences historyPrefs;

    private void clearHistory() {
        // Writing null for a key removes it from SharedPreferences. commit is synchronous, so the
        // restarted activity reads no history.
        SharedPreferences.Editor historyEditor = historyPrefs.edit();
        historyEditor.putString("h_entry", null);
        historyEditor.commit();
        finish();
        startActivity(getIntent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_viewer);
        Fabric.with(this, new Crashlytics());

        // The ad slot in the layout is always hidden here.
        findViewById(R.id.adView).setVisibility(View.GONE);

        ListView projectList = (ListView) findViewById(R.id.listView);
        historyPrefs = getSharedPreferences("calc_history", 0);
        String histEntry = historyPrefs.getString("h_entry", null);

        // With no history the list gets no adapter and stays empty. Otherwise each line becomes
        // one row.
        if (histEntry != null) {
            String[] histEntries = histEntry.split("\n");
            HistoryAdapter adapter = new HistoryAdapter(this, this, android.R.layout.simple_list_item_1, histEntries, histEntries);
            projectList.setAdapter(adapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_clear_history) {
            clearHistory();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the background, so one visit can log more
        // than once.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("history"));
    }
}
