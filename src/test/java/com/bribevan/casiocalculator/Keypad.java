/*
 * Test helper that presses Basic's keys by name. For each name separated by whitespace, it
 * searches the view tree under mainLayout depth first. It asks Basic's private keyForButton,
 * through reflection, for each view id's name, and clicks the first view whose name matches. Key
 * names are therefore whatever keyForButton returns, and a name found nowhere fails the call.
 */
package com.bribevan.casiocalculator;

import android.view.View;
import android.view.ViewGroup;

import com.bribevan.casiocalculator.pro.R;

import java.lang.reflect.Method;

/**
 * Presses the earlier Basic's keys by the names that its keyForButton gives them, e.g.
 * "1 2 + 3 =".
 */
public final class Keypad {

    public static void press(Basic basic, String keys) throws Exception {
        // keyForButton is private, so it is looked up by name and opened with setAccessible.
        // Renaming it or changing its int parameter makes this throw NoSuchMethodException.
        Method keyForButton = Basic.class.getDeclaredMethod("keyForButton", int.class);
        keyForButton.setAccessible(true);
        // trim and \s+ accept any run of spaces between names. A keys string that is blank yields
        // one empty token, which is skipped, so nothing is pressed.
        for (String key : keys.trim().split("\\s+")) {
            if (!key.isEmpty()) {
                View view = find(basic.findViewById(R.id.mainLayout), key, basic, keyForButton);
                if (view == null) {
                    throw new IllegalArgumentException("No key named " + key);
                }
                // Clicks run in order, and each is fully handled before the next name is looked
                // up.
                view.performClick();
            }
        }
    }

    private static View find(View view, String key, Basic basic, Method keyForButton) throws Exception {
        // Views without an id are not passed to keyForButton. A group whose own id matches is
        // returned before its children are searched.
        if (view.getId() != View.NO_ID && keyForButton.invoke(basic, view.getId()).equals(key)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched in layout order, so if two views map to the same name, the
            // first one wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key, basic, keyForButton);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
