/*
 * Holds one history line: its expression text and its result text.
 */
package app.calc.ui;

public final class HistoryEntry {
    public CharSequence expression;
    public CharSequence result;
}
