/*
 * Converts between numbers and display text in one locale. formatInput regroups the dot-decimal
 * text being typed and keeps its trailing zeros or trailing decimal point. formatResult renders a
 * result in plain, rounded or superscript scientific notation. parseInput reads locale text back
 * into dot-decimal form. plainFormat and roundingFormat are reconfigured on each call, and those
 * settings carry over to later calls on the same instance.
 */
package app.calc.ui;

import android.text.Html;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public final class NumberFormatter {
    /**
     * formatInput resets its minimum fraction digits on every call.
     */
    public final NumberFormat plainFormat;
    public final NumberFormat roundingFormat;
    public final DecimalFormat scientificFormat;
    /**
     * formatInput appends this when the typed text ends in ".".
     */
    public final char decimalSeparator;
    /**
     * A value of 6 makes formatResult choose the fraction digits from the size of the value; any
     * other value is used as the maximum number of fraction digits.
     */
    public final int precision;

    /**
     * Uses the default locale for all three formats and for the separator.
     */
    public NumberFormatter(int precision) {
        plainFormat = NumberFormat.getInstance();
        roundingFormat = NumberFormat.getInstance();
        // The mantissa keeps one integer digit and up to six fraction digits; for example,
        // 1234567890123 becomes "1.234568E12".
        scientificFormat = new DecimalFormat("0.######E0");
        decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        this.precision = precision;
    }

    public NumberFormatter(Locale locale, int precision) {
        plainFormat = NumberFormat.getInstance(locale);
        roundingFormat = NumberFormat.getInstance(locale);
        scientificFormat = new DecimalFormat("0.######E0",
                DecimalFormatSymbols.getInstance(locale));
        decimalSeparator = DecimalFormatSymbols.getInstance(locale)
                .getDecimalSeparator();
        this.precision = precision;
    }

    public final String formatInput(String inputText) {
        String outputText;

        // inputText is dot-decimal as typed. For "1234.50", fractionals is ".50", so the minimum
        // becomes 2 and the English-locale output is "1,234.50". setMinimumFractionDigits also
        // raises the maximum when needed, so the typed digits survive.
        if (inputText.contains(".")) {
            String integers = inputText.substring(0, inputText.indexOf("."));
            String fractionals = inputText.substring(inputText.indexOf("."));

            if (fractionals.length() > 1) {
                plainFormat.setMinimumFractionDigits(
                        fractionals.length() - 1);
                outputText = plainFormat.format(Double.valueOf(inputText));
            } else {
                // For "12." only "12" is formatted, and the locale separator is appended, giving
                // "12," in a comma-decimal locale.
                plainFormat.setMinimumFractionDigits(0);
                outputText = plainFormat.format(Double.valueOf(integers))
                        + decimalSeparator;
            }
        } else {
            plainFormat.setMinimumFractionDigits(0);
            // For example, "1234" becomes "1,234"; Double.valueOf throws NumberFormatException on
            // text that is not a number, and that exception is not caught here.
            outputText = plainFormat.format(Double.valueOf(inputText));
        }
        return outputText;
    }

    public final CharSequence formatResult(double exactValue) {
        CharSequence result;

        // NaN and Infinite values
        if (Double.isNaN(exactValue) || Double.isInfinite(exactValue)) {
            result = Double.toString(exactValue);
        // Large and small numbers => scientific notation
        } else if (Math.abs(exactValue) > 999999999999.0
                || Math.abs(exactValue) > 0 && Math.abs(exactValue) <= 1.0E-7) {
            String scientificText = scientificFormat.format(exactValue);
            result = scientificText;
            int exponentPosition = scientificText.indexOf('E');
            if (exponentPosition > -1) {
                StringBuilder sb = new StringBuilder();
                sb.append(scientificText.substring(0, exponentPosition));
                sb.append("×10");
                sb.append("<sup><small>");
                sb.append(scientificText.substring(exponentPosition + 1));
                sb.append("</small></sup>");
                // Convert the string to html to allow formatting of superscripted notation
                result = Html.fromHtml(sb.toString(), Html.FROM_HTML_MODE_LEGACY);
            }
        // Other numbers => plain notation
        } else {
            RoundingMode mode = RoundingMode.HALF_UP;
            roundingFormat.setRoundingMode(mode);
            roundingFormat.setMinimumFractionDigits(0);
            // A precision of 6 picks the fraction digits from the size of the value
            if (precision == 6) {
                if (Math.abs(exactValue) < 1) {
                    roundingFormat.setMaximumFractionDigits(11);
                } else if (Math.abs(exactValue) < 10000) {
                    roundingFormat.setMaximumFractionDigits(10);
                } else if (Math.abs(exactValue) < 100000) {
                    roundingFormat.setMaximumFractionDigits(9);
                } else if (Math.abs(exactValue) < 1000000) {
                    roundingFormat.setMaximumFractionDigits(8);
                } else if (Math.abs(exactValue) < 10000000) {
                    roundingFormat.setMaximumFractionDigits(7);
                } else if (Math.abs(exactValue) < 100000000) {
                    roundingFormat.setMaximumFractionDigits(6);
                } else if (Math.abs(exactValue) < 1000000000) {
                    roundingFormat.setMaximumFractionDigits(5);
                } else if (Math.abs(exactValue) < 10000000000L) {
                    roundingFormat.setMaximumFractionDigits(4);
                } else if (Math.abs(exactValue) < 100000000000L) {
                    roundingFormat.setMaximumFractionDigits(3);
                } else {
                    roundingFormat.setMaximumFractionDigits(2);
                }
            } else {
               // For example, a precision of 2 shows 3.14159 as "3.14".
               roundingFormat.setMaximumFractionDigits(precision);
           }
            // With a minimum of 0, trailing zeros are dropped, so 2.50 shows as "2.5".
            result = roundingFormat.format(exactValue);
        }
        return result;
    }

    /**
     * Reads a number written in this locale, such as a pasted "1,234.5", and gives it in Java's
     * dot-decimal form ("1234.5"). Reading stops at the first character that cannot be used; text
     * with no number at its start gives "".
     */
    public final String parseInput(String text) {
        try {
            // Double.toString switches to exponent form for large values, so a parsed "10,000,000"
            // yields "1.0E7".
            return String.valueOf(plainFormat.parse(text).doubleValue());
        } catch (ParseException e) {
            return "";
        }
    }
}
