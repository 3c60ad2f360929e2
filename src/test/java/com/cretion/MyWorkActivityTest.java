/*
 * Robolectric test of the activity that lists saved photos. It writes two JPEGs and one non-image
 * file into a BeautyMakeup folder on external storage, starts the activity, and reads its grid's
 * adapter. It checks the item count and the first item's path. After the thumbnail load has run,
 * it checks which photo the first cell shows. Native graphics mode lets the JPEGs really be
 * encoded and decoded.
 */
package com.cretion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.welmeria.studeos.beautymakeupselfiecam.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.GalleryItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWorkActivityTest {

    /**
     * Writes a blank JPEG that is width x 50. Only the width differs between the files, so a
     * decoded thumbnail's width tells which file it came from.
     */
    private static void save(File file, int width) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void listsTheSavedPhotosNewestFirstWithTheirThumbnails() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "BeautyMakeup");
        folder.mkdirs();
        save(new File(folder, "1700000000000.jpg"), 80);
        save(new File(folder, "1700000009999.jpg"), 120);
        // A file without a JPEG extension. With it and the two photos present, the adapter is
        // still expected to hold two items.
        new File(folder, "detail.tmp").createNewFile();

        MyWorkActivity activity = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        // The grid is the first child of android.R.id.content, so it is the activity's whole
        // content view.
        GridView grid = (GridView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(2, adapter.getCount());
        assertNull(((GalleryItem) adapter.getItem(0)).getPath());

        // Building the cell's view is what queues its thumbnail task, which the marker below waits
        // out.
        ImageView thumbnail = (ImageView) adapter.getView(0, null, grid).findViewById(R.id.imageView);
        // The thumbnail task runs on AsyncTask's serial executor; a marker queued after it ends after it.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get();
        // The task's result is delivered on the main looper, so the looper is idled before the
        // drawable is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 120 is the width of the file with the larger name, so position 0 shows that photo.
        assertEquals(120, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
    }
}
