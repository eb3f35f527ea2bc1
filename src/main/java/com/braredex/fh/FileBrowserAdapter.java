/*
 * Backs the browser list with absolute paths and draws each as a row of icon, name and checkbox.
 * Ticks go straight into the activity's selectedPaths. Clicking a folder name replaces the list
 * with that folder's visible entries and updates currentParentFile and the toolbar title, which
 * the activity's parent button reads. Paths already stored in the database are drawn without a
 * checkbox.
 */
package com.braredex.fh;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class FileBrowserAdapter extends BaseAdapter {

    private FileBrowserActivity activity;
    /**
     * The list given by the activity. Folder navigation clears and refills this same object, and
     * addFiles swaps it out.
     */
    private ArrayList<String> list;
    /**
     * Absolute path of the folder whose entries are shown. It starts at the activity's mainfolder
     * and is shared with the activity's parent button.
     */
    String currentParentFile;
    /**
     * Paths read from the database. It stays null until updateOldSelectedFiles runs, and until
     * then getView shows every checkbox.
     */
    private ArrayList<String> oldfilepaths;
    private SharedPreferences preferences;

    public FileBrowserAdapter(FileBrowserActivity activity, ArrayList<String> list) {
        this.activity = activity;
        this.list = list;
        preferences = activity.getSharedPreferences("FileHider", Context.MODE_PRIVATE);
        currentParentFile = activity.mainfolder.getAbsolutePath();
    }

    /**
     * Copies only the paths, so getView matches by path string whatever each row's hidden flag is.
     */
    void updateOldSelectedFiles(ArrayList<FileStats> files) {
        oldfilepaths = new ArrayList<>();
        for (FileStats file : files) {
            oldfilepaths.add(file.getFilepath());
        }
    }

    @Override
    public int getCount() {
        if (list == null) return 0;
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addFiles(ArrayList<String> files) {
        // The old list is emptied in place before the swap, so any other holder of it, such as the
        // activity's first listing, sees it empty.
        list.clear();
        list = files;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder holder;
        // Rows are recycled, so every field and listener below is set again on each bind. Leaving
        // one out would let a reused row keep another file's state.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.filebrowse_row, null);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.path_tv);
            holder.checkBox = convertView.findViewById(R.id.checkBox);
            holder.icon = convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        final File file = new File(list.get(position));
        if (file.isDirectory())
            holder.icon.setImageResource(R.drawable.folder_icon);
        else
            holder.icon.setImageResource(getImageForFile(file.getName()));

        // Text size comes from the textsize preference in dip, with a default of 16.
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, preferences.getInt("textsize", 16));
        holder.name.setText(file.getName());
        if (oldfilepaths != null && oldfilepaths.contains(file.getAbsolutePath()))
            holder.checkBox.setVisibility(View.GONE);
        else
            holder.checkBox.setVisibility(View.VISIBLE);

        // Tick state is derived from selectedPaths on every bind rather than kept in the row, so
        // it survives scrolling and the activity's cancel can clear it.
        holder.checkBox.setChecked(activity.selectedPaths.contains(file.getAbsolutePath()));

        final ViewHolder finalHolder = holder;

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself before this runs, so its new state
                // decides whether the path is added or removed.
                if (finalHolder.checkBox.isChecked()) {
                    Log.d("checked","yes");
                    activity.selectedPaths.add(file.getAbsolutePath());
                } else {
                    activity.selectedPaths.remove(file.getAbsolutePath());
                }
            }
        });

        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a file's name does nothing, nor does a directory that cannot be listed.
                // Another directory replaces the list contents in place and becomes
                // currentParentFile.
                File[] children = file.listFiles();
                if (file.isDirectory() && children != null) {
                    currentParentFile = file.getAbsolutePath();
                    activity.getSupportActionBar().setTitle(currentParentFile);
                    list.clear();
                    for (File listFile : children) {
                        if (!listFile.isHidden())
                            list.add(listFile.getAbsolutePath());
                    }
                    activity.doSort(list);
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    /**
     * Chooses an icon by case-sensitive suffix, so "clip.MP4" falls through to the generic file
     * icon.
     */
    @DrawableRes
    int getImageForFile(String filename) {
        if (filename.endsWith(".apk"))
            return R.drawable.apk_icon;
        else if (filename.endsWith(".jpeg") || filename.endsWith("jpg") || filename.endsWith(".png"))
            return R.drawable.image_icon;
        else if (filename.endsWith(".mp4") || filename.endsWith(".mkv") || filename.endsWith(".3gp"))
            return R.drawable.video_icon;
        else if (filename.endsWith(".mp3") || filename.endsWith(".m4a"))
            return R.drawable.audio_icon;
        else
            return R.drawable.file_icon;
    }

    private class ViewHolder {
        TextView name;
        CheckBox checkBox;
        ImageView icon;
    }
}
