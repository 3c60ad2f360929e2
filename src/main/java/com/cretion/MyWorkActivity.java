/*
 * Lists the image files in the app's folder on external storage, sorts them by name in descending
 * order and shows them in a three-column grid through PhotoGridAdapter.
 */
package com.cretion;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.GridView;

import com.welmeria.studeos.beautymakeupselfiecam.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.GalleryItem;
import unnamed.PhotoGridAdapter;

/**
 * "My work": the photos this app saved (JPEGs in its folder, named by save time), newest first,
 * in a grid.
 */
public class MyWorkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        setContentView(gridView);
        File[] files = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory)).listFiles();
        List<GalleryItem> photos = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read, and the grid then
        // stays empty.
        if (files != null) {
            // File's natural order compares path names, so reversing it puts the greatest name
            // first.
            Arrays.sort(files, Collections.reverseOrder());
            for (File file : files) {
                // The suffix test is case-sensitive, so files ending in ".JPG" are left out.
                if (file.getName().endsWith(".jpg")) photos.add(new GalleryItem(null, file.getPath(), 256));
            }
        }
        gridView.setAdapter(new PhotoGridAdapter(this, photos, gridView));
    }
}
