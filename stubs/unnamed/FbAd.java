// Stand-in for Facebook Audience Network's ad type (the ad network is not rebuilt).
package unnamed;

public interface FbAd {
}
