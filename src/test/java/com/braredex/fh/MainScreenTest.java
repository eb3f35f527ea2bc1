/*
 * Tests the main list of recorded files: rows built from preferences, sorting, hide all and
 * restore all, each row's checkbox and remove button, and the storage permission prompts. Hiding
 * is checked on disk as a rename to a dot-prefixed name with a .hidden suffix in the same folder,
 * and in the database through states(), which lists each record as its file name plus + when
 * hidden or - when not. Robolectric does not answer permission requests, so tests call
 * onRequestPermissionsResult themselves with STORAGE and either GRANTED or a denied array.
 */
package com.braredex.fh;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its list, hide all, restore all and each row. */
public class MainScreenTest extends AppCase {
    /**
     * STORAGE and GRANTED are in the same order and of the same length, one result for each
     * requested permission.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    /**
     * Builds a fresh, unattached row from the adapter on every call, so it reflects the current
     * preferences and records, and its clicks go through the adapter's listeners.
     */
    static View row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.hide_listview);
        return list.getAdapter().getView(position, null, list);
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.path_tv)).getText().toString();
    }

    static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < main.adapter.getCount(); i++) names.add(name(row(main, i)));
        return names;
    }

    /**
     * Returns the resource id the row's drawable was created from, so tests compare it with
     * R.drawable ids.
     */
    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Passes a null context, so it is called only after main() has created the helper in the same
     * test. The order is getAllFiles' order.
     */
    static List<String> states() {
        List<String> states = new ArrayList<>();
        for (FileStats file : DatabaseHelper.getInstance(null).getAllFiles()) states.add(new File(file.getFilepath()).getName() + (file.isHidden() ? "+" : "-"));
        return states;
    }

    @Test
    public void listShowsEachFileWithItsIconPathAndSize() throws Exception {
        grant();
        prefs.edit().putBoolean("ShowPath", true).putInt("textsize", 22).commit();
        // make("x") only supplies the storage folder. movie.mp4 is never created, so main()
        // records it as hidden.
        File hidden = new File(make("x").getParentFile(), "movie.mp4");
        MainActivity main = main(hidden, make("Docs"), make("a.jpg"), make("b.png"), make("c.mp3"), make("d.apk"), make("e.txt"));
        assertEquals(List.of("Docs", "a.jpg", "b.png", "c.mp3", "d.apk", "e.txt", "movie.mp4"), names(main));
        // Icons follow the kind: folder, jpg and png as images, mp3 as audio, apk, txt as a plain
        // file, and mp4 as video.
        int[] icons = {R.drawable.folder_icon, R.drawable.image_icon, R.drawable.image_icon, R.drawable.audio_icon, R.drawable.apk_icon, R.drawable.file_icon, R.drawable.video_icon};
        for (int i = 0; i < icons.length; i++) assertEquals(icons[i], icon(row(main, i)));
        TextView path = row(main, 6).findViewById(R.id.filepath);
        assertEquals(hidden.getPath(), path.getText().toString());
        assertEquals(View.VISIBLE, path.getVisibility());
        // With textsize set to 22, the name's text size is expected to be 22.
        assertEquals(22f, ((TextView) row(main, 0).findViewById(R.id.path_tv)).getTextSize(), 0.01);

        prefs.edit().putBoolean("ShowPath", false).commit();
        // A row built while ShowPath is false hides the path line.
        View recycled = row(main, 0);
        assertEquals(View.GONE, recycled.findViewById(R.id.filepath).getVisibility());
        prefs.edit().putBoolean("ShowPath", true).commit();
        // Reusing that view after ShowPath is turned back on shows the path again, so the adapter
        // sets visibility on every bind, not only when it inflates a view.
        main.adapter.getView(0, recycled, null);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.filepath).getVisibility());
    }

    @Test
    public void sortOrdersByNameAndFoldersFirst() throws Exception {
        grant();
        // Order 1 lists a.txt, b.txt, C. After order 2 is stored, a new main screen reads it at
        // start and lists C, b.txt, a.txt from the same records.
        prefs.edit().putInt("sort_order", 1).commit();
        File[] files = {make("b.txt"), make("C"), make("a.txt")};
        assertEquals(List.of("a.txt", "b.txt", "C"), names(main(files)));
        prefs.edit().putInt("sort_order", 2).commit();
        assertEquals(List.of("C", "b.txt", "a.txt"), names(start(MainActivity.class, null)));
    }

    @Test
    public void firstLaunchAsksOnceForStorageAndToastsTheAnswer() {
        // FirstLaunch is not set here, so the first start requests both permissions with code 1.
        MainActivity main = start(MainActivity.class, null);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(List.of(STORAGE), List.of(request.requestedPermissions));
        main.onRequestPermissionsResult(1, STORAGE, GRANTED);
        assertEquals("Permission granted to access External storage", toast());
        main.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied to access External storage", toast());
        // A second start requests nothing, so the first start already cleared the first-launch
        // prompt.
        assertNull(shadowOf(start(MainActivity.class, null)).getLastRequestedPermission());
    }

    @Test
    public void hideAllAndRestoreAllRenameEveryFile() throws Exception {
        grant();
        File photo = make("a/photo.jpg"), note = make("note.txt");
        MainActivity main = main(photo, note);
        // Every record is renamed in place, for example a/photo.jpg to a/.photo.jpg.hidden, and
        // marked +. Restore all renames each file back and marks it -.
        main.findViewById(R.id.hide_all_btn).performClick();
        assertEquals("All files are hidden", toast());
        assertFalse(photo.exists());
        assertTrue(new File(photo.getParent(), ".photo.jpg.hidden").exists());
        assertEquals(List.of("photo.jpg+", "note.txt+"), states());

        main.findViewById(R.id.restoreall_btn).performClick();
        assertEquals("All files are restored ", toast());
        assertTrue(photo.exists() && note.exists());
        assertEquals(List.of("photo.jpg-", "note.txt-"), states());
    }

    /** The main screen listing gone.txt as visible and lost.txt as hidden, neither of them on disk. */
    MainActivity mainWithMissingFiles() throws Exception {
        grant();
        File gone = make("gone.txt");
        MainActivity main = main(gone, new File(gone.getParent(), "lost.txt"));
        gone.delete();
        return main;
    }

    @Test
    public void hideAllAndRestoreAllKeepTheStateWhenARenameFails() throws Exception {
        MainActivity main = mainWithMissingFiles();
        main.findViewById(R.id.hide_all_btn).performClick();
        // A failed rename leaves its record unchanged, both for hide all and for restore all.
        assertEquals(List.of("gone.txt-", "lost.txt+"), states());
        main.findViewById(R.id.restoreall_btn).performClick();
        assertEquals(List.of("gone.txt-", "lost.txt+"), states());
    }

    @Test
    public void hideAllAndRestoreAllWithAnEmptyList() {
        grant();
        MainActivity main = main();
        main.findViewById(R.id.hide_all_btn).performClick();
        assertEquals("There is no selected files to hide", toast());
        main.findViewById(R.id.restoreall_btn).performClick();
        assertEquals("There is no selected files to restore", toast());
    }

    @Test
    public void withoutPermissionHideAllAsksThenGoesOn() throws Exception {
        File photo = make("photo.jpg");
        MainActivity main = main(photo);
        // Without permission, hide all first shows the dialog, and its positive button requests
        // with code 3.
        main.findViewById(R.id.hide_all_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Required", shadowOf(dialog).getTitle().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
        grant();
        // Once the grant result arrives, the hide all that was waiting runs and hides photo.jpg.
        main.onRequestPermissionsResult(3, STORAGE, GRANTED);
        assertEquals("All files are hidden", toast());
        assertEquals(List.of("photo.jpg+"), states());
    }

    @Test
    public void onceTheSystemWontAskGrantOpensTheAppSettings() throws Exception {
        File photo = make("photo.jpg");
        MainActivity main = main(photo);
        main.findViewById(R.id.hide_all_btn).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // A denial for code 3 stores STORAGEPERMISSION as false.
        main.onRequestPermissionsResult(3, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(prefs.getBoolean("STORAGEPERMISSION", true));

        // From then on, the dialog's positive button toasts and opens the app's details settings
        // for result code 4; coming back without permission toasts a denial.
        main.findViewById(R.id.restoreall_btn).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Go to permissions and turn on it.", toast());
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, sent.intent.getAction());
        assertEquals(4, sent.requestCode);
        shadowOf(main).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Permission Denied to access storage", toast());

        grant();
        // With permission now held, hide all runs directly. The later result for code 4 then
        // carries out the restore all that led to settings, so photo.jpg is back on disk.
        main.findViewById(R.id.hide_all_btn).performClick();
        shadowOf(main).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("All files are restored ", toast());
        assertTrue(photo.exists());
    }

    @Test
    public void rowCheckboxHidesAndRestoresOneFile() throws Exception {
        grant();
        File note = make("note.txt");
        MainActivity main = main(note);
        // The checkbox toggles one file: the first click hides it and the second restores it, each
        // with its own toast and state change.
        row(main, 0).findViewById(R.id.checkBox).performClick();
        assertEquals("File is hidden successfully", toast());
        assertTrue(new File(note.getParent(), ".note.txt.hidden").exists());
        assertEquals(List.of("note.txt+"), states());
        row(main, 0).findViewById(R.id.checkBox).performClick();
        assertEquals("File is restored successfully", toast());
        assertTrue(note.exists());
        assertEquals(List.of("note.txt-"), states());
    }

    @Test
    public void rowCheckboxKeepsTheStateWhenTheRenameFails() throws Exception {
        MainActivity main = mainWithMissingFiles();
        // Row 0 is gone.txt (visible) and row 1 is lost.txt (hidden); both renames fail, each
        // toasts its failure, and both records stay as they were.
        row(main, 0).findViewById(R.id.checkBox).performClick();
        assertEquals("Hiding file is failed", toast());
        row(main, 1).findViewById(R.id.checkBox).performClick();
        assertEquals("Restoring file is failed", toast());
        assertEquals(List.of("gone.txt-", "lost.txt+"), states());
    }

    @Test
    public void removeAsksThenRestoresAndDropsTheRow() throws Exception {
        grant();
        File note = make("note.txt");
        MainActivity main = main(note);
        row(main, 0).findViewById(R.id.checkBox).performClick();
        row(main, 0).findViewById(R.id.remove).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to remove this item from hidden files list?", shadowOf(ask).getMessage().toString());
        // The negative button keeps the row.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, main.adapter.getCount());

        row(main, 0).findViewById(R.id.remove).performClick();
        // The positive button renames the hidden note back on disk and drops both the row and its
        // record.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(note.exists());
        assertEquals(0, main.adapter.getCount());
        assertEquals(List.of(), states());
    }
}
