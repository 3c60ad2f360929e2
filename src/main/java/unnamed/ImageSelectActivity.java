package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The base of a screen that picks one photo: from the gallery (request 101), the camera (51) or
 * the picker fragment. The photo lands in selectedImage, then onImageSelected() runs.
 */
public abstract class ImageSelectActivity extends FragmentActivity {

    /** The chosen photo; path is a file this app can read. */
    public static class SelectedImage {
        public String path;
    }

    protected Activity activity;
    protected SelectedImage selectedImage;
    protected PickerFragment pickerFragment;
    protected PickerFragment.PickerListener pickerListener = new PickerFragment.PickerListener() {
        @Override
        public void onImagePicked(String path) {
            select(path);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(getLayoutId());
        // A picker restored with the activity hands its picks to this activity.
        pickerFragment = (PickerFragment) getSupportFragmentManager().findFragmentById(getFragmentContainerId());
        // The listener field is not restored with the fragment, so it is set again here.
        if (pickerFragment != null) pickerFragment.listener = pickerListener;
    }

    protected abstract int getLayoutId();

    /** The container that the picker fragment is added to. */
    protected abstract int getFragmentContainerId();

    /** Whether a crop follows a pick; the one mode asked for goes straight on to onImageSelected. */
    public abstract String getCropMode();

    /** Runs once selectedImage holds the chosen photo. */
    protected abstract void onImageSelected();

    /** The layout's android:onClick target. */
    public abstract void myClickHandler(View view);

    /**
     * Asks a camera app to write a photo to cameraFile(); the result comes back with requestCode.
     */
    public void openCamera(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile()));
        // Without this grant the camera app can't write to the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }

    File cameraFile() {
        // One fixed file, so every capture overwrites the previous one.
        return new File(getCacheDir(), "camera.jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results select nothing.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 101 && data != null && data.getData() != null) {
            select(readablePath(data.getData()));
        } else if (requestCode == 51) {
            // With EXTRA_OUTPUT set the camera returns no data; the photo is in cameraFile().
            select(cameraFile().getPath());
        }
    }

    void select(String path) {
        // A photo that couldn't be read leaves selectedImage as it was and skips onImageSelected.
        if (path == null) return;
        selectedImage = new SelectedImage();
        selectedImage.path = path;
        onImageSelected();
    }

    /**
     * A file Uri's path, or a copy of a content Uri's photo in the cache; null if it can't be read.
     */
    String readablePath(Uri uri) {
        // A file Uri is read in place, with no copy.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // One fixed name, so each gallery pick overwrites the copy that an earlier pick's path
        // points to.
        File file = new File(getCacheDir(), "picked.jpg");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            in.close();
            out.close();
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
