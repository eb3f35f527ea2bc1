/*
 * Robolectric tests that open the settings screen through the main screen's navigation drawer,
 * change preferences through its rows and dialogs, and check both the stored preferences and how
 * the main screen reacts. settings() starts the main screen, fires the drawer's settings item,
 * checks the request code and returns the launched activity. back() finishes that activity and
 * hands its result to the main screen, so a test calls settings() before back() and relies on the
 * main field it sets.
 */
package com.braredex.fh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened from the drawer, and what the main screen does with its result. */
public class SettingsTest extends AppCase {

    /**
     * Reassigned by each settings() call, so back() always reports to the most recently opened
     * main screen.
     */
    MainActivity main;

    SettingsActivity settings() throws Exception {
        main = main();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navigation_settings, 0);
        // The launch must carry request code 31; back() later returns the result against this same
        // started intent.
        assertEquals(31, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        return next(main);
    }

    /** Leaves settings with back and hands its result to the main screen, as Android does. */
    void back(SettingsActivity settings) {
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // receiveResult matches settings' own intent with the main screen's pending launch and
        // calls its onActivityResult with the code and data that settings set.
        shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
    }

    @Test
    public void sortAndFontSizeAreSavedAndReloadTheList() throws Exception {
        // Added as b then a, so the final order a, b proves the list was re-sorted after leaving
        // settings.
        for (String name : new String[]{"b.txt", "a.txt"}) DatabaseHelper.getInstance(app).addFile(new FileStats(make(name).getPath(), false));
        SettingsActivity settings = settings();
        HiddenFilesAdapter before = main.adapter;
        tap(settings, "Sort by");
        android.support.v7.app.AlertDialog sort = (android.support.v7.app.AlertDialog) dialog();
        ListView options = sort.getListView();
        // The dialog opens with option 0 checked, the stored default; clicking row 1 saves
        // sort_order 1.
        assertEquals(0, options.getCheckedItemPosition());
        options.performItemClick(options.getChildAt(1), 1, 1);
        idle();
        assertEquals(1, prefs.getInt("sort_order", 0));

        tap(settings, "Font size");
        android.support.v7.app.AlertDialog size = (android.support.v7.app.AlertDialog) dialog();
        TextView shown = size.findViewById(R.id.textsize);
        // Text size is progress plus 14: the default 16 means progress 2, progress 16 shows and
        // stores 30, and progress 0 stores 14.
        assertEquals("16", shown.getText().toString());
        ((SeekBar) size.findViewById(R.id.seekBar)).setProgress(16);
        assertEquals("30", shown.getText().toString());
        assertEquals(30, prefs.getInt("textsize", 0));
        ((SeekBar) size.findViewById(R.id.seekBar)).setProgress(0);
        assertEquals(14, prefs.getInt("textsize", 0));

        back(settings);
        // A changed sort makes the main screen build a new adapter, unlike the full-path change
        // below, which keeps the old one.
        assertNotSame(before, main.adapter);
        assertEquals(List.of("a.txt", "b.txt"), MainScreenTest.names(main));
    }

    @Test
    public void fullPathRowTogglesAndTheListRedraws() throws Exception {
        File note = make("note.txt");
        DatabaseHelper.getInstance(app).addFile(new FileStats(note.getPath(), false));
        SettingsActivity settings = settings();
        HiddenFilesAdapter before = main.adapter;
        CheckBox box = settings.findViewById(R.id.display_fullpath_checkbox);
        ((android.view.View) box.getParent()).performClick();
        assertTrue(box.isChecked());
        assertTrue(prefs.getBoolean("ShowPath", false));
        back(settings);
        // Same adapter, yet row 0 now displays the whole path, so only the rows were redrawn.
        assertSame(before, main.adapter);
        assertEquals(note.getPath(), ((TextView) MainScreenTest.row(main, 0).findViewById(R.id.filepath)).getText().toString());

        settings = settings();
        ((android.view.View) settings.findViewById(R.id.display_fullpath_checkbox).getParent()).performClick();
        assertFalse(prefs.getBoolean("ShowPath", true));
        // The home button also finishes with RESULT_OK; the "result" extra is false because the
        // full path was switched off.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertFalse(shadowOf(settings).getResultIntent().getBooleanExtra("result", true));
    }

    @Test
    public void changePasswordWantsFourDigits() throws Exception {
        SettingsActivity settings = settings();
        // Each case pairs typed input with its expected toast; only the four-digit entry is
        // stored, so the password ends as 4321.
        String[][] cases = {{"12", "Password Length must be 4"}, {"", "Please enter password"}, {"4321", "Password set successfully"}};
        for (String[] entry : cases) {
            tap(settings, "Change passcode");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(entry[0]);
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals(entry[1], toast());
        }
        assertEquals("4321", prefs.getString("password", ""));
    }

    @Test
    public void passcodeSwitchShowsWhetherItIsOn() throws Exception {
        assertFalse(((Switch) settings().findViewById(R.id.pinlock)).isChecked());
        // commit writes synchronously, so the newly started settings screen reads passcode_on as
        // true.
        prefs.edit().putBoolean("passcode_on", true).commit();
        SettingsActivity settings = start(SettingsActivity.class, null);
        assertTrue(((Switch) settings.findViewById(R.id.pinlock)).isChecked());
    }
}
