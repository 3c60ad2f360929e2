/*
 * Tests the home screen SelectBeautyImage under Robolectric: the model copy at start, the gallery
 * chooser and camera flows that start BeautyActivity, the album picker fed by a fake MediaStore
 * provider, and the links to other screens and the store. start builds the activity and calls
 * waitForTasks. waitForTasks queues a marker on AsyncTask's serial executor and idles the main
 * looper, so earlier tasks and the results they post have run. editorIntent takes the next intent
 * started for a result and checks the fixed values the tests require of each editor launch before
 * returning it.
 */
package com.welmeria.studeos.beautymakeupselfiecam.beauty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cretion.MyWorkActivity;
import com.elvalia.beautylib.BeautyActivity;
import com.welmeria.studeos.beautymakeupselfiecam.ActivityMainGift;
import com.welmeria.studeos.beautymakeupselfiecam.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import unnamed.GalleryItem;

@RunWith(RobolectricTestRunner.class)
public class SelectBeautyImageTest {

    /** The MediaStore as a gallery app sees it: three photos in two folders. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Returning true reports the provider as loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds one value, so the caller's projection must name exactly one column;
            // MatrixCursor.addRow throws when the row length differs. Rows come out in insertion
            // order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Two files in DCIM/Camera and one in Download give the two albums and the count of 2
            // that the picker test expects.
            cursor.addRow(new Object[] {"/sdcard/DCIM/Camera/b.jpg"});
            cursor.addRow(new Object[] {"/sdcard/Download/c.jpg"});
            cursor.addRow(new Object[] {"/sdcard/DCIM/Camera/a.jpg"});
            return cursor;
        }
        /**
         * Only query is used; the other operations change nothing and report no rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static SelectBeautyImage start() throws Exception {
        SelectBeautyImage activity = Robolectric.buildActivity(SelectBeautyImage.class).setup().get();
        waitForTasks();
        return activity;
    }

    /** AsyncTask runs its tasks in turn: a marker queued last ends after them. */
    static void waitForTasks() throws Exception {
        // The marker's callable returns null at once. get blocks the test thread until the serial
        // executor reaches the marker, and idle then runs what the finished tasks posted to the
        // main looper.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent editorIntent(Activity activity) {
        // The expected values are request code 45 and MAX_SIZE 650 with 0 as the default.
        // isSession must be false with true as the default, so a missing extra fails.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BeautyActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(45, started.requestCode);
        assertEquals(650, started.intent.getIntExtra("MAX_SIZE", 0));
        assertFalse(started.intent.getBooleanExtra("isSession", true));
        return started.intent;
    }

    @Test
    public void startsTheEngineSetupWithTheModelCopiedToStorage() throws Exception {
        // The field is cleared so that the path checked below must be the one start() sets.
        BeautyActivity.modelPath = null;
        start();
        // The model must be copied to sp1.dat in the external storage root and must not be empty,
        // and a BeautyMakeup folder must exist there.
        File model = new File(Environment.getExternalStorageDirectory(), "sp1.dat");
        assertEquals(model.getAbsolutePath(), BeautyActivity.modelPath);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "BeautyMakeup").isDirectory());
        assertTrue(model.length() > 0);
    }

    @Test
    public void aGalleryPickOpensTheEditorOnACopyOfThePhotoAndACancelChangesNothing() throws Exception {
        SelectBeautyImage activity = start();
        // The gallery button must start a chooser with request code 101 that wraps an
        // ACTION_GET_CONTENT intent in EXTRA_INTENT.
        activity.findViewById(R.id.colmir_mirror).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A cancelled result with no data must start nothing further.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        Uri uri = Uri.parse("content://media/external/images/media/7");
        // These five bytes are not an image; the test checks only that the editor's path holds a
        // byte-for-byte copy of the stream.
        byte[] photo = {1, 2, 3, 4, 5};
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        String path = editorIntent(activity).getStringExtra("selectedImagePath");
        assertArrayEquals(photo, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void aCameraShotOpensTheEditorOnTheFileTheCameraWrote() throws Exception {
        SelectBeautyImage activity = start();
        activity.findViewById(R.id.colmir_mirror_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(51, camera.requestCode);
        // The test writes three bytes to the EXTRA_OUTPUT Uri, as the camera would. The result
        // then comes back with no data intent, and the editor must open on a file holding those
        // bytes.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(new byte[] {9, 8, 7});
        }

        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String path = editorIntent(activity).getStringExtra("selectedImagePath");
        assertArrayEquals(new byte[] {9, 8, 7}, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void thePickerListsTheAlbumsAndAPickedPhotoOpensTheEditor() throws Exception {
        // The fake provider is registered under the MediaStore authority before start.
        // READ_MEDIA_IMAGES is granted before the collage button is clicked.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        SelectBeautyImage activity = start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity.findViewById(R.id.colmir_collage).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup container = (ViewGroup) activity.findViewById(R.id.colmir_gallery_fragment_container);
        // The picker's grid is the container's first child. Two albums are expected, with Camera
        // at position 0 and a count text of "2 photos".
        GridView grid = (GridView) container.getChildAt(0);
        assertEquals(2, grid.getAdapter().getCount());
        TextView count = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.textViewCount);
        assertEquals("Camera", ((GalleryItem) grid.getAdapter().getItem(0)).getPath());
        assertEquals("2 photos", count.getText().toString());

        // Clicking album 0 must still show 2 items, now the Camera photos. Position 1 must then be
        // a.jpg, the second Camera row in the cursor.
        grid.performItemClick(null, 0, 0);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        assertEquals("/sdcard/DCIM/Camera/a.jpg", editorIntent(activity).getStringExtra("selectedImagePath"));

        // Back must remove the picker from the container without finishing the activity;
        // waitForTasks lets pending tasks end before the test returns.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());
        assertFalse(activity.isFinishing());
        waitForTasks();
    }

    @Test
    public void theHomeLinksOpenMyWorkTheGiftThePolicyAndTheStoreOfTheDevice() throws Exception {
        SelectBeautyImage activity = start();
        // MyWork and the gift screen are checked by component, and the policy link by the
        // PRIVACYPOLICY string as the intent data.
        activity.findViewById(R.id.creation).performClick();
        assertEquals(MyWorkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_gitft).performClick();
        assertEquals(ActivityMainGift.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.privacy_policy).performClick();
        assertEquals(activity.getString(R.string.PRIVACYPOLICY), shadowOf(activity).getNextStartedActivity().getDataString());

        // The rate link must use a market Uri by default. After the manufacturer is changed it
        // must use an amzn Uri, so the manufacturer has to be read at click time.
        activity.findViewById(R.id.colmir_rate).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        ShadowBuild.setManufacturer("Amazon");
        activity.findViewById(R.id.colmir_rate).performClick();
        assertEquals("amzn://apps/android?p=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
