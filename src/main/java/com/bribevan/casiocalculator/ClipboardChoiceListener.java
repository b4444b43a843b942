/*
 * Carries out the choice picked from the display's copy / paste list, working on the given Basic
 * screen and clipboard. A copy reads Basic's display. A paste writes Basic's entry, last key type,
 * operation label and display together, so the screen treats the number as a fresh entry. All
 * inputs are fixed at construction, so a list built while the clipboard held no number stays inert
 * when paste is picked.
 */
package com.bribevan.casiocalculator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;

/**
 * Handles the copy / paste list: item 0 copies the display, item 1 pastes the cleaned clipboard
 * number as a new entry when the clipboard held one.
 */
public class ClipboardChoiceListener implements DialogInterface.OnClickListener {
    private final Basic basic;
    private final ClipboardManager clipboard;
    /**
     * When false, picking item 1 leaves Basic untouched, and cleaned is never parsed.
     */
    private final boolean pasteable;
    /**
     * The clipboard text in Java's dot-decimal form, e.g. "1234.5" or "1.5E12".
     */
    private final String cleaned;

    public ClipboardChoiceListener(Basic basic, ClipboardManager clipboard, boolean pasteable, String cleaned) {
        this.basic = basic;
        this.clipboard = clipboard;
        this.pasteable = pasteable;
        this.cleaned = cleaned;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            // The copy takes the display text exactly as shown, grouping marks included, so 1234.5
            // is copied as "1,234.5" under a grouped format.
            clipboard.setPrimaryClip(ClipData.newPlainText("copied_text", basic.outputView.getText().toString()));
        } else if (which == 1 && pasteable) {
            // The pasted number replaces the entry, as if it had been typed.
            basic.currentToken = cleaned;
            basic.lastKeyType = 'n';
            // The operator indicator is blanked, so no earlier operator stays shown beside the new
            // entry.
            basic.operationLabel.setText("");
            // The entry keeps the plain dot-decimal text while the display shows it through
            // Basic's formatter. For example, "2000" is held as is and shown as "2,000" under a
            // grouped format.
            basic.outputView.setText(basic.formatter.formatResult(Double.valueOf(cleaned)));
        }
    }
}
