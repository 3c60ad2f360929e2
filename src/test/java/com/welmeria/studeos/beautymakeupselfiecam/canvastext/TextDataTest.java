/*
 * Checks that a TextData written to a Parcel and read back through its CREATOR keeps its text,
 * position, size, rotation, id, colours, paint alignment and matrix. It also checks that the copy
 * starts with no inverse matrix, and that a Bundle holding the object reports no file descriptors.
 */
package com.welmeria.studeos.beautymakeupselfiecam.canvastext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextDataTest {

    @Test
    public void parcelRoundTripKeepsTextPaintAndMatrix() {
        // The constructor's float is what comes back as textSize after the round trip.
        TextData data = new TextData(40f);
        data.text = "Hello";
        data.positionX = 12f;
        data.rotation = 30f;
        data.setColorValue(0xff00ff00);
        data.paint.setColor(0xff112233);
        data.paint.setTextAlign(Paint.Align.RIGHT);
        // setAlpha(128) replaces only the alpha byte of the paint colour, so the copy is expected
        // to hold 0x80 alpha over the unchanged 0x112233.
        data.paint.setAlpha(128);
        data.matrix.setTranslate(5f, 7f);

        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading, or createFromParcel would start
        // after the written data.
        parcel.setDataPosition(0);
        TextData copy = TextData.CREATOR.createFromParcel(parcel);

        assertEquals("Hello", copy.text);
        assertEquals(12f, copy.positionX, 0f);
        assertEquals(40f, copy.textSize, 0f);
        assertEquals(30f, copy.rotation, 0f);
        assertEquals(data.id, copy.id);
        assertEquals(data.getTextColor(), copy.getTextColor());
        assertEquals(0x80112233, copy.paint.getColor());
        assertEquals(Paint.Align.RIGHT, copy.paint.getTextAlign());
        // The inverse matrix does not travel through the parcel, so the copy holds null there even
        // though its matrix matches.
        assertNull(copy.getInverseMatrix());
        // Comparing all nine matrix values, not just the translation, also catches a scale or skew
        // picked up on the way.
        float[] expected = new float[9], actual = new float[9];
        data.matrix.getValues(expected);
        copy.matrix.getValues(actual);
        assertArrayEquals(expected, actual, 0f);

        Bundle extras = new Bundle();
        extras.putParcelable("text", data);
        assertFalse(extras.hasFileDescriptors());
    }
}
