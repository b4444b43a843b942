package views;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Stand-in for the compat library's registry of views (a weak map of views).
 */
public final class ViewRegistry {

    public static final WeakHashMap<View, Object> views = new WeakHashMap<>();
}
