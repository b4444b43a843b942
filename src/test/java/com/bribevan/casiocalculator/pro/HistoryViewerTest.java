/*
 * Builds calculations by pressing Basic's keys, opens HistoryViewer with the intent that a tap on
 * a display starts, and reads rows straight from the list adapter. Each test starts from a new
 * Basic. The viewer is built from the recorded intent, since Robolectric only records started
 * activities and does not launch them. History lives in the h_entry preference as
 * newline-separated entries.
 */
package com.bribevan.casiocalculator.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryViewerTest {

    private final Basic basic = Robolectric.buildActivity(Basic.class).setup().get();

    /** Taps the display, as a user does, and opens the screen that the tap starts. */
    private HistoryViewer openFromDisplay() {
        basic.resultDisplay.performClick();
        Intent intent = shadowOf(basic).getNextStartedActivity();
        assertEquals(HistoryViewer.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HistoryViewer.class, intent).setup().get();
    }

    private static ListAdapter adapter(HistoryViewer viewer) {
        return ((ListView) viewer.findViewById(R.id.list)).getAdapter();
    }

    private static String text(HistoryViewer viewer, int position, int id) {
        ListView list = viewer.findViewById(R.id.list);
        // A null convertView makes the adapter build a fresh row for each position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tapOnTheDisplayListsTheCalculationsNewestFirst() {
        // Pressing 4 after = starts a new calculation, so two entries are saved; the newest, shown
        // with ×, comes first.
        Keypad.press(basic, "2 + 3 = 4 * 5 =");
        HistoryViewer viewer = openFromDisplay();
        assertEquals(2, adapter(viewer).getCount());
        assertEquals("4 × 5", text(viewer, 0, R.id.history_expression));
        assertEquals("= 20", text(viewer, 0, R.id.history_result));
        assertEquals("2 + 3", text(viewer, 1, R.id.history_expression));
        assertEquals("= 5", text(viewer, 1, R.id.history_result));

        // The expression display opens the same screen.
        basic.expressionDisplay.performClick();
        assertEquals(HistoryViewer.class.getName(),
                shadowOf(basic).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAllEmptiesTheHistoryAndReopens() {
        Keypad.press(basic, "2 + 3 =");
        HistoryViewer viewer = openFromDisplay();
        // Deleting clears h_entry, finishes the viewer and starts it again; the reopened viewer
        // sets no adapter when the history is empty.
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.delete_all));
        assertNull(viewer.historyPrefs.getString("h_entry", null));
        assertTrue(viewer.isFinishing());
        Intent again = shadowOf(viewer).getNextStartedActivity();
        HistoryViewer reopened = Robolectric.buildActivity(HistoryViewer.class, again).setup().get();
        assertNull(adapter(reopened));
    }

    @Test
    public void historyKeepsTheNewestFifty() {
        for (int i = 1; i <= 60; i++) {
            // replace with an empty target puts a space around every digit, so 12 becomes " 1 2 ",
            // which Keypad splits into single keys.
            Keypad.press(basic, String.valueOf(i).replace("", " ") + " + 1 =");
        }
        // After 60 calculations only 50 are kept: position 0 is 60 + 1, and position 49 is 60 - 49
        // = 11, so 11 + 1.
        assertEquals(50, basic.historyPrefs.getString("h_entry", "").split("\n").length);
        HistoryViewer viewer = openFromDisplay();
        assertEquals(50, adapter(viewer).getCount());
        assertEquals("60 + 1", text(viewer, 0, R.id.history_expression));
        assertEquals("11 + 1", text(viewer, 49, R.id.history_expression));
    }

    @Test
    public void darkThemeTurnsNightModeOnAndTheUpArrowGoesBack() {
        // Written through Basic's settingsPrefs before the viewer is built, so the viewer reads
        // dark at creation.
        basic.settingsPrefs.edit().putString("theme", "dark").commit();
        HistoryViewer viewer = openFromDisplay();
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                viewer.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }
}
