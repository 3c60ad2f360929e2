package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * Decodes an image file no larger than a given size on its longer side, upright as its EXIF
 * orientation says.
 */
public class ImageLoader {

    /**
     * outSample[0] receives the power-of-two sample size used and outOrientation[0] the rotation
     * in degrees that was applied. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeBitmap(String path, int maxSize, int[] outSample, int[] outOrientation) {
        // The first pass reads only the size. A file that is not an image leaves outWidth and
        // outHeight at 0 or below, and null is returned.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        // Doubles until the longer side fits. 5000 px with maxSize 2048 goes 1, 2, 4, since 5000 /
        // 4 = 1250.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSize) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        int orientation = getOrientation(path);
        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may hand back the source itself, which must not be recycled then.
            if (rotated != bitmap) bitmap.recycle();
            bitmap = rotated.isMutable() ? rotated : rotated.copy(Bitmap.Config.ARGB_8888, true);
        }
        // The out arrays are written only on success; on a null return they keep what they held.
        outSample[0] = sample;
        outOrientation[0] = orientation;
        return bitmap;
    }

    static int getOrientation(String path) {
        try {
            // Mirrored and transposed orientations fall to 0, as does a file whose EXIF can't be
            // read.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The largest side to decode: a quarter of this app's heap holds one ARGB image of that size.
     */
    public static int getMaxSize(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A memory class of 128 MB gives 32 MB, so 8388608 ARGB pixels and a side of about 2896;
        // 256 MB reaches the 4096 cap.
        long bytes = manager.getMemoryClass() * 1024L * 1024L / 4;
        return (int) Math.min(4096, Math.sqrt(bytes / 4));
    }
}
