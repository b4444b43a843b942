/*
 * Shows the calculator's help page. A WebView fills a FrameLayout whose window draws behind the
 * system bars, with an insets listener on the container. An HTML document is assembled from fixed
 * markup and localized string resources and loaded as base64 data. Nothing is kept beyond the view
 * tree.
 */
package com.bribevan.casiocalculator.pro;

import views.InsetsHandler;
import views.ViewSupport;
import views.WindowSupport;

import android.os.Bundle;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import compat.CompatActivity;

public class Help extends CompatActivity {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Called first so the activity is fully set up before views are built and set as content.
        super.onCreate(savedInstanceState);

        // The WebView sits inside a FrameLayout, so the insets listener is registered on the
        // container while the WebView fills it.
        FrameLayout layout = new FrameLayout(this);
        WebView web = new WebView(this);
        // MATCH_PARENT in both directions makes the WebView take the container's full size.
        layout.addView(web,
                            new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Passing false lets content lay out under the status and navigation bars; the listener
        // attached to the layout on the following lines then receives the bar insets.
        WindowSupport.setDecorFitsSystemWindows(getWindow(), false);
        InsetsHandler insetsHandler = new InsetsHandler(9);
        ViewSupport.setOnApplyWindowInsetsListener(layout, insetsHandler);
        setContentView(layout);
        // Section headings, tax key labels and the cost, selling, margin, markup and profit labels
        // come from string resources and follow the device language. The example rows and the
        // Gestures section are fixed English. In the CSS, each span inside .fraction is a block,
        // so numerator and denominator stack. The border-top on .fdn draws the fraction line, and
        // the "/" in .bar is hidden. The margin and markup examples use the same keys and inputs
        // and show different results: S = 400 and C = 200 give 200/400 = 50% margin but 200/200 =
        // 100% markup.
        String content = "<!DOCTYPE html>\n<html>\n<head>\n<title>Help</title>\n\n<meta charset=utf-8 />\n<meta name=viewport content=width=device-width, initial-scale=1/>\n\n<style type=text/css>\nbody {padding:5px} \nh2 {background:#999;color:#fff;}\ntable {width:100%;border-collapse:collapse} \ntd {vertical-align:top;border:1px solid #ccc;}\n\n.fraction {\n    display: inline-block;\n    vertical-align: middle; \n    margin: 0 0.2em 0.4em;\n    text-align: center;\n}\n.fraction >span {\n    display: block;\n    padding-top: 0.15em;\n}\n.fraction span.fdn {border-top: thin solid black;}\n.fraction span.bar {display: none;}\n</style>\n</head>\n<body>\n                <h2>"
                       + getString(R.string.help_examples)
                       + "</h2>\n                <p>Before performing each calculation, press the [AC] key.</p>\n                <table><tr><td>(&minus;6) + 4 + 7.5 = 5.5</td><td>[&minus;] 6 [+] 4 [+] 7.5 [=]</td></tr>\n                <tr><td>5<sup>4</sup> = 625</td><td>5 [&times;] [=] [=] [=]</td></tr>\n                <tr><td>1 / 2 = 0.5</td><td>1 [&divide;] 2 [=] or<br/>2 [&divide;] [=]</td></tr>\n                <tr><td><span class=\"fraction\"><span class=\"fup\">1</span><span class=\"bar\">/</span><span class=\"fdn\">(2 x 5 &minus; 2)</span></span> = 0.125</td><td>2 [&times;] 5 [&minus;] 2 [&divide;] [=]</td></tr></table>\n                <h2>"
                       + getString(R.string.help_percentage)
                       + "</h2><table><tr><td>100 + (100&times;5%) = 105</td><td>100 [+] 5 [%]<br/>or,<br/>100 [&times;] 5 [%] [+]</td></tr>\n                <tr><td>10 &minus; (10&times;20%) = 8</td><td>10 [&minus;] 20 [%]<br/>or,<br/>10 [&times;] 20 [%] [&minus;]</td></tr>\n                <tr><td>300 &times; 27% = 81</td><td>300 [&times;] 27 [%]</td></tr>\n                <tr><td><span class=\"fraction\"><span class=\"fup\">11.2</span><span class=\"bar\">/</span><span class=\"fdn\">56</span></span>&times; 100% = 20%</td><td>11.2 [&divide;] 56 [%]</td></tr></table>\n                <h2>"
                       + getString(R.string.help_memory)
                       + "</h2>\n                <table><tr><td>10 [M+]</td><td>10 (M = 10)</td></tr><tr><td>4 &times; 5 [M+]</td><td>20 (M = 30)</td></tr><tr><td>[MRC]</td><td>30 (M = 30)</td></tr><tr><td>[MRC]</td><td>30 (M = 0)</td></tr></table>\n                <h2>"
                       + getString(R.string.help_tax)
                       + "</h2>\n                <p>"
                       + getString(R.string.tax_set_how)
                       + "<br/>&nbsp;&nbsp;[AC] ["
                       + getString(R.string.tax_set_key)
                       + "] 3 [%]</p>\n                <p>"
                       + getString(R.string.tax_show_how)
                       + "<br/>&nbsp;&nbsp;[AC] ["
                       + getString(R.string.tax_show_key)
                       + "]</p>\n                <table><tr><td>150 [TAX+]</td><td>154.5</td></tr>\n                <tr><td>[TAX+]</td><td>4.5</td></tr>\n                <tr><td>206 [TAX&minus;]</td><td>200</td></tr>\n                <tr><td>[TAX&minus;]</td><td>6</td></tr></table>\n                <h2>"
                       + getString(R.string.help_constant)
                       + "</h2>\n   <table><caption>"
                       + getString(R.string.constant_first)
                       + "</caption><tr><td>1 + <u>5</u> = 6<br/>3 + <u>5</u> = 8</td><td>5 [+] [+] 1 [=]<br/>3 [=]</td></tr>\n                <tr><td>7 &minus; <u>6</u> = 1<br/>2 &minus; <u>6</u> = -4</td><td>6 [&minus;] [&minus;] 7 [=]<br/>2 [=]</td></tr>\n                <tr><td>3 &times; <u>2</u> = 6<br/>4 &times; <u>2</u> = 8</td><td>2 [&times;] [&times;] 3 [=]<br/>4 [=]</td></tr>\n                <tr><td>15 &divide; <u>3</u> = 5<br/>21 &divide; <u>3</u> = 7</td><td>3 [&divide;] [&divide;] 15 [=]<br/>21 [=]</td></tr></table>\n   <table><caption>"
                       + getString(R.string.constant_second)
                       + "</caption><tr><td>1 + <u>5</u> = 6<br/>3 + <u>5</u> = 8</td><td>1 [+] 5 [=]<br/>3 [=]</td></tr>\n                <tr><td>7 &minus; <u>6</u> = 1<br/>2 &minus; <u>6</u> = -4</td><td>7 [&minus;] 6 [=]<br/>2 [=]</td></tr>\n                <tr><td>3 &times; <u>2</u> = 6<br/>4 &times; <u>2</u> = 8</td><td>3 [&times;] 2 [=]<br/>4 [=]</td></tr>\n                <tr><td>15 &divide; <u>3</u> = 5<br/>21 &divide; <u>3</u> = 7</td><td>15 [&divide;] 3 [=]<br/>21 [=]</td></tr></table>\n                <h2>"
                       + getString(R.string.help_margin)
                       + "</h2>\n<p>"
                       + getString(R.string.cost_price)
                       + ", "
                       + getString(R.string.selling_price)
                       + ", "
                       + getString(R.string.margin_label)
                       + ", "
                       + getString(R.string.profit_label)
                       + "</p>                <p>S = 400, C = 200. M?</p><table><tr><td>200 [COST] 400 [SELL] [MAR]</td><td>50% (M)</td></tr></table>\n                <p>C = 150, M = 25%. S? P?</p><table><tr><td>150 [COST] 25 [MAR] [MAR]<br/>[SELL]</td><td>50 (P)<br/>200 (S)</td></tr></table>\n                <p>S = 150, M = 30%. C? P?</p><table><tr><td>150 [SELL] 30 [MAR] [MAR]<br/>[COST]</td><td>45 (P)<br/>105 (C)</td></tr></table>\n                <h2>"
                       + getString(R.string.help_markup)
                       + "</h2>\n<p>"
                       + getString(R.string.cost_price)
                       + ", "
                       + getString(R.string.selling_price)
                       + ", "
                       + getString(R.string.markup_label)
                       + ", "
                       + getString(R.string.profit_label)
                       + "</p>                <p>S = 400, C = 200. M?</p><table><tr><td>200 [COST] 400 [SELL] [MAR]</td><td>100% (M)</td></tr></table>\n                <p>C = 150, M = 30%. S? P?</p><table><tr><td>150 [COST] 30 [MAR] [MAR]<br/>[SELL]</td><td>45 (P)<br/>195 (S)</td></tr></table>\n                <p>S = 150, M = 25%. C? P?</p><table><tr><td>150 [SELL] 25 [MAR] [MAR]<br/>[COST]</td><td>30 (P)<br/>120 (C)</td></tr></table>\n<h2>Gestures</h2><p>Calculator display</p><ul><li>Tap -> view calculation history</li><li>Long press -> copy/ paste</ul><p>Calculation history</p><ul><li>Long press -> copy</ul></body>\n</html>";
        // Base64 lets the markup's "#" and "%" characters pass to the WebView without
        // percent-escaping. getBytes uses the platform default charset, UTF-8 on Android, which
        // matches the page's charset meta tag. NO_PADDING drops the trailing "=" characters.
        web.loadData(Base64.encodeToString(content.getBytes(), Base64.NO_PADDING), "text/html", "base64");
    }
}
