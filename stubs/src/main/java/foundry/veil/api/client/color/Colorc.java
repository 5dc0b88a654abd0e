// Stand-in for Veil's read-only colour interface Colorc (Veil is not served by any registry).
package foundry.veil.api.client.color;

/**
 * A read-only colour.
 */
public interface Colorc {
    /**
     * The colour packed as 0xAARRGGBB.
     */
    int argb();
}
