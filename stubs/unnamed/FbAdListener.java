// Stand-in for Facebook Audience Network's ad listener (the ad network is not rebuilt).
package unnamed;

public interface FbAdListener {
    void onError(FbAd ad, FbAdError error);

    void onAdLoaded(FbAd ad);

    void onLoggingImpression(FbAd ad);
}
