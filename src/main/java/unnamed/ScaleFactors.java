package unnamed;

/**
 * Scale settings of the collage cells.
 */
public class ScaleFactors {
    /** Multiplies the contain-fit scale of a cell's image in transform (free) mode. */
    public static float factor = 1f;
}
