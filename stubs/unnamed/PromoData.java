// Stand-in for the cross-promotion data (a promotion service, not rebuilt): there is never an offer.
package unnamed;

public class PromoData {
}
