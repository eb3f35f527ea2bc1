/*
 * Lists stored FileStats entries with an icon, a name, an optional full path, a hidden checkbox
 * and a remove button. Toggling the checkbox asks the hosting activity to hide or restore the file
 * and writes the resulting flag to DatabaseHelper. Removing asks for confirmation, restores a
 * hidden file first, then deletes the row and drops it from the list. The activity passed in must
 * be a MainActivity, since both actions cast to it.
 */
package com.braredex.fh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.annotation.DrawableRes;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class HiddenFilesAdapter extends BaseAdapter {

    /**
     * Shared with the caller; the remove action deletes entries from it directly.
     */
    ArrayList<FileStats> list;

    Activity activity;

    SharedPreferences preferences;

    public HiddenFilesAdapter(Activity activity, ArrayList<FileStats> files) {
        this.activity = activity;
        list = files;
        preferences = activity.getSharedPreferences("FileHider", Context.MODE_PRIVATE);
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

    /**
     * The current list is emptied in place before it is replaced, so a caller holding it sees it
     * empty, and passing the current list itself leaves the adapter with nothing.
     */
    public void refresh(ArrayList<FileStats> newlist) {
        list.clear();
        list = newlist;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder holder;
        // Views are recycled, and every row field and listener is bound again on each call, so no
        // state from an earlier row carries over.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hide_row, null);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.path_tv);
            holder.close = convertView.findViewById(R.id.remove);
            holder.path = convertView.findViewById(R.id.filepath);
            holder.checkBox = convertView.findViewById(R.id.checkBox);
            holder.icon = convertView.findViewById(R.id.icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Captured by the listeners below, so each listener acts on the entry bound in this call;
        // rebinding the row replaces the listeners.
        final FileStats info = (FileStats) getItem(position);
        final File file = new File(info.getFilepath());

        if (file.isDirectory())
            holder.icon.setImageResource(R.drawable.folder_icon);
        else
            holder.icon.setImageResource(getImageForFile(file.getName()));


        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, preferences.getInt("textsize", 16));
        holder.name.setText(file.getName());
        // The ShowPath preference, off by default, adds a second line holding the full path.
        if (preferences.getBoolean("ShowPath", false)) {
            holder.path.setVisibility(View.VISIBLE);
            holder.path.setText(info.getFilepath());
        } else {
            holder.path.setVisibility(View.GONE);
        }

        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setMessage("Do you want to remove this item from hidden files list?");
                dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only entries flagged hidden go through restoreFile first. Its result is
                        // not checked, so the row is deleted whatever the restore returns.
                        if (info.isHidden()) {
                            ((MainActivity) activity).restoreFile(info.getFilepath());
                        }
                        DatabaseHelper.getInstance(activity).deleteFile(info.getFilepath());
                        // FileStats does not override equals, so this removes the exact object
                        // bound to this row.
                        list.remove(info);
                        notifyDataSetChanged();
                    }
                });
                dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        });

        // The checkbox mirrors the stored flag. Clicking it toggles it visually first, and the
        // handler below then sets it from the outcome.
        holder.checkBox.setChecked(info.isHidden());
        final ViewHolder finalHolder = holder;
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a hidden entry whose restore fails keeps hidden as true. That flag
                // is written back by updateFile, and the redraw ticks the checkbox again, undoing
                // the CheckBox's own toggle.
                if (info.isHidden()) {
                    if (((MainActivity) activity).restoreFile(info.getFilepath())) {
                        Toast.makeText(activity, "File is restored successfully", Toast.LENGTH_SHORT).show();
                        finalHolder.checkBox.setChecked(false);
                        info.setHiddenstate(false);
                    } else {
                        Toast.makeText(activity, "Restoring file is failed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (((MainActivity) activity).hideFile(info.getFilepath())) {
                        Toast.makeText(activity, "File is hidden successfully", Toast.LENGTH_SHORT).show();
                        finalHolder.checkBox.setChecked(true);
                        info.setHiddenstate(true);
                    } else {
                        Toast.makeText(activity, "Hiding file is failed", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after either branch, success or failure, so the table gets whatever flag
                // the entry now holds.
                DatabaseHelper.getInstance(activity).updateFile(info);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Uses the same case-sensitive suffix rules as the browser's rows; for example, "song.mp3"
     * gets the audio icon.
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
        TextView name, path;
        ImageView close;
        CheckBox checkBox;
        ImageView icon;
    }
}
