/*
 * Drives the file browser and the drawer's recover action from the main screen under Robolectric,
 * on top of AppCase's fresh install for each test. Tests open the browser through the toolbar
 * menu: browse clicks the item, checks that the started-for-result request code is 21, and then
 * starts that very intent with next. names and row read the browser's ListView adapter directly,
 * so rows can be inspected and clicked without a layout pass. The SecondVolume shadow, switched on
 * per test with @Config, gives the context a second external files directory, and recover makes
 * the paused AsyncTask executor run work on the calling thread, so that the task's toast and
 * database writes are done when press returns.
 */
package com.braredex.fh;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking files from internal storage or the SD card, and recovering hidden files. */
public class BrowseTest extends AppCase {

    /** A device with a second storage volume, the SD card, mounted at sdcard. */
    @Implements(className = "android.app.ContextImpl")
    public static class SecondVolume extends ShadowContextImpl {
        /**
         * The folder named sdcard1 beside Robolectric's external storage directory, so it lies
         * outside the primary volume; tests create files in it directly.
         */
        static File sdcard() {
            return new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard1");
        }

        /**
         * Returns two entries, the primary volume's files folder first and one under sdcard()
         * second; browseTheSdCard expects the second entry to make the action_settings item
         * visible and to root the browser at sdcard().
         */
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File files = new File(sdcard(), "Android/data/com.braredex.fh/files");
            // Creates the app folder and, on the way, sdcard1 itself, so that once the app has
            // asked for these folders, createNewFile inside sdcard() has an existing parent and
            // does not throw IOException.
            files.mkdirs();
            return new File[]{getExternalFilesDir(type), files};
        }
    }

    /**
     * Idles the main looper first, so that menu work still queued after start has run before the
     * toolbar menu is read.
     */
    static Menu menu(MainActivity main) {
        idle();
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /** Opens the browser from the main screen's menu item, as the app starts it. */
    FileBrowserActivity browse(MainActivity main, int item) throws Exception {
        shadowOf(main).clickMenuItem(item);
        // peek leaves the intent queued, so next can take the same intent and start the browser
        // with it.
        assertEquals(21, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        return next(main);
    }

    /**
     * Adapter items are path strings; only the last name segment is kept, so assertions do not
     * depend on the storage root, and the adapter's order is preserved, so order is checked too.
     */
    static List<String> names(FileBrowserActivity browser) {
        ListView list = browser.findViewById(R.id.listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(new File((String) list.getAdapter().getItem(i)).getName());
        return names;
    }

    /**
     * Builds a fresh, unattached view for the named row with no convertView; clicks on it still
     * reach the browser's listeners. The name must appear in names(), since otherwise the position
     * is -1.
     */
    static View row(FileBrowserActivity browser, String name) {
        ListView list = browser.findViewById(R.id.listview);
        int position = names(browser).indexOf(name);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void browseInternalStorageAndAddTickedFiles() throws Exception {
        grant();
        // The sort order is stored before the browser starts. Of the four entries at the root
        // (b.jpg, the Android folder, .secret.txt and Music), only b.jpg and Music are expected in
        // the list.
        prefs.edit().putInt("sort_order", 1).commit();
        make("b.jpg");
        make("Android/data");
        make(".secret.txt");
        File inner = make("Music/song.mp3");
        File photo = new File(Environment.getExternalStorageDirectory(), "b.jpg");
        MainActivity main = main();
        FileBrowserActivity browser = browse(main, R.id.action_browse_file);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(root, browser.getSupportActionBar().getTitle());
        assertEquals(List.of("b.jpg", "Music"), names(browser));

        // Ticks b.jpg at the root, then taps Music's name to step into it; the title changes to
        // Music's path, and the tick made at the root still counts at the end.
        row(browser, "b.jpg").findViewById(R.id.checkBox).performClick();
        row(browser, "Music").findViewById(R.id.path_tv).performClick();
        assertEquals(inner.getParent(), browser.getSupportActionBar().getTitle());
        assertEquals(List.of("song.mp3"), names(browser));
        row(browser, "song.mp3").findViewById(R.id.checkBox).performClick();
        // R.id.button goes up one level, from Music to the root; the second press at the root
        // leaves the title on the root.
        browser.findViewById(R.id.button).performClick();
        assertEquals(root, browser.getSupportActionBar().getTitle());
        assertEquals(List.of("b.jpg", "Music"), names(browser));
        browser.findViewById(R.id.button).performClick();
        assertEquals(root, browser.getSupportActionBar().getTitle());

        browser.findViewById(R.id.okay).performClick();
        assertTrue(browser.isFinishing());
        // Robolectric does not deliver the result, so the test hands it to the main screen by
        // hand, using the intent main sent and null data. Both ticked files still show in main's
        // list, so they reach it without result extras.
        shadowOf(main).receiveResult(browser.getIntent(), shadowOf(browser).getResultCode(), null);
        assertEquals(List.of("b.jpg", "song.mp3"), MainScreenTest.names(main));
        // In a reopened browser, b.jpg is already listed, so its checkbox is GONE. It was recorded
        // as not hidden, and the file stays on disk.
        assertEquals(View.GONE, row(browse(main, R.id.action_browse_file), "b.jpg").findViewById(R.id.checkBox).getVisibility());
        assertFalse(DatabaseHelper.getInstance(app).getAllFiles().get(0).isHidden());
        assertTrue(photo.exists());
    }

    @Test
    public void browserOkNeedsATickAndCancelClearsThem() throws Exception {
        make("a.txt");
        // Started directly with the same MainFolder extra that main sends (checked in
        // browseWithoutPermissionAsksThenOpens), and without granting storage.
        FileBrowserActivity browser = start(FileBrowserActivity.class, new Intent().putExtra("MainFolder", "Internal"));
        browser.findViewById(R.id.okay).performClick();
        assertEquals("Select files to hide", toast());
        assertFalse(browser.isFinishing());
        row(browser, "a.txt").findViewById(R.id.checkBox).performClick();
        // Cancel empties selectedPaths, and a newly built row for a.txt shows its box unchecked.
        browser.findViewById(R.id.cancel).performClick();
        assertTrue(browser.selectedPaths.isEmpty());
        assertFalse(((android.widget.CheckBox) row(browser, "a.txt").findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void browseWithoutPermissionAsksThenOpens() throws Exception {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.action_browse_file);
        // Without permission, the menu item first shows a dialog; its positive button requests
        // storage with code 2.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        grant();
        // Robolectric does not answer the request, so the grant result is delivered by hand; the
        // browser is then started for result 21 on internal storage.
        main.onRequestPermissionsResult(2, MainScreenTest.STORAGE, MainScreenTest.GRANTED);
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(21, sent.requestCode);
        assertEquals("Internal", sent.intent.getStringExtra("MainFolder"));
    }

    @Test
    public void sdCardItemShowsOnlyWithASecondVolume() {
        grant();
        MainActivity main = main();
        // Without a second volume, the action_settings item (the one browseTheSdCard uses for the
        // SD card) stays hidden.
        assertFalse(menu(main).findItem(R.id.action_settings).isVisible());
        assertTrue(menu(main).findItem(R.id.action_browse_file).isVisible());
    }

    @Test
    @Config(shadows = SecondVolume.class)
    public void browseTheSdCard() throws Exception {
        grant();
        MainActivity main = main();
        // card.jpg is made after main has started but before the browser opens, so the listing is
        // read when the browser starts.
        new File(SecondVolume.sdcard(), "card.jpg").createNewFile();
        assertTrue(menu(main).findItem(R.id.action_settings).isVisible());
        FileBrowserActivity browser = browse(main, R.id.action_settings);
        assertEquals(SecondVolume.sdcard().getAbsolutePath(), browser.getSupportActionBar().getTitle());
        assertEquals(List.of("card.jpg"), names(browser));

        // With permission revoked, the same item goes through the rationale dialog and requests
        // with code 22, not 2.
        shadowOf(app).denyPermissions(MainScreenTest.STORAGE);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(22, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    /** Runs the drawer's recover with the dialog's button; the task runs to its end. */
    MainActivity recover(int button, File... onSdCard) throws Exception {
        grant();
        MainActivity main = main();
        // SD card files are created after main() so that their folder exists; they must be there
        // before the task runs.
        for (File file : onSdCard) file.createNewFile();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navigation_recover, 0);
        assertEquals("Do you want to recover or restore files?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The negative button records hidden files (recover), and the positive button renames them
        // back (restore).
        press(ShadowAlertDialog.getLatestAlertDialog(), button);
        return main;
    }

    @Test
    @Config(shadows = SecondVolume.class)
    public void recoverRecordsHiddenFilesOfBothVolumes() throws Exception {
        // a/.photo.jpg.hidden on internal storage and .song.mp3.hidden on the card match the
        // hidden form, and plain.txt does not, so the count is 2. Both are recorded as hidden
        // under their plain names and stay hidden on disk.
        File hidden = make("a/.photo.jpg.hidden");
                make("plain.txt");
        MainActivity main = recover(DialogInterface.BUTTON_NEGATIVE, new File(SecondVolume.sdcard(), ".song.mp3.hidden"));
        assertEquals("2 File(s) Recovered", toast());
        assertTrue(hidden.exists());
        assertEquals(List.of("photo.jpg+", "song.mp3+"), MainScreenTest.states());
        assertEquals(List.of("photo.jpg", "song.mp3"), MainScreenTest.names(main));
    }

    @Test
    public void restoreRenamesHiddenFilesBack() throws Exception {
        make("a/.photo.jpg.hidden");
        // The record is for a/photo.jpg while only .photo.jpg.hidden exists. Restore renames it
        // back, shows a progress dialog while it works, and dismisses it at the end.
        DatabaseHelper.getInstance(app).addFile(new FileStats(new File(Environment.getExternalStorageDirectory(), "a/photo.jpg").getPath(), true));
        MainActivity main = recover(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("1 File(s) Restored", toast());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "a/photo.jpg").exists());
        assertEquals(List.of("photo.jpg-"), MainScreenTest.states());
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }
}
