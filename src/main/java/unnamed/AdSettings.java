package unnamed;

/**
 * The app's ad settings.
 */
public class AdSettings {
    /** How long AdSplashActivity stays before it closes itself, in milliseconds. */
    public static int splashDelayMillis = 2000;
}
