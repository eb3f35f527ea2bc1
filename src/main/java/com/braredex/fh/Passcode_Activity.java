/*
 * Runs a four-digit PIN screen on the "FileHider" preferences, shared with SettingsActivity, for
 * three tasks: unlocking, turning the lock off, and creating a PIN. Digit buttons fill four
 * one-character fields in order, and the backspace image empties them from the last one back. Each
 * tap rebuilds the PIN from the fields. Once it is four characters long, the "passcode_on" flag
 * and the launch extra "passcod_on_of" choose the path. With the lock on, the entry is compared
 * with the stored "password" to disable the lock or open MainActivity. With the lock off, enterpsw
 * asks for the PIN twice and then Question stores it with a security question. The forgot link
 * shows the stored PIN after the saved answer is matched.
 */
package com.braredex.fh;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class Passcode_Activity extends AppCompatActivity {
    TextView Psw_txt1, Psw_txt2, Psw_txt3, Psw_txt4;
    /**
     * password is rebuilt from the four fields on every digit tap; repassword holds the first
     * entry during creation and stays empty until that entry is complete.
     */
    String password = "", repassword = "";
    SharedPreferences preferences;
    ImageView backspace;
    String email, displayname, icon;
    TextView forgot_tv, pintil_txt;
    /**
     * These are the ten digit buttons, in order from zero to nine, and each one gets the same
     * click listener.
     */
    private int[] numericButtons = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four,
            R.id.five, R.id.six, R.id.seveen, R.id.eight, R.id.nine};
    /**
     * This is true unless the launch intent has extras; then it takes "passcod_on_of", and a
     * bundle without that key yields false.
     */
    boolean passcode_check = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The same file name and keys ("password", "passcode_on", "security_qst", "security_ans")
        // are read and written by SettingsActivity, so both screens see one lock state.
        preferences = getSharedPreferences("FileHider",Context.MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);

        Psw_txt1 = findViewById(R.id.psw_et1);
        Psw_txt2 = findViewById(R.id.psw_et2);
        Psw_txt3 = findViewById(R.id.psw_et3);
        Psw_txt4 = findViewById(R.id.psw_et4);
        pintil_txt = findViewById(R.id.pinlab);
        backspace = findViewById(R.id.backspace_iv);
        forgot_tv = findViewById(R.id.forgot_textview);

        setNumericOnClickListener();
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
             passcode_check = extras.getBoolean("passcod_on_of");
            Log.i("passcode_check---","---"+passcode_check+"    "+extras);
        }

         email = preferences.getString("accountName","");
         displayname = preferences.getString("UserName","");
        icon = preferences.getString("UserIcon","");

        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one field is cleared per tap, searching from the fourth back to the first.
                // For example, fields "1","2","","" lose the "2" first.
                if (Psw_txt4.getText().length() != 0) {
                    Psw_txt4.setText("");
                } else if (Psw_txt3.getText().length() != 0) {
                    Psw_txt3.setText("");
                } else if (Psw_txt2.getText().length() != 0) {
                    Psw_txt2.setText("");
                } else if (Psw_txt1.getText().length() != 0) {
                    Psw_txt1.setText("");
                }
            }
        });

        forgot_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // An empty stored password means no PIN exists yet, so there is nothing to
                    // recover.
                    if (preferences.getString("password", "").equals("")) {
                        Toast.makeText(Passcode_Activity.this, "First Create Pin", Toast.LENGTH_SHORT).show();
                    } else {


                        final Dialog alertDialog = new Dialog(Passcode_Activity.this);
                        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertDialog.setCancelable(false);
                        alertDialog.setContentView(R.layout.passcode_dialogview);

                        final EditText qesEt = alertDialog.findViewById(R.id.qes_editText);
                        final TextView questionTv = alertDialog.findViewById(R.id.qes_Textview);
                        final EditText ans_et = alertDialog.findViewById(R.id.ans_editText);
                        final TextView okTv = alertDialog.findViewById(R.id.ok_textview);
                        final TextView cancelTv = alertDialog.findViewById(R.id.cancel_textview);
                        final TextView forgotDialogTv = alertDialog.findViewById(R.id.forgot_textview);

                        // The same dialog layout that Question uses is shown here in read-only
                        // mode. The question input is hidden and the stored question is shown with
                        // " ?" appended.
                        qesEt.setVisibility(View.GONE);
                        questionTv.setText(preferences.getString("security_qst", "You're not file any question") + " ?");

                        okTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The typed answer is compared case-insensitively with the stored
                                // one. When no answer is saved, the default "no answer" is what
                                // must be typed.
                                if (ans_et.getText().toString().equalsIgnoreCase(preferences.getString("security_ans", "no answer"))) {
                                    // On a match, the stored PIN is shown in a long toast; if
                                    // nothing is stored, the current entry is shown instead.
                                    Toast.makeText(Passcode_Activity.this, "Your password is: " + preferences.getString("password", password), Toast.LENGTH_LONG).show();
                                    alertDialog.dismiss();
                                } else {
                                    ans_et.setError("Your answer is wrong or not fill the answer");
                                }
                            }
                        });
                        cancelTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                        // This link only explains how to clear app data and offers a button that
                        // opens the system app-details screen for this package.
                        forgotDialogTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new AlertDialog.Builder(Passcode_Activity.this)
                                        .setMessage("If you fortgot the security answer, Then go to appinfo and press STORAGE -> CLEAR DATA option. launch the app and recover the data.")
                                        .setPositiveButton("settings", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Intent intent = new Intent();
                                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);
                                            }
                                        })
                                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        });
                        alertDialog.show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The forgot link is shown only when the lock is on, which matches the early return above
        // when no PIN is stored.
        if(!preferences.getBoolean("passcode_on",false)){
            forgot_tv.setVisibility(View.INVISIBLE);

        }else{
            forgot_tv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sets numeric listener for all buttons.
     */
    private void setNumericOnClickListener() {
        try {
            final View.OnClickListener numericClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap writes the button's text into the first empty field. When all four
                    // are full, the tap changes no field but the check below runs again.
                    Button b = (Button) v;
                    if (Psw_txt1.getText().length() == 0) {
                        Psw_txt1.setText(b.getText());
                    } else if (Psw_txt2.getText().length() == 0) {
                        Psw_txt2.setText(b.getText());
                    } else if (Psw_txt3.getText().length() == 0) {
                        Psw_txt3.setText(b.getText());
                    } else if (Psw_txt4.getText().length() == 0) {
                        Psw_txt4.setText(b.getText());
                    }

                    // The four fields are joined in order, so "1","2","3","4" gives "1234". The
                    // length reaches 4 only after every field holds one character.
                    password = Psw_txt1.getText().toString() + Psw_txt2.getText().toString()
                            + Psw_txt3.getText().toString() + Psw_txt4.getText().toString();

                    if (password.length() == 4) {
                        if (preferences.getBoolean("passcode_on", false)) {
                            // This is the disable path, used when the launcher passed
                            // "passcod_on_of" false. A matching entry clears the stored PIN, sets
                            // passcode_on to false and closes the screen.
                            if(passcode_check==false) {
                                if (password.equals(preferences.getString("password", ""))) {
                                    preferences.edit().putString("password", "").apply();
                                    preferences.edit().putBoolean("passcode_on", false).apply();
                                    Toast.makeText(Passcode_Activity.this, "Passcode disabled", Toast.LENGTH_SHORT).show();
                                    finish();
                                }

                            }
                            // This is the unlock path: a match opens MainActivity and finishes
                            // this screen. A wrong PIN empties all four fields so the user can
                            // retry from the first one.
                            if (password.equals(preferences.getString("password", ""))) {
                                Intent intent = new Intent(Passcode_Activity.this, MainActivity.class);
                                startActivity(intent);
                                finish();

                            } else {
                                Psw_txt1.setText("");
                                Psw_txt2.setText("");
                                Psw_txt3.setText("");
                                Psw_txt4.setText("");
                            }
                        } else {
                            // No lock is on, so a completed entry goes into the create-and-confirm
                            // flow.
                            enterpsw();
                        }
                    }

                }
            };

            for (int id : numericButtons) {
                findViewById(id).setOnClickListener(numericClickListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the two-step PIN creation. The first completed entry is parked in repassword, the
     * fields are cleared and the prompt asks for a retype. A second entry equal to it opens the
     * Question dialog. Any other entry, such as "1234" followed by "1243", shows a mismatch toast,
     * restores the prompt and empties repassword so the next entry counts as the first again.
     */
    private void enterpsw() {
        try {
            if (repassword.length() == 0) {
                repassword = password;
                pintil_txt.setText("Re-type your passcode.");
                Psw_txt1.setText("");
                Psw_txt2.setText("");
                Psw_txt3.setText("");
                Psw_txt4.setText("");
            } else if (password.equals(repassword)) {

                Question();


            } else {

                Toast.makeText(this, "Mismatch Password", Toast.LENGTH_SHORT).show();
                pintil_txt.setText("Enter the pin");
                Psw_txt1.setText("");
                Psw_txt2.setText("");
                Psw_txt3.setText("");
                Psw_txt4.setText("");
                repassword = "";

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reuses the recovery dialog layout in input mode: the stored-question label and the forgot
     * link are hidden, so the user types a new question and answer. The dialog cannot be cancelled
     * by touching outside it, so it can only end through OK or a confirmed cancel.
     */
    private void Question() {
        try {
            final Dialog alertDialog = new Dialog(this);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setCancelable(false);
            alertDialog.setContentView(R.layout.passcode_dialogview);

            final EditText qes_et = alertDialog.findViewById(R.id.qes_editText);
            final TextView questionTv = alertDialog.findViewById(R.id.qes_Textview);
            final EditText ans_et = alertDialog.findViewById(R.id.ans_editText);
            final TextView forgotTv = alertDialog.findViewById(R.id.forgot_textview);
            final TextView okTv = alertDialog.findViewById(R.id.ok_textview);
            final TextView cancelTv = alertDialog.findViewById(R.id.cancel_textview);

            questionTv.setVisibility(View.GONE);
            forgotTv.setVisibility(View.GONE);

            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Both fields must contain non-blank text after trimming, and the error is
                    // shown on the first field that fails. The values saved are the untrimmed
                    // text.
                    if (qes_et.getText().toString().trim().length() > 0) {
                        if (ans_et.getText().toString().trim().length() > 0) {
                            // The confirmed PIN, passcode_on true, the question and the answer are
                            // all written before the screen finishes. SettingsActivity reads the
                            // new passcode_on value the next time it is created.
                            preferences.edit().putString("password", password).apply();
                            preferences.edit().putBoolean("passcode_on", true).apply();

                            preferences.edit().putString("security_qst", qes_et.getText().toString()).apply();
                            preferences.edit().putString("security_ans", ans_et.getText().toString()).apply();
                            alertDialog.dismiss();

                            finish();

                        } else {
                            ans_et.setError("Please enter password");
                        }

                    } else {
                        qes_et.setError("Please enter valid question");
                    }
                }
            });

            // Cancel asks for confirmation first. "continue" only closes the warning and leaves
            // the question dialog open.
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(Passcode_Activity.this)
                            .setMessage("You can't skip security question. This is the only way to recover your password, Please submit question & answer.")
                            .setPositiveButton("continue", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // A confirmed cancel wipes the PIN, the lock flag and both
                                    // security fields, so the lock stays off. The repeated PIN
                                    // entry is thrown away.
                                    preferences.edit().putString("password", "").apply();
                                    preferences.edit().putBoolean("passcode_on", false).apply();
                                    preferences.edit().putString("security_qst", "").apply();
                                    preferences.edit().putString("security_ans", "").apply();
                                    alertDialog.dismiss();
                                    finish();
                                }
                            })
                            .show();
                }
            });


            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
