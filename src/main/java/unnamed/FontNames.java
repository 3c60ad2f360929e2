package unnamed;

/**
 * Asset paths of the fonts the text editor offers, in the order of its font grid.
 */
public class FontNames {
    /**
     * The paths are relative to the assets folder, as FontLoader reads them.
     */
    public static final String[] FONTS = {"fonts/DejaVuSerif.ttf", "fonts/DejaVuSansMono.ttf", "fonts/DejaVuSans-ExtraLight.ttf"};
}
