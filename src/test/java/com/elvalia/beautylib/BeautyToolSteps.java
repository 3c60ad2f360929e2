package com.elvalia.beautylib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;

/** The steps the editor's tool tests share: tap, slide, and wait for the tool tasks. */
abstract class BeautyToolSteps {

    BeautyActivity activity;

    /** Runs the main looper until the tool tasks and their dialogs are done. */
    void settle() throws Exception {
        // 500 rounds of about 20 ms cap the wait near 10 s before failing.
        for (int i = 0; i < 500; i++) {
            // The sleep gives background work time to finish; idle() then runs what it posted to
            // the main thread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (!activity.autoPending && !activity.acneDetecting && !activity.acneRunning && !activity.loadingDialog.isShowing()
                    && !activity.autoDialog.isShowing() && !activity.saveDialog.isShowing() && !activity.acneDialog.isShowing()) {
                return;
            }
        }
        throw new AssertionError("the tool tasks did not end");
    }

    void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    void slide(SeekBar bar, int progress) throws Exception {
        bar.setProgress(progress);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly to
        // apply the value.
        activity.seekBarListener.onStopTrackingTouch(bar);
        settle();
    }
}
