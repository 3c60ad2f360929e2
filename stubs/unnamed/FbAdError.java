// Stand-in for Facebook Audience Network's ad error (the ad network is not rebuilt).
package unnamed;

public class FbAdError {
}
