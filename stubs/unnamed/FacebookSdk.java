// Stand-in for Facebook's SDK entry point (Facebook sign-in and sharing are not rebuilt): there is nothing to set up.
package unnamed;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
