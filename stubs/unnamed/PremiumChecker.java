package unnamed;

import android.content.Context;

/**
 * Stand-in for the in-app purchase check (the billing service is not available): the user is
 * never premium, so ads stay on.
 */
public class PremiumChecker {
    public static boolean isPremium(Context context) {
        return false;
    }
}
