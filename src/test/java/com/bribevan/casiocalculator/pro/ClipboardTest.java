/*
 * Checks Basic's long-press copy and paste on the result display against Robolectric's clipboard,
 * which the tests read and fill through basic.clipboard. Paste replaces the current entry with the
 * number taken from the clip.
 */
package com.bribevan.casiocalculator.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {

    /**
     * JUnit makes a new instance for each test, so every test starts on a fresh Basic.
     */
    private final Basic basic = Robolectric.buildActivity(Basic.class).setup().get();

    /** Long-presses the display and taps item 0 (copy) or 1 (paste) of the list it shows. */
    private void choose(int item) {
        basic.resultDisplay.performLongClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[] {"Copy", "Paste"}, dialog.getItems());
        dialog.clickOnItem(item);
    }

    private void paste(String text) {
        basic.clipboard.setPrimaryClip(ClipData.newPlainText("test", text));
        choose(1);
    }

    private String display() {
        return basic.resultDisplay.getText().toString();
    }

    @Test
    public void copyPutsTheDisplayedResultOnTheClipboard() {
        Keypad.press(basic, "1 2 3 4 . 5");
        choose(0);
        // The copy holds the grouped display text, comma included, not the raw entry.
        assertEquals("1,234.5", basic.clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pasteReplacesTheEntry() {
        Keypad.press(basic, "7 +");
        paste("1,234.5");
        assertEquals("1,234.5", display());
        Keypad.press(basic, "=");
        assertEquals("1,241.5", display());

        // This clip becomes the entry 1.5E12; divided by 1000, it shows 1,500,000,000.
        paste("1.5×1012");
        assertEquals("1.5E12", basic.currentEntry);
        Keypad.press(basic, "/ 1 0 0 0 =");
        assertEquals("1,500,000,000", display());
    }

    @Test
    public void textWithNoNumberPastesZero() {
        Keypad.press(basic, "5");
        // A clip with no number replaces the 5 with 0 rather than leaving it in place.
        paste("no number");
        assertEquals("0", display());
        assertEquals("0", basic.currentEntry);
    }
}
