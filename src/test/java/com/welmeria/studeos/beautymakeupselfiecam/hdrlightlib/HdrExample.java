/*
 * Runs as a JUnit test but asserts nothing; it is run to look at its output. The picture is
 * changed in place: applyPreset edits the mutable bitmap it is given, and that same bitmap object
 * is then compressed to PNG. Both inputs are read from system properties, so they are set with -D
 * on the command line and not in the code.
 */
package com.welmeria.studeos.beautymakeupselfiecam.hdrlightlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Example of HdrLightHelper: mvn -q test -Dtest=HdrExample [-Dphoto=path] [-Dpreset=0..48].
 * Applies the preset to the photo (else to a picture drawn here) and writes target/hdr-example.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HdrExample {

    @Test
    public void run() throws Exception {
        String photo = System.getProperty("photo");
        Bitmap bitmap;
        if (photo != null) {
            try (FileInputStream in = new FileInputStream(photo)) {
                // decodeStream may return an immutable bitmap or another pixel config, so it is
                // copied as a mutable ARGB_8888 bitmap before the helper writes its pixels.
                bitmap = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
            }
        } else {
            // The drawn scene has a vertical blue-to-beige gradient over the top 300 rows, green
            // ground below, a yellow circle and a red block. Together these give the preset smooth
            // tones, flat areas and hard edges to work on.
            bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new LinearGradient(0, 0, 0, 300, Color.rgb(60, 120, 210), Color.rgb(230, 200, 170), Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, 640, 300, paint);
            // The shader must be cleared here; while a shader is set it overrides the paint
            // colour, so the later fills would still draw the gradient.
            paint.setShader(null);
            paint.setColor(Color.rgb(70, 140, 60));
            canvas.drawRect(0, 300, 640, 480, paint);
            paint.setColor(Color.rgb(250, 220, 90));
            canvas.drawCircle(480, 110, 50, paint);
            paint.setColor(Color.rgb(200, 50, 50));
            canvas.drawRect(120, 220, 260, 380, paint);
        }
        // Integer.getInteger reads a system property and falls back to 0 when -Dpreset is absent
        // or is not a number.
        int preset = Integer.getInteger("preset", 0);
        new HdrLightHelper(RuntimeEnvironment.getApplication()).applyPreset(bitmap, preset);
        // The path is relative to the working directory, so FileOutputStream fails if no target
        // directory exists there.
        try (FileOutputStream out = new FileOutputStream("target/hdr-example.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("preset " + preset + " written to target/hdr-example.png");
    }
}
