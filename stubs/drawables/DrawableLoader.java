package drawables;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the compat library's drawable loader.
 */
public final class DrawableLoader {

    public static Drawable load(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
