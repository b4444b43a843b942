/*
 * Clicks Basic's keys by name, searching the keypad container depth-first for the first view whose
 * id Basic maps to that name.
 */
package com.bribevan.casiocalculator.pro;

import android.view.View;
import android.view.ViewGroup;

/**
 * Presses Basic's keys by the names that Basic.keyForId gives them, e.g. "1 2 + 3 =".
 */
final class Keypad {

    static void press(Basic basic, String keys) {
        // Splitting on runs of whitespace after trim leaves an empty token only for blank input,
        // which the isEmpty check skips.
        for (String key : keys.trim().split("\\s+")) {
            if (!key.isEmpty()) {
                View view = find(basic, basic.findViewById(R.id.steering1_container), key);
                if (view == null) {
                    // An unknown name fails at once instead of silently pressing nothing.
                    throw new IllegalArgumentException("No key named " + key);
                }
                view.performClick();
            }
        }
    }

    private static View find(Basic basic, View view, String key) {
        // Views with no id are skipped before keyForId is asked.
        if (view.getId() != View.NO_ID && basic.keyForId(view.getId()).equals(key)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(basic, group.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
