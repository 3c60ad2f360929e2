package unnamed;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class PickerFragmentHelper {

    /**
     * Adds the picker to containerId, or takes the one already there, and hands its picks to
     * listener. Back removes it. full asks for large thumbnails.
     */
    public static PickerFragment addPickerFragment(FragmentActivity activity, int containerId,
            PickerFragment.PickerListener listener, boolean full) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // Reuses a picker already in the container, so a recreated activity doesn't stack a second
        // one.
        PickerFragment fragment = (PickerFragment) manager.findFragmentById(containerId);
        if (fragment == null) {
            fragment = new PickerFragment();
            // Back pops this transaction. The commit runs later, so full, set below, is in place
            // before onCreateView reads it.
            manager.beginTransaction().add(containerId, fragment).addToBackStack(null).commit();
        }
        fragment.listener = listener;
        fragment.full = full;
        return fragment;
    }
}
