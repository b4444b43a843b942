/*
 * Holds the theme names in the order of the theme setting's values, and for each theme code the
 * colours Basic paints with. fromName turns a stored setting value into a code, and the three
 * colour getters take that code through one shared bounds check. As a result, a name missing from
 * the list ends up with the default theme's colours. The three colour tables must keep the order
 * and length of NAMES.
 */
package theme;

import java.util.Arrays;

/**
 * A theme's code is its position in the "theme" setting's values; the colours that Basic paints
 * with are picked by that code. Code 6 is the dark theme.
 */
public final class ThemeHelper {

    /**
     * The "theme" setting's values in list order (theme_values in res/values/values.xml).
     */
    public static final String[] NAMES = {"default", "green", "blue", "pink", "purple", "light", "dark"};

    // One colour a theme code, in the order of NAMES.
    private static final int[] TEXT = {
        0xFFFFFFFF, 0xFF2E7D32, 0xFF2962FF, 0xFFC2185B, 0xFF7B1FA2, 0xFF333333, 0xFFE0E0E0};
    /**
     * Display background for each code; like TEXT and INDICATOR, it has exactly one entry for each
     * of the seven codes of NAMES.
     */
    private static final int[] DISPLAY = {
        0xFFD6DCC6, 0xFFE8F5E9, 0xFFE3F2FD, 0xFFFCE4EC, 0xFFF3E5F5, 0xFFFFFFFF, 0xFF1E1E1E};
    private static final int[] INDICATOR = {
        0xFF424242, 0xFF2E7D32, 0xFF2962FF, 0xFFC2185B, 0xFF7B1FA2, 0xFF616161, 0xFFB0B0B0};

    /**
     * The theme's code, or -1 for a name that is not in the list.
     */
    public static int fromName(String name) {
        // The lookup is exact and case-sensitive. For example, "dark" gives 6, but "Dark" or null
        // give -1.
        return Arrays.asList(NAMES).indexOf(name);
    }

    /**
     * Text of the operator and function keys, and of the key labels in the dark theme.
     */
    public static int textColor(int theme) {
        return pick(TEXT, theme);
    }

    /**
     * Background of the display lines and their indicators.
     */
    public static int displayBackground(int theme) {
        return pick(DISPLAY, theme);
    }

    /**
     * Text of the indicators on the display (M, K, GT, TAX, pricing label, operator).
     */
    public static int indicatorColor(int theme) {
        return pick(INDICATOR, theme);
    }

    // A code outside the list gets the default theme's colour.
    private static int pick(int[] colors, int theme) {
        // An out-of-range code reads index 0. For example, pick(DISPLAY, -1) and pick(DISPLAY, 7)
        // both return DISPLAY[0].
        return theme >= 0 && theme < colors.length ? colors[theme] : colors[0];
    }
}
