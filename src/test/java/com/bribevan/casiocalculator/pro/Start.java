/*
 * Runs one scripted session from system properties. With activity set, it builds that class from
 * the com.bribevan.casiocalculator package, presses keys with that package's Keypad, and prints
 * its display and indicators read by view id. Otherwise it builds the manifest's launcher
 * activity, presses keys with this package's Keypad, and prints the same state from Basic's
 * fields. Only the launcher branch adds the expression line.
 */
package com.bribevan.casiocalculator.pro;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): launches the manifest's launcher activity under Robolectric, or the
 * earlier Basic named by the "activity" property, presses the keys given in the "keys" property
 * and prints what the screen shows. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        String earlierName = System.getProperty("activity", "");
        if (!earlierName.isEmpty()) {
            // asSubclass throws ClassCastException if the named class is not that Basic.
            com.bribevan.casiocalculator.Basic earlier = Robolectric.buildActivity(Class.forName(earlierName)
                    .asSubclass(com.bribevan.casiocalculator.Basic.class)).setup().get();
            com.bribevan.casiocalculator.Keypad.press(earlier, System.getProperty("keys", ""));
            System.out.println("display:    " + ((TextView) earlier.findViewById(R.id.txt_out)).getText());
            System.out.println("indicators: memory=" + ((TextView) earlier.findViewById(R.id.txt_st_memory)).getText()
                    + " constant=" + ((TextView) earlier.findViewById(R.id.txt_st_constant)).getText()
                    + " gt=" + ((TextView) earlier.findViewById(R.id.txt_st_gt)).getText()
                    + " tax=" + ((TextView) earlier.findViewById(R.id.txt_st_tax)).getText()
                    + " pricing=" + ((TextView) earlier.findViewById(R.id.txt_st_cost)).getText()
                    + " operator=" + ((TextView) earlier.findViewById(R.id.txt_st_operation)).getText());
            // Returns so that the launcher branch never runs after the earlier one.
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's launcher activity; it is passed on so the
        // activity sees the same intent a real launch gives.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Basic> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Basic.class);
        Basic basic = Robolectric.buildActivity(launcher, launch).setup().get();
        // An unset keys property gives an empty string, which presses nothing.
        Keypad.press(basic, System.getProperty("keys", ""));
        System.out.println("display:    " + basic.resultDisplay.getText());
        System.out.println("expression: " + basic.expressionDisplay.getText());
        System.out.println("indicators: memory=" + basic.memoryIndicator.getText()
                + " constant=" + basic.constantIndicator.getText()
                + " gt=" + basic.gtIndicator.getText()
                + " tax=" + basic.taxLabel.getText()
                + " pricing=" + basic.rateLabel.getText()
                + " operator=" + basic.operatorView.getText());
    }
}
