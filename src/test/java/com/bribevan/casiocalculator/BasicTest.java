/*
 * Robolectric tests that drive this package's Basic screen key by key through Keypad and check its
 * display and indicators. Every test begins on a freshly set-up screen. Settings are written to
 * the default shared preferences, and then restartWith builds a new screen that reads them. The
 * tests cover arithmetic, percent, constant, memory, tax, pricing, grand total, themes, number
 * format, mirroring, copy / paste and the menu.
 */
package com.bribevan.casiocalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.bribevan.casiocalculator.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The earlier version's keypad screen, started on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class BasicTest {

    /**
     * JUnit makes a new test instance for each test method, so this initializer gives every test
     * its own new screen.
     */
    private Basic basic = start();

    private static Basic start() {
        return Robolectric.buildActivity(Basic.class).setup().get();
    }

    /** Stores default settings, then starts a new screen that reads them. */
    private void restartWith(String... keysAndValues) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Arguments come in key, value pairs; an odd count throws at keysAndValues[i + 1]. For
        // example, ("theme", "1", "format", "2") stores two string settings.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Only the text "false" becomes a boolean. Every other value, "1" included, is stored
            // as a string.
            if (keysAndValues[i + 1].equals("false")) {
                editor.putBoolean(keysAndValues[i], false);
            } else {
                editor.putString(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        // commit writes synchronously, so the screen built next reads these values during its
        // setup.
        editor.commit();
        // The earlier screen is not finished here; only the field moves to the new one.
        basic = start();
    }

    private String press(String keys) throws Exception {
        Keypad.press(basic, keys);
        // The result is the display text after the last key of the sequence.
        return basic.outputView.getText().toString();
    }

    private String startedActivity() {
        // Each call takes the next start from Robolectric's queue, so two calls check two separate
        // starts.
        return shadowOf(basic).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void addsTwoNumbers() throws Exception {
        assertEquals("15", press("1 2 + 3 ="));
        assertEquals("=", basic.operationLabel.getText().toString());
    }

    @Test
    public void percentKey() throws Exception {
        // 50 % gives 0.5. 200 + 10 % adds ten percent of 200, giving 220, and 200 × 10 % followed
        // by + also gives 220. 50 ÷ 200 % gives 50 / 200 as a percentage, which is 25.
        assertEquals("0.5", press("5 0 %"));
        assertEquals("220", press("clear_all 2 0 0 + 1 0 %"));
        assertEquals("220", press("clear_all 2 0 0 * 1 0 % +"));
        assertEquals("25", press("clear_all 5 0 / 2 0 0 %"));
    }

    @Test
    public void doubledOperatorKeepsTheConstant() throws Exception {
        // Pressing × twice makes 5 the constant factor, marked K. Then 3 = gives 15, and a new 4 =
        // gives 5 × 4 = 20.
        assertEquals("15", press("5 * * 3 ="));
        assertEquals("K", basic.constantLabel.getText().toString());
        assertEquals("20", press("4 ="));
    }

    @Test
    public void memoryKeys() throws Exception {
        // M+ adds 10 and then 4 × 5 = 20, so a recall after clearing shows 30. A second recall in
        // a row empties the memory and its indicator.
        press("1 0 m_plus 4 * 5 m_plus");
        assertEquals("M", basic.memoryIndicator.getText().toString());
        assertEquals("30", press("clear_all m_rc"));
        press("m_rc");
        assertEquals("", basic.memoryIndicator.getText().toString());
        assertEquals(0, basic.memoryValue, 0);
    }

    @Test
    public void taxRateIsSetAndApplied() throws Exception {
        // % pressed right after clearing starts tax-rate entry, shown as SET TAX %, and the
        // following 10 % stores "10" as a string in saved_data.
        press("clear_all %");
        assertEquals("SET TAX %", basic.taxLabel.getText().toString());
        press("1 0 %");
        assertEquals("10", basic.getSharedPreferences("saved_data", 0).getString("rate", null));
        // 200 TAX+ adds 10 % to give 220, and a second TAX+ shows the tax itself, 20. Then 220
        // TAX− removes the tax to give 200, and TAX+ on a cleared display shows the rate.
        assertEquals("220", press("2 0 0 tax_plus"));
        assertEquals("20", press("tax_plus"));
        assertEquals("200", press("2 2 0 tax_minus"));
        assertEquals("10", press("clear_all tax_plus"));
    }

    @Test
    public void pricingKeys() throws Exception {
        // Margin on selling price: cost 200 and sell 400 give (400 − 200) / 400 = 50 %. Cost 150
        // with a 25 % margin gives a selling price of 150 / (1 − 0.25) = 200, and pressing margin
        // again shows the profit of 50 with the PROFIT label.
        assertEquals("50", press("2 0 0 cost 4 0 0 sell margin"));
        assertEquals("200", press("clear_all 1 5 0 cost 2 5 margin sell"));
        assertEquals("50", press("margin"));
        assertEquals("PROFIT", basic.modeLabel.getText().toString());
    }

    @Test
    public void grandTotalRootSignBackspaceAndClear() throws Exception {
        // 1 + 2 = 3 and 3 + 4 = 7 add up to a grand total of 10. After that, √16 = 4, which
        // plus_minus turns into −4, and 123 with a backspace leaves 12.
        assertEquals("10", press("1 + 2 = 3 + 4 = gt"));
        assertEquals("4", press("1 6 sqrt"));
        assertEquals("-4", press("plus_minus"));
        assertEquals("12", press("1 2 3 correct"));
        assertEquals("0", press("clear_all"));
        // clear_all empties the grand total, so gt then shows 0. A digit typed after gt starts a
        // new entry, so the display shows 6.
        assertEquals("", basic.gtIndicator.getText().toString());
        assertEquals("0", press("gt"));
        assertEquals("6", press("2 + 3 = 5 gt 6"));
    }

    private int keyColour(int id) {
        // The key colour is read from the button's tint list, taking the colour for its default
        // state.
        return ImageViewCompat.getImageTintList((ImageButton) basic.findViewById(id)).getDefaultColor();
    }

    @Test
    public void themeAndFormatSettings() throws Exception {
        // The second restart changes only the theme; format "2" stays in the stored preferences
        // for the rest of the test.
        restartWith("theme", "1", "format", "2");
        assertEquals(0xff64dd17, keyColour(R.id.btn_menu));
        // Format "2" groups thousands with commas, so 12345.5 shows as "12,345.5".
        assertEquals("12,345.5", press("1 2 3 4 5 . 5"));
        restartWith("theme", "4");
        assertEquals(0xffba68c8, keyColour(R.id.btn_correct));
    }

    @Test
    @Config(qualifiers = "ar")
    public void mirrorOffKeepsTheKeypadLeftToRight() {
        // The "ar" qualifier lays the screen out right-to-left by default. Storing mirror as false
        // keeps it left-to-right.
        assertEquals(View.LAYOUT_DIRECTION_RTL, basic.findViewById(R.id.mainLayout).getLayoutDirection());
        restartWith("mirror", "false");
        assertEquals(View.LAYOUT_DIRECTION_LTR, basic.findViewById(R.id.mainLayout).getLayoutDirection());
    }

    /** Long-presses the display and taps item 0 (copy) or 1 (paste) of the list it shows. */
    private void choose(int item) {
        // The long press shows the copy / paste list, and getLatestDialog returns that dialog.
        basic.outputView.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = ((AlertDialog) dialog).getListView();
        // The item number serves as both the position and the id of the click.
        list.performItemClick(null, item, item);
    }

    @Test
    public void copyAndPasteFromTheDisplay() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) basic.getSystemService(Context.CLIPBOARD_SERVICE);
        press("1 2 3 4 . 5");
        choose(0);
        assertEquals("1,234.5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        press("clear_all 7 +");
        // Pasting a grouped "2,000" replaces the pending operand after 7 +, so = gives 7 + 2000 =
        // 2007.
        clipboard.setPrimaryClip(ClipData.newPlainText("test", "2,000"));
        choose(1);
        assertEquals("2,000", basic.outputView.getText().toString());
        assertEquals("2,007", press("="));

        // Clipboard text that holds no number leaves the display unchanged when paste is picked.
        clipboard.setPrimaryClip(ClipData.newPlainText("test", "no number"));
        choose(1);
        assertEquals("2,007", basic.outputView.getText().toString());
    }

    @Test
    public void menuKeyAndMenuItemOpenTheSettings() throws Exception {
        // Both the menu key and the action_task options item start CalcMenu.
        press("menu");
        assertEquals(CalcMenu.class.getName(), startedActivity());
        assertTrue(shadowOf(basic).clickMenuItem(R.id.action_task));
        assertEquals(CalcMenu.class.getName(), startedActivity());
    }
}
