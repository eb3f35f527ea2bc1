/*
 * Covers the screens before the main one: the license agreement screen started with the launcher's
 * intent, Passcode_Activity for setting, checking, turning off and recovering a passcode, and
 * LockActivity. All state lives in AppCase's FileHider preferences: passcode() seeds them before
 * starting the screen, and assertions read the same keys back. Digits and buttons are pressed with
 * tap by their shown text, so these tests depend on the layouts' labels.
 */
package com.braredex.fh;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The EULA, the passcode screen and the lock screen in front of the main screen. */
public class GateTest extends AppCase {

    /**
     * Starts the agreement screen with the package's launch intent, the same intent the launcher
     * would send.
     */
    LicenseAgreementActivity launch() {
        return start(LicenseAgreementActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Seeds a stored code with passcode_on set, plus the question and answer, and starts the
     * screen with no extras.
     */
    Passcode_Activity passcode(String code, String question, String answer) {
        prefs.edit().putString("password", code).putBoolean("passcode_on", true)
                .putString("security_qst", question).putString("security_ans", answer).commit();
        return start(Passcode_Activity.class, null);
    }

    static void enter(Passcode_Activity activity, String code) {
        // Each character is tapped as a button whose shown text is that digit.
        for (char digit : code.toCharArray()) tap(activity, String.valueOf(digit));
    }

    @Test
    public void eulaMustBeAcceptedOnceThenRoutes() throws Exception {
        LicenseAgreementActivity eula = launch();
        WebView webView = eula.findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(app.getString(R.string.eula)));
        // Accept without the tick toasts and keeps the screen. After ticking, Accept stores
        // DisplayAgreement as false, finishes, and starts main.
        tap(eula, "Accept");
        assertEquals("Please agree our LICENSE AGREEMENT (EULA)", toast());
        assertFalse(eula.isFinishing());

        tap(eula, "I agree to the license agreement", "Accept");
        assertFalse(prefs.getBoolean("DisplayAgreement", true));
        assertTrue(eula.isFinishing());
        assertTrue(next(eula) instanceof MainActivity);

        // DisplayAgreement is now false from the accept above. With passcode_on also set, a new
        // launch finishes at once and routes to Passcode_Activity.
        prefs.edit().putBoolean("passcode_on", true).commit();
        LicenseAgreementActivity later = launch();
        assertTrue(later.isFinishing());
        assertEquals(Passcode_Activity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passcodeIsSetFromSettingsWithSecurityQuestion() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class, null);
        settings.findViewById(R.id.passcode_lay).performClick();
        Intent sent = shadowOf(settings).peekNextStartedActivity();
        // From settings, the passcode screen gets passcod_on_of as false; it then asks for the
        // code twice.
        assertFalse(sent.getBooleanExtra("passcod_on_of", true));
        Passcode_Activity activity = next(settings);
        enter(activity, "1234");
        assertEquals("Re-type your passcode.", ((TextView) activity.findViewById(R.id.pinlab)).getText().toString());
        enter(activity, "1234");

        Dialog dialog = dialog();
        EditText question = dialog.findViewById(R.id.qes_editText), answer = dialog.findViewById(R.id.ans_editText);
        // The dialog checks the question first and then the answer, setting an error on each field
        // in turn; only when both are filled are all four keys saved and the screen finished.
        dialog.findViewById(R.id.ok_textview).performClick();
        assertEquals("Please enter valid question", question.getError().toString());
        question.setText("Pet");
        dialog.findViewById(R.id.ok_textview).performClick();
        assertEquals("Please enter password", answer.getError().toString());
        answer.setText("Rex");
        dialog.findViewById(R.id.ok_textview).performClick();

        assertEquals("1234", prefs.getString("password", ""));
        assertTrue(prefs.getBoolean("passcode_on", false));
        assertEquals("Pet", prefs.getString("security_qst", ""));
        assertEquals("Rex", prefs.getString("security_ans", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passcodeEntryMismatchBackspaceAndSkippedQuestion() {
        Passcode_Activity activity = start(Passcode_Activity.class, null);
        TextView[] fields = {activity.findViewById(R.id.psw_et1), activity.findViewById(R.id.psw_et2), activity.findViewById(R.id.psw_et3)};
        // With no code stored, the screen is in set mode. Entering 123 and then backspace drops
        // the last digit, leaving 12 across the first three fields.
        enter(activity, "123");
        activity.findViewById(R.id.backspace_iv).performClick();
        assertEquals("12", fields[0].getText() + "" + fields[1].getText() + fields[2].getText());

        // 34 completes the first entry as 1234. 5555 then fails to match, so a toast shows and the
        // label returns to entering a new pin.
        enter(activity, "34");
        enter(activity, "5555");
        assertEquals("Mismatch Password", toast());
        assertEquals("Enter the pin", ((TextView) activity.findViewById(R.id.pinlab)).getText().toString());

        // The first four digits set 1234 and the last four confirm it. Cancelling the question
        // dialog brings a confirmation, and its negative button leaves the password empty and
        // passcode_on false.
        enter(activity, "12341234");
        dialog().findViewById(R.id.cancel_textview).performClick();
        AlertDialog confirm = (AlertDialog) dialog();
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().startsWith("You can't skip security question"));
        press(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", prefs.getString("password", null));
        assertFalse(prefs.getBoolean("passcode_on", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passcodeUnlocksAtStart() throws Exception {
        // With the agreement already accepted, launch goes straight to the passcode screen.
        prefs.edit().putBoolean("DisplayAgreement", false).commit();
        passcode("2468", "Q", "A");
        Passcode_Activity activity = next(launch());
        // A wrong code clears the fields (the fourth is empty) and keeps the screen open; the
        // right code starts main and finishes.
        enter(activity, "1111");
        assertEquals("", ((TextView) activity.findViewById(R.id.psw_et4)).getText().toString());
        assertFalse(activity.isFinishing());
        enter(activity, "2468");
        assertTrue(next(activity) instanceof MainActivity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passcodeIsTurnedOffFromSettings() throws Exception {
        passcode("2468", "Q", "A");
        SettingsActivity settings = start(SettingsActivity.class, null);
        settings.findViewById(R.id.passcode_lay).performClick();
        Passcode_Activity activity = next(settings);
        // A wrong code clears the first field and leaves the stored flag on. The right code
        // disables the passcode, clears both keys, and finishes without starting another screen.
        enter(activity, "1111");
        assertEquals("", ((TextView) activity.findViewById(R.id.psw_et1)).getText().toString());
        assertTrue(prefs.getBoolean("passcode_on", false));
        enter(activity, "2468");
        assertEquals("Passcode disabled", toast());
        assertEquals("", prefs.getString("password", null));
        assertFalse(prefs.getBoolean("passcode_on", true));
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgotPasscodeAsksTheSecurityQuestion() {
        Passcode_Activity activity = passcode("2468", "Pet", "Rex");
        tap(activity, "Forgot");
        Dialog dialog = dialog();
        // The stored question is shown with " ?" appended.
        assertEquals("Pet ?", ((TextView) dialog.findViewById(R.id.qes_Textview)).getText().toString());
        EditText answer = dialog.findViewById(R.id.ans_editText);
        answer.setText("cat");
        dialog.findViewById(R.id.ok_textview).performClick();
        assertEquals("Your answer is wrong or not fill the answer", answer.getError().toString());
        // The stored answer is Rex and REX is accepted, so the answer check ignores case; the
        // toast then shows the stored code.
        answer.setText("REX");
        dialog.findViewById(R.id.ok_textview).performClick();
        assertEquals("Your password is: 2468", toast());

        // Forgot again leads to a dialog whose positive button opens this app's details page in
        // system settings.
        dialog.findViewById(R.id.forgot_textview).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.braredex.fh", settings.getDataString());
    }

    @Test
    public void forgotWithoutPasscodeAsksToCreateOne() {
        Passcode_Activity activity = start(Passcode_Activity.class, null);
        activity.findViewById(R.id.forgot_textview).performClick();
        // With no code stored, forgot only toasts.
        assertEquals("First Create Pin", toast());
    }

    @Test
    public void lockScreenOpensMainOnlyWithThePassword() throws Exception {
        // Without ShowPassword set, the lock screen finishes at once and opens main.
        LockActivity open = start(LockActivity.class, null);
        assertTrue(open.isFinishing());
        assertTrue(next(open) instanceof MainActivity);

        prefs.edit().putBoolean("ShowPassword", true).putString("password", "1357").commit();
        LockActivity lock = start(LockActivity.class, null);
        // Erase removes the last digit, so the taps enter 1, 3, 5, 9, which does not match 1357;
        // the toast shows but the four fields keep their digits.
        tap(lock, "1", "2", "Erase", "3", "5", "9");
        assertEquals("Password is incorrect", toast());
        assertFalse(lock.isFinishing());
        // Erase drops the 9, and 7 completes 1357, which matches and starts main.
        tap(lock, "Erase", "7");
        assertEquals("1357", ((EditText) lock.findViewById(R.id.et1)).getText() + "" + ((EditText) lock.findViewById(R.id.et2)).getText()
                + ((EditText) lock.findViewById(R.id.et3)).getText() + ((EditText) lock.findViewById(R.id.et4)).getText());
        assertTrue(next(lock) instanceof MainActivity);
    }

    @Test
    public void lockScreenForgotSendsMailPreferringTheMailApp() {
        prefs.edit().putBoolean("ShowPassword", true).commit();
        LockActivity lock = start(LockActivity.class, null);
        // The mail app is installed after the lock screen has started, and the sent intent still
        // targets it, so the mail intent is resolved at tap time.
        installMailApp();
        tap(lock, "Forgot");
        Intent sent = shadowOf(lock).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Forgot Password", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivity"), sent.getComponent());
    }
}
