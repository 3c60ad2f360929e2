// Stand-in for the particle library's scale modifier (not served).
package unnamed;

/**
 * A particle's scale goes from startScale to endScale between startMillis and endMillis of its life.
 */
public class SizeModifier {
    final float startScale, endScale;
    final long startMillis, endMillis;

    public SizeModifier(float startScale, float endScale, long startMillis, long endMillis) {
        this.startScale = startScale;
        this.endScale = endScale;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    /** The scale at age millis of a particle. */
    float scaleAt(long millis) {
        if (millis <= startMillis) return startScale;
        if (millis >= endMillis) return endScale;
        return startScale + (endScale - startScale) * (millis - startMillis) / (endMillis - startMillis);
    }
}
