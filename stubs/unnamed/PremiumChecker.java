// Stand-in for the in-app purchase check (billing is not rebuilt): the user is never premium, so ads stay on.
package unnamed;

import android.content.Context;

public class PremiumChecker {
    public static boolean isPremium(Context context) {
        return false;
    }
}
