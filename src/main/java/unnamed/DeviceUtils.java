package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.app.ActivityManagerCompat;

public class DeviceUtils {

    /** True on a device that the system counts as low on RAM. */
    public static boolean isLowMemoryDevice(Context context) {
        // Before API 19 this compat call reports false.
        return ActivityManagerCompat.isLowRamDevice(
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
    }
}
