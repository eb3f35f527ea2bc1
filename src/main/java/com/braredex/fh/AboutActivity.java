/*
 * Shows a text resource as a styled HTML page inside a WebView under a toolbar whose Up arrow
 * closes the screen. onCreate fetches the text through textId, wraps it in a bold, indented
 * paragraph with a fixed font size, colours and line spacing, and loads the page with no base URL.
 */
package com.braredex.fh;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        WebView webView = findViewById(R.id.webview);

        // The text comes through textId, so a subclass can show another resource with the same
        // styling. It is inserted unescaped, so any HTML markup it holds is rendered as markup.
        String about_string = getString(textId());

        String mimeType = "text/html";
        String encoding = "UTF-8";
        int fontSize = 12; // note units is in px not pt
        String htmlData =
                "<html>" +
                        "<head>" +
                        "<style type=\"text/css\">" +
                        "body {" +
                            "font-size: " + fontSize + "px;" +
                            "text-align: justify;" +
                            "color: " + "#1a247d" + ";" +
                            "background-color: " + "#FFFFFF" + ";" +
                            "line-height: 200%" +
                        "}" +
                        "</style>" +
                        "</head>" +
                        "<body>";

        String textAlignment = "<p style=\"text-indent: 2em;\">";
        htmlData += "<b>" + textAlignment + about_string + "</p>" + "</b>" +
                "</body>" +
                "</html>";

        webView.loadDataWithBaseURL(null, htmlData, mimeType, encoding, null);
    }

    /**
     * The string resource shown in the WebView.
     */
    int textId() {
        return R.string.about_string;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow arrives as android.R.id.home, and finishing returns to the screen
        // below instead of starting a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
