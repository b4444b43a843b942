/*
 * A desk-calculator screen with chained four-function arithmetic, percent, square root, a memory
 * register, a grand total, tax add and remove keys and cost, selling-price and margin keys.
 * onCreate caches the views, routes the key views to onClick and calls reset; onResume re-reads
 * settings for number format, decimal label, zero-key swap, mirroring and theme colours, loads the
 * stored tax rate and may start an in-app review request. onClick turns a view id into a key
 * string through keyForId and then runs a state machine over entryState, currentEntry, the
 * operands and operators lists and lastKey. Binary results come from compute, which records each
 * calculation through saveHistory. lastKey is written at the end of each handled press, and the
 * next press reads it to detect repeated keys and keys pressed straight after clear_all.
 */
package com.bribevan.casiocalculator.pro;

import compat.CompatActivity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.calc.solver.ThemeUtils;

import app.calc.ui.ClipboardLongClickListener;
import app.calc.ui.NumberFormatter;
import app.calc.ui.ReviewPromptListener;

import connection.ServiceConnector;
import connection.ServiceRequest;

import haptics.VibrationHelper;

import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

import listeners.ActionClickListener;

import logging.ReviewLogger;

import preferences.PreferenceController;

import reviewerrors.ReviewErrorCodes;

import reviewflow.ReviewFlow;

import reviewservice.ReviewError;
import reviewservice.ReviewManager;
import reviewservice.ReviewRequestCallback;

import tasks.ResultTask;
import tasks.TaskSource;

import theme.ThemeHelper;

/**
 * Activity that is its own click listener, so a single onClick handles the keys wired in onCreate
 * and branches on the key string rather than on the view.
 */
public class Basic extends CompatActivity implements View.OnClickListener {
    public static final int DEFAULT_FLAGS = 0;

    public Vibrator vibrator;
    public AudioManager audioManager;
    public ClipboardManager clipboard;
    public NumberFormatter formatter;
    /**
     * Settings file named by PreferenceController; the code reads zeroswap, format, decimal_place,
     * mirror, sound, vibration, pricing and theme from it.
     */
    public SharedPreferences settingsPrefs;
    /**
     * Holds one string under "h_entry": newline-separated history lines, newest first, written by
     * saveHistory.
     */
    public SharedPreferences historyPrefs;
    /**
     * Holds the tax rate under "rate" as a string, plus the review-prompt date and prompt count
     * read in onResume.
     */
    public SharedPreferences savedPrefs;

    /**
     * Used only as the label of the decimal key; typed entries always use '.' because keyForId
     * returns "." for that key, so Double.valueOf can parse them.
     */
    public char decimalSeparator;
    /**
     * The number on the display as a string, parsed with Double.valueOf wherever a value is
     * needed; after a result it holds String.valueOf of a double, so it may contain "E",
     * "Infinity" or "NaN".
     */
    public String currentEntry;
    /**
     * Key string of the previous handled press, or "" right after reset; branches that return
     * early leave it unchanged.
     */
    public String lastKey;

    /**
     * Set by % pressed straight after clear_all; the next % in state 'n' or 0 stores the entry as
     * the tax rate, and while it is set the operator, =, memory and menu keys return at once.
     */
    public boolean taxRateEditing;
    /**
     * Drives the "M" indicator; it is false exactly when memory has been snapped to or set to 0 by
     * the memory keys.
     */
    public boolean hasMemory = false;

    public double memory = 0d;
    /**
     * Most recent computed value; besides the display it supplies the amount added to grandTotal
     * on =.
     */
    public double lastResult = 0d;
    /**
     * Tax rate as a percentage, so 10 means 10 %; loaded from savedPrefs on each resume.
     */
    public double taxRate = 0d;
    /**
     * Running sum of the results of = presses since the last reset, recalled by the gt key.
     */
    public double grandTotal = 0d;

    public TextView resultDisplay;
    public TextView expressionDisplay;
    public TextView operatorView;
    public TextView taxLabel;
    public TextView gtIndicator;
    public TextView rateLabel;
    public TextView memoryIndicator;
    public TextView constantIndicator;

    // 'n' while a number is typed, 'o' after an operator, '=' after a result, 0 otherwise
    public Character entryState;

    /**
     * Raw list of numeric strings. Index 0 is the left operand and index 1 the right one; compute
     * reads only those two and throws if fewer are present.
     */
    public final LinkedList operands = new LinkedList();
    /**
     * Only the last element matters: compute and the expression line read it with peekLast, and
     * the operator keys replace it by poll-then-offer.
     */
    public final LinkedList operators = new LinkedList();

    /**
     * Receives the key string of every click, in press order.
     */
    public final LinkedList keyQueue = new LinkedList();

    /**
     * sellValue, costValue and marginPercent stay null until the pricing keys store them; a later
     * pricing key computes the missing value once two of them are set, and reset nulls all three.
     */
    public Double sellValue;
    public Double costValue;
    public Double marginPercent;
    /**
     * Non-null while constant ("K") mode is on; = then reuses it as the right operand whatever was
     * typed before.
     */
    public Double constantValue;

    /**
     * Counts presses in a run of one tax key; an odd count on a repeat press shows the tax
     * portion, an even count shows lastComputed again.
     */
    public int markupToggle = 0;
    /**
     * Counts presses in a run of the margin key while cost and sell are both stored; odd repeats
     * show profit, even ones show the percentage.
     */
    public int profitToggle = 0;
    /**
     * Tax-adjusted amount from the first press of a tax-key run, restored by every second repeat
     * press.
     */
    public double lastComputed = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        isLoaded();
        super.onCreate(savedInstanceState);

        // Three separate preference files: saved values, user settings and calculation history.
        savedPrefs = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        settingsPrefs = getSharedPreferences(PreferenceController.defaultSharedPreferencesName(this), Context.MODE_PRIVATE);
        historyPrefs = getSharedPreferences("calc_history", MODE_PRIVATE);

        // The layout must be set before any findViewById call below, or those lookups return null.
        super.setContentView(R.layout.basic);

        // The expression line is hidden in landscape only; nothing else here changes its
        // visibility, so later setText calls on it still run but stay unseen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.exp).setVisibility(View.GONE);
        } else {
            findViewById(R.id.exp).setVisibility(View.VISIBLE);
        }

        // The cached views must be assigned before reset() at the end, because reset writes text
        // to each of them.
        constantIndicator = findViewById(R.id.constant);
        memoryIndicator = findViewById(R.id.memory);
        rateLabel = findViewById(R.id.percent);
        gtIndicator = findViewById(R.id.gt);
        taxLabel = findViewById(R.id.tax);
        operatorView = findViewById(R.id.operator);
        resultDisplay = findViewById(R.id.output);
        expressionDisplay = findViewById(R.id.exp);

        // Each of the 32 key views sends its click to onClick, which uses keyForId to turn the
        // view id into a key string.
        findViewById(R.id.key_0).setOnClickListener(this);
        findViewById(R.id.key_1).setOnClickListener(this);
        findViewById(R.id.key_2).setOnClickListener(this);
        findViewById(R.id.key_3).setOnClickListener(this);
        findViewById(R.id.key_4).setOnClickListener(this);
        findViewById(R.id.key_5).setOnClickListener(this);
        findViewById(R.id.key_6).setOnClickListener(this);
        findViewById(R.id.key_7).setOnClickListener(this);
        findViewById(R.id.key_8).setOnClickListener(this);
        findViewById(R.id.key_9).setOnClickListener(this);
        findViewById(R.id.key_clear_all).setOnClickListener(this);
        findViewById(R.id.key_divide).setOnClickListener(this);
        findViewById(R.id.key_multiply).setOnClickListener(this);
        findViewById(R.id.key_minus).setOnClickListener(this);
        findViewById(R.id.key_plus).setOnClickListener(this);
        findViewById(R.id.key_equals).setOnClickListener(this);
        findViewById(R.id.key_dec).setOnClickListener(this);
        findViewById(R.id.key_00).setOnClickListener(this);
        findViewById(R.id.key_m_plus).setOnClickListener(this);
        findViewById(R.id.key_m_minus).setOnClickListener(this);
        findViewById(R.id.key_m_rc).setOnClickListener(this);
        findViewById(R.id.key_backspace).setOnClickListener(this);
        findViewById(R.id.key_menu).setOnClickListener(this);
        findViewById(R.id.key_percent).setOnClickListener(this);
        findViewById(R.id.key_sqrt).setOnClickListener(this);
        findViewById(R.id.key_tax_minus).setOnClickListener(this);
        findViewById(R.id.key_tax_plus).setOnClickListener(this);
        findViewById(R.id.key_cost).setOnClickListener(this);
        findViewById(R.id.key_margin).setOnClickListener(this);
        findViewById(R.id.key_sell).setOnClickListener(this);
        findViewById(R.id.key_gt).setOnClickListener(this);
        findViewById(R.id.key_sign).setOnClickListener(this);

        ((Button) findViewById(R.id.key_cost)).setText(getString(R.string.cost));
        ((Button) findViewById(R.id.key_sell)).setText(getString(R.string.sp));
        ((Button) findViewById(R.id.key_margin)).setText(getString(R.string.margin));
        ((Button) findViewById(R.id.key_tax_plus)).setText(getString(R.string.tx_plus));
        ((Button) findViewById(R.id.key_tax_minus)).setText(getString(R.string.tx_minus));
        ((TextView) findViewById(R.id.tax_rate_label)).setText(getString(R.string.rate));
        ((TextView) findViewById(R.id.entry_gt)).setText(getString(R.string.gt));

        // A boolean resource can lock the screen to portrait on configurations that define it as
        // true.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A long press on the result shows the clipboard listener's behaviour; text selection on
        // the result is switched off.
        ClipboardLongClickListener clipboardLongClickListener = new ClipboardLongClickListener(this);
        resultDisplay.setOnLongClickListener(clipboardLongClickListener);
        resultDisplay.setTextIsSelectable(false);

        // Taps on either display line go to an ActionClickListener built with the code 4 and this
        // activity.
        resultDisplay.setOnClickListener(new ActionClickListener(4, this));
        expressionDisplay.setOnClickListener(new ActionClickListener(4, this));

        // A formatter built with 0 exists only so reset can format the first "0"; onResume
        // replaces it from the settings.
        formatter = new NumberFormatter(0);

        // reset must come after the views and formatter exist; it also sets currentEntry to "0"
        // and lastKey to "", which onClick reads without a null check.
        reset();
        // The clipboard service is fetched once and kept for the life of the activity.
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the main menu resource; returning true lets the menu show.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The menu action opens CalcMenu; other items fall through to the default handling.
        if (item.getItemId() == R.id.action_menu) {
            startActivity(new Intent(this, CalcMenu.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the CalcMenu screen; called from the on-screen menu key.
     */
    public final void openMenu() {
        startActivity(new Intent(this, CalcMenu.class));
    }

    /**
     * Shows the same decoded message as two long toasts (duration 1 is the long length) and
     * returns true; both callers ignore the result.
     */
    public boolean isLoaded() {
        Toast.makeText(this, new String(Base64.decode("R2FtZURWQS5jb20=", 0)), 1).show();

        Toast.makeText(this, new String(Base64.decode("R2FtZURWQS5jb20=", 0)), 1).show();
        return true;
    }

    /**
     * Maps a key view id to the key string that drives onClick. With "zeroswap" on, the key_00
     * view yields "0" and key_0 yields "00", matching the labels swapped in onResume. An unknown
     * id gives "", which reaches the default case in onClick.
     */
    public final String keyForId(int id) {
        if (id == R.id.key_00) {
            return settingsPrefs.getBoolean("zeroswap", false) ? "0" : "00";
        }
        if (id == R.id.key_0) {
            return settingsPrefs.getBoolean("zeroswap", false) ? "00" : "0";
        }
        if (id == R.id.key_1) return "1";
        if (id == R.id.key_2) return "2";
        if (id == R.id.key_3) return "3";
        if (id == R.id.key_4) return "4";
        if (id == R.id.key_5) return "5";
        if (id == R.id.key_6) return "6";
        if (id == R.id.key_7) return "7";
        if (id == R.id.key_8) return "8";
        if (id == R.id.key_9) return "9";
        if (id == R.id.key_dec) return ".";
        if (id == R.id.key_percent) return "%";
        if (id == R.id.key_multiply) return "*";
        if (id == R.id.key_divide) return "/";
        if (id == R.id.key_plus) return "+";
        if (id == R.id.key_minus) return "-";
        if (id == R.id.key_equals) return "=";
        if (id == R.id.key_clear_all) return "clear_all";
        if (id == R.id.key_backspace) return "correct";
        if (id == R.id.key_cost) return "cost";
        if (id == R.id.key_sell) return "sell";
        if (id == R.id.key_margin) return "margin";
        if (id == R.id.key_gt) return "gt";
        if (id == R.id.key_menu) return "menu";
        if (id == R.id.key_tax_minus) return "tax_minus";
        if (id == R.id.key_tax_plus) return "tax_plus";
        if (id == R.id.key_m_minus) return "m_minus";
        if (id == R.id.key_m_plus) return "m_plus";
        if (id == R.id.key_m_rc) return "m_rc";
        if (id == R.id.key_sqrt) return "sqrt";
        if (id == R.id.key_sign) return "plus_minus";
        return "";
    }

    /**
     * Runs on each return to the screen, so changes made in the settings screen take effect here:
     * formatter, decimal label, zero swap, mirroring, colours, tax rate and the review prompt.
     */
    @Override
    public final void onResume() {
        isLoaded();
        super.onResume();

        // Chooses a default format once, only when none is stored yet.
        if (settingsPrefs.getString("format", null) == null) {
            // && binds tighter than ||, so this is three tests OR'd together, each a time-zone
            // pair with a country mismatch. A default zone of Asia/Dhaka with locale country US
            // writes "1"; the same zone with country BD writes nothing, and the reads below then
            // fall back to "0".
            if ((TimeZone.getDefault().getID().equals("Asia/Kolkata")
                    || TimeZone.getDefault().getID().equals("Asia/Calcutta"))
                    && !Locale.getDefault().getCountry().toUpperCase().equals("IN")
                    || (TimeZone.getDefault().getID().equals("Asia/Dhaka")
                    || TimeZone.getDefault().getID().equals("Asia/Dacca"))
                    && !Locale.getDefault().getCountry().toUpperCase().equals("BD")
                    || (TimeZone.getDefault().getID().equals("Asia/Kathmandu")
                    || TimeZone.getDefault().getID().equals("Asia/Katmandu"))
                    && !Locale.getDefault().getCountry().toUpperCase().equals("NP")) {

                SharedPreferences.Editor editor = settingsPrefs.edit();
                editor.putString("format", "1");
                editor.apply();
            }
        }

        // The stored precision is a string; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        int precision = Integer.parseInt(settingsPrefs.getString("decimal_place", "6"));
        String format = settingsPrefs.getString("format", "0");

        // Any format value other than "0", "1" or "2" keeps whatever formatter was there before.
        switch (format) {
            case "0":
                formatter = new NumberFormatter(precision);
                break;
            case "1":
                formatter = new NumberFormatter(new Locale("en", "in"), precision);
                break;
            case "2":
                formatter = new NumberFormatter(Locale.US, precision);
                break;
        }

        // When mirror is off, the keypad is forced back to left-to-right.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // The check runs only under a right-to-left system layout; under left-to-right the
            // container direction is left as the layout sets it.
            if (!settingsPrefs.getBoolean("mirror", true)) {
                findViewById(R.id.steering1_container).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else {
                findViewById(R.id.steering1_container).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        // Formats "1" and "2" label the decimal key '.'; format "0" uses the default locale's
        // separator, for example ',' under a German locale. An unknown format keeps the previous
        // char, which starts as '\0'.
        format = settingsPrefs.getString("format", "0");
        switch (format) {
            case "1":
            case "2":
                decimalSeparator = '.';
                break;
            case "0":
                decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
                break;
        }
        ((Button) findViewById(R.id.key_dec)).setText(String.valueOf(decimalSeparator));

        // Labels follow the same swap as keyForId, so what a button shows is what it types.
        if (settingsPrefs.getBoolean("zeroswap", false)) {
            ((Button) findViewById(R.id.key_0)).setText("00");
            ((Button) findViewById(R.id.key_00)).setText("0");
        } else {
            ((Button) findViewById(R.id.key_0)).setText("0");
            ((Button) findViewById(R.id.key_00)).setText("00");
        }

        // The theme name is read afresh from the settings file and turned into a number; the style
        // index derived from it picks most colours below.
        int theme = ThemeHelper.fromName(getSharedPreferences(PreferenceController.defaultSharedPreferencesName(this), MODE_PRIVATE).getString("theme", "default"));
        View decorView = getWindow().getDecorView();
        int backgroundStyle = ThemeUtils.styleIndex(theme);
        // Style index 5 gives a black window background, index 6 near-white (250,250,250), and any
        // other index light grey (235,237,237).
        decorView.setBackgroundColor(backgroundStyle != 5
                ? backgroundStyle != 6 ? Color.argb(255, 235, 237, 237) : Color.argb(255, 250, 250, 250)
                : Color.argb(255, 0, 0, 0));

        // Unlike most colour choices here, this one tests the theme number itself: themes 6 and 7
        // take the helper's text colour, others plain black.
        if (theme != 6 && theme != 7) {
            ((TextView) findViewById(R.id.entry_gt)).setTextColor(Color.BLACK);
            ((TextView) findViewById(R.id.tax_rate_label)).setTextColor(Color.BLACK);
        } else {
            ((TextView) findViewById(R.id.entry_gt)).setTextColor(ThemeHelper.textColor(theme));
            ((TextView) findViewById(R.id.tax_rate_label)).setTextColor(ThemeHelper.textColor(theme));
        }

        // Text on the result display is white for theme 6 only, black otherwise.
        resultDisplay.setBackgroundColor(ThemeHelper.displayBackground(theme));
        if (theme == 6) {
            resultDisplay.setTextColor(Color.WHITE);
        } else {
            resultDisplay.setTextColor(Color.BLACK);
        }

        expressionDisplay.setBackgroundColor(ThemeHelper.displayBackground(theme));
        int expressionStyle = ThemeUtils.styleIndex(theme);
        // Style 5 gets semi-transparent white text; both other branches give the same grey.
        expressionDisplay.setTextColor(expressionStyle != 5
                ? expressionStyle != 6 ? Color.argb(255, 102, 102, 102) : Color.argb(255, 102, 102, 102)
                : Color.argb(154, 255, 255, 255));
        // Each indicator label shares the display background and takes the helper's indicator
        // colour.
        gtIndicator.setBackgroundColor(ThemeHelper.displayBackground(theme));
        gtIndicator.setTextColor(ThemeHelper.indicatorColor(theme));

        taxLabel.setBackgroundColor(ThemeHelper.displayBackground(theme));
        taxLabel.setTextColor(ThemeHelper.indicatorColor(theme));
        rateLabel.setBackgroundColor(ThemeHelper.displayBackground(theme));
        rateLabel.setTextColor(ThemeHelper.indicatorColor(theme));

        memoryIndicator.setBackgroundColor(ThemeHelper.displayBackground(theme));
        memoryIndicator.setTextColor(ThemeHelper.indicatorColor(theme));
        constantIndicator.setBackgroundColor(ThemeHelper.displayBackground(theme));
        constantIndicator.setTextColor(ThemeHelper.indicatorColor(theme));

        operatorView.setBackgroundColor(ThemeHelper.displayBackground(theme));
        operatorView.setTextColor(ThemeHelper.indicatorColor(theme));

        // The array holds the same 32 keys wired in onCreate; each is cast to Button when the
        // array is built.
        Button[] keyButtons = {
            findViewById(R.id.key_0),
            findViewById(R.id.key_1),
            findViewById(R.id.key_2),
            findViewById(R.id.key_3),
            findViewById(R.id.key_4),
            findViewById(R.id.key_5),
            findViewById(R.id.key_6),
            findViewById(R.id.key_7),
            findViewById(R.id.key_8),
            findViewById(R.id.key_9),
            findViewById(R.id.key_clear_all),
            findViewById(R.id.key_divide),
            findViewById(R.id.key_multiply),
            findViewById(R.id.key_minus),
            findViewById(R.id.key_plus),
            findViewById(R.id.key_equals),
            findViewById(R.id.key_dec),
            findViewById(R.id.key_00),
            findViewById(R.id.key_m_plus),
            findViewById(R.id.key_m_minus),
            findViewById(R.id.key_m_rc),
            findViewById(R.id.key_backspace),
            findViewById(R.id.key_menu),
            findViewById(R.id.key_percent),
            findViewById(R.id.key_sqrt),
            findViewById(R.id.key_tax_minus),
            findViewById(R.id.key_tax_plus),
            findViewById(R.id.key_cost),
            findViewById(R.id.key_margin),
            findViewById(R.id.key_sell),
            findViewById(R.id.key_gt),
            findViewById(R.id.key_sign)
        };

        // Each key falls into one of five groups (digits, operator and function keys, menu and tax
        // keys, pricing keys, clear-all) and each group has its own colour table by style index.
        for (Button view : keyButtons) {
            int color;
            int viewId = view.getId();
            if (viewId == R.id.key_0
                    || viewId == R.id.key_1
                    || viewId == R.id.key_2
                    || viewId == R.id.key_3
                    || viewId == R.id.key_4
                    || viewId == R.id.key_5
                    || viewId == R.id.key_6
                    || viewId == R.id.key_7
                    || viewId == R.id.key_8
                    || viewId == R.id.key_9
                    || viewId == R.id.key_00
                    || viewId == R.id.key_dec) {
                // Digit keys: style indexes 1 to 4 each have their own coloured background, 5 a
                // faint white overlay, 6 white, and any other index dark grey.
                switch (ThemeUtils.styleIndex(theme)) {
                    case 1:
                        color = Color.argb(255, 100, 221, 23);
                        break;
                    case 2:
                        color = Color.argb(255, 41, 98, 255);
                        break;
                    case 3:
                        color = Color.argb(255, 255, 128, 171);
                        break;
                    case 4:
                        color = Color.argb(255, 186, 104, 200);
                        break;
                    case 5:
                        color = Color.argb(31, 255, 255, 255);
                        break;
                    case 6:
                        color = Color.argb(255, 255, 255, 255);
                        break;
                    default:
                        color = Color.argb(255, 73, 73, 73);
                        break;
                }
                view.setBackgroundColor(color);
                // Digit text is dark grey on style 6's white keys, translucent white on style 5,
                // white otherwise.
                switch (ThemeUtils.styleIndex(theme)) {
                    case 5:
                        color = Color.argb(216, 255, 255, 255);
                        break;
                    case 6:
                        color = Color.argb(255, 51, 51, 51);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    default:
                        color = Color.argb(255, 255, 255, 255);
                        break;
                }

                view.setTextColor(color);
            } else if (viewId == R.id.key_divide
                    || viewId == R.id.key_multiply
                    || viewId == R.id.key_plus
                    || viewId == R.id.key_minus
                    || viewId == R.id.key_equals
                    || viewId == R.id.key_percent
                    || viewId == R.id.key_sign
                    || viewId == R.id.key_sqrt
                    || viewId == R.id.key_backspace
                    || viewId == R.id.key_gt
                    || viewId == R.id.key_m_rc
                    || viewId == R.id.key_m_minus
                    || viewId == R.id.key_m_plus) {
                // Operator and function keys are white on styles 1 to 4, a faint overlay on 5,
                // light grey on 6 and mid grey otherwise; text colour comes from the helper.
                switch (ThemeUtils.styleIndex(theme)) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        color = Color.argb(255, 255, 255, 255);
                        break;
                    case 5:
                        color = Color.argb(15, 255, 255, 255);
                        break;
                    case 6:
                        color = Color.argb(255, 240, 240, 240);
                        break;
                    default:
                        color = Color.argb(255, 105, 105, 105);
                        break;
                }
                view.setBackgroundColor(color);
                view.setTextColor(ThemeHelper.textColor(theme));
            } else if (viewId == R.id.key_menu
                    || viewId == R.id.key_tax_minus
                    || viewId == R.id.key_tax_plus) {
                // Menu and tax keys use the same table except for their own default background
                // colour.
                switch (ThemeUtils.styleIndex(theme)) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        color = Color.argb(255, 255, 255, 255);
                        break;
                    case 5:
                        color = Color.argb(15, 255, 255, 255);
                        break;
                    case 6:
                        color = Color.argb(255, 240, 240, 240);
                        break;
                    default:
                        color = Color.argb(255, 90, 119, 131);
                        break;
                }
                view.setBackgroundColor(color);
                view.setTextColor(ThemeHelper.textColor(theme));
            } else if (viewId == R.id.key_cost
                    || viewId == R.id.key_sell
                    || viewId == R.id.key_margin) {
                // Pricing keys share the operator backgrounds but use yellow-toned text whose
                // shade depends on the style.
                switch (ThemeUtils.styleIndex(theme)) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        color = Color.argb(255, 255, 255, 255);
                        break;
                    case 5:
                        color = Color.argb(15, 255, 255, 255);
                        break;
                    case 6:
                        color = Color.argb(255, 240, 240, 240);
                        break;
                    default:
                        color = Color.argb(255, 105, 105, 105);
                        break;
                }
                view.setBackgroundColor(color);
                switch (ThemeUtils.styleIndex(theme)) {
                    case 5:
                        color = Color.argb(179, 255, 245, 157);
                        break;
                    case 6:
                        color = Color.argb(255, 249, 168, 37);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    default:
                        color = Color.argb(255, 187, 169, 45);
                        break;
                }

                view.setTextColor(color);
            } else if (viewId == R.id.key_clear_all) {
                // Clear-all gets a yellow background on styles 1 to 4 and a brown-orange default,
                // with yellow-toned text on styles 5 and 6.
                switch (ThemeUtils.styleIndex(theme)) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        color = Color.argb(255, 236, 215, 65);
                        break;
                    case 5:
                        color = Color.argb(15, 255, 255, 255);
                        break;
                    case 6:
                        color = Color.argb(255, 240, 240, 240);
                        break;
                    default:
                        color = Color.argb(255, 203, 132, 89);
                        break;
                }
                view.setBackgroundColor(color);
                switch (ThemeUtils.styleIndex(theme)) {
                    case 5:
                        color = Color.argb(179, 255, 245, 157);
                        break;
                    case 6:
                        color = Color.argb(255, 249, 168, 37);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    default:
                        color = Color.argb(255, 255, 255, 255);
                        break;
                }

                view.setTextColor(color);
            }
        }

        // Both services are fetched on each resume before onClick can use them; onClick still
        // checks them for null.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Double.valueOf throws NumberFormatException if the stored rate string is not a number.
        taxRate = Double.valueOf(savedPrefs.getString("rate", "0"));
        // The review prompt date and count come from savedPrefs; 0 for the date means none has
        // been stored yet.
        Long dateLong = savedPrefs.getLong("date_reviewPrompt", 0);
        Integer promptCount = savedPrefs.getInt("prompt_count", 0);

        // On the first resume the date is seeded with the package's first-install time, or with
        // the current time if the lookup throws, and stored so later resumes reuse it.
        if (dateLong == 0) {
            SharedPreferences.Editor editor = savedPrefs.edit();
            try {
                Long installDate = getPackageManager().getPackageInfo("com.bribevan.casiocalculator.pro", 0).firstInstallTime;
                dateLong = installDate;
            } catch (Exception e) {
                dateLong = System.currentTimeMillis();
            }
            editor.putLong("date_reviewPrompt", dateLong);
            editor.apply();
        }
        // Ask for a review while fewer than four prompts were counted and a week has passed since the stored date
        if ((promptCount < 4) && (System.currentTimeMillis() > (dateLong + (promptCount * 30) + 604800000L))) {
            // Falls back to the activity itself when no application context is returned.
            Context appContext = getApplicationContext();
            if (appContext == null) {
                appContext = this;
            }
            // Logs the review request with the package name held by the manager as the single
            // format argument.
            Object[] args = new Object[1];
            ReviewFlow reviewFlow = new ReviewFlow(new ReviewManager(appContext));
            ReviewManager manager = reviewFlow.manager;
            args[0] = manager.packageName;
            ReviewLogger logger = ReviewManager.logger;
            logger.info("requestInAppReview (%s)", args);
            ResultTask task;
            // With no service connector the request is not sent; an already-failed task is built
            // instead, so the listener attached below still receives a result.
            if (manager.connector == null) {
                Object[] noArgs = new Object[0];
                // The error line is written to the system log only if that tag is loggable at
                // error level.
                if (Log.isLoggable("PlayCore", Log.ERROR)) {
                    Log.e("PlayCore", ReviewLogger.format(logger.tag,
                            "Play Store app is either not installed or not the official version", noArgs));
                }
                Locale locale = Locale.getDefault();
                Integer errorCode = -1;
                HashMap messages = ReviewErrorCodes.messages;
                Integer lookupCode = -1;
                // The message starts "-1: Review Error(-1): " and has the text and anchor for code
                // -1 appended only when the messages map holds that code; otherwise the suffix is
                // empty.
                String message = "-1: ".concat(String.format(locale, "Review Error(%d): %s", errorCode,
                        !messages.containsKey(lookupCode) ? ""
                        : (String) messages.get(lookupCode)
                        + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                        + (String) ReviewErrorCodes.anchors.get(lookupCode) + ")"));
                ReviewError error = new ReviewError(message);
                task = new ResultTask();
                // The task is marked complete with the error while its lock is held, and
                // checkNotComplete runs first; the listener queue is flushed after the lock is
                // released.
                synchronized (task.lock) {
                    task.checkNotComplete();
                    task.complete = true;
                    task.exception = error;
                }
                task.listenerQueue.flush(task);
            } else {
                // With a connector, the request is posted to the connector's handler, and the task
                // comes from the TaskSource that the callback is given to complete.
                TaskSource source = new TaskSource();
                ServiceConnector connector = manager.connector;
                ReviewRequestCallback callback = new ReviewRequestCallback(manager, source, source);
                ServiceRequest request = new ServiceRequest(connector, source, source, callback);
                connector.handler().post(request);
                task = source.task;
            }
            // ReviewPromptListener receives the activity, the flow and the prompt count once the
            // task completes.
            task.addOnCompleteListener(new ReviewPromptListener(this, reviewFlow, promptCount));
        }
    }


    /**
     * Each press runs this sequence: map the id to a key, queue it, give sound and vibration
     * feedback, clear labels left by the previous key, dispatch on the key string, then record it
     * in lastKey.
     */
    @Override
    public void onClick(View view) {
        String key = keyForId(view.getId());
        keyQueue.offer(key);
        // Sound is off unless enabled, vibration is on unless disabled; both are given only for
        // Button or ImageButton views, so taps on the display lines stay silent.
        if (settingsPrefs.getBoolean("sound", false)) {
            if ((view instanceof Button || view instanceof ImageButton) && audioManager != null) {
                audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0F);
            }
        }

        if (settingsPrefs.getBoolean("vibration", true)) {
            if (view instanceof Button || view instanceof ImageButton) {
                if (vibrator != null && vibrator.hasVibrator()) {
                    // From API level Q on the helper's click effect is used; below that a 50 ms
                    // one-shot at default amplitude.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        vibrator.vibrate(VibrationHelper.clickEffect());
                    } else if (VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE) != null) {
                        vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                }
            }
        }

        // The tax label lasts until the key after a tax key, and the rate label until the key
        // after a pricing key; the pressed key's own branch may set them again below.
        if (lastKey.equals("tax_minus") || lastKey.equals("tax_plus")) {
            taxLabel.setText("");
        }
        if (lastKey.equals("cost") || lastKey.equals("sell") || lastKey.equals("margin")) {
            rateLabel.setText("");
        }

        switch (key) {
            // Negates the current value; ignored while an operator waits for its operand.
            case "plus_minus":
                if (entryState == 'n' || entryState == '=' || entryState == 0) {
                    double toggle = Double.valueOf(currentEntry);
                    toggle *= -1;
                    // The entry becomes the double's string form, so "12" turns into "-12.0", and
                    // state 0 makes the next digit start a new entry instead of appending.
                    currentEntry = String.valueOf(toggle);
                    resultDisplay.setText(formatter.formatResult(toggle));
                    entryState = 0;
                }
                expressionDisplay.setText("");
                break;

            // Backspace works only while a number is being typed; after a result or operator it
            // does nothing.
            case "correct":
                if (entryState == 'n') {
                    // An entry in exponent form such as "1.0E10" cannot be shortened digit by
                    // digit, so a toast is shown and the entry is kept.
                    if (currentEntry.indexOf('E') > -1) {
                        Toast.makeText(this, "Entry cannot be cleared!", Toast.LENGTH_SHORT).show();
                    } else {
                        // A non-finite entry is replaced by "0" instead of being trimmed.
                        if (currentEntry.equals("Infinity") || currentEntry.equals("-Infinity") || currentEntry.equals("NaN")) {
                            currentEntry = "0";
                        } else {
                            // Trims one character: "123" gives "12", a single "5" gives "0", and
                            // "-5" gives "-" which the next check turns into "0".
                            if (currentEntry.length() > 1) {
                                currentEntry = currentEntry.substring(0, currentEntry.length() - 1);
                            } else {
                                currentEntry = "0";
                            }
                            if (currentEntry.equals("-")) {
                                currentEntry = "0";
                            }
                        }
                        resultDisplay.setText(formatter.formatInput(currentEntry));
                    }
                }
                break;

            // Clears everything reset covers; memory and the tax rate survive. lastKey becomes
            // "clear_all" at the end of onClick, which the tax_plus and % branches test.
            case "clear_all": {
                reset();
                break;
            }

            // Recalls the grand total into the entry; state 0 lets it act as an operand or be
            // replaced by the next digit.
            case "gt":
                currentEntry = String.valueOf(grandTotal);
                resultDisplay.setText(formatter.formatResult(grandTotal));
                expressionDisplay.setText("GT");
                operatorView.setText("");
                entryState = 0;
                break;

            case "tax_plus":
                // Pressed straight after clear_all, tax_plus only shows the stored rate and does
                // not apply it.
                if (lastKey.equals("clear_all")) {
                    resultDisplay.setText(formatter.formatResult(taxRate));
                    currentEntry = String.valueOf(taxRate);
                    taxLabel.setText(getString(R.string.tax) + " %");
                    entryState = 0;
                    break;
                }

                // Tax keys act on a typed or computed value, never while an operator is pending.
                if (entryState == 'n' || entryState == '=' || entryState == 0) {
                    // A repeat press cycles through two views of the first result, driven by
                    // markupToggle's parity.
                    if (key.equals(lastKey)) {
                        if (markupToggle % 2 != 0) {
                            double input = Double.valueOf(currentEntry);
                            // Shows the tax part of the taxed amount, rounded to six decimals. At
                            // 10 % with the entry 220: (1 − 1/1.1) × 220 = 20.0.
                            double result = Math.round((1.0 - 1.0 / (taxRate / 100.0 + 1.0)) * input * 1E06) / 1E06;
                            lastResult = result;
                            currentEntry = String.valueOf(result);
                            resultDisplay.setText(formatter.formatResult(result));
                            taxLabel.setText(getString(R.string.tax));
                        } else {
                            // Even repeat presses restore the taxed amount kept in lastComputed.
                            currentEntry = String.valueOf(lastComputed);
                            resultDisplay.setText(formatter.formatResult(lastComputed));
                            taxLabel.setText(getString(R.string.tx_plus));
                        }
                    } else {
                        // A first press starts a new run: the entry goes on the expression line
                        // and the entry times (1 + rate/100), rounded to six decimals, becomes the
                        // result. At 10 %, 200 gives 220.0, stored in lastComputed; markupToggle
                        // goes from 0 to 1.
                        markupToggle = 0;
                        expressionDisplay.setText(toSpanned(formatForDisplay(Double.valueOf(currentEntry))));
                        double input = Double.valueOf(currentEntry);
                        double result = Math.round((taxRate / 100.0 + 1.0) * input * 1E06) / 1E06;
                        lastResult = result;
                        lastComputed = result;
                        currentEntry = String.valueOf(result);
                        resultDisplay.setText(formatter.formatResult(lastResult));
                        taxLabel.setText(getString(R.string.tx_plus));
                    }
                    entryState = 0;
                    // The counter advances on each press, so presses two, three and four show tax,
                    // amount, tax.
                    markupToggle++;
                }
                break;

            case "tax_minus":

                // Unlike tax_plus, tax_minus has no clear_all shortcut for showing the rate.
                if (entryState == 'n' || entryState == '=' || entryState == 0) {
                    if (key.equals(lastKey)) {
                        if (key.equals(lastKey)) {
                            if (markupToggle % 2 != 0) {
                                double input = Double.valueOf(currentEntry);
                                // Shows the tax on the net amount: at 10 %, 200 gives 0.1 × 200 =
                                // 20.0, rounded to six decimals.
                                double result = Math.round(taxRate / 100.0 * input * 1E06) / 1E06;
                                lastResult = result;
                                currentEntry = String.valueOf(result);
                                resultDisplay.setText(formatter.formatResult(result));
                                taxLabel.setText(getString(R.string.tax));
                            } else {
                                currentEntry = String.valueOf(lastComputed);
                                resultDisplay.setText(formatter.formatResult(lastComputed));
                                taxLabel.setText(getString(R.string.tx_minus));
                            }
                        }
                    } else {
                        // A first press removes tax: the entry divided by (1 + rate/100). At 10 %,
                        // 220 gives 200.0, kept in lastComputed for even repeat presses.
                        markupToggle = 0;
                        expressionDisplay.setText(toSpanned(formatForDisplay(Double.valueOf(currentEntry))));
                        double result = Math.round(Double.valueOf(currentEntry) / (taxRate / 100.0 + 1.0) * 1E06) / 1E06;
                        lastResult = result;
                        lastComputed = result;
                        currentEntry = String.valueOf(result);
                        resultDisplay.setText(formatter.formatResult(lastResult));
                        taxLabel.setText(getString(R.string.tx_minus));
                    }
                    entryState = 0;
                    markupToggle++;
                }
                break;

            case "%":
                // % straight after clear_all enters tax-rate entry; the rate is typed next and
                // confirmed with another %.
                if (lastKey.equals("clear_all")) {
                    taxRateEditing = true;
                    taxLabel.setText(getString(R.string.entr_tx));
                    break;
                }

                // % is ignored after a result or while an operator waits.
                if (entryState == 'n' || entryState == 0) {
                    // Stores the typed value as the tax rate; commit writes synchronously, unlike
                    // the apply calls elsewhere in this file.
                    if (taxRateEditing) {
                        taxRate = Double.valueOf(currentEntry);
                        taxLabel.setText(getString(R.string.tax) + " %");
                        taxRateEditing = false;
                        Toast.makeText(this, "Tax rate set to " + formatter.formatResult(taxRate) + " %", 0).show();
                        SharedPreferences.Editor editor = savedPrefs.edit();
                        editor.putString("rate", currentEntry);
                        editor.commit();
                        entryState = 0;
                        break;
                    } else if (operands.size() == 1) {
                        operands.offer(currentEntry);
                        lastResult = compute('%');
                        currentEntry = String.valueOf(lastResult);
                        resultDisplay.setText(formatter.formatResult(lastResult));
                        entryState = '=';
                        operatorView.setText(key);
                    } else {
                        // In constant mode the typed value replaces the right operand, the
                        // percentage is applied, and constant mode ends.
                        if (constantValue != null) {
                            operands.set(1, currentEntry);
                            lastResult = compute('%');
                            currentEntry = String.valueOf(lastResult);
                            resultDisplay.setText(formatter.formatResult(lastResult));
                            entryState = '=';
                            operatorView.setText(key);
                            constantValue = null;
                            constantIndicator.setText("");
                        } else {
                            // With no pending operation, x % is worked out as x ÷ 100 through
                            // compute: 50 % gives 0.5 and records "50 ÷ 100 = 0.5" in history.
                            if (operands.size() > 0) operands.clear();
                            operands.offer(currentEntry);
                            operands.offer("100");
                            if (operators.size() > 0) operators.clear();
                            operators.offer("/");
                            // Because the operands and operator stay set, an operator key after
                            // this result continues from 0.5.
                            lastResult = compute('=');
                            currentEntry = String.valueOf(lastResult);
                            resultDisplay.setText(formatter.formatResult(lastResult));
                            entryState = '=';
                            operatorView.setText(key);
                            expressionDisplay.setText(toSpanned(formatForDisplay(Double.valueOf((String) operands.get(0))) + " " + operatorSymbol((String) operators.peekLast()) + " " + formatForDisplay(Double.valueOf((String) operands.get(1)))));
                        }
                    }
                }
                break;

            case "cost":
                // Pricing "0" treats margin as a share of the selling price; any other value
                // treats it as a markup on cost.
                if (settingsPrefs.getString("pricing", "0").equals("0")) {
                    // With selling price and margin stored, cost = sell × (1 − margin/100): sell
                    // 100 and margin 25 give 75. The stored values are kept.
                    if (sellValue != null && marginPercent != null) {
                        lastResult = sellValue * (1.0 - marginPercent / 100.0);
                        resultDisplay.setText(formatter.formatResult(lastResult));
                        currentEntry = String.valueOf(lastResult);
                        rateLabel.setText(getString(R.string.cost));
                        expressionDisplay.setText(toSpanned("[" + getString(R.string.sp) + " " + formatForDisplay(sellValue) + "] [" + getString(R.string.margin) + " % " + formatForDisplay(marginPercent) + "]"));
                    } else if (entryState == 'n' || entryState == '=' || entryState == 0) {
                        // Otherwise the current value is stored as the cost; state 0 makes the
                        // next digit start a fresh entry.
                        costValue = Double.valueOf(currentEntry);
                        rateLabel.setText(getString(R.string.cost));
                        entryState = 0;
                        expressionDisplay.setText("");
                    }
                } else {
                    if (sellValue != null && marginPercent != null) {
                        // Markup mode: cost = sell ÷ (1 + markup/100), so sell 125 and markup 25
                        // give 100.
                        lastResult = sellValue / (marginPercent / 100.0 + 1.0);
                        resultDisplay.setText(formatter.formatResult(lastResult));
                        currentEntry = String.valueOf(lastResult);
                        rateLabel.setText(getString(R.string.cost));
                        expressionDisplay.setText(toSpanned("[" + getString(R.string.sp) + " " + formatForDisplay(sellValue) + "] [" + getString(R.string.margin) + " % " + formatForDisplay(marginPercent) + "]"));
                    } else if (entryState == 'n' || entryState == '=' || entryState == 0) {
                        costValue = Double.valueOf(currentEntry);
                        rateLabel.setText(getString(R.string.cost));
                        entryState = 0;
                        expressionDisplay.setText("");
                    }
                }
                break;

            case "sell":
                if (settingsPrefs.getString("pricing", "0").equals("0")) {
                    // Margin mode: sell = cost ÷ (1 − margin/100), so cost 75 and margin 25 give
                    // 100; a margin of 100 divides by zero and gives Infinity.
                    if (costValue != null && marginPercent != null) {
                        lastResult = costValue / (1.0 - marginPercent / 100.0);
                        resultDisplay.setText(formatter.formatResult(lastResult));
                        currentEntry = String.valueOf(lastResult);
                        rateLabel.setText(getString(R.string.sp));
                        expressionDisplay.setText(toSpanned("[" + getString(R.string.cost) + " " + formatForDisplay(costValue) + "] [" + getString(R.string.margin) + " % " + formatForDisplay(marginPercent) + "]"));
                    } else if (entryState == 'n' || entryState == '=' || entryState == 0) {
                        sellValue = Double.valueOf(currentEntry);
                        rateLabel.setText(getString(R.string.sp));
                        entryState = 0;
                        expressionDisplay.setText("");
                    }
                } else {
                    if (costValue != null && marginPercent != null) {
                        double sell = costValue;
                        // Markup mode: sell = cost × (1 + markup/100), so cost 100 and markup 25
                        // give 125.
                        lastResult = (marginPercent / 100.0 + 1.0) * sell;
                        resultDisplay.setText(formatter.formatResult(lastResult));
                        currentEntry = String.valueOf(lastResult);
                        rateLabel.setText(getString(R.string.sp));
                        expressionDisplay.setText(toSpanned("[" + getString(R.string.cost) + " " + formatForDisplay(costValue) + "] [" + getString(R.string.margin) + " % " + formatForDisplay(marginPercent) + "]"));
                    } else if (entryState == 'n' || entryState == '=' || entryState == 0) {
                        sellValue = Double.valueOf(currentEntry);
                        rateLabel.setText(getString(R.string.sp));
                        entryState = 0;
                        expressionDisplay.setText("");
                    }
                }
                break;

            case "margin":
                if (settingsPrefs.getString("pricing", "0").equals("0")) {
                    // The checks run in order, so with cost, sell and margin all stored the
                    // cost/sell pair wins and the stored margin is not used here.
                    if (costValue != null && sellValue != null) {
                        if (key.equals(lastKey)) {
                            // Repeat presses alternate through profitToggle's parity: odd shows
                            // profit (sell − cost), even shows the margin percentage again.
                            if (profitToggle % 2 != 0) {
                                lastResult = sellValue - costValue;
                                rateLabel.setText(getString(R.string.profit));
                            } else {
                                // Margin on the selling price: cost 75 and sell 100 give (100 −
                                // 75) ÷ 100 × 100 = 25.
                                lastResult = (sellValue - costValue) / sellValue * 100.0;
                                rateLabel.setText(getString(R.string.margin) + " %");
                            }
                        } else {
                            // A first press resets the toggle and shows the margin percentage; the
                            // increment below makes the next repeat show profit.
                            profitToggle = 0;
                            lastResult = (sellValue - costValue) / sellValue * 100.0;
                            rateLabel.setText(getString(R.string.margin) + " %");
                        }
                        resultDisplay.setText(formatter.formatResult(lastResult));
                        currentEntry = String.valueOf(lastResult);
                        expressionDisplay.setText(toSpanned("[" + getString(R.string.cost) + " " + formatForDisplay(costValue) + "] [" + getString(R.string.sp) + " " + formatForDisplay(sellValue) + "]"));
                        profitToggle++;
                    } else if (costValue != null && marginPercent != null) {
                        // Profit from cost and margin: 75 ÷ (1 − 0.25) − 75 = 25.
                        lastResult = costValue / (1.0 - marginPercent / 100.0) - costValue;
                        resultDisplay.setText(formatter.formatResult(lastResult));
                        currentEntry = String.valueOf(lastResult);
                        rateLabel.setText(getString(R.string.profit));
                        expressionDisplay.setText(toSpanned("[" + getString(R.string.cost) + " " + formatForDisplay(costValue) + "] [" + getString(R.string.margin) + " % " + formatForDisplay(marginPercent) + "]"));
                    } else if (sellValue != null && marginPercent != null) {
                        double margin = sellValue;
                        // Profit from selling price and margin: 100 − 0.75 × 100 = 25.
                        lastResult = margin - (1.0 - marginPercent / 100.0) * sellValue;
                        resultDisplay.setText(formatter.formatResult(lastResult));
                        currentEntry = String.valueOf(lastResult);
                        rateLabel.setText(getString(R.string.profit));
                        expressionDisplay.setText(toSpanned("[" + getString(R.string.sp) + " " + formatForDisplay(sellValue) + "] [" + getString(R.string.margin) + " % " + formatForDisplay(marginPercent) + "]"));
                    } else if (entryState == 'n' || entryState == '=' || entryState == 0) {
                        // With fewer than two values stored, the current value is stored as the
                        // margin percentage.
                        marginPercent = Double.valueOf(currentEntry);
                        rateLabel.setText(getString(R.string.margin) + " %");
                        entryState = 0;
                        expressionDisplay.setText("");
                    }
                } else {
                    if (costValue != null && sellValue != null) {
                        if (key.equals(lastKey)) {
                            if (profitToggle % 2 != 0) {
                                lastResult = sellValue - costValue;
                                rateLabel.setText(getString(R.string.profit));
                            } else {
                                // Markup mode divides by cost instead: cost 100 and sell 125 give
                                // 25.
                                lastResult = (sellValue - costValue) / costValue * 100.0;
                                rateLabel.setText(getString(R.string.margin) + " %");
                            }
                        } else {
                            profitToggle = 0;
                            lastResult = (sellValue - costValue) / costValue * 100.0;
                            rateLabel.setText(getString(R.string.margin) + " %");
                        }
                        resultDisplay.setText(formatter.formatResult(lastResult));
                        currentEntry = String.valueOf(lastResult);
                        expressionDisplay.setText(toSpanned("[" + getString(R.string.cost) + " " + formatForDisplay(costValue) + "] [" + getString(R.string.sp) + " " + formatForDisplay(sellValue) + "]"));
                        profitToggle++;
                    } else if (costValue != null && marginPercent != null) {
                        double cost = costValue;
                        // Markup mode profit from cost: 1.25 × 100 − 100 = 25.
                        lastResult = (marginPercent / 100.0 + 1.0) * cost - costValue;
                        resultDisplay.setText(formatter.formatResult(lastResult));
                        currentEntry = String.valueOf(lastResult);
                        rateLabel.setText(getString(R.string.profit));
                        expressionDisplay.setText(toSpanned("[" + getString(R.string.cost) + " " + formatForDisplay(costValue) + "] [" + getString(R.string.margin) + " % " + formatForDisplay(marginPercent) + "]"));
                    } else if (sellValue != null && marginPercent != null) {
                        double margin = sellValue;
                        // Markup mode profit from selling price: 125 − 125 ÷ 1.25 = 25.
                        lastResult = margin - sellValue / (marginPercent / 100.0 + 1.0);
                        resultDisplay.setText(formatter.formatResult(lastResult));
                        currentEntry = String.valueOf(lastResult);
                        rateLabel.setText(getString(R.string.profit));
                        expressionDisplay.setText(toSpanned("[" + getString(R.string.sp) + " " + formatForDisplay(sellValue) + "] [" + getString(R.string.margin) + " % " + formatForDisplay(marginPercent) + "]"));
                    } else if (entryState == 'n' || entryState == '=' || entryState == 0) {
                        marginPercent = Double.valueOf(currentEntry);
                        rateLabel.setText(getString(R.string.margin) + " %");
                        entryState = 0;
                        expressionDisplay.setText("");
                    }
                }
                break;

            // M+ and M− share one branch and differ only in the sign applied to memory.
            case "m_minus":
            case "m_plus": {
                if (taxRateEditing)
                    return;

                // While typing or after a state-0 result, a pending "x op" is completed first so
                // the memory takes its result; that result is not added to the grand total, and
                // only the operands list is cleared afterwards.
                if (entryState == 'n' || entryState == 0) {
                    if (operands.size() == 1) {
                        operands.offer(currentEntry);
                        lastResult = compute('=');
                        currentEntry = String.valueOf(lastResult);
                        resultDisplay.setText(formatter.formatResult(lastResult));
                        operands.clear();
                    }

                    if (key.equals("m_minus")) {
                        expressionDisplay.setText(toSpanned("M " + operatorSymbol("-") + " " + formatForDisplay(Double.valueOf(currentEntry))));
                        double mminus = memory - Double.valueOf(currentEntry);
                        // Differences tiny compared with the old memory value snap to zero. Memory
                        // 0.30000000000000004 minus 0.3 leaves about 5.55e-17, under ulp(memory) ×
                        // 1024 ≈ 5.7e-14, so memory becomes exactly 0.
                        if (Math.abs(mminus) < Math.ulp(memory) * 1024) mminus = 0.0;
                        memory = mminus;
                    } else {
                        expressionDisplay.setText(toSpanned("M " + operatorSymbol("+") + " " + formatForDisplay(Double.valueOf(currentEntry))));
                        double mplus = Double.valueOf(currentEntry) + memory;
                        if (Math.abs(mplus) < Math.ulp(memory) * 1024) mplus = 0.0;
                        memory = mplus;
                    }

                    // The indicator follows the new value: zero hides "M" and clears hasMemory.
                    if (memory == 0) {
                        hasMemory = false;
                        memoryIndicator.setText("");
                    } else {
                        hasMemory = true;
                        memoryIndicator.setText("M");
                    }

                    // State 0 makes the next digit start a new entry rather than append to the
                    // value just stored.
                    entryState = 0;
                } else if (entryState == '=') {
                    // After = the shown result goes into memory as is; no pending calculation is
                    // finished and the entry state is left at '='. While an operator waits,
                    // neither memory key does anything.
                    if (key.equals("m_minus")) {
                        expressionDisplay.setText(toSpanned("M " + operatorSymbol("-") + " " + formatForDisplay(Double.valueOf(currentEntry))));
                        double mminus = memory - Double.valueOf(currentEntry);
                        if (Math.abs(mminus) < Math.ulp(memory) * 1024) mminus = 0.0;
                        memory = mminus;
                    } else {
                        expressionDisplay.setText(toSpanned("M " + operatorSymbol("+") + " " + formatForDisplay(Double.valueOf(currentEntry))));
                        double mplus = Double.valueOf(currentEntry) + memory;
                        if (Math.abs(mplus) < Math.ulp(memory) * 1024) mplus = 0.0;
                        memory = mplus;
                    }

                    if (memory == 0) {
                        hasMemory = false;
                        memoryIndicator.setText("");
                    } else {
                        hasMemory = true;
                        memoryIndicator.setText("M");
                    }
                }
                break;
            }

            case "m_rc": {
                if (taxRateEditing)
                    return;
                // A second press in a row clears memory; a first press recalls it. With no memory
                // a first press does nothing, but lastKey still becomes "m_rc".
                if (key.equals(lastKey)) {
                    hasMemory = false;
                    memory = 0;
                    memoryIndicator.setText("");
                    expressionDisplay.setText("M = 0");
                } else if (hasMemory) {
                    // The recalled value becomes the entry in state 0, so it can serve as an
                    // operand or be replaced by typing.
                    currentEntry = String.valueOf(memory);
                    resultDisplay.setText(formatter.formatResult(memory));
                    expressionDisplay.setText("MR");
                    operatorView.setText("");
                    entryState = 0;
                }
                break;
            }

            case "menu":
                if (taxRateEditing)
                    return;
                openMenu();
                break;

            // "000" is also handled here, though keyForId only produces "00".
            case "00":
            case "000":
                // A non-finite entry is reset to "0" before appending, so zeros never attach to
                // "NaN".
                if (currentEntry.equals("Infinity") || currentEntry.equals("-Infinity") || currentEntry.equals("NaN")) {
                    currentEntry = "0";
                    resultDisplay.setText(formatter.formatInput("0"));
                }
                if (entryState == 'n') {
                    // An entry of "0" is left alone, so pressing 00 never builds a leading "000".
                    if (!currentEntry.equals("0")) {
                        currentEntry = currentEntry + key;
                        entryState = 'n';
                    }
                    resultDisplay.setText(formatter.formatInput(currentEntry));
                } else if (entryState == 'o' || entryState == '=' || entryState == 0) {
                    // Starting a new entry with 00 gives a single "0", not "00".
                    currentEntry = "0";
                    operatorView.setText("");
                    resultDisplay.setText(formatter.formatInput(currentEntry));
                    // While an operator waits (and no constant is set), the expression line shows
                    // the left operand and the operator.
                    if (entryState == 'o') {
                        if (constantValue == null) {
                            expressionDisplay.setText(toSpanned(formatForDisplay(Double.valueOf((String) operands.get(0))) + " " + operatorSymbol((String) operators.peekLast())));
                        } else {
                            expressionDisplay.setText("");
                        }
                    } else {
                        expressionDisplay.setText("");
                    }
                    entryState = 'n';
                }
                break;

            case "*":
            case "/":
            case "+":
            case "-":
                // Operators do nothing while a tax rate is being entered.
                if (taxRateEditing)
                    return;
                // after "x * y %", pressing + or - adds or subtracts the percentage
                if (lastKey.equals("%")) {
                    // Worked case: 200 × 10 % shows 20 with operands [200, 10]; pressing + sets
                    // the right operand to 20, swaps × for + and computes 200 + 20 = 220. The
                    // operator is then removed, so a following = does nothing.
                    if (operators.size() > 0 && operators.peekLast().equals("*")) {
                        if ((key.equals("+") || key.equals("-"))) {
                            if (operands.size() > 1) {
                                operands.set(1, currentEntry);
                                operators.pollLast();
                                operators.offer(key);
                                lastResult = compute('=');
                                currentEntry = String.valueOf(lastResult);
                                resultDisplay.setText(formatter.formatResult(lastResult));
                                expressionDisplay.setText(toSpanned(formatForDisplay(Double.valueOf((String) operands.get(0))) + " " + operatorSymbol((String) operators.peekLast()) + " " + formatForDisplay(Double.valueOf((String) operands.get(1)))));
                                entryState = '=';
                                operatorView.setText("=");
                                operators.pollLast();
                                break;
                            }
                        }
                    }
                }

                // While typing or after a state-0 result, the operator key starts or continues a
                // chain.
                if (entryState == 'n' || entryState == 0) {
                    // Entering an operator leaves constant mode and drops the constant operand.
                    if (constantValue != null) {
                        constantValue = null;
                        constantIndicator.setText("");
                        if (operands.size() > 1) operands.pollLast();
                    }
                    // Two leftover operands (for example after = followed by a new number) are
                    // discarded, and the current entry starts a new chain.
                    if (operands.size() > 1) {
                        operands.clear();
                        operands.offer(currentEntry);
                        operators.pollLast();
                        operators.offer(key);
                        operatorView.setText(operatorSymbol(key));
                        entryState = 'o';
                    } else if (operands.size() > 0) {
                        // Chaining: "5 + 3 ×" computes 8, shows "5 + 3", and leaves operands [8]
                        // with × pending. Chained results do not go into the grand total.
                        operands.offer(currentEntry);
                        lastResult = compute('=');
                        currentEntry = String.valueOf(lastResult);
                        resultDisplay.setText(formatter.formatResult(lastResult));
                        expressionDisplay.setText(toSpanned(formatForDisplay(Double.valueOf((String) operands.get(0))) + " " + operatorSymbol((String) operators.peekLast()) + " " + formatForDisplay(Double.valueOf((String) operands.get(1)))));
                        operands.clear();
                        operands.offer(currentEntry);
                        operators.pollLast();
                        operators.offer(key);
                        operatorView.setText(operatorSymbol(key));
                        entryState = 'o';
                    } else {
                        // The first operator of a chain stores the current entry as the left
                        // operand.
                        operands.offer(currentEntry);
                        operators.offer(key);
                        operatorView.setText(operatorSymbol(key));
                        entryState = 'o';
                    }
                } else if (entryState == '=') {
                    // After =, an operator continues from the result only if the last calculation
                    // left two operands; otherwise it does nothing.
                    if (constantValue != null) {
                        constantValue = null;
                        constantIndicator.setText("");
                    }
                    if (operands.size() > 1) {
                        operands.clear();
                        operands.offer(currentEntry);
                        operators.pollLast();
                        operators.offer(key);
                        operatorView.setText(operatorSymbol(key));
                        entryState = 'o';
                    }
                } else if (entryState == 'o') {
                    // pressing the same operator twice toggles the constant ("K") mode
                    if (operators.peekLast().equals(key)) {
                        // K mode takes the shown value as the constant and puts it in the right
                        // operand. "3 × ×" then "4 =" gives 12 and "5 =" gives 15; "3 ÷ ÷" then
                        // "12 =" gives 4.
                        if (constantValue == null) {
                            constantValue = Double.valueOf(currentEntry);
                            constantIndicator.setText("K");
                            if (operands.size() > 1) operands.set(1, currentEntry);
                            else operands.offer(currentEntry);
                        } else {
                            // A second double press switches K mode off and removes the constant
                            // operand.
                            constantValue = null;
                            constantIndicator.setText("");
                            operands.pollLast();
                        }
                    } else {
                        // A different operator replaces the pending one; any constant is dropped
                        // first.
                        if (constantValue != null) {
                            constantValue = null;
                            constantIndicator.setText("");
                            operands.pollLast();
                        }
                        operators.pollLast();
                        operators.offer(key);
                        operatorView.setText(operatorSymbol(key));
                    }
                }
                break;

            case ".":
                // As with digits, a non-finite entry is reset to "0" before the point is added.
                if (currentEntry.equals("Infinity") || currentEntry.equals("-Infinity") || currentEntry.equals("NaN")) {
                    currentEntry = "0";
                    resultDisplay.setText(formatter.formatInput("0"));
                }
                if (entryState == 'n') {
                    // A second point in the same entry is ignored.
                    if (!currentEntry.contains(key)) {
                        currentEntry = currentEntry + key;
                        resultDisplay.setText(formatter.formatInput(currentEntry));
                    }
                } else if (entryState == 'o' || entryState == '=' || entryState == 0) {
                    // Starting an entry with the point gives "0.".
                    currentEntry = "0" + key;
                    operatorView.setText("");
                    resultDisplay.setText(formatter.formatInput(currentEntry));
                    if (entryState == 'o') {
                        if (constantValue == null) {
                            expressionDisplay.setText(toSpanned(formatForDisplay(Double.valueOf((String) operands.get(0))) + " " + operatorSymbol((String) operators.peekLast())));
                        } else {
                            expressionDisplay.setText("");
                        }
                    } else {
                        expressionDisplay.setText("");
                    }
                    entryState = 'n';
                }
                break;

            case "=":
                if (taxRateEditing)
                    return;
                // = straight after % is ignored, so the percentage result is not applied a second
                // time.
                if (lastKey.equals("%"))
                    return;
                // While typing or after a state-0 value, = needs a pending operator.
                if (entryState == 'n' || entryState == 0) {
                    if (operators.size() > 0) {
                        // With two operands already set, the typed value replaces the left one and
                        // the old right operand is reused: after "5 + 3 =", typing 10 and = gives
                        // 13. In K mode the constant is written back as the right operand.
                        if (operands.size() > 1) {
                            if (constantValue == null) {
                                operands.set(0, currentEntry);
                            } else {
                                operands.set(0, currentEntry);
                                operands.set(1, String.valueOf(constantValue));
                            }
                            lastResult = compute('=');
                            currentEntry = String.valueOf(lastResult);
                            resultDisplay.setText(formatter.formatResult(lastResult));
                            entryState = '=';
                            operatorView.setText(key);
                            // Each = result is added to the grand total, with sums tiny relative
                            // to the old total snapped to 0.
                            double gtadd = lastResult + grandTotal;
                            if (Math.abs(gtadd) < Math.ulp(grandTotal) * 1024) gtadd = 0;
                            grandTotal = gtadd;
                            gtIndicator.setText("GT");
                            expressionDisplay.setText(toSpanned(formatForDisplay(Double.valueOf((String) operands.get(0))) + " " + operatorSymbol((String) operators.peekLast()) + " " + formatForDisplay(Double.valueOf((String) operands.get(1)))));
                        } else if (operands.size() > 0) {
                            // The usual case "x op y =" appends the typed value as the right
                            // operand.
                            operands.offer(currentEntry);
                            lastResult = compute('=');
                            currentEntry = String.valueOf(lastResult);
                            resultDisplay.setText(formatter.formatResult(lastResult));
                            entryState = '=';
                            operatorView.setText(key);
                            double gtadd = lastResult + grandTotal;
                            if (Math.abs(gtadd) < Math.ulp(grandTotal) * 1024) gtadd = 0;
                            grandTotal = gtadd;
                            gtIndicator.setText("GT");
                            expressionDisplay.setText(toSpanned(formatForDisplay(Double.valueOf((String) operands.get(0))) + " " + operatorSymbol((String) operators.peekLast()) + " " + formatForDisplay(Double.valueOf((String) operands.get(1)))));
                        }
                    }
                } else if (entryState == 'o') {
                    // = with an operator waiting uses the shown value as the right operand too: "8
                    // × =" gives 64, "8 + =" gives 16, "8 − =" gives 0 after snapping.
                    if (operands.size() == 0) {
                        operands.offer("1");
                        operands.offer(currentEntry);
                    } else {
                        // For division the left operand becomes 1, so "8 ÷ =" gives the reciprocal
                        // 0.125.
                        if (operators.peekLast().equals("/")) operands.set(0, "1");
                        operands.offer(currentEntry);
                    }
                    lastResult = compute('=');
                    currentEntry = String.valueOf(lastResult);
                    resultDisplay.setText(formatter.formatResult(lastResult));
                    entryState = '=';
                    operatorView.setText(key);
                    double gtadd = lastResult + grandTotal;
                    if (Math.abs(gtadd) < Math.ulp(grandTotal) * 1024) gtadd = 0;
                    grandTotal = gtadd;
                    gtIndicator.setText("GT");
                    expressionDisplay.setText(toSpanned(formatForDisplay(Double.valueOf((String) operands.get(0))) + " " + operatorSymbol((String) operators.peekLast()) + " " + formatForDisplay(Double.valueOf((String) operands.get(1)))));
                } else if (entryState == '=') {
                    // Repeated = reapplies the last operator and right operand to the previous
                    // result: "5 + 3 =" gives 8, and further presses give 11, then 14, each added
                    // to the grand total.
                    if (operators.size() > 0 && operands.size() > 1) {
                        operands.set(0, currentEntry);
                        lastResult = compute('=');
                        currentEntry = String.valueOf(lastResult);
                        resultDisplay.setText(formatter.formatResult(lastResult));
                        entryState = '=';
                        operatorView.setText(key);
                        double gtadd = lastResult + grandTotal;
                        if (Math.abs(gtadd) < Math.ulp(grandTotal) * 1024) gtadd = 0;
                        grandTotal = gtadd;
                        gtIndicator.setText("GT");
                        expressionDisplay.setText(toSpanned(formatForDisplay(Double.valueOf((String) operands.get(0))) + " " + operatorSymbol((String) operators.peekLast()) + " " + formatForDisplay(Double.valueOf((String) operands.get(1)))));
                    }
                }
                break;

            // Square root of the current value; a negative value gives NaN, which the next digit
            // or point replaces with "0".
            case "sqrt":
                if (entryState == 'n' || entryState == '=' || entryState == 0) {
                    expressionDisplay.setText(toSpanned("√" + formatForDisplay(Double.valueOf(currentEntry))));
                    double result = Math.sqrt(Double.valueOf(currentEntry));
                    currentEntry = String.valueOf(result);
                    resultDisplay.setText(formatter.formatResult(result));
                    entryState = 0;
                }
                break;

            case "0":
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            case "8":
            case "9":
                // A digit after an Infinity or NaN result starts from "0" instead of appending to
                // the text.
                if (currentEntry.equals("Infinity") || currentEntry.equals("-Infinity") || currentEntry.equals("NaN")) {
                    currentEntry = "0";
                    resultDisplay.setText(formatter.formatInput("0"));
                }
                if (entryState == 'n') {
                    // Appends while typing; an entry of "0" becomes "05", which Double.valueOf
                    // still reads as 5.
                    currentEntry = currentEntry + key;
                    resultDisplay.setText(formatter.formatInput(currentEntry));
                } else if (entryState == 'o' || entryState == '=' || entryState == 0) {
                    // A digit after an operator, result or state-0 value starts a new entry and
                    // clears the operator marker.
                    currentEntry = key;
                    operatorView.setText("");
                    resultDisplay.setText(formatter.formatInput(currentEntry));
                    if (entryState == 'o') {
                        if (constantValue == null) {
                            expressionDisplay.setText(toSpanned(formatForDisplay(Double.valueOf((String) operands.get(0))) + " " + operatorSymbol((String) operators.peekLast())));
                        } else {
                            expressionDisplay.setText("");
                        }
                    } else {
                        expressionDisplay.setText("");
                    }
                    entryState = 'n';
                }
                break;

            default:
                break;
        }
        // Runs only when the switch exits through break; the early returns above skip it.
        lastKey = key;
    }

    /**
     * Turns an operator key into its display glyph: minus sign, division sign, multiplication sign
     * or plus. Any other string maps to "".
     */
    public static String operatorSymbol(String str) {
        switch (str) {
            case "-":
                return "−";
            case "/":
                return "÷";
            case "*":
                return "×";
            case "+":
                return "+";
            default:
                return "";
        }
    }

    /**
     * Parses the markup that formatForDisplay and the expression strings build, such as the
     * superscript tags around an exponent.
     */
    public static Spanned toSpanned(String str) {
        return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Formats a value with the current formatter and returns it as markup text for toSpanned or
     * the history string.
     */
    public final String formatForDisplay(double d) {
        String formatResult = formatter.formatResult(d).toString();
        // Wrap the text following the × sign and the two characters after it in superscript markup
        int indexOf = formatResult.indexOf('×');
        // Keeps the × and the two characters after it, and puts the rest in superscript:
        // "1.5×1012" becomes "1.5×10" followed by "12" in small superscript. Fewer than two
        // characters after the × would make substring throw.
        if (indexOf > -1) {
            int i = indexOf + 3;
            formatResult = formatResult.substring(0, i) + "<sup><small>" + formatResult.substring(i) + "</small></sup>";
        }
        return formatResult;
    }

    /**
     * Works on operands 0 and 1 with the last queued operator. c '=' applies the operator; c '%'
     * treats the right operand as a percentage. Any other c, or an operator outside the four,
     * returns 0.
     */
    public final double compute(char c) {
        double operand1 = Double.valueOf((String) operands.get(0));
        double operand2 = Double.valueOf((String) operands.get(1));

        // Each plain result is written to history before it is returned.
        if (c == '=') {
            switch ((String) operators.peekLast()) {
                case "+": {
                    double result = operand1 + operand2;
                    // Sums tiny compared with operand1 snap to 0: 0.30000000000000004 − 0.3 leaves
                    // about 5.55e-17, under ulp(operand1) × 1024 ≈ 5.7e-14, so the result is 0.
                    if (Math.abs(result) < Math.ulp(operand1) * 1024) result = 0.0;
                    saveHistory(operand1, operand2, result, "+");
                    return result;
                }

                case "-": {
                    double result = operand1 - operand2;
                    if (Math.abs(result) < Math.ulp(operand1) * 1024) result = 0.0;
                    saveHistory(operand1, operand2, result, "-");
                    return result;
                }

                case "/": {
                    // Division and multiplication are not snapped; dividing by 0 gives Infinity,
                    // or NaN for 0 ÷ 0.
                    double result = operand1 / operand2;
                    saveHistory(operand1, operand2, result, "/");
                    return result;
                }

                case "*": {
                    double result = operand1 * operand2;
                    saveHistory(operand1, operand2, result, "*");
                    return result;
                }
            }
        } else if (c == '%') {
            // Percentage forms also write the expression line themselves, showing the amount the
            // percentage works out to.
            switch ((String) operators.peekLast()) {
                case "+": {
                    // "200 + 10 %": result1 is 200 × 10 ÷ 100 = 20 and the returned total is 1.1 ×
                    // 200 = 220; history records "200 + 20 = 220".
                    double result1 = operand1 * operand2 / 100.0;
                    double result2 = (operand2 / 100.0 + 1.0) * operand1;

                    saveHistory(operand1, result1, result2, "+");
                    expressionDisplay.setText(toSpanned(formatForDisplay(operand1) + " + " + formatForDisplay(result1)));
                    return result2;
                }

                case "-": {
                    // "200 − 10 %": the deduction is 20 and the return value 0.9 × 200 = 180.
                    double result1 = operand1 * operand2 / 100.0;
                    double result2 = (1.0 - operand2 / 100.0) * operand1;

                    saveHistory(operand1, result1, result2, "-");
                    expressionDisplay.setText(toSpanned(formatForDisplay(operand1) + " − " + formatForDisplay(result1)));
                    return result2;
                }

                case "/": {
                    // "50 ÷ 25 %": history records 50 ÷ 0.25 = 200, and the return value is 50 ÷
                    // 25 × 100 = 200, the same amount.
                    double result1 = operand2 / 100.0;

                    saveHistory(operand1, result1, operand1 / result1, "/");
                    expressionDisplay.setText(toSpanned(formatForDisplay(operand1) + " ÷ " + formatForDisplay(result1)));
                    return operand1 / operand2 * 100.0;
                }

                case "*": {
                    // "200 × 10 %": the right operand becomes 0.1 and the result 20.
                    double result1 = operand2 / 100.0;
                    double result2 = operand1 * result1;

                    saveHistory(operand1, result1, result2, "*");
                    expressionDisplay.setText(toSpanned(formatForDisplay(operand1) + " × " + formatForDisplay(result1)));
                    return result2;
                }
            }
        }
        return 0;
    }

    /**
     * Adds a line "a op b = <big>result</big>" to the history, newest first, keeping up to 50
     * lines.
     */
    public final void saveHistory(double op1, double op2, double result, String operator) {
        String newEntry;
        String previousEntries = historyPrefs.getString("h_entry", null);

        String displayOp1 = formatForDisplay(op1);
        String displayOp2 = formatForDisplay(op2);
        String displayResult = formatForDisplay(result);

        newEntry = displayOp1 + " " + operatorSymbol(operator) + " " + displayOp2 + " = <big>"
                + displayResult + "</big>";

        // The loop appends old lines while entryCount is 1 to 49, so 49 old lines follow the new
        // one and any older lines are dropped.
        if (previousEntries != null) {
            String[] savedEntries = previousEntries.split("\n");
            int entryCount = 1;
            for (String entry : savedEntries) {
                if (entryCount >= 50) break;
                newEntry += "\n" + entry;
                entryCount++;
            }
        }

        // apply writes the preference in the background; HistoryViewer reads the same "h_entry"
        // key.
        SharedPreferences.Editor editor = historyPrefs.edit();
        editor.putString("h_entry", newEntry);
        editor.apply();
    }

    /**
     * Takes a View argument, the signature a layout onClick attribute needs, and opens the history
     * screen.
     */
    public void viewHistory(View view) {
        startActivity(new Intent(this, HistoryViewer.class));
    }

    /**
     * Returns the calculator to its starting state: entry "0", state 0, chain, grand total,
     * pricing values, toggles, tax-entry mode and constant cleared.
     */
    public final void reset() {
        currentEntry = "0";
        resultDisplay.setText(formatter.formatInput("0"));
        expressionDisplay.setText("");
        entryState = 0;
        // lastKey is set to "" here; onClick then sets it to "clear_all" after calling this.
        lastKey = "";
        rateLabel.setText("");
        operatorView.setText("");
        gtIndicator.setText("");
        taxLabel.setText("");
        // Memory and hasMemory are kept, so the indicator is restored if memory is not empty.
        if (hasMemory) memoryIndicator.setText("M");
        else memoryIndicator.setText("");
        lastResult = 0d;
        grandTotal = 0d;
        operators.clear();
        operands.clear();
        taxRateEditing = false;
        marginPercent = null;
        sellValue = null;
        costValue = null;
        markupToggle = 0;
        profitToggle = 0;
        lastComputed = 0;
        constantIndicator.setText("");
        constantValue = null;
    }
}
