package unnamed;

import android.content.Context;
import android.os.Build;

public class AppUtils {

    /**
     * The largest side at which count images fit in this device's memory at once, never above
     * limit.
     */
    public static int getMaxImageSize(Context context, int count, float limit) {
        // The area is split count ways, so the side shrinks by its square root: a maximum of 4000
        // with count 4 gives 2000.
        return (int) Math.min(limit, ImageLoader.getMaxSize(context) / Math.sqrt(count));
    }

    /** Collects what the previous screen left before a full-size bitmap is decoded. */
    public static void freeMemory(Context context) {
        System.gc();
    }

    public static boolean isAmazonDevice(Context context) {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
