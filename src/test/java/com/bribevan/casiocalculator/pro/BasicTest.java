/*
 * Robolectric tests of the pro Basic screen. Each test gets a fresh activity through a controller,
 * presses keys by name, and reads the result display, the expression display and the indicators.
 * Settings are written to Basic's settingsPrefs and applied by a pause and resume, the same path
 * the screen takes when coming back from the settings. Tests that change the default locale or
 * time zone restore them in finally blocks, so later tests are unaffected.
 */
package com.bribevan.casiocalculator.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BasicTest {

    /**
     * The controller is kept so a test can pause and resume the same activity.
     */
    private ActivityController<Basic> controller;
    private Basic basic;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(Basic.class).setup();
        basic = controller.get();
    }

    private void press(String keys) {
        Keypad.press(basic, keys);
    }

    private String display() {
        return basic.resultDisplay.getText().toString();
    }

    private String expression() {
        return basic.expressionDisplay.getText().toString();
    }

    /** Stores a setting and goes through pause and resume, as on the way back from the settings. */
    private void resumeWith(String key, Object value) {
        if (value instanceof Boolean) {
            // Booleans and strings are stored as their own types; any other value type fails the
            // String cast.
            basic.settingsPrefs.edit().putBoolean(key, (Boolean) value).commit();
        } else {
            basic.settingsPrefs.edit().putString(key, (String) value).commit();
        }
        // commit writes synchronously, so the resume reads the new value.
        controller.pause().resume();
    }

    private static int background(View view) {
        // This works only for views whose background is a plain colour drawable; any other
        // background throws ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void addsTwoNumbers() {
        press("1 2 + 3 =");
        assertEquals("15", display());
        // The expression line keeps the operands while the result line shows the sum, and = lights
        // the GT indicator.
        assertEquals("12 + 3", expression());
        assertEquals("GT", basic.gtIndicator.getText().toString());
    }

    @Test
    public void repeatsAndReusesTheLastOperation() {
        // "2 + 3 = = =" repeats + 3, giving 5, 8 and then 11. A new entry of 10 followed by =
        // reuses the same operation, giving 13.
        press("2 + 3 = = =");
        assertEquals("11", display());
        press("1 0 =");
        assertEquals("13", display());
        // 4 followed by ÷ and = gives 0.25.
        press("clear_all 4 / =");
        assertEquals("0.25", display());
    }

    @Test
    public void percentKey() {
        press("5 0 %");
        assertEquals("0.5", display());
        press("clear_all 2 0 0 + 1 0 %");
        // 200 + 10 % shows 220, and the expression "200 + 20" shows the percent turned into an
        // amount.
        assertEquals("220", display());
        assertEquals("200 + 20", expression());
        press("clear_all 2 0 0 * 1 0 %");
        // 200 × 10 % is 20, and a following + adds it to 200, giving 220. 50 ÷ 200 % gives 25, and
        // = leaves it at 25.
        assertEquals("20", display());
        press("+");
        assertEquals("220", display());
        press("clear_all 5 0 / 2 0 0 %");
        assertEquals("25", display());
        press("=");
        assertEquals("25", display());
    }

    @Test
    public void doubledOperatorKeepsTheConstant() {
        press("5 * * 3 =");
        assertEquals("K", basic.constantIndicator.getText().toString());
        assertEquals("15", display());
        press("4 =");
        assertEquals("20", display());
        // Pressing × again after the constant is set drops K.
        press("*");
        assertEquals("", basic.constantIndicator.getText().toString());
    }

    @Test
    public void memoryKeys() {
        press("1 0 m_plus 4 * 5 m_plus");
        assertEquals("M", basic.memoryIndicator.getText().toString());
        press("m_rc");
        // Memory holds 10 + 20 = 30, and 5 M− leaves 25. A second recall in a row shows "M = 0"
        // and clears both the memory and its indicator.
        assertEquals("30", display());
        press("clear_all 5 m_minus m_rc");
        assertEquals("25", display());
        press("m_rc");
        assertEquals("M = 0", expression());
        assertEquals("", basic.memoryIndicator.getText().toString());
    }

    @Test
    public void taxRateAndTaxKeys() {
        // % on a cleared display starts rate entry. Then 10 % stores "10" and shows a toast
        // confirming the rate.
        press("clear_all % 1 0 %");
        assertEquals("10", basic.savedPrefs.getString("rate", null));
        assertEquals("Tax rate set to 10 %", ShadowToast.getTextOfLatestToast());
        // The stored rate is applied through a pause and resume before the tax keys are used.
        controller.pause().resume();
        press("2 0 0 tax_plus");
        assertEquals("220", display());
        assertEquals("TAX+", basic.taxLabel.getText().toString());
        // Repeated TAX+ presses cycle through the taxed price 220, the tax amount 20, and back to
        // 220.
        press("tax_plus");
        assertEquals("20", display());
        press("tax_plus");
        assertEquals("220", display());
        // TAX− on 220 gives the net price 200, and a second press shows the tax amount 20.
        press("clear_all 2 2 0 tax_minus");
        assertEquals("200", display());
        press("tax_minus");
        assertEquals("20", display());
        // On a cleared display, TAX+ shows the rate 10 labelled "TAX %".
        press("clear_all tax_plus");
        assertEquals("10", display());
        assertEquals("TAX %", basic.taxLabel.getText().toString());
    }

    @Test
    public void pricingAsMarginOnSellingPrice() {
        // Margin on selling price: (200 − 150) / 200 = 25 %, labelled MAR %. Pressing margin again
        // shows the profit of 50.
        press("1 5 0 cost 2 0 0 sell margin");
        assertEquals("25", display());
        assertEquals("MAR %", basic.rateLabel.getText().toString());
        press("margin");
        assertEquals("50", display());
        assertEquals("PROFIT", basic.rateLabel.getText().toString());
        // A cost of 150 with a 25 % margin sells at 150 / 0.75 = 200. A selling price of 200 with
        // a 25 % margin costs 200 × 0.75 = 150.
        press("clear_all 1 5 0 cost 2 5 margin sell");
        assertEquals("200", display());
        press("clear_all 2 0 0 sell 2 5 margin cost");
        assertEquals("150", display());
    }

    @Test
    public void pricingAsMarkupOnCost() {
        // Pricing value "1" switches to markup on cost.
        resumeWith("pricing", "1");
        // (200 − 160) / 160 = 25 % markup, with a profit of 40. A cost of 160 with 25 % markup
        // sells at 160 × 1.25 = 200. A selling price of 200 with 25 % markup gives a cost of 160,
        // so the second margin press shows the profit of 40.
        press("1 6 0 cost 2 0 0 sell margin");
        assertEquals("25", display());
        press("margin");
        assertEquals("40", display());
        press("clear_all 1 6 0 cost 2 5 margin sell");
        assertEquals("200", display());
        press("clear_all 2 0 0 sell 2 5 margin margin");
        assertEquals("40", display());
    }

    @Test
    public void grandTotalAndFunctionKeys() {
        // 5 + 9 gives a grand total of 14, and the expression line shows "GT".
        press("2 + 3 = 4 + 5 = gt");
        assertEquals("14", display());
        assertEquals("GT", expression());
        press("clear_all");
        assertEquals("0", display());
        assertEquals("", basic.gtIndicator.getText().toString());
        press("9 sqrt");
        assertEquals("3", display());
        assertEquals("√9", expression());
        press("clear_all 1 2 plus_minus");
        assertEquals("-12", display());
        press("clear_all 1 2 3 correct");
        assertEquals("12", display());
        // 00 appends two zeros to 1, giving 100. On a cleared display, 00 00 adds no leading
        // zeros, so 0 remains.
        press("clear_all 1 00");
        assertEquals("100", display());
        press("clear_all 00 00");
        assertEquals("0", display());
    }

    @Test
    public void zeroSwapExchangesTheZeroKeys() {
        // With zeroswap set, key_0 is labelled 00 and appends two zeros.
        resumeWith("zeroswap", true);
        Button zero = basic.findViewById(R.id.key_0);
        assertEquals("00", zero.getText().toString());
        press("1");
        zero.performClick();
        assertEquals("100", display());
    }

    @Test
    public void nearZeroResultsSnapToZero() {
        // In doubles, 0.1 + 0.2 is 0.30000000000000004, so subtracting 0.3 leaves about 5.6e-17.
        // The display still shows 0, and memory built up the same way clears its M indicator.
        press("0 . 1 + 0 . 2 = - 0 . 3 =");
        assertEquals("0", display());
        press("clear_all 0 . 1 m_plus 0 . 2 m_plus 0 . 3 m_minus");
        assertEquals("", basic.memoryIndicator.getText().toString());
    }

    @Test
    public void divisionByZeroShowsInfinityUntilTheNextDigit() {
        // 5 ÷ 0 shows "Infinity", and the next digit starts a new entry.
        press("5 / 0 =");
        assertEquals("Infinity", display());
        press("7");
        assertEquals("7", display());
    }

    @Test
    public void everyThemePaintsItsColours() {
        // The themes follow the order of ThemeHelper.NAMES, so index 6 is dark; the two arrays
        // below give the expected key_7 and window backgrounds in the same order.
        String[] themes = {"default", "green", "blue", "pink", "purple", "light", "dark"};
        int[] digitKeys = {Color.rgb(73, 73, 73), Color.rgb(100, 221, 23), Color.rgb(41, 98, 255),
            Color.rgb(255, 128, 171), Color.rgb(186, 104, 200), Color.WHITE, Color.argb(31, 255, 255, 255)};
        int[] windows = {Color.rgb(235, 237, 237), Color.rgb(235, 237, 237), Color.rgb(235, 237, 237),
            Color.rgb(235, 237, 237), Color.rgb(235, 237, 237), Color.rgb(250, 250, 250), Color.BLACK};
        for (int i = 0; i < themes.length; i++) {
            // Each theme is applied through a pause and resume of the same activity.
            resumeWith("theme", themes[i]);
            assertEquals(themes[i], digitKeys[i], background(basic.findViewById(R.id.key_7)));
            assertEquals(themes[i], windows[i], background(basic.getWindow().getDecorView()));
            int result = basic.resultDisplay.getCurrentTextColor();
            // The result text is white only in the dark theme and black otherwise. Neither the
            // result text nor the plus key's text may match its own background.
            assertEquals(themes[i], i == 6 ? Color.WHITE : Color.BLACK, result);
            assertFalse(themes[i], background(basic.resultDisplay) == result);
            Button plus = basic.findViewById(R.id.key_plus);
            assertFalse(themes[i], background(plus) == plus.getCurrentTextColor());
        }
        // After the loop the dark theme is still applied, so the GT entry label is checked under
        // that theme.
        TextView label = basic.findViewById(R.id.entry_gt);
        assertFalse(Color.BLACK == label.getCurrentTextColor());
    }

    @Test
    public void formatAndDecimalPlacesPickTheFormatter() {
        // decimal_place is stored without a resume; the resume inside resumeWith then applies it
        // together with format "2".
        basic.settingsPrefs.edit().putString("decimal_place", "2").commit();
        resumeWith("format", "2");
        press("1 0 0 0 0 / 3 =");
        // 10000 / 3 = 3333.33…, shown with two places and comma grouping.
        assertEquals("3,333.33", display());
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            // This check runs before any resume, so it still reads the "." set for format "2".
            // Format "0" then follows the German locale and shows ",".
            assertEquals(".", ((Button) basic.findViewById(R.id.key_dec)).getText().toString());
            resumeWith("format", "0");
            assertEquals(",", ((Button) basic.findViewById(R.id.key_dec)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void indianTimeZonePresetsTheIndianFormat() {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            Locale.setDefault(new Locale("en", "IN"));
            // With the en_IN locale in this zone, resume leaves the format setting unset.
            controller.pause().resume();
            assertNull(basic.settingsPrefs.getString("format", null));
            Locale.setDefault(Locale.US);
            // With another locale in the same zone, resume presets format "1".
            controller.pause().resume();
            assertEquals("1", basic.settingsPrefs.getString("format", null));
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    @Test
    @Config(qualifiers = "ar")
    public void mirrorSettingInRightToLeftLayout() {
        View keypad = basic.findViewById(R.id.steering1_container);
        // The "ar" qualifier makes the keypad right-to-left, and storing mirror as false turns it
        // left-to-right.
        assertEquals(View.LAYOUT_DIRECTION_RTL, keypad.getLayoutDirection());
        resumeWith("mirror", false);
        assertEquals(View.LAYOUT_DIRECTION_LTR, keypad.getLayoutDirection());
    }

    @Test
    public void keyPressesClickAndVibrate() {
        // A one-element array lets the anonymous subclass change the count. Each key-click effect
        // adds one, and any other effect sets it to -1.
        int[] sounds = {0};
        resumeWith("sound", true);
        // Swapping in this subclass lets the test see which sound effect Basic plays.
        basic.audioManager = new AudioManager(basic) {
            @Override
            public void playSoundEffect(int effectType, float volume) {
                sounds[0] = effectType == AudioManager.FX_KEY_CLICK ? sounds[0] + 1 : -1;
            }
        };
        Vibrator vibrator = (Vibrator) basic.getSystemService(Context.VIBRATOR_SERVICE);
        press("1");
        assertEquals(1, sounds[0]);
        // The vibrator's shadow records the predefined effect id of the last vibration.
        assertEquals(VibrationEffect.EFFECT_CLICK, shadowOf(vibrator).getEffectId());
        assertTrue(shadowOf(vibrator).isVibrating());
    }
}
