/*
 * Shows a help page for the calculator's keys inside a WebView. The page is one HTML string with
 * inline CSS and worked key sequences for arithmetic, percentages, memory, tax, cost-sell-margin
 * and constant calculations. Section headings and some sentences are taken from string resources,
 * so they follow the current locale.
 */
package com.bribevan.casiocalculator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.webkit.WebView;

import com.bribevan.casiocalculator.pro.R;

/**
 * The activity holds no state. Everything is built in onCreate.
 */
public class Help extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is created in code and set as the whole content view, so no layout resource
        // is needed.
        WebView webView = new WebView(this);
        setContentView(webView);
        // Resource strings are joined into the markup as they are, so any '<' or '&' in a
        // translation would be read as HTML. The fraction class stacks a numerator over a
        // denominator with a top border, and the slash in the bar span is hidden. The worked rows
        // follow from their numbers: 5 [×] then [=] three times gives 25, 125, 625. With a 3%
        // rate, 150 [TAX+] gives 154.5 and [TAX+] again gives the tax of 4.5. Cost 150 at a 25%
        // margin gives a selling price of 150 / 0.75 = 200 and a margin amount of 50.
        String html = "<!DOCTYPE html>\n" +
                "<html lang=en>\n" +
                "<head>\n" +
                "<title>Help</title>\n" +
                "\n" +
                "<meta charset=utf-8 />\n" +
                "<meta name=viewport content=width=device-width, initial-scale=1/>\n" +
                "\n" +
                "<style type=text/css>\n" +
                "body {padding:5px} \n" +
                "h2 {background:#999;color:#fff}\n" +
                "table {width:100%;border-collapse;collapse} \n" +
                "td {vertical-align:top;border:1px solid #ccc}\n" +
                "\n" +
                ".fraction {\n" +
                "    display: inline-block;\n" +
                "    vertical-align: middle; \n" +
                "    margin: 0 0.2em 0.4ex;\n" +
                "    text-align: center;\n" +
                "}\n" +
                ".fraction >span {\n" +
                "    display: block;\n" +
                "    padding-top: 0.15em;\n" +
                "}\n" +
                ".fraction span.fdn {border-top: thin solid black;}\n" +
                ".fraction span.bar {display: none;}\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "                <h2>" + getString(R.string.h_t_ex) + "</h2>\n" +
                "                <p>Before performing each calculation, press the [AC] key.</p>\n" +
                "                <table><tr><td>(&minus;6) + 4 + 7.5 = 5.5</td><td>[&minus;] 6 [+] 4 [+] 7.5 [=]</td></tr>\n" +
                "                <tr><td>5<sup>4</sup> = 625</td><td>5 [&times;] [=] [=] [=]</td></tr>\n" +
                "                <tr><td>1 / 2 = 0.5</td><td>1 [&divide;] 2 [=] or<br/>2 [&divide;] [=]</td></tr>\n" +
                "                <tr><td><span class=\"fraction\"><span class=\"fup\">1</span><span class=\"bar\">/</span><span class=\"fdn\">(2 x 5 &minus; 2)</span></span> = 0.125</td><td>2 [&times;] 5 [&minus;] 2 [&divide;] [=]</td></tr></table>\n" +
                "                <h2>" + getString(R.string.h_t_p) + "</h2><table><tr><td>100 + (100&times;5%) = 105</td><td>100 [+] 5 [%]<br/>or,<br/>100 [&times;] 5 [%] [+]</td></tr>\n" +
                "                <tr><td>10 &minus; (10&times;20%) = 8</td><td>10 [&minus;] 20 [%]<br/>or,<br/>10 [&times;] 20 [%] [&minus;]</td></tr>\n" +
                "                <tr><td>300 &times; 27% = 81</td><td>300 [&times;] 27 [%]</td></tr>\n" +
                "                <tr><td><span class=\"fraction\"><span class=\"fup\">11.2</span><span class=\"bar\">/</span><span class=\"fdn\">56</span></span>&times; 100% = 20%</td><td>11.2 [&divide;] 56 [%]</td></tr></table>\n" +
                "                <h2>" + getString(R.string.h_t_m) + "</h2>\n" +
                "                <table><tr><td>10 [M+]</td><td>10 (M = 10)</td></tr><tr><td>4 &times; 5 [M+]</td><td>20 (M = 30)</td></tr><tr><td>[MRC]</td><td>30 (M = 30)</td></tr><tr><td>[MRC]</td><td>30 (M = 0)</td></tr></table>\n" +
                "                <h2>" + getString(R.string.h_t_t) + "</h2>\n" +
                "                <p>" + getString(R.string.txt_set_tax) + "<br/>&nbsp;&nbsp;[AC] [" + getString(R.string.txt_tax_rate_setting) + "] 3 [%]</p>\n" +
                "                <p>" + getString(R.string.txt_view_tax) + "<br/>&nbsp;&nbsp;[AC] [" + getString(R.string.txt_tax_rate) +"]</p>\n" +
                "                <table><tr><td>150 [TAX+]</td><td>154.5</td></tr>\n" +
                "                <tr><td>[TAX+]</td><td>4.5</td></tr>\n" +
                "                <tr><td>206 [TAX&minus;]</td><td>200</td></tr>\n" +
                "                <tr><td>[TAX&minus;]</td><td>6</td></tr></table>\n" +
                "                <h2>" + getString(R.string.h_t_price) + "</h2>\n" +
                "<p>" + getString(R.string.txt_cp) + ", " + getString(R.string.txt_sp) + ", " + getString(R.string.txt_margin) + ", " + getString(R.string.txt_ma) + "</p>" +
                "                <p>S = 400, C = 200. M?</p><table><tr><td>200 [COST] 400 [SELL] [MAR]</td><td>50% (M)</td></tr></table>\n" +
                "                <p>C = 150, M = 25%. S? MA?</p><table><tr><td>150 [COST] 25 [MAR] [MAR]<br/>[SELL]</td><td>50 (MA)<br/>200 (S)</td></tr></table>\n" +
                "                <p>S = 150, M = 30%. C? MA?</p><table><tr><td>150 [SELL] 30 [MAR] [MAR]<br/>[COST]</td><td>45 (MA)<br/>105 (C)</td></tr></table>\n" +
                "                <h2>" + getString(R.string.h_t_c) + "</h2>\n" +
                "   <table><caption>" + getString(R.string.txt_manual) + "</caption><tr><td>1 + <u>5</u> = 6<br/>3 + <u>5</u> = 8</td><td>5 [+] [+] 1 [=]<br/>3 [=]</td></tr>\n" +
                "                <tr><td>7 &minus; <u>6</u> = 1<br/>2 &minus; <u>6</u> = -4</td><td>6 [&minus;] [&minus;] 7 [=]<br/>2 [=]</td></tr>\n" +
                "                <tr><td>3 &times; <u>2</u> = 6<br/>4 &times; <u>2</u> = 8</td><td>2 [&times;] [&times;] 3 [=]<br/>4 [=]</td></tr>\n" +
                "                <tr><td>15 &divide; <u>3</u> = 5<br/>21 &divide; <u>3</u> = 7</td><td>3 [&divide;] [&divide;] 15 [=]<br/>21 [=]</td></tr></table>\n" +
                "   <table><caption>" + getString(R.string.txt_automatic) + "</caption><tr><td>1 + <u>5</u> = 6<br/>3 + <u>5</u> = 8</td><td>1 [+] 5 [=]<br/>3 [=]</td></tr>\n" +
                "                <tr><td>7 &minus; <u>6</u> = 1<br/>2 &minus; <u>6</u> = -4</td><td>7 [&minus;] 6 [=]<br/>2 [=]</td></tr>\n" +
                "                <tr><td>3 &times; <u>2</u> = 6<br/>4 &times; <u>2</u> = 8</td><td>3 [&times;] 2 [=]<br/>4 [=]</td></tr>\n" +
                "                <tr><td>15 &divide; <u>3</u> = 5<br/>21 &divide; <u>3</u> = 7</td><td>15 [&divide;] 3 [=]<br/>21 [=]</td></tr></table>\n" +
                "</body>\n" +
                "</html>";
        // The page is rebuilt on every onCreate, so changed strings appear after a restart.
        // Base64 keeps loadData from reading the '#' and '%' of the page as URL syntax.
        webView.loadData(Base64.encodeToString(html.getBytes(), Base64.NO_PADDING), "text/html", "base64");
    }
}
