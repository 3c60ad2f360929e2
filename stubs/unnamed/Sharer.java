// Stand-in for Facebook's sharer types (Facebook sharing is not rebuilt).
package unnamed;

public interface Sharer {
    /** The outcome of a share; the app reads nothing from it. */
    class Result {
    }
}
