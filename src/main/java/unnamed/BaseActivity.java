package unnamed;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: a support FragmentActivity. Its onCreate sets no content, because
 * subclasses call requestWindowFeature before super.onCreate.
 */
public class BaseActivity extends FragmentActivity {
}
