/*
 * Presents the app's settings and writes them to the same "FileHider" preferences that
 * Passcode_Activity uses. The pin-lock row always opens Passcode_Activity with "passcod_on_of"
 * false, and the switch mirrors and writes "passcode_on". displayFullPath, changePassword,
 * sortoption and changeTextSize take a View as click handlers do, and each one edits a single
 * preference key. Leaving by the toolbar home button or the back key returns RESULT_OK. The
 * "result" extra is true only if the sort or text-size controls were used.
 */
package com.braredex.fh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class SettingsActivity extends AppCompatActivity {

    SharedPreferences preferences;
    /**
     * Only the sort-order and text-size handlers set this flag; the PIN, path and switch settings
     * never do.
     */
    boolean settingschanged = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_settings);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            if (ab != null)
                ab.setDisplayHomeAsUpEnabled(true);

            preferences = getSharedPreferences("FileHider", MODE_PRIVATE);

            CheckBox fullPathCheckBox = findViewById(R.id.display_fullpath_checkbox);
            fullPathCheckBox.setChecked(preferences.getBoolean("ShowPath", false));

            final LinearLayout passcode_lay = findViewById(R.id.passcode_lay);
            final Switch pinlock_switch = findViewById(R.id.pinlock);
            passcode_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both branches start Passcode_Activity with the same false extra, so it acts
                    // as disable when the lock is on and as creation when it is off. The
                    // setChecked calls set the switch to the state it already has, so its listener
                    // does not fire.
                    if (!pinlock_switch.isChecked()) {
                        pinlock_switch.setChecked(false);
                        Intent intent = new Intent(SettingsActivity.this, Passcode_Activity.class).putExtra("passcod_on_of", false);
                        startActivity(intent);
                    }else {
                        pinlock_switch.setChecked(true);

                        Intent intent = new Intent(SettingsActivity.this, Passcode_Activity.class).putExtra("passcod_on_of", false);
                        startActivity(intent);
                    }
                }

            });

            // This listener is attached before the initial sync below, so that sync can fire it,
            // writing passcode_on back unchanged and copying it into ShowPassword.
            pinlock_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    preferences.edit().putBoolean("ShowPassword", b).apply();
                    preferences.edit().putBoolean("passcode_on", b).apply();
                }
            });

            // The switch reflects the stored flag only here in onCreate. A change made in
            // Passcode_Activity is not shown until this activity is created again.
            if(preferences.getBoolean("passcode_on",false)){
                pinlock_switch.setChecked(true);

            }else{
                pinlock_switch.setChecked(false);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button returns the same result as onBackPressed, so the caller gets "result"
        // either way.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("result", settingschanged);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent();
            intent.putExtra("result", settingschanged);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            finish();
        }

    }

    public void displayFullPath(View view) {
        try {
            // The lookup succeeds only when the clicked view is the checkbox or contains it. The
            // checkbox is then toggled and its new state saved as "ShowPath".
            CheckBox fullPathCheckBox = view.findViewById(R.id.display_fullpath_checkbox);
            fullPathCheckBox.setChecked(!fullPathCheckBox.isChecked());
            preferences.edit().putBoolean("ShowPath", fullPathCheckBox.isChecked()).apply();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Asks for a new PIN in a numeric-only field. An empty entry, or one that is not exactly four
     * characters (for example "123"), only shows a toast, and the dialog still closes on the
     * button press.
     */
    public void changePassword(final View view) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final EditText edittext = new EditText(this);
            edittext.setPadding(10, 10, 10, 10);
            edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
            builder.setMessage("Enter 4 Digit Pin");
            builder.setView(edittext);
            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    if (edittext.getText() != null && edittext.getText().length() != 0) {

                        if (edittext.getText().length() != 4) {

                            Toast.makeText(SettingsActivity.this, "Password Length must be 4", Toast.LENGTH_SHORT).show();

                        } else {


                            String pin = edittext.getText().toString();
                            // Only "password" is written here, and no security question is asked.
                            // Called with a null view, the method also flips the lock switch,
                            // whose listener then writes passcode_on and ShowPassword.
                            preferences.edit().putString("password", pin).apply();
                            if (view == null) {
                                Switch swich = findViewById(R.id.pinlock);
                                swich.setChecked(!swich.isChecked());
                                preferences.edit().putBoolean("ShowPassword", swich.isChecked()).apply();

                            }
                            Toast.makeText(SettingsActivity.this, "Password set successfully", Toast.LENGTH_SHORT).show();
                            dialogInterface.dismiss();
                        }
                    } else {
                        Toast.makeText(SettingsActivity.this, "Please enter password", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    dialogInterface.dismiss();
                }
            });
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void sortoption(View view) {
        try {


            //Creating an array of options to be shown in the alert dialog
            CharSequence[] options = {" Default ", " Name ", " Type"};

            //Alert dialog builder instance to build the alert dialog
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);

            //Setting the title for the alert dialog
            alertDialogBuilder.setTitle("Sort by");

            //Setting the single choice items for the alert dialog with the options
            alertDialogBuilder.setSingleChoiceItems(options, preferences.getInt("sort_order", 0), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    settingschanged = true;
                    // Dialog positions map straight to stored values: Default 0, Name 1, Type 2.
                    // The current value preselects the matching row.
                    switch (which) {
                        case 0:
                            preferences.edit().putInt("sort_order", 0).apply();
                            break;
                        case 1:
                            preferences.edit().putInt("sort_order", 1).apply();
                            break;
                        case 2:
                            preferences.edit().putInt("sort_order", 2).apply();
                            break;

                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            });
            //Setting the negative button for the alert dialog

            alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            //Displaying the alert dialog
           alertDialogBuilder.create().show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeTextSize(View view) {
        try {


            android.support.v7.app.AlertDialog.Builder alt_bld = new android.support.v7.app.AlertDialog.Builder(this);
            alt_bld.setTitle("Font Size");

            LayoutInflater inflater = this.getLayoutInflater();
            final View dialoglayout = inflater.inflate(R.layout.seekbar_activity, null);
            final TextView sizetext = dialoglayout.findViewById(R.id.textsize);
            final SeekBar seekBar = dialoglayout.findViewById(R.id.seekBar);
            // Sizes run from 14 to 30: the seek bar's 0–16 range is offset by 14. The default size
            // 16 therefore starts the bar at progress 2.
            final int textsize = preferences.getInt("textsize", 16);
            sizetext.setText(String.valueOf(textsize));
            seekBar.setMax(16);
            seekBar.setProgress(textsize - 14);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    settingschanged = true;
                    // Each move saves the size at once, so the Okay button only closes the dialog
                    // and there is no revert.
                    i = i + 14;
                    sizetext.setText(String.valueOf(i));
                    preferences.edit().putInt("textsize", i).apply();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {


                }
            });
            alt_bld.setView(dialoglayout);

            alt_bld.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });


            android.support.v7.app.AlertDialog alert = alt_bld.create();
            alert.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
