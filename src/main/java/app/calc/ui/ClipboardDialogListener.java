/*
 * Handles a tap in the copy/paste list dialog. Index 0 copies the text shown in the calculator's
 * result display to the clipboard. Index 1 reads the first clipboard item and rewrites a "×10"
 * into "E". It then parses the text with the formatter's plainFormat into a dot-decimal string
 * and, if the entry state allows, makes that the current entry and redraws it through
 * formatResult. Any other index does nothing. Only fields held by the shared Basic activity are
 * read and written.
 */
package app.calc.ui;

import android.content.ClipData;
import android.content.DialogInterface;
import android.widget.Toast;

import com.bribevan.casiocalculator.pro.Basic;

import java.text.ParseException;

public final class ClipboardDialogListener implements DialogInterface.OnClickListener {
    public final Basic calculator;

    public ClipboardDialogListener(Basic calculator) {
        this.calculator = calculator;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        // The index follows the order of items built in ClipboardLongClickListener: 0 is copy, 1
        // is paste.
        if (index == 0) {
            String copyText = calculator.resultDisplay.getText().toString();
            // Copy the entire displayed result, if it isn't empty
            if (!copyText.isEmpty()) {
                ClipData clip = ClipData.newPlainText("copied_text", copyText);
                calculator.clipboard.setPrimaryClip(clip);
            }
        } else if (index != 1) {
            return;
        } else {
            // Paste the first item from the clipboard, if it's not null
            if (calculator.clipboard.hasPrimaryClip()) {
                if (calculator.clipboard.getPrimaryClip() != null) {
                    // Only the first item is read; any further items in the clip are ignored.
                    ClipData.Item item = calculator.clipboard.getPrimaryClip().getItemAt(0);
                    if (item.getText() != null) {
                        // Clean up pasted text: turn "×10" back into "E"
                        String formattedText = item.getText().toString().trim();
                        // formatResult shows scientific values as a "×10" with the exponent set as
                        // superscript, so display text such as "1.5×1012" is rewritten here to
                        // "1.5E12" before parsing.
                        int scientificIndex = formattedText.indexOf("×10");
                        if (scientificIndex > -1) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(formattedText.substring(0, scientificIndex));
                            sb.append("E");
                            // The offset 3 skips the three characters of "×10".
                            sb.append(formattedText.substring(scientificIndex + 3));
                            formattedText = sb.toString();
                        }

                        // Parse with the formatter's locale; stays empty if parsing fails
                        String plainText = "";
                        try {
                            plainText = String.valueOf(calculator.formatter.plainFormat.parse(formattedText).doubleValue());
                        } catch (ParseException _ignore) {
                            plainText = "";
                        }
                        // Ensure plainText is not empty, fallback to "0" otherwise
                        if (plainText.isEmpty()) plainText = "0";

                        // Only replace the current entry in these entry states
                        if (calculator.entryState == 'n'
                                || calculator.entryState == 'o'
                                || calculator.entryState == '='
                                || calculator.entryState == '\0') {
                            calculator.currentEntry = plainText;
                            // Remove the operator text if present
                            calculator.operatorView.setText("");
                            // Setting the state to 'n' keeps a following paste allowed by the
                            // check above.
                            calculator.entryState = 'n';
                            try {
                                // Redrawing through formatResult shows the pasted value with the
                                // same rounding and notation as computed results.
                                calculator.resultDisplay.setText(
                                        // format plainText
                                        calculator.formatter.formatResult(
                                                Double.parseDouble(calculator.currentEntry)));
                            } catch (NumberFormatException exNaN) {
                                Toast.makeText(calculator.getApplicationContext(),
                                        exNaN.getLocalizedMessage(),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                }
            }
        }
    }
}
