package com.braredex.fh;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for every test: the app's data folder as the installer makes it, a fresh
 * database, the app's preferences, and Android's side of starting screens and granting permissions.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    Application app;
    SharedPreferences prefs;

    @Before
    public void freshInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new File("/data/data/com.braredex.fh").mkdirs();
        Field field = DatabaseHelper.class.getDeclaredField("dbHelper");
        field.setAccessible(true);
        if (field.get(null) != null) ((DatabaseHelper) field.get(null)).close();
        field.set(null, null);
        SQLiteDatabase.deleteDatabase(new File("/data/data/com.braredex.fh/databases/HiddenFileDatabase"));
        prefs = app.getSharedPreferences("FileHider", Context.MODE_PRIVATE);
    }

    void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Installs a mail app that takes text ACTION_SEND, as the host's package manager would list it. */
    void installMailApp() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.google.android.gm";
        mail.activityInfo.name = "com.google.android.gm.ComposeActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
    }

    /** The main screen after its first start's prompt, each file recorded, as hidden where it is not on disk. */
    MainActivity main(File... files) {
        for (File file : files) DatabaseHelper.getInstance(app).addFile(new FileStats(file.getPath(), !file.exists()));
        prefs.edit().putBoolean("FirstLaunch", false).commit();
        return start(MainActivity.class, null);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen that from itself asked Android to start. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** A new file (or folder, for a name without a dot) under external storage. */
    static File make(String path) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        if (path.contains(".")) file.createNewFile();
        else file.mkdir();
        return file;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog's button, support library's or framework's, and lets it act. */
    static void press(Dialog dialog, int which) {
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(which).performClick();
        else ((android.app.AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /** Clicks the shown clickable view under root whose text is text, as a user's tap. */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no view shows " + text);
        view.performClick();
        idle();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown() && view.isClickable()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void tap(Activity activity, String... texts) {
        for (String text : texts) tap(activity.getWindow().getDecorView(), text);
    }
}
