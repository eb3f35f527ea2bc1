/*
 * Gates entry to MainActivity behind a code stored in the "FileHider" preferences, but only when
 * "ShowPassword" is true; otherwise it forwards straight on. Keypad clicks go through onClick,
 * which fills or clears four entry slots in order. updateView then copies those slots into four
 * text fields and compares their concatenation with the stored "password". A help button builds a
 * plain-text send intent for a forgotten password.
 */
package com.braredex.fh;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

public class LockActivity extends AppCompatActivity {
    SharedPreferences preferences;
    /**
     * Slots fill left to right, and an empty string marks a free slot, so the add and delete
     * branches both rely on every filled slot coming before every empty one.
     */
    String enteredDigit1 = "", enteredDigit2 = "", enteredDigit3 = "", enteredDigit4 = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            preferences = getSharedPreferences("FileHider", MODE_PRIVATE);
            // When the lock is off, no layout is set and the activity finishes right after
            // launching MainActivity.
            if (preferences.getBoolean("ShowPassword", false)) {
                setContentView(R.layout.lock_activity);
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void report() {
        try {
            String msg = "File Hide Expert v1.0, " + Build.MODEL + "(" + Build.VERSION.RELEASE + ")";
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-feedback.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "Forgot Password");
            i.putExtra(Intent.EXTRA_TEXT, msg);
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(i, 0);
            ResolveInfo gmail = null;
            // Prefer the Gmail app when it is installed
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.endsWith(".gm")
                        || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    gmail = info;
                }
            }
            if (gmail != null) {
                i.setClassName(gmail.activityInfo.packageName, gmail.activityInfo.name);
            }
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onClick(View view) {
        try {
            // Any view whose id is not one of the two special buttons counts as a digit key, and
            // its Button text becomes the entry.
            switch (view.getId()) {
                case R.id.button10:
                    report();
                    break;
                case R.id.button12:
                    // Backspace clears the highest filled slot, so "1","2","","" becomes
                    // "1","","","". With all slots empty nothing changes, but the view still
                    // refreshes.
                    if (!enteredDigit4.isEmpty()) {
                        enteredDigit4 = "";
                    } else if (!enteredDigit3.isEmpty()) {
                        enteredDigit3 = "";
                    } else if (!enteredDigit2.isEmpty()) {
                        enteredDigit2 = "";
                    } else if (!enteredDigit1.isEmpty()) {
                        enteredDigit1 = "";
                    }
                    updateView();
                    break;
                default:
                    // A key press fills the first empty slot. Once all four are filled, further
                    // presses are ignored until a slot is cleared.
                    if (enteredDigit1.isEmpty()) {
                        enteredDigit1 = ((Button) view).getText().toString();
                    } else if (enteredDigit2.isEmpty()) {
                        enteredDigit2 = ((Button) view).getText().toString();
                    } else if (enteredDigit3.isEmpty()) {
                        enteredDigit3 = ((Button) view).getText().toString();
                    } else if (enteredDigit4.isEmpty()) {
                        enteredDigit4 = ((Button) view).getText().toString();
                    }
                    updateView();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateView() {
        EditText edt1 = findViewById(R.id.et1);
        EditText edt2 = findViewById(R.id.et2);
        EditText edt3 = findViewById(R.id.et3);
        EditText edt4 = findViewById(R.id.et4);
        edt1.setText(enteredDigit1);
        edt2.setText(enteredDigit2);
        edt3.setText(enteredDigit3);
        edt4.setText(enteredDigit4);

        String pass = preferences.getString("password", "");
        // The slots are compared as one joined string, so "1","2","3","4" matches a stored "1234".
        // The error toast only appears once the fourth slot is filled, so partial entries stay
        // silent.
        if (pass.equals(enteredDigit1 + enteredDigit2 + enteredDigit3 + enteredDigit4)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (!enteredDigit4.isEmpty())
            Toast.makeText(this, "Password is incorrect", Toast.LENGTH_SHORT).show();
    }
}
