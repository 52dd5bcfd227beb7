package com.zallalio.filedialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.iptv_player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Browses folders from the extra START_PATH and lists the subfolders and the files whose names end
 * in one of the FORMAT_FILTER endings (given without the dot, matched ignoring case). Picking a
 * file sends the local broadcast "path_file" with extras "path" (absolute path) and "id" (the
 * current time in milliseconds, used as the new source's key) and closes the picker.
 */
public class FileDialog extends Activity {

    private static final String START_PATH = "START_PATH";
    private static final String FORMAT_FILTER = "FORMAT_FILTER";
    private static final String ACTION_PATH_FILE = "path_file";
    private static final String PARENT = "../";

    private TextView pathView;
    private ArrayAdapter<String> adapter;
    /** Row i of the list shows entries.get(i); the parent folder, when there is one, comes first. */
    private final List<File> entries = new ArrayList<>();
    private String[] formatFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_dialog);

        pathView = findViewById(R.id.path);
        ListView listView = findViewById(R.id.list);

        // accepts compares every ending in lower case, so the caller may pass the endings in any
        // case.
        formatFilter = getIntent().getStringArrayExtra(FORMAT_FILTER);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter rows and entries are filled in the same order, so the clicked row's
                // position indexes entries directly.
                File file = entries.get(position);
                if (file.isDirectory()) {
                    showDir(file);
                } else {
                    selectFile(file);
                }
            }
        });

        // The first listing comes after the adapter and click listener exist, because showDir
        // fills that adapter.
        showDir(new File(getIntent().getStringExtra(START_PATH)));
    }

    private void showDir(File dir) {
        pathView.setText(dir.getAbsolutePath());

        List<File> folders = new ArrayList<>();
        List<File> files = new ArrayList<>();
        // listFiles gives null for an unreadable folder or on an I/O error; the listing then holds
        // only the parent entry, if there is one.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    folders.add(child);
                } else if (accepts(child.getName())) {
                    files.add(child);
                }
            }
        }
        // Folders and files are sorted separately so every folder comes before any file, each
        // group in name order ignoring case.
        Comparator<File> byName = new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        };
        Collections.sort(folders, byName);
        Collections.sort(files, byName);

        entries.clear();
        List<String> names = new ArrayList<>();
        // No parent entry at the root.
        File parent = dir.getParentFile();
        if (parent != null) {
            entries.add(parent);
            names.add(PARENT);
        }
        for (File folder : folders) {
            entries.add(folder);
            // The trailing slash is only in the shown text; entries keeps the File itself.
            names.add(folder.getName() + "/");
        }
        for (File file : files) {
            entries.add(file);
            names.add(file.getName());
        }

        // The names list is built in full before the adapter is touched, so the visible list
        // switches folders in one step.
        adapter.clear();
        adapter.addAll(names);
    }

    /** True when the name ends in ".ending" for one of the filter's endings. */
    private boolean accepts(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ending : formatFilter) {
            // The dot is part of the match: with ending "m3u", "list.M3U" is accepted and
            // "listm3u" is not.
            if (lower.endsWith("." + ending.toLowerCase(Locale.ROOT)))
                return true;
        }
        return false;
    }

    private void selectFile(File file) {
        Intent intent = new Intent(ACTION_PATH_FILE);
        intent.putExtra("path", file.getAbsolutePath());
        // The key is the pick time in milliseconds, sent as a string.
        intent.putExtra("id", "" + System.currentTimeMillis());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Only receivers registered in this process through LocalBroadcastManager get the path.
        finish();
    }
}
