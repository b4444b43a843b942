package tint;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the compat library's drawable tinting. The drawable is mutated first, so the tint
 * stays on this drawable and not on others loaded from the same resource.
 */
public final class DrawableTinter {

    /**
     * Mutates first, which the compat library's setTint does not.
     */
    public static void setTint(Drawable drawable, int color) {
        drawable.mutate().setTint(color);
    }
}
