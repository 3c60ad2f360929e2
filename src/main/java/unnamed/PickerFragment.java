package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The gallery picker: a grid of the photo albums in the MediaStore, newest first; an album opens
 * its photos, and a picked photo goes to the listener.
 */
public class PickerFragment extends Fragment implements AdapterView.OnItemClickListener {

    /** Receives the file path of the photo picked in the grid. */
    public interface PickerListener {
        void onImagePicked(String path);
    }

    /**
     * API 33 and later read photos with READ_MEDIA_IMAGES; older versions use
     * READ_EXTERNAL_STORAGE.
     */
    private static final String PERMISSION = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

    PickerListener listener;
    /** Large thumbnails; devices low on memory get small ones. */
    boolean full;
    boolean shapeMode;
    GridView gridView;
    List<GalleryItem> items = new ArrayList<>();

    /**
     * The shape picker is the collage picker in shape mode; both hand one photo to the listener.
     */
    public void setShapeMode(boolean shapeMode) {
        this.shapeMode = shapeMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gridView = new GridView(getActivity());
        gridView.setNumColumns(3);
        gridView.setBackgroundColor(0xFF202020);
        gridView.setOnItemClickListener(this);
        if (ContextCompat.checkSelfPermission(getActivity(), PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            showAlbums();
        } else {
            // The fragment's own request sends the answer to onRequestPermissionsResult below. The
            // code 1 is not checked there.
            requestPermissions(new String[] {PERMISSION}, 1);
        }
        return gridView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result from an interrupted request, leaves the grid empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) showAlbums();
    }

    /**
     * Groups the MediaStore's photos by folder; an album shows its newest photo.
     */
    void showAlbums() {
        int size = full ? 256 : 96;
        // Insertion order plus the newest-first query puts the album with the latest photo first.
        // It also makes each album's first path, its cover, its newest photo.
        Map<String, GalleryItem> albums = new LinkedHashMap<>();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                File folder = new File(path).getParentFile();
                // Keyed by the whole folder path, so folders of the same name in different places
                // stay apart.
                GalleryItem album = albums.get(folder.getPath());
                if (album == null) {
                    album = new GalleryItem(folder.getName(), path, size);
                    album.photos = new ArrayList<>();
                    albums.put(folder.getPath(), album);
                }
                album.photos.add(new GalleryItem(null, path, size));
                album.photoCount++;
            }
            cursor.close();
        }
        show(new ArrayList<>(albums.values()));
    }

    void show(List<GalleryItem> items) {
        // Replaced so that onItemClick's positions index the list now shown.
        this.items = items;
        gridView.setAdapter(new PhotoGridAdapter(getActivity(), items, gridView));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GalleryItem item = items.get(position);
        // Albums carry a photo list; photos carry null.
        if (item.photos != null) {
            show(item.photos);
        } else {
            // listener must be set by the time a photo is tapped.
            item.selectedCount++;
            ((PhotoGridAdapter) gridView.getAdapter()).notifyDataSetChanged();
            listener.onImagePicked(item.imagePath);
        }
    }
}
