/*
 * Drives the CalcMenu settings screen under Robolectric: rows are found by their visible titles
 * and clicked, then the tests check the default preferences file, saved_data and a freshly built
 * Basic. All helpers read the menu field, so open() must run first, and again after a test changes
 * settings that are read at creation. The dialog helpers act on the latest dialog, so each must
 * follow the click that shows it.
 */
package com.bribevan.casiocalculator.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CalcMenuTest {

    private CalcMenu menu;

    /**
     * Named directly so tests can seed settings before open(); it follows the
     * package-plus-_preferences name that PreferenceManager uses for its default file.
     */
    private SharedPreferences settings() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.bribevan.casiocalculator.pro_preferences", 0);
    }

    private void open() {
        // setup() runs the lifecycle through resume, so the rows are laid out and clickable when
        // this returns.
        menu = Robolectric.buildActivity(CalcMenu.class).setup().get();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals text, or null
     * when nothing in the subtree matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private TextView title(String text) {
        return find(menu.findViewById(R.id.content), text);
    }

    /** The row that shows this title. */
    private ViewGroup row(String text) {
        // Assumes the title sits one level inside the row, beside its summary; child 0 of the row
        // is the icon and child 2 the switch. Throws NullPointerException when no title matches.
        return (ViewGroup) title(text).getParent().getParent();
    }

    private void click(String text) {
        row(text).performClick();
    }

    private String summary(String text) {
        return ((TextView) ((ViewGroup) title(text).getParent()).getChildAt(1)).getText().toString();
    }

    private int background() {
        // Resolving with resolveRefs true follows theme references, so data holds the final color
        // that the luminance checks compare against 0.5.
        TypedValue value = new TypedValue();
        menu.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value.data;
    }

    private Intent nextStarted() {
        return shadowOf(menu).getNextStartedActivity();
    }

    /**
     * index is the position in the list dialog, not a stored value; for example, Theme entry 6 is
     * stored as dark.
     */
    private void chooseEntry(String text, int index) {
        click(text);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    private void enterTax(String text) {
        click("Tax rate (%)");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the OK click queued on the main thread before the caller reads saved_data.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensFromTheMenuKeyAndTheActionBar() {
        Basic basic = Robolectric.buildActivity(Basic.class).setup().get();
        Keypad.press(basic, "menu");
        assertEquals(CalcMenu.class.getName(),
                shadowOf(basic).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(basic).clickMenuItem(R.id.action_menu));
        assertEquals(CalcMenu.class.getName(),
                shadowOf(basic).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsShowTitlesSummariesAndIcons() {
        open();
        assertNotNull(title("Desk Calculator 1.0"));
        assertEquals("Default", summary("Theme"));
        assertEquals("Standard", summary("Number format"));
        assertEquals("Default", summary("Decimal places"));
        assertEquals("Margin on selling price", summary("Pricing"));
        assertEquals("0", summary("Tax rate (%)"));
        assertNotNull(((ImageView) row("Theme").getChildAt(0)).getDrawable());
        // title gives null for rows hidden here; the mirror row appears only in right-to-left
        // layouts.
        assertNull(title("iOS app"));
        assertNull(title("More apps"));
        assertNull(title("Mirror keypad"));
    }

    @Test
    @Config(qualifiers = "ar")
    public void mirrorRowShowsInRightToLeftLayout() {
        // The ar qualifier gives an Arabic locale, whose layout direction is right to left.
        open();
        assertNotNull(title("Mirror keypad"));
    }

    @Test
    public void choosingAListEntryStoresItAndBasicUsesIt() {
        open();
        chooseEntry("Theme", 6);
        assertEquals("dark", settings().getString("theme", null));
        assertEquals("Dark", summary("Theme"));
        chooseEntry("Decimal places", 2);
        assertEquals("2", summary("Decimal places"));
        // Basic is built after both choices, so it reads them: 10 / 3 shows 3.33, and the dark
        // window is opaque black.
        Basic basic = Robolectric.buildActivity(Basic.class).setup().get();
        Keypad.press(basic, "1 0 / 3 =");
        assertEquals("3.33", basic.resultDisplay.getText().toString());
        ColorDrawable window = (ColorDrawable) basic.getWindow().getDecorView().getBackground();
        assertEquals(0xFF000000, window.getColor());
    }

    @Test
    public void taxEntryIsCopiedToTheRate() {
        open();
        SharedPreferences saved = menu.getSharedPreferences("saved_data", 0);
        // Each entry is copied to saved_data as rate; an empty entry and a lone point both leave
        // 0.
        enterTax("7.5");
        assertEquals("7.5", saved.getString("rate", null));
        assertEquals("7.5", summary("Tax rate (%)"));
        enterTax("");
        assertEquals("0", saved.getString("rate", null));
        enterTax(".");
        assertEquals("0", saved.getString("rate", null));
        assertEquals("0", summary("Tax rate (%)"));
    }

    @Test
    public void switchesStoreTheirState() {
        open();
        click("Vibrate on key press");
        // The defaults passed to getBoolean are the opposite of what one click must store, so a
        // key that was never written fails the check.
        assertFalse(settings().getBoolean("vibration", true));
        assertFalse(((Switch) row("Vibrate on key press").getChildAt(2)).isChecked());
        click("Key sound");
        assertTrue(settings().getBoolean("sound", false));
    }

    @Test
    public void darkThemeTurnsNightModeOnAndTintsTheIcons() throws Exception {
        // commit writes synchronously, so the theme is stored before open() creates the activity.
        settings().edit().putString("theme", "dark").commit();
        open();
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                menu.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertTrue(Color.luminance(background()) < 0.5);
        Drawable icon = ((ImageView) row("Theme").getChildAt(0)).getDrawable();
        Object state = icon.getConstantState();
        // Drawable has no public tint getter, so mTint is read from the constant state by
        // reflection; this throws if that state class declares no such field.
        Field tint = state.getClass().getDeclaredField("mTint");
        tint.setAccessible(true);
        assertEquals(0xffeeeeee, ((ColorStateList) tint.get(state)).getDefaultColor());

        settings().edit().putString("theme", "default").commit();
        // Rebuilt with the default theme to check that night mode is off and the background is
        // light on a fresh activity.
        open();
        assertEquals(Configuration.UI_MODE_NIGHT_NO,
                menu.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertTrue(Color.luminance(background()) > 0.5);
    }

    @Test
    public void upArrowGoesBack() {
        open();
        assertTrue((menu.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(menu).clickMenuItem(android.R.id.home);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void helpRowOpensHelp() {
        open();
        click("Help");
        assertEquals(Help.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void shareRowOffersTheStoreAddress() {
        open();
        click("Share app");
        // The share intent comes wrapped in a chooser, so EXTRA_INTENT is unwrapped; its text must
        // end with id set to this package name.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + menu.getPackageName()));
    }
}
