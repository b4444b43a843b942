/*
 * Runs a desk-calculator screen in which each wired button is turned into a key string and handled
 * by one state machine in onClick. That handler keeps the typed number in currentToken, the
 * previous key by kind (lastKeyType) and by name (lastKey), and a pending binary operation as up
 * to two operand strings plus a pending operator. Most cases decide what to do from those fields,
 * while the constant, percent, memory, grand total, tax and cost/sell/margin keys change further
 * shared fields. Binary and percentage results come from calculate, which reads the first two
 * operands and the last operator and writes each operation into a history of at most 50 entries
 * through saveHistoryEntry. Theme, number format, decimal separator and tax rate come from
 * SharedPreferences in onCreate and onResume. Text sizes are measured in onWindowFocusChanged,
 * once views have real sizes, and applied by the recursive resizeViews.
 */
package com.bribevan.casiocalculator;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.calc.ui.NumberFormatter;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.bribevan.casiocalculator.pro.R;

import io.fabric.sdk.android.Fabric;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormatSymbols;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as the click listener for every calculator button registered in onCreate and as a
 * rewarded-video listener; of the ad callbacks only onRewarded has a body.
 */
public class Basic extends AppCompatActivity implements View.OnClickListener, RewardedVideoAdListener {
    /**
     * Besides typed digits it also holds String.valueOf of double results, so it can read like
     * "12.0", "1.0E20", "Infinity" or "NaN"; key handlers pass it to Double.valueOf and to the
     * formatter.
     */
    String currentToken;                            // Holds the current token being entered
    /**
     * Non-null only while constant mode is on and the K label is shown; holds the value captured
     * when the same operator key was pressed twice, and '=' puts it back as the second operand.
     */
    Double constantOperand;
    /**
     * Only shown on the dot button; the key string for that button stays ".", so currentToken uses
     * a period whatever this character is.
     */
    char decimalSeparator;
    /**
     * 'n' while a number is being typed, 'o' right after an operator, '=' after a result, and '\0'
     * (assigned as 0) after reset or after keys that replace the display without an operator, such
     * as memory, tax, plus/minus and sqrt.
     */
    Character lastKeyType;                              // Holds the last key type
    /**
     * Compared with the current key to spot repeated presses (MRC twice, a tax key twice) and
     * sequences such as clear then %, clear then tax plus, or % then an operator.
     */
    String lastKey;                                     // holds the last key pressed
    /**
     * Changed only by M+ and M−, or zeroed by a double MRC; clear_all keeps it, so the M indicator
     * survives a reset.
     */
    double memoryValue = 0;
    /**
     * Last computed value; handlers copy it into currentToken so the next operation works on it.
     */
    double accumulator = 0;
    /**
     * Set by % right after clear_all; while true the operator, =, memory and menu keys return
     * early, and the next % stores the typed number as the tax rate.
     */
    boolean taxRateEditing = false;
    /**
     * Stored by the sell, margin and cost keys; once two of the three are set, the third key
     * computes instead of storing, and only clear_all sets them back to null.
     */
    Double sellPrice;
    Double marginPercent;
    Double costPrice;
    /**
     * Pixel text size measured in onWindowFocusChanged so that "MRC" fills its button; resizeViews
     * scales most portrait text sizes from it.
     */
    int textUnit;
    /**
     * These three are set in onCreate from the screen height as 8%, 22% and one twelfth; a 1920 px
     * tall screen gives 153, 422 and 160.
     */
    int smallDimen;
    int largeDimen;
    int unitSize;
    /**
     * Text size for status labels under a Japanese locale, started at a third of the cost label
     * height and grown in onWindowFocusChanged.
     */
    int smallTextSize;
    /**
     * ARGB tint for the correct and menu image buttons, chosen by theme in onCreate.
     */
    int buttonColor = 0xffeeeeee;
    /**
     * Copy of the stored counter that onStop increments on every stop.
     */
    long sessionCount;
    /**
     * Percent value, so 10 means 10 %; reread from saved_data on each onResume and stored by the
     * clear, %, number, % sequence.
     */
    double taxRate = 0;
    /**
     * Only the '=' key adds to it and only clear_all sets it back to zero; the gt key displays it.
     */
    double grandTotal = 0;
    /**
     * Reset to 0 by the first press of a tax key and raised on every press; a repeat press with an
     * odd count shows the tax part and with an even count shows taxBase again.
     */
    int taxToggleCount;
    /**
     * Result of the first press of a tax key, so later repeat presses can return to it.
     */
    double taxBase;
    /**
     * Operands are kept as strings, at most two in the paths below; calculate reads index 0 and 1,
     * and the last entry of operators is the pending operator it applies.
     */
    LinkedList<String> operands = new LinkedList<>();
    LinkedList<String> operators = new LinkedList<>();
    /**
     * Every key string is appended and sent with crash reports, giving the sequence of keys
     * pressed before a crash.
     */
    LinkedList<String> keyQueue = new LinkedList<>();
    /**
     * Operation symbol, main output and the M, mode, tax, K and GT status labels; all are looked
     * up in onCreate before resetCalculator writes to them.
     */
    TextView operationLabel, outputView, memoryIndicator, modeLabel, taxLabel, constantLabel, gtIndicator;
    boolean memoryActive = false;
    boolean equalsPressed = false;
    NumberFormatter formatter;
    /**
     * saved_data holds the tax rate, decimal places, stop counter, day number and ad-free
     * deadline; the default preferences hold the user settings; calc_history holds the history
     * string.
     */
    SharedPreferences savedData, defaultPrefs, historyPrefs;
    boolean initialized = false;

    /**
     * Maps an internal operator key to the glyph shown in the operation label and history: '-'
     * becomes the minus sign, '*' the multiplication sign and '/' the division sign; any other
     * key, such as '=' or '%', gives an empty string.
     */
    private String toDisplaySymbol(String symbol) {
        switch (symbol) {
            case "+":
                return "+";
            case "-":
                return "\u2212";
            case "*":
                return "\u00D7";
            case "/":
                return "\u00F7";
            default:
                return "";
        }
    }

    /**
     * Method to reset the calculator
     */
    private void resetCalculator() {
        // Restores a fresh state: display 0, empty queues, zero accumulator and grand total, no
        // tax editing, no stored cost/sell/margin and no constant. The memory value is kept, so
        // the M label is redrawn from memoryActive.
        currentToken = "0";
        outputView.setText(formatter.formatInput(currentToken));
        // Assigned as 0, so it equals '\0', the neutral state in which the next digit starts a new
        // number.
        lastKeyType = 0;
        lastKey = "";
        operationLabel.setText("");
        constantLabel.setText("");
        gtIndicator.setText("");
        taxLabel.setText("");
        if (memoryActive)
            memoryIndicator.setText("M");
        else
            memoryIndicator.setText("");
        accumulator = 0;
        grandTotal = 0;
        operators.clear();
        operands.clear();
        taxRateEditing = false;
        marginPercent = null;
        sellPrice = null;
        costPrice = null;
        taxToggleCount = 0;
        taxBase = 0;
        modeLabel.setText("");
        constantOperand = null;    }


    /**
     * Chooses the output text size from the view height and, for texts longer than ten characters,
     * shrinks it to the view width; a 140 px tall view starts at 140 / 1.75 = 80 px and never goes
     * below 140 / 4 = 35 px.
     */
    private void fitOutputText() {
        int outputTxtSiz = (int) ((double)outputView.getHeight() / 1.75);
        if (outputView.getText().toString().length() > 10) {
            // 6 dp are reserved on each side of the text when its width is compared with the view
            // width.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, this.getResources().getDisplayMetrics());
            float prevWidth;
            TextPaint paint = new TextPaint();
            // shrink the text size until the text fits the width of the view
            do {
                paint.setTextSize(outputTxtSiz);
                prevWidth = paint.measureText(outputView.getText().toString());
                // The size is lowered after measuring, so the loop ends one pixel below the
                // largest tried size whose measured width fitted.
                outputTxtSiz--;
            } while((prevWidth + padding + padding) > outputView.getWidth());
            // keep at least a quarter of the view height
            if (!((double)outputTxtSiz > ((double) outputView.getHeight() / 4.0)))
                outputTxtSiz = (int)((double) outputView.getHeight() / 4.0);
            outputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, outputTxtSiz);
        }
        else
            outputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, outputTxtSiz);
    }

    /**
     * Builds a two-item dialog: copy the displayed value, and paste the clipboard number, which is
     * greyed out when the clipboard holds nothing usable; the clipboard, the pasteable flag and
     * the parsed value go to ClipboardChoiceListener, which handles the chosen item.
     */
    final void showCopyPasteDialog() {
        ClipboardManager cp = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        String pasteContent = null;
        String sanitizedContent = "";
        boolean pasteable;
        // Only a plain-text primary clip is read, and only its first item.
        if (cp.hasPrimaryClip() && cp.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData.Item item = cp.getPrimaryClip().getItemAt(0);
            if (item.getText() !=  null)
                pasteContent = item.getText().toString();
        }
        if (pasteContent != null) {
            sanitizedContent = pasteContent.trim();
            // check if pasted content is in proper format
            int baseTenIndex = sanitizedContent.indexOf("\u00D710");   // content = 3.45×101.0
            // indexOf finds the three characters "×10", so substring(baseTenIndex+3) starts at the
            // exponent; "3.45×101.0" becomes "3.45E1.0" before formatter.parseInput.
            if (baseTenIndex > -1)
                sanitizedContent = sanitizedContent.substring(0, baseTenIndex) + "E" + sanitizedContent.substring(baseTenIndex+3);
            // An empty result from parseInput makes the paste item unusable.
            sanitizedContent = formatter.parseInput(sanitizedContent);
        }
        pasteable = sanitizedContent.length() > 0;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        String clipboardContent = outputView.getText().toString();
        int baseTenIndex = clipboardContent.indexOf(215);   // content = 12345.67×101.0
        if (baseTenIndex > -1)
            clipboardContent = clipboardContent.substring(0, baseTenIndex+3) + "<sup><small>" + clipboardContent.substring(baseTenIndex+3) + "</small></sup>";
        String pasteArg = "";
        if (sanitizedContent.equals("")) {
            pasteArg = "";
        } else {
            // The pasted value is rounded to 15 significant digits and formatted as a result, so
            // the dialog shows it the way the display would.
            double toPaste = roundToPrecision(Double.valueOf(sanitizedContent));
            pasteArg = formatter.formatResult(toPaste).toString();
        }
        baseTenIndex = pasteArg.indexOf(215);
        if (baseTenIndex > -1)
            pasteArg = pasteArg.substring(0, baseTenIndex+3) + "<sup><small>" + pasteArg.substring(baseTenIndex+3) + "</small></sup>";
        Spanned options[] = new Spanned[2];
        options[0] = fromHtml(getString(R.string.copy_txt, clipboardContent));
        // When nothing can be pasted the paste label is wrapped in grey font tags; the item is
        // still listed, and the pasteable flag is passed to the listener.
        options[1] = fromHtml((pasteable ? "" : "<font color=#999999>") + getString(R.string.paste_txt, pasteArg) + (!pasteable ? "</font>" : ""));
        dialogBuilder.setItems(options, new ClipboardChoiceListener(this, cp, pasteable, sanitizedContent));
        dialogBuilder.create().show();
    }

    /**
     * Parses the HTML labels with the legacy mode on Android N and later, and with the
     * single-argument form, deprecated there, on older releases.
     */
    Spanned fromHtml(String string) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
        } else {
            @SuppressWarnings("deprecation")
            Spanned result = Html.fromHtml(string);
            return result;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles every calculator key: records diagnostic state, gives sound and vibration feedback,
     * runs the case for the key, then stores it as lastKey and refits the output text. Cases that
     * return early (tax-rate editing, = right after %) skip both final steps, so lastKey keeps its
     * old value and a further = after % is still ignored.
     */
    @Override
    public void onClick(View view) {
        String key = keyForButton(view.getId());
        keyQueue.offer(key);
        // These custom keys are attached to any later crash report, capturing the queues, the
        // display, the token, the accumulator and the time zone at the last key press.
        Crashlytics.setString("operand_queue", operands.toString());
        Crashlytics.setString("operator_queue", operators.toString());
        Crashlytics.setString("screen_token", outputView.getText().toString());
        Crashlytics.setString("current_token", currentToken);
        Crashlytics.setString("current_key", key);
        Crashlytics.setString("last_key", lastKey);
        Crashlytics.setDouble("accu", accumulator);
        Crashlytics.setString("key_queue", keyQueue.toString());
        Crashlytics.setString("tz_id", TimeZone.getDefault().getID());


        // Read on each press, so a changed sound or vibration setting applies at once; sound is
        // off and vibration on when never set.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // play sound
        if (defaultPrefs.getBoolean("sound", false))
            if (view instanceof Button || view instanceof ImageButton)
                if (audioManager != null)
                    audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
        // vibrate
        if (defaultPrefs.getBoolean("vibration", true))
            if (view instanceof Button || view instanceof ImageButton)
                if (vibrator != null) {
                    // Vibrate for 50 milliseconds
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                    else {
                        // Older devices use the duration-only call; both paths vibrate for 50 ms.
                        vibrator.vibrate(50);
                    }
                }
        // The tax and mode labels describe only the previous key's result, so they are cleared
        // before the next key; a repeated tax or mode key sets them again below.
        if (lastKey.equals("tax_minus") || lastKey.equals("tax_plus"))
            taxLabel.setText("");
        if (lastKey.equals("cost") || lastKey.equals("sell") || lastKey.equals("margin"))
            modeLabel.setText("");
        switch (key) {
            case "clear_all":
                resetCalculator();
                break;
            case "0":
                // String.valueOf of an infinite or NaN result can sit in currentToken; a digit key
                // restarts from 0 instead of appending to that word.
                if (currentToken.equals("Infinity") || currentToken.equals("-Infinity") || currentToken.equals("NaN")) {
                    currentToken = "0";
                    outputView.setText(formatter.formatInput(currentToken));
                }
                if (lastKeyType == 'n') { // last key pressed was a digit
                    // Appending to a lone "0" gives "00"; turning that into the shown number is
                    // left to formatter.formatInput.
                    currentToken += key;    // concat the number to the current number
                    outputView.setText(formatter.formatInput(currentToken));
                }
                else if (lastKeyType == 'o' || lastKeyType == '=' || lastKeyType == '\0') {    // last key pressed was an operator (or equals_pressed)
                    currentToken = "0";
                    lastKeyType = 'n';
                    operationLabel.setText("");
                    outputView.setText(formatter.formatInput(currentToken));
                }
                break;
            // Only extends a number already being typed and not a lone 0, so this key never starts
            // an entry; with currentToken "5" one press gives "500". keyForButton maps only btn_00
            // here, as "00".
            case "00":
            case "000":
                if (currentToken.equals("Infinity") || currentToken.equals("-Infinity") || currentToken.equals("NaN")) {
                    currentToken = "0";
                    outputView.setText(formatter.formatInput(currentToken));
                }
                if (lastKeyType == 'n') { // last key pressed was a digit
                    if (!currentToken.equals("0")) {
                        currentToken += key;    // concat the number to the current number
                        lastKeyType = 'n';
                    }
                    outputView.setText(formatter.formatInput(currentToken));
                }
                break;
            case ".":
                if (currentToken.equals("Infinity") || currentToken.equals("-Infinity") || currentToken.equals("NaN")) {
                    currentToken = "0";
                    outputView.setText(formatter.formatInput(currentToken));
                }
                if (lastKeyType == 'n') { // last key pressed was a digit
                    // A second decimal point is ignored, and break leaves without touching the
                    // display.
                    if (!currentToken.contains(key)) {
                        currentToken += key;                        // concat the number to the current number
                        outputView.setText(formatter.formatInput(currentToken));
                    }
                    else
                        break;
                }
                else if (lastKeyType == 'o' || lastKeyType == '=' || lastKeyType == '\0') {    // last key pressed was an operator (or equals_pressed)
                    // Starting a number with the point gives "0.", which Double.valueOf still
                    // parses.
                    currentToken = "0";
                    currentToken += key;                        // concat the number to the current number and start over
                    outputView.setText(formatter.formatInput(currentToken));
                    operationLabel.setText("");
                    lastKeyType = 'n';
                }
                break;
            // M+ and M− first finish a pending binary operation so memory gets the result rather
            // than the last typed number: 2 + 3 M+ computes 5, shows it and adds 5 to memory.
            case "m_plus":
            case "m_minus":
                if (taxRateEditing)
                    return;
                // full calculate
                if (lastKeyType == 'n' || lastKeyType == '\0') {
                    if (operands.size() == 1) {     // complete the pending operation first
                        operands.offer(currentToken);
                        accumulator = roundToPrecision(calculate('='));
                        currentToken = String.valueOf(accumulator);
                        outputView.setText(formatter.formatResult(accumulator));
                        operands.clear();
                    }
                    if (key.equals("m_minus"))
                        memoryValue -= Double.valueOf(currentToken);
                    else
                        memoryValue += Double.valueOf(currentToken);
                    // The M indicator follows a non-zero total, so bringing memory back to exactly
                    // zero turns it off.
                    if (memoryValue == 0) {
                        memoryActive = false;
                        memoryIndicator.setText("");
                    } else {
                        memoryActive = true;
                        memoryIndicator.setText("M");
                    }
                    // Neutral state: the next digit starts a new number instead of appending to
                    // the value just stored.
                    lastKeyType = 0;
                } else if (lastKeyType == '=') {
                    if (key.equals("m_minus"))
                        memoryValue -= Double.valueOf(currentToken);
                    else
                        memoryValue += Double.valueOf(currentToken);
                    if (memoryValue == 0) {
                        memoryActive = false;
                        memoryIndicator.setText("");
                    } else {
                        memoryActive = true;
                        memoryIndicator.setText("M");
                    }
                }
                break;
            // A single MRC recalls memory; a second MRC straight after clears it, since lastKey
            // then equals m_rc. With memory inactive the first press changes nothing.
            case "m_rc":
                if (taxRateEditing)
                    return;
                // memory recall
                if (key.equals(lastKey)) {   // memory is being cleared
                    memoryActive = false;
                    memoryValue = 0;
                    memoryIndicator.setText("");
                } else if (memoryActive) {  // just a recall request
                    // currentToken takes the double's string form, such as "12.0", while the
                    // display shows the formatted value.
                    currentToken = String.valueOf(memoryValue);
                    outputView.setText(formatter.formatResult(memoryValue));
                    operationLabel.setText("");
                    lastKeyType = 0;
                }
                break;
            case "+":   // full calculate and move the accumulator into operands queue again
            case "-":   // full calculate and move the accumulator into operands queue again
            case "*":   // full calculate and move the accumulator into operands queue again
            case "/":   // full calculate and move the accumulator into operands queue again
                // Operators are ignored while the tax rate is being typed, and the early return
                // also leaves lastKey unchanged.
                if (taxRateEditing)
                    return;
                {
                    // After A × B %, the % key left operands [A, B] and the percentage in
                    // currentToken, so + or − replaces B with that percentage and × with the new
                    // key: 200 × 10 % + gives 200 + 20 = 220, shown as a result.
                    if (lastKey.equals("%")) {
                        // case of A * B % +/- C
                        if (operators.size() > 0) {
                            if (operators.peekLast().equals("*") && (key.equals("+") || key.equals("-"))) {
                                if (operands.size() > 1) {
                                    operands.set(1, currentToken);
                                    operators.pollLast();
                                    operators.offer(key);
                                    accumulator = calculate('=');
                                    currentToken = String.valueOf(accumulator);
                                    outputView.setText(formatter.formatResult(roundToPrecision(accumulator)));
                                    lastKeyType = '=';
                                    operationLabel.setText("=");
                                    // The new operator is removed again after use, so this step
                                    // leaves no pending + or −; break skips the general operator
                                    // handling below.
                                    operators.pollLast();
                                    break;
                                }
                            }
                        }
                    }
                    if (lastKeyType == 'n' || lastKeyType == '\0') {     // last key pressed was a digit
                        // Typing a new number ends constant mode, and the second operand that
                        // constant mode added is dropped.
                        if (constantOperand != null) {
                            constantOperand = null;
                            constantLabel.setText("");
                            if (operands.size() > 1)
                                operands.pollLast();
                        }
                        // Two operands here are left from a finished calculation, such as a
                        // previous = or %, so a new chain starts from the typed number with the
                        // new operator.
                        if (operands.size() > 1) {
                            operands.clear();
                            operands.offer(currentToken);
                            operators.pollLast();   // remove the previously pushed pending operator
                            operators.offer(key);
                            operationLabel.setText(toDisplaySymbol(key));
                            lastKeyType = 'o';
                        } else if (operands.size() > 0) {
                            operands.offer(currentToken);
                            accumulator = calculate('=');
                            currentToken = String.valueOf(accumulator);
                            outputView.setText(formatter.formatResult(roundToPrecision(accumulator)));
                            operands.clear();
                            operands.offer(currentToken);
                            operators.pollLast();   // remove the previously pushed pending operator
                            operators.offer(key);
                            operationLabel.setText(toDisplaySymbol(key));
                            lastKeyType = 'o';
                        } else {
                            operands.offer(currentToken);
                            operators.offer(key);
                            operationLabel.setText(toDisplaySymbol(key));
                            lastKeyType = 'o';   // set state to operator_pressed
                        }
                    } else if (lastKeyType == '=') {    // equals was the last key pressed
                        if (constantOperand != null) {
                            constantOperand = null;
                            constantLabel.setText("");
                        }
                        if (operands.size() > 1) {
                            operands.clear();
                            operands.offer(currentToken);
                            operators.pollLast();   // remove the previously pushed pending operator
                            operators.offer(key);
                            operationLabel.setText(toDisplaySymbol(key));
                            lastKeyType = 'o';   // set state to operator_pressed
                        }
                    } else if (lastKeyType == 'o') {
                        if (operators.peekLast().equals(key)) {     // repeated constant calculation
                            if (constantOperand == null) {
                                constantOperand = Double.valueOf(currentToken);
                                constantLabel.setText("K");
                                if (operands.size() > 1)
                                    operands.set(1, currentToken);
                                else
                                    operands.offer(currentToken);
                            }
                            else {
                                constantOperand = null;
                                constantLabel.setText("");
                                operands.pollLast();
                            }
                        }
                        else {
                            if (constantOperand != null) {
                                constantOperand = null;
                                constantLabel.setText("");
                                operands.pollLast();
                            }
                            operators.pollLast();
                            operators.offer(key);
                            operationLabel.setText(toDisplaySymbol(key));
                        }
                    }
                }
                break;
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            case "8":
            case "9":
                // digit keys
                if (currentToken.equals("Infinity") || currentToken.equals("-Infinity") || currentToken.equals("NaN")) {
                    currentToken = "0";
                    outputView.setText(formatter.formatInput(currentToken));
                }
                if (lastKeyType == 'n') { // last key pressed was a digit
                    currentToken += key;    // concat the number to the current number
                    outputView.setText(formatter.formatInput(currentToken));
                }
                else if (lastKeyType == 'o' || lastKeyType == '=' || lastKeyType == '\0') {    // last key pressed was a operator or equals
                    // A new number replaces the shown one and clears the operation symbol; the
                    // operand queue is left for the next operator or =.
                    currentToken = key;
                    lastKeyType = 'n';
                    operationLabel.setText("");
                    outputView.setText(formatter.formatInput(currentToken));
                }
                break;
            case "=":   // full equals operation
                if (taxRateEditing)
                    return;
                // = directly after % is ignored, because the % key already produced the result.
                if (lastKey.equals("%"))
                    return;
                equalsPressed = true;
                if (lastKeyType == 'n' || lastKeyType == '\0') { // last key pressed was a digit
                    if (operators.size() > 0) {
                        // Two operands with a number just typed means a repeat: the typed number
                        // replaces the first operand and the stored second operand is applied
                        // again, so after 2 + 3 = 5, typing 7 = gives 10. With a constant, the
                        // constant is put back as the second operand.
                        if (operands.size() > 1) {
                            if (constantOperand == null)
                                operands.set(0, currentToken);
                            else {
                                operands.set(0, currentToken);
                                operands.set(1, String.valueOf(constantOperand));
                            }
                            accumulator = calculate('=');
                            currentToken = String.valueOf(accumulator);
                            outputView.setText(formatter.formatResult(roundToPrecision(accumulator)));
                            lastKeyType = '=';
                            operationLabel.setText(key);
                            // Each = result computed in this case is added to the grand total and
                            // the GT indicator is lit.
                            grandTotal += accumulator;
                            gtIndicator.setText("GT");
                        } else if (operands.size() > 0) {
                            operands.offer(currentToken);
                            accumulator = calculate('=');
                            currentToken = String.valueOf(accumulator);
                            outputView.setText(formatter.formatResult(roundToPrecision(accumulator)));
                            lastKeyType = '=';
                            operationLabel.setText(key);
                            grandTotal += accumulator;
                            gtIndicator.setText("GT");
                        }
                    }
                } else if (lastKeyType == 'o') {   // last key pressed was an operator. so it's a case of 'K'
                    if (operands.size() == 0) {     // 1st operand
                        operands.offer("1");
                        operands.offer(currentToken);
                    } else {
                        if (operators.peekLast().equals("/"))
                            operands.set(0, "1");
                        operands.offer(currentToken);
                    }
                    accumulator = calculate('=');
                    currentToken = String.valueOf(accumulator);
                    outputView.setText(formatter.formatResult(roundToPrecision(accumulator)));
                    lastKeyType = '=';
                    operationLabel.setText(key);
                    grandTotal += accumulator;
                    gtIndicator.setText("GT");
                } else if (lastKeyType == '=') {  // last (1st) key pressed was equals. so it's a case of K
                    if (operators.size() > 0) {
                        // Repeated = applies the same operator and second operand to the last
                        // result: 2 + 3 = 5, then = gives 8 and = again 11.
                        if (operands.size() > 1) {
                            operands.set(0, currentToken);
                            accumulator = calculate('=');
                            currentToken = String.valueOf(accumulator);
                            outputView.setText(formatter.formatResult(roundToPrecision(accumulator)));
                            lastKeyType = '=';
                            operationLabel.setText(key);
                            grandTotal += accumulator;
                            gtIndicator.setText("GT");
                        }
                    }
                }
                break;
            // Backspace works only while a number is being typed; tokens in exponent form,
            // containing E, are refused with a toast.
            case "correct":
                if (lastKeyType == 'n') { // last key pressed was a digit
                    if (currentToken.indexOf('E') > -1)
                        Toast.makeText(this, "Entry cannot be cleared!", Toast.LENGTH_SHORT).show();
                    else {
                        if (currentToken.equals("Infinity") || currentToken.equals("-Infinity") || currentToken.equals("NaN")) {
                            currentToken = "0";
                        } else {
                            if (currentToken.length() > 1)
                                currentToken = currentToken.substring(0, currentToken.length() - 1);
                            else
                                currentToken = "0";
                            // A lone "-" left after deleting the digits of a negative number such
                            // as "-5" is replaced by "0".
                            if (currentToken.equals("-"))
                                currentToken = "0";
                        }
                        outputView.setText(formatter.formatInput(currentToken));
                    }
                }
                break;
            // The menu screen opens from this key and from the options menu below; the Answers
            // call logs a content view for it.
            case "menu":
                if (taxRateEditing)
                    return;
                Intent intent = new Intent(this, CalcMenu.class);
                startActivity(intent);
                Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Menu view"));
                break;
            // Tax minus removes tax from the shown value. The first press gives value / (1 +
            // rate/100), cut to 4 decimals by Math.round(x*10000)/10000.0 and kept in taxBase;
            // repeat presses flip between the removed tax and taxBase. At 10 %: 110 gives 100,
            // again 10, again 100.
            case "tax_minus":
                // Only a typed number, a result or a neutral value is taxed, never the state right
                // after an operator.
                if (lastKeyType == 'n' || lastKeyType == '=' || lastKeyType == '\0') {
                    if (key.equals(lastKey)) {  // toggle tax % last
                        if (key.equals(lastKey)) {
                            if (taxToggleCount % 2 != 0) {
                                // currentToken holds taxBase here, since the previous press showed
                                // it, so this is the tax amount on that base.
                                accumulator = Math.round(Double.valueOf(currentToken) * (taxRate / 100) * 10000) / 10000.0;
                                currentToken = String.valueOf(accumulator);
                                outputView.setText(formatter.formatResult(accumulator));
                                taxLabel.setText(getString(R.string.txt_st_tax));
                            } else {    // show the first result again
                                currentToken = String.valueOf(taxBase);
                                outputView.setText(formatter.formatResult(taxBase));
                                taxLabel.setText(getString(R.string.btn_tax_minus));
                            }
                        }
                    } else {
                        taxToggleCount = 0;
                        accumulator = Math.round(Double.valueOf(currentToken) / ((taxRate / 100) + 1) * 10000) / 10000.0;
                        taxBase = accumulator;
                        currentToken = String.valueOf(accumulator);
                        outputView.setText(formatter.formatResult(roundToPrecision(accumulator)));
                        taxLabel.setText(getString(R.string.btn_tax_minus));
                    }
                    // Staying neutral keeps the next tax press eligible and makes a digit start a
                    // new number.
                    lastKeyType = 0;
                    taxToggleCount++;
                }
                break;
            case "tax_plus":
                // Right after clear_all, tax plus recalls the stored rate instead of applying it.
                if (lastKey.equals("clear_all")) {
                    outputView.setText(formatter.formatResult(taxRate));
                    currentToken = String.valueOf(taxRate);
                    taxLabel.setText(getString(R.string.txt_st_tax) + " %");
                    lastKeyType = 0;
                    break;
                }
                // Tax plus adds tax: the first press gives value × (1 + rate/100), cut to 4
                // decimals and kept in taxBase; repeat presses flip between the tax contained in
                // that total, total × (1 − 1/(1 + rate/100)), and taxBase. At 10 %: 100 gives 110,
                // again 10, again 110.
                if (lastKeyType == 'n' || lastKeyType == '=' || lastKeyType == '\0') {
                    if (key.equals(lastKey)) {  // toggle tax % last
                        if (key.equals(lastKey)) {
                            if (taxToggleCount % 2 != 0) {
                                accumulator = Math.round((Double.valueOf(currentToken) * (1 - (1 / ((taxRate / 100) + 1)))) * 10000) / 10000.0;
                                currentToken = String.valueOf(accumulator);
                                outputView.setText(formatter.formatResult(accumulator));
                                taxLabel.setText(getString(R.string.txt_st_tax));
                            } else {    // show the first result again
                                currentToken = String.valueOf(taxBase);
                                outputView.setText(formatter.formatResult(taxBase));
                                taxLabel.setText(getString(R.string.btn_tax_plus));
                            }
                        }
                    } else {
                        taxToggleCount = 0;
                        accumulator = Math.round((Double.valueOf(currentToken) * ((taxRate / 100) + 1)) * 10000) / 10000.0;
                        taxBase = accumulator;
                        currentToken = String.valueOf(accumulator);
                        outputView.setText(formatter.formatResult(accumulator));
                        taxLabel.setText(getString(R.string.btn_tax_plus));
                    }
                    lastKeyType = 0;
                    taxToggleCount++;
                }
                break;
            // Cost, sell and margin share three stored values: a key stores the shown value unless
            // the other two are both set, in which case it computes from them. Here cost = sell ×
            // (1 − margin/100), so sell 100 at margin 20 gives 80.
            case "cost":
                if (sellPrice != null && marginPercent != null) {      // calculate
                    accumulator = sellPrice * (1 - (marginPercent / 100));
                    outputView.setText(formatter.formatResult(roundToPrecision(accumulator)));
                    currentToken = String.valueOf(accumulator);
                    modeLabel.setText(getString(R.string.btn_cost));
                } else if (lastKeyType == 'n' || lastKeyType == '=' || lastKeyType == '\0') {
                    costPrice = Double.valueOf(currentToken);
                    modeLabel.setText(getString(R.string.btn_cost));
                    lastKeyType = 0;
                }
                break;
            case "sell":
                // sell = cost / (1 − margin/100): cost 80 at margin 20 gives 100.
                if (costPrice != null && marginPercent != null) {      // calculate
                    accumulator = costPrice / (1 - (marginPercent / 100));
                    outputView.setText(formatter.formatResult(roundToPrecision(accumulator)));
                    currentToken = String.valueOf(accumulator);
                    modeLabel.setText(getString(R.string.btn_sell));
                } else if (lastKeyType == 'n' || lastKeyType == '=' || lastKeyType == '\0') {
                    sellPrice = Double.valueOf(currentToken);
                    modeLabel.setText(getString(R.string.btn_sell));
                    lastKeyType = 0;
                }
                break;
            case "margin":
                // With cost and sell stored the margin percent is computed, so cost 80 and sell
                // 100 give 20. With margin and one price stored the profit amount is shown
                // instead: cost 80 at 20 % gives 100 − 80 = 20. Computed values are not stored
                // back, so the stored ones stay until clear_all.
                if (costPrice != null && sellPrice != null) { // calculate margin %
                    accumulator = ((sellPrice - costPrice)/ sellPrice) * 100;
                    outputView.setText(formatter.formatResult(roundToPrecision(accumulator)));
                    currentToken = String.valueOf(accumulator);
                    modeLabel.setText(getString(R.string.btn_mar) + " %");
                } else if (costPrice != null && marginPercent != null) { // calculate profit from the cost price
                    accumulator = costPrice / (1 - (marginPercent / 100)) - costPrice;
                    outputView.setText(formatter.formatResult(accumulator));
                    currentToken = String.valueOf(roundToPrecision(accumulator));
                    modeLabel.setText(getString(R.string.txt_st_profit));
                } else if (sellPrice != null && marginPercent != null) { // calculate profit from the sell price
                    accumulator = sellPrice - (sellPrice * (1 - (marginPercent / 100)));
                    outputView.setText(formatter.formatResult(roundToPrecision(accumulator)));
                    currentToken = String.valueOf(accumulator);
                    modeLabel.setText(getString(R.string.txt_st_profit));
                } else if (lastKeyType == 'n' || lastKeyType == '=' || lastKeyType == '\0') {
                    marginPercent = Double.valueOf(currentToken);
                    modeLabel.setText(getString(R.string.btn_mar) + " %");
                    lastKeyType = 0;
                }
                break;
            case "gt":
                // Shows the grand total without changing it; like a memory recall, the next digit
                // starts a new entry.
                currentToken = String.valueOf(grandTotal);
                outputView.setText(formatter.formatResult(roundToPrecision(grandTotal)));
                operationLabel.setText("");
                lastKeyType = 0;
                break;
            // % has four roles: after clear_all it starts tax-rate entry; during that entry it
            // stores the typed rate; with one operand pending it applies a percentage operation;
            // otherwise it divides the shown number by 100.
            case "%":
                if (lastKey.equals("clear_all")) {
                    taxRateEditing = true;
                    taxLabel.setText(getString(R.string.txt_tax_set));
                }
                else if (lastKeyType == 'n' || lastKeyType == '\0') {
                    if (taxRateEditing) {
                        // The rate is saved as the typed string, and onResume reads it back with
                        // Double.valueOf.
                        taxRate = Double.valueOf(currentToken);
                        taxLabel.setText(getString(R.string.txt_st_tax) + " %");
                        taxRateEditing = false;
                        Toast.makeText(this, "Tax rate set to " + formatter.formatResult(taxRate) + " %", Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor editor = savedData.edit();
                        editor.putString("rate", currentToken);
                        editor.commit();
                        lastKeyType = 0;
                    } else if (operands.size() == 1) {
                        operands.offer(currentToken);   // A + B %
                        accumulator = calculate('%');
                        currentToken = String.valueOf(accumulator);
                        outputView.setText(formatter.formatResult(roundToPrecision(accumulator)));
                        lastKeyType = '=';
                        operationLabel.setText(key);
                    } else {
                        // A lone value: the queues are replaced by [A, 100] and '/', so 25 % gives
                        // 0.25.
                        if (constantOperand == null) {
                            if (operands.size() > 0)
                                operands.clear();
                            operands.offer(currentToken);   // A %
                            operands.offer("100");
                            if (operators.size() > 0)
                                operators.clear();
                            operators.offer("/");
                            accumulator = calculate('=');
                            currentToken = String.valueOf(accumulator);
                            outputView.setText(formatter.formatResult(roundToPrecision(accumulator)));
                            lastKeyType = '=';
                            operationLabel.setText(key);
                        } else {  // percentage with a constant operand
                            // The constant stays the first operand and the typed number becomes
                            // the percentage: 200 × × then 10 % gives 20, and constant mode ends
                            // afterwards.
                            operands.set(1, currentToken);
                            accumulator = calculate('%');
                            currentToken = String.valueOf(accumulator);
                            outputView.setText(formatter.formatResult(roundToPrecision(accumulator)));
                            lastKeyType = '=';
                            operationLabel.setText(key);
                            constantOperand = null;
                            constantLabel.setText("");
                        }
                    }
                }
                break;
            case "plus_minus":
                if (lastKeyType == 'n' || lastKeyType == '=' || lastKeyType == '\0') {
                    // Negation goes through a double, so "5" becomes "-5.0"; the neutral state
                    // then makes the next digit start a new number instead of appending to that
                    // string.
                    double negated = Double.valueOf(currentToken) * -1;
                    currentToken = String.valueOf(negated);
                    outputView.setText(formatter.formatResult(roundToPrecision(negated)));
                    lastKeyType = 0;
                }
                break;
            case "sqrt":
                if (lastKeyType == 'n' || lastKeyType == '=' || lastKeyType == '\0') {
                    // A negative input gives NaN, which the next digit, 0 or point key replaces
                    // with 0.
                    double root = Math.sqrt(Double.valueOf(currentToken));
                    currentToken = String.valueOf(root);
                    outputView.setText(formatter.formatResult(roundToPrecision(root)));
                    lastKeyType = 0;
                }
                break;
        }
        // Reached by every key that does not return early; the stored key drives the repeat checks
        // above on the next press.
        lastKey = key;
        fitOutputText();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes text sizes for the new configuration using the textUnit from the last focus
        // measurement.
        resizeViews(findViewById(R.id.mainLayout));
    }

    /**
     * Loads preferences, picks the themed layout, sets up the formatter and decimal separator,
     * finds the views and registers this activity as click handler before calling resetCalculator,
     * which needs the formatter and every status label.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is Context.MODE_PRIVATE.
        savedData = this.getSharedPreferences("saved_data", 0);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        historyPrefs = this.getSharedPreferences("calc_history", 0);
        // switch layout based on theme
        switch (defaultPrefs.getString("theme", "0")) {
            case "0":
                setContentView(R.layout.activity_basic);
                buttonColor = 0xffeeeeee;
                break;
            case "1":
                setContentView(R.layout.activity_green);
                buttonColor = 0xff64dd17;
                break;
            case "2":
                setContentView(R.layout.activity_blue);
                buttonColor = 0xff2962ff;
                break;
            case "3":
                setContentView(R.layout.activity_pink);
                buttonColor = 0xffff80ab;
                break;
            case "4":
                setContentView(R.layout.activity_purple);
                buttonColor = 0xffba68c8;
                break;
        }
        ColorStateList csl = ColorStateList.valueOf(buttonColor);
        ImageButton imageButton = (ImageButton)findViewById(R.id.btn_correct);
        ImageViewCompat.setImageTintList(imageButton, csl);
        imageButton = (ImageButton)findViewById(R.id.btn_menu);
        ImageViewCompat.setImageTintList(imageButton, csl);

        // The ad container is hidden in every case.
        findViewById(R.id.ll_ad).setVisibility(View.GONE);

        // Use the Indian number format for users in South Asian time zones whose locale is from another country
        if (defaultPrefs.getString("format", null) == null
                && ((TimeZone.getDefault().getID().equals("Asia/Kolkata") || TimeZone.getDefault().getID().equals("Asia/Calcutta"))
                        && !Locale.getDefault().getCountry().toUpperCase().equals("IN")
                    || (TimeZone.getDefault().getID().equals("Asia/Dhaka") || TimeZone.getDefault().getID().equals("Asia/Dacca"))
                        && !Locale.getDefault().getCountry().toUpperCase().equals("BD")
                    || (TimeZone.getDefault().getID().equals("Asia/Kathmandu") || TimeZone.getDefault().getID().equals("Asia/Katmandu"))
                        && !Locale.getDefault().getCountry().toUpperCase().equals("NP"))) {
            // The choice is committed, so this check only changes anything while no format
            // preference has been saved yet.
            SharedPreferences.Editor editor = defaultPrefs.edit();
            editor.putString("format", "1");
            editor.commit();
        }

        // get formatter
        int dp = savedData.getInt("dpv", 6);
        // Format "0" follows the device locale, "1" uses the en-IN locale and "2" the US locale.
        switch (defaultPrefs.getString("format", "0")) {
            case "0":
                formatter = new NumberFormatter(dp);
                break;
            case "1":
                formatter = new NumberFormatter(new Locale("en", "in"), dp);
                break;
            case "2":
                formatter = new NumberFormatter(Locale.US, dp);
                break;
        }

        // Support mirror layout
        int dir =  getResources().getConfiguration().getLayoutDirection();
        // In a right-to-left locale, turning the mirror preference off forces the main layout back
        // to left-to-right.
        if (dir == View.LAYOUT_DIRECTION_RTL && !defaultPrefs.getBoolean("mirror", true)) {
            findViewById(R.id.mainLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // Initialize Fabric
        Fabric.with(this, new Crashlytics());
        //set radix character. should follow locale.
        switch (defaultPrefs.getString("format", "0")) {
            // Only the device-locale format takes the locale's separator; en-IN and US both use a
            // period.
            case "0":
                decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
                break;
            case "1":
            case "2":
                decimalSeparator = '.';
                break;
        }
        ((Button)findViewById(R.id.btn_dot)).setText(String.valueOf(decimalSeparator));
        // Initialize member variables
        constantLabel = (TextView)findViewById(R.id.txt_st_constant);
        memoryIndicator = (TextView)findViewById(R.id.txt_st_memory);
        modeLabel = (TextView)findViewById(R.id.txt_st_cost);
        gtIndicator = (TextView)findViewById(R.id.txt_st_gt);
        taxLabel = (TextView)findViewById(R.id.txt_st_tax);
        operationLabel = (TextView)findViewById(R.id.txt_st_operation);
        outputView = (TextView)findViewById(R.id.txt_out);
        // Screen height in pixels from the default display drives the three size fields.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int h = size.y;
        smallDimen = h * 8 / 100;
        largeDimen = h * 22 / 100;
        unitSize = h / 12;
        // Set up button click listeners
        findViewById(R.id.btn_0).setOnClickListener(this);
        findViewById(R.id.btn_1).setOnClickListener(this);
        findViewById(R.id.btn_2).setOnClickListener(this);
        findViewById(R.id.btn_3).setOnClickListener(this);
        findViewById(R.id.btn_4).setOnClickListener(this);
        findViewById(R.id.btn_5).setOnClickListener(this);
        findViewById(R.id.btn_6).setOnClickListener(this);
        findViewById(R.id.btn_7).setOnClickListener(this);
        findViewById(R.id.btn_8).setOnClickListener(this);
        findViewById(R.id.btn_9).setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);
        findViewById(R.id.btn_divide).setOnClickListener(this);
        findViewById(R.id.btn_multiply).setOnClickListener(this);
        findViewById(R.id.btn_subtract).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_equals).setOnClickListener(this);
        findViewById(R.id.btn_dot).setOnClickListener(this);
        findViewById(R.id.btn_00).setOnClickListener(this);
        findViewById(R.id.btn_mp).setOnClickListener(this);
        findViewById(R.id.btn_mm).setOnClickListener(this);
        findViewById(R.id.btn_mrc).setOnClickListener(this);
        findViewById(R.id.btn_correct).setOnClickListener(this);
        findViewById(R.id.btn_menu).setOnClickListener(this);
        findViewById(R.id.btn_percent).setOnClickListener(this);
        findViewById(R.id.btn_sqrt).setOnClickListener(this);
        findViewById(R.id.btn_tax_minus).setOnClickListener(this);
        findViewById(R.id.btn_tax_plus).setOnClickListener(this);
        findViewById(R.id.btn_cost).setOnClickListener(this);
        findViewById(R.id.btn_margin).setOnClickListener(this);
        findViewById(R.id.btn_sell).setOnClickListener(this);
        findViewById(R.id.btn_gt).setOnClickListener(this);
        findViewById(R.id.btn_plus_minus).setOnClickListener(this);
        // Has to come after the view lookups and formatter set-up above, since it writes every
        // status label through the formatter.
        resetCalculator();  // Reset calculator
        ((Button)findViewById(R.id.btn_cost)).setText(getString(R.string.btn_cost));
        ((Button)findViewById(R.id.btn_sell)).setText(getString(R.string.btn_sell));
        ((Button)findViewById(R.id.btn_margin)).setText(getString(R.string.btn_mar));
        ((Button)findViewById(R.id.btn_tax_plus)).setText(getString(R.string.btn_tax_plus));
        ((Button)findViewById(R.id.btn_tax_minus)).setText(getString(R.string.btn_tax_minus));
        ((TextView)findViewById(R.id.txt_opt_recalltax)).setText(getString(R.string.txt_tax_rate));
        ((TextView)findViewById(R.id.txt_opt_settax)).setText(getString(R.string.txt_tax_rate_setting));

        // force portrait orientation on smaller screens
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Long presses on the output go to OutputLongClickListener, which receives this activity.
        OutputLongClickListener longClickListener = new OutputLongClickListener(this);
        outputView.setOnLongClickListener(longClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_basic, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action_task item opens the same menu screen as the menu key.
        if (id == R.id.action_task) {
            Intent intent = new Intent(this, CalcMenu.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Fetched in onResume and null-checked in onClick before use.
     */
    AudioManager audioManager;
    Vibrator vibrator;

    @Override
    public void onResume() {
        super.onResume();
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        // set tax rate
        taxRate = Double.valueOf(savedData.getString("rate", "0"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Counts stops under "interval" and stores a day number; the integer division by
        // 86,400,000 ms gives whole UTC days, so two stops on the same UTC day store the same
        // number.
        SharedPreferences.Editor editor = savedData.edit();
        sessionCount = savedData.getLong("interval", 0);
        editor.putLong("interval", sessionCount + 1);
        // save the number of days since the epoch
        editor.putLong("day", System.currentTimeMillis() / 86400000L);
        editor.commit();
    }

    /**
     * Runs once views have real sizes, to measure textUnit and smallTextSize, resize every view
     * and switch to larger icons when the current ones look small.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Grows the size from a third of the MRC button height until "MRC" is as wide as the
        // button minus 12 dp on each side; the size is raised after measuring, so if 40 px first
        // reaches that width, textUnit becomes 41.
        int outputTxtSiz = ((TextView)findViewById(R.id.btn_mrc)).getHeight() / 3;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, this.getResources().getDisplayMetrics());
        float prevWidth;
        {
            TextPaint paint = new TextPaint();
            do {
                paint.setTextSize(outputTxtSiz);
                prevWidth = paint.measureText("MRC");
                outputTxtSiz++;
            } while(prevWidth < (((TextView) findViewById(R.id.btn_mrc)).getWidth() -padding - padding));
        }
        textUnit = outputTxtSiz;
        // Status labels start at a third of the cost label height; only a Japanese locale grows
        // this until the sample "MENU %%" fills the label width minus padding.
        smallTextSize = ((TextView)findViewById(R.id.txt_st_cost)).getHeight() / 3;
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, this.getResources().getDisplayMetrics());
        // check if phone is running japanese locale
        if (Locale.getDefault().getLanguage().equals("ja")) {
            TextPaint paint = new TextPaint();
            do {
                paint.setTextSize(smallTextSize);
                prevWidth = paint.measureText("MENU %%");
                smallTextSize++;
            } while (prevWidth < (((TextView) findViewById(R.id.txt_st_cost)).getWidth() - padding - padding));
        }
        resizeViews(findViewById(R.id.mainLayout));
        ImageButton imageButton = (ImageButton)findViewById(R.id.btn_correct);
        // If the backspace icon fills less than 35% of its button height, both icons switch to 32
        // dp variants, then to 48 dp if still below; a 24 px drawable in a 100 px button gives
        // 0.24 and triggers the switch.
        float correctBtnRatio = (float)imageButton.getDrawable().getBounds().height() / (float)imageButton.getHeight();
        if (correctBtnRatio < 0.35) {
            imageButton.setImageResource(R.drawable.ic_backspace_black_32dp);
            imageButton = (ImageButton)findViewById(R.id.btn_menu);
            imageButton.setImageResource(R.drawable.ic_menu_black_32dp);
            // Check if image of new size fits true to the original
            imageButton = (ImageButton)findViewById(R.id.btn_correct);
            correctBtnRatio = (float)imageButton.getDrawable().getBounds().height() / (float)imageButton.getHeight();
            if (correctBtnRatio < 0.35) {
                imageButton.setImageResource(R.drawable.ic_backspace_black_48dp);
                imageButton = (ImageButton)findViewById(R.id.btn_menu);
                imageButton.setImageResource(R.drawable.ic_menu_black_48dp);
            }
        }
    }

    public void viewHistory(View view) {
        // Starts HistoryViewer; the View argument is not read.
        Intent intent = new Intent(this, HistoryViewer.class);
        startActivity(intent);
    }

    // calculate the pending operation and record it in the history
    private double calculate(char operator) {
        // Needs at least two operands and a pending operator; it uses operands 0 and 1 and
        // operators.peekLast(), removes nothing from either queue, and leaves it to the caller
        // what to keep.
        double op1 = Double.valueOf(operands.get(0));
        double op2 = Double.valueOf(operands.get(1));
        double result;
        // full calculate
        String opr;
        switch (operator) {
            // '%' treats op2 as a percentage of op1 for + and −, and as the factor op2/100 for ×
            // and ÷; the history entry shows the amount actually applied, so 200 + 10 % is saved
            // as 200 + 20 = 220.
            case '%':
                opr = operators.peekLast();
                switch (opr) {
                    case "+":
                        result = ((op2 / 100) + 1) * op1;
                        saveHistoryEntry(op1, op1 * op2 / 100, result, "+");
                        return result;
                    case "-":
                        result = op1 * (1 - (op2 / 100));
                        saveHistoryEntry(op1, op1 * op2 / 100, result, "-");
                        return result;
                    case "*":
                        result = op1 * (op2 / 100);
                        saveHistoryEntry(op1, op2 / 100, result, "*");
                        return result;
                    case "/":
                        result = op1 / (op2 / 100);
                        saveHistoryEntry(op1, op2 / 100, result, "/");
                        // The returned op1/op2*100 equals the saved op1/(op2/100): 50 ÷ 200 %
                        // gives 25 both ways.
                        return op1/op2 * 100;
                }
                break;           // shouldn't reach here
            case '=':
                // '=' applies the operator directly and saves op1, op2 and the result.
                opr = operators.peekLast();
                switch (opr) {
                    case "+":
                        result = op1 + op2;
                        saveHistoryEntry(op1, op2, result, "+");
                        return result;
                    case "-":
                        result = op1 - op2;
                        saveHistoryEntry(op1, op2, result, "-");
                        return result;
                    case "*":
                        result = op1 * op2;
                        saveHistoryEntry(op1, op2, result, "*");
                        return result;
                    case "/":
                        result = op1 / op2;
                        saveHistoryEntry(op1, op2, result, "/");
                        return result;
                }
                break;           // shouldn't reach here
        }
        // Reached only when the key or operator matches no case above; no history entry is written
        // then.
        return 0;
    }

    /**
     * Walks the view tree and sets text sizes by view id: in landscape, on devices not locked to
     * portrait, sizes are fixed fractions of reference view heights; otherwise they scale from
     * textUnit, capped by those heights. Each recursive call has its own try, so an exception on
     * one view leaves its siblings unaffected.
     */
    private void resizeViews(View v) {
        Button dummyBtn = (Button)findViewById(R.id.btn_dot);
        boolean portraitOnly = getResources().getBoolean(R.bool.portrait_only);

        try {
            if (!portraitOnly && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // in landscape the text sizes follow the heights of the views
                int diffWithSmall = (int) (dummyBtn.getHeight() * 0.6d);
                if (v instanceof ViewGroup) {
                    ViewGroup vG = (ViewGroup) v;
                    for (int i = 0; i < vG.getChildCount(); i++) {
                        resizeViews(vG.getChildAt(i));
                    }
                } else if(v instanceof Button) {
                    if (v.getId() == R.id.btn_tax_minus || v.getId() == R.id.btn_tax_plus || v.getId() == R.id.btn_cost ||
                            v.getId() == R.id.btn_sell || v.getId() == R.id.btn_margin) {
                        // Tax, cost, sell and margin buttons use 70% of the cost button height,
                        // 85% of that in Japanese; a 100 px button gives 70 px, or 59 px in
                        // Japanese.
                        int labelSize = (int) (((Button)findViewById(R.id.btn_cost)).getHeight() * 0.7d);
                        if (Locale.getDefault().getLanguage().equals("ja"))
                            labelSize = (int) (labelSize * 0.85d);
                        ((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
                    } else if (v.getId() == R.id.btn_menu || v.getId() == R.id.btn_percent || v.getId() == R.id.btn_gt) {
                        ((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (((Button)findViewById(R.id.btn_gt)).getHeight() * 0.6d));
                    } else if (v.getId() == R.id.btn_add || v.getId() == R.id.btn_subtract || v.getId() == R.id.btn_multiply ||
                            v.getId() == R.id.btn_divide || v.getId() == R.id.btn_equals) {
                        ((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (((Button)findViewById(R.id.btn_gt)).getHeight() * 0.7d));
                    } else if (v.getId() == R.id.btn_mrc || v.getId() == R.id.btn_mm || v.getId() == R.id.btn_mp ||
                            v.getId() == R.id.btn_clear || v.getId() == R.id.btn_plus_minus || v.getId() == R.id.btn_correct ||
                            v.getId() == R.id.btn_sqrt) {
                        ((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (((Button)findViewById(R.id.btn_gt)).getHeight() * 0.6d));
                    } else {
                        ((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (((Button)findViewById(R.id.btn_gt)).getHeight() * 0.6d));
                    }
                } else if(v instanceof TextView) {
                    // Status labels get 60% of the cost label height, 90% of that in Japanese, and
                    // the tax option texts 70% of their own height, 95% of that in Japanese.
                    if (v.getId() == R.id.txt_st_cost || v.getId() == R.id.txt_st_constant ||
                            v.getId() == R.id.txt_st_memory || v.getId() == R.id.txt_st_tax ||
                            v.getId() == R.id.txt_st_gt || v.getId() == R.id.txt_st_operation) {
                        int labelSize = (int) (((TextView)findViewById(R.id.txt_st_cost)).getHeight() * 0.6d);
                        if (Locale.getDefault().getLanguage().equals("ja"))
                            labelSize = (int) (labelSize * 0.9d);
                        ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
                    } else if (v.getId() == R.id.txt_opt_settax || v.getId() == R.id.txt_opt_recalltax) {
                        int labelSize = (int) (((TextView)findViewById(R.id.txt_opt_settax)).getHeight() * 0.7d);
                        if (Locale.getDefault().getLanguage().equals("ja"))
                            labelSize = (int) (labelSize * 0.95d);
                        ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
                    }
                } else if (v instanceof ImageButton && v.getId() == R.id.btn_menu) {
                    ((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, diffWithSmall);
                }
            } else {
                // otherwise the text sizes follow the measured text unit, limited by the view heights
                double diffWithSmallLabel;
                if (v instanceof ViewGroup) {
                    ViewGroup vG = (ViewGroup) v;
                    for (int i = 0; i < vG.getChildCount(); i++) {
                        resizeViews(vG.getChildAt(i));
                    }
                } else if(v instanceof Button) {
                    if (v.getId() == R.id.btn_tax_minus || v.getId() == R.id.btn_tax_plus || v.getId() == R.id.btn_cost ||
                            v.getId() == R.id.btn_sell || v.getId() == R.id.btn_margin) {
                        // Label buttons take 0.85 × textUnit capped at 60% of the GT button
                        // height, both scaled by 0.85 in Japanese; textUnit 50 with a 60 px GT
                        // button gives min(42.5, 36) = 36.
                        double jaScale = 1d;
                        if (Locale.getDefault().getLanguage().equals("ja"))
                            jaScale = 0.85d;
                        Button gtButton = (Button)findViewById(R.id.btn_gt);
                        double labelScale = 0.85d * jaScale;
                        if (textUnit * labelScale > gtButton.getHeight() * 0.6d * jaScale)
                            diffWithSmallLabel = gtButton.getHeight() * 0.6d * jaScale;
                        else
                            diffWithSmallLabel = labelScale * textUnit;
                        ((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) diffWithSmallLabel);
                    } else if (v.getId() == R.id.btn_menu || v.getId() == R.id.btn_percent ||
                            v.getId() == R.id.btn_gt) {
                        Button gtButton = (Button)findViewById(R.id.btn_gt);
                        if (textUnit * 0.85d > gtButton.getHeight() * 0.6d)
                            diffWithSmallLabel = gtButton.getHeight() * 0.6d;
                        else
                            diffWithSmallLabel = textUnit * 0.85d;
                        ((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) diffWithSmallLabel);
                    } else if (v.getId() == R.id.btn_add || v.getId() == R.id.btn_subtract || v.getId() == R.id.btn_multiply ||
                            v.getId() == R.id.btn_divide || v.getId() == R.id.btn_equals) {
                        // Operator keys take 1.4 × textUnit capped at 60% of the dot button
                        // height; textUnit 50 with a 100 px dot button gives min(70, 60) = 60.
                        if (textUnit * 1.4d > dummyBtn.getHeight() * 0.6d)
                            diffWithSmallLabel = dummyBtn.getHeight() * 0.6d;
                        else
                            diffWithSmallLabel = textUnit * 1.4d;
                        ((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) diffWithSmallLabel);
                    } else if (v.getId() == R.id.btn_mrc || v.getId() == R.id.btn_mm || v.getId() == R.id.btn_mp ||
                            v.getId() == R.id.btn_clear || v.getId() == R.id.btn_plus_minus || v.getId() == R.id.btn_correct ||
                            v.getId() == R.id.btn_sqrt) {
                        // These keys use textUnit itself under the same cap.
                        if (textUnit > dummyBtn.getHeight() * 0.6d)
                            diffWithSmallLabel = dummyBtn.getHeight() * 0.6d;
                        else
                            diffWithSmallLabel = textUnit;
                        ((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) diffWithSmallLabel);
                    } else {
                        // All other buttons, the digits included, follow the operator key rule.
                        if (textUnit * 1.4d > dummyBtn.getHeight() * 0.6d)
                            diffWithSmallLabel = dummyBtn.getHeight() * 0.6d;
                        else
                            diffWithSmallLabel = textUnit * 1.4d;
                        ((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) diffWithSmallLabel);
                    }
                } else if(v instanceof TextView) {
                    if (v.getId() == R.id.txt_st_cost || v.getId() == R.id.txt_st_constant ||
                            v.getId() == R.id.txt_st_memory || v.getId() == R.id.txt_st_tax ||
                            v.getId() == R.id.txt_st_gt || v.getId() == R.id.txt_st_operation) {

                        if (Locale.getDefault().getLanguage().equals("ja")) {
                            // Japanese uses smallTextSize and other languages textUnit, each
                            // dropped to half the mode label height when the label is less than
                            // twice that size; with integer division a 60 px label and textUnit 40
                            // give 60 / 40 = 1, so 30 px.
                            int diffWithSmall = (modeLabel.getHeight() / smallTextSize < 2) ? modeLabel.getHeight() / 2 : smallTextSize;
                            ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, diffWithSmall);
                        }
                        else {
                            double centerY = modeLabel.getHeight() / textUnit < 2 ? modeLabel.getHeight() / 2 : textUnit;
                            ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)centerY);
                        }
                    } else if (v.getId() == R.id.txt_opt_settax || v.getId() == R.id.txt_opt_recalltax) {
                        TextView taxOption = (TextView)findViewById(R.id.txt_opt_settax);
                        // Tax option texts take half of textUnit, capped at 80% of their own
                        // height.
                        if ((textUnit * 0.5d) > (taxOption.getHeight() * 0.8d))
                            diffWithSmallLabel = taxOption.getHeight() * 0.8d;
                        else
                            diffWithSmallLabel = 0.5d * textUnit;
                        ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) diffWithSmallLabel);
                    }
                } else if (v instanceof ImageButton) {
                    if (v.getId() == R.id.btn_menu) {
                        ((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textUnit * 0.75d));
                    }
                }
            }
        } catch (Exception e) {
            // views that cannot be resized keep their text size
        }
        // Refits the output at the end of every call, so a recursive walk runs it once per visited
        // view.
        fitOutputText();
    }

    /**
     * Rounds to 15 significant digits with MathContext's default HALF_UP mode, so
     * 0.30000000000000004 from 0.1 + 0.2 becomes 0.3. new BigDecimal throws NumberFormatException
     * for NaN and infinite values, and those come back unchanged.
     */
    private double roundToPrecision(double value) {
        MathContext mc = new MathContext(15);
        try {
            value = Double.valueOf(new BigDecimal(value, mc).toPlainString());
        } catch (NumberFormatException nfe) {}
        return value;
    }

    /**
     * Prepends one HTML paragraph "op1 sign op2 = result" to the newline-separated list under
     * h_entry. Numbers are rounded to 15 digits and formatted like the display, with the exponent
     * after "×10" raised.
     */
    private void saveHistoryEntry(double op1, double op2, double result, String operation) {
        String calcHistory = historyPrefs.getString("h_entry", null);
        String op1Arg = formatter.formatResult(roundToPrecision(op1)).toString();
        int baseTenIndex = op1Arg.indexOf(215);
        if (baseTenIndex > -1)
            op1Arg = op1Arg.substring(0, baseTenIndex+3) + "<sup><small>" + op1Arg.substring(baseTenIndex+3) + "</small></sup>";
        String op2Arg = formatter.formatResult(roundToPrecision(op2)).toString();
        baseTenIndex = op2Arg.indexOf(215);
        if (baseTenIndex > -1)
            op2Arg = op2Arg.substring(0, baseTenIndex+3) + "<sup><small>" + op2Arg.substring(baseTenIndex+3) + "</small></sup>";
        String resultArg = formatter.formatResult(roundToPrecision(result)).toString();
        baseTenIndex = resultArg.indexOf(215);
        if (baseTenIndex > -1)
            resultArg = resultArg.substring(0, baseTenIndex+3) + "<sup><small>" + resultArg.substring(baseTenIndex+3) + "</small></sup>";
        // The result part is set larger and in grey inside the paragraph.
        String newEntry = op1Arg + ' ' + toDisplaySymbol(operation) + ' ' + op2Arg + " = <big><font color=#666666>" + resultArg + "</font></big>";
        newEntry = "<p>" + newEntry + "</p>";
        // keep at most 50 entries, newest first
        if (calcHistory != null) {
            String[] entries = calcHistory.split("\n");
            // With 50 stored entries, the new one plus the first 49 are kept and the oldest is
            // dropped.
            for (int i = 0; i < entries.length && i < 49; i++) {
                newEntry += ("\n" + entries[i]);
            }
        }
        SharedPreferences.Editor editor = historyPrefs.edit();
        editor.putString("h_entry", newEntry);
        editor.commit();
    }

    /**
     * Adds 24 hours to the ad-free deadline in noad_until, counting from now when the stored
     * deadline has passed: a deadline 3 hours ahead becomes 27 hours ahead, an expired one becomes
     * 24 hours from now.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        long unboosteruntil = savedData.getLong("noad_until", System.currentTimeMillis());
        if (System.currentTimeMillis() > unboosteruntil)
            unboosteruntil = System.currentTimeMillis();
        SharedPreferences.Editor editor = savedData.edit();
        editor.putLong("noad_until", unboosteruntil + (long) 24 * 60 * 60 * 1000);
        editor.commit();
        Toast.makeText(this, getString(R.string.reward_success), Toast.LENGTH_LONG).show();
    }

    /**
     * The remaining rewarded-video callbacks have no body.
     */
    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    /**
     * Translates a button id into the key string dispatched in onClick; an unknown id gives "",
     * which matches no case there, so that press only records state, gives feedback and becomes
     * lastKey.
     */
    private String keyForButton(int id) {
        switch (id) {
            case R.id.btn_dot: return ".";
            case R.id.btn_0: return "0";
            case R.id.btn_00: return "00";
            case R.id.btn_1: return "1";
            case R.id.btn_2: return "2";
            case R.id.btn_3: return "3";
            case R.id.btn_4: return "4";
            case R.id.btn_5: return "5";
            case R.id.btn_6: return "6";
            case R.id.btn_7: return "7";
            case R.id.btn_8: return "8";
            case R.id.btn_9: return "9";
            case R.id.btn_add: return "+";
            case R.id.btn_subtract: return "-";
            case R.id.btn_multiply: return "*";
            case R.id.btn_divide: return "/";
            case R.id.btn_equals: return "=";
            case R.id.btn_mm: return "m_minus";
            case R.id.btn_mp: return "m_plus";
            case R.id.btn_mrc: return "m_rc";
            case R.id.btn_clear: return "clear_all";
            case R.id.btn_menu: return "menu";
            case R.id.btn_percent: return "%";
            case R.id.btn_correct: return "correct";
            case R.id.btn_cost: return "cost";
            case R.id.btn_sell: return "sell";
            case R.id.btn_margin: return "margin";
            case R.id.btn_sqrt: return "sqrt";
            case R.id.btn_tax_plus: return "tax_plus";
            case R.id.btn_tax_minus: return "tax_minus";
            case R.id.btn_plus_minus: return "plus_minus";
            case R.id.btn_gt: return "gt";
        }
        return "";
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }


}
