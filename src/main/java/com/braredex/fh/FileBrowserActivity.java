/*
 * Lets the user browse a folder tree and tick entries to add to the stored list. It roots the tree
 * at the folder named by the MainFolder intent extra, lists its visible entries through
 * FileBrowserAdapter, and shares selectedPaths with that adapter, which records ticks in it.
 * Moving down happens in the adapter, while the parent button here walks back up and stops at the
 * root. The OK button writes each ticked path to DatabaseHelper as not hidden and closes the
 * screen.
 */
package com.braredex.fh;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileBrowserActivity extends AppCompatActivity {
    /**
     * Absolute paths ticked in the adapter's rows. The adapter adds and removes entries directly.
     */
    public ArrayList<String> selectedPaths;

    /**
     * Root of browsing: the parent button stops here, and its Android subfolder is left out of the
     * listing.
     */
    File mainfolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browser);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);

        selectedPaths = new ArrayList<>();

        // The MainFolder extra must be present. The value "Internal" selects the external storage
        // root, and any other value is taken as a folder path.
        if (getIntent().getStringExtra("MainFolder").equals("Internal"))
            mainfolder = Environment.getExternalStorageDirectory();
        else
            mainfolder = new File(getIntent().getStringExtra("MainFolder"));

        if (ab != null)
            ab.setTitle(mainfolder.getAbsolutePath());
        initActivity();
    }

    void initActivity() {
        try {
            final ListView listView = findViewById(R.id.listview);
            ArrayList<String> files = getFilesOfDir(mainfolder);
            // Only matches when a listed path equals mainfolder's path string plus "/Android", for
            // example "/storage/emulated/0/Android".
            files.remove(mainfolder + "/Android");

            final ArrayList<FileStats> selectedfiles = DatabaseHelper.getInstance(this).getAllFiles();
            doSort(files);
            final FileBrowserAdapter adapter = new FileBrowserAdapter(this, files);
            // Paths already stored, hidden or not, are drawn without a checkbox, so they cannot be
            // ticked again.
            adapter.updateOldSelectedFiles(selectedfiles);
            listView.setAdapter(adapter);
            final DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
            Button okButton = findViewById(R.id.okay);
            Button cancelButton = findViewById(R.id.cancel);
            TextView parentButton = findViewById(R.id.button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (selectedPaths.size() == 0) {
                            Toast.makeText(FileBrowserActivity.this, "Select files to hide", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Each path is stored with hidden set to false. addFile ignores paths that
                        // are already in the table.
                        for (String filePath : selectedPaths) {
                            dbHelper.addFile(new FileStats(filePath, false));
                        }
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redrawing makes every row read the now empty selection and show its checkbox
                    // unticked.
                    selectedPaths.clear();
                    adapter.notifyDataSetChanged();
                }
            });
            parentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // At the root nothing happens. Otherwise, for example, from
                        // "/storage/emulated/0/DCIM/Camera" with root "/storage/emulated/0", the
                        // view moves to "/storage/emulated/0/DCIM".
                        if (!adapter.currentParentFile.equals(mainfolder.getAbsolutePath())) {
                            File parentFile = (new File(adapter.currentParentFile)).getParentFile();
                            adapter.currentParentFile = parentFile.getAbsolutePath();
                            getSupportActionBar().setTitle(adapter.currentParentFile);
                            final ArrayList<String> files = getFilesOfDir(parentFile);
                            // Entries stored as hidden are dropped from the parent listing.
                            // selectedfiles is the snapshot read when the screen opened, so later
                            // changes to the table are not reflected.
                            for (FileStats file : selectedfiles) {
                                if (file.isHidden()) {
                                    files.remove(file.getFilepath());
                                }
                            }

                            if (adapter.currentParentFile.equals(mainfolder.getAbsolutePath())) {
                                files.remove(mainfolder + "/Android");
                            }

                            doSort(files);
                            // addFiles empties the list the adapter held and then shows this one.
                            adapter.addFiles(files);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the absolute paths of the directory's entries that File.isHidden does not report, in
     * the order listFiles gives them. A non-directory yields an empty list; if listFiles returns
     * null, the loop throws and the catch returns the empty list.
     */
    ArrayList<String> getFilesOfDir(File root_file) {
        ArrayList<String> files = new ArrayList<>();
        try {
            if (!root_file.isDirectory()) return files;

            for (File file : root_file.listFiles()) {
                if (!file.isHidden())
                    files.add(file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * Sorts the list in place according to the sort_order preference. With the default 0 or any
     * other unknown value, the order is left as given.
     */
    void doSort(final ArrayList<String> fileLogs) {
        try {
            SharedPreferences sp = getSharedPreferences("FileHider", MODE_PRIVATE);
            if (fileLogs == null) return;
            // 1 = by name, 2 = directories first
            switch (sp.getInt("sort_order", 0)){
                case 1:
                    Collections.sort(fileLogs, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            // Compares whole paths, so within one folder this orders by name
                            // ignoring case, for example "/x/apple" before "/x/Banana".
                            return o1.compareToIgnoreCase(o2);
                        }
                    });
                    break;

                case 2:
                    Collections.sort(fileLogs, new Comparator<String>() {
                        public int compare(String file1, String file2) {
                            File f1 = new File(file1);
                            File f2 = new File(file2);
                            // Two directories or two files compare equal. Collections.sort is
                            // stable, so each group keeps its incoming order and only directories
                            // move ahead of files. Every comparison queries the file system again.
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

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
