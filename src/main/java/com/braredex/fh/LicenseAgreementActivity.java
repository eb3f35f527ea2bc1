/*
 * Acts as a gate before the app's main screens. While the DisplayAgreement preference is unset or
 * true, it shows the agreement text in a WebView and waits until the checkbox is ticked and the
 * button pressed, then clears that flag. In every case it goes on to Passcode_Activity when
 * passcode_on is true, otherwise to MainActivity, and finishes itself.
 */
package com.braredex.fh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

public class LicenseAgreementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences preferences = getSharedPreferences("FileHider", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install with no stored preferences sees the agreement.
        if (preferences.getBoolean("DisplayAgreement", true)) {
            setContentView(R.layout.activity_license_agreement);
            Button button = findViewById(R.id.button);
            final CheckBox checkBox = findViewById(R.id.checkBox);
            WebView webView = findViewById(R.id.webView);
            String text = getResources().getString(R.string.eula);

            webView = findViewById(R.id.webView);
            WebViewClient mWebViewClient = new WebViewClient();
            webView.setWebViewClient(mWebViewClient);
            String mimeType = "text/html";
            String encoding = "UTF-8";
            int fontSize = 16; // note units is in px not pt
            String htmlData =
                    "<html>" +
                            "<head>" +
                            "<style type=\"text/css\">" +
                            "body {" +
                            "font-size: " + fontSize + "px;" +
                            "text-align: justify;" +
                            "color: " + "#2b2b2b" + ";" +
                            "line-height: 200%" +
                            "}" +
                            "</style>" +
                            "</head>";

            // The eula resource is inserted unescaped, so its HTML markup is rendered and the
            // whole text appears bold.
            htmlData += "<body><b>" + text + "</b></body></html>";
           webView.loadDataWithBaseURL(null, htmlData, mimeType, encoding, null);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        // apply writes to disk asynchronously, but the in-memory value changes at
                        // once, so later launches skip the agreement.
                        preferences.edit().putBoolean("DisplayAgreement", false).apply();
                        Intent intent;
                        // passcode_on defaults to false, so unless it is set the user goes
                        // straight to MainActivity.
                        if (preferences.getBoolean("passcode_on", false)) {
                            intent = new Intent(LicenseAgreementActivity.this, Passcode_Activity.class);
                        } else {
                            intent = new Intent(LicenseAgreementActivity.this, MainActivity.class);
                        }
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so pressing Back on
                        // the next screen does not return to the agreement.
                        finish();
                    } else {
                        Toast.makeText(LicenseAgreementActivity.this, "Please agree our LICENSE AGREEMENT (EULA)", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            // The agreement was already accepted, so no layout is set and the screen forwards
            // immediately.
            Intent intent;
            if (preferences.getBoolean("passcode_on", false)) {
                intent = new Intent(this, Passcode_Activity.class);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }
}
