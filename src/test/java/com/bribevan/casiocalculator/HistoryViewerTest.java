/*
 * Robolectric tests of the history screen. Calculations on a Basic screen are saved into the
 * "calc_history" preferences, a tap on Basic's display starts HistoryViewer, and the viewer is
 * built from that intent. The rows are read back through the adapter as plain text.
 */
package com.bribevan.casiocalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevan.casiocalculator.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The earlier version's history screen, opened by a tap on the earlier Basic's display.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryViewerTest {

    private final Basic basic = Robolectric.buildActivity(Basic.class).setup().get();

    private HistoryViewer openHistory() {
        basic.outputView.performClick();
        Intent intent = shadowOf(basic).getNextStartedActivity();
        // This makes sure the tap targets HistoryViewer before the viewer is built from its
        // intent.
        assertEquals(HistoryViewer.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HistoryViewer.class, intent).setup().get();
    }

    private static ListView list(HistoryViewer viewer) {
        return viewer.findViewById(R.id.listView);
    }

    private static String row(ListView list, int position) {
        // getView renders the row's HTML, and trim drops the line breaks around the paragraph.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString().trim();
    }

    @Test
    public void historyListsTheCalculationsNewestFirst() throws Exception {
        Keypad.press(basic, "1 + 2 = 3 * 4 =");
        // Each calculation is stored as one HTML paragraph with its result wrapped in big and font
        // tags. The newest comes first, and paragraphs are separated by "\n".
        assertTrue(basic.getSharedPreferences("calc_history", 0).getString("h_entry", "")
                .startsWith("<p>3 × 4 = <big><font color=#666666>12</font></big></p>\n<p>1 + 2 = "));
        ListView list = list(openHistory());
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: the later calculation, 3 × 4 = 12, is row 0.
        assertEquals("3 × 4 = 12", row(list, 0));
        assertEquals("1 + 2 = 3", row(list, 1));
    }

    @Test
    public void clearHistoryEmptiesTheList() throws Exception {
        Keypad.press(basic, "1 + 2 =");
        HistoryViewer viewer = openHistory();
        // Clearing history removes h_entry, finishes the viewer and starts it again.
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.action_clear_history));
        assertNull(viewer.historyPrefs.getString("h_entry", null));
        assertTrue(viewer.isFinishing());
        HistoryViewer reopened = Robolectric.buildActivity(HistoryViewer.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        // A viewer with no stored history sets no adapter at all, so the adapter is null rather
        // than empty.
        assertNull(list(reopened).getAdapter());
    }
}
