package com.welmeria.studeos.beautymakeupselfiecam.beauty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.elvalia.beautylib.BeautyActivity;
import com.welmeria.studeos.beautymakeupselfiecam.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: mvn -q test -Dtest=AppStart [-Dphoto=path]. Starts the launcher with the app's
 * Application and writes target/app-start-home.png. Given a photo, it answers the gallery pick with
 * it as a gallery does (a content Uri), opens the editor and writes target/app-start-editor.png, or
 * prints the message the editor shows if it closes (a file that is not an image).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void run() throws Exception {
        SelectBeautyImage home = Robolectric.buildActivity(SelectBeautyImage.class).setup().get();
        // Lets work the screen queued on AsyncTask, and its main-looper callbacks, finish before
        // the screen is drawn.
        SelectBeautyImageTest.waitForTasks();
        write(home, "target/app-start-home.png");
        String photo = System.getProperty("photo");
        // Without -Dphoto the run ends after the home screen.
        if (photo == null) return;

        home.findViewById(R.id.colmir_mirror).performClick();
        // The result has to be answered with this intent as it was started, since that is how it
        // is matched to its request code.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // Registered before the result is delivered, because handling the result reads this Uri.
        shadowOf(home.getContentResolver()).registerInputStream(uri, new FileInputStream(photo));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The editor is not started automatically, so it is built from the intent the home screen
        // asked for.
        Intent editorIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        BeautyActivity editor = Robolectric.buildActivity(BeautyActivity.class, editorIntent).setup().get();
        SelectBeautyImageTest.waitForTasks();
        // An editor that cannot use the photo finishes and leaves its message as a toast.
        if (editor.isFinishing()) {
            System.out.println("BeautyActivity closed: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        write(editor, "target/app-start-editor.png");
    }

    private static void write(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // setup() made the window visible, so the decor view has its laid-out size; createBitmap
        // rejects a width or height of 0.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " written to " + file);
    }
}
