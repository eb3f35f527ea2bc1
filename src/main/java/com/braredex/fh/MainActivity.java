/*
 * Shows the files recorded by DatabaseHelper and lets the user hide or restore all of them at
 * once, by renaming each file to a dot-prefixed ".hidden" sibling and back, with a drawer for
 * settings, sharing, recovery and info screens. Each storage action first checks read and write
 * access; if access is missing, a dialog asks for it under a request code, and the permission
 * result or the return from the settings screen runs the same action again using that code. The
 * "FileHider" preferences hold the first-launch flag, the sort order and whether the system prompt
 * can still be shown. The removable volume root is worked out when the options menu is built and
 * is reused for browsing it. Recovery runs in a background task that walks storage for ".hidden"
 * names.
 */
package com.braredex.fh;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registers itself as the drawer's item listener in onCreate, so onNavigationItemSelected handles
 * every drawer tap.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept as fields so the permission callbacks can call performClick and rerun hide-all or
     * restore-all once access is granted.
     */
    Button hidebutton, restorebutton;

    ListView listView;
    /**
     * Replaced by a new instance when settings return with a changed result, and the click
     * handlers read this field on each click, so they always act on the adapter currently shown.
     */
    HiddenFilesAdapter adapter;

    /**
     * Assigned in initActivity; doSort, the permission dialog and onRequestPermissionsResult all
     * read it, so they depend on initActivity having run.
     */
    SharedPreferences preferences;

    /**
     * Stays null until onCreateOptionsMenu finds a second external files directory; it is passed
     * as the "MainFolder" extra when browsing the removable volume.
     */
    String sdcardpath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is printed and swallowed, so the activity stays open with
        // whatever views were set up before the failure.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            // The toggle listens to drawer open and close events, and syncState makes the toolbar
            // icon match the drawer's current state.
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(MainActivity.this);


            // Runs after the toolbar and drawer exist; it loads the preferences and the list that
            // the other handlers depend on.
            initActivity();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initActivity() {
        try {

            preferences = getSharedPreferences("FileHider", MODE_PRIVATE);

            boolean firstlaunch = preferences.getBoolean("FirstLaunch", true);
            // The flag is only cleared on API 23 and above, where permissions are granted at
            // runtime; below that nothing is requested and the flag stays true. Request code 1
            // only leads to a toast in onRequestPermissionsResult.
            if (firstlaunch) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    preferences.edit().putBoolean("FirstLaunch", false).apply();
                    if (!isStorageAccessGranted()) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
            }

            listView = findViewById(R.id.hide_listview);
            hidebutton = findViewById(R.id.hide_all_btn);
            restorebutton = findViewById(R.id.restoreall_btn);

            // All stored records are sorted by the saved sort_order before the adapter is built,
            // so the list opens in the chosen order.
            ArrayList<FileStats> list = DatabaseHelper.getInstance(this).getAllFiles();
            doSort(list);
            adapter = new HiddenFilesAdapter(MainActivity.this, list);
            listView.setAdapter(adapter);

            hidebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isStorageAccessGranted()) {
                        // With an empty list, no file or record is touched and only the "no
                        // selected files" toast appears.
                        if (adapter.list.size() > 0) {
                            for (FileStats file : adapter.list) {
                                // Only visible files are renamed, and the rename result becomes
                                // the new hidden state, so a failed rename leaves the record
                                // stored as visible.
                                if (!file.isHidden()) {
                                    file.setHiddenstate(hideFile(file.getFilepath()));
                                    DatabaseHelper.getInstance(MainActivity.this).updateFile(file);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            Toast.makeText(MainActivity.this, "All files are hidden", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MainActivity.this, "There is no selected files to hide", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Code 3 links the grant back to this button, so it is clicked again once
                        // access arrives.
                        requestStoragePermission(3);
                    }
                }
            });
            restorebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isStorageAccessGranted()) {
                        if (adapter.list.size() > 0) {
                            for (FileStats file : adapter.list) {
                                if (file.isHidden()) {
                                    // restoreFile returns true on success, so the hidden flag is
                                    // its negation; a file whose rename fails stays marked hidden.
                                    file.setHiddenstate(!restoreFile(file.getFilepath()));
                                    DatabaseHelper.getInstance(MainActivity.this).updateFile(file);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            Toast.makeText(MainActivity.this, "All files are restored ", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MainActivity.this, "There is no selected files to restore", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        requestStoragePermission(4);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames the file in place to a dot-prefixed sibling with a ".hidden" suffix, for example
     * "/sdcard/a/photo.jpg" becomes "/sdcard/a/.photo.jpg.hidden". Returns the rename result, and
     * false if an exception is thrown.
     */
    boolean hideFile(String filename) {
        try {
            File file = new File(filename);
            File hiddenFile = new File(file.getParent() + "/." + file.getName() + ".hidden");
            return file.renameTo(hiddenFile);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Takes the visible path as stored, derives the hidden sibling name the same way hideFile
     * does, and renames that sibling back, for example "/sdcard/a/.photo.jpg.hidden" becomes
     * "/sdcard/a/photo.jpg". Returns false on failure or exception.
     */
    boolean restoreFile(String filename) {
        try {
            File file = new File(filename);
            File hidden_file = new File(file.getParent() + "/." + file.getName() + ".hidden");
            File outputfile = new File(file.getParent() + "/" + file.getName());
            File parent = outputfile.getParentFile();
            // mkdir creates only the last missing folder, not a whole chain of missing parents.
            if (!parent.exists()) {
                parent.mkdir();
            }
            return hidden_file.renameTo(outputfile);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    boolean isStorageAccessGranted() {
        // Both read and write access must be granted; if either one is missing, the result is
        // false and the caller asks for access.
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Explains why access is needed before asking. The requestcode is passed to either the system
     * prompt or the settings screen, so the matching result handler can rerun the action that
     * asked.
     */
    void requestStoragePermission(final int requestcode) {
        try {
            AlertDialog permissionDialog = new AlertDialog.Builder(this)
                    .setTitle("Permission Required")
                    .setMessage("Dear Android " + Build.VERSION.RELEASE + " User , Storage permission is most important to use the features of File Hider application. " +
                            "To display all files in storage and to hide files, We need this permission. Kindly enable it for further actions.")
                    .setPositiveButton(" GRANT ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // STORAGEPERMISSION defaults to true, so the system prompt is used
                            // until onRequestPermissionsResult stores false because the rationale
                            // was not shown for both permissions.
                            if (preferences.getBoolean("STORAGEPERMISSION", true)) {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestcode);
                            } else {
                                // The system will no longer ask, so send the user to the app's settings page
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // Uses the same request code, so onActivityResult checks access
                                // again when the user comes back from settings and reruns the
                                // action.
                                startActivityForResult(intent, requestcode);
                                Toast.makeText(getApplicationContext(), "Go to permissions and turn on it.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(" Not Now ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            // The styling below comes after show(), so that the dialog's message, button and title
            // views are in place to look up.
            permissionDialog.show();
            ((TextView) permissionDialog.findViewById(android.R.id.message)).setTextSize(15);
            ((TextView) permissionDialog.findViewById(android.R.id.message)).setTextColor(Color.GRAY);
            ((TextView) permissionDialog.findViewById(android.R.id.message)).setLineSpacing(1.2f, 1.2f);
            permissionDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            // The title view is found through the framework's "alertTitle" id name, resolved at
            // runtime with getIdentifier.
            TextView textView = permissionDialog.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
            textView.setTextSize(20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the list in place by the saved sort_order: 0 puts hidden files last, 1 sorts by file
     * name ignoring case, and 2 puts directories first. Any other value, or a null list, leaves
     * the list as it is. Collections.sort is stable, so ties keep the database order. For example,
     * under order 0 the list [hidden a, visible b] becomes [b, a].
     */
    void doSort(ArrayList<FileStats> list) {
        try {
            if (list != null) {
                switch (preferences.getInt("sort_order", 0)) {
                    case 0://HIDDEN LAST
                        Collections.sort(list, new Comparator<FileStats>() {
                            public int compare(FileStats s1, FileStats s2) {
                                if (s1.isHidden() == s2.isHidden()) {
                                    return 0;
                                } else if (s1.isHidden()) {
                                    return 1;
                                } else {
                                    return -1;
                                }
                            }
                        });
                        break;
                    case 1:     //NAME ASCENDING
                        Collections.sort(list, new Comparator<FileStats>() {
                            public int compare(FileStats s1, FileStats s2) {

                                File f1 = new File(s1.getFilepath());
                                File f2 = new File(s2.getFilepath());
                                // Only the last path segment is compared, so "/y/alpha" sorts
                                // before "/x/Beta" whatever their folders are.
                                return (f1.getName()).compareToIgnoreCase(f2.getName());
                            }
                        });
                        break;
                    case 2:     //DIRECTORY ON TOP
                        Collections.sort(list, new Comparator<FileStats>() {
                            public int compare(FileStats s1, FileStats s2) {

                                File f1 = new File(s1.getFilepath());
                                File f2 = new File(s2.getFilepath());
                                // isDirectory checks the path on disk right now, and the stored
                                // path of a hidden entry does not exist under that name, so hidden
                                // folders sort as plain files.
                                if (f1.isDirectory() == f2.isDirectory()) {
                                    return 0;
                                } else if (f1.isDirectory()) {
                                    return -1;
                                } else {
                                    return 1;
                                }
                            }
                        });
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the activity when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        try {
            // getExternalFilesDirs returns one entry per storage volume; with fewer than two there
            // is no secondary volume, so the item for browsing it is hidden.
            if (ContextCompat.getExternalFilesDirs(MainActivity.this, null).length < 2) {
                menu.findItem(R.id.action_settings).setVisible(false);
            } else {
                File[] dirs = ContextCompat.getExternalFilesDirs(MainActivity.this, null);
                ArrayList<String> allDirs = new ArrayList<String>();
                for (File f : dirs) {
                    // Null entries, for volumes that are not available, are skipped, so index 1
                    // below is the second volume that is present.
                    if (f != null) {
                        try {
                            allDirs.add(f.getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (allDirs.size() > 1) {
                    File fl = new File(allDirs.get(1));
                    // Four levels up from the app's files dir gives the volume root:
                    // "/storage/XXXX-XXXX/Android/data/com.braredex.fh/files" becomes
                    // "/storage/XXXX-XXXX". sdcardpath is set only here, so the SD card actions
                    // rely on the menu having been built.
                    sdcardpath = fl.getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // "Internal" tells the browser to start at internal storage; code 21 makes
        // onActivityResult reload the list when the browser closes.
        if (id == R.id.action_browse_file) {
            if (isStorageAccessGranted()) {
                startActivityForResult(new Intent(MainActivity.this, FileBrowserActivity.class).putExtra("MainFolder", "Internal"), 21);
            } else {
                requestStoragePermission(2);
            }
            return true;
        }
        // This menu item opens the file browser at the removable volume root, which
        // onCreateOptionsMenu stored in sdcardpath.
        if (id == R.id.action_settings) {
            if (isStorageAccessGranted()) {
                startActivityForResult(new Intent(MainActivity.this, FileBrowserActivity.class).putExtra("MainFolder", sdcardpath), 21);
            } else {
                requestStoragePermission(22);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // If the rationale is shown for both permissions, the system prompt can still appear, so
        // true is stored; otherwise false is stored and the next GRANT tap opens app settings. The
        // rationale check also returns false once access is granted.
        boolean showWriteRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean showReadRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (showWriteRationale && showReadRationale) {
            preferences.edit().putBoolean("STORAGEPERMISSION", true).apply();
        } else {
            preferences.edit().putBoolean("STORAGEPERMISSION", false).apply();
        }

        // The request codes map to actions: 1 first launch, 2 internal browse, 3 hide all, 4
        // restore all, 5 recover, 22 removable-volume browse.
        switch (requestCode) {
            case 1:
                // Index 0 and index 1 match the requested order, read and then write, and both
                // must be granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivity.this, "Permission granted to access External storage", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Permission denied to access External storage", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(MainActivity.this, FileBrowserActivity.class).putExtra("MainFolder", "Internal"), 21);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    hidebutton.performClick();
                }
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    restorebutton.performClick();
                }
                break;
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    recoverFiles();
                }
                break;
            case 22:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(MainActivity.this, FileBrowserActivity.class).putExtra("MainFolder", sdcardpath), 21);
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 21:
                // Code 21 is the file browser returning; the list is reloaded from the database
                // because the browser may have added records.
                adapter.refresh(DatabaseHelper.getInstance(this).getAllFiles());
                break;
            // Code 31 is the settings screen returning; a true "result" extra rebuilds the list
            // under the possibly changed sort order, otherwise the current adapter is only
            // redrawn.
            case 31:
                boolean result = data.getBooleanExtra("result", false);
                if (result) {
                    ArrayList<FileStats> list = DatabaseHelper.getInstance(this).getAllFiles();
                    doSort(list);
                    adapter = new HiddenFilesAdapter(MainActivity.this, list);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;
            // Codes 22, 2, 3, 4 and 5 here are returns from the app settings screen opened by
            // requestStoragePermission, so access is checked again before the same action runs.
            case 22:
                if (isStorageAccessGranted()) {
                    startActivityForResult(new Intent(MainActivity.this, FileBrowserActivity.class).putExtra("MainFolder", sdcardpath), 21);
                } else {
                    Toast.makeText(this, "Permission Denied to access storage", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (isStorageAccessGranted()) {
                    startActivityForResult(new Intent(MainActivity.this, FileBrowserActivity.class).putExtra("MainFolder", "Internal"), 21);
                } else {
                    Toast.makeText(this, "Permission Denied to access storage", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                if (isStorageAccessGranted()) {
                    hidebutton.performClick();
                } else {
                    Toast.makeText(this, "Permission Denied to access storage", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (isStorageAccessGranted()) {
                    restorebutton.performClick();
                } else {
                    Toast.makeText(this, "Permission Denied to access storage", Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                if (isStorageAccessGranted()) {
                    recoverFiles();
                } else {
                    Toast.makeText(this, "Permission Denied to access storage", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.navigation_settings:
                startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class), 31);
                break;
            case R.id.navigation_share:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("*/*");
                share.putExtra(Intent.EXTRA_TEXT, "This app is helpful to protect files by hiding from view.Download: https://play.google.com/store/apps/details?id=com.braredex.fh");
                startActivity(Intent.createChooser(share, "Share it with"));
                break;
            // Recovery scans storage, so it goes through the same permission gate, using code 5.
            case R.id.navigation_recover:
                if (isStorageAccessGranted()) {
                    recoverFiles();
                } else {
                    requestStoragePermission(5);
                }
                break;
            case R.id.navigation_moreapps:
                try {
                    Intent appslink = new Intent(Intent.ACTION_VIEW);
                    appslink.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Apps"));
                    startActivity(appslink);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.navigation_rateus:
                try {
                    Intent rateus = new Intent(Intent.ACTION_VIEW);
                    rateus.setData(Uri.parse("market://details?id=com.braredex.fh"));
                    startActivity(rateus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.navigation_feedback:
                feedback();
                break;

            case R.id.navigation_help:
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
                break;
            case R.id.navigation_privacypolicy:
                startActivity(new Intent(MainActivity.this, PrivacyPolicyActivity.class));
                break;
        }

        // The drawer is closed after every item, including ids that match no case.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Asks for a mode: RECOVER starts the task in "HIDDEN" mode, which only records found files as
     * hidden, and RESTORE starts it in a mode that renames them back to visible names.
     */
    private void recoverFiles() {
        try {
            AlertDialog rev_res = new AlertDialog.Builder(MainActivity.this)
                    .setMessage("Do you want to recover or restore files?")
                    .setNegativeButton("RECOVER", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new Recover("HIDDEN", MainActivity.this).execute();
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("RESTORE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new Recover("RESTORE", MainActivity.this).execute();
                            dialog.dismiss();
                        }
                    })
                    .create();
            rev_res.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static nested task that holds the activity only through a WeakReference. count is reset in
     * onPreExecute, increased during the background scan and shown in onPostExecute.
     */
    private static class Recover extends AsyncTask<Void, Void, Void> {

        int count;
        ProgressDialog dialog;
        private WeakReference<MainActivity> context;
        /**
         * "RESTORE" renames the found files back; any other value only records them in the
         * database as hidden.
         */
        String restore_hide;

        Recover(String restore_hide, MainActivity mainActivity) {
            this.restore_hide = restore_hide;
            context = new WeakReference<MainActivity>(mainActivity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                count = 0;
                dialog = new ProgressDialog(context.get());
                dialog.setMessage("Recovering file(s)...");
                dialog.setIndeterminate(true);
                // The progress dialog cannot be dismissed by the user, so it stays up until
                // onPostExecute dismisses it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Scans the whole primary external storage first, then the removable volume if one is
            // present.
            restoreMyHiddenFolder(Environment.getExternalStorageDirectory());
            try {
                File[] dirs = ContextCompat.getExternalFilesDirs(context.get(), null);
                ArrayList<String> allDirs = new ArrayList<String>();
                for (File f : dirs) {
                    if (f != null) {
                        try {
                            allDirs.add(f.getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (allDirs.size() > 1) {
                    // Root of the removable storage, four levels above its app-specific files dir
                    File fl = new File(allDirs.get(1));
                    String path = fl.getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath();
                    // Skips the second scan if the derived volume path is empty.
                    if (!path.isEmpty()) {
                        restoreMyHiddenFolder(new File(path));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // If the activity has been collected, context.get() returns null; the exception
                // that follows is caught and printed, and the toast is skipped.
                dialog.dismiss();
                context.get().adapter.refresh(DatabaseHelper.getInstance(context.get()).getAllFiles());
                if (restore_hide.equals("RESTORE")) {
                    Toast.makeText(context.get(), count + " File(s) Restored", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context.get(), count + " File(s) Recovered", Toast.LENGTH_SHORT).show();
                }
                DatabaseHelper.getInstance(context.get()).getAllFiles();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Depth-first walk that checks each entry, then recurses into its children. If listFiles
         * returns null for an unreadable folder, the exception is caught and only that folder is
         * skipped.
         */
        private void restoreMyHiddenFolder(File dir) {
            try {
                RestoreIfHidden(dir);
                if (dir.isDirectory()) {
                    File[] children = dir.listFiles();
                    for (File child : children) {
                        restoreMyHiddenFolder(child);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Turns a hidden name back into the visible one, for example ".photo.jpg.hidden" becomes
         * ".photo.jpg" once ".hidden" is removed, then "photo.jpg" once the leading dot is
         * dropped. Names without the leading dot or the suffix are ignored.
         */
        private void RestoreIfHidden(File file) {
            try {
                if (file.getName().startsWith(".")) {

                    if (file.getName().endsWith(".hidden")) {

                        String dottedName = file.getName().replace(".hidden", "");
                        String filename = dottedName.substring(1);
                        File outputfile = new File(file.getParent() + "/" + filename);

                        if (restore_hide.equals("RESTORE")) {
                            // In restore mode, the record is updated to visible and counted only
                            // when the rename succeeds.
                            if (file.renameTo(outputfile)) {
                                DatabaseHelper.getInstance(context.get()).updateFile(new FileStats(outputfile.getAbsolutePath(), false));
                                count++;
                            }
                        } else {
                            // In the other mode, no file is renamed: the record is added as
                            // visible and then updated to hidden, so the final stored state is
                            // hidden, and each matching name is counted.
                            DatabaseHelper.getInstance(context.get()).addFile(new FileStats(outputfile.getAbsolutePath(), false));
                            DatabaseHelper.getInstance(context.get()).updateFile(new FileStats(outputfile.getAbsolutePath(), true));
                            count++;
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a feedback email containing the app name, the device model and the Android release,
     * then looks up the activities that can handle it to choose the target app.
     */
    private void feedback() {
        try {
            String emailto = "support@example.com";
            String subject = "Feedback of " + getString(R.string.app_name) + " v.1-1.0";
            String message = getString(R.string.app_name) + " v.1-1.0\nModel Name : " + android.os.Build.MODEL + "\nAndroid Version : " + android.os.Build.VERSION.RELEASE + "\n\n\n";
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailto});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            PackageManager pm = getPackageManager();
            List<ResolveInfo> resInfo = pm.queryIntentActivities(emailIntent, 0);
            ResolveInfo best = null;
            // Prefer the Gmail app when it is installed
            for (final ResolveInfo info : resInfo) {
                // The loop keeps overwriting best, so when several apps match, the last one listed
                // wins.
                if (info.activityInfo.packageName.endsWith(".gm") ||
                        info.activityInfo.name.toLowerCase().contains("gmail")) {
                    best = info;
                }
            }
            if (best != null) {
                // Targeting the chosen activity directly skips the app picker; with no match,
                // startActivity lets the system resolve the intent.
                emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            }
            startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
