package unnamed;

import android.graphics.Bitmap;

import java.util.List;

/**
 * One tile of a photo grid: an album (path is its folder's name, with photoCount photos) or one
 * photo (no path; selectedCount is how often it was picked). imagePath is the photo the tile shows.
 */
public class GalleryItem {
    String path;
    int photoCount;
    int selectedCount;
    final String imagePath;
    final int thumbnailSize;
    /** An album's photos; null for a photo. */
    List<GalleryItem> photos;

    public GalleryItem(String path, String imagePath, int thumbnailSize) {
        // path is null for a single photo.
        this.path = path;
        this.imagePath = imagePath;
        this.thumbnailSize = thumbnailSize;
    }

    public String getPath() {
        return path;
    }

    /**
     * Decodes the photo no larger than thumbnailSize; it runs on a worker thread.
     */
    public Bitmap loadThumbnail() {
        // Each call decodes the file again, and nothing is cached here.
        return ImageLoader.decodeBitmap(imagePath, thumbnailSize, new int[1], new int[1]);
    }
}
