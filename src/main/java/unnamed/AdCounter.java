package unnamed;

/**
 * Counts the editor's user actions; BeautyActivity.showInterstitialAd shows an ad at the sixth and
 * resets the count when that ad is closed.
 */
public class AdCounter {
    /**
     * Static, so it is shared across screens and starts again at zero whenever the process
     * restarts.
     */
    public static int count;
}
