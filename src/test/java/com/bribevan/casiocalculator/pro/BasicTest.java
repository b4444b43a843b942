package com.bribevan.casiocalculator.pro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasicTest {

    private Basic basic = Robolectric.buildActivity(Basic.class).setup().get();

    private void press(String keys) {
        Keypad.press(basic, keys);
    }

    private String display() {
        return basic.resultDisplay.getText().toString();
    }

    private String expression() {
        return basic.expressionDisplay.getText().toString();
    }

    @Test
    public void addsTwoNumbers() {
        press("1 2 + 3 =");
        assertEquals("15", display());
        assertEquals("12 + 3", expression());
        assertEquals("GT", basic.gtIndicator.getText().toString());
    }
}
