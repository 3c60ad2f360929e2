package com.welmeria.studeos.beautymakeupselfiecam.collagelib;

/**
 * The collage screen's settings that its cells (unnamed.PolygonCropOverlay) read. The screen itself is not part of
 * this code.
 */
public class CollageActivity {
    /** When true an image always covers its cell: cover-fit minimum scale, clamped moves. */
    public static boolean keepImageInBounds = true;
}
