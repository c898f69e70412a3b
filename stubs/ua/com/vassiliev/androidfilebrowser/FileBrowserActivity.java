/*
 * Small working replacement for the Android file browser library, which no registry serves.
 * Written from the app's calls only: started for a result, it returns the picked file's path.
 */
package ua.com.vassiliev.androidfilebrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the folders (ending in "/") and then the files of a folder, starting at external storage.
 * Tapping a folder enters it and ".." goes up; tapping a file finishes with RESULT_OK and the
 * file's absolute path in the extra FILE_PATH_RET.
 */
public class FileBrowserActivity extends Activity {
    public static final String FILE_PATH_RET = "ua.com.vassiliev.androidfilebrowser.filePathRet";
    private static final String PARENT = "..";

    private File current;
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = names.get(position);
                File picked = name.equals(PARENT) ? current.getParentFile() : new File(current, name);
                if (picked.isDirectory()) {
                    show(picked);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra(FILE_PATH_RET, picked.getAbsolutePath()));
                    finish();
                }
            }
        });
        setContentView(listView);
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File folder) {
        current = folder;
        setTitle(folder.getAbsolutePath());
        names.clear();
        if (folder.getParentFile() != null)
            names.add(PARENT);
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            List<String> fileNames = new ArrayList<>();
            for (File file : files) {
                if (file.isDirectory())
                    names.add(file.getName() + "/");
                else
                    fileNames.add(file.getName());
            }
            names.addAll(fileNames);
        }
        adapter.notifyDataSetChanged();
    }
}
