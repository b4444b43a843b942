/*
 * Opens Help, decodes the page its WebView was last given, and checks for each section heading and
 * a few key lines. It then sends system-bar insets to the layout and checks that they become its
 * padding.
 */
package com.bribevan.casiocalculator.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.util.Base64;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void pageLoadsWithItsHeadingsAndStaysBelowTheBars() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        // The layout is the first child of the content frame, and the WebView is its first child.
        ViewGroup layout = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView.LoadData loaded = shadowOf((WebView) layout.getChildAt(0)).getLastLoadData();
        assertEquals("base64", loaded.encoding);
        // The page is loaded as base64 data, so it is decoded before searching for plain markup.
        String page = new String(Base64.decode(loaded.data, Base64.DEFAULT));
        String[] texts = {"<h2>Examples</h2>", "<h2>Percentage</h2>", "<h2>Memory</h2>", "<h2>Tax</h2>",
            "<h2>Constant calculations</h2>", "<h2>Pricing: margin on selling price</h2>",
            "<h2>Pricing: markup on cost</h2>", "To set the tax rate, for example 3%:<br/>&nbsp;&nbsp;[AC] [%] 3 [%]",
            "To see the tax rate:<br/>&nbsp;&nbsp;[AC] [TAX+]",
            "<caption>A doubled operator makes the first number the constant</caption><tr><td>1 + <u>5</u> = 6",
            "<caption>The second number is the constant</caption><tr><td>1 + <u>5</u> = 6",
            "C: cost price, S: selling price, M: margin, P: profit",
            "C: cost price, S: selling price, M: markup, P: profit"};
        for (String text : texts) {
            // The message is the missing text, so a failure names it.
            assertTrue(text, page.contains(text));
        }

        // Bars of 60 at the top and 40 at the bottom must come back as equal padding, which keeps
        // the page clear of them.
        layout.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 60, 0, 40)).build());
        assertEquals(60, layout.getPaddingTop());
        assertEquals(40, layout.getPaddingBottom());
    }
}
