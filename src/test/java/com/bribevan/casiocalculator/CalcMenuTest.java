/*
 * Robolectric tests that reach the settings screen the way a user does. A Basic screen presses its
 * menu key, and the intent it starts builds CalcMenu, whose content fragment holds the preference
 * rows. Rows are looked up by key and tapped through the list view. The main looper is then
 * drained, so dialogs and started activities exist before the assertions run.
 */
package com.bribevan.casiocalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The earlier version's settings screen, opened from the earlier Basic's MENU key, and the help
 * page that its help row opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CalcMenuTest {

    /**
     * Field order matters: basic is built first because open() presses its menu key, and settings
     * reads the fragment of the menu built on the line after it.
     */
    private final Basic basic = Robolectric.buildActivity(Basic.class).setup().get();
    private final CalcMenu menu = open();
    private final PreferenceFragment settings =
            (PreferenceFragment) menu.getFragmentManager().findFragmentById(android.R.id.content);

    private CalcMenu open() {
        try {
            // press declares a checked Exception, which a field initializer cannot throw, so it is
            // wrapped in an AssertionError.
            Keypad.press(basic, "menu");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Intent intent = shadowOf(basic).getNextStartedActivity();
        return Robolectric.buildActivity(CalcMenu.class, intent).setup().get();
    }

    private Preference row(String key) {
        return settings.findPreference(key);
    }

    /** Taps the row of the settings list that shows the given preference. */
    private void tap(String key) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter holds the Preference objects themselves, so an identity check finds the
            // row. A key with no visible row in the adapter makes the tap fail with "No row".
            if (adapter.getItem(i) == row(key)) {
                list.performItemClick(null, i, i);
                // Idling the main looper runs posted work, such as showing a dialog or starting an
                // activity, before the tap returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No row " + key);
    }

    @Test
    public void rowsAndSummaries() {
        // These are the summaries of a fresh install: default decimal places, a tax rate of 0, the
        // standard format and the default theme.
        assertEquals("Default", row("decimal_place").getSummary().toString());
        assertEquals("0", row("tax").getSummary().toString());
        assertEquals("Standard", row("format").getSummary().toString());
        assertEquals("Default", row("theme").getSummary().toString());
        // None of these keys has a row on this settings screen.
        for (String removed : new String[] {"upgrade", "reward", "ios_app", "promo", "mirror"}) {
            assertNull(removed, row(removed));
        }
        assertTrue(row("help").isEnabled());
    }

    @Test
    public void decimalPlacesChoiceIsStoredAndUsedOnBasic() throws Exception {
        tap("decimal_place");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 is stored as dpv 2 and shown as the summary "2".
        dialog.getListView().performItemClick(null, 2, 2);
        assertEquals(2, menu.getSharedPreferences("saved_data", 0).getInt("dpv", -1));
        assertEquals("2", row("decimal_place").getSummary().toString());

        // A Basic built afterwards reads dpv, so 1 / 3 = 0.333… is shown with two places as
        // "0.33".
        Basic next = Robolectric.buildActivity(Basic.class).setup().get();
        Keypad.press(next, "1 / 3 =");
        assertEquals("0.33", next.outputView.getText().toString());

        tap("decimal_place");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 6, 6);
        // Position 6, the last item, stands for the default and shows "Default" rather than a
        // number.
        assertEquals(6, menu.getSharedPreferences("saved_data", 0).getInt("dpv", -1));
        assertEquals("Default", row("decimal_place").getSummary().toString());
    }

    @Test
    public void taxEntryIsCopiedToTheRate() {
        EditTextPreference tax = (EditTextPreference) row("tax");
        // setText persists the entry and fires the row's change handling, which copies the value
        // to the "rate" setting in saved_data and to the summary.
        tax.setText("7.5");
        assertEquals("7.5", menu.getSharedPreferences("saved_data", 0).getString("rate", null));
        assertEquals("7.5", tax.getSummary().toString());
        // An empty entry is stored and shown as "0".
        tax.setText("");
        assertEquals("0", menu.getSharedPreferences("saved_data", 0).getString("rate", null));
        assertEquals("0", tax.getSummary().toString());
    }

    @Test
    public void themeChangeRestartsTheLauncher() {
        ((ListPreference) row("theme")).setValue("2");
        // Choosing value "2" shows Blue, finishes the menu and starts the pro Basic with
        // FLAG_ACTIVITY_CLEAR_TOP set.
        assertEquals("Blue", row("theme").getSummary().toString());
        assertTrue(menu.isFinishing());
        Intent restart = shadowOf(menu).getNextStartedActivity();
        assertEquals(com.bribevan.casiocalculator.pro.Basic.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void shareOffersTheStoreAddressAsText() {
        // The share row starts a chooser that wraps an ACTION_SEND whose plain text names the
        // app's package.
        tap("share_app");
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.bribevan.casiocalculator "));
    }

    @Test
    public void helpRowOpensTheHelpPage() {
        tap("help");
        // Help is built from the intent that the help row started.
        Help help = Robolectric.buildActivity(Help.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // Help's only content is a WebView, found as the first child of the content view.
        WebView page = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView.LoadData loaded = shadowOf(page).getLastLoadData();
        assertEquals("base64", loaded.encoding);
        // The page was loaded as base64 data, so it is decoded before the texts are searched.
        String html = new String(Base64.decode(loaded.data, Base64.DEFAULT));
        // Each heading and example line in this list must appear in the page; the text itself is
        // the assertion message, so a failure names what is missing.
        for (String text : new String[] {"Examples", "Percentage", "Memory", "Tax", "Pricing", "Constant calculations",
                "To set the tax rate, for example 3%:", "[SET TAX] 3 [%]", "To see the tax rate:", "[RATE]",
                "C: cost price, S: selling price, M: margin, MA: margin amount", "Manual constant", "Automatic constant"}) {
            assertTrue(text, html.contains(text));
        }
    }

    @Test
    public void aboutRowShowsNameAndVersion() {
        // The title carries the name and version. Tapping the row starts nothing, because the
        // about listener only consumes the click.
        assertEquals("Desk Calculator 1.0", row("about").getTitle().toString());
        tap("about");
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
