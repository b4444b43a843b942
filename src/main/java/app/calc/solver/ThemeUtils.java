/*
 * Translates a theme code from theme.ThemeHelper into the colour case that Basic's switches use,
 * through a fixed lookup table.
 */
package app.calc.solver;

/**
 * Maps a theme code (theme.ThemeHelper) to the colour case of Basic's switches: 1 green, 2 blue,
 * 3 pink, 4 purple, 5 dark, 6 light, anything else the default grey.
 */
public final class ThemeUtils {

    // Indexed by theme code: default, green, blue, pink, purple, light, dark.
    private static final int[] STYLES = {0, 1, 2, 3, 4, 6, 5};

    public static int styleIndex(int theme) {
        // Code 5 (light) maps to case 6, and code 6 (dark) maps to case 5. A negative code such as
        // fromName's -1, or any code of 7 and above, falls back to case 0.
        return theme >= 0 && theme < STYLES.length ? STYLES[theme] : 0;
    }
}
